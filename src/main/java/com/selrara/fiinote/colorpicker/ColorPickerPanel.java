/*
 * Drives a colour and brush picker panel whose widgets are looked up in a supplied root view and
 * whose layout depends on an integer mode; only mode 3 adds brush rows, a size slider, a fill row
 * and line-style rows. The state lives in fields: a colour with its HSV parts, a separate alpha
 * bounded below by an opacity floor, the selected palette swatch and the brush id. Swatch taps,
 * pen taps and slider or hue-area events arrive through this class's callbacks and the listener
 * objects built around it. Each one updates those fields and then resyncs the hue cursor, hue
 * slider, opacity bar and preview. save writes the colour, the second palette row and, in mode 3,
 * per-brush settings to the brush preferences, and reports whether colour or brush differ from
 * their opening values.
 */
package com.selrara.fiinote.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.theme.ThemeUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.gartabex.freenote.R;

/**
 * Controller for the color/brush picker panel.
 */
public final class ColorPickerPanel implements ColorSelectListener {

	// ----- preset palette / brush registry -----
	/** 16 preset colour swatches (the two grids in the panel). */
	ColorView colorViews[] = new ColorView[16];
	/** Index (1..16) of the selected palette swatch, -1 if none. */
	int selectedIndex;

	/** Pen icon views, looked up by brush id through getPenView. */
	ImageView penViews[] = new ImageView[31];
	/** Brush id of the currently selected pen. */
	public int brushId;
	/** Shared persistence for brushes + palette. */
	final BrushPrefs brushPrefs;

	// ----- host / activity -----
	public final int mode;
	protected final Activity activity;
	View rootView;

	// ----- current colour state -----
	int color;
	/**
	 * Alpha is kept apart from color; getColor joins the two, but forces 255 in modes 4 and 15.
	 */
	int alpha;
	/**
	 * Lowest alpha the opacity slider can reach; progressForAlpha and blendAlpha map between it
	 * and 255, and a floor of 255 hides the slider.
	 */
	int opacity;
	/**
	 * HSV parts of color as Color.colorToHSV gives them: hue in degrees, saturation and brightness
	 * from 0 to 1. updateCursor refreshes them from color, and hsvToColor turns them back.
	 */
	float hue;
	float saturation;
	float brightness;
	/**
	 * Declared layout size of the hue view, read once in the constructor; updateCursor scales
	 * saturation and brightness by it to place the cursor.
	 */
	int hueViewWidth;
	int hueViewHeight;
	/**
	 * Colour, brush and alpha at construction: save compares colour and brush to report a change,
	 * and isChanged compares alpha.
	 */
	private int originalColor;
	private int originalBrush;
	private int originalAlpha;

	// ----- dynamic environment -----
	private boolean lineMode;
	/** Line style flags: dot/dash/double bits 1, 2, 4 and arrow bits 8, 16, 32; -1 hides the line controls. */
	int lineStyleFlags;
	/**
	 * Set when the user taps a dot or arrow option and read through isDotLineTouched and
	 * isArrowLineTouched.
	 */
	private boolean dotLineTouched, arrowLineTouched;
	/**
	 * True when the selected brush fills shapes; the no-fill checkbox shows the inverse.
	 */
	boolean fillEnabled;
	/**
	 * Pen width; the size slider maps 0..50 onto [minSize, maxSize], and mode 9 sets it to the
	 * screen density instead.
	 */
	float size;
	/**
	 * Width range of the selected brush; equal bounds hide the size slider.
	 */
	float minSize, maxSize;

	// ----- widgets -----
	ColorPreview colorPreview;
	private HueView hueView;
	CustomSeekbar opacitySeekbar;
	private SeekBar hueSeekBar;
	private SeekBar sizeSeekbar;

	private ColorViewContainer colorContainer1;
	private ColorViewContainer colorContainer2;
	private DotLineContainer dotLineContainer;
	private ArrowLineContainer arrowLineContainer;
	private PenViewContainer penContainer1;
	private PenViewContainer penContainer2;
	private PenViewContainer penContainer3;
	private PenViewContainer penContainer4;
	private PenViewContainer penContainer5;
	/** The no-fill row. */
	View fillBar;

	/** Indices (0..3) of the custom brush slots in use, filled when the edit dialog opens. */
	int[] selectedBrushes = new int[4];
	float density = 1;
	private Button saveAsButton;
	/** Save-as (single choice) and edit (multiple choice) dialogs. */
	AlertDialog singleChoiceDialog, multiChoiceDialog;
	/** Choice in the save-as dialog; reset to -1 when it opens. */
	int pendingBrush = -1;

	/**
	 * Scratch array shared by every HSV conversion in the class, so its contents hold only what
	 * the most recent call put there.
	 */
	float[] hsvValues = new float[3];

	
	/**
	 * Selects the palette swatch for {@code newColor}: re-uses the existing slot
	 * showing that colour, or overwrites the last user swatch (index 16) if the
	 * colour isn't already in the palette.
	 */
	private void selectSlotByColor(int newColor) {
		// Linear scan by exact ARGB match; if a colour appears twice, the first swatch wins.
		for (int i = 0; i < colorViews.length; i++) {
			if (colorViews[i].getColor() == newColor) {
				// If the matching swatch is already selected, nothing changes.
				if (selectedIndex != i + 1) {
					// The bounds check also skips the -1 "no selection" value.
					if (selectedIndex > 0 && selectedIndex -1 < colorViews.length) {
						colorViews[selectedIndex -1].setSelected(false);
					}
					ColorView colorView = colorViews[i];
					colorView.setSelected(true);
					selectedIndex = i + 1;
					color = newColor;
				}
				return;
			}
		}
		// No swatch matched, so the old highlight is cleared before swatch 16 is overwritten;
		// otherwise two swatches would look selected.
		if (selectedIndex > 0 && selectedIndex -1 < colorViews.length) {
			colorViews[selectedIndex -1].setSelected(false);
		}
		// Put the colour into the last swatch.
		colorViews[15].setColor(newColor);
		colorViews[15].setSelected(true);
		color = newColor;
		selectedIndex = 16;
	}

