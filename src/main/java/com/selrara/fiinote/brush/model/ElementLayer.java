/*
 * Holds one document layer: a linked list of Elements, an optional background thumbnail, and a
 * list of item boxes in style. The union bounding box of its contents lives in left, top, right
 * and bottom; add grows it, and write, recomputeBounds and clear rebuild it from sentinel values.
 * Most drawing paths walk the list in order, cull against the canvas clip, and hand each element
 * to the DrawTool its type maps to; ShapeTool elements also draw their text shape. write and read
 * are counterparts: a version, the background, a record count, element records with shape labels
 * as extra records, then the style items. getFlattened rebuilds a cached list only after read or
 * markDirty.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.ShapeTool;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.export.FileLocator;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.text.TextSpanSerializer;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;
import java.util.HashSet;

/** Document layer ordering and rendering of elements. */
public final class ElementLayer extends NodeList {
    /**
     * When set, this stretches the bounds from the origin to its scaled size and makes isEmpty
     * false and containsGraphics and hasEmbeddedImage true.
     */
    public CachedThumbnail background;
    /**
     * Receives the ItemBox records that read finds among the element records; drawChildren draws
     * them when asked, and write saves them after the elements.
     */
    public ItemList style = new ItemList();
    /**
     * Starting at the opposite extremes lets the first expandBounds set the box outright; a layer
     * with nothing in it keeps these sentinels.
     */
    public transient float left = Float.MAX_VALUE, top = Float.MAX_VALUE;
    public transient float right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
    /**
     * Flattened list that getFlattened returns; it is owned and reused by the layer.
     */
    private transient NodeList cache = new NodeList();
    /**
     * True means the cache must be rebuilt: getFlattened rebuilds it and clears the flag, and read
     * and markDirty set it again.
     */
    private transient boolean cacheValid = true;
    /**
     * Static and shared by every layer, so drawAbove, drawWithinBudget and drawChildren calls that
     * overlap would overwrite each other's clip bounds.
     */
    private static Rect scratchRect = new Rect();
    // Set when the drawing was edited since it was last saved.
    public transient boolean changed;

    /**
     * Draws a document's layer scaled by scale, with the background first. A null clipRect, or a
     * clip that getClipBounds reports as empty, turns culling off. Otherwise clipRect receives the
     * clip in scaled coordinates, and elements whose truncated bounds miss it are skipped.
     */
    public static void drawDocument(Context context, BrushRegistry selectedTool, Canvas canvas, Path clip, float scale, NoteDocument doc, Rect clipRect, boolean highQuality, boolean withBackground) {
        if( !doc.document.isEmpty() ) {
            canvas.save();
            canvas.scale(scale, scale);
            if( withBackground && doc.document.background != null && !doc.backgroundHidden && !doc.externalAttachments ) {
                canvas.save();
                // Undoes the document font scale for the background, matching updateBounds, which
                // divides the background size by the same getFontScale(0).
                float inverse = 1.0F / doc.getFontScale(0);
                canvas.scale(inverse, inverse);
                doc.document.background.draw(context, canvas, doc.category, doc.noteName, selectedTool, false, highQuality);
                canvas.restore();
            }
            boolean b = clipRect == null ? false : canvas.getClipBounds(clipRect);
            int numbering = doc.getNumberingStyle();
            for (Element e0 = (Element) doc.document.head; e0 != null; e0 = (Element) e0.next) {
                if( !b || clipRect.intersects((int)e0.bounds.left,(int)e0.bounds.top,(int)e0.bounds.right,(int)e0.bounds.bottom)) {
                    DrawTool tool = selectedTool.getTool(e0.type);
                    tool.drawTextWithFlag(context, selectedTool, canvas, e0, clip, scale,doc.category, doc.noteName, doc.rtl, numbering, false);
                    if( tool instanceof ShapeTool ) {
                        // The cast assumes that every element drawn by a ShapeTool is a PathShape.
                        ShapeTool.drawTextShape(selectedTool.imageTool, canvas, (PathShape)e0, scale, doc.rtl, numbering);
                    }
                }
            }
            canvas.restore();
        }
    }
    
