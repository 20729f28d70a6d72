/*
 * Builds the note-properties section of the left menu for AppSettings.currentNote and keeps it in
 * sync. The constructor writes a text summary of the note's settings, looks up each control by id
 * in the editor and wires it to a listener class in this package that keeps a reference to the
 * panel. It then calls refreshViews to load the note's values into the controls. Listeners change
 * the note and then call back into refreshViews, refreshTemplate or the static helpers. Some of
 * them rebuild the panel by constructing a new PropertiesPanel instead of updating this one. The
 * colorPicker field is shared with ColorPickCallback, which saves it and then clears it.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.dlg.TemplateDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.theme.ThemeUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class PropertiesPanel {
    /**
     * Set by showColorPicker while the picker layout is open; ColorPickCallback saves it and
     * clearColorPicker resets it to null.
     */
    ColorPickerPanel colorPicker;
    /**
     * Set to true by refreshTemplate when the note matches its store; toggleSaveAsDefault then
     * stores the template directly instead of asking for a name through TemplateDialog.
     */
    boolean templateLocked;

    /**
     * The package-private fields below are reached by the listener classes through their panel
     * reference.
     */
    final FiiNote editor;
    final TextView marginLeftLabel;
    final SeekBar zoomSeekBar;
    final ImageView unlimitCanvasIcon;
    final TextView lineSpacingLabel;
    final TextView textboxLineSpacingLabel;
    final ImageView invertIcon;
    final ImageView lineNumberIcon;
    final ImageView fontIcon;
    final ImageView rtlIcon;
    final ImageView hideTemplateIcon;
    final ImageView saveDefaultIcon;
    final CheckedTextView pageZoomCheck;
    private final TextView templateLabel;
    private final SeekBar lineSpacingSeekBar;
    private final SeekBar textboxLineSpacingSeekBar;
    private final Button resetButton;
    private final Spinner gridTypeSpinner;
    private final Spinner paperTypeSpinner;
    private final TextView unlimitCanvasLabel;
    private final Button gridColorButton;
    private final Button bgColorButton;
    private final Button bgImageButton;
    private final SeekBar leftMarginSeekBar;

    /**
     * Expects the controls to be present in the editor's current layout, which callers show as
     * nest_menu_skin_layout before building a panel. Only the summary block checks
     * AppSettings.currentNote for null; the lines after it dereference the note without a check.
     */
    public PropertiesPanel(FiiNote editor) {
        this.editor = editor;
        final TextView menuItem = (TextView) this.editor.findViewById(R.id.set_properties_txt);
            if (AppSettings.currentNote != null) {
                // A negative skew slants the summary text to the right, like italics.
                menuItem.getPaint().setTextSkewX(-0.25f);

                // Each option line starts with a check mark or an empty box. Unlimited canvas is
                // checked only with no background and a page line count of 0, the same rule
                // refreshViews uses for its icon. The doc type reads List only for an unencrypted,
                // unlocked and fully loaded note. The margin is getTopMargin times density,
                // truncated, so 20 at density 1.5 shows 30. Line spacing is a label taken from
                // AppSettings.scaleLabels.
                SpannableStringBuilder summaryBuilder = new SpannableStringBuilder(((AppSettings.currentNote.document.background == null && AppSettings.currentNote.getPageLineCount() == 0) ? "√ " : "□ ") + editor.getString(R.string.unlimit_canvas) + "\n" +
                    ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AppSettings.currentNote.rtl) ? "√ " : "□ ") + editor.getString(R.string.set_rtl) + "\n" +
                    ((AppSettings.currentNote.isFullScreen() ? "√ " : "□ ")) + editor.getString(R.string.line_numbers) + "\n" +
                    ((AppSettings.currentNote.getTypefaceName()!=null ? "√ " : "□ ")) + editor.getString(R.string.set_font) + "\n" +
                    ((AppSettings.currentNote.document.background != null && AppSettings.currentNote.externalAttachments) ? "√ " : "□ ") + editor.getString(R.string.hide_template) + "\n\n" +
                        editor.getString(R.string.doc_type) + ": " +
                        (!AppSettings.currentNote.encrypted && AppSettings.currentNote.lockLevel <= 0 && AppSettings.currentNote.isFullyLoaded() ?
                        editor.getString(R.string.list) :
                        editor.getString(R.string._default)) +
                    "\n" + editor.getString(R.string.prompt_margin_left).replace("%s", String.valueOf((int) (AppSettings.currentNote.getTopMargin() * AppSettings.density))) +
                    "\n" + editor.getString(R.string.prompt_line_spacing).replace("%s", AppSettings.scaleLabels[AppSettings.currentNote.getBulletStyle()]));

                // Going by the labels, countWords gives characters at index 0 and words at index
                // 1; both counts are appended only when there is at least one character.
                if (AppSettings.currentNote != null && AppSettings.currentNote.text!=null) {
                    int[] wordCount = AppSettings.currentNote.countWords();
                    if (wordCount[0] > 0) {
                        summaryBuilder.append("\n" + editor.getString(R.string.prompt_word_count).replace("%s", wordCount[1]+"") + "\n" + editor.getString(R.string.prompt_char_count).replace("%s", wordCount[0]+""));
                    }
                }
                summaryBuilder.append("\n");
                // The trailing edit hint is colored and underlined to look like a link; both spans
                // cover exactly its characters, found by subtracting its length from the builder's
                // end.
                String hint = editor.getString(R.string.edit);
                summaryBuilder.append(hint);
                summaryBuilder.setSpan(new TextColorSpan(0xFF28A1CF), summaryBuilder.length() - hint.length(), summaryBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                summaryBuilder.setSpan(new FiiUnderlineSpan(), summaryBuilder.length() - hint.length(), summaryBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                menuItem.setText(summaryBuilder);
            }
            // The listener is attached even when there is no note, so tapping the summary still
            // reveals the controls.
            menuItem.setOnClickListener(new PropertiesLinkListener(this, menuItem, editor));

        editor.findViewById(R.id.more).setOnClickListener(new TemplateMenuOpenClick(this, editor));
        resetButton = (Button) editor.findViewById(R.id.reset);
        resetButton.setOnClickListener(new SkinMenuRefreshClick(this, editor));
        templateLabel = (TextView) editor.findViewById(R.id.template_l);
        pageZoomCheck = (CheckedTextView) editor.findViewById(R.id.set_page_zoom);
        pageZoomCheck.setCheckMarkDrawable(R.drawable.lock_selector);
        zoomSeekBar = (SeekBar) editor.findViewById(R.id.zoomSeekbar);
        zoomSeekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this, editor));
        marginLeftLabel = (TextView) editor.findViewById(R.id.set_margin_left);
        leftMarginSeekBar = (SeekBar) editor.findViewById(R.id.leftMarginSeekbar);
        leftMarginSeekBar.setOnSeekBarChangeListener(new MarginSeekListener(this, editor));
        pageZoomCheck.setOnClickListener(new CheckboxToggleClick(this));
        unlimitCanvasLabel = (TextView) editor.findViewById(R.id.unlimit_canvas_txt);
        // Icon and label share one listener, so tapping either toggles the same option; the same
        // pairing repeats for the options further down.
        final View.OnClickListener unlimitCheck = new ToggleSwitchClick(this, editor);
        unlimitCanvasIcon = (ImageView) editor.findViewById(R.id.unlimit_canvas);
        unlimitCanvasIcon.setOnClickListener(unlimitCheck);
        unlimitCanvasLabel.setOnClickListener(unlimitCheck);
        // A background forces the unlimited-canvas icon off and dims the toggle and both
        // left-margin controls; refreshViews also keeps the icon off in that case.
        if(AppSettings.currentNote.document.background!=null) {
            unlimitCanvasIcon.setSelected(false);
            CommonUtils.setEnabledWithAlpha(unlimitCanvasIcon, false);
            CommonUtils.setEnabledWithAlpha(unlimitCanvasLabel, false);
            CommonUtils.setEnabledWithAlpha(marginLeftLabel, false);
            CommonUtils.setEnabledWithAlpha(leftMarginSeekBar, false);
        }
        lineSpacingLabel = (TextView) editor.findViewById(R.id.set_line_spacing);
        lineSpacingSeekBar = (SeekBar) editor.findViewById(R.id.lineSpacingSeekbar);
        lineSpacingSeekBar.setOnSeekBarChangeListener(new LineSpacingSeekListener(this, editor));
        textboxLineSpacingLabel = (TextView) editor.findViewById(R.id.set_textbox_line_spacing);
        textboxLineSpacingSeekBar = (SeekBar) editor.findViewById(R.id.textboxLineSpacingSeekbar);
        textboxLineSpacingSeekBar.setOnSeekBarChangeListener(new TextboxLineSpacingSeekListener(this, editor));
        String[] gridTypes = editor.getResources().getStringArray(R.array.grid_type);

        gridTypeSpinner = (Spinner) editor.findViewById(R.id.grid_type);
        gridTypeSpinner.setAdapter(new ListItemArrayAdapter(gridTypeSpinner.getContext(), R.layout.spinner_list_item, android.R.id.text1, gridTypes));
        gridTypeSpinner.setOnItemSelectedListener(new GridTypeSelectListener(this, editor));
        paperTypeSpinner = (Spinner) editor.findViewById(R.id.paper_type);
        paperTypeSpinner.setOnItemSelectedListener(new PaperTypeSelectListener(this, editor));
        gridColorButton = (Button) editor.findViewById(R.id.grid_color);
        gridColorButton.setOnClickListener(new GridColorClickListener(this, editor));
        bgColorButton = (Button) editor.findViewById(R.id.bg_color);
        bgColorButton.setOnClickListener(new NestMenuOpenClick(this, editor));
        bgImageButton = (Button) editor.findViewById(R.id.bg_img);
        bgImageButton.setOnClickListener(new BackgroundMenuOpenClick(this, editor));

        final View.OnClickListener invertCallback = new ToggleFlagClick(this, editor);
        invertIcon = (ImageView) editor.findViewById(R.id.set_invert);
        invertIcon.setOnClickListener(invertCallback);
        editor.findViewById(R.id.set_invert_txt).setOnClickListener(invertCallback);
        final View.OnClickListener lineNumbersCallback = new ToggleOptionClick(this, editor);
        lineNumberIcon = (ImageView) editor.findViewById(R.id.set_lineno);
        lineNumberIcon.setOnClickListener(lineNumbersCallback);
        editor.findViewById(R.id.set_lineno_txt).setOnClickListener(lineNumbersCallback);
        View.OnClickListener fontCallback = new FontFileClick(this, editor);
        fontIcon = (ImageView) editor.findViewById(R.id.set_font);
        fontIcon.setOnClickListener(fontCallback);
        editor.findViewById(R.id.set_font_txt).setOnClickListener(fontCallback);
        fontIcon.setSelected(AppSettings.currentNote.getTypefaceName() != null);
        View.OnClickListener rtlCallback = new ToggleSdkFeatureClick(this, editor);
        rtlIcon = (ImageView) editor.findViewById(R.id.rtl);
        rtlIcon.setOnClickListener(rtlCallback);
        editor.findViewById(R.id.rtl_txt).setOnClickListener(rtlCallback);
        final View.OnClickListener hideTemplCallback = new ToggleHighlightClick(this, editor);
        hideTemplateIcon = (ImageView) editor.findViewById(R.id.hide_template);
        hideTemplateIcon.setOnClickListener(hideTemplCallback);
        editor.findViewById(R.id.hide_template_txt).setOnClickListener(hideTemplCallback);
        // Hide template can only be used when the note has a background.
        CommonUtils.setEnabledWithAlpha(hideTemplateIcon, AppSettings.currentNote.document.background != null);
        CommonUtils.setEnabledWithAlpha(editor.findViewById(R.id.hide_template_txt), AppSettings.currentNote.document.background != null);
        // The document type spinner is dimmed for notes with a background, for encoded notes, and
        // for text of at least 36000 in length or with arg of at least 1500. refreshViews applies
        // the same test again after it sets the adapter.
        CommonUtils.setEnabledWithAlpha(editor.findViewById(R.id.paper_type),
                        AppSettings.currentNote.document.background != null ||
                        AppSettings.currentNote.encoded ||
                        (AppSettings.currentNote.text!=null && (AppSettings.currentNote.text.length()>=36000 || AppSettings.currentNote.text.arg>=1500)) ? false : true);

        TextView strDefaultView = (TextView) editor.findViewById(R.id.save_as_default_txt);
        final View.OnClickListener setDefCallback = new LeftMenuReloadClick(this);
        saveDefaultIcon = (ImageView) editor.findViewById(R.id.save_as_default);
        saveDefaultIcon.setOnClickListener(setDefCallback);
        // The label names the note's folder: the category with its section stripped is described
        // by NoteRegistry and reduced by getFileNameFromPath before it replaces %s.
        strDefaultView.setText(editor.getString(R.string.set_save_settings_as_default).replace("%s", CommonUtils.getFileNameFromPath(NoteRegistry.describeFolder(editor, NoteRegistry.stripSection(AppSettings.currentNote.category)))));
        strDefaultView.setOnClickListener(setDefCallback);

        // Must come last, after every control field is assigned, because it writes the note's
        // values into all of them.
        refreshViews();
    }

    /**
     * This is 25, the midpoint of the 0..50 seek bar range.
     */
    static int defaultZoomProgress() {
        return zoomToProgress(100);
    }

    // Inverse of zoomToProgress: progress 0..25 maps to 20..100 %, 25..50 maps to 100..400 %.
    static int progressToZoom(int progress) {
        if (progress == 25)
            return 100;
        // Results round half up: progress 10 gives 10*80/25+20 = 52, and 30 gives 5*300/25+100 =
        // 160. Progress outside 0..50 is not clamped here.
        return progress < 25 ? (int) (progress * 80 / 25f + 20f + 0.5f) : (int) ((progress - 25) * 300f / 25f + 100f + 0.5f);
    }

    /**
     * Static entry used by PaperTypeSelectListener; it draws each newline with the huanhang_b
     * drawable.
     */
    static SpannableStringBuilder newlinesToBreakIcons(PropertiesPanel panel, String text) {
        return panel.newlinesToImages(text, R.drawable.huanhang_b);
    }

    /**
     * Returns a copy of text where every newline is an object replacement character carrying a
     * DrawableSpan of resid, so each break shows as an image. Each replace swaps one character for
     * one, so the length and the loop index stay valid. Empty text yields an empty builder.
     */
    final SpannableStringBuilder newlinesToImages(String text, int resid) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        for (int i = 0; i < ssb.length(); i++) {
            if (ssb.charAt(i) == '\n') {
                SpannableStringBuilder bmpssb = new SpannableStringBuilder("\uFFFC");
                bmpssb.setSpan(new DrawableSpan(editor.getResources().getDrawable(resid), 0, -2), 0, bmpssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.replace(i, i + 1, bmpssb);
            }
        }
        return ssb;
    }

    /**
     * Writes the localized color word onto target over a bgColor background, so the button acts as
     * a swatch. The text is light when bgColor counts as near black and black otherwise, so the
     * word stays readable.
     */
    private static void applyColorLabel(final Context context, final Button target, final int bgColor) {
        boolean lightText = CommonUtils.isNearBlack(bgColor);
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(context.getString(R.string.color));
        ssb1.setSpan(new ForegroundColorSpan(lightText ? AppSettings.getInstance((Context) null).lightTextColor : Color.BLACK), 0, ssb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb1.setSpan(new BackgroundColorSpan(bgColor), 0, ssb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(ssb1);
    }

    // Zoom percentage 20..100 maps to progress 0..25, 100..400 to 25..50.
    static int zoomToProgress(int fontScale) {
        // Values at or past either end clamp to progress 0 or 50.
        if (fontScale <= 20)
            return 0;
        if (fontScale >= 400)
            return 50;
        // Rounds half up: 60 gives 40*25/80+0.5 = 13.0, so 13, and 250 gives 25+12.5+0.5 = 38. The
        // two mappings only roughly undo each other, since progress 13 maps back to 62, not 60.
        return fontScale < 100 ? (int) (((fontScale - 20f) * 25 / 80f) + 0.5f) : (int) (25 + ((fontScale - 100f) * 25 / 300f) + 0.5f);
    }

    /**
     * Writes every value of AppSettings.currentNote into the controls; the constructor calls it,
     * and so does toggleSaveAsDefault after it changes a template. A Spinner may report selections
     * made here to GridTypeSelectListener and PaperTypeSelectListener, so those listeners must
     * tolerate being called with the note's current values.
     */
    final void refreshViews() {
        // Encrypted notes get a single Default entry on a dimmed spinner, and
        // PaperTypeSelectListener also ignores them.
        if (AppSettings.currentNote.encrypted) {
            paperTypeSpinner.setAdapter(new ListItemArrayAdapter(paperTypeSpinner.getContext(), R.layout.spinner_list_item, android.R.id.text1,
                new String[]{editor.getString(R.string._default)}));
            paperTypeSpinner.setSelection(0);
            CommonUtils.setEnabledWithAlpha(paperTypeSpinner, false);
        } else {
            // Entry 1 shows List with the note's separator in parentheses, its newlines drawn with
            // the light variant of the break icon.
            paperTypeSpinner.setAdapter(new ListItemArrayAdapter(paperTypeSpinner.getContext(), R.layout.spinner_list_item, android.R.id.text1,
                new CharSequence[]{editor.getString(R.string._default), new SpannableStringBuilder(editor.getString(R.string.list)).append("(").append(newlinesToImages(AppSettings.currentNote.getSeparator(), ThemeUtil.toLightDrawable(R.drawable.huanhang_b))).append(")")}));
            // List is selected only for an unlocked, fully loaded note, which matches the doc type
            // line in the summary.
            if (AppSettings.currentNote.lockLevel > 0 || !AppSettings.currentNote.isFullyLoaded()) {
                paperTypeSpinner.setSelection(0);
            } else {
                paperTypeSpinner.setSelection(1);
            }
            CommonUtils.setEnabledWithAlpha(paperTypeSpinner, !(AppSettings.currentNote.document.background != null ||
                    AppSettings.currentNote.encoded ||
                    (AppSettings.currentNote.text != null && (AppSettings.currentNote.text.length() >= 36000 || AppSettings.currentNote.text.arg >= 1500))));
        }
        // The grid color uses the spacing value with the same Paints.colorMid fallback that
        // GridColorClickListener uses to seed the picker, while the background swatch takes
        // getFontSize.
        applyColorLabel(editor, gridColorButton, AppSettings.currentNote.getSpacingOr(Paints.colorMid));
        applyColorLabel(editor, bgColorButton, AppSettings.currentNote.getFontSize());
        // Style codes start at 1, so code 1 selects spinner entry 0.
        gridTypeSpinner.setSelection(AppSettings.currentNote.getSpacingMode() - 1);
        // fontScale is a percentage, shown in the label and turned into seek bar progress; 100 %
        // puts the thumb at 25.
        int fontScale = AppSettings.currentNote.getProgress(editor.fontLevel);
        zoomSeekBar.setProgress(zoomToProgress(fontScale));
        pageZoomCheck.setText(editor.getString(R.string.text_size) + ": " + fontScale + "%");
        // The zoom bar is dimmed while isRtl is true, the same flag that checks pageZoomCheck
        // further down.
        CommonUtils.setEnabledWithAlpha(zoomSeekBar, !AppSettings.currentNote.isRtl());
        if (AppSettings.currentNote.document.background == null)
            unlimitCanvasIcon.setSelected(AppSettings.currentNote.getPageLineCount() == 0);
        else
            unlimitCanvasIcon.setSelected(false);
        final int leftMargin = AppSettings.currentNote.getTopMargin();
        // The margin seek bar moves in steps of 10, so a margin of 45 shows progress 4, while the
        // label shows the exact margin scaled by density.
        leftMarginSeekBar.setProgress(leftMargin / 10);
        marginLeftLabel.setText(editor.getString(R.string.prompt_margin_left).replace("%s", String.valueOf((int) (leftMargin * AppSettings.density))));
        // lineSpacing indexes scaleLabels directly, so it must lie within that array; the same
        // holds for numberingStyle below.
        int lineSpacing = AppSettings.currentNote.getBulletStyle();
        lineSpacingSeekBar.setProgress(lineSpacing);
        lineSpacingLabel.setText(editor.getString(R.string.prompt_line_spacing).replace("%s", AppSettings.scaleLabels[lineSpacing]));
        int numberingStyle = AppSettings.currentNote.getNumberingStyle();
        textboxLineSpacingSeekBar.setProgress(numberingStyle);
        textboxLineSpacingLabel.setText(editor.getString(R.string.prompt_textbox_line_spacing).replace("%s", AppSettings.scaleLabels[numberingStyle]));
        lineNumberIcon.setSelected(AppSettings.currentNote.isFullScreen());
        invertIcon.setSelected(AppSettings.currentNote.isParagraphIndented());
        pageZoomCheck.setChecked(AppSettings.currentNote.isRtl());
        // Below Ice Cream Sandwich the rtl icon always shows as off, as in the summary.
        rtlIcon.setSelected(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AppSettings.currentNote.rtl : false);
        hideTemplateIcon.setSelected(AppSettings.currentNote.externalAttachments);
        // Runs last so the template label and save controls reflect the values just loaded.
        refreshTemplate();
    }

    /**
     * Shows the note's template name and sets the reset and save-as-default controls from
     * isDirtyAgainstStore. It records in templateLocked whether the note matches its store, for
     * toggleSaveAsDefault.
     */
    final void refreshTemplate() {
        SpannableStringBuilder builder = new SpannableStringBuilder(editor.getString(R.string.template) + ":  ");
        NoteDocument note = AppSettings.currentNote;
        NoteMeta template = note.getStoreInfo();
        CharSequence title = template.describe(editor);
        // a modified template is marked with a trailing asterisk
        if (note.isModified(template)) {
            // describe can return different CharSequence kinds: a String is concatenated, a
            // SpannableStringBuilder is appended to in place so it keeps its spans, and anything
            // else is copied into a new builder first.
            if (title instanceof String) {
                title = title + "*";
            } else if (title instanceof SpannableStringBuilder) {
                title = ((SpannableStringBuilder) title).append("*");
            } else {
                title = new SpannableStringBuilder(title).append("*");
            }
        }
        templateLabel.setText(builder.append(title));
        boolean dirty = AppSettings.currentNote.isDirtyAgainstStore();
        resetButton.setEnabled(dirty);
        // A note that differs from its store enables reset and the save control and deselects its
        // icon. It also turns the save label red and plays a quarter-second animation that grows
        // the bar vertically from its center.
        if (dirty) {
            CommonUtils.setEnabledWithAlpha(saveDefaultIcon, true);
            CommonUtils.setEnabledWithAlpha(editor.findViewById(R.id.save_as_default_txt), true);
            templateLocked = false;
            saveDefaultIcon.setSelected(false);
            ((TextView) editor.findViewById(R.id.save_as_default_txt)).setTextColor(Color.RED);
            Animation animation = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
                .5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(250L);
            editor.findViewById(R.id.save_as_default_bar).startAnimation(animation);
        } else {
            // When the note matches its store, the icon is selected if the note is in its default
            // folder. The save control is dimmed only when that folder already uses
            // TemplateManager.DEFAULT.
            templateLocked = true;
            boolean defaultFolder = AppSettings.currentNote.isDefaultFolder();
            saveDefaultIcon.setSelected(defaultFolder);
            if (defaultFolder) {
                ((TextView) editor.findViewById(R.id.save_as_default_txt)).setTextColor(ThemeUtil.getTextColor());
            }
            if(defaultFolder && AppSettings.currentNote.getStoreInfo()== TemplateManager.DEFAULT){
                CommonUtils.setEnabledWithAlpha(saveDefaultIcon, false);
                CommonUtils.setEnabledWithAlpha(editor.findViewById(R.id.save_as_default_txt), false);
            }else {
                CommonUtils.setEnabledWithAlpha(saveDefaultIcon, true);
                CommonUtils.setEnabledWithAlpha(editor.findViewById(R.id.save_as_default_txt), true);
            }
        }
    }

    // Returns true when a reload was started; the panel is then rebuilt once it finishes.
    static boolean reloadIfNeeded(PropertiesPanel panel) {
        // A true result from reloadContent means a reload is needed: the editor is marked busy,
        // and ReloadRunnable runs through saveAndRun.
        boolean reloading = true;
        if (AppSettings.currentNote.reloadContent(false, null, false, false)) {
            panel.editor.setBusy(true);
            CommonUtils.saveAndRun(panel.editor, new ReloadRunnable(panel), false);
        } else {
            reloading = false;
        }
        return reloading;
    }

    /**
     * Always returns null.
     */
    static ColorPickerPanel clearColorPicker(PropertiesPanel panel) {
        panel.colorPicker = null;
        return null;
    }

    /**
     * Handles a tap on save-as-default. If the icon is not selected and the note differs from its
     * store, a TemplateDialog asks for a name first; if the note matches, the current template's
     * dirName becomes the folder's template. If the icon is selected, the folder's template is
     * cleared unless the note uses TemplateManager.DEFAULT.
     */
    static void toggleSaveAsDefault(PropertiesPanel panel) {
        if (!panel.saveDefaultIcon.isSelected()) {
            if (!panel.templateLocked) {
                NoteMeta template = AppSettings.currentNote.getStoreInfo();
                new TemplateDialog(panel.editor, template.title, false, new MenuCloseClick(panel), null).show();
                return;
            }
            NoteMeta template = AppSettings.currentNote.getStoreInfo();
            NoteRegistry.storeOf(AppSettings.currentNote.category)
                    .setTemplate(panel.editor, NoteRegistry.stripSection(AppSettings.currentNote.category), template.dirName);
        } else {
            // Selected while already on the default template, so the method returns without
            // changes.
            if (AppSettings.currentNote.getStoreInfo() == TemplateManager.DEFAULT) {
                return;
            }
            NoteRegistry.storeOf(AppSettings.currentNote.category)
                    .setTemplate(panel.editor, NoteRegistry.stripSection(AppSettings.currentNote.category), null);
            // After clearing, a clean note in its default folder reloads its settings. If
            // reloadSettings returns false and the skin menu is still shown, a new PropertiesPanel
            // is built; either way refreshViews is skipped on this panel.
            if (AppSettings.currentNote.isDefaultFolder() && !AppSettings.currentNote.isDirtyAgainstStore()) {
                if (!NoteDocument.reloadSettings(panel.editor, null, true) && panel.editor.scrollView.getLayoutId() == R.layout.nest_menu_skin_layout) {
                    new PropertiesPanel(panel.editor);
                }
                return;
            }
        }
        // All other paths refresh the controls, which also updates the template label and
        // templateLocked.
        panel.refreshViews();
    }

    /**
     * Replaces the menu content with the color picker layout, passing onClose to showLayout along
     * with it. It stores the new ColorPickerPanel so that a callback such as ColorPickCallback can
     * read the color and save it.
     */
    public final void showColorPicker(int brushType, int selectedColor, int alpha, ViewFilter onClose) {
        View colorPickerView = editor.scrollView.showLayout(R.layout.color_picker_layout, false, true, onClose, false);
        colorPicker = new ColorPickerPanel(colorPickerView, editor, brushType, selectedColor, alpha);
    }
}
