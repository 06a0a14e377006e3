/*
 * Checks that parseIso8601 reads the same instant from three forms: UTC, an offset with
 * milliseconds, and no zone. It must throw ParseException for empty input, another format,
 * trailing junk and null.
 */
package com.belravel.common.android.util;

import org.junit.Test;

import java.text.ParseException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class DateFormatterTest {

    @Test
    public void parsesIso8601FormsAndRejectsOthers() throws ParseException {
        assertEquals(1551814200000L, DateFormatter.parseIso8601("2019-03-05T19:30:00Z").getTime());
        assertEquals(1551814200000L, DateFormatter.parseIso8601("2019-03-05T20:30:00.000+01:00").getTime());
        // A time with no zone must be read as UTC, since it has to equal the Z form above.
        assertEquals(1551814200000L, DateFormatter.parseIso8601("2019-03-05T19:30:00").getTime());
        for (String bad : new String[]{"", "05/03/2019", "2019-03-05T19:30:00Zjunk", null}) {
            try {
                DateFormatter.parseIso8601(bad);
                fail(bad);
            } catch (ParseException expected) {
                // rejected
            }
        }
    }
}