	/** Marks the last swatch as the selected one. */
	int selectLastSwatch() {
		// Only the index changes; the swatch view's selected look is not touched here.
		selectedIndex = 16;
		return 16;
	}

	/** Dispatches a PenView selection within the (new) panel. */
	public final void selectPen(ImageView imageView) {
		// Re-tapping the current pen does nothing, and it also skips the save below.
		if (getPenView(brushId) == imageView)
			return;
		// Save the previous brush settings before switching.
		save(false);
		// The view's tag is the brush id; resolveBrush maps it to a tool index, and on -1 nothing
		// is switched, although the save above has already run.
		int num = Integer.valueOf((String) imageView.getTag()), idx = brushPrefs.resolveBrush(num);
		if(idx != -1){
			getPenView(brushId).setSelected(false);
			imageView.setSelected(true);
			// This must be read before brushId is overwritten, because it records whether the pen
			// being left is one of the custom slots 82..85.
			boolean fromCustom = brushId >= 82 && brushId <= 85;
			brushId = num;
			brushPrefs.selectBrush(activity, brushId);
			updateSaveButton();
			int previousColor = color;
			// Each custom slot keeps its own colour. Entering a slot from an ordinary pen backs up
			// the current colour, and leaving a slot restores that backup. Example: red on pen 5,
			// then tap slot 83 saved as blue: the backup becomes red and the colour blue. Tap pen
			// 5 again and the colour returns to red.
			if (brushId >= 82 && brushId <= 85) {
				if (!fromCustom)
					brushPrefs.setBackupColor(color);
				int savedColor = brushPrefs.getCustomColor(brushId - 82);
				if (savedColor != color)
					selectSlotByColor(savedColor);
			} else if (fromCustom) {
				int backup = brushPrefs.getBackupColor();
				// A backup of 0 is treated as none stored.
				if (backup != 0 && backup != color)
					selectSlotByColor(backup);
			}
			// updateCursor must run first, because it recomputes hue from the new colour, which
			// the hue slider and hue view then read.
			if (color != previousColor) {
				updateCursor();
				int progress = (int) hue;
				setHueProgress(progress);
				setHue(progress);
				updateOpacityBar();
			}
			// The fill row applies only to tool indices 3 and 4.
			fillBar.setVisibility(idx==4 || idx==3 ?View.VISIBLE:View.GONE);
			Brush b = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(idx);
			alpha = b.getAlpha();
			this.size = b.getWidth();
			minSize = b.leftSpread;
			maxSize = b.rightSpread;
			// The old line highlights are cleared while lineStyleFlags still holds the previous
			// brush's bits; after the assignment below, the same calls would point at other views.
			setDotLineSelection(false);
			setArrowLineSelection(false);
			fillEnabled = b.isActive() && AppSettings.getInstance(null).defFill;
			fillBar.findViewById(R.id.no_fill_check).setSelected(!fillEnabled);
			// The brush's getColor value serves as the line style flags, and styleFlags serves as
			// the opacity floor.
			lineStyleFlags = b.getColor();
			lineMode = b.solid;
			opacity = b.styleFlags;
			if(minSize==maxSize)
				sizeSeekbar.setVisibility(View.GONE);
			else sizeSeekbar.setVisibility(View.VISIBLE);
			// A floor of 255 leaves no range, so the slider is hidden and parked at its maximum.
			if(opacity==255){
				opacitySeekbar.setVisibility(View.GONE);
				opacitySeekbar.setProgress(255);
			}
			else{
				opacitySeekbar.setVisibility(View.VISIBLE);
				opacitySeekbar.setProgress(progressForAlpha(opacity, alpha));
			}
			// These are the same visibility rules as in the constructor: -1 hides both rows, and a
			// brush with solid set shows dot styles but no arrows.
			if (lineStyleFlags == -1) {
				dotLineContainer.setVisibility(View.GONE);
				arrowLineContainer.setVisibility(View.GONE);
			} else {
				dotLineContainer.setVisibility(View.VISIBLE);
				setDotLineSelection(true);
				if (lineMode) {
					arrowLineContainer.setVisibility(View.GONE);
				} else {
					arrowLineContainer.setVisibility(View.VISIBLE);
					setArrowLineSelection(true);
				}
			}
			
			// This is set after minSize and maxSize are updated, so the position is measured
			// against the new brush's range.
			sizeSeekbar.setProgress(valueToProgress(size));
			colorPreview.invalidate();
		}
	}
	
