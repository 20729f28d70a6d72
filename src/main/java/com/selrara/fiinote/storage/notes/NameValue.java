/*
 * Plain pair of a name string and a value string.
 */
package com.selrara.fiinote.storage.notes;

public final class NameValue {
	
	public String name;
	public String value;
	
}
