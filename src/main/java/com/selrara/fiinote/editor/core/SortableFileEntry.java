/*
 * Holds a file with its image metadata and selection flag, and orders entries by the second value
 * of metadata.points, ascending.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.brush.model.ImageElement;

import java.io.File;

public final class SortableFileEntry
        implements Comparable {
    public boolean selected;
    public ImageElement metadata;
    public File file;
    public int index;

    @Override
    public final int compareTo(Object obj) {
        SortableFileEntry other = (SortableFileEntry) obj;
        // Every compared entry needs non-null metadata with at least two points, or this throws.
        return (int) (this.metadata.points[1] - other.metadata.points[1]);
    }
}
