/*
 * Plain data holder for one room message, written and read by Firebase Realtime Database through
 * its public fields and getter/setter pairs. A text message has message set and photourl null, and
 * an image message has the reverse. The adapter uses senderUid to decide whose side a message is
 * drawn on.
 */
package com.tellebex.bubblimessenger.CHAT;

public class RoomMessage {

        public  String  usrname;
        public String message;
        public String profileimage;
        public String photourl;
        public String senderUid;
        public String usrStatus;

        /**
         * The empty constructor is what getValue(RoomMessage.class) needs to build an instance
         * from a snapshot.
         */
        public RoomMessage() {

        }

        /**
         * Argument order puts usrStatus before photourl, unlike the field order; callers pass
         * status fourth and the photo URL fifth.
         */
        public RoomMessage(String usrname, String message, String profileimage,String usrStatus, String photourl,String senderUid) {
            this.usrname = usrname;
            this.message = message;
            this.profileimage = profileimage;
            this.photourl = photourl;
            this.senderUid = senderUid;
            this.usrStatus = usrStatus;
        }

    public String getUsrStatus() {
        return usrStatus;
    }

    public void setUsrStatus(String usrStatus) {
        this.usrStatus = usrStatus;
    }

    public String getSenderUid() {
        return senderUid;
    }


    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getUsrname() {
        return usrname;
    }

    public void setUsrname(String usrname) {
        this.usrname = usrname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }
}
