/*
 * Holds the property keys, labels, file names and column layouts shared by the report run, plus
 * three static flags that startup sets from the properties file and the analyzer reads while
 * writing reports. The header arrays name report columns in output order, and the COL_ constants
 * index each record's attribute and status arrays, so both must change together when a column is
 * added or moved.
 */
package config;

public class Consts {

    private Consts() {
        // Throwing instead of leaving the body empty also blocks instantiation through reflection;
        // every member is static.
        throw new AssertionError("Sorry, No instances for you!");
    }

    /**
     * True only when the epochFormat property equals "Time" ignoring case.
     */
    private static boolean epochTimeFormat = false;
    /**
     * Set at startup from the singleReport property; startAnalysis forces it to false when one
     * program is processed, and saveResults uses it to choose one shared appended file or a file
     * per program.
     */
    private static boolean singleReportFile = false;
    private static boolean reportSoftMatchReason = false;

    public static final String FEATURE_NUMBER      = "F204528";
    public static final String FEATURE_DESCRIPTION = "#IT:Tools and utilities development to validate the data integrity in FEDEBOM and associated applications (2019Q4- Iter 9,Iter 10 & Iter 11)";

    // Properties File configuration keys for F204528
    public static final String PROPS_DATA_DIR        = "datadir";
    public static final String PROPS_USER_STORY      = "userstory";
    public static final String PROPS_RESULTS_DIR     = "resultsdir";
    public static final String PROPS_PROGRAM_LIST    = "prgCodesToProcess";
    /**
     * Read on each saveResults call: "true" in any case writes every record, any other value
     * writes only records flagged with issues.
     */
    public static final String PROPS_REPORT_NON_ISSUES = "reportNonIssues";
    public static final String PROPS_REPORT_EPOCH_FORMAT = "epochFormat";
    public static final String PROPS_REPORT_SINGLE       = "singleReport";
    public static final String PROPS_REPORT_SOFTMATCH_REASON = "reportSoftMatchReason";

    public static final String LBL_TOTAL_RUNTIME = "Total Runtime";
    /**
     * Program data files are prefix + code + extension under the data directory, so code ABC
     * resolves to BOMJson_ABC.json.
     */
    public static final String LBL_PROGRAMFILE_PREFIX = "BOMJson_";
    public static final String LBL_JSON_EXT = ".json";
    public static final String LBL_COMMA  = ",";
    public static final String LBL_TIME   = "Time";

    /**
     * These give "true" and "false"; flags are compared to LBL_TRUE with equalsIgnoreCase, so TRUE
     * or True also enable them.
     */
    public static final String LBL_TRUE = Boolean.TRUE.toString();
    public static final String LBL_FALSE = Boolean.FALSE.toString();

    /**
     * Report name base, prefixed by the program code and an underscore per program, or by a fixed
     * multi-program prefix for one shared report.
     */
    public static final String LBL_BASE_OUTPUT_NAME  = "WersDataBumpReport.csv";
    /**
     * Resolved under the data directory; checked at property load and read for the program list
     * and effectivity references.
     */
    public static final String JSON_INDEPENDENT_FILE = "BOMJson_Independent.json";

