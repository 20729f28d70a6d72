/*
 * Separate receiver for one widget size, listed at index 9; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider33 extends WidgetProvider {

}
