/*
 * One launch strip entry: a type code, its icon, and for type 0 the package and class of the app
 * to start.
 */
package com.selrara.fiinote.leftmenu;

import android.graphics.drawable.Drawable;

public final class LaunchItem
{
    public int type;
    public Drawable icon;
    public String packageName;
    public String className;

    private LaunchItem()
    {
    }
    /**
     * Used by loadLaunchItems to get an empty entry that it then fills field by field.
     */
    LaunchItem(byte marker)
    {
        this();
    }
    public LaunchItem(int type, String packageName, String className, Drawable icon)
    {
        this.type = type;
        this.packageName = packageName;
        this.className = className;
        this.icon = icon;
    }
}
