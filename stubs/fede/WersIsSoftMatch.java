/*
 * Stand-in for the BOM system's own soft-match rule, which is not published. It implements the
 * rule as this project's callers use it: the same prefix and base, with two different
 * letters-only suffixes.
 */
package fede;

public class WersIsSoftMatch {

    private static String reasonForMatch = "";

    private WersIsSoftMatch() {
    }

    public static boolean isSoftMatchSuffix( String prefix1, String base1, String suffix1, String prefix2,
            String base2, String suffix2 ) {
        boolean match = prefix1.equals( prefix2 ) && base1.equals( base2 ) && isLetters( suffix1 )
                && isLetters( suffix2 ) && !suffix1.equals( suffix2 );
        if( !match ) {
            reasonForMatch = "";
        }
        else if( suffix1.length() == suffix2.length() ) {
            reasonForMatch = "Suffix bump " + suffix1 + " -> " + suffix2;
        }
        else {
            reasonForMatch = "Suffix length change " + suffix1 + " -> " + suffix2;
        }
        return match;
    }

    public static String getReasonForMatch() {
        return reasonForMatch;
    }

    private static boolean isLetters( String suffix ) {
        return !suffix.isEmpty() && suffix.chars().allMatch( Character::isLetter );
    }
}
