package com.selrara.fiinote.android;

/**
 * Unlike DelegatingWatcher, this interface does not extend NoCopySpan.
 */
public interface OrderedWatcher  {

    int getIndex();
    /**
     * Returns the wrapped object.
     */
    Object getWrapped();


}
