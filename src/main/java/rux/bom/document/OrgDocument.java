/*
 * Wraps the "org_<id>" document and exposes its id, date format and acronym through DocUtil
 * readers.
 */
package rux.bom.document;

import android.app.Activity;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import rux.app.Application;

public class OrgDocument {
    Document org;

    public OrgDocument(Document doc){
        this.org = doc;
    }

    public long getId(){
        return DocUtil.getLong(org, "orgId");
    }

    public String getDateFormat(){
        return DocUtil.getString(org, "dateFormat");
    }

    public static OrgDocument getSingleOrg(Activity activity, Long orgId){
        // An orgId of 7 gives "org_7"; getDocument returns an empty document when none exists, so
        // the getters then return their defaults.
        String docId = "org_" + orgId;
        Database database = ((Application)activity.getApplication()).getDatabase();
        Document doc = database.getDocument(docId);
        return new OrgDocument(doc);
    }


    public String getAcronym(){
        return DocUtil.getString(org, "acronym");
    }
}
