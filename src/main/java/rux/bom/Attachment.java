/*
 * Read-only view of an attachment record held in a tuple; each getter fetches one keyed element,
 * returning id fields as long and the rest as strings.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class Attachment extends BomTuple {
  public Attachment(Tuple tuple) {
    this.tuple = tuple;
  }

  public long getId() {
    return tuple.getElemByKey("id").getIntVal();
  }

  public long getOrgId() {
    return tuple.getElemByKey("orgId").getIntVal();
  }

  public String getTag() {
    return tuple.getElemByKey("tag").getStringVal();
  }

  public String getExt() {
    return tuple.getElemByKey("ext").getStringVal();
  }

  public String getPath() {
    return tuple.getElemByKey("path").getStringVal();
  }
}
