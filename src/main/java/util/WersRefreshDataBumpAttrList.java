/*
 * Wraps one CSV row of part-usage attributes and works out that row's effectivity status flags.
 * The constructor splits the row into a fixed-size field list, fills every status cell with an
 * empty string and runs the date checks. Those checks set flags, add "; "-joined messages to the
 * comment cell and mark hasIssues. Grouping code later sets the group id, group count, more status
 * cells and the soft-match reason through the setters. toCsv then joins the fields and status
 * cells back into one output row. Getters read fields by the Consts column indices, so the CSV
 * layout and those indices must agree.
 */
package util;

import config.Consts;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the attribute list of one part usage together with its status columns.
 * listOfAttr contains the comma separated fields built by WersRefreshDataBumpAttrStrings.
 */
public class WersRefreshDataBumpAttrList {
    private final Logger logger = LogManager.getLogger(WersRefreshDataBumpAttrList.class);
    
    /**
     * -1 marks an entry not yet placed in a group; the grouping code tests for a negative id.
     */
    private int groupId = -1;
    /**
     * Number of entries in this entry's group; 0 until the group validation sets it.
     */
    private int groupCnt = 0;
    private int suffixLen = 0;
    private boolean hasIssues = false;

    /**
     * Sized from the status headers so each header has exactly one cell and toCsv can emit them
     * index by index.
     */
    private static final int STATUS_ARRAY_SIZE = Consts.getStatusHeaders().length;
    private String[] status = new String[STATUS_ARRAY_SIZE];
    private List<String> listOfAttr;

    private String softMatchReason = "";

