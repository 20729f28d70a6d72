/*
 * Shows a single image or text attachment of a note full screen, scaled to fit. It supports pinch
 * and double-tap zoom, swiping to the neighbouring item or page, and a flip animation on open and
 * close. showItem sets the current note and item and finds both neighbours with prepareLeftPage
 * and prepareRightPage. onDraw paints the current item, plus the neighbour being dragged in, and
 * loads that neighbour lazily. dispatchTouchEvent sorts each gesture into a tap, a scroll, a page
 * swipe or a button press; a finished swipe runs through slideToPage, switchToPage and
 * applyLoadedNote to swap items. exitWithAction hands control back to the editor and clears the
 * view's state. Loading progress is shared with other code through the static fields
 * AppSettings.pendingKey, AppSettings.loadedNote and AppSettings.velocityTracker.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.dispatch.PageLoader;
import com.selrara.fiinote.dlg.CaptureDialog;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.ThumbnailBitmap;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ItemRenderer;
import com.gartabex.freenote.R;

import java.io.File;

public class PicView extends PicBaseView {
	
	/**
	 * Path passed to AttachmentHelper.showTextResult by menu item 35; cancelPendingActions resets
	 * it to null.
	 */
	String lastPath;
	
	/**
	 * Background task cancelled, without interrupting, by cancelPendingActions.
	 */
	transient BarcodeDecodeTask renderTask;
	
	/**
	 * True from switchToPage until the new item is applied; while set, onDraw paints pendingItem
	 * and touches only detect taps.
	 */
	boolean switchingPage;
	
	/**
	 * Fit scale of pendingItem, used to draw it during a page switch.
	 */
	float transitionScale;
	
	/**
	 * False while the open or close flip animation runs; touches are ignored until onDraw finishes
	 * the open animation and sets it.
	 */
	public boolean ready;
	
	/**
	 * Set when switchToPage must load the target asynchronously; exitWithAction then opens the
	 * page through the notebook instead of switching editor mode in place.
	 */
	boolean awaitingLoad;
	
	private int pointerId;
	
	/**
	 * True when a down arrives while the single-tap message 3 is still queued, that is, within 180
	 * ms of the previous tap's up.
	 */
	private boolean doubleTap;
	
	/**
	 * When true, horizontal drags move lastScrollX to reveal a neighbour instead of scrolling the
	 * zoomed item.
	 */
	private boolean pageSwipe;
	
	/**
	 * Set once a drag is recognised as a scroll of the zoomed content, either vertical or
	 * horizontal away from an edge, which rules out a page swipe for that gesture.
	 */
	private boolean scrolling2;
	
	/**
	 * With atRightEdge, records at touch down whether the content was already scrolled fully to
	 * that side, so a drag past the edge turns into a page swipe.
	 */
	private boolean atLeftEdge;
	
	private boolean atRightEdge;
	
	/**
	 * True while the gesture can still be a tap; it is cleared once movement exceeds
	 * AppSettings.touchSlop or a scroll starts.
	 */
	private boolean tapPending;
	
	private boolean editLocked;
	
	private int downX, downY;
	
	/**
	 * lastX is set to Integer.MIN_VALUE as a marker to ignore the rest of the current gesture.
	 */
	private int lastX, lastY;
	
	private Drawable gotoIcon;
	private Drawable menuIcon;
	private Drawable createIcon;
	
	/**
	 * Button press state: 0 none, 1 the left button (moreButtonRect), 2 the right button
	 * (actionButtonRect), -1 pressed but slid off, so the up does nothing.
	 */
	private int pressedButton;
	
	/**
	 * Hit rectangles are rebuilt in onDraw in scrolled coordinates; touch tests add getScrollX and
	 * getScrollY to the event position to match.
	 */
	private Rect moreButtonRect = new Rect();
	private Rect actionButtonRect = new Rect();
	
	/**
	 * True while a finger is down on scrollable content; onDraw uses it to choose the plain draw3
	 * path over drawAbove.
	 */
	boolean touchActive = false;

	ContextMenu contextMenu;
	
	/**
	 * Item drawn in place of the current one while switchingPage is set.
	 */
	ItemRenderer pendingItem;
	
	final FiiNote host;
	
	/**
	 * Item shown now; it is either an Element (an image, or a group holding one) or an
	 * AttachmentSpan from the note text. Null means nothing to draw.
	 */
	ItemRenderer currentItem;
	
	NoteDocument currentNote;
	
	private Camera flipCamera = new Camera();
	
	private float centerX;
	
	/**
	 * Direction of the flip animation: false opens (rotation 270 to 360), true closes (360 to
	 * 270), and when it ends onDraw exits the viewer.
	 */
	private boolean curlForward;
	
	private long animStartTime;
	
	private long animDuration;
	
	/**
	 * Scale that fits currentItem on screen, min(screenWidth / w, height / h), where w and h are
	 * getPaddingLeft and getPaddingTop. For example, 1080x1800 with a 2160x1800 item gives
	 * min(0.5, 1.0) = 0.5. The user zoom in scale multiplies it.
	 */
	float pageScale;
	
	/**
	 * Time the animated media started, recorded the first time it is drawn and reset to 0 by
	 * releaseCache.
	 */
	long cacheTime;
	
	/**
	 * Handle from MediaDrawer.decodeImage for the animated current item; it must be released
	 * through releaseCache whenever the current item changes.
	 */
	Object cacheKey;
	
	/**
	 * Neighbouring notebook page to the left, set only when no item to the left exists inside the
	 * current note. onDraw loads it on demand and then replaces it with leftItem.
	 */
	NoteEntry leftPage;
	
	ItemRenderer leftItem;
	
	/**
	 * Note owning pendingItem during a switch: leftNote or rightNote depending on direction.
	 */
	NoteDocument adjacentNote;
	
	/**
	 * Fit scale of leftItem, computed like pageScale.
	 */
	float leftScale;
	
	float rightScale;
	
	NoteEntry rightPage;
	
	ItemRenderer rightItem;
	
	/**
	 * Title key of the neighbour image whose file load has already been enqueued, so onDraw
	 * requests it once and shows loading text on later frames.
	 */
	String pendingKey;
	
	/**
	 * leftNote and rightNote are the notes that own leftItem and rightItem. They equal currentNote
	 * for neighbours within the same note and differ for neighbours loaded from another page.
	 */
	NoteDocument leftNote;
	
	NoteDocument rightNote;
	
	/**
	 * The context must be a FiiNote; it serves as host for mode switches, menus and drawing, and
	 * the three bottom bar icons are loaded from its resources.
	 */
	public PicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		host = (FiiNote)context;
		gotoIcon = host.getResources().getDrawable(R.drawable.goto_b);
		menuIcon = host.getResources().getDrawable(R.drawable.menu_b);
		createIcon = host.getResources().getDrawable(R.drawable.create_b);
	}
	
	/**
	 * Drops the last path, the queued context menu task and any running background task, so a
	 * closed menu leaves nothing running behind it.
	 */
	private void cancelPendingActions(View v) {
		lastPath = null;
		v.removeCallbacks(contextMenuTask);
		if(renderTask != null){
			renderTask.cancel(false);
			renderTask = null;
		}
	}
	
	/**
	 * Makes a freshly loaded note current. With isNext it picks the last item, trying attachment
	 * spans from the end and then elements from the tail; otherwise it picks the first element
	 * from the head, then the first span. In a note, elements come before attachment spans. If
	 * nothing qualifies, the old note and item stay and the neighbour in the travel direction is
	 * cleared. Otherwise the old note becomes the opposite neighbour and the far side is
	 * recomputed.
	 */
	static void applyLoadedNote(PicView view, NoteDocument document, boolean isNext) {
		view.switchingPage = false;
		NoteDocument oldNote = view.currentNote;
		ItemRenderer oldItem = view.currentItem;
		float oldScale = view.pageScale;
		view.currentNote = document;
		view.currentItem = null;
		// The previous item's animated media must stop before any new item is chosen.
		view.releaseCache();
		if(isNext){
			if(view.currentNote.text != null){
				AttachmentSpan[] ass = view.currentNote.text.getSpans(0, view.currentNote.text.length(), AttachmentSpan.class);
				for(int k = ass.length - 1; k >= 0; k--){
					File fn = ass[k].getFile(view.currentNote);
					if(fn != null && fn.exists()){
						view.currentItem = ass[k];
						view.releaseCache();
						// Span fit scale; getPaddingLeft and getPaddingTop act as the span's width
						// and height here, as in the other fit formulas.
						view.pageScale = Math.min((float)AppSettings.screenWidth / ass[k].getPaddingLeft(), (float)view.getHeight() / ass[k].getPaddingTop());
						break;
					}
				}
			}
			if(view.currentItem == null){
				// Empty loop body: tryShowItem sets currentItem and pageScale itself and returns
				// true on the first element that qualifies.
				for(Element e = (Element)view.currentNote.document.tail; e != null && !view.tryShowItem(e); e = (Element)e.prev){}
			}
		}else{
			for(Element e = (Element)view.currentNote.document.head; e != null && !view.tryShowItem(e); e = (Element)e.next){}
			if(view.currentItem == null && view.currentNote.text != null){
				AttachmentSpan[] ass = view.currentNote.text.getSpans(0, view.currentNote.text.length(), AttachmentSpan.class);
				for(int k = 0; k < ass.length; k++){
					File fn = ass[k].getFile(view.currentNote);
					if(fn != null && fn.exists()){
						view.currentItem = ass[k];
						view.releaseCache();
						view.pageScale = Math.min((float)AppSettings.screenWidth / ass[k].getPaddingLeft(), (float)view.getHeight() / ass[k].getPaddingTop());
						break;
					}
				}
			}
		}
		if(view.currentItem == null){
			// Nothing to show on the loaded note, stay on the previous item
			view.currentNote = oldNote;
			view.currentItem = oldItem;
			view.releaseCache();
			if(isNext){
				view.leftNote = null;
				view.leftPage = null;
				view.leftItem = null;
			}else{
				view.rightNote = null;
				view.rightPage = null;
				view.rightItem = null;
			}
		}else if(isNext){
			view.rightNote = oldNote;
			// The old item is kept as the right neighbour only if its note is still found in the
			// current notebook.
			view.rightPage = NoteRegistry.storeOf(AppSettings.currentBook).findEntry(oldNote.noteName);
			view.rightItem = view.rightPage != null ? oldItem : null;
			view.rightScale = oldScale;
			view.prepareLeftPage();
		}else{
			view.leftNote = oldNote;
			view.leftPage = NoteRegistry.storeOf(AppSettings.currentBook).findEntry(oldNote.noteName);
			view.leftItem = view.leftPage == null ? null : oldItem;
			view.leftScale = oldScale;
			view.prepareRightPage();
		}
		// Every swap resets the zoom, scroll position and swipe offset, so the new item starts
		// fitted and centred.
		view.resetScrollState();
		view.scale = 1.0f;
		view.pinned = false;
		view.touchActive = false;
		view.scrollTo(0, 0);
		view.invalidate();
	}
	
	/**
	 * Fills the long-press menu for the current item. Edit is offered only for elements and crop
	 * only for image elements; share, save and a mode entry labelled by buildArrowText are always
	 * offered. After 500 ms contextMenuTask runs against the menu kept in contextMenu.
	 */
	public final void buildContextMenu(ContextMenu menu) {
		if(currentItem != null){
			if(currentItem != null && currentItem instanceof Element)
				menu.add(0, 32, 0, R.string.edit);
			if(currentItem != null && currentItem instanceof ImageElement)
				menu.add(0, 47, 0, R.string.crop);
			menu.add(0, 33, 0, R.string.share_to);
			menu.add(0, 34, 0, R.string.save);
			menu.add(0, 36, 0, MenuScrollView.buildArrowText(host, currentItem == null || !(currentItem instanceof Element)));
			contextMenu = menu;
			cancelPendingActions(this);
			if(currentItem != null)
				postDelayed(contextMenuTask, 500L);
		}
	}
	
	/**
	 * Completes a swipe. With no preloaded item, the target page is enqueued to PageLoader and
	 * LoadResultListener is notified when it is ready. If a preloaded item exists but its note is
	 * unknown, the neighbour is cleared and the view snaps back. Otherwise ImageCache is asked to
	 * prepare pendingItem and LoadCompletionListener finishes the switch.
	 */
	final void switchToPage(NoteEntry targetPage, ItemRenderer preloadedItem, float targetScale, boolean isNext) {
		// isNext moves toward the left neighbour, so its note becomes adjacentNote.
		if(isNext)
			adjacentNote = leftNote;
		else
			adjacentNote = rightNote;
		pendingItem = preloadedItem;
		transitionScale = targetScale;
		switchingPage = true;
		if(preloadedItem == null){
			awaitingLoad = true;
			PageLoader.enqueue(host.displayIndex, targetPage, isNext, new LoadResultListener(this, targetPage), currentItem != null ? currentItem.getTitle() : null);
		}else if(adjacentNote == null){
			switchingPage = false;
			if(isNext){
				leftNote = null;
				leftPage = null;
				leftItem = null;
			}else{
				rightNote = null;
				rightPage = null;
				rightItem = null;
			}
			resetScrollState();
			scale = 1.0f;
			pinned = false;
			touchActive = false;
			super.scrollTo(0, 0);
			invalidate();
		}else{
			ImageCache.getInstance().submit(0, "", "", 0, 0L, 0, false, null, -1, "", -1, false, new LoadCompletionListener(this, pendingItem, isNext), 0L, 3, currentItem != null ? currentItem.getTitle() : null);
		}
	}
	
	/**
	 * Finds what a rightward swipe reveals. From a span it searches earlier spans with an existing
	 * file. Otherwise, or if none is found, it searches elements backward from the one before the
	 * current element, or from the tail when the current item is a span. If the note has nothing
	 * earlier, it falls back to the previous notebook page.
	 */
	final void prepareLeftPage() {
		if(currentNote == null)
			return;
		leftItem = null;
		leftPage = null;
		leftNote = null;
		if(currentItem != null && currentItem instanceof AttachmentSpan){//找当前文本页
			if(currentNote.text != null){
				AttachmentSpan[] ass = currentNote.text.getSpans(0, currentNote.text.length(), AttachmentSpan.class);
				int k = ass.length - 1;
				for(; k>= 0; k--)
					if(ass[k] == currentItem)
						break;
				// Starts one before the current span. If the current span is not in the array, k
				// ends at -1 and the search is skipped.
				for(--k; k >= 0; k--){
					File fn = ass[k].getFile(currentNote);
					if(fn != null && fn.exists()){
						leftNote = currentNote;
						leftItem = ass[k];
						leftScale = Math.min((float)AppSettings.screenWidth / ass[k].getPaddingLeft(), 
								(float)getHeight() / ass[k].getPaddingTop());
						break;
					}
				}
			}
		}
		if(currentItem != null && leftItem == null) {
			// Qualifying images are those of type 9, found directly or inside a type 60 group
			// through findImage; they need a source, a nonzero width and bounds, no video MIME
			// type and an existing file. The group itself, not its image, is stored as the item.
			for(Element e = currentItem instanceof Element ? (Element)((Element)currentItem).prev : (Element)currentNote.document.tail; e != null; e = (Element)e.prev){
				Element f = e;
				if(e.type == 60){
					f = ((GroupElement)e).findImage();
					if(f == null)
						continue;
				}
				if(f.type == 9 && ((ImageElement)f).source != null && ((ImageElement)f).width != 0 && f.bounds.width() != 0 && f.bounds.height() != 0){
					String mt = CommonUtils.getMimeType(((ImageElement)f).getTitle());
					if((mt == null || !mt.startsWith("video")) && ((ImageElement)f).getFile(currentNote).exists()){
						leftNote = currentNote;
						leftItem = (ItemRenderer)e;
						leftScale = Math.min((float)AppSettings.screenWidth / leftItem.getPaddingLeft(), 
								(float)getHeight() / leftItem.getPaddingTop());
						break;
					}
				}
			}
		}
		if(leftItem == null){
			NotebookManager store = NoteRegistry.storeOf(AppSettings.currentBook);
			NoteRegistry.stripSection(AppSettings.currentBook);
			leftPage = store.findPrevPage(currentNote.noteName, true, 1);
		}
	}
	
	/**
	 * Mirror of prepareLeftPage for leftward swipes. From an element it searches later elements,
	 * then attachment spans from the first. From a span it searches only the spans after it. If
	 * neither finds anything, it takes the next notebook page.
	 */
	final void prepareRightPage() {
		if(currentNote == null)
			return;
		rightItem = null;
		rightPage = null;
		rightNote = null;
		if(currentItem != null && currentItem instanceof Element){//找当前文档页
			for(Element e = (Element)((Element)currentItem).next; e != null; e = (Element)e.next){
				Element f = e;
				if(e.type == 60){
					f = ((GroupElement)e).findImage();
					if(f == null)
						continue;
				}
				if(f.type == 9 && ((ImageElement)f).source != null && ((ImageElement)f).width != 0 && f.bounds.width() != 0 && f.bounds.height() != 0){
					String mt = CommonUtils.getMimeType(((ImageElement)f).getTitle());
					if((mt == null || !mt.startsWith("video")) && ((ImageElement)f).getFile(currentNote).exists()){
						rightNote = currentNote;
						rightItem = (ItemRenderer)e;
						rightScale = Math.min((float)AppSettings.screenWidth / rightItem.getPaddingLeft(), 
								(float)getHeight() / rightItem.getPaddingTop());
						break;
					}
				}
			}
		}
		if(currentItem != null && rightItem == null && currentNote.text != null) {//找文本页
			AttachmentSpan[] ass = currentNote.text.getSpans(0, currentNote.text.length(), AttachmentSpan.class);
			int k = 0;
			if(currentItem instanceof AttachmentSpan){
				for(; k < ass.length; k++)
					if(ass[k] == currentItem)
						break;
				// Skips past the current span. If it was not found, k goes past the array end and
				// nothing is searched.
				++k;
			}
			for(; k < ass.length; k++){
				File fn = ass[k].getFile(currentNote);
				if(fn != null && fn.exists()){
					rightNote = currentNote;
					rightItem = ass[k];
					rightScale = Math.min((float)AppSettings.screenWidth / ass[k].getPaddingLeft(), 
							(float)getHeight() / ass[k].getPaddingTop());
					break;
				}
			}
		}
		if(rightItem == null){
			NotebookManager store = NoteRegistry.storeOf(AppSettings.currentBook);
			NoteRegistry.stripSection(AppSettings.currentBook);
			rightPage = store.findPage(currentNote.noteName, true, 1);
		}
	}
	
	/**
	 * Posted 500 ms after the context menu is built, and removed again by cancelPendingActions.
	 */
	final Runnable contextMenuTask = new StartBarcodeScanRunnable(this);
	
	/**
	 * Stops the animated media of the current item; without this, frames of the old item would
	 * keep being decoded after a switch.
	 */
	final void releaseCache() {
		if(cacheKey != null){
			MediaDrawer.stopMedia(cacheKey);
			cacheKey = null;
			cacheTime = 0;
		}
	}
	
	/**
	 * Leaves the viewer. With switchMode, the editor is moved to the requested mode for the
	 * current item. When the item belongs to the active note and no load is pending, the editor
	 * acts at once; otherwise the note's page is opened and the request is stored in host.pending
	 * fields. flip finishes the page decorator's flip. All current and neighbour state is cleared
	 * at the end.
	 */
	private void exitWithAction(boolean switchMode, int action, boolean flip) {
		if(currentNote == null)
			return;
		// Clearing the shared loading state stops onDraw from reusing a half-loaded neighbour on
		// the next open.
		AppSettings.pendingKey = null;
		AppSettings.loadedNote = null;
		resetScrollState();
		setVisibility(View.INVISIBLE);
		if(flip)
			host.editor.pageDecorator.finishFlip();
		ready = false;
		ItemRenderer item = currentItem;
		NoteDocument note = currentNote;
		// Text attachments are opened in span mode instead of zoom
		if(action == FiiNote.MODE_ZOOM && item != null && item instanceof AttachmentSpan)
			action = FiiNote.MODE_SPAN;
		if(switchMode){
			if(note == AppSettings.activeNote && !awaitingLoad){
				if(action == FiiNote.MODE_SPAN && item != null){
					host.switchMode(3, false);
					host.editor.menuHandler.selectSpan(item);
				}else if(action == FiiNote.MODE_ELEMENT && item != null){
					host.switchMode(4, false, false, true);
					host.editor.drawHandler.selectItem((Element)item, false);
					host.editor.drawHandler.refreshSelectionMenu();
				}else if(action == FiiNote.MODE_IMAGE && item != null){
					host.hideMenus();
					// indexOfImage returns -1 for an image no longer in the note; in that case
					// nothing is opened.
					int index = note.indexOfImage((ImageElement)item);
					if(index != -1){
						File file = item.getFile(note);
						String name = ImageElement.getUrlPart(((ImageElement)item).source);
						if(CommonUtils.isAnimatedImage(file.getName()))
							new CaptureDialog(host, Uri.fromFile(file).toString(), index, name, false).open();
						else
							host.editState.startFileTaskDefault(file, index, ((ImageElement)item).orientation, 44, name, false, false);
					}
				}else if(action == FiiNote.MODE_ZOOM && item != null){
					host.switchMode(3, false);
					// Converts the on-screen position into editor zoom and scroll so the editor
					// shows the page where the viewer did. x and y are the top-left corner of the
					// fitted page. zoom is the viewer's total scale relative to the note's base
					// scale; for example, scale 1, pageScale 0.5 and baseScale 1 give zoom 0.5.
					// The scroll values put the item's origin at the left margin plus 14 dp.
					float x = (AppSettings.screenWidth - pageScale * item.getPaddingLeft()) / 2.0f;
					float y = (getHeight() - pageScale * item.getPaddingTop()) / 2.0f;
					float baseScale = note.getBaseScale(host.displayIndex);
					float zoom = scale * pageScale / baseScale;
					host.editor.zoom = zoom;
					float marginX = (baseScale * (note.getLeftMargin() * zoom) + 14.0f) * AppSettings.density;
					float offsetX = getScrollX() * -scale;
					int scrollX = (int)((marginX - ((x - item.getPaddingRight() * pageScale) * scale + offsetX)) / zoom);
					float marginY = 0.0f * AppSettings.density;
					float offsetY = getScrollY() * -scale;
					int scrollY = (int)((marginY - ((y - item.getPaddingBottom() * pageScale) * scale + offsetY)) / zoom);
					host.editor.move(scrollX, scrollY, true);
				}
			}else{
				// Other note, or load still pending: open its page and let the host apply the
				// stored mode, zoom, scroll or index after loading.
				NoteEntry entry = NoteRegistry.storeOf(AppSettings.currentBook).findEntry(note.noteName);
				if(entry != null){
					host.openPage(entry, 0L, -1, null, -1, false, true);
					LinkStore.openLink(host, entry.fileName);
					if(action == FiiNote.MODE_ZOOM && item != null){
						host.pendingMode = 3;
						float x = (AppSettings.screenWidth - pageScale * item.getPaddingLeft()) / 2.0f;
						float y = (getHeight() - pageScale * item.getPaddingTop()) / 2.0f;
						float baseScale = note.getBaseScale(host.displayIndex);
						float zoom = scale * pageScale / baseScale;
						float marginX = (baseScale * (note.getLeftMargin() * zoom) + 14.0f) * AppSettings.density;
						float offsetX = getScrollX() * -scale;
						int scrollX = (int)((marginX - ((x - item.getPaddingRight() * pageScale) * scale + offsetX)) / zoom);
						float marginY = 0.0f * AppSettings.density;
						float offsetY = getScrollY() * -scale;
						int scrollY = (int)((marginY - ((y - item.getPaddingBottom() * pageScale) * scale + offsetY)) / zoom);
						host.pendingZoom = zoom;
						host.pendingScrollX = scrollX;
						host.pendingScrollY = scrollY;
						host.pendingAction = action;
					}else if(action == FiiNote.MODE_SPAN && item != null){
						if(note.text != null){
							AttachmentSpan[] ass = note.text.getSpans(0, note.text.length(), AttachmentSpan.class);
							int index;
							// Empty body; stops at the span's position, or at ass.length if the
							// span is not in the text, and only a found index is stored.
							for(index = 0; index < ass.length && ass[index] != item; index++){}
							if(index < ass.length){
								host.pendingMode = 3;
								host.pendingIndex = index;
								host.pendingAction = action;
							}
						}
					}else if((action == FiiNote.MODE_ELEMENT || action == FiiNote.MODE_IMAGE) && item != null){
						int index = 0;
						// Counts the elements before item; the index is stored only if it is below
						// document.size.
						for(Element e = (Element)note.document.head; e != null && e != item; e = (Element)e.next)
							index++;
						if(index < note.document.size){
							host.pendingIndex = index;
							host.pendingAction = action;
						}
					}
				}
			}
		}
		if(currentItem != null){
			currentItem = null;
			releaseCache();
		}
		currentNote = null;
		awaitingLoad = false;
		rightNote = null;
		leftNote = null;
		adjacentNote = null;
		rightPage = null;
		leftPage = null;
	}
	
	/**
	 * Makes de the current item if it is a showable image, or a group whose image is showable: it
	 * needs a source, a nonzero width and bounds, no video MIME type and an existing file. It also
	 * sets pageScale. It returns false and changes nothing otherwise.
	 */
	private final boolean tryShowItem(Element de) {
		Element f = de;
		if(de.type == 60){
			f = ((GroupElement)de).findImage();
			if(f == null)
				return false;
		}
		if(f.type == 9){
			ImageElement ie = (ImageElement)f;
			if(ie.source == null || ie.width == 0 || f.bounds.width() == 0 || f.bounds.height() == 0)
				return false;
			String mt = CommonUtils.getMimeType(ie.getTitle());
			if(mt != null && mt.startsWith("video"))
				return false;
			if(!ie.getFile(currentNote).exists())
				return false;
			currentItem = (ItemRenderer)de;
			releaseCache();
			pageScale = Math.min((float)AppSettings.screenWidth / currentItem.getPaddingLeft(), (float)getHeight() / currentItem.getPaddingTop());
			return true;
		}
		return false;
	}
	
	/**
	 * Same filter as tryShowItem, but applied to AppSettings.loadedNote. A match becomes the left
	 * neighbour when isNext is set and the right neighbour otherwise, together with its fit scale.
	 */
	private final boolean tryPreloadItem(Element de, boolean isNext) {
		Element f = de;
		if(de.type == 60){
			f = ((GroupElement)de).findImage();
			if(f == null)
				return false;
		}
		if(f.type == 9){
			ImageElement ie = (ImageElement)f;
			if(ie.source == null || ie.width == 0 || f.bounds.width() == 0 || f.bounds.height() == 0)
				return false;
			String mt = CommonUtils.getMimeType(ie.getTitle());
			if(mt != null && mt.startsWith("video"))
				return false;
			if(!ie.getFile(AppSettings.loadedNote).exists())
				return false;
			if(isNext) {
				leftNote = AppSettings.loadedNote;
				leftItem = (ItemRenderer)de;
				leftScale = Math.min((float)AppSettings.screenWidth / leftItem.getPaddingLeft(), 
						(float)getHeight() / leftItem.getPaddingTop());
			}else{
				rightNote = AppSettings.loadedNote;
				rightItem = (ItemRenderer)de;
				rightScale = Math.min((float)AppSettings.screenWidth / rightItem.getPaddingLeft(), 
						(float)getHeight() / rightItem.getPaddingTop());
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Animates the rest of a swipe. startX plus endX equals -getWidth() for the left neighbour or
	 * getWidth() for the right, the offset where the neighbour fills the view. For example, width
	 * 1080 and lastScrollX -300 give endX -780. At the target already, the switch runs at once;
	 * otherwise PageLoadRunnable calls it when the scroll ends. It returns false when there is no
	 * neighbour, and the caller then restores the scroll.
	 */
	private final boolean slideToPage(NoteEntry targetPage, ItemRenderer preloadedItem, float targetScale, int velocity, boolean isNext) {
		if(targetPage == null && preloadedItem == null)
			return false;
		int startX = lastScrollX;
		int endX = isNext ? -getWidth() - startX : getWidth() - startX;
		if(endX == 0){
			switchToPage(targetPage, preloadedItem, targetScale, isNext);
			return true;
		}
		startScrollAnimation(startX, endX, velocity);
		setScrollCallback(new PageLoadRunnable(this, targetPage, preloadedItem, targetScale, isNext));
		return true;
	}
	
	/**
	 * Entry point that opens the viewer on item of the active note. Both neighbours are computed
	 * before the size check. An item with zero width or height exits right away. Otherwise a 300
	 * ms opening flip starts centred on screen, and touches stay ignored until onDraw sets ready.
	 */
	public final void showItem(ItemRenderer item) {
		awaitingLoad = false;
		switchingPage = false;
		currentNote = AppSettings.activeNote;
		currentItem = item;
		releaseCache();
		prepareLeftPage();
		prepareRightPage();
		final float pageW = item.getPaddingLeft();
		final float pageH = item.getPaddingTop();
		if(pageW == 0 || pageH == 0){
			exitWithAction(false, 0, true);
			return;
		}
		AppSettings.pendingKey = null;
		AppSettings.loadedNote = null;
		pageScale = Math.min((float)AppSettings.screenWidth / pageW, (float)getHeight() / pageH);
		centerX = AppSettings.screenWidth / 2;
		curlForward = false;
		animDuration = 300L;
		animStartTime = System.currentTimeMillis();
		ready = false;
		scale = 1.0f;
		pinned = false;
		touchActive = false;
		super.scrollTo(0, 0);
		invalidate();
		host.refreshView();
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Renders item into a JPEG and returns its absolute path, or null if it is not rendered.
	 * Attachment spans and images that handle the document themselves are skipped. A group is
	 * rendered as its image only when both share the same bounds. The file goes to the public
	 * Pictures directory under a random name, or to a fixed temp name that each call overwrites.
	 * The bitmap is recycled in every case by the finally block.
	 */
	static String renderItemToFile(FiiNote host, NoteDocument document, ItemRenderer item, boolean toPubPictures){
		if(item instanceof AttachmentSpan || (item instanceof ImageElement && item.canHandle(document)))
			return null;
		Element draw = null;
		if(item instanceof ImageElement)
			draw = (ImageElement)item;
		else if(item instanceof GroupElement) {
			draw = ((GroupElement)item).findImage();
			if(draw == null || !((GroupElement)item).bounds.equals(draw.bounds))
				draw = null;
		}
		float padding = 0;
		if(draw != null){
			float[] mat = new float[9];
			draw.matrix.getValues(mat);
			// Keep a one pixel border only for unskewed images
			if(mat[1] == 0)
				padding = 1 * AppSettings.density;
		}
		ThumbnailBitmap tb = null;
		try {
			// The bitmap is shrunk by the padding on each side; the canvas translation below
			// shifts the drawing by the same padding, leaving a background border around the
			// image.
			tb = ThumbnailBitmap.createDownscaled((int)(item.getPaddingLeft() - padding * 2), (int)(item.getPaddingTop() - padding * 2), 
					!AppSettings.isDeviceRegistered(host));
			// When the bitmap had to be downsampled, the padding is dropped and the bitmap is
			// created again at full item size.
			if(tb.sampleSize != 1 && padding != 0){
				tb.getBitmap().recycle();
				padding = 0;
				tb = ThumbnailBitmap.createDownscaled((int)(item.getPaddingLeft() - padding), (int)(item.getPaddingTop() - padding), 
						!AppSettings.isDeviceRegistered(host));
			}
			// createDownscaled may return a bitmap reduced by sampleSize, so drawing is scaled by
			// its inverse; sampleSize 2 gives scale 0.5.
			float tscale = 1.0f / (float)tb.sampleSize;
			Path path = new Path();
			int bgColor = document.getBackgroundColor();
			tb.getBitmap().eraseColor(bgColor);
			// The eraser paint takes the background colour so erased strokes blend with the page
			// background in the exported image.
			BrushRegistry.DEFAULT_INSTANCE.eraserTool.eraserPaint.setColor(bgColor);
			Canvas c = new Canvas(tb.getBitmap());
			c.save();
			c.scale(tscale, tscale);
			c.translate(-item.getPaddingRight() - padding, -item.getPaddingBottom() - padding);
			if(!(item instanceof ImageElement))
				item.draw3(host, BrushRegistry.DEFAULT_INSTANCE, c, document.category, document.noteName);
			else if(!document.document.drawAbove(host, document, (ImageElement)item, BrushRegistry.DEFAULT_INSTANCE, c, path))
				return null;
			c.restore();
			tb.drawWatermark(host);
			File rr = toPubPictures ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : PathUtils.getTempFile();
			rr.mkdirs();
			CommonUtils.createNoMedia(PathUtils.getTempFile());
			File fname = new File(rr, toPubPictures ? NoteEntry.randomId() + ".jpg" : "fiinote_pic_temp.jpg");
			if(BitmapCache.saveBitmap(tb.getBitmap(), fname, null)){
				if(Build.VERSION.SDK_INT >= 9)
					fname.setReadable(true, false);
				return fname.getAbsolutePath();
			}
			return null;
		}finally {
			if(tb != null)
				tb.getBitmap().recycle();
		}
	}
	
	/**
	 * Always returns false after clearing touchActive.
	 */
	static boolean clearTouchActive(PicView view) {
		view.touchActive = false;
		return false;
	}
	
	/**
	 * Closes in response to a tap. An image of the active note, with no load pending, gets a 400
	 * ms reverse flip through the page decorator, and onDraw exits when it ends. Any other case
	 * exits at once.
	 */
	public final void dismissItem() {
		if(currentNote == null)
			return;
		if(currentItem == null){
			exitWithAction(true, 0, true);
			return;
		}
		if(currentNote == AppSettings.activeNote && currentItem instanceof ImageElement && !awaitingLoad){
			host.editor.pageDecorator.onTargetChanged(currentItem);
			AppSettings.loadedNote = null;
			AppSettings.pendingKey = null;
			// Neighbours are cleared so nothing is drawn beside the item during the closing
			// animation.
			rightNote = leftNote = adjacentNote = null;
			rightPage = leftPage = null;
			resetScrollState();
			curlForward = true;
			animDuration = 400L;
			animStartTime = System.currentTimeMillis();
			ready = false;
			invalidate();
			host.editor.invalidate();
		}else
			exitWithAction(true, 0, true);
	}
	
	public final void clearContextMenu() {
		contextMenu = null;
		cancelPendingActions(this);
	}
	
	/**
	 * Handles context menu ids and returns true for every id handled here. 32 opens the item in
	 * zoom mode, 47 in image mode, and 36 in element or span mode. 33 shares and 34 saves; for
	 * these, storage permission is requested first, spans use their own methods and files run
	 * through a progress dialog.
	 */
	public final boolean handleMenuItem(int id) {
		switch(id){
		case 32:
			if(currentItem != null){
				exitWithAction(true, FiiNote.MODE_ZOOM, true);
			}
			return true;
		case 47:
			if(currentItem != null){
				exitWithAction(true, FiiNote.MODE_IMAGE, true);
			}
			return true;
		case 36:
			if(currentItem != null){
				exitWithAction(true, currentItem instanceof Element ? FiiNote.MODE_ELEMENT : FiiNote.MODE_SPAN, true);
			}
			return true;
		case 35:
			AttachmentHelper.showTextResult(host, lastPath);
			return true;
		case 33:
		case 34:
			FiiNote note = host;
			NoteDocument document = currentNote;
			ItemRenderer item = currentItem;
			boolean save = id == 34;
			if(item != null && CommonUtils.requestStoragePermission(note)){
				if(item instanceof AttachmentSpan){
					if(save)
						((AttachmentSpan)item).cutTo(note, document);
					else
						((AttachmentSpan)item).applyParagraph(note, null, document);
				}else{
					File f = item.getFile(document);
					if(f != null && f.exists())
						new TaskProgressDialog<>(note, R.string.prompt_processing, -1, new SaveImageTask(document, note, item, save, f)).show();
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public final int getContentWidth(){
		// While switching, scrolling or empty, content is one view wide. Otherwise it is the left
		// inset plus the larger of the scaled item width and the screen width at the current zoom.
		return host == null || switchingPage || scrolling || currentItem == null ? getWidth() : getMinScrollX() + (int)Math.max(currentItem.getPaddingLeft() * pageScale, AppSettings.screenWidth / scale);
	}
	
	@Override
	public final int getContentHeight(){
		return host == null || switchingPage || scrolling || currentItem == null ? getHeight() : getMinScrollY() + (int)Math.max(currentItem.getPaddingTop() * pageScale, getHeight() / scale);
	}
	
	public final void close() {
		exitWithAction(false, 0, true);
	}
	
	/**
	 * Resets gesture state after a load, so a touch that was in progress cannot continue into the
	 * new item.
	 */
	@Override
	public final void onLoadFinished() {
		touchHandler.removeMessages(2);
		touchHandler.removeMessages(3);
		doubleTap = false;
		tapPending = true;
		touchActive = false;
		lastX = Integer.MIN_VALUE;
		pressedButton = 0;
		resetScrollState();
	}
	
	@Override
	public final int getMinScrollX() {
		if(host == null || switchingPage || scrolling)
			return 0;
		if(currentItem == null)
			return 0;
		int mx = (int)(AppSettings.screenWidth - currentItem.getPaddingLeft() * pageScale);
		return mx <= 0 ? 0 : ((AppSettings.screenWidth / scale - currentItem.getPaddingLeft() * pageScale) > 0 ? (int)(AppSettings.screenWidth * (scale - 1) / scale / 2) : mx / 2);
	}
	
	@Override
	public final int getMinScrollY() {
		if(host == null || switchingPage || scrolling)
			return 0;
		if(currentItem == null)
			return 0;
		int my = (int)(getHeight() - currentItem.getPaddingTop() * pageScale);
		return my <= 0 ? 0 : ((getHeight() / scale - currentItem.getPaddingTop() * pageScale) > 0 ? (int)(getHeight() * (scale - 1) / scale / 2) : my / 2);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {		
		if(currentNote == null || getVisibility() == View.INVISIBLE || !ready)
			return true;
		if(switchingPage || currentItem == null) {
			int action = ev.getAction();
			pressedButton = 0;
			int x = (int)ev.getRawX();
			int y = (int)ev.getRawY();

			// Keep a velocity tracker
			if (AppSettings.velocityTracker == null) {
				AppSettings.velocityTracker = VelocityTracker.obtain();
			}
			AppSettings.velocityTracker.addMovement(ev);

			if(action == MotionEvent.ACTION_DOWN){
				// A locked editor makes the whole gesture be ignored, through the lastX marker.
				if(host.isEditLocked()){
					lastX = Integer.MIN_VALUE;
					return true;
				}
				pointerId = MotionEventCompat.getPointerId(ev, 0);
				stopScrolling();
				tapPending = true;
				scrolling2 = false;
				atLeftEdge = atRightEdge = true;
				pageSwipe = true;
				downX = lastX = x;
				downY = lastY = y;
				return true;
			}
			try {
				if(lastX == Integer.MIN_VALUE)
					return true;
				if(action == MotionEvent.ACTION_MOVE){
					if(tapPending && (Math.abs(x - downX) > AppSettings.touchSlop || Math.abs(y - downY) > AppSettings.touchSlop))
						tapPending = false;
				}else if((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)){
					touchActive = false;
					lastX = Integer.MIN_VALUE;
					if(tapPending)
						dismissItem();
				}
			}finally {
				if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
					if(AppSettings.velocityTracker != null) {
						AppSettings.velocityTracker.recycle();
						AppSettings.velocityTracker = null;
					}
				}
			}
			return true;
		}
		// Gestures handled by the base class, such as pinch, take priority over the handling
		// below.
		if(gestures.onTouch(ev))
			return true;

		int action = ev.getAction();

		// A down inside a bottom bar button takes over the gesture; the button fires only if the
		// finger is released while still inside it.
		if(action == MotionEvent.ACTION_DOWN){
			if(moreButtonRect.contains((int)ev.getX() + getScrollX(), (int)ev.getY() + getScrollY())){
				pressedButton = 1;
				invalidate();
				return true;
			}else if(actionButtonRect.contains((int)ev.getX() + getScrollX(), (int)ev.getY() + getScrollY())){
				pressedButton = 2;
				invalidate();
				return true;
			}else
				pressedButton = 0;
		}
		if(pressedButton != 0){
			if(action == MotionEvent.ACTION_MOVE){
				if(pressedButton == 1){
					if(!moreButtonRect.contains((int)ev.getX() + getScrollX(), (int)ev.getY() + getScrollY())){
						pressedButton = -1;
						invalidate();
					}
				}else if(pressedButton == 2){
					if(!actionButtonRect.contains((int)ev.getX() + getScrollX(), (int)ev.getY() + getScrollY())){
						pressedButton = -1;
						invalidate();
					}
				}
			}else if(action == MotionEvent.ACTION_UP){
				if(pressedButton == 1){
					exitWithAction(true, FiiNote.MODE_ZOOM, true);
				}else if(pressedButton == 2 && currentItem != null){
					String sub = currentItem.getSubtitle();
					if(sub != null){
						host.editState.openPathDefault(sub);
					}else{
						host.openContextMenu(this);
					}
				}
				pressedButton = 0;
				invalidate();
			}else if(action == MotionEvent.ACTION_CANCEL){
				pressedButton = 0;
				invalidate();
			}
			return true;
		}

		pressedButton = 0;
		int x = (int)ev.getRawX();
		int y = (int)ev.getRawY();

		// Keep a velocity tracker
		if (AppSettings.velocityTracker == null) {
			AppSettings.velocityTracker = VelocityTracker.obtain();
		}
		AppSettings.velocityTracker.addMovement(ev);

		if(action == MotionEvent.ACTION_DOWN){
			pointerId = MotionEventCompat.getPointerId(ev, 0);
			// Message 3 is still queued only within 180 ms of a tap's up, so a new down then
			// counts as a double tap.
			if(touchHandler.hasMessages(3)){
				touchHandler.removeMessages(3);
				doubleTap = true;
			}else
				doubleTap = false;
			// rightEdge and bottomEdge are the largest scroll offsets; both at or below zero mean
			// the item fits, so any horizontal drag can swipe pages.
			final int rightEdge = Math.max(getScrollX(), getContentWidth() - computeHorizontalScrollExtent());
			final int bottomEdge = Math.max(getScrollY(), getContentHeight() - computeVerticalScrollExtent());
			final int leftEdge = getMinScrollX();
			// A touch during a fling only stops it and is never a tap. Otherwise message 2 is
			// queued for 480 ms and removed once the finger moves beyond slop or lifts.
			if(!scroller.isFinished()){
				scrolling2 = true;
				tapPending = false;
				stopScrolling();
			}else{
				tapPending = true;
				scrolling2 = false;
				touchHandler.sendMessageDelayed(touchHandler.obtainMessage(2, (int) ev.getX(), (int) ev.getY()), 480L);
			}
			editLocked = host.isEditLocked();
			atRightEdge = atLeftEdge = false;
			pageSwipe = false;
			downX = lastX = x;
			downY = lastY = y;
			AppSettings.touchTracker.reset();
			AppSettings.touchTracker.addSample(x, y, ev.getEventTime());
			if(tapPending && bottomEdge <= 0 && rightEdge <= 0){
				// Nothing to scroll: horizontal drags switch pages
				if(!editLocked)
					pageSwipe = true;
			}else{
				touchActive = true;
				if(tapPending){
					if(getScrollX() <= leftEdge)
						atLeftEdge = true;
					if(getScrollX() >= rightEdge - 2)
						atRightEdge = true;
				}
			}
			return true;
		}
		try {
			if(lastX == Integer.MIN_VALUE) {
				return true;
			}
			if(action == MotionEvent.ACTION_MOVE){
				if(tapPending && (Math.abs(x - downX) > AppSettings.touchSlop || Math.abs(y - downY) > AppSettings.touchSlop)){
					touchHandler.removeMessages(2);
					tapPending = false;
	            }
				if(!pageSwipe){
					if(!scrolling2){
						if((!atLeftEdge && x > downX + AppSettings.touchSlop) || (!atRightEdge && x < downX - AppSettings.touchSlop)){
							scrolling2 = true;
							tapPending = false;
						}else if((Math.abs(y - downY) > Math.abs(x - downX) * 0.5f) && (y - downY > AppSettings.touchSlop || y - downY < -AppSettings.touchSlop)){
							scrolling2 = true;
							tapPending = false;
						}
					}
					AppSettings.touchTracker.addSample(x, y, ev.getEventTime());
					// Scroll deltas are divided by scale so content follows the finger at any
					// zoom; horizontal movement is ignored when the content is at both edges.
					if(!tapPending && canScrollTo(scrolling2 && (!atLeftEdge || !atRightEdge) ? (int)((lastX - x) / scale) : 0, (int)((lastY - y) / scale)))
						AppSettings.touchTracker.reset();
					lastY = y;
					lastX = x;
				}
				// A page swipe is active from the start when nothing is scrollable, or once a drag
				// crosses slop past an edge where the content was already at its limit. The offset
				// accumulates in lastScrollX and is not applied by scrolling the view.
				if(!tapPending && !editLocked && (pageSwipe || (!scrolling2 && ((atLeftEdge && x > downX + AppSettings.touchSlop) || (atRightEdge && x < downX - AppSettings.touchSlop))))){
					final int dx = lastX - x;
					scrolling = true;
					lastScrollX += dx;
					invalidate();
					lastX = x;
					pageSwipe = true;
					touchActive = false;
				}
			}else if((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)){
				touchHandler.removeMessages(2);
				touchActive = false;
				lastX = Integer.MIN_VALUE;
				if(tapPending){
					if(doubleTap){
						// Double tap: a page showing at under 90% of its fit-to-width scale is set
						// to fill the width; otherwise zoom doubles about the screen centre. For
						// example, a 1080 px screen, a 540 px wide page and pageScale 1 give
						// fitScale 2 and ratio 0.5, so scale becomes 2.
						if(currentItem != null && currentItem.getPaddingLeft() > 0 && AppSettings.screenWidth > 0){
							float fitScale = AppSettings.screenWidth / currentItem.getPaddingLeft();
							if(pageScale * scale / fitScale < 0.9f){
								scale = fitScale / pageScale;
								super.scrollTo(0, 0);
								stopScroll();
								invalidate();
							}else{
								scale *= 2.0f;
								scaleAt(2.0f, AppSettings.screenWidth / 2, AppSettings.screenHeight / 2);
								invalidate();
							}
						}
					}else{
						touchHandler.sendMessageDelayed(touchHandler.obtainMessage(3, (int) ev.getX(), (int) ev.getY()), 180L);
					}
				}else if(pageSwipe){
					VelocityTracker velocityTracker = AppSettings.velocityTracker;
					velocityTracker.computeCurrentVelocity(1000, AppSettings.maxFlingVelocity);
					int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, pointerId);
					int dx = x - downX;
					// Fast flings switch pages when they move more than 25 units and exceed 400
					// units per second (both times density2) in the same direction as the drag.
					// Slow drags switch only beyond 40% of the screen width, 432 px on a 1080 px
					// screen. Anything else springs back.
					if(Math.abs(dx) > (int)(25.0f * AppSettings.density2) && Math.abs(initialVelocity) > (int)(400.0f * AppSettings.density2)){
						if((dx > 0 && initialVelocity > 0 && slideToPage(leftPage, leftItem, leftScale, initialVelocity, true)) || (dx < 0 && initialVelocity < 0 && slideToPage(rightPage, rightItem, rightScale, initialVelocity, false))) {
						}else restoreScrollPosition();
					}else if(Math.abs(dx) > AppSettings.screenWidth * 0.4f){
						if(!(dx > 0 && slideToPage(leftPage, leftItem, leftScale, initialVelocity, true)) && !(dx < 0 && slideToPage(rightPage, rightItem, rightScale, initialVelocity, false)))
							restoreScrollPosition();
					}else
						restoreScrollPosition();
					invalidate();
				}else {
					AppSettings.touchTracker.updateVelocity(AppSettings.maxFlingVelocity);
					final int sy = AppSettings.touchTracker.getVelocityY();
					// Fling scrolling uses the touch tracker's velocity; the horizontal part
					// applies only to a horizontal scroll that is not blocked at both edges.
					final int sx = scrolling2 && (!atLeftEdge || !atRightEdge) ? AppSettings.touchTracker.getVelocityX() : 0;
					if(Math.abs(sx) > AppSettings.minScrollDelta || Math.abs(sy) > AppSettings.minScrollDelta)
						scrollTo2(-sx, -sy);
					invalidate();
				}
			}
		} finally {
			if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				if(AppSettings.velocityTracker != null) {
					AppSettings.velocityTracker.recycle();
					AppSettings.velocityTracker = null;
				}
			}
		}
		return true;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(currentNote == null || getVisibility() == View.INVISIBLE) {
			return;
		}
		if(!ready){
			if(currentItem == null)
				return;
			final long t = System.currentTimeMillis();
			final float x = (AppSettings.screenWidth - pageScale * currentItem.getPaddingLeft()) / 2;
			final float y = (getHeight() - pageScale * currentItem.getPaddingTop()) / 2;
			// Animation progress in [0, 1]; 150 ms into a 300 ms opening gives 0.5. The frame is
			// redrawn every 60 ms until progress reaches 1.
			float time = (float)(t - animStartTime) / animDuration;
			if(time > 1.0f)
				time = 1.0f;
			if(time < 1.0f){
				if(scale != 1.0f){
					canvas.translate(getScrollX() * (1.0f - scale), getScrollY() * (1.0f - scale));
					canvas.scale(scale, scale);
				}
				canvas.translate(x, y);
				canvas.scale(pageScale, pageScale);
				canvas.translate(-currentItem.getPaddingRight(), -currentItem.getPaddingBottom());
				float rf, rt;
				if(curlForward){
					rf = 360;
					rt = 270;
				}else{
					rf = 270;
					rt = 360;
				}
				host.editor.transform.reset();
				PageFlipAnimator.applyFlipMatrix(flipCamera, rf, rt, currentItem.getBounds().centerX(), currentItem.getBounds().centerY(), centerX, time, host.editor.transform, curlForward);
				canvas.concat(host.editor.transform);
				Paints.solidFillPaint.setColor(0xFF181818);
				// The dark background is drawn in the flipped space, extended by the centring
				// margins so it covers the screen around the page.
				canvas.drawRect(currentItem.getPaddingRight() - x, currentItem.getPaddingBottom() - y, currentItem.getBounds().right + x, currentItem.getBounds().bottom + y, Paints.solidFillPaint);
				canvas.clipRect(currentItem.getBounds());
				currentItem.draw3(host, BrushRegistry.DEFAULT_INSTANCE, canvas, currentNote.category, currentNote.noteName);
				super.postInvalidateDelayed(60L);
				return;
			}else if(curlForward){
				exitWithAction(false, 0, false);
				host.editor.pageDecorator.reset();
				return;
			}
			// When the opening flip ends, the view becomes interactive and falls through to the
			// normal drawing below.
			ready = true;
		}
		if(ready){
			canvas.drawColor(0xFF181818);
			canvas.save();
			if(lastScrollX != 0) {
				// The neighbour is drawn only after the swipe passes 10 dp, which avoids loading
				// pages on small jitters.
				if(lastScrollX < -10 * AppSettings.density){
					if(leftPage != null || leftItem != null) {
						if(leftItem == null){
							// AppSettings.pendingKey records which page file is being loaded, so
							// the load is enqueued once per page instead of on every frame.
							if(AppSettings.pendingKey == null || !AppSettings.pendingKey.equals(leftPage.fileName)){
								AppSettings.pendingKey = leftPage.fileName;
								AppSettings.loadedNote = null;
								PageLoader.enqueue(host.displayIndex, leftPage, true, null, currentItem != null ? currentItem.getTitle() : null);
							}
							// Once the loaded note arrives, the neighbour's item is chosen from
							// its end: the last attachment span with a file, then the last
							// qualifying element. This matches what applyLoadedNote shows for the
							// same direction.
							if(AppSettings.loadedNote != null) {
								boolean done = false;
								leftItem = null;
								leftPage = null;
								leftNote = null;
								if(AppSettings.loadedNote.text != null) {
									AttachmentSpan[] pageAs = AppSettings.loadedNote.text.getSpans(0, AppSettings.loadedNote.text.length(), AttachmentSpan.class);
									for(int k = pageAs.length - 1; k >= 0; k--) {
										File fn = pageAs[k].getFile(AppSettings.loadedNote);
										if(fn != null && fn.exists()){
											leftNote = AppSettings.loadedNote;
											leftItem = pageAs[k];
											leftScale = Math.min((float)AppSettings.screenWidth / pageAs[k].getPaddingLeft(), 
													(float)getHeight() / pageAs[k].getPaddingTop());
											done = true;
											break;
										}
									}
								}
								if(!done) {
									for(Element e = (Element)AppSettings.loadedNote.document.tail; e != null; e = (Element)e.prev){
										if(tryPreloadItem(e, true))
											break;
									}
								}
							}
						}
						if(leftItem != null){
							String lKey = leftItem.getTitle();
							boolean lKeyDone;
							// The bitmap cache is checked under its own lock; if the page image is
							// not cached yet, its file load is enqueued once and loading text is
							// shown until it is.
							synchronized(BitmapCache.INSTANCE){
								lKeyDone = BitmapCache.INSTANCE.pages.get(lKey) != null;
							}
							NoteDocument doc = leftNote;
							if(lKeyDone) {
								pendingKey = null;
								AppSettings.pendingKey = null;
								if(doc != null){
									canvas.save();
									// Places the left neighbour one view width to the left of the
									// current item, shifted by the swipe offset and then centred
									// at its own fit scale.
									canvas.translate(getScrollX() - getWidth() - lastScrollX, getScrollY());
									canvas.translate((AppSettings.screenWidth - leftScale * leftItem.getPaddingLeft()) / 2, (getHeight() - leftScale * leftItem.getPaddingTop()) / 2);
									canvas.scale(leftScale, leftScale);
									canvas.translate(-leftItem.getPaddingRight(), -leftItem.getPaddingBottom());
									canvas.clipRect(leftItem.getBounds());
									leftItem.draw3(host, BrushRegistry.DEFAULT_INSTANCE, canvas, doc.category, doc.noteName);
									canvas.restore();
								}
							}else if(doc != null){
								if(pendingKey != null && pendingKey.equals(lKey)){
									NoteSwipeTracker.drawLoadingText(host, canvas, getScrollX() - getWidth() - lastScrollX, getScrollY(), getWidth(), getHeight(), doc.isParagraphIndented() ? AppSettings.getInstance((Context)null).paperColor : Color.BLACK, false);
								}else {
									pendingKey = lKey;
									PageLoader.enqueueFile(doc.noteName, doc.category, lKey, currentItem != null ? currentItem.getTitle() : null);
								}
							}
						}else{
							NoteSwipeTracker.drawLoadingText(host, canvas, getScrollX() - getWidth() - lastScrollX, getScrollY(), getWidth(), getHeight(), Paints.colorFg, false);
						}
					}
				}else if(lastScrollX > 10 * AppSettings.density){
					if(rightPage != null || rightItem != null) {
						if(rightItem == null){
							// Right neighbour counterpart: it searches the loaded note from its
							// head, elements first and then attachment spans, the opposite order
							// to the left side.
							if(AppSettings.pendingKey == null || !AppSettings.pendingKey.equals(rightPage.fileName)){
								AppSettings.pendingKey = rightPage.fileName;
								AppSettings.loadedNote = null;
								PageLoader.enqueue(host.displayIndex, rightPage, false, null, currentItem != null ? currentItem.getTitle() : null);
							}
							if(AppSettings.loadedNote != null){
								boolean done = false;
								rightItem = null;
								rightPage = null;
								rightNote = null;
								for(Element e = (Element)AppSettings.loadedNote.document.head; e != null; e = (Element)e.next){
									if(tryPreloadItem(e, false)){
										done = true;
										break;
									}
								}
								if(!done && AppSettings.loadedNote.text != null) {
									AttachmentSpan[] pageAs = AppSettings.loadedNote.text.getSpans(0, AppSettings.loadedNote.text.length(), AttachmentSpan.class);
									for(int k = 0; k < pageAs.length; k++) {
										File fn = pageAs[k].getFile(AppSettings.loadedNote);
										if(fn != null && fn.exists()){
											rightNote = AppSettings.loadedNote;
											rightItem = pageAs[k];
											rightScale = Math.min((float)AppSettings.screenWidth / pageAs[k].getPaddingLeft(), 
													(float)getHeight() / pageAs[k].getPaddingTop());
											break;
										}
									}
								}
							}
						}
						if(rightItem != null) {
							String rKey = rightItem.getTitle();
							boolean rKeyDone = false;
							synchronized(BitmapCache.INSTANCE){
								rKeyDone = BitmapCache.INSTANCE.pages.get(rKey) != null;
							}
							NoteDocument doc = rightNote;
							if(rKeyDone){
								pendingKey = null;
								AppSettings.pendingKey = null;
								if(doc != null){
									canvas.save();
									canvas.translate(getScrollX() + getWidth() - lastScrollX, getScrollY());
									canvas.translate((AppSettings.screenWidth - rightScale * rightItem.getPaddingLeft()) / 2, (getHeight() - rightScale * rightItem.getPaddingTop()) / 2);
									canvas.scale(rightScale, rightScale);
									canvas.translate(-rightItem.getPaddingRight(), -rightItem.getPaddingBottom());
									canvas.clipRect(rightItem.getBounds());
									rightItem.draw3(host, BrushRegistry.DEFAULT_INSTANCE, canvas, doc.category, doc.noteName);
									canvas.restore();
								}
							}else if(doc != null){
								if(pendingKey != null && pendingKey.equals(rKey)){
									NoteSwipeTracker.drawLoadingText(host, canvas, getScrollX() + getWidth() - lastScrollX, getScrollY(), getWidth(), getHeight(), doc.isParagraphIndented() ? AppSettings.getInstance((Context)null).paperColor : Color.BLACK, false);
								}else {
									pendingKey = rKey;
									PageLoader.enqueueFile(doc.noteName, doc.category, rKey, currentItem != null ? currentItem.getTitle() : null);
								}
							}
						}else{
							NoteSwipeTracker.drawLoadingText(host, canvas, getScrollX() + getWidth() - lastScrollX, getScrollY(), getWidth(), getHeight(), Paints.colorFg, false);
						}
					}
				}
				// Shifts the current item by the swipe offset so it moves with the finger beside
				// its neighbour.
				canvas.translate(-lastScrollX, 0);
			}
			if(switchingPage){
				// During a switch the pending item is drawn centred in place of the current one
				// once its bitmap is cached; until then loading text is shown.
				if(pendingItem != null && adjacentNote != null){
					String dKey = pendingItem.getTitle();
					boolean dKeyDone = false;
					synchronized(BitmapCache.INSTANCE){
						dKeyDone = BitmapCache.INSTANCE.pages.get(dKey) != null;
					}
					if(dKeyDone){
						NoteDocument doc = adjacentNote;
						canvas.translate(getScrollX(), getScrollY());
						canvas.translate((AppSettings.screenWidth - transitionScale * pendingItem.getPaddingLeft()) / 2, (getHeight() - transitionScale * pendingItem.getPaddingTop()) / 2);
						canvas.scale(transitionScale, transitionScale);
						canvas.translate(-pendingItem.getPaddingRight(), -pendingItem.getPaddingBottom());
						canvas.clipRect(pendingItem.getBounds());
						pendingItem.draw3(host, BrushRegistry.DEFAULT_INSTANCE, canvas, doc.category, doc.noteName);
					}else{
						NoteSwipeTracker.drawLoadingText(host, canvas, getScrollX(), getScrollY(), getWidth(), getHeight(), adjacentNote.isParagraphIndented() ? AppSettings.getInstance((Context)null).paperColor : Color.BLACK, false);
					}
				}
				canvas.restore();
			}else if(currentItem == null){
				NoteSwipeTracker.drawLoadingText(host, canvas, getScrollX(), getScrollY(), getWidth(), getHeight(), Paints.colorFg, false);
				canvas.restore();
			}else{
				if(scale != 1.0f){
					canvas.translate(getScrollX() * (1.0f - scale), getScrollY() * (1.0f - scale));
					canvas.scale(scale, scale);
				}
				canvas.translate((AppSettings.screenWidth - pageScale * currentItem.getPaddingLeft()) / 2, (getHeight() - pageScale * currentItem.getPaddingTop()) / 2);
				canvas.scale(pageScale, pageScale);
				canvas.translate(-currentItem.getPaddingRight(), -currentItem.getPaddingBottom());
				canvas.clipRect(currentItem.getBounds());
				// While the user is touching, pinching or flinging, the item is drawn with the
				// simpler draw3 path.
				final boolean scaling = touchActive || pinned || !scroller.isFinished();
				// Items that canHandle the note are drawn as animated media from cacheKey, redrawn
				// every 80 ms. If decoding fails, the item is reset and drawn statically below.
				if(currentItem.canHandle(currentNote)) {
					final long t = System.currentTimeMillis();
					if(cacheTime == 0)
						cacheTime = t;
					if(cacheKey == null){
						cacheKey = MediaDrawer.decodeImage(currentItem.getFile(currentNote));
						if(cacheKey == null)
							currentItem.reset();
					}
					if(cacheKey != null) {
						MediaDrawer.drawAnimatedMedia(canvas, cacheKey, currentItem.getBounds(), t - animStartTime);
						super.postInvalidateDelayed(80L);
					}
				}else
					releaseCache();
				if(cacheKey == null){
					if(scaling || !(currentItem instanceof Element))
						currentItem.draw3(host, BrushRegistry.DEFAULT_INSTANCE, canvas, currentNote.category, currentNote.noteName);
					else
						currentNote.document.drawAbove(host, currentNote, (Element)currentItem, BrushRegistry.DEFAULT_INSTANCE, canvas, host.editor.clipPath);
				}
				canvas.restore();
				// Button bar in the bottom right corner
				Paints.solidFillPaint.setColor(0xA0000000);
				// The bottom bar is 120 dp by 40 dp in the bottom right corner, offset by scroll
				// and swipe so it stays fixed on screen. Each button's hit rectangle is 60 by 40
				// dp, centred 90 dp and 30 dp from the right edge.
				float bx = getWidth() - 120.0f * AppSettings.density + getScrollX() - lastScrollX;
				float by = getHeight() - 40.0f * AppSettings.density;
				canvas.drawRect(bx, by + getScrollY(), getWidth() + getScrollX() - lastScrollX, getHeight() + getScrollY(), Paints.solidFillPaint);
				int imy = getScrollY() + (int)(getHeight() - 20.0f * AppSettings.density);
				int imx = (int)(getWidth() - 90.0f * AppSettings.density) + getScrollX() - lastScrollX;
				moreButtonRect.set(imx - (int) (30 * AppSettings.density), imy - (int) (20 * AppSettings.density),
						imx + (int) (30 * AppSettings.density), imy + (int) (20 * AppSettings.density));
				if(pressedButton == 1){
					Paints.solidFillPaint.setColor(0x9A33B5E5);
					canvas.drawRect(moreButtonRect, Paints.solidFillPaint);
				}
				createIcon.setBounds(imx - menuIcon.getIntrinsicWidth() / 2, imy - menuIcon.getIntrinsicHeight() / 2,
						imx + menuIcon.getIntrinsicWidth() / 2, imy + menuIcon.getIntrinsicHeight() / 2);
				createIcon.draw(canvas);
				imx = (int)(getWidth() - 30 * AppSettings.density) + getScrollX() - lastScrollX;
				Drawable draw = null;
				// The right button shows the goto icon when the item has a subtitle and the menu
				// icon otherwise; this matches what a press on it does.
				if(currentItem.getSubtitle() != null)
					draw = gotoIcon;
				else
					draw = menuIcon;
				actionButtonRect.set(imx - (int) (30 * AppSettings.density), imy - (int) (20 * AppSettings.density),
						imx + (int) (30 * AppSettings.density), imy + (int) (20 * AppSettings.density));
				if(pressedButton == 2){
					Paints.solidFillPaint.setColor(0x9A33B5E5);
					canvas.drawRect(actionButtonRect, Paints.solidFillPaint);
				}
				draw.setBounds(imx - menuIcon.getIntrinsicWidth() / 2, imy - menuIcon.getIntrinsicHeight() / 2,
						imx + menuIcon.getIntrinsicWidth() / 2, imy + menuIcon.getIntrinsicHeight() / 2);
				draw.draw(canvas);
			}
		}
	}
	
	/**
	 * Receives the delayed touch messages: 2 is posted 480 ms after a down, and 3 is posted 180 ms
	 * after a single tap's up.
	 */
	public Handler touchHandler = new PicViewHandler(this);
}
