/*
 * Static helpers that read campaign fields from an untyped object, dispatching with instanceof to
 * CampaignSummary, CampaignDocument or SiteCampaign and returning a fixed fallback for any other
 * type, including null. Callers can hold either campaign representation and query it the same way.
 * The limit and message fields are read only from CampaignDocument, so every other type gets
 * Global.DEFAULT_INT_VALUE or an empty string.
 */
package rux.bom;

import rux.bom.document.CampaignDocument;
import rux.misc.Global;

public class CampaignObject {
  /**
   * For a SiteCampaign the result is its getCampId value, not an id of its own; unknown types give
   * 0.
   */
  public static long getId(Object obj) {
    if (obj instanceof CampaignSummary) return ((CampaignSummary)obj).getId();
    else if (obj instanceof CampaignDocument) return ((CampaignDocument)obj).getId();
    else if (obj instanceof SiteCampaign) return ((SiteCampaign)obj).getCampId();
    return 0;
  }

  /**
   * SiteCampaign is not matched here, so it falls through to null like unknown types.
   */
  public static String getDescription(Object obj) {
    if (obj instanceof CampaignSummary) return ((CampaignSummary)obj).getDescription();
    else if (obj instanceof CampaignDocument) return ((CampaignDocument)obj).getDescription();
    return null;
  }

  public static String getName(Object obj) {
    if (obj instanceof CampaignSummary) return ((CampaignSummary)obj).getName();
    else if (obj instanceof CampaignDocument) return ((CampaignDocument)obj).getName();
    else if (obj instanceof SiteCampaign) return ((SiteCampaign)obj).getName();
    return null;
  }

  /**
   * SiteCampaign is not matched, so it gets 0 as org id.
   */
  public static long getOrgId(Object obj) {
    if (obj instanceof CampaignSummary) return ((CampaignSummary)obj).getOrgId();
    else if (obj instanceof CampaignDocument) return ((CampaignDocument)obj).getOrgId();
    return 0;
  }

  public static boolean getAuthenticate(Object obj) {
    if (obj instanceof CampaignSummary) return ((CampaignSummary)obj).getAuthenticate();
    else if (obj instanceof CampaignDocument) return ((CampaignDocument)obj).getAuthenticate();
    else if (obj instanceof SiteCampaign) return ((SiteCampaign)obj).getAuthenticate();
    return false;
  }

  public static int daysBetweenSite(Object obj) {
    if (obj instanceof CampaignDocument) return ((CampaignDocument) obj).daysBetweenSite();
    else  return Global.DEFAULT_INT_VALUE;
  }

  public static int daysBetweenAll(Object obj) {
    if (obj instanceof CampaignDocument) return ((CampaignDocument) obj).daysBetweenAll();
    else  return Global.DEFAULT_INT_VALUE;
  }

  public static int siteLimitMonth(Object obj) {
    if (obj instanceof CampaignDocument) return ((CampaignDocument) obj).sitelimitMonth();
    else  return Global.DEFAULT_INT_VALUE;
  }

  public static int campaignLimitMonth(Object obj) {
    if (obj instanceof CampaignDocument) return  ((CampaignDocument) obj).campaignlimitMonth();
    else  return Global.DEFAULT_INT_VALUE;
  }

  public static int surveysDayCamp(Object obj) {
    if (obj instanceof CampaignDocument) return  ((CampaignDocument) obj).surveysDayCamp();
    else  return Global.DEFAULT_INT_VALUE;
  }

  /**
   * CampaignSummary and all other non-document types get an empty string rather than null; only a
   * CampaignDocument supplies its own message.
   */
  public static String dynamicMsg(Object obj) {
    if (obj instanceof CampaignSummary) return  "";
    else  if (obj instanceof CampaignDocument) return ((CampaignDocument) obj).dynamicMsg();

    else  return "";
  }

  public static String staticMsg(Object obj) {
    if (obj instanceof CampaignSummary) return  "";
    else  if (obj instanceof CampaignDocument) return ((CampaignDocument) obj).staticMsg();
    else  return "";
  }
}
