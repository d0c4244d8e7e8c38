/*
 * Checks that AppConfig.timeStamp formats the current local time as day-month-year then
 * hours-minutes-seconds on a 12-hour clock.
 */
package com.miderix.accountmanager;

import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class AppConfigTest {

    @Test
    public void timeStampIsLocalTimeDayFirst() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MM-yyyy-hh-mm-ss");
        String before = LocalDateTime.now().format(format);
        String stamp = AppConfig.timeStamp();
        String after = LocalDateTime.now().format(format);

        // The clock is read before and after the call, so a stamp that falls across a second
        // boundary still matches one of them.
        assertTrue(stamp, stamp.equals(before) || stamp.equals(after));
    }
}
