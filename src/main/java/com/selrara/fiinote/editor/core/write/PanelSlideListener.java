/*
 * Lets the user drag the pad overlay's top edge to resize the whole panel, and hides the pad when
 * it is dragged too low. updateLayout sets the overlay height from the stored write area height,
 * the stored extra height and fixed chrome, then has the handle resize listener lay out the write
 * area. During a drag the height follows the finger. On release, a height below the minimum either
 * hides the panel or starts the PanelSlideHandler animation, and a taller height is saved as extra
 * height in dp. Which of the two extra-height settings is read or written depends on
 * activity.unusedFlagD.
 */
package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.util.AppConfig;

public final class PanelSlideListener implements View.OnTouchListener
{
    final FiiNoteBase activity;
    private int lastY;
    final HandwritingPad panel;
    /**
     * Set once the pad is hidden mid-gesture, so the rest of that gesture is ignored until the
     * next down.
     */
    private boolean dragCancelled = false;
    /**
     * PanelSlideHandler reposts its own messages on this same handler.
     */
    Handler handler = new PanelSlideHandler(this);

    public PanelSlideListener(final FiiNoteBase activity, final HandwritingPad panel)
    {
        this.activity = activity;
        this.panel = panel;
    }

    public final void updateLayout()
    {
        ViewGroup.LayoutParams lp = this.panel.overlay.getLayoutParams();
        if (this.panel.state == 1)
        {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.panel.overlay.setLayoutParams(lp);
        }
        else
        {
            int height = this.activity.unusedFlagD ? AppConfig.get(null).flaggedExtraHeight
                    : AppConfig.get(null).normalExtraHeight;

            // With a stored height of 355, an extra of 18 and density 2, this gives 500 + 78 × 2 =
            // 656. An extra of 18 matches the 6 + 33 + 39 dp minimum used below.
            height = (int) (AppConfig.get(null).writeAreaHeight / 0.71f + (height + 6 + 33 + 21) * AppConfig.density);

            lp.height = height;
            this.panel.overlay.setLayoutParams(lp);
        }

        // The write area and its buttons are laid out after the overlay.
        this.panel.handleDragListener.updateLayout();
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event)
    {
        final int action = event.getAction();
        final int rawY = (int) event.getRawY();

        if (action == MotionEvent.ACTION_DOWN)
        {
            this.lastY = rawY;
            this.dragCancelled = false;
            v.setPressed(true);
        }

        if (!this.dragCancelled)
        {
            if (action == MotionEvent.ACTION_MOVE)
            {
                int dy = rawY - this.lastY;
                this.lastY = rawY;
                ViewGroup.LayoutParams lp = this.panel.overlay.getLayoutParams();
                // Moving the finger up gives a negative dy, so a dy of -20 makes the overlay 20 px
                // taller.
                lp.height = this.panel.overlay.getHeight() - dy;

                int minHeight = (int) (AppConfig.get(null).writeAreaHeight / 0.71f + (6 + 33 + 39) * AppConfig.density);

                // The panel hides below two thirds of the minimum, for example 437 px when the
                // minimum is 656.
                if (lp.height < minHeight * 2 / 3)
                {
                    this.panel.hide();
                    v.setPressed(false);
                    this.dragCancelled = true;
                }
                else
                {
                    // The height is capped 60 dp below the display height.
                    if (lp.height > this.activity.displayHeight - 60 * AppConfig.density)
                        lp.height = (int) (this.activity.displayHeight - 60 * AppConfig.density);

                    this.panel.overlay.setLayoutParams(lp);
                }
            }
            else if (action == MotionEvent.ACTION_UP)
            {
                v.setPressed(false);
                if (this.panel.isShowing())
                {
                    ViewGroup.LayoutParams lp = this.panel.overlay.getLayoutParams();

                    int minHeight = (int) (AppConfig.get(null).writeAreaHeight / 0.71f + (6 + 33 + 39) * AppConfig.density);
                    // On release, a height between two thirds of the minimum and the minimum
                    // animates back up and resets the extra height to 18.
                    if (lp.height < minHeight * 2 / 3)
                    {
                        this.panel.hide();
                        this.dragCancelled = true;
                    }
                    else if (lp.height < minHeight)
                    {
                        // Animate back up to the minimum height
                        this.handler.sendMessageDelayed(Message.obtain(this.handler, 1), 20);

                        if (this.activity.unusedFlagD)
                            AppConfig.setFlaggedExtraHeight(18);
                        else
                            AppConfig.setNormalExtraHeight(18);
                    }
                    else
                    {
                        // The extra in dp is (height - write area layout height) / density - 60.
                        // For example, 700 px with a 500 px area at density 2 gives 40, and values
                        // under 18 are stored as 18.
                        final int aveWordSize = (int) ((lp.height - AppConfig.get(null).writeAreaHeight / 0.71f) / AppConfig.density) - 6 - 33 - 21;

                        final int aveWordSize2 = 18;

                        if (aveWordSize >= aveWordSize2)
                        {
                            if (this.activity.unusedFlagD)
                                AppConfig.setFlaggedExtraHeight(aveWordSize);
                            else
                                AppConfig.setNormalExtraHeight(aveWordSize);
                            this.activity.editor.invalidate();
                        }
                        else
                        {
                            if (this.activity.unusedFlagD)
                                AppConfig.setFlaggedExtraHeight(aveWordSize2);
                            else
                                AppConfig.setNormalExtraHeight(aveWordSize2);
                            this.activity.editor.invalidate();
                        }
                    }
                }
            }
        }

        return true;
    }
}
