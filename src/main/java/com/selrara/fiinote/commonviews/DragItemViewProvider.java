/*
 * Supplies a drag image for an item of an AbsListView. getViewAt copies the visible child's
 * drawing cache into a bitmap and shows it in one ImageView that is reused across calls.
 * addChildView later clears that image and recycles the bitmap. The snapshot field holds only the
 * latest copy, so addChildView has to follow a getViewAt that returned non-null.
 */
package com.selrara.fiinote.commonviews;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.selrara.fiinote.util.CommonUtils;

public class DragItemViewProvider implements ViewAccessor {
    private AbsListView listView;
    private Bitmap snapshot;
    private ImageView imageView;
    private int background = 0xff000000;

    public DragItemViewProvider(AbsListView listView) {
        super();
        this.listView = listView;
    }

    @Override
    public final View getViewAt(int position) {
        // position is an adapter position. Subtracting the first visible position gives the child
        // index, and a row that is off screen has no child, so null is returned.
        View item = listView.getChildAt(position -
                listView.getFirstVisiblePosition());
        if (item == null) return null;
        // The row is unpressed before capture so the snapshot does not show the pressed highlight.
        item.setPressed(false);
        item.setDrawingCacheEnabled(true);
        // The cache bitmap is copied because disabling the drawing cache on the next line releases
        // it.
        snapshot = Bitmap.createBitmap(item.getDrawingCache());
        item.setDrawingCacheEnabled(false);

        if (imageView == null) {
            imageView = new ImageView(listView.getContext());
        }
        imageView.setBackgroundColor(background);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setImageBitmap(snapshot);
        CommonUtils.hideKeyboard(imageView);
        // The image takes the row's exact size, so the dragged copy matches the original row.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), item.getHeight()));
        return imageView;
    }
    
    @Override
    public void setCenter(Point p) {
    }

    @Override
    public final void addChildView(final View v) {
        ((ImageView) v).setImageDrawable(null);
        snapshot.recycle();
        snapshot = null;
    }

    public final void clearBackground() {
        // Only snapshots taken after this call get a transparent background.
        background = 0x00000000;
    }

}
