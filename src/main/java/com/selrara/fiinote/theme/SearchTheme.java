/*
 * Sets six text views of the search layout to black when apply receives that layout's id. Any
 * other layout id leaves the view untouched.
 */
package com.selrara.fiinote.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.R;

/**
 * Black text for the search layout.
 */
public final class SearchTheme implements ThemeApplier {

    @Override
    public final void apply(View view, int layoutResId) {
        // Each found view is cast to TextView without a check. A missing id or another view type
        // makes the call throw at runtime.
        if (layoutResId == R.layout.search) {
            ((TextView) view.findViewById(R.id.title)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.todo_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.bookmark_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.done_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.or_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.id8178)).setTextColor(Color.BLACK);
        }
    }
}
