/*
 * Turns a tap on the calendar page's overflow popup into the matching controller or activity
 * action. It also clears the selected state of the button that opened the popup once the popup
 * closes. The controller builds the popup and hands this listener the anchor view, and every
 * action goes back through that controller's activity and views.
 */
package com.selrara.fiinote.calendar;

import android.view.View;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.pagecache.SearchHelper;
import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.nm.FavNotifier;
import com.gartabex.freenote.R;

final class CalendarMenuListener implements ListPopupCallback {

    final CalendarPageController controller;
    final View anchorView;

    CalendarMenuListener(CalendarPageController ctrl, View anchor) {
        controller = ctrl;
        anchorView = anchor;
    }

    @Override
    public final void onDismissed() {
        // Drops the selected state of the button the popup was anchored to.
        anchorView.setSelected(false);
    }

    @Override
    public final boolean onItemClicked(int index) {
        // The popup's text labels sit at positions 1 to 8, because the controller leaves slot 0
        // empty, so subtracting one maps position 1 (Synchronize) to case 0 and position 8
        // (Preference) to case 7. Positions 15 to 17 reach cases 14 to 16, which handle search,
        // shortcut and favourite, the same order as the three icons passed to setIcons. Any other
        // position does nothing and returns true.
        switch (index - 1) {
            case 0:
                // Synchronize
                LinkAccountDialog.show(controller.activity, 0);
                return true;
            case 1:
                controller.goToToday();
                return true;
            case 2:
                // Set date
                if (controller.views.menuView.getParent() == null) {
                    controller.showMenuView(true);
                } else {
                    controller.removeMenuView();
                }
                return true;
            case 3:
                // Template
                controller.showSearchDialog();
                return true;
            case 4:
                SearchHelper.showSearchResults(controller.activity, "n6", false);
                // Only this entry and the next return false; every other handled position returns
                // true.
                return false;
            case 5:
                controller.activity.openBrowser(false);
                return false;
            case 6:
                // Lock pattern
                controller.activity.overlay.beginLock("##calendar/", "");
                return true;
            case 7:
                controller.activity.pageView.showMenu(R.layout.nest_menu_set_layout, true, true, null, false);
                new SettingsPanel2(controller.activity, true);
                return true;
            case 14:
                controller.activity.openSearch();
                return true;
            case 15:
                ShortcutHelper.addCalendarShortcut(controller.activity);
                return true;
            case 16:
                // Toggles the favourite state for the calendar page: an existing favourite is
                // cancelled, otherwise it is registered and the value registerFavorite returns is
                // passed straight on to the notification.
                if (FavNotifier.isFavorite(controller.activity, "##calendar/")) {
                    FavNotifier.cancelFavorite(controller.activity, "##calendar/");
                } else {
                    FavNotifier.showFavoriteNotification(controller.activity, "##calendar/",
                            FavNotifier.registerFavorite(controller.activity, "##calendar/", true), true);
                }
                return true;
            default:
                return true;
        }
    }
}
