/*
 * Separate receiver for one widget size, listed at index 12; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider66 extends WidgetProvider {

}
