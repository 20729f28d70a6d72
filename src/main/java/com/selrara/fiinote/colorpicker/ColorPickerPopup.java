/*
 * Runs two dropdown popups, one for brush style and one for text and highlight colour, and keeps
 * their shared state in this object's fields. showPopup loads the host's colours and current brush
 * into 16 swatches, a size bar and rows of pen icons. A tap on a pen reaches applyImageSelection,
 * which reloads the brush fields and refreshes the bar, the preview and the opacity text.
 * showColorPopup reuses colorViews for text colours and a separate array for highlight swatches.
 * Its listeners write selectedIndex, selectedColor, extendedMode and alpha back here, and
 * buildLabel renders the preview text from those fields.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.android.AnchoredPopupWindow;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

/**
 * Builds and manages the brush style popup and the text/highlight colour popup.
 *
 * <p>It exposes two entry points:
 * <ul>
 *   <li>{@link #showPopup(android.view.View)} &mdash; the brush style popup
 *   (pen, colour, size and opacity) anchored under the given view; and</li>
 *   <li>{@link #showColorPopup(android.view.View, boolean)} &mdash; the
 *   colour popup for text colour and, optionally, highlight.</li>
 * </ul>
 */
public final class ColorPickerPopup {

    /**
     * Swatch views, rebuilt on every show. Slots 0..7 hold palette colours 1..8 after
     * Paints.resolveColor, and slots 8..15 hold the raw colours 9..16. selectColor also reuses
     * slot 15 as the custom-colour slot.
     */
    ColorView[] colorViews;
    /**
     * Current brush width; toProgress maps it from the range minValue..maxValue onto the size bar.
     */
    public float size;
    float minValue;
    float maxValue;
    /**
     * Colour of the selected swatch. selectColor changes it only when it moves the selection, so
     * it follows the highlighted swatch.
     */
    public int selectedColor;
    /**
     * One-based swatch tag, so slot i is index i+1 and the last slot is 16. Each show resets it to
     * -1, meaning nothing is selected.
     */
    int selectedIndex;
    /**
     * Opacity percentage followed by a "more" link; it is rewritten whenever a pen change alters
     * alpha.
     */
    TextView moreView;

    /**
     * A pen id, not an icon slot; getPenIcon converts it to a slot.
     */
    public int selectedPenId;
    /**
     * True while the text grid owns selectedIndex and false after a highlight pick. It picks the
     * label format in buildLabel and the grid that clearSelection clears.
     */
    boolean extendedMode;
    /**
     * Opacity from 0 to 255, shown as alpha*100/255 percent.
     */
    int alpha;
    /**
     * Taken from brush.styleFlags in mode 3; a value of 255 disables the opacity bar.
     */
    int baseAlpha;
    int style;
    Context context;

    /**
     * True only when the brush is active and effects are enabled in the app settings.
     */
    boolean effectOn;

    /**
     * 31 icon slots, laid out as described in getPenIcon.
     */
    private ImageView[] penIcons;

    /**
     * Only allocates the arrays. The views in them exist only after showPopup or showColorPopup,
     * so selectColor and getPenIcon depend on one of those running first.
     */
    public ColorPickerPopup(Context context) {
        this.penIcons = new ImageView[31];
        this.colorViews = new ColorView[16];
        this.context = context;
    }

    /**
     * Maps value from minValue..maxValue onto 0..50 and rounds with +0.5. With min 1, max 11 and
     * value 6 it gives 50*5/10+0.5 = 25.5, so 25. Callers disable the bar when min equals max,
     * because the divisor is then zero.
     */
    private int toProgress(float value) {
        return (int)(50.0f * (value - this.minValue) / (this.maxValue - this.minValue) + 0.5f);
    }

