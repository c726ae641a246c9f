/*
 * Wraps a rule-check reply tuple and reads its "rule" and "numberofDays" strings.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class RuleResponse extends BomTuple {

    public RuleResponse(Tuple objectTuple) {
        this.tuple = objectTuple;
    }

    public String getDynamicText() {
        return tuple.getElemByKey("rule").getStringVal();
    }

    public String getStaticText() {
        return tuple.getElemByKey("numberofDays").getStringVal();
    }

    public boolean canDoSurvey() {
        // A survey is allowed only when both strings are empty; a rule of "" with days "3" blocks
        // it.
        return getDynamicText().length() <= 0 && getStaticText().length() <= 0;
    }

}
