/*
 * Defines the state every drawable element shares: a type code, cached bounds, a transform matrix
 * and a selection flag. It also declares the abstract operations that subclasses implement for
 * copying, transforming, reading and writing. Static helpers pack a 3x3 matrix into nine ints and
 * back. readElement dispatches a record by its leading type code through BrushRegistry: it builds
 * an ItemBox inline, skips the payload of a type it cannot match, or lets the tool create an
 * element that then reads its own fields. Elements extend ListNode, so ElementLayer chains them
 * directly in its list.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.ListNode;
import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

/** Base class for drawable elements. */
public abstract class Element extends ListNode {
    /**
     * Looked up in BrushRegistry to find the DrawTool that creates and draws the element;
     * ElementLayer also branches on specific codes.
     */
    public int type;
    // Cached bounds of the element
    public transient RectF bounds = new RectF();
    /**
     * Persisted through writeMatrix and readMatrix, with the translation entries stored in
     * density-independent units.
     */
    public Matrix matrix = new Matrix();
    /**
     * Transient, so it is never saved; ElementLayer.isActive combines it with an active drag to
     * decide whether to skip drawing the element.
     */
    public transient boolean selected;

    public Element(int t) {
        type = t;
    }

    public abstract Element create(Context context, String fontDir, String basePath);
    public abstract void translate(float dx, float dy);
    public abstract void setTransform(float flip, float skewY, float skewX, float sx, float sy, float ox, Matrix scratch);
    /**
     * vals is a scratch array of at least nine floats, passed on to readMatrix; ElementLayer
     * allocates one per read and shares it across all records.
     */
    public abstract void read(int version, String fontDir, String basePath, PackedReader in, int zoomNum, boolean simplify, LoadRequest req, float[] vals, int loadMode, Paint.FontMetricsInt rtl) throws IOException;
    public abstract void copyFrom(Element src);
    public abstract void write(PackedWriter out, float[] vals) throws IOException;
    /**
     * ElementLayer.recycleInto calls this for each element, passing the destination list and reset
     * false; the default adds nothing to the pool.
     */
    public void onAttach(NodeList pool, boolean reset) {}

    public abstract void applyMatrix(boolean recursive, float left, float top, Matrix m);

    public abstract float[] getPoints();

    /**
     * Entries 2 and 5 are the translations and are converted to pixels by multiplying by
     * AppSettings.density; every other entry is divided by 50000 and offset by 15000. Version 0
     * decodes translations with a 15000 offset, while other versions subtract 750000000. For
     * example, 750000025 reads as 5 units, which is 10 px at density 2.
     */
    static protected void readMatrix(int version, PackedReader in, Matrix matrix, float[] values) throws IOException {
        for (int i = 0; i < 9; i++) {
            if( i != 2 && i != 5)
                values[i] = in.readInt() / 50000f - 15000;
            else {
                if( version == 0 ) {
                    values[i] =  (in.readInt() / 5f - 15000) * AppSettings.density;
                } else {
                    values[i] =  (((in.readInt() - 750000000)) / 5f) * AppSettings.density;
                }
            }
        }
        matrix.setValues(values);
    }
    /**
     * Inverts the non-zero-version decoding of readMatrix; for example, a scale of 1.0 becomes (1
     * + 15000) * 50000 = 750050000. Any encoded int that reaches PackedWriter.signature is written
     * as PackedWriter.signature instead.
     */
    static protected void writeMatrix(PackedWriter out, Matrix matrix, float[] values) throws IOException {
        matrix.getValues(values);
        for (int i = 0; i < 9; i++) {
            if( i != 2 && i != 5) {
                if( (int)((values[i] + 15000) * 50000) >= PackedWriter.signature ) {
                    out.writeInt(PackedWriter.signature);
                } else {
                    out.writeInt((int)((values[i] + 15000) * 50000));
                }
            } else {
                if( (int)((values[i] / AppSettings.density)*5) + 750000000 >= PackedWriter.signature ) {
                    out.writeInt(PackedWriter.signature);
                } else {
                    out.writeInt((int)((values[i] / AppSettings.density) * 5) + 750000000);
                }
            }
        }
    }
    /**
     * Returns an ItemBox, an Element, or null when the record was skipped, so callers must sort
     * the result with instanceof.
     */
    public static Object readElement(int version, String fontDir, String basePath, PackedReader in, int zoomNum, boolean simplify, LoadRequest req, float[] vals, int loadMode, Paint.FontMetricsInt rtl) throws IOException {
        
        Object e = null;
        int type = (int)in.readOffsetChar();
        DrawTool t = BrushRegistry.DEFAULT_INSTANCE.getTool(type);
        
        if( t.type == DrawTool.LINE_TOOL.type ) {
            // This char is read and discarded.
            in.readOffsetChar();
            ItemBox box = new ItemBox();
            // Left and top use the same offset decoding as version-0 translations. Width and
            // height are chars scaled by density and truncated to whole pixels.
            box.bounds.left = (in.readInt() / 5f - 15000) * AppSettings.density;
            box.bounds.top = (in.readInt() / 5f - 15000) * AppSettings.density;
            box.bounds.right = box.bounds.left + (int)(in.readOffsetChar() * AppSettings.density);
            box.bounds.bottom = box.bounds.top + (int)(in.readOffsetChar() * AppSettings.density);
            // A length of 0 means no label, 1 marks an empty label, and any larger value is the
            // number of chars to read; a read that returns fewer chars throws IOException.
            int length = (int)in.readOffsetChar();
            String label = null;
            if (length > 0) {
                if (length == 1) {
                    label = "";
                } else {
                    char[] buf = new char[length];
                    if (buf.length != in.read(buf)) {
                        throw new IOException();
                    }
                    label = new String(buf);
                }
            }
            box.label = label;
            // An empty label is stored as null with flipped set, so flipped is the only trace of
            // the empty-label marker.
            if( box.label != null && box.label.length() == 0 ) {
                box.label = null;
                box.flipped = true;
            } else {
                box.flipped = false;
            }
            e = box;
        } else if( t.type != type) {
            // Unknown element: skip its payload
            int skipLength = in.readOffsetChar();
            // When the registry returns a tool whose type differs from the code, the payload is
            // skipped using its length prefix and null is returned; a short skip throws
            // IOException.
            if (skipLength != in.skip(skipLength)) {
                throw new IOException();
            }
        } else {
            // The tool creates a blank element, which then fills itself from the stream.
            e = t.createElement(0, null, 1); 
            ((Element)e).read(version, fontDir, basePath, in, zoomNum, simplify, req, vals, loadMode, rtl);
        }
        return e;
    }

}
