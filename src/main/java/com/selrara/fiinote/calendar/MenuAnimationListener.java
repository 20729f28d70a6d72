/*
 * Finishes the landscape date-menu animation that showMenuView starts. When the animation ends,
 * the menu loses its animation, leaves activity.container and is added to rightPanel, where it
 * stays until removeMenuView detaches it.
 */
package com.selrara.fiinote.calendar;

import android.view.animation.Animation;

final class MenuAnimationListener implements Animation.AnimationListener {

    final CalendarPageController controller;
    final MenuView menuView;

    MenuAnimationListener(CalendarPageController ctrl, MenuView menu) {
        controller = ctrl;
        menuView = menu;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        menuView.setAnimation(null);
        // Each step is wrapped separately, so a failed removal still lets the add run; any
        // exception is dropped silently.
        try {
            controller.activity.container.removeView(menuView);
        } catch (Exception e) {
        }
        try {
            controller.views.rightPanel.addView(menuView);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
