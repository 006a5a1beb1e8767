/*
 * Runs WersRefreshDataBumpAttrStrings.getAttrStrings on one generated program and checks the
 * status values it sets on each usage record and on groups of related usages. Each test lists
 * usages as BomFixture strings, against a fixed set of effectivity points, then picks records out
 * by PBS.
 */
package util;

import static config.Consts.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.Consts;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The per-usage date checks and the group checks that the reports rest on.
 */
class WersRefreshDataBumpAttrStringsTest {

    @TempDir
    Path dir;
    BomFixture bom;

    @BeforeEach
    void points() throws IOException {
        // Consts holds static settings shared by every test, so they are set again before each
        // one.
        Consts.setEpochTimeFormat(false);
        Consts.setReportSoftMatchReason(true);
        // e2 and e4 share a date but have different codes. e3 is the far-future point. e5's
        // serIntentNum is a day after its date. No points e8 or e9 exist.
        bom = new BomFixture(dir).point("e1", "J1", "2021-06-01").point("e7", "J1", "2022-01-01")
                .point("e2", "J1", "2023-01-01").point("e3", "J2", "2031-01-01").point("e4", "J3", "2023-01-01")
                .point("e5", "J4", "2022-03-01", "2022-03-02");
    }

    /**
     * The program file must exist and write() must have produced the independent JSON before the
     * point map is read.
     */
    private List<WersRefreshDataBumpAttrList> analyze(String... usages) throws IOException {
        Path file = bom.program("ABC", usages);
        bom.write();
        return new WersRefreshDataBumpAttrStrings().getAttrStrings("ABC", file.toString(),
                JsonUtilities.geteffectiveInOutReferences(bom.independent().toString()));
    }

    private static WersRefreshDataBumpAttrList usage(List<WersRefreshDataBumpAttrList> list, String pbs, int nth) {
        // nth picks among usages with the same PBS. A missing PBS throws.
        return list.stream().filter(u -> u.getPBS().equals(pbs)).skip(nth).findFirst().orElseThrow();
    }

    @Test
    void dateChecksFlagEachUsage() throws IOException {
        // AB-1 goes out before it goes in. AB-2 goes in and out on the same date with different
        // codes. AB-3 uses one point for both. AB-4 has the epoch mismatch. AB-5 and AB-7 are
        // still in effect. AB-6 is out. AB-8 has no points. AB-9 names points that do not exist.
        List<WersRefreshDataBumpAttrList> list = analyze("AB|1|A|e3|e1", "AB|2|A|e2|e4", "AB|3|A|e2|e2",
                "AB|4|A|e5|", "AB|5|A|e1|e3", "AB|6|A|e1|e2", "AB|7|A|e1|", "AB|8|A||", "AB|9|A|e8|e9");

        WersRefreshDataBumpAttrList outBeforeIn = usage(list, "AB-1-A", 0);
        assertEquals("true", outBeforeIn.getStatus(COL_STATUS_EFFECTIVITY_OUT_LESSTHAN_IN));
        assertTrue(outBeforeIn.getStatus(COL_STATUS_COMMENT).startsWith("Out < In"));

        WersRefreshDataBumpAttrList sameDate = usage(list, "AB-2-A", 0);
        assertEquals("true", sameDate.getStatus(COL_STATUS_EFFECTIVITY_SAME_IN_OUT));
        assertEquals("true", sameDate.getStatus(COL_STATUS_EFFECTIVITY_DIFF_CODES));
        assertTrue(sameDate.getStatus(COL_STATUS_COMMENT).startsWith("Same In/Out Date different In/Out Codes"));
        assertEquals("true", usage(list, "AB-3-A", 0).getStatus(COL_STATUS_EFFECTIVITY_SAME_IN_OUT));
        assertEquals("", usage(list, "AB-3-A", 0).getStatus(COL_STATUS_EFFECTIVITY_DIFF_CODES));

        WersRefreshDataBumpAttrList epoch = usage(list, "AB-4-A", 0);
        assertEquals("true", epoch.getStatus(COL_STATUS_EFFECTIVITY_DIFF_EPOCH_DATES));
        assertEquals("effPtDate != Epoch", epoch.getStatus(COL_STATUS_COMMENT));

        WersRefreshDataBumpAttrList liveToFuture = usage(list, "AB-5-A", 0);
        assertEquals("true", liveToFuture.getStatus(COL_STATUS_EFFECTIVITY_ACTIVE));
        assertEquals("", liveToFuture.getStatus(COL_STATUS_COMMENT));
        assertEquals(false, liveToFuture.getHasIssues());
        assertEquals("true", usage(list, "AB-7-A", 0).getStatus(COL_STATUS_EFFECTIVITY_ACTIVE));
        WersRefreshDataBumpAttrList out = usage(list, "AB-6-A", 0);
        assertEquals("", out.getStatus(COL_STATUS_EFFECTIVITY_ACTIVE));
        assertEquals("All parts in group effected OUT", out.getStatus(COL_STATUS_COMMENT));

        WersRefreshDataBumpAttrList noIn = usage(list, "AB-8-A", 0);
        assertEquals("true", noIn.getStatus(COL_STATUS_MISSING_IN));
        assertEquals("", noIn.getFeildInfo(4));
        // u7 is the UniqueId BomFixture gives the eighth usage, index 7.
        assertTrue(noIn.getStatus(COL_STATUS_COMMENT).startsWith("Attribute 'productCode' not found (UniqueId=u7)"));
        assertTrue(noIn.getHasIssues());
        WersRefreshDataBumpAttrList unknownPoints = usage(list, "AB-9-A", 0);
        assertEquals("true", unknownPoints.getStatus(COL_STATUS_MISSING_IN));
        // AB-9-A is the ninth usage, u8, and the comment names its missing out point e9.
        assertTrue(unknownPoints.getStatus(COL_STATUS_COMMENT).startsWith(
                "Attribute 'productCode' not found (UniqueId=u8); Effect point 'e9' not found (UniqueId=u8)"));
    }

