/*
 * Hooks that TextInputDialog calls to fill, save, reset or cancel its layout.
 */
package com.selrara.fiinote.dlg;

import android.view.View;

public interface InputCallback{
	void onSave(View layout);
	void onInit(View layout);
	void onReset(View layout);
	void onCancel(View layout);
}
