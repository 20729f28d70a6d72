/*
 * Lets the user pick lines of the note's pendingText for editing, either one at a time through
 * selectedLine or several at once through the checkedLines flags. It turns touches into one of
 * four outcomes: a line tap, a vertical scroll or fling, a horizontal swipe to the previous or
 * next page, or a swipe from the left edge that opens the side bar. The edit methods (move up or
 * down, to start or end, copy, delete, recolor, replace) walk the text newline by newline to find
 * line boundaries. Each edit rewrites pendingText in place and then remaps the selection so it
 * follows the moved lines.
 */
package com.selrara.fiinote.editor.core;

import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.dlg.TextEditDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.util.CommonUtils;

/**
 * All line indices here count '\n'-separated lines of AppSettings.document.pendingText, while
 * hit-testing and counting go through the editor's Layout, so the two are assumed to line up.
 */
public final class LineSelectionController {

    final FiiNote note;
    private final Editor editView;

    /**
     * Line under the finger while a press may still become a tap; -1 when none.
     */
    public int hoverLine = -1;
    /**
     * Line picked in single-selection mode, or -1; every edit method checks for -1 before acting
     * on it.
     */
    public int selectedLine = -1;

    /**
     * Either -1 or equal to selectedLine; the move methods keep it equal only when it already
     * matched before the move.
     */
    public int focusLine = -1;
    public boolean multiSelectMode = false;

    /**
     * lastX equal to Integer.MIN_VALUE means no gesture is in progress, and onTouchEvent then
     * ignores move and up events until the next down.
     */
    private int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE, downX, downY, pointerId;
    /**
     * True until the finger leaves the slop box or a running fling is stopped on touch-down.
     */
    private boolean isTap = true;
    /**
     * verticalMove latches once the gesture is judged a vertical scroll, which blocks horizontal
     * page dragging for the rest of the gesture.
     */
    private boolean verticalMove, swipeDisabled = false;
    /**
     * True while the horizontal page drag is in control; the up event then decides whether to turn
     * the page or spring back.
     */
    private boolean dragging;
    private boolean drawerShown;
    private boolean showPreview;
    /**
     * Set on touch-down when the press lands within 18 dp of the left edge, letting a rightward
     * drag pull out the category bar.
     */
    private boolean swipeFromEdge;
    /**
     * Set once the open-notebook task is queued from a right swipe, so later move events of the
     * same gesture are ignored.
     */
    private boolean pendingDialog;

    private ListModePopup menuPopup;

    /**
     * Number of valid entries at the front of checkedLines; entries past it are treated as
     * unchecked whatever they hold.
     */
    private int checkedCount = 0;
    /**
     * Capacity can exceed the line count; ensureCapacity grows it and only checkedCount entries
     * are meaningful.
     */
    private boolean[] checkedLines = new boolean[50];

    public LineSelectionController(FiiNote note, Editor editView) {
        this.note = note;
        this.editView = editView;
    }

    /**
     * Walks the text to line targetLine and colors the range from its start to its newline (or to
     * the end of the text for the last line). If the line does not exist it returns before
     * invalidate.
     */
    private void applyToLine(int targetLine, int color) {
        int lineIndex = 0, pos = 0;
        while (true) {
            int newlinePos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
            if (newlinePos == -1) {
                if (lineIndex != targetLine) return;
                SpanUtils.applyColor(null, AppSettings.document.pendingText, pos, AppSettings.document.pendingText.length(), color);
                break;
            } else if (lineIndex == targetLine) {
                SpanUtils.applyColor(null, AppSettings.document.pendingText, pos, newlinePos, color);
                break;
            } else {
                lineIndex++;
                pos = newlinePos + 1;
                // A trailing newline ends the walk here, so an empty last line is never counted as
                // a line.
                if (AppSettings.document.pendingText.length() == pos) return;
            }
        }
        note.editor.invalidate();
    }

    /**
     * Returns a copy of line targetLine with decodeNewlines applied, or null when the text is
     * empty or has fewer lines. For example, with "ab\ncd" and targetLine 1 the copy spans offsets
     * 3..5. encode is passed straight to SpanUtils.copy.
     */
    public static FiiSpannableStringBuilder extractLine(int targetLine, boolean encode) {
        FiiSpannableStringBuilder result = null;
        if (AppSettings.document.pendingText != null && AppSettings.document.pendingText.length() != 0) {
            int lineIndex = 0, pos = 0;
            while (true) {
                int newlinePos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                if (newlinePos == -1) {
                    if (lineIndex == targetLine)
                        result = NoteDocument.decodeNewlines(SpanUtils.copy(AppSettings.document.pendingText, pos, AppSettings.document.pendingText.length(), null, null, 0, true, encode));
                    break;
                }
                if (lineIndex == targetLine) {
                    result = NoteDocument.decodeNewlines(SpanUtils.copy(AppSettings.document.pendingText, pos, newlinePos, null, null, 0, true, encode));
                    break;
                }
                lineIndex++;
                pos = newlinePos + 1;
                if (AppSettings.document.pendingText.length() == pos) break;
            }
        }
        return result;
    }

    private boolean insertLineBefore(int targetLine, FiiSpannableStringBuilder text) {
        boolean inserted = false;
        note.updatingText = true;
        try {
            if (targetLine < 2 || AppSettings.document.pendingText.length() == 0) {
                // A newline is added after text only when other text follows it, so an empty
                // document does not gain a trailing blank line.
                AppSettings.document.pendingText.replace(0, 0, AppSettings.document.pendingText.length() > 0 ? NoteDocument.appendNewline(text) : text);
                return true;
            }
            int lineIndex = 0, pos = 0;
            // After this shift, targetLine names the line whose ending newline marks the insert
            // point.
            targetLine -= 2;
            do {
                pos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                if (pos == -1) {
                    // Fewer lines than requested: text is appended as a new last line instead.
                    NoteDocument.appendNewline(AppSettings.document.pendingText);
                    AppSettings.document.pendingText.replace(AppSettings.document.pendingText.length(), AppSettings.document.pendingText.length(), text);
                    return inserted;
                }
                if (lineIndex == targetLine) {
                    AppSettings.document.pendingText.replace(pos + 1, pos + 1, NoteDocument.appendNewline(text));
                    return true;
                }
                lineIndex++;
                pos++;
            } while (AppSettings.document.pendingText.length() != pos);

            // Reached when the text ends with '\n' before the target is found, so the text is
            // appended without adding another newline.
            AppSettings.document.pendingText.replace(AppSettings.document.pendingText.length(), AppSettings.document.pendingText.length(), text);
            return inserted;
        } finally {
            note.updatingText = false;
        }
    }

