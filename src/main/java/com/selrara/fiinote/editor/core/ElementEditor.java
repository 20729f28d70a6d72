/*
 * Maps taps on the current page to elements and decides whether a tap edits text inline, selects
 * an element, or opens an image or video. Each hit test renders the page layer through hitTester
 * into the thumbnail bitmap at the editor's scroll, zoom and scale. The pixel under the point then
 * gives an index, which is looked up in the layer or matched by counting suitable elements.
 * editTarget and textBox are shared state: switchEditTarget and syncTextBoxSize write the box's
 * measured size back into the target's TextBlock or its PathShape label. Before each render-based
 * lookup, the screen point is shifted by 14 density units and clamped at zero.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.text.Layout;
import android.view.View;

import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.TextBlock;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.ThumbnailRenderer;

import java.io.File;

/**
 * Element-level editing on the current page: hit detection, selection
 * and switching the inline text box between elements.
 */
public final class ElementEditor {

    /**
     * Element whose text is loaded into textBox, either a TextBlock or a PathShape whose label
     * holds the text; null while nothing is being edited.
     */
    public Element editTarget;
    public TextBox textBox;
    protected float lastX;
    protected float lastY;
    private boolean editing;
    /**
     * Renders the page into the bitmap handed to the constructor, so the pixel under a point can
     * be turned into an element index.
     */
    private final ThumbnailRenderer hitTester;
    final FiiNote note;
    final Editor editor;

    protected ElementEditor(FiiNote note, Editor editor, Bitmap thumbnail) {
        this.note = note;
        this.editor = editor;
        this.hitTester = new ThumbnailRenderer(thumbnail);
    }

    /**
     * Find the element under a screen point. Returns null while the editor is still scrolling.
     *
     * @param forCopy passed on to the hit test and to the element lookup
     */
    public final Element findElementAt(float px, float py, boolean forCopy) {
        Element hit = null;
        // Hit testing is skipped while a fling is running, so callers get null until the scroller
        // settles.
        if (editor.mScroller.isFinished()) {
            px -= 14.0F * AppSettings.density;
            py -= 0.0F * AppSettings.density;
            if (px < 0) px = 0;
            if (py < 0) py = 0;
            float comp = AppSettings.current.getScale(note.viewWidth);
            // The render origin is the scroll position times zoom, with the page top offset added
            // vertically and scaled by zoom and comp; the scale passed is comp times zoom.
            hitTester.renderNote(note, AppSettings.current.layer,
                    (int) (editor.getScrollX() * editor.zoom),
                    (int) (editor.getScrollY() * editor.zoom + AppSettings.current.getTopOffset() * editor.zoom * comp),
                    editor.clipPath, comp * editor.zoom, true, false, false, forCopy);
            // -1 means no element pixel lies under the point; any other index is resolved in the
            // current layer, with editTarget and forCopy passed along.
            int code = hitTester.getPixelIndex(px, py, note.viewWidth, note.viewHeight);
            if (code != -1) {
                hit = AppSettings.current.layer.findChild(code, true, editTarget, forCopy);
            }
        }
        return hit;
    }

    /**
     * After measuring text via static layout, sync the text block size back to the model.
     * Ensures element sizes stay in sync with their actual text content.
     */
    public final void syncTextBoxSize() {
        // Runs only while the box is shown, a page is loaded, the layer is marked changed and the
        // text is non-empty.
        if (textBox.getVisibility() == View.VISIBLE && AppSettings.current != null && AppSettings.current.layer.changed
                && ((FiiSpannableStringBuilder) textBox.getText()).length() > 0) {
            // hookStaticLayout returns the measured text width; zero or less leaves the model
            // untouched.
            float width = textBox.hookStaticLayout();
            if (width > 0) {
                float comp = AppSettings.current.getScale(note.viewWidth);
                // Anything that is not a TextBlock is handled as a PathShape, so editTarget must
                // be one of the two.
                if (editTarget instanceof TextBlock) {
                    // An unwrapped block's width follows its text plus 2.5 line heights in page
                    // units: width 300, line height 40 and comp 2 give (300 + 100) / 2 = 200.
                    // Height rounds to nearest, so a layout height of 101 at comp 2 gives 51.
                    if (!((TextBlock) editTarget).wrapped)
                        ((TextBlock) editTarget).width = (int) ((width + textBox.getLineHeight() * 2.5f) / comp);
                    ((TextBlock) editTarget).height = (int) (textBox.getLayoutHeight() / comp + 0.5f);
                    ((TextBlock) editTarget).resetCache();
                    ((TextBlock) editTarget).updateBounds();
                } else {
                    ((PathShape) editTarget).label.height = (int) (textBox.getLayoutHeight() / comp + 0.5f);
                }
                // The element joins the layer only once it has measured text, so blank text is not
                // added here.
                if (!AppSettings.current.layer.contains(editTarget))
                    AppSettings.current.layer.add(editTarget);
                AppSettings.current.layer.markDirty(AppSettings.current);
            }
        }
    }

