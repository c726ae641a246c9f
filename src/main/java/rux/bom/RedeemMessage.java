package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

/**
 * Class representing a redeem message.
 *
 */
public class RedeemMessage   extends BomTuple {

    /**
     * Constructs a new RedeemMessage from a tuple.
     */
    public RedeemMessage(Tuple tuple) {
        this.tuple = tuple;
    }

    /**
     * Returns the "content" field of the message tuple.
     */
    public String getContent() {
        return tuple.getElemByKey("content").getStringVal();
    }
}
