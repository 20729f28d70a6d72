/*
 * Builds, draws and scrolls a horizontal toolbar made of 38 dp slots, whose buttons depend on the
 * editor's edit mode (2, 3 or 4). refreshToolbar works out how many slots fit and clears the
 * public button fields through clearButtonRefs. It then moves the current children into two
 * recycle pools and refills the layout through obtainImageView, obtainColorCube and
 * addImageButton, so views are reused rather than allocated. Touch handling blocks flings unless
 * flingAllowed is set and, on release, snaps the scroll offset to a whole page of slots through
 * animateScrollBy. Undo/redo enablement comes from the editor's undo manager, with coalesced
 * delayed messages on a handler; two popup menus are placed under an anchor view.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.text.NumberFormat;
import java.util.LinkedList;

public class MenuScrollView extends HorizontalScrollView
{
	/**
	 * Number of 38 dp slots that fit, set by refreshToolbar; onDraw uses it for divider lines and
	 * onTouchEvent for the snap page width, and 0 turns both off.
	 */
	public int slotCount;
	/**
	 * Pools of detached buttons, filled when refreshToolbar empties the layout and drained from
	 * the end by the obtain methods.
	 */
	private LinkedList<MyImageView> recycledImageViews = new LinkedList<MyImageView>();
	private LinkedList<ColorCubeView> recycledColorViews = new LinkedList<ColorCubeView>();
	public ColorCubeView moreButton;
	public ColorCubeView selectedColorView;
	public MyImageView undoButton;
	public MyImageView redoButton;
	/**
	 * Stroke style is set in the constructor; refreshToolbar sets the width to half the density,
	 * but never below 1 px.
	 */
	public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public MyImageView flipButton;
	public MyImageView copyButton;
	public MyImageView brushColorButton;
	public MyImageView dottedLineButton;

	public MyImageView selectButton;
	public MyImageView deleteButton;

	public MyImageView eraserButton;

	public MyImageView alignButton;

	FiiNote editor;
	
	/**
	 * fling() reaches the superclass only while this is true; onInterceptTouchEvent clears it on
	 * every ACTION_DOWN.
	 */
	private boolean flingAllowed;
	/**
	 * Raw x of the last ACTION_DOWN; on release, onTouchEvent compares it with the lift point to
	 * choose the snap direction.
	 */
	private float downX;

	/**
	 * Number of colour cubes built by the last rebuild in modes 2 or 3, never more than
	 * BrushPrefs.COLOR_INDEX_MAP.length.
	 */
	public static int colorCount;

	/**
	 * No grouping, and one or two fraction digits: 2 formats as "2.0" and 1.234 as "1.23".
	 */
	static NumberFormat numberFormat;

	static
	{
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(1);
	}

	/**
	 * Tool button currently shown as selected; startColorPick clears it while setting
	 * pickingColor, and syncSelectedTool clears pickingColor while setting it, so the two are kept
	 * exclusive.
	 */
	MyImageView selectedButton;
	
	boolean pickingColor;

	/**
	 * The text is object-replacement character, spaces, arrow, spaces, object-replacement
	 * character (9 chars). Drawable spans replace the first char (0..1) and the last (8..9), and
	 * leftFirst swaps which drawable sits at the start.
	 */
	public   static SpannableStringBuilder buildArrowText(Context context,boolean leftFirst)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder("\ufffc   \u2192   \ufffc");

		if(leftFirst)
		{
			ssb.setSpan(new DrawableSpan(context.getResources().getDrawable(R.drawable.picwrt),0,ViewGroup.LayoutParams.WRAP_CONTENT), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new DrawableSpan(context.getResources().getDrawable(R.drawable.picwgt),0,ViewGroup.LayoutParams.WRAP_CONTENT), ssb.length() - 1, ssb
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			ssb.setSpan(new DrawableSpan(context.getResources().getDrawable(R.drawable.picwgt),0,ViewGroup.LayoutParams.WRAP_CONTENT), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new DrawableSpan(context.getResources().getDrawable(R.drawable.picwrt),0,ViewGroup.LayoutParams.WRAP_CONTENT), ssb.length() - 1, ssb
				.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ssb;
	}
	/**
	 * Takes a pooled cube or creates one, and forces the width back to 38 dp in case density
	 * changed since it was built. The colour comes from brushPrefs for colorIndex, resolved
	 * through Paints.resolveColor. The cube that matches the selection is recorded in
	 * selectedColorView.
	 */
	private ColorCubeView obtainColorCube(LinearLayout parent, int colorIndex, boolean selected)
	{
		ColorCubeView button = null;
		if (recycledColorViews.isEmpty())
		{
			button = new ColorCubeView(editor);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (38 * AppSettings.density), LinearLayout.LayoutParams.MATCH_PARENT);
			button.setLayoutParams(lp);

		}
		else
		{
			button = recycledColorViews.removeLast();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
			if (lp.width != (int) (38 * AppSettings.density))
			{
				lp.width = (int) (38 * AppSettings.density);
				button.setLayoutParams(lp);
			}
		}
		button.setMode(6);
		button.setOnClickListener(this.colorClickListener);
		button.setColors(colorIndex, Paints.resolveColor(editor.brushPrefs.getColor(colorIndex)));
		parent.addView(button);
		button.setSelected(selected);
		if (selected)
		{
			this.selectedColorView = button;
		}
		return button;
	}
	
	/**
	 * Buttons are appended, so the order of calls sets their left-to-right order; st goes to
	 * setState unchanged.
	 */
	private MyImageView addImageButton(LinearLayout mainLayout, int res, int st)
	{
		MyImageView button = obtainImageView();
		button.setImageResource(res);
		button.setOnClickListener(this.imageClickListener);
		button.setState(st);
		CommonUtils.refreshDensity(button);
		mainLayout.addView(button);
		return button;
	}
	
	/**
	 * Spreads the move over ten steps: when a step is at most 2 dp (|remainder| <= 20 dp) it
	 * simply calls smoothScrollBy, otherwise it starts a ScrollAnimationTimer from the current
	 * offset. At density 2, remainder 30 gives step 3 <= 4, so smoothScrollBy; -68 gives step
	 * -6.8, so the timer. Returns true only when the timer was started.
	 */
	private boolean animateScrollBy(int remainder)
	{
		boolean scrolled=false;
		int cs = this.getScrollX();
		float step = remainder / 10f;
		if(Math.abs(step)<=2*AppSettings.density)
		{
			this.smoothScrollBy(remainder, 0);
		}
		else
		{
			ScrollAnimationTimer timer = new ScrollAnimationTimer(this, cs, step, remainder);
			timer.start();
			scrolled=true;
		}
		return scrolled;
	}

	// Maps a zoom menu item to its scale percentage.
	static void applyScaleFromView(View view)
	{
		// Any id that matches none of the listed items falls through to 200 percent.
		if (view.getId() == R.id.x05)
			AppSettings.scalePercent = 50;
		else if (view.getId() == R.id.x065)
			AppSettings.scalePercent = 65;
		else if (view.getId() == R.id.x08)
			AppSettings.scalePercent = 80;
		else if (view.getId() == R.id.x1)
			AppSettings.scalePercent = 100;
		else if (view.getId() == R.id.x12)
			AppSettings.scalePercent = 120;
		else if (view.getId() == R.id.x135)
			AppSettings.scalePercent = 135;
		else if (view.getId() == R.id.x15)
			AppSettings.scalePercent = 150;
		else if (view.getId() == R.id.x165)
			AppSettings.scalePercent = 165;
		else if (view.getId() == R.id.x18)
			AppSettings.scalePercent = 180;
		else
			AppSettings.scalePercent = 200;
	}
	
	/**
	 * A pooled view keeps its old selected, pressed, tag and enabled state, so all four are reset.
	 * The tag matters because syncSelectedTool finds the pen button with findViewWithTag.
	 */
	private MyImageView obtainImageView()
	{
		MyImageView button = null;
		if (recycledImageViews.isEmpty())
		{
			button = new MyImageView(editor);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (38 * AppSettings.density), LinearLayout.LayoutParams.MATCH_PARENT);

			button.setLayoutParams(lp);

			button.setScaleType(ImageView.ScaleType.CENTER);
		}
		else
		{
			button = recycledImageViews.removeLast();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
			if (lp.width != (int) (38 * AppSettings.density))
			{
				lp.width = (int) (38 * AppSettings.density);
				button.setLayoutParams(lp);
			}
			button.setSelected(false);
			button.setPressed(false);
			button.setTag(null);
			CommonUtils.setEnabledWithAlpha(button, true);
		}
		return button;
	}
	
	/**
	 * Subtracts fixed margins of 42, 45 and 3 dp from the screen width and divides by the 38 dp
	 * slot, capped at 11. At density 2 and 720 px: (720-84-90-6)/76 = 7 slots.
	 */
	private static int visibleSlotCount()
	{
		int n = (int) (AppSettings.screenWidth - 42 * AppSettings.density - (int) (45 * AppSettings.density) - (int) (3 * AppSettings.density))
				/ (int) (38 * AppSettings.density);
		
		if (n > 11)
			n = 11;
		
		return n;
	}
	/**
	 * Only edit modes 2, 3 and 4 rebuild the layout; in any other mode it returns with the button
	 * fields cleared and the existing children left in place.
	 */
	public final void refreshToolbar(boolean isDark)
	{
		if(AppSettings.currentNote==null)
			return;
		int n = visibleSlotCount();
		this.slotCount=n;
		
		if (n <= 0)
		{
			return;
		}
		
		strokePaint.setStrokeWidth(Math.max(AppSettings.density / 2, 1));
		
		clearButtonRefs();
		MyImageView button=null;
		// Slots held by non-colour buttons: 8 in mode 4, 4 in modes 2 and 3, 0 otherwise.
		int reserved = editor.editMode == 4 ? 8 : (editor.editMode == 2 ? 4 : (editor.editMode == 3 ? 4 : 0));

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.menu_parent);
		if (reserved != 0 && mainLayout != null)
		{
			{
				// Do not allocate views; reuse existing views
				if (mainLayout != null)
				{
					// Every child goes into its pool before removeAllViews, so the obtain calls
					// below reuse them; children of other types are dropped.
					int c = mainLayout.getChildCount();
					for (int i = 0; i < c; i++)
					{
						View child = mainLayout.getChildAt(i);
						if (child instanceof MyImageView)
							recycledImageViews.addLast((MyImageView) child);
						else if (child instanceof ColorCubeView)
							recycledColorViews.addLast((ColorCubeView) child);
					}
					mainLayout.removeAllViews();
				}	
			}
			
			// With a text selection in mode 2, the strip holds copy, a "more" cube, alignment,
			// then colour cubes.
			if(editor.editMode == 2 && editor.editor.hasSelection())
			{
				this.copyButton = addImageButton(mainLayout, isDark ? R.drawable.copy_b : R.drawable.copy_w, 4);
				Drawable ellipsisIcon = editor.getResources().getDrawable(isDark ? R.drawable.textmore_b : R.drawable.textmore_w);
				{
					// The "more" button reuses the colour-cube pool but gets mode 0 and the image
					// listener instead of the colour listener.
					ColorCubeView cube;
					if (recycledColorViews.isEmpty())
					{
						cube = new ColorCubeView(editor);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (38 * AppSettings.density), LinearLayout.LayoutParams.MATCH_PARENT);
						cube.setLayoutParams(lp);
					}	
					else
					{	
						cube = recycledColorViews.removeLast();
						cube.setSelected(false);

						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cube.getLayoutParams();
						if (lp.width != (int) (38 * AppSettings.density))
						{
							lp.width = (int) (38 * AppSettings.density);
							cube.setLayoutParams(lp);
						}
					}
					cube.setMode(0);
					cube.setOnClickListener(this.imageClickListener);
					// Without a drawable, the recycled cube's label is cleared instead.
					if (ellipsisIcon != null)
					{
						cube.setDrawable(ellipsisIcon);
					}
					else
					{
						cube.setLabel(null);
					}	
					mainLayout.addView(cube);
					this.moreButton = cube;	
				}
				this.alignButton = addImageButton(mainLayout, AppSettings.currentNote!=null && AppSettings.currentNote.rtl?(isDark?R.drawable.layright_b:R.drawable.layright_w):(isDark?R.drawable.layleft_b:R.drawable.layleft_w), 4);
				
				 // Cubes use indices from 100 upward, so an index below 100 is forced to 100 and
				 // saved; otherwise no cube could match the selection.
				 int idx=editor.brushPrefs.getColorIndex();
				 if(idx<100)
				 {
					 idx=100;
					 editor.brushPrefs.setColorIndex(idx);
				 }
				 // Below 4 slots it builds n+1 cubes, otherwise n-3; with n = 7 that gives 4 cubes
				 // plus the 3 buttons, filling the strip exactly.
				 colorCount = Math.min( n<4?(n+1):(n-3) ,BrushPrefs.COLOR_INDEX_MAP.length);
				 for(int i=0;i<colorCount;i++)
				 {
					 int index=100+i;
					 obtainColorCube(mainLayout,index,idx==index);
				 }	

			}
			else if( editor.editMode == 2 ||editor.editMode == 3)
			{
				int idx=editor.brushPrefs.getColorIndex();
				if(idx<100)
				{
					idx=100;
					editor.brushPrefs.setColorIndex(idx);
				}
				// With reserved = 4: n < 5 gives max(1, n) cubes, otherwise n - 4. With n = 7 that
				// is 3 cubes plus undo, redo, pen and eraser/select.
				colorCount = n < reserved+1?Math.max(1,n-(reserved-4)):n-reserved;
				
				colorCount = Math.min(colorCount,BrushPrefs.COLOR_INDEX_MAP.length);
				
				this.undoButton=addImageButton(mainLayout, isDark ? R.drawable.undo_b : R.drawable.undo_w, 0);
				this.redoButton=addImageButton(mainLayout, isDark ? R.drawable.redo_b : R.drawable.redo_w, 0);
					
				int pen=editor.brushPrefs.getPenStyle();
				boolean brushSelected=editor.editMode == 3;
				{
					
					// Pen button. An unresolved pen (-1) falls back to brush 1 and pen 1. Pens
					// 82..85 get state 8 and show number pen-82 with their custom colour. The tag
					// holds the pen style so syncSelectedTool can find this button.
					button = obtainImageView();
					int brush=editor.brushPrefs.resolveBrush(pen);
					if(brush==-1)
					{
						brush = 1;
						pen = 1;
					}
					if(pen>=82&&pen<=85)
					{
						button.setState(8);
						button.setNumber(pen-82,editor.brushPrefs.getCustomColor(pen-82));
					}	
					else
						button.setState(6);
					button.setOnClickListener(this.toolClickListener);
					button.setImageResource(Brush.getIcon(brush,isDark));
					CommonUtils.refreshDensity(button);
					button.setTag(pen);
					button.setSelected(brushSelected);
					// The pen button is selected only in mode 3.
					if(brushSelected)
					{
						this.selectedButton=button;
						this.pickingColor=false;
					}	

					mainLayout.addView(button);
				}
				
				if(editor.editMode == 3)
				{
					// A negative eraser width selects the knife icon instead of the eraser icon.
					this.eraserButton=addImageButton(mainLayout, BrushRegistry.DEFAULT_INSTANCE.eraserTool.getWidth() <0?(isDark ? R.drawable.e_knife_b : R.drawable.e_knife_w):(isDark ? R.drawable.eraser_b : R.drawable.eraser_w), 6);
				}
				else
					this.selectButton=addImageButton(mainLayout, isDark ? R.drawable.select_b : R.drawable.select_w, 0);
				 
				 
				for(int i=0;i<colorCount;i++)
				 {
					 int index=100+i;
					 obtainColorCube(mainLayout,index,idx==index);
				 }	
				 
				if (editor.editMode == 3)
				{
					this.eraserButton.setEnabled(true);
				}
				else
				{
					this.selectButton.setEnabled(true);
				}
			}
			else if(editor.editMode == 4  )
			{
				// Mode 4 adds exactly eight buttons, matching its reserved count, with select
				// shown as selected.
				this.undoButton=addImageButton(mainLayout, isDark ? R.drawable.undo_b : R.drawable.undo_w, 0);
				this.redoButton=addImageButton(mainLayout, isDark ? R.drawable.redo_b : R.drawable.redo_w, 0);
				this.copyButton=addImageButton(mainLayout, isDark ? R.drawable.copy_b : R.drawable.copy_w, 4);
				this.selectButton=addImageButton(mainLayout, isDark ? R.drawable.select_b : R.drawable.select_w, 2);
				this.deleteButton=addImageButton(mainLayout, isDark ? R.drawable.delete2_b : R.drawable.delete2_w, 0);
				this.dottedLineButton = addImageButton(mainLayout, isDark ? R.drawable.dottedline1_b : R.drawable.dottedline1_w, 6);
				this.brushColorButton = addImageButton(mainLayout, isDark ? R.drawable.brush_color_b : R.drawable.brush_color_w, 6);
				this.flipButton = addImageButton(mainLayout, isDark ? R.drawable.flip_b : R.drawable.flip_w, 6);
				this.selectButton.setSelected(true);	
			}	
				

			// The undo/redo fields were just rebuilt, so their enabled state is applied here
			// before layout is requested.
			this.editor.refreshMenu();
			this.updateUndoRedo();
			requestLayout();
		}
	}
	
	/** Rebuilds the buttons in the icons that suit the current page. */
	public final void update()
	{
		// The flag that picks the _b or _w icons is the current note's isParagraphIndented result,
		// or false without a note.
		refreshToolbar(AppSettings.currentNote!=null&&AppSettings.currentNote.isParagraphIndented());
	}

	public final boolean hasFreeSlot()
	{
		// True only in mode 2 without a text selection, or in mode 3, and only when fewer than 5
		// slots fit; false in every other mode.
		return editor.editMode == 2?!editor.editor.hasSelection()&&slotCount<5:(editor.editMode == 3?slotCount<5:false);
	}
	/** Unselects the selected colour cube, before another tool is selected. */
	final void clearColorSelection()
	{
		if(selectedColorView!=null)
		{
			selectedColorView.setSelected(false);
			selectedColorView=null;
		}
	}

	/**
	 * Called before every rebuild, so no field keeps pointing at a view that has gone back to a
	 * pool; the pools themselves are not touched.
	 */
	public final void clearButtonRefs()
	{
		pickingColor=false;
		selectedButton = null;
		selectedColorView = null;
		moreButton = null;
		brushColorButton=null;
		dottedLineButton=null;
		flipButton=null;
		deleteButton=null;
		eraserButton=null;
		alignButton=null;
		copyButton=null;
		selectButton=null;
		redoButton=null;
		undoButton=null;
	}
	
	public static void noOp(){	}

	public static void doNothing(){	}

	public static void skip(){	}

	public static void pass(){	}
	
	/**
	 * The context is cast to FiiNote, so inflating this view under any other context throws
	 * ClassCastException.
	 */
	public MenuScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		editor = (FiiNote) context;
		strokePaint.setStyle(Paint.Style.STROKE);
		this.setDrawingCacheEnabled(false);
	}

	/**
	 * Mixes each RGB channel as 20% src plus 80% dst and drops alpha; white over black gives 51
	 * (0x33) per channel.
	 */
	public final static int blendColor(int src,int dst)
	{
		int r,g,b;
		r= (int) ((((src>>16)&0xff)* 0.2f+((dst>>16)&0xff)* 0.8f));
		g= (int) ((((src>>8)&0xff)* 0.2f+((dst>>8)&0xff)* 0.8f));
		b= (int) (((src&0xff)* 0.2f+(dst&0xff)* 0.8f));
		return CommonUtils.makeOpaqueColor(r,g,b);	
	}
	
	/**
	 * Mode 4 adds a sixth "save" item. The popup is max(anchor width, 130 dp) wide and centred
	 * under the anchor; if its right edge would pass the screen, it is right-aligned with the
	 * anchor. Example at density 2: width 76, popup 260, offset -92; an anchor at x=600 on a 720
	 * px screen ends at 768, so the offset becomes -184 and the popup ends at 676, the anchor's
	 * right edge.
	 */
	public final void showEditMenu(View anchor)
	{
		if (anchor != null)
		{ 
			CharSequence[] items = editor.editMode == 4
					? new CharSequence[] { editor.getString(android.R.string.copy), editor.getString(android.R.string.cut),
							editor.getString(android.R.string.paste), editor.getString(R.string.duplicate), editor.getString(R.string.share_to) ,editor.getString(R.string.save)}
					: new CharSequence[] { editor.getString(android.R.string.copy), editor.getString(android.R.string.cut),
							editor.getString(android.R.string.paste), editor.getString(R.string.duplicate), editor.getString(R.string.share_to) };
			MenuItemActionHandler listener = new MenuItemActionHandler(this);

			int width = anchor.getWidth();
			int minWidth = (int) (130 * AppSettings.density);
			ListItemArrayAdapter adapter = new ListItemArrayAdapter<CharSequence>(editor, R.layout.popup_menu_list_item2, R.id.list_item_tv, items);

			int dw = minWidth > width ? minWidth : width;
			int m = dw;
			dw = -dw + width;
			dw = dw / 2;	

			int[] pos = new int[2];
			anchor.getLocationInWindow(pos);

			if (pos[0] + dw + m > AppSettings.screenWidth)
			{
				dw = -m + width;
			}

			ListPopup lp = new ListPopup(editor, adapter, -1, m);
			lp.callback = listener;
			lp.popupWindow.showAsDropDown(anchor, dw, 0);

		}
	}

	private OnClickListener imageClickListener = new MenuClickListener(this);

	private OnClickListener toolClickListener = new PenColorClickListener(this);

	private OnClickListener colorClickListener = new ColorPickClickListener(this);
	
	
	/**
	 * Message 1 is posted by postUndoRefresh and removed by updateUndoRedo; message 2 is posted by
	 * postRedoRefresh.
	 */
	private final Handler handler = new MenuMessageHandler(this);

	/**
	 * Uses iconL when the note's isParagraphIndented flag is true, otherwise iconG; does nothing
	 * without a cube or a note.
	 */
	public final void updateCubeIcon(ColorCubeView cube,int iconL,int iconG)
	{
		if(cube!=null&&AppSettings.currentNote!=null)
		{
			boolean isDark = AppSettings.currentNote.isParagraphIndented();
			Drawable arrowIcon = this.editor.getResources().getDrawable(isDark?iconL:iconG);
			cube.setDrawable(arrowIcon);
		}	
	}
	/**
	 * When isTriangle is set and the current pen resolves to brush 75, it selects the first recent
	 * brush that is not 75. For pens 82..85 it restores that pen's custom colour if it differs
	 * from the current one, then rebuilds the toolbar, resets the cursor layer to mode 0 and
	 * returns. If no such brush exists, it falls through to highlighting the button whose tag
	 * equals the pen style.
	 */
	public final void syncSelectedTool(boolean isTriangle)
	{
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.menu_parent);
		final int penStyle = editor.brushPrefs.getPenStyle();
		if (isTriangle && (editor.brushPrefs.resolveBrush(penStyle)==75))
		{
			for (int i:editor.brushPrefs.getRecentBrushes())
			{
				int brush = editor.brushPrefs.resolveBrush(i);
				if(brush==-1)
				{
					brush = 1;
					i = 1;
				}
				if (brush != 75)
				{
					editor.brushPrefs.selectBrush(editor,i);
					if(i>=82&&i<=85)
					{
						int prev=editor.brushPrefs.getCustomColor(i-82);
						int curr=editor.brushPrefs.getCurrentColor();
						if(prev!=curr)
							editor.brushPrefs.setColor(editor.brushPrefs.getColorIndex(),prev);
					}	
					
					refreshToolbar(AppSettings.currentNote!=null&&AppSettings.currentNote.isParagraphIndented());
					editor.editor.cursorLayer.setMode(0);	
					editor.editor.invalidate();
					return;
				}
			}
		}

		// Integer tags compare by equals, so the button tagged in refreshToolbar is found by
		// value.
		MyImageView matchedButton = (MyImageView) mainLayout.findViewWithTag(penStyle);
		if (matchedButton != null && this.selectedButton != matchedButton)
		{
			if (this.selectedButton != null)
				this.selectedButton.setSelected(false);
			this.pickingColor=false;
			this.selectedButton = matchedButton;
			if (matchedButton != null)
				matchedButton.setSelected(true);
			editor.editor.invalidate();
			editor.writePanel.updateIconColors();
		}
		 
	}
	
	public final boolean isEraserSelected()
	{
		// The null check keeps this false when both the selection and the eraser field are null.
		return this.selectedButton!=null&&this.selectedButton==this.eraserButton;
	}
	public final boolean isPickingColor()
	{
		return pickingColor;
	}
	/**
	 * Color picking replaces tool selection: the tool button is deselected before the command bar
	 * shows the prompt, whose cancel is handled by ScrollHomeClickListener.
	 */
	public final void startColorPick()
	{
		if(this.selectedButton!=null)
		{
			this.selectedButton.setSelected(false);
			this.selectedButton=null;
		}
		this.pickingColor=true;
		editor.commandBar.show(editor.getString(R.string.pick_color_from_screen),editor.getString(android.R.string.cancel), new ScrollHomeClickListener(this), null,null,null, true, false, true,0,true,true); 
	} 
	
	@Override
	public void fling(int velocityX)
	{
		if (this.flingAllowed)
			super.fling(velocityX);
	}

	/**
	 * Items are greyed with 0xff888888 when unavailable. Select-all is enabled only in mode 4.
	 * Crop needs a note that is not encoded and has text or a non-empty document. Reordering,
	 * group/ungroup and the arrow item need a drawing selection. A non-null anchor tag switches
	 * the label from group to ungroup. Placement follows showEditMenu with a 200 dp minimum width.
	 */
	public final void showObjectMenu(View anchor)
	{
		NoteDocument currentNote=AppSettings.currentNote;
		if (anchor == null||currentNote==null)
			return;

		boolean canReorder=editor.editor.drawHandler.hasSelection();
		final String text= anchor.getTag() != null
					? editor.getString(R.string.prompt_ungroup)
					: editor.getString(R.string.prompt_group);
		
		SpannableStringBuilder ssb = MenuScrollView.buildArrowText(editor,false);
		if (!canReorder)
			ssb.setSpan(new ForegroundColorSpan(0xff888888), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		{
			CharSequence[] items = new CharSequence[] {
					editor.editMode==4?editor.getString(android.R.string.selectAll):SpanUtils.colored(editor.getString(android.R.string.selectAll),0xff888888),
					!currentNote.encoded&&(currentNote.text!=null&&currentNote.text.length()!=0||!currentNote.document.isEmpty())?editor.getString(R.string.crop):SpanUtils.colored(editor.getString(R.string.crop),0xff888888),
					(canReorder)?editor.getString(R.string.prompt_bring_selected_to_top):SpanUtils.colored(editor.getString(R.string.prompt_bring_selected_to_top),0xff888888),
				    (canReorder)?editor.getString(R.string.prompt_bring_selected_to_bottom):SpanUtils.colored(editor.getString(R.string.prompt_bring_selected_to_bottom),0xff888888),
					(!canReorder)?SpanUtils.colored(text,0xff888888):text,
					ssb };
				
			SelectionMenuHandler listener = new SelectionMenuHandler(this);
			int width = anchor.getWidth();
			int minWidth = (int) (200 * AppSettings.density);
			ListItemArrayAdapter adapter = new ListItemArrayAdapter<CharSequence>(editor,R.layout.popup_menu_list_item2, R.id.list_item_tv,items);
			{
	
				int dw = minWidth > width ? minWidth : width;
				int m = dw;
				dw = -dw + width;
				dw = dw / 2;
	
				int[] pos = new int[2];
				anchor.getLocationInWindow(pos);
	
				if (pos[0] + dw + m > AppSettings.screenWidth)
				{
					dw = -m + width;
				}
	
				ListPopup lp = new ListPopup(editor, adapter, -1, m);
				lp.callback = listener;
				lp.popupWindow.showAsDropDown(anchor, dw, 0);
	
			}
		}

	}
	
	/**
	 * When true, onTouchEvent consumes events without scrolling; it is reset on each ACTION_DOWN.
	 */
	private boolean ignoreTouch;

	/**
	 * ALIGN_NORMAL shows the start side (right for rtl notes, left otherwise), ALIGN_OPPOSITE the
	 * other side, and any other alignment the middle icon.
	 */
	public final void updateAlignButton()
	{
		if(this.alignButton!=null&&AppSettings.currentNote!=null)
		{
			boolean isDark = AppSettings.currentNote.isParagraphIndented();
			this.alignButton.setImageResource(AppSettings.textAlignment==Layout.Alignment.ALIGN_NORMAL?(AppSettings.currentNote.rtl?(isDark?R.drawable.layright_b:R.drawable.layright_w):(isDark?R.drawable.layleft_b:R.drawable.layleft_w)):(AppSettings.textAlignment==Layout.Alignment.ALIGN_OPPOSITE?(AppSettings.currentNote.rtl?(isDark?R.drawable.layleft_b:R.drawable.layleft_w):(isDark?R.drawable.layright_b:R.drawable.layright_w)):(isDark?R.drawable.laymiddle_b:R.drawable.laymiddle_w)));
			CommonUtils.refreshDensity(this.alignButton);
		}	
	}
	
	/**
	 * Does nothing unless both buttons exist, which happens only after a rebuild in mode 4 or in
	 * modes 2/3 without a text selection. Removing a pending message 1 drops a queued delayed
	 * refresh, since the state is applied directly here.
	 */
	public final void updateUndoRedo()
	{ 
		if(undoButton==null||redoButton==null||editor==null)
			return;
		
		handler.removeMessages(1);
		boolean u=editor.undoManager.hasCurrent();
		boolean r=editor.undoManager.canMove();
		CommonUtils.setEnabledWithAlpha(undoButton, u);
		CommonUtils.setEnabledWithAlpha(redoButton, r);
		if(editor.editMode!=0&&editor.editMode==6)
		{
		}	
		
	}
	
	/**
	 * Removing before sending coalesces bursts: repeated calls leave one message, 500 ms after the
	 * last call.
	 */
	public final void postUndoRefresh()
	{
		 this.handler.removeMessages(1);
		 this.handler.sendMessageDelayed(this.handler.obtainMessage(1),500);
	}
	
	public final void postRedoRefresh()
	{
		 this.handler.removeMessages(2);
		 this.handler.sendMessageDelayed(this.handler.obtainMessage(2),500);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Drawn before super.onDraw so the buttons paint over the grid. Coordinates are offset by
		// getScrollX so the band, dividers and border stay fixed to the visible area while the
		// content scrolls.
		if(slotCount > 0&&AppSettings.currentNote!=null)
		{
			int mc  = AppSettings.currentNote.matchesSpacing(1)?Paints.colorMid:AppSettings.currentNote.getSpacingOr(Paints.colorMid);
			int s = getScrollX();
			int h = (int) (38 * AppSettings.density);
			int t = (this.getHeight() - h) / 2;
			Paints.solidFillPaint.setColor(0x02808080);
			canvas.drawRect(s, t, s + getWidth() - AppSettings.density, t + h, Paints.solidFillPaint);

			strokePaint.setColor(mc);
			// One divider per internal slot edge, so slotCount 7 draws 6 lines.
			for (int j = 1; j < slotCount; j++)
			{
				canvas.drawLine(s + j * h, t, s + j * h, t + h, strokePaint);
			}
			strokePaint.setColor(blendColor(Paints.colorFg, mc));
			canvas.drawRect(s + AppSettings.density / 2, t, s + getWidth() - AppSettings.density / 2, t + h, strokePaint);
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Gesture state is reset here because the parent's intercept sees ACTION_DOWN even when a
		// child button goes on to consume the gesture.
		boolean b = super.onInterceptTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.flingAllowed = false;
			this.downX = ev.getRawX();
			this.ignoreTouch = false;
		}
		return b;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) getLayoutParams();
		// A negative width (MATCH_PARENT or WRAP_CONTENT) is replaced by an exact width of whole
		// slots plus 3 dp, minus the right margin; at density 1 with 7 slots that is 266 + 3 = 269
		// px.
		if (param.width < 0)
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(visibleSlotCount() * (int) (38 * AppSettings.density) + (int) (3 * AppSettings.density + 0.5f)
					- param.rightMargin, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (this.ignoreTouch)
		{
			return true;
		}
		boolean b = super.onTouchEvent(ev);
		if (!this.flingAllowed)
		{
			int n = this.slotCount;
			if (n != 0)
			{
				int ac = ev.getAction();
				// After the finger lifts, snap the scroll position to a whole page of slots
				if (b && (ac == MotionEvent.ACTION_UP || ac == MotionEvent.ACTION_CANCEL))
				{
					// Snaps only between the ends. The page is 38 dp times slotCount, and iw is
					// the offset into the current page. Example at density 2 with 7 slots: page
					// 532, scroll 600, iw 68. Dragging right scrolls back 68 to the page start.
					// Dragging left would move 464 to the next page, but with range 900 it is
					// clamped to 300.
					int isl = this.getScrollX();
					int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
					if (isl > 0 && isl < range)
					{
						int isw = (int) (AppSettings.density * 38 * n);
						int iw = isl % isw;
						if (iw != 0)
						{
							float x = ev.getRawX();
							if (x > this.downX)
							{
								animateScrollBy(-iw);							
							}
							else
							{
								iw = (int) (AppSettings.density * 38 * n - iw);
								animateScrollBy(iw>range-isl?range-isl:iw);
							}					
						}
					}
				}
			}
		}
		return b;
	}

}