    /**
     * Reports whether an interactive editor currently owns the element, so drawChildren leaves it
     * undrawn. That is the case if it is selected while mode is 4 and a drag is in progress, if it
     * is the active text selector's shape, if it is a target of the active page decorator, or if
     * it belongs to a grouped, non-empty popup selection with an index other than -1. All matches
     * compare identity.
     */
    public static boolean isActive(FiiNoteBase sy, Element e) {
        if( e.selected && sy.mode == 4 && sy.editor.drawHandler.isDragging() ) {
            return true;
        } else if( sy.editor.textSelector != null && sy.editor.textSelector.active && e == sy.editor.textSelector.shape ) {
            return true;
        } else if( sy.editor.pageDecorator != null && sy.editor.pageDecorator.isActive() && sy.editor.pageDecorator.containsTarget(e) ) {
            return true;
        } else if( sy.editor.popupHandler != null && sy.editor.popupHandler.selectedIndex != -1 && sy.editor.popupHandler.grouped && !sy.editor.popupHandler.selected.isEmpty() ) {
            boolean f = false;
            for( Element me : sy.editor.popupHandler.selected ) {
                if(e == me) {
                    f = true;
                    break;
                }
            }
            if(f)
                return true;
        }
        return false;
    }
    
    /**
     * Grows the layer box to enclose e's bounds; elements of type 20 are left out, so they never
     * widen the box.
     */
    private void expandBounds(Element e) {
        if (e.type != 20) {
            if (e.bounds.right > this.right) {
                this.right = e.bounds.right;
            }
            if (e.bounds.bottom > this.bottom) {
                this.bottom = e.bounds.bottom;
            }
            if (e.bounds.left < this.left) {
                this.left = e.bounds.left;
            }
            if (e.bounds.top < this.top) {
                this.top = e.bounds.top;
            }
        }
    }
    /**
     * Treats the background as spanning from (0,0) to its size divided by the font scale, using 1
     * when doc is null. For example, a 1000x800 px background at font scale 2 pushes right to at
     * least 500 and bottom to at least 400, and pulls left and top to at most 0.
     */
    private void updateBounds(CachedThumbnail bg, NoteDocument doc) {
        if( bg != null ) {
            float scale = doc == null ? 1 : doc.getFontScale(0);
            float w = ((float)bg.w)/scale;
            float h = ((float)bg.h)/scale;
            
            if (w > this.right) {
                this.right = w;
            }
            if (h > this.bottom) {
                this.bottom = h;
            }
            if (0 < this.left) {
                this.left = 0;
            }
            if (0 < this.top) {
                this.top = 0;
            }
        }
    }
    /**
     * With files set to null, this works as a probe and returns true at the first file found, or
     * false if none is found. Otherwise it adds to files and returns whether files is non-empty,
     * which reflects everything collected so far, not just this element. When clearFiles is true,
     * non-jpg images are added as sharable paths from FileLocator. When it is false, bare image
     * names are added together with a jpg-suffixed name.
     */
    public static boolean collectFiles(Element el, HashSet<String> files, boolean clearFiles, String docCategory, boolean leaf) {
        boolean result;
        if (el instanceof ImageElement) {
            ImageElement img = (ImageElement) el;
            if (clearFiles) {
                if (img.width != 0 && img.source != null) {
                    String src = ImageElement.getFilePart(img.source);
                    if (!src.endsWith(".jpg")) {
                        // A bare name has no path separator; in that case it is resolved under
                        // docCategory and dropped when docCategory is null or FileLocator returns
                        // null.
                        if (src.indexOf('/') == -1 && src.indexOf('\\') == -1) {
                            // A bare file name is resolved relative to the document category
                            if (docCategory != null) {
                                String resolved = FileLocator.toSharablePath(docCategory + "/" + src);
                                if (resolved != null) {
                                    if (files == null) {
                                        return true;
                                    }
                                    files.add(resolved);
                                }
                            }
                        } else {
                            String resolved = FileLocator.toSharablePath(src);
                            if (resolved != null) {
                                if (files == null) {
                                    return true;
                                }
                                files.add(resolved);
                            }
                        }
                    }
                }
                // Also reached when the image has zero width or no source, so the result may be
                // true from earlier additions to a shared set.
                result = files == null ? false : !files.isEmpty();
            } else {
                if (img.width != 0 && img.source != null) {
                    String src = ImageElement.getFilePart(img.source);
                    // Only plain file names are collected
                    if (src.indexOf('/') == -1 && src.indexOf('\\') == -1) {
                        if (files == null) {
                            return true;
                        }
                        files.add(src);
                        String ext = CommonUtils.getFileExtension(src);
                        if (!src.endsWith(".jpg")) {
                            // The jpg name is built by cutting the length of the extension
                            // returned by CommonUtils.getFileExtension off the end, so it is added
                            // alongside the original.
                            files.add(src.substring(0, src.length() - ext.length()) + ".jpg");
                        }
                    }
                }
                result = files == null ? false : !files.isEmpty();
            }
        } else {
            FiiSpannableStringBuilder nd = DrawTool.getSpannable(el);
            if (nd != null) {
                // Elements that carry spannable text delegate the whole search to
                // TextSpanSerializer.
                result = TextSpanSerializer.collectReferencedFiles(nd, files, clearFiles, docCategory);
            } else {
                if (el instanceof GroupElement) {
                    // Only a group reached with leaf true contributes its own source, and only
                    // when clearFiles is false; its children are searched with leaf false, so
                    // nested groups add their images but never their own source.
                    if (leaf && ((GroupElement)el).source != null) {
                        if (files == null) {
                            return true;
                        }
                        if (!clearFiles) {
                            files.add(((GroupElement)el).source);
                        }
                    }
                    for (Element ce : ((GroupElement)el).children) {
                        if( collectFiles(ce, files, clearFiles, docCategory, false ) ) {
                            if( files == null ) {
                                return true;
                            }
                        }
                    }
                }
                result = files == null ? false : !files.isEmpty();
            }
        }
        return result;
    }