    /**
     * Label rules: the last slot shows "more", with a background span outside extended mode. Slot
     * 15 shows "remove highlight" outside extended mode, or "pick colour from screen" in mode 3
     * while extended. Outside FiiNote, slot 16 means remove highlight. Every other index shows the
     * colour as hex.
     */
    CharSequence buildLabel(int alphaValue, int index) {
        SpannableStringBuilder formatted;
        if (index == -1) {
            // -1 means no swatch was chosen in this popup, so the host's current colour index is
            // used instead.
            index = ((EditorHost)this.context).getColorPicker().getColorIndex();
        }
        if (this.context instanceof FiiNote) {
            if (index == 16) {
                if (this.extendedMode) {
                    return this.context.getString(R.string.more_);
                }
                formatted = new SpannableStringBuilder(this.context.getString(R.string.more_));
                formatted.setSpan((Object)new BackgroundColorSpan(-256), 0, formatted.length(), 33);
                return (CharSequence)formatted;
            }
            if (!this.extendedMode && index == 15) {
                return this.context.getString(R.string.remove_highlight);
            }
            if (((EditorHost)this.context).getMode() == 3 && this.extendedMode && index == 15) {
                return this.context.getString(R.string.pick_color_from_screen);
            }
        }
        else if (!this.extendedMode && index == 16) {
            return this.context.getString(R.string.remove_highlight);
        }
        int v2;
        // Palette entries 1..8 go through Paints.resolveColor, matching how the first swatch row
        // is coloured.
        if (index <= 8) {
            v2 = Paints.resolveColor(((EditorHost)this.context).getColorPicker().getColor(index));
        }
        else {
            v2 = ((EditorHost)this.context).getColorPicker().getColor(index);
        }
        // substring(2) drops the first two hex digits, which are the alpha byte of an opaque
        // colour: 0xFF3366CC gives "FF3366CC" and the label "# 3366CC".
        formatted = new SpannableStringBuilder("# " + Integer.toHexString(v2).toUpperCase().substring(2));
        // In extended mode the text itself is drawn in the colour with the chosen alpha. Otherwise
        // the colour fills the background behind the text.
        if (this.extendedMode) {
            formatted.setSpan((Object)new ForegroundColorSpan(CommonUtils.withAlpha(alphaValue, v2)), 0, formatted.length(), 33);
        }
        else {
            formatted.setSpan((Object)new BackgroundColorSpan(v2), 0, formatted.length(), 33);
            // Near-black backgrounds switch the text to the settings' inverse colour so the label
            // stays readable.
            if (CommonUtils.isNearBlack(v2)) {
                formatted.setSpan((Object)new ForegroundColorSpan(AppSettings.getInstance(this.context).inverseTextColor), 0, formatted.length(), 33);
            }
        }
        return (CharSequence)formatted;
    }

    /**
     * Scans the swatches in order and selects the first one whose colour matches exactly. If none
     * matches, slot 15 is repainted with the colour and selected, so any colour can be shown.
     */
    private void selectColor(int color) {
        int i = 0;
        while (i < this.colorViews.length) {
            if (this.colorViews[i].getColor() == color) {
                // The swatch is already selected, so no state changes.
                if (this.selectedIndex == i + 1) {
                    return;
                }
                // The bounds check skips deselection when selectedIndex is -1, meaning nothing is
                // selected yet.
                if (this.selectedIndex > 0 && this.selectedIndex - 1 < this.colorViews.length) {
                    this.colorViews[this.selectedIndex - 1].setSelected(false);
                }
                this.colorViews[i].setSelected(true);
                this.selectedIndex = i + 1;
                this.selectedColor = color;
                return;
            }
            ++i;
        }
        if (this.selectedIndex > 0 && this.selectedIndex - 1 < this.colorViews.length) {
            this.colorViews[this.selectedIndex - 1].setSelected(false);
        }
        this.colorViews[15].setColor(color);
        this.colorViews[15].setSelected(true);
        this.selectedColor = color;
        this.selectedIndex = 16;
    }

    /**
     * A new label starts in the foreground colour, so its swatch is selected once the swatches are
     * built; over a page background the palette's plain black stands for it.
     */
    public final void update(boolean hasBackground) {
        // Slot 15 is null until a popup has been shown, so before that this does nothing.
        if (this.colorViews[15] != null) {
            selectColor(hasBackground ? 0xff000000 : Paints.colorFg);
        }
    }

