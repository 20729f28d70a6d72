package com.selrara.fiinote.commonviews;

import android.view.ViewGroup;

import com.selrara.fiinote.leftmenu.RectangleTextView;

public abstract class MenuItemFormatter {
    /**
     * Hook to rewrite item text; the default returns it unchanged.
     */
    public String formatText(String text) {
        return text;
    }

    /**
     * Apply the item at index to rv (a text view for current menu item).
     */
    public abstract void bindView(RectangleTextView rv,
            int index, ViewGroup.LayoutParams params);
}
