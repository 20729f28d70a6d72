/*
 * Separate receiver for one widget size, listed at index 7; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider55 extends WidgetProvider {

}
