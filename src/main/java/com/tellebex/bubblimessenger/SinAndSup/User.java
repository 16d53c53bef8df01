/*
 * Plain record of one user profile that Firebase writes and reads by its public fields. online
 * holds either the text "online" or, as MainActivity writes it, a time in milliseconds. The
 * constructor takes every field, but only some fields have getters.
 */
package com.tellebex.bubblimessenger.SinAndSup;

/**
 * Stored form of a user under users/<uid>. Firebase maps its public fields to child keys of the
 * same names, and needs the no-argument constructor to read it back.
 */
public class User {

    public String userID;
    public String username;
    public String deviceToken;
    public String email;
    public String status;
    public String profileImage;
    public String online;

    /**
     * Used by Firebase when turning users/<uid> back into a User.
     */
    public User() {

    }

    public User(String userID, String username, String deviceToken, String email, String status, String profileImage, String online) {
        this.userID = userID;
        this.username = username;
        this.deviceToken = deviceToken;
        this.email = email;
        this.status = status;
        this.profileImage = profileImage;
        this.online = online;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getStatus() {
        return status;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
