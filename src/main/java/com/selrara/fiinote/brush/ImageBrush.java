/*
 * Draws strokes by stamping a tinted brush bitmap, fetched from the shared BitmapCache, along
 * smoothed curves whose stamp size follows pressure. Live input calls isHitAt to start a stroke,
 * isInArea for each move and isInRegion for the end. Each of these extends the element's path,
 * points and bounds, and isInArea also stamps the new smoothed section. drawTextWithFlag redraws
 * stored strokes from their (x, y, pressure) triples, and drawStroke previews the brush from a
 * built-in point list. penState, lastX/lastY, pointX/pointY and width2 carry over between calls,
 * so one stroke's calls must come in order.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.TimedPath;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.stroke.CurveSmoother;
import com.selrara.fiinote.editor.stroke.PressureEstimator;
import com.selrara.fiinote.editor.stroke.StrokePoint;
import com.selrara.fiinote.util.CommonUtils;

public final class ImageBrush extends Brush implements StrokeAttributes
{
    /**
     * Reused for every stamp; drawStamp resets it with setScale before adding translation and
     * rotation.
     */
    private Matrix matrix = new Matrix();
    /**
     * The code reads x as the width and y, z as the position of the last evaluated point.
     */
    private StrokePoint penState = new StrokePoint();                // smoother output
    /**
     * Width reached at the last smoothed point; startStroke sets it from the first pressure and
     * getWidthOf scales it.
     */
    private float width2;
    protected float lastX; // last input position
    protected float lastY;
    private float pointX, pointY; // end of the last quadratic segment
    /**
     * Preview stroke built from template on the first drawStroke and reused after that.
     */
    private TimedPath cachedStroke;
    private CurveSmoother smoother = new CurveSmoother();
    private final int brushId;
    /**
     * Limits random stamp skipping in drawSegments: (1 - smoothing) * tail caps the skip chance,
     * so 0.8 with tail 1 skips at most 20 percent of stamps.
     */
    private float smoothing;
    private final Paint paint = new Paint();
    /**
     * Paint size from the constructor, used only to scale width2 in getWidthOf.
     */
    private float scale;
    /**
     * Flat (x, y, pressure) triples for 18 preview points; drawStroke multiplies the x and y
     * values by density in place.
     */
    private float[] template = {15,17,1,22.875f,21.25f,351,30.75f,23.375f,661,
        38.625f,25.5f,941,46.5f,25.5f,1171,54.375f,  25.5f,1561,62.25f,  23.375f,1901, 70.125f,  21.25f,2251,
        78f,  17f,2521,  78f,  17f,2871, 85.875f,  12.75f,2545, 93.75f,  10.625f,2206, 101.625f,  8.5f,1818, 109.5f,  8.5f,1571, 117.375f,  8.5f,1352,
        125.25f,  10.625f,1133,  133.125f,  12.75f,828,   141f,  17f,626
    };
    protected ImageBrush(int type, int drawableId, float spacing, float flowy, float kx, boolean jitter, float paintSize)
    {
        super(type, spacing, flowy, kx, 255, jitter, false, false,true,17);
        this.color=0xFFFFFFFF;
        this.brushId = drawableId;
        // Paint.ANTI_ALIAS_FLAG and Paint.FILTER_BITMAP_FLAG, so scaled stamps are smoothed.
        paint.setFlags(1 | 2);
        smoothing=0.8f;
        scale=paintSize;
    }
    /**
     * Stamps the bitmap along the straight line from (pointX, pointY) to (x1, y1), moving t from 0
     * to 1 while the stamp size moves from pressure toward pressure2. Returns the size of the last
     * stamp, or pressure2 when segments, the line length, is zero.
     */
    private float drawSegments(Bitmap bm,float segments, Canvas canvas, float pointX, float pointY, float pressure,
        float x1, float y1,float pressure2, float tail, float restWidth,int alpha)
    {
        if (segments != 0)
        {
            float step;
            // With fixed spacing, step is the fraction of the line between stamps, about 3 *
            // density pixels apart and tighter when tail is below 1. Density 2, length 30 and tail
            // 1 give step 0.2, so six stamps land at t = 0, 0.2, ..., 1.
            if (AppSettings.defaultSpacing >= 0)
            {
                step = AppSettings.density*3 / segments;
                if (tail < 1)
                    step /= tail;
            }
            else
            {
                // Spacing scales with the smaller of the two sizes and is floored so t still
                // advances.
                step = Math.min(pressure, pressure2) / 10 / tail / segments;
                if(step<0.001f)step=0.001f;
            }
            // The size change per stamp follows the size difference times step but is clamped to
            // 0.5 * density / tail either way.
            float pressStep = pressure2 > pressure
                ? Math.min(AppSettings.density*0.5f / tail, (pressure2 - pressure)*step)
                : Math.max(-AppSettings.density*0.5f / tail, (pressure2 - pressure)*step);
            // tr caps the chance of skipping a stamp, and fvsx grows that chance with the size and
            // shrinks it as the line's longer axis or step grows.
            float tr = (1-this.smoothing)* tail;
            float fvsx=tr/((Math.max(Math.abs(x1-pointX),Math.abs(y1-pointY)))*step)/20f;
            float t=0f;
            do {
                // Brush ids above 2 rotate stamps by 90 degrees on lines more vertical than
                // horizontal.
                if (random.nextFloat() < 1 - Math.min(fvsx* pressure, tr)) {
                    drawStamp(bm,canvas, pointX + (x1 - pointX) * t, pointY + (y1 - pointY) * t,pressure, restWidth, alpha, brushId>2&&Math.abs(x1-pointX)<Math.abs(y1-pointY)?90:0);
                }
                // t is clamped to 1 after an overshoot, so the last stamp always lands on the end
                // point before the method returns.
                if(t==1)
                    return pressure;
                t += step;
                if(t>1)
                    t = 1;
                pressure += pressStep;
            }
            while (true);
        }
        return pressure2;
    }
    /**
     * Resets positions and pen state for a new stroke. Pressure 0 keeps the raw width, and
     * pressures above 10000 are treated as 3333, as everywhere in this class.
     */
    private void startStroke(float x, float y, int pressure, long timestamp, float strokeWidth, int color, boolean pub)
    {
        pointX = x;
        lastX = x;
        pointY = y;
        lastY = y;
        if(pressure==0)
            width2 = strokeWidth;
        else
            width2 = PressureEstimator.adjustWidth(strokeWidth, pressure>10000?3333:pressure, pub, 0);

        penState.set(x, y, width2);
        // Seeding with the stroke timestamp makes stamp skipping repeat the same random sequence
        // whenever the stroke is drawn from its start.
        random.setSeed(timestamp);
        paint.setAlpha(color >> 24 & 0xFF);
    }
    /**
     * Draws one stamp, centred on (x, y) and scaled so its width equals radius. Small stamps fade:
     * a radius up to a third of restWidth gives alpha * (0.2 + radius / restWidth), and up to half
     * gives 0.3 + ratio. For restWidth 30 and radius 9 that is alpha * 0.5. Exceptions while
     * drawing are ignored, so the stroke goes on.
     */
    private void drawStamp(Bitmap bm,Canvas canvas, float x, float y, float radius, float restWidth, int alpha,int rotation)
    {
        try {
            if(bm!=null) {
                float scale = radius / bm.getWidth();
                matrix.setScale(scale, scale);
                if(radius*3<=restWidth)paint.setAlpha((int) (alpha * (0.2f+radius/restWidth)));
                else if(radius*2<=restWidth)paint.setAlpha((int) (alpha * (0.3f+radius/restWidth)));
                else paint.setAlpha(alpha);
                matrix.postTranslate(x-radius/2, y - bm.getHeight()*scale / 2);
                if(rotation!=0)
                matrix.postRotate(rotation,x,y);
                canvas.drawBitmap(bm, matrix, paint);
            }
        }catch(Throwable ex){

        }
    }
    /**
     * Feeds one input point through the smoother and stamps from the previous smoothed position to
     * the new one; always returns true.
     */
    private boolean drawSmoothedPoint(Bitmap bm, boolean isTip, Canvas canvas, float x, float y, int intensity, float strokeWidth, boolean pub, float tail, int alpha)
    {
        if (intensity > 10000)
            intensity = 3333;
        float oldX = penState.y;
        float oldY = penState.z;
        float adjWidth = PressureEstimator.adjustWidth(strokeWidth, intensity, pub, 0);
        // For the tip, the start width is first lowered to the new width if it is larger, and a
        // whole segment from the previous position seeds the smoother.
        if (isTip)
        {
            if (width2 > adjWidth)
                penState.x = width2 = adjWidth;
            smoother.addSegment(oldX, oldY, width2, x, y, adjWidth);
        }
        else
            smoother.addPoint(x, y, adjWidth);
        float lastPress = penState.x;
        smoother.evaluate(penState, 1);
        width2 = penState.x;
        float dx = penState.y - oldX;
        float dy = penState.z - oldY;
        float dxy = CommonUtils.hypotenuse(dx, dy);
        // Moves under one pixel are undone, so small steps add up until the distance from the last
        // drawn position reaches one.
        if (dxy >= 1)
            drawSegments(bm,dxy, canvas, oldX, oldY, lastPress, penState.y, penState.z, penState.x, tail, strokeWidth, alpha);
        else
        {
            penState.y = oldX;
            penState.z = oldY;
            penState.x = lastPress;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    public final Element createElement(int color, float[] points, float pointCount)
    {
        // Type 12 element whose color carries this brush's alpha; the width is scaled by density
        // and divided by pointCount, which drawStroke passes as 1.
        return new TimedPath(12, CommonUtils.withAlpha(alpha, color), this.width * AppSettings.density / pointCount, points, null);
    }

    @Override
    public final void applyConfig(int index, Context providerContext, BrushPrefs prefs)
    {
        // Color is reset to opaque white on each load; only opacity and size come from the
        // preferences.
        color = 0xFFFFFFFF;
        alpha = prefs.getOpacity(index, getAlpha());
        width = prefs.getPaintSize(index,getWidth());
        cachedKey = 0xFFFFFFFF;
    }

    @Override
    public final void drawStroke(Context providerContext, BrushRegistry registry, Canvas canvas, int halo, int alpha, int color, int startY, float strokeWidth, int endY, Path outline)
    {
        // The in-place density scaling must run only once, or the template coordinates would be
        // multiplied again on every call.
        if (cachedStroke == null)
        { // construct first time only, then reuse
            int len = template.length;
            for (int i = 0; i < len; ++i)
                if (i % 3 != 2)
                    template[i] *= AppSettings.density;
            cachedStroke = (TimedPath)createElement( color, template, 1);
            cachedStroke.strokeWidth = strokeWidth;
            cachedStroke.pointCount = len;
            // Brush id in bits 44 and up with zeros below, so drawTextWithFlag keeps the preview
            // on this brush and every preview uses the same random seed.
            cachedStroke.timestamp = (long)brushId << 44;
        }
        else
        {
            cachedStroke.color = color;
            cachedStroke.strokeWidth = strokeWidth;
        }
        float prevSmooth=smoothing;
        // The lower smoothing raises the skip cap to 0.4 at alphaScale 1 for the preview; the
        // previous value is restored afterwards.
        smoothing=0.6f;
        drawTextWithFlag(providerContext, registry, canvas, cachedStroke, outline, 1, null, null, false, 1,false);
        smoothing=prevSmooth;
    }

    /**
     * Redraws a stored stroke from its (x, y, pressure) triples. It goes backwards from an
     * extended end for strokes with a tail, or forwards through the same steps as live input.
     * alphaScale is passed to drawSegments as its tail factor.
     */
    @Override
    public final void drawTextWithFlag(Context providerContext, BrushRegistry registry, Canvas canvas, Element element, Path outline, float alphaScale,
        String extraParam, String extraParam2, boolean boolParam1, int intParam1, boolean boolParam2)
    {
        TimedPath polyPath = (TimedPath)element;
        if (polyPath.pointCount < 3)
            return;
        // Brush id stored by isHitAt or drawStroke in bits 44 and up.
        int index = (int)(polyPath.timestamp >> 44);
        // strokes recorded by another image brush are drawn by that brush
        if(index!= brushId&&index-1+21<=26){
            Brush brush;
            // Id 0 goes to highlightTool and other ids to tools[id + 19], so 3 goes to tools[22];
            // ids above 6 fail the test above and are drawn here.
            if(index==0)
                brush=registry.highlightTool;
            else
                brush = registry.tools[index-1+21-1];
            brush.drawTextWithFlag(providerContext,registry,canvas,element,outline,alphaScale,extraParam,extraParam2,boolParam1,intParam1,boolParam2);
            return;
        }
        boolean inProgress = false;
        float tmpStartX = polyPath.points[polyPath.pointCount - 3];
        float tmpStartY = polyPath.points[polyPath.pointCount - 2];
        float tmpE=0,tmpS=0;
        // With two or more points, drawing starts from the midpoint of the last two points.
        if(polyPath.pointCount>=2*3){
            penState.y=tmpE=(polyPath.points[polyPath.pointCount-2*3]+polyPath.points[polyPath.pointCount-3])/2.0f;
            penState.z=tmpS=(polyPath.points[polyPath.pointCount-2*3+1]+polyPath.points[polyPath.pointCount-2])/2.0f;
        }
        synchronized (BitmapCache.INSTANCE) {
            Bitmap bm = BitmapCache.INSTANCE.getBitmap(brushId, polyPath.color);
            if(bm==null)return;
            // The tail path needs an unfilled stroke of at least three points, a non-zero
            // brushType used as the tail length, a last point apart from that midpoint, and minZ
            // set to neither 0 nor Float.MAX_VALUE. It draws the tail first, then walks the points
            // backwards.
            if (!polyPath.filled&&polyPath.pointCount>=3*3&&polyPath.brushType!=0&&(tmpStartX!=tmpE||tmpStartY!=tmpS)&&polyPath.minZ!=0&&polyPath.minZ!=Float.MAX_VALUE)
            {
                int i;
                float tangent;
                float prevPressure=polyPath.points[polyPath.pointCount - 4];
                prevPressure=prevPressure>10000?3333:prevPressure;
                // Pushes the last point away from the midpoint by brushType * density along the
                // same line, stepping y for vertical or steep directions and x otherwise. For
                // midpoint (0, 0), last (10, 5), brushType 2 and density 2, the slope is 0.5, so x
                // becomes 14 and y becomes 7.
                if(Math.abs(tmpStartX - tmpE)<1)
                {
                    if(tmpStartY > tmpS)
                        tmpStartY += polyPath.brushType * AppSettings.density;
                    else
                        tmpStartY -= polyPath.brushType * AppSettings.density;
                }
                else if((tangent = (tmpStartY - tmpS) / (tmpStartX - tmpE)) > 1 || tangent < -1)
                {
                    if(tmpStartY > tmpS)
                        tmpStartY += polyPath.brushType * AppSettings.density;
                    else
                        tmpStartY -= polyPath.brushType * AppSettings.density;
                    tmpStartX = (tmpStartY - tmpS) / tangent + tmpE;
                }
                else
                {
                    if(tmpStartX > tmpE)
                        tmpStartX += polyPath.brushType * AppSettings.density;
                    else
                        tmpStartX -= polyPath.brushType * AppSettings.density;
                    tmpStartY = tangent * (tmpStartX - tmpE) + tmpS;
                }
                float dt=CommonUtils.hypotenuse(tmpStartX - tmpE, tmpStartY - tmpS);
                // The tail start width is 0.4 times the width at the smallest pressure, but at
                // least 0.75 * density; the smoother is seeded from the last point back to the one
                // before it.
                float tr = Math.max(0.4f * PressureEstimator.adjustWidth(polyPath.strokeWidth,polyPath.minZ, false, 0),0.75f*AppSettings.density);
                smoother.addSegment(polyPath.points[polyPath.pointCount-3], polyPath.points[polyPath.pointCount-2], tr,polyPath.points[polyPath.pointCount-2*3],polyPath.points[polyPath.pointCount-2*3+1],  PressureEstimator.adjustWidth(polyPath.strokeWidth,prevPressure, false, 0));
                smoother.evaluate(penState, 1);
                float restWidth=penState.x;
                // The tail tapers from the smoothed width to a third of it at the extended end.
                drawSegments(bm,dt, canvas, tmpE, tmpS, restWidth, tmpStartX, tmpStartY, restWidth / 3, alphaScale, polyPath.strokeWidth,polyPath.getAlpha());
                // keeps the widened tail until the width falls below 1.8 times the current width
                boolean angle=true;
                // Walks from the third-to-last triple down to index 0. Sub-pixel moves are undone
                // as in drawSmoothedPoint, and restWidth carries each reached width into the next
                // segment.
                for (i = polyPath.pointCount - 3 * 3; i >= 0; i -= 3)
                {
                    float curX = polyPath.points[i ];
                    float curY=polyPath.points[i + 1];
                    float pressure = polyPath.points[i+2];
                    if(pressure>10000)pressure=3333;

                    float adjw=angle?PressureEstimator.adjustWidth(polyPath.strokeWidth,pressure, false, 0):PressureEstimator.adjustWidth(polyPath.strokeWidth,pressure, false, 0);
                    if(angle&&adjw<1.8f*restWidth){
                        angle=false;
                        adjw=PressureEstimator.adjustWidth(polyPath.strokeWidth,pressure, false, 0);
                    }
                    smoother.addPoint(curX, curY, adjw);
                    float lastPress = penState.x;
                    smoother.evaluate(penState, 1);
                    float dx = penState.y - tmpE;
                    float dy = penState.z - tmpS;
                    float dist = CommonUtils.hypotenuse(dx, dy);
                    if (dist >= 1)
                    {
                        drawSegments(bm, dist, canvas, tmpE, tmpS, restWidth, penState.y, penState.z, penState.x, alphaScale, polyPath.strokeWidth,polyPath.getAlpha());
                        tmpE = penState.y;
                        tmpS = penState.z;
                    }
                    else
                    {
                        penState.y = tmpE;
                        penState.z = tmpS;
                        penState.x = lastPress;
                    }
                    restWidth = penState.x;
                }
                // Closes the gap to the first point at a constant size if the smoother stopped
                // short of it.
                float curX = polyPath.points[0];
                float curY = polyPath.points[1];
                if(curX != penState.y || curY != penState.z)
                {
                dt=CommonUtils.hypotenuse(curX - penState.y, curY - penState.z);
                drawSegments(bm,dt, canvas, penState.y, penState.z, restWidth, curX, curY, restWidth, alphaScale, penState.x,polyPath.getAlpha());
                }
            }else {
                // Clearing brushType makes later redraws of this element take this forward path as
                // well.
                if (!polyPath.filled) {
                    polyPath.brushType = 0;
                }
                boolean tip = false;
                // The first triple starts the stroke, and only the second is drawn as the tip.
                // Pressures are rounded to int, and a trailing incomplete triple is skipped.
                for (int i = 0; i < polyPath.pointCount; i += 3) {
                    if (i + 2 >= polyPath.pointCount)
                        break;
                    if (inProgress) {
                        drawSmoothedPoint(bm, tip, canvas, polyPath.points[i], polyPath.points[i + 1], (int) (polyPath.points[i + 2] + 0.5f), polyPath.strokeWidth, polyPath.filled, alphaScale, polyPath.getAlpha());
                        tip = false;
                    } else {
                        startStroke(polyPath.points[i], polyPath.points[i + 1], (int) (polyPath.points[i + 2] + 0.5f), polyPath.timestamp, polyPath.strokeWidth, polyPath.color, polyPath.filled);
                        inProgress = true;
                        tip = true;
                    }
                }
                if (inProgress) {
                    int spread = polyPath.brushType;
                    float strokeWidth = polyPath.strokeWidth;
                    // tip is still set only when a single point was read, which is drawn as two
                    // full-size stamps.
                    if (tip) {
                        // single-point stroke
                        drawStamp(bm,canvas, lastX, lastY, strokeWidth, strokeWidth, polyPath.getAlpha(),0);
                        drawStamp(bm,canvas, lastX, lastY, strokeWidth, strokeWidth, polyPath.getAlpha(),0);
                    } else {
                        float adjw = width2;
                        float oldX = penState.y;
                        float oldY = penState.z;
                        // Finishes from the last smoothed position to the last input point. If the
                        // width is above 1.2 * density / alphaScale (2.4 px at density 2 and
                        // alphaScale 1) and brushType is positive, the end is extended as in the
                        // tail path and the size tapers to a third. Otherwise the size stays
                        // constant.
                        if (lastX != oldX || lastY != oldY) {
                            if (adjw > 1.2 * AppSettings.density / alphaScale && spread > 0)
                            {   float tangent;
                                if(Math.abs(lastX - oldX)<1)
                                {
                                    if(lastY > oldY)
                                        lastY += spread * AppSettings.density;
                                    else
                                        lastY -= spread * AppSettings.density;
                                }
                                else if((tangent = (lastY - oldY) / (lastX - oldX)) > 1 || tangent < -1)
                                {
                                    if(lastY > oldY)
                                        lastY += spread * AppSettings.density;
                                    else
                                        lastY -= spread * AppSettings.density;
                                    lastX = (lastY - oldY) / tangent + oldX;
                                }
                                else
                                {
                                    if(lastX > oldX)
                                        lastX += spread * AppSettings.density;
                                    else
                                        lastX -= spread * AppSettings.density;
                                    lastY = tangent * (lastX - oldX) + oldY;
                                }
                                float dx = lastX - oldX;
                                float dy = lastY - oldY;
                                float dxy = CommonUtils.hypotenuse(dx, dy);
                                drawSegments(bm,dxy, canvas, oldX, oldY, adjw, lastX, lastY, adjw / 3, alphaScale, strokeWidth,polyPath.getAlpha());
                            }
                            else
                            {
                                float dxy = CommonUtils.hypotenuse(lastX - oldX, lastY - oldY);
                                drawSegments(bm,dxy, canvas, oldX, oldY, adjw, lastX, lastY, adjw, alphaScale, strokeWidth,polyPath.getAlpha());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills four values: the last input point, then the end of the last quadratic segment.
     */
    @Override
    public final void writeBounds(float[] bounds)
    {
        bounds[0] = lastX;
        bounds[1] = lastY;
        bounds[2] = pointX;
        bounds[3] = pointY;
    }

    /**
     * Begins a stroke at the touch point and always returns true. It ORs the brush id, shifted
     * left by 44, into the current time in milliseconds, then records the first point and resets
     * the drawing state.
     */
    @Override
    public final boolean isHitAt(Element element, float x, float y, int pressure, float outline)
    {
        TimedPath data = (TimedPath)element;
        data.timestamp = System.currentTimeMillis()|((long)brushId) << 44;
        data.path.moveTo(x, y);
        data.addPoint(x, y, pressure);
        startStroke(x, y, pressure, data.timestamp, data.strokeWidth, data.color, data.filled);
        return true;
    }

    /**
     * Adds a straight line to (x, y), shifted by half the stroke width on both axes when alpha is
     * true. It grows the bounds to cover that point and the last smoothed position, padded by half
     * of getSize rounded, and always returns true.
     */
    @Override
    public final boolean isInRegion(Element element, boolean alpha, float x, float y)
    {
        TimedPath data = (TimedPath)element;
        if(alpha)
        {
            x += data.strokeWidth / 2;
            y += data.strokeWidth / 2;
        }
        data.path.lineTo(x, y);
        int size = (int)(getSize(data) / 2 + 0.5f);
        float left = Math.min(x, penState.y);
        float right = Math.max(x, penState.y);
        float top = Math.min(y, penState.z);
        float bottom = Math.max(y, penState.z);
        // A right edge of -Float.MAX_VALUE marks empty bounds, which are set rather than unioned.
        if(data.bounds.right == -3.4028235E+38F)
            data.bounds.set(left - size, top - size, right + size, bottom + size);
        else
            data.bounds.union(left-size, top-size, right + size, bottom + size);
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Handles one move: adds a quadratic from the previous input point, used as control, to the
     * midpoint toward (x, y), grows the bounds and dirtyRect, then stamps the smoothed point. With
     * disableFreehand set, moves under one density unit on both axes are dropped and return false;
     * the same flag is passed on as the tip flag.
     */
    @Override
    public final boolean isInArea(Element element, boolean disableFreehand, float x, float y, int pressure, Rect dirtyRect, Canvas canvas, Path path, float paintScale)
    {   float oldX, oldY;
        if (disableFreehand && Math.abs(lastX - x) < 1 * AppSettings.density && Math.abs(lastY - y) < 1 * AppSettings.density)
            return false;
        float newX = (lastX + x) / 2;
        float newY = (lastY + y) / 2;
        TimedPath data = (TimedPath)element;
        data.path.quadTo(lastX, lastY, newX, newY);
        data.addPoint(x, y, pressure);
        oldX = Math.min(lastX, newX);
        float right = Math.max(lastX, newX);
        oldY = Math.min(lastY, newY);
        float bottom = Math.max(lastY, newY);
        // While the bounds or dirtyRect are still empty (dirtyRect.right at Integer.MIN_VALUE),
        // the box also takes in the smoothed pen position, so the first stamps are covered.
        if(data.bounds.right == -3.4028235E+38F || dirtyRect.right == 0x80000000)
        {
        if(oldX >= penState.y)
            oldX = penState.y;
        if(right <= penState.y)
            right = penState.y;
        if(oldY >= penState.z)
            oldY = penState.z;
        if(bottom <= penState.z)
            bottom = penState.z;}
        // Padding is half of getSize, rounded: stroke width 10 gives 11 * 1.37 = 15.07, so the
        // padding is 8.
        int size = (int)(getSize(data) / 2 + 0.5f);
        if(data.bounds.right == -3.4028235E+38F)
            data.bounds.set(oldX - size, oldY - size, right + size, bottom + size);
        else
            data.bounds.union(oldX-size, oldY-size, right + size, bottom + size);
        if(dirtyRect.right == 0x80000000)
            dirtyRect.set((int)(oldX - size), (int)(oldY - size), (int)(right + size), (int)(bottom + size));
        else
            dirtyRect.union((int)(oldX - size), (int)(oldY - size), (int)(right + size), (int)(bottom + size));
        Bitmap bm;
        // Lookup and stamping share one lock, and the cache recycles bitmaps only inside getBitmap
        // under that lock, so this bitmap cannot be recycled mid-draw.
        synchronized (BitmapCache.INSTANCE) {
            bm = BitmapCache.INSTANCE.getBitmap(brushId, data.color);
            drawSmoothedPoint(bm,disableFreehand, canvas, x, y, pressure, ((TimedPath) element).strokeWidth, ((TimedPath) element).filled, paintScale, ((TimedPath) element).getAlpha());
        }
        // The next quadratic starts from this midpoint, which writeBounds also reports.
        pointY=newY;
        pointX=newX;
        return true;
    }

    @Override
    public final float getSize(Element element)
    {
        // Stroke width plus one, times 1.37; the bounds and dirty area are padded by half of it.
        return (((TimedPath)element).strokeWidth + 1)*1.37f;
    }

    @Override
    public final void attach(Element target)
    {
        BrushRegistry.DEFAULT_INSTANCE.compositeTool.attach(target);
    }

    @Override
    public final int getColorOf(Element target)
    {
        return((TimedPath)target).color;
    }

    @Override
    public final float getWidthOf(Element target) {
        // Last smoothed width times the paint size; the target is not read.
        return width2*scale;
    }
}
