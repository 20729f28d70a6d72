/*
 * Orders files by name ignoring case, so "a.gif" sorts before "B.gif"; this gives the GIF picker a
 * stable order.
 */
package com.selrara.fiinote.dlg;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
    public final int compare(Object o, Object t) {
        File a = (File) o;
        File b = (File) t;
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