    /**
     * Inserts text right after the newline that ends line targetLine, making it line targetLine +
     * 1. An empty document just receives text. If the text runs out first, text is appended as a
     * new last line.
     */
    private boolean insertLineAfter(int targetLine, FiiSpannableStringBuilder text) {
        note.updatingText = true;
        try {
            if (AppSettings.document.pendingText.length() == 0) {
                AppSettings.document.pendingText.replace(0, 0, text);
                return true;
            }
            int lineIndex = 0, pos = 0;
            do {
                pos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                if (pos == -1) {
                    NoteDocument.appendNewline(AppSettings.document.pendingText);
                    AppSettings.document.pendingText.replace(AppSettings.document.pendingText.length(), AppSettings.document.pendingText.length(), text);
                    // Appending counts as success only when the scan reached at least targetLine -
                    // 1 lines, for example the target was the last line.
                    return lineIndex >= targetLine - 1;
                }
                if (lineIndex == targetLine) {
                    AppSettings.document.pendingText.replace(pos + 1, pos + 1, NoteDocument.appendNewline(text));
                    return true;
                }
                lineIndex++;
                pos++;
            } while (AppSettings.document.pendingText.length() != pos);

            AppSettings.document.pendingText.replace(AppSettings.document.pendingText.length(), AppSettings.document.pendingText.length(), text);
            // Text ended with a trailing newline before the target was reached; text is appended
            // and the caller is told the move did not happen.
            return false;
        } finally {
            note.updatingText = false;
        }
    }

    /**
     * Grows checkedLines so that checkedCount + needed entries fit, by the shortfall or by 50,
     * whichever is larger. For example, length 50, checkedCount 40 and needed 20 give a shortfall
     * of 10, so the new length is 100. Only the first checkedCount entries are copied.
     */
    private void ensureCapacity(int needed) {
        if (checkedCount + needed <= checkedLines.length) return;
        boolean[] grown = new boolean[checkedLines.length + Math.max(checkedCount + needed - checkedLines.length, 50)];
        System.arraycopy(checkedLines, 0, grown, 0, checkedCount);
        checkedLines = grown;
    }

    /**
     * Converts a view y coordinate to a line index. The first line spans lineH below a top margin
     * iconH, and every later line spans lineHWithBullet, which is the line height scaled by the
     * bullet style's step, all scaled by zoom. For example, density 2, font scale 1, zoom 1, step
     * 1 and no scroll give iconH 12, lineH 58 and lineHWithBullet 58. Then y = 100 gives (100 - 70
     * - 1) / 58 + 1 = 1.5, which truncates to 1. Returns -1 past the last line or when there is no
     * text.
     */
    private int lineAtY(int pixelY) {
        float fontScale = AppSettings.document.getFontScale(note.lineHeight);
        float iconH = (int) (fontScale * (AppSettings.density * 5.96f) + 0.5f) * editView.zoom;
        float lineH = (int) (AppSettings.density * 29.2f * fontScale + 0.5f) * editView.zoom;
        float lineHWithBullet = (int) ((int) (AppSettings.density * 29.2f * fontScale + 0.5f) * AppSettings.scaleSteps[AppSettings.document.getBulletStyle()] + 0.5f) * editView.zoom;
        int line = (int) ((pixelY - (iconH + lineH) + editView.getScrollY() * editView.zoom - 1.0f) / lineHWithBullet + 1.0f);
        int totalLines = getLineCount();
        return (totalLines == 0 || line + 1 > totalLines) ? -1 : line;
    }

    /**
     * Scrolls so the selected line is in view, using the top from lineY. If the line's top is
     * above the top margin, it moves down by the gap. If top minus contentTop plus a line height
     * is positive, it moves by that amount instead.
     */
    private void scrollToSelected() {
        if (selectedLine == -1) return;
        float top = lineY(selectedLine);
        float fontScale = AppSettings.document.getFontScale(note.lineHeight);
        float iconH = (int) (fontScale * (AppSettings.density * 5.96f) + 0.5f) * editView.zoom;
        float lineH = (int) ((int) (AppSettings.density * 29.2f * fontScale + 0.5f) * AppSettings.scaleSteps[AppSettings.document.getBulletStyle()] + 0.5f) * editView.zoom;
        if (top - iconH < 0.0f)
            editView.move(0, (int) (-(top - iconH)), false);
        else if ((top - note.contentTop + lineH) > 0.0f)
            editView.move(0, (int) (top - note.contentTop + lineH), false);
    }

    /**
     * Line count from the editor Layout, with 0 when there is no layout or its text is empty,
     * because a Layout still reports one line for empty text.
     */
    private int getLineCount() {
        Layout layout = editView.getLayout();
        return (layout == null || layout.getText().length() == 0) ? 0 : layout.getLineCount();
    }

    /**
     * Counts true flags among the first checkedCount entries only.
     */
    private int countChecked() {
        int count = 0;
        for (int i = 0; i < checkedCount; i++) if (checkedLines[i]) count++;
        return count;
    }

