/*
 * Handles Back for BackEditText before the input method, and its return value is the dispatch
 * result.
 */
package com.selrara.fiinote.category;

public interface BackKeyListener
{
	boolean onBackKey();
	
}
