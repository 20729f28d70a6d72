/*
 * Contract for styles in the packed format: write emits a style's fields, read restores them and
 * returns the units it consumed, and copy duplicates the style.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public interface SerializableStyle {

    int getTypeId();

    int getCode();

    SerializableStyle copy();

    int read(String workingDir, String image, int version, boolean fiipack, PackedReader reader, LoadRequest taskId, int[] extra) throws IOException;

    void write(PackedWriter w) throws IOException;
}
