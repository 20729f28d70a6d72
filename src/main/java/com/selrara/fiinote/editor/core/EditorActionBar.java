/*
 * Draws the button bar along the editor's bottom edge and turns touches on it into editing
 * actions. draw2 picks one layout from the host mode, the current document and the input mode. It
 * records that choice in activeMode and leaves the hit areas in buttonRects and handwriteRect, all
 * in scrolled content coordinates. handleTouch reads those same fields, so it depends on draw2
 * having run for the layout now on screen. A press sets pressed, pressedIndex and actionDone on
 * down and acts on up or cancel, while holding a button of the edit row posts message 2 to the
 * handler for repeated input.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.leftmenu.HandwriteSettingsPanel;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

public final class EditorActionBar {

	final EditorHost host;
	final Editor editor;

	/**
	 * Reset from the editor's text paint on every draw of the encoded-document label, then given
	 * its own size, color, bold and alignment.
	 */
	private final TextPaint secretPaint = new TextPaint();
	private final Paint pressedPaint;
	/**
	 * Measured once, on the first encoded-document draw, and reused after that, so later typeface
	 * or size changes to secretPaint do not update it.
	 */
	private Paint.FontMetrics secretMetrics;
	
	/**
	 * Static, so the string resource is loaded by the first instance that draws it and is then
	 * shared by every instance.
	 */
	private static String secretText;
	
	private final Paint buttonBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Indexed [button][theme column], where column 0 holds the icons used for dark documents
	 * (themecolor 0) and column 1 holds those for light ones. Row 0 is never filled, because
	 * drawButton draws button 0 as a circle.
	 */
	private final Drawable[][] iconDrawables = new Drawable[5][2];
	/**
	 * Same [item][theme column] layout as iconDrawables, with row 0 for undo and row 1 for redo.
	 */
	private final Drawable[][] undoRedoIcons = new Drawable[2][2];
	/**
	 * Only set when the host is a FiiNote. For other hosts it is null and the edit-row touch path
	 * shows no labels.
	 */
	private final String[] labels;
	/**
	 * One rectangle per bar button, in content coordinates. drawButton first sets it to the
	 * visible rounded shape and then widens it to the full column, which is what handleTouch
	 * hit-tests. pressedIndex is its index plus one.
	 */
	private final RectF[] buttonRects = {
			new RectF(),new RectF(),new RectF(),new RectF(),new RectF()};
	/**
	 * Hit area of the handwrite column in layouts 3, 5 and 6, on the right edge for left-handed
	 * users and on the left edge otherwise.
	 */
	private final Rect handwriteRect = new Rect();
	
	private Drawable editIconDark;    
	private Drawable editIconLight;   
	private Drawable backspaceIconDark;
	private Drawable backspaceIconLight; 

	private Paint titlePaint; 
	private Paint.FontMetrics titleMetrics;

	private Paint subtitlePaint;
	private Paint.FontMetrics subtitleMetrics;

	/**
	 * 0 means no button is held. Values 1 to 5 name buttonRects[pressedIndex-1]. In layouts 3, 5
	 * and 6 only 1 (handwriteRect) and 5 (backspace) are used.
	 */
	int pressedIndex;
	/**
	 * True from a down on a button until up, cancel, or a move that leaves the button.
	 */
	private boolean pressed;
	/**
	 * Cleared on each down. While it is set, the release runs none of its button's action.
	 */
	boolean actionDone;
	
	RectF extraRect = new RectF();
	/**
	 * Message 2 is the hold-to-repeat signal. Every up, cancel and move-off removes it, so a
	 * released button stops repeating.
	 */
	private final Handler handler = new AutoInputHandler(this);

	public EditorActionBar(final EditorHost host, Editor editor) {
		this.host = host;
		this.editor=editor;
		
		// The host is cast to Context here and in many places below, so any host passed in must
		// also be a Context.
		Resources res = ((Context)host).getResources();
		
		editIconDark = res.getDrawable(R.drawable.menu_edit_b);
		editIconLight = res.getDrawable(R.drawable.menu_edit_w);
		backspaceIconDark = res.getDrawable(R.drawable.backspace_b); 
		backspaceIconLight = res.getDrawable(R.drawable.backspace_w); 
		
		iconDrawables[2][0] = res.getDrawable(R.drawable.kongge_b);
		iconDrawables[3][0] = res.getDrawable(R.drawable.huanhang_b);
		// The backspace and edit icons are the same objects kept in the named fields, so both
		// paths draw the same drawable instances.
		iconDrawables[4][0] = backspaceIconDark;
		iconDrawables[1][0] = editIconDark;
		
		iconDrawables[2][1] = res.getDrawable(R.drawable.kongge_w);
		iconDrawables[3][1] = res.getDrawable(R.drawable.huanhang_w);
		iconDrawables[4][1] = backspaceIconLight;
		iconDrawables[1][1] = editIconLight;
		
		undoRedoIcons[0][0] = res.getDrawable(R.drawable.undo_b);
		undoRedoIcons[1][0] = res.getDrawable(R.drawable.redo_b);
		undoRedoIcons[0][1] = res.getDrawable(R.drawable.undo_w);
		undoRedoIcons[1][1] = res.getDrawable(R.drawable.redo_w);
		
		// Entries line up with button indices 0 to 4. Buttons 0 and 1 get null, so handleTouch
		// shows no label for them.
		if(host instanceof FiiNote)
			labels = new String[]{null,null,((Context)host).getString(R.string.space),
				((Context)host).getString(R.string.add_line), "BACKSPACE"};
		else labels = null;
		
		pressedPaint = new Paint();
		pressedPaint.setStyle(Paint.Style.FILL);
		// Translucent fill laid over the pressed button's hit rectangle after the bar is drawn.
		pressedPaint.setColor(0x8033B5E5);
		
		buttonBgPaint.setStyle(Paint.Style.FILL);

		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setFakeBoldText(true);
		titlePaint.setTextSize(17F * AppSettings.scale);
		titlePaint.setColor(0xffff0000);    
		titleMetrics = new Paint.FontMetrics();
		titlePaint.getFontMetrics(titleMetrics);	

		subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		subtitlePaint.setTextAlign(Paint.Align.CENTER);
		subtitlePaint.setTextSize(13F * AppSettings.scale);
		subtitlePaint.setFakeBoldText(true);
		subtitlePaint.setColor(0xffff0000);    
		subtitleMetrics = new Paint.FontMetrics();
		subtitlePaint.getFontMetrics(subtitleMetrics);	
		
		fillPaint.setStyle(Paint.Style.FILL);
		// strokePaint is static, so every instance repeats these same settings. Each draw sets its
		// color and width just before use.
		strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * Static so the static drawCamera and drawClockIndicator can share it with instance drawing.
	 * It has no per-instance state.
	 */
	private static final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final RectF selectionRect = new RectF();
	
	// 0: nothing shown, 1: edit-mode button row, 3: handwrite button,
	// 5: handwrite button with selection, 6: handwrite button without selection
	int activeMode=0;
	
	/**
	 * Called by the repeat handler before a held button's first repeat: the press has acted, so
	 * its release does not act once more.
	 */
	final void performClick(){
		actionDone=true;
	}
	
	/**
	 * Host menu mode 5 or 6 follows whether the default host is hostNames[1].
	 */
	private void showHostMenu(){
		// Only a FiiNote host has modeMenu, so other hosts get no menu here.
		if(host instanceof FiiNote){
			((FiiNote)host).modeMenu.setItemCount(AppSettings.hostNames[1].equals(AppSettings.defaultHost) ? 5 : 6);
			((FiiNote)host).modeMenu.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Draws the clock indicator in the first column and the camera icon next to it, on the side
	 * chosen by leftHand. The column is width/6, capped at 40 scaled units. For example, with
	 * width 720 and scale 2 the column is 120, which is capped to 80.
	 */
	public static void drawCamera(Context context, Canvas canvas, 
			int scrollX, int scrollY, int width, int height, int shapeColor){
		// Vertical center of the bar, half of 55 scaled units above the view's bottom edge. For
		// example, with scale 2, scrollY 0 and height 1000, y is 945.
		int y = (int) (scrollY + height - AppSettings.scale * 55/2);
		int buttonW = width/6;
		
		if(buttonW > AppSettings.scale * 40)  buttonW = (int) (AppSettings.scale * 40 + 0.5F);
		// Center of the first column, measured from the right edge when leftHand is set and from
		// the left edge otherwise.
		float cx = AppSettings.getInstance(null).leftHand ? (scrollX + width - buttonW/2) : (scrollX + buttonW/2);
		
		float r = AppSettings.scale * 16;

		// Strokes are black on a black shape color and white on any other color. The null host
		// passed below always sends drawClockIndicator down its circle branch.
		strokePaint.setColor(shapeColor == 0xFF000000 ? 0xFF000000 : 0xFFFFFFFF);
		strokePaint.setStrokeWidth(Math.max(AppSettings.scale/2F, 1F));
		drawClockIndicator(null, canvas, shapeColor != 0xFF000000, cx, y); 

		// The camera icon sits 25 scaled units past the column's inner edge. With width 720, scale
		// 2 and scrollX 0 that is 80 + 50 = 130 for right-handed users, or 720 - 80 - 50 = 590
		// when leftHand is set.
		float ix = AppSettings.getInstance(null).leftHand ? (scrollX + width - buttonW -  AppSettings.scale * 50/2F) 
				: (scrollX + buttonW +  AppSettings.scale * 50/2F);
		Drawable dr = context.getResources().getDrawable(shapeColor == 0xFF000000 ? R.drawable.cam_w : R.drawable.cam_b).getConstantState().newDrawable();
		dr.setBounds((int)(ix-r/2), (int)(y-r/2), (int)(ix+r/2), (int)(y+r/2));
		dr.draw(canvas);
	}
	
	/**
	 * Draws button i centered in the column x0..x1 at height cy. The visible shape is 34 scaled
	 * units tall and inset by dif on each side. For example, with x0 0, x1 100 and dif 6, w is 50
	 * - 6 = 44 and the shape spans 6..94.
	 */
	private void drawButton(Canvas canvas, 
			int i,
			float cx, float cy,
			int x0, int x1,
			int themecolor,
			float dif){
		float h = 55F * AppSettings.scale;
		float icw = 16F * AppSettings.scale;
		float ich = 16F * AppSettings.scale;
		
		// (x1-x0)/2 is integer division, so an odd column width loses half a pixel before dif is
		// taken off.
		float w = (x1-x0)/2 - dif;
		buttonRects[i].set((int)(cx - w), (int)(cy - 17F * AppSettings.scale), (int)(cx + w), (int)(cy + 17F * AppSettings.scale));
		canvas.drawRoundRect(buttonRects[i], 3F * AppSettings.scale, 3F * AppSettings.scale, buttonBgPaint);
		canvas.drawRoundRect(buttonRects[i], 3F * AppSettings.scale, 3F * AppSettings.scale, Paints.hairlinePaint);

		// Button 0 is a hollow circle, and button 1 draws a settings icon in input mode 0. Buttons
		// 2 to 4 use their intrinsic icon size. In other input modes button 1 falls to the last
		// branch with a fixed 16-unit edit icon.
		if(i==0){
			strokePaint.setColor(0xFFFFFFFF);
			strokePaint.setStrokeWidth(AppSettings.scale*1F);
			canvas.drawCircle(cx, cy, AppSettings.scale*16F/2F - AppSettings.scale*2F, strokePaint);
		}
		else if(i==1 && AppSettings.getInstance((Context)this.host).inputMode==0){ // hwSetting 
			Drawable dr = ((Context)this.host).getResources().getDrawable(R.drawable.hwsetting_b);
			dr.setBounds((int)(cx - icw/2), (int)(cy - ich/2), (int)(cx + icw/2), (int)(cy + ich/2));
			dr.draw(canvas);				
		}
		else if(i >= 2){
			// The intrinsic size is divided by iconDensity and then multiplied by scale below,
			// which turns resource pixels into the bar's scaled units.
			float cw = iconDrawables[i][themecolor].getIntrinsicWidth()/AppSettings.iconDensity;
			float ch = iconDrawables[i][themecolor].getIntrinsicHeight()/AppSettings.iconDensity;
			iconDrawables[i][themecolor].setBounds((int)(cx - cw * AppSettings.scale/2), (int)(cy - ch * AppSettings.scale/2), 
					(int)(cx + cw * AppSettings.scale/2), (int)(cy + ch * AppSettings.scale/2));
			iconDrawables[i][themecolor].draw(canvas);
		}
		else{
			iconDrawables[i][themecolor].setBounds((int)(cx - icw/2), (int)(cy - ich/2), (int)(cx + icw/2), (int)(cy + ich/2));
			iconDrawables[i][themecolor].draw(canvas);
		}
		
		// After drawing, the hit area becomes the whole column: 55 scaled units tall plus 2
		// pixels, with no inset, so touches in the gaps between shapes still reach the button.
		buttonRects[i].set(x0, (int)(cy - h/2), x1, (int)(cy + h/2 + 2));
	}
	
	/**
	 * Draws the clock drawable only when a FiiNote host has a clockNoteId and either no current
	 * document or a current document with that name. Every other case, including a null host,
	 * draws two outlined circles.
	 */
	private static void drawClockIndicator(EditorHost host, Canvas canvas, boolean white, float cx, float cy){
		NoteDocument dd = AppSettings.currentDoc;
		
		if(host==null || !(host instanceof FiiNote) || ((FiiNote)host).clockNoteId==null || (dd!=null && !((FiiNote)host).clockNoteId.equals(dd.noteName))){
    		float th = Paints.highlightPaint.getStrokeWidth();
    		Paints.highlightPaint.setStrokeWidth(AppSettings.scale * 1);
    		Paints.highlightPaint.setColor(host != null && host instanceof FiiNote && ((FiiNote)host).clockHighlighted ? Color.RED :
    			(white ? Color.LTGRAY : 0xFF333333));
    		// The first circle uses strokePaint in the caller's color. The second is drawn over it
    		// with the shared highlight paint at 1 scaled unit, red when the host flags its clock
    		// as highlighted.
    		canvas.drawCircle(cx, cy, AppSettings.scale * 16F / 2F - AppSettings.scale * 2F, strokePaint);
    		canvas.drawCircle(cx, cy, AppSettings.scale * 16F / 2F - AppSettings.scale * 2F, Paints.highlightPaint);
    		// Restores the width because Paints.highlightPaint is shared with code outside this
    		// class.
    		Paints.highlightPaint.setStrokeWidth(th);
		}else{
			Drawable dr = ((FiiNote)host).getResources().getDrawable(
					white ? R.drawable.clock_b : R.drawable.clock_w);
			dr.setBounds((int)(cx-AppSettings.scale*16/2),(int)(cy-AppSettings.scale*16/2), (int)(cx+AppSettings.scale*16/2), (int)(cy+AppSettings.scale*16/2));
			dr.draw(canvas);
		}
	}
	
	/**
	 * Chooses one of the encoded-document label, the camera row, the handwrite row (layout 5 or
	 * 6), the edit row (layout 1) or the single writing button (layout 3), and sets activeMode to
	 * match. The label and camera paths leave it at 0, so touches pass through.
	 */
	public final void draw2(Canvas canvas){
		activeMode = 0;		
		// Scroll multiplied by zoom gives the content offset. Every rectangle below is stored with
		// it added, and handleTouch adds the same offset to event coordinates before hit-testing.
		float vx = editor.getScrollX() * editor.zoom;
		float vy = editor.getScrollY() * editor.zoom;
		if((host.getMode()==0 || host.getMode()==6) && AppSettings.currentDoc!=null && AppSettings.currentDoc.encoded){
			secretPaint.set(editor.getPaint());
			
			if(AppSettings.currentDoc.lockLevel > 0)
				secretPaint.setTypeface(AppSettings.getTypeface(AppSettings.currentDoc.getFontName()));
			secretPaint.setTextSize(16F * AppSettings.scale);
			secretPaint.setColor(0xFFFF0000);    
			secretPaint.setFakeBoldText(true);
			float tx;
            if(AppSettings.getInstance((Context)host).leftHand){
            	secretPaint.setTextAlign(Paint.Align.RIGHT);
            	tx = host.getViewWidth() + vx - 14F * AppSettings.scale;
            }else{
            	secretPaint.setTextAlign(Paint.Align.LEFT);
            	tx = 14F * AppSettings.scale + vx;
            }
            
    		if(secretMetrics == null)
    			secretMetrics = secretPaint.getFontMetrics();
    		
            // Bar center: 27.5 scaled units above getBarY, moved by the vertical offset.
            int cy = (int)(host.getBarY() + vy - AppSettings.scale * 55/2F);    		

            
            if(secretText==null) secretText = ((Context)host).getString(R.string.secret);
            // Adding half of (-descent - ascent) to cy centers the text on the bar. For example,
            // with ascent -30 and descent 8 the baseline is cy + 11.
            canvas.drawText(secretText, tx, cy + (-secretMetrics.descent - secretMetrics.ascent)/2F, secretPaint);
		}else if(host.getMode()!=6 && (editor.writeSession==null || !editor.writeSession.isShowing()) && 
				!(host.getMode()==-1 && host.getNextMode()==6) && (AppSettings.currentSection==null || !NoteRegistry.isTrashSection(AppSettings.currentSection))
				){			
			// Mode -1 shows the camera row, colored from the camera document rather than the
			// current one.
			if(host.getMode()==-1){
				NoteDocument dd = AppSettings.cameraDoc;
				
				// No camera document gives the light color, a dark one gives the theme color and
				// any other gives black. drawCamera then picks black strokes only for black.
				int ccc = dd == null ? Paints.colorLight 
						: (dd.isDark() ? AppSettings.getInstance(null).themeColor : 0xFF000000);
				drawCamera((Context)host, canvas, editor.getScrollX(), editor.getScrollY(), editor.getWidth(), editor.getHeight(), ccc);
			}
			else{	/* drawHandwriteButton */
				final NoteDocument dd = AppSettings.currentDoc;
				// Dark documents select icon column 0, and all other documents, including none,
				// select column 1.
				final int themecolor = dd!=null && dd.isDark() ? 0 : 1;
				
				int w0;
				int w1=editor.getWidth()/6;
				int w2;
				float dif = 3F * AppSettings.scale;
				
				// w2 is the handwrite column, w0 the edit column and w1 each of the remaining
				// three. For example, at width 720 and scale 2: w1 starts at 120 > 80, so w2 = 80.
				// Then w1 = (720-80)/5 = 128 > 100, so w0 = 100. Then w1 = (720-80-200)/3 = 146,
				// capped to 140.
				if(w1 > 40F * AppSettings.scale){
					w2 = (int) (AppSettings.scale * 40 + 0.5F);
				
					w1 = (editor.getWidth() - w2)/5;
					
					if(w1 <= 50F * AppSettings.scale){						 
						w0 = w1;
					}
					else{
						w0 = (int)(AppSettings.scale * 50);
						w1 = (editor.getWidth() - w2 - w0*2)/3;
						
						if(!(w1 <= 70F * AppSettings.scale)){							
							w1 = (int) (AppSettings.scale * 70);							
						}
					}					
				}
				else{
					// On narrow screens all six columns share width/6. For example, width 300 at
					// scale 2 gives 50 each.
					w0 = w1;
					w2 = w1;
				}
				
				// True when the row fills more than 63% of the width, as 700 > 453.6 in the 720
				// example. The three remaining buttons are then packed from the edge opposite the
				// handwrite button instead of following the edit button.
				boolean sw = w0 *2 + w2 + w1*3 > editor.getWidth() * 0.63F;
				
				int tc = (themecolor==0) ? AppSettings.getInstance(null).themeColor : Color.BLACK;
				// Documents with flag 1 use the plain mid color, and others mix it with the
				// document's colors. The result is then blended with the text color.
				int ls = dd==null || dd.hasFlag(1) ? Paints.colorMid : dd.mixColor(Paints.colorMid);
				ls = MenuScrollView.blendColor(tc, ls);
				
				final boolean editWriting = editor.isWriteMode(false);				
				
				// Handwriting layout: the editor is in write mode and either the host is not in
				// mode 2 or input mode 4 is set.
				if(editWriting && (host.getMode()!=2 || AppSettings.getInstance(null).inputMode ==4)){ // handwriting
					int cy = (int)(host.getBarY() + vy - AppSettings.scale * 55/2F);
					buttonBgPaint.setColor(themecolor==0 ? 0xE0333333 : 0xE0F1F1F1);
					Paints.hairlinePaint.setColor(ls);
					
					if(AppSettings.getInstance(null).leftHand)
						handwriteRect.set(editor.getWidth() + (int)(vx-w2), 
								(int) (cy - AppSettings.scale * 55/2F), 
								editor.getWidth() + (int)(vx), 
								(int)(cy+AppSettings.scale*55/2F+2));
					else
						handwriteRect.set((int)vx, 
								(int) (cy - AppSettings.scale * 55/2F), 
								(int)(vx+w2), 
								(int)(cy+AppSettings.scale*55/2F+2));
					
					float cx0=handwriteRect.centerX();
					
					// Without a selection the column shows the clock indicator (layout 6). With
					// one it shows an edit button (layout 5).
					if(!host.getEditor().hasSelection()){
						
						activeMode = 6;
						strokePaint.setColor(themecolor == 0 ? 0xFFFFFFFF: 0xFF000000);
						strokePaint.setStrokeWidth(Math.max(AppSettings.scale/2F, 1F));
						drawClockIndicator(host, canvas, themecolor==0, cx0, cy); 
					}
					else{						
						// Half width of the selection button, inset by dif the same way drawButton
						// insets its shapes.
						float hw = w2/2 - dif;
						selectionRect.set(cx0-hw, cy-17F*AppSettings.scale, cx0+hw, cy+17F*AppSettings.scale);						
						
						activeMode = 5;
						Drawable dr = (AppSettings.currentDoc!=null && AppSettings.currentDoc.isDark()) ? editIconDark : editIconLight;
						
						canvas.drawRoundRect(selectionRect, 3F * AppSettings.scale, 3F * AppSettings.scale, buttonBgPaint);
						canvas.drawRoundRect(selectionRect, 3F * AppSettings.scale, 3F * AppSettings.scale, Paints.hairlinePaint);
						float icw = 16F * AppSettings.scale;
						float ich = 16F * AppSettings.scale;
						dr.setBounds((int)(cx0 - icw/2), (int)(cy - ich/2), (int)(cx0 + icw/2), (int)(cy + ich/2));
						dr.draw(canvas);
					}
					
					cy = (int)(host.getBarY() + vy - AppSettings.scale * 55/2F);
					buttonBgPaint.setColor(themecolor==0 ? 0xE0333333 : 0xE0F1F1F1);
					
					// The backspace button goes to the edge opposite the handwrite column, so
					// right-handed drawing moves vx to the right edge first.
					if(!AppSettings.getInstance(null).leftHand){
						vx += editor.getWidth();
					}
					// backspace
					if(AppSettings.getInstance(null).leftHand){
						drawButton(canvas,4,vx + w1*0.5F, (int)cy,(int)vx,(int)(vx+w1),themecolor, dif);
					}
					else{
						drawButton(canvas,4,vx - w1*0.5F, cy,(int)(vx-w1),(int)(vx),themecolor, dif);
					}
					
					if(pressed){
						if(pressedIndex==1){
							// In layout 6 the handwrite column draws no pressed overlay.
							if(activeMode != 6)
								canvas.drawRect(handwriteRect, pressedPaint);
						} else if(pressedIndex==5 ){
							canvas.drawRect(buttonRects[pressedIndex-1], pressedPaint);
						}
					}
				}
				else if(host.getMode()==2 && AppSettings.getInstance(null).inputMode !=4){ // edit mode
					// Layout 1: host mode 2 with input mode other than 4, the row of handwrite,
					// edit, space, newline and backspace.
					activeMode = 1;
					
					int cy0 = (int)(host.getBarY() + vy - AppSettings.scale * 55/2F);				
					Paints.hairlinePaint.setColor(ls);					
					
					float cx0;

					// cx0 starts at the handwrite-side edge and moves inward by each column's
					// width as buttons are drawn.
					if(AppSettings.getInstance(null).leftHand)
						cx0 = vx + editor.getWidth();
					else
						cx0 = vx;
					
					if(AppSettings.getInstance(null).leftHand){					
						// handwrite button
						buttonBgPaint.setColor(-R.attr.cropGuidelines);				
						drawButton(canvas,0,cx0 - w2*0.5F, cy0,(int)(cx0-w2),(int)(cx0),themecolor, dif);
						cx0 -= w2;
						// edit
						if(AppSettings.getInstance((Context)host).inputMode!=0)
							buttonBgPaint.setColor(themecolor==0 ? 0xE0333333 : 0xE0F1F1F1);
						drawButton(canvas,1,cx0 - w0*0.5F, cy0,(int)(cx0-w0),(int)cx0,themecolor, dif);
						cx0 -= w0;
						// remaining buttons
						if(AppSettings.getInstance((Context)host).inputMode==0)
							buttonBgPaint.setColor(themecolor==0 ? 0xE0333333 : 0xE0F1F1F1);
					}
					else{	
						// handwrite button
						buttonBgPaint.setColor(-R.attr.cropGuidelines);	
						drawButton(canvas,0,cx0 + w2*0.5F, cy0,(int)cx0,(int)(cx0+w2),themecolor, dif);
						cx0 += w2;
						// edit
						if(AppSettings.getInstance((Context)host).inputMode!=0)
							buttonBgPaint.setColor(themecolor==0 ? 0xE0333333 : 0xE0F1F1F1);
						drawButton(canvas,1,cx0 + w0*0.5F, cy0,(int)cx0,(int)(cx0+w0),themecolor, dif);
						cx0 += w0;
						// remaining buttons
						if(AppSettings.getInstance((Context)host).inputMode==0)
							buttonBgPaint.setColor(themecolor==0 ? 0xE0333333 : 0xE0F1F1F1);					
					}

					if(sw){						
						if(!AppSettings.getInstance(null).leftHand) vx += editor.getWidth();
			
						// Drawn from the far edge inward, so backspace (4) is outermost and space
						// (2) is nearest the middle.
						for(int i=4; i>=2; i--){
							if(AppSettings.getInstance(null).leftHand){
								drawButton(canvas,i, vx + w1*0.5F,cy0,(int)(vx),(int)(vx+w1),themecolor, dif);
							}
							else{	
								drawButton(canvas,i, vx - w1*0.5F, cy0,(int)(vx-w1),(int)(vx),themecolor, dif);
							}

							if(AppSettings.getInstance(null).leftHand) vx += w1;
							else vx -= w1;
						}						
					}
					else{						
						// Continues straight after the edit button in the order space, newline,
						// backspace.
						for(int i=2; i<=4; i++){
							if(AppSettings.getInstance(null).leftHand){
								drawButton(canvas,i, cx0 - w1*0.5F, cy0,(int)(cx0-w1),(int)(cx0),themecolor, dif);
							}
							else{	
								drawButton(canvas,i, cx0 + w1*0.5F,cy0,(int)(cx0),(int)(cx0+w1),themecolor, dif);	
							}

							if(AppSettings.getInstance(null).leftHand) cx0 -= w1;
							else cx0 += w1;
						}
					}
					// Buttons 2 to 5 get the overlay here, while a held handwrite button (1) gets
					// none in this layout.
					if(pressed && (pressedIndex>1 && pressedIndex<=5)){
						canvas.drawRect(buttonRects[pressedIndex-1], pressedPaint);
					}
				}
				else { // writing  edit button
					int cy= (int)(host.getBarY() + vy - AppSettings.scale * 55/2);
					
					activeMode=3;
					Paints.hairlinePaint.setColor(ls);
					// Red while the host is in mode 3, or in mode 4 when it came from mode 3.
					// Otherwise the stroke matches the theme.
					int cc = (host.getMode()==3 || (host.getMode()==4 && host.getLastMode()==3)) ? 0xFFFF0000: (themecolor==0 ? Color.WHITE : Color.BLACK);
					strokePaint.setColor(cc);
					strokePaint.setStrokeWidth(Math.max(AppSettings.scale/2F, 1F));
					
					if(AppSettings.getInstance(null).leftHand)
						handwriteRect.set(editor.getWidth()+ (int)(vx-w2), 
								(int) (cy - AppSettings.scale * 55/2F), 
								editor.getWidth()+ (int)(vx), 
								(int)(cy+AppSettings.scale*55/2F+2));
					else
						handwriteRect.set((int)vx, 
								(int) (cy - AppSettings.scale * 55/2F), 
								(int)(vx+w2), 
								(int)(cy+AppSettings.scale*55/2F+2));
					
					float cx=handwriteRect.centerX();
					drawClockIndicator(host, canvas, themecolor==0, cx, cy);
					
					if(pressed && pressedIndex==1){					
						canvas.drawRect(handwriteRect, pressedPaint);
					}
				}
			}
		}
		
		
	}

	/**
	 * Returns whether the bar consumed the event, hit-testing against the layout and rectangles
	 * left by the last draw2.
	 */
	public final boolean handleTouch(MotionEvent event){
		boolean eaten=true;
		
		int act = event.getAction();
		
		// With nothing drawn, new presses go to the editor.
		if(activeMode==0 && act == MotionEvent.ACTION_DOWN){
			return false;
		}
		else if(activeMode == 0){				
			// The bar was hidden while a button was held. Up or cancel ends the press without
			// running its action and reports the event as consumed.
			if(pressed && (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL)) {						
				handler.removeMessages(2);
				pressed=false;
				editor.pageOverlay.stopRecording();
			}
			else return pressed;				
		}
		else{		
			float vx = editor.getScrollX() * editor.zoom;
			float vy = editor.getScrollY() * editor.zoom;
			
			// The same scroll-times-zoom offset draw2 added to the rectangles, so event and
			// rectangles share coordinates.
			final float x = event.getX() + vx;
			final float y = event.getY() + vy;
			
			if(activeMode==3 || activeMode==6 || activeMode==5){
				if(act == MotionEvent.ACTION_DOWN){
					pressedIndex = 0;
					// Layouts 3 and 6 end any earlier recording before a new one may start on the
					// handwrite column.
					if(activeMode==3 || activeMode==6) editor.pageOverlay.stopRecording();
					
					if(handwriteRect.contains((int)x,(int)y)){
						// Only layout 5 shows a label and repaints on down. Layouts 3 and 6 start
						// overlay recording instead.
						if(activeMode!=3 && activeMode!=6){
							editor.contentView.setDarkStyle((AppSettings.currentDoc!=null && AppSettings.currentDoc.isDark()));
							editor.contentView.showAt(editor, ((Context)host).getString(R.string.handwrite),handwriteRect.centerX(),handwriteRect.top, 
									vx, vy - AppSettings.applyWindowInsets(host)[1]);
							editor.superInvalidate((int)(handwriteRect.left - vx + editor.getScrollX()), (int)(handwriteRect.top -vy + editor.getScrollY()), (int)(handwriteRect.right - vx + editor.getScrollX() + 0.5F), (int)(handwriteRect.bottom -vy + editor.getScrollY() + 0.5F));
						}
						else editor.pageOverlay.prepareRecording();
						pressed=true;
						actionDone=false;
						pressedIndex = 1;
						host.getTopMenu().dismiss();
						editor.selectionHandles.onTouchEvent(event, false);
					}
					else if((activeMode==6 || activeMode==5) && buttonRects[4].contains((int)x,(int)y)){	
						// The label is skipped while the top menu of type 2200 is showing.
						if(!host.getTopMenu().isShown() || host.getTopMenu().type != 2200){
							editor.contentView.setDarkStyle((AppSettings.currentDoc!=null && AppSettings.currentDoc.isDark()));
							editor.contentView.showAt(editor, "BACKSPACE",buttonRects[4].centerX(),buttonRects[4].top, 
									vx, vy - AppSettings.applyWindowInsets(host)[1]);
						}
						pressed=true;
						actionDone=false;
						pressedIndex = 5;
						editor.superInvalidate((int)(buttonRects[4].left - vx + editor.getScrollX()), (int)(buttonRects[4].top -vy + editor.getScrollY()), (int)(buttonRects[4].right - vx + editor.getScrollX() + 0.5F), (int)(buttonRects[4].bottom -vy + editor.getScrollY() + 0.5F));
						editor.selectionHandles.onTouchEvent(event, false);
					}
					else
						eaten = false;
				}
				else if(pressed){
					if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
						// Any drag the selection handles were tracking ends with the press, and
						// the editor repaints if one was active.
						if(editor.selectionHandles.endDrag())
							editor.invalidate();
						
						handler.removeMessages(2);					
						pressed=false;
						if(pressedIndex == 1){	
							editor.contentView.hideLabel();
							
							if(!actionDone){
								if(activeMode==3 || activeMode==6){
									// When the overlay reports the recording as finished, the
									// method returns at once, so neither the host menu nor
									// stopRecording runs.
									if(editor.pageOverlay.finishRecording())
										return eaten;
									
									showHostMenu();
								}
								else{
									// In layout 5 the release toggles the write session only while
									// the host is in mode 2.
									if(host.getMode()==2)
										host.getEditor().writeSession.toggle();
									editor.superInvalidate((int)(handwriteRect.left - vx + editor.getScrollX()), (int)(handwriteRect.top -vy + editor.getScrollY()), (int)(handwriteRect.right - vx + editor.getScrollX() + 0.5F), (int)(handwriteRect.bottom -vy + editor.getScrollY() + 0.5F));
								}								
							}							
							
							editor.pageOverlay.stopRecording();
						}
						else if(pressedIndex == 5){
							editor.contentView.hideLabel();
							editor.superInvalidate((int)(buttonRects[4].left - vx + editor.getScrollX()), (int)(buttonRects[4].top -vy + editor.getScrollY()), (int)(buttonRects[4].right - vx + editor.getScrollX() + 0.5F), (int)(buttonRects[4].bottom -vy + editor.getScrollY() + 0.5F));
							
							if(!actionDone){
								// lastText is cleared and the top menu marked busy around the
								// one-character delete, so the restore tip below sees only text
								// from this delete.
								host.getSelectionManager().lastText = null;
								host.getTopMenu().busy = true;
								editor.menuHandler.delete(1);
								host.getTopMenu().busy = false;
								
								host.refresh();		
	
								// The second argument is true for right-handed users.
								if(editor.showRestoreTip(host.getSelectionManager().lastText, !AppSettings.getInstance(null).leftHand ? true : false))
									editor.contentView.restore();
							}
						}						
					} 
					else if (act == MotionEvent.ACTION_MOVE){						
						if((pressedIndex == 1 && !handwriteRect.contains((int)x, (int)y)) ||
								(pressedIndex == 5 && !buttonRects[4].contains((int)x, (int)y))){							
							handler.removeMessages(2);
							// When the selection handles take the move, the press is dropped and
							// no action will run on release.
							if(editor.selectionHandles.onTouchEvent(event, false)) pressed = false;
							
							if(pressed && (activeMode==3 || activeMode==6) && pressedIndex == 1){
								// A granted cancel request returns early and leaves pressedIndex
								// and the label as they are.
								if(editor.pageOverlay.requestCancel())
									return eaten;
							}
							
							if(activeMode==3 || activeMode==6) editor.pageOverlay.stopRecording();
							if(pressedIndex == 1){
								if(activeMode!=3 && activeMode != 6)
									editor.superInvalidate((int)(handwriteRect.left - vx + editor.getScrollX()), (int)(handwriteRect.top -vy + editor.getScrollY()), (int)(handwriteRect.right - vx + editor.getScrollX() + 0.5F), (int)(handwriteRect.bottom -vy + editor.getScrollY() + 0.5F));
							}
							else editor.superInvalidate((int)(buttonRects[4].left - vx + editor.getScrollX()), (int)(buttonRects[4].top -vy + editor.getScrollY()), (int)(buttonRects[4].right - vx + editor.getScrollX() + 0.5F), (int)(buttonRects[4].bottom -vy + editor.getScrollY() + 0.5F));
							pressedIndex = 0;
							editor.contentView.hideLabel();
						}
						else if(pressedIndex == 1 && (activeMode==3 || activeMode==6))
							editor.pageOverlay.resumeRecording();
					}
				}
				else eaten = false;
			}
			else if(host.getMode()==2 && AppSettings.getInstance(null).inputMode !=4 && !editor.writeSession.isShowing()){
				if(act == MotionEvent.ACTION_DOWN){
					pressedIndex = 0;
					
					editor.pageOverlay.stopRecording();
					
					for(int i=0; i<5; i++){						
						if(buttonRects[i].contains((int)x,(int)y)){
							// Buttons with null labels show none. The backspace label is also
							// suppressed while the top menu of type 2200 is showing.
							if(labels!=null && labels[i]!=null && (i!=4 || (!host.getTopMenu().isShown() || host.getTopMenu().type != 2200)  )){
								editor.contentView.setDarkStyle((AppSettings.currentDoc!=null && AppSettings.currentDoc.isDark()));
								editor.contentView.showAt(editor, labels[i],
										buttonRects[i].centerX(),
										buttonRects[i].top, 
										vx, vy - AppSettings.applyWindowInsets(host)[1]);
							}
							pressed=true;
							actionDone=false;
							
							pressedIndex = (i+1);
							
							if(i==0) 
								editor.pageOverlay.prepareRecording();
							else editor.superInvalidate((int)(buttonRects[i].left - vx + editor.getScrollX()), (int)(buttonRects[i].top -vy + editor.getScrollY()), (int)(buttonRects[i].right - vx + editor.getScrollX() + 0.5F), (int)(buttonRects[i].bottom -vy + editor.getScrollY() + 0.5F));
							
							// Holding space (3) or backspace (5) schedules the first repeat after
							// 400 ms, and edit (2) or newline (4) after 520 ms. The handwrite
							// button (1) never repeats.
							if(pressedIndex >= 2)
								handler.sendMessageDelayed(handler.obtainMessage(2), pressedIndex==3 || pressedIndex==5 ? 400L : 520L);

							break;
						}
					}
					// A down outside every button leaves the event unconsumed unless an earlier
					// press is still pending.
					eaten = pressed;
				}
				else if(pressed){
					if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {						
						handler.removeMessages(2);
						pressed=false;
						if(pressedIndex > 0){
							editor.contentView.hideLabel();
							if(!actionDone){
								// Release actions: 1 finishes recording or opens the host menu, 3
								// inserts a space, 4 a newline, 5 deletes one character, and 2
								// opens settings or toggles the write session.
								if(pressedIndex == 1){
									if(editor.pageOverlay.finishRecording())
										return eaten;
									
									showHostMenu();
								}
								else{
									editor.superInvalidate((int)(buttonRects[pressedIndex-1].left - vx + editor.getScrollX()), (int)(buttonRects[pressedIndex-1].top -vy + editor.getScrollY()), (int)(buttonRects[pressedIndex-1].right - vx + editor.getScrollX() + 0.5F), (int)(buttonRects[pressedIndex-1].bottom -vy + editor.getScrollY() + 0.5F));
								
									if(pressedIndex == 3){	
										editor.menuHandler.insert(" ", false, true);
									}
									else if(pressedIndex == 5){
										host.getSelectionManager().lastText = null;
										host.getTopMenu().busy = true;
										editor.menuHandler.delete(1);
										host.getTopMenu().busy = false;
										
										if(editor.showRestoreTip(host.getSelectionManager().lastText, !AppSettings.getInstance(null).leftHand ? true : false))
											editor.contentView.restore();
									}else if(pressedIndex == 4) editor.menuHandler.insert("\n", false, true); 
									else if(pressedIndex == 2){
										// hwSettings
								    	if(host instanceof FiiNote && AppSettings.getInstance((Context)host).inputMode==0){
								    		((FiiNote)host).scrollView.open(R.layout.nest_menu_write_layout,true,true,null,false);
											new HandwriteSettingsPanel((FiiNote)host);
								    	}
								    	else
											editor.writeSession.toggle(); 
									}
								}
								
								// Runs only when the release performed its action, and is not
								// reached when a finished recording returned early.
								editor.pageOverlay.stopRecording();
							}							
						}
					} 
					else if (act == MotionEvent.ACTION_MOVE){
						// Leaving the held button cancels the repeat and the label. A granted
						// cancel on button 1 returns before that cleanup.
						if((pressedIndex > 0 && pressedIndex <= 5) && !buttonRects[pressedIndex-1].contains((int)x,(int)y)){
							handler.removeMessages(2);
							if(pressedIndex == 1){
								if(editor.pageOverlay.requestCancel())
									return eaten;
							}
							else editor.superInvalidate((int)(buttonRects[pressedIndex-1].left - vx + editor.getScrollX()), (int)(buttonRects[pressedIndex-1].top -vy + editor.getScrollY()), (int)(buttonRects[pressedIndex-1].right - vx + editor.getScrollX() + 0.5F), (int)(buttonRects[pressedIndex-1].bottom -vy + editor.getScrollY() + 0.5F));
							editor.pageOverlay.stopRecording();
							pressedIndex = 0;
							editor.contentView.hideLabel();
						}
						else if(pressedIndex == 1) editor.pageOverlay.resumeRecording();
					}
				}
				else eaten = false;
			}
			else eaten = pressed;
		}
				
		return eaten;
	}	
}
