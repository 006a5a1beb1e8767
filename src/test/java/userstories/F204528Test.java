/*
 * Writes a small export through BomFixture, runs F204528 on its properties file, and checks the
 * CSV reports left in the results folder. The checks cover which programs get a file, the combined
 * report, the row, column and date options, and that start-up errors are logged and stop the
 * program with the expected exit code. bom.props is shared by every run call within a test, so
 * keys set in one run stay set in the next.
 */
package userstories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import util.BomFixture;

/**
 * The tool's jobs, run through its own start on a small export.
 */
class F204528Test {

    @TempDir
    Path dir;
    BomFixture bom;

    @BeforeEach
    void export() throws IOException {
        // e5's serIntentNum is a day later than its effPtDate, which gives ABC's third usage an
        // issue.
        bom = new BomFixture(dir).point("e1", "J1", "2021-06-01").point("e2", "J1", "2023-01-01")
                .point("e5", "J4", "2022-03-01", "2022-03-02");
        // ABC has three usages and XYZ has one, so their reports have 4 and 2 lines, counting the
        // header.
        bom.program("ABC", "AB|1|A|e1|e2", "AB|1|B|e2|", "AB|2|A|e5|");
        bom.program("XYZ", "XY|1|A|e1|");
    }

    /**
     * Takes key and value pairs, so the count of arguments must be even. write() stores the
     * properties and the independent JSON again before each run.
     */
    private void run(String... keyValues) throws IOException {
        for (int i = 0; i < keyValues.length; i += 2) {
            bom.props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        new F204528(bom.write().toString()).executeUserStory();
    }

    /**
     * Gives -1 when the report has no such column.
     */
    private static int col(List<String[]> report, String header) {
        return Arrays.asList(report.get(0)).indexOf(header);
    }

    @Test
    void reportPerListedProgramKeepsItsJsonTime() throws IOException {
        // The codes have spaces around them, and NONE matches no program, so it gets no report.
        run("prgCodesToProcess", "ABC , XYZ,NONE");

        assertEquals(4, bom.report("ABC_WersDataBumpReport.csv").size());
        assertEquals(2, bom.report("XYZ_WersDataBumpReport.csv").size());
        assertFalse(Files.exists(bom.results.resolve("NONE_WersDataBumpReport.csv")));
        for (String code : List.of("ABC", "XYZ")) {
            // Each report must have the same modification time as its program's JSON file.
            assertEquals(Files.getLastModifiedTime(bom.data.resolve("BOMJson_" + code + ".json")),
                    Files.getLastModifiedTime(bom.results.resolve(code + "_WersDataBumpReport.csv")));
        }
    }

    @Test
    void emptyProgramListReportsEveryProgram() throws IOException {
        run("prgCodesToProcess", "");

        assertTrue(Files.exists(bom.results.resolve("ABC_WersDataBumpReport.csv")));
        assertTrue(Files.exists(bom.results.resolve("XYZ_WersDataBumpReport.csv")));
    }

    @Test
    void singleReportCombinesProgramsUnlessThereIsOnlyOne() throws IOException {
        // The combined report has 1 header and 3 ABC rows plus 1 XYZ row, which makes 5 lines, and
        // its first column numbers the rows 1 to 4 across both programs.
        run("prgCodesToProcess", "ABC,XYZ", "singleReport", "true");

        List<String[]> report = bom.report("Multi_Programs_WersDataBumpReport.csv");
        assertEquals(5, report.size());
        for (int row = 1; row < report.size(); row++) {
            assertEquals(String.valueOf(row), report.get(row)[0]);
        }
        try (var files = Files.list(bom.results)) {
            assertEquals(1, files.count());
        }

        // singleReport is still true here, yet a single program still gets its own file name.
        run("prgCodesToProcess", "XYZ");
        assertTrue(Files.exists(bom.results.resolve("XYZ_WersDataBumpReport.csv")));
    }

    @Test
    void reportOptionsChooseRowsColumnsAndDateFormat() throws IOException {
        // With non-issues left out, only AB-2-A remains. Under "time", its in date is shown as raw
        // seconds: 1646179200 is e5's serIntentNum, 00:00 UTC on 2022-03-02.
        run("prgCodesToProcess", "ABC", "reportNonIssues", "false", "epochFormat", "time",
                "reportSoftMatchReason", "false");
        List<String[]> issues = bom.report("ABC_WersDataBumpReport.csv");
        assertEquals(2, issues.size());
        assertEquals(-1, col(issues, "GroupHasIssues"));
        assertEquals(-1, col(issues, "SoftMatchReason"));
        assertEquals(issues.get(0).length, issues.get(1).length);
        assertEquals("AB-2-A", issues.get(1)[col(issues, "PBS")]);
        assertEquals("1646179200", issues.get(1)[col(issues, "In-serIntentNum")]);

        // The values are in mixed case, and prgCodesToProcess is still ABC from the run before.
        run("reportNonIssues", "TRUE", "epochFormat", "Date", "reportSoftMatchReason", "True");
        List<String[]> all = bom.report("ABC_WersDataBumpReport.csv");
        assertEquals(4, all.size());
        for (String[] row : all) {
            assertEquals(all.get(0).length, row.length);
        }
        assertEquals("true", all.get(3)[col(all, "GroupHasIssues")]);
        assertEquals("2021-06-01", all.get(1)[col(all, "In-serIntentNum")]);
        // AB-1-A and AB-1-B share prefix and base and have one-letter suffixes, so the stub
        // soft-match rule names the equal-length case.
        assertEquals("Suffix bump A -> B", all.get(1)[col(all, "SoftMatchReason")]);
    }

    /** Runs the main class in a child process, as errors end the program. */
    private static void assertStart(Path properties, int exitCode, String logged) throws Exception {
        // The program runs in its own JVM, with this JVM's java and class path, so that
        // System.exit does not end the tests. Its stdout and stderr are merged into one log.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), F204528.class.getName(), properties.toString())
                .redirectErrorStream(true).start();
        String log = new String(process.getInputStream().readAllBytes());
        assertEquals(exitCode, process.waitFor(), log);
        assertTrue(log.contains(logged), log);
    }

    @Test
    void startUpErrorsAreLoggedAndStopTheProgram() throws Exception {
        // An unknown user story exits with 0 and writes no report.
        bom.props.setProperty("userstory", "US0");
        assertStart(bom.write(), 0, "US0 is not a valid User Story");
        try (var files = Files.list(bom.results)) {
            assertEquals(0, files.count());
        }

        bom.props.remove("userstory");
        // The quoted key matches the "Property '...' not found" message from
        // PropertiesManager.getProperty.
        assertStart(bom.write(), 1, "'userstory'");

        bom.props.setProperty("userstory", "US1234129");
        bom.props.setProperty("datadir", dir.resolve("nodata").toString());
        assertStart(bom.write(), 1, "nodata");

        bom.props.setProperty("datadir", bom.data.toString());
        bom.props.setProperty("resultsdir", dir.resolve("noresults").toString());
        assertStart(bom.write(), 1, "noresults");

        bom.props.setProperty("resultsdir", bom.results.toString());
        Path properties = bom.write();
        // The JSON is deleted after write(), so the folders still exist but the independent file
        // does not.
        Files.delete(bom.independent());
        assertStart(properties, 1, "BOMJson_Independent.json");
    }
}
