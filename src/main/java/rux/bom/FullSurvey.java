/*
 * Wraps a survey tuple in a BomTuple and adds no accessors of its own.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class FullSurvey extends BomTuple {

    public FullSurvey (Tuple tuple) {
        this.tuple = tuple;
    }
}