    /**
     * Switch edit target between elements without clicking blank space.
     * Saves current text content back to the old element, then loads the new element's text.
     */
    public final void switchEditTarget(Element newTarget) {
        // Reselecting the current target leaves the box and its text untouched.
        if (editTarget == newTarget) return;

        // If currently editing a different element, save its text first
        if (editTarget != null) {
            // Wait while the note is busy
            while (note.busy) {
                // Blocks in 500 ms steps until note.busy clears; an interrupt is printed and the
                // wait goes on.
                try { Thread.sleep(500L); } catch (InterruptedException e) { e.printStackTrace(); }
            }

            // Save current text back to model
            if (textBox.getVisibility() == View.VISIBLE) {
                float width;
                // Same measurement and size write-back as syncTextBoxSize. Here, though, a newly
                // added element also flags the layer changed, bounds are recomputed and the change
                // tracker is notified.
                if (((FiiSpannableStringBuilder) textBox.getText()).length() > 0
                        && (width = textBox.hookStaticLayout()) > 0) {
                    float comp = AppSettings.current.getScale(note.viewWidth);
                    if (editTarget instanceof TextBlock) {
                        if (!((TextBlock) editTarget).wrapped)
                            ((TextBlock) editTarget).width = (int) ((width + textBox.getLineHeight() * 2.5f) / comp);
                        ((TextBlock) editTarget).height = (int) (textBox.getLayoutHeight() / comp + 0.5f);
                        ((TextBlock) editTarget).resetCache();
                        ((TextBlock) editTarget).updateBounds();
                    } else {
                        ((PathShape) editTarget).label.height = (int) (textBox.getLayoutHeight() / comp + 0.5f);
                    }
                    if (!AppSettings.current.layer.contains(editTarget)) {
                        AppSettings.current.layer.add(editTarget);
                        AppSettings.current.layer.changed = true;
                    }
                    AppSettings.current.layer.recomputeBounds(AppSettings.current);
                    note.changeTracker.notifyChanged();
                    // editTarget is cleared before the box is emptied. Both setting flags are
                    // raised only around that setText, so handlers reacting to the change see them
                    // set.
                    editTarget = null;
                    note.settingText = true;
                    note.settingEmptyText = true;
                    textBox.setText(new FiiSpannableStringBuilder());
                    note.settingEmptyText = false;
                    note.settingText = false;
                    editor.renderer.refreshCanvas();
                } else {
                    // Nothing to keep: drop the empty text from the page
                    if (AppSettings.current != null && AppSettings.current.layer.contains(editTarget)) {
                        if (editTarget instanceof TextBlock) {
                            AppSettings.current.layer.remove(editTarget);
                            editor.renderer.refreshCanvas();
                            editor.cursorLayer.setMode(0);
                            AppSettings.current.layer.markDirty(AppSettings.current);
                            note.changeTracker.notifyChanged();
                        } else {
                            ((PathShape) editTarget).label = null;
                        }
                    }
                    editTarget = null;
                    editor.invalidate();
                }
            }
        }

        // Set new element as edit target and load its text
        editTarget = newTarget;

        // A shape without a label gets a fresh wrapped TextBlock as wide as the shape's
        // pixelWidth, so the text lookup below always finds a label.
        if (editTarget instanceof PathShape) {
            if (((PathShape) editTarget).label == null) {
                textBox.setTextColor(Paints.colorFg);
                if (AppSettings.isEnabled(true, false))
                    note.colorPickerHelper.update(AppSettings.current != null && AppSettings.current.hasBackground());
                ((PathShape) editTarget).label = new TextBlock(null);
                ((PathShape) editTarget).label.wrapped = true;
                ((PathShape) editTarget).label.width = ((PathShape) editTarget).pixelWidth;
                ((PathShape) editTarget).label.text = new FiiSpannableStringBuilder();
            }
        }

        // newTarget must be a TextBlock or a PathShape for this lookup.
        CharSequence txt = editTarget instanceof TextBlock
                ? ((TextBlock) editTarget).text
                : ((PathShape) editTarget).label.text;

        note.settingText = true;
        // settingEmptyText is raised only when the loaded text is null or empty.
        if (txt == null || txt.length() == 0) note.settingEmptyText = true;
        // The box is widened to 8192 density units before the text is set.
        textBox.measuredWidth = (int) (8192.0F * AppSettings.density);
        textBox.setWidth(textBox.measuredWidth);
        textBox.setText(txt);
        note.settingEmptyText = false;
        note.settingText = false;

        textBox.setTextColor(Paints.colorFg);
        editor.renderer.refreshCanvas();
        // Only an INVISIBLE box is shown and given focus; any other visibility is left as it is.
        if (textBox.getVisibility() == View.INVISIBLE) {
            textBox.setVisibility(View.VISIBLE);
            textBox.requestFocus();
        }
    }

