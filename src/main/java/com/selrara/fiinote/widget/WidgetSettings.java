/*
 * Plain mutable holder for one widget's display options. Its defaults include alpha 0.8 and 4
 * columns, with -1 for an unset page id and an unset size-table index.
 */
package com.selrara.fiinote.widget;

final public class WidgetSettings {
	public boolean hideTitle = false;
	public boolean hideBorder = false;
	public boolean transparent = false;
	public int width;
	public int height;
	public int pageId = -1;
	public String title = null;
	public String pagePath = "";
	public float alpha = 0.8f;
	public int columns = 4;
	/** index into the default size tables of WidgetConfigure */
	public int pageIndex = -1;
}
