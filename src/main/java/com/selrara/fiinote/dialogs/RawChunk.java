/*
 * Holds an image's width, height, bits per pixel and raw pixel bytes as plain public fields.
 */
package com.selrara.fiinote.dialogs;

final class RawChunk {
    public int width;
    public int height;
    public byte[] pixels;
    public int bitsPerPixel;
}
