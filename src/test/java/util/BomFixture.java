/*
 * Builds the inputs a run reads, inside a temporary folder. point and program add entries, and
 * program writes its own JSON at once. write() must come after them, because only write() renders
 * the independent JSON from the collected programs and points and stores props. It can be called
 * again after props change.
 */
package util;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;

/**
 * Writes a small BOM export and a properties file into a test's temporary folder.
 */
public class BomFixture {

    public final Path data;
    public final Path results;
    public final Properties props = new Properties();
    /**
     * These hold JSON members, joined by commas, to be put inside a componentsMap object.
     */
    private final StringJoiner points = new StringJoiner(",");
    private final StringJoiner programs = new StringJoiner(",");

    /**
     * These defaults ask for user story US1234129, every program, non-issue rows, short dates, one
     * report per program and soft-match reasons.
     */
    public BomFixture(Path dir) throws IOException {
        data = Files.createDirectories(dir.resolve("data"));
        results = Files.createDirectories(dir.resolve("results"));
        props.setProperty("datadir", data.toString());
        props.setProperty("resultsdir", results.toString());
        props.setProperty("userstory", "US1234129");
        props.setProperty("prgCodesToProcess", "");
        props.setProperty("reportNonIssues", "true");
        props.setProperty("epochFormat", "Date");
        props.setProperty("singleReport", "false");
        props.setProperty("reportSoftMatchReason", "true");
    }

    /** An effectivity point whose serIntentNum is its date's 00:00 UTC. */
    public BomFixture point(String id, String epCode, String date) {
        return point(id, epCode, date, date);
    }

    /** An effectivity point whose serIntentNum is 00:00 UTC of another day. */
    public BomFixture point(String id, String epCode, String date, String serIntentDate) {
        // For example, "2022-03-02" gives 1646179200.
        long seconds = LocalDate.parse(serIntentDate).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        // %1$s repeats id as the UniqueId. An explicit index does not move the ordinary one, so
        // the next %s still takes epCode.
        points.add(String.format("\"%s\":{\"UniqueId\":\"%1$s\",\"productCode\":\"PC\",\"epCode\":\"%s\","
                + "\"effPtDate\":\"%s\",\"serIntentNum\":\"%d\"}", id, epCode, date, seconds));
        return this;
    }

    /**
     * A program and its JSON file, one part a usage: "prefix|base|suffix|inRef|outRef[|cpsc]".
     */
    public Path program(String code, String... usages) throws IOException {
        // These are the programCode and UniqueId fields that JsonUtilities.getProgramList reads.
        programs.add(String.format("\"prg%s\":{\"UniqueId\":\"prg%1$s\",\"programCode\":\"%1$s\"}", code));
        StringJoiner parts = new StringJoiner(",");
        StringJoiner uses = new StringJoiner(",");
        for (int i = 0; i < usages.length; i++) {
            // Appending "|C100" gives a default cpsc, and the -1 limit keeps empty fields.
            // "AB|1|B|e2|" gives an empty out reference and cpsc C100, while "CD|1|B|e2||C200"
            // keeps C200 and leaves an extra element that is not used.
            String[] u = (usages[i] + "|C100").split("\\|", -1);
            parts.add(String.format("\"p%d\":{\"UniqueId\":\"p%1$d\",\"partId\":\"P%1$d\",\"prefix\":\"%s\",\"base\":\"%s\","
                    + "\"suffix\":\"%s\",\"owningActy\":\"ACT\"}", i, u[0], u[1], u[2]));
            // Usage i points to part i through partRef "p" + i.
            uses.add(String.format("\"u%d\":{\"UniqueId\":\"u%1$d\",\"partRef\":\"p%1$d\",\"usageId\":\"U%1$d\","
                    + "\"effectiveInRef\":\"%s\",\"effectiveOutRef\":\"%s\",\"featureStr\":\"F\",\"cpsc\":\"%s\","
                    + "\"functionSeq\":\"10\",\"qtyValue\":\"1\",\"uOM\":\"EA\",\"authority\":\"AUTH\"}", i, u[3], u[4], u[5]));
        }
        return Files.writeString(data.resolve("BOMJson_" + code + ".json"), "{\"partContainer\":{\"componentsMap\":{"
                + parts + "}},\"usageContainer\":{\"componentsMap\":{" + uses + "}}}");
    }

    /** Writes BOMJson_Independent.json and the properties file, and gives the latter's path. */
    public Path write() throws IOException {
        Files.writeString(independent(), "{\"programContainer\":{\"componentsMap\":{" + programs
                + "}},\"effectivityContainer\":{\"componentsMap\":{" + points + "}}}");
        // The properties file goes into the temporary folder itself, beside data rather than
        // inside it.
        Path file = data.resolveSibling("test.properties");
        try (Writer out = Files.newBufferedWriter(file)) {
            props.store(out, null);
        }
        return file;
    }

    public Path independent() {
        return data.resolve("BOMJson_Independent.json");
    }

    /** A report's rows, header first, split into columns. */
    public List<String[]> report(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(results.resolve(name))) {
            // The -1 limit keeps trailing empty columns, so each row has as many cells as the
            // header. Commas inside a value would split it.
            rows.add(line.split(",", -1));
        }
        return rows;
    }
}
