/*
 * Static helpers that take either a Reward or a RewardDocument as a plain Object and forward each
 * call to the matching getter, so callers can treat both kinds alike. When the object is neither
 * type, each helper returns its default: 0, false, null, or an empty string for getRewardRuleMsg.
 * The rule message, QR number, unique code, redeem expiry, redeem timer, redeemed flag and message
 * are read only from a Reward, so a RewardDocument gets the default for them. Some getters take an
 * Activity or Context that only the RewardDocument side uses. setRedeemExpiry is the only writer,
 * storing into a Reward's tuple the value that getRedeemExpiry reads.
 */
package rux.bom;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

import rux.bom.document.RewardDocument;
import rux.ws.Tuple;

/**
 * To resolve RewardObjects (can be either reward or document)
 * 
 * 
 */
public class RewardObject {

    /**
     * instanceof is false for null, so a null argument falls through to 0 without reaching either
     * cast.
     */
    public static long getId(Object pRewardObject) {
        long result = 0;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getId();
        } else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getId();
        }
        return result;
    }

    public static long getOrgId(Object pRewardObject) {
        long result = 0;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getOrgId();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getOrgId();
        }

        return result;
    }

    public static long getUserId(Object pRewardObject) {
        long result = 0;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getUserId();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getUserId();
        }

        return result;
    }

    /**
     * Only the RewardDocument branch uses pActivity; a Reward reads its title straight from its
     * tuple.
     */
    public static String getTitle(Object pRewardObject, Activity pActivity) {
        String result =  null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getTitle();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getTitle(pActivity);
        }

        return result;
    }

    public static String getDescription(Object pRewardObject, Activity pActivity) {
        String result =  null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getDescription();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getDescription(pActivity);
        }

        return result;
    }

    public static String getSiteName(Object pRewardObject) {
        String result =  null;

        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getSiteName();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getSiteName();
        }

        return result;
    }

    public static String getRewardTC(Object pRewardObject, Activity pActivity) {
        String result =  null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getRewardTC();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getRewardTC(pActivity);
        }

        return result;
    }

    public static boolean getShowRewardTC(Object pRewardObject) {
        boolean result =  false;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getShowRewardTC();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getShowRewardTC();
        }

        return result;
    }

    /**
     * For a Reward this leads to Reward.getValidFromString, which may call getDateFormat here with
     * Global.submissionReward when its own pattern is empty.
     */
    public static String getValidFrom(Object pRewardObject) {
        String result =  null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getValidFrom();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getValidFrom();
        }
        return result;
    }

    public static String getValidFromWithLineBreak(Object pRewardObject) {
        String result =  null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getValidFromWithLineBreak();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getValidFromWithLineBreak();
        }
        return result;
    }

    public static Date getExpiry(Object pRewardObject) {
        Date result =  null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getExpiry();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getExpiry();
        }
        return result;
    }

    public static Date getStartDate(Object pRewardObject) {
        Date result =  null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getStartDate();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getStartDate();
        }
        return result;
    }

    public static String getRewardType(Object pRewardObject) {
        String result =  null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getRewardType();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getRewardType();
        }

        return result;
    }

    /**
     * Serves as the pattern fallback in Reward.getValidFromString, where the argument is
     * Global.submissionReward and may be either type.
     */
    public static String getDateFormat(Object pRewardObject){
        String result = null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getDateFormat();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getDateFormat();
        }
        return result;

    }

    /**
     * The context is passed only to the RewardDocument, whose check needs it; a Reward reads a
     * stored flag.
     */
    public static boolean getValidYet(Object pRewardObject, Context context){
        Boolean result = false;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getValidYet();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getValidYet(context);
        }
        return result;

    }

    public static boolean getShowValidOnly(Object pRewardObject){
        Boolean result = false;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getShowValidOnly();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getShowValidOnly();
        }
        return result;

    }

    public static String getRewardInvalidMsg(Object pRewardObject){
        String result = null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getRewardInvalidMsg();
        }
        else if (pRewardObject instanceof RewardDocument) {
            result = ((RewardDocument) pRewardObject).getRewardInvalidMsg();
        }
        return result;
    }

    /**
     * Unlike its neighbours, the else branch gives an empty string for anything not a Reward,
     * including a RewardDocument and null.
     */
    public static String getRewardRuleMsg(Object pRewardObject){
        String result = null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getRewardRuleMsg();
        }else{
            result = "";
        }
        return result;
    }

    /**
     * Only a Reward carries a QR number, so any other object gives null.
     */
    public static String getQRNumber(Object pRewardObject) {
        String result = null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getQRNumber();
        }
        return  result;
    }

    public static String getUniqueCode(Object pRewardObject) {
        String result = null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getUniqueCode();
        }
        return  result;
    }


    /**
     * Null when the object is not a Reward, or when the stored seconds value is zero or negative.
     */
    public static Date getRedeemExpiry(Object pRewardObject) {
        Date result = null;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getRedeemExpiry();
        }
        return  result;
    }

    public static boolean getUseRedeemTimer(Object pRewardObject) {
        boolean result = false;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getUseRedeemTimer();
        }
        return  result;
    }

    /**
     * Seconds to milliseconds, for example 90 giving 90000; the product is a long because
     * getRedeemTimeInSeconds returns long.
     */
    public static long getRedeemTimeInMills(Object pRewardObject) {
        long result = 0;
        if (pRewardObject instanceof Reward) {
            result = ((Reward) pRewardObject).getRedeemTimeInSeconds()*1000;
        }
        return  result;
    }

    /**
     * Stores the date, in seconds like the server's value, as the "redeemExpiryTimeInSeconds"
     * element that getRedeemExpiry reads. Does nothing for objects that are not a Reward.
     */
    public static void setRedeemExpiry(Object rewardObject, Date date) {
        // Dividing getTime by 1000 drops the milliseconds, so reading the value back through
        // getRedeemExpiry gives the date cut to the whole second: 1500 ms is stored as 1 and read
        // back as 1000 ms. For a Reward the date must be non-null, since getTime is called on it.
        if (rewardObject instanceof Reward) {
            ((Reward) rewardObject).getTuple().putElem(new Tuple("redeemExpiryTimeInSeconds", "int", date.getTime() / 1000));
        }
    }

    /**
     * Any object other than a Reward counts as not redeemed.
     */
    public static boolean isRedeemed(Object rewardObject) {
        boolean redeemed = false;
        if(rewardObject instanceof Reward ){
            redeemed = ((Reward) rewardObject).isRedeemed();
        }
        return redeemed;
    }

    public static String getMessage(Object rewardObject) {
        String result = null;
        if (rewardObject instanceof Reward) {
            result = ((Reward) rewardObject).getMessage();
        }
        return  result;
    }
}