    @Test
    void groupChecksFlagDashTogethers() throws IOException {
        // CD-1 differs in cpsc. CD-2 changes suffix length, and its chain e2 to e2 holds. CD-3's
        // out point e7 is not B's in point e2. CD-4 repeats one PBS. CD-5 has two usages in effect
        // at once.
        List<WersRefreshDataBumpAttrList> list = analyze("CD|1|A|e1|e2", "CD|1|B|e2||C200", "CD|2|A|e1|e2",
                "CD|2|BB|e2|", "CD|3|A|e1|e7", "CD|3|B|e2|", "CD|4|A|e1|e2", "CD|4|A|e1|", "CD|5|A|e1|",
                "CD|5|B|e1|");

        // A soft-matching suffix alone does not join CD-1-A and CD-1-B into one group when their
        // cpsc values differ.
        assertNotEquals(usage(list, "CD-1-A", 0).getGroupId(), usage(list, "CD-1-B", 0).getGroupId());

        WersRefreshDataBumpAttrList first = usage(list, "CD-2-A", 0);
        WersRefreshDataBumpAttrList bumped = usage(list, "CD-2-BB", 0);
        assertEquals(first.getGroupId(), bumped.getGroupId());
        assertEquals(2, bumped.getGroupCnt());
        for (WersRefreshDataBumpAttrList soft : List.of(first, bumped)) {
            assertEquals("true", soft.getStatus(COL_STATUS_SUFFIX_BUMP));
            // WersIsSoftMatch gives "Suffix length change" because A and BB differ in length.
            assertEquals("Suffix length change A -> BB", soft.getSoftMatchReason());
            assertEquals(false, soft.getHasIssues());
        }

        WersRefreshDataBumpAttrList broken = usage(list, "CD-3-B", 0);
        assertEquals("true", broken.getStatus(COL_STATUS_BROKEN_CHAIN));
        assertTrue(broken.getStatus(COL_STATUS_COMMENT).startsWith("effected out of prior part != effected in of this part"));
        // The broken chain also flags the earlier usage of the pair as having issues.
        assertEquals("true", usage(list, "CD-3-A", 0).getStatus(COL_STATUS_HAS_ISSUES));

        assertEquals("true", usage(list, "CD-4-A", 0).getStatus(COL_STATUS_EFFECTIVITY_MULTIPLE_EFFECTIVITY));
        assertEquals("true", usage(list, "CD-4-A", 1).getStatus(COL_STATUS_EFFECTIVITY_MULTIPLE_EFFECTIVITY));

        for (String pbs : List.of("CD-5-A", "CD-5-B")) {
            // The value is the count of usages in the group that are in effect, here 2.
            assertEquals("2", usage(list, pbs, 0).getStatus(COL_STATUS_EFFECTIVITY_MULTIPLE_ACTIVE));
            assertTrue(usage(list, pbs, 0).getStatus(COL_STATUS_COMMENT).endsWith("Multi parts in group effected IN"));
        }
    }
}
