/*
 * Callbacks LoaderThread makes on its own thread; elapsed is milliseconds since the request's
 * startTime, clamped to Integer.MAX_VALUE.
 */
package com.selrara.fiinote.dispatch;

import com.selrara.fiinote.config.NoteDocument;

public interface PageLoadListener {
   void onFailed(LoadRequest task, int elapsed);
   void onLoaded(LoadRequest task, NoteDocument page, int elapsed);
}
