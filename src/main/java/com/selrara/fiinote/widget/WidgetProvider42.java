/*
 * Separate receiver for one widget size, listed at index 11; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider42 extends WidgetProvider {

}
