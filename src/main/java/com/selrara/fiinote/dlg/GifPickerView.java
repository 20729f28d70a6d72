/*
 * Custom view that draws six animated GIF thumbnails in a three-row, two-column grid over the host
 * activity's page background, and inserts the one that is tapped. setFiles decodes the first six
 * files and keeps the dialog. onDraw repaints every 80 ms using the time elapsed since the first
 * frame, and also turns each cell rect into a touch area. onTouchEvent tracks one press; on
 * release inside a cell it inserts that file into the editor or into the browser's notes, then
 * dismisses the dialog. releaseThumbs stops the decoded media.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dialogs.ImageInserter;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.MediaDrawer;

import java.io.File;

public final class GifPickerView extends View {
    private AlertDialog dialog;
    private final Paint paint = new Paint();
    private final Context context;
    private File[] files;
    private boolean pressed;
    /**
     * Index of the selected cell, 1-based; 0 means no cell is selected.
     */
    private int selectedIndex;
    /**
     * Time of the first drawn frame; 0 until then.
     */
    private long startTime;
    /**
     * Each rect first holds the thumbnail's draw box, then, after drawing, the cell's touch area.
     */
    private final RectF[] cellRects = {new RectF(), new RectF(), new RectF(), new RectF(), new RectF(), new RectF()};
    private Object[] thumbs = new Object[6];
    Rect clipRect = new Rect();

    public GifPickerView(Context c) {
        super(c);
        context = c;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-2144094747);
    }

    /**
     * With dialog null, a later release still inserts but no longer dismisses anything; each
     * decoded thumbnail is stopped and dropped.
     */
    public final void releaseThumbs() {
        dialog = null;
        for (int i = 0; i < 6; i++) {
            if (thumbs[i] != null) {
                MediaDrawer.stopMedia(thumbs[i]);
                thumbs[i] = null;
            }
        }
    }

    /**
     * Expects at least six files; indices 0 to 5 are decoded, one per cell.
     */
    public final void setFiles(AlertDialog d, File[] fs) {
        dialog = d;
        files = fs;
        for (int i = 0; i < 6; i++) {
            thumbs[i] = MediaDrawer.decodeImage(fs[i]);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        Canvas canvas2 = canvas;
        canvas2.getClipBounds(clipRect);
        // A draw with an empty clip is skipped.
        if (clipRect.width() == 0 && clipRect.height() == 0) return;
        // The background follows the host: the calendar page style, the editor page plus its grid
        // when a note is open, or a flat fill otherwise.
        if (context instanceof CalendarActivity) {
            ((CalendarActivity) context).dayController.views.pageStyleRoot.onDraw(canvas2);
        } else if (context instanceof FiiNote) {
            ((FiiNote) context).editor.onDraw(canvas2);
            if (AppSettings.currentNote != null) {
                int color = AppSettings.currentNote.resolveColor(Paints.colorMid);
                ((FiiNote) context).noteView.drawGrid(canvas2, 0, 0, 0.0f, 0.0f, 0.3f, color, false);
            }
        } else {
            canvas2.drawColor(0xfff7f7f7);
        }
        // Cell size is a third of the height, rounded, and xOffset centres the two columns.
        // Example: a 300 by 420 px view gives size 140 and xOffset 10, so cell centres fall at x
        // 80 and 220 and at y 70, 210 and 350.
        int size = (int) (getHeight() / 3 + 0.5f);
        int xOffset = (getWidth() / 2) - size;
        long now = System.currentTimeMillis();

        // Animation time is measured from the first frame.
        if (startTime == 0) startTime = now;
        for (int row = 0; row < 3; row++) {
            int top = (int) ((row * size) + 0.5f * size);
            for (int col = 0; col < 2; col++) {
                int cx = (int) ((col * size) + 0.5f * size) + xOffset;
                RectF f = cellRects[row * 2 + col];

                // The thumbnail box is 100 by 100 units scaled by density2, centred on the cell.
                f.set((int) (cx - 50 * AppSettings.density2), (int) (top - 50 * AppSettings.density2), (int) (cx + 50 * AppSettings.density2), (int) (top + 50 * AppSettings.density2));
                MediaDrawer.drawAnimatedMedia(canvas2, thumbs[row * 2 + col], cellRects[row * 2 + col], now - startTime);
                // after drawing, the rect becomes the cell's touch area
                cellRects[row * 2 + col].set(col * size, row * size, (col + 1) * size, (row + 1) * size);
            }
        }

        // Schedules the next frame, which keeps the animation running.
        postInvalidateDelayed(80);
        // The highlight shows only while a press is held on a cell. It uses the touch rect, so it
        // covers the whole cell on top of the thumbnail.
        if (pressed && selectedIndex > 0 && selectedIndex <= 6) {
            canvas2.drawRect(cellRects[selectedIndex - 1], paint);
        }
    }


    @Override
    public final PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_DEFAULT);
    }

    /**
     * Action codes follow MotionEvent: 0 is down, 1 is up and 3 is cancel.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getAction();
        int i = 0;
        float x = event.getX();
        float y = event.getY();

        // A down outside every cell leaves pressed false, so the gesture is not consumed.
        if (actionMasked == 0) {
            for (i = 0; i < 6; i++) {
                if (cellRects[i].contains((int) x, (int) y)) {
                    pressed = true;
                    selectedIndex = i + 1;
                    invalidate(new Rect((int) cellRects[i].left, (int) cellRects[i].top, (int) (0.5f + cellRects[i].right), (int) (0.5f + cellRects[i].bottom)));
                    return true;
                }
            }

        }
        if (pressed) {
            if (actionMasked != 1 && actionMasked != 3) {
                // Moving off the selected cell clears the selection but keeps pressed, so lifting
                // later inserts nothing; moving back onto the cell does not reselect it.
                if (selectedIndex > 0 && !cellRects[selectedIndex - 1].contains((int) x, (int) y)) {
                    Rect invalidateRect = new Rect((int) cellRects[selectedIndex - 1].left, (int) cellRects[selectedIndex - 1].top, (int) (0.5f + cellRects[selectedIndex - 1].right), (int) (0.5f + cellRects[selectedIndex - 1].bottom));
                    invalidate(invalidateRect);
                    selectedIndex = 0;
                    return true;
                }
            } else {
                // Up or cancel ends the press; with a cell still selected, either one inserts that
                // cell's file.
                pressed = false;
                if (selectedIndex > 0) {
                    invalidate();
                    // selectedIndex is 1-based, so one is subtracted to get the file index.
                    i = selectedIndex - 1;
                    if (context instanceof FiiNote) {
                        FiiNote note = (FiiNote) context;
                        // In the editor the file goes to the image chooser; in the browser it is
                        // inserted through ImageInserter into the notes store.
                        note.noteView.drawHandler.showImageChooserFor(files[i], false, 0, -1, false, null);
                    } else if (context instanceof BrowserActivity) {
                        ImageInserter.insertImageDirectory(context, files[i].getAbsolutePath(), NoteRegistry.getNotesStore(), 0, false, null, null);
                    }
                    // dialog is null after releaseThumbs, and dismiss is skipped then.
                    if (dialog != null) dialog.dismiss();
                }
                return true;
            }
        }
        // Returning pressed means the view keeps receiving the gesture only if it began on a cell.
        return pressed;
    }
}
