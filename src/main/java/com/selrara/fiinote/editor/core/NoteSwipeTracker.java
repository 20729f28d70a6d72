/*
 * Turns horizontal finger drags on a note page into page navigation. onTouch records the start
 * point on ACTION_DOWN and looks up the neighbouring pages. On each move it either slides the
 * section panel in from the left edge, jumps home when there is no previous page, or scrolls the
 * page view. On release it flings to the previous or next page, or reloads the current one. lastX
 * doubles as the gesture flag, with Integer.MIN_VALUE meaning no gesture, and isTracking and
 * cancel read and reset it. draw paints the cached paper bitmap and the loading text onto the
 * editor canvas.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Tracks horizontal swipe gestures for page navigation in note view.
 * Handles edge-swipe reveal of the section panel, page scroll offsets,
 * velocity-based page navigation, and navigation-to-home gestures.
 */
public final class NoteSwipeTracker {

	private final Editor editor;

	final FiiNote note;

	/**
	 * Last raw X seen in the current gesture; Integer.MIN_VALUE means no gesture is being
	 * followed, and move or up events are then ignored.
	 */
	private int lastX = Integer.MIN_VALUE;
	private int startX;
	private int startY;
	private boolean fromEdge;
	/**
	 * True while the finger stays within touch slop of the start point; a release while it is
	 * still true changes nothing.
	 */
	private boolean tracking;

	/**
	 * True once a left-edge drag has opened the section category bar, so the release must either
	 * keep it shown or hide it.
	 */
	private boolean revealing;
	/**
	 * Set once home navigation has been started, so the remaining moves of the same gesture do
	 * nothing.
	 */
	private boolean edgeSwipeStarted;

	/**
	 * Allows the next page to be created mid-swipe; only set when there is no next page and the
	 * page, store and template permit adding one.
	 */
	private boolean prefetch;
	/**
	 * Pointer whose X velocity is read on release.
	 */
	private int pointerId;

	
	/**
	 * Draws the loading prompt with the shared metrics paint, whose colour and alignment it
	 * overwrites. The baseline centres the text in a 55dp band that ends at height. The inset is
	 * 84dp when topAsPrevious is set, else 8dp, measured from the left or the right edge depending
	 * on textAlignLeft.
	 */
	public static void drawLoadingText(Context ctx,Canvas c,int x,int y,int width,int height,int color,boolean topAsPrevious) {
		
		Paint paint=Paints.metricsTextPaint;
		paint.setColor(color);
		float textY = height+(-(int)(55 * AppSettings.density)-Paints.metrics.descent-Paints.metrics.ascent)/2f;
		float textX;
		if(topAsPrevious){
			textX = 84 * AppSettings.density;
		}else{
			textX = 8 * AppSettings.density;
		}
		
		if(AppSettings.getInstance(null).textAlignLeft){
			paint.setTextAlign(Paint.Align.LEFT);
			c.drawText(ctx.getString(R.string.prompt_loading),x+textX,y+textY,paint);
		}else{
			paint.setTextAlign(Paint.Align.RIGHT);
			c.drawText(ctx.getString(R.string.prompt_loading),x+width-textX,y+textY,paint);
		}
	}

	/**
	 * @param note the FiiNote instance
	 */
	public NoteSwipeTracker(FiiNote note,Editor editor) {
		this.note = note;
		this.editor=editor;
	}

	/**
	 * Reloads the current page now, or, while the page scroller is still running, hands the reload
	 * to its finish action so it runs after the scroll ends.
	 */
	private void reloadPage() {
		Runnable r = new ReloadRunnable(this);
		if (!note.scrollView.scroller.isFinished()) {
			note.scrollView.setFinishAction(r);
		} else {
			r.run();
		}
	}

	/**
	 * Renders the paper texture, using the renderer's cached bitmap when a paper style is set,
	 * and the optional loading indicator onto {@code canvas}.
	 */
	public final void draw(Canvas canvas) {
		if(editor.renderer.cacheBitmap!=null){
			NoteDocument d=AppSettings.currentNote;
			if(d!=null){
				// The paper is painted into the cached bitmap once and reused for as long as
				// paperDrawn stays true.
				if(!AppSettings.paperDrawn){
					editor.renderer.cacheBitmap.eraseColor(Color.TRANSPARENT);
					Canvas hh=new Canvas(editor.renderer.cacheBitmap);
					PageRenderer.drawNotePage(note, BrushRegistry.DEFAULT_INSTANCE,d,hh);
					AppSettings.paperDrawn=true;
				}
				// Places the bitmap at the editor's scroll offset plus a fixed 14dp horizontal
				// inset.
				editor.transform.setTranslate(14*AppSettings.density+editor.getScrollX(), editor.getScrollY());
				canvas.drawBitmap(editor.renderer.cacheBitmap, editor.transform, Paints.blurPaint);

				if(note.showLoading){					
					// Text colour is nightForeground for indented notes, else black; the wider
					// inset is dropped in mode 6, in mode -1 after mode 6, with no section, or in
					// the trash section.
					drawLoadingText(note, canvas, editor.getScrollX(), editor.getScrollY(), editor.getWidth(), editor.getHeight(), d.isParagraphIndented()?AppSettings.getInstance(null).nightForeground:Color.BLACK,note.mode==6||note.mode== -1&&note.lastMode==6||AppSettings.currentSection==null||NoteRegistry.isTrashSection(AppSettings.currentSection)?false:true);
				}
				return;
			}
		}
		// Without a cached bitmap or a current note, only the loading text is drawn, in the
		// default foreground colour.
		if(note.showLoading){					
			drawLoadingText(note, canvas, editor.getScrollX(), editor.getScrollY(), editor.getWidth(), editor.getHeight(), Paints.colorFg,note.mode==6||note.mode== -1&&note.lastMode==6||AppSettings.currentSection==null||NoteRegistry.isTrashSection(AppSettings.currentSection)?false:true);
		}
	}

