/*
 * Wraps a tuple whose "options" element holds option data, and reads the text of its first option.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class SubTextData extends BomTuple
{
    public SubTextData(Tuple objectTuple)
    {
        this.tuple = objectTuple;
    }

    public String getText()
    {
        Tuple option = tuple.getElemByKey("options");
        // A missing or non-array options value yields an empty string rather than an error.
        if(!isNullValue() && option.isArray())
        {
            // Only the first option is read; any further options are ignored.
            return new OptData(option.getElemByIndex(0)).getText() ;
        }

        return "";
    }

    /**
     * Both the shared Tuple.nullTuple sentinel and a Java null count as missing.
     */
    public boolean isNullValue()
    {
        return tuple.getElemByKey("options") == Tuple.nullTuple
                || tuple.getElemByKey("options") == null;
    }

    public boolean isEmptyString()
    {
        return (getText()==null || getText().equals(""));
    }
}
