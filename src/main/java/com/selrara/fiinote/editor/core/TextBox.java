/*
 * An edit text that draws nothing itself and instead serves as the editor for the page's current
 * edit target, a TextBlock or a PathShape label. Before each draw, onPreDraw picks a pixel width
 * (fixed for wrapped blocks and labels, or grown with the text otherwise) and writes the text,
 * width, height and direction back into the target. Its own invalidation and scrolling are
 * redirected: repaints go to note.editor, and bringPointIntoView maps the caret through the
 * target's matrix and asks the page to scroll to it. Measurement forces measuredWidth and a huge
 * fixed height.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.TextBlock;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.EditorScroller;

public class TextBox extends FiiEditText {

    public FiiNote note;

    public TextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a FiiNote, otherwise this cast throws.
        this.note = (FiiNote) context;
        // The cast selects the EditorScroller overload for the null argument.
        this.setScroller((EditorScroller) null);

        getPaint().setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        // A dash pattern of 2 dp on and 2 dp off. The paint is static, so every construction sets
        // it up again on the shared instance.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{2 * AppSettings.density, 2 * AppSettings.density}, 0);
        dashPaint.setPathEffect(dashPathEffect);
        // The text is set before the watcher is attached, so this initial empty builder does not
        // reach EditWatcher.
        setText(new FiiSpannableStringBuilder());
        watcher = new EditWatcher(note, this);
        addTextChangedListener(watcher);
    }

    @Override
    protected final float getVerticalOffset(int line) {
        // Ignores the line. With the write session showing it returns the panel height. Otherwise
        // it returns 55 dp in mode 2 (unless handwriteMode is 4) and 36 dp in the other cases, so
        // at density 2 that is 110 or 72 pixels.
        return note.editor.writeSession != null && note.editor.writeSession.isShowing() ? note.editor.writeSession.getPanelHeight() : ((note.mode == 2 && AppSettings.getInstance(null).handwriteMode != 4) ? 55 : 36) * AppSettings.density;
    }

    /**
     * Updated on every click and selection change.
     */
    protected long lastClickTime;

    @Override
    protected final Editable.Factory createEditableFactory() {
        return FiiEditableFactory.getInstance();
    }
    

    @Override
    public boolean bringPointIntoView(int offset2) {
        // A width of 8192 dp or more is the unmeasured fallback set in onMeasure, so no caret
        // rectangle is computed then.
        if ((note != null) && (AppSettings.editorState != null) && (getVisibility() != View.INVISIBLE) && getWidth() < (int) (AppSettings.density * 8192)) {
            Element element = note.editor.cellEditor.editTarget;
            if (element != null) {
                Log.d("FreeNote", "bringPointIntoView");
                Layout layout = this.getLayout();
                if (layout != null) {
                    int line = layout.getLineForOffset(offset2);
                    int primaryHorizontal = (int) layout.getPrimaryHorizontal(offset2);
                    int top = layout.getLineTop(line);
                    int bot = layout.getLineTop(line + 1);
                    float scale = AppSettings.editorState.scaled(note.minSize);
                    if (element instanceof TextBlock) {
                        ((TextBlock) element).flipped = layout.getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT;
                        // The caret box is half a line height wide and extends leftward for
                        // right-to-left text. For example, line top 0 and bottom 40 give a
                        // 20-pixel box, and every value is divided by scale into content units.
                        textBounds.set(primaryHorizontal / scale, top / scale, (primaryHorizontal + ((((TextBlock) element).flipped ? -1 : 1) * (bot - top) / 2)) / scale, bot / scale);
                        if (((TextBlock) element).flipped) {
                            tempMatrix.set(((TextBlock) element).matrix);
                            // Right-to-left blocks shift left by the view width in content units
                            // before the block's matrix applies.
                            tempMatrix.preTranslate(-getWidth() / scale, 0);
                            tempMatrix.mapRect(textBounds);
                        } else ((TextBlock) element).matrix.mapRect(textBounds);
                    } else {
                        // A TextBlock takes its direction from paragraph 0, while a shape label
                        // takes it from the caret's own line.
                        boolean flipped = layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT;
                        textBounds.set(primaryHorizontal / scale, top / scale, (primaryHorizontal + ((flipped ? -1 : 1) * (bot - top) / 2)) / scale, bot / scale);
                        tempMatrix.set(((PathShape) element).matrix);
                        // The label is placed from the shape's minX and centred vertically on the
                        // shape's centerY.
                        tempMatrix.preTranslate(((PathShape) element).minX(), ((PathShape) element).centerY() - ((PathShape) element).label.height / 2);
                        tempMatrix.mapRect(textBounds);
                    }
                    textBounds.offset(0, -AppSettings.editorState.scale());
                    // After mapping in content units, the rectangle is scaled back to pixels for
                    // scrollRectIntoView.
                    textBounds.left *= scale;
                    textBounds.right *= scale;
                    textBounds.top *= scale;
                    textBounds.bottom *= scale;
                    note.editor.scrollRectIntoView(textBounds);
                }
            }
        }
        // Always false; visibility is handled by the page view's scrollRectIntoView, not by scrolling
        // this view.
        return false;
    }

    /**
     * Returns the preferred pixel width. A wrapped block uses its stored width times scale. An
     * unwrapped block uses the whole text's desired width, capped at 8192 dp. A label uses the
     * shape's pixelWidth times scale. The result is 0 without a target or editor state.
     */
    public final float hookStaticLayout() {
        float prefWidth = 0;
        Element element = note.editor.cellEditor.editTarget;
        if (element != null && AppSettings.editorState != null) {
            if (element instanceof TextBlock) {
                if (((TextBlock) element).wrapped) {
                    prefWidth = ((TextBlock) element).width * AppSettings.editorState.scaled(note.minSize);
                } else prefWidth = Math.min(StaticLayout.getDesiredWidth(getText(), getPaint()), (int) (AppSettings.density * 8192));
            } else prefWidth = ((PathShape) element).pixelWidth * AppSettings.editorState.scaled(note.minSize);
        }
        return prefWidth;
    }

    @Override
    public void click(MotionEvent e) {
        final Layout layout = getLayout();
        if (layout != null) {
            int offset = getAccurateOffset(layout, (int) e.getX(), (int) e.getY(), true);
            if (offset != -1) {
                float tempX = e.getX(), tempY = e.getY();
                // A click on a span is consumed by the span, and no time stamp or cursor change
                // follows.
                if (SpanUtils.handleSpanClick(this, offset)) {
                    return;
                }
            }
        }
        lastClickTime = System.currentTimeMillis();
        invalidate();
        // In tool mode 2, or mode 3 with clickToEdit, the tap places the cursor directly and
        // resets the cursor layer to mode 0. Any exception from the offset lookup leaves the
        // selection as it was.
        if (note.toolMode == 2 || (note.toolMode == 3 && AppSettings.getInstance(null).clickToEdit)) {
            try {
                Selection.setSelection(getText(), getOffset(getLayout(), (int) e.getX(), (int) e.getY(), false));
            } catch (Exception exception) {
            }
            note.editor.cursorLayer.setMode(0);
        } else super.click(e);
    }

    @Override
    public void move(int x, int y, boolean reset) {
    }

    private static final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Paints nothing. The text reaches the page through the edit target filled in by onPreDraw.
     */
    @Override
    public void onDraw(Canvas canvas) {

    }

    public final float getLayoutHeight() {
        Layout layout = this.getLayout();
        // Before a layout exists, a single line height stands in.
        return layout != null ? layout.getHeight() : getLineHeight();
    }

    /**
     * Pixel width forced on the view in onMeasure. Values below 10 become 8192 dp there.
     */
    int measuredWidth;

    @Override
    public boolean onPreDraw() {
        boolean ret;

        if (getVisibility() == View.INVISIBLE) {
            ret = super.onPreDraw();
        } else {
            Layout layout = this.getLayout();
            if (layout == null || AppSettings.editorState == null) {
                ret = super.onPreDraw();
            } else {
                float s = AppSettings.editorState.scaled(note.minSize), prefWidth = 0;
                Element element = note.editor.cellEditor.editTarget;
                // Fixed width applies to a wrapped block or a label. For example, a stored width
                // of 100 at scale 1.5 gives 150 pixels, and layout is requested only when that
                // differs.
                if (element != null && (!(element instanceof TextBlock) || ((TextBlock) element).wrapped)) {
                    prefWidth = (element instanceof TextBlock ? ((TextBlock) element).width : ((PathShape) element).pixelWidth);
                    int cw = (int) (prefWidth * s + 0.5f);
                    if (measuredWidth != cw) {
                        measuredWidth = cw;
                        note.editor.invalidate();
                        this.requestLayout();
                    }
                } else {
                    int pw = (int) hookStaticLayout();
                    prefWidth = pw;
                    // An unwrapped block keeps its width while it lies between pw+20 dp and pw+60
                    // dp. At density 2 with pw 200 that window is 240 to 320.
                    if (measuredWidth < pw + 20 * AppSettings.density || measuredWidth > pw + 60 * AppSettings.density) {
                        // When the box is too narrow and the text is wider than minSize, the block
                        // switches to wrapped at the current width (at least minSize). For
                        // example, minSize 300, pw 400 and width 350 give a wrapped width of
                        // 350/s. Otherwise the width resets to pw+40 dp.
                        if (element != null && pw > 0 && measuredWidth < pw + 20 * AppSettings.density && pw > note.minSize) {
                            if (measuredWidth < note.minSize) {
                                measuredWidth = note.minSize;
                            }
                            ((TextBlock) element).wrapped = true;
                            ((TextBlock) element).width = (int) (measuredWidth / s);
                        } else {
                            measuredWidth = (int) (pw + 40 * AppSettings.density);
                        }
                        // The page is repainted only for non-empty text, but layout is always
                        // requested.
                        if (pw > 0) {
                            note.editor.invalidate();
                        }
                        this.requestLayout();
                    }
                }
                if (element != null) {
                    if (element instanceof TextBlock) {
                        float maxHeight = ((TextBlock) element).bounds.bottom;
                        ((TextBlock) element).flipped = layout.getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT;
                        if (!((TextBlock) element).wrapped) {
                            ((TextBlock) element).width = (int) (prefWidth > 0 ? measuredWidth / s : 0);
                        }
                        ((TextBlock) element).height = (int) (getLayoutHeight() / s + 0.5f);
                        ((TextBlock) element).text = (FiiSpannableStringBuilder) this.getText();
                        ((TextBlock) element).resetCache();
                        ((TextBlock) element).updateBounds();
                    } else {
                        if (((PathShape) element).label != null) {
                            ((PathShape) element).label.height = (int) (getLayoutHeight() / s + 0.5f);
                            ((PathShape) element).label.text = (FiiSpannableStringBuilder) this.getText();
                            ((PathShape) element).label.resetCache();
                        }
                    }
                }
                ret = super.onPreDraw();
            }
        }
        return ret;
    }

    
    
    /**
     * Scratch objects reused by bringPointIntoView, so no rectangle or matrix is allocated per
     * call.
     */
    private final RectF textBounds = new RectF();
    private final Matrix tempMatrix = new Matrix();

    private final float[] matrixValues = new float[9];
    private Matrix transform = new Matrix();
    private final TextWatcher watcher;

    @Override
    public int getLineHeight() {
        // Line height is 29.2/22 of the text size, truncated to whole pixels and then multiplied
        // by the current scale step. For example, text size 44 at density 2 gives 58, and step 1.5
        // gives 87.
        float h = (int) (getPaint().getTextSize() / (22 * AppSettings.density) * (29.2f * AppSettings.density) + 0.5f);
        return (int) ((AppSettings.scaleSteps[AppSettings.editorState == null ? 0 : AppSettings.editorState.scaleIndex()]) * h + 0.5f);
    }

    /**
     * Zero padding lets layout coordinates be used directly as view coordinates in
     * bringPointIntoView and click.
     */
    @Override
    public int getTotalPaddingTop() {
        return 0;
    }

    @Override
    public int getTotalPaddingLeft() {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("FreeNote", "onMeasure:" + measuredWidth);
        if (measuredWidth < 10) {
            measuredWidth = (int) (AppSettings.density * 8192);
        }
        // Both dimensions are exact. The 1024*1024-pixel height keeps the layout from being
        // limited vertically.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1024 * 1024, MeasureSpec.EXACTLY));
    }

    /**
     * onCheckIsTextEditor reports this flag, which is false only during a focus change in mode 2.
     */
    private boolean editorFocusable = true;

    @Override
    public boolean isFocused() {
        // Reports focus whenever a note is attached, whatever the real focus is.
        return note != null ? true : super.isFocused();
    }

    /**
     * The view's own scroll stays at the origin. Caret visibility is handled through note.editor
     * instead.
     */
    @Override
    public void scrollTo(int x, int y) {
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return this.editorFocusable;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (note != null && note.mode == 2) {
            editorFocusable = false;
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            editorFocusable = true;
        } else super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * The box itself is never invalidated. Only the page editor is asked to repaint.
     */
    @Override
    public void invalidate() {
        if (note != null && note.editor != null) {
            note.editor.invalidate();
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        // Read-only notes never repaint from a partial invalidate.
        if (note != null && note.editor != null && !note.readOnly) {
            // A partial invalidate repaints the page only if it is wider than scaleFactor or
            // the page view is not busy.
            if (getVisibility() == VISIBLE && (((r - l) > AppSettings.scaleFactor) || !note.editor.isBusy())) {
                note.editor.invalidate();
            }
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        lastClickTime = System.currentTimeMillis();
        if (note != null) {
            // The gesture handler hears of the new selection before the base class handles it.
            note.editor.gestureHandler.updateSelection(selStart, selEnd);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public void superOnDraw(Canvas canvas) {
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Context menu actions are carried out by the page editor, not by the base text view.
        return note.editor.onTextContextMenuItem(id);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public int getHorizontalScrollRange() {
        // These expose the protected range computations.
        return computeHorizontalScrollRange();
    }

    @Override
    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }
}
