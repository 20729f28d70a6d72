/*
 * Draws a press-and-hold voice recording overlay on the editor canvas and drives an MP3 recorder
 * through the state field. prepareRecording starts a hint countdown that draw advances one step
 * per frame until recording begins. While recording, draw shows a panel with a mic icon and volume
 * bars and reposts OverlayRefreshTask every 100 ms. requestCancel and resumeRecording switch
 * between the cancel view and the recording view, and finishRecording either saves the clip
 * through the editor's menu handler or deletes it.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.VoiceSeekBar;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiirecorder.Mp3Recorder;
import com.selrara.fiirecorder.RecordService;
import com.gartabex.freenote.R;

import java.io.File;

public final class VoiceRecordOverlay {
    /**
     * Widths in dp of the volume bars, indexed by bar count minus one; a volume percent of 100
     * gives count 8, the last entry.
     */
    private static final float barHeights[] = {9.5f, 13.0f, 16.0f, 17.5f, 21.5f, 25.0f, 29.0f, 32.5f};
    // -1/-2: hidden; 0-2: hint shown, advanced on each frame; 3: recording; 4: release cancels
    public int state = -1;
    /**
     * Created on the first recording and reused after that; it always writes to the same
     * shortrecord.mp3 under the home path.
     */
    private Mp3Recorder recorder;
    private FiiNote activity;
    private Editor editorView;
    private TextPaint hintPaint;
    private TextPaint labelPaint;
    private Paint.FontMetrics fontMetrics;
    private Drawable micIcon;
    private RectF bounds = new RectF();
    /**
     * Posted to the editor view so draw runs again later, which is what animates the hint and the
     * volume bars.
     */
    private Runnable refreshTask = new OverlayRefreshTask(this);

    protected VoiceRecordOverlay(FiiNote activity, Editor editorView) {
        this.activity = activity;
        this.editorView = editorView;
    }

    /**
     * Invalidates the panel's square so draw runs again; the center is 93dp, half of 186dp, in
     * from the left edge, or from the right edge in left-hand mode, offset by the scroll position.
     */
    final void updateBounds() {
        int i;
        if (AppSettings.getInstance((Context) null).leftHand)
            i = (int) ((float) editorView.getWidth() - (AppSettings.density * 186f) / 2f + (float) editorView.getScrollX());
        else
            i = (int) ((AppSettings.density * 186f) / 2f + (float) editorView.getScrollX());
        // The center sits half a panel plus 65dp above editorBottom, so the panel's bottom edge is
        // 65dp above it.
        int j = (int) ((float) activity.editorBottom - AppSettings.density * 65f - (AppSettings.density * 186f) / 2f
                + (float) editorView.getScrollY());
        // At density 2 the half side is 186 px, so a 372 by 372 px square is invalidated.
        this.editorView.superInvalidate((int) ((float) i - (AppSettings.density * 186f) / 2f), (int) ((float) j - (AppSettings.density * 186f) / 2f), (int) ((float) i + (AppSettings.density * 186f) / 2f), (int) ((float) j + (AppSettings.density * 186f) / 2f));
    }

    private void startShortRecording() {
        RecordService.loadMp3Library();
        // On unsupported devices the overlay is closed through stopRecording, which also returns
        // state to -1.
        if (RecordService.deviceNotSupported) {
            stopRecording();
            return;
        }
        // When the recorder is reused, the current volume setting is reapplied and the recorder
        // reset before each start.
        if (recorder == null) {
            recorder = new Mp3Recorder(PathUtils.getHomePath() + "fiirecorder/shortrecord.mp3", null, null, null, 0, AppSettings.getInstance((Context) null).recorderVolume);
        } else {
            recorder.setGain(AppSettings.getInstance((Context) null).recorderVolume);
            recorder.reset();
        }
        recorder.start();
    }

    /**
     * Can be called in any state; the redraw is skipped when state is already -1, while -2 is also
     * turned into -1.
     */
    public final void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
        }
        if (state != -1) {
            state = -1;
            updateBounds();
        }
    }

    public final void draw(Canvas canvas) {
        if (state == -1 || state == -2)
            return;
        // Side length of the mic and cancel icons, 105dp.
        int i = (int) (105f * AppSettings.density);
        if (micIcon == null)
            micIcon = activity.getResources().getDrawable(R.drawable.rc_ic_volume_0);
        if (state >= 3) {
            // Alpha 0xcc over the RGB of Paints.colorDim.
            Paints.solidFillPaint.setColor(0xcc000000 | Paints.colorDim & 0xffffff);
            int l;
            if (AppSettings.getInstance((Context) null).leftHand)
                l = (int) ((float) editorView.getWidth() - (AppSettings.density * 186f) / 2f + (float) editorView.getScrollX() * editorView.zoom);
            else
                l = (int) ((AppSettings.density * 186f) / 2f + (float) editorView.getScrollX() * editorView.zoom);
            int centerY = (int) ((float) activity.editorBottom - AppSettings.density * 65f
                    - (AppSettings.density * 186f) / 2f + (float) editorView.getScrollY() * editorView.zoom);
            // bounds is scratch space reused for the panel, then the bars or the cancel strip, so
            // values taken from the panel must be read before it is overwritten.
            bounds.set((int) ((float) l - (AppSettings.density * 186f) / 2f), (int) ((float) centerY - (AppSettings.density * 186f) / 2f), (int) ((float) l + (AppSettings.density * 186f) / 2f), (int) ((float) centerY + (AppSettings.density * 186f) / 2f));
            canvas.drawRoundRect(bounds, AppSettings.density * 8f, AppSettings.density * 8f, Paints.solidFillPaint);
            // Created once, with font metrics cached for the baseline math below.
            if (labelPaint == null) {
                labelPaint = new TextPaint(1);
                labelPaint.setColor(Color.WHITE);
                labelPaint.setTextSize(AppSettings.spDensity * 15f);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                fontMetrics = new Paint.FontMetrics();
                labelPaint.getFontMetrics(fontMetrics);
            }
            if (state == 3) {
                micIcon.setAlpha(255);
                micIcon.setBounds(l - i / 2, (int) (bounds.top + AppSettings.density * 20f), i / 2 + l, (int) (bounds.top + AppSettings.density * 20f + (float) i));
                micIcon.draw(canvas);
                // The baseline centers the label in a 40dp box whose bottom is 11dp above the
                // panel's bottom, since ascent is negative.
                canvas.drawText(activity.getString(R.string.voice_rec), l,
                        bounds.bottom - AppSettings.density * 11f - (AppSettings.density * 40f + fontMetrics.descent + fontMetrics.ascent) / 2.0f, labelPaint);
                // one bar per 14 percent of volume, drawn bottom-up
                int vol = VoiceSeekBar.toPercent(recorder.getLevel()), volIndex = 0;
                if (vol != 0) {
                    // Worked example: 1 to 14 percent gives 1 bar, 15 gives 2, and 100 gives (99 /
                    // 14) + 1 = 8; zero draws none.
                    volIndex = (vol - 1) / 14 + 1;
                }
                if (volIndex > 0) {
                    Paints.solidFillPaint.setColor(-1);
                    int volBarX = l - i / 2;
                    // Bars start 69dp right of the icon's left edge, and the first bar sits
                    // highest, 10dp above the next for each extra bar.
                    float volBarYMax = 69f * AppSettings.density + (float) volBarX, volBarYMin = bounds.top + AppSettings.density * 20f + (float) i - (10.5f * AppSettings.density + AppSettings.density * 10f * (float) (volIndex - 1));
                    // Each pass draws a 6.5dp-tall bar and then moves 10dp down with a shorter
                    // width, so the last bar ends 10.5dp above the icon's bottom.
                    for (; volIndex > 0; volIndex--) {
                        bounds.set(volBarYMax, volBarYMin - 6.5f * AppSettings.density, barHeights[volIndex - 1] * AppSettings.density + volBarYMax, volBarYMin);
                        canvas.drawRoundRect(bounds, AppSettings.density * 2.0f, AppSettings.density * 2.0f, Paints.solidFillPaint);
                        volBarYMin += AppSettings.density * 10f;
                    }

                }
                // Keeps the volume bars following the recorder level about ten times a second.
                editorView.postDelayed(refreshTask, 100L);
            } else {
                // This branch posts no refresh, so the cancel view stays static until a state
                // change calls updateBounds.
                Drawable d = activity.getResources().getDrawable(R.drawable.ic_volume_cancel);
                d.setBounds(l - i / 2, (int) (bounds.top + AppSettings.density * 20f), i / 2 + l, (int) (bounds.top + AppSettings.density * 20f + (float) i));
                d.draw(canvas);
                // Computed before bounds is reused, because the baseline depends on the panel's
                // bottom edge.
                float f = bounds.bottom - AppSettings.density * 11f - (AppSettings.density * 40f + fontMetrics.descent + fontMetrics.ascent) / 2.0f;
                Paints.solidFillPaint.setColor(-862768078);
                // A 160 by 40dp strip ending 11dp above the panel's bottom, the same box the label
                // baseline is centered in.
                bounds.set((int) ((float) l - (160f * AppSettings.density) / 2.0f), (int) (bounds.bottom - AppSettings.density * 11f - 40f * AppSettings.density), (int) ((float) l + (160f * AppSettings.density) / 2.0f), (int) (bounds.bottom - AppSettings.density * 11f));
                canvas.drawRoundRect(bounds, 4 * AppSettings.density, 4 * AppSettings.density, Paints.solidFillPaint);
                canvas.drawText(activity.getString(R.string.voice_cancel), l, f, labelPaint);
            }
        } else {
            // Steps 0, 1 and 2 become 1, 2 and 3, so the hint shows for three frames posted about
            // 60 ms apart before recording starts.
            state++;
            if (hintPaint == null) {
                hintPaint = new TextPaint(1);
                hintPaint.setTextSize(13f * AppSettings.spDensity);
                hintPaint.setTextAlign(Paint.Align.CENTER);
                hintPaint.setColor(-4061952);
            }
            String hint = activity.getString(R.string.hold_to_record) + "...";
            // The hint's bottom edge is 80dp above editorBottom, and its rectangle is 24dp tall.
            int j = (int) ((float) activity.editorBottom - AppSettings.density * 80f + (float) editorView.getScrollY() * editorView.zoom);
            float textWidth = hintPaint.measureText(hint), l;
            // In left-hand mode the hint is placed against the right edge with a 12dp margin;
            // otherwise 2dp from the left.
            if (AppSettings.getInstance((Context) null).leftHand)
                l = ((float) editorView.getWidth() - AppSettings.density * 12f - textWidth + (float) editorView.getScrollX() * editorView.zoom);
            else
                l = (AppSettings.density * 2f + (float) editorView.getScrollX() * editorView.zoom);
            bounds.set(l, (float) j - AppSettings.density * 24f, textWidth + (l + AppSettings.density * 10f), j);
            Paints.dotPaint.setColor(-4061952);
            Paint.FontMetrics fm = hintPaint.getFontMetrics();
            canvas.drawRoundRect(bounds, AppSettings.density * 2, AppSettings.density * 2, Paints.dotPaint);
            canvas.drawText(hint, bounds.centerX(), (-24f * AppSettings.density - fm.descent - fm.ascent) / 2.0f + (float) j, hintPaint);
            editorView.postDelayed(refreshTask, 60L);
            // Runs only on the frame that moves the state from 2 to 3, so the recorder starts once
            // per countdown.
            if (state == 3)
                startShortRecording();
        }
    }

    /**
     * Returns without changing state when the activity is busy or the record-audio permission
     * check returns false.
     */
    public final void prepareRecording() {
        if (activity instanceof FiiNote && activity.isBusy())
            return;
        if (!CommonUtils.requestRecordAudioPermission(activity))
            return;
        activity.gestureHandler.cancelGesture();
        // Any session already on screen is ended before the countdown restarts.
        if (state != -1)
            stopRecording();
        state = 0;
        updateBounds();
    }

    /**
     * Leaves the cancel view; has no effect in any state but 4.
     */
    public final void resumeRecording() {
        if (state == 4) {
            state = 3;
            updateBounds();
        }
    }

    /**
     * Returns false during the hint countdown and while hidden, so callers can tell whether a
     * recording is active.
     */
    public final boolean requestCancel() {
        if (state < 3) return false;
        else {
            state = 4;
            updateBounds();
            return true;
        }
    }

    /**
     * Returns true when a recording was active, saved or cancelled, and false for a clip that was
     * too short or when no recorder exists.
     */
    public final boolean finishRecording() {
        if (recorder != null) {
            // The duration is truncated to whole seconds: 999 ms gives 0, 1999 ms gives 1.
            int sec = (int) (recorder.getDuration() / 1000L);
            // Dropping to state 0 before the checks below makes a too-short clip follow the cancel
            // path: recorder cancelled, file deleted, result false.
            if (sec <= 0 && state == 3) {
                state = 0;
                Toast.makeText(activity, R.string.voice_short, Toast.LENGTH_SHORT).show();
            }
            if (state == 3)
                recorder.stop();
            else recorder.cancel();
            File temp = new File(PathUtils.getHomePath() + "fiirecorder/shortrecord.mp3");
            // A cancel in state 4 also returns true, even though its file is deleted below.
            boolean result = state >= 3;
            if (state == 3)
                activity.editor.menuHandler.saveRecording(temp, sec);
            else temp.delete();
            stopRecording();
            return result;
        }
        stopRecording();
        return false;
    }

    /**
     * Skips the hint countdown and starts recording at once, but only if prepareRecording got as
     * far as setting state 0.
     */
    public final void startLockedRecording() {
        prepareRecording();
        if (state != 0)
            return;
        state = 3;
        startShortRecording();
    }
}
