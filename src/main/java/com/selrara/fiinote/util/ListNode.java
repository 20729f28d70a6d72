/*
 * Base node with prev and next links; they are transient, so Java serialization skips them, and
 * NodeList maintains them.
 */
package com.selrara.fiinote.util;

public class ListNode {
	public transient ListNode prev;
	public transient ListNode next;
}
