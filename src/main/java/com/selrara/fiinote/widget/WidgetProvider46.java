/*
 * Separate receiver for one widget size, listed at index 6; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider46 extends WidgetProvider {

}
