/*
 * Draws and drives a pop-up menu anchored to the bottom of the view. The menu is 220dp wide with
 * 50dp rows: text labels on the left and a one-row-wide icon column on the right, mirrored to the
 * right edge in left-hand mode. setItemCount must run first, because it builds the paint and the
 * reminder label that onDraw relies on; until then onDraw draws nothing. dispatchTouchEvent maps
 * each touch to a cell index through itemAt and tracks the pressed cell in selectedIndex. On
 * release it hides the menu and runs the chosen action on the host, while the last left row
 * records audio for as long as it is held.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.AlarmPanel;
import com.selrara.fiinote.leftmenu.BackgroundMenu;
import com.selrara.fiinote.leftmenu.InsertMenuView;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.util.Calendar;
import java.util.Date;

public class AddMenu extends View {
	/**
	 * Number of rows; 6 adds a location row (hasLocation) and 5 omits it, which shifts every
	 * index-based action below.
	 */
	private int itemCount=5;

	private StaticLayout textLayout;
	private TextPaint textPaint=null;
	private Paint.FontMetrics fontMetrics=new Paint.FontMetrics();
	EditorHost host;
	/**
	 * Pressed cell: 0..itemCount-1 for left rows and itemCount..2*itemCount-1 for right-column
	 * icons. -1 means a touch outside the menu or a finished action, and -2 means no press is
	 * tracked (initial, dragged off or cancelled).
	 */
	private int selectedIndex=-2;
	private Drawable menuBackground;
	private RectF highlightRect=new RectF();
	private Drawable qrcodeIcon,theaterIcon,cameraIcon,mapIcon,todoIcon,pluginIcon,micIcon,clockIcon;
	/**
	 * The context must implement EditorHost or the cast throws; icons are loaded once here and
	 * only given bounds at draw time.
	 */
	public AddMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		host=(EditorHost)context;
		setClickable(true);
		setDrawingCacheEnabled(false);
		Resources res=((Context)host).getResources();
		qrcodeIcon=res.getDrawable(R.drawable.qrcode_w);
		theaterIcon=res.getDrawable(R.drawable.theater_w);
		cameraIcon=res.getDrawable(R.drawable.cam2_w);
		mapIcon=res.getDrawable(R.drawable.mapnav_w);
		todoIcon=res.getDrawable(R.drawable.todo_w);
		pluginIcon=res.getDrawable(R.drawable.plugin_w);
		micIcon=res.getDrawable(R.drawable.mic_w);
		clockIcon=res.getDrawable(R.drawable.clock_w);
	
	}
	// Row index under the touch; items of the right icon column are offset by itemCount.
	private int itemAt(MotionEvent e){
		final float w=getWidth();
		final float h=getHeight();
		final float menuWidth=(int)(220*AppSettings.density);
		final float menuHeightShown=(int)(50*AppSettings.density);
		int left,top,right;
		if(AppSettings.getInstance(null).leftHand)
			left=(int)(w-menuWidth);
		else
			left=0;
		top=(int)(h-itemCount*menuHeightShown);
		right=(int)(left+menuWidth);
		// Only the edge facing the screen interior is tested, so a touch beyond the outer screen
		// edge still maps to a row.
		if(e.getY()<top)return -1;
		if(AppSettings.getInstance(null).leftHand){
			if(e.getX()<left)return -1;
		}else{
			if(e.getX()>right)return -1;
		}
			
		// Example: density 2 gives 100px rows; with h=1000 and 5 rows top is 500, so y=720 gives
		// row 2, or 7 if x lies within the last 100px before right.
		int i=(int)((e.getY()-top)/menuHeightShown);
		if(e.getX()>right-menuHeightShown)i+=itemCount;
		return i;

	}
	/**
	 * Invalidates only the selected cell's rectangle, using the same geometry as itemAt and
	 * onDraw, so a highlight change does not redraw the whole menu.
	 */
	private void invalidateSelected(){
		if(selectedIndex==-1)return;
		final float w=getWidth();
		final float h=getHeight();
		final float menuWidth=(int)(220*AppSettings.density);
		final float menuHeightShown=(int)(50*AppSettings.density);
		int left,top,right;
		if(AppSettings.getInstance(null).leftHand)
			left=(int)(w-menuWidth);
		else
			left=0;
		top=(int)(h-itemCount*menuHeightShown);
		right=(int)(left+menuWidth);
		if(selectedIndex>=itemCount)
			invalidate((int)(right-menuHeightShown), top+(selectedIndex-itemCount)*(int)menuHeightShown,
					right,
					top+(selectedIndex-itemCount+1)*(int)menuHeightShown);
		else
			invalidate(left, top+(int)(selectedIndex*menuHeightShown),
					(int)(right-menuHeightShown), top+(int)((selectedIndex+1)*menuHeightShown));
	}
	/**
	 * Has no effect unless the host is the FiiNote activity. The reminder label becomes the
	 * generic prompt when the note has no active alarm, and the alarm's time and day for repeating
	 * or partially dated alarms. Otherwise it shows the time remaining until the next date.
	 */
	public final void setItemCount(int itemCount_){
		if(host instanceof FiiNote){
			((FiiNote)host).handler.sendEmptyMessageDelayed(8, 200);
			
			// Created once and shared by every label drawn in onDraw, which treats a null paint as
			// not yet set up.
			if(textPaint==null){
				textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setColor(Color.BLACK);
				textPaint.setTextSize(14*AppSettings.density);
				textPaint.getFontMetrics(fontMetrics);
			}
			this.itemCount=itemCount_;
			// An alarm is looked up only for notes in the notes section; the host's pendingNote
			// holds the note name only when one was found.
			Alarm alarm1=(host instanceof FiiNote && AppSettings.editorState!=null && NoteRegistry.isNotesSection(AppSettings.editorState.category))?AlarmStore.getInstance().getActiveAlarmById(AppSettings.editorState.noteName):null;
			((FiiNote)host).pendingNote=(alarm1!=null)?AppSettings.editorState.noteName:null;
			// The object-replacement character is the slot that the DrawableSpan below fills with
			// the clock icon.
			SpannableStringBuilder ssb=new SpannableStringBuilder("\ufffc ");
			CharSequence s;
			if(alarm1==null)
				s=((Context)host).getString(R.string.add_reminder_picker);
			else if(alarm1.repeatDays>0 || alarm1.month==-1 || alarm1.year==-1)
				s=alarm1.formatTimeWithDay((Context)host);
			else{
				Date next=alarm1.nextDate();
				s=next!=null?Alarm.describeRemaining((Context)host,next.getTime()-System.currentTimeMillis(),Color.BLACK,Color.BLUE):alarm1.formatTimeWithDay((Context)host);
			}
			ssb.append(s);
			ssb.setSpan(new DrawableSpan(clockIcon,0,-2), 0, 1,ssb.SPAN_EXCLUSIVE_EXCLUSIVE);
			final float menuWidth=(int)(220*AppSettings.density);
			final float menuHeightShown=(int)(50*AppSettings.density);
			// Laid out at the left column's width (menuWidth minus one row height) so wrapped text
			// stays clear of the icon column.
			textLayout=MyStaticLayout.newStaticLayout(ssb,textPaint,(int)(menuWidth-menuHeightShown),Layout.Alignment.ALIGN_NORMAL,1,1000*AppSettings.density,false,false);
			invalidate();
		}	
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every event is consumed while the menu is visible; a hidden menu returns false so
		// touches reach views beneath.
		boolean b=true;
		if(getVisibility()!=VISIBLE)
			return false;
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			selectedIndex=itemAt(event);
			// Pressing the last left row starts a fresh recording: any previous recording is
			// stopped before a new one is prepared.
			if(selectedIndex==itemCount-1 && (host instanceof FiiNote)){
				((FiiNote)host).editor.pageOverlay.stopRecording();
				((FiiNote)host).editor.pageOverlay.prepareRecording();
				((FiiNote)host).editor.invalidate();
			}
			invalidateSelected();
		}else if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			if(selectedIndex>=0){
				// Dragging off the record row asks the overlay to cancel, and stops outright if it
				// declines. selectedIndex is kept, so sliding back resumes recording. Dragging off
				// any other cell drops the press to -2, so release does nothing.
				if(selectedIndex!=itemAt(event)){
					if(selectedIndex==itemCount-1 && (host instanceof FiiNote)){
						if(!((FiiNote)host).editor.pageOverlay.requestCancel())
							((FiiNote)host).editor.pageOverlay.stopRecording();
					}else{
						invalidateSelected();
						selectedIndex=-2;
					}						
				}else{
					if(selectedIndex==itemCount-1 && (host instanceof FiiNote)){
						((FiiNote)host).editor.pageOverlay.resumeRecording();
					}
				}
			}
		}else if(event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP ){
			// Releasing the record row hides the menu and ends the event if finishRecording
			// succeeds. Otherwise recording stops, and selectedIndex -1 leaves the code below only
			// hiding the menu.
			if(selectedIndex==itemCount-1 && (host instanceof FiiNote)){
				setVisibility(INVISIBLE);
				selectedIndex=-1;
				if(((FiiNote)host).editor.pageOverlay.finishRecording())
					return b;
				((FiiNote)host).editor.pageOverlay.stopRecording();
			}
			if(event.getAction()==MotionEvent.ACTION_CANCEL){
				invalidateSelected();
				selectedIndex=-2;
			}
			else if(selectedIndex!=-2){
				setVisibility(INVISIBLE);
				
				if(selectedIndex!=-1){
					if(AppSettings.editorState!=null && host instanceof FiiNote){
						boolean hasLocation=itemCount==6;
						if(selectedIndex==0){//alarm
							View popupNest=((FiiNote)host).scrollView.inflate(R.layout.alarm_set, true, true, ((FiiNote)host).scrollView.host, false);
							boolean isExpired=false;
							Alarm alarm=null;
							// In the notes section the note's active alarm is edited, flagged
							// expired when it no longer matches the current calendar. Failing
							// that, a new alarm at the current time is tied to the note through
							// path. Elsewhere a new unattached alarm is used.
							if(host instanceof FiiNote && AppSettings.editorState!=null && NoteRegistry.isNotesSection(AppSettings.editorState.category)){
								alarm=(host instanceof FiiNote && AppSettings.editorState!=null && NoteRegistry.isNotesSection(AppSettings.editorState.category))?AlarmStore.getInstance().getActiveAlarmById(AppSettings.editorState.noteName):null;
								if(alarm==null){
									alarm=new Alarm(Calendar.getInstance(),false,AppSettings.getInstance((Context)host).ringMode,
											AppSettings.getInstance((Context)host).volumeEnabled,
											AppSettings.getInstance((Context)host).weekly,
											AppSettings.getInstance((Context)host).strict
											);
									alarm.path=AppSettings.editorState.noteName;
								}else{
									isExpired=!alarm.matchesCalendar(Calendar.getInstance());
								}
								
							}else{
								alarm=new Alarm(Calendar.getInstance(),false,AppSettings.getInstance((Context)host).ringMode,
										AppSettings.getInstance((Context)host).volumeEnabled,
										AppSettings.getInstance((Context)host).weekly,
										AppSettings.getInstance((Context)host).strict
										);
							}
							new AlarmPanel((Activity)host,popupNest,alarm,isExpired);
						
							
						}else if(selectedIndex==1 && hasLocation){//add location
							CommonUtils.saveAndRun((Context)host, new AddMenuDismissTask(this),true);
		
						}else if(hasLocation && selectedIndex==itemCount+1){
							CommonUtils.saveAndRun((Context)host, new AddMenuRefreshTask(this),true);
						}else if(selectedIndex==itemCount-4){
							CommonUtils.saveAndRun((Context)host, new AddMenuHideTask(this),true);
							
						}else if(selectedIndex==itemCount-3){//Background Menu
							((FiiNote)host).scrollView.inflate(R.layout.nest_menu_bg_layout, true, true, new AddMenuNestListener(this), false);
							new BackgroundMenu((FiiNote)host);
						}else if(selectedIndex==itemCount-2){

							host.getState().pasteFromClipboard();	
						}else if(selectedIndex!=itemCount-1){
							if(selectedIndex==itemCount){
								AttachmentHelper.showAttachMenu((FiiNote)host);
							}else if(selectedIndex==itemCount*2-4){
								if(host.getCursorPosition()==2 && AppSettings.getInstance((Context)null).handwriteMode!=4)
									AttachmentHelper.showAttachMenuFor((Activity)host, 4);
								else
									((FiiNote)host).touchZoom.onGestureCancel();
							}else if(selectedIndex==itemCount*2-3){
								((FiiNote)host).prepareInsert();
								((FiiNote)host).editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", new CheckboxSpan(0, null)),false, true);
							}else if(selectedIndex==itemCount*2-2){
								((FiiNote)host).scrollView.inflate(R.layout.nest_menu_smile_layout, true, true, null, false);
								new InsertMenuView((FiiNote)host);
							}else if(selectedIndex==itemCount*2-1){
								((FiiNote)host).toolbar.setExpanded(true);
							}
						}
					}
					
					// Reset so a later event without a new press cannot repeat the action.
					selectedIndex=-1;
				}
					
			}
		}
		
		return b;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setItemCount has built the paint and label layout.
		if(textPaint==null)return;
		int count=itemCount;
		// While the overlay state is non-negative only the record row is shown, alone at the
		// bottom, and the highlight is fixed to it.
		if(((FiiNote)host).editor.pageOverlay.state>=0)
			count=1;
		final float w=getWidth();
		final float h=getHeight();
		final float menuWidth=(int)(220*AppSettings.density);
		final float menuHeightShown=(int)(50*AppSettings.density);
		boolean hasLocation=(count==6);
		int left,top,right;
		if(AppSettings.getInstance(null).leftHand)
			left=(int)(w-menuWidth);
		else
			left=0;
		top=(int)(h-count*menuHeightShown);
		right=(int)(left+menuWidth);
		
		if(menuBackground==null)
			menuBackground=getContext().getResources().getDrawable(R.drawable.list_menu_bk);
		menuBackground.setBounds(left,top, right, (int)h);
		menuBackground.draw(canvas);
		if(selectedIndex>=0)
		{
			Paints.solidFillPaint.setColor(0xFFE3E3E3);
			if(count==1)
				highlightRect.set(left,top, (int)(right-menuHeightShown), (int)menuHeightShown+top);
			else if(selectedIndex<count)
				highlightRect.set(left, top+(int)(selectedIndex*menuHeightShown), (int)(right-menuHeightShown), top+(int)((selectedIndex+1)*menuHeightShown));
			else
				highlightRect.set((int)(right-menuHeightShown), top+(selectedIndex-count)*(int)menuHeightShown, right, top+(selectedIndex-count+1)*(int)menuHeightShown);
			canvas.drawRect(highlightRect, Paints.solidFillPaint);
		}
		Paints.hairlinePaint.setColor(0xFFF0F0F0);
		for(int i=1;i<count;i++)
			canvas.drawLine(left+3*AppSettings.density, top+i*menuHeightShown, right-menuHeightShown, top+i*menuHeightShown, Paints.hairlinePaint);
		canvas.drawLine(right-menuHeightShown, top+2*AppSettings.density, right-menuHeightShown, h-3*AppSettings.density, Paints.hairlinePaint);
		
		float paddingLeftRight=(int)(10*AppSettings.density);
		float paddingTop=0;
		float textCenterY;

		// btCount counts rows up from the bottom: the row drawn at h-btCount*row is row
		// count-btCount. With 5 rows, btCount 4 is row 1 (gallery) and btCount 1 is the record
		// row.
		int btCount=count-1;
		
		if(count>1){
			canvas.save();
			// Places the layout's top so its first line is centred in row 0; descent minus ascent
			// is the line height because ascent is negative.
			textCenterY=h-count*menuHeightShown+menuHeightShown/2-(fontMetrics.descent-fontMetrics.ascent)/2;
			canvas.translate(left+paddingLeftRight, textCenterY+paddingTop);
			textLayout.draw(canvas);
			canvas.restore();
			if(hasLocation){
				canvas.save();
				// Each label is clipped to its own left cell so long text cannot spill into
				// neighbouring rows or the icon column.
				canvas.clipRect(left,h-btCount*menuHeightShown,right-menuHeightShown, h-btCount*menuHeightShown+menuHeightShown);
				// A baseline at the row centre minus (descent+ascent)/2 centres the glyphs
				// vertically.
				canvas.drawText(((Context)host).getString(R.string.btn_add_location), left+paddingLeftRight, h-btCount*menuHeightShown+menuHeightShown/2-(fontMetrics.descent+fontMetrics.ascent)/2, textPaint);
				canvas.restore();
				btCount--;
			}
			canvas.save();
			canvas.clipRect(left,h-btCount*menuHeightShown,right-menuHeightShown, h-btCount*menuHeightShown+menuHeightShown);
			canvas.drawText(((Context)host).getString(R.string.gallery), left+paddingLeftRight, h-btCount*menuHeightShown+menuHeightShown/2-(fontMetrics.descent+fontMetrics.ascent)/2, textPaint);
			canvas.restore();
			btCount--;
			canvas.save();
			canvas.clipRect(left,h-btCount*menuHeightShown,right-menuHeightShown, h-btCount*menuHeightShown+menuHeightShown);
			canvas.drawText(((Context)host).getString(R.string.paper_background), left+paddingLeftRight, h-btCount*menuHeightShown+menuHeightShown/2-(fontMetrics.descent+fontMetrics.ascent)/2, textPaint);
			canvas.restore();
			btCount--;
			canvas.save();
			canvas.clipRect(left,h-btCount*menuHeightShown,right-menuHeightShown, h-btCount*menuHeightShown+menuHeightShown);
			String btnText;
			if(((FiiNote)host).hasClipboard){
				btnText=((Context)host).getString(android.R.string.paste)+"!";
				textPaint.setColor(Color.RED);	
			}else
				btnText=((Context)host).getString(android.R.string.paste);
			canvas.drawText(btnText, left+paddingLeftRight, h-btCount*menuHeightShown+menuHeightShown/2-(fontMetrics.descent+fontMetrics.ascent)/2, textPaint);
			// Restores black because textPaint is shared by every label and by the next draw.
			textPaint.setColor(Color.BLACK);
			canvas.restore();
			btCount--;
		}else
			btCount=1;
		canvas.save();
		canvas.clipRect(left,h-btCount*menuHeightShown,right-menuHeightShown, h-btCount*menuHeightShown+menuHeightShown);
		canvas.drawText(((Context)host).getString(R.string.hold_to_record)+" ...", left+paddingLeftRight, h-btCount*menuHeightShown+menuHeightShown/2-(fontMetrics.descent+fontMetrics.ascent)/2, textPaint);
		canvas.restore();
		
		
		int xMargin=(int)(8*AppSettings.density);
		// Icons are 16dp squares centred in the right column; cy steps down one row per icon,
		// matching the right-column indices handled on release.
		int cx=(int)(right-menuHeightShown/2);
		int cy=(int)(top+menuHeightShown/2);
		if(count>1){
			Drawable ic;
			qrcodeIcon.setBounds(cx-xMargin, cy-xMargin, cx+xMargin, cy+xMargin);
			qrcodeIcon.draw(canvas);
			cy+=menuHeightShown;
			if(hasLocation){
				mapIcon.setBounds(cx-xMargin, cy-xMargin, cx+xMargin, cy+xMargin);
				mapIcon.draw(canvas);
				cy+=menuHeightShown;
			}
			// The same condition picks the action in dispatchTouchEvent, so icon and behaviour
			// stay in step.
			if(host.getCursorPosition()==2 && AppSettings.getInstance(null).handwriteMode!=4){
				ic=cameraIcon;
			}else{
				ic=theaterIcon;			
			}
			ic.setBounds(cx-xMargin, cy-xMargin, cx+xMargin, cy+xMargin);
			ic.draw(canvas);
			cy+=menuHeightShown;
			todoIcon.setBounds(cx-xMargin, cy-xMargin, cx+xMargin, cy+xMargin);
			todoIcon.draw(canvas);
			cy+=menuHeightShown;
			pluginIcon.setBounds(cx-xMargin, cy-xMargin, cx+xMargin, cy+xMargin);
			pluginIcon.draw(canvas);
			cy+=menuHeightShown;
			
		}
		// The mic icon lands in the last row, or in the only row when count is 1.
		micIcon.setBounds(cx-xMargin, cy-xMargin, cx+xMargin, cy+xMargin);
		micIcon.draw(canvas);
	}
	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
		// A mouse over the menu always shows the arrow pointer.
		return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
	}
}
