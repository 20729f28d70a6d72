/*
 * Linear layout, hosted in a FiiNote activity, whose width is forced when its layout width is
 * MATCH_PARENT or WRAP_CONTENT and which always shows the arrow pointer.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

public class MenuLinearLayout extends LinearLayout {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams().width < 0) {
            // Negative widths get an exact size: screen width minus 42 dp while the toolbar menu
            // group is visible, otherwise 45 dp; at density 2 on a 1080 px screen that is 996 px
            // or 90 px.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((editor.toolbar != null && editor.toolbar.menuGroup != null && editor.toolbar.menuGroup.getVisibility() == View.VISIBLE ? (int) ((AppSettings.screenWidth - 42f * AppSettings.density)) : ((int) (AppSettings.density * 45f))), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private final FiiNote editor;

    public MenuLinearLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // The context must be the FiiNote activity, or this cast throws.
        editor = (FiiNote) ctx;
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
    }
}
