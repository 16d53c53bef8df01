/*
 * Plain record of one chat room that Firebase writes and reads by its public fields; the
 * no-argument constructor lets it read a room back, and the getters expose each field.
 */
package com.tellebex.bubblimessenger.CHAT;

/**
 * A chat room as listed and stored under CHAT ROOMS: image URL, title and welcome text.
 */
public class RoomModel {

    public String room_image;
    public String room_name;
    public String room_desc;

    public RoomModel() {

    }

    public RoomModel(String room_image, String room_name, String room_desc) {
        this.room_image = room_image;
        this.room_name = room_name;
        this.room_desc = room_desc;
    }

    public String getRoom_image() {
        return room_image;
    }

    public String getRoom_name() {
        return room_name;
    }

    public String getRoom_desc() {
        return room_desc;
    }
}
