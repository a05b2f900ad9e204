/*
 * Value object describing a notification to show: a numeric id, title, content and ticker text,
 * plus a target class and a Bundle of extras. Three constructors fill progressively more of these,
 * and any field a constructor does not take stays null until its setter is called. The class only
 * stores values; building and posting the notification happens elsewhere.
 */
package com.fentelin.organ.server.bean.user;

import android.os.Bundle;

public class NotificationBean {

    private String title;
    private String content;
    private String ticker;
    private int notificationId;
    /**
     * Raw Class value naming the component to open, paired with intentExtr as its extras.
     */
    private Class intentClass;
    private Bundle intentExtr;

    /**
     * Only the id is set; title, content, ticker, intentClass and intentExtr stay null.
     */
    public NotificationBean(int notificationID) {
        this.notificationId = notificationID;
    }

    /**
     * Sets id, title and content; ticker, intentClass and intentExtr stay null.
     */
    public NotificationBean(int notificationID, String title, String content) {
        this.notificationId = notificationID;
        this.title = title;
        this.content = content;
    }

    /**
     * Fills every field at once.
     */
    public NotificationBean(int notificationID, String title, String content, String ticker,
                            Class intentClass, Bundle intentExtr) {
        this.notificationId = notificationID;
        this.title = title;
        this.content = content;
        this.ticker = ticker;
        this.intentClass = intentClass;
        this.intentExtr = intentExtr;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * The id can be changed after construction, so the same bean can describe a different
     * notification.
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }

    public Bundle getIntentExtr() {
        return intentExtr;
    }

    public void setIntentExtr(Bundle intentExtr) {
        this.intentExtr = intentExtr;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }
}
