/*
 * Wraps a tuple as a keyed container: the key is set and read on the tuple itself, and each added
 * stage becomes one element.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class ValData extends BomTuple {

	public ValData(Tuple valData) {
		this.tuple = valData;
	}
    public void setKey(Object key){
    	tuple.setKey(key);
    }
    public void addStage(Tuple tup){
    	tuple.putElem(tup);
    }
    public Object getKey(){
    	return tuple.getKey();
    }
    public void serialize(){
    	tuple.serialize(new StringBuilder(), 0);
    }
}
