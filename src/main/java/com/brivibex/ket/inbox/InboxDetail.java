/*
 * Holds the body fields of one inbox message, filled by Inbox.parseDetail from a server row and
 * stored under its InboxGroup for the adapter to read.
 */
package com.brivibex.ket.inbox;

class InboxDetail {
    private String title;
    private String message;
    private String imageUrl;
    private String imageLink;
    /**
     * SHARABLE from the extra JSON, kept as a string, or empty when it is missing.
     */
    private String sharable;

    /**
     * DEEPLINK_URI from the extra JSON, or empty when it is missing or the JSON is invalid.
     */
    String getDeepLink() {
        return deepLink;
    }

    String getDisplayText() {
        return displayText;
    }

    String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    String getSharable() {
        return sharable;
    }

    String getImageLink() {
        return imageLink;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The argument is not stored.
     */
    public void setAction(String action) {
    }

    void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    void setSharable(String sharable) {
        this.sharable = sharable;
    }

    void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String deepLink;
    private String displayText;
}
