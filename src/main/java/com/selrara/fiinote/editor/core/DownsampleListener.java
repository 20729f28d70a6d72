/*
 * Sets a power-of-two decode sample size from the image header, shrinking the image only while
 * both sides stay above the larger of the screen's two sides and 320 times density2.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.ImageDecoder;
import android.util.Size;

import com.selrara.fiinote.config.AppSettings;

final class DownsampleListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        Size size = info.getSize();
        int width = size.getWidth();
        int height = size.getHeight();
        int maxWidth = Math.max(Math.max(AppSettings.screenWidth, AppSettings.screenHeight), (int) (320 * AppSettings.density2));
        int i = 1;
        // double the sample size while the halved image still exceeds the limit on both sides
        while (true) {
            width = width >> 1;
            height = height >> 1;
            // Example: an 8000x6000 image with a 2000 limit halves to 4000x3000 (i becomes 2),
            // then to 2000x1500, which stops the loop, so the sample size is 2.
            if (width <= maxWidth || height <= maxWidth) {
                break;
            }
            i <<= 1;
        }
        decoder.setTargetSampleSize(i);
    }
}
