/*
 * Wraps a validation result tuple, exposing its "error" message and "valid" flag read by key.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class AssignmentValidationError extends BomTuple {
  public AssignmentValidationError(Tuple tuple) {
    this.tuple = tuple;
  }

  public String getError() {
    return tuple.getElemByKey("error").getStringVal();
  }

  public boolean getValid() {
    return tuple.getElemByKey("valid").getBooleanVal();
  }
}
