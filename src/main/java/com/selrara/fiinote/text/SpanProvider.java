/*
 * Exposes the serializable style an object carries.
 */
package com.selrara.fiinote.text;

public interface SpanProvider {
	SerializableStyle getSpan();
}
