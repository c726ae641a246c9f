/*
 * Wraps a questionnaire position tuple and reads the previous, current and next question indexes,
 * status, completion and percent from it. The status constants give the status strings a name.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class QnrDataPos extends BomTuple {

    public QnrDataPos (Tuple tuple) {
        this.tuple = tuple;
    }

    /**
     * The status strings a position can hold. NEW matches the "new" that QnrDataDetails writes at
     * creation.
     */
    public static final String NEW = "new";
    public static final String REVISE = "revise";
    public static final String SAVED = "saved";
    public static final String SUBMITTED = "submitted";
    public static final String ZAPPED = "zapped";

    protected QtnData currQtn;

    public long getPrevQtnIdx () {
        return tuple.getElemByKey ("prevQtnIdx").getIntVal ();
    }

    public long getCurrQtnIdx () {
        return tuple.getElemByKey ("currQtnIdx").getIntVal ();
    }

    public long getNextQtnIdx () {
        return tuple.getElemByKey ("nextQtnIdx").getIntVal ();
    }

    public String getStatus () {
        return tuple.getElemByKey ("status").getStringVal ();
    }

    /**
     * Wraps this same tuple as a QtnData the first time it is requested, so the current question's
     * fields are read from the position tuple itself. It returns null while the tuple is null.
     */
    public QtnData getCurrQtn () {
        if ( currQtn==null && ! tuple.isNull () ) {
            currQtn = new QtnData (tuple);
        }
        return currQtn;
    }

    public boolean getComplete () {
        return tuple.getElemByKey ("complete").getBooleanVal ();
    }

    public long getPercent () {
        return tuple.getElemByKey ("percent").getIntVal ();
    }

    /**
     * Puts a new "percent" int element into the wrapped tuple instead of changing a field on this
     * object.
     */
    public void setPercent (long perc) {
        this.tuple.putElem (new Tuple ("percent", "int", perc));
    }

    @Override
    public Tuple getTuple () {
        return tuple;
    }
}