    public WersRefreshDataBumpAttrList(String csv) {
        // Empty strings rather than nulls, so the checks and the message appends can call length
        // and equals on any cell.
        for (int i = 0; i < STATUS_ARRAY_SIZE; i++) {
            status[i] = "";
        }
        // The limit -1 keeps trailing empty fields, so "a,,b," yields ["a","","b",""]; without it,
        // empty trailing date columns would vanish and index lookups would fail. Arrays.asList
        // gives a fixed-size list.
        listOfAttr = Arrays.asList(csv.split(",", -1));
        checkDates();

        // Computed once, after the date checks; nothing in this class updates it later.
        suffixLen = listOfAttr.get(Consts.COL_ATTRIBUTES_SUFFIX).length();
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupCnt() {
        return groupCnt;
    }

    public void setGroupCnt(int groupCnt) {
        this.groupCnt = groupCnt;
    }

    public int getSuffixLen() {
        return suffixLen;
    }

    public void setStatus(int index, String status) {
        if (index <0 || index > STATUS_ARRAY_SIZE - 1) {
            logger.error("Invalid index {}, {}", index, status);
        }

        this.status[index] = status;
    }

    public String getStatus(int index) {
        return status[index];
    }

    public boolean getHasIssues() {
        return hasIssues;
    }

    public void setHasIssues(boolean hasIssues) {
        this.hasIssues = hasIssues;
    }

    /**
     * Columns follow getColumnHeaders. Column 12 writes softMatchReason rather than status[12], and
     * only when the soft-match reason is reported. Column 13 is written only when addHasIssues is
     * true, as "true" or empty.
     */
    public String toCsv(boolean addHasIssues) {
        StringBuilder sb = new StringBuilder();
        // Fields go out unchanged, then each status cell that passes the same filter
        // getColumnHeaders applies. Headers and rows line up only when addHasIssues matches the
        // reportNonIssues flag given to getColumnHeaders.
        sb.append(String.join(",", listOfAttr));
        int arraySize = status.length;
        for (int i = 0; i < arraySize; i++) {
            if ((addHasIssues || i != Consts.COL_STATUS_HAS_ISSUES)
                    && (Consts.getReportSoftMatchReason() || i != Consts.COL_STATUS_SOFTMATCH_REASON)) {
                // The has-issues column comes from the hasIssues field, not from its status cell,
                // so a value written to that cell through setStatus does not reach the output.
                if (i == Consts.COL_STATUS_HAS_ISSUES) {
                    if (getHasIssues()) {
                        sb.append(",").append(hasIssues);
                    } else {
                        sb.append(",");
                    }
                } else if (i == Consts.COL_STATUS_SOFTMATCH_REASON) {
                    sb.append(",").append(softMatchReason);
                } else {
                    sb.append(",").append(status[i]);
                }
            }
        }

        return sb.toString();
    }

    public String getPBS() {
        return listOfAttr.get(Consts.COL_ATTRIBUTES_PBS);
    }

    public String getPrefix() {
        return listOfAttr.get(Consts.COL_ATTRIBUTES_PREFIX);
    }

    public String getBase() {
        return listOfAttr.get(Consts.COL_ATTRIBUTES_BASE);
    }

    public String getSuffix() {
        return listOfAttr.get(Consts.COL_ATTRIBUTES_SUFFIX);
    }

    public Long getEffectIn() {
        String dateString = listOfAttr.get(Consts.COL_ATTRIBUTES_EFFECTIVITY_IN_DATE);
        if (dateString.isEmpty()) {
            // An empty In date gives Long.MAX_VALUE, so entries without one sort after every dated
            // entry when the list is ordered by this value.
            return Long.MAX_VALUE;
        }

        return DateUtils.convertDateTime(dateString, Consts.getEpochTimeFormat());
    }

    public Long getEffectOut() {
        String dateString = listOfAttr.get(Consts.COL_ATTRIBUTES_EFFECTIVITY_OUT_DATE);
        if (dateString.isEmpty()) {
            // An empty Out date likewise gives Long.MAX_VALUE, so such entries sort last among
            // those with the same In date.
            return Long.MAX_VALUE;
        }

        return DateUtils.convertDateTime(dateString, Consts.getEpochTimeFormat());
    }

    public String getFeildInfo(int index) {
        return listOfAttr.get(index);
    }

    public long getDateObject(int index) {
        String dateString = getFeildInfo(index);
        // Unlike getEffectIn and getEffectOut, an empty date yields 0 here.
        if (dateString.isEmpty()) {
            return 0;
        }

        return DateUtils.convertDateTime(dateString, Consts.getEpochTimeFormat());
    }

    /**
     * Called only from the constructor, after the status cells are emptied. Each check may add a
     * flag and a message, and messages are joined with "; " in the order the checks run.
     */
    private void checkDates() {
        // Check from/to dates
        long in = DateUtils.convertDateTime(listOfAttr.get(Consts.COL_ATTRIBUTES_EFFECTIVITY_IN_DATE),
                Consts.getEpochTimeFormat());
        long out = DateUtils.convertDateTime(listOfAttr.get(Consts.COL_ATTRIBUTES_EFFECTIVITY_OUT_DATE),
                Consts.getEpochTimeFormat());
        long toDay = new Date().getTime() / 1000L;    // epoch seconds, like in and out
        StringBuilder sb = new StringBuilder(status[Consts.COL_STATUS_COMMENT]);    // status[11] is reserved for miscellaneous messages

        // Eff In is blank
        if (in == 0) {
            status[Consts.COL_STATUS_MISSING_IN] = Consts.LBL_TRUE;
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append("Missing effect In");
            hasIssues = true;
        }

        // part is currently active
        if (in > 0 && in != out && (out > in && out >= toDay || out == 0)) {
            // Active means an In date exists and differs from Out, and Out is either 0 or later
            // than In and not before now. For example, In=100 with Out=0 is active, while In=100
            // with Out=50 is not.
            status[Consts.COL_STATUS_EFFECTIVITY_ACTIVE] = Consts.LBL_TRUE;   // boolean value status
        }

        // both dates present
        if (in > 0 && out > 0) {
            // Out < In is tested only when both dates are non-zero, so a 0 Out is never treated as
            // earlier than In.
            status[Consts.COL_STATUS_BOTH_EXIST] = Consts.LBL_TRUE;   // boolean value status

            if (out < in) {
                status[Consts.COL_STATUS_EFFECTIVITY_OUT_LESSTHAN_IN] = Consts.LBL_TRUE;

                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append("Out < In");
                hasIssues = true;
            }
        }

        if (in == out && in > 0) {
            // Equal non-zero dates are not an issue by themselves; they are flagged only when the
            // In and Out codes differ.
            status[Consts.COL_STATUS_EFFECTIVITY_SAME_IN_OUT] = Consts.LBL_TRUE; // boolean value status

            // Same date; compare In/Out codes
            String inCode = listOfAttr.get(Consts.COL_ATTRIBUTES_EFFECT_IN_CODE);
            String outCode = listOfAttr.get(Consts.COL_ATTRIBUTES_EFFECT_OUT_CODE);
            if (!inCode.equals(outCode)) {
                status[Consts.COL_STATUS_EFFECTIVITY_DIFF_CODES] = Consts.LBL_TRUE; // boolean value status

                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append("Same In/Out Date different In/Out Codes");
                hasIssues = true;
            }
        }

        // Verify EPOCH is consistent with date info
        long ineffPtDate = DateUtils.convertDateString(listOfAttr.get(Consts.COL_ATTRIBUTES_EFFECT_IN_EFFPTDATE));
        long outeffPtDate = DateUtils.convertDateString(listOfAttr.get(Consts.COL_ATTRIBUTES_EFFECT_OUT_EFFPTDATE));
        // Each epoch date is compared with the value converted from its effPtDate column. A
        // difference on either the In side or the Out side flags the row.
        if (in != ineffPtDate || out != outeffPtDate) {
            status[Consts.COL_STATUS_EFFECTIVITY_DIFF_EPOCH_DATES] = Consts.LBL_TRUE;

            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append("effPtDate != Epoch");
            hasIssues = true;
        }

        if (sb.length() > 0) {
            // The comment cell is written only when some message exists; otherwise it stays empty.
            status[Consts.COL_STATUS_COMMENT] = sb.toString();
        }
    }

    public String getSoftMatchReason() {
        return softMatchReason;
    }

    public void setSoftMatchReason(String softMatchReason) {
        this.softMatchReason = softMatchReason;
    }
}
