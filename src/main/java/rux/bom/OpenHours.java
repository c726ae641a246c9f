/*
 * Wraps a tuple and returns the string value stored under whatever key the caller passes in.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class OpenHours extends BomTuple {

    public OpenHours (Tuple tuple) {
        this.tuple = tuple;
    }

    public String getOpenHour (String openHour) {
        return tuple.getElemByKey (openHour).getStringVal ();
    }
}
