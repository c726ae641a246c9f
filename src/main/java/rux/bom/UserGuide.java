/*
 * Wraps a tuple whose "content" element is returned as its string value.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class UserGuide extends BomTuple {

	public UserGuide(Tuple tuple) {
		this.tuple = tuple;
	}
	
	public String getContent(){
		return this.tuple.getElemByKey("content").getStringVal();
	}

}
