/*
 * Editable device user record backed by a tuple: getters read keyed elements and setters call
 * putElem on the wrapped tuple with a new typed element. The language code is resolved in layers:
 * a stored lcid, else one looked up from the device language's English name, else, for
 * getValidLcid only, MLHelper.ENGLISH_LCID. Both lcid getters log the value and the device
 * language on every call.
 */
package rux.bom;

import java.util.Locale;

import rux.app.utils.LCIDUtil;
import rux.app.utils.Logger;
import rux.ws.BomTuple;
import rux.ws.Tuple;

public class DeviceUser extends BomTuple {
  public DeviceUser(Tuple tuple) {
    this.tuple = tuple;
  }

  public long getId() {
    return tuple.getElemByKey("id").getIntVal();
  }

  public long getDeviceUserId() {
    return tuple.getElemByKey("deviceUserId").getIntVal();
  }

  public String getName() {
    return tuple.getElemByKey("name").getStringVal();
  }

  public void setName(String value) {
    this.tuple.putElem(new Tuple("name", "string", value));
  }

  public String getCountry() {
    return tuple.getElemByKey("country").getStringVal();
  }

  public void setCountry(String value) {
    this.tuple.putElem(new Tuple("country", "string", value));
  }

  public void setCC(String value) {
    // The value is passed as text but tagged with type "int"; setLcid does the same.
    this.tuple.putElem(new Tuple("cc", "int", value));
  }

  public String getState() {
    return tuple.getElemByKey("state").getStringVal();
  }

  public void setState(String value) {
    this.tuple.putElem(new Tuple("state", "string", value));
  }

  public String getMobile() {
    return tuple.getElemByKey("mobile").getStringVal();
  }

  public void setMobile(String value) {
    this.tuple.putElem(new Tuple("mobile", "string", value));
  }

  public String getEmail() {
    return tuple.getElemByKey("email").getStringVal();
  }

  public void setEmail(String value) {
    this.tuple.putElem(new Tuple("email", "string", value));
  }

  public String getContact() {
    return tuple.getElemByKey("contact").getStringVal();
  }

  public void setContact(String value) {
    this.tuple.putElem(new Tuple("contact", "string", value));
  }

  public String getLanguage() {
    return tuple.getElemByKey("language").getStringVal();
  }

  public void setLanguage(String value) {
    this.tuple.putElem(new Tuple("language", "string", value));
  }

  public long getLcid() {
    long lcid = tuple.getElemByKey("lcid").getIntVal();
    // A stored 0 counts as unset; the lookup uses the English display name, e.g. "Japanese" for a
    // Japanese default locale, so it does not depend on the UI language.
    if (lcid == 0L) lcid = LCIDUtil.getLcidCode(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
    Logger.d("getLcid " + lcid + " ?? " + Locale.getDefault().getDisplayLanguage(Locale.ENGLISH) );
    return lcid;
  }

  public long getValidLcid() {
    long lcid = tuple.getElemByKey("lcid").getIntVal();
    if (lcid == 0L) lcid = LCIDUtil.getLcidCode(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
    Logger.d("getValidLcid " + lcid + " ?? " + Locale.getDefault().getDisplayLanguage(Locale.ENGLISH));
    // Unlike getLcid, this never returns 0: if both the stored value and the locale lookup give 0,
    // the English code is used.
    return (lcid == 0L) ? MLHelper.ENGLISH_LCID : lcid;
  }

  public void setLcid(String value) {
    this.tuple.putElem(new Tuple("lcid", "int", value));
  }

  public boolean getSuspended() {
    return tuple.getElemByKey("suspended").getBooleanVal();
  }

  public String getExemptStartDate() {
    return tuple.getElemByKey("eStartDate").getStringVal();
  }

  public String getExemptEndDate() {
    return tuple.getElemByKey("eEndDate").getStringVal();
  }

  /**
   * Read as a string, unlike the long ids above.
   */
  public String getOrgId() {
    return tuple.getElemByKey("orgId").getStringVal();
  }
}
