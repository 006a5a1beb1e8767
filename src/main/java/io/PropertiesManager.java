package io;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the settings read from the properties file named on the command line.
 */
public class PropertiesManager {

    private static final Logger logger = LogManager.getLogger(PropertiesManager.class);

    private static Properties properties = new Properties();
    private static boolean terminateOnMissingKey = false;

    private PropertiesManager() {
    }

    /**
     * Each load replaces the settings before it. A file that can't be read ends the program.
     */
    public static void loadProperties( String file ) {
        Properties loaded = new Properties();
        try( Reader in = Files.newBufferedReader( Paths.get( file ) ) ) {
            loaded.load( in );
        }
        catch( IOException ex ) {
            logger.error( "Unable to read properties file {}: {}", file, ex.toString() );
            System.exit( 1 );
        }
        properties = loaded;
    }

    /**
     * The value, trimmed. A missing key is logged and gives null, or ends the program once
     * setTerminateOnMissingKey(true) was called.
     */
    public static String getProperty( String key ) {
        String value = properties.getProperty( key );
        if( value == null ) {
            logger.error( "Property '{}' not found", key );
            if( terminateOnMissingKey ) {
                System.exit( 1 );
            }
            return null;
        }
        return value.trim();
    }

    public static void setTerminateOnMissingKey( boolean terminate ) {
        terminateOnMissingKey = terminate;
    }
}
