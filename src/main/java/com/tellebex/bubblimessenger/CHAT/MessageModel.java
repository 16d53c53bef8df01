/*
 * Plain record of one private message. senderUid and receiverUid tell own messages from received
 * ones, and photoUrl stays null for text while message stays null for a picture.
 */
package com.tellebex.bubblimessenger.CHAT;

/**
 * Stored form of a private chat message under Messages/<room key>. Exactly one of message and
 * photoUrl is set.
 */
public class MessageModel {

    public String email;
    public String name;
    public String senderUid;
    public String receiverUid;
    public String message;
    public String photoUrl;

    /**
     * Needed by Firebase to build the object when a message is read back.
     */
    public MessageModel() {

    }

    public MessageModel(String email, String name, String senderUid, String receiverUid, String message, String photoUrl) {
        this.email = email;
        this.name = name;
        this.senderUid = senderUid;
        this.receiverUid = receiverUid;
        this.message = message;
        this.photoUrl = photoUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
