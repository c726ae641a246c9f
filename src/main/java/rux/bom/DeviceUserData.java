/*
 * Wraps a tuple of per-user data; getName reads the "kind" element and getData returns the nested
 * "data" tuple for further keyed lookups.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class DeviceUserData extends BomTuple {
  public DeviceUserData(Tuple tuple) {
    this.tuple = tuple;
  }

  public long getDeviceUserId() {
    return tuple.getElemByKey("deviceUserId").getIntVal();
  }

  public String getName() {
    return tuple.getElemByKey("kind").getStringVal();
  }

  public Tuple getData() {
    return tuple.getElemByKey("data");
  }
}
