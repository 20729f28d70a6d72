/*
 * Shows and hides an inline title editor over the note. On first use, show inflates the view stub
 * and wires up the listeners. It then makes the editor visible, fills it with the current title or
 * a hint, and runs a 180 ms expand animation. hide runs the collapse animation and, when asked and
 * the note is not locked, saves the trimmed text as the title and commits it through the change
 * tracker. titleMaskView stays null until the first show, and its visibility tells whether the
 * editor is open.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class TitleBarController {

    public TitleBarController(FiiNote fiinote) {
        editor = fiinote;
    }

    private void applyTheme() {
        titleText.setTextColor(Paints.colorDim);
        titleText.setBackgroundColor(Paints.colorMid);
    }

    public final void show() {
        if (AppSettings.currentNote == null) {
            return;
        }
        // Views are inflated only once; a non-null titleMaskView means every view field has been
        // set, which hide and setEditing check for.
        if (titleMaskView == null) {
            ViewInflater.inflate((ViewStub) editor.findViewById(R.id.titlemask_bar_stub), R.layout.titlemask_bar);
            titleMaskView = editor.findViewById(R.id.titleMaskWrap);
            titleCheckIcon = (ImageView) editor.findViewById(R.id.titleGou);
            titleCheckIcon.setImageResource(R.drawable.gou);
            CommonUtils.refreshDensity(titleCheckIcon);
            titleCheckIcon.setOnClickListener(new OkClickListener(this));
            titleText = (BackEditText) editor.findViewById(R.id.titleText);
            // A negative skew slants the text; IME option 6 is EditorInfo.IME_ACTION_DONE, which
            // the editor action listener receives.
            titleText.getPaint().setTextSkewX(-0.25F);
            titleText.setImeOptions(6);
            titleText.setOnEditorActionListener(new ImeDoneListener(this));
            titleText.setBackKeyListener(new CancelActionListener(this));
            titleMask = editor.findViewById(R.id.titleMask);
            titleMask.setOnClickListener(new ConfirmClickListener(this));
            applyTheme();
        }
        // An editor that is already open is left untouched.
        if (titleMaskView.getVisibility() == View.VISIBLE) {
            return;
        }
        titleMaskView.setVisibility(View.VISIBLE);
        editor.toolbar.menuOther.setVisibility(View.INVISIBLE);
        // The override is shown only when titleSet is true; otherwise the field starts empty.
        titleText.setText(AppSettings.currentNote.titleSet ? AppSettings.currentNote.titleOverride : "");
        if (AppSettings.currentNote.titleOverride == null || !AppSettings.currentNote.titleSet) {
            titleText.setHint(editor.getString(R.string.title) + "...");
        }
        Animation animation = new ExpandAnimation(this);
        animation.setAnimationListener(new ShowInputAnimationListener(this));
        animation.setDuration(180L);
        titleText.startAnimation(animation);
    }

    public final void setEditing(boolean flag) {
        editing = flag;
        // The theme is reapplied only once the views exist.
        if (titleMaskView != null)
            applyTheme();
    }

    public final void hide(boolean flag) {
        if (titleMaskView == null || titleMaskView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The text is trimmed before saving, e.g. "  Notes " becomes "Notes".
        String s = titleText.getText().toString().trim();
        Animation animation = new CollapseAnimation(this);
        animation.setAnimationListener(new HideAnimationListener(this));
        animation.setDuration(180L);
        titleText.startAnimation(animation);
        // The collapse runs in every case, but the title is saved only when flag is true, the
        // editor is not locked and a note is open.
        if (flag && (!(editor instanceof FiiNote) || !editor.locked) && AppSettings.currentNote != null) {
            AppSettings.currentNote.setTitle(s);
            editor.refreshTitle();
            // The change is committed before listeners are told about it.
            editor.changeTracker.commit();
            editor.changeTracker.notifyChanged(false, true);
        }
    }

    private boolean editing;
    FiiNote editor;
    public View titleMaskView;
    BackEditText titleText;
    View titleMask;
    private ImageView titleCheckIcon;
}