    /**
     * Select an element: show its bounding box and initialize editing state.
     * Image elements may be opened instead of selected.
     */
    public final void selectElement(Element element, float px, float py, boolean longTap, boolean shouldAutoScroll) {
        selectElementWithOptions(element, px, py, longTap, shouldAutoScroll, true);
    }

    protected final boolean getEditing() {
        return editing;
    }

    /**
     * @param canExport If false, image elements are not opened and are only selected.
     */
    public final void selectElementWithOptions(Element element, float px, float py, boolean longTap, boolean shouldAutoScroll, boolean canExport) {
        // Plain taps on images may open media instead of selecting; a long tap or canExport false
        // goes straight to selection.
        if (canExport && !longTap && (element instanceof ImageElement)
                && note instanceof FiiNote) {
            boolean handled = false;
            // For images with a source and nonzero width, videos play first. Otherwise the overlay
            // drawer may toggle the media, and failing that the file is looked up as given and
            // then under the page's image directory.
            if (((ImageElement) element).source != null && ((ImageElement) element).width != 0) {
                if (((ImageElement) element).isVideo()) {
                    ((FiiNote) note).videoPlayer.play((ImageElement) element, !editor.keyboardWasShown);
                    handled = true;
                } else if (editor.overlayDrawer != null && editor.overlayDrawer.toggleMedia((ImageElement) element)) {
                    handled = true;
                } else {
                    File f = new File(ImageElement.getFilePart(((ImageElement) element).source));
                    if (!f.exists()) f = new File(AppSettings.current.getImageDir(),
                            ImageElement.getFilePart(((ImageElement) element).source));
                    if (f.exists()) {
                        // Opening is deferred: a flip starts at the element's centre with half the
                        // icon size, and ImageOpenCallback shows the image once it reports ready.
                        editor.pageDecorator.startFlip(element,
                                element.bounds.centerX(), element.bounds.centerY(),
                                AppSettings.iconSize / 2,
                                new ImageOpenCallback(this, element));
                        handled = true;
                    }
                }
            } else {
                // Images lacking a source or width open only when no auto-scroll is requested and
                // the current settings have an index for the image.
                if (!shouldAutoScroll) {
                    int index = AppSettings.current.indexOfImage((ImageElement) element);
                    if (index != -1) {
                        ((FiiNote) note).videoPlayer.openImage((ImageElement) element, false);
                        handled = true;
                    }
                }
            }
            // Anything not handled above falls through to normal selection.
            if (handled) return;
        }

        editor.drawHandler.clearSelection();
        // A long tap while the finger is still down drags with it. This flag is passed to both setMode and startDrag.
        boolean f = longTap && editor.touchDown;
        note.setMode(4, true, !longTap, true, !f);
        editor.drawHandler.selectItem(element, longTap ? false : true);
        if (longTap) {
            editor.drawHandler.startDrag(element, (int) px, (int) py, f);
        }
    }

