package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.ShapeTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.CommonUtils;

/**
 * Runs on the thread whose Looper was current when the controller was built; there, what 2 is the
 * long press fired after the delay chosen in onTouchDown.
 */
final class LongPressHandler extends Handler {
    final LongPressController owner;

    LongPressHandler(LongPressController owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        // No current page means nothing to act on; the message is dropped.
        if (AppSettings.currentPage == null) return;

        // Any exception during the long-press action is swallowed, so a failure leaves whatever
        // state was already changed.
        try {
            if (owner.host.isFinishing()) return;

            switch (message.what) {
            case 2:
                // The branch is chosen by the tool mode at the time the timer fires, not at touch
                // down.
                if (owner.host.getToolMode() == 3) {
                    // Long press on an element switches to tool mode 4, selects the element
                    // and immediately begins dragging it.
                    if (owner.host instanceof FiiNote && !AppSettings.getInstance((Context) owner.host).isPenMode(false)) {
                        DrawTool activeTool = owner.editor.renderer.resolveTool();
                        // Type 20 and the color picker never start a drag on long press.
                        if ((activeTool != null && activeTool.type != 20)
                                && activeTool != DrawTool.COLOR_PICKER) {
                            Element element = owner.editor.drawHandler.findItemAt(message.arg1, message.arg2, false);
                            if (element != null && (activeTool instanceof ShapeTool || DrawTool.isLocked(element))) {
                                // Clearing tapEnabled first keeps the coming up event from being
                                // taken as a tap.
                                owner.tapEnabled = false;
                                owner.editor.performHapticFeedback(0);
                                owner.editor.mScroller.forceFinish();
                                owner.editor.drawHandler.clearSelection();
                                ((FiiNote) owner.host).switchToolMode(4, true, false, true);
                                owner.editor.drawHandler.selectItem(element, false);
                                owner.editor.drawHandler.startDrag(element, message.arg1, message.arg2, false);
                            }
                        }
                    }
                } else if (owner.host.getToolMode() == 4) {
                    if (!AppSettings.getInstance((Context) owner.host).isPenMode(false)) {
                        owner.tapEnabled = false;
                        owner.editor.drawHandler.handleTap(message.arg1, message.arg2);
                    }
                } else if (owner.host.getToolMode() == 0) {
                    owner.tapEnabled = false;
                    owner.editor.mScroller.forceFinish();
                    if (AppSettings.currentPage.isChecklist()) {
                        // List page: the line selector takes the press
                        owner.editor.pageScroller.selectLine(message.arg2, true);
                    } else if (!owner.editor.touchScroller.handleTap(message.arg1, message.arg2, true)
                            && owner.host.getToolMode() == 2) {
                        // Select the word at the cursor, anchored at the edge nearer to the cursor
                        int cursorPos = Selection.getSelectionStart(owner.editor.getText());
                        int[] wordRange = CommonUtils.getWordBounds(owner.editor.getText(), cursorPos);
                        if (wordRange != null) {
                            // On a tie the selection anchors at the word start. Example: cursor 5
                            // in word 3 to 7 is 2 from each end, so selection runs 3 to 7.
                            if (Math.abs(cursorPos - wordRange[0]) <= Math.abs(cursorPos - wordRange[1])) {
                                Selection.setSelection(owner.editor.getText(), wordRange[0], wordRange[1]);
                            } else {
                                Selection.setSelection(owner.editor.getText(), wordRange[1], wordRange[0]);
                            }
                            owner.editor.gestureHandler.showContextMenu(owner.editor, true, wordRange[0], wordRange[1]);
                        } else {
                            owner.editor.gestureHandler.showContextMenu(owner.editor, true, cursorPos, cursorPos);
                        }
                    }
                } else if (owner.host.getToolMode() == 2) {
                    owner.tapEnabled = false;
                    owner.editor.mScroller.forceFinish();
                    owner.editor.performHapticFeedback(0);
                    float tabRotation = AppSettings.currentPage.getScale(owner.host.getPageStyle());
                    int textOffset = owner.editor.getAccurateOffset(
                            owner.editor.getLayout(), message.arg1, message.arg2, true);
                    // Offset -1 means no text is under the press, so attachment layer items are
                    // tried instead of spans.
                    if (textOffset != -1) {
                        // A span under the press may consume it
                        NoteLinkSpan[] spans = ((FiiSpannableStringBuilder) owner.editor.getText()).getSpans(
                                textOffset, textOffset, NoteLinkSpan.class);
                        if (spans.length > 0 && owner.host instanceof FiiNote) {
                            // A span that handles the command ends the long press; otherwise it
                            // falls through to attachment and word selection.
                            if (spans[spans.length - 1].handleCommand((FiiNote) owner.host)) {
                                break;
                            }
                        }
                    } else if (owner.editor.cellEditor != null && owner.editor.cellEditor.handleTap(
                            message.arg1, message.arg2, true, false, false)) {
                        break;
                    }
                    AttachmentSpan attachSpan = SpanUtils.findAttachment(owner.editor,
                            (FiiSpannableStringBuilder) owner.editor.getText(), message.arg1, message.arg2, true, tabRotation);
                    if (attachSpan != null) {
                        // Long press on an attachment opens its context menu
                        attachSpan.showContextMenu((FiiNote) owner.host);
                    } else {
                        // Long press selects a word
                        int charOffset = owner.editor.getOffset(
                                owner.editor.getLayout(), message.arg1, message.arg2, true);
                        int selStart = Selection.getSelectionStart(owner.editor.getText());
                        int selEnd = Selection.getSelectionEnd(owner.editor.getText());
                        int[] wordRange = CommonUtils.getWordBounds(owner.editor.getText(), charOffset);
                        // A word that is already exactly the selection, in either direction, is
                        // not reselected; the cursor is collapsed to the press point instead.
                        if (wordRange != null
                                && (wordRange[0] != Math.min(selStart, selEnd)
                                || wordRange[1] != Math.max(selStart, selEnd))) {
                            if (Math.abs(charOffset - wordRange[0]) <= Math.abs(charOffset - wordRange[1])) {
                                Selection.setSelection(owner.editor.getText(), wordRange[0], wordRange[1]);
                            } else {
                                Selection.setSelection(owner.editor.getText(), wordRange[1], wordRange[0]);
                            }
                            owner.editor.gestureHandler.showContextMenu(owner.editor, true, wordRange[0], wordRange[1]);
                        } else {
                            // setSelection can throw for an offset outside the text; the caret
                            // then stays put and the popup still shows.
                            try {
                                Selection.setSelection(owner.editor.getText(), charOffset);
                            } catch (Exception ignored) {
                            }
                            owner.editor.gestureHandler.showContextMenu(owner.editor, true, charOffset, charOffset);
                        }
                    }
                }
                break;
            }
        } catch (Exception ignored) {
        }
    }
}
