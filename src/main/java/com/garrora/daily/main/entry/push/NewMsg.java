/*
 * Serializable push payload parsed by Gson: alert and title texts, a push string, a timestamp, an
 * unread count and a feedback ChatEntity read from the JSON key "feedback". LeanCloudReceiver uses
 * the feedback's fid to skip duplicates and sets isReceiver to false before posting the message on
 * the event bus.
 */
package com.garrora.daily.main.entry.push;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewMsg implements Serializable {
    private String alert;
    /**
     * Public and also wrapped by isReceiver and setIsReceiver, so both routes read and write the
     * same value.
     */
    public boolean isReceiver = false;
    @SerializedName("feedback")
    public ChatEntity feedback;

    public String push;

    public long ts;

    public int unread;

    public String title;

    /**
     * Reads and writes the feedback field, so the parsed data and this accessor share one object.
     */
    public ChatEntity getChatMsg() {
        return feedback;
    }

    public void setChatMsg(ChatEntity chatMsg) {
        this.feedback = chatMsg;
    }


    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isReceiver() {
        return isReceiver;
    }

    public void setIsReceiver(boolean isReceiver) {
        this.isReceiver = isReceiver;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }
}
