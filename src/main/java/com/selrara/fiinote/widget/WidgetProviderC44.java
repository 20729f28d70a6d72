/*
 * Separate receiver for one widget size, listed at index 2; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProviderC44 extends WidgetProvider {

}
