/*
 * Read-only campaign summary backed by a tuple; CampaignObject dispatches to these getters, which
 * read id, description, name, org id and the authenticate flag by key.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class CampaignSummary extends BomTuple {
  public CampaignSummary(Tuple tuple) {
    this.tuple = tuple;
  }

  public long getId() {
    return tuple.getElemByKey("id").getIntVal();
  }

  public String getDescription() {
    return tuple.getElemByKey("description").getStringVal();
  }

  public String getName() {
    return tuple.getElemByKey("name").getStringVal();
  }

  public long getOrgId() {
    return tuple.getElemByKey("orgId").getIntVal();
  }

  public boolean getAuthenticate() {
    return tuple.getElemByKey("authenticate").getBooleanVal();
  }
}
