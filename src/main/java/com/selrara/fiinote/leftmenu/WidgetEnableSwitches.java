/*
 * Binds one on/off toggle for each home-screen widget provider, 13 in all, on the given activity.
 * Each toggle and its text label share a ComponentToggleListener built for that provider's
 * ComponentName. A toggle starts selected when the package manager reports the component in its
 * default or enabled state. The object has no fields; all work happens in the constructor.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.ImageView;

import com.selrara.fiinote.widget.WidgetProvider;
import com.selrara.fiinote.widget.WidgetProvider22;
import com.selrara.fiinote.widget.WidgetProvider24;
import com.selrara.fiinote.widget.WidgetProvider31;
import com.selrara.fiinote.widget.WidgetProvider33;
import com.selrara.fiinote.widget.WidgetProvider34;
import com.selrara.fiinote.widget.WidgetProvider36;
import com.selrara.fiinote.widget.WidgetProvider42;
import com.selrara.fiinote.widget.WidgetProvider46;
import com.selrara.fiinote.widget.WidgetProvider55;
import com.selrara.fiinote.widget.WidgetProvider66;
import com.selrara.fiinote.widget.WidgetProviderBig;
import com.selrara.fiinote.widget.WidgetProviderC44;
import com.gartabex.freenote.R;

public final class WidgetEnableSwitches {
    public WidgetEnableSwitches(Activity activity) {
        bindToggle(activity, WidgetProvider.class, R.id.widget_21, R.id.widget_21_txt);
        bindToggle(activity, WidgetProviderBig.class, R.id.widget_41, R.id.widget_41_txt);
        bindToggle(activity, WidgetProvider31.class, R.id.widget_31, R.id.widget_31_txt);
        bindToggle(activity, WidgetProvider42.class, R.id.widget_42, R.id.widget_42_txt);
        bindToggle(activity, WidgetProviderC44.class, R.id.widget_44, R.id.widget_44_txt);
        bindToggle(activity, WidgetProvider22.class, R.id.widget_22, R.id.widget_22_txt);
        bindToggle(activity, WidgetProvider33.class, R.id.widget_33, R.id.widget_33_txt);
        bindToggle(activity, WidgetProvider34.class, R.id.widget_34, R.id.widget_34_txt);
        bindToggle(activity, WidgetProvider24.class, R.id.widget_24, R.id.widget_24_txt);
        bindToggle(activity, WidgetProvider36.class, R.id.widget_36, R.id.widget_36_txt);
        bindToggle(activity, WidgetProvider46.class, R.id.widget_46, R.id.widget_46_txt);
        bindToggle(activity, WidgetProvider55.class, R.id.widget_55, R.id.widget_55_txt);
        bindToggle(activity, WidgetProvider66.class, R.id.widget_66, R.id.widget_66_txt);
    }

    /**
     * toggleViewId must name an ImageView in the activity's current layout, or the cast fails.
     */
    private void bindToggle(Activity activity, Class<?> widgetClass, int toggleViewId, int labelTextId) {
        ImageView toggleView = (ImageView) activity.findViewById(toggleViewId);
        // ComponentName pairs the activity's package with the provider class; this is the key the
        // package manager uses for the enabled state.
        ComponentName componentName = new ComponentName(activity, widgetClass);
        ComponentToggleListener toggleListener = new ComponentToggleListener(this, toggleView, activity, componentName);
        toggleView.setOnClickListener(toggleListener);
        // The label gets the same listener instance, so tapping the text acts like tapping the
        // toggle.
        activity.findViewById(labelTextId).setOnClickListener(toggleListener);
        int enabledSetting = activity.getPackageManager().getComponentEnabledSetting(componentName);
        // 0 is COMPONENT_ENABLED_STATE_DEFAULT and 1 is COMPONENT_ENABLED_STATE_ENABLED. The
        // default state counts as on here, while any disabled state leaves the toggle unselected.
        toggleView.setSelected(enabledSetting == 0 || enabledSetting == 1);
    }
}