    /**
     * Removes the selected line or lines from pendingText and returns them joined by "\n". Returns
     * null when the text is empty or nothing matches selectedLine; in multi-select it can return
     * an empty builder. Callers reinsert the result elsewhere to move the lines.
     */
    private FiiSpannableStringBuilder extractSelection() {
        FiiSpannableStringBuilder result = null;
        if (AppSettings.document.pendingText == null || AppSettings.document.pendingText.length() == 0)
            return result;
        note.updatingText = true;
        try {
            if (multiSelectMode) {
                result = new FiiSpannableStringBuilder();
                int lineIndex = 0, pos = 0;
                while (true) {
                    int newlinePos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                    if (newlinePos == -1) {
                        if (lineIndex < checkedCount && checkedLines[lineIndex]) {
                            if (result.length() != 0) result.append("\n");
                            result.append(SpanUtils.copy(AppSettings.document.pendingText, pos, AppSettings.document.pendingText.length(), null, null, 0, true, false));
                            // The last line has no newline of its own, so the newline before it is
                            // removed instead, leaving no trailing blank line.
                            AppSettings.document.pendingText.replace(pos > 0 ? pos - 1 : pos, AppSettings.document.pendingText.length(), "");
                        }
                        return result;
                    }
                    if (lineIndex < checkedCount && checkedLines[lineIndex]) {
                        if (result.length() != 0) result.append("\n");
                        result.append(SpanUtils.copy(AppSettings.document.pendingText, pos, newlinePos, null, null, 0, true, false));
                        // The line and its newline are removed, so the next line now starts at the
                        // same pos and pos is not advanced; lineIndex still advances because it
                        // counts original lines, matching the checkedLines indices.
                        AppSettings.document.pendingText.replace(pos, newlinePos + 1, "");
                        lineIndex++;
                        if (AppSettings.document.pendingText.length() == pos) break;
                        continue;
                    }
                    lineIndex++;
                    pos = newlinePos + 1;
                    if (AppSettings.document.pendingText.length() == pos) break;
                }
            } else if (selectedLine != -1) {
                int lineIndex = 0, pos = 0;
                while (true) {
                    int newlinePos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                    if (newlinePos == -1) {
                        if (lineIndex == selectedLine) {
                            result = SpanUtils.copy(AppSettings.document.pendingText, pos, AppSettings.document.pendingText.length(), null, null, 0, true, false);
                            AppSettings.document.pendingText.replace(pos > 0 ? pos - 1 : pos, AppSettings.document.pendingText.length(), "");
                        }
                        break;
                    }
                    if (lineIndex == selectedLine) {
                        result = SpanUtils.copy(AppSettings.document.pendingText, pos, newlinePos, null, null, 0, true, false);
                        AppSettings.document.pendingText.replace(pos, newlinePos + 1, "");
                        break;
                    }
                    lineIndex++;
                    pos = newlinePos + 1;
                    if (AppSettings.document.pendingText.length() == pos) break;
                }
            }
            return result;
        } finally {
            note.updatingText = false;
        }
    }

    /**
     * Ends any press in progress: it dismisses the popup, drops the hover and selection, restores
     * tap state, clears the gesture sentinel, resets the horizontal page scroll and hides the side
     * bar if this gesture opened it.
     */
    public final void reset() {
        if (menuPopup != null && menuPopup.isShowing()) menuPopup.dismiss();
        selectedLine = focusLine = -1;
        hoverLine = -1;
        isTap = true;
        editView.isAnimating = false;
        lastX = Integer.MIN_VALUE;
        note.scrollView.resetScroll();
        showPreview = false;
        if (drawerShown) {
            drawerShown = false;
            note.sidePanel.hideBar(false);
        }
    }

    public final void selectLineAt(int charPos) {
        int lineIndex = 0, pos = 0;
        while (true) {
            pos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
            if (charPos <= pos || pos == -1) {
                selectedLine = lineIndex;
                scrollToSelected();
                showPopup(false);
                editView.invalidate();
                return;
            }
            lineIndex++;
            pos++;
        }
    }

    /**
     * Swaps the content of line targetLine for text, keeping its newline. Nothing happens with no
     * text, no target, or in multi-select.
     */
    public final void replaceLine(int targetLine, FiiSpannableStringBuilder text) {
        if (AppSettings.document == null || AppSettings.document.pendingText == null ||
                AppSettings.document.pendingText.length() == 0 || targetLine == -1 || multiSelectMode) return;

        note.updatingText = true;
        try {
            int lineIndex = 0, pos = 0;
            while (true) {
                int newlinePos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                if (newlinePos == -1) {
                    if (lineIndex == targetLine) {
                        // Last line: its content runs to the end of the text rather than to a
                        // newline.
                        AppSettings.document.pendingText.replace(pos, AppSettings.document.pendingText.length(), "");
                        AppSettings.document.pendingText.replace(pos, pos, text);
                    }
                    break;
                }
                if (lineIndex == targetLine) {
                    AppSettings.document.pendingText.replace(pos, newlinePos, "");
                    AppSettings.document.pendingText.replace(pos, pos, text);
                    break;
                }
                lineIndex++;
                pos = newlinePos + 1;
                if (AppSettings.document.pendingText.length() == pos) break;
            }
            // With the document flag set, lines are reordered after the change, which can move the
            // replaced line.
            if (AppSettings.document.isFlagSet()) moveSelectedLines(false);
        } finally {
            note.updatingText = false;
        }
        AppSettings.document.scheduleAutoSave(note);
        showPopup(false);
    }

