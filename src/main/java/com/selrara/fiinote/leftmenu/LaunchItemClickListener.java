/*
 * Runs the action of one launch strip entry when it is tapped, chosen by the entry's type code.
 * Most actions first close or swap the host activity's menu area, then call into the activity or
 * into LaunchPanel's static helpers. Which host activities respond differs from type to type. Type
 * 0 starts an external app through LaunchAppTask, and codes with no branch, such as 1, do nothing.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.MenuDialogs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class LaunchItemClickListener implements View.OnClickListener {
    final LaunchPanel panel;
    final LaunchItem item;

    LaunchItemClickListener(LaunchPanel launchPanel, LaunchItem obj)
    {
        panel = launchPanel;
        item = obj;
    }

    public final void onClick(View view)
    {
        Activity activity = panel.activity;
        // Each branch tests the host class itself, so a type with no branch for the current
        // activity leaves the screen unchanged; for example, type 5 does nothing in
        // CalendarActivity.
        if(item.type == 0)
        {
            // The launch does not run directly; it is passed as a Runnable to
            // CommonUtils.checkInternetThen with false.
            CommonUtils.checkInternetThen(activity, new LaunchAppTask(panel, item), false);
        }
        else if (item.type == 2)
        {
            panel.showCamera(activity);
        }
        else if (item.type == 3)
        {
            panel.showVideoRecorder(activity);
        }
        else if (item.type == 4)
        {
            panel.showAudioRecorder(activity);
        }
        else if (item.type == 5)
        {
            if (activity instanceof BrowserActivity)
            {
                ((BrowserActivity)activity).scrollFrame.showMenu(R.layout.nest_menu_set_layout, false, true, null, false);
                // SettingsPanel2 is created only after the settings layout is shown, the same
                // order LaunchPanel uses for its own panels.
                new SettingsPanel2(activity, false);
            }
            else if (activity instanceof FiiNote)
            {
                ((FiiNote)activity).scrollView.showLayout(R.layout.nest_menu_set_layout, false, true, null, false);
                new SettingsPanel2(activity, false);
            }
        }
        else if (item.type == 9)
        {
            // The skin and template types pass DEFAULT_HANDLER, so those submenus get the filter
            // that rebuilds the launch strip.
            panel.showSkinMenu(activity, panel.DEFAULT_HANDLER);
        }
        else if (item.type == 10)
        {
            panel.showLaunchMenu(activity, panel.DEFAULT_HANDLER);
        }
        else if (item.type == 7)
        {
            if (activity instanceof BrowserActivity)
            {
                ((BrowserActivity)activity).showSearchPanel();
            }
            else if (activity instanceof FiiNote)
            {
                ((FiiNote)activity).showSearch();
            }
            else if (activity instanceof CalendarActivity)
            {
                ((CalendarActivity)activity).openSearch();
            }
        }
        else if (this.item.type == 8)
        {
            if (activity instanceof BrowserActivity)
            {
                ((BrowserActivity)activity).scrollFrame.showMenu(0, false, false, null, false);
            }
            else if (activity instanceof FiiNote)
            {
                ((FiiNote)activity).scrollView.showLayout(0, false, false, null, false);
            }
            // Runs for every host activity, including CalendarActivity, whose menu is not closed
            // first.
            LinkAccountDialog.show(activity, 0);
        }
        else if (item.type == 6)
        {
            // The alarm screen uses the container's own return filter, not DEFAULT_HANDLER.
            panel.showAlarmDialog(activity);
        }
        else if (item.type == 11)
        {
            if (activity instanceof BrowserActivity)
            {
                ((BrowserActivity)activity).scrollFrame.showMenu(0, false, false, null, false);
                // In the browser the popup is anchored on its share button.
                MenuDialogs.showInsertPopup(activity, ((BrowserActivity)activity).shareButton);
            }
            else if (activity instanceof FiiNote)
            {
                ((FiiNote)activity).scrollView.showLayout(0, false, false, null, false);
                // Outside text mode the toolbar has no more button; the page menu button anchors the popup.
                MenuDialogs.showInsertPopup(activity, ((FiiNote)activity).menuScroll.moreButton != null ? ((FiiNote)activity).menuScroll.moreButton : ((FiiNote)activity).toolbar.menuOther);
            }
        }
        else if (item.type == 12)
        {
            if (activity instanceof BrowserActivity)
            {
                ((BrowserActivity)activity).scrollFrame.showMenu(0, false, false, null, false);
                ((BrowserActivity)activity).enterSearch();
                MenuDialogs.showSharePopup(activity, ((BrowserActivity)activity).shareButton);
            }
            else if (activity instanceof FiiNote)
            {
                ((FiiNote)activity).scrollView.showLayout(0, false, false, null, false);
                // Uses the same anchor choice as the insert popup above: the more button if
                // present, otherwise the page menu button.
                MenuDialogs.showSharePopup(activity, ((FiiNote)activity).menuScroll.moreButton != null ? ((FiiNote)activity).menuScroll.moreButton : ((FiiNote)activity).toolbar.menuOther);
            }
        }
        else if (item.type == 13)
        {
            if (activity instanceof BrowserActivity)
            {
                ((BrowserActivity)activity).scrollFrame.showMenu(0, false, false, null, false);
                ((BrowserActivity)activity).deleteSelected();
            }
            else if (activity instanceof FiiNote)
            {
                ((FiiNote)activity).scrollView.showLayout(0, false, false, null, false);
                // The choice rests on the global AppSettings.currentFolder: in the trash section
                // the tap removes the note for good, and anywhere else it calls
                // deleteCurrent(false).
                if (NoteRegistry.isTrashSection(AppSettings.currentFolder))
                {
                    ((FiiNote)activity).deletePermanently();
                }
                else
                {
                    ((FiiNote)activity).deleteCurrent(false);
                }
            }
        }
        else if (item.type == 14)
        {
            if (activity instanceof FiiNote)
            {
                ((FiiNote)activity).scrollView.showLayout(R.layout.nest_menu_smile_layout, true, true, null, false);
                // Only the editor supports this type; the smile layout is shown first and
                // InsertMenuView is built on it.
                new InsertMenuView((FiiNote)activity);
            }
        }
        else if (item.type == 15)
        {
            // Type 15 opens page "16" in the browser and the attachment menu in the editor; the
            // calendar gets nothing.
            if (activity instanceof BrowserActivity)
            {
                ((BrowserActivity)activity).scrollFrame.showMenu(0, false, false, null, false);
                ((BrowserActivity)activity).openPage("16");
            }
            else if (activity instanceof FiiNote)
            {
                ((FiiNote)activity).scrollView.showLayout(0, false, false, null, false);
                AttachmentHelper.showAttachMenu(activity);
            }
        }
        return;
    }
}
