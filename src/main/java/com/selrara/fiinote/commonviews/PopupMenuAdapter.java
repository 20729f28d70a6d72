/*
 * Supplies rows for a ListPopup's list, in which up to six row positions can be marked as
 * actionable with their own icons. A marked row gets a clickable text area, handled by
 * ItemClickListener with the row index. It also gets an icon handled by ItemIconClickListener,
 * which reports items.length plus the marker's slot. After setIcons, row 0 shows three action
 * icons, reported as items.length + 6 to + 8, and other rows use a second text area and icon. Each
 * listener reads the adapter's index fields and the popup's callback directly and closes the menu
 * through the popup.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class PopupMenuAdapter extends BaseAdapter {
    /**
     * The popup that owns the list. Its callback receives clicks and its dismiss closes the menu.
     */
    ListPopup callback;
    public CharSequence[] items;
    private int icon1;
    private int icon2;
    private int icon3;
    private int selectedIcon;
    private int altIcon;
    private int thirdIcon;
    private int fourthIcon;
    private int fifthIcon;
    private int sixthIcon;
    /**
     * Set only by setIcons. It chooses the icon-row layout and the row-0 action icons.
     */
    private boolean hasIcons;
    /**
     * Row positions marked for actions. An unused slot holds -1, which no row index matches.
     */
    int selectedIndex;
    int altIndex;
    int thirdIndex;
    int fourthIndex;
    int fifthIndex;
    int sixthIndex;
    /**
     * When true, row 0 is treated as marked even if no index field points to it. setIcons turns it
     * off.
     */
    private boolean hasExtraItem;
    private LayoutInflater inflater;
    /**
     * The list selector whose constant state is cloned for each clickable background.
     */
    private Drawable selector;

    /**
     * Both public forms delegate to the short-typed constructor. It marks row i with icon i2 and
     * leaves the other five slots unused.
     */
    public PopupMenuAdapter(Context context, CharSequence[] sequences, int i, int i2, ListPopup menuWindow, boolean z) {
       this(context, sequences, i, i2, menuWindow, z, (byte) 0);
    }
     private PopupMenuAdapter(Context context, CharSequence[] sequences, int i, int i2, ListPopup menuWindow, boolean z, byte b) {
       this(context, sequences, i, i2, menuWindow, z, (short) 0);
    }
    public PopupMenuAdapter(Context context, CharSequence[] sequences, int i, int i2, ListPopup menuWindow, boolean z, char c) {
        this(context, sequences, i, i2, menuWindow, z, (short) 0);
    }
    private PopupMenuAdapter(Context context, CharSequence[] sequences, int i, int i2, ListPopup menuWindow, boolean z, short s) {
        this.items = sequences;
        this.selectedIndex = i;
        this.selectedIcon = i2;
        this.altIndex = -1;
        this.altIcon = 0;
        this.thirdIndex = -1;
        this.thirdIcon = 0;
        this.fourthIndex = -1;
        this.fourthIcon = 0;
        this.fifthIndex = -1;
        this.fifthIcon = 0;
        this.sixthIndex = -1;
        this.sixthIcon = 0;
        // Reads the selector from the popup's list view, so listView must exist when the adapter
        // is built.
        this.selector = menuWindow.listView.getSelector();
        this.callback = menuWindow;
        this.hasExtraItem = z;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An index past the end yields null rather than throwing.
     */
    private CharSequence getItemText(int index) {
        return index >= this.items.length ? null : this.items[index];
    }

    /**
     * Enables icon mode with three row-0 action icons and clears hasExtraItem, then returns the
     * adapter for chaining. The layout is chosen only when a row view is first inflated, so this
     * should run before rows are drawn.
     */
    public final PopupMenuAdapter setIcons(int first, int second, int third) {
        this.hasIcons = true;
        this.icon1 = first;
        this.icon2 = second;
        this.icon3 = third;
        this.hasExtraItem = false;
        return this;
    }

    @Override
    public final int getCount() {
        // The count includes row 0 even in icon mode, where that row shows icons instead of its
        // text.
        return this.items.length;
    }

    @Override
    public final Object getItem(int index) {
        return getItemText(index);
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        View layout;
        // The layout follows hasIcons only when no recycled view is supplied.
        if (convertView == null) {
            layout = ViewInflater.inflate(this.inflater, this.hasIcons ? R.layout.popup_menu_list_item4 : R.layout.popup_menu_list_item3);
        } else {
            layout = convertView;
        }

        CharSequence label = getItemText(index);
        View tvWrap = layout.findViewById(R.id.list_item_tv_wrap);
        ImageView iv = (ImageView) layout.findViewById(R.id.list_item_iv);
        // In plain mode the row uses the first text area and icon.
        if (!this.hasIcons) {
            View target = tvWrap;
            ImageView targetIv = iv;
            TextView tv = (TextView) layout.findViewById(R.id.list_item_tv);
            tv.setText(label);
            // Marked rows, and row 0 when hasExtraItem is set, become clickable. Each gets a new
            // selector drawable, because views sharing one Drawable instance would also share its
            // state.
            if (index == this.selectedIndex || index == this.altIndex || index == this.thirdIndex
                    || index == this.fourthIndex || index == this.fifthIndex || index == this.sixthIndex
                    || (index == 0 && this.hasExtraItem)) {
                target.setClickable(true);
                target.setFocusable(true);
                target.setBackgroundDrawable(this.selector.getConstantState().newDrawable());
                target.setOnClickListener(new ItemClickListener(this, index));
                targetIv.setVisibility(!(index == this.selectedIndex
                        || index == this.altIndex
                        || index == this.thirdIndex
                        || index == this.fourthIndex
                        || index == this.fifthIndex
                        || index == this.sixthIndex
                        || (index == 0 && this.hasExtraItem)
                ) ? View.INVISIBLE : View.VISIBLE);
                targetIv.setFocusable(true);
                // The icon comes from the first matching slot, and a row marked only through
                // hasExtraItem falls back to menu_blue. For example, with selectedIndex and
                // altIndex both 2, row 2 uses selectedIcon.
                int newIconRes = index == this.selectedIndex ? this.selectedIcon
                        : index == this.altIndex ? this.altIcon
                        : index == this.thirdIndex ? this.thirdIcon
                        : index == this.fourthIndex ? this.fourthIcon
                        : index == this.fifthIndex ? this.fifthIcon
                        : index == this.sixthIndex ? this.sixthIcon
                        : R.drawable.menu_blue;
                targetIv.setImageResource(newIconRes);
                targetIv.setBackgroundResource(R.drawable.menu_background);
                CommonUtils.refreshDensity(targetIv);
                targetIv.setOnClickListener(new ItemIconClickListener(this, index));
            } else {
                // Unmarked rows reset the clickable state, background and icon visibility, because
                // a recycled view may carry a marked row's settings.
                target.setClickable(false);
                target.setFocusable(false);
                target.setBackgroundDrawable(null);
                targetIv.setVisibility(View.INVISIBLE);
            }
            return layout;
        }

        View extraTvWrap;
        ImageView extraIv;
        View ivWrap = layout.findViewById(R.id.list_item_iv_wrap);
        // In icon mode row 0 hides its text and shows the three action icons, each with its own
        // selector copy and listener.
        if (index == 0) {
            tvWrap.setVisibility(View.INVISIBLE);
            ivWrap.setVisibility(View.VISIBLE);

            ImageView iv1 = (ImageView) layout.findViewById(R.id.list_item_iv1);
            ImageView iv2 = (ImageView) layout.findViewById(R.id.list_item_iv2);
            ImageView iv3 = (ImageView) layout.findViewById(R.id.list_item_iv3);

            iv1.setBackgroundDrawable(this.selector.getConstantState().newDrawable());
            iv1.setOnClickListener(new ExtraAction1ClickListener(this));

            iv2.setBackgroundDrawable(this.selector.getConstantState().newDrawable());
            iv2.setOnClickListener(new ExtraAction2ClickListener(this));

            iv3.setBackgroundDrawable(this.selector.getConstantState().newDrawable());
            iv3.setOnClickListener(new ExtraAction3ClickListener(this));

            iv1.setImageResource(this.icon1);
            CommonUtils.refreshDensity(iv1);
            iv2.setImageResource(this.icon2);
            CommonUtils.refreshDensity(iv1);
            iv3.setImageResource(this.icon3);
            CommonUtils.refreshDensity(iv1);
            return layout;
        } else {
            // Other rows show their text and hide the action icons, using the second text area and
            // the fourth icon as click targets.
            tvWrap.setVisibility(View.VISIBLE);
            ivWrap.setVisibility(View.INVISIBLE);

            extraTvWrap = layout.findViewById(R.id.list_item_tv_wrap2);
            extraIv = (ImageView) layout.findViewById(R.id.list_item_iv4);
        }

        TextView tv = (TextView) layout.findViewById(R.id.list_item_tv);
        tv.setText(label);
        // Same marking rule as plain mode. Row 0 never reaches this point, since it returns above.
        if (index == this.selectedIndex || index == this.altIndex || index == this.thirdIndex
                || index == this.fourthIndex || index == this.fifthIndex || index == this.sixthIndex
                || (index == 0 && this.hasExtraItem)) {
            extraTvWrap.setClickable(true);
            extraTvWrap.setFocusable(true);
            extraTvWrap.setBackgroundDrawable(this.selector.getConstantState().newDrawable());
            extraTvWrap.setOnClickListener(new ItemClickListener(this, index));
            extraIv.setVisibility(!(index == this.selectedIndex
                    || index == this.altIndex
                    || index == this.thirdIndex
                    || index == this.fourthIndex
                    || index == this.fifthIndex
                    || index == this.sixthIndex
                    || this.hasExtraItem
            ) ? View.INVISIBLE : View.VISIBLE);
            extraIv.setFocusable(true);
            // Icon selection follows the same slot order as plain mode, with menu_blue as the
            // fallback.
            int iconRes = index == this.selectedIndex ? this.selectedIcon
                    : index == this.altIndex ? this.altIcon
                    : index == this.thirdIndex ? this.thirdIcon
                    : index == this.fourthIndex ? this.fourthIcon
                    : index == this.fifthIndex ? this.fifthIcon
                    : index == this.sixthIndex ? this.sixthIcon
                    : R.drawable.menu_blue;
            extraIv.setImageResource(iconRes);
            extraIv.setBackgroundResource(R.drawable.menu_background);
            CommonUtils.refreshDensity(extraIv);
            extraIv.setOnClickListener(new ItemIconClickListener(this, index));
        } else {
            // Unmarked rows clear the second text area's click state and hide its icon, so a
            // recycled marked row does not keep them.
            extraTvWrap.setClickable(false);
            extraTvWrap.setFocusable(false);
            extraTvWrap.setBackgroundDrawable(null);
            extraIv.setVisibility(View.INVISIBLE);
        }
        return layout;
    }
}
