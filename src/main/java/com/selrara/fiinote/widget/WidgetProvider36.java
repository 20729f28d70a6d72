/*
 * Separate receiver for one widget size, listed at index 5; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider36 extends WidgetProvider {

}
