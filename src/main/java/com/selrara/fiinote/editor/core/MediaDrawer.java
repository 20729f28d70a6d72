/*
 * Decodes, plays, pauses and draws one animated image at a time for the current note; the image
 * belongs either to a drawing element or to a text attachment. decodeImage gives an
 * AnimatedImageDrawable on API 28 and above, a Movie below that, or null. startMedia stores the
 * result and its owner in the note's bitmapHolder, animatedImage and playback fields. toggleMedia
 * pauses, resumes or starts an item, and drawItem draws the current frame over the editor and
 * schedules the next redraw while the image plays.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.RectF;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;

import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.ItemRenderer;

import java.io.File;

public final class MediaDrawer
{
    private Editor editor;

    public MediaDrawer(Editor editor)
    {
        this.editor = editor;
    }

    public static ItemRenderer sharedItem;

    /**
     * Any decode failure yields null. On API 28 and above a still image is dropped: a
     * BitmapDrawable's bitmap is recycled and null is returned. Below 28, whatever
     * Movie.decodeFile returns is passed on.
     */
    public static Object decodeImage(File file)
    {
        Object image = null;
        if (Build.VERSION.SDK_INT >= 28)
        {
            ImageDecoder.Source source = ImageDecoder.createSource(file);
            try
            {
                image = ImageDecoder.decodeDrawable(source, new DownsampleListener());
            }
            catch (Throwable ignored)
            {
            }
            if(image != null) {
                // Animated drawables are set to loop forever and are started here, so drawing only
                // has to show the current frame.
                if (image instanceof AnimatedImageDrawable) {
                    ((AnimatedImageDrawable) image).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
                    ((AnimatedImageDrawable) image).start();
                }
                else {
                    // only animated images are kept
                    if(image instanceof BitmapDrawable){
                        ((BitmapDrawable) image).getBitmap().recycle();
                    }
                    image =null;
                }
            }
        }
        else
        {
            try
            {
                image = Movie.decodeFile(file.getAbsolutePath());
            }
            catch (Throwable ignored)
            {
            }
        }
        return image;
    }

    /**
     * Draws the frame at dstRect's top-left corner and then restores the canvas. A drawable is
     * scaled by width alone, so its height follows its aspect ratio. A Movie is fitted inside the
     * rect by the smaller of the two ratios. A drawable with zero width draws nothing.
     */
    public static void drawAnimatedMedia(Canvas canvas, Object image, RectF dstRect, long movieTime)
    {
        if (image == null) return;
        canvas.save();
        canvas.translate(dstRect.left, dstRect.top);
        if (Build.VERSION.SDK_INT >= 28 && image instanceof AnimatedImageDrawable)
        {
            int iw = ((AnimatedImageDrawable) image).getIntrinsicWidth();
            if (iw > 0)
            {
                int ih = ((AnimatedImageDrawable) image).getIntrinsicHeight();
                float scale = dstRect.width() / iw;
                canvas.scale(scale, scale);
                ((AnimatedImageDrawable) image).setBounds(0, 0, iw, ih);
                ((AnimatedImageDrawable) image).draw(canvas);
            }
        }
        else if (image instanceof Movie)
        {
            int duration = ((Movie) image).duration();
            // A zero duration becomes 1000 ms so the modulo cannot divide by zero. For example, a
            // 1200 ms movie at movieTime 3000 shows its frame at 600 ms.
            if (duration == 0)
                duration = 1000;
            int mw = ((Movie) image).width();
            int mh = ((Movie) image).height();
            float scale = Math.min(dstRect.width() / mw, dstRect.height() / mh);
            canvas.scale(scale, scale);
            ((Movie) image).setTime((int) (movieTime % duration));
            ((Movie) image).draw(canvas, 0, 0);
        }
        canvas.restore();
    }

    /**
     * Only a drawable has running state to stop; a Movie advances only through setTime.
     */
    public static void stopMedia(Object image)
    {
        if (image == null)
            return;
        if (Build.VERSION.SDK_INT >= 28 && image instanceof AnimatedImageDrawable)
        {
            ((AnimatedImageDrawable) image).stop();
        }
    }

    /**
     * Returns false when there is no note, the item is null, or the item is already held, since
     * toggleMedia handles the held case. On success the item becomes bitmapHolder. A drawable is
     * marked running, and a Movie gets movieTime set to now, a positive start time that means it
     * is playing.
     */
    public static boolean startMedia(ItemRenderer select)
    {
        if (AppSettings.currentNote == null)
            return false;
        if (select == null || AppSettings.currentNote.bitmapHolder == select)
            return false;
        File file = select.getFile(AppSettings.currentNote);
        Object image = decodeImage(file);
        if (image == null)
            return false;
        if (Build.VERSION.SDK_INT >= 28 && image instanceof AnimatedImageDrawable)
        {
            NoteDocument note = AppSettings.currentNote;
            note.bitmapHolder = select;
            note.animatedImage = image;
            note.animationRunning = true;
            return true;
        }
        else if (image instanceof Movie)
        {
            NoteDocument note = AppSettings.currentNote;
            long now = System.currentTimeMillis();
            note.bitmapHolder = select;
            note.animatedImage = image;
            note.movieTime = now;
            return true;
        }
        return false;
    }

    /**
     * Pauses or resumes when select is the held item, and otherwise tries to start it. Returns
     * true in the first case or when a start succeeds. A null select while nothing is held also
     * matches and returns true with no change.
     */
    public final boolean toggleMedia(ItemRenderer select)
    {
        if (AppSettings.currentNote == null)
            return false;
        if (select == AppSettings.currentNote.bitmapHolder)
        {
            NoteDocument note = AppSettings.currentNote;
            if (Build.VERSION.SDK_INT >= 28 && note.animatedImage instanceof AnimatedImageDrawable)
            {
                if (note.animationRunning)
                {
                    ((AnimatedImageDrawable) note.animatedImage).stop();
                    note.animationRunning = false;
                }
                else
                {
                    ((AnimatedImageDrawable) note.animatedImage).start();
                    note.animationRunning = true;
                    // The redraw restarts drawItem's frame loop, which only reposts itself while
                    // the animation runs.
                    editor.invalidate();
                }
            }
            else if (note.animatedImage instanceof Movie)
            {
                // a negative movieTime holds the elapsed time of a paused movie
                if (note.movieTime > 0)
                {
                    // Pause: movieTime becomes start minus now, the negated elapsed time. A movie
                    // started at 10000 and paused at 13000 holds -3000.
                    note.movieTime -= System.currentTimeMillis();
                }
                else
                {
                    // Resume: now minus the elapsed time becomes the new start. Resuming at 20000
                    // gives 17000, so playback continues from 3000 ms.
                    note.movieTime += System.currentTimeMillis();
                    editor.invalidate();
                }
            }
            return true;
        }
        // Only text attachments, and image elements with a source and non-zero width and height,
        // can be started; anything else returns false.
        if (select instanceof AttachmentSpan || (select instanceof ImageElement && (((ImageElement) select).source != null) && (((ImageElement) select).width != 0)
                && (((ImageElement) select).height != 0)))
        {
            if (select.canHandle(AppSettings.currentNote) && MediaDrawer.startMedia(select))
            {
                editor.renderer.refreshCanvas();
                return true;
            }
        }
        return false;
    }

    /**
     * Scratch matrix and value array, created together on first use and shared by every drawItem
     * call on every instance.
     */
    private static float[] matrixValues;

    private static Matrix transformMatrix;

    /**
     * Draws the held item's current frame using the given scroll offset and zoom. It returns
     * without drawing when nothing is held, when the host's ElementLayer reports the image element
     * active, when the cursor position is 2 or 3, or when the clip is empty. A held item that is
     * no longer in the document or text is released.
     */
    public final void drawItem(Canvas canvas, int dx, int dy, float zoom)
    {
        if (AppSettings.currentNote == null)
            return;
        if (AppSettings.currentNote.bitmapHolder == null)
            return;
        if (editor.host instanceof FiiNoteBase && AppSettings.currentNote.bitmapHolder instanceof ImageElement && ElementLayer.isActive(((FiiNoteBase) editor.host), (ImageElement) AppSettings.currentNote.bitmapHolder))
            return;
        if (editor.host.getCursorPosition() == 2 || editor.host.getCursorPosition() == 3)
            return;
        // Besides rejecting an empty clip, this fills Paints.bounds, which the attachment branch
        // later tests against.
        if (!canvas.getClipBounds(Paints.bounds))
            return;
        // While the editor animates, zooms or scrolls, the frame is still drawn but no next redraw
        // is posted.
        boolean animationStopped = editor.isAnimating || editor.isZooming || !editor.mScroller.isFinished();
        if (AppSettings.currentNote.bitmapHolder instanceof ImageElement)
        {
            if (!(AppSettings.currentNote.document.contains((ImageElement) AppSettings.currentNote.bitmapHolder)))
            {
                AppSettings.currentNote.releaseImage();
                return;
            }
            float l = ((ImageElement) AppSettings.currentNote.bitmapHolder).points[0];
            float t = ((ImageElement) AppSettings.currentNote.bitmapHolder).points[1];
            float r = ((ImageElement) AppSettings.currentNote.bitmapHolder).points[2];
            float b = ((ImageElement) AppSettings.currentNote.bitmapHolder).points[3];
            // Corners may be stored in either order, so they are sorted into left <= right and top
            // <= bottom.
            if (l > r)
            {
                float temp = l;
                l = r;
                r = temp;
            }
            if (t > b)
            {
                float temp = t;
                t = b;
                b = temp;
            }
            float elementWidth = r - l;
            float elementHeight = b - t;
            if (transformMatrix == null)
            {
                transformMatrix = new Matrix();
                matrixValues = new float[9];
            }
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(zoom, zoom);

            // The canvas's full matrix after offset and zoom is combined with the element's own
            // matrix, which applies first to element coordinates.
            canvas.getMatrix(transformMatrix);
            transformMatrix.preConcat(((ImageElement) AppSettings.currentNote.bitmapHolder).matrix);

            transformMatrix.getValues(matrixValues);
            float m00 = matrixValues[Matrix.MSCALE_X];
            float m10 = matrixValues[Matrix.MSKEW_Y];
            // This is the length of the mapped x unit vector, the on-screen scale including
            // rotation. Zoom 2 with a 90-degree element rotation gives m00 0 and m10 2, so the
            // scale is 2.
            float currentScale = (float) Math.sqrt(m00 * m00 + m10 * m10);

            // skip elements too small to be seen on screen
            if (elementWidth * elementHeight < 100.0F * AppSettings.density * AppSettings.density / currentScale / currentScale)
            {
                // The size limit is 100 square dp on screen, expressed in element units. At
                // density 2 and scale 2 it is 100, so a 9x9 element is skipped and a 10x10 one is
                // drawn.
                canvas.restore();
                return;
            }

            // One on-screen dp, converted to element units, is kept as an inset on each side of
            // the destination box.
            float padding = 1.0f * AppSettings.density / currentScale;
            canvas.setMatrix(transformMatrix);
            float dstRectWidth = elementWidth - padding - padding;
            float dstRectHeight = elementHeight - padding - padding;

            // At 90 and 270 degrees the width and height swap, so the fit below uses the rotated
            // footprint.
            float actualImageWidth = ((((ImageElement) AppSettings.currentNote.bitmapHolder).orientation == 0 || ((ImageElement) AppSettings.currentNote.bitmapHolder).orientation == 180) ? ((ImageElement) AppSettings.currentNote.bitmapHolder).width : ((ImageElement) AppSettings.currentNote.bitmapHolder).height);
            float actualImageHeight = ((((ImageElement) AppSettings.currentNote.bitmapHolder).orientation == 0 || ((ImageElement) AppSettings.currentNote.bitmapHolder).orientation == 180) ? ((ImageElement) AppSettings.currentNote.bitmapHolder).height : ((ImageElement) AppSettings.currentNote.bitmapHolder).width);

            float scaleX = dstRectWidth / actualImageWidth;
            float scaleY = dstRectHeight / actualImageHeight;
            // The smaller ratio wins and the image is centred along the other axis. Example: a
            // 210x110 box with padding 5 leaves 200x100. A 400x100 image gives scaleX 0.5 and
            // scaleY 1, so it is scaled by 0.5, placed at x 5 and centred at y 30.
            if (scaleX > scaleY)
                canvas.translate((l + r - scaleY * actualImageWidth) / 2, t + padding);
            else
            {
                canvas.translate(l + padding, (b + t - scaleX * actualImageHeight) / 2);
                scaleY = scaleX;
            }
            canvas.scale(scaleY, scaleY);

            if (((ImageElement) AppSettings.currentNote.bitmapHolder).orientation == 90 || ((ImageElement) AppSettings.currentNote.bitmapHolder).orientation == 270)
            {
                // Together with the rotation about the image centre, this shift puts the rotated
                // box back at the origin. For a 400x100 image the offset is -150, and the 100x400
                // rotated box then spans 0..100 by 0..400.
                float offsetX = (((ImageElement) AppSettings.currentNote.bitmapHolder).height - ((ImageElement) AppSettings.currentNote.bitmapHolder).width) / 2.0F;
                canvas.translate(offsetX, -offsetX);
            }
            if (((ImageElement) AppSettings.currentNote.bitmapHolder).orientation != 0)
                canvas.rotate(((ImageElement) AppSettings.currentNote.bitmapHolder).orientation, ((ImageElement) AppSettings.currentNote.bitmapHolder).width / 2.0F, ((ImageElement) AppSettings.currentNote.bitmapHolder).height / 2.0F);
            if (Build.VERSION.SDK_INT >= 28 && AppSettings.currentNote.animatedImage instanceof AnimatedImageDrawable)
            {
                int iw = ((AnimatedImageDrawable) AppSettings.currentNote.animatedImage).getIntrinsicWidth();
                if (iw > 0)
                {
                    int ih = ((AnimatedImageDrawable) AppSettings.currentNote.animatedImage).getIntrinsicHeight();
                    // The decoded drawable may be downsampled, so it is scaled by element width
                    // over intrinsic width.
                    float scale = (float) ((ImageElement) AppSettings.currentNote.bitmapHolder).width / iw;
                    canvas.scale(scale, scale);
                    ((AnimatedImageDrawable) AppSettings.currentNote.animatedImage).setBounds(0, 0, iw, ih);
                    ((AnimatedImageDrawable) AppSettings.currentNote.animatedImage).draw(canvas);
                    // Posting the next redraw after 80 ms requests about 12 frames a second.
                    if (AppSettings.currentNote.animationRunning && !animationStopped)
                        editor.postInvalidateDelayed(80);
                }
            }
            else if (AppSettings.currentNote.animatedImage instanceof Movie && AppSettings.currentNote.movieTime != 0)
            {
                int duration = ((Movie) AppSettings.currentNote.animatedImage).duration();
                if (duration == 0)
                    duration = 1000;
                // The movie is fitted inside the element by the smaller ratio. The time shown is
                // the paused position when movieTime is negative; otherwise it is the time since
                // the start, looped by duration.
                float scale = Math.min((float) ((ImageElement) AppSettings.currentNote.bitmapHolder).width / ((Movie) AppSettings.currentNote.animatedImage).width(), (float) ((ImageElement) AppSettings.currentNote.bitmapHolder).height / ((Movie) AppSettings.currentNote.animatedImage).height());
                canvas.scale(scale, scale);
                ((Movie) AppSettings.currentNote.animatedImage).setTime((int) ((AppSettings.currentNote.movieTime < 0 ? -AppSettings.currentNote.movieTime : (System.currentTimeMillis() - AppSettings.currentNote.movieTime)) % duration));
                ((Movie) AppSettings.currentNote.animatedImage).draw(canvas, 0, 0);
                if (AppSettings.currentNote.movieTime > 0 && !animationStopped)
                    editor.postInvalidateDelayed(80);
            }
            canvas.restore();
        }
        else if (AppSettings.currentNote.bitmapHolder instanceof AttachmentSpan)
        {
            // A missing layout returns without releasing. Empty or non-spannable text, or a span
            // no longer in the text, releases the held item.
            Layout layout = editor.getLayout();
            if (layout == null)
                return;
            CharSequence text = layout.getText();
            if (text == null || !(text instanceof Spannable) || text.length() == 0)
            {
                AppSettings.currentNote.releaseImage();
                return;
            }
            int index = ((Spannable) text).getSpanStart(AppSettings.currentNote.bitmapHolder);
            if (index == -1)
            {
                AppSettings.currentNote.releaseImage();
                return;
            }
            // The attachment's bottom sits on the baseline of the line holding the span; its top
            // is scale times the zoomed pixel height above that.
            int cbaseline = layout.getLineBaseline(layout.getLineForOffset(index));
            int baseline = cbaseline + dy;
            float height = zoom * (((AttachmentSpan) AppSettings.currentNote.bitmapHolder).getPixelHeight());
            float y1 = baseline - ((AttachmentSpan) AppSettings.currentNote.bitmapHolder).scale * height;
            float y2 = baseline;
            // Drawing is skipped when the span lies wholly above or below the clip bounds filled
            // earlier.
            if (y1 >= Paints.bounds.bottom || y2 <= Paints.bounds.top)
                return;
            float sx;
            try
            {
                sx = layout.getPrimaryHorizontal(index);
            }
            catch (Exception neverHappen)
            {
                sx = 0;
            }
            sx = (int) (sx + dx);
            float width = ((AttachmentSpan) AppSettings.currentNote.bitmapHolder).getPixelWidth();
            // The drawn width is pixel width times scale times zoom, truncated. For example, 100
            // px at scale 0.5 and zoom 2 spans 100 px from sx.
            float ex = sx + (int) (width * ((AttachmentSpan) AppSettings.currentNote.bitmapHolder).scale * zoom);
            if (Build.VERSION.SDK_INT >= 28 && AppSettings.currentNote.animatedImage instanceof AnimatedImageDrawable)
            {
                int iw = ((AnimatedImageDrawable) AppSettings.currentNote.animatedImage).getIntrinsicWidth();
                if (iw > 0)
                {
                    canvas.save();
                    int ih = ((AnimatedImageDrawable) AppSettings.currentNote.animatedImage).getIntrinsicHeight();
                    float scale = (ex - sx) / iw;
                    canvas.translate(sx, y1);
                    canvas.scale(scale, scale);
                    ((AnimatedImageDrawable) AppSettings.currentNote.animatedImage).setBounds(0, 0, iw, ih);
                    ((AnimatedImageDrawable) AppSettings.currentNote.animatedImage).draw(canvas);
                    canvas.restore();
                    if (AppSettings.currentNote.animationRunning && !animationStopped)
                        editor.postInvalidateDelayed(80);
                }
            }
            else if (AppSettings.currentNote.animatedImage instanceof Movie && AppSettings.currentNote.movieTime != 0)
            {
                int duration = ((Movie) AppSettings.currentNote.animatedImage).duration();
                if (duration == 0)
                    duration = 1000;
                int mw = ((Movie) AppSettings.currentNote.animatedImage).width();
                if (mw > 0)
                {
                    canvas.save();
                    // The movie is scaled by width alone, and its position is divided by the scale
                    // so it lands at (sx, y1) after scaling.
                    float scale = (ex - sx) / mw;
                    canvas.scale(scale, scale);
                    ((Movie) AppSettings.currentNote.animatedImage).setTime((int) ((AppSettings.currentNote.movieTime < 0 ? -AppSettings.currentNote.movieTime : (System.currentTimeMillis() - AppSettings.currentNote.movieTime)) % duration));
                    ((Movie) AppSettings.currentNote.animatedImage).draw(canvas, sx / scale, y1 / scale);
                    canvas.restore();
                    if (AppSettings.currentNote.movieTime > 0 && !animationStopped)
                        editor.postInvalidateDelayed(80);
                }
            }
        }
    }
}
