/*
 * Read-only view over one campaign's database document: each getter reads a single key through
 * DocUtil, so one key can be read with different types, as rewardOffset is read both as text and
 * as an int. SurveyRule reads the waiting periods, caps and both messages from here, and
 * getSingleCampaign loads the document whose id is camp_ followed by the campaign id.
 */
package rux.bom.document;

import android.app.Activity;

import com.couchbase.lite.Document;

import java.util.List;

import rux.app.Application;

public class CampaignDocument {

	private Document campaign;

	public CampaignDocument(Document doc) {
		this.campaign = doc;
	}

	public long getId() {
		return DocUtil.getLong(this.campaign, "id");
	}

	public String getDescription() {
		return DocUtil.getString(this.campaign, "description");
	}

	public String getName() {
		return DocUtil.getString(this.campaign, "name");
	}

	public long getOrgId() {
		return DocUtil.getLong(this.campaign, "orgId");
	}
	
	public boolean getAuthenticate(){
		return DocUtil.getBoolean(this.campaign, "authenticate");
	}

	public long getQnrId() {
		return DocUtil.getLong(this.campaign, "qnrId");
	}

	public List<String> getRewardList() {
		return DocUtil.getListOfString(this.campaign, "rewards");
	}

	/**
	 * Thresholds come back boxed; SurveyRule unboxes them to int and treats
	 * Global.DEFAULT_INT_VALUE as no limit set.
	 */
	public Integer daysBetweenSite() {
		return DocUtil.getInt(this.campaign, "daysBetweenSite");
	}

	public Integer daysBetweenAll() {
		return DocUtil.getInt(this.campaign, "daysBetweenAll");
	}
    
	public Integer sitelimitMonth(){
		 return DocUtil.getInt(this.campaign, "siteLimitMonth");
	}
	
	public Integer campaignlimitMonth(){
		 return DocUtil.getInt(this.campaign, "campaignLimitMonth");
	}
	public Integer submissionPerSite(){
		 return DocUtil.getInt(this.campaign, "submissionPerSite");
	}
	
	public String rewardOffset(){
		 return DocUtil.getString(this.campaign, "rewardOffset");
	}
	
	public Integer surveysDayCamp(){
		 return DocUtil.getInt(this.campaign, "surveysDayCamp");
	}
	
	public Integer surveysMonthCamp(){
		 return DocUtil.getInt(this.campaign, "surveysMonthCamp");
	}
	
	public String whenExpr()
	{
		return DocUtil.getString(this.campaign,"whenExpr");
	}
	
	public String dynamicMsg()
	{
		// The message fields are read through DocUtil.getStringData, whereas the other text fields
		// use getString.
		return DocUtil.getStringData(this.campaign,"dynamicMsg");
	}
	
	public String staticMsg()
	{
		return DocUtil.getStringData(this.campaign,"staticMsg");
	}
	public Integer daysBetweenSiteReward(){
		 return DocUtil.getInt(this.campaign, "daysBetweenSiteReward");
	}

	public Integer daysBetweenAllReward(){
		 return DocUtil.getInt(this.campaign, "daysBetweenAllReward");
	}
    
	public Integer sitelimitMonthReward(){
		 return DocUtil.getInt(this.campaign, "siteLimitMonthReward");
	}
	
	public Integer campaignlimitMonthReward(){
		 return DocUtil.getInt(this.campaign, "campaignLimitMonthReward");
	}
	public Integer submissionPerSiteReward(){
		 return DocUtil.getInt(this.campaign, "submissionPerSiteReward");
	}
	
	public Integer submissionPerCampaignReward(){
		 return DocUtil.getInt(this.campaign, "submissionPerCampaignReward");
	}
	
	public Integer submissionPerSitePerMonthReward(){
		 return DocUtil.getInt(this.campaign, "submissionPerSitePerMonthReward");
	}
	
	public Integer submissionPerCampaignPerMonthReward(){
		 return DocUtil.getInt(this.campaign, "submissionPerCampaignPerMonthReward");
	}
	public String getStaticMsgReward(){
		return DocUtil.getStringData(this.campaign,"staticMsgReward");
	}
	public Boolean getShowValidOnly()
	{
		return DocUtil.getBoolean(this.campaign, "showValidOnly");
	}
	
	public Integer getRewardOffset()
	{
		return DocUtil.getInt(this.campaign, "rewardOffset");
	}
	
	/**
	 * Falls back to a fixed English sentence when the stored offline message is empty; SurveyRule
	 * shows this text when a pending offline submission blocks a new survey.
	 */
	public String getOfflineSurveyMessage()
	{
		String message = DocUtil.getStringData(this.campaign, "offlineSurveyMsg");
		if (message.equals("")) {
			message = "You have a submitted offline survey that's still pending to be processed";
		}
		return message;
	}
	
	public static CampaignDocument getSingleCampaign(Activity activity, long campaignId)
	{
		// Example: campaign id 42 gives document id camp_42, looked up in the Application's
		// database.
		String docId  = "camp_" + campaignId;
		Document singleCampaign= ((Application) activity.getApplication()).getDatabase().getDocument(docId);
		return new CampaignDocument(singleCampaign);
	}
	
	public boolean getAllowOffsiteAccess()
	{
		return DocUtil.getBoolean(campaign, "allowOffsiteAccess");
	}
	
	public String getPlatfom()
	{
		return DocUtil.getString(campaign,"platform");
	}
	
	public boolean allowPlatform()
	{
		// Returns false only when platform is exactly "Web"; null, another case of the letters or
		// any other value allows it.
		if(getPlatfom()==null || !getPlatfom().equals("Web"))
			return true;
		
		return false;
	}
}
