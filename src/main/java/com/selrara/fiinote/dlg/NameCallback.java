/*
 * Receives the section folder and the name accepted by NameInputDialog.
 */
package com.selrara.fiinote.dlg;

public interface NameCallback {
	void onNameConfirmed(String folder, String name);
}
