package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to another place. A long press that the item long-click
 * listener leaves unhandled starts a drag when the drag listener's onTouch accepts the row; the
 * row's image follows the finger, and on release onScroll gets the start row, the row under the
 * finger and whether the finger moved. The listener does the reordering.
 */
public class DragSortListView extends ListView implements AdapterView.OnItemLongClickListener {

	private final ViewAccessor floatViews = new DragItemViewProvider(this);
	private final int touchSlop;
	private ScrollListener dragListener;
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	private boolean dragging;
	private boolean moved;
	private int startPosition;
	private int targetPosition;
	private int downY;
	private int touchY;
	private int grabOffset;
	private View floatView;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnItemLongClickListener(this);
	}

	public final void setDragListener(ScrollListener listener) {
		dragListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemLongClickListener != null && itemLongClickListener.onItemLongClick(parent, view, position, id))
			return true;
		return startDrag(position);
	}

	/** Starts dragging the row; false when there is no drag listener or it refuses the row. */
	public final boolean startDrag(int position) {
		if (dragging || dragListener == null || !dragListener.onTouch(position))
			return false;
		dragging = true;
		moved = false;
		startPosition = targetPosition = position;
		downY = touchY;
		View row = getChildAt(position - getFirstVisiblePosition());
		grabOffset = row == null ? 0 : touchY - row.getTop();
		try {
			floatView = floatViews.getViewAt(position);
		} catch (RuntimeException e) {
			// A row that cannot be drawn is dragged without its image.
			floatView = null;
		}
		if (floatView != null && row != null) {
			floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
			floatView.layout(0, 0, row.getWidth(), row.getHeight());
		}
		invalidate();
		return true;
	}

	public final boolean isDragging() {
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			touchY = (int) ev.getY();
		return dragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			touchY = (int) ev.getY();
		if (!dragging)
			return super.onTouchEvent(ev);
		touchY = (int) ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(touchY - downY) > touchSlop)
				moved = true;
			floatViews.setCenter(new Point((int) ev.getX(), touchY));
			scrollNearEdge();
			targetPosition = positionAt(touchY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			targetPosition = positionAt(touchY);
			endDrag();
			dragListener.onScroll(startPosition, targetPosition, moved);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	/** The row under y; above the first row the first, below the last row the last. */
	final int positionAt(int y) {
		int position = pointToPosition(getWidth() / 2, y);
		if (position != INVALID_POSITION)
			return position;
		if (getChildCount() == 0)
			return startPosition;
		return y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
	}

	private void scrollNearEdge() {
		int edge = getHeight() / 6;
		int step = Math.max(1, touchSlop);
		if (touchY < edge)
			scrollListBy(-step);
		else if (touchY > getHeight() - edge)
			scrollListBy(step);
	}

	private void endDrag() {
		dragging = false;
		if (floatView != null) {
			floatViews.addChildView(floatView);
			floatView = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && floatView != null) {
			canvas.save();
			canvas.translate(0, touchY - grabOffset);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