    /**
     * Check if touching a selectable element (locked element or image).
     */
    public final boolean isSelectableAt(float px, float py) {
        Element element = findElementAt(px, py, false);
        return element != null && (DrawTool.isLocked(element) || element instanceof ImageElement);
    }

    /**
     * Handle a tap on the page.
     * Returns true if the event was consumed.
     */
    public final boolean handleTap(float px, float py, boolean longTap, boolean forCopy, boolean shouldAutoScroll) {
        Element element;
        // Outside touch mode 0, or on a long tap, only locked elements and images react, and they
        // are selected rather than edited.
        if (note.touchMode == 0 && !longTap) {
            element = findElementAt(px, py, forCopy);
        } else {
            element = findElementAt(px, py, forCopy);
            if (element != null && (DrawTool.isLocked(element) || element instanceof ImageElement)) {
                selectElement(element, px, py, longTap, false);
                return true;
            }
            return false;
        }
        if (element == null) return false;

        // Without auto-scroll, a locked element is edited if the tap lands on its text and is
        // selected otherwise; images are selected.
        if (!shouldAutoScroll) {
            if (DrawTool.isLocked(element)) {
                if (startEditAt(element, px, py)) return true;
                selectElement(element, px, py, longTap, false);
                return true;
            } else if (element instanceof ImageElement) {
                selectElement(element, px, py, longTap, false);
                return true;
            }
            return false;
        }

        // With auto-scroll, a locked element that cannot be edited falls back to an image search
        // instead of selection.
        if (DrawTool.isLocked(element)) {
            if (!startEditAt(element, px, py)) {
                // Not editable: look for a sized image under the point instead
                if (!forCopy) {
                    Element imageElement = null;
                    if (editor.mScroller.isFinished()) {
                        float x = px - 14.0F * AppSettings.density;
                        float y = py - 0.0F * AppSettings.density;
                        if (x < 0) x = 0;
                        if (y < 0) y = 0;
                        float comp = AppSettings.current.getScale(note.viewWidth);
                        int code;
                        // A false render or a -1 pixel leaves imageElement null, so the tap is not
                        // consumed.
                        if (hitTester.renderStrokesWithData(note, AppSettings.current.layer,
                                (int) (editor.getScrollX() * editor.zoom),
                                (int) (editor.getScrollY() * editor.zoom + AppSettings.current.getTopOffset() * editor.zoom * comp),
                                editor.clipPath, comp * editor.zoom)
                                && (code = hitTester.getPixelIndex(x, y, note.viewWidth, note.viewHeight)) != -1) {
                            // Count images that have a source and a size, up to the hit index
                            int v = 0;
                            // The pixel index is matched to a position among images that have a
                            // source and nonzero width and height, in layer order; code 2 picks
                            // the third such image. Elements of type 9 are cast to ImageElement
                            // here.
                            for (Element e = (Element) AppSettings.current.layer.head; e != null; e = (Element) e.next) {
                                if (e.type == 9 && ((ImageElement) e).source != null
                                        && ((ImageElement) e).width != 0
                                        && ((ImageElement) e).height != 0) {
                                    if (v++ == code) {
                                        imageElement = e;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (imageElement != null) {
                        selectElement(imageElement, px, py, longTap, false);
                        return true;
                    }
                }
                return false;
            }
            // Editing started at the tap, so the tap is consumed.
            return true;
        } else if (element instanceof ImageElement) {
            selectElement(element, px, py, longTap, false);
            return true;
        }
        return false;
    }

    /**
     * Attempt to enter inline text editing at coordinates.
     * Transforms page coordinates to layout-local coordinates,
     * then lets TextBox locate the tap position and start editing.
     */
    private boolean startEditAt(Element element, float touchX, float touchY) {
        if (element == null) return false;
        float comp = AppSettings.current.getScale(note.viewWidth);
        float[] pt = new float[2];
        // Converts screen to page units: remove the 14-unit offset, undo zoom and comp, add
        // scroll, then apply the left margin or top offset. With density 2, zoom 1, comp 1,
        // scrollX 0 and left margin 10, touchX 214 becomes 214 - 28 - 20 = 166.
        touchX = ((touchX - 14.0F * AppSettings.density) / editor.zoom / comp + editor.getScrollX() / comp
                - AppSettings.current.getLeftMargin() * AppSettings.density);
        touchY = ((touchY - AppSettings.density * 0.0F) / editor.zoom / comp + editor.getScrollY() / comp
                + AppSettings.current.getTopOffset());
        // Build inverse transform: page → layout-local coordinates
        if (element instanceof TextBlock) {
            // editor.transform is shared scratch state, overwritten here by the inverse; a matrix
            // that cannot be inverted ends the attempt.
            if (!((TextBlock) element).matrix.invert(editor.transform)) return false;
            // A flipped block is shifted right by the box width in page units.
            if (((TextBlock) element).flipped) editor.transform.postTranslate(textBox.getWidth() / comp, 0.0F);
        } else if (element instanceof PathShape && ((PathShape) element).label != null) {
            if (!((PathShape) element).matrix.invert(editor.transform)) return false;
            // Places the label's left edge at the shape's minX and centres it vertically on the
            // shape's centerY.
            editor.transform.postTranslate(-((PathShape) element).minX(),
                    -((PathShape) element).centerY() + ((PathShape) element).label.height / 2);
        } else {
            return false;
        }
        pt[0] = touchX;
        pt[1] = touchY;
        editor.transform.mapPoints(pt);
        try {
            TextBlock textBlock = element instanceof TextBlock
                    ? ((TextBlock) element) : ((PathShape) element).label;
            if (textBlock == null) return false;
            Layout localLayout = textBlock.buildLayout(comp, AppSettings.current.rtl,
                    AppSettings.current.getLayoutWidth(), BrushRegistry.DEFAULT_INSTANCE.imageTool.textPaint);
            // The mapped point is scaled back by comp to match the layout built at that scale. An
            // offset of -1 or a refused startEdit leaves the tap unhandled, as does any exception.
            int offset = textBox.getAccurateOffset(localLayout,
                    (int) (pt[0] * comp), (int) (comp * pt[1]), true);
            if (offset != -1 && SpanUtils.startEdit(textBox, textBlock.text, offset))
                return true;
        } catch (final Exception e) {
            // fall through
        }
        return false;
    }

    /**
     * Find the video element under a screen point.
     */
    public final Element findFieldAt(float px, float py) {
        // Unlike findElementAt, this does not wait for the scroller to finish.
        px -= 14.0F * AppSettings.density;
        py -= AppSettings.density * 0.0F;
        if (px < 0) px = 0;
        if (py < 0) py = 0;
        float comp = AppSettings.current.getScale(note.viewWidth);
        // A false render or a -1 pixel gives null.
        if (!hitTester.renderStrokes(note, AppSettings.current.layer,
                (int) (editor.getScrollX() * editor.zoom),
                (int) (editor.getScrollY() * editor.zoom + AppSettings.current.getTopOffset() * editor.zoom * comp),
                editor.clipPath, comp * editor.zoom)) {
            return null;
        }
        int code = hitTester.getPixelIndex(px, py, note.viewWidth, note.viewHeight);
        if (code == -1) {
            return null;
        }
        // Count video elements in layer order up to the hit index
        int v = 0;
        // Only video images are counted, in layer order: code 0 is the first video, whatever other
        // elements come before it.
        for (Element e = (Element) AppSettings.current.layer.head; e != null; e = (Element) e.next) {
            if (e.type == 9) {
                if (((ImageElement) e).isVideo()) {
                    if (v++ == code)
                        return e;
                }
            }
        }
        return null;
    }
}
