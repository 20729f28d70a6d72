package com.selrara.fiinote.dispatch;

import com.selrara.fiinote.config.NoteDocument;

// 消息数据载体类（封装请求参数和结果）
final class MessagePayload {
    NoteDocument note;  // 关联的笔记文档
    int hour;       // 请求ID（对应 request.id）
    String label;     // 标签（对应 request.text）
    int minute;     // 页面索引（对应 request.pageIndex）
    int priority;   // 优先级标志（对应 request.flags）
    boolean enabled; // 是否优先复用缓存（对应 request.reuseCache）

    private MessagePayload() {  // 私有构造，外部通过Messenger创建
    }

    /**
     * The byte parameter only makes this constructor distinct from the private one; its value is
     * not used.
     */
    MessagePayload(byte ignored) {
        this();
    }
}
