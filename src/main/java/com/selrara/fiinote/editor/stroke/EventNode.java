/*
 * Singly linked node carrying one pen-engine event info, recycled through NodePool.
 */
package com.selrara.fiinote.editor.stroke;

import com.huawei.stylus.penengine.estimate.HwMotionEventInfo;

final class EventNode {
    public EventNode next;
    public HwMotionEventInfo info;
}
