/*
 * Draws a bar of five equal slots and turns taps on it into pen or brush changes. In pen modes the
 * first three slots show stored pen colours and the last two pick weight 2 or 1; in mode 7 they
 * show brush colours and a framed brush label, and in mode 6 with the selection bar hidden the bar
 * only shows a keyboard prompt and swallows touches. onDraw stores the slot gap that onTouchEvent
 * uses to map a touch to a slot, and in pen modes a colour or weight tap made while text is
 * selected is applied to that text and recorded as an edit.
 */
package com.gartabex.freenote.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.TextHelper;
import com.gartabex.freenote.store.Theme;
import com.gartabex.freenote.util.Utils;

public class ColorView extends View {
	private final FreeNote activity;	
	
	/**
	 * Width left per slot after the circle, written by each onDraw and read by onTouchEvent; it is
	 * 0 until the first draw.
	 */
	private int gap;

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (FreeNote) context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until Settings2.prefs exists, and any exception while drawing ends the
		// frame silently.
		if(Settings2.prefs!=null) {try{
		int w = this.getWidth();

		if (Settings2.prefs.editMode == 6
				&& activity.selBar.getVisibility() == View.INVISIBLE) {
			
			TextView tv = (TextView) (activity.findViewById(R.id.navview));
			TextPaint paint = tv.getPaint();
			paint.setColor(Theme.fgColor); 
			
			CharSequence prompt=activity.getString(R.string.prompt_keyboard_ges);
	     	StaticLayout rl = new StaticLayout(prompt,paint,w,Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,false);
	     	canvas.save();
	     	// Indents by Settings2.menuPad and centres the prompt on the 19 dp line the swatches
	     	// use.
	     	canvas.translate(Settings2.menuPad, (int)(Settings2.density*19f)-rl.getHeight()/2);
	     	rl.draw(canvas);
	     	canvas.restore();
		} else {
			int r = (int)(Settings2.density * 14f);
			int cr = (int)(Settings2.density * 7f);
			int y = (int)(Settings2.density * 19f);

			// the bar is split into five slots: three colors and two more tools
			if (r * 2 > w / 5) {
				// Too narrow for 28 dp circles at this density: shrink them so five diameters fill
				// the width.
				r = w / 10;

				gap = 0;
			} else {
				// Each slot is then 2r+gap wide; e.g. density 2 and w 600 give r 28 and gap 64, so
				// slots of 120 px.
				gap = (w - r * 10) / 5;
			}

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(1f);

			Paint cpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			cpaint.setStyle(Paint.Style.FILL);

			int x = 1;
			// First slot centre; each next one is 2r+gap further right, e.g. 29, 149, 269, 389 and
			// 509 in that example.
			x = x + r;

			if (Settings2.prefs.editMode != 7) {
				if (Settings2.prefs.penColors[0] == Settings2.prefs.penColor) {
					canvas.drawCircle(x, y, r, paint);
				}

				// A stored Color.BLACK is always shown, and applied to the pen paint, as
				// Theme.fgColor.
				if (Settings2.prefs.penColors[0] == Color.BLACK) {
					cpaint.setColor(Theme.fgColor);
				} else {
					cpaint.setColor(Settings2.prefs.penColors[0]);
				}

				canvas.drawCircle(x, y, cr, cpaint);
				x = x + r + r + gap;

				if (Settings2.prefs.penColors[1] == Settings2.prefs.penColor) {
					canvas.drawCircle(x, y, r, paint);
				}

				if (Settings2.prefs.penColors[1] == Color.BLACK) {
					cpaint.setColor(Theme.fgColor);
				} else {
					cpaint.setColor(Settings2.prefs.penColors[1]);
				}

				canvas.drawCircle(x, y, cr, cpaint);
				x = x + r + r + gap;

				if (Settings2.prefs.penColors[2] == Settings2.prefs.penColor) {
					canvas.drawCircle(x, y, r, paint);
				}

				if (Settings2.prefs.penColors[2] == Color.BLACK) {
					cpaint.setColor(Theme.fgColor);
				} else {
					cpaint.setColor(Settings2.prefs.penColors[2]);
				}

				canvas.drawCircle(x, y, cr, cpaint);
				x = x + r + r + gap;

				// The ring goes on slot four for weight 2 and slot five for weight 1, and slot
				// four's line is drawn thicker (cr/2) than slot five's (cr/4).
				if (Settings2.prefs.weight == 2) {
					canvas.drawCircle(x, y, r, paint);
				} else if (Settings2.prefs.weight == 1) {
					canvas.drawCircle(x+r+r+gap, y, r, paint);
				}
				
				paint.setColor(Theme.fgColor);
				paint.setStrokeWidth(cr / 2);

				canvas.drawLine(x - cr, y, x + cr, y, paint);
				x = x + r + r + gap;
				paint.setStrokeWidth(cr / 4);

				canvas.drawLine(x - cr, y, x + cr, y, paint);
			} else {
				if (Settings2.prefs.brushColors[0] == Settings2.prefs.picPenColor) {
					canvas.drawCircle(x, y, r, paint);
				}

				if (Settings2.prefs.brushColors[0] == Color.BLACK) {
					cpaint.setColor(Theme.fgColor);
				} else {
					cpaint.setColor(Settings2.prefs.brushColors[0]);
				}

				canvas.drawCircle(x, y, cr, cpaint);
				x = x + r + r + gap;

				if (Settings2.prefs.brushColors[1] == Settings2.prefs.picPenColor) {
					canvas.drawCircle(x, y, r, paint);
				}

				if (Settings2.prefs.brushColors[1] == Color.BLACK) {
					cpaint.setColor(Theme.fgColor);
				} else {
					cpaint.setColor(Settings2.prefs.brushColors[1]);
				}

				canvas.drawCircle(x, y, cr, cpaint);
				x = x + r + r + gap;

				if (Settings2.prefs.brushColors[2] == Settings2.prefs.picPenColor) {
					canvas.drawCircle(x, y, r, paint);
				}

				if (Settings2.prefs.brushColors[2] == Color.BLACK) {
					cpaint.setColor(Theme.fgColor);
				} else {
					cpaint.setColor(Settings2.prefs.brushColors[2]);
				}

				canvas.drawCircle(x, y, cr, cpaint);
				// Only r+gap here, so x becomes the left edge of a rectangle 4r+gap wide spanning
				// slots four and five.
				x = x + r + gap;

				int c;
				if (Settings2.prefs.picPenColor == Color.BLACK) {
					c = Theme.fgColor;
				} else {
					c = Settings2.prefs.picPenColor;
				}

				int left = x;
				int top = y - r;
				int right = (int) (x + gap + r * 4);
				int bottom = top + r + r;

				paint.setColor(c);

				canvas.drawRect(left, top, right, bottom, paint);
				TextView tv = (TextView) (activity.findViewById(R.id.navview));
				// Copied so the colour and centre alignment set here do not change the navview
				// TextView's own paint.
				TextPaint paint2 = new TextPaint(tv.getPaint());
				paint2.setColor(c);
				paint2.setTextAlign(Paint.Align.CENTER);
				CharSequence colorString=Theme.picLayer.brush.getLabel();
		     	StaticLayout rl = new StaticLayout(colorString,paint2,r*4+gap,Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,false);
		     	canvas.save();
		     	// Puts the layout origin at x+2r+gap/2, the rectangle's horizontal centre, for the
		     	// centre-aligned paint, and offsets the top so the layout's height is centred in
		     	// 2r.
		     	canvas.translate(x+r+r+gap/2, top+(r*2-rl.getHeight())/2);
		     	rl.draw(canvas);
		     	canvas.restore();
			}
		}
		}catch(Throwable t) {}
		}
		}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the keyboard prompt is shown, touches are consumed and ignored.
		if(Settings2.prefs.editMode==6 && activity.selBar.getVisibility()==View.INVISIBLE) {
			return true;	
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int w = this.getWidth();
			// Adding half a gap puts each slot boundary mid-gap; e.g. w 600, gap 64: x 100 gives
			// (132*5)/600 = 1. A touch at the right edge gives 5, which the code treats like slot
			// five.
			int index = (int) ((event.getX() + gap / 2) * 5 / w);

			if (index < 3) {
				// Message 22 (arg1 1 for colour, 2 for weight) is removed on ACTION_UP, so it is
				// only delivered if the finger stays down for 600 ms.
				activity.handler.sendMessageDelayed(activity.handler.obtainMessage(
						22, 1, 0), 600); 
				if (Settings2.prefs.editMode == 7) {
					Settings2.setBrushColor(Settings2.prefs.brushColors[index]);
					
					if (Settings2.prefs.picPenColor == Color.BLACK) {
						Theme.picLayer.brush.setColor(Theme.fgColor);
					} else {
						Theme.picLayer.brush.setColor(Settings2.prefs.picPenColor);
					}
				} else {
					if (Settings2.setPenColor(Settings2.prefs.penColors[index])) {
						if (Settings2.prefs.penColor == Color.BLACK) {
							Theme.penPaint.setColor(Theme.fgColor);
						} else {
							Theme.penPaint.setColor(Settings2.prefs.penColor);
						}
					}

					int start = activity.contentView.getSelectionStart();
					int end = activity.contentView.getSelectionEnd();
					
					// Without a selection only the bar is redrawn; with one, the new colour is
					// applied to it below.
					if(start == end || end < 0 || start < 0){
						this.invalidate();
						return true;
					}
					// A backwards selection has start after end; swap so the range is ascending.
					if(start>end){
						int i = start;
						start = end;
						end = i;
					}
					Editable e = activity.contentView.getText();
					
					Utils.applyColor(e, start, end, Settings2.prefs.penColor);
					NoteStore.state.textDirty = true;

					// The undo and redo controls are refreshed only when recordEdit reports a
					// recorded step.
					if(TextHelper.recordEdit(e,3,start)) {
						activity.updateUndoRedo();	
					}
				}
			} else {
				// In mode 7 both tool slots open the brush dialog, with no delayed message and no
				// redraw.
				if(Settings2.prefs.editMode==7){
					BrushDialog.showDialog(activity);
					return true;
				}
				activity.handler.sendMessageDelayed(activity.handler.obtainMessage(
						22, 2, 0), 600); 

				if (index == 3) {
					Settings2.setWeight(2);
				} else {
					Settings2.setWeight(1);
				}

				int start = activity.contentView.getSelectionStart();
				int end = activity.contentView.getSelectionEnd();
				
				if(start == end || end < 0 || start < 0){
					this.invalidate();
					return true;
				}
				if(start>end){
					int i = start;
					start = end;
					end = i;
				}
				Editable e = activity.contentView.getText();
				
				Utils.applyWeight(e, start, end, (Settings2.prefs.weight == 2?true:false));

				NoteStore.state.textDirty = true;

				if(TextHelper.recordEdit(e,3,start)) {
					activity.updateUndoRedo();	
				}
			}

			this.invalidate();
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.handler.removeMessages(22);
			// The colour tip follows every lift outside mode 7, whichever slot was touched.
			if(Settings2.prefs.editMode!=7)activity.showColorTip();
		}

		return true;
	}

}
