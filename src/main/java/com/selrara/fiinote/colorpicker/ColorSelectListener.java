/*
 * Callback pair that reports either the chosen colour view or a cancelled colour choice.
 */
package com.selrara.fiinote.colorpicker;

public interface ColorSelectListener {
	public abstract void onColorSelected(ColorView colorView);
	public abstract void onCancel();
}
