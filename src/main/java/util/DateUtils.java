package util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dates as epoch seconds in UTC, and short dates "yyyy-MM-dd".
 */
public class DateUtils {

    private static final Logger logger = LogManager.getLogger(DateUtils.class);

    private DateUtils() {
    }

    /**
     * With epoch true, s is epoch seconds as written; otherwise a short date, giving that day's
     * 00:00 UTC. Blank or unparsable text gives 0.
     */
    public static long convertDateTime( String s, boolean epoch ) {
        if( s == null || s.isBlank() ) {
            return 0;
        }
        if( !epoch ) {
            return convertDateString( s );
        }
        try {
            return Long.parseLong( s.trim() );
        }
        catch( NumberFormatException ex ) {
            logger.error( "Invalid epoch time: {}", s );
            return 0;
        }
    }

    /**
     * An effectivity point's date "yyyy-MM-dd" as epoch seconds at 00:00 UTC. Blank or unparsable
     * text gives 0.
     */
    public static long convertDateString( String effPtDate ) {
        if( effPtDate == null || effPtDate.isBlank() ) {
            return 0;
        }
        try {
            return LocalDate.parse( effPtDate.trim() ).atStartOfDay( ZoneOffset.UTC ).toEpochSecond();
        }
        catch( DateTimeParseException ex ) {
            logger.error( "Invalid date: {}", effPtDate );
            return 0;
        }
    }

    public static String getShorDate( long millis ) {
        return LocalDate.ofInstant( Instant.ofEpochMilli( millis ), ZoneOffset.UTC ).toString();
    }
}
