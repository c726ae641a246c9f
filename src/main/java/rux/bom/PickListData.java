/*
 * Wraps a picklist tuple and exposes its name and its options as OptData objects. The option list
 * is built from the tuple on first request and then reused.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.List;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class PickListData extends BomTuple {

    protected List<OptData> options;

    public PickListData (Tuple tuple) {
        this.tuple = tuple;
    }

    public String getName () {
        return tuple.getElemByKey ("name").getStringVal ();
    }

    public List<OptData> getOptions () {
        Tuple tOptions;
        // The list is built only once. Later changes to the tuple's "options" array are not
        // reflected, but each OptData still shares its element tuple with the source.
        if (options == null) {
            options = new ArrayList<> ();
            tOptions = tuple.getElemByKey ("options");
            // If "options" is not an array, the cached list stays empty instead of null.
            if (tOptions.isArray ()) {
                int nOptions = tOptions.countElems ();
                for (int i = 0; i < nOptions; i++) {
                    OptData o = new OptData (tOptions.getElemByIndex (i));
                    options.add (o);
                }
            }
        }
        return options;
    }

}
