/*
 * Decides whether the device user may start a survey for a campaign, returning null to allow it or
 * a RuleResponse whose map tuple carries the message to show. checkSurveyRules first looks for a
 * pending offline submission. Next it lets an active exemption for the user's org skip every
 * limit. Last it measures time since the last site and campaign submissions and counts today's and
 * this month's submissions against the campaign's thresholds. Each static helper fetches the full
 * submitted-survey list through CBQuery and scans it, so reaching the limit stage reads that list
 * four times.
 */
package rux.bom;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rux.bom.document.CampaignDocument;
import rux.bom.document.QnrDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;
import rux.ws.Tuple;

public class SurveyRule {

	public static RuleResponse checkSurveyRules(Object object,
			Activity activity, boolean checkCompleted) {
		Date executionTime = Util.getCurrentTime();
		// Accepts either a ready CampaignDocument or any object CampaignObject.getId can read an
		// id from; in the second case the campaign is loaded by that id.
		CampaignDocument campaignDocument = object instanceof CampaignDocument ? (CampaignDocument) object
				: CampaignDocument.getSingleCampaign(activity,
						CampaignObject.getId(object));
		// A survey for this campaign whose qnr id equals the default int value and whose network
		// status is false blocks at once, before any exemption; the response holds only
		// numberofDays, carrying the offline message.
		if (checkCompleted) {
			List<QnrDocument> surveyList = CBQuery.getAllSurveys(activity);
			for (QnrDocument surveyDocument : surveyList) {
				if (surveyDocument.getCampId().equals(
						String.valueOf(campaignDocument.getId()))
						&& (surveyDocument.getQnrId().equals(
								Long.parseLong(String
										.valueOf(Global.DEFAULT_INT_VALUE))))
						&& !surveyDocument.getNetworkStatus()) {
					String msg = campaignDocument.getOfflineSurveyMessage();
					Tuple surveyResult = new Tuple("numberofDays", "String",
							msg);
					Tuple result = Tuple.createMapTuple();
					result.putElem(surveyResult);
					return new RuleResponse(result);
				}
			}		
		}
		String endDateInString = DeviceUserObject
				.getExemptEndDate(Global.deviceUser);
		String startDateInString = DeviceUserObject
				.getExemptStartDate(Global.deviceUser);
		String orgInString = DeviceUserObject.getOrgId(Global.deviceUser);
		try {
			Date endDate = null;
			if (!"".equals(endDateInString) && endDateInString != null) {
				endDate = Util.DATE_HUMAN_FORMAT_ALT.parse(endDateInString);
			}
			// The exemption needs a start date and an end date that is absent or still after
			// executionTime; the start date is only checked for presence.
			if (!"".equals(startDateInString)
					&& startDateInString != null
					&& (endDate == null || endDate.after(executionTime))) {
				if (!"".equals(orgInString) && orgInString != null) {
					// Org id "0" exempts the user from every campaign; otherwise it must equal the
					// campaign's org id, and non-numeric text throws NumberFormatException, which
					// the catch below does not cover.
					if (orgInString.equals("0") || Long.parseLong(orgInString) == campaignDocument.getOrgId()) 
						return null;
				}
			}
		} catch (ParseException e) {
			// An unparseable end date only logs and falls through to the limit checks, so the user
			// counts as not exempt.
			e.printStackTrace();
		}

		int daysBetween = campaignDocument.daysBetweenSite();
		int daysBetweenAll = campaignDocument.daysBetweenAll();
		int sitelimitmonth = campaignDocument.sitelimitMonth();
		int cmplimitmonth = campaignDocument.campaignlimitMonth();
		String dynamicMessage = campaignDocument.dynamicMsg();
		String defaultMessage = campaignDocument.staticMsg();
		int dayscamp = campaignDocument.surveysDayCamp();
		int monthscamp = campaignDocument.surveysMonthCamp();

		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String lastSiteSurvey = getLastSiteSurvey(
				String.valueOf(SiteObject.getSiteId(Global.siteObject)),
				String.valueOf(CampaignObject.getId(campaignDocument)),
				activity);
		Date siteDate = new Date();
		if (lastSiteSurvey != null && !lastSiteSurvey.equals("Empty")) {
			try {
				siteDate = sfd.parse(lastSiteSurvey);
			} catch (ParseException ex) {
			}
		}

		String lastCampSurvey = getLastCampSurvey(
				String.valueOf(CampaignObject.getId(campaignDocument)),
				activity);

		Date campDate = new Date();
		if (lastCampSurvey != null && !lastCampSurvey.equals("Empty")) {
			try {
				campDate = sfd.parse(lastCampSurvey);
			} catch (ParseException e) {
			}
		}

		// 999999 marks that no earlier submission exists
		int differenceInDays = 999999;
		int differenceCampDays = 999999;
		int differenceInMonths = 999999;
		int differenceCampMonth = 999999;

		// Differences are computed only when a submission was found; otherwise the sentinel stays
		// and each rule testing it is skipped.
		if (lastSiteSurvey != null && !lastSiteSurvey.equals("Empty")) {
			differenceInDays = Util.getDaysBetweenDates(siteDate,
					executionTime);
			differenceInMonths = Util
					.getMonthsBetweenDates(siteDate, executionTime);
		}

		if (lastCampSurvey != null && !lastCampSurvey.equals("Empty")) {
			differenceCampDays = Util.getDaysBetweenDates(campDate,
					executionTime);
			differenceCampMonth = Util.getMonthsBetweenDates(campDate,
					executionTime);
		}

		int submittedToday = getNumberofSurveySubmittedTodayForCamp(
				String.valueOf(CampaignObject.getId(campaignDocument)),
				activity, executionTime);
		int submittedThisMonth = getNumberofSurveySubmittedThisMonthForCamp(
				String.valueOf(CampaignObject.getId(campaignDocument)),
				activity, executionTime);
		int differenceRate = 0;
		// Only the first rule whose window is still open sets differenceRate, in order campaign
		// days, site days, site months, campaign months; a threshold of 0 or the default int value
		// turns a rule off. Example: daysBetweenAll 7 and the last campaign submission 3 days ago
		// give 7 - 3 = 4.
		if (daysBetweenAll != Global.DEFAULT_INT_VALUE.intValue() && daysBetweenAll != 0 && differenceCampDays != 999999 && differenceCampDays < daysBetweenAll) {
			differenceRate = daysBetweenAll - differenceCampDays;
		} else if (daysBetween != Global.DEFAULT_INT_VALUE.intValue()
				&& daysBetween != 0
				&& differenceInDays != 999999
				&& differenceInDays < daysBetween) {
			differenceRate = daysBetween - differenceInDays;
		} else if (sitelimitmonth != Global.DEFAULT_INT_VALUE.intValue()
				&& differenceInMonths != 999999 && sitelimitmonth != 0
				&& differenceInMonths < sitelimitmonth) {
			differenceRate = sitelimitmonth - differenceInMonths;
		} else if (cmplimitmonth != Global.DEFAULT_INT_VALUE.intValue()
				&& differenceCampMonth != 999999 && cmplimitmonth != 0
				&& differenceCampMonth < cmplimitmonth) {
			differenceRate = cmplimitmonth - differenceCampMonth;
		}
		// Blocks while a waiting period is open or a daily or monthly cap is reached:
		// surveysDayCamp 5 with 5 submissions today gives 5 >= 5. A cap of 0 is not skipped here,
		// so it blocks every request.
		if (differenceRate > 0
				|| (!(dayscamp == Global.DEFAULT_INT_VALUE.intValue()) && (submittedToday >= dayscamp))
				|| (!(monthscamp == Global.DEFAULT_INT_VALUE.intValue()) && (submittedThisMonth >= monthscamp))) {
			Tuple ruleElem = new Tuple("rule", "String", defaultMessage);
			Tuple daysElem = new Tuple("numberofDays", "String", dynamicMessage);
			Tuple result = Tuple.createMapTuple();
			result.putElem(ruleElem);
			result.putElem(daysElem);
			return new RuleResponse(result);
		}
		return null;
	}

