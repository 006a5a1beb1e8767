/*
 * Produces per-program CSV reports: it collects the program codes, loads the shared effectivity
 * references once from the independent file, then for each code reads that program's data file,
 * builds its attribute records and writes them. programCode and prgAttrList are set per program
 * before saveResults reads them, while lineNo and appendToFile persist across programs so a shared
 * report keeps numbering and gets one header row; startAnalysis resets both.
 */
package userstories;

import com.fasterxml.jackson.databind.JsonNode;

import config.Consts;

import io.PropertiesManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.JsonUtilities;
import util.Utilities;
import util.WersRefreshDataBumpAttrList;
import util.WersRefreshDataBumpAttrStrings;

public class US1234129 {

    private static final Logger logger = LogManager.getLogger(US1234129.class);

    private final String independentFile;
    private Map<String, JsonNode> effectInOutPoints;
    private WersRefreshDataBumpAttrStrings wrdb;
    /**
     * Keys are the codes to process; values stay null for listed codes. Being a HashMap, its
     * iteration order, and so the order in a shared report, need not match the input list.
     */
    private Map<String,String> programCodeMap = new HashMap<String,String>();
    private List<WersRefreshDataBumpAttrList> prgAttrList;
    private String programCode;
    private int lineNo = 1;
    /**
     * False until the first report is written in shared-file mode, so the first program truncates
     * the file and writes headers and later ones append.
     */
    private boolean appendToFile = false;

    public US1234129() {
        this.independentFile = PropertiesManager.getProperty( Consts.PROPS_DATA_DIR ) + File.separator
                + Consts.JSON_INDEPENDENT_FILE;
        logger.info( "Report Suffix Soft Match Reason: {}", Consts.getReportSoftMatchReason());
    }

    public void processFiles(List<String> programCodeList) {
        logger.info( "Processing program(s): {}", programCodeList );
        for(String code: programCodeList) {
            programCodeMap.put(code, null);
        }
        startAnalysis();
    }

    public void processFiles() throws IOException {
        logger.info( "Processing All available programs" );
        programCodeMap = JsonUtilities.getProgramList( independentFile );
        startAnalysis();
    }

    private void startAnalysis() {
        long start = System.currentTimeMillis();

        appendToFile = false;
        lineNo = 1;
        effectInOutPoints = JsonUtilities.geteffectiveInOutReferences( independentFile );

        // adjust the default behavior of an 'append report file' for the use case of a single program
        if(programCodeMap.size() == 1) {
            logger.info("processing a single program, adjusting output filename");
            Consts.setSingleReportFile(false);
        }
        // hand each programCode to the analyzer
        programCodeMap.entrySet().stream()
            .forEach(pc -> {
                this.programCode = pc.getKey();
                String fName = PropertiesManager.getProperty( Consts.PROPS_DATA_DIR ) + File.separator
                        + Consts.LBL_PROGRAMFILE_PREFIX + programCode + Consts.LBL_JSON_EXT;
                analyzeProgramData(fName);
                } );
        long end = System.currentTimeMillis( );
        String rt = Utilities.formatRuntime( end - start );
        logger.info( "{}: Total Runtime: {}", this.getClass().getName(), rt );
    }

    private void analyzeProgramData(String fName) {
        String filesize = getFileSize(fName);
        logger.info("Processing: {} - {}", fName, filesize);

        wrdb =  new WersRefreshDataBumpAttrStrings();
        prgAttrList = wrdb.getAttrStrings(programCode, fName, effectInOutPoints);
        try {

            // An empty list writes no file, not even headers, and leaves appendToFile unchanged.
            if(!prgAttrList.isEmpty()) {
                Path path = Paths.get( fName );
                FileTime lastModifiedTime = Files.getLastModifiedTime( path,  LinkOption.NOFOLLOW_LINKS );

                saveResults( lastModifiedTime);
            }
        } catch (IOException e) {
            logger.error( e );
        }
        prgAttrList.clear();
    }

    private String getFileSize(String fName) {
        long bytes = new File(fName).length();
        // Integer division truncates: 1,000 bytes shows 0 kb, 1,536,000 bytes shows 1,500 kb.
        long units = bytes / 1024;
        return String.format("%,d kb", units);
    }

    private void saveResults( FileTime ft ) throws IOException  {

        String outFileName;

        if( Consts.getSingleReportFile() ) {
            outFileName = PropertiesManager.getProperty( Consts.PROPS_RESULTS_DIR ) + File.separator + "Multi_Programs_"
                    + Consts.LBL_BASE_OUTPUT_NAME;

        }
        else {
            outFileName = PropertiesManager.getProperty( Consts.PROPS_RESULTS_DIR ) + File.separator + programCode + "_"
                    + Consts.LBL_BASE_OUTPUT_NAME;
        }

        boolean reportNonIssues = PropertiesManager.getProperty( Consts.PROPS_REPORT_NON_ISSUES ).equalsIgnoreCase( Consts.LBL_TRUE );

        if(appendToFile) {
            logger.info("Appending result to: {}", outFileName);
        }
        else {
            logger.info("Saving result to: {}", outFileName);
        }
        logger.info("Report Non Issues: {}", reportNonIssues);

        Charset charset = StandardCharsets.UTF_8;

        // append the next program group of records to existing file (if single report)
        StringBuilder sb = new StringBuilder();

        // The second FileOutputStream argument picks append or truncate; try-with-resources
        // flushes and closes before the timestamp is set below, so no later write changes it.
        try( PrintWriter out = new PrintWriter( new BufferedWriter( new OutputStreamWriter( new FileOutputStream( outFileName, appendToFile ), charset ) ) ) ) {

            if(!appendToFile) {
                out.write( wrdb.getColumnHeaders( reportNonIssues ) + System.lineSeparator() );
            }

            prgAttrList.forEach( value -> {
                // The captured builder cannot be reassigned inside the lambda, so it is emptied
                // per row.
                sb.delete( 0, sb.length() );
                if(reportNonIssues) {

                    // LineNo, group id and group size fill the first three DATA_HEADERS columns
                    // ahead of the record's own CSV.
                    sb.append(lineNo++) // LineNo first column in each row
                            .append( Consts.LBL_COMMA ).append( value.getGroupId() )
                            .append( Consts.LBL_COMMA ).append( value.getGroupCnt() ) // GroupSize third column in each row
                            .append( Consts.LBL_COMMA ).append(value.toCsv(true))
                            .append( System.lineSeparator() );
                    out.write( sb.toString() );
                } else {
                    // Skipped rows consume no line number, so numbering stays consecutive.
                    if( value.getHasIssues() ) {
                        sb.append(lineNo++) // LineNo first column in each row
                                .append( Consts.LBL_COMMA ).append( value.getGroupId() )
                                .append( Consts.LBL_COMMA ).append( value.getGroupCnt() ) // GroupSize third column in each row
                                .append( Consts.LBL_COMMA ).append(value.toCsv(false))
                                .append( System.lineSeparator() );
                        out.write( sb.toString() );
                    }
                }
            } );
        }

        // Per-program reports take the data file's modification time; in shared mode the next
        // program appends instead.
        if(!Consts.getSingleReportFile()) {
            logger.debug( "Setting lastModifiedTime: {} - {}", ft, outFileName );
            Path path = Paths.get( outFileName );
            Files.setLastModifiedTime( path, ft );
        }
        else {
            appendToFile = true;
        }
    }
}
