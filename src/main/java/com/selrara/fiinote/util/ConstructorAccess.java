/*
 * Package code creates instances only through the byte constructor, which delegates privately.
 */
package com.selrara.fiinote.util;

class ConstructorAccess {

	private ConstructorAccess() {
	}

	ConstructorAccess(byte b) {
		this();
	}
}
