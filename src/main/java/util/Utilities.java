package util;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Utilities {

    private static final Logger logger = LogManager.getLogger(Utilities.class);

    private Utilities() {
    }

    /**
     * True when the path names an existing directory. Otherwise the path is logged and, with
     * exitOnFail, the program ends.
     */
    public static boolean checkForDir( String path, boolean exitOnFail ) {
        return check( path, path != null && new File( path ).isDirectory(), "Directory", exitOnFail );
    }

    public static boolean checkForFile( String path, boolean exitOnFail ) {
        return check( path, path != null && new File( path ).isFile(), "File", exitOnFail );
    }

    private static boolean check( String path, boolean exists, String kind, boolean exitOnFail ) {
        if( !exists ) {
            logger.error( "{} not found: {}", kind, path );
            if( exitOnFail ) {
                System.exit( 1 );
            }
        }
        return exists;
    }

    /**
     * Milliseconds as hours, minutes, seconds and milliseconds, for example "00:01:02.345".
     */
    public static String formatRuntime( long millis ) {
        return String.format( "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60,
                millis % 1000 );
    }
}
