/*
 * Callback that receives the image view picked in a container.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.ImageView;

public interface ImageSelectListener {
	public abstract void onImageSelected(ImageView image);
}
