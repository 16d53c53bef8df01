/*
 * Unit test of GetTime.getTimefun. It passes stored times a fixed span before now, with null as
 * the second argument, and checks the relative text for each span.
 */
package com.tellebex.bubblimessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GetTimeTest {

    private static String ago(long millis) {
        return GetTime.getTimefun(System.currentTimeMillis() - millis, null);
    }

    @Test
    public void timesFallIntoTheirBuckets() {
        long minute = 60000, hour = 60 * minute, day = 24 * hour;
        // Thirty seconds reads "just now", and 130 minutes reads "2 hours ago", counting whole
        // hours.
        assertEquals("just now", ago(30000));
        assertEquals("minute ago", ago(90000));
        assertEquals("5 minutes ago", ago(5 * minute + 1000));
        assertEquals("hour ago", ago(60 * minute));
        assertEquals("2 hours ago", ago(130 * minute));
        assertEquals("yesterday", ago(30 * hour));
        assertEquals("3 days ago", ago(3 * day + hour));
        // A time given in seconds rather than milliseconds still gives "5 minutes ago".
        assertEquals("5 minutes ago", GetTime.getTimefun(System.currentTimeMillis() / 1000 - 5 * 60 - 1, null));
        // A time in the future gives null.
        assertNull(GetTime.getTimefun(System.currentTimeMillis() + hour, null));
    }
}
