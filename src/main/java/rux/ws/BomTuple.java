/*
 * Wraps one Tuple that package or subclass code assigns directly.
 */
package rux.ws;

public class BomTuple {
    protected Tuple tuple;

    public Tuple getTuple() {
        return tuple;
    }
}