    /**
     * Handles a tap at view y. With useMultiSelect it first enters multi-select, widening the left
     * padding and resetting the checks. A tap below the last line opens a new-text dialog, but
     * only when nothing is selected. Otherwise it toggles the line's check in multi-select, or
     * toggles the single selection. A tap on a line that starts with a checkbox also updates that
     * checkbox, saves and syncs.
     */
    protected final void selectLine(int y, boolean useMultiSelect) {
        if (AppSettings.document == null || AppSettings.document.pendingText == null ||
                AppSettings.currentSection == null || NoteRegistry.isTrashSection(AppSettings.currentSection)) return;

        int lineIndex = lineAtY(y);
        if (useMultiSelect && !multiSelectMode && lineIndex != -1) {
            editView.performHapticFeedback(0);
            checkedCount = 0;
            note.selectionBar.setCounts(0, getLineCount());
            multiSelectMode = true;
            focusLine = -1;
            // The left padding grows with the font scale; exitSelectionMode puts it back to 14 dp.
            note.editor.setPadding((int) ((30.0f * AppSettings.document.getFontScale(0) + 14.0f) * AppSettings.density), (int) (0.0f * AppSettings.density), (int) (14.0f * AppSettings.density), 0);
            note.editor.resetLayout();
            note.editor.invalidate();
            note.refreshSelection();
        }
        hoverLine = -1;

        if (lineIndex == -1) {
            editView.invalidate();
            if (!multiSelectMode && selectedLine == -1) {
                ((ClipboardManager) note.getSystemService("clipboard")).getText();
                new TextEditDialog(note, true, null, -1, false).show();
            }
            selectedLine = focusLine = -1;
            return;
        }

        if (multiSelectMode) {
            // The toggled value is read before the array is grown, because isLineChecked reports
            // false past checkedCount.
            boolean checked = !isLineChecked(lineIndex);
            if (lineIndex >= checkedCount) {
                ensureCapacity(lineIndex - checkedCount + 1);
                // Entries between the old count and the tapped line may hold stale values from
                // earlier use, so they are cleared explicitly.
                for (int i = checkedCount; i < lineIndex; i++) checkedLines[i] = false;
                checkedCount = lineIndex + 1;
            }
            checkedLines[lineIndex] = checked;
            selectedLine = focusLine = -1;
            note.selectionBar.setCounts(countChecked(), getLineCount());
        } else {
            Layout layout = editView.getLayout();
            if (layout == null) {
                selectedLine = focusLine = -1;
            } else {
                // Tapping the already selected line deselects it; the checkbox step below still
                // runs for it.
                if (selectedLine == lineIndex) {
                    selectedLine = focusLine = -1;
                } else {
                    focusLine = -1;
                    selectedLine = lineIndex;
                }
                int lineStart = layout.getLineStart(lineIndex);
                // U+FFFC is the object-replacement character a checkbox span sits on; only the
                // last span that starts exactly at the line start is acted on.
                if (lineStart >= 0 && lineStart < AppSettings.document.pendingText.length() && AppSettings.document.pendingText.charAt(lineStart) == '\ufffc') {
                    CheckboxSpan[] spans = AppSettings.document.pendingText.getSpans(lineStart, lineStart, CheckboxSpan.class);
                    if (spans.length > 0 && AppSettings.document.pendingText.getSpanStart(spans[spans.length - 1]) == lineStart) {
                        spans[spans.length - 1].updateLine(null, AppSettings.document.pendingText, lineStart);
                        editView.invalidate();
                        AppSettings.document.contentChanged = true;
                        AppSettings.document.save(note, false, false, true);
                        if (SyncThread.instance != null) SyncThread.forceSync();
                        // After a checkbox change the line stays selected and focused, even if
                        // this tap deselected it.
                        selectedLine = focusLine = lineIndex;
                        if (AppSettings.document.isFlagSet()) moveSelectedLines(false);
                    }
                }
                // The popup's argument is whether the line's widest extent reaches
                // note.lineHeight.
                if (selectedLine != -1) showPopup(layout.getLineMax(selectedLine) >= note.lineHeight);
            }
        }
        editView.invalidate();
    }

    public final void showPopup(boolean fromTap) {
        if (selectedLine == -1) return;
        if (menuPopup == null) menuPopup = new ListModePopup(note);
        menuPopup.show(fromTap);
    }

    /**
     * Action codes are the MotionEvent constants: 0 down, 1 up, 2 move and 3 cancel. Down records
     * the start point and decides the mode. Move then scrolls vertically, drags the page sideways
     * or slides the edge bar. Up picks a line on a tap, or settles the bar, page or fling. Raw
     * screen coordinates track movement, while event.getX and getY are used for edge and line
     * hit-tests.
     */
    public final void onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX(), y = (int) event.getRawY();
        int action = event.getAction();

        if (action == 0) {
            if (menuPopup != null && menuPopup.isShowing()) menuPopup.dismiss();
            this.pointerId = MotionEventCompat.getPointerId(event, 0);
            int totalHeight;
            int scrollY = editView.getScrollY();
            if (note == null) {
                totalHeight = editView.getVerticalScrollRange();
            } else {
                Layout layout = editView.getLayout();
                int contentH = layout == null ? 0 : layout.getHeight();
                totalHeight = Math.max((int) Math.max(editView.renderer.getContentHeight(), contentH), editView.computeVerticalScrollExtent());
            }
            // maxScrollY is positive only when content is taller than the visible extent or the
            // view is already scrolled; a non-scrollable note starts a page drag at once.
            int maxScrollY = Math.max(scrollY, totalHeight - editView.computeVerticalScrollExtent());
            // Touching during a fling stops it, and the touch then counts as a scroll rather than
            // a tap.
            if (!note.scrollView.flingScroller.isFinished()) {
                this.verticalMove = true;
                this.isTap = false;
                note.scrollView.abortFling();
                this.hoverLine = -1;
                this.selectedLine = this.focusLine = -1;
            } else {
                this.isTap = true;
                this.verticalMove = false;
                this.hoverLine = lineAtY((int) event.getY());
                editView.invalidate();
            }
            NotebookManager store = NoteRegistry.storeOf(AppSettings.currentSection);
            String stripped = NoteRegistry.stripSection(AppSettings.currentSection);
            // Neighbour pages are looked up on every press so swipe decisions at move and up time
            // see the current note's position.
            AppSettings.nextPage = store.findPage(AppSettings.document.noteName, false, 1);
            AppSettings.prevPage = store.findPrevPage(AppSettings.document.noteName, false, 1);
            AppSettings.pendingPage = null;
            AppSettings.pendingFolder = null;
            showPreview = false;
            if (note instanceof FiiNote) {
                if (note.isReadOnly()) {
                    AppSettings.nextPage = null;
                    AppSettings.prevPage = null;
                    swipeDisabled = true;
                } else {
                    swipeDisabled = false;
                    // A preview of a new next page is allowed only for an editable, non-empty note
                    // in the notes store without a next page, outside mode 6, not under a tag key
                    // and not on a protected template.
                    if (AppSettings.nextPage == null && note.mode != 6 && !AppSettings.document.isEmpty() &&
                            store == NoteRegistry.getNotesStore() && !NoteRegistry.isTagKey(stripped) &&
                            !TemplateManager.getInstance().findTemplate(null, store.getTagNote(stripped)).protectedFlag) {
                        showPreview = true;
                    }
                }
            }
            this.dragging = false;
            this.pendingDialog = false;
            note.scrollView.setup(0, false, false, null, false);
            this.lastX = this.downX = x;
            this.lastY = this.downY = y;
            AppSettings.flingTracker.reset();
            AppSettings.flingTracker.addSample(x, y, event.getEventTime());
            // When nothing scrolls vertically the press goes straight into horizontal dragging,
            // unless swiping is disabled.
            if (this.isTap && maxScrollY <= 0) {
                this.dragging = !this.swipeDisabled;
            } else {
                editView.isAnimating = true;
            }
            this.drawerShown = false;
            this.swipeFromEdge = !this.swipeDisabled && event.getX() < 18.0f * AppSettings.density;
        } else if (this.lastX == Integer.MIN_VALUE) {
            return;
        }

