/*
 * Separate receiver for one widget size, listed at index 3; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider22 extends WidgetProvider {

}
