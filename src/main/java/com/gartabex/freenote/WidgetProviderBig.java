/*
 * Another widget size; it inherits all behaviour from WidgetProvider.
 */
package com.gartabex.freenote;

public class WidgetProviderBig extends WidgetProvider {
}
