/*
 * Reads a shopper's code and type as strings from the backing tuple; SiteLists sends the type as
 * the site-list version for field agents.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class Shopper extends BomTuple
{
    public Shopper(Tuple objectTuple)
    {
        this.tuple = objectTuple;
    }

    public String getShopperCode()
    {
        return tuple.getElemByKey("shopperCode").getStringVal();
    }

    public String getShopperType()
    {
        return tuple.getElemByKey("shopperType").getStringVal();
    }
}
