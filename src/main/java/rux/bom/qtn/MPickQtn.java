/*
 * A multi-pick question that reuses all SPickQtn behaviour unchanged.
 */
package rux.bom.qtn;

import rux.bom.QtnData;

public class MPickQtn extends SPickQtn {

    public MPickQtn(QtnData data) {
    	super(data);
    }       
}