    /**
     * Ignores a tap on the pen that is already selected. Icons are tagged with their pen id as a
     * string, and a pen whose resolveBrush result is -1 is also ignored.
     */
    static void applyImageSelection(ColorPickerPopup popup, ImageView view, ColorPreview preview, SeekBar bar) {
        if (popup.getPenIcon(popup.selectedPenId) != view) {
            int penId = Integer.valueOf((String) view.getTag());
            int brushId = ((EditorHost) popup.context).getColorPicker().resolveBrush(penId);
            if (brushId != -1) {
                popup.getPenIcon(popup.selectedPenId).setSelected(false);
                view.setSelected(true);
                // pen ids 82..85 are the custom pens
                boolean wasCustomPen = popup.selectedPenId >= 82 && popup.selectedPenId <= 85;
                popup.selectedPenId = penId;
                popup.selectedPenId = Integer.valueOf((String) view.getTag());
                ((EditorHost) popup.context).getColorPicker().selectBrush(popup.context, popup.selectedPenId);
                // Entering a custom pen from a normal one first saves the current colour as a
                // backup, then moves the swatch to the pen's own colour. Switching between custom
                // pens does not overwrite the backup.
                if (popup.selectedPenId >= 82 && popup.selectedPenId <= 85) {
                    if (!wasCustomPen) {
                        ((EditorHost) popup.context).getColorPicker().setBackupColor(popup.selectedColor);
                    }
                    int penColor = ((EditorHost) popup.context).getColorPicker().getCustomColor(popup.selectedPenId - 82);
                    if (penColor != popup.selectedColor) {
                        popup.selectColor(penColor);
                    }
                } else if (wasCustomPen) {
                    int storedColor = ((EditorHost) popup.context).getColorPicker().getBackupColor();
                    if (storedColor != 0 && storedColor != popup.selectedColor) {
                        popup.selectColor(storedColor);
                    }
                }
                // Copies the new brush's parameters into the same fields showPopup fills, so the
                // preview and the bar read the new brush.
                Brush brush = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(brushId);
                popup.size = brush.getWidth();
                popup.minValue = brush.leftSpread;
                popup.style = brush.getColor();
                popup.effectOn = brush.isActive() && AppSettings.getInstance((Context) null).effectsEnabled;
                popup.alpha = brush.getAlpha();
                popup.maxValue = brush.rightSpread;
                // An empty spread range disables the size bar, which also avoids the zero divisor
                // in toProgress.
                if (popup.minValue == popup.maxValue) {
                    CommonUtils.setEnabledWithAlpha(bar, false);
                } else {
                    CommonUtils.setEnabledWithAlpha(bar, true);
                }
                bar.setProgress(popup.toProgress(popup.size));
                preview.invalidate();
                // Integer percentage: an alpha of 128 gives 12800/255 = 50%.
                popup.moreView.setText(new SpannableStringBuilder(popup.context.getString(R.string.opacity) + ": " + popup.alpha * 100 / 255
                        + "%   ").append(SpanUtils.toLink(popup.context.getString(R.string.more_))));
            }
        }
    }

    /**
     * Uses extendedMode to decide which grid selectedIndex points into, so it must run before a
     * listener flips extendedMode.
     */
    static void clearSelection(ColorPickerPopup popup, ColorView[] textViews, ColorView[] highlightViews) {
        if (popup.extendedMode) {
            if (popup.selectedIndex > 0 && popup.selectedIndex - 1 < textViews.length) {
                textViews[popup.selectedIndex - 1].setSelected(false);
            }
        } else if (popup.selectedIndex > 0 && popup.selectedIndex - 1 < highlightViews.length) {
            highlightViews[popup.selectedIndex - 1].setSelected(false);
        }
    }

    /**
     * Pen 75 maps to the last slot (30). Custom pens 82..85 map to slots 26..29, so with 31 slots
     * pen 82 gives 82-82+31-5 = 26. Any other id n maps to slot n-1.
     */
    final ImageView getPenIcon(final int penId) {
        if (penId == 75) {
            return this.penIcons[this.penIcons.length - 1];
        }
        if (penId >= 82 && penId <= 85) {
            return this.penIcons[penId - 82 + this.penIcons.length - 5];
        }
        return this.penIcons[penId - 1];
    }

