/*
 * Holds the header record of one questionnaire data set, either wrapping a tuple that already
 * exists or building a new one field by field. The factory method also updates shared state in
 * Global before it builds a record for the current WSHelper user. Getters read the tuple's
 * elements by key.
 */
package rux.bom;

import java.util.Date;

import rux.misc.Global;
import rux.misc.Util;
import rux.ws.BomTuple;
import rux.ws.Tuple;
import rux.ws.WSHelper;

public class QnrDataDetails extends BomTuple {

    public QnrDataDetails (Tuple tuple) {
        this.tuple = tuple;
    }


    /**
     * Creates a new class-object tuple and fills it. status is fixed to "new", mode to "prod", and
     * versionNumber to Global.ruxVersionName. No id or saveDate element is put here.
     */
    public QnrDataDetails (long campId, long lcid, long siteId, long userId, String username, String ipAddr) {

        this.tuple = Tuple.createClassObjectTuple ("rux.bom.QnrDataDetails");

        this.tuple.putElem (new Tuple ("campId", "int", campId));
        this.tuple.putElem (new Tuple ("lcid", "int", lcid));
        this.tuple.putElem (new Tuple ("siteId", "int", siteId));
        this.tuple.putElem (new Tuple ("userId", "int", userId));
        this.tuple.putElem (new Tuple ("username", "string", username));
        this.tuple.putElem (new Tuple ("ipAddr", "string", ipAddr));
        this.tuple.putElem (new Tuple ("status", "string", "new"));
        this.tuple.putElem (new Tuple ("mode", "string", "prod"));
        this.tuple.putElem (new Tuple ("versionNumber", "string", Global.ruxVersionName));
    }

    public long getId () {
        return tuple.getElemByKey ("id").getIntVal ();
    }

    public long getCampId () {
        return tuple.getElemByKey ("campId").getIntVal ();
    }

    public long getLcid () {
        return tuple.getElemByKey ("lcid").getIntVal ();
    }

    public long getSiteId () {
        return tuple.getElemByKey ("siteId").getIntVal ();
    }

    public long getUserId () {
        return tuple.getElemByKey ("userId").getIntVal ();
    }

    public String getUsername () {
        return tuple.getElemByKey ("username").getStringVal ();
    }

    public String getIpAddr () {
        return tuple.getElemByKey ("ipAddr").getStringVal ();
    }

    public Date getSaveDate () {
        return tuple.getElemByKey ("saveDate").getDateVal ();
    }

    public String getStatus () {
        return tuple.getElemByKey ("status").getStringVal ();
    }

    public String getMode () {
        return tuple.getElemByKey ("mode").getStringVal ();
    }

    /**
     * The parameter order is siteId, campId, lcid, which differs from the constructor's campId,
     * lcid, siteId. It sets Global.campId and resets Global.surveyCount to 0 as side effects, and
     * it leaves username null.
     */
    public static  QnrDataDetails createNewEmptyQnrDataDetails (long siteId, long campId, long lcid) {

        String ipAddr;

        ipAddr = Util.getIpAddress ();

        Global.campId = campId;
        Global.surveyCount = 0;

        return new QnrDataDetails (campId, lcid, siteId, WSHelper.userId, null, ipAddr);
    }
}