    /**
     * Stores the thumbnail. When it is non-null and sx is not 2, the thumbnail also sets the
     * document zoom. With sx 1, the progress is capped at 75 before it is divided by the scale for
     * the available height, so a progress of 90 is treated as 75. For any other sx, the zoom comes
     * from the background width. A null thumbnail neither marks the layer dirty nor recomputes its
     * bounds.
     */
    public final void setBackground(CachedThumbnail thumbnail, NoteDocument doc, int sy, int sx) {
        this.background = thumbnail;

        if( this.background != null ) {
            

            if( sx != 2 ) {
                int progress = doc.getProgress(0);
                if( sx == 1 ) {
                    doc.setZoom((int)((progress > 75 ? 75 : progress) / doc.getScale((int)(sy - AppSettings.density * 14.0F * 2))));
                } else {
                    // The return value is discarded; only the call itself happens here.
                    doc.getScale((int)(sy - AppSettings.density * 14.0F * 2));
                    doc.setZoom((int)((4.83f * this.background.w / (29.2f * AppSettings.density))));
                }
            }
            markDirty(doc);
        }
    }
    /**
     * Redraws the layer at scale 1 over the current clip. It skips type 9 elements other than e,
     * and type 60 groups other than e that contain a type 9 child. It returns true when any
     * element other than e was drawn, and false when e alone or nothing was drawn.
     */
    public final boolean drawAbove(FiiNote sy, NoteDocument doc, Element e, BrushRegistry selectedTool, Canvas canvas, Path clip) {
        boolean was = false;
        boolean b = canvas.getClipBounds(scratchRect);
        int numbering = doc.getNumberingStyle();
        for (Element e0 = (Element) this.head; e0 != null; e0 = (Element) e0.next) {
            if( e0.type == 9 && e0 != e )
                continue;
            if( e0.type == 60 && e0 != e ) {
                boolean ok = false;
                // Only direct children are checked; a type 9 element nested deeper does not cause
                // the group to be skipped.
                for( Element e1 : ((GroupElement)e0).children ) {
                    if( e1.type == 9 ) {
                        ok = true;
                        break;
                    }
                }
                if( ok )
                    continue;
            }
            if( b && !scratchRect.intersects((int)e0.bounds.left,(int)e0.bounds.top,(int)e0.bounds.right,(int)e0.bounds.bottom)) {
                continue;
            }
            DrawTool tool = selectedTool.getTool(e0.type);
            tool.drawTextWithFlag(sy, selectedTool, canvas, e0, clip, 1,doc.category, doc.noteName, doc.rtl, numbering, false);
            if( tool instanceof ShapeTool ) {
                ShapeTool.drawTextShape(selectedTool.imageTool, canvas, (PathShape)e0,1, doc.rtl, numbering);
            }
            if( e0 != e )
                was = true;
        }
        return was;
    }
   
    
    /** Draw elements up to time budget */
    public final void drawWithinBudget(FiiNote sy, BrushRegistry selectedTool, Canvas canvas, Path clip, float scale, NoteDocument doc) {
        boolean b = canvas.getClipBounds(scratchRect);
        long startTime = System.currentTimeMillis();
        int count = 0;
        int maxCount = 200;
        long rem2 = 0L;
        int numbering = doc.getNumberingStyle();
        for (Element e0 = (Element) this.head; e0 != null; e0 = (Element) e0.next) {
            if( !b || scratchRect.intersects((int)e0.bounds.left,(int)e0.bounds.top,(int)e0.bounds.right,(int)e0.bounds.bottom)) {
                DrawTool tool = selectedTool.getTool(e0.type);
                tool.drawTextWithFlag(sy, selectedTool, canvas, e0, clip, scale,doc.category, doc.noteName, doc.rtl,numbering, false);
                if( tool instanceof ShapeTool ) {
                    ShapeTool.drawTextShape(selectedTool.imageTool, canvas, (PathShape)e0, scale, doc.rtl, numbering);
                }
                count++;
                if (count > maxCount) {
                    rem2 = System.currentTimeMillis() - startTime;
                    // Returns as soon as the budget is spent, so later elements in the list are
                    // not drawn on this call.
                    if (rem2 >= 100L) {
                        return;
                    }
                    // A zero elapsed time gives no rate to estimate from, so the batch simply
                    // doubles, for example from 200 to 400.
                    if (rem2 == 0) {
                        maxCount *= 2;
                    } else {
                        // Remaining milliseconds times elements per millisecond. For example, 40
                        // ms for a batch of 200 gives (60 * 200) / 40 = 300, so maxCount becomes
                        // 500; 80 ms gives 50, which is below 200, so maxCount becomes 400.
                        rem2 = ((100L - rem2) * ((long)maxCount)) / rem2;
                        if (rem2 >= ((long)200)) {
                            maxCount = (int) (((long)maxCount) + rem2);
                        } else {
                            maxCount += 200;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws every element through drawShape with a 1-based index, skipping type 9 elements when
     * skipImages is set. Unless singlePass is set, it makes a second pass at a third of the scale,
     * with the index restarting at 1. It returns one more than the number drawn in the last pass,
     * so 3 drawn elements give 4.
     */
    public final int drawItems(Context context, BrushRegistry selectedTool, Canvas canvas, Path clip, boolean singlePass, float scale, boolean skipImages) {
        int count = 1;
        for (Element e = (Element)this.head; e != null; e = (Element)e.next) {
            if( e.type == 9 && skipImages )
                continue;
                DrawTool me = selectedTool.getTool(e.type);
                me.drawShape(context,selectedTool, canvas, e, clip,count,scale);
                count++;
        }
        if( !singlePass ) {
            scale/=3;
            count = 1;
            for (Element e = (Element)this.head; e != null; e = (Element)e.next) {
                if( e.type == 9 && skipImages )
                    continue;
                    DrawTool me = selectedTool.getTool(e.type);
                    me.drawShape(context,selectedTool, canvas, e, clip,count,scale);
                    count++;
            }
        }
        return count;
    }
    /**
     * Returns the element at position index (counting from 0) among the elements that qualify,
     * ignoring exclude. With filtered set, the qualifying elements are type 40, type 9 unless min0
     * is set, and locked PathShapes that have arrowType bits above the low 24 or a label. Without
     * filtered, everything qualifies except type 9 when min0 is set. An index one past the last
     * match returns exclude, so 3 matches with index 3 return exclude, which may be null; any
     * larger index returns null.
     */
    public final Element findChild(int index, boolean filtered, Element exclude, boolean min0) {
        int i = 0;
        Element e = (Element) this.head;
        while (e != null) {
            if( e == exclude ) {
                e = (Element) e.next;
                continue;
            }
            if( filtered ) {
                if( e.type == 40 || (e.type == 9 && !min0) || (e instanceof PathShape && DrawTool.isLocked(e) && ((((PathShape)e).arrowType & ~0xffffff) != 0 || ((PathShape)e).hasLabel())) ) {
                    if( i++ == index )
                        return e;
                }
            } else {
                if( e.type == 9 && min0 ) {
                    e = (Element) e.next;
                    continue;
                }
                if( i++ == index)
                    return e;
            }
            e = (Element) e.next;
        }
        return i == index ? exclude : null;
    }
    
    /**
     * files must be non-null when clearFiles is false and a background exists. doDebug is passed
     * to collectFiles as its leaf flag, so it decides whether top-level group sources are
     * collected; the per-element results are ignored.
     */
    public final void collectResources(HashSet<String> files, boolean clearFiles, String category, boolean doDebug) {
        if( !clearFiles && background != null )
            files.add(background.fileSuffix);
        
        Element el = (Element)this.head;
        while( el != null ) {
            collectFiles(el,files, clearFiles, category, doDebug);
            el = (Element)el.next;
        }
    }
    
    /**
     * With a FiiNoteBase context, this skips active and clipped-out elements and then draws the
     * style items when items is set and the list is not empty. With any other context, every
     * element is drawn without culling, with no category or note name, rtl false and numbering 1,
     * and without the ShapeTool text pass.
     */
    public final void drawChildren(Context activity, NoteDocument doc, BrushRegistry selectedTool, Canvas canvas, Path clip, float scale, boolean items) {
        boolean b = canvas.getClipBounds(scratchRect);
        if( activity != null && activity instanceof FiiNoteBase ) {
            FiiNoteBase sy = (FiiNoteBase)activity;
            int numbering = doc.getNumberingStyle();
            for (Element e0 = (Element) this.head; e0 != null; e0 = (Element) e0.next) {
                if( isActive(sy,e0) ||(b && !scratchRect.intersects((int)e0.bounds.left,(int)e0.bounds.top,(int)e0.bounds.right,(int)e0.bounds.bottom))) {
                    continue;
                }
                DrawTool tool = selectedTool.getTool(e0.type);
                // The cell editor's edit target loses its text drawing only when it is type 40,
                // but loses its text-shape drawing whatever its type.
                if( sy.editor.cellEditor == null || e0 != sy.editor.cellEditor.editTarget || e0.type != 40 )
                    tool.drawTextWithFlag(activity, selectedTool, canvas, e0, clip, scale,doc.category, doc.noteName, doc.rtl, numbering, false);
                if( sy.editor.cellEditor == null || e0 != sy.editor.cellEditor.editTarget ) {
                    if( tool instanceof ShapeTool ) {
                        ShapeTool.drawTextShape(selectedTool.imageTool, canvas, (PathShape)e0, scale, doc.rtl, numbering);
                    }
                }
            }
            if( items ) {
                if( style.count != 0 ) {
                    style.drawItems(sy, canvas);
                }
            }
            
        } else {
            for (Element e0 = (Element) this.head; e0 != null; e0 = (Element) e0.next) {
                DrawTool tool = selectedTool.getTool(e0.type);
                tool.drawTextWithFlag(activity, selectedTool, canvas, e0, clip, scale,null, null, false, 1,false);
            }            
        }
    }

    /** Whether a text block or a shape label is on the layer. */
    public final boolean containsText() {
        for (Element e = (Element) this.head; e != null; e = (Element) e.next) {
            // Since && binds tighter than ||, this matches any TextBlock, or any PathShape that
            // has a label.
            if (e instanceof TextBlock || e instanceof PathShape && ((PathShape) e).hasLabel()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the layer draws anything besides text: a background or any other element. */
    public final boolean containsGraphics() {
        if (this.background != null) {
            return true;
        }
        for (Element e = (Element) this.head; e != null; e = (Element) e.next) {
            if (!(e instanceof TextBlock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Style items are not counted, so a layer holding only item boxes still reports empty.
     */
    public final boolean isEmpty() {
        return this.size == 0 && background == null;
    }
    
    /**
     * A background alone is enough. Otherwise a type 9 image qualifies when it has a source and
     * non-zero width and height, whether it sits at the top level or directly inside a group;
     * deeper nesting is not searched.
     */
    public final boolean hasEmbeddedImage() {
        if ( this.background == null ) {
                    for (Element e = (Element) this.head; e != null; e = (Element) e.next) {
                        if (e.type == 9) {
                            ImageElement img = (ImageElement)e;
                            if (img.source != null && img.width != 0 && img.height != 0) {
                                return true;
                            }
                        }
                        if( e instanceof GroupElement ) {
                            for (Element ce : ((GroupElement)e).children) {
                                if( ce.type == 9 ) {
                                    ImageElement img = (ImageElement)ce;
                                    if (img.source != null && img.width != 0 && img.height != 0) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
        } else {
           return true;
        }

        return false;
    }

    // ---- Write ----

    public final void write(PackedWriter out, NoteDocument doc) throws IOException {
        // The layer format version, which read accepts only when it is 1 or below.
        out.writeShort(1);

        float[] matrix = new float[9];

        if (this.background != null) {
            out.writeShort(1);
            out.writeShortString(this.background.fileSuffix);
            // Sizes are stored in density-independent units and truncated, so 301 px at density 2
            // becomes 150; read multiplies back and rounds, giving 300.
            out.writeShort((int)(this.background.w / AppSettings.density));
            out.writeShort((int)(this.background.h / AppSettings.density));
        } else {
            out.writeShort(0);
        }

        // Starts at the element count, then adds one for each labeled PathShape because its label
        // is written as an extra record. Empty type 40 text blocks are removed from the layer
        // during the save and subtracted. next is captured before remove so the walk survives the
        // unlinking.
        int labeledShapeCount = this.size;
        Element current;
        Element next;
        for (current = (Element) this.head; current != null; current = next) {
            next = (Element) current.next;
            if (current instanceof PathShape && ((PathShape)current).hasLabel()) {
                labeledShapeCount++;
            } else if (current.type == 40 && (((TextBlock)current).text == null || ((TextBlock)current).text.length() == 0)) {
                remove(current);
                labeledShapeCount--;
            }
        }
        current = (Element)this.head;
        
        // Without a background, the leading run of type 20 elements is neither counted nor
        // written; later type 20 elements are written as usual.
        if( this.background == null ) {
            while( current != null ) {
                if( current.type != 20 )
                    break;
                labeledShapeCount--;
                current = (Element) current.next;
            }
        }
        // The count also includes the style items, since read adds ItemBox records to style from
        // within the same counted loop.
        out.writeShort(labeledShapeCount + style.count);

        // Writing rebuilds the bounds from the elements actually written, so saving also refreshes
        // left, top, right and bottom.
        this.bottom = -Float.MAX_VALUE;
        this.right = -Float.MAX_VALUE;
        this.top = Float.MAX_VALUE;
        this.left = Float.MAX_VALUE;

        for (; current != null; current = (Element) current.next) {
            out.writeShort(current.type);
            current.write(out, matrix);
            if( current instanceof PathShape && ((PathShape)current).hasLabel() ) {
                // The label follows its shape as a separate type 40 record; read pairs it back
                // through pendingShape.
                out.writeShort(40);
                ((PathShape)current).label.write(out, matrix);
            }
            expandBounds(current);
        }

        updateBounds(this.background, doc);

        style.save(out);
    }

    // ---- Read ----

    public final void read(String fontDir, String basePath, PackedReader in, NoteDocument doc, int zoomNum, boolean simplify, LoadRequest req, int loadMode, Paint.FontMetricsInt rtl) throws IOException {
        this.clear();

        int version = in.readOffsetChar();
        if (version > 1) {
            throw new IOException();
        }

        float[] values = new float[9];
        Element cur = null;
        Object parsed = null;

        if (in.readOffsetChar() != 0) {
            this.background = new CachedThumbnail();
            this.background.fileSuffix = in.readShortString();
            // Scales back to pixels and rounds to the nearest int; for example, 150 at density 2
            // gives 300.
            this.background.w = (int)((float)in.readOffsetChar() * AppSettings.density + 0.5F);
            this.background.h = (int)((float)in.readOffsetChar() * AppSettings.density + 0.5F);
            updateBounds(this.background, doc);
        }

        int elemCount = in.readOffsetChar();
        PathShape pendingShape = null;
        for (int i = 0; i < elemCount; i++) {
            if (req != null && !req.active) {
                throw new IOException();
            }
            parsed = Element.readElement(version, fontDir, basePath, in, zoomNum, simplify, req, values, loadMode, rtl);
            if (parsed != null) {
                if( parsed instanceof ItemBox ) {
                    this.style.addItem((ItemBox)parsed, true);
                    continue;
                }
                cur = (Element)parsed;
                boolean shouldAdd;
                // pendingShape holds a just-added PathShape whose label is non-null, waiting for
                // the next element record. ItemBox records and skipped records pass without
                // consuming it.
                if (pendingShape == null) {
                    shouldAdd = true;
                } else {
                    // The element following a labeled shape may be that shape's label
                    if (cur.type == 40) {
                        // A type 40 record right after such a shape becomes its label, or null
                        // when its text is null, and is not added to the list. Any other element
                        // clears the shape's label and is added normally.
                        pendingShape.label = ((TextBlock)cur).text == null ? null : (TextBlock)cur;
                        shouldAdd = false;
                    } else {
                        pendingShape.label = null;
                        shouldAdd = true;
                    }
                    pendingShape = null;
                }
                if (shouldAdd) {
                    this.add(cur);
                    if (cur instanceof PathShape && ((PathShape)cur).label != null) {
                        pendingShape = (PathShape)cur;
                    }
                }
            }
        }
        // A freshly read layer counts as unchanged, and its flattened cache must be rebuilt.
        changed = false;
        cacheValid = true;
    }

    // ---- Operations ----

    public final void add(Element e) {
        // Bounds only grow here; removals do not shrink them, which is why recomputeBounds exists.
        this.expandBounds(e);
        super.addLast(e);
    }

    /**
     * Marks unsaved edits, forces getFlattened to rebuild, and refits the bounds to the current
     * elements and background.
     */
    public final void markDirty(NoteDocument doc) {
        this.changed = true;
        this.cacheValid = true;
        this.recomputeBounds(doc);
    }

    public final void recomputeBounds(NoteDocument doc) {
        this.bottom = -Float.MAX_VALUE;
        this.right = -Float.MAX_VALUE;
        this.top = Float.MAX_VALUE;
        this.left = Float.MAX_VALUE;
        for (Element e = (Element)this.head; e != null; e = (Element)e.next) {
            this.expandBounds(e);
        }
        this.updateBounds(this.background, doc);
    }

    /** Get the flattened element list. */
    public final NodeList getFlattened() {
        if (cacheValid) {
            cacheValid = false;
            this.recycleInto(cache, null);
        }
        return cache;
    }

    public final void recycleInto(NodeList dest, Element excludeChild) {
        // Recycle the destination's points, then let each element add itself
        PooledPoint.recycle(dest);
        Element e = (Element)this.head;
        while (e != null) {
            // excludeChild is compared by identity and does not add anything to dest.
            if( excludeChild == e ) {
                e = (Element)e.next;
                continue;
            }
            
            e.onAttach(dest, false);
            e = (Element) e.next;
        }
    }

    public final boolean contains(Element e) {
        // Tests links rather than searching the list: any element with a prev counts, so the
        // answer holds only for elements that are either in this layer or unlinked.
        return e != null && (this.head == e || e.prev != null);
    }

    @Override
    public final void clear() {
        // Resets the list, style items and their extents, the bounds sentinels and the background;
        // changed and cacheValid are left as they are.
        super.clear();
        style.count = 0;
        style.maxBottom = -Float.MAX_VALUE;
        style.maxRight = -Float.MAX_VALUE;
        this.bottom = this.right = -Float.MAX_VALUE;
        this.top = this.left = Float.MAX_VALUE;
        this.background = null;
    }

    /**
     * Layers with fewer than 10 elements, or with only type 20 elements, are simple; more than 100
     * elements, type 20 ones included, make a layer complex. Otherwise GroupElement.charCount is
     * accumulated from the first non-type-20 element on, and the layer is complex as soon as the
     * total passes 100.
     */
    public final boolean isComplex() {
        if (this.size < 10) {
            return false;
        }

        Element backgroundNode;
        // Skips the leading run of type 20 elements; the loop has an empty body.
        for (backgroundNode = (Element)this.head; backgroundNode != null && backgroundNode.type == 20; backgroundNode = (Element)backgroundNode.next) {
        }

        if (backgroundNode == null) {
            return false;
        } else if (this.size > 100) {
            return true;
        } else {
            int estimatedChars = 0;
            Element cur = backgroundNode;
            while (cur != null) {
                estimatedChars = GroupElement.charCount(cur, estimatedChars);
                if (estimatedChars > 100) {
                    return true;
                }
                cur = (Element)cur.next;
            }
            return false;
        }
    }
}
