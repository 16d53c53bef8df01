/*
 * Turns a past timestamp, given in seconds or milliseconds, into short relative English text such
 * as "5 minutes ago" or "yesterday". It returns null for times in the future and for times at or
 * before zero.
 */
package com.tellebex.bubblimessenger;

import android.app.Application;
import android.content.Context;

public class GetTime extends Application{

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * Example: a difference of 125,000 ms gives "2 minutes ago", 3 hours gives "3 hours ago", 30
     * hours gives "yesterday", and 50 hours gives 50/24 = "2 days ago". ctx is not read.
     */
    public static String getTimefun(long time, Context ctx) {
        // timestamps given in seconds are converted to milliseconds
        if (time < 1000000000000L) {
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        String timeAgo;
        if(diff < MINUTE_MILLIS){

            timeAgo="just now";

        }else if(diff < 2*MINUTE_MILLIS){

            timeAgo="minute ago";
        }else if(diff < 50*MINUTE_MILLIS){

            // Integer division truncates, so 125 seconds reads as 2 minutes and 49.9 minutes reads
            // as 49.
            timeAgo=diff/MINUTE_MILLIS+" minutes ago";
        }else if(diff < 2*HOUR_MILLIS){

            // This covers every difference from 50 up to 119 minutes.
            timeAgo="hour ago";
        }else if(diff < 24*HOUR_MILLIS){

            timeAgo=diff/HOUR_MILLIS  +" hours ago";
        }else if (diff < 48*HOUR_MILLIS){
            timeAgo="yesterday";
        }else {
            timeAgo=diff/DAY_MILLIS+" days ago";
        }
        return timeAgo;
    }
}
