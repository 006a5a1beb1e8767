/*
 * Sorting puts "AA" before "AB" whatever the numbers, 9 before 10, A before B, and the shorter
 * "AB-9" before "AB-9-A".
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AlphaNumericComparatorTest {

    @Test
    void alphaNumericOrderComparesDigitRunsAsNumbers() {
        List<String> pbs = new ArrayList<>(List.of("AB-10-A", "AB-9-B", "AB-9-A", "AA-100-A", "AB-9"));
        pbs.sort(new AlphaNumericComparator());
        assertEquals(List.of("AA-100-A", "AB-9", "AB-9-A", "AB-9-B", "AB-10-A"), pbs);
    }
}
