/*
 * Creates reward documents for submitted surveys and reads them back for display. generateReward
 * picks a random reward type from the campaign, copies text and site details in, and stores start
 * and expiry dates written in the organization's date format. That same format is saved under
 * dateFormat, so getStartDate and getExpiry parse the dates back. Title, description and terms are
 * looked up from the current RewardTypeDocument on each call rather than taken from the copies
 * stored here. setRedeemed rewrites the whole document asynchronously.
 */
package rux.bom.document;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.couchbase.lite.Document;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rux.app.Application;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.Util;

public class RewardDocument {
    Document reward;

    public RewardDocument(Document doc){
        this.reward = doc;
    }

    public long getId(){
        return DocUtil.getLong(reward, "rewardId");
    }

    public long getOrgId(){
        return DocUtil.getLong(reward, "orgId");
    }

    public long getUserId(){
        return DocUtil.getLong(reward, "userId");
    }

    public String getTitle(Activity activity){
        // rewardType must hold a numeric id; Long.parseLong throws NumberFormatException on "" or
        // other text.
        RewardTypeDocument rewardType = RewardTypeDocument.getSingleReward(activity, Long.parseLong(this.getRewardType()));
        return rewardType.getTitle();
    }


    public String getDescription(Activity activity){
        RewardTypeDocument rewardType = RewardTypeDocument.getSingleReward(activity, Long.parseLong(this.getRewardType()));
        String desc = rewardType.getDescription();
        if(desc != ""){
            // Replaces every "{site(name)}" token, so "Visit {site(name)}" with siteName "Main St"
            // gives "Visit Main St".
            return desc.replaceAll("\\{site\\(name\\)\\}", this.getSiteName());
        } else {
            return desc;
        }
    }

    public String getSiteName(){
        return DocUtil.getString(reward, "siteName");
    }

    public String getRewardTC(Activity activity){
        RewardTypeDocument rewardType = RewardTypeDocument.getSingleReward(activity, Long.parseLong(this.getRewardType()));
        String tc = rewardType.getRewardTC();
        if(tc != ""){
            // Each "●" gets a "<br>" in front of it, and the two-character text backslash-n, not a
            // real newline, becomes "<br>".
            return tc.replaceAll("●","<br>●").replace("\\n", "<br>");
        } else {
            return tc;
        }
    }

    public boolean getShowRewardTC(){
        return DocUtil.getBoolean(reward, "showtnc");
    }

    public String getValidFrom(){
        return getValidFromString(false);
    }

    public String getValidFromWithLineBreak(){
        return getValidFromString(true);
    }

    public String getValidFromString(boolean convertToHtml) {

        String dateFormat = this.getDateFormat();
        Date start = this.getStartDate();
        Date expiry = this.getExpiry();
        String validFrom = "";
        // HTML mode gives the label, ": ", "<br/>", the bold date, "<br/>", the expiry label, ":
        // ", "<br/>" and the bold date; plain mode puts spaces in those places and uses
        // rewardValidBetween as the middle label.
        String lineBreak = (convertToHtml==true?"<br/>":" ");
        String colon = (convertToHtml ==true?": ":" ");
        String boldStart = (convertToHtml==true?"<b>":"");
        String boldEnd = (convertToHtml==true?"</b>":"");
        String until = (convertToHtml==true?MLHelper.get("expiry"):MLHelper.get("rewardValidBetween"));
        String ml_rewardDateEnd = "";

        // The closing label is appended, with a leading space, only when it is neither empty nor a
        // single space.
        if(!MLHelper.get("rewardValidEnd").equals( null) && !MLHelper.get("rewardValidEnd").equals("") && !MLHelper.get("rewardValidEnd").equals(" ")){
            ml_rewardDateEnd = " " + MLHelper.get("rewardValidEnd");
        }

        // If either date is missing or unparseable, the result is "".
        if(start != null && expiry != null){
            validFrom = MLHelper.get("rewardValidStart") + colon + lineBreak + boldStart+ DocUtil.formatDate(this.getStartDate(),dateFormat) + boldEnd +lineBreak+ until + colon + lineBreak + boldStart + DocUtil.formatDate(this.getExpiry(),dateFormat) + boldEnd+ml_rewardDateEnd;
        }
        return validFrom;
    }

    public Date getExpiry(){
        return DocUtil.getDate(reward, "expiry", this.getDateFormat());
    }

    public Date getStartDate(){
        return DocUtil.getDate(reward, "startDate", this.getDateFormat());
    }

    public String getRewardType(){
        return DocUtil.getString(reward, "rewardType");
    }

    public String getDateFormat(){
        String dateFormat = DocUtil.getString(reward, "dateFormat");
        // Formats of five characters or fewer become null, matching DocUtil.formatDate, which
        // writes such dates with its default pattern; reads then fall back to those default
        // patterns.
        if(dateFormat.length() > 5)
            return dateFormat;
        else return null;
    }

    public boolean getValidYet(Context context){
        boolean valid = false;
        Date currentDate = Util.getCurrentTime();
        // True only once the current time is strictly after the start date.
        if(currentDate.after(this.getStartDate())){
            valid = true;
        }
        return valid;
    }
    public boolean isExpired(){
        boolean isExpired = true;

        java.util.Date now = Util.getCurrentTime();
        // Not expired until the current time passes Util.addDays(expiry, 1), so the reward stays
        // usable for that extra day after its stored expiry.
        if (!now.after(Util.addDays(getExpiry(), 1))) {
            isExpired = false;
        }
        return isExpired;
    }