    // AttributeStrings Array column definitions
    private static final String[] DATA_HEADERS = {
    		"LineNo",                  //  0
    		"GroupId",                 //  1
    		"GroupSize",               //  2
    		"PBS",                     //  3
            "PartID",                  //  4
            "UsageID",                 //  5
            "Product",                 //  6
            "PTVL",                    //  7
            "Prefix",                  //  8
            "Base",                    //  9
            "Suffix",                  // 10
            "FeatureString",           // 11
            "OwningActivity",          // 12
            "CPSC",                    // 13
            "FunctionSequence",        // 14
            "Quantity",                // 15
            "UOM",                     // 16
            "Authority",               // 17
            "In-Code",                 // 18
            "In-effPtDate",            // 19
            "In-serIntentNum",         // 20
            "Out-Code",                // 21
            "Out-effPtDate",           // 22
            "Out-serIntentNum"         // 23
    };
    /**
     * Each constant is three less than its name's DATA_HEADERS position, e.g. Prefix is header 8
     * and COL_ATTRIBUTES_PREFIX is 5; the three skipped are LineNo, GroupId and GroupSize, which
     * saveResults writes before each record's CSV.
     */
    public static final int COL_ATTRIBUTES_PBS = 0;
    public static final int COL_ATTRIBUTES_PREFIX = COL_ATTRIBUTES_PBS + 5; // 5
    public static final int COL_ATTRIBUTES_BASE = COL_ATTRIBUTES_PREFIX + 1; // 6
    public static final int COL_ATTRIBUTES_SUFFIX = COL_ATTRIBUTES_BASE + 1; // 7
    public static final int COL_ATTRIBUTES_FEATURE_STRING = COL_ATTRIBUTES_SUFFIX + 1; // 8
    public static final int COL_ATTRIBUTES_OWINING_ACTIVITY = COL_ATTRIBUTES_FEATURE_STRING + 1; // 9
    public static final int COL_ATTRIBUTES_CPSC = COL_ATTRIBUTES_OWINING_ACTIVITY + 1; // 10
    public static final int COL_ATTRIBUTES_FUNCT_SEQ = COL_ATTRIBUTES_CPSC + 1; // 11
    public static final int COL_ATTRIBUTES_QUANTITIY = COL_ATTRIBUTES_FUNCT_SEQ + 1; // 12
    public static final int COL_ATTRIBUTES_UOM = COL_ATTRIBUTES_QUANTITIY + 1; // 13
    public static final int COL_ATTRIBUTES_AUTHORITY = COL_ATTRIBUTES_UOM + 1; // 14
    public static final int COL_ATTRIBUTES_EFFECT_IN_CODE = COL_ATTRIBUTES_AUTHORITY + 1; // 15
    public static final int COL_ATTRIBUTES_EFFECT_IN_EFFPTDATE = COL_ATTRIBUTES_EFFECT_IN_CODE + 1; // 16
    public static final int COL_ATTRIBUTES_EFFECTIVITY_IN_DATE = COL_ATTRIBUTES_EFFECT_IN_EFFPTDATE + 1; // 17
    public static final int COL_ATTRIBUTES_EFFECT_OUT_CODE = COL_ATTRIBUTES_EFFECTIVITY_IN_DATE + 1; // 18
    public static final int COL_ATTRIBUTES_EFFECT_OUT_EFFPTDATE = COL_ATTRIBUTES_EFFECT_OUT_CODE + 1; // 19
    public static final int COL_ATTRIBUTES_EFFECTIVITY_OUT_DATE = COL_ATTRIBUTES_EFFECT_OUT_EFFPTDATE + 1; // 20

    /**
     * Each COL_STATUS_ constant below equals its name's position here, e.g.
     * COL_STATUS_BROKEN_CHAIN 8 is BrokenChain, so moving a name means renumbering to match.
     */
    private static final String[] STATUS_HEADERS = {
            "Live",                        // 0
            "MultiLive-InGroup",             // 1
            "BothExist",                   // 2
            "MissingIn",                   // 3
            "In=Out",                      // 4
            "Out<In",                      // 5
            "effPtDate != Epoch",          // 6
            "DifferentCodes",              // 7
            "BrokenChain",               // 8
            "MultiEffectivity",            // 9
            "SuffixBump" ,                 //10
            "Comments",                    //11
            "SoftMatchReason",             //12
            "GroupHasIssues"               //13
    };

    // attributeStrings array column status definitions
    public static final int COL_STATUS_EFFECTIVITY_ACTIVE = 0;
    public static final int COL_STATUS_EFFECTIVITY_MULTIPLE_ACTIVE = 1;
    public static final int COL_STATUS_BOTH_EXIST = 2;
    public static final int COL_STATUS_MISSING_IN = 3;
    public static final int COL_STATUS_EFFECTIVITY_SAME_IN_OUT = 4;
    public static final int COL_STATUS_EFFECTIVITY_OUT_LESSTHAN_IN = 5;
    public static final int COL_STATUS_EFFECTIVITY_DIFF_EPOCH_DATES = 6;
    public static final int COL_STATUS_EFFECTIVITY_DIFF_CODES = 7;
    public static final int COL_STATUS_BROKEN_CHAIN = 8;
    public static final int COL_STATUS_EFFECTIVITY_MULTIPLE_EFFECTIVITY = 9;
    public static final int COL_STATUS_SUFFIX_BUMP = 10;
    public static final int COL_STATUS_COMMENT = 11;
    public static final int COL_STATUS_SOFTMATCH_REASON = 12;
    public static final int COL_STATUS_HAS_ISSUES = 13;

    public static void setEpochTimeFormat(boolean epochTimeFormat) {
        Consts.epochTimeFormat = epochTimeFormat;
    }

    public static boolean getEpochTimeFormat() {
        return epochTimeFormat;
    }

    public static void setSingleReportFile(boolean singleFile) {
        Consts.singleReportFile = singleFile;
    }

    public static boolean getSingleReportFile() {
        return singleReportFile;
    }

    public static String[] getDataHeaders() {
        return DATA_HEADERS;
    }

    public static String[] getStatusHeaders() {
        return STATUS_HEADERS;
    }

    public static boolean getReportSoftMatchReason() {
        return reportSoftMatchReason;
    }

    public static void setReportSoftMatchReason(boolean reportSoftMatchReason) {
        Consts.reportSoftMatchReason = reportSoftMatchReason;
    }
}
