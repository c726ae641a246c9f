/*
 * Wraps an FAQ tuple and returns its "content" element as a string.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class FAQ extends BomTuple {

    public FAQ (Tuple tuple) {
        this.tuple = tuple;
    }

    public String getContent () {
        return tuple.getElemByKey ("content").getStringVal ();
    }
}
