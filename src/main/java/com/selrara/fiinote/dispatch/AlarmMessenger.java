/*
 * Relays PageLoader results to the service's handler as Messages, with each callback copying the
 * request's id, text, page index, flags and cache choice into a MessagePayload. Success sends what
 * 0 with the result in arg1 and the loaded note. Failure sends what 1 with the error code in arg1
 * and a newly built note.
 */
package com.selrara.fiinote.dispatch;

import android.os.Message;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.alarm2.NoteEntry;

// 将加载结果封装后发送给处理器
final class AlarmMessenger implements PageLoadListener {
    final PageLoader service;
    final NoteEntry data;

    AlarmMessenger(PageLoader svc, NoteEntry info) {
        this.service = svc;
        this.data = info;
    }

    // 加载失败时发送错误消息（复制请求参数）
    @Override
    public final void onFailed(LoadRequest request, int errorCode) {
        MessagePayload payload = new MessagePayload((byte)0);
        // Built from the NoteEntry given at construction and marked modified, since no loaded
        // document exists on failure.
        payload.note = new NoteDocument(data.folder, data.fileName, data.title, null);
        payload.note.modified = true;
        payload.hour = request.id;
        payload.label = request.text;
        payload.minute = request.pageIndex;
        payload.priority = request.flags;
        payload.enabled = request.reuseCache;
        service.handler.sendMessage(Message.obtain(service.handler, 1, errorCode, 0, payload));  // what=1 加载失败
    }

    // 加载成功时发送结果消息（复制请求参数）
    @Override
    public final void onLoaded(LoadRequest request, NoteDocument note, int result) {
        MessagePayload payload = new MessagePayload((byte)0);
        payload.note = note;
        payload.hour = request.id;
        payload.label = request.text;
        payload.minute = request.pageIndex;
        payload.priority = request.flags;
        payload.enabled = request.reuseCache;
        service.handler.sendMessage(Message.obtain(service.handler, 0, result, 0, payload));  // what=0 加载成功
    }
}
