/*
 * Resizes the handwriting pad's write area while the user drags a handle, and saves the new size
 * into AppConfig when the drag ends. updateLayout rebuilds the height from the stored config, or
 * fills the parent in state 1. onTouch changes the height step by step by the finger's vertical
 * movement. Both paths move the close, drag and setting buttons so that each top margin equals the
 * write area height minus 18 dp. On release the height is stored at 0.71 scale, and the embed
 * ratio is rescaled and clamped. The panel's scroll detector is then told to update.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.util.AppConfig;

public final class HandleResizeListener implements View.OnTouchListener
{
    /**
     * Raw screen Y of the last handled event, so each delta is not affected by the view moving as
     * it resizes.
     */
    private int lastY;
    private final FiiNoteBase activity;
    private final HandwritingPad panel;

    public HandleResizeListener(final FiiNoteBase activity, final HandwritingPad panel)
    {
        this.activity = activity;
        this.panel = panel;
    }

    /**
     * Full-screen state 1 fills the parent; otherwise the height comes from the stored
     * writeAreaHeight divided by 0.71.
     */
    public final void updateLayout()
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.panel.writeArea
                .getLayoutParams();

        if (this.panel.state == 1)
        {
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            this.panel.writeArea.setLayoutParams(lp);
        }
        else
        {
            // writeAreaHeight is stored as 0.71 of the layout height; 355 px gives 500 px.
            lp.height = (int) (AppConfig.get(null).writeAreaHeight / 0.71f);
            this.panel.writeArea.setLayoutParams(lp);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.panel.closeButton
                    .getLayoutParams();
            // The buttons overlap the write area's bottom edge. For example, a 500 px area at
            // density 2 gives a top margin of 500 - 36 = 464 px.
            params.topMargin = (int) (lp.height - AppConfig.density * 18);
            this.panel.closeButton.setLayoutParams(params);
            params = (FrameLayout.LayoutParams) this.panel.drag2Button.getLayoutParams();
            params.topMargin = (int) (lp.height - AppConfig.density * 18);
            this.panel.drag2Button.setLayoutParams(params);
            params = (FrameLayout.LayoutParams) this.panel.settingButton.getLayoutParams();
            params.topMargin = (int) (lp.height - AppConfig.density * 18);
            this.panel.settingButton.setLayoutParams(params);
        }
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event)
    {
        final int action = event.getAction();
        final int rawY = (int) event.getRawY();

        if (action == MotionEvent.ACTION_DOWN)
        {
            this.lastY = rawY;
            // The drag button shows as pressed for the whole gesture, whichever view delivered the
            // touch.
            this.panel.drag2Button.setPressed(true);
        }

        if (action == MotionEvent.ACTION_MOVE)
        {
            // A positive dy means the finger moved down, which grows the area.
            int dy = rawY - this.lastY;
            if (dy != 0)
            {
                this.lastY = rawY;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.panel.writeArea
                        .getLayoutParams();
                if (dy < 0)
                {
                    // When shrinking, h is the room left above a floor of 45 dp scaled by 1/0.71.
                    // At density 2 and height 500 this is 500 - 126.76, so h = 373. A step that
                    // would use up all the room is cut to -h, and once h is 0 the event is
                    // consumed with no change.
                    final int h = (int) (lp.height - AppConfig.density * 45 / 0.71f);

                    if (h + dy <= 0)
                    {
                        if (h == 0)
                            return true;
                        else
                            dy = -h;
                    }
                }
                else
                {
                    // When growing, h is the room left under the panel height after 78 dp of
                    // chrome and the current height. A step is clamped to h in the same way.
                    final int h = (int) (this.panel.getPanelHeight() - AppConfig.density * (6 + 33 + 39) - lp.height);

                    if (h - dy <= 0)
                    {
                        if (h == 0)
                            return true;
                        else
                            dy = h;
                    }
                }
                lp.height += dy;
                this.panel.writeArea.setLayoutParams(lp);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.panel.closeButton
                        .getLayoutParams();
                params.topMargin = (int) (lp.height - AppConfig.density * 18);
                this.panel.closeButton.setLayoutParams(params);
                params = (FrameLayout.LayoutParams) this.panel.drag2Button.getLayoutParams();
                params.topMargin = (int) (lp.height - AppConfig.density * 18);
                this.panel.drag2Button.setLayoutParams(params);
                params = (FrameLayout.LayoutParams) this.panel.settingButton.getLayoutParams();
                params.topMargin = (int) (lp.height - AppConfig.density * 18);
                this.panel.settingButton.setLayoutParams(params);
            }
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            this.panel.drag2Button.setPressed(false);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.panel.writeArea
                    .getLayoutParams();

            // The absolute embed size in stored units before the resize. For example, a stored
            // height of 355 with ratio 0.5 gives 177.5.
            float oldEmbedRatio = AppConfig.get(null).writeAreaHeight * AppConfig.get(null).embedRatio;

            // Stores the height at 0.71 scale, the inverse of the division in updateLayout.
            AppConfig.setWriteAreaHeight((int) (lp.height * 0.71f));

            // Keeps the embed's absolute size: with a new stored height of 426, the ratio becomes
            // 177.5 / 426 ≈ 0.417.
            float ratio = oldEmbedRatio / AppConfig.get(null).writeAreaHeight;

            // The ratio is kept between minEmbedRatio and a value that leaves at least 45 dp below
            // it. Anything under 0.001 is saved as 0.
            if (ratio < AppConfig.minEmbedRatio)
                ratio = AppConfig.minEmbedRatio;
            if (ratio > 1.0f - AppConfig.density * 45 / AppConfig.get(null).writeAreaHeight)
                ratio = 1.0f - AppConfig.density * 45 / AppConfig.get(null).writeAreaHeight;
            AppConfig.setEmbedRatio(ratio < 0.001f ? 0 : ratio);

            // Resets the extra height to 18 for whichever of the two settings the activity's
            // unusedFlagD selects.
            if (this.activity.unusedFlagD)
                AppConfig.setFlaggedExtraHeight(18);
            else
                AppConfig.setNormalExtraHeight(18);

            // Has the panel's mScrollDetector update its layout after the new sizes are stored.
            this.panel.mScrollDetector.updateLayout();
        }

        // Every event is consumed, so the handle keeps receiving the move and up events of its
        // gesture.
        return true;
    }
}
