/*
 * Static accessors that let callers read and write device user fields without knowing whether they
 * hold a DeviceUser tuple wrapper or a DeviceUserDocument. Each method tests the object with
 * instanceof, casts and forwards to the same-named method; any other type, including null, makes
 * getters return a fixed fallback (0, null, false or the English language code) and setters do
 * nothing. Common.getDeviceUser returns its cached user as a plain Object, the same kind of value
 * these helpers take.
 */
package rux.bom;

import java.io.UnsupportedEncodingException;

import rux.bom.document.DeviceUserDocument;

public class DeviceUserObject {
  /**
   * Unknown types and null give 0, which callers cannot tell apart from a stored id of 0.
   */
  public static long getId(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getId();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getId();
    return 0;
  }

  /**
   * Getters returning String use null as the fallback for unknown types.
   */
  public static String getName(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getName();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getName();
    return null;
  }

  /**
   * Callers must handle UnsupportedEncodingException here, unlike every other setter in this
   * class; DeviceUser.setName itself declares no exception.
   */
  public static void setName(Object obj, String value) throws UnsupportedEncodingException {
    if (obj instanceof DeviceUser) ((DeviceUser)obj).setName(value);
    else if (obj instanceof DeviceUserDocument) ((DeviceUserDocument)obj).setName(value);
  }

  public static String getCountry(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getCountry();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getCountry();
    return null;
  }

  /**
   * Setters ignore objects of other types, so a change made on a null user is lost without any
   * error.
   */
  public static void setCountry(Object obj, String value) {
    if (obj instanceof DeviceUser) ((DeviceUser)obj).setCountry(value);
    else if (obj instanceof DeviceUserDocument) ((DeviceUserDocument)obj).setCountry(value);
  }

  /**
   * Forwards the raw string; DeviceUser stores it as an "int"-typed element.
   */
  public static void setCC(Object obj, String value) {
    if (obj instanceof DeviceUser) ((DeviceUser)obj).setCC(value);
    else if (obj instanceof DeviceUserDocument) ((DeviceUserDocument)obj).setCC(value);
  }

  public static String getState(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getState();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getState();
    return null;
  }

  public static void setState(Object obj, String value) {
    if (obj instanceof DeviceUser) ((DeviceUser)obj).setState(value);
    else if (obj instanceof DeviceUserDocument) ((DeviceUserDocument)obj).setState(value);
  }

  public static String getMobile(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getMobile();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getMobile();
    return null;
  }

  public static void setMobile(Object obj, String value) {
    if (obj instanceof DeviceUser) ((DeviceUser)obj).setMobile(value);
    else if (obj instanceof DeviceUserDocument) ((DeviceUserDocument)obj).setMobile(value);
  }

  public static String getEmail(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getEmail();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getEmail();
    return null;
  }

  public static void setEmail(Object obj, String value) {
    if (obj instanceof DeviceUser) ((DeviceUser)obj).setEmail(value);
    else if (obj instanceof DeviceUserDocument) ((DeviceUserDocument)obj).setEmail(value);
  }

  public static String getContact(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getContact();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getContact();
    return null;
  }

  public static void setContact(Object obj, String value) {
    if (obj instanceof DeviceUser) ((DeviceUser)obj).setContact(value);
    else if (obj instanceof DeviceUserDocument) ((DeviceUserDocument)obj).setContact(value);
  }

  public static String getLanguage(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getLanguage();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getLanguage();
    return null;
  }

  public static void setLanguage(Object obj, String value) {
    if (obj instanceof DeviceUser) ((DeviceUser)obj).setLanguage(value);
    else if (obj instanceof DeviceUserDocument) ((DeviceUserDocument)obj).setLanguage(value);
  }

  /**
   * Unknown types give 0, whereas getValidLcid below falls back to MLHelper.ENGLISH_LCID; use
   * getValidLcid when a usable code is required.
   */
  public static long getLcid(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getLcid();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getLcid();
    return 0;
  }

  public static long getValidLcid(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getValidLcid();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getValidLcid();
    return MLHelper.ENGLISH_LCID;
  }

  /**
   * The lcid is passed as text, which DeviceUser.setLcid tags as "int".
   */
  public static void setLcid(Object obj, String value) {
    if (obj instanceof DeviceUser) ((DeviceUser)obj).setLcid(value);
    else if (obj instanceof DeviceUserDocument) ((DeviceUserDocument)obj).setLcid(value);
  }

  /**
   * Returns false for unknown types, so a missing user reads as not suspended.
   */
  public static boolean getSuspended(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getSuspended();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getSuspended();
    return false;
  }

  /**
   * Dates come back as the stored strings; nothing is parsed here.
   */
  public static String getExemptStartDate(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getExemptStartDate();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getExemptStartDate();
    return null;
  }

  public static String getExemptEndDate(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getExemptEndDate();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getExemptEndDate();
    return null;
  }

  /**
   * Returns the org id as a string, or null for unknown types.
   */
  public static String getOrgId(Object obj) {
    if (obj instanceof DeviceUser) return ((DeviceUser)obj).getOrgId();
    else if (obj instanceof DeviceUserDocument) return ((DeviceUserDocument)obj).getOrgId();
    return null;
  }
}