	/**
	 * Processes a touch event for horizontal swipe page navigation.
	 * Handles edge-swipe section reveal, page scroll, velocity-based
	 * page turning, and back-to-home gestures.
	 */
	public final void onTouch(MotionEvent ev) {
		int x=(int)ev.getRawX();
		int y=(int)ev.getRawY();
		NotebookManager s;
		String tagnote;
		int a=ev.getAction();
		if (a == MotionEvent.ACTION_DOWN) {
			
			note.touchState.swiping=false;
			
			// While picking, or while the scroller is still moving, lastX is set to MIN_VALUE so
			// the whole gesture is ignored.
			if (note.isPicking()) {
				lastX = Integer.MIN_VALUE;
			} else if (note.scrollView.scroller.isFinished() && AppSettings.currentPage != null) {
				// Neighbouring pages are looked up once here, so that move and up can test them
				// directly.
				note.touchState.swiping=true;
				
				pointerId=MotionEventCompat.getPointerId(ev, 0);
				tracking = true;
				s = NoteRegistry.storeOf(AppSettings.currentSection);
				tagnote = NoteRegistry.stripSection(AppSettings.currentSection);
				AppSettings.nextPage = s.findPage(AppSettings.currentPage.noteName,false, 1);
				AppSettings.prevPage = s.findPrevPage(AppSettings.currentPage.noteName,false, 1);
				AppSettings.pendingPage=null;
				AppSettings.pendingLink=null;
				prefetch = false;
				
				if (note.lastMode != 6 && AppSettings.nextPage == null&&!AppSettings.currentPage.isLocked()&&s==NoteRegistry.getNotesStore()&&!NoteRegistry.isTagKey(tagnote)&&!TemplateManager.getInstance().findTemplate(null,s.getTagNote(tagnote)).protectedFlag) {
					prefetch = true;;
				}
				note.scrollView.showMenu(0,false,false, null, false);
				lastX = x;
				startX=x;
				startY=y;
				revealing = false;
				edgeSwipeStarted = false;
				// The edge test uses the view-relative getX (within 18dp of the left edge), while
				// the rest of the gesture compares raw screen coordinates.
				fromEdge=ev.getX()<18*AppSettings.density;
			} else {
				lastX = Integer.MIN_VALUE; 
			}
		} else if (lastX != Integer.MIN_VALUE) {
			if (a == MotionEvent.ACTION_MOVE) {
			
				if(tracking){
					// Once either axis passes touch slop, tracking is cleared and stays cleared
					// for the rest of this gesture.
					if(Math.abs(x-startX)>AppSettings.touchSlop||Math.abs(y-startY)>AppSettings.touchSlop)tracking=false;
				}
				
				if (!tracking) {
					if(fromEdge&&x>startX){
						note.scrollView.stopScroll();
						if(!revealing){
							revealing=true;
							note.sidePanel.showCategory(AppSettings.currentSection, true);
							note.sidePanel.categoryMask.setVisibility(View.VISIBLE);	
						}
						// The reveal is clamped to the bar width; for example, a 300px bar dragged
						// 150px scrolls to 150 and gets a mask alpha of 150/300*144 = 72.
						int h=x-startX;
						if(h>note.sidePanel.categoryBar.getWidth())h=note.sidePanel.categoryBar.getWidth();
						
						note.sidePanel.categoryBar.scrollTo(note.sidePanel.categoryBar.getWidth()-h, 0);
						note.sidePanel.categoryMask.setBackgroundColor(CommonUtils.withAlpha((int) ((float)h / note.sidePanel.categoryBar.getWidth() * 144.0F),Color.BLACK));
					}else if(edgeSwipeStarted){
						
					}else if (AppSettings.prevPage == null && x > startX + AppSettings.touchSlop * 2) {
						// With no previous page, a right drag past twice the slop goes home
						// instead of scrolling; edgeSwipeStarted then swallows the later moves.
						edgeSwipeStarted=true;
						CommonUtils.saveAndRun(note,new HomeNavigator(this),true);
					} else {
						
						// Left drags scroll one-to-one and right drags at half speed: moving 10px
						// right gives delta -10, halved to -5.
						int delta = lastX - x;
						if (delta < 0)delta /= 2;
						note.scrollView.scrollBy(delta, 0);
						lastX = x;
						
						// load the next page in advance once the swipe goes far enough
						if(prefetch&&AppSettings.nextPage==null){
							// After a 60dp leftward drag, prefetch is cleared first, so updatePage
							// runs at most once per gesture.
							if(x<startX-60*AppSettings.density){
								prefetch=false;
								s = NoteRegistry.storeOf(AppSettings.currentSection);
								tagnote=NoteRegistry.stripSection(AppSettings.currentSection);
								AppSettings.nextPage=s.updatePage(note,tagnote,null, 0);
							}
						}		
					}
				}
			} else if (a == MotionEvent.ACTION_UP||a==MotionEvent.ACTION_CANCEL) {
				// Clearing lastX here makes the following moves ignored until the next down.
				lastX = Integer.MIN_VALUE;
				note.touchState.swiping=false;
				if(!tracking){
					if(x>startX&&revealing){
						VelocityTracker vt=AppSettings.velocityTracker;
						vt.computeCurrentVelocity(1000, AppSettings.maxFlingVelocity);
						int vx = (int) VelocityTrackerCompat.getXVelocity(vt, pointerId);
						
						// The panel stays open past half its width, or past 25*touchScale px at
						// more than 400*touchScale px/s; with touchScale 2, a 60px drag at 900px/s
						// opens it.
						if(x-startX>note.sidePanel.categoryBar.getWidth()/2||x-startX>(int)(AppSettings.touchScale*25)&&vx>(int)(AppSettings.touchScale*400)){
							revealing=false;
							note.sidePanel.categoryMask.setVisibility(View.INVISIBLE);
							
							note.sidePanel.showBar(true);
							lastX = Integer.MIN_VALUE;
							return;
						}
					
					}
					// If it is not kept, the partly revealed panel slides back and the release is
					// handled as a page swipe.
					if(revealing){
						revealing=false;
						note.sidePanel.hideBar(true);
					}
				
					VelocityTracker vt=AppSettings.velocityTracker;
					vt.computeCurrentVelocity(1000, AppSettings.maxFlingVelocity);
					int vx = (int) VelocityTrackerCompat.getXVelocity(vt, pointerId);
					// A fling needs both a net drag above 25*touchScale px and a speed above
					// 400*touchScale px/s.
					if (Math.abs(x-startX) > (int)(AppSettings.touchScale*25)&& Math.abs(vx) > (int)(AppSettings.touchScale*400)) {
	                    //if fling...
	                    int deltaX=(int) (x-startX);
						// The page turns only when the velocity agrees with the drag direction and
						// that neighbour exists; otherwise reloadPage snaps the view back.
						if (deltaX > 0) {
	                        // swipe right: previous page
	                        if (vx > 0&&AppSettings.prevPage != null) {										
								note.showPrevPage(AppSettings.prevPage, vx);
							} else {
	                            // no previous page, force a reset
								reloadPage();
				                editor.invalidate();
							}
	                    } else {
	                        // swipe left: next page
	                        if (vx < 0&&AppSettings.nextPage != null) {										
								note.showNextPage(AppSettings.nextPage, vx);
							} else {
								reloadPage();
				                editor.invalidate();
							}
	                    }
	                } else {
	                    // A slow drag turns the page only beyond a third of the screen; on a
	                    // 1080px screen the finger must move more than 360px.
	                    if(Math.abs(x-startX)>AppSettings.screenWidth/3){
	                    	if (x > startX&&AppSettings.prevPage != null) {										
								note.showPrevPage(AppSettings.prevPage, vx);
							}else if (x<startX&&AppSettings.nextPage != null) {										
								note.showNextPage(AppSettings.nextPage, vx);
							}else{
								reloadPage();
				                editor.invalidate();
							}
	                    }else{
	                    	reloadPage();
			                editor.invalidate();
	                    }
	                }
					note.scrollView.invalidate();
				}
			}
		}
	}

	/** Returns true if the user is currently tracking a horizontal swipe gesture. */
	public final boolean isTracking(){
		// True from an accepted ACTION_DOWN until up, cancel or cancel(), including before the
		// finger leaves touch slop.
		return lastX!=Integer.MIN_VALUE;
	}
	
	/**
	 * Aborts a gesture in progress without turning a page: it stops the scroller, turns prefetch
	 * off and hides a partly revealed panel.
	 */
	public final void cancel(){
		if(lastX != Integer.MIN_VALUE){
			note.touchState.swiping=false;
			tracking=true;
			lastX = Integer.MIN_VALUE;
			note.scrollView.stopScroll();
			prefetch=false;
			if(revealing){
				revealing=false;
				note.sidePanel.hideBar(false);
			}
		}
	}
}
