/*
 * Separate receiver for one widget size, listed at index 4; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider24 extends WidgetProvider {

}
