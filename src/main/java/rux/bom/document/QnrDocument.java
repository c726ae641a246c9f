/*
 * Saves a completed survey as a new "qnrData_" document and, when RewardRule allows, first creates
 * a linked reward document; instances wrap a saved survey document for reading. submitSurvey takes
 * campaign-level values from WSHelper.surveyQuestions and per-question answers from WSHelper.qtns.
 * It gathers them in the shared static properties map and then writes them through
 * DocUtil.updateDocument. The getters return the raw stored text, with null rather than "" when
 * campId, siteId or submittedDate is missing.
 */
package rux.bom.document;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.couchbase.lite.Document;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rux.app.Application;
import rux.bom.DeviceUserObject;
import rux.bom.RewardRule;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;
import rux.ws.Tuple;
import rux.ws.WSHelper;

public class QnrDocument{
	/**
	 * Shared and static, so concurrent submissions share it; each submission clears it first.
	 */
	private static Map<String, Object> properties = new HashMap<>();

    private Document qnrDoc;

    public QnrDocument(Document doc){
        this.qnrDoc = doc;
    }

    public static RewardDocument submitSurvey(Activity activity, Location currentLocation) {
        Date submittedDate = Util.getCurrentTime();
        // generate document ID
        long deviceKey = DeviceUserObject.getId((DeviceUserObject)Global.deviceUser);
        // The ID joins the device user id and the current milliseconds, so user 12 at 5000 ms
        // gives "12_5000" and then "qnrData_12_5000" below.
        String deviceQnrId = deviceKey+"_"+(new Date()).getTime();

        String newDocId="qnrData_"+ deviceQnrId;
        Long campId = (Long) WSHelper.surveyQuestions.getElemByKey("campId").getValue();
        Long siteId = (Long) WSHelper.surveyQuestions.getElemByKey("siteId").getValue();
        String status = "";
        String showLoc = CBQuery.getGeoData(activity, Long.parseLong(Global.custVersion));
        RewardDocument rewardDoc = null;
        SiteDocument siteInfo = SiteDocument.getSingleSite(activity,siteId);

        // The reward is created before the survey is saved and is keyed on newDocId, so it exists
        // even if the survey save later fails; rewardDoc stays null when the rule fails or the
        // campaign lists no rewards.
        if (RewardRule.checkRewardRule(activity, campId, siteId)) {
            rewardDoc = RewardDocument.generateReward(activity, newDocId, campId, siteId, submittedDate);
        }

        //Save the QNR doc to db
        try {
            Document doc = ((Application)activity.getApplication()).getDatabase().getDocument(newDocId);
            List<String> channelList = new ArrayList<>();
            // This channel is the bare stored user id, such as "42", without the "user_" prefix
            // that DocUtil.getUserChannel adds.
            String ruxUser = String.valueOf(Application.mPrefs.getLong(Global.CB_USER_STR, 0));
            channelList.add(ruxUser);
            properties.clear();
            updatePropertiesFromSurveyQuestions("campId");
            updatePropertiesFromSurveyQuestions("lcid");
            updatePropertiesFromSurveyQuestions("mode");
            updatePropertiesFromSurveyQuestions("siteId");
            updatePropertiesFromSurveyQuestions("networkStatus");
            properties.put("userId",String.valueOf(DeviceUserObject.getId((DeviceUserObject)Global.deviceUser)));
            String username = (Global.shopper!=null?Global.shopper.getShopperCode():null);
            properties.put("username", username);
            properties.put("ipAddr", Util.getIpAddress());
            properties.put("qnrId", "");
            properties.put("status", status);
            properties.put("channels",channelList);
            //Device Info
            properties.put("deviceId", Util.getDeviceId(activity));
            // A null format gives the full timestamp pattern.
            properties.put("submittedDate", DocUtil.formatDate(submittedDate, null));
            properties.put("versionNumber", Global.ruxVersionName);
            // Location is stored as strings; when the geo setting is "false" the literal text
            // "null" is written, and with no location the keys are left out.
            if(currentLocation!=null && showLoc.equals("true")){
                properties.put("lat",String.valueOf(currentLocation.getLatitude()));
                properties.put("lng",String.valueOf(currentLocation.getLongitude()));
            }else if(currentLocation!=null && showLoc.equals("false")){
                properties.put("lat","null");
                properties.put("lng","null");
            }
            // Each answer is stored under its question name, so a name equal to a fixed key such
            // as "status" overwrites that key.
            for(int j=0;j<WSHelper.qtns.countElems();j++) {
                Tuple question = WSHelper.qtns.getElemByIndex(j);
                Object ansObj = question.getElemByKey("answer").getValue();
                String ansStr = "";
                if (ansObj != null) {
                    // List answers are joined as "[a,b]" without quoting, so items 3 and 5 give
                    // "[3,5]"; an empty list or a null answer gives "".
                    if (ansObj instanceof List) {
                        Iterator itr = ((List) ansObj).iterator();
                        while (itr.hasNext()) {
                            Tuple answerItem = (Tuple) itr.next();
                            String sep = (ansStr == "" ? "[" : ansStr + ",");
                            ansStr = sep + answerItem.getValue();
                        }
                        ansStr = (ansStr == "" ? "" : ansStr + "]");
                    } else {
                        ansStr = ansObj.toString();
                    }
                }
                properties.put(question.getElemByKey("name").getStringVal(), ansStr);
            }
            // updateDocument catches CouchbaseLiteException itself, so the success events below
            // are sent even when the store rejected the write; this catch sees only other
            // exceptions raised while the map is built or the events are sent.
            DocUtil.updateDocument(doc,properties);
            Global.sendFACategoryAsEvent(activity,"SubmitSurvey","CBSurveySubmittedForCamp",String.valueOf(campId),siteInfo.getName());
            Global.sendFACategoryAsEvent(activity,"SubmitSurvey","CBSurveySubmittedForSite",siteInfo.getName(),String.valueOf(DeviceUserObject.getId((DeviceUserObject)Global.deviceUser)));
            Log.d("QNRDocument", "Successfully created QNR document : "+newDocId);
        } catch (Exception e) {
            Global.sendFACategoryAsEvent(activity,"SubmitSurvey","CBSurveySubmittedError",String.valueOf(campId),siteInfo.getName());
            Log.d("QNRDocument", "ERROR in saving QNR Data document " + e.getMessage());
        }
        // Returned even when saving the survey failed.
        return rewardDoc;
    }
    
