/*
 * Resizes the views of one inflated menu layout so that its fixed density-independent sizes become
 * pixel sizes for the current screen. WriteMenuStyler works through the LayoutAdjuster method
 * adjust, which does nothing unless it is given that layout's resource id. When it is, adjust
 * looks up each view by id in one fixed pass. Every size, margin and padding is a dp constant
 * multiplied by AppSettings.density (AppSettings.density2 for divider heights) and truncated to
 * int. Every text size is the same 13-unit value corrected by AppSettings.spDensity. The class
 * keeps no state; it reads only static AppSettings fields, so those need to be set before adjust
 * is called.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class WriteMenuStyler implements LayoutAdjuster {
    // Scales sizes, margins and text of the write menu to the screen density.
    @Override
    public void adjust(View rootView, int adjustType) {
        // Any other adjustType, including another layout's id, returns without touching rootView.
        if (adjustType == R.layout.nest_menu_write_layout) {
            // Every lookup below assumes the id exists under rootView and that the view's class
            // matches the cast. findViewById returns null for a missing id, so the first call on
            // it throws NullPointerException, and a view of another class throws
            // ClassCastException at the cast. In the same way, each LinearLayout.LayoutParams cast
            // needs the view's parent to be a LinearLayout.
            final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.id8156);
            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            // The menu gets a fixed width of 186 dp: with density 2.0 that is 372 px, and with 1.5
            // it is 279 px. The cast truncates, so at density 1.33 the product 247.38 is stored as
            // 247.
            scrollParams.width = (int) (186F * AppSettings.density);
            // MATCH_PARENT replaces whatever height the scroll view was inflated with, so the menu
            // spans its parent's full height.
            scrollParams.height = LayoutParams.MATCH_PARENT;
            // Changing fields on the object from getLayoutParams does not by itself schedule a new
            // layout. setLayoutParams stores the object back and requests a layout pass, which is
            // why each block below ends with this call.
            scrollView.setLayoutParams(scrollParams);
            final LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.id8157);
            // Padding is 10 dp on the left and top, 5 dp on the right and none at the bottom. At
            // density 1.5 these become 15, 15 and 7 px, because 7.5 truncates to 7.
            contentLayout.setPadding((int) (10F * AppSettings.density), (int) (10F * AppSettings.density), 
                (int) (5F * AppSettings.density), 0);
            final TextView headerLabel = (TextView) rootView.findViewById(R.id.id8158);
            // setTextSize(float) reads its argument as sp, which the platform multiplies by the
            // display's scaled density. When spDensity equals that scaled density, dividing by it
            // cancels the multiplication, so text ends at 13 × density px whatever the user's font
            // scale. Example: density 2.0 with scaled density 2.6 gives 26 / 2.6 = 10 sp, drawn as
            // 10 × 2.6 = 26 px. Every setTextSize call in this method uses this same expression.
            headerLabel.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            // The two language radio buttons get only the common text size; their layout params
            // stay as inflated.
            final RadioButton ideographicRadio = (RadioButton) rootView.findViewById(R.id.language_ideographic);
            ideographicRadio.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final RadioButton englishRadio = (RadioButton) rootView.findViewById(R.id.language_english);
            englishRadio.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final TextView promptWriteEnglish = (TextView) rootView.findViewById(R.id.prompt_write_english);
            // Here and below, the existing LayoutParams object is edited in place, so any field
            // not assigned, such as a weight or gravity, keeps its inflated value. The 45 dp left
            // margin shifts only this prompt to the right within its parent.
            final LinearLayout.LayoutParams promptParams = (LinearLayout.LayoutParams) promptWriteEnglish.getLayoutParams();
            promptParams.width = LayoutParams.MATCH_PARENT;
            promptParams.height = LayoutParams.WRAP_CONTENT;
            promptParams.leftMargin = (int) (45F * AppSettings.density);
            promptWriteEnglish.setLayoutParams(promptParams);
            promptWriteEnglish.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final View firstDivider = rootView.findViewById(R.id.id8161);
            final LinearLayout.LayoutParams firstDividerParams = (LinearLayout.LayoutParams) firstDivider.getLayoutParams();
            firstDividerParams.width = LayoutParams.MATCH_PARENT;
            // Divider thickness uses AppSettings.density2 rather than density. Because the product
            // is truncated, any density2 below 1 gives a height of 0 px, so the line is not drawn,
            // while values from 1.0 to 1.99 give 1 px.
            firstDividerParams.height = (int) (1F * AppSettings.density2);
            // The divider gets 3 dp on each side, 14 dp above and 3 dp below; at density 2.0 these
            // are 6, 28 and 6 px.
            firstDividerParams.leftMargin = (int) (3F * AppSettings.density);
            firstDividerParams.topMargin = (int) (14F * AppSettings.density);
            firstDividerParams.rightMargin = (int) (3F * AppSettings.density);
            firstDividerParams.bottomMargin = (int) (3F * AppSettings.density);
            firstDivider.setLayoutParams(firstDividerParams);
            final LinearLayout penWidthLayout = (LinearLayout) rootView.findViewById(R.id.set_penwidth);
            final LinearLayout.LayoutParams penWidthLayoutParams = (LinearLayout.LayoutParams) penWidthLayout.getLayoutParams();
            penWidthLayoutParams.width = LayoutParams.MATCH_PARENT;
            penWidthLayoutParams.height = LayoutParams.WRAP_CONTENT;
            // The pen width group gets 20 dp above it and 15 dp below it, which is 40 and 30 px at
            // density 2.0.
            penWidthLayoutParams.topMargin = (int) (AppSettings.density * 20F);
            penWidthLayoutParams.bottomMargin = (int) (15F * AppSettings.density);
            penWidthLayout.setLayoutParams(penWidthLayoutParams);
            // The write speed label and its seek bar are handled separately: the label gets only a
            // text size, while the bar gets its layout params.
            final TextView writeSpeedLabel = (TextView) rootView.findViewById(R.id.set_write_speed);
            writeSpeedLabel.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            // The seek bars share one pattern: full width, wrap-content height and 10 dp side
            // margins. Only the bottom margin differs: 5 dp for write speed and pen width, 15 dp
            // for thickness and font size. Word spacing gets no bottom margin here and keeps its
            // inflated one.
            final SeekBar writeSpeedBar = (SeekBar) rootView.findViewById(R.id.writeSpeed);
            final LinearLayout.LayoutParams writeSpeedParams = (LinearLayout.LayoutParams) writeSpeedBar.getLayoutParams();
            writeSpeedParams.width = LayoutParams.MATCH_PARENT;
            writeSpeedParams.height = LayoutParams.WRAP_CONTENT;
            writeSpeedParams.leftMargin = (int) (AppSettings.density * 10F);
            writeSpeedParams.rightMargin = (int) (AppSettings.density * 10F);
            writeSpeedParams.bottomMargin = (int) (AppSettings.density * 5F);
            writeSpeedBar.setLayoutParams(writeSpeedParams);
            final TextView penWidthLabel = (TextView) rootView.findViewById(R.id.id8163);
            penWidthLabel.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final SeekBar penWidthBar = (SeekBar) rootView.findViewById(R.id.penWidth);
            final LinearLayout.LayoutParams penWidthParams = (LinearLayout.LayoutParams) penWidthBar.getLayoutParams();
            penWidthParams.width = LayoutParams.MATCH_PARENT;
            penWidthParams.height = LayoutParams.WRAP_CONTENT;
            penWidthParams.leftMargin = (int) (AppSettings.density * 10F);
            penWidthParams.rightMargin = (int) (AppSettings.density * 10F);
            penWidthParams.bottomMargin = (int) (AppSettings.density * 5F);
            penWidthBar.setLayoutParams(penWidthParams);
            final TextView thicknessPreview = (TextView) rootView.findViewById(R.id.thickness_preview);
            final LinearLayout.LayoutParams previewParams = (LinearLayout.LayoutParams) thicknessPreview.getLayoutParams();
            previewParams.width = LayoutParams.MATCH_PARENT;
            // The thickness preview gets a fixed 30 dp height (60 px at density 2.0) while filling
            // the width, unlike the wrap-content rows around it.
            previewParams.height = (int) (AppSettings.density * 30F);
            thicknessPreview.setLayoutParams(previewParams);
            final SeekBar thicknessBar = (SeekBar) rootView.findViewById(R.id.thickness);
            final LinearLayout.LayoutParams thicknessParams = (LinearLayout.LayoutParams) thicknessBar.getLayoutParams();
            thicknessParams.width = LayoutParams.MATCH_PARENT;
            thicknessParams.height = LayoutParams.WRAP_CONTENT;
            thicknessParams.leftMargin = (int) (AppSettings.density * 10F);
            thicknessParams.rightMargin = (int) (AppSettings.density * 10F);
            thicknessParams.bottomMargin = (int) (AppSettings.density * 15F);
            thicknessBar.setLayoutParams(thicknessParams);
            // The font size label needs only a text size; its seek bar below follows the shared
            // seek bar pattern with a 15 dp bottom margin.
            final TextView fontSizeLabel = (TextView) rootView.findViewById(R.id.wfontsize_txt);
            fontSizeLabel.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final SeekBar fontSizeBar = (SeekBar) rootView.findViewById(R.id.wfontsize);
            final LinearLayout.LayoutParams fontSizeParams = (LinearLayout.LayoutParams) fontSizeBar.getLayoutParams();
            fontSizeParams.width = LayoutParams.MATCH_PARENT;
            fontSizeParams.height = LayoutParams.WRAP_CONTENT;
            fontSizeParams.leftMargin = (int) (AppSettings.density * 10F);
            fontSizeParams.rightMargin = (int) (AppSettings.density * 10F);
            fontSizeParams.bottomMargin = (int) (AppSettings.density * 15F);
            fontSizeBar.setLayoutParams(fontSizeParams);
            final TextView wordSpacingText = (TextView) rootView.findViewById(R.id.set_wordspacing_txt);
            final LinearLayout.LayoutParams wordSpacingTextParams = (LinearLayout.LayoutParams) wordSpacingText.getLayoutParams();
            wordSpacingTextParams.width = LayoutParams.MATCH_PARENT;
            wordSpacingTextParams.height = LayoutParams.WRAP_CONTENT;
            // This word spacing text gets a 10 dp top margin as well as the common text size. The
            // margin goes through setLayoutParams and the size through setTextSize, and the two
            // calls do not depend on each other's order.
            wordSpacingTextParams.topMargin = (int) (10F * AppSettings.density);
            wordSpacingText.setLayoutParams(wordSpacingTextParams);
            wordSpacingText.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            // This second word spacing label gets only a text size, with no margin change.
            final TextView wordSpacingLabel = (TextView) rootView.findViewById(R.id.id8164);
            wordSpacingLabel.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final SeekBar wordSpacingBar = (SeekBar) rootView.findViewById(R.id.wordSpacing);
            final LinearLayout.LayoutParams wordSpacingParams = (LinearLayout.LayoutParams) wordSpacingBar.getLayoutParams();
            wordSpacingParams.width = LayoutParams.MATCH_PARENT;
            wordSpacingParams.height = LayoutParams.WRAP_CONTENT;
            wordSpacingParams.leftMargin = (int) (AppSettings.density * 10F);
            wordSpacingParams.rightMargin = (int) (AppSettings.density * 10F);
            wordSpacingBar.setLayoutParams(wordSpacingParams);
            final ImageView recogWordsIcon = (ImageView) rootView.findViewById(R.id.set_recog_words);
            // The icon goes through CommonUtils.refreshDensity first; the padding and LayoutParams
            // assigned next are applied after that call returns.
            CommonUtils.refreshDensity(recogWordsIcon);
            // setPadding sets all four sides, so the left, top and bottom are forced to 0,
            // dropping any inflated padding. Only 5 dp stays on the right, between the image and
            // its right edge.
            recogWordsIcon.setPadding(0, 0, (int) (5F * AppSettings.density), 0);
            final LinearLayout.LayoutParams recogWordsParams = (LinearLayout.LayoutParams) recogWordsIcon.getLayoutParams();
            recogWordsParams.width = LayoutParams.WRAP_CONTENT;
            // The icon keeps a wrap-content width but is fixed at 38 dp high (76 px at density
            // 2.0). The option texts and both buttons below get the same height.
            recogWordsParams.height = (int) (38F * AppSettings.density);
            recogWordsIcon.setLayoutParams(recogWordsParams);
            final TextView recogWordsText = (TextView) rootView.findViewById(R.id.set_recog_words_txt);
            recogWordsText.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            // The write mode label and the four mode radio buttons after it get only the common
            // text size; none of their layout params are changed.
            final TextView writeModeLabel = (TextView) rootView.findViewById(R.id.id8162);
            writeModeLabel.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final RadioButton writeStdRadio = (RadioButton) rootView.findViewById(R.id.write_std);
            writeStdRadio.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final RadioButton writeH2CellsRadio = (RadioButton) rootView.findViewById(R.id.write_h_2cells);
            writeH2CellsRadio.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final RadioButton writeV2CellsRadio = (RadioButton) rootView.findViewById(R.id.write_v_2cells);
            writeV2CellsRadio.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final RadioButton writeBaselineRadio = (RadioButton) rootView.findViewById(R.id.write_baseline);
            writeBaselineRadio.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final ImageView guidelineIcon = (ImageView) rootView.findViewById(R.id.set_guideline);
            CommonUtils.refreshDensity(guidelineIcon);
            guidelineIcon.setPadding(0, 0, (int) (5F * AppSettings.density), 0);
            final LinearLayout.LayoutParams guidelineIconParams = (LinearLayout.LayoutParams) guidelineIcon.getLayoutParams();
            guidelineIconParams.width = LayoutParams.WRAP_CONTENT;
            guidelineIconParams.height = (int) (38F * AppSettings.density);
            guidelineIcon.setLayoutParams(guidelineIconParams);
            final TextView guidelineText = (TextView) rootView.findViewById(R.id.set_guideline_txt);
            final LinearLayout.LayoutParams guidelineTextParams = (LinearLayout.LayoutParams) guidelineText.getLayoutParams();
            // A zero width gives this text no width of its own. In a horizontal LinearLayout the
            // weight it already carries decides how much of the row it gets; with weight 0 it
            // would measure 0 px wide. Its 38 dp height equals the height given to the guideline
            // icon just above.
            guidelineTextParams.width = 0;
            guidelineTextParams.height = (int) (38F * AppSettings.density);
            guidelineText.setLayoutParams(guidelineTextParams);
            guidelineText.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            // The real pen, midline and full screen options repeat the guideline steps exactly:
            // icon refresh, 5 dp right padding only, wrap width and 38 dp height, then a
            // zero-width, 38 dp text with the common text size.
            final ImageView realPenIcon = (ImageView) rootView.findViewById(R.id.set_real_pen);
            CommonUtils.refreshDensity(realPenIcon);
            realPenIcon.setPadding(0, 0, (int) (5F * AppSettings.density), 0);
            final LinearLayout.LayoutParams realPenIconParams = (LinearLayout.LayoutParams) realPenIcon.getLayoutParams();
            realPenIconParams.width = LayoutParams.WRAP_CONTENT;
            realPenIconParams.height = (int) (38F * AppSettings.density);
            realPenIcon.setLayoutParams(realPenIconParams);
            final TextView realPenText = (TextView) rootView.findViewById(R.id.set_real_pen_txt);
            final LinearLayout.LayoutParams realPenTextParams = (LinearLayout.LayoutParams) realPenText.getLayoutParams();
            realPenTextParams.width = 0;
            realPenTextParams.height = (int) (38F * AppSettings.density);
            realPenText.setLayoutParams(realPenTextParams);
            realPenText.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final ImageView midlineIcon = (ImageView) rootView.findViewById(R.id.set_word_midline);
            CommonUtils.refreshDensity(midlineIcon);
            midlineIcon.setPadding(0, 0, (int) (5F * AppSettings.density), 0);
            final LinearLayout.LayoutParams midlineIconParams = (LinearLayout.LayoutParams) midlineIcon.getLayoutParams();
            midlineIconParams.width = LayoutParams.WRAP_CONTENT;
            midlineIconParams.height = (int) (38F * AppSettings.density);
            midlineIcon.setLayoutParams(midlineIconParams);
            final TextView midlineText = (TextView) rootView.findViewById(R.id.set_word_midline_txt);
            final LinearLayout.LayoutParams midlineTextParams = (LinearLayout.LayoutParams) midlineText.getLayoutParams();
            midlineTextParams.width = 0;
            midlineTextParams.height = (int) (38F * AppSettings.density);
            midlineText.setLayoutParams(midlineTextParams);
            midlineText.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final ImageView fullScreenIcon = (ImageView) rootView.findViewById(R.id.set_full_screen);
            CommonUtils.refreshDensity(fullScreenIcon);
            fullScreenIcon.setPadding(0, 0, (int) (5F * AppSettings.density), 0);
            final LinearLayout.LayoutParams fullScreenIconParams = (LinearLayout.LayoutParams) fullScreenIcon.getLayoutParams();
            fullScreenIconParams.width = LayoutParams.WRAP_CONTENT;
            fullScreenIconParams.height = (int) (38F * AppSettings.density);
            fullScreenIcon.setLayoutParams(fullScreenIconParams);
            final TextView fullScreenText = (TextView) rootView.findViewById(R.id.set_full_screen_txt);
            final LinearLayout.LayoutParams fullScreenTextParams = (LinearLayout.LayoutParams) fullScreenText.getLayoutParams();
            fullScreenTextParams.width = 0;
            fullScreenTextParams.height = (int) (38F * AppSettings.density);
            fullScreenText.setLayoutParams(fullScreenTextParams);
            fullScreenText.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            // The second divider matches the first except for a 13 dp bottom margin in place of 3
            // dp. The third divider below uses the same values as this one.
            final View secondDivider = rootView.findViewById(R.id.id8166);
            final LinearLayout.LayoutParams secondDividerParams = (LinearLayout.LayoutParams) secondDivider.getLayoutParams();
            secondDividerParams.width = LayoutParams.MATCH_PARENT;
            secondDividerParams.height = (int) (1F * AppSettings.density2);
            secondDividerParams.leftMargin = (int) (3F * AppSettings.density);
            secondDividerParams.topMargin = (int) (14F * AppSettings.density);
            secondDividerParams.rightMargin = (int) (3F * AppSettings.density);
            secondDividerParams.bottomMargin = (int) (13F * AppSettings.density);
            secondDivider.setLayoutParams(secondDividerParams);
            // The direction label and text_direction both get a 10 dp top margin. The label wraps
            // its width while text_direction fills it.
            final TextView directionLabel = (TextView) rootView.findViewById(R.id.id8069);
            final LinearLayout.LayoutParams directionLabelParams = (LinearLayout.LayoutParams) directionLabel.getLayoutParams();
            directionLabelParams.width = LayoutParams.WRAP_CONTENT;
            directionLabelParams.height = LayoutParams.WRAP_CONTENT;
            directionLabelParams.topMargin = (int) (10F * AppSettings.density);
            directionLabel.setLayoutParams(directionLabelParams);
            directionLabel.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final TextView textDirection = (TextView) rootView.findViewById(R.id.text_direction);
            final LinearLayout.LayoutParams textDirectionParams = (LinearLayout.LayoutParams) textDirection.getLayoutParams();
            textDirectionParams.width = LayoutParams.MATCH_PARENT;
            textDirectionParams.height = LayoutParams.WRAP_CONTENT;
            textDirectionParams.topMargin = (int) (10F * AppSettings.density);
            textDirection.setLayoutParams(textDirectionParams);
            textDirection.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            // The edit button keeps its wrapped text width but is held to 38 dp high, 57 px at
            // density 1.5.
            final Button editButton = (Button) rootView.findViewById(R.id.edit);
            final LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) editButton.getLayoutParams();
            editParams.width = LayoutParams.WRAP_CONTENT;
            editParams.height = (int) (38F * AppSettings.density);
            editButton.setLayoutParams(editParams);
            editButton.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            final View thirdDivider = rootView.findViewById(R.id.id8168);
            final LinearLayout.LayoutParams thirdDividerParams = (LinearLayout.LayoutParams) thirdDivider.getLayoutParams();
            thirdDividerParams.width = LayoutParams.MATCH_PARENT;
            thirdDividerParams.height = (int) (1F * AppSettings.density2);
            thirdDividerParams.leftMargin = (int) (3F * AppSettings.density);
            thirdDividerParams.topMargin = (int) (14F * AppSettings.density);
            thirdDividerParams.rightMargin = (int) (3F * AppSettings.density);
            thirdDividerParams.bottomMargin = (int) (13F * AppSettings.density);
            thirdDivider.setLayoutParams(thirdDividerParams);
            // The gesture builder button uses the same sizing as the edit button: wrapped width,
            // 38 dp height and the common text size.
            final Button gestureBuilderButton = (Button) rootView.findViewById(R.id.gesture_builder);
            final LinearLayout.LayoutParams gestureBuilderParams = (LinearLayout.LayoutParams) gestureBuilderButton.getLayoutParams();
            gestureBuilderParams.width = LayoutParams.WRAP_CONTENT;
            gestureBuilderParams.height = (int) (38F * AppSettings.density);
            gestureBuilderButton.setLayoutParams(gestureBuilderParams);
            gestureBuilderButton.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
            // The language selector is the last view handled and gets only a text size. adjust
            // returns nothing, and no step reads back a view changed earlier, so each block stands
            // alone.
            final TextView selectLanguage = (TextView) rootView.findViewById(R.id.select_language);
            selectLanguage.setTextSize(13F * AppSettings.density / AppSettings.spDensity);
        }
    }
}
