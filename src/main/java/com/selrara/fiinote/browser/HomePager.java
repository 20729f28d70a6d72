/*
 * A ViewPager that fills its background with a solid colour, draws its pages and then paints page
 * indicator dots on top. The dots are offset by getScrollX, so they stay fixed on screen while the
 * pages slide. circleColors persists between draws, so the highlighted dot changes only when the
 * scroll offset comes near a page boundary.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public class HomePager extends ViewPager {
    /**
     * Dot colours kept across frames. Entries are rewritten only when scrollX is within diaLength
     * of page 0 or of one page width.
     */
    int[] circleColors = new int[3];

    public HomePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps two pages on each side of the current one attached.
        setOffscreenPageLimit(2);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getWidth() == 0) return;
        canvas.drawColor(-2565928);
        super.draw(canvas);
        if (!(getContext() instanceof HomeActivity)) {
            return;
        }
        float[] circleDiffs = new float[3];
        int diaLength = (int) (5.0f * AppSettings.density);
        int scrollX = getScrollX();
        // Beyond 1.3 page widths no dots are drawn; for example, on a 1000 px wide pager, any
        // scrollX above 1300 hides them.
        if (scrollX > ((float) getWidth()) * 1.3f) {
            return;
        }
        // Within diaLength either side of one page width, the middle dot is highlighted. With
        // density 2, diaLength is 10, so on a 1000 px pager any scrollX from 991 to 1009
        // qualifies.
        if (scrollX > getWidth() - diaLength) {
            if (scrollX < getWidth() + diaLength) {
                circleColors[0] = -8355712;
                circleColors[1] = -16738676;
                circleColors[2] = -8355712;
                circleDiffs[1] = 0.0f;
            }
        } else if (scrollX < diaLength) {
            circleColors[0] = -16738676;
            circleColors[1] = -8355712;
            circleColors[2] = -8355712;
            circleDiffs[0] = 0.0f;
        }
        // page indicator dots
        float radius = 1.8f * AppSettings.density;
        // The dot row sits 32 dp above the bottom edge, then moves down by the radius plus 4 dp.
        float cy = (((float) getHeight()) - (32.0f * AppSettings.density)) + radius + (AppSettings.density * 4.0f);
        float gap = 20.0f * AppSettings.density;
        int i;
        if (getContext() instanceof HomeActivity) {
            // Adding scrollX converts the position to content coordinates. Starting one gap left
            // of centre centres the three dots, which are spaced one gap apart.
            float cx = ((float) scrollX) + (((float) (getWidth() / 2)) - gap);
            for (i = 0; i < 3; i++) {
                Paints.solidFillPaint.setColor(circleColors[i]);
                canvas.drawCircle((((float) i) * gap) + cx, cy, radius + circleDiffs[i], Paints.solidFillPaint);
            }
            return;
        }
        float cx = ((float) scrollX) + (((float) (getWidth() / 2)) - (gap / 2.0f));
        for (i = 0; i < 2; i++) {
            Paints.solidFillPaint.setColor(circleColors[i]);
            canvas.drawCircle((((float) i) * gap) + cx, cy, radius + circleDiffs[i], Paints.solidFillPaint);
        }
    }

    @Override
    public boolean isOpaque() {
        // Reported opaque because draw fills the canvas with a solid colour before drawing the
        // pages.
        return true;
    }
}
