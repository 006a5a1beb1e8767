/*
 * Reads a BOM JSON file, turns each usage into a WersRefreshDataBumpAttrList row, then groups and
 * validates those rows. Parts under /partContainer/componentsMap are indexed by UniqueId first.
 * Each usage under /usageContainer/componentsMap is then joined to its part through partRef and to
 * effect points through its In and Out references. The rows are sorted by PBS and suffix length,
 * given group ids, re-sorted by group and effectivity dates, and each contiguous group is checked
 * for chain, repeated-PBS and active-count problems. getColumnHeaders supplies the header row that
 * matches the rows' toCsv output.
 */
package util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import config.Consts;

import fede.WersIsSoftMatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WersRefreshDataBumpAttrStrings {
    private static final Logger logger = LogManager.getLogger(WersRefreshDataBumpAttrStrings.class);

    /**
     * Used for warnings only; sanitize never shortens a longer value.
     */
    private static final int EXCEL_CHAR_LIMIT = 32758;
    /**
     * Rebuilt by each getAttrStrings call; setGroupId works on it directly, so it must be assigned
     * before grouping.
     */
    private List<WersRefreshDataBumpAttrList> theList;

    /**
     * Applies the same two filters as toCsv: the has-issues header appears only when
     * reportNonIssues is true, and the soft-match-reason header only when that reporting is on.
     * For example, with both off, both headers are dropped and the rows must be written with
     * toCsv(false).
     */
    public String getColumnHeaders(boolean reportNonIssues) {
        StringBuilder headers = new StringBuilder(String.join(",", Consts.getDataHeaders()));

        int arraySize = Consts.getStatusHeaders().length;
        for (int i = 0; i < arraySize; i++) {
            if (reportNonIssues || i != Consts.COL_STATUS_HAS_ISSUES) {
                if (Consts.getReportSoftMatchReason() || i != Consts.COL_STATUS_SOFTMATCH_REASON) {
                    headers.append(",").append(Consts.getStatusHeaders()[i]);
                }
            }
        }

        return headers.toString();
    }

    public List<WersRefreshDataBumpAttrList> getAttrStrings(String programCode, String bomFile, Map<String, JsonNode> effectPoints) {
        logger.debug("Building Wers Bom Key's");
        theList = new ArrayList<>();

        long start = System.currentTimeMillis();
        ObjectMapper mapper = new ObjectMapper();
        JsonFactory jFactory = mapper.getFactory();
        // Maps part UniqueId to [partId, prefix, base, suffix, owningActy]; the usage loop reads
        // these by position 0 to 4.
        Map<String, String[]> partContainerData = new HashMap<>();

        // The whole file is read into a tree before any processing.
        try (JsonParser parser = jFactory.createParser(new File(bomFile))){
            JsonNode node = parser.readValueAsTree();
            JsonNode container = node.at("/partContainer/componentsMap");
            container.forEach((parts) -> {
                String[] partFields = new String[5];
                String id = parts.path("UniqueId").asText().trim();
                partFields[0] = this.sanitize(id, parts.path("partId").asText().trim());
                partFields[1] = this.sanitize(id, parts.path("prefix").asText().trim());
                partFields[2] = this.sanitize(id, parts.path("base").asText().trim());
                partFields[3] = this.sanitize(id, parts.path("suffix").asText().trim());
                partFields[4] = this.sanitize(id, parts.path("owningActy").asText().trim());
                // A repeated UniqueId replaces the earlier part's fields.
                partContainerData.put(id, partFields);
            });

            container = node.at("/usageContainer/componentsMap");
            container.forEach((usages) -> {
                boolean missingAttributes = false;
                String errMsg = "";
                String id = usages.path("UniqueId").asText().trim();
                String partRef = usages.path("partRef").asText().trim();

                // Usages reach part data only through this lookup on partRef.
                String[] partContainerList = partContainerData.get(partRef);
                StringBuilder key = new StringBuilder();
                String effectivityRef = this.sanitize(id, usages.path("effectiveInRef").asText().trim());

                // build the key; column order must match the indices used by WersRefreshDataBumpAttrList
                // PBS
                if (!partContainerList[1].isEmpty()) {
                    // The PBS field drops the prefix when it is empty. For example, prefix "X",
                    // base "1234" and suffix "AA" give "X-1234-AA", while an empty prefix gives
                    // "1234-AA".
                    key.append(partContainerList[1]).append("-");
                }
                key.append(partContainerList[2]).append("-").append(partContainerList[3]).append(",");

                key.append(partContainerList[0]).append(",");
                key.append(this.sanitize(id, usages.path("usageId").asText().trim())).append(",");
                key.append(programCode).append(",");    // Program code
                try {
                    // When effectPoints has no node for the In reference, get returns null and the
                    // path call throws. The catch then flags the row and still writes an empty
                    // field, so the column count stays fixed.
                    key.append(this.sanitize(id, effectPoints.get(effectivityRef).path("productCode").asText().trim())).append(",");
                }
                catch (Exception ex) {
                    // This will be potential issue down stream
                    missingAttributes = true;
                    errMsg = "Attribute 'productCode' not found (UniqueId=" + id + ")";
                    logger.error("Attribute 'productCode' not found (PBS,partRef,usageId,progCode) {}", key);
                    key.append("").append(",");
                }

                // Prefix, base and suffix are written again as separate columns after the combined
                // PBS.
                key.append(partContainerList[1]).append(",");
                key.append(partContainerList[2]).append(",");
                key.append(partContainerList[3]).append(",");
                key.append(this.sanitize(id, usages.path("featureStr").asText().trim())).append(",");
                key.append(partContainerList[4]).append(",");
                key.append(this.sanitize(id, usages.path("cpsc").asText().trim())).append(",");
                key.append(this.sanitize(id, usages.path("functionSeq").asText().trim())).append(",");
                key.append(this.sanitize(id, usages.path("qtyValue").asText().trim())).append(",");
                key.append(this.sanitize(id, usages.path("uOM").asText().trim())).append(",");
                key.append(this.sanitize(id, usages.path("authority").asText().trim())).append(",");

                String dateString = "";
                // Without an In reference, or with one that names no effect point, fields 15-17 (code,
                // effPtDate, date) stay empty. The latter is flagged by the productCode lookup above.
                if (effectivityRef.isEmpty() || !effectPoints.containsKey(effectivityRef)) {
                    key.append("").append(",");
                    key.append("").append(",");
                } else {
                    key.append(this.sanitize(id, effectPoints.get(effectivityRef).path("epCode").asText().trim())).append(",");
                    key.append(this.sanitize(id, effectPoints.get(effectivityRef).path("effPtDate").asText().trim())).append(",");
                    dateString = this.sanitize(id, effectPoints.get(effectivityRef).path("serIntentNum").asText().trim());
                }
                // The date is converted only when epoch output is off; an empty date stays empty.
                key.append(effectivityDateTimeFormat(dateString)).append(",");

                // The same variable is reused for the Out reference.
                effectivityRef = this.sanitize(id, usages.path("effectiveOutRef").asText().trim());
                // An Out reference that names no effect point leaves fields 18-20 empty and flags
                // the entry.
                if (effectivityRef.isEmpty() || !effectPoints.containsKey(effectivityRef)) {
                    // Only a non-empty reference with no effect point counts as an error; an empty
                    // Out reference is not flagged.
                    if (!effectivityRef.isEmpty()) {
                        missingAttributes = true;
                        errMsg += (errMsg.isEmpty() ? "" : "; ") + "Effect point '" + effectivityRef + "' not found (UniqueId=" + id + ")";
                    }
                    key.append("").append(",");
                    key.append("").append(",");
                    // Cleared so the In date is not written into the Out date column.
                    dateString = "";
                } else {
                    key.append(this.sanitize(id, effectPoints.get(effectivityRef).path("epCode").asText().trim())).append(",");
                    key.append(this.sanitize(id, effectPoints.get(effectivityRef).path("effPtDate").asText().trim())).append(",");
                    dateString = this.sanitize(id, effectPoints.get(effectivityRef).path("serIntentNum").asText().trim());
                }
                // This is the last field, so it has no trailing comma; a row has 21 fields,
                // indices 0 to 20.
                key.append(effectivityDateTimeFormat(dateString));

                // Create the object; append to list
                WersRefreshDataBumpAttrList partInfo = new WersRefreshDataBumpAttrList(key.toString());
                // The constructor's date checks have already run. setStatus then replaces any
                // comment they wrote with errMsg, while hasIssues stays true either way.
                if (missingAttributes) {
                    partInfo.setHasIssues(true);
                    // column format must match order in Consts.getStatusHeaders
                    partInfo.setStatus(Consts.COL_STATUS_COMMENT, errMsg);
                }
                theList.add(partInfo);
            });

            // setGroupId relies on this order: its inner scan stops at the first following row
            // whose prefix-base differs, so rows it should join must come directly after. Ties on
            // PBS are broken by suffix length.
            theList.sort(Comparator.comparing(WersRefreshDataBumpAttrList::getPBS, new AlphaNumericComparator())
                        .thenComparing(WersRefreshDataBumpAttrList::getSuffix, Comparator.comparing(String::length)));
            setGroupId();

            // Sorting next iteration
            theList.sort(Comparator.comparing(WersRefreshDataBumpAttrList::getGroupId, Comparator.naturalOrder())
                        .thenComparing(WersRefreshDataBumpAttrList::getEffectIn, Comparator.naturalOrder())
                        .thenComparing(WersRefreshDataBumpAttrList::getEffectOut, Comparator.naturalOrder()));

            // validate each block of entries sharing the same group id
            int listSize = theList.size();
            // After the second sort, rows within a group are ordered by In then Out date. Group
            // ids run 1, 2, 3 and so on, because setGroupId numbers groups consecutively from 1,
            // so any change of id marks a block boundary. For example, ids [1,1,2,3,3] validate
            // indices 0-1, then 2, and after the loop 3-4.
            int groupId = 1;
            int startOfGroup = 0;
            int endOfGroup = 0;

            for (int i = 0; i < listSize; i++) {
                if (groupId != theList.get(i).getGroupId()) {
                    endOfGroup = i;
                    logger.debug("Validate: {} -> {}", startOfGroup, endOfGroup);
                    validateGroups(theList.subList(startOfGroup, endOfGroup));
                    startOfGroup = i;
                    groupId += 1;
                }
            }
            endOfGroup = listSize;
            if (listSize > 0) {
                // The final block never causes an id change inside the loop, so it is validated
                // here. An empty list skips validation, which needs at least one row.
                validateGroups(theList.subList(startOfGroup, endOfGroup));
            }
        } // Auto close of jsonParser
        catch (IOException ex) {
            // On a read or parse failure the error is only logged, and theList is returned with
            // whatever rows were added before it.
            logger.error(ex);
        }

        long end = System.currentTimeMillis();
        String rt = Utilities.formatRuntime(end-start);

        logger.info("Processed {} parts in {}", theList.size(), rt);

        return theList;
    }

    /**
     * Replacing commas keeps each value inside one CSV field, so the split in
     * WersRefreshDataBumpAttrList finds fields at the expected indices; for example, "A,B" becomes
     * "A;B". id is used only in the warning.
     */
    private String sanitize(String id, String in) {
        // Replace commas so they don't break the CSV columns
        if (in.contains(",")) {
            logger.debug("Sanitizing input String comma -> semicolon: {}", in);
            in = in.replace(",", ";");
        }

        if (in.length() > EXCEL_CHAR_LIMIT) {
            logger.warn("{}: contains an attribute who's length ({}) is > Excel's cell character limit of {}", id, in.length(), EXCEL_CHAR_LIMIT);
        }

        return in;
    }

    /**
     * Returns the input unchanged when epoch output is on or the string is null or empty.
     */
    private String effectivityDateTimeFormat(String dateString) {
        if (!Consts.getEpochTimeFormat() && dateString != null && !dateString.isEmpty()) {
            // convert to time format; input is always epoch with no masking
            long epochTimeSec = DateUtils.convertDateTime(dateString, true);

            return DateUtils.getShorDate(epochTimeSec * 1000L);     // getShorDate expects ms
        }

        return dateString;
    }

    /**
     * Joins eight fields with "-". Rows join a group only when these strings are equal, so any
     * difference in CPSC, function sequence, quantity, unit, owning activity, authority, In code
     * or feature string keeps them apart.
     */
    private String getGroupAttr(WersRefreshDataBumpAttrList info) {
        StringBuilder sb = new StringBuilder();

        sb.append(info.getFeildInfo(Consts.COL_ATTRIBUTES_CPSC)).append("-");
        sb.append(info.getFeildInfo(Consts.COL_ATTRIBUTES_FUNCT_SEQ)).append("-");
        sb.append(info.getFeildInfo(Consts.COL_ATTRIBUTES_QUANTITIY)).append("-");
        sb.append(info.getFeildInfo(Consts.COL_ATTRIBUTES_UOM)).append("-");
        sb.append(info.getFeildInfo(Consts.COL_ATTRIBUTES_OWINING_ACTIVITY)).append("-");
        sb.append(info.getFeildInfo(Consts.COL_ATTRIBUTES_AUTHORITY)).append("-");
        sb.append(info.getFeildInfo(Consts.COL_ATTRIBUTES_EFFECT_IN_CODE)).append("-");
        sb.append(info.getFeildInfo(Consts.COL_ATTRIBUTES_FEATURE_STRING));

        return sb.toString();
    }

    /**
     * Assigns ids in theList's current order. Each unassigned entry opens a new group. Later
     * entries with the same prefix-base join it when their group attributes match and either the
     * PBS is equal or the suffixes are a soft match. An empty list is left as it is.
     */
    private void setGroupId() {
        WersRefreshDataBumpAttrList obj1 = null;
        WersRefreshDataBumpAttrList obj2;
        String prefix;
        String base;
        String pb1, pb2;
        String attr1, attr2;
        int groupId = 0;
        int listSize = theList.size();

        // Stops one short of the end because each pass only compares a row with the rows after it;
        // the last row is handled after the loop.
        for (int i = 0; i < listSize-1; i++) {
            String obj1Reason = null;
            obj1 = theList.get(i);

            // Rows already pulled into an earlier group are skipped as group openers.
            if (obj1.getGroupId() < 0) {
                prefix = obj1.getPrefix();
                base = obj1.getBase();
                pb1 = prefix + "-" + base;
                groupId += 1;
                obj1.setGroupId(groupId);

                for (int ii = i + 1; ii < listSize; ii++) {
                    obj2 = theList.get(ii);
                    prefix = obj2.getPrefix();
                    base = obj2.getBase();
                    pb2 = prefix + "-" + base;

                    if (!pb1.equals(pb2)) {
                        break;
                    }

                    // Grouped rows are never reassigned. Equal PBS is tested before the soft
                    // suffix match, so only joined rows whose PBS differs get the suffix-bump
                    // flags.
                    if (obj2.getGroupId() < 0) {
                        attr1 = getGroupAttr(obj1);
                        attr2 = getGroupAttr(obj2);

                        boolean wersRefreshSoftSufixMatch = WersIsSoftMatch.isSoftMatchSuffix(obj1.getPrefix(),
                                obj1.getBase(), obj1.getSuffix(), obj2.getPrefix(), obj2.getBase(), obj2.getSuffix());
                        boolean attrMatch = attr1.equals(attr2);

                        if (obj1.getPBS().equals(obj2.getPBS()) && attrMatch) {
                            obj2.setGroupId(groupId);
                        } else if (wersRefreshSoftSufixMatch && attrMatch) {
                            obj2.setGroupId(groupId);
                            obj1.setStatus(Consts.COL_STATUS_SUFFIX_BUMP, Consts.LBL_TRUE);
                            obj2.setStatus(Consts.COL_STATUS_SUFFIX_BUMP, Consts.LBL_TRUE);

                            if (Consts.getReportSoftMatchReason()) {
                                // Each later soft match overwrites obj1Reason, so obj1 receives
                                // the last reason read, after the scan ends. Each joined row gets
                                // the reason current at its own match.
                                obj1Reason = WersIsSoftMatch.getReasonForMatch();
                                obj2.setSoftMatchReason(obj1Reason);
                            }
                        }
                    }
                }
            }

            if (obj1Reason != null) {
                obj1.setSoftMatchReason(obj1Reason);
            }
        }

        // The last entry is not covered by the loop above
        if (listSize == 0) {
            return;
        }
        // The last row gets a new id only if no earlier row took it into a group.
        obj1 = theList.get(listSize - 1);

        if (obj1.getGroupId() < 0) {
            groupId += 1;
            obj1.setGroupId(groupId);
        }
    }

    private void validateGroups(List<WersRefreshDataBumpAttrList> groupList) {
        /* Each group is a set of "dash togethers".
         * Checks: 1) effected out of the prior part matches effected in of the next part,
         *         2) same PBS used with different In/Out,
         *         3) number of active parts in the group.
         */

        int sizeOfGroup = groupList.size();
        int activeCount = 0;
        boolean groupHasIssues = false;
        long in, out;
        boolean samePBS, sameIn, sameOut;

        // Every member records the group size; index 0 is set here because the loop starts at 1.
        groupList.get(0).setGroupCnt(sizeOfGroup);
        StringBuilder sb = new StringBuilder();

        for (int i = 1; i < sizeOfGroup; i++) {
            groupList.get(i).setGroupCnt(sizeOfGroup);

            // start with the existing comments of this part
            in = DateUtils.convertDateTime(groupList.get(i).getFeildInfo(Consts.COL_ATTRIBUTES_EFFECTIVITY_IN_DATE),
                    Consts.getEpochTimeFormat());
            // Each row's In date is compared with the previous row's Out date. For example,
            // Out=200 followed by In=200 passes, while Out=200 followed by In=250 marks the later
            // row as a broken chain.
            out = DateUtils.convertDateTime(groupList.get(i-1).getFeildInfo(Consts.COL_ATTRIBUTES_EFFECTIVITY_OUT_DATE),
                    Consts.getEpochTimeFormat());

            sb.append(groupList.get(i).getStatus(Consts.COL_STATUS_COMMENT));

            // check sequential "dash together's" are "compatible"
            if (in != out) {
                groupList.get(i).setStatus(Consts.COL_STATUS_BROKEN_CHAIN, Consts.LBL_TRUE);
                groupHasIssues = true;

                if (sb.length() > 0) {
                    sb.append("; ");
                }

                String msg = "effected out of prior part != effected in of this part" ;
                // The message is added only when the comment text does not already contain it.
                if (sb.indexOf(msg) < 0) {
                    sb.append(msg);
                }
            }

            // Keep count of active parts for current group
            String active = groupList.get(i-1).getStatus(Consts.COL_STATUS_EFFECTIVITY_ACTIVE);
            // This counts row i-1, so the last row is counted after the loop.
            if (active.equals(Consts.LBL_TRUE)) {
                activeCount += 1;
            }

            // same PBS used more than once with different In/Out
            samePBS = groupList.get(i - 1).getFeildInfo(Consts.COL_ATTRIBUTES_PBS)
                    .equals(groupList.get(i).getFeildInfo(Consts.COL_ATTRIBUTES_PBS));
            sameIn = groupList.get(i - 1).getFeildInfo(Consts.COL_ATTRIBUTES_EFFECTIVITY_IN_DATE)
                    .equals(groupList.get(i).getFeildInfo(Consts.COL_ATTRIBUTES_EFFECTIVITY_IN_DATE));
            sameOut = groupList.get(i - 1).getFeildInfo(Consts.COL_ATTRIBUTES_EFFECTIVITY_OUT_DATE)
                    .equals(groupList.get(i).getFeildInfo(Consts.COL_ATTRIBUTES_EFFECTIVITY_OUT_DATE));

            // A repeated PBS with a different In or Out date flags both neighbours; the dates are
            // compared as raw strings.
            if (samePBS && (!sameIn || !sameOut)) {
                groupList.get(i-1).setStatus(Consts.COL_STATUS_EFFECTIVITY_MULTIPLE_EFFECTIVITY, Consts.LBL_TRUE);
                groupList.get(i).setStatus(Consts.COL_STATUS_EFFECTIVITY_MULTIPLE_EFFECTIVITY, Consts.LBL_TRUE);
                groupHasIssues = true;

                if (sb.length() > 0) {
                    sb.append("; ");
                }
                String msg = "Multi usage of same PBS with different In/Out";
                if (sb.indexOf(msg) < 0) {
                    sb.append(msg);
                }
            }

            if (sb.length() > 0) {
                // Row i's comment is written and sb is emptied, so after the loop sb is empty and
                // collects only the group-level message.
                groupList.get(i).setStatus(Consts.COL_STATUS_COMMENT, sb.toString());
                sb.delete(0, sb.length());
            }
        }

        // Take care of the last object
        if (groupList.get(groupList.size() - 1).getStatus(Consts.COL_STATUS_EFFECTIVITY_ACTIVE).equals(Consts.LBL_TRUE)) {
            activeCount += 1;
        }

        // Both zero active rows and more than one active row count as group issues; exactly one
        // active row raises neither. When more than one is active, every member records the count,
        // for example "2".
        if (activeCount == 0) {
            groupList.get(groupList.size() - 1).setStatus(Consts.COL_STATUS_HAS_ISSUES, Consts.LBL_FALSE);
            groupHasIssues = true;

            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append("All parts in group effected OUT");
        } else if (activeCount > 1) {
            for (int i = 0; i < groupList.size(); i++) {
                groupList.get(i).setStatus(Consts.COL_STATUS_EFFECTIVITY_MULTIPLE_ACTIVE, String.valueOf(activeCount));
            }
            groupHasIssues = true;

            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append("Multi parts in group effected IN");
        }

        if (groupHasIssues) {
            // If any check failed, every member is flagged, not just the rows that failed. The
            // group-level message, if there is one, is appended to each member's comment.
            for (int issue = 0; issue < groupList.size(); issue++) {
                groupList.get(issue).setHasIssues(true);
                groupList.get(issue).setStatus(Consts.COL_STATUS_HAS_ISSUES, Consts.LBL_TRUE);

                // Append new message
                String currentComment = groupList.get(issue).getStatus(Consts.COL_STATUS_COMMENT);
                if (currentComment.length() > 0) {
                    groupList.get(issue).setStatus(Consts.COL_STATUS_COMMENT, currentComment + (sb.length() > 0 ? "; " + sb : ""));
                } else {
                    groupList.get(issue).setStatus(Consts.COL_STATUS_COMMENT, sb.toString());
                }
            }
        }
    }
}
