/*
 * Callback whose single onClick method is handed a View.
 */
package com.selrara.fiinote.text;

import android.view.View;

public interface TextClickListener {
	void onClick(View share);
}
