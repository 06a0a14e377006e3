package com.belravel.common.android.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO-8601 parsing and the app's date/time display formats (device zone and locale).
 */
public class DateFormatter {

    /** e.g. "Sun, Mar 5". */
    public static final String DATE_FORMATTER_DOW_SHORT_NO_YEAR = "EEE, MMM d";
    /** Day before month, e.g. "Sun 5 Mar". */
    public static final String DATE_FORMATTER_DOW_SHORT_NO_YEAR_AUS = "EEE d MMM";

    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * Parses "2019-03-05T19:30:00Z", "...+01:00", with or without milliseconds, or a plain date.
     * A value without a zone is read as UTC.
     */
    public static Date parseIso8601(String value) throws ParseException {
        if (value == null) throw new ParseException("null date", 0);
        String text = value.trim();
        for (String pattern : ISO_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) return date;
        }
        throw new ParseException("Not an ISO-8601 date: " + value, 0);
    }

    /** "7:30 PM", or "19:30" when twentyFourHour is set. */
    public static String formatTime(Date date, boolean twentyFourHour) {
        return new SimpleDateFormat(twentyFourHour ? "HH:mm" : "h:mm a", Locale.getDefault()).format(date);
    }

    /** Formats with one of the DATE_FORMATTER_* patterns. */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** "03/05/2019" (month/day/year). */
    public static String formatNumericDate(Date date) throws ParseException {
        if (date == null) throw new ParseException("null date", 0);
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }
}
