/*
 * One matched span: character start and end, source kind, span index.
 */
package com.selrara.fiinote.pagecache;

public final class TextRange {
    public int start;
    public int end;
    public int kind;
    public int index;
}
