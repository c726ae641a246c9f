/*
 * Wraps a promotion tuple and reads its id, attachmentId and orgId as longs and its link as a
 * string, each from the element with that key.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class Promotion extends BomTuple {

    public Promotion (Tuple tuple) {
        this.tuple = tuple;
    }

    public long getId () {
        return tuple.getElemByKey ("id").getIntVal ();
    }

    public long getAttachmentId () {
        return tuple.getElemByKey ("attachmentId").getIntVal ();
    }

    public long getOrgId () {
        return tuple.getElemByKey ("orgId").getIntVal ();
    }

    public String getLink () {
        return tuple.getElemByKey ("link").getStringVal ();
    }
}
