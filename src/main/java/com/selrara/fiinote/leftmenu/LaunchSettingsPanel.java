/*
 * Edits which entries appear on the launch strip. Saved entries fill the using group. Every
 * built-in type not yet used, plus an add-app entry that is always present, fills the not-using
 * group. Each view is tagged with its LaunchItem (null in the not-using group) and given a
 * ToolItemClickListener carrying its type. The items list mirrors the using group and decides what
 * populateNotUsing leaves out.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

import java.util.ArrayList;

public final class LaunchSettingsPanel
{
    final Activity activity;
    ImageView alwaysVisibleIcon;
    final LuanchViewGroup usingGroup;
    final LuanchViewGroup notUsingGroup;
    ArrayList<LaunchItem> items;
    AlertDialog dialog;
    String[] labels;

    /**
     * Requires the launch settings layout to be on screen, since every view here is found by id in
     * the activity; ExtensionClickListener shows that layout first.
     */
    public LaunchSettingsPanel(Activity parent)
    {
        items = new ArrayList<LaunchItem>();
        activity = parent;
        View.OnClickListener l = new ViewToggleListener(this, parent);
        alwaysVisibleIcon = (ImageView) parent.findViewById(R.id.always_visible);
        alwaysVisibleIcon.setOnClickListener(l);
        parent.findViewById(R.id.always_visible_txt).setOnClickListener(l);
        // The selected state reflects launchAlwaysVisible, and ViewToggleListener handles taps on
        // both the icon and its text.
        alwaysVisibleIcon.setSelected(AppSettings.getInstance(parent).launchAlwaysVisible);
        usingGroup = (LuanchViewGroup) parent.findViewById(R.id.ls_using);
        notUsingGroup = (LuanchViewGroup) parent.findViewById(R.id.ls_not_using);

        for (LaunchItem ali : LaunchPanel.loadLaunchItems(parent))
        {
            items.add(ali);
            usingGroup.addView(createItemView(ali, ali.type, ali.icon));
        }

        populateNotUsing();
    }

    final View createItemView(LaunchItem launchItem, int type, Drawable icon)
    {
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setClickable(true);
        frameLayout.setBackgroundResource(R.drawable.btn_background);
        frameLayout.setTag(launchItem);
        frameLayout.setOnClickListener(new ToolItemClickListener(this, type));

        ImageView imageView = new ImageView(activity);
        frameLayout.addView(imageView);
        imageView.setImageDrawable(icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(80*AppSettings.density), (int)(70*AppSettings.density)));
        FrameLayout.LayoutParams liLayoutParams = new FrameLayout.LayoutParams((int)(36*AppSettings.density), (int)(36*AppSettings.density), Gravity.CENTER);
        imageView.setLayoutParams(liLayoutParams);

        return frameLayout;
    }

    final void populateNotUsing()
    {
        // Cleared first, so calls made after items change rebuild the group instead of appending.
        // The type 0 entry bypasses addNotUsingItem, so it stays shown even when items already
        // holds an app. The call order here is the on-screen order.
        notUsingGroup.removeAllViews();
        notUsingGroup.addView(createItemView(null, 0, LaunchPanel.getIconForType(activity, 0)));
        addNotUsingItem(8);
        addNotUsingItem(2);
        addNotUsingItem(15);
        addNotUsingItem(4);
        addNotUsingItem(3);
        addNotUsingItem(6);
        addNotUsingItem(7);
        addNotUsingItem(14);
        addNotUsingItem(9);
        addNotUsingItem(10);
        addNotUsingItem(11);
        addNotUsingItem(12);
        addNotUsingItem(13);
        addNotUsingItem(5);
    }

    // Shows the item of the given type only if it is not in use yet
    private void addNotUsingItem(int i)
    {
        for (LaunchItem ali : items)
        {
            if (ali.type == i)
                return;
        }
        notUsingGroup.addView(createItemView(null, i, LaunchPanel.getIconForType(activity, i)));
    }

    /**
     * Needs panel.dialog to be created already. Choice mode 1 is ListView.CHOICE_MODE_SINGLE, and
     * taps go to PresetItemClickListener.
     */
    static void setUpChoiceList(LaunchSettingsPanel panel)
    {
        ListView listView = panel.dialog.getListView();
        listView.setOnItemClickListener(new PresetItemClickListener(panel));
        listView.setChoiceMode(1);
    }
}
