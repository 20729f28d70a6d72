/*
 * Draws the handwriting pad's toolbar as a single custom view and handles its touches without any
 * child views. The buttons are built on the first draw whose clip is not empty: undo (1), redo
 * (2), eraser (3), three or four colour swatches (6 to 9), cancel (4) and ok (5). Each draw lays
 * them out in equal-width cells, then widens each bounds to its full cell for hit testing.
 * dispatchTouchEvent picks the button under ACTION_DOWN and shows a tooltip with its title or
 * colour hex. It then tracks whether the finger stays on that button and, on ACTION_UP, runs the
 * button's action on the write area or the brush preferences. selectedId and touchActive link
 * touch handling to the highlight drawn in onDraw.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.AppConfig;
import com.selrara.fiinote.util.ColorUtil;
import com.gartabex.freenote.R;

import java.util.ArrayList;

public class HwToolbar extends View
{
    /**
     * fillPaint fills the swatches, and strokePaint draws the 1 dp white ring around the current
     * colour or the active eraser. highlightPaint covers the pressed cell with a translucent blue.
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint();

    /**
     * Buttons in left-to-right order. The list stays empty until the first draw, so touches before
     * that find no button.
     */
    private ArrayList<ToolbarItem> buttons = new ArrayList<ToolbarItem>();
    Rect clipBounds = new Rect();
    /**
     * Message 2 is posted 520 ms after touching a checked (colour) button. It is removed on
     * release or when the finger leaves the button.
     */
    private final Handler longPressHandler = new ToolbarHandler(this);
    final FiiNote activity;
    /**
     * itemId of the button under the finger. It is reset to 0 when the finger slides off, and
     * since all item ids are positive, 0 means none.
     */
    int selectedId;
    /**
     * consumed is cleared on each down. If it is true at ACTION_UP, the button's action is
     * skipped.
     */
    private boolean touchActive, consumed;

    @Override
    public PointerIcon onResolvePointerIcon(final MotionEvent e, final int pointerIndex)
    {
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
    }

    /**
     * Dark and light icon pairs. onDraw swaps a dark icon for its light twin by comparing
     * references.
     */
    private Drawable undoDark, undoLight, redoDark, redoLight,
            eraserDark, eraserLight, cancelDark, cancelLight;

    public HwToolbar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        // The context must be a FiiNote activity, or this cast throws.
        this.activity = (FiiNote) context;

        setDrawingCacheEnabled(false);

        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(0x8033b5e5);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(AppConfig.density);
        this.strokePaint.setColor(0xffffffff);

    }

    /**
     * Linear search that returns null when no button has that id.
     */
    private ToolbarItem findButtonById(final int id)
    {
        for (final ToolbarItem b : this.buttons)
        {
            if (b.itemId == id) return b;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event)
    {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        if (action == MotionEvent.ACTION_DOWN)
        {
            for (int i = 0; i < this.buttons.size(); ++i)
            {
                // Hit testing uses the bounds from the last draw, which by then span whole cells.
                if (this.buttons.get(i).bounds.contains((int) x, (int) y))
                {
                    final int[] loc = new int[2];
                    getLocationInWindow(loc);
                    // The tooltip style follows the current page's darkness.
                    this.activity.editor.contentView.setDarkStyle(AppConfig.currentPage != null && AppConfig.currentPage.isDark());
                    if (this.buttons.get(i).title != null)
                        this.activity.editor.contentView.showAt(this.activity.editor, this.buttons
                                .get(i).title, loc[0] + this.buttons.get(i).bounds.centerX(),
                                loc[1], 0, 0);
                    else
                    {
                        // Colour buttons map itemId 6 to 9 onto colour indices 100 to 103, so id 7
                        // gives 101.
                        final int cindex = this.buttons.get(i).itemId + 100 - 6;
                        final int c = ColorUtil.toArgb(this.activity.brushPrefs.getColor(cindex));
                        this.activity.editor.contentView.textView.setTextColor(c);
                        // substring(2) drops the two alpha digits, so 0xFF3366CC shows as #3366CC.
                        this.activity.editor.contentView.showAt(this.activity.editor,
                                "#" + Integer.toHexString(c).substring(2).toUpperCase(),
                                loc[0] + this.buttons.get(i).bounds.centerX(), loc[1], 0, 0);
                    }
                    this.touchActive = true;
                    this.consumed = false;
                    this.selectedId = this.buttons.get(i).itemId;
                    // Only the touched cell is redrawn, to show the highlight.
                    invalidate(this.buttons.get(i).bounds.left, this.buttons.get(i).bounds.top,
                            (int) (this.buttons.get(i).bounds.right + 0.5f),
                            (int) (this.buttons.get(i).bounds.bottom + 0.5f));

                    // Only checked buttons, which here are the colour swatches, get a long-press
                    // message.
                    if (this.buttons.get(i).checked)
                        this.longPressHandler.sendMessageDelayed(
                                this.longPressHandler.obtainMessage(2), 520);

                    // Consuming the down keeps the rest of the gesture coming to this view.
                    return true;
                }
            }
        }

        // Once a gesture starts on a button, every event up to release is consumed.
        if (this.touchActive)
        {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                this.longPressHandler.removeMessages(2);
                this.touchActive = false;

                // A selectedId of 0 means the finger slid off the button, so release only ends the
                // gesture.
                if (this.selectedId > 0)
                {
                    this.activity.editor.contentView.dismissDelayed();

                    invalidate();

                    // The action runs only on a real ACTION_UP, never on cancel.
                    if (!this.consumed && action == MotionEvent.ACTION_UP)
                    {
                        if (this.selectedId == 1)
                        {
                            // Undo and redo first call clearPendingFlags, then step inkCache.
                            this.activity.editor.writeSession.writeArea.clearPendingFlags();
                            this.activity.editor.writeSession.writeArea.inkCache.undo();
                        }
                        else if (this.selectedId == 2)
                        {
                            this.activity.editor.writeSession.writeArea.clearPendingFlags();
                            this.activity.editor.writeSession.writeArea.inkCache.redo();
                        }
                        else if (this.selectedId == 3)
                        {
                            // The eraser toggles selection mode only when the ink engine holds
                            // something.
                            if (!this.activity.editor.writeSession.writeArea.inkEngine.isEmpty())
                            {
                                this.activity.editor.writeSession.writeArea.clearPendingFlags();
                                this.activity.editor.writeSession.writeArea
                                        .setSelectionActive(!this.activity.editor.writeSession.writeArea.getSelectionActive());
                            }
                        }
                        else if (this.selectedId == 4)
                        {
                            this.activity.editor.writeSession.writeArea.reset();
                        }
                        else if (this.selectedId == 5)
                        {
                            this.activity.editor.writeSession.writeArea.commit();
                        }
                        else
                        {
                            // A colour tap always leaves eraser mode. Tapping the current colour
                            // while not erasing just refreshes the buffer; otherwise it selects
                            // the colour and refreshes the menu toolbar for the page's darkness.
                            final boolean isErasing = this.activity.editor.writeSession.writeArea.getSelectionActive();
                            this.activity.editor.writeSession.writeArea.setSelectionActive(false);

                            final int cindex = this.selectedId + 100 - 6;

                            if (!isErasing && cindex == this.activity.brushPrefs.getColorIndex())
                                this.activity.editor.writeSession.writeArea.refreshBuffer();
                            else
                            {
                                this.activity.brushPrefs.setColorIndex(cindex);
                                this.activity.menuScroll
                                        .refreshToolbar(AppConfig.currentPage != null && AppConfig.currentPage.isDark());
                            }
                        }
                    }
                }
                return true;
            }
            else if (this.selectedId > 0)
            {
                // If the finger leaves the selected button, the long press is cancelled, that cell
                // is redrawn without the highlight, selectedId is cleared and the tooltip is
                // dismissed.
                final ToolbarItem b = findButtonById(this.selectedId);
                if (!b.bounds.contains((int) x, (int) y))
                {
                    this.longPressHandler.removeMessages(2);
                    invalidate(b.bounds.left, b.bounds.top, (int) (b.bounds.right + 0.5f),
                            (int) (b.bounds.bottom + 0.5f));
                    this.selectedId = 0;
                    this.activity.editor.contentView.dismissDelayed();
                    return true;
                }
            }
            return true;
        }
        // Touches that did not start on a button are left to other handlers.
        return false;
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        canvas.getClipBounds(this.clipBounds);

        // Nothing is built or drawn when the clip is empty.
        if (this.clipBounds.width() != 0 || this.clipBounds.height() != 0)
        {
            if (this.buttons.size() <= 0)
            {
                // The fourth swatch needs the shorter screen side to be at least 360 dp. At
                // density 2 that means 720 px.
                final float usedPixels = 360 * AppConfig.density;
                final int minSide = Math.min(AppConfig.screenWidth,
                        AppConfig.screenHeight);
                final Resources r = this.activity.getResources();

                this.undoDark = r.getDrawable(R.drawable.undo_b);
                this.undoLight = r.getDrawable(R.drawable.undo_w);
                this.buttons
                        .add(new ToolbarItem(1, this.undoDark, this.activity
                                .getString(R.string.undo), false));
                this.redoDark = r.getDrawable(R.drawable.redo_b);
                this.redoLight = r.getDrawable(R.drawable.redo_w);
                this.buttons
                        .add(new ToolbarItem(2, this.redoDark, this.activity
                                .getString(R.string.redo), false));
                this.eraserDark = r.getDrawable(R.drawable.e_knife_b);
                this.eraserLight = r.getDrawable(R.drawable.e_knife_w);
                this.buttons.add(new ToolbarItem(3, this.eraserDark, this.activity
                        .getString(R.string.eraser), false));

                this.buttons.add(new ToolbarItem(6, null, null, true));
                this.buttons.add(new ToolbarItem(7, null, null, true));
                this.buttons.add(new ToolbarItem(8, null, null, true));
                // A fourth color slot only fits on wide enough screens
                if (minSide >= usedPixels)
                {
                    this.buttons.add(new ToolbarItem(9, null, null, true));
                }

                AppConfig.get(null);

                this.cancelDark = r.getDrawable(R.drawable.delete2_b);
                this.cancelLight = r.getDrawable(R.drawable.delete2_w);
                this.buttons.add(new ToolbarItem(4, this.cancelDark, this.activity
                        .getString(android.R.string.cancel), false));
                this.buttons.add(new ToolbarItem(5, r.getDrawable(R.drawable.gou),
                        this.activity.getString(android.R.string.ok), false));
            }

            // Every button gets an equal share of the width; 720 px with 9 buttons gives 80 px
            // each.
            final int itemWidth = (int) (getWidth() / this.buttons.size() + 0.5f);
            // Icons and swatches are centred on the view's vertical middle.
            final int top = getHeight() / 2;
            final int currCindex = this.activity.brushPrefs.getColorIndex();
            final boolean isErasing = this.activity.editor.writeSession.writeArea.getSelectionActive();
            for (int i = 0; i < this.buttons.size(); ++i)
            {
                // The centre of cell i: with 80 px cells, cell 2 is centred at 200.
                final int centerX = (int) (i * itemWidth + itemWidth * 0.5f);

                // Icons are first drawn into a 16 dp square around the centre. These bounds are
                // replaced after drawing.
                this.buttons.get(i).bounds.set((int) (centerX - 8 * AppConfig.density), (int) (top - 8 * AppConfig.density),
                        (int) (centerX + 8 * AppConfig.density), (int) (top + 8 * AppConfig.density));

                Drawable d = this.buttons.get(i).icon;

                if (d != null)
                {
                    // The _w icons, which the pad's keys also take, are used when the pad takes
                    // the page colour (tintPad) and the page is not dark.
                    if (AppConfig.get(null).tintPad
                            && (AppConfig.currentPage == null || !AppConfig.currentPage.isDark()))
                    {
                        if (d == this.undoDark)
                            d = this.undoLight;
                        else if (d == this.redoDark)
                        {
                            d = this.redoLight;
                        }
                        else if (d == this.eraserDark)
                        {
                            d = this.eraserLight;
                        }
                        else if (d == this.cancelDark)
                        {
                            d = this.cancelLight;
                        }
                    }

                    d.setBounds(this.buttons.get(i).bounds);

                    // Undo is drawn at alpha 85 unless inkCache.hasCurrent(), and redo at alpha 85
                    // unless inkCache.canMove(). The alpha stays set on the shared drawable.
                    if (this.buttons.get(i).itemId == 1)
                        d.setAlpha(this.activity.editor.writeSession.writeArea.inkCache.hasCurrent() ? 255 : 85);
                    else if (this.buttons.get(i).itemId == 2)
                        d.setAlpha(this.activity.editor.writeSession.writeArea.inkCache.canMove() ? 255 : 85);
                    else if (this.buttons.get(i).itemId == 3)
                    {
                        // While selection mode is active, a 9 dp white ring marks the eraser.
                        if (isErasing)
                        {
                            canvas.drawCircle(centerX, top, 9 * AppConfig.density, this.strokePaint);
                        }
                    }

                    d.draw(canvas);
                }
                else
                {
                    // A swatch is a 7 dp filled circle in its colour. The current colour gets a 9
                    // dp white ring unless the eraser is active.
                    final int cindex = this.buttons.get(i).itemId + 100 - 6;
                    this.fillPaint.setColor(ColorUtil.toArgb(this.activity.brushPrefs.getColor(cindex)));
                    canvas.drawCircle(centerX, top, 7 * AppConfig.density, this.fillPaint);
                    if (!isErasing && currCindex == cindex)
                        canvas.drawCircle(centerX, top, 9 * AppConfig.density, this.strokePaint);
                }
                // Widens the bounds to the whole cell, full height, so hit testing and the
                // highlight cover the entire cell.
                this.buttons.get(i).bounds.set(i * itemWidth, top - getHeight() / 2, (i + 1)
                        * itemWidth, top + getHeight() / 2);
            }

            if (this.touchActive && this.selectedId > 0)
                canvas.drawRect(findButtonById(this.selectedId).bounds, this.highlightPaint);
        }
    }
}
