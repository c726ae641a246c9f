/*
 * Read-only view over one validation point tuple, returning its type symbol and its vname, qtnRef
 * and hint strings; two constant symbols are defined from the dateTimeType and numberType names.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Symbol;
import rux.ws.Tuple;

public class ValidationPointSummary extends BomTuple {

	public ValidationPointSummary(Tuple vp){
		this.tuple = vp;
	}
	public static final Symbol TIMING_POINT = Symbol.define("dateTimeType");
	public static final Symbol NUM_INPUT_POINT = Symbol.define("numberType");
	public Symbol getType() {
		return tuple.getElemByKey("type").getSymbolVal();
	}

	public String getName() {
		return tuple.getElemByKey("vname").getStringVal();
	}

	public String getQtnRef() {
		return tuple.getElemByKey("qtnRef").getStringVal();
	}
	
	public String getHint() {
		return tuple.getElemByKey("hint").getStringVal();
	}

	
}
