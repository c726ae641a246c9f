/*
 * Decides whether a reward may be granted for a campaign and site by checking, in this order, an
 * exemption of the device user, spacing rules between rewards, daily and monthly count limits, and
 * the number of surveys submitted today. The rule values come from the CampaignDocument, and the
 * reward history comes from one list loaded through CBQuery.getAllRewards that every private
 * helper scans. A rule whose campaign value equals Global.DEFAULT_INT_VALUE is skipped. The first
 * check that fails returns false, and true comes only when every check passes.
 */
package rux.bom;

import android.app.Activity;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import rux.bom.document.CampaignDocument;
import rux.bom.document.RewardDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.CBQuery;

public class RewardRule {

	public static boolean checkRewardRule(Activity activity, Long campId, Long siteId) {
		// The current time is taken once, so every check below compares against the same instant.
		Date now = Util.getCurrentTime();
		CampaignDocument camp = CampaignDocument.getSingleCampaign(activity, campId);

		List<RewardDocument> rewards = CBQuery.getAllRewards(activity);

		//check for if system user is exempted
		String endDate = DeviceUserObject.getExemptEndDate(Global.deviceUser);	
		String startDate = DeviceUserObject.getExemptStartDate(Global.deviceUser);
		String orgId = DeviceUserObject.getOrgId(Global.deviceUser);
		// An exempted device user gets no reward: one with a start date, an end date that is
		// absent or later than now, and an org id that is "0" or the campaign's org. A
		// ParseException on the end date is printed and skips the exemption, so the rules below
		// still run.
		try {
			Date endDt = null;

			if(!"".equals(endDate) && endDate != null){
				endDt = Util.DATE_HUMAN_FORMAT_ALT.parse(endDate);
			}

			if(!"".equals(startDate) && startDate != null){
				// With no end date the exemption is open-ended; the start date is only checked for
				// being present, not compared with now.
				if((endDt==null )|| endDt.after(now)){
					if(!"".equals(orgId) && orgId != null){
						// An org id of "0" matches every campaign.
						if(orgId.equals("0") || Long.parseLong(orgId) == camp.getOrgId()){
							return false;
						}
					}

				}		
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// get last reward date by site and camp
		Date lastSiteReward = getLastRewardDateBySiteAndCamp(siteId, campId, rewards);
		// check daysBetween rule by site
		int daysBetweenSiteReward = camp.daysBetweenSiteReward();
		// For example, with a rule of 7 days and the last reward at this site 3 days ago, 3 < 7
		// returns false; with no earlier reward, lastSiteReward is null and the rule passes.
		if (daysBetweenSiteReward != Global.DEFAULT_INT_VALUE && lastSiteReward != null && Util.getDaysBetweenDates(lastSiteReward, now) < daysBetweenSiteReward) {
			return false;
		}

		// check monthsBetween rule by site
		int monthsBetweenSiteReward = camp.sitelimitMonthReward();
		// Same pattern in months, measured from the same last site reward.
		if (monthsBetweenSiteReward != Global.DEFAULT_INT_VALUE && lastSiteReward != null && Util.getMonthsBetweenDates(lastSiteReward, now) < monthsBetweenSiteReward) {
			return false;
		}

		// get last reward date by camp
		Date lastCampReward = getLastRewardDateByCamp(campId, rewards);
		// check daysBetween rule by camp
		int daysBetweenCampReward = camp.daysBetweenAllReward();
		if (daysBetweenCampReward != Global.DEFAULT_INT_VALUE && lastCampReward != null && Util.getDaysBetweenDates(lastCampReward, now) < daysBetweenCampReward) {
			return false;
		}

		// check monthsBetween rule by camp
		int monthsBetweenCampReward = camp.campaignlimitMonthReward();
		if (monthsBetweenCampReward != Global.DEFAULT_INT_VALUE && lastCampReward != null && Util.getMonthsBetweenDates(lastCampReward, now) < monthsBetweenCampReward) {
			return false;
		}

		// check limit per day per site
		int rewardsPerSiteLimit = camp.submissionPerSiteReward();
		// The >= means a limit of 2 blocks a third reward: with two counted today, 2 >= 2 returns
		// false.
		if (rewardsPerSiteLimit != Global.DEFAULT_INT_VALUE && getRewardCountBySite(siteId, rewards, now) >= rewardsPerSiteLimit) {
			return false;
		}

		// check limit per day per camp
		int rewardsPerCampaignLimit = camp.submissionPerCampaignReward();
		if (rewardsPerCampaignLimit != Global.DEFAULT_INT_VALUE && getRewardCountByCamp(campId, rewards, now) >= rewardsPerCampaignLimit) {
			return false;
		}

        // check limit per site per campaign per month
        int rewardsPerSitePerMonthLimit = camp.submissionPerSitePerMonthReward();
        if (rewardsPerSitePerMonthLimit != Global.DEFAULT_INT_VALUE && getRewardCountBySiteByCampaignPerMonth(siteId, campId, rewards, now) >= rewardsPerSitePerMonthLimit) {
            return false;
        }

        // check limit per campaign per month
        int rewardsPerCampaignPerMonthLimit = camp.submissionPerCampaignPerMonthReward();
        if (rewardsPerCampaignPerMonthLimit != Global.DEFAULT_INT_VALUE && getRewardCountByCampaignPerMonth(campId, rewards, now) >= rewardsPerCampaignPerMonthLimit) {
            return false;
        }

		// limit of surveys submitted today for the camp, for any site
		return SurveyRule.getNumberofSurveySubmittedTodayForCamp(String.valueOf(campId), activity, now) < Global.MAX_SURVYES_PERDAY;

	}

	/**
	 * A reward counts as today's when Util.getDaysBetweenDates gives less than one day between its
	 * submission and now.
	 */
	private static int getRewardCountBySite(Long siteId, List<RewardDocument> rewards, Date now) {
		int count = 0;
		for (RewardDocument reward : rewards) {
			if (reward.getSiteId().equals(siteId)) {
				if (Util.getDaysBetweenDates(reward.getSubmittedDate(), now) < 1) {
					++count;
				}
			}
		}
		return count;
	}

	private static int getRewardCountByCamp(Long campId, List<RewardDocument> rewards, Date now) {
		int count = 0;
		for (RewardDocument reward : rewards) {
			if (reward.getCampId().equals(campId)) {
				if (Util.getDaysBetweenDates(reward.getSubmittedDate(), now) < 1) {
					++count;
				}
			}
		}
		return count;
	}

    /**
     * The submitted Date is turned into text with toString and read back with the reward's own
     * date format to get its month and year. Both must equal now's, so the same month in another
     * year is not counted.
     */
    private static int getRewardCountBySiteByCampaignPerMonth(Long siteId, Long campaignId, List<RewardDocument> rewards, Date now) {
        int count = 0;
        for (RewardDocument reward : rewards) {
            if (reward.getSiteId().equals(siteId) && reward.getCampId().equals(campaignId)) {
                if (Util.getMonthPartFromDateString(reward.getSubmittedDate().toString(), reward.getDateFormat()) == Util.getMonthPartFromDate(now)
                        && Util.getYearPartFromDateString(reward.getSubmittedDate().toString(), reward.getDateFormat()) == Util.getYearPartFromDate(now)) {
                    ++count;
                }
            }
        }
        return count;
    }

    private static int getRewardCountByCampaignPerMonth(Long campaignId, List<RewardDocument> rewards, Date now) {
        int count = 0;
        for (RewardDocument reward : rewards) {
            if (reward.getCampId().equals(campaignId)) {
                if (Util.getMonthPartFromDateString(reward.getSubmittedDate().toString(), reward.getDateFormat()) == Util.getMonthPartFromDate(now)
                        && Util.getYearPartFromDateString(reward.getSubmittedDate().toString(), reward.getDateFormat()) == Util.getYearPartFromDate(now)) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * The latest submitted date among rewards matching both ids, or null when none match, which
     * lets the site spacing rules pass.
     */
    private static Date getLastRewardDateBySiteAndCamp(Long siteId, Long campId, List<RewardDocument> rewards) {
		Date result = null;
		for (RewardDocument reward : rewards) {
			if (reward.getSiteId().equals(siteId) && reward.getCampId().equals(campId)) {
				if ((result == null) || reward.getSubmittedDate().after(result)) {
					result = reward.getSubmittedDate();
				}
			}
		}

		return result;
	}

	/**
	 * Like the site version but matching the campaign only, so rewards from every site count.
	 */
	private static Date getLastRewardDateByCamp(Long campId, List<RewardDocument> rewards) {
		Date result = null;
		for (RewardDocument reward : rewards) {
			if (reward.getCampId().equals(campId)) {
				if ((result == null) || reward.getSubmittedDate().after(result)) {
					result = reward.getSubmittedDate();
				}
			}
		}

		return result;
	}
}