	/**
	 * Maps a width in [minSize, maxSize] to a 0..50 slider position, rounded to nearest. Example:
	 * min 1, max 11 and width 4.5 give 3.5*50/10 = 17.5, plus 0.5, so 18.
	 */
	private int valueToProgress(float width) {
		return (int)((width - minSize) * 50 / (maxSize - minSize) + 0.5f);
	}
	/** Inverse of valueToProgress: maps a 0..50 progress back to a pen size. */
	float progressToSize(int progress) {
		// With the same range, progress 18 gives 1 + 18*10/50 = 4.6, so a round trip through the
		// slider can shift the width slightly.
		return minSize + progress * (maxSize - minSize) / 50.0F;
	}
	/**
	 * Maps an alpha in [opacity, 255] to a 0..255 slider position; an alpha at or below the floor
	 * returns 0 before the division. Example: opacity 55 and alpha 155 give 100*255/200 = 127
	 * after integer division.
	 */
	public static int progressForAlpha(int opacity, int alpha) {
		if (alpha <= opacity)
			return 0;
		int range = 255 - opacity;
		return (alpha - opacity) * 255 / range;
	}
	/**
	 * Field initializers run before the constructor body, so these listeners, and touchListener
	 * further down, already exist when the constructor attaches them.
	 */
	private SeekBar.OnSeekBarChangeListener opacityListener = new AlphaSeekListener(this);

	private SeekBar.OnSeekBarChangeListener hueListener = new HsvSliderListener(this);
	
	private SeekBar.OnSeekBarChangeListener sizeListener = new SeekBarListener(this);


