/*
 * Array adapter that shows ListEntry rows for the calendar activity, either reusing a recycled row
 * or inflating browser_list_item. Each row's page view gets a long-click listener and a click
 * listener bound to its entry. It then receives the entry and the current typeface through
 * TypefaceListener.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.commonviews.TypefaceListener;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class CalendarListAdapter extends ArrayAdapter<ListEntry> {
    private LayoutInflater inflater;
    private Typeface typeface;
    final CalendarActivity activity;

    public CalendarListAdapter(Context context, ListEntry[] objects, Typeface typeface) {
        super(context, 0, objects);
        // The context is cast to CalendarActivity, so the adapter can only be built from that
        // activity.
        this.activity = (CalendarActivity)context;
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.typeface = typeface;
    }

    /**
     * Compares by reference; passing the same Typeface object returns false and changes nothing.
     */
    public final boolean updateTypeface(Typeface typeface) {
        if (this.typeface == typeface) {
            return false;
        }
        this.typeface = typeface;
        return true;
    }

    @Override
    public final View getView(int n, View ret, ViewGroup viewGroup) {
        ListEntry item;
        View v;
        if (ret == null) {
            v = ViewInflater.inflate(this.inflater, R.layout.browser_list_item);
        } else {
            v = ret;
        }
        ret = v.findViewById(R.id.page);
        item = this.getItem(n);
        ret.setLongClickable(true);
        // Listeners are rebuilt on every bind because a recycled row may have shown a different
        // entry before.
        ret.setOnLongClickListener(new ItemLongClickListener(this));
        ret.setOnClickListener(new ItemClickListener(this, item));
        ((TypefaceListener)ret).onTypefaceChanged(item, this.typeface);
        return v;
    }
}
