/*
 * Wraps the "rewardType_<id>" document that holds a reward's text, images, terms flag and day
 * counts. Text fields go through DocUtil.getStringData and images through getImageData, so each
 * tries the locale-suffixed key before the plain one.
 */
package rux.bom.document;

import android.app.Activity;
import android.graphics.Bitmap;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import rux.app.Application;

public class RewardTypeDocument {

    Document rewardType;
    public RewardTypeDocument(Document doc){
        this.rewardType = doc;
    }

    public Long getId(){
        return DocUtil.getLong(rewardType, "rewardTypeId");
    }


    public String getDescription(){
        return DocUtil.getStringData(rewardType,"description");
    }

    public Bitmap getImage(){
       return getImageData("rewardImage");
    }

    public Bitmap getImageSmall(){
        return getImageData("rewardImageSmall");
    }

    public String getTitle(){
        return DocUtil.getStringData(rewardType,"title");
    }

    public String getRewardTC(){
        return DocUtil.getStringData(rewardType,"rewardTC");
    }

    public boolean getShowTnc(){
        return DocUtil.getBoolean(rewardType,"showtnc");
    }
    /**
     * Days from survey submission to the reward's start, read by generateReward; a missing value
     * gives Global.DEFAULT_INT_VALUE.
     */
    public Integer getInterval(){
        return DocUtil.getInt(rewardType,"interval");
    }
    /**
     * Days from the start to expiry, used the same way.
     */
    public Integer getExpiry(){
        return DocUtil.getInt(rewardType,"expiry");
    }

    public static RewardTypeDocument getSingleReward (Activity activity, long id){
        String docId = "rewardType_" + id;
        Database database = ((Application)activity.getApplication()).getDatabase();
        Document doc = database.getDocument(docId);
        return new RewardTypeDocument(doc);
    }

    protected Bitmap getImageData(String key){
        // A present localized image is decoded twice, once for the test and once for the result; a
        // null here, including an undecodable image, falls back to the plain key.
        if(DocUtil.getImage(rewardType,DocUtil.loteKey(key)) != null){
            return DocUtil.getImage(rewardType,DocUtil.loteKey(key));
        } else {
            return DocUtil.getImage(rewardType,key);
        }
    }

}
