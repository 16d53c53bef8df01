/*
 * Plain record of a follow entry that Firebase writes and reads by its public fields. The
 * four-argument constructor stamps the current time, while the no-argument one leaves every field
 * for Firebase to fill from stored data.
 */
package com.tellebex.bubblimessenger.AllUsers;

/**
 * Stored form of a follow entry under Followers/<own uid>/<their uid>: a snapshot of the profile
 * as shown, and when the follow was made.
 */
public class Followers {

    public String userUID;
    public String username;
    public String user_image;
    public String status;
    public long timestampCreatedLong;

    public Followers() {

    }

    /**
     * timestampCreatedLong comes from the device clock in milliseconds at construction; it is not
     * passed in.
     */
    public Followers(String userUID, String username, String user_image, String status) {
        this.userUID = userUID;
        this.username = username;
        this.user_image = user_image;
        this.status = status;
        this.timestampCreatedLong = System.currentTimeMillis();
    }

    public String getUserUID() {
        return userUID;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestampCreatedLong() {
        return timestampCreatedLong;
    }
}