	/**
	 * Compares the submitted date text up to its first space with date formatted by
	 * DATE_HUMAN_FORMAT_ALT, so stored dates must use that layout; a date without a space makes
	 * substring throw.
	 */
	public static int getNumberofSurveySubmittedTodayForCamp(String id,
			Activity activity, Date date) {
		List<QnrDocument> surveyList = CBQuery
				.getAllSubmittedSurveys(activity);
		String todayDateString = Util.DATE_HUMAN_FORMAT_ALT.format(date);
		int i = 0;
		for (QnrDocument surveyDocument : surveyList) {
			if (surveyDocument.getCampId() != null
					&& surveyDocument.getCampId().equals(id) && (surveyDocument.getSubmittedDate().substring(0, surveyDocument.getSubmittedDate().indexOf(" ")).equals(todayDateString))) {
				i++;
			}
		}
		return i;

	}

	/**
	 * Matches month and year both, so the same month of another year is not counted; every
	 * survey's date is parsed before its campaign id is compared.
	 */
	public static int getNumberofSurveySubmittedThisMonthForCamp(String id,
			Activity activity, Date date) {
		List<QnrDocument> surveyList = CBQuery
				.getAllSubmittedSurveys(activity);
		int month = Util.getMonthPartFromDate(date);
		int year = Util.getYearPartFromDate(date);
		int i = 0;
		for (QnrDocument surveyDocument : surveyList) {
			int submitdateMonth = Util.getMonthPartFromDateString(
					surveyDocument.getSubmittedDate(),
					"yyyy-MM-dd HH:mm:ss.SSS");
			int submitdateYear = Util.getYearPartFromDateString(
					surveyDocument.getSubmittedDate(),
					"yyyy-MM-dd HH:mm:ss.SSS");
			if (surveyDocument.getCampId() != null
					&& surveyDocument.getCampId().equals(id)
					&& (submitdateMonth == month && submitdateYear == year)) {
				i++;
			}
		}
		return i;
	}

	/**
	 * Scans backward and returns the first match, so whichever entry comes last in
	 * getAllSubmittedSurveys order counts as latest; "Empty" is the sentinel checkSurveyRules
	 * tests for.
	 */
	public static String getLastSiteSurvey(String siteId, String campId,
			Activity activity) {
		List<QnrDocument> surveyList = CBQuery
				.getAllSubmittedSurveys(activity);
		for (int i = surveyList.size() - 1; i >= 0; i--) {
			QnrDocument surveyDocument = surveyList.get(i);

			if (surveyDocument.getSiteId() != null
					&& surveyDocument.getSiteId().equals(siteId)
					&& surveyDocument.getCampId() != null
					&& surveyDocument.getCampId().equals(campId)) {
				return surveyDocument.getSubmittedDate();
			}
		}
		return "Empty";
	}

	/**
	 * Same backward scan, matching the campaign across all sites.
	 */
	public static String getLastCampSurvey(String campId, Activity activity) {
		List<QnrDocument> surveyList = CBQuery
				.getAllSubmittedSurveys(activity);
		for (int i = surveyList.size() - 1; i >= 0; i--) {
			QnrDocument surveyDocument = surveyList.get(i);
			if (surveyDocument.getCampId() != null
					&& surveyDocument.getCampId().equals(campId)) {
				return surveyDocument.getSubmittedDate();
			}
		}
		return "Empty";
	}
}
