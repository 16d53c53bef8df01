/*
 * Plain record of one inbox row, kept for each pair of users with one copy under each side's id.
 * seen is kept as text such as "false" rather than as a boolean, and type tells whether the owner
 * of the entry sent or received the text.
 */
package com.tellebex.bubblimessenger.ChatFragment;

/**
 * Stored form of an inbox entry under LastMessage/<myID>/<friendID>: the last text of that chat,
 * whether it was read, and whether it was "sent" or "recieve"d.
 */
public class LastMessageModel {

    public String myID;
    public String friendID;
    public String friendName;
    public String message;
    public String seen;
    public String type;

    public LastMessageModel() {

    }

    public LastMessageModel(String myID, String friendID, String friendName, String message, String seen, String type) {
        this.myID = myID;
        this.friendID = friendID;
        this.friendName = friendName;
        this.message = message;
        this.seen = seen;
        this.type = type;
    }

    public String getMyID() {
        return myID;
    }

    public String getFriendID() {
        return friendID;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getMessage() {
        return message;
    }
}
