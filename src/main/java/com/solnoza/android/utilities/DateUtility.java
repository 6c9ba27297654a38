package com.solnoza.android.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Date parsing utility methods.
 */
public class DateUtility {
    
    private static final Logger log = LoggerFactory.getLogger(DateUtility.class);

    /**
     * Converts a server formatted date/time string from a JSON
     * into a Date.
     * 
     * @param serverDate
     * @return the parsed date, or null if it is empty or can't be parsed
     */
    public static Date getHumanDate(String serverDate) {
        Date humanDate = null;
        if (!Text.isNull(serverDate)) {

            // Expects a comma before the milliseconds. 'Z' is quoted, so it is matched as a
            // literal letter, not parsed as a zone, and the time is read in UTC.
            // A new formatter is made per call because SimpleDateFormat is not
            // thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss,SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            
            try {
                // Parsing starts at the beginning of the string, and any text after a full match
                // is ignored.
                humanDate = sdf.parse(serverDate);
            } catch (ParseException e) {
                log.error("Error parsing date", e);
            }
        } 
        return humanDate;
    }
    
    /**
     * Like getHumanDate, but with no milliseconds and no zone field. A trailing offset is ignored,
     * and the time is read in UTC. Returns null for empty or unparseable input.
     */
    public static Date getFacebookDate(String serverDate) {
        Date humanDate = null;
        if (!Text.isNull(serverDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                humanDate = sdf.parse(serverDate);
            } catch (ParseException e) {
                log.error("Error parsing date", e);
            }
        } 
        return humanDate;
    }
}
