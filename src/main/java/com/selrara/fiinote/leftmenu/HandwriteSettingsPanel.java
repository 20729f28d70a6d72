/*
 * Builds and wires the handwriting section of the left menu. The constructor looks up views in the
 * FiiNote activity, seeds them from AppSettings and NotePreferences, and attaches listener objects
 * that hold this panel and use its package-visible fields and helpers. The handwrite mode number
 * drives most visibility: 4 is English writing; 1, 2, 3 and 5 are ideographic methods; 0 shows the
 * language chooser with neither language picked. Listeners call updateSummary, updateSpeedBar and
 * applyLanguage again after a change, so the summary text, speed bar range and editor stay in step
 * with the saved settings.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.InkStroke;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.text.CharStyle;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.text.WriteSpan;
import com.selrara.fiinote.theme.ThemeUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class HandwriteSettingsPanel {

	private final Spinner writeBgSpinner;
	 final View ideographicPanel;
    final View writeSpeedPanel;
    private final SeekBar writeSpeedBar;
     final TextView speedText;
     /**
      * Labels come from the speed_type array. They are indexed directly by step for speedMillis
      * and by step times two for speedPercents, so the array needs at least five entries.
      */
     final String[] speedLabels;
	/**
	 * Stroke thickness choices. The thickness bar's progress is an index into this table, read
	 * through thicknessAt and matched back from a stored width by findThicknessIndex.
	 */
	static final float[] thicknessValues = new float[] { 1.5F, 1.8F, 2.1F, 2.4F, 2.7F, 3.0F, 3.5F, 4.0F };
	
	 /**
	  * This summary label is rebuilt by updateSummary and is hidden in mode 5, where the spacing
	  * panel is shown directly instead.
	  */
	 final TextView wordSpacingText;
	private final View wordSpacingPanel;
	 final ImageView recogWordsIcon;
	private final TextView recogWordsText;

	

	 /**
	  * One value per speed step outside English mode; WriteSpeedSeekListener saves the chosen one
	  * to NotePreferences.maxWidth.
	  */
	 static final int[] speedMillis = { 1000, 560, 480, 400, 330 };
	 /**
	  * The three speed steps for English mode, saved to NotePreferences.maxHeight.
	  */
	 static final int[] speedPercents = { 200, 100, 0 };

	final TextView fontSizeText;
	 private final SeekBar fontSizeBar;

	public HandwriteSettingsPanel( final FiiNote note) {

		

		speedLabels = note.getResources().getStringArray(R.array.speed_type);
		

		speedText = (TextView) note.findViewById(R.id.set_write_speed);
		writeSpeedBar = (SeekBar) note.findViewById(R.id.writeSpeed);

		

		ideographicPanel = note.findViewById(R.id.set_ideographic);
		writeSpeedPanel = note.findViewById(R.id.set_write_speed_bar);
		

		writeBgSpinner = (Spinner) note.findViewById(R.id.set_write_bg);
		final String[] bgmode = new String[] { note.getString(R.string._default),
				note.getString(R.string.paper_background) };
		writeBgSpinner.setAdapter(new ListItemArrayAdapter(writeBgSpinner.getContext(), R.layout.spinner_list_item,
				android.R.id.text1, bgmode));
		// Item 1 is the paper background, so usePageColor selects it; WriteBgSelectListener writes
		// the choice back as position == 1.
		writeBgSpinner.setSelection(AppSettings.getInstance(note).usePageColor ? 1 : 0);
		writeBgSpinner.setOnItemSelectedListener(new WriteBgSelectListener(this,note));

		{
			ImageView v1 = (ImageView) note.findViewById(R.id.set_guideline);
			View.OnClickListener onClickListener = new ToggleImageClickListener(this,v1);
			v1.setOnClickListener(onClickListener);
			// The icon and its text label share one listener, so tapping either toggles the same
			// option.
			note.findViewById(R.id.set_guideline_txt).setOnClickListener(onClickListener);
			v1.setSelected(AppSettings.getInstance(null).guideline);
		}

		{
			ImageView v = (ImageView) note.findViewById(R.id.set_real_pen);
			View.OnClickListener onClickListener = new ToggleOptionClickListener(this,v);
			v.setOnClickListener(onClickListener);
			note.findViewById(R.id.set_real_pen_txt).setOnClickListener(onClickListener);
			v.setSelected(AppSettings.getInstance(null).realPen);
		}

		wordSpacingText = (TextView) note.findViewById(R.id.set_wordspacing_txt);
		wordSpacingText.getPaint().setTextSkewX(-0.25F);
		wordSpacingText.setOnClickListener(new ShowWordSpacingPanelListener(this,note));

		wordSpacingPanel = note.findViewById(R.id.set_wordspacing_panel);
		
		fontSizeText = (TextView) note.findViewById(R.id.wfontsize_txt);
		fontSizeBar = (SeekBar) note.findViewById(R.id.wfontsize);
		// The bar stores a font size percent minus 80, so progress 0 means 80%. Its max is the
		// percent reached when the write area is 45dp high. For example, a default height of 90 *
		// density gives a max of 200 - 80 = 120.
		fontSizeBar.setMax(((int) (100.0F * AppSettings.defaultWriteAreaHeight / (45.0F * AppSettings.density))) - 80);
		// The percent divides the default height by the part of writeAreaHeight below
		// writeAreaAbove. For example, default 100, height 125 and above 0.2 give 100 * 100 / 100
		// = 100%, so progress 20. Sizes under 80% are clamped to 0 on the bar, while the label
		// below shows the unclamped percent.
		int i = (int) (100.0F * AppSettings.defaultWriteAreaHeight / (AppSettings.getInstance(null).writeAreaHeight * (1.0F - AppSettings.getInstance(null).writeAreaAbove)))
				- 80;
		fontSizeBar.setProgress(i < 0 ? 0 : i);
		fontSizeText.setText(note.getString(R.string.fontsize) + ": "
				+ (int)(100.0F * AppSettings.defaultWriteAreaHeight / (AppSettings.getInstance(null).writeAreaHeight * (1.0F - AppSettings.getInstance(null).writeAreaAbove)))
				+ "%");
		fontSizeBar.setOnSeekBarChangeListener(new FontSizeSeekListener(this,note));

		recogWordsIcon = (ImageView) note.findViewById(R.id.set_recog_words);
		recogWordsText = (TextView) note.findViewById(R.id.set_recog_words_txt);

		View.OnClickListener recogWordsOnClickListener = new ToggleStateClickListener(this);
		recogWordsIcon.setOnClickListener(recogWordsOnClickListener);
		recogWordsText.setOnClickListener(recogWordsOnClickListener);

		// Runs once now so the recognition toggle matches the current word spacing before any
		// change is made.
		updateRecogWordsState();

		{
			ImageView v3 = (ImageView) note.findViewById(R.id.set_word_midline);
			View.OnClickListener onClickListener = new ToggleRefreshClickListener(this,v3,note);
			v3.setOnClickListener(onClickListener);
			note.findViewById(R.id.set_word_midline_txt).setOnClickListener(onClickListener);
			v3.setSelected(AppSettings.getInstance(null).showMidLine);

		}

		note.findViewById(R.id.gesture_builder).setOnClickListener(new OpenGestureBuilderListener(this,note));

		RadioButton r0 = (RadioButton) note.findViewById(R.id.write_std);
		RadioButton r1 = (RadioButton) note.findViewById(R.id.write_h_2cells);
		RadioButton r2 = (RadioButton) note.findViewById(R.id.write_v_2cells);
		RadioButton r3 = (RadioButton) note.findViewById(R.id.write_baseline);

		RadioGroup writeMethods = (RadioGroup) note.findViewById(R.id.language);
		// Only the two-cell modes 2 and 3 show the guideline layout. Every mode other than 2, 3
		// and 5 checks the standard button, including 0 and 4.
		if (AppSettings.getInstance(note).handwriteMode == 2) {
			r1.setChecked(true);
			note.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
		} else if (AppSettings.getInstance(note).handwriteMode == 3) {
			r2.setChecked(true);
			note.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
		} else if (AppSettings.getInstance(note).handwriteMode == 5) {
			r3.setChecked(true);
		} else {
			r0.setChecked(true);
		}

		((TextView) note.findViewById(R.id.prompt_write_english)).getPaint().setTextSkewX(-0.25F);

		// In mode 0 no language has been chosen yet. The chooser is shown with both options
		// cleared, and the English, pen and gesture sections stay hidden until applyLanguage
		// reveals them.
		if (AppSettings.getInstance(note).handwriteMode == 0) {
			note.findViewById(R.id.select_language).setVisibility(View.VISIBLE);
			((RadioButton) note.findViewById(R.id.language_english)).setChecked(false);
			((RadioButton) note.findViewById(R.id.language_ideographic)).setChecked(false);

			ideographicPanel.setVisibility(View.GONE);
			note.findViewById(R.id.prompt_write_english).setVisibility(View.GONE);
			note.findViewById(R.id.set_english).setVisibility(View.GONE);
			note.findViewById(R.id.pen_options).setVisibility(View.GONE);
			note.findViewById(R.id.set_penwidth).setVisibility(View.GONE);
			note.findViewById(R.id.set_gesture).setVisibility(View.GONE);

		} else {
			// With a language already chosen, the chooser is hidden but keeps its space. English
			// mode 4 hides the ideographic options and the speed panel and shows the English
			// prompt.
			note.findViewById(R.id.select_language).setVisibility(View.INVISIBLE);
			if (AppSettings.getInstance(note).handwriteMode == 4) {
				((RadioButton) note.findViewById(R.id.language_english)).setChecked(true);
			} else {
				((RadioButton) note.findViewById(R.id.language_ideographic)).setChecked(true);
			}

			ideographicPanel.setVisibility(AppSettings.getInstance(note).handwriteMode == 4 ? View.GONE : View.VISIBLE);
			writeSpeedPanel.setVisibility(AppSettings.getInstance(note).handwriteMode == 4 ? View.GONE : View.VISIBLE);
			note.findViewById(R.id.set_english).setVisibility(
					note instanceof FiiNote && AppSettings.getInstance(note).handwriteMode == 4 ? View.VISIBLE : View.GONE);
			note.findViewById(R.id.prompt_write_english).setVisibility(
					AppSettings.getInstance(note).handwriteMode == 4 ? View.VISIBLE : View.GONE);

		}

		// updateSummary picks its wording from ideographicPanel's visibility, so it must run after
		// that visibility is settled above.
		updateSummary(note);
		writeMethods.setOnCheckedChangeListener(new LanguageRadioListener(this,note,r0,r1,r2));

		// Mode 5 overrides the visibility chosen above: the spacing panel replaces its summary and
		// the speed panel stays visible.
		if (AppSettings.getInstance(note).handwriteMode == 5) {
			wordSpacingText.setVisibility(View.GONE);
			note.findViewById(R.id.set_wordspacing_panel).setVisibility(View.VISIBLE);

			writeSpeedPanel.setVisibility(View.VISIBLE);

		}

		// Both the full screen icon and its label switch to baseline mode through the same
		// listener.
		View.OnClickListener onClickListener = new BaselineModeClickListener(this,r0,r1,r2,r3,note);
		note.findViewById(R.id.set_full_screen).setOnClickListener(onClickListener);
		note.findViewById(R.id.set_full_screen_txt).setOnClickListener(onClickListener);

		((RadioGroup) note.findViewById(R.id.write_method)).setOnCheckedChangeListener(new WriteMethodListener(this,note));

		note.findViewById(R.id.edit).setOnClickListener(new SkinMenuClickListener(this,note));

		

		((TextView) note.findViewById(R.id.text_direction)).setText(note.getString(R.string.text_direction)
				+ ": " + (AppSettings.editorState.rtl ? note.getString(R.string.right_to_left) : note
						.getString(R.string.left_to_right)));

		// The bar's range and position are set for the current mode before its listener is
		// attached, so this initial setProgress never reaches WriteSpeedSeekListener.
		updateSpeedBar(note);
		writeSpeedBar.setOnSeekBarChangeListener(new WriteSpeedSeekListener(this, note));

		final SeekBar penWidthBar = (SeekBar) note.findViewById(R.id.penWidth);
		// The bar stores width / 2 - 1, and PenWidthSeekListener turns it back into (progress + 1)
		// * 2. So width 6 shows as progress 2, and an odd width such as 7 also shows as 2.
		penWidthBar.setProgress(AppSettings.getInstance(note).pencilWidth / 2 - 1);
		penWidthBar.setOnSeekBarChangeListener(new PenWidthSeekListener(this));

		final TextView thicknessPreview = (TextView) note.findViewById(R.id.thickness_preview);
		thicknessPreview.setTextColor(ThemeUtil.getTextColor());

		float scale = 0.9F;

		// Metrics start from a 22dp paint scaled by 0.9, then top and bottom are replaced with
		// fixed heights so both preview glyphs share one line box. At density 1, top is
		// (int)(-20.916 + 0.5) = -20 and bottom is -20 + (int)(26.28 + 0.5) = 6.
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
		Paint paint = new Paint();
		paint.setTextSize(22.0F * AppSettings.density * scale);
		paint.getFontMetricsInt(fm);
		fm.top = (int) (-23.24F * AppSettings.density * scale + 0.5F);
		fm.bottom = (fm.top + (int) (29.2F * AppSettings.density * scale + 0.5F));

		// There are two object replacement characters, one per sample glyph; each gets a WriteSpan
		// that draws stored ink instead of text.
		final FiiSpannableStringBuilder builder = new FiiSpannableStringBuilder("\ufffc\ufffc");

		// Ten segment lengths, matching the count 10 passed to InkStroke together with curveDataA.
		int[] lengths = new int[] { 29, 10, 5, 2, 6, 2, 38, 7, 12, 19 };

		float fixedScale = 222.0F;
		int fixedHeight = 378;
		int fixedY = -172;
		int fixedBaseY = 74;

		// This maps the 222-unit fixed scale onto 23.652dp; at density 2 it is 47.304 / 222, about
		// 0.213.
		float scaleY = 23.652F * AppSettings.density / fixedScale;

		InkStroke curveSpan = new InkStroke(null, AppSettings.curveDataA, 410, lengths, 10, false, (int) fixedScale,
				scaleY, 1.0F, false, (int) fixedHeight, (int) fixedY, (int) fixedBaseY);

		WriteSpan spanChar = new WriteSpan(
				new CharStyle(-1, curveSpan, 0, 0, 0, ThemeUtil.getTextColor(), false, 0, AppSettings.getInstance(null).wordSpacing,
						false, false, false, false), fm);

		// 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; this span covers only the first character.
		builder.setSpan(spanChar, 0, 1, 33);

		int[] lengths2 = new int[] { 23, 26, 14, 6, 3, 44 };

		int fixedScale2 = 222;
		int fixedHeight2 = 366;
		int fixedY2 = -120;
		int fixedBaseY2 = 4;
		float scaleY2 = 23.652F * AppSettings.density / fixedScale2;

		InkStroke curveSpan2 = new InkStroke(null, AppSettings.curveDataB, fixedHeight2, lengths2, 6, false, fixedScale2,
				scaleY2, 1.0F, false, (int) (fixedHeight2 - 15), (int) fixedY2, (int) fixedBaseY2);

		// The second glyph uses the same font metrics, so both samples sit in the same line box.
		WriteSpan spanChar2 = new WriteSpan(
				new CharStyle(-1, curveSpan2, 0, 0, 0, ThemeUtil.getTextColor(), false, 0, AppSettings.getInstance(null).wordSpacing,
						false, false, false, false), fm);

		builder.setSpan(spanChar2, 1, 2, 33);

		thicknessPreview.setText(builder);

		final SeekBar thickness = (SeekBar) note.findViewById(R.id.thickness);
		// The stored boldWidth is matched to a step at two-decimal precision; a width missing from
		// the table shows as step 4, which is 2.7.
		thickness.setProgress(findThicknessIndex(AppSettings.getInstance(note).boldWidth));
		thickness.setOnSeekBarChangeListener(new ProgressInvalidateListener(this,thicknessPreview,note));

		final SeekBar wordSpacingSeekbar = (SeekBar) note.findViewById(R.id.wordSpacing);
		int index = AppSettings.getInstance(note).wordSpacing;
		// The bar puts the last two sizeSteps entries first. Stored index length - 2 shows as
		// progress 0, length - 1 as 1, and any other index i as i + 2. With 8 steps, stored 6
		// gives 0 and stored 0 gives 2; progressToWordSpacing reverses this.
		if (index == AppSettings.sizeSteps.length - 2) {
			index = 0;
		} else if (index == AppSettings.sizeSteps.length - 1) {
			index = 1;
		} else {
			index += 2;
		}
		wordSpacingSeekbar.setProgress(index);
		wordSpacingSeekbar.setOnSeekBarChangeListener(new SpanSizeSeekListener(this, spanChar, builder, thicknessPreview));
	}

	static float thicknessAt(int index) {
		// Callers must pass 0 to 7; any other index throws ArrayIndexOutOfBoundsException.
		return thicknessValues[index];
	}

	private static int findThicknessIndex(float value) {
		for (int i = 0; i < thicknessValues.length; i++) {
			// Comparing values rounded to hundredths avoids float equality misses: 2.4000001 and
			// 2.4 both give 240.
			if (Math.round(value * 100.0F) == Math.round(100.0F * thicknessValues[i])) {
				return i;
			}
		}
		return 4;
	}

	void updateSummary(Context context) {
		// The first line is always the word spacing percent. The second is the ideographic method
		// name when that panel is visible, otherwise the English speed label. An edit link follows
		// on its own line.
		String summaryText = context.getString(R.string.word_spacing) + ": "
				+ AppSettings.sizeSteps[AppSettings.getInstance(null).wordSpacing] + "%\n";
		if (ideographicPanel.getVisibility() == View.VISIBLE) {
			summaryText = summaryText + context.getString(R.string.handwrite_method) + ": ";

			if (AppSettings.getInstance(context).handwriteMode == 2) {
				summaryText = summaryText + context.getString(R.string.set_write_h_2cells);
			} else if (AppSettings.getInstance(context).handwriteMode == 3) {
				summaryText = summaryText + context.getString(R.string.set_write_v_2cells);
			} else if (AppSettings.getInstance(context).handwriteMode == 5) {
				summaryText = summaryText + context.getString(R.string.word_baseline);
			} else {
				summaryText = summaryText + context.getString(R.string.set_write_std);
			}

		} else {
			// A maxHeight not in speedPercents falls back to the 100 step, index 1, whose label is
			// speedLabels[2].
			int index = CommonUtils.indexOfInt(speedPercents, NotePreferences.getInstance().maxHeight);
			if (index == -1) {
				index = CommonUtils.indexOfInt(speedPercents, 100);
			}

			summaryText = summaryText + context.getString(R.string.prompt_write_speed).replace("%s", speedLabels[(index * 2)]);
		}

		final SpannableStringBuilder s = new SpannableStringBuilder(summaryText).append("\n");
		String editString = context.getString(R.string.edit);
		s.append(editString);
		// The color and underline cover only the appended edit text, located by counting its
		// length back from the end.
		s.setSpan(new TextColorSpan(-14114353), s.length() - editString.length(), s.length(), 33);
		s.setSpan(new FiiUnderlineSpan(), s.length() - editString.length(), s.length(), 33);
		wordSpacingText.setText(s);
	}

	// Switches between English and ideographic handwriting and updates the dependent views.
	static void applyLanguage(HandwriteSettingsPanel panel, Activity activity, boolean english,
			RadioButton stdButton, RadioButton hCellsButton, RadioButton vCellsButton) {
		// This must come before updateSummary, which chooses between method and speed wording from
		// this visibility.
		panel.ideographicPanel.setVisibility(english ? View.GONE : View.VISIBLE);
		panel.updateSummary(activity);
		activity.findViewById(R.id.set_english).setVisibility(
				activity instanceof FiiNote && english ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.prompt_write_english).setVisibility(english ? View.VISIBLE : View.GONE);
		// Once a language is picked, the chooser is hidden and the pen, width and gesture sections
		// are shown, undoing the mode 0 layout from the constructor.
		activity.findViewById(R.id.select_language).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.pen_options).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.set_penwidth).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.set_gesture).setVisibility(View.VISIBLE);

		if (english) {
			AppSettings.setHandwriteMode(4);
			activity.findViewById(R.id.guideline_layout).setVisibility(View.GONE);
			// In English mode the speed panel stays visible only while the word spacing panel is
			// visible.
			panel.writeSpeedPanel.setVisibility(activity.findViewById(R.id.set_wordspacing_panel).getVisibility() == View.VISIBLE ? View.VISIBLE
					: View.GONE);
		} else {
			// The ideographic mode comes from whichever method button is checked; if none of the
			// three is checked, the mode is baseline, 5.
			if (stdButton.isChecked()) {
				AppSettings.setHandwriteMode(1);
				activity.findViewById(R.id.guideline_layout).setVisibility(View.GONE);
			} else if (hCellsButton.isChecked()) {
				AppSettings.setHandwriteMode(2);
				activity.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
			} else if (vCellsButton.isChecked()) {
				AppSettings.setHandwriteMode(3);
				activity.findViewById(R.id.guideline_layout).setVisibility(View.VISIBLE);
			} else {
				AppSettings.setHandwriteMode(5);
				activity.findViewById(R.id.guideline_layout).setVisibility(View.GONE);
			}

			panel.writeSpeedPanel.setVisibility(View.VISIBLE);
		}

		// This runs after the mode is written, so the bar switches to the speedMillis or
		// speedPercents range of the new mode.
		panel.updateSpeedBar(activity);
		if (activity instanceof FiiNote) {
			((FiiNote) activity).editor.invalidate();
			// The write session is touched only in view mode 2: English mode shows it if it is
			// hidden, and other modes make it lay itself out again.
			if (((FiiNote) activity).viewMode == 2) {
				if (AppSettings.getInstance(activity).handwriteMode == 4) {
					if ((((FiiNote) activity).editor.writeSession != null) && (!((FiiNote) activity).editor.writeSession.isShowing())) {
						((FiiNote) activity).editor.writeSession.show();
					}
				} else if (((FiiNote) activity).editor.writeSession != null) {
					((FiiNote) activity).editor.writeSession.refreshLayout();
				}
			}
		}
	}

	// Maps seek bar progress to a word spacing index; the last two steps come first on the bar.
	static int progressToWordSpacing(int progress) {
		// With 8 steps, progress 0 gives 6, progress 1 gives 7, progress 2 gives 0 and progress 5
		// gives 3.
		return progress == 0 ? AppSettings.sizeSteps.length - 2
				: progress == 1 ? AppSettings.sizeSteps.length - 1 : progress - 2;
	}

	final void updateSpeedBar(Context context) {
		// Outside English mode the bar has five steps over speedMillis, read from maxWidth, and
		// falls back to the 330 step, index 4, when the stored value is not listed. English mode
		// uses three steps over speedPercents read from maxHeight, falls back to 100 at index 1,
		// and takes labels at even indices.
		if (AppSettings.getInstance(context).handwriteMode != 4) {
			writeSpeedBar.setMax(speedMillis.length - 1);
			int index = CommonUtils.indexOfInt(speedMillis, NotePreferences.getInstance().maxWidth);
			if (index == -1) {
				index = CommonUtils.indexOfInt(speedMillis, 330);
			}

			writeSpeedBar.setProgress(index);
			speedText.setText(context.getString(R.string.prompt_write_speed).replace("%s", speedLabels[index]));
		} else {
			writeSpeedBar.setMax(speedPercents.length - 1);
			int index = CommonUtils.indexOfInt(speedPercents, NotePreferences.getInstance().maxHeight);
			if (index == -1) {
				index = CommonUtils.indexOfInt(speedPercents, 100);
			}
			writeSpeedBar.setProgress(index);
			speedText.setText(context.getString(R.string.prompt_write_speed).replace("%s", speedLabels[(index * 2)]));
		}
	}

	final void updateRecogWordsState() {
		// Recognition is shown as on, and both controls are disabled, once 0.8 times the spacing
		// percent is at most 20%. For example, 20% gives 0.16, which disables them, while 50%
		// gives 0.4, which leaves them enabled.
		float a = AppSettings.sizeSteps[AppSettings.getInstance(null).wordSpacing] * 0.8F / 100.0F;
		recogWordsIcon.setSelected(AppSettings.getInstance(null).recogWords || (a <= 0.2F));

		CommonUtils.setEnabledWithAlpha(recogWordsIcon, a > 0.2F);
		CommonUtils.setEnabledWithAlpha(recogWordsText, a > 0.2F);
	}

	
}
