/*
 * Lays out tags for marked items left to right, wrapping to a new row when the next tag does not
 * fit the width. addItems gives each tag a fixed width and stores it as the view's tag. onMeasure
 * packs those widths into rows and records per-row counts in rowCounts, and onLayout places the
 * children by walking the same counts. Both passes throw when the counts do not add up to the
 * child count, so onLayout relies on onMeasure having run over the current children.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.leftmenu.RectangleTextView;

import java.util.HashMap;

public final class FlowLayout extends ViewGroup {

  CategoryPanel owner;
  /**
   * These start in dp and the constructor multiplies them by AppSettings.density; the int compound
   * assignment truncates, so 38 at density 2.75 becomes 104.
   */
  private int itemHeight = 38;
  private int minItemWidth = 38;
  private int padding = 15;
  private int rowCount;
  /**
   * Maps a row number, counted from 1, to the number of tags in that row. Each measure pass
   * rewrites rows 1..rowCount, and higher rows left from earlier passes are not read.
   */
  private HashMap<Integer, Integer> rowCounts;

  public FlowLayout(Context context, CategoryPanel owner) {
    super(context);
    this.owner = owner;
    itemHeight *= AppSettings.density;
    minItemWidth *= AppSettings.density;
    padding *= AppSettings.density;
    rowCounts = new HashMap<Integer, Integer>(5);
  }

  /**
   * Sums rows 1..rowLimit; every one of those rows needs an entry, which onMeasure supplies.
   */
  private int countUpTo(int rowLimit) {
    int total = 0;
    for (int i = 1; i <= rowLimit; i++) {
      total += rowCounts.get(i);
    }
    return total;
  }

  public void removeAllItems() {
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      // Each child goes back to the tag pool before it is removed; every child is taken to be a
      // RectangleTextView.
      owner.rowBuilder.recycleTag((RectangleTextView) child);
    }
    removeAllViews();
  }

  public void addItems(Item[] items) {
    for (final Item item : items) {
      if (item.isMarked()) {
        // getWidth is 0 before the first layout, and in that case the tag is not capped to the
        // layout width.
        int maxWidth = getWidth();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
        final RectangleTextView textView = owner.rowBuilder.obtainTag("##notes/" + item.path);
        textView.text = item.path;
        Paint paint = textView.getTextPaint();
        int finalWidth;
        if (item == null) {
          finalWidth = (int) (40 * AppSettings.density);
        } else {
          // The width is the text width plus padding on both sides, raised to minItemWidth and
          // capped at the current width. At density 2, a 10-pixel text gives 10+30+30 = 70, which
          // is raised to 76.
          int preferredWidth = (int) paint.measureText(item.path) + padding + padding;
          if (preferredWidth < minItemWidth) {
            finalWidth = minItemWidth;
          } else {
            finalWidth = maxWidth > 0 && preferredWidth > maxWidth ? maxWidth : preferredWidth;
          }
        }

        // onMeasure reads the width back from the view tag to fill rows.
        textView.setTag(finalWidth);
        params.width = finalWidth;
        textView.setLayoutParams(params);
        textView.setTextPaintColor(item.resolveColor(-13290187));
        textView.setLongClickable(true);
        textView.setOnLongClickListener(new FlowItemLongClick(this, item));
        textView.setOnClickListener(new FlowItemClick(this, item));
        addView(textView);
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int top = 0;
    int rowStart = 0;
    int itemStart = 0;
    int itemHeight = 0;
    if (getChildCount() != countUpTo(rowCount)) {
      throw new UnknownError("count != total");
    }

    for (int row = 0; row < rowCount; row++) {
      int rowSize = rowCounts.get(row + 1);
      for (int col = 0; col < rowSize; col++) {
        RectangleTextView child = (RectangleTextView) getChildAt(itemStart + col);
        int width = child.getMeasuredWidth();
        itemHeight = child.getMeasuredHeight();
        // Positions are relative to this view, and each row's top advances by the height of that
        // row's last tag.
        child.layout(rowStart, top, rowStart + width, top + itemHeight);
        rowStart += width;
      }
      rowStart = 0;
      top += itemHeight;
      itemStart += rowSize;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
    int cellsInRow = 0;
    int remainingWidth = maxWidth;
    rowCount = 1;

    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      RectangleTextView child = (RectangleTextView) getChildAt(i);
      int width = (Integer) child.getTag();
      // Rows fill greedily. With width 300 and tags of 120, 120 and 100, the remainder goes 180,
      // 60, -40, so row 1 holds two tags and row 2 starts with 200 left. If the first tag alone is
      // wider than the width, row 1 is recorded with zero tags.
      remainingWidth -= width;
      if (remainingWidth >= 0) {
        cellsInRow++;
        continue;
      }

      rowCounts.put(rowCount, cellsInRow);
      rowCount++;
      remainingWidth = maxWidth - width;
      cellsInRow = 1;
    }

    rowCounts.put(rowCount, cellsInRow);

    if (childCount != countUpTo(rowCount)) {
      throw new UnknownError("count != total");
    }

    int total = getChildCount();
    for (int i = 0; i < total; i++) {
      RectangleTextView child = (RectangleTextView) getChildAt(i);
      ViewGroup.LayoutParams params = child.getLayoutParams();
      child.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
    }

    // Height depends only on the row count, so with no children one empty row's height is still
    // reserved.
    int height = rowCount * itemHeight;
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }
}
