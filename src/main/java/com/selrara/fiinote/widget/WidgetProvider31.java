/*
 * Separate receiver for one widget size, listed at index 10; WidgetProvider supplies all behavior.
 */
package com.selrara.fiinote.widget;

public class WidgetProvider31 extends WidgetProvider {

}
