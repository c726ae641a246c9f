/*
 * Loads a campaign's questionnaire definition for a locale, falling back to MLHelper.ENGLISH_LCID
 * when that locale has none, and returns the decoded qnrData text. The LCID actually loaded is
 * kept in the public lcid field.
 */
package rux.bom.document;

import android.app.Activity;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import rux.app.Application;
import rux.bom.MLHelper;
import rux.misc.Util;

public class QnrDefDocument {
    private Document qnrDef;

    public QnrDefDocument (Document doc){
        qnrDef = doc;
    }

    public long lcid;

    public static QnrDefDocument getSingleQnr(Activity activity, long campId, long lcid){
        String docId = "qnr_" + campId + "_" + lcid;
        Database database = ((Application)activity.getApplication()).getDatabase();
        Document doc = database.getDocument(docId);

        // fall back to the 1033 definition when none exists for the requested lcid
        if (doc.getCurrentRevision() == null) {
            // Overwriting lcid here makes getLcid report the definition that was actually loaded,
            // not the one asked for.
            lcid = MLHelper.ENGLISH_LCID;
            docId = "qnr_" + campId + "_1033";
            database = ((Application)activity.getApplication()).getDatabase();
            doc = database.getDocument(docId);
        }

        QnrDefDocument qnrDef = new QnrDefDocument(doc);
        qnrDef.setLcid(lcid);
        return qnrDef;
    }

    public void setLcid(long lcid){
        this.lcid = lcid;
    }

    public long getLcid(){
        return lcid;
    }

    public String getQnrData() throws Exception {
        if(qnrDef.getProperty("qnrData") != null){
            String json = qnrDef.getProperty("qnrData").toString();
            // An exception from Util.decode passes to the caller; the result is null when qnrData
            // is absent.
            return Util.decode(json);
        } else {
            return null;
        }

    }
}
