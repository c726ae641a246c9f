/*
 * Wraps a tuple and reads its "content" element as a string.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class TNC extends BomTuple {

	public TNC(Tuple tuple) {
		this.tuple = tuple;
	}
	
	public String getContent(){
		return this.tuple.getElemByKey("content").getStringVal();
	}
}
