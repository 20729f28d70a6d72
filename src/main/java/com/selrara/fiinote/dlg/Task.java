/*
 * Unit of work: run() produces a value, and onResult() receives it afterward.
 */
package com.selrara.fiinote.dlg;

public interface Task<T> {
    T run();
    void onResult(T result);
}