    public final void showPopup(final View view) {
        // Starts with no swatch selected; the listeners set it once the user taps a swatch.
        this.selectedIndex = -1;
        this.selectedColor = ((EditorHost)this.context).getColorPicker().getCurrentColor();
        int customPenFound = 0;
        this.selectedPenId = ((EditorHost)this.context).getColorPicker().getPenStyle();
        final Brush brush = (Brush)BrushRegistry.DEFAULT_INSTANCE.getTool(((EditorHost)this.context).getColorPicker().resolveBrush(this.selectedPenId));
        this.size = brush.getWidth();
        this.minValue = brush.leftSpread;
        this.style = brush.getColor();
        this.effectOn = (brush.isActive() && AppSettings.getInstance((Context)null).effectsEnabled);
        this.alpha = brush.getAlpha();
        this.maxValue = brush.rightSpread;
        final ViewGroup viewGroup = (ViewGroup)ViewInflater.inflate(this.context, R.layout.brush_style_popup);
        // 182 dp converted to pixels; the height of -2 is WRAP_CONTENT.
        final int popupWidth = (int)(182.0f * AppSettings.density);
        final PopupWindow popupWindow = new AnchoredPopupWindow(viewGroup, popupWidth, -2, true);
        // Input mode 2 means no soft keyboard. The background drawable together with
        // outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setInputMethodMode(2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_menu_bk));
        (this.moreView = (TextView)viewGroup.findViewById(R.id.cp_more)).setText((CharSequence)new SpannableStringBuilder(this.context.getString(R.string.opacity) + ": " + this.alpha * 100 / 255 + "%   ").append(SpanUtils.toLink(this.context.getString(R.string.more_))));
        this.moreView.setOnClickListener((View.OnClickListener)new MoreClickListener(this, popupWindow));
        final ColorPreview colorPreview = (ColorPreview)viewGroup.findViewById(R.id.colorPreview);
        final ColorViewContainer colorViewContainer = (ColorViewContainer)viewGroup.findViewById(R.id.color_view_container1);
        // First row: palette indices 1..8, resolved the same way as in buildLabel.
        for (int i = 1; i <= 8; ++i) {
            final String string = String.valueOf(i);
            this.colorViews[i - 1] = new ColorView(this.context, string);
            colorViewContainer.addView((View)this.colorViews[i - 1]);
            this.colorViews[i - 1].setColor(Paints.resolveColor(((EditorHost)this.context).getColorPicker().getColor(i)));
        }
        final ColorViewContainer colorViewContainer2 = (ColorViewContainer)viewGroup.findViewById(R.id.color_view_container2);
        // Second row: palette indices 9..16, used raw.
        for (int j = 9; j <= 16; ++j) {
            final String string2 = String.valueOf(j);
            this.colorViews[j - 1] = new ColorView(this.context, string2);
            colorViewContainer2.addView((View)this.colorViews[j - 1]);
            this.colorViews[j - 1].setColor(((EditorHost)this.context).getColorPicker().getColor(j));
        }
        // One listener serves both rows, so selection moves across them as one set of 16 swatches.
        final ColorSwatchSelectListener colorSwatchSelectListener = new ColorSwatchSelectListener(this, colorPreview);
        colorViewContainer.setListener(colorSwatchSelectListener);
        colorViewContainer2.setListener(colorSwatchSelectListener);
        if (this.selectedIndex > 0 && this.selectedIndex - 1 < this.colorViews.length) {
            this.colorViews[this.selectedIndex - 1].setSelected(true);
        }
        final SeekBar seekBar = (SeekBar)viewGroup.findViewById(R.id.sizeSeekbar);
        seekBar.setThumb(ColorPickerPanel.loadThumb(this.context));
        seekBar.setProgress(this.toProgress(this.size));
        seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)new HueSeekListener(this, colorPreview));
        if (this.minValue == this.maxValue) {
            CommonUtils.setEnabledWithAlpha(seekBar, false);
        }
        final PenViewContainer penViewContainer = (PenViewContainer)viewGroup.findViewById(R.id.pen_view_container1);
        // Each pen row gets its own binder, sharing the preview and the size bar.
        penViewContainer.setImageSelectListener(new BrushPreviewBinder(this, colorPreview, seekBar));
        final PenViewContainer penViewContainer2 = (PenViewContainer)viewGroup.findViewById(R.id.pen_view_container2);
        penViewContainer2.setImageSelectListener(new PenPreviewBinder(this, colorPreview, seekBar));
        final PenViewContainer penViewContainer3 = (PenViewContainer)viewGroup.findViewById(R.id.pen_view_container3);
        penViewContainer3.setImageSelectListener(new FillPreviewBinder(this, colorPreview, seekBar));
        final PenViewContainer penViewContainer4 = (PenViewContainer)viewGroup.findViewById(R.id.pen_view_container5);
        penViewContainer4.setImageSelectListener(new StrokePreviewBinder(this, colorPreview, seekBar));
        final PenViewContainer penViewContainer5 = (PenViewContainer)viewGroup.findViewById(R.id.pen_view_container4);
        penViewContainer5.setImageSelectListener(new ShapePreviewBinder(this, colorPreview, seekBar));
        // Pens 1..4 and 11 come from the first container, pen 9 from pen_view_container4, and pens
        // 5..12 except 9 and 11 from the second container.
        for (int k = 1; k <= 12; ++k) {
            final String string3 = String.valueOf(k);
            if (k == 9) {
                this.penIcons[k - 1] = (ImageView)penViewContainer5.findViewWithTag((Object)string3);
            }
            else if (k > 4 && k != 11) {
                this.penIcons[k - 1] = (ImageView)penViewContainer2.findViewWithTag((Object)string3);
            }
            else {
                this.penIcons[k - 1] = (ImageView)penViewContainer.findViewWithTag((Object)string3);
            }
        }
        for (int l = 13; l <= 18; ++l) {
            final String string4 = String.valueOf(l);
            this.penIcons[l - 1] = (ImageView)penViewContainer3.findViewWithTag((Object)string4);
        }
        // Pen 19 sits in the first container, in slot 18.
        this.penIcons[18] = (ImageView)penViewContainer.findViewWithTag((Object)"19");
        for (int number = 21; number <= 26; ++number) {
            final String string5 = String.valueOf(number);
            this.penIcons[number - 1] = (ImageView)penViewContainer4.findViewWithTag((Object)string5);
        }
        // customStart is 31-4 = 27, so index 27..30 fills slots 26..29 with the icons tagged
        // 82..85, the slots getPenIcon uses for custom pens.
        final int customStart = this.penIcons.length - 4;
        for (int index = customStart; index <= customStart + 3; ++index) {
            final String string6 = String.valueOf(index + 82 - customStart);
            this.penIcons[index - 1] = (ImageView)penViewContainer5.findViewWithTag((Object)string6);
            final int brushId = ((EditorHost)this.context).getColorPicker().resolveBrush(index + 82 - customStart);
            // A custom pen that resolves to a brush gets its custom colour and its brush icon.
            // Otherwise it is bound with a colour of 0.
            if (brushId != -1) {
                ((PenView)this.penIcons[index - 1]).setBrush(index - customStart, ((EditorHost)this.context).getColorPicker().getCustomColor(index - customStart));
                this.penIcons[index - 1].setImageResource(Brush.getIcon(brushId, false));
                CommonUtils.refreshDensity(this.penIcons[index - 1]);
                customPenFound = 1;
            }
            else {
                ((PenView)this.penIcons[index - 1]).setBrush(index - customStart, 0);
            }
        }
        // The custom-pen row is shown only when at least one custom pen resolved to a brush.
        penViewContainer5.setVisibility((customPenFound != 0) ? View.VISIBLE : View.GONE);
        this.penIcons[customStart + 3] = (ImageView)penViewContainer5.findViewWithTag((Object)"75");
        // Sets icons for pens 1..26; pen 20 is skipped, and no view was assigned to its slot
        // above.
        for (int penNumber = 1; penNumber < customStart; ++penNumber) {
            if (penNumber != 20) {
                this.penIcons[penNumber - 1].setImageResource(Brush.getIcon(penNumber, false));
                CommonUtils.refreshDensity(this.penIcons[penNumber - 1]);
            }
        }
        this.penIcons[customStart + 3].setImageResource(Brush.getIcon(75, false));
        CommonUtils.refreshDensity(this.penIcons[customStart + 3]);
        this.getPenIcon(this.selectedPenId).setSelected(true);
        popupWindow.setOnDismissListener(new PenSettingsDismissSaver(this));
        // Centres the popup under the anchor unless that would cross the right screen edge; in
        // that case its right edge is aligned with the anchor's. Example: popup 364 px wide,
        // anchor 100 px wide at x 900, screen 1080. Centring gives -132, and 900-132+364 = 1132 >
        // 1080, so the offset becomes -264 and the popup ends at 1000.
        final int centeredX = (-popupWidth + view.getWidth()) / 2;
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        int offsetX;
        if (location[0] + centeredX + popupWidth > AppSettings.screenWidth) {
            offsetX = -popupWidth + view.getWidth();
        }
        else {
            offsetX = centeredX;
        }
        popupWindow.showAsDropDown(view, offsetX, 0);
    }

    public final void showColorPopup(final View view, final boolean highlight) {
        // The text grid owns the selection when the popup opens.
        this.extendedMode = true;
        this.selectedIndex = -1;
        this.selectedColor = ((EditorHost)this.context).getColorPicker().getCurrentColor();
        final ViewGroup viewGroup = (ViewGroup)ViewInflater.inflate(this.context, R.layout.color_popup);
        final int popupWidth = (int)(182.0f * AppSettings.density);
        final PopupWindow popupWindow = new AnchoredPopupWindow(viewGroup, popupWidth, -2, true);
        popupWindow.setInputMethodMode(2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_menu_bk));
        final CustomSeekbar customSeekbar = (CustomSeekbar)viewGroup.findViewById(R.id.opacitySeekbar);
        // Full opacity unless mode 3 loads it from the brush below.
        this.alpha = 255;
        final TextView textPreview = (TextView)viewGroup.findViewById(R.id.text_preview);
        final ColorViewContainer colorViewContainer = (ColorViewContainer)viewGroup.findViewById(R.id.text_container1);
        // Highlight swatches. The text listener receives this array before it is filled, and it is
        // filled only when highlight is true.
        final ColorView[] array = new ColorView[16];
        for (int i = 1; i <= 8; ++i) {
            final String string = String.valueOf(i);
            this.colorViews[i - 1] = new ColorView(this.context, string);
            colorViewContainer.addView((View)this.colorViews[i - 1]);
            this.colorViews[i - 1].setColor(Paints.resolveColor(((EditorHost)this.context).getColorPicker().getColor(i)));
        }
        final ColorViewContainer colorViewContainer2 = (ColorViewContainer)viewGroup.findViewById(R.id.text_container2);
        for (int j = 9; j <= 16; ++j) {
            final String string2 = String.valueOf(j);
            this.colorViews[j - 1] = new ColorView(this.context, string2);
            colorViewContainer2.addView((View)this.colorViews[j - 1]);
            this.colorViews[j - 1].setColor(((EditorHost)this.context).getColorPicker().getColor(j));
        }
        // One listener serves both text rows. It also gets the highlight array so clearSelection
        // can clear that grid.
        final TextColorPickListener textColorPickListener = new TextColorPickListener(this, array, customSeekbar, textPreview, popupWindow, highlight);
        colorViewContainer.setListener(textColorPickListener);
        colorViewContainer2.setListener(textColorPickListener);
        final TextView textView = (TextView)viewGroup.findViewById(R.id.highlight_preview);
        final ColorViewContainer colorViewContainer3 = (ColorViewContainer)viewGroup.findViewById(R.id.highlight_container1);
        final ColorViewContainer colorViewContainer4 = (ColorViewContainer)viewGroup.findViewById(R.id.highlight_container2);
        // The highlight preview text gets a background span in the fixed colour -256.
        if (highlight) {
            final SpannableStringBuilder text = new SpannableStringBuilder(this.context.getString(R.string.app_name));
            text.setSpan((Object)new BackgroundColorSpan(-256), 0, text.length(), 33);
            textView.setText((CharSequence)text);
            for (int k = 1; k <= 8; ++k) {
                final String string3 = String.valueOf(k);
                array[k - 1] = new ColorView(this.context, string3);
                colorViewContainer3.addView((View)array[k - 1]);
                array[k - 1].setColor(Paints.resolveColor(((EditorHost)this.context).getColorPicker().getColor(k)));
            }
            for (int l = 9; l <= 16; ++l) {
                final String string4 = String.valueOf(l);
                array[l - 1] = new ColorView(this.context, string4);
                colorViewContainer4.addView((View)array[l - 1]);
                array[l - 1].setColor(((EditorHost)this.context).getColorPicker().getColor(l));
            }
            final HighlightColorPickListener highlightColorPickListener = new HighlightColorPickListener(this, array, textView, popupWindow);
            colorViewContainer3.setListener(highlightColorPickListener);
            colorViewContainer4.setListener(highlightColorPickListener);
        }
        else {
            colorViewContainer3.setVisibility(View.GONE);
            colorViewContainer4.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        // In FiiNote, slots 15 and 16 get special swatch modes, matching the special labels
        // buildLabel gives those indices.
        if (this.context instanceof FiiNote) {
            this.colorViews[15].setMode(2);
            if (highlight) {
                array[15].setMode(2);
                array[14].setMode(1);
            }
            else if (((EditorHost)this.context).getMode() == 3) {
                this.colorViews[14].setMode(3);
            }
            // Only mode 3 shows the opacity bar, initialised from the current pen's brush.
            if (((EditorHost)this.context).getMode() == 3) {
                customSeekbar.setThumb(ColorPickerPanel.loadThumb(this.context));
                final Brush brush = (Brush)BrushRegistry.DEFAULT_INSTANCE.getTool(((EditorHost)this.context).getColorPicker().resolveBrush(((EditorHost)this.context).getColorPicker().getPenStyle()));
                this.baseAlpha = brush.styleFlags;
                this.alpha = brush.getAlpha();
                customSeekbar.setProgress(ColorPickerPanel.progressForAlpha(this.baseAlpha, this.alpha));
                this.selectedColor = ((EditorHost)this.context).getColorPicker().getCurrentColor();
                customSeekbar.setFillColor(this.selectedColor);
                // A baseAlpha of 255 locks the bar at full and disables it.
                if (this.baseAlpha == 255) {
                    CommonUtils.setEnabledWithAlpha(customSeekbar, false);
                    customSeekbar.setProgress(255);
                }
                // selectedIndex is still -1 here, so the label uses the host's colour index.
                textPreview.setText(this.buildLabel(this.alpha, this.selectedIndex));
                customSeekbar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener)new OpacitySeekListener(this, textPreview));
            }
            else {
                customSeekbar.setVisibility(View.GONE);
            }
        }
        else {
            customSeekbar.setVisibility(View.GONE);
            if (highlight) {
                array[15].setMode(1);
            }
        }
        // Dismissing the popup triggers the PickerDismissSaver, which receives the highlight flag
        // and the anchor view.
        popupWindow.setOnDismissListener(new PickerDismissSaver(this, highlight, view));
        // Same placement rule as in showPopup.
        final int centeredX = (-popupWidth + view.getWidth()) / 2;
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        int offsetX;
        if (location[0] + centeredX + popupWidth > AppSettings.screenWidth) {
            offsetX = -popupWidth + view.getWidth();
        }
        else {
            offsetX = centeredX;
        }
        popupWindow.showAsDropDown(view, offsetX, 0);
    }
}