        if (action == 2) {
            // Leaving the slop box in either axis ends any tap, so hover and selection are
            // dropped.
            if (this.isTap && (Math.abs(x - this.downX) > AppSettings.dragSlop || Math.abs(y - this.downY) > AppSettings.dragSlop)) {
                this.isTap = false;
                this.hoverLine = -1;
                this.selectedLine = this.focusLine = -1;
            }
            if (!this.isTap) {
                if (this.swipeFromEdge && x > this.downX) {
                    note.scrollView.resetScroll();
                    if (!this.drawerShown) {
                        this.drawerShown = true;
                        note.sidePanel.showCategory(AppSettings.currentSection, true);
                        note.sidePanel.categoryMask.setVisibility(View.VISIBLE);
                    }
                    int slideX = x - this.downX;
                    if (slideX > note.sidePanel.categoryBar.getWidth()) slideX = note.sidePanel.categoryBar.getWidth();
                    note.sidePanel.categoryBar.scrollTo(note.sidePanel.categoryBar.getWidth() - slideX, 0);
                    // Mask alpha grows with the slide, up to 144 when fully out; for example a 300
                    // px bar slid 150 px gives scroll 150 and alpha 72.
                    note.sidePanel.categoryMask.setBackgroundColor(CommonUtils.withAlpha((int) ((slideX / ((float) note.sidePanel.categoryBar.getWidth())) * 144.0f), -16777216));
                    return;
                } else if (this.pendingDialog) return;
            }
            if (!this.dragging) {
                // A move counts as vertical when the y change exceeds half the x change and also
                // exceeds the slop.
                if (!this.verticalMove && Math.abs(y - this.downY) > Math.abs(x - this.downX) * 0.5f && (y - this.downY > AppSettings.dragSlop || y - this.downY < -AppSettings.dragSlop)) {
                    this.verticalMove = true;
                    this.isTap = false;
                    this.hoverLine = -1;
                    this.selectedLine = this.focusLine = -1;
                }
                AppSettings.flingTracker.addSample(x, y, event.getEventTime());
                if (!this.isTap) {
                    // The scroll distance is divided by zoom, so content moves with the finger;
                    // when overScrollBy reports true the fling samples are dropped.
                    if (editView.overScrollBy(0, (int) ((this.lastY - y) / editView.zoom))) {
                        AppSettings.flingTracker.reset();
                    }
                    editView.selectionHandles.handleFling(0.0f, y - this.lastY);
                }
                this.lastY = y;
                this.lastX = x;
            }
            if (!this.isTap && !this.swipeDisabled && (this.dragging || !this.verticalMove && (x > this.downX + AppSettings.dragSlop || x < this.downX - AppSettings.dragSlop))) {
                // A right swipe with no previous page, past twice the slop, queues the
                // open-notebook task once and then ignores the rest of the gesture.
                if (AppSettings.prevPage == null && x > this.downX + AppSettings.dragSlop * 2.0f) {
                    this.pendingDialog = true;
                    CommonUtils.saveAndRun(note, new OpenNotebookTask(this), true);
                } else {
                    int delta = this.lastX - x;
                    // Rightward motion gives a negative delta, and halving it damps the drag in
                    // that direction; for example a 20 px move scrolls 10 px.
                    if (delta < 0) delta /= 2;
                    note.scrollView.scrollBy(delta, 0);
                    this.lastX = x;
                    this.dragging = true;
                    editView.isAnimating = false;
                    // Dragging 60 dp left with the preview still pending creates the next page
                    // once, so a later release can go to it.
                    if (this.showPreview && AppSettings.nextPage == null && x < this.downX - 60 * AppSettings.density) {
                        this.showPreview = false;
                        NotebookManager store = NoteRegistry.storeOf(AppSettings.currentSection);
                        String name = NoteRegistry.stripSection(AppSettings.currentSection);
                        AppSettings.nextPage = store.updatePage(note, name, null, 0);
                    }
                }
            }
        } else if (action == 1 || action == 3) {
            editView.isAnimating = false;
            this.lastX = Integer.MIN_VALUE;
            // A press that never left the slop box selects a line, if the magnifier allows taps.
            if (this.isTap && editView.magnifier.isTapEnabled()) {
                event.getX();
                selectLine((int) event.getY(), false);
                return;
            } else {
                int velocity;
                if (x > this.downX && this.drawerShown) {
                    VelocityTracker tracker = AppSettings.velocityTracker;
                    tracker.computeCurrentVelocity(1000, AppSettings.maxVelocity);
                    velocity = (int) VelocityTrackerCompat.getXVelocity(tracker, this.pointerId);
                    // The bar opens when dragged more than half its width, or more than 25 dp with
                    // a rightward speed over 400 dp per second; otherwise it is hidden below.
                    if (x - this.downX > note.sidePanel.categoryBar.getWidth() / 2
                            || x - this.downX > (int) (25.0f * AppSettings.density2) && velocity > (int) (400.0f * AppSettings.density2)) {
                        this.drawerShown = false;
                        note.sidePanel.categoryMask.setVisibility(View.INVISIBLE);
                        note.sidePanel.showBar(true);
                        this.lastX = Integer.MIN_VALUE;
                        return;
                    }
                }
                if (this.drawerShown) {
                    this.drawerShown = false;
                    note.sidePanel.hideBar(true);
                }
                if (this.dragging) {
                    VelocityTracker tracker = AppSettings.velocityTracker;
                    tracker.computeCurrentVelocity(1000, AppSettings.maxVelocity);
                    velocity = (int) VelocityTrackerCompat.getXVelocity(tracker, this.pointerId);
                    int diff = x - this.downX;
                    // A fast swipe (over 25 dp and 400 dp per second) turns the page only if the
                    // speed's sign matches the drag direction and a page exists that way;
                    // otherwise the page springs back.
                    if (Math.abs(diff) > (int) (25.0f * AppSettings.density2) && Math.abs(velocity) > (int) (400.0f * AppSettings.density2)) {
                        if (diff > 0) {
                            if (velocity > 0 && AppSettings.prevPage != null) {
                                note.goToPrevPage(AppSettings.prevPage, velocity);
                            } else {
                                note.scrollView.springBack();
                                note.editor.invalidate();
                                editView.invalidate();
                            }
                        } else if (velocity < 0 && AppSettings.nextPage != null) {
                            note.goToNextPage(AppSettings.nextPage, velocity);
                        } else {
                            note.scrollView.springBack();
                            note.editor.invalidate();
                            editView.invalidate();
                        }
                    } else if (Math.abs(diff) > AppSettings.swipeSlop / 3) {
                        if (diff > 0 && AppSettings.prevPage != null) {
                            note.goToPrevPage(AppSettings.prevPage, velocity);
                        } else if (diff < 0 && AppSettings.nextPage != null) {
                            note.goToNextPage(AppSettings.nextPage, velocity);
                        } else {
                            note.scrollView.springBack();
                            note.editor.invalidate();
                            editView.invalidate();
                        }
                    } else {
                        note.scrollView.springBack();
                        note.editor.invalidate();
                        editView.invalidate();
                    }
                    note.scrollView.invalidate();
                } else {
                    // Not a page drag: a vertical release faster than minFlingVelocity flings the
                    // editor, and a slower one lets it settle back.
                    AppSettings.flingTracker.updateVelocity(AppSettings.maxVelocity);
                    int velocityY = AppSettings.flingTracker.getVelocityY();
                    if (Math.abs(velocityY) > AppSettings.minFlingVelocity) {
                        editView.fling(0, -velocityY);
                        if (Math.abs(velocityY) > AppSettings.minFlingVelocity)
                            editView.selectionHandles.handleFling(velocityY, 0.0f);
                    } else {
                        editView.flingBack();
                    }
                    editView.invalidate();
                }
            }
        }
    }

    /**
     * Reorders the whole text in one pass into three groups. Unchecked checkbox lines (type 0) are
     * pulled to the top, lines without a checkbox (type 1) follow them, and checked checkbox lines
     * (type 2) stay where they fall. For example, a plain line A over an unchecked line B becomes
     * B, A. The scan stops at the first empty line. selectedLine and focusLine are remapped as
     * lines move. Any move clears checkedCount. It returns the end of the type-0 block when
     * dragging is true, otherwise the end of the type-1 block.
     */
    public final int moveSelectedLines(boolean dragging) {
        note.updatingText = true;
        try {
            // insertPos and lastLine track the end offset and last index of the type-0 block;
            // lastPos and lastInsert track the same for the type-1 block that follows it.
            int lineIndex = 0, pos = 0, insertPos = 0, lastInsert = -1, lastLine = -1, lastPos = 0;
            int i;
            while (true) {
                i = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                if (i == -1) i = AppSettings.document.pendingText.length();
                // An empty line yields i equal to pos and ends the scan.
                if (i <= pos) break;
                int type;
                if (AppSettings.document.pendingText.charAt(pos) != '\ufffc') {
                    type = 1;
                } else {
                    CheckboxSpan[] cbs = AppSettings.document.pendingText.getSpans(pos, pos, CheckboxSpan.class);
                    if (cbs.length == 0) type = 1;
                    else if (cbs[cbs.length - 1].isChecked()) type = 2;
                    else type = 0;
                }

                if (type == 0) {
                    // A gap since the last type-0 line means other lines sit between, so this line
                    // is cut and reinserted at insertPos.
                    if (lineIndex > lastLine + 1) {
                        this.checkedCount = 0;
                        FiiSpannableStringBuilder text = SpanUtils.copy(AppSettings.document.pendingText, pos, i, null, null, 0, true, false);
                        // The removed length includes the newline when there is one, which matches
                        // the reinserted copy, so the next line still starts at i + 1.
                        AppSettings.document.pendingText.replace(pos, i == AppSettings.document.pendingText.length() ? i : i + 1, "");
                        FiiSpannableStringBuilder inserted = NoteDocument.appendNewline(text);
                        AppSettings.document.pendingText.replace(insertPos, insertPos, inserted);
                        insertPos += inserted.length();
                        lastLine++;
                        // Moving a type-0 line above the type-1 block shifts that block down by
                        // the same length.
                        if (lineIndex > lastInsert) {
                            lastPos += inserted.length();
                            lastInsert++;
                        }
                        if (selectedLine == lineIndex) {
                            selectedLine = lastLine;
                        } else if (selectedLine < lineIndex && selectedLine > lastLine - 1) {
                            selectedLine++;
                        }
                        if (focusLine == lineIndex) {
                            focusLine = lastLine;
                        } else if (focusLine < lineIndex && focusLine > lastLine - 1) {
                            focusLine++;
                        }
                    } else {
                        lastLine++;
                        insertPos = i + 1;
                        lastInsert++;
                        lastPos = i + 1;
                    }
                } else if (type == 1) {
                    // A type-1 line is moved only when some line sits between it and the end of
                    // the type-1 block; it goes to lastPos.
                    if (lineIndex > lastInsert + 1) {
                        this.checkedCount = 0;
                        FiiSpannableStringBuilder text = SpanUtils.copy(AppSettings.document.pendingText, pos, i, null, null, 0, true, false);
                        AppSettings.document.pendingText.replace(pos, i == AppSettings.document.pendingText.length() ? i : i + 1, "");
                        FiiSpannableStringBuilder inserted = NoteDocument.appendNewline(text);
                        AppSettings.document.pendingText.replace(lastPos, lastPos, inserted);
                        lastPos += inserted.length();
                        lastInsert++;
                        if (selectedLine == lineIndex) {
                            selectedLine = lastInsert;
                        } else if (selectedLine < lineIndex && selectedLine > lastInsert - 1) {
                            selectedLine++;
                        }
                        if (focusLine == lineIndex) {
                            focusLine = lastInsert;
                        } else if (focusLine < lineIndex && focusLine > lastInsert - 1) {
                            focusLine++;
                        }
                    } else {
                        lastInsert++;
                        lastPos = i + 1;
                    }
                }

                lineIndex++;
                pos = i + 1;
                if (AppSettings.document.pendingText.length() > pos) continue;
                break;
            }
            if (dragging) return Math.min(AppSettings.document.pendingText.length(), insertPos);
            return Math.min(AppSettings.document.pendingText.length(), lastPos);
        } finally {
            note.updatingText = false;
            // Runs in finally, so the view follows the selected line even if the reorder throws.
            scrollToSelected();
        }
    }

    /**
     * Toggles all: when every line is checked, all are cleared; otherwise the array is grown to
     * the line count and every entry is set.
     */
    public final void selectAll() {
        int total = getLineCount();
        if (countChecked() == total) {
            checkedCount = 0;
            total = 0;
        } else {
            if (total > checkedCount) {
                ensureCapacity(total - checkedCount);
                checkedCount = total;
            }
            for (int i = 0; i < checkedCount; i++) checkedLines[i] = true;
        }
        selectedLine = focusLine = -1;
        note.selectionBar.setCounts(total, getLineCount());
        editView.invalidate();
    }

    /**
     * Indices at or past checkedCount are unchecked.
     */
    public final boolean isLineChecked(int lineIndex) {
        return lineIndex < checkedCount ? checkedLines[lineIndex] : false;
    }

    public final float lineY(int lineIndex) {
        float fontScale = AppSettings.document.getFontScale(note.lineHeight);
        float iconH = (int) (fontScale * (AppSettings.density * 5.96f) + 0.5f) * editView.zoom;
        float lineH = (int) (AppSettings.density * 29.2f * fontScale + 0.5f) * editView.zoom;
        if (lineIndex == 0) return iconH - editView.getScrollY() * editView.zoom;
        float lineHWithBullet = (int) ((int) (AppSettings.density * 29.2f * fontScale + 0.5f) * AppSettings.scaleSteps[AppSettings.document.getBulletStyle()] + 0.5f) * editView.zoom;
        return lineH + iconH + lineHWithBullet * (lineIndex - 1) - editView.getScrollY() * editView.zoom;
    }

    /**
     * Drops every kind of selection but leaves the editor padding; exitSelectionMode also restores
     * the padding.
     */
    public final void clearSelection() {
        if (menuPopup != null && menuPopup.isShowing()) menuPopup.dismiss();
        this.checkedCount = 0;
        this.hoverLine = -1;
        this.selectedLine = this.focusLine = -1;
        this.multiSelectMode = false;
    }

    public final void exitSelectionMode() {
        if (!multiSelectMode) {
            clearSelection();
        } else {
            clearSelection();
            note.editor.setPadding((int) (14.0f * AppSettings.density), (int) (0.0f * AppSettings.density), (int) (14.0f * AppSettings.density), 0);
            note.editor.resetLayout();
            note.editor.invalidate();
            note.refreshSelection();
        }
    }

    /**
     * Colors each checked line in multi-select, or the single selected line, then schedules an
     * autosave.
     */
    public final void applyToSelected(int color) {
        if (AppSettings.document.pendingText == null || AppSettings.document.pendingText.length() == 0)
            return;
        if (multiSelectMode) {
            for (int i = 0; i < checkedCount; i++)
                if (checkedLines[i]) applyToLine(i, color);
        } else {
            if (selectedLine != -1) applyToLine(selectedLine, color);
        }
        AppSettings.document.scheduleAutoSave(note);
    }

    public final void cutSelected() {
        FiiSpannableStringBuilder text = extractSelection();
        if (text == null || text.length() == 0) return;
        if (multiSelectMode) {
            int targetLine;
            for (targetLine = 0; targetLine < checkedCount; targetLine++) {
                if (checkedLines[targetLine]) break;
            }
            // After extraction, inserting before the first checked index puts the block one line
            // above where that line was.
            insertLineBefore(targetLine, text);
            targetLine--;
            targetLine = Math.max(0, targetLine);
            int checked = countChecked();
            for (int i = 0; i < checkedCount; i++) checkedLines[i] = false;
            // The check count is taken before clearing, then that many entries are set from the
            // block's new first line.
            for (int i = targetLine; i < targetLine + checked; i++) checkedLines[i] = true;
        } else if (insertLineBefore(selectedLine, text)) {
            // Focus follows the move only if it was on the moved line.
            boolean hadFocus = (this.focusLine == this.selectedLine);
            selectedLine--;
            if (selectedLine < 0) selectedLine = 0;
            this.focusLine = hadFocus ? selectedLine : -1;
        }
        AppSettings.document.scheduleAutoSave(note);
    }

    public final void moveCursorDown() {
        int total = getLineCount();
        if (total == 0) return;
        FiiSpannableStringBuilder text = extractSelection();
        if (text == null || text.length() == 0) return;
        if (multiSelectMode) {
            int maxChecked = checkedCount - 1;
            while (true) {
                if (maxChecked < 0) break;
                if (checkedLines[maxChecked]) break;
                maxChecked--;
            }
            // When the last checked line is also the last tracked entry, one unchecked entry is
            // added so the checks can extend one line further down.
            if (maxChecked == checkedCount - 1 && checkedCount < total) {
                ensureCapacity(1);
                checkedLines[checkedCount++] = false;
            }
            int checked = countChecked();
            // After removing checked lines, the line that followed the last checked one sits at
            // maxChecked - checked + 1; inserting after it moves the block down by one.
            insertLineAfter(maxChecked - checked + 1, text);
            // The block ends at one past the old last checked line, capped at the tracked count,
            // and the checks are set on the lines just before that end.
            int maxSteps = Math.min(checkedCount, maxChecked + 2);
            for (int i = 0; i < checkedCount; i++) checkedLines[i] = false;
            for (int i = maxSteps - checked; i < maxSteps; i++) checkedLines[i] = true;
        } else {
            if (insertLineAfter(selectedLine, text)) {
                boolean hadFocus = (this.focusLine == this.selectedLine);
                selectedLine++;
                // Clamped to the last line, since the line count does not change.
                if (selectedLine > total - 1) selectedLine = total - 1;
                this.focusLine = hadFocus ? selectedLine : -1;
            }
        }
        AppSettings.document.scheduleAutoSave(note);
    }

    /**
     * Moves the selection to the top of the text; in multi-select the checks become the first
     * count lines.
     */
    public final void moveSelectionToStart() {
        FiiSpannableStringBuilder text = extractSelection();
        if (text == null || text.length() == 0) return;
        note.updatingText = true;
        AppSettings.document.pendingText.replace(0, 0, AppSettings.document.pendingText.length() > 0 ? NoteDocument.appendNewline(text) : text);
        note.updatingText = false;
        if (multiSelectMode) {
            int count = countChecked();
            for (int i = 0; i < count; i++) checkedLines[i] = true;
            for (int i = count; i < checkedCount; i++) checkedLines[i] = false;
        } else {
            boolean hadFocus = (this.focusLine == this.selectedLine);
            this.selectedLine = 0;
            this.focusLine = hadFocus ? this.selectedLine : -1;
        }
        AppSettings.document.scheduleAutoSave(note);
    }

    /**
     * Moves the selection to the end. total is read before extraction and stays valid, since the
     * lines only move. In multi-select the tracked range grows to total and the last count lines
     * are checked.
     */
    public final void moveSelectionToEnd() {
        int total = getLineCount();
        if (total == 0) return;
        FiiSpannableStringBuilder text = extractSelection();
        if (text == null || text.length() == 0) return;
        note.updatingText = true;
        // The extraction strips the separating newline, so a newline is added before the moved
        // text.
        NoteDocument.appendNewline(AppSettings.document.pendingText);
        AppSettings.document.pendingText.replace(AppSettings.document.pendingText.length(), AppSettings.document.pendingText.length(), text);
        note.updatingText = false;
        if (multiSelectMode) {
            if (total > checkedCount) {
                ensureCapacity(total - checkedCount);
                checkedCount = total;
            }
            int count = countChecked();
            for (int i = 0; i < this.checkedCount - count; i++) checkedLines[i] = false;
            for (int i = this.checkedCount - count; i < this.checkedCount; i++) checkedLines[i] = true;
        } else {
            boolean hadFocus = (this.focusLine == this.selectedLine);
            this.selectedLine = total - 1;
            this.focusLine = hadFocus ? this.selectedLine : -1;
        }
        AppSettings.document.scheduleAutoSave(note);
    }

    /**
     * Copies the selected lines to the clipboard helper without changing the text. In multi-select
     * the lines are joined by the document's separator rather than "\n", and every line is passed
     * through decodeNewlines. Nothing is copied when the result is empty.
     */
    public final void copySelection() {
        FiiSpannableStringBuilder result = null;
        if (AppSettings.document.pendingText == null || AppSettings.document.pendingText.length() == 0) {
            // nothing to copy
        } else {
            if (multiSelectMode) {
                result = new FiiSpannableStringBuilder();
                String newline = AppSettings.document.getSeparator();
                int lineIndex = 0, pos = 0;
                while (true) {
                    int newlinePos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                    if (newlinePos == -1) {
                        if (lineIndex < checkedCount && checkedLines[lineIndex]) {
                            if (result.length() != 0) result.append(newline);
                            result.append(NoteDocument.decodeNewlines(SpanUtils.copy(AppSettings.document.pendingText, pos, AppSettings.document.pendingText.length(), null, null, 0, true, false)));
                        }
                        break;
                    }
                    if (lineIndex < checkedCount && checkedLines[lineIndex]) {
                        if (result.length() != 0) result.append(newline);
                        result.append(NoteDocument.decodeNewlines(SpanUtils.copy(AppSettings.document.pendingText, pos, newlinePos, null, null, 0, true, false)));
                        // Unlike the cut in extractSelection, nothing is removed here, so pos
                        // moves past the newline.
                        lineIndex++;
                        pos = newlinePos + 1;
                        if (AppSettings.document.pendingText.length() == pos) break;
                        continue;
                    }
                    lineIndex++;
                    pos = newlinePos + 1;
                    if (AppSettings.document.pendingText.length() == pos) break;
                }
            } else if (selectedLine != -1) {
                int lineIndex = 0, pos = 0;
                while (true) {
                    int newlinePos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                    if (newlinePos == -1) {
                        if (lineIndex == selectedLine) {
                            result = NoteDocument.decodeNewlines(SpanUtils.copy(AppSettings.document.pendingText, pos, AppSettings.document.pendingText.length(), null, null, 0, true, false));
                        }
                        break;
                    }
                    if (lineIndex == selectedLine) {
                        result = NoteDocument.decodeNewlines(SpanUtils.copy(AppSettings.document.pendingText, pos, newlinePos, null, null, 0, true, false));
                        break;
                    }
                    lineIndex++;
                    pos = newlinePos + 1;
                    if (AppSettings.document.pendingText.length() == pos) break;
                }
            }
        }
        if (result == null || result.length() == 0) return;

        note.clipboardHelper.copy(AppSettings.document.getAttachmentsDir(), result, true);
    }

    /**
     * Removes the selected lines the same way extractSelection does but keeps nothing. It then
     * clears the checks or the single selection and schedules an autosave.
     */
    public final void deleteSelection() {
        if (AppSettings.document.pendingText == null || AppSettings.document.pendingText.length() == 0)
            return;
        note.updatingText = true;
        try {
            if (multiSelectMode) {
                int lineIndex = 0, pos = 0;
                while (true) {
                    int newlinePos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                    if (newlinePos == -1) {
                        if (lineIndex < checkedCount && checkedLines[lineIndex]) {
                            // The last line has no newline of its own, so the newline before it is
                            // removed to avoid a trailing blank line.
                            AppSettings.document.pendingText.replace(pos > 0 ? pos - 1 : pos, AppSettings.document.pendingText.length(), "");
                        }
                        break;
                    }
                    if (lineIndex < checkedCount && checkedLines[lineIndex]) {
                        // The line is cut at pos, so the next line now starts there; pos stays and
                        // lineIndex advances to match the original numbering.
                        AppSettings.document.pendingText.replace(pos, newlinePos + 1, "");
                        lineIndex++;
                        if (AppSettings.document.pendingText.length() == pos) break;
                        continue;
                    }
                    lineIndex++;
                    pos = newlinePos + 1;
                    if (AppSettings.document.pendingText.length() == pos) break;
                }
                checkedCount = 0;
            } else if (selectedLine != -1) {
                int lineIndex = 0, pos = 0;
                while (true) {
                    int newlinePos = TextUtils.indexOf(AppSettings.document.pendingText, '\n', pos);
                    if (newlinePos == -1) {
                        if (lineIndex == selectedLine) {
                            AppSettings.document.pendingText.replace(pos > 0 ? pos - 1 : pos, AppSettings.document.pendingText.length(), "");
                        }
                        break;
                    }
                    if (lineIndex == selectedLine) {
                        AppSettings.document.pendingText.replace(pos, newlinePos + 1, "");
                        break;
                    }
                    lineIndex++;
                    pos = newlinePos + 1;
                    if (AppSettings.document.pendingText.length() == pos) break;
                }
                selectedLine = focusLine = -1;
            }
        } finally {
            note.updatingText = false;
        }
        AppSettings.document.scheduleAutoSave(note);
    }
}
