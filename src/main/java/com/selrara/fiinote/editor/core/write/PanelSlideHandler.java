/*
 * Animates the pad's overlay back up after a short release. Each message 1 grows the height by 30
 * dp and reposts itself 20 ms later until the minimum is reached, where the height is clamped and
 * the editor redrawn.
 */
package com.selrara.fiinote.editor.core.write;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.selrara.fiinote.util.AppConfig;

final class PanelSlideHandler extends Handler
{
    final PanelSlideListener owner;

    PanelSlideHandler(final PanelSlideListener owner)
    {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        // The animation stops if the panel is hidden or the activity is finishing.
        if (msg.what == 1 && this.owner.panel.isShowing() && !this.owner.activity.isFinishing())
        {
            ViewGroup.LayoutParams lp = this.owner.panel.overlay.getLayoutParams();
            // For example, 500 px plus 156 px at density 2 gives 656, so a 500 px overlay steps
            // 560, 620, then clamps at 656.
            int minHeight = (int) (AppConfig.get(null).writeAreaHeight / 0.71f + (6 + 33 + 39) * AppConfig.density);
            lp.height += 30 * AppConfig.density;
            if (lp.height < minHeight)
                this.owner.handler.sendMessageDelayed(Message.obtain(this.owner.handler, 1), 20);
            else
            {
                lp.height = minHeight;
                this.owner.activity.editor.invalidate();
            }
            this.owner.panel.overlay.setLayoutParams(lp);
        }
    }
}
