/*
 * Header data for one inbox row, built by Inbox.parseGroup and used as the key into the detail
 * table, where Object equality makes each instance a distinct key.
 */
package com.brivibex.ket.inbox;

class InboxGroup {
    private String title;
    private String date;
    private String msgId;
    /**
     * True when this message's id equals the push message id.
     */
    private boolean highlighted;
    /**
     * Read flag as the server sends it; an OK mark-read reply turns N into Y.
     */
    private String isRead;

    String getDate() {
        return date;
    }

    String getMsgId() {
        return msgId;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getTitle() {
        return title;
    }

    boolean isHighlighted() {
        return highlighted;
    }

    void setDate(String date) {
        this.date = date;
    }

    void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
