/*
 * Builds a vertical, clickable header row that holds one TextView whose text starts with an inline
 * icon. The constructor fixes the layout and the text size. setLabel must then be called to apply
 * the padding and the icon-prefixed text, and it returns the view for chaining. withIcon is static
 * so other code can build the same icon-plus-text label, and recycle hands the view to an
 * ItemVisitor.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class CategoryHeaderView extends LinearLayout implements VisitableItem {
    /**
     * Extra left inset in pixels: 32 dp when the view is created inside a HomeActivity, otherwise
     * 0. It is applied only when setLabel runs.
     */
    private int padding;
    public TextView label;

    public CategoryHeaderView(Context c) {
        super(c);
        this.padding = (c instanceof HomeActivity) ? (int) (32 * AppSettings.density) : 0;
        LayoutParams lp = new LayoutParams(-1, -2);
        setLayoutParams(lp);
        setBackgroundResource(R.drawable.home_background);
        setClickable(true);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(lp);
        LayoutParams plp = new LayoutParams(-2, -2);
        this.label = new TextView(c);
        this.label.setLayoutParams(plp);
        this.label.getPaint().setTextSize(14 * AppSettings.density);
        addView(this.label);
    }

    public final CategoryHeaderView setLabel(Drawable ico, CharSequence txt) {
        // Left padding is the context inset plus 16 dp; for example, at density 2 in a
        // HomeActivity: 64 + 32 = 96 px left, 12 px top, 0 right and 24 px bottom.
        setPadding(padding + (int) (16 * AppSettings.density) * 1, (int) (6 * AppSettings.density), 0, (int) (12 * AppSettings.density));
        this.label.setText(withIcon(ico, txt));
        this.label.setTextColor(0xff000000);
        return this;
    }

    public static SpannableStringBuilder withIcon(Drawable ico, CharSequence txt) {
        SpannableStringBuilder sb = new SpannableStringBuilder(txt);
        // Inserts one placeholder character at index 0 so that the span on [0, 1) has something to
        // replace, which moves the caller's text to start at index 1.
        sb.insert(0, "\ufffc");
        sb.setSpan(new IconSpan(ico), 0, 1, 33);
        return sb;
    }

    @Override
    public final void recycle(ItemVisitor v) {
        v.recycleAction(this);
    }

    @Override
    public final PointerIcon onResolvePointerIcon(MotionEvent e, int p) {
        // Returns the same system pointer icon wherever the pointer is; the event and pointer
        // index are ignored.
        return PointerIcon.getSystemIcon(getContext(), 1002);
    }
}
