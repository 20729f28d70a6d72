/*
 * Separate receiver for one widget size, listed at index 1; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProviderBig extends WidgetProvider {

}