	public static Drawable loadThumb(Context context) {
		// Each call builds a new drawable from the resource's constant state, so every seek bar
		// gets its own thumb instance.
		Drawable thumb = context.getResources().getDrawable(R.drawable.thumb_1).getConstantState().newDrawable();
		// At a dpiScale of 100 the thumb is used as loaded. Otherwise bitmap and nine-patch thumbs
		// are retargeted to 160 dpi times AppSettings.density, and other drawable types are
		// returned unchanged.
		if (AppSettings.getInstance(null).dpiScale == 100) return thumb;
		int targetDensity = (int)(160f * AppSettings.density);
		if (thumb instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) thumb;
			bd.setTargetDensity(targetDensity);
		}
		else if (thumb instanceof NinePatchDrawable) {
			NinePatchDrawable npd = (NinePatchDrawable) thumb;
			npd.setTargetDensity(targetDensity);
		}
		return thumb;
	}

	/** Inverse of progressForAlpha: maps a 0..255 progress to an alpha between {@code topAlpha} and 255. */
	public static int blendAlpha(int topAlpha, int bottomAlpha) {
		// Example: top 55 and bottom 127 give 127*200/255 = 99, plus 55, so 154.
		// progressForAlpha(55, 155) gave 127, so the round trip loses one step to integer
		// division.
		int bL = 255 - topAlpha;
		return bottomAlpha * bL / 255 + topAlpha;
	}

	/**
	 * Only mode 3 wires the brush rows, line-style rows, fill row and size slider. Every other
	 * mode hides them and leaves fillBar, sizeSeekbar and the pen and line containers null, so the
	 * pen and line methods must only be reached in mode 3.
	 */
	public ColorPickerPanel(View rootView, Activity activity, int mode, int initColor, int initOpacity) {
		this.brushPrefs = new BrushPrefs(activity);
		this.activity = activity;
		this.mode = mode;
		this.rootView = rootView;
		TextView text = (TextView) rootView.findViewById(R.id.title);
		saveAsButton = (Button) rootView.findViewById(R.id.cp_save_as);
		if (mode == 10 || mode == 12) {
			text.setVisibility(View.VISIBLE);
			text.setText(R.string.paper_background);
		} else if(mode==11){
			text.setVisibility(View.VISIBLE);
			text.setText(R.string.paper_line_style);
		}
		Button bttt = (Button)rootView.findViewById(R.id.cp_option);
		// The option button needs both mode 3 and a FiiNote host.
		bttt.setVisibility(mode == 3 && activity instanceof FiiNote ? View.VISIBLE : View.GONE);
		bttt.setOnClickListener(new OpenPaintMenuClickListener(this, activity));
		saveAsButton.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);
		selectedIndex = -1;
		if (mode == 3) {
			// Mode 3 starts from the stored current colour and pen, and takes alpha, width range,
			// fill, line flags and opacity floor from that pen's brush.
			color = originalColor = brushPrefs.getCurrentColor();
			originalBrush = brushPrefs.getPenStyle();
			brushId=originalBrush;
			Brush b = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(brushPrefs.resolveBrush(brushId));
			alpha = originalAlpha = b.getAlpha();
			this.size = b.getWidth();
			minSize = b.leftSpread;
			maxSize = b.rightSpread;
			fillEnabled = b.isActive() && AppSettings.getInstance(null).defFill;
			lineStyleFlags = b.getColor();
			lineMode = b.solid;
			opacity = b.styleFlags;
			updateSaveButton();
			saveAsButton.setOnClickListener(new ResetOrCancelClickListener(this));
		} else if(mode == 2) {
			// Mode 2 uses the stored colour fully opaque, with a floor of 255 that hides the
			// opacity slider.
			color = originalColor = brushPrefs.getCurrentColor();
			originalAlpha=alpha = 255;
			opacity = 255;
		} else {
			// Other modes split initColor: 0x80FF0000 gives alpha 0x80 (128) and the opaque colour
			// 0xFFFF0000.
			alpha = originalAlpha = (initColor >> 24) & 0xff;
			color = originalColor = (initColor & 0x00ffffff) | 0xff000000;
			opacity = initOpacity;
		}
		Color.colorToHSV(color, hsvValues);
		hue = hsvValues[0];
		saturation = hsvValues[1];
		brightness = hsvValues[2];
		// The hue in whole degrees doubles as the hue slider position.
		int initialProgress = (int) hue;
		colorPreview = (ColorPreview) rootView.findViewById(R.id.colorPreview);
		if (mode == 10 || mode==11 || mode==12) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) colorPreview.getLayoutParams();
			// Modes 10 to 12 get a preview twice as tall.
			params.height *= 2;
			colorPreview.setLayoutParams(params);
		}
		colorPreview.setState(this);
		colorPreview.setOnClickListener(new HexInputClickListener(this, activity));
		hueSeekBar = (SeekBar) rootView.findViewById(R.id.hueSeekBar);
		hueSeekBar.setThumb(loadThumb(activity));
		setHueProgress(initialProgress);
		hueSeekBar.setOnSeekBarChangeListener(hueListener);
		opacitySeekbar = (CustomSeekbar) rootView.findViewById(R.id.opacitySeekbar);
		opacitySeekbar.setThumb(loadThumb(activity));
		// The listener is attached only afterwards, so this starting position does not reach
		// opacityListener; the hue slider above follows the same order.
		opacitySeekbar.setProgress(progressForAlpha(opacity, alpha));
		updateOpacityBar();
		if (opacity == 255) {
			opacitySeekbar.setVisibility(View.GONE);
			opacitySeekbar.setProgress(255);
		}
		opacitySeekbar.setOnSeekBarChangeListener(opacityListener);
		hueView = (HueView) rootView.findViewById(R.id.hueView);
		// updateCursor at the end of the constructor needs this size, and layout params give it
		// before the view is measured.
		hueViewWidth = hueView.getLayoutParams().width;
		hueViewHeight = hueView.getLayoutParams().height;
		setHue(initialProgress);
		hueView.setOnTouchListener(touchListener);
		colorContainer1 = (ColorViewContainer) rootView.findViewById(R.id.color_view_container1);
		// The first palette row uses tags 1..8 and colours from the brush preferences. In the
		// modes listed below, each stored colour passes through Paints.resolveColor. In modes 4,
		// 10, 11, 12 and 15, a stored black shows as white when the base foreground colour is not
		// black.
		for (int i = 1; i <= 8; i++) {
			String tag = String.valueOf(i);
			colorViews[i -1] = new ColorView(activity, tag);
			colorContainer1.addView(colorViews[i -1]);
			int storedColor = brushPrefs.getColor(i);
			if (mode == 3 || mode == 2 || mode == 0 || mode == 1 || mode == 5 || mode==9
			   || mode==13 || mode==14) {
				storedColor = Paints.resolveColor(storedColor);
			} else {
				if( (mode == 4 || mode==15 || mode==10 || mode==11 || mode==12) && storedColor == Color.BLACK && Paints.baseForegroundColor != Color.BLACK)
					storedColor = Color.WHITE;
			}
			colorViews[i -1].setColor(storedColor);
		}
		colorContainer2 = (ColorViewContainer) rootView.findViewById(R.id.color_view_container2);
		// The second row uses tags 9..16 and shows its colours as stored; save writes back only
		// this row.
		for (int i = 9; i <= 16; i++) {
			String tag = String.valueOf(i);
			colorViews[i -1] = new ColorView(activity, tag);
			colorContainer2.addView(colorViews[i -1]);
			colorViews[i -1].setColor(brushPrefs.getColor(i));
		}
		colorContainer1.setListener(this);
		colorContainer2.setListener(this);
		if (selectedIndex > 0 && selectedIndex -1 < colorViews.length) {
			colorViews[selectedIndex -1].setSelected(true);
		}
		if (mode != 3) {
		    // Brush rows, size slider and line controls are only used in pen mode.
			rootView.findViewById(R.id.pen_view_container1).setVisibility(View.GONE);
			rootView.findViewById(R.id.pen_view_container2).setVisibility(View.GONE);
			rootView.findViewById(R.id.pen_view_container3).setVisibility(View.GONE);
			rootView.findViewById(R.id.pen_view_container4).setVisibility(View.GONE);
			rootView.findViewById(R.id.pen_view_container5).setVisibility(View.GONE);
			rootView.findViewById(R.id.sizeSeekbar).setVisibility(View.GONE);
			rootView.findViewById(R.id.fill_bar).setVisibility(View.GONE);
			// Outside mode 3 the line flags are 0, so getLineStyle reports no dot or arrow bits.
			arrowLineTouched = false;
			dotLineTouched = false;
			lineStyleFlags = 0;
			rootView.findViewById(R.id.dot_line_container).setVisibility(View.GONE);
			rootView.findViewById(R.id.arrow_line_container).setVisibility(View.GONE);
			if(mode==9) this.size = AppSettings.density;
			if(mode == 13 || mode == 14){
				View vv = rootView.findViewById(R.id.no_fill);
				vv.setVisibility(View.VISIBLE);
				vv.setOnClickListener(new ResetAlphaClickListener(this));
			}
			// The background prompt appears only in mode 10, with a FiiNote host whose current
			// settings have a background.
			if(mode==10 && activity instanceof FiiNote && AppSettings.current != null && AppSettings.current.hasBackground()) rootView.findViewById(R.id.bg_prompt).setVisibility(View.VISIBLE);
			if(mode == 5){
				Button bb = (Button)rootView.findViewById(R.id.remove_highlight);
				bb.setText(R.string.remove_highlight);
				bb.setVisibility(View.VISIBLE);
				bb.setOnClickListener(new ClosePanelClickListener(this, activity));
			}
			if(mode == 15){
				Button bb = (Button)rootView.findViewById(R.id.remove_highlight);
				bb.setText(R.string.no_fill);
				bb.setVisibility(View.VISIBLE);
				bb.setOnClickListener(new ResetColorClickListener(this, activity));
			}
		} else {
			// Both line rows must be found before the visibility block below, which calls
			// setDotLineSelection and setArrowLineSelection on them.
			dotLineContainer = (DotLineContainer) rootView.findViewById(R.id.dot_line_container);
			dotLineContainer.setListener(this);
			ImageView v= (ImageView) dotLineContainer.findViewWithTag("1");
			 v.setImageResource(ThemeUtil.toLightDrawable(R.drawable.line_b));CommonUtils.refreshDensity(v);
			v = (ImageView) dotLineContainer.findViewWithTag("2");
			v.setImageResource(ThemeUtil.toLightDrawable(R.drawable.dian_b));CommonUtils.refreshDensity(v);
			v = (ImageView) dotLineContainer.findViewWithTag("3");
			v.setImageResource(ThemeUtil.toLightDrawable(R.drawable.dottedline_b));CommonUtils.refreshDensity(v);
			v = (ImageView) dotLineContainer.findViewWithTag("4");
			v.setImageResource(ThemeUtil.toLightDrawable(R.drawable.dottedline1_b)); CommonUtils.refreshDensity(v); 
			arrowLineContainer = (ArrowLineContainer) rootView.findViewById(R.id.arrow_line_container);
			arrowLineContainer.setListener(this);
			v = (ImageView) arrowLineContainer.findViewWithTag("1");
			v.setImageResource(ThemeUtil.toLightDrawable(R.drawable.line_b));CommonUtils.refreshDensity(v);
			v = (ImageView) arrowLineContainer.findViewWithTag("2");
			v.setImageResource(ThemeUtil.toLightDrawable(R.drawable.left_b));CommonUtils.refreshDensity(v);
			v = (ImageView) arrowLineContainer.findViewWithTag("3");
			v.setImageResource(ThemeUtil.toLightDrawable(R.drawable.right_b));CommonUtils.refreshDensity(v);
			v = (ImageView) arrowLineContainer.findViewWithTag("4");
			v.setImageResource(ThemeUtil.toLightDrawable(R.drawable.bothsides_b));CommonUtils.refreshDensity(v);
			fillBar = rootView.findViewById(R.id.fill_bar);
			FillToggleClickListener fillListener = new FillToggleClickListener(this);
			fillBar.findViewById(R.id.no_fill_check).setOnClickListener(fillListener);
			fillBar.findViewById(R.id.no_fill_txt).setOnClickListener(fillListener);
			dotLineContainer.setVisibility(View.VISIBLE);
			arrowLineContainer.setVisibility(View.VISIBLE);
			fillBar.setVisibility(View.VISIBLE);
			penContainer1 = (PenViewContainer) rootView.findViewById(R.id.pen_view_container1);
			penContainer1.setListener(this);
			if (lineStyleFlags == -1) {
				dotLineContainer.setVisibility(View.GONE);
				arrowLineContainer.setVisibility(View.GONE);
			} else {
				dotLineContainer.setVisibility(View.VISIBLE);
				setDotLineSelection(true);
				if (lineMode) {
					arrowLineContainer.setVisibility(View.GONE);
				} else {
					arrowLineContainer.setVisibility(View.VISIBLE);
					setArrowLineSelection(true);
				}
			}
			penContainer2 = (PenViewContainer) rootView.findViewById(R.id.pen_view_container2);
			penContainer2.setListener(this);
			penContainer3 = (PenViewContainer) rootView.findViewById(R.id.pen_view_container3);
			penContainer3.setListener(this);
			penContainer5 = (PenViewContainer) rootView.findViewById(R.id.pen_view_container5);
			penContainer5.setListener(this);
			penContainer4 = (PenViewContainer) rootView.findViewById(R.id.pen_view_container4);
			penContainer4.setListener(this);
			// Pen views are indexed by brush id minus 1 and found by tag in their row: ids 1..4
			// and 11 in row 1; 5..8, 10 and 12 in row 2; and 9 in row 4. The loops below put
			// 13..18 in row 3, 19 in row 1 and 21..26 in row 5.
			for (int i = 1; i <= 12; i++) {
				String tag = String.valueOf(i);
				if (i == 9) {
					penViews[i -1] = (ImageView) penContainer4.findViewWithTag(tag);
				} else if (i > 4 && i != 11) {
					penViews[i -1] = (ImageView) penContainer2.findViewWithTag(tag);
				} else {
					penViews[i -1] = (ImageView) penContainer1.findViewWithTag(tag);
				}
			}
			for (int i = 13; i <= 18; i++) {
				String tag = String.valueOf(i);
				penViews[i -1] = (ImageView) penContainer3.findViewWithTag(tag);
			}
			penViews[18] = (ImageView) penContainer1.findViewWithTag("19");
			for (int i = 21; i <= 26; i++) {
				String tag = String.valueOf(i);
				penViews[i -1] = (ImageView) penContainer5.findViewWithTag(tag);
			}
			// With 31 slots customStart is 27, so custom ids 82..85 fill indices 26..29 and id 75
			// fills index 30, matching getPenView.
			int customStart = penViews.length - 4;
			final int currentId = 82;
			boolean isLight = ThemeUtil.isLightTheme();
			for (int i = customStart; i <=customStart+ 3; i++) {
				String tag = String.valueOf(i + currentId - customStart);
				penViews[i -1] = (ImageView) penContainer4.findViewWithTag(tag);
				int id = i + currentId - customStart;
				int idx = brushPrefs.resolveBrush(id);
				// A resolvable custom slot gets its saved colour and its brush's icon; an
				// unresolved one gets colour 0 and keeps its layout image.
				if(idx!=-1){
					((PenView)penViews[i-1]).setBrush(i-customStart,brushPrefs.getCustomColor(i-customStart));
					penViews[i -1].setImageResource(Brush.getIcon(idx, isLight)); CommonUtils.refreshDensity(penViews[i -1]);
					
				}else((PenView)penViews[i-1]).setBrush(i-customStart,0);
			}
			// Brush 75 takes the last pen view slot.
			penViews[customStart+3] = (ImageView) penContainer4.findViewWithTag("75");
			// Icons are set for ids 1..26; id 20 is skipped, matching the lookups above, which
			// fill no slot for it.
			for (int i = 1; i < customStart; i++) {
				if(i!=20){
					penViews[i -1].setImageResource(Brush.getIcon(i, isLight));
					CommonUtils.refreshDensity(penViews[i -1]);
				}
			}
			penViews[customStart +3].setImageResource(Brush.getIcon(75, isLight));
			CommonUtils.refreshDensity(penViews[customStart+3]);
			// The stored pen is highlighted, and its tool index decides whether the fill row
			// shows.
			getPenView(brushId).setSelected(true);
			int idx = brushPrefs.resolveBrush(brushId);
			fillBar.setVisibility(idx==4 || idx==3 ?View.VISIBLE:View.GONE);
			fillBar.findViewById(R.id.no_fill_check).setSelected(!fillEnabled);
			sizeSeekbar = (SeekBar) rootView.findViewById(R.id.sizeSeekbar);
			sizeSeekbar.setThumb(loadThumb(activity));
			// The position is set before sizeListener is attached, so it does not reach that
			// listener.
			sizeSeekbar.setProgress(valueToProgress(size));
			sizeSeekbar.setOnSeekBarChangeListener(sizeListener);
			if(minSize==maxSize)sizeSeekbar.setVisibility(View.GONE);
		}
		colorPreview.invalidate();
		// Places the hue cursor from the starting colour, using the hue view size read above.
		updateCursor();
	}
	public final boolean isChanged(){
		// True once a swatch is chosen or alpha differs from its starting value.
		return selectedIndex != -1 || alpha != originalAlpha;
	}
	private void updateSaveButton() {
		// Custom slots 82..85 label the button for editing; other brushes label it for saving,
		// with the ellipsis in the string replaced.
		saveAsButton.setText(brushId >= 82 && brushId <= 85 ? activity.getString(R.string.edit) + " \u2460\u2461\u2462" : activity.getString(R.string.save_as).replace("...", "\u2460\u2461\u2462"));
		// Brushes 75, 20 and 9 can't be saved to a custom slot, and showSaveAsDialog refuses the
		// same ids.
		CommonUtils.setEnabledWithAlpha(saveAsButton, brushId != 75 && brushId != 20 && brushId != 9);
	}
	/**
	 * changePen matters only outside mode 3, where the colour is written only when it is true and
	 * a swatch was chosen; mode 3 always writes colour and pen. The result tells whether the
	 * colour, or in mode 3 the brush, differs from its opening value.
	 */
	public final boolean save(boolean changePen) {
	    SharedPreferences.Editor edit = brushPrefs.prefs.edit();
		boolean changed=true;
		if (mode == 3) {
			int idx = brushPrefs.resolveBrush(brushId);
			if (idx == -1) {
				// An unresolved brush id falls back to brush 1, and brushId itself is changed.
				idx = brushId = 1;
			}
			// Per-brush opacity, fill, line flags and width are skipped for the line tool, and
			// line flags are also skipped when they are -1.
			if(idx!=DrawTool.LINE_TOOL.type){
				BrushPrefs.putOpacity(edit,brushId,alpha);
				BrushPrefs.putFill(edit,brushId,fillEnabled);
				if(lineStyleFlags != -1) BrushPrefs.putLineStyle(edit,brushId,lineStyleFlags);
				BrushPrefs.putPaintSize(edit,brushId,size);
			}
			// The colour is stored under the key from getColorIndex, which is raised to 100, and
			// stored, whenever it is below 100.
			int idx1 = brushPrefs.getColorIndex();
			if (idx1 < 100) {
				idx1 = 100;
				BrushPrefs.putColorIndex(edit,100);
			} 
			BrushPrefs.putColor(edit,String.valueOf(idx1), color);
			brushPrefs.putPenStyle(edit,brushId);

			// Indices 8..15 are the second row, tags 9..16; the first row is never written.
			for (int i = 8; i <= 15; i++) {
				BrushPrefs.putColor(edit,(String)colorViews[i].getTag(),colorViews[i].getColor() );
			}
			CommonUtils.applyPrefs(edit);
			// This runs after the edit goes to applyPrefs; for a custom slot the colour is then
			// kept in brushPrefs too.
			Brush b = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(idx);
			b.applyConfig(brushId, activity, brushPrefs);
			if(brushId >= 82 && brushId <= 85) brushPrefs.setCustomColor(brushId-82, color);
			changed = color!=originalColor || brushId != originalBrush;
		} else {
			if (selectedIndex != -1 && changePen) {
				int idx = brushPrefs.getColorIndex();
				if (idx < 100) {
					idx = 100;
					BrushPrefs.putColorIndex(edit,100);
				} 
				BrushPrefs.putColor(edit,String.valueOf(idx), color);

			}
			for (int i = 8; i <= 15; i++) {
				BrushPrefs.putColor(edit,(String)colorViews[i].getTag(),colorViews[i].getColor() );
			}
			CommonUtils.applyPrefs(edit);
			// Alpha changes are not part of this result; isChanged covers them.
			changed = color!=originalColor;
		}
		return changed;
	}


	@Override
	public final void onCancel() {
	}

	public final void refreshHueView() {
		if (hueView != null) {
			hueView.recycleBuffer();
		}
	}

	@Override
	public final void onColorSelected(ColorView colorView) {
		// Re-tapping the highlighted swatch returns early.
		if (selectedIndex > 0 && selectedIndex -1 < colorViews.length) {
			if (colorViews[selectedIndex -1] == colorView)
				return;
			colorViews[selectedIndex -1].setSelected(false);
		}
		colorView.setSelected(true);
		// Swatch tags are 1-based, matching selectedIndex.
		selectedIndex = Integer.valueOf((String) colorView.getTag());
		color = colorView.getColor();
		// In modes 13 and 14, an alpha of 12 or less is raised to 128, and the slider is moved to
		// match.
		if((mode==14 || mode == 13) && alpha< 12.75F){
			alpha = 128;
			opacitySeekbar.setProgress(progressForAlpha(opacity, alpha));
		}
		Color.colorToHSV(color, hsvValues);
		int progress = (int) hsvValues[0];
		updateCursor();
		setHueProgress(progress);
		setHue(progress);
		updateOpacityBar();
		colorPreview.invalidate();
		// A custom pen records the colour as soon as a swatch is tapped, not only on save.
		if(brushId >= 82 && brushId <= 85) brushPrefs.setCustomColor(brushId-82, color);
	}

	public final void setHue(int hue) {
		hueView.setHue(hue);
	}

	public final void setHueProgress(int progress) {
		hueSeekBar.setProgress(progress);
	}

	/**
	 * Tag 1 maps to no bit and tags 2, 3 and 4 to bits 1, 2 and 4. The dot bits are cleared first
	 * so at most one is set, and arrow bits are kept. Example: flags 0x0A with tag 2 give 0x08 | 1
	 * = 0x09.
	 */
	protected final void selectDotLine(ImageView touchTarget) {
		dotLineTouched = true;
		int tag = Integer.parseInt((String) touchTarget.getTag());
		int cleared = lineStyleFlags & ~1 & ~2 & ~4;
		if (tag == 2) cleared |= 1;
		else if (tag == 3) cleared |= 2;
		else if (tag == 4) cleared |= 4;
		// The old highlight is cleared only when the flags change, while lineStyleFlags still
		// names that view.
		if (cleared != lineStyleFlags) {
			setDotLineSelection(false);
			lineStyleFlags = cleared;
		}
		touchTarget.setSelected(true);
		colorPreview.invalidate();
	}
	/**
	 * Picks one view from the flags, checking bits 1, 2 and 4 in that order; with no dot bit set
	 * it picks tag 1.
	 */
	private void setDotLineSelection(boolean sel) {
		if (1 == (lineStyleFlags & 1))
			dotLineContainer.findViewWithTag("2").setSelected(sel);
		else if (2 == (lineStyleFlags & 2))
			dotLineContainer.findViewWithTag("3").setSelected(sel);
		else if (4 == (lineStyleFlags & 4))
			dotLineContainer.findViewWithTag("4").setSelected(sel);
		else dotLineContainer.findViewWithTag("1").setSelected(sel);
	}
	/**
	 * Arrows use the same scheme: tags 2..4 set bit 8, 16 or 32, tag 1 sets none, and dot bits are
	 * kept.
	 */
	protected final void selectArrowLine(ImageView touchTarget) {
		arrowLineTouched = true;
		int tag = Integer.parseInt((String) touchTarget.getTag());
		int cleared = lineStyleFlags & ~8 & ~0x10 & ~0x20;
		if (tag == 2) cleared |= 8;
		else if (tag == 3) cleared |= 0x10;
		else if (tag == 4) cleared |= 0x20;
		if (cleared != lineStyleFlags) {
			setArrowLineSelection(false);
			lineStyleFlags = cleared;
		}
		touchTarget.setSelected(true);
		colorPreview.invalidate();
	}
	private void setArrowLineSelection(boolean sel) {
		if (8 == (lineStyleFlags & 8))
			arrowLineContainer.findViewWithTag("2").setSelected(sel);
		else if (0x10 == (lineStyleFlags & 0x10))
			arrowLineContainer.findViewWithTag("3").setSelected(sel);
		else if (0x20 == (lineStyleFlags & 0x20))
			arrowLineContainer.findViewWithTag("4").setSelected(sel);
		else arrowLineContainer.findViewWithTag("1").setSelected(sel);
		
	}
	/**
	 * Custom ids 82..85 map to indices 26..29 and id 75 to index 30; for example, 84 gives 84 - 82
	 * + 31 - 5 = 28. Other ids use id - 1.
	 */
	public final ImageView getPenView(int id) {
		return id == 75 ? penViews[penViews.length -1] : 
			(id>=82 && id <= 85 ? penViews[id-82+penViews.length-5] : penViews[id -1]);
	}
	public final boolean isArrowLineTouched() {
		return arrowLineTouched;
	}
	public final boolean isDotLineTouched() {
		return dotLineTouched;
	}
	public final float getDensity(){
		return density;
	}
	public final int getColor() {
		// Modes 4 and 15 always return an opaque colour; the others combine alpha with the colour.
		return mode!=4 && mode !=15  ? CommonUtils.withAlpha(alpha, color) : CommonUtils.withAlpha(255, color);
	}
	/** Opens the dialog for removing the custom brushes in use. */
	final void showEditDialog() {
		// Collects the zero-based indices of the resolvable custom slots into selectedBrushes.
		// count says how many entries are valid, and entries past it keep their old values.
		int count = 0;
		for (int id = 82; id <= 85; id++) {
			if (brushPrefs.resolveBrush(id) != -1) {
				selectedBrushes[count++] = id - 82;
			}
		}
		// With no custom slot in use, no dialog opens.
		if (count != 0) {
			String[] items = new String[count];
			for (int i = 0; i < items.length; i++) {
				// 9312 is the circled digit one
				items[i] = activity.getString(R.string.brush) + " " + String.valueOf((char) (selectedBrushes[i] + 9312));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.select_dialog_multichoice_material, items);
			multiChoiceDialog = CommonUtils.createDialogBuilder((Context) activity).setTitle(R.string.edit)
					.setAdapter(adapter, new IgnoreClickListener(this))
					.setPositiveButton(R.string.remove, new DismissClickListener(this))
					.setNegativeButton(android.R.string.cancel, new CancelClickListener2(this)).setCancelable(true).create();
			// From API 8 a show listener is attached. Below that, setupMultiChoiceDialog runs
			// directly after show(), since getButton returns views only once the dialog is shown.
			if (Build.VERSION.SDK_INT >= 8) {
				multiChoiceDialog.setOnShowListener(new DialogShowListener(this));
			}
			multiChoiceDialog.show();
			if (Build.VERSION.SDK_INT < 8) {
				setupMultiChoiceDialog();
			}
		}
	}
	/** Opens the dialog for saving the current brush into one of the custom slots. */
	final void showSaveAsDialog() {
		// For custom slots and for brushes 75, 20 and 9, this does nothing.
		if ((brushId < 82 || brushId > 85) && brushId != 75 && brushId != 20 && brushId != 9) {
			// A value of -1 means no slot has been picked yet in this dialog.
			pendingBrush = -1;
			String[] items = {activity.getString(R.string.brush) + " \u2460",
					activity.getString(R.string.brush) + " \u2461",
					activity.getString(R.string.brush) + " \u2462",
					activity.getString(R.string.brush) + " \u2463"};
			ListItemArrayAdapter<String> adapter = new ListItemArrayAdapter<>(activity, R.layout.select_dialog_singlechoice_material, items);
			AlertDialog.Builder builder = CommonUtils.createDialogBuilder((Context) activity)
					.setTitle(R.string.save_as).setAdapter(adapter, new OwnerNoOpClickListener(this)).setCancelable(true)
					.setPositiveButton(android.R.string.ok, new OwnerNoOpClickListenerB(this))
					.setNegativeButton(android.R.string.cancel, new OwnerNoOpClickListenerC(this));
			// The neutral edit button is added only when at least one custom slot resolves, which
			// is why setupSingleChoiceDialog checks it for null.
			for (int id = 82; id <= 85; id++) {
				if (brushPrefs.resolveBrush(id) != -1) {
					builder.setNeutralButton(R.string.edit, new DialogNoopListener(this));
					break;
				}
			}
			singleChoiceDialog = builder.create();
			if (Build.VERSION.SDK_INT >= 8) {
				singleChoiceDialog.setOnShowListener(new OwnerShowListener(this));
			}
			singleChoiceDialog.show();
			if (Build.VERSION.SDK_INT < 8) {
				setupSingleChoiceDialog();
			}
		}
	}
	final void setupSingleChoiceDialog() {
		// This needs the dialog already shown for getButton. Setting a button's own click listener
		// replaces the handler that would otherwise dismiss the dialog on every click.
		ListView list = singleChoiceDialog.getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new ItemClickListener(this));
		singleChoiceDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ApplyPenClickListener(this));
		Button bb = singleChoiceDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		if(bb!=null)bb.setOnClickListener(new CancelClickListener(this));
	}
	final void setupMultiChoiceDialog() {
		// Same post-show setup, but with multiple choice, so several slots can be ticked for
		// removal.
		ListView list = multiChoiceDialog.getListView();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setOnItemClickListener(new ItemClickListener2(this));
		multiChoiceDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DeleteCheckedClickListener(this));
	}
	public final int getLineStyle() {
		return lineStyleFlags;
	}
	

	private View.OnTouchListener touchListener = new ColorAreaTouchListener(this);

	/** Moves the hue/saturation cursor to (x,y). */
	final void moveHueCursor(int x, int y) {
		HueView view = hueView;
		// The cursor radius is 6 density-scaled pixels, and only squares around the old and new
		// dot are redrawn. A cursorX of -1 means no dot was drawn yet, so there is no old square.
		int r = (int) (6 * AppSettings.density);
		// invalidate the old dot, then the new one
		if (view.cursorX != -1)
			view.invalidate(view.cursorX -r, view.cursorY -r, view.cursorX + r, view.cursorY + r);
		view.cursorX = x;
		view.cursorY = y;
		view.invalidate(x - r, y - r, x +r, y + r);
	}

	public final void updateOpacityBar() {
		// Tints the opacity bar with the current colour; every colour change path calls it.
		opacitySeekbar.setFillColor(color);
	}

	/** Converts the current hue/saturation/brightness to a colour. */
	int hsvToColor() {
		// Overwrites hsvValues, replacing whatever the last conversion left there.
		hsvValues[0] = hue;
		hsvValues[1] = saturation;
		hsvValues[2] = brightness;
		return Color.HSVToColor(hsvValues);
	}

	/** Syncs hue/saturation/brightness + cursor from the current {@code color}. */
	public final void updateCursor() {
		int color = this.color;
		int[] point = new int[2];
		Color.colorToHSV(color, hsvValues);
		hue = hsvValues[0];
		saturation = hsvValues[1];
		brightness = hsvValues[2];
		// Saturation maps to x and inverted brightness to y. Example: width 200, height 100,
		// saturation 0.5 and brightness 0.75 give (100, 25).
		point[0] = (int)(saturation * hueViewWidth);
		point[1] = (int)((1.0f - brightness) * hueViewHeight);
		moveHueCursor(point[0], point[1]);
	}


}
