/*
 * Holds a note's picture as a committed bitmap (picBitmap) plus an optional floating PicLayer that
 * can be dragged, rotated, expanded or painted into. loadNote reads the note's PNG file (dataDir +
 * id + "03") into a mutable bitmap. addBmp, doMove and merge turn content into a layer, and check
 * flattens that layer back into picBitmap before checkAndSave writes it out. onDraw paints the
 * background, grid and guide marks, then the bitmap and the layer. Touch input is handled only in
 * edit mode 7, with stroke drawing delegated to activity.fastView and delayed work sent through a
 * message Handler.
 */
package com.gartabex.freenote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.gartabex.freenote.control.EditDialog;
import com.gartabex.freenote.paint.HistoryRecorder;
import com.gartabex.freenote.paint.PicLayer;
import com.gartabex.freenote.paint.tool.PenTool;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.Theme;
import com.gartabex.freenote.util.BitmapLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PicView extends View {
	/**
	 * True while the layer is dragged as a whole; drags then translate it instead of feeding the
	 * selector tool.
	 */
	public boolean moveMode = false;
	/**
	 * Flattened picture; null when the note has none or its content has been lifted into layer.
	 */
	public Bitmap picBitmap;
	/**
	 * Floating content not yet merged into picBitmap; check() draws it in and releases it.
	 */
	public PicLayer layer;
	
	private Drawable backgroundImage;
	private String backgroundName;
	/**
	 * Set on every picture change; cleared when a note is loaded or the bitmap is saved.
	 */
	public boolean isDirty;
	public final PaintData paintData = new PaintData();
	FreeNote activity;
	Drawable starDrawable;
	ProgressDialog sketchDialog;
	/**
	 * Message codes 1, 2 and 8 are scheduled or removed on this handler below.
	 */
	private final Handler handler = new PicViewHandler(this);

	/**
	 * Together with forceRedraw, throttles fast-view redraws during a stroke to one per 80 ms,
	 * except the first move after ACTION_DOWN.
	 */
	private long lastDrawTime;
	private boolean forceRedraw;
	
	public static final int radius = 8;
	public static final int opacity = 255;
	public static final int colorDodgeLimit = 15;

	/**
	 * The context must be the FreeNote activity, or the cast throws ClassCastException. The sketch
	 * progress dialog is only prepared here: horizontal and not cancelable.
	 */
	public PicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (FreeNote) context;
		setDrawingCacheEnabled(false);
		starDrawable = activity.getResources().getDrawable(R.drawable.star);
		sketchDialog = new ProgressDialog(activity);
		sketchDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		sketchDialog.setMessage(activity.getString(R.string.pic_sketching));
		sketchDialog.setCancelable(false);
	}
	
	/**
	 * The old background is recycled under its old name before the name field is overwritten, so
	 * the two assignments must stay after it.
	 */
	public void setBackground(Drawable background, String backgroundName) {
		if (backgroundImage != null) Theme.recycleBackground(backgroundImage, this.backgroundName);
		backgroundImage = background;
		this.backgroundName = backgroundName;
		invalidate();
	}
	
	/**
	 * Does nothing when the note id equals Settings2.picNoteId, so repeated calls for the same
	 * note keep the in-memory bitmap and layer. The loaded image is copied into a new ARGB_8888
	 * bitmap so that it can be drawn into, and the decoded one is recycled. A picSize of 0 deletes
	 * any leftover file for the note.
	 */
	public void loadNote(Note note) {
		if (Settings2.picNoteId != note.id) {
			Settings2.picNoteId = note.id;
			boolean needInvalidate = false;
			if (picBitmap != null) {
				picBitmap.recycle();
				picBitmap = null;
				needInvalidate = true;
			}
			if (layer != null) {
				layer.release();
				layer = null;
				moveMode = false;
				if (Settings2.prefs.editMode == 7) {
					activity.picBar2.setVisibility(View.INVISIBLE);
					activity.picBar.setVisibility(View.VISIBLE);
				}
				needInvalidate = true;
			}
			isDirty = false;
			if (note.picSize > 0) {
				Bitmap bmp = BitmapLoader.loadBitmap(new File(Settings2.dataDir
						+ note.id + "03"));
				if (bmp != null) {
					picBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp
							.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(picBitmap);
					canvas.drawBitmap(bmp, 0, 0, Theme.bitmapPaint);
					bmp.recycle();
					needInvalidate = true;
				}
			} else {
				new File(Settings2.dataDir + note.id + "03").delete();
			}
			if (needInvalidate) {
				invalidate();
			}
		}
	}

	/**
	 * Width or height under 10 px means the view is not laid out yet, so the screen size is used.
	 * Each scale is capped at 1, so images only shrink, and the smaller factor wins so both sides
	 * fit. Example: a 480x800 view and a 960x1200 image give f1 0.5 and f2 0.667, so the scale is
	 * 0.5 and the selection is 0..479 by scrollY..scrollY+599, inclusive.
	 */
	public void addBmp(Bitmap bmp) {
		loadNote(NoteStore.state.note);
		int width = getWidth();
		if (width < 10)
			width = Settings2.screenWidth;
		int height = getHeight();
		if (height < 10)
			height = Settings2.screenHeight;
		float f1 = ((float) width) / bmp.getWidth();
		if (f1 > 1)
			f1 = 1;
		float f2 = ((float) height) / bmp.getHeight();
		if (f2 > 1)
			f2 = 1;
		Matrix matrix = new Matrix();
		Rect selection;
		int scrollY = getScrollY();
        if (f1 > f2) {
            matrix.setScale(f2, f2);
            selection = new Rect(0, scrollY, (int)(f2 * bmp.getWidth()) - 1,
            		scrollY + (int)(f2 * bmp.getHeight()) - 1);
        } else {
            matrix.setScale(f1, f1);
            selection = new Rect(0, scrollY, (int)(f1 * bmp.getWidth()) - 1,
            		scrollY + (int)(f1 * bmp.getHeight()) - 1);
        }
        // The image is placed at the current scroll offset, and message 10 with scrollY goes to
        // the activity's handler.
        if (scrollY > 0) {
        	matrix.postTranslate(0, scrollY);
			activity.handler.sendMessage(handler.obtainMessage(10, scrollY, 0));
        }
		this.layer = new PicLayer(this.starDrawable, bmp, matrix, selection);
		layer.place();
		isDirty = true;
		moveMode = true;
		activity.picBar.setVisibility(View.INVISIBLE);
		activity.picBar2.setVisibility(View.VISIBLE);
		invalidate();
	}

	/**
	 * The layer is flattened first so the PNG includes it. picSize stores the bitmap's in-memory
	 * byte count, not the file length. Errors on close are swallowed, but FileNotFoundException
	 * from opening the stream propagates. With no bitmap, nothing is written and isDirty is left
	 * as it was.
	 */
	public void checkAndSave() throws FileNotFoundException {
		check();
		if (picBitmap != null) {
			isDirty = false;
			BufferedOutputStream stream = null;
			try {
				stream = new BufferedOutputStream(new FileOutputStream(Settings2.dataDir
						+ NoteStore.state.note.id + "03"));
				picBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				NoteStore.state.note.picSize = picBitmap.getByteCount();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Without a layer, the committed bitmap itself becomes the layer and its file is deleted. The
	 * picture then lives only in memory until check and save.
	 */
	public void doMove() {
		if (layer == null) {
			if (picBitmap != null) {
				try {
					layer = new PicLayer(starDrawable, picBitmap, null, null);
				} catch (OutOfMemoryError e) {
					sendOutOfM();
					return;
				}
				picBitmap = null;
				isDirty = true;
				new File(Settings2.dataDir + NoteStore.state.note.id + "03")
						.delete();
			} else
				return;
		}
		// The -1 coordinates make move events ignored until the next ACTION_DOWN records a start
		// point.
		paintData.x = -1;
		paintData.y = -1;
		// When moveMode is already on, layer.lift() runs before it is toggled off. An
		// out-of-memory error returns early and leaves the mode unchanged.
		if (moveMode) {
			try {
				layer.lift();
			} catch (OutOfMemoryError e) {
				sendOutOfM();
				return;
			}
		} else if (Settings2.prefs.editMode == 7) {
			Toast.makeText(activity, R.string.prompt_pic_tip, Toast.LENGTH_SHORT)
					.show();
			activity.picBar.setVisibility(View.INVISIBLE);
			activity.picBar2.setVisibility(View.VISIBLE);
		}
		moveMode = !moveMode;
		invalidate();
	}
	
	/**
	 * Switches to move mode first so the layer is shown as in move mode while the confirmation is
	 * open. The listeners carry out or cancel the delete.
	 */
	public void doDel() {
		if (layer != null) {
			if (!moveMode) {
				moveMode = true;
				invalidate();
			}
			new AlertDialog.Builder(activity).setPositiveButton(
					android.R.string.ok,
					new DeleteOkListener(this)).setNegativeButton(
					android.R.string.cancel,
					new DeleteCancelListener(this)).setCancelable(
					true).setTitle(R.string.prompt).setMessage(
					R.string.prompt_pic_del).show();
		}
	}
	
	/**
	 * Ensures move mode through doMove, then asks for an angle with a default of 0. expand() works
	 * the same way with a default of 100.
	 */
	public void rotate() {
		if (layer != null) {
			if (!moveMode) {
				doMove();
			}
			EditDialog.showDialog(activity, R.string.pic_rotate, R.string.pic_rotate_desc
					, R.string.pic_rotate, 0, new RotateListener(this));
		}
	}
	
	public void expand() {
		if (layer != null) {
			if (!moveMode) {
				doMove();
			}
			EditDialog.showDialog(activity, R.string.pic_expand, R.string.pic_expand_desc
					, R.string.pic_expand, 100, new ExpandListener(this));
		}
	}
	
	/**
	 * Only the committed bitmap counts here; a layer alone still triggers the no-picture alert.
	 */
	public void doSketch() {
		if (picBitmap == null) {
			BitmapLoader.showAlert(activity, R.string.prompt, R.string.pic_sketch_no_pic);
		} else {
			new AlertDialog.Builder(activity).setPositiveButton(
					android.R.string.ok,
					new SketchOkListener(this)).setNegativeButton(
					android.R.string.cancel,
					new SketchCancelListener(this)).setCancelable(
					true).setTitle(R.string.prompt).setMessage(R.string.pic_sketch).show();
		}
	}

	public void recycle() {
		if (picBitmap != null) {
			picBitmap.recycle();
			picBitmap = null;
		}
		if (layer != null) {
			layer.release();
			layer = null;
		}
	}

	/**
	 * Returns the larger of the bitmap and layer heights, or 0 when neither exists.
	 */
	public int getPicHeight() {
		int h = 0;
		if (picBitmap != null) h = picBitmap.getHeight();
		if (layer != null && h < layer.height()) h = layer.height();
		return h;
	}

	public boolean canErase() {
		return picBitmap != null || layer != null;
	}

	/**
	 * Grows picBitmap when needed so it covers the layer, copying the old pixels at the origin.
	 * Example: a 480x800 bitmap and a 480x1200 layer give a new 480x1200 bitmap. On out-of-memory
	 * the layer is kept and nothing is merged.
	 */
	public void check() {
		if (layer != null) {
			Canvas canvas;
			try {
				if (picBitmap == null) {
					picBitmap = Bitmap.createBitmap(layer.width(), layer
							.height(), Bitmap.Config.ARGB_8888);
					canvas = new Canvas(picBitmap);
				} else if (picBitmap.getWidth() < layer.width()
						|| picBitmap.getHeight() < layer.height()) {
					Bitmap originalBmp = picBitmap;
					picBitmap = Bitmap.createBitmap(Math.max(layer.width(),
							picBitmap.getWidth()), Math.max(layer.height(),
							picBitmap.getHeight()), Bitmap.Config.ARGB_8888);
					canvas = new Canvas(picBitmap);
					canvas.drawBitmap(originalBmp, 0, 0, Theme.bitmapPaint);
					originalBmp.recycle();
				} else {
					canvas = new Canvas(picBitmap);
				}
			} catch (OutOfMemoryError e) {
				sendOutOfM();
				return;
			}
			// Drawn with move mode off; afterwards the layer is released and the picture bar
			// restored.
			layer.draw(canvas, false);
			paintData.x = paintData.y = -1;
			if (moveMode) {
				moveMode = false;
				invalidate();
			}
			layer.release();
			layer = null;
			if (Settings2.prefs.editMode == 7) {
				activity.updateUndoRedo();
				activity.picBar2.setVisibility(View.INVISIBLE);
				activity.picBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Flattens everything, then lifts the whole bitmap into a layer as doMove does, but leaves
	 * move mode off so new strokes go into it. ACTION_DOWN calls it when the brush kind is 112.
	 */
	public void merge() {
		if (picBitmap != null) {
			check();
			try {
				layer = new PicLayer(starDrawable, picBitmap, null, null);
			} catch (OutOfMemoryError e) {
				sendOutOfM();
				return;
			}
			picBitmap = null;
			isDirty = true;
			new File(Settings2.dataDir + NoteStore.state.note.id + "03").delete();
			if (Settings2.prefs.editMode == 7) {
				activity.picBar.setVisibility(View.INVISIBLE);
				activity.picBar2.setVisibility(View.VISIBLE);
			}
			moveMode = false;
		}
	}

	/**
	 * Tool kind 2 always redraws fully. Kinds 1 and 3 redraw, or only draw the layer, and return
	 * before the selector is drawn. Other kinds redraw only when asked, then draw the selector.
	 */
	public void drawFast(Canvas canvas, boolean redraw) {
		if (Theme.selector.tool.kind == 2) {
			onDraw(canvas);
		} else if (Theme.selector.tool.kind == 1 || Theme.selector.tool.kind == 3) {
			if (redraw) {
				onDraw(canvas);
			} else if (layer != null) {
				layer.draw(canvas, moveMode);
			}
			return;
		} else if (redraw) {
			onDraw(canvas);
		}
		Theme.selector.draw(canvas, false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Any Throwable during drawing is swallowed, so a failed frame leaves the canvas partly
		// drawn instead of crashing.
		if (Settings2.prefs == null) return;
		try{
		if (backgroundImage != null) {
			try{
				// The background is shifted by the scroll offset, minus the foot bar height (40 or
				// 77 dp) when the bar is shown.
				int y = getScrollY();
				View view = activity.footBar;
				if (view.getVisibility() != View.GONE)
					if (activity.landscape) y -= (int) (40 * Settings2.density);
					else y -= (int) (77 * Settings2.density);
				canvas.translate(0, y);
				backgroundImage.draw(canvas);
				canvas.translate(0, -y);
			} catch (Throwable e) {
			}
		}
		else{
			canvas.drawColor(Theme.backgroundColor());
		}
		int top = getScrollY();
		if (Settings2.prefs.editMode <= 6 && activity.contentView != null) {
			Settings2.drawLeft = getLeft()
					+ activity.contentView.getCompoundPaddingLeft();
			Settings2.drawRight = getRight()
					- activity.contentView.getCompoundPaddingRight();
			//lines
			if ((Settings2.prefs.showGrid && NoteStore.state.note.useDefaultGrid)
					|| (NoteStore.state.note.showGrid && !NoteStore.state.note.useDefaultGrid)) {
				int firstLine = Settings2.lineStart, bottom;
				bottom = top + Settings2.gridOffset;
				// When scrolled to the top, one extra line is drawn a gap above lineStart, clamped
				// to y=1.
				if (top <= 0) {
					int topLine = firstLine - Settings2.lineGap;
					if (topLine <= 0) topLine = 1;
					canvas.drawLine(Settings2.drawLeft, topLine, Settings2.drawRight, topLine, Theme.gridPaint);
				} else if (firstLine < top) {
					// Moves firstLine forward to the first grid line at or below top. Example:
					// lineStart 30, gap 40, top 100: (69/40+1)*40 = 80, so firstLine becomes 110.
					firstLine += ((top - firstLine - 1) / (Settings2.lineGap)+1)
							* Settings2.lineGap;
				}
				for (int y = firstLine; y < bottom; y += Settings2.lineGap) {
					canvas.drawLine(Settings2.drawLeft, y, Settings2.drawRight, y, Theme.gridPaint);
				}
			}
			if (Settings2.prefs.baseline) {
				if (Settings2.prefs.editMode == 2) {
					int guideTop, guideBottom;
					int visibleHeight = getHeight();
					// Centres a band of lineHeight in the visible height. Example: height 800 and
					// lineHeight 100 give guideTop 350, then 380, so guideBottom is top+419. When
					// the band does not fit, 30% of the height is used.
					guideTop = (visibleHeight - Settings2.lineHeight) / 2;
					if (guideTop > 0) {
						canvas.drawLine(Settings2.drawLeft, guideTop,
								Settings2.drawRight, guideTop, Theme.guidePaint);
						canvas.drawLine(Settings2.drawLeft, guideTop
								+ Settings2.lineHeight, Settings2.drawRight,
								guideTop + Settings2.lineHeight, Theme.guidePaint);
						guideTop += (int) (0.3F * Settings2.lineHeight);
					} else {
						guideTop = (int) (0.3F * visibleHeight);
					}
					guideBottom = top + visibleHeight - 1 - guideTop;
					canvas.drawLine(Settings2.drawLeft, guideBottom, Settings2.drawRight, guideBottom, Theme.marginPaint);
				} else if (Settings2.prefs.editMode == 1) {
					// Edit mode 1 marks the horizontal centre of the drawing area.
					int centerX = (Settings2.drawLeft + Settings2.drawRight) >> 1;
					canvas.drawLine(centerX, top, centerX, top + getHeight(), Theme.marginPaint);
				}
			}
			else {
				if (Settings2.prefs.editMode == 2) {
					int guideTop, guideBottom;
					int visibleHeight = getHeight();
					guideTop = (visibleHeight - Settings2.lineHeight) / 2;
					if (guideTop > 0) {
						canvas.drawCircle(5, top + guideTop, 3, Theme.guidePaint);
						canvas.drawCircle(5, top + guideTop + Settings2.lineHeight, 3, Theme.guidePaint);
						guideTop += (int) (0.3F * Settings2.lineHeight);
					} else {
						guideTop = (int) (0.3F * visibleHeight);
					}
					guideBottom = top + visibleHeight - 1 - guideTop;
					canvas.drawCircle(5, guideBottom, 3, Theme.guidePaint);
				}
				else if (Settings2.prefs.editMode == 1) {
					int centerX = (Settings2.drawLeft + Settings2.drawRight) >> 1;
					canvas.drawCircle(centerX, top + getHeight() - 6, 3,
						Theme.guidePaint);
				}
			}
		}
		// The picture is drawn after the grid and guides so it covers them.
		if (picBitmap != null)
			canvas.drawBitmap(picBitmap, 0, 0, Theme.bitmapPaint);
		// draw pictures
		if (layer != null) {
			layer.draw(canvas, moveMode);
		}
		} catch (Throwable ee){}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false outside edit mode 7 lets touches reach the other views.
		if (Settings2.prefs.editMode != 7)
			return false;
		// In move mode, events are first passed to the scale detector through reflection, and they
		// are consumed as scaling while initialScale is positive.
		if (moveMode && activity.gestureDetector != null) {
			// forward the event to the scale detector through reflection
			try {
				activity.scaleDetectorClass.getMethod("onTouchEvent",
						new Class[] { MotionEvent.class }).invoke(
						activity.gestureDetector, event);
				if (activity.initialScale > 0)
					return true;
			} catch (Throwable t0) {
			}
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			// Message 2 is armed 600 ms after ACTION_DOWN, so lifting the finger earlier cancels
			// it.
			handler.removeMessages(2);
			if (moveMode) {
				paintData.reset();
			} else {
				paintData.reset();
				// Ends a stroke by placing the layer, recording its dirty area plus the selection
				// in history, showing this view again and scheduling message 1 after delayMs.
				if (layer != null) {
					layer.place();
					if (Theme.selector.tool.kind != 1
							&& Theme.selector.tool.kind != 3) {
						Theme.selector.select(layer.bounds, false);
					}
					isDirty = true;
					if (Theme.selector.selection.right != 0) {
						layer.dirty.union(Theme.selector.selection);
					}
					HistoryRecorder.record(layer.dirty);
					activity.picBar.setVisibility(View.INVISIBLE);
					activity.picBar2.setVisibility(View.VISIBLE);
				}
				if (Theme.selector.selection.right != 0) {
					invalidate(Theme.selector.selection);
				}
				setVisibility(View.VISIBLE);
				handler.sendMessageDelayed(handler.obtainMessage(1),
						Settings2.prefs.delayMs);
			}
		} else {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int top = getScrollY();
			// Converts to content coordinates and clamps points above the visible top.
			y += top;
			if (y < top)
				y = top;
			if (action == MotionEvent.ACTION_DOWN) {
				if (moveMode) {
					paintData.x = x;
					paintData.y = y;
				} else {
					// A new stroke cancels pending message 1 and hides this view while fastView
					// draws the live stroke.
					handler.removeMessages(1);
					paintData.pressed = true;
					if (getVisibility() == View.VISIBLE) {
						activity.fastView.initDraw();
						setVisibility(View.INVISIBLE);
					}
					if (Theme.picLayer.brush.kind == 112)
						merge();
					forceRedraw = true;
					Theme.selector.press(x, y);
					paintData.lastX = paintData.downX = paintData.x = x;
					paintData.lastY = paintData.downY = paintData.y = y;
					handler.sendMessageDelayed(handler.obtainMessage(2),
							600);
				}
			} else {
				if (moveMode) {
					// paintData.x stays -1 until a down event in move mode, so only drags started
					// here translate the layer by the finger delta.
					if (paintData.x > 0 && layer != null) {
						layer.translate(x - paintData.x, y - paintData.y);
						paintData.x = x;
						paintData.y = y;
						invalidate();
					}
				} else {
					if (layer == null) {
						try {
							// A blank layer is created at the first move point of a stroke when
							// none exists.
							layer = new PicLayer(starDrawable, x, y);
						} catch (OutOfMemoryError e) {
							sendOutOfM();
							return true;
						}
					}
					paintData.record(x, y);
					// Once paintData.isStill() reports true, pending message 2 is cancelled and
					// pressed is cleared.
					if (paintData.pressed && paintData.isStill()) {
						handler.removeMessages(2);
						paintData.pressed = false;
					}
					int i = Theme.selector.move(layer.bounds,
							activity.fastView.pickRect, x, y);
					if (Theme.selector.tool.kind == 1) {
						Theme.selector.select(layer.bounds, i > 2);
					}
					long t0 = System.currentTimeMillis();
					if (forceRedraw || t0 - lastDrawTime > 80) {
						forceRedraw = false;
						// The pen redraws the whole fast view. Kind 2 redraws the selection
						// shifted into view coordinates, and other tools redraw pickRect after the
						// same shift.
						if (Theme.selector.tool instanceof PenTool) {
							activity.fastView.drawPic(null);
						} else if (Theme.selector.tool.kind == 2) {
							if (Theme.selector.selection.right != 0) {
								Rect r = new Rect(
										Theme.selector.selection.left,
										Theme.selector.selection.top
												- getScrollY(),
										Theme.selector.selection.right,
										Theme.selector.selection.bottom
												- getScrollY());
								activity.fastView.drawPic(r);
							}
						} else {
							activity.fastView.pickRect.offset(0, -getScrollY());
							activity.fastView.drawPic(activity.fastView.pickRect);
						}
						lastDrawTime = t0;
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always consumes touches, so they are not passed on.
		return true;
	}
	
	/**
	 * Removing pending message 8 first makes several out-of-memory reports within 100 ms produce
	 * one message.
	 */
	public void sendOutOfM() {
		handler.removeMessages(8);
		handler.sendMessageDelayed(handler
				.obtainMessage(8), 100);
	}
}
