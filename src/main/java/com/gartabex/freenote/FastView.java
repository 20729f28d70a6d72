/*
 * Captures handwriting on a SurfaceView and echoes it live on top of a snapshot of the activity's
 * picView and contentView. dispatchTouchEvent grows currentPath, a bounding box in paintData and a
 * dirty rectangle on each move, and records scaled points in pencilTrace. drawNote then repaints
 * only that rectangle, at a limited rate. Strokes accumulate until commitStroke either turns the
 * path and trace into a PencilSpan on one placeholder character appended to noteText or, after a
 * leftward swipe, deletes noteText's last character. mHandler gets message 1 when the pen lifts
 * and message 2 on the first touch of an empty note, and later touch events cancel both.
 */
package com.gartabex.freenote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.gartabex.freenote.pencil.PencilSpan;
import com.gartabex.freenote.pencil.PencilTrace;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.Theme;

public class FastView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Maps view pixels to trace units as 250 divided by the larger of width and height, set on the
	 * first touch of a character; a 1000x500 view gives 0.25.
	 */
	float scale;
	/**
	 * Divider position for editMode 1, recomputed together with scale on each first touch.
	 */
	private int halfWidth;

	SpannableStringBuilder noteText;
	/**
	 * In editMode 1, whether the current character is being written on the left half; a touch-down
	 * on the other side commits it.
	 */
	private boolean leftSide;
	long lastDrawTime;
	/**
	 * Previous raw touch point; in smooth mode it is the control point of the next quadratic
	 * segment.
	 */
	private float lastX, lastY;
	/**
	 * Touch-down point, then in smooth mode the last curve midpoint, where the next segment
	 * begins.
	 */
	private int startX, startY;
	Path currentPath = new Path();
	public final PaintData paintData = new PaintData();
	public final Rect pickRect = new Rect();
	PencilTrace pencilTrace = new PencilTrace();

	/**
	 * Set on ACTION_DOWN and cleared once a move is recorded or a pen head is drawn, so it marks a
	 * touch that has not yet moved past moveThreshold.
	 */
	private boolean pendingStart;
	/**
	 * Only the first stroke of a character can become a swipe undo.
	 */
	boolean pendingUndo = false;
	/**
	 * Area to repaint; right == 0 means empty, and every draw method resets right to 0 afterwards,
	 * so the next event calls set instead of union.
	 */
	Rect dirtyRect = new Rect();
	public final Handler mHandler = new StrokeHandler(this);

	private final Paint fillPaint = new Paint();
	private final Path selectionPath = new Path();
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	FreeNote activity;

	public FastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (FreeNote) context;
		fillPaint.setColor(-2903264);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint.setColor(-5197648);
		strokePaint.setStrokeWidth(Settings2.density * 9);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		setDrawingCacheEnabled(false);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	/**
	 * Wraps the character in one U+FFFC carrying a PencilSpan built from PencilSpan.render over
	 * paintData's bounding box and path p, plus the trace points, scale and view height in trace
	 * units. Pen height is lineHeight capped at the view height, so 200 on a 150 px view becomes
	 * 150. If building the span throws, the character comes back without a span.
	 */
	final SpannableStringBuilder buildStrokeSpan(Path p) {
		SpannableStringBuilder spanText = new SpannableStringBuilder("\uFFFC");// object replacement character carrying the span
		int penHeight = Settings2.lineHeight;
		if (penHeight > getHeight())
			penHeight = getHeight();
		try {
			spanText.setSpan(
					new PencilSpan(PencilSpan.render(paintData.minX, paintData.minY,
							paintData.maxX, paintData.maxY, Settings2.prefs.editMode,
							penHeight, getHeight(), Settings2.prefs.penStyle, p,
							Settings2.prefs.penSize), pencilTrace.points, 0, pencilTrace.length,
							scale, (short) (getHeight() * scale), 0), 0, 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
		}
		return spanText;
	}

	/**
	 * Ends the current character and starts a fresh trace, bounding box and undo flag. currentPath
	 * is replaced rather than reset, so the Path handed to buildStrokeSpan is not reused by later
	 * strokes. Callers here create noteText first when it is null.
	 */
	final void commitStroke() {
		int l = noteText.length();
		// With pendingUndo set the gesture is discarded and the last character of noteText is
		// deleted. Nothing is deleted when noteText is empty.
		if (pendingUndo) {
			currentPath.reset();
			if (l > 0)
				noteText.delete(l - 1, l);
		} else {
			Path p = currentPath;
			currentPath = new Path();
			noteText.append(buildStrokeSpan(p));
		}
		pencilTrace = new PencilTrace();
		paintData.reset();
		pendingUndo = false;
	}

	/**
	 * Handles every touch here and calls no super method, so onTouchEvent is not reached; y is
	 * clamped into the view, x is not.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		y = y >= getHeight() ? getHeight() - 1 : y;
		y = y < 0 ? 0 : y;// screen height
		// On moves, l, r, t and b bound the segment from the last recorded point, not the last raw
		// point, so slow drags accumulate until they pass moveThreshold.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			int l, r, t, b;
			if (paintData.lastX > x) {
				r = paintData.lastX;
				l = x;
			} else {
				l = paintData.lastX;
				r = x;
			}
			if (paintData.lastY > y) {
				b = paintData.lastY;
				t = y;
			} else {
				t = paintData.lastY;
				b = y;
			}
			if (Settings2.prefs.smooth) { // Smooth curve
				// Draws a quadratic through the previous raw point to the new midpoint; previous
				// (10,10) and now (20,30) give end (15,20).
				float x_m = (x + lastX) / 2, y_m = (y + lastY) / 2;
				currentPath.quadTo(lastX, lastY, x_m, y_m);

				int l_m, r_m, t_m, b_m;
				if (lastX < x_m) {
					l_m = (int) lastX;
					r_m = (int) x_m;
				} else {
					r_m = (int) lastX;
					l_m = (int) x_m;
				}

				if (lastY < y_m) {
					t_m = (int) lastY;
					b_m = (int) y_m;
				} else {
					b_m = (int) lastY;
					t_m = (int) y_m;
				}
				if (l_m < paintData.minX)
					paintData.minX = l_m;
				if (r_m > paintData.maxX)
					paintData.maxX = r_m;
				if (t_m < paintData.minY)
					paintData.minY = t_m;
				if (b_m > paintData.maxY)
					paintData.maxY = b_m;
				// The first rectangle also takes in startX/startY, where this segment starts;
				// later unions already contain it.
				if (dirtyRect.right == 0) {
					int left = l_m >= startX ? startX : l_m;
					int right = r_m <= startX ? startX : r_m;
					int top = t_m >= startY ? startY : t_m;
					int bottom = b_m <= startY ? startY : b_m;
					dirtyRect.set(left - Settings2.padding, top - Settings2.padding, right
							+ Settings2.padding, bottom + Settings2.padding);
				} else
					dirtyRect.union(l_m - Settings2.padding, t_m
							- Settings2.padding, r_m + Settings2.padding, b_m
							+ Settings2.padding);
				startY = (int) y_m;
				startX = (int) x_m; // startX/startY now hold the last curve midpoint
				lastX = x;
				lastY = y;
			} else { // straight line
				// In straight mode paintData grows with every raw point.
				paintData.addPoint(x, y);
				currentPath.lineTo(x, y);
				if (dirtyRect.right == 0)
					dirtyRect.set(l - Settings2.padding, t - Settings2.padding, r
							+ Settings2.padding, b + Settings2.padding);
				else
					dirtyRect.union(l - Settings2.padding, t
							- Settings2.padding, r + Settings2.padding, b
							+ Settings2.padding);
			}
			// Once the first stroke really moves, the 600 ms message 2 posted on touch-down is
			// dropped.
			if (paintData.firstStroke && paintData.hasMoved()) {
				mHandler.removeMessages(2);
				paintData.firstStroke = false;
			}
			long now = System.currentTimeMillis();
			// A left-side character crossing the divider plus sideMargin forces a full redraw so
			// its left part switches to strokePaint; otherwise the dirty area is flushed at most
			// every 80 ms, or at once on the first move.
			if (Settings2.prefs.editMode==1 && leftSide && x > halfWidth + Settings2.sideMargin) {
				leftSide = false;
				drawNote(null);
				lastDrawTime = now;
			} else if (pendingStart || now - lastDrawTime > 80) {
				drawNote(dirtyRect);
				lastDrawTime = now;
			}
			// A point is recorded only for the first move or when the segment from the last
			// recorded point exceeds moveThreshold on an axis; coordinates are scaled and masked
			// to 0..255.
			if (pendingStart || r - l > Settings2.moveThreshold
					|| b - t > Settings2.moveThreshold) {
				pendingStart = false;
				pencilTrace.add((byte) ((int) (x * scale) & 255),
						(byte) ((int) (y * scale) & 255));
				// Undo survives only while the swipe goes left more than it drifts vertically:
				// from (100,50), moving to (80,60) keeps it (20 left, 10 vertical), while (95,70)
				// clears it.
				if (pendingUndo) {
					if (x > paintData.lastX) {
						pendingUndo = false;
					} else {
						int yy = y - paintData.lastY;
						if (yy < 0)
							yy = -yy;
						if (paintData.lastX - x < yy)
							pendingUndo = false;
					}
				}

				paintData.lastX = x;
				paintData.lastY = y;
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// Lifting cancels message 2; during a selection nothing else happens.
			mHandler.removeMessages(2);
			if (!activity.inSelection) {
				// A leftward swipe counts as an undo only if first and last recorded x, in trace
				// units, differ by at least 20 * scale.
				if (pendingUndo && getFirstX() - getLastX() < 20 * scale) {
					pendingUndo = false;
				}

				long now = System.currentTimeMillis();
				// Smooth mode always draws at lift to close the curve; a touch that never moved
				// becomes a pen head mark.
				boolean draw = Settings2.prefs.smooth || pendingStart
						|| now - lastDrawTime > 50;
				if (draw) {
					if (pendingStart) {
						addPenHead(x, y, currentPath, true);
					} else if (Settings2.prefs.smooth) { // Smooth curve
						paintData.addPoint(x, y);
						currentPath.lineTo(x, y); // add last point
						if (dirtyRect.right == 0)
							dirtyRect.set(
								(x < startX ? x : startX) - Settings2.padding,
								(y < startY ? y : startY) - Settings2.padding,
								x >= startX ? x + Settings2.padding : startX
										+ Settings2.padding,
								y >= startY ? y + Settings2.padding : startY
										+ Settings2.padding);
						else
							dirtyRect.union(x - Settings2.padding, y
									- Settings2.padding, x + Settings2.padding, y
									+ Settings2.padding);
					}
					drawNote(dirtyRect);
					lastDrawTime = now;
				}
				// The character is not committed here; message 1 carries the lift point and fires
				// after strokeDelay unless another ACTION_DOWN removes it.
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(1, x, y),
						Settings2.prefs.strokeDelay);
			}
		} else { // ACTION_DOWN
			// A new touch before strokeDelay elapses keeps adding to the same character.
			mHandler.removeMessages(1);
			paintData.firstStroke = pencilTrace.length == 0; // no stroke recorded yet
			if (paintData.firstStroke) {
				// The first touch of a character paints the background with initDraw and hides the
				// real views, whose content the surface now shows.
				if (activity.contentView.getVisibility() == View.VISIBLE) {
					initDraw();
					activity.picView.setVisibility(View.INVISIBLE);
					activity.contentView.hide();
				}
				int w = getWidth();

				halfWidth = w >> 1;
				scale = w > getHeight() ? 250f / w : 250f / getHeight();

				leftSide = x < halfWidth;
			} else if (Settings2.prefs.editMode==1) {
				if (!leftSide && x < halfWidth - Settings2.sideMargin) {
					if (noteText == null)
						noteText = new SpannableStringBuilder();
					commitStroke();
					drawNote(null);
					lastDrawTime = System.currentTimeMillis();
					paintData.firstStroke = true;
					leftSide = true;
				} else if (leftSide && paintData.maxX < halfWidth && x >= halfWidth) {
					if (noteText == null)
						noteText = new SpannableStringBuilder();
					commitStroke();
					drawNote(null);
					lastDrawTime = System.currentTimeMillis();
					paintData.firstStroke = true;
					leftSide = false;
				}
			}
			// After a commit the trace is empty again, so this stroke may start an undo swipe.
			pendingUndo = pencilTrace.length == 0 && Settings2.prefs.swipeUndo;
			pencilTrace.add((byte) -1, (byte) -1); // the point position follows.
			pencilTrace.add((byte) ((int) (x * scale) & 255),
					(byte) ((int) (y * scale) & 255));

			pendingStart = true;
			currentPath.moveTo(x, y);
			lastX = startX = x;
			lastY = startY = y;
			paintData.lastX = x;
			paintData.lastY = y;
			// Message 2 is scheduled only for a first stroke while noteText does not yet exist.
			if (paintData.firstStroke && noteText == null) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(2),
						600);
			}
			paintData.addPoint(x, y);
		}
		return true;
	}

	/**
	 * Marks a tap that never moved: records the point with 1 added to each scaled coordinate and
	 * draws a short diagonal, e.g. 6 px right and down for a head size of 3. The stroke flag is
	 * not read.
	 */
	void addPenHead(int x, int y, Path path, boolean stroke) {
		float markLen = Settings2.penHeadSize * 2;
		pencilTrace.add((byte) (((int) (x * scale) & 255) + 1),
				(byte) (((int) (y * scale) & 255) + 1));

		path.lineTo(x + markLen, y + markLen);
		if (dirtyRect.right == 0)
			dirtyRect.set(x - Settings2.padding, y - Settings2.padding, x
					+ Settings2.padding + (int) markLen, y + Settings2.padding
							+ (int) markLen);
		else
			dirtyRect
					.union(x - Settings2.padding, y - Settings2.padding, x
							+ Settings2.padding + (int) markLen, y + Settings2.padding
							+ (int) markLen);

		pendingStart = false;
	}

	/**
	 * A null rectangle, one covering the whole view, or the noSpeed preference composes the full
	 * scene: picView at its scroll offset, contentView's bitmap or drawing cache, guide lines, the
	 * divider, and noteText laid out over a fillPaint highlight. Otherwise only currentPath is
	 * drawn into the locked rectangle. A rectangle with right == 0 means nothing is dirty, so
	 * nothing is locked.
	 */
	public void drawNote(final Rect dirtyRect) {
		if (dirtyRect == null || dirtyRect.right != 0) {
			Canvas canvas = null;
			try {
				if (dirtyRect != null)
					canvas = surfaceHolder.lockCanvas(dirtyRect);
				else
					canvas = surfaceHolder.lockCanvas();
				if (canvas == null)
					return;
				if (dirtyRect == null || dirtyRect.width() == getWidth()
						&& dirtyRect.height() == getHeight() || Settings2.prefs.noSpeed) {
					canvas.translate(0, -activity.picView.getScrollY());
					activity.picView.onDraw(canvas);
					canvas.translate(0, activity.picView.getScrollY());

					Bitmap bmp = activity.contentView.bitmap;
					if (bmp == null) {
						activity.contentView.setWillNotCacheDrawing(false); // allow the drawing cache temporarily
						bmp = activity.contentView.getDrawingCache();
						activity.contentView.setWillNotCacheDrawing(true);
					}
					if (bmp != null)
						canvas.drawBitmap(bmp, 0, 0, null);

					if (Settings2.prefs.baseline
						&& Settings2.prefs.editMode==2) {
						// topLineY, lineY and bottomLineY hold the values initDraw last computed.
						if (topLineY>0) {
							canvas.drawLine(Settings2.drawLeft, topLineY, Settings2.drawRight, topLineY, Theme.guidePaint);
							canvas.drawLine(Settings2.drawLeft, bottomLineY, Settings2.drawRight, bottomLineY, Theme.guidePaint);
						}
						canvas.drawLine(Settings2.drawLeft, lineY, Settings2.drawRight, lineY, Theme.baselinePaint);
					}

					if (Settings2.prefs.editMode > 0) {
						if (Settings2.prefs.editMode==1) {
							canvas.drawLine(halfWidth, 0, halfWidth, getHeight(),
									Theme.baselinePaint);
						}
						if (noteText != null) {
							StaticLayout layout = new StaticLayout(
									noteText, activity.contentView
									.getPaint(), getWidth(),
									Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, true);
							selectionPath.reset();
							layout.getSelectionPath(0, noteText.length(),
									selectionPath);
							canvas.translate(5, 5);
							layout.draw(canvas, selectionPath, fillPaint, 0);
							canvas.translate(-5, -5);
						}
					}
				}

				// For a right-side character in editMode 1, the part of the path over the left
				// half uses the wide strokePaint and the rest the pen paint.
				if (Settings2.prefs.editMode==1 && !leftSide) {
					canvas.clipRect(0, 0, halfWidth, getHeight(),
							Region.Op.REPLACE);
					canvas.drawPath(currentPath, strokePaint);
					canvas.clipRect(halfWidth, 0, getWidth(), getHeight(),
							Region.Op.REPLACE);
					canvas.drawPath(currentPath, Theme.penPaint);
				} else
					canvas.drawPath(currentPath, Theme.penPaint);
			} catch (Exception e) {
			} finally {
				// Resets the field, not the parameter that shadows it, so the dirty area starts
				// over even when drawing fails.
				this.dirtyRect.right = 0;
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Uses the same locking rules as drawNote, but picView.drawFast supplies the content and is
	 * told whether the whole view is redrawn.
	 */
	public void drawPic(final Rect dirtyRect) {
		if (dirtyRect == null || dirtyRect.right != 0) {
			Canvas canvas = null;
			try {
				if (dirtyRect != null)
					canvas = surfaceHolder.lockCanvas(dirtyRect);
				else
					canvas = surfaceHolder.lockCanvas();
				if (canvas == null)
					return;

				canvas.translate(0, -activity.picView.getScrollY());
				boolean all = dirtyRect == null
						|| dirtyRect.width() == getWidth()
						&& dirtyRect.height() == getHeight() || Settings2.prefs.noSpeed;
				activity.picView.drawFast(canvas, all);
			} catch (Exception e) {
			} finally {
				this.dirtyRect.right = 0;
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Scans the x entries at even indices for the first non-negative value, skipping the -1 start
	 * markers; returns -1 if none is found.
	 */
	public int getFirstX() {
		for (int i = 0; i < pencilTrace.length; i += 2)
			if (pencilTrace.points[i] >= 0) {
				return pencilTrace.points[i];
			}
		return -1;
	}

	/**
	 * Runs the same scan from the end, giving the last recorded x.
	 */
	public int getLastX() {
		for (int i = pencilTrace.length - 2; i >= 0; i -= 2)
			if (pencilTrace.points[i] >= 0) {
				return pencilTrace.points[i];
			}
		return -1;
	}

	private SurfaceHolder surfaceHolder;
	/**
	 * Baseline geometry from initDraw, reused by drawNote on full redraws.
	 */
	private int lineY=0, topLineY=0, bottomLineY=0;
	
	/**
	 * Paints the full background when writing begins and computes the baseline geometry. For an
	 * 800 px view with lineHeight 200: topLineY 300, bottomLineY 500, lineY 360 mirrored to 800 -
	 * 1 - 360 = 439. With lineHeight 200 on 150 px, lineY is 45 mirrored to 104, and no guide
	 * lines are drawn.
	 */
	public void initDraw() {
		Canvas canvas = null;
		try {
			canvas = surfaceHolder.lockCanvas();
			if (canvas == null)
				return;
			canvas.translate(0, -activity.picView.getScrollY());
			activity.picView.onDraw(canvas);
			canvas.translate(0, activity.picView.getScrollY());
			
			if (Settings2.prefs.editMode<=6) {
				Bitmap bmp = activity.contentView.bitmap;
				if (bmp == null) {
					activity.contentView.setWillNotCacheDrawing(false); // allow the drawing cache temporarily
					bmp = activity.contentView.getDrawingCache();
					activity.contentView.setWillNotCacheDrawing(true);
				}
				if (bmp != null)
					canvas.drawBitmap(bmp, 0, 0, null);

				if (Settings2.prefs.baseline
					&& Settings2.prefs.editMode==2) {
					topLineY = (getHeight()-Settings2.lineHeight)/2;
					if (topLineY>0) {
						lineY = topLineY + (int)(Settings2.lineHeight*0.3f);
						bottomLineY = topLineY + Settings2.lineHeight;
						canvas.drawLine(Settings2.drawLeft, topLineY, Settings2.drawRight, topLineY, Theme.guidePaint);
						canvas.drawLine(Settings2.drawLeft, bottomLineY, Settings2.drawRight, bottomLineY, Theme.guidePaint);
					} else
						lineY = (int)(getHeight()*0.3f);
					lineY = getHeight()-1-lineY;
					canvas.drawLine(Settings2.drawLeft, lineY, Settings2.drawRight, lineY, Theme.baselinePaint);
				}
				if (Settings2.prefs.editMode==1) {
					canvas.drawLine(halfWidth, 0, halfWidth, getHeight(),
							Theme.baselinePaint);
				}
			}
		} catch (Exception e) {
		} finally {
			this.dirtyRect.right = 0;
			if (canvas != null)
				surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Touches are consumed in dispatchTouchEvent; this only reports them as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * The surface lifecycle is not tracked; the drawing methods return early when lockCanvas
	 * yields null.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
}
