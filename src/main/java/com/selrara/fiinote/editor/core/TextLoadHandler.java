/*
 * Swaps the editor's visible text window for another slice of the note document, driven by
 * messages whose arg1 is an offset relative to the current pageStart and whose arg2 is a line
 * count. When what is 2, the document loads a segment at that offset sized to arg2 lines. Any
 * other value re-slices text already held so the window starts further back, then shifts the
 * scroll so the reader stays on the same lines. Both paths wrap the swap in setLoading(true) and
 * setLoading(false) and refresh the renderer afterwards.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;

final class TextLoadHandler extends Handler {
    final Editor editor;

    TextLoadHandler(Editor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages that arrive after the activity starts finishing, or after the document state is
        // cleared, are dropped.
        if(!this.editor.host.isFinishing() && AppSettings.editorState != null) {
            if(msg.what == 2) {
                // load a new segment starting at the requested offset
                try {
                    float scale = AppSettings.editorState.getFontScale(this.editor.host.getScreenDensity());
                    // The third argument is arg2 lines times the on-screen line height, divided
                    // back by the font scale. For example, density 2, scale 1 and step factor 1
                    // give (int)(58.4 + 0.5) = 58 px per line, so arg2 10 passes 580.
                    FiiSpannableStringBuilder segment = AppSettings.editorState.loadSegment(AppSettings.editorState.pageStart +
                            msg.arg1, msg.arg2,
                            msg.arg2 * (int)((int)(AppSettings.density * 29.2F * scale + 0.5F) *
                                    AppSettings.scaleSteps[AppSettings.editorState.getBulletStyle()] +
                                    0.5F) / scale);
                    // A null segment leaves the current text untouched. Otherwise the scroll
                    // resets to the top before setText, and visibleText is re-read from the editor
                    // so the state tracks the object the editor holds.
                    if(segment != null) {
                        this.editor.host.setLoading(true);
                        this.editor.scrollTo(this.editor.getScrollX(), 0);
                        Selection.setSelection(segment, 0);
                        this.editor.setText(segment);
                        AppSettings.editorState.visibleText =
                                (FiiSpannableStringBuilder)this.editor.getText();
                        AppSettings.editorState.installSpans();
                        this.editor.renderer.refreshCanvas();
                        this.editor.selectionHandles.setOverscrollMode(2);
                        this.editor.mScroller.forceFinish();
                    }
                } catch (Exception e) {
                    return;
                } finally {
                    this.editor.host.setLoading(false);
                }

            } else {
                // pull earlier text into the visible window and keep the scroll position
                NoteDocument state = AppSettings.editorState;
                int end = AppSettings.editorState.pageStart + msg.arg1;
                Editor target = this.editor;
                int keptLines = msg.arg2;

                try {
                    // Re-slicing happens only for partly loaded text that is at least a
                    // character-constant length long or whose arg counter reaches 1500.
                    if(state.text != null && !state.isFullyLoaded() && (state.text.length() >= '\u8ca0' || state.text.arg >= 1500)) {
                        int offset = end - state.pageStart;
                        int step = 12000;
                        // The look-back step is 12000 characters, reduced to 800 when arg is 1500
                        // or more.
                        if(state.text.arg >= 1500) {
                            step = 800;
                        }
                        int span = offset + step;
                        if(span > end) {
                            span = end;
                        }

                        // Because end - pageStart equals arg1 and step is positive, span exceeds
                        // it only when pageStart is above 0, so this branch runs only when earlier
                        // text exists.
                        if(span > end - state.pageStart) {
                            int length;
                            // The new window starts just after the last newline at or before end -
                            // span - 1, or at 0 if there is none. For example, pageStart 20000,
                            // arg1 500 and step 12000 give end 20500 and span 12500, so a newline
                            // at 7990 yields length 12509 and the window 7991 to 20500.
                            int lastNewline = TextUtils.lastIndexOf(state.text, '\n', end - span - 1);
                            if(lastNewline == -1) {
                                length = end;
                            } else {
                                length = end - lastNewline - 1;
                            }

                            state.visibleText = (FiiSpannableStringBuilder)state.text.subSequence(end - length, end);
                            state.pageStart = end - length;
                            state.pageEnd = end;
                            // atEnd records whether the new window reaches the end of the full
                            // text.
                            state.atEnd = state.pageEnd == state.text.length();
                            // The old scroll offset is captured before the text swap resets it to
                            // zero.
                            int scrollY = target.getScrollY();
                            target.host.setLoading(true);
                            target.scrollTo(target.getScrollX(), 0);
                            target.setText(state.visibleText);
                            Selection.setSelection(state.visibleText, 0);
                            state.visibleText = (FiiSpannableStringBuilder)target.getText();
                            state.installSpans();
                            target.renderer.refreshCanvas();
                            target.selectionHandles.setOverscrollMode(1);
                            Layout layout = target.getLayout();
                            // Without a layout, or with no lines, the handler returns after the
                            // text is swapped but before the scroll is restored.
                            if(layout == null) {
                                return;
                            }

                            int lineHeight = (int)(AppSettings.density * 29.2F * state.getFontScale(target.host.getScreenDensity()) + 0.5F);
                            int lineCount = layout.getLineCount();
                            if(lineCount == 0) {
                                return;
                            }

                            // A trailing empty line, whose start and end offsets match, is not
                            // counted.
                            if(layout.getLineStart(lineCount - 1) == layout.getLineEnd(lineCount - 1)) {
                                lineCount--;
                            }

                            Selection.setSelection(state.visibleText, layout.getLineStart(Math.max(0, lineCount - 5)));
                            // Lines added in front are the new count minus arg2, the lines kept
                            // from the old window. Their scaled pixel height comes off the saved
                            // scrollPosition in unscaled units, and their count comes off
                            // lineOffset.
                            int addedHeight = (lineCount - keptLines) * (int)(lineHeight * AppSettings.scaleSteps[state.getBulletStyle()] + 0.5F);
                            state.scrollPosition -= addedHeight / state.getFontScale(target.host.getScreenDensity());
                            state.lineOffset -= lineCount - keptLines;
                            target.mScroller.forceFinish();
                            // The view scrolls down by the added height, starting from two line
                            // heights above the top, or from the old offset if that was further
                            // above, and is clamped at 0.
                            target.scrollTo(target.getScrollX(), Math.max(0, Math.min(scrollY, lineHeight * -2) + addedHeight));
                            return;
                        } else {
                            return;
                        }

                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // Runs on every return path above, including the early ones, so the loading
                    // flag is cleared however the swap ends.
                    target.host.setLoading(false);
                }
            }
        }
    }
}
