/*
 * Draws a floating handle that lets the user move, scale and rotate the current selection, or drag
 * a tool handle when nothing is selected. Each frame, drawOverlay places the handle and stores its
 * bounds and centre in view coordinates; for the first 250 ms after startAnimation it only plays
 * the scale animation. onTouchEvent hit-tests against those stored bounds to start a gesture, then
 * updates the shared scale, angle, translate and drag fields, which drawTransformedBitmap reads to
 * preview the selection. On release, applyTransform commits the transform to the selected
 * elements. downX equal to Integer.MIN_VALUE means no gesture is in progress, and drawOverlay must
 * run before touches, because an empty handleBounds makes onTouchEvent ignore events.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.ShapeTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.browser.RoundButton;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class SelectionHandle {
	/**
	 * Start of the current handle animation in wall-clock ms; drawOverlay animates while less than
	 * 250 ms have passed, and cancelAnimation sets it to 0 to end it at once.
	 */
	private long animStartTime;
	/**
	 * 0 grows the handle in, 1 shrinks it out, and any other value shrinks it and grows it back
	 * (see drawOverlay).
	 */
	private int animType;
	private Drawable animDrawable;
	private int animCount;
	/**
	 * Set when a press lands on the handle over a selection; cleared once the finger moves far
	 * enough or the scroller is busy, so a release with it still set counts as a tap.
	 */
	private boolean tapPending;
	/**
	 * Latched true once rotation begins in a gesture, so later small angles keep rotating instead
	 * of being ignored.
	 */
	private boolean rotating;
	/**
	 * Rotation of the current gesture in radians, converted to degrees only when committed.
	 */
	private float angle;
	/**
	 * Shift in unscaled page units, set when the selection centre lay left of or above the origin
	 * at touch down; it is applied both in the preview and on commit.
	 */
	private float translateX;
	private float translateY;
	/**
	 * Selection centre in scaled page coordinates, clamped to at least 0, used as the pivot for
	 * rotation and scaling during a gesture.
	 */
	private float anchorX;
	private float anchorY;
	/**
	 * Selection rectangle captured at touch down; null means the press hit the tool handle with no
	 * selection, and a zero width sends the gesture to line highlighting.
	 */
	private RectF touchRect;
	/**
	 * Handle centre in view coordinates (scroll removed) after drawOverlay; in the no-selection
	 * branch it is the kept handle position, advanced by the drag on release.
	 */
	private int handleX;
	private int handleY;
	/**
	 * Touch-down point; Integer.MIN_VALUE marks that no gesture is in progress.
	 */
	private int downX = Integer.MIN_VALUE;
	private int downY = Integer.MIN_VALUE;
	/**
	 * Finger offset from the down point during a drag, added to the handle position when drawing.
	 */
	private int dragX = Integer.MIN_VALUE;
	private int dragY = Integer.MIN_VALUE;
	/**
	 * Hit area of the handle in view coordinates; it is empty when no handle is shown, and then
	 * onTouchEvent ignores every event.
	 */
	private Rect handleBounds = new Rect();
	private final TextPaint textPaint = new TextPaint(1);
	private final TextPaint smallTextPaint = new TextPaint(1);
	/**
	 * Scale of the current gesture, between 0 and 4, reset to 1 after each commit.
	 */
	private float scale = 1.0F;
	private Paint fillPaint = new Paint(1);
	/**
	 * Receives the layout selection centre; centerRect is reused as the zero-size rectangle
	 * returned for it.
	 */
	private final float[] centerBuffer = new float[2];
	private final RectF centerRect = new RectF();
	private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
	private final FiiNote fiiNote;
	private final Editor editor;
	private Paint.FontMetrics textMetrics;
	private Paint.FontMetrics smallTextMetrics;
	private Drawable selectBlack;
	private Drawable selectWhite;
	private Drawable knifeBlack;
	private Drawable knifeWhite;
	private Drawable pointWhite;
	private Drawable pointBlack;
	private Drawable bothSidesBlack;
	private Drawable bothSidesWhite;

	/**
	 * Text sizes scale with AppSettings.density, and the small paint is 70% of the main one for
	 * the count drawn over icons. Each icon gets its own drawable instance from the resource's
	 * constant state, and its bounds are set at draw time.
	 */
	protected SelectionHandle(FiiNote fiinote, Editor editor1) {
		fiiNote = fiinote;
		editor = editor1;
		textPaint.setTextSize(AppSettings.density * 25.0F);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		textMetrics = textPaint.getFontMetrics();
		smallTextPaint.setTextSize(AppSettings.density * 25.0F * 0.7F);
		smallTextPaint.setTextAlign(Paint.Align.CENTER);
		smallTextPaint.setFakeBoldText(true);
		smallTextMetrics = smallTextPaint.getFontMetrics();
		selectBlack = fiinote.getResources().getDrawable(R.drawable.select_b).getConstantState().newDrawable();
		selectWhite = fiinote.getResources().getDrawable(R.drawable.select_w).getConstantState().newDrawable();
		knifeBlack = fiinote.getResources().getDrawable(R.drawable.e_knife_b).getConstantState().newDrawable();
		knifeWhite = fiinote.getResources().getDrawable(R.drawable.e_knife_w).getConstantState().newDrawable();
		pointBlack = fiinote.getResources().getDrawable(R.drawable.fpt_b).getConstantState().newDrawable();
		pointWhite = fiinote.getResources().getDrawable(R.drawable.fpt_w).getConstantState().newDrawable();
		bothSidesBlack = fiinote.getResources().getDrawable(R.drawable.bothsides_b).getConstantState().newDrawable();
		bothSidesWhite = fiinote.getResources().getDrawable(R.drawable.bothsides_w).getConstantState().newDrawable();
		fillPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Fills a round background of 23 dp radius in the highlight background colour; it also changes
	 * the colour and width of the shared stroke paint, so later strokes set their own.
	 */
	private static void drawDisc(Canvas canvas, int x, int y) {
		Paints.strokePaint.setColor(Paints.colorHlBg);
		Paints.strokePaint.setStrokeWidth(AppSettings.density * 3.0F);
		RoundButton.drawDisc(canvas, x, y, 23.0F * AppSettings.density, Paints.colorHlBg);
	}

	/*
	 * Rotate mode 0 rotates and scales, 1 only scales, 2 only rotates; the
	 * inactive action's icon is drawn half transparent.
	 */
	private void drawHandle(Canvas canvas, boolean textMode, Drawable drawable, int count, int selX, int selY) {
		// A given drawable is drawn as a 16 dp square centred on the handle.
		if (drawable != null) {
			drawDisc(canvas, selX, selY);
			drawable.setBounds((int) (selX - 16.0F * AppSettings.density / 2.0F),
					(int) (selY - 16.0F * AppSettings.density / 2.0F),
					(int) (selX + 16.0F * AppSettings.density / 2.0F),
					(int) (selY + 16.0F * AppSettings.density / 2.0F));
			drawable.draw(canvas);
		} else {
			// Text is white on a black highlight background and black otherwise.
			textPaint.setColor(0xff000000 == Paints.colorHlBg ? 0xffffffff : 0xff000000);
			if (textMode) {
				drawDisc(canvas, selX, selY);
				// (-descent - ascent) / 2 shifts the baseline so the glyph centres on selY; with
				// ascent -23 and descent 6 the baseline lands 8.5 px below the centre.
				canvas.drawText("T", selX, (int) (selY + (-textMetrics.descent - textMetrics.ascent) / 2.0F), textPaint);
			} else {
				drawDisc(canvas, selX, selY);
				// In mode 0 with several selected elements only the count is shown, for example
				// "3".
				if (AppSettings.getInstance((Context) null).rotateMode == 0 && count > 1) {
					canvas.drawText(String.valueOf(count), selX, selY + (-textMetrics.descent - textMetrics.ascent) / 2.0F, textPaint);
				} else {
					// The rotate icon sits 8 dp up-left of the centre and the scale icon 8 dp
					// down-right, each 14 dp wide.
					int rotateX = (int) (selX - 8.0F * AppSettings.density);
					int rotateY = (int) (selY - 8.0F * AppSettings.density);
					int scaleX = (int) (selX + 8.0F * AppSettings.density);
					int scaleY = (int) (selY + 8.0F * AppSettings.density);
					// A single element always gets both icons, whatever the mode.
					if (AppSettings.getInstance((Context) null).rotateMode == 0
							|| AppSettings.getInstance((Context) null).rotateMode == 2 || count == 1) {
						Drawable rotateIcon = fiiNote.getResources()
								.getDrawable(0xff000000 == Paints.colorHlBg ? R.drawable.rotate_r_b : R.drawable.rotate_r_w);
						rotateIcon.setAlpha(AppSettings.getInstance((Context) null).rotateMode == 1 ? 128 : 255);
						rotateIcon.setBounds((int) (rotateX - 7.0F * AppSettings.density),
								(int) (rotateY - 7.0F * AppSettings.density),
								(int) (rotateX + 7.0F * AppSettings.density),
								(int) (rotateY + 7.0F * AppSettings.density));
						rotateIcon.draw(canvas);
					}
					if (AppSettings.getInstance((Context) null).rotateMode == 0
							|| AppSettings.getInstance((Context) null).rotateMode == 1 || count == 1) {
						Drawable scaleIcon;
						if (0xff000000 == Paints.colorHlBg) {
							scaleIcon = bothSidesBlack;
						} else {
							scaleIcon = bothSidesWhite;
						}
						scaleIcon.setAlpha(AppSettings.getInstance((Context) null).rotateMode == 2 ? 128 : 255);
						scaleIcon.setBounds((int) (scaleX - 7.0F * AppSettings.density),
								(int) (scaleY - 7.0F * AppSettings.density),
								(int) (scaleX + 7.0F * AppSettings.density),
								(int) (scaleY + 7.0F * AppSettings.density));
						scaleIcon.draw(canvas);
					}
					if (count > 1) {
						// The count is drawn over the rotate icon in mode 1 and over the scale
						// icon otherwise.
						int textX = AppSettings.getInstance((Context) null).rotateMode == 1 ? rotateX : scaleX;
						int textY = AppSettings.getInstance((Context) null).rotateMode == 1 ? rotateY : scaleY;
						smallTextPaint.setColor(0xff000000 == Paints.colorHlBg ? 0xffffffff : 0xff000000);
						canvas.drawText(String.valueOf(count), textX, textY + (-smallTextMetrics.descent - smallTextMetrics.ascent) / 2.0F, smallTextPaint);
					}
				}
			}
		}
	}

	/**
	 * Returns the rectangle the handle follows, in unscaled page units. In editMode 4 it is the
	 * union bounds of the selected elements when at least one is selected. In editMode 2 it is a
	 * zero-size rectangle at the layout selection centre divided by the page scale. Otherwise it
	 * returns null. The centre rectangle is a shared field, so each call overwrites the previous
	 * result.
	 */
	private final RectF getSelectionRect() {
		if (fiiNote.editMode == 4) {
			if (editor.drawHandler.getSelectionCount() > 0) {
				return editor.drawHandler.unionBounds;
			}
		} else if (fiiNote.editMode == 2 && editor.getLayoutSelectionCenter(centerBuffer)) {
			float pageScale = AppSettings.editorState.getScale(fiiNote.zoomLevel);
			centerRect.left = centerRect.right = centerBuffer[0] / pageScale;
			centerRect.top = centerRect.bottom = centerBuffer[1] / pageScale;
			return centerRect;
		}
		return null;
	}

	/*
	 * Applies the transform to all selected elements. A rotation close to a
	 * multiple of 90 degrees from the selected element's own rotation snaps to it.
	 */
	public final float applyTransform(float scaleFactor, float rotation, float dx, float dy,
			float centerX, float centerY) {
		float snapped = -1.0F;
		Element selected = editor.drawHandler.getSingleSelected();
		if (selected != null) {
			snapped = CommonUtils.getRotation(selected.matrix);
		}
		// snapped starts as the element's own rotation, or stays negative when no single element
		// is selected; diff is how far the gesture angle is from it.
		if (snapped >= 0.0F) {
			float diff = snapped - rotation;
			// Normalised into [0, 360): with an own rotation of 30 and a gesture of 122, diff is
			// -92 and normalised is 268, so snapped becomes 120.
			float normalized = (diff < 0.0F ? diff + 360.0F : diff) % 360.0F;
			// Within 5 degrees of zero, the element's own rotation is kept unchanged.
			if (!(normalized < 5.0F) && !(normalized > 355.0F)) {
				if (normalized > 175.0F && normalized < 185.0F) {
					snapped -= 180.0F;
				} else if (normalized > 85.0F && normalized < 95.0F) {
					snapped -= 90.0F;
				} else if (normalized > 265.0F && normalized < 275.0F) {
					snapped += 90.0F;
				} else {
					// Outside every window, the gesture angle is used as it is.
					snapped = rotation;
				}
			}
		} else {
			snapped = rotation;
		}
		// Walks the whole element list and transforms only the selected elements, using
		// editor.transform as the shared matrix.
		for (Element element = (Element) AppSettings.editorState.elements.head; element != null; element = (Element) element.next) {
			if (element.selected) {
				element.setTransform(scaleFactor, snapped, dx, dy, centerX, centerY, editor.transform);
			}
		}
		AppSettings.editorState.elements.markDirty(AppSettings.editorState);
		// Returns the angle actually applied, so the caller records that value for undo.
		return snapped;
	}

	/**
	 * Starts the handle animation read by drawOverlay. A knife picks the knife icon; otherwise a
	 * positive count draws the number instead of an icon, and a count of zero or less draws the
	 * select icon. Icon colour follows the highlight background.
	 */
	public final void startAnimation(int type, boolean knife, int count) {
		animType = type;
		animStartTime = System.currentTimeMillis();
		animDrawable = knife ? Paints.colorHlBg == 0xff000000 ? knifeBlack : knifeWhite
				: count > 0 ? null : Paints.colorHlBg == 0xff000000 ? selectBlack : selectWhite;
		animCount = count;
		editor.invalidate();
	}

	/**
	 * Runs each frame. Within 250 ms of the animation start it only plays the animation and asks
	 * for more frames. After that it draws the selection handle or the tool handle, or empties
	 * handleBounds when neither applies.
	 */
	public final void drawOverlay(Canvas canvas, float scrollX, float scrollY, float pageScale) {
		long now = System.currentTimeMillis();
		if (now - animStartTime > 250L) {
			RectF selection = getSelectionRect();
			if (selection != null) {
				// A zero-width selection gets no handle while the controller caret x is above
				// -1000; it falls through and handleBounds is emptied below.
				if (selection.width() != 0.0F || fiiNote.controller == null
						|| !(fiiNote.controller.caretX > -1000.0F)) {
					// Outside a gesture the drag offset is zeroed, so the handle rests at its
					// computed place.
					if (downX == Integer.MIN_VALUE) {
						dragY = 0;
						dragX = 0;
					}
					// Selection centre in scaled screen pixels including scroll, clamped to be
					// non-negative.
					float centerX = (selection.centerX() + AppSettings.editorState.getMarginLeft() * AppSettings.density) * pageScale
							* editor.zoom;
					float centerY = (selection.centerY() - (fiiNote.editMode == 2 ? 0.0F : AppSettings.editorState.getTopOffset()))
							* pageScale * editor.zoom;
					if (centerX < 0.0F) {
						centerX = 0.0F;
					}
					if (centerY < 0.0F) {
						centerY = 0.0F;
					}
					float viewWidth = editor.computeHorizontalScrollExtent() * editor.zoom;
					float extentY = editor.computeVerticalScrollExtent();
					// Visible height excludes the soft input panel when it is shown.
					float viewHeight = editor.zoom * extentY - (fiiNote.softInput.isShown() ? fiiNote.softInput.getHeight() : 0);
					float relX;
					float relY;
					// If the scroll is within an eighth of the viewport of centring the selection,
					// the handle follows the selection. Otherwise it is pinned to the selection
					// centre or to mid-view, whichever is smaller. For example, a viewWidth of 800
					// allows 100 px of difference.
					if (!(Math.abs(scrollX - (int) (centerX - viewWidth / 2.0F)) > viewWidth / 8.0F)
							&& !(Math.abs(scrollY - (int) (centerY - viewHeight / 2.0F)) > viewHeight / 8.0F)) {
						relX = centerX - scrollX;
						relY = centerY - scrollY;
					} else {
						relX = centerX > viewWidth / 2.0F ? viewWidth / 2.0F : centerX;
						relY = centerY > viewHeight / 2.0F ? viewHeight / 2.0F : centerY;
					}
					// The handle box starts 20% of the view size right of and below that point.
					int left = (int) (relX + viewWidth * 0.2F);
					int top = (int) (relY + 0.2F * viewHeight);
					// Only a single selected shape element is checked for vertex overlap.
					PathShape shape = null;
					if (fiiNote.editMode == 4 && editor.drawHandler.getSelectionCount() == 1) {
						for (Element element = (Element) AppSettings.editorState.elements.head; element != null; element = (Element) element.next) {
							if (element.selected && BrushRegistry.DEFAULT_INSTANCE.getTool(element.type) instanceof ShapeTool) {
								shape = (PathShape) element;
								break;
							}
						}
					}
					// keep the handle from covering a vertex of the selected shape
					if (shape != null) {
						float[] points;
						// Filled shapes keep their points untransformed, so the points are mapped
						// through the element matrix first; other shapes use their points
						// directly.
						if (DrawTool.isFilledType(shape)) {
							points = new float[shape.pointCount];
							shape.matrix.mapPoints(points, 0, shape.points, 0, shape.pointCount / 2);
						} else {
							points = shape.points;
						}
						for (int index = 0; index < shape.pointCount; index += 2) {
							float pointX = (points[index] + AppSettings.editorState.getMarginLeft() * AppSettings.density) * pageScale;
							float screenX = editor.zoom * pointX;
							float screenY = (points[index + 1] - (fiiNote.editMode == 2 ? 0.0F : AppSettings.editorState.getTopOffset()))
									* pageScale * editor.zoom;
							// Overlap test between the 52 dp box at left, top and a 16 dp square
							// centred on the vertex, both in content coordinates.
							if (left + scrollX < 16.0F * AppSettings.density / 2.0F + screenX && screenX
									- 16.0F * AppSettings.density / 2.0F
									< left + scrollX + 52.0F * AppSettings.density
									&& top + scrollY < 16.0F * AppSettings.density / 2.0F + screenY && screenY
									- 16.0F * AppSettings.density / 2.0F
									< top + scrollY + 52.0F * AppSettings.density) {
								// The first overlapping vertex moves the handle once, 68 dp to the
								// left.
								left = (int) (left - 68.0F * AppSettings.density);
								break;
							}
						}
					}
					// Bounds are built in content coordinates (scroll added) for drawing and
					// converted to view coordinates afterwards.
					int boundsLeft = (int) (left + 14.0F * AppSettings.density + dragX + scrollX);
					int boundsTop = (int) (top + 0.0F * AppSettings.density + dragY + scrollY);
					handleBounds.set(boundsLeft, boundsTop, (int) (boundsLeft + 52.0F * AppSettings.density),
							(int) (boundsTop + 52.0F * AppSettings.density));
					handleX = handleBounds.centerX();
					handleY = handleBounds.centerY();
					// While dragging, a line joins the handle to the pivot 14 dp right of the
					// selection centre, and a circle rings the pivot.
					if (downX > Integer.MIN_VALUE) {
						editor.clipPath.rewind();
						editor.clipPath.moveTo(handleX, handleY);
						float anchorScreenX = 14.0F * AppSettings.density + centerX;
						float anchorScreenY = 0.0F * AppSettings.density + centerY;
						editor.clipPath.lineTo(anchorScreenX, anchorScreenY);
						Paints.linePaint.setColor(Paints.lineColor);
						canvas.drawPath(editor.clipPath, Paints.linePaint);
						int radius = (int) (25.0F * AppSettings.density / 2.0F);
						Paints.strokePaint.setColor(-8355712);
						Paints.strokePaint.setStrokeWidth(AppSettings.density * 5.0F);
						canvas.drawCircle(anchorScreenX, anchorScreenY, radius, Paints.strokePaint);
					}
					// A zero-width selection shows the T glyph; in editMode 4 the selected count
					// decides between the number and the icons.
					drawHandle(canvas, selection.width() == 0.0F, null, fiiNote.editMode == 4 ? editor.drawHandler.getSelectionCount() : 0, handleX, handleY);
					if (downX != Integer.MIN_VALUE) {
						ShapeTool.drawCursor(canvas, handleX, handleY, 1.0F);
					}
					// Converted back to view coordinates so onTouchEvent can hit-test raw event
					// positions.
					handleBounds.offset((int) -scrollX, (int) -scrollY);
					handleX = (int) (handleX - scrollX);
					handleY = (int) (handleY - scrollY);
					return;
				}
			} else if (fiiNote.editMode == 4 || fiiNote.editMode == 3 && (editor.renderer.resolveTool() == DrawTool.LINE_TOOL
					|| (editor.renderer.resolveTool() == BrushRegistry.DEFAULT_INSTANCE.eraserTool) && BrushRegistry.DEFAULT_INSTANCE.eraserTool.getWidth() < 0.0F)) {
				// With no selection, a movable tool handle is shown in editMode 4, or in editMode
				// 3 with the line tool or with the eraser at negative width.
				if (downX == Integer.MIN_VALUE) {
					dragY = 0;
					dragX = 0;
				}
				float viewWidth = editor.computeHorizontalScrollExtent() * editor.zoom;
				float viewHeight = editor.computeVerticalScrollExtent() * editor.zoom;
				// A position never set, or one outside the view, resets the handle to 70% of the
				// view size plus 14 dp.
				if (handleX == 0 && handleY == 0 || handleX > viewWidth || handleY > viewHeight) {
					int left = (int) (viewWidth * 0.7F + 14.0F * AppSettings.density);
					int top = (int) (viewHeight * 0.7F + 0.0F * AppSettings.density);
					handleX = (int) (left + 52.0F * AppSettings.density / 2.0F);
					handleY = (int) (top + 52.0F * AppSettings.density / 2.0F);
				}
				// Here handleX/Y stay in view coordinates with the drag added; scroll is added
				// only for drawing.
				handleBounds.set((int) (handleX - 52.0F * AppSettings.density / 2.0F + dragX),
						(int) (handleY - 52.0F * AppSettings.density / 2.0F + dragY),
						(int) (handleX + 52.0F * AppSettings.density / 2.0F + dragX),
						(int) (handleY + 52.0F * AppSettings.density / 2.0F + dragY));
				// Select icon in editMode 4, knife icon for the eraser, and point icon otherwise.
				drawHandle(canvas, false,
						fiiNote.editMode == 4 ? Paints.colorHlBg == 0xff000000 ? selectBlack : selectWhite
						: (editor.renderer.resolveTool() == BrushRegistry.DEFAULT_INSTANCE.eraserTool) ? Paints.colorHlBg == 0xff000000 ? knifeBlack : knifeWhite
						: Paints.colorHlBg == 0xff000000 ? pointBlack : pointWhite, 0, (int) (handleX + dragX + scrollX),
						(int) (handleY + dragY + scrollY));
				if (downX != Integer.MIN_VALUE) {
					ShapeTool.drawCursor(canvas, (int) (handleX + dragX + scrollX), (int) (handleY + dragY + scrollY), 1.0F);
				}
				return;
			}
			handleBounds.setEmpty();
		} else {
			// Animation phase: redraw every 10 ms, scaling the handle about its last drawn centre.
			editor.postInvalidateDelayed(10L);
			canvas.save();
			float interpolation;
			// Type 0 grows from nothing to full size over 250 ms; in editMode 4 the live count
			// replaces the icon once any element is selected.
			if (animType == 0) {
				interpolation = interpolator.getInterpolation((now - animStartTime) / 250.0F);
				if (fiiNote.editMode == 4) {
					animCount = editor.drawHandler.getSelectionCount();
					if (animCount > 0) {
						animDrawable = null;
					}
				}
			} else if (animType == 1) {
				// Type 1 runs the same curve backwards, shrinking from full size to nothing.
				interpolation = interpolator.getInterpolation(1.0F - (now - animStartTime) / 250.0F);
			} else if (now - animStartTime < 83L) {
				// shrink to a third, then grow back
				interpolation = 1.0F - interpolator.getInterpolation((now - animStartTime) / 83.0F) * 2.0F / 3.0F;
			} else {
				// Second phase, from a third back to full size over 166 ms: at 166 ms the input is
				// 0.5, the interpolator gives 0.5, and the scale is 2/3.
				interpolation = interpolator.getInterpolation((now - animStartTime - 83L) / 166.0F) * 2.0F / 3.0F + 0.33333334F;
				if (fiiNote.editMode == 4) {
					animCount = editor.drawHandler.getSelectionCount();
					if (animCount > 0) {
						animDrawable = null;
					}
				}
			}
			canvas.scale(interpolation, interpolation, (int) (handleX + dragX + scrollX), (int) (handleY + dragY + scrollY));
			drawHandle(canvas, false, animDrawable, animCount, (int) (handleX + dragX + scrollX), (int) (handleY + dragY + scrollY));
			canvas.restore();
		}
	}

	/**
	 * Draws the cached selection bitmap with the live gesture applied. It translates by the drag
	 * origin (from drawHandler in editMode 4, from the cell editor otherwise) plus the offset. It
	 * then scales and rotates about the scaled selection centre and shifts by translateX/Y.
	 * editor.transform is overwritten, and nothing is drawn without a selection.
	 */
	public final void drawTransformedBitmap(Canvas canvas, Bitmap bitmap,
			float offsetX, float offsetY, float pageScale) {
		RectF selection = getSelectionRect();
		if (selection != null) {
			float originX;
			float originY;
			if (fiiNote.editMode == 4) {
				originX = editor.drawHandler.dragOffsetX;
				originY = editor.drawHandler.dragOffsetY;
			} else {
				originX = editor.cellEditor.lastX;
				originY = editor.cellEditor.lastY;
			}
			editor.transform.setTranslate(originX * pageScale + offsetX, originY * pageScale + offsetY);
			editor.transform.postScale(scale, scale, (selection.centerX() + AppSettings.editorState.getMarginLeft() * AppSettings.density) * pageScale,
					(selection.centerY() - AppSettings.editorState.getTopOffset()) * pageScale);
			editor.transform.postRotate((float) (angle * 180.0F / 3.141592653589793),
					(selection.centerX() + AppSettings.editorState.getMarginLeft() * AppSettings.density) * pageScale,
					(selection.centerY() - AppSettings.editorState.getTopOffset()) * pageScale);
			editor.transform.postTranslate(translateX * pageScale, translateY * pageScale);
			canvas.drawBitmap(bitmap, editor.transform, Paints.blurPaint);
		}
	}

	/**
	 * True only while a gesture begun on a selection of positive width is in progress and the
	 * scroller has stopped.
	 */
	public final boolean isTransforming() {
		return touchRect != null && touchRect.width() > 0.0F && downX > Integer.MIN_VALUE && editor.mScroller.isFinished();
	}

	/**
	 * Returns true when the handle consumes the event; actions 0, 1, 2 and 3 are MotionEvent's
	 * ACTION_DOWN, ACTION_UP, ACTION_MOVE and ACTION_CANCEL.
	 */
	protected final boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (!handleBounds.isEmpty()) {
			int action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (action == 0) {
				AppSettings.touchTracker.reset();
				// touchRect fixes the selection for the whole gesture.
				touchRect = getSelectionRect();
				if (touchRect == null) {
					// Without a selection, a tool handle must be showing and the press must land
					// inside it.
					if (fiiNote.editMode != 4 && (fiiNote.editMode != 3 || editor.renderer.resolveTool() != DrawTool.LINE_TOOL
							&& (!(editor.renderer.resolveTool() == BrushRegistry.DEFAULT_INSTANCE.eraserTool) || !(BrushRegistry.DEFAULT_INSTANCE.eraserTool.getWidth() < 0.0F))) || !handleBounds.contains(x, y)) {
						return handled;
					}
					if (fiiNote.editMode == 4) {
						fiiNote.cancelToast();
						fiiNote.showToast((CharSequence) fiiNote.getString(R.string.help_select), 1);
					} else if ((editor.renderer.resolveTool() == BrushRegistry.DEFAULT_INSTANCE.eraserTool)) {
						fiiNote.cancelToast();
						fiiNote.showToast((CharSequence) fiiNote.getString(R.string.help_eraser), 1);
					} else {
						fiiNote.showToast(R.string.prompt_click2exit, 1);
					}
					// Starts a tool-handle drag: other editor gestures are cancelled and the
					// gesture state is reset.
					editor.cancelGestures();
					downX = x;
					downY = y;
					dragY = 0;
					dragX = 0;
					angle = 0.0F;
					scale = 1.0F;
					rotating = false;
					editor.invalidate();
					return true;
				}
				if (handleBounds.contains(x, y)) {
					tapPending = true;
					editor.cancelGestures();
					fiiNote.vibrate(14);
					downX = x;
					downY = y;
					dragY = 0;
					dragX = 0;
					angle = 0.0F;
					scale = 1.0F;
					rotating = false;
					float pageScale = AppSettings.editorState.getScale(fiiNote.zoomLevel);
					// The pivot is the selection centre in scaled page coordinates. When it is
					// negative it is clamped to 0 and the difference is kept in translateX/Y. For
					// example, with no left margin, a centre x of -20 at page scale 2 gives
					// anchorX -40 and translateX 20.
					anchorX = (touchRect.centerX() + AppSettings.editorState.getMarginLeft() * AppSettings.density) * pageScale;
					anchorY = (touchRect.centerY() - (fiiNote.editMode == 2 ? 0.0F : AppSettings.editorState.getTopOffset())) * pageScale;
					if (anchorX < 0.0F) {
						translateX = -anchorX / pageScale;
						anchorX = 0.0F;
					} else {
						translateX = 0.0F;
					}
					if (anchorY < 0.0F) {
						translateY = -anchorY / pageScale;
						anchorY = 0.0F;
					} else {
						translateY = 0.0F;
					}
					float extentX = editor.computeHorizontalScrollExtent();
					float viewWidth = editor.zoom * extentX;
					float extentY = editor.computeVerticalScrollExtent();
					float viewHeight = editor.zoom * extentY - (fiiNote.softInput.isShown() ? fiiNote.softInput.getHeight() : 0);
					// The view scrolls to centre the pivot when it is more than an eighth of the
					// viewport away, the same rule drawOverlay uses to let the handle follow the
					// selection.
					int targetX = (int) (anchorX * editor.zoom - viewWidth / 2.0F);
					int targetY = (int) (anchorY * editor.zoom - viewHeight / 2.0F);
					if (Math.abs(editor.getScrollX() * editor.zoom - targetX) > viewWidth / 8.0F
							|| Math.abs(editor.getScrollY() * editor.zoom - targetY) > viewHeight / 8.0F) {
						editor.move((int) (targetX / editor.zoom), (int) (targetY / editor.zoom), true);
					}
					editor.invalidate();
					return true;
				}
			}
			// Later events matter only after a press has started a gesture.
			if (downX > Integer.MIN_VALUE) {
				if (touchRect == null) {
					if (fiiNote.editMode == 4 || fiiNote.editMode == 3 && (editor.renderer.resolveTool() == DrawTool.LINE_TOOL
							|| (editor.renderer.resolveTool() == BrushRegistry.DEFAULT_INSTANCE.eraserTool) && BrushRegistry.DEFAULT_INSTANCE.eraserTool.getWidth() < 0.0F)) {
						if (action == 2) {
							dragX = x - downX;
							dragY = y - downY;
							editor.invalidate();
						} else if (action == 1 || action == 3) {
							// A release within 10 dp of the press counts as a tap; the drag is
							// folded into the stored handle position either way.
							boolean tap = Math.abs(dragX) < 10.0F * AppSettings.density
									&& Math.abs(dragY) < 10.0F * AppSettings.density;
							downY = Integer.MIN_VALUE;
							downX = Integer.MIN_VALUE;
							handleX += dragX;
							handleY += dragY;
							dragY = 0;
							dragX = 0;
							rotating = false;
							// Only a tap released with ACTION_UP exits the select or tool mode; a
							// cancel never does.
							if (action == 1 && tap) {
								if (fiiNote.editMode == 4) {
									fiiNote.exitSelectMode();
								} else {
									fiiNote.exitToolMode();
								}
							}
							editor.invalidate();
						}
						handled = true;
					}
				} else {
					if (action == 2) {
						// While the scroller is still running, the down point follows the finger,
						// so the gesture measures from where scrolling ended.
						if (editor.mScroller.isFinished()) {
							// In editMode 4, a finger still within 10 dp of the press keeps the
							// possible tap alive.
							if (fiiNote.editMode == 4 && tapPending && Math.abs(x - downX) < 10.0F * AppSettings.density
									&& Math.abs(y - downY) < 10.0F * AppSettings.density) {
								return true;
							}
							tapPending = false;
							dragX = x - downX;
							dragY = y - downY;
							// Pivot in view coordinates: the scaled anchor shifted 14 dp right,
							// minus the scroll.
							float pivotX = anchorX * editor.zoom + 14.0F * AppSettings.density
									- editor.getScrollX() * editor.zoom;
							float pivotY = anchorY * editor.zoom + AppSettings.density * 0.0F - editor.getScrollY() * editor.zoom;
							float distance = (float) Math.sqrt((x - pivotX) * (x - pivotX) + (y - pivotY) * (y - pivotY));
							float startDistance = (float) Math.sqrt((downX - pivotX) * (downX - pivotX) + (downY - pivotY) * (downY - pivotY));
							// Scale rises from 1 to 4 as the finger moves out to 1.75 times its
							// starting distance from the pivot, and falls linearly when moving in.
							// With a start of 100 px, 150 px gives 100 / (200 - 150) = 2 and 50 px
							// gives 0.5.
							if (distance >= 7.0F * startDistance / 4.0F) {
								scale = 4.0F;
							} else if (distance > startDistance) {
								scale = startDistance / (2.0F * startDistance - distance);
							} else if (distance < startDistance) {
								scale = distance / startDistance;
							} else {
								scale = 1.0F;
							}
							if (touchRect.width() == 0.0F) {
								editor.lineHighlighter.beginHighlight(distance / startDistance);
								return true;
							}
							// Mode 2 rotates without scaling, and mode 1 skips rotation entirely.
							if (AppSettings.getInstance((Context) null).rotateMode == 0
									|| AppSettings.getInstance((Context) null).rotateMode == 2) {
								if (AppSettings.getInstance((Context) null).rotateMode == 2) {
									scale = 1.0F;
								}
								// delta is the angle swept around the pivot in radians. Rotation
								// starts only when the arc delta * distance passes 20.94395 dp
								// either way, or when a single element is selected.
								float delta = (float) (Math.atan2(y - pivotY, x - pivotX) - Math.atan2(downY - pivotY, downX - pivotX));
								if (rotating || delta * distance > 20.94395F * AppSettings.density
										|| delta * distance < -20.94395F * AppSettings.density || editor.drawHandler.getSingleSelected() != null) {
									rotating = true;
									angle = delta;
								}
							}
							editor.invalidate();
						} else {
							tapPending = false;
							downX = x;
							downY = y;
						}
					} else if (action == 1 || action == 3) {
						downY = Integer.MIN_VALUE;
						downX = Integer.MIN_VALUE;
						dragY = 0;
						dragX = 0;
						rotating = false;
						// Nothing is committed while fiiNote is locked.
						if (!fiiNote.locked && touchRect != null) {
							if (touchRect.width() == 0.0F) {
								editor.lineHighlighter.endHighlight();
								angle = 0.0F;
								scale = 1.0F;
								translateY = 0.0F;
								translateX = 0.0F;
							} else {
								int count;
								// a plain tap on the handle cycles the rotate mode
								if (fiiNote.editMode == 4 && tapPending && (count = editor.drawHandler.getSelectionCount()) > 0) {
									// The count animation plays and the rotate mode advances 0, 1,
									// 2, then back to 0.
									startAnimation(2, false, count);
									AppSettings.setRotateMode((AppSettings.getInstance((Context) null).rotateMode + 1)
											% 3);
									editor.drawHandler.recountSelection();
								} else {
									// A gesture that changed nothing only redraws.
									if (angle == 0.0F && scale == 1.0F && translateX == 0.0F && translateY == 0.0F) {
										editor.invalidate();
									} else {
										float centerX = touchRect.centerX();
										float centerY = touchRect.centerY();
										// Converted to degrees and normalised into [0, 360), so
										// -π/2 becomes -90 and then 270.
										angle = (float) (angle * 180.0F / 3.141592653589793);
										if (angle < 0.0F) {
											angle += 360.0F;
										}
										angle %= 360.0F;
										// Undo records the snapped angle returned by
										// applyTransform, and the cache is rebuilt before the
										// gesture state resets.
										angle = applyTransform(scale, angle, translateX, translateY, centerX, centerY);
										fiiNote.undoManager.recordTransform(scale, angle, translateX, translateY, centerX, centerY);
										editor.renderer.recreateCache();
										angle = 0.0F;
										scale = 1.0F;
										translateY = 0.0F;
										translateX = 0.0F;
									}
									if (fiiNote.editMode == 4) {
										editor.drawHandler.recountSelection();
									}
								}
							}
						}
						// touchRect is cleared on every release or cancel, even while locked.
						touchRect = null;
					}
					handled = true;
				}
			}
		}
		return handled;
	}

	/**
	 * A start time of 0 makes drawOverlay treat the animation as long finished on the next frame.
	 */
	public final void cancelAnimation() {
		animStartTime = 0L;
		editor.invalidate();
	}
}
