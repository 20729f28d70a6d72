/*
 * Separate receiver for one widget size, listed at index 8; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider34 extends WidgetProvider {

}
