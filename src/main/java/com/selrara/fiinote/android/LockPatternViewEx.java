/*
 * Draws a grid of cells and turns touches into either a path through dots or presses on a key pad.
 * A touch goes through cellAt, which maps a point to the index row * 3 + column. From there it
 * goes to addCell for patterns or to onKey for keys. onDraw reads the same shared state to paint
 * the line, circles and labels: pattern, selected, digits, pressedKey and each cell's animation
 * values. Every picked cell gets a short pop animation, and per-cell redraw messages are kept to
 * one at a time by invalidatePending.
 */
package com.selrara.fiinote.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.android.animation.AnimationValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock input with two modes: input mode 0 is a 3x3 pattern drawn across the dots, reported through
 * onPatternDrawn; input mode 1 is a number pad (1-9, back, 0, OK) whose digits are reported after
 * each key through onPatternMismatch and, on OK, through onPatternEncoded.
 */
public class LockPatternViewEx extends View {

	public static final class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		final int inputMode;
		final String digits;

		SavedState(Parcelable superState, int inputMode, String digits) {
			super(superState);
			this.inputMode = inputMode;
			this.digits = digits;
		}

		SavedState(Parcel in) {
			super(in);
			inputMode = in.readInt();
			digits = in.readString();
		}

		/**
		 * Writes in the same order the Parcel constructor reads: super state, mode, then digits;
		 * both must change together.
		 */
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(inputMode);
			out.writeString(digits);
		}
	}

	private static final int COLUMNS = 3;
	/**
	 * Twelve cells cover the four pad rows; pattern mode uses only the first nine.
	 */
	private static final int CELLS = 12;
	/**
	 * On the pad, cell 9 is the back key, cell 10 the 0 digit and cell 11 the OK key.
	 */
	private static final int KEY_BACK = 9;
	private static final int KEY_OK = 11;

	final boolean[] invalidatePending = new boolean[CELLS];
	final RectF[] cellBounds = new RectF[CELLS];
	final float cellRadiusFrom = 0;
	final float cellRadiusTo = 1;
	final long cellAnimation = 250;

	private final CellState[] cells = new CellState[CELLS];
	private final boolean[] selected = new boolean[CELLS];
	private final List<PatternCell> pattern = new ArrayList<PatternCell>();
	private final StringBuilder digits = new StringBuilder();
	private final Handler invalidateHandler = new InvalidateHandler(this);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final float density;
	private PatternCallback callback;
	private int inputMode;
	private int pressedKey = -1;
	private float touchX, touchY;
	private boolean drawing;

	public LockPatternViewEx(Context context) {
		this(context, null);
	}

	public LockPatternViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Cells start fully shown, so the view draws even if setInputMode is never called.
		for (int i = 0; i < CELLS; i++) {
			cells[i] = new CellState();
			cells[i].alpha = 1;
			cells[i].radius = 1;
			cells[i].offset = 0;
			cellBounds[i] = new RectF();
		}
		dotPaint.setColor(0xff707070);
		linePaint.setColor(0xff3a8fd8);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		textPaint.setColor(0xff303030);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setPatternCallback(PatternCallback callback) {
		this.callback = callback;
	}

	/** 0 draws a pattern, 1 types a number; the cells come in with an animation. */
	public void setInputMode(int mode) {
		inputMode = mode;
		// clearPattern also empties the typed digits, so switching mode starts from nothing.
		clearPattern();
		// The row count depends on the mode, so the height from onMeasure has to be worked out
		// again.
		requestLayout();
		for (int i = 0; i < CELLS; i++) {
			CellState cell = cells[i];
			if (cell.animator != null)
				cell.animator.cancel();
			cell.radius = cellRadiusFrom;
			cell.offset = 12 * density;
			cell.alpha = 0;
			// Each cell waits (row + column) * 30 ms, so the cells arrive in a diagonal wave. Cell
			// 0 shows at once, cell 4 after 60 ms and cell 11 (row 3, column 2) after 150 ms.
			postDelayed(new ShowCellRunnable(this, cell), (i / COLUMNS + i % COLUMNS) * 30L);
		}
	}

	public void clearPattern() {
		pattern.clear();
		digits.setLength(0);
		for (int i = 0; i < CELLS; i++)
			selected[i] = false;
		drawing = false;
		pressedKey = -1;
		invalidate();
	}

	final void startCellRadiusAnimation(float from, float to, long duration, CellState cell) {
		AnimationValue animator = AnimationValue.ofFloat(0, 1);
		animator.addUpdateListener(new CellRadiusUpdate(this, cell, from, to, cell.offset, 0));
		// The fade listener is added only while the cell is still faded, as after setInputMode; a
		// pop of a shown cell changes only its radius.
		if (cell.alpha < 1)
			animator.addUpdateListener(new AlphaUpdate(this, cell));
		animator.addListener(new ClearAnimatorEnd(this, cell));
		animator.setDuration(duration);
		cell.animator = animator;
		animator.start();
	}

	/** A short pop of a cell that was just picked: grows, then shrinks back. */
	private void popCell(final CellState cell) {
		// Cancelling first keeps two animations from driving the same cell.
		if (cell.animator != null)
			cell.animator.cancel();
		AnimationValue grow = AnimationValue.ofFloat(0, 1);
		// Grows from full size to 1.4 times over half of cellAnimation (125 ms). The end runnable
		// then shrinks it back over another 125 ms, 250 ms in all.
		grow.addUpdateListener(new CellRadiusUpdate(this, cell, cellRadiusTo, 1.4f * cellRadiusTo, 0, 0));
		grow.addListener(new RunnableEndAdapter(this, new Runnable() {
			@Override
			public void run() {
				startCellRadiusAnimation(1.4f * cellRadiusTo, cellRadiusTo, cellAnimation / 2, cell);
			}
		}));
		grow.setDuration(cellAnimation / 2);
		cell.animator = grow;
		grow.start();
	}

	private int rows() {
		return inputMode == 1 ? 4 : 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minWidth = (int) (240 * density);
		int width = resolveSize(minWidth, widthMeasureSpec);
		// The height keeps the cells square: three rows give a square view, and the pad's four
		// rows a view 4/3 as tall as it is wide.
		int height = resolveSize(width * rows() / COLUMNS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) rows();
	}

	private float centerX(int col) {
		return getPaddingLeft() + cellWidth() * (col + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	/** The cell under the point, or -1 outside every cell's hit circle. */
	final int cellAt(float x, float y) {
		float w = cellWidth(), h = cellHeight();
		if (w <= 0 || h <= 0)
			return -1;
		// The int cast truncates toward zero, so a point just left of or above the padding would
		// land in column or row 0; the explicit checks below reject it.
		int col = (int) ((x - getPaddingLeft()) / w);
		int row = (int) ((y - getPaddingTop()) / h);
		if (x < getPaddingLeft() || y < getPaddingTop() || col >= COLUMNS || row >= rows())
			return -1;
		// A pad key is hit anywhere in its cell rectangle.
		if (inputMode == 1)
			return row * COLUMNS + col;
		float dx = x - centerX(col), dy = y - centerY(row);
		// A dot is hit only within 0.35 of the smaller cell side from its centre: with 80 by 80
		// cells, within 28 px.
		float hit = Math.min(w, h) * 0.35f;
		return dx * dx + dy * dy <= hit * hit ? row * COLUMNS + col : -1;
	}

	private void addCell(int index) {
		if (selected[index])
			return;
		if (!pattern.isEmpty()) {
			// A straight move over a dot picks the dot in between too.
			PatternCell last = pattern.get(pattern.size() - 1);
			// The code treats last.index as the row and last.value as the column, matching how the
			// PatternCell is built below.
			int dr = index / COLUMNS - last.index, dc = index % COLUMNS - last.value;
			// Both steps even means one dot lies exactly between; Java's % keeps the sign, so
			// moves back or up count too. From cell 0 to cell 8, dr and dc are 2, so middle is (0
			// + 1) * 3 + 0 + 1 = 4. From 0 to 5, dr is 1, so nothing is added. The middle goes in
			// first, so the pattern keeps the order the finger crossed.
			if (dr % 2 == 0 && dc % 2 == 0) {
				int middle = (last.index + dr / 2) * COLUMNS + last.value + dc / 2;
				if (!selected[middle])
					addCell(middle);
			}
		}
		selected[index] = true;
		pattern.add(new PatternCell(index / COLUMNS, index % COLUMNS));
		popCell(cells[index]);
		invalidateCell(index);
	}

	private void invalidateCell(int index) {
		// While the flag is set, further calls for the same cell send nothing; arg1 carries the
		// cell index.
		if (!invalidatePending[index]) {
			invalidatePending[index] = true;
			invalidateHandler.sendMessage(invalidateHandler.obtainMessage(0, index, 0));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		float x = event.getX(), y = event.getY();
		int cell = cellAt(x, y);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (inputMode == 1) {
				pressedKey = cell;
			} else {
				// A new touch in pattern mode throws away the previous pattern.
				clearPattern();
				drawing = true;
				if (cell >= 0)
					addCell(cell);
			}
			touchX = x;
			touchY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (inputMode == 1) {
				// Sliding off the pressed key cancels it, and coming back does not restore it.
				if (cell != pressedKey)
					pressedKey = -1;
			} else if (drawing) {
				if (cell >= 0)
					addCell(cell);
				touchX = x;
				touchY = y;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (inputMode == 1) {
				int key = pressedKey;
				pressedKey = -1;
				// A key fires only when the finger lifts on the same cell it went down on.
				if (key >= 0 && key == cell)
					onKey(key);
			} else if (drawing) {
				drawing = false;
				if (!pattern.isEmpty() && callback != null)
					callback.onPatternDrawn(new ArrayList<PatternCell>(pattern));
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			pressedKey = -1;
			if (drawing)
				clearPattern();
			invalidate();
			return true;
		}
		return false;
	}

	private void onKey(int key) {
		popCell(cells[key]);
		if (key == KEY_OK) {
			// OK with no digits does nothing beyond the pop.
			if (digits.length() > 0 && callback != null)
				callback.onPatternEncoded(digits.toString());
			return;
		}
		if (key == KEY_BACK) {
			if (digits.length() == 0)
				return;
			// A back on empty digits has already returned, so there is always one digit to remove
			// here.
			digits.setLength(digits.length() - 1);
		} else {
			// Cells 0 to 8 type 1 to 9 and cell 10 types 0; for example, cell 4 types 5.
			digits.append(key == 10 ? 0 : key + 1);
		}
		// Reported after every digit and after each back that removed one; a back on empty reports
		// nothing.
		if (callback != null)
			callback.onPatternMismatch(digits.toString());
	}

	private String keyLabel(int key) {
		if (key == KEY_BACK)
			return "<";
		if (key == KEY_OK)
			return "OK";
		return String.valueOf(key == 10 ? 0 : key + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = cellWidth(), h = cellHeight();
		// Pad keys are large circles, 0.36 of the smaller cell side; pattern dots are 0.1 of it.
		float dot = Math.min(w, h) * (inputMode == 1 ? 0.36f : 0.1f);
		if (inputMode == 0 && !pattern.isEmpty()) {
			path.rewind();
			for (int i = 0; i < pattern.size(); i++) {
				PatternCell c = pattern.get(i);
				if (i == 0)
					path.moveTo(centerX(c.value), centerY(c.index));
				else
					path.lineTo(centerX(c.value), centerY(c.index));
			}
			// While drawing, the line runs on from the last dot to the finger.
			if (drawing)
				path.lineTo(touchX, touchY);
			canvas.drawPath(path, linePaint);
		}
		textPaint.setTextSize(dot * 0.8f);
		for (int i = 0; i < rows() * COLUMNS; i++) {
			CellState cell = cells[i];
			float cx = centerX(i % COLUMNS), cy = centerY(i / COLUMNS) + cell.offset;
			float r = dot * Math.max(cell.radius, 0) * cell.scale;
			// cellBounds holds a box 1.5 times the drawn radius around each cell.
			cellBounds[i].set(cx - r * 1.5f, cy - r * 1.5f, cx + r * 1.5f, cy + r * 1.5f);
			boolean lit = inputMode == 1 ? i == pressedKey : selected[i];
			Paint paint = lit ? linePaint : dotPaint;
			// linePaint draws both the stroked path and the lit cells, so its style is put back
			// and its alpha reset to 255 after each circle.
			Paint.Style style = paint.getStyle();
			paint.setStyle(inputMode == 1 && !lit ? Paint.Style.STROKE : Paint.Style.FILL);
			paint.setAlpha((int) (255 * Math.min(1, Math.max(0, cell.alpha))));
			canvas.drawCircle(cx, cy, r, paint);
			paint.setStyle(style);
			paint.setAlpha(255);
			if (inputMode == 1) {
				textPaint.setAlpha((int) (255 * Math.min(1, Math.max(0, cell.alpha))));
				// Subtracting half of ascent plus descent puts the middle of the label on the
				// circle's centre.
				canvas.drawText(keyLabel(i), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), inputMode, digits.toString());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// The mode is set directly, not through setInputMode, so no entry animation runs and the
		// restored digits are not cleared.
		inputMode = saved.inputMode;
		digits.setLength(0);
		digits.append(saved.digits);
	}
}
