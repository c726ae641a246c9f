/*
 * Read-only view over an assignment tuple: each getter looks up one element by key in the wrapped
 * tuple and returns it as a string or boolean.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class AssignmentSummary extends BomTuple {
  /**
   * The tuple is kept by reference and read on every call.
   */
  public AssignmentSummary(Tuple tuple) {
    this.tuple = tuple;
  }

  public String getAssignmentNumber() {
    return tuple.getElemByKey("assignmentNumber").getStringVal();
  }

  public String getOutletAddress() {
    return tuple.getElemByKey("outletAddress").getStringVal();
  }

  public String getProjectCode() {
    return tuple.getElemByKey("projectCode").getStringVal();
  }

  /**
   * Reads the "hint" element, not one keyed "description".
   */
  public String getDescription() {
    return tuple.getElemByKey("hint").getStringVal();
  }

  public boolean isCombined() {
    return tuple.getElemByKey("combined").getBooleanVal();
  }

  public String getJobDescription() {
    return tuple.getElemByKey("jobDesc").getStringVal();
  }

  /**
   * Backed by the "dayType" element.
   */
  public String getTimeFrame() {
    return tuple.getElemByKey("dayType").getStringVal();
  }

  public String getStartDate() {
    return tuple.getElemByKey("startDate").getStringVal();
  }

  public String getEndDate() {
    return tuple.getElemByKey("endDate").getStringVal();
  }

  /**
   * Backed by the "esd" element.
   */
  public String getEstimatedShopDate() {
    return tuple.getElemByKey("esd").getStringVal();
  }

  public String getScenarioName() {
    return tuple.getElemByKey("scenarioName").getStringVal();
  }
}
