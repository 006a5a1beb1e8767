/*
 * 1622505600 is 00:00 UTC on 2021-06-01. 1622548800 is twelve hours later and still maps back to
 * that date. Blank input and a date not in yyyy-MM-dd form both give 0.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

    @Test
    void shortDatesAndEpochSecondsConvertBothWays() {
        assertEquals(1622505600L, DateUtils.convertDateString("2021-06-01"));
        assertEquals("2021-06-01", DateUtils.getShorDate(1622548800L * 1000L));
        assertEquals(1622505600L, DateUtils.convertDateTime("2021-06-01", false));
        assertEquals(1622548800L, DateUtils.convertDateTime("1622548800", true));
        assertEquals(0L, DateUtils.convertDateTime("", true));
        assertEquals(0L, DateUtils.convertDateString("06/01/2021"));
    }
}
