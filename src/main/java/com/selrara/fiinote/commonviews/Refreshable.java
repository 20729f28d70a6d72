package com.selrara.fiinote.commonviews;

/**
 * Implemented by views that can reload their content on request.
 */
public interface Refreshable {
    void refresh2();
}
