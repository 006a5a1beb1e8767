/*
 * Runs the report tool from the command line: main passes its first argument as the properties
 * file, the constructor loads and checks configuration, and executeUserStory dispatches on the
 * userstory property to the matching analyzer. Loading copies three report flags into Consts
 * before anything runs, and total runtime and memory statistics are logged at the end.
 */
package userstories;

import config.Consts;

import io.PropertiesManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.SystemMemory;
import util.Utilities;

/**
 * #IT:Tools and utilities development to validate the data integrity in
 * FEDEBOM and associated applications (2019Q4- Iter 9,Iter 10 & Iter 11)
 *
 */
public class F204528 {

    private static final Logger logger = LogManager.getLogger(F204528.class);

    private static final String FEATURE = Consts.FEATURE_NUMBER + " - " + Consts.FEATURE_DESCRIPTION;

    private static final String VERSION = "1.1.0";

    public F204528( String propFile ) {
        logger.info( FEATURE );
        loadProperties( propFile );
    }

    /**
     * Returns the value read, or null when the key is absent, which is logged as an error; an
     * unrecognized value is logged and returned without running anything.
     */
    public String executeUserStory() throws IOException {

        logger.info( "feature version#: {}", VERSION );

        String us = PropertiesManager.getProperty( Consts.PROPS_USER_STORY );

        if( us == null ) {
            logger.error( "The user story number has not been defined" );
            return us;
        }
        switch( us ) {

            case "US1234129":
                String userstory = "US1234129 - #IT - WERS refresh data bump";
                logger.info( userstory );
                String pCodes = PropertiesManager.getProperty( Consts.PROPS_PROGRAM_LIST );
                US1234129 us1234129 = new US1234129();
                // An empty list processes every program from the independent file; otherwise the
                // split drops whitespace around commas, so "A, B ,C" gives A, B and C.
                if( pCodes.isEmpty() ) {
                    us1234129.processFiles();
                }
                else {
                    logger.debug( "prgCodesToProcess: {}", pCodes );
                    List<String> programCodeList = Arrays.asList( pCodes.split( "\\s*,\\s*" ) );
                    us1234129.processFiles( programCodeList );
                }
                break;

            default:
                logger.error( "{} is not a valid User Story for feature {}", us, Consts.FEATURE_NUMBER );
                break;
        }

        return us;
    }

    private void loadProperties( String fname ) {

        logger.debug( "loadProperties: {}", fname );

        PropertiesManager.loadProperties( fname );

        Utilities.checkForDir( PropertiesManager.getProperty( Consts.PROPS_DATA_DIR ), true );

        Utilities.checkForDir( PropertiesManager.getProperty( Consts.PROPS_RESULTS_DIR ), true );

        Utilities.checkForFile(
                PropertiesManager.getProperty( Consts.PROPS_DATA_DIR ) + File.separator + Consts.JSON_INDEPENDENT_FILE,
                true );

        // Each flag is true only for the exact word compared ignoring case; any other value leaves
        // it false.
        Consts.setEpochTimeFormat(
                PropertiesManager.getProperty( Consts.PROPS_REPORT_EPOCH_FORMAT ).equalsIgnoreCase( Consts.LBL_TIME ) );

        Consts.setSingleReportFile(
                PropertiesManager.getProperty( Consts.PROPS_REPORT_SINGLE ).equalsIgnoreCase( Consts.LBL_TRUE ) );

        Consts.setReportSoftMatchReason(
                PropertiesManager.getProperty( Consts.PROPS_REPORT_SOFTMATCH_REASON ).equalsIgnoreCase( Consts.LBL_TRUE ) );

        // Set only after the keys above are read, so it governs later lookups, not these.
        PropertiesManager.setTerminateOnMissingKey( true );
    }

    public static void main( String[] args ) throws IOException {

        // Timing covers property loading as well as the run.
        long start = System.currentTimeMillis();

        F204528 us = new F204528( args[0] );
        us.executeUserStory();

        long end = System.currentTimeMillis();
        String rt = Utilities.formatRuntime( end - start );
        logger.info( "{}: {}: {}", Consts.FEATURE_NUMBER, Consts.LBL_TOTAL_RUNTIME, rt );

        SystemMemory memory = new SystemMemory();
        logger.info( memory.getCurrentStats() );
    }
}
