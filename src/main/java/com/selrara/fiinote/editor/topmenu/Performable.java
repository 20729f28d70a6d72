/*
 * Single action callback; perform returns a boolean result.
 */
package com.selrara.fiinote.editor.topmenu;

public interface Performable {
	abstract boolean perform();
}
