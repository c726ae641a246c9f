/*
 * Wraps a reward tuple with typed getters and formats the reward's validity period as display
 * text. getValidFromString builds that text from MLHelper labels and the start and expiry dates.
 * It takes the date pattern from the reward itself, then from Global.submissionReward through
 * RewardObject, and finally falls back to Util.DATE_HUMAN_FORMAT. The terms and message getters
 * turn the literal two-character sequence backslash-n into HTML line breaks.
 */
package rux.bom;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rux.misc.Global;
import rux.misc.Util;
import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Class representing a Reward object.
 *
 */
public class Reward extends BomTuple {

    /** Constructs a new Reward from a tuple. */
    public Reward(Tuple tuple) {
        this.tuple = tuple;
    }

    public long getId() {
        return tuple.getElemByKey("id").getIntVal();
    }

    public long getOrgId() {
        return tuple.getElemByKey("orgId").getIntVal();
    }

    public long getUserId() {
        return tuple.getElemByKey("userId").getIntVal();
    }

    public String getTitle(){
        return tuple.getElemByKey("title").getStringVal();
    }

    public String getDescription(){
        return tuple.getElemByKey("description").getStringVal();
    }

    public String getSiteName(){
        return tuple.getElemByKey("siteName").getStringVal();
    }

    public String getRewardTC() {
        // Each bullet character gets a "<br>" in front so every bullet starts a new line, and the
        // literal backslash-n sequence, not a real newline, becomes "<br>".
        return tuple.getElemByKey("rewardTC").getStringVal().replaceAll("●", "<br>●").replace("\\n", "<br>");
    }

    public boolean getShowRewardTC() {
        return tuple.getElemByKey("showtnc").getBooleanVal();
    }

    public String getValidFrom(){
        return getValidFromString(false);
    }

    public String getValidFromWithLineBreak(){
        return getValidFromString(true);
    }

    /**
     * With lineBreak true, labels are followed by ": ", parts are split by "<br/>", dates are bold
     * and the middle label is "expiry". With false, single spaces join everything and the middle
     * label is "rewardValidBetween", giving start label, two spaces, start date, a space, the
     * between label, two spaces, end date, then the optional end label.
     */
    public String getValidFromString(boolean lineBreak) {
        // Characters outside ASCII are stripped from the stored pattern before it is used.
        String dateFormat = this.getDateFormat().replaceAll("[^\\p{ASCII}]", "");

        // An empty pattern falls back to the submission reward's pattern; with no submission
        // reward, null selects Util.DATE_HUMAN_FORMAT below.
        if ((dateFormat == null) || dateFormat.equals("")) {
            if (Global.submissionReward != null) {
                dateFormat = RewardObject.getDateFormat(Global.submissionReward);
            } else {
                dateFormat = null;
            }
        }

        SimpleDateFormat dateFormatter;
        if ( dateFormat != null ) {
            dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        } else {
            dateFormatter = Util.DATE_HUMAN_FORMAT;
        }

        String validFrom = MLHelper.get("rewardValidStart");

        String lb   = lineBreak ? "<br/>" : " ";
        String col  = lineBreak ? ": " : " ";
        String boldStart = lineBreak ? "<b>" : "";
        String boldEnd   = lineBreak ? "</b>" : "";

        String between;
        if (lineBreak) {
            between = MLHelper.get("expiry");
        } else {
            between = MLHelper.get("rewardValidBetween");
        }

        String validTo = "";

        // The end label is added, with a leading space, only when it is neither empty nor a single
        // space.
        if(!MLHelper.get("rewardValidEnd").equals(null)&& !MLHelper.get("rewardValidEnd").equals("") && !MLHelper.get("rewardValidEnd").equals(" ")) {
            validTo = " "+MLHelper.get("rewardValidEnd");
        }

        // Both dates are read from the tuple on every call, so the text follows the tuple's
        // current values.
        String startDate  = dateFormatter.format(this.getStartDate());
        String endDate    = dateFormatter.format(this.getExpiry());

        validFrom = validFrom + col + lb + boldStart + startDate + boldEnd + lb + between + col + lb + boldStart + endDate + boldEnd+validTo;
        return validFrom;
    }

    public Date getExpiry(){
        return tuple.getElemByKey("expiry").getDateVal();
    }

    public Date getStartDate(){
        return tuple.getElemByKey("startDate").getDateVal();
    }

    public Date getRedeemExpiry() {
        // This value is in seconds since the epoch. Zero or a negative value gives null.
        long redeemExpiry = tuple.getElemByKey("redeemExpiryTimeInSeconds").getIntVal();
        if(redeemExpiry > 0){
            // Multiplying by 1000L converts seconds to milliseconds in long arithmetic; 90 seconds
            // become 90000 ms.
            return new Date(redeemExpiry * 1000L);
        }
        return null;
    }

    /**
     * Reads the "redeemExpiry" date element directly, separate from the seconds count used by
     * getRedeemExpiry.
     */
    public Date getRedeemExpiryDate() {
        return tuple.getElemByKey("redeemExpiry").getDateVal();
    }

    public boolean getUseRedeemTimer() {
        return tuple.getElemByKey("useRedeemTimer").getBooleanVal();
    }

    public long getRedeemTimeInSeconds() {
        return tuple.getElemByKey("redeemTimeInSeconds").getIntVal();
    }

    public boolean isRedeemed() {
        return tuple.getElemByKey("redeemed").getBooleanVal();
    }

    public String getRewardType() {
        return tuple.getElemByKey("rewardType").getStringVal();
    }

    public String getDateFormat() {
        return tuple.getElemByKey("dateFormat").getStringVal();
    }

    public boolean getValidYet() {
        return tuple.getElemByKey("validYet").getBooleanVal();
    }

    public boolean getShowValidOnly() {
        return tuple.getElemByKey("showValidOnly").getBooleanVal();
    }

    public String getRewardInvalidMsg() {
        return tuple.getElemByKey("rewardInvalidMsg").getStringVal();
    }

    public String getRewardRuleMsg() {
        return tuple.getElemByKey("rule").getStringVal();
    }

    public String getQRNumber() {
        return tuple.getElemByKey("qrNumber").getStringVal();
    }

    public String getUniqueCode() {
        return tuple.getElemByKey("uniqueCode").getStringVal();
    }

    public String getMessage() {
        // Uses "<br/>" for the literal backslash-n sequence, while getRewardTC uses "<br>".
        return tuple.getElemByKey("message").getStringVal().replace("\\n", "<br/>");
    }
}
