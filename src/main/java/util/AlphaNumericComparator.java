/*
 * Splits each string into alternating runs of digits and non-digits and compares the runs in
 * pairs, by number when both are digits and by character order otherwise.
 */
package util;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares runs of digits by their numeric value and other text as text, so "AB-9-A" sorts
 * before "AB-10-A".
 */
public class AlphaNumericComparator implements Comparator<String> {

    private static final Pattern CHUNK = Pattern.compile( "[0-9]+|[^0-9]+" );

    @Override
    public int compare( String s1, String s2 ) {
        Matcher m1 = CHUNK.matcher( s1 );
        Matcher m2 = CHUNK.matcher( s2 );
        // When one string runs out of chunks, the whole strings decide, so "AB-9" sorts before
        // "AB-9-A", and "09" against "9" is settled here too.
        while( m1.find() && m2.find() ) {
            String c1 = m1.group();
            String c2 = m2.group();
            // BigInteger lets a digit run of any length be compared without overflow.
            int result = isNumber( c1 ) && isNumber( c2 ) ? new BigInteger( c1 ).compareTo( new BigInteger( c2 ) )
                    : c1.compareTo( c2 );
            if( result != 0 ) {
                return result;
            }
        }
        return s1.compareTo( s2 );
    }

    private static boolean isNumber( String chunk ) {
        return chunk.charAt( 0 ) >= '0' && chunk.charAt( 0 ) <= '9';
    }
}
