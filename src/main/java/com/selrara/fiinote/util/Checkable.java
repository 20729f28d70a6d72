/*
 * Contract for an object that reports through isReady whether it is ready.
 */
package com.selrara.fiinote.util;

public interface Checkable {
	boolean isReady();
}