    /**
     * Values are stored as text, so a Long campId of 7 becomes "7"; a null value becomes "".
     */
    private static void updatePropertiesFromSurveyQuestions(String field) {
        Object value = WSHelper.surveyQuestions.getElemByKey(field).getValue();
        properties.put(field, (value == null?"":value.toString()));
    }
    
    public String getSubmittedDate(){
        if(qnrDoc.getProperty("submittedDate") != null){
            return qnrDoc.getProperty("submittedDate").toString();
        } else {
            return null;
        }
    }

    public String getSiteId(){
        if(qnrDoc.getProperty("siteId") != null){
            return qnrDoc.getProperty("siteId").toString();
        } else {
            return null;
        }
    }

    public String getCampId(){
        if(qnrDoc.getProperty("campId") != null){
            return qnrDoc.getProperty("campId").toString();
        } else {
            return null;
        }
    }
    public String getAnswer(String qnName){
        return DocUtil.getString(qnrDoc,qnName);
    }

	public Long getQnrId() {
		// qnrId is written as "" at submission, so this reads Global.DEFAULT_INT_VALUE until
		// another value is stored.
		return DocUtil.getLong(qnrDoc,"qnrId");
	}
	
	public Boolean getNetworkStatus(){
		// networkStatus is saved as text, so only a stored "true" reads as true.
		return DocUtil.getBoolean(qnrDoc,"networkStatus");
	}
	
	public String getStatus() {
		return DocUtil.getString(qnrDoc,"status");
	}
	
	public int getInvalid(){
		return DocUtil.getInt(qnrDoc,"invalid");
	}
	
	public String getId() {
		// For documents made by submitSurvey this is "qnrData_" plus the device-and-time key.
		return qnrDoc.getId();
	}
	
}
