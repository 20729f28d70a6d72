/*
 * Per-widget record of the last pushed page and its time, used to skip repeat updates.
 */
package com.selrara.fiinote.widget;

final class UpdateRecord {
    String pageId;
    long lastUpdate;
}