    public boolean getShowValidOnly(){
        return DocUtil.getBoolean(reward, "showValidOnly");
    }

    public String getRewardInvalidMsg(){
        return DocUtil.getString(reward, "rewardInvalidMsg");
    }

    public boolean getRedeemed(){
        return DocUtil.getBoolean(reward, "redeemed");
    }

    public Date getSubmittedDate(){
        return DocUtil.getDate(reward, "qnrSubmittedDate", this.getDateFormat());
    }

    public Long getSiteId(){
        return DocUtil.getLong(reward, "siteId");
    }

    public Long getCampId(){
        return DocUtil.getLong(reward, "campId");
    }

    public void setRedeemed(boolean val){

        // Copies every current property, including the revision fields, so the async save replaces
        // the document with the same content plus the new flag; getRedeemed may read the old value
        // until that save finishes.
        Map<String, Object> properties = new HashMap<>();
        properties.putAll(reward.getProperties());
        properties.put("redeemed",val);
        DocUtil.updateDocumentAsync(reward,properties);
    }

    public static RewardDocument generateReward(Activity activity, String qnrDocId, Long campId, Long siteId, java.util.Date submittedDate){
        String rewardDocId = "reward_" + qnrDocId;
        RewardTypeDocument rewardType = null;
        CampaignDocument campaign = CampaignDocument.getSingleCampaign(activity, campId);
        List<String> rList = campaign.getRewardList();
        // A campaign with no reward types yields null, so no reward document is created.
        if (rList.size() == 0) {
            return null;
        }
        // Each listed reward type is equally likely; a list of three gives index 0, 1 or 2.
        int rewardNum = new Random().nextInt(rList.size());
        SiteDocument siteInfo = SiteDocument.getSingleSite(activity, siteId);
        OrgDocument orgDoc = OrgDocument.getSingleOrg(activity,campaign.getOrgId());
        long rewardId = Long.parseLong(rList.get(rewardNum));
        rewardType = RewardTypeDocument.getSingleReward(activity, rewardId);
        Log.d("QNRDocument", "Updating reward properties");
        Document doc = ((Application)activity.getApplication()).getDatabase().getDocument(rewardDocId);
        Map<String, Object> properties = new HashMap<>();
        properties.put("channels", DocUtil.getUserChannel());
        properties.put("description", rewardType.getDescription());
        properties.put("rewardType", String.valueOf(rewardType.getId()));
        properties.put("orgId", String.valueOf(orgDoc.getId()));
        properties.put("userId", String.valueOf(DeviceUserObject.getId((DeviceUserObject) Global.deviceUser)));
        // rewardId starts as "", so getId returns Global.DEFAULT_INT_VALUE until another value is
        // stored.
        properties.put("rewardId", "");
        properties.put("qnrDocId", qnrDocId);
        properties.put("deviceId", Util.getDeviceId(activity));
        properties.put("title", rewardType.getTitle());
        properties.put("siteId", String.valueOf(siteInfo.getId()));
        properties.put("siteName", siteInfo.getName());
        properties.put("redeemed", false);
        properties.put("qnrSubmittedDate", DocUtil.formatDate(submittedDate, orgDoc.getDateFormat()));
        properties.put("campId", campId);

        // The start is the submission time plus interval days, and the expiry is the start plus
        // expiry days, in the default time zone; an interval of 1 and an expiry of 30 give a start
        // one day and an expiry 31 days after submission.
        Calendar interval = Calendar.getInstance();
        interval.setTime(submittedDate);
        interval.add(Calendar.DATE, rewardType.getInterval());

        Date startDate = interval.getTime();

        Calendar expiry = Calendar.getInstance();
        expiry.setTime(startDate);
        expiry.add(Calendar.DATE, rewardType.getExpiry());

        Date expiryDate = expiry.getTime();

        properties.put("dateFormat", orgDoc.getDateFormat());
        properties.put("showValidOnly",campaign.getShowValidOnly());
        properties.put("rewardTC", rewardType.getRewardTC());
        properties.put("showtnc",rewardType.getShowTnc());
        properties.put("rewardOffset",campaign.getRewardOffset());
        properties.put("startDate", DocUtil.formatDate(startDate, orgDoc.getDateFormat()));
        properties.put("expiry",DocUtil.formatDate(expiryDate, orgDoc.getDateFormat()));
        try {
            // updateDocument catches store errors itself, so a RewardDocument over doc is returned
            // even if nothing was saved.
            DocUtil.updateDocument(doc,properties);
            Global.sendFAScreenAsEvent(activity,"GenerateReward","CBRewardGenerated",String.valueOf(rewardType.getId()),siteInfo.getName());
            Log.d("QNRDocument", "Reward generated " + rewardDocId);
        } catch (Exception e) {
            Global.sendFAScreenAsEvent(activity,"GenerateReward","CBRewardGeneratedError",String.valueOf(rewardType.getId()),siteInfo.getName());
            Log.d("QNRDocument", "ERROR in generating reward : " + e.getMessage());
        }
        return new RewardDocument(doc);
    }
}
