/*
 * Wraps the device user's database document with read-through getters and buffered setters.
 * Getters read the live document, while setters only stage values in the properties map, which
 * starts as a copy of the document. saveUserDocument writes the staged profile fields back through
 * DocUtil.updateDocument, so a staged value is not seen by getters until then. The lcid setter
 * skips the buffer and writes at once.
 */
package rux.bom.document;

import com.couchbase.lite.Document;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rux.app.utils.LCIDUtil;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.Util;

public class DeviceUserDocument {

	Document deviceUser;

	/**
	 * Because it starts as a snapshot, a field no setter touched carries its construction-time
	 * value into saveUserDocument.
	 */
	Map<String, Object> properties = new HashMap<String, Object>();

	public DeviceUserDocument(Document user) {
		this.deviceUser = user;
		properties.putAll(user.getProperties());
	}

	public long getId() {
		Object deviceUserIdObj = this.deviceUser.getProperty("id");
		// An absent id gives 0; text that is not a whole number throws NumberFormatException.
		return deviceUserIdObj != null ? Long.parseLong(deviceUserIdObj
				.toString()) : 0;
	}

	public String getName() {
		Object nameObj = this.deviceUser.getProperty("name");
		if (nameObj != null) {
			try {
				// Names are stored encoded by setName and decoded here; a decoding failure falls
				// through to the empty string.
				return Util.decode(nameObj.toString());
			} catch (UnsupportedEncodingException e) {}
		}
		return "";
	}

	public void setName(String name) throws UnsupportedEncodingException {
		updateUserDocument("name", Util.encode(name));
	}

	public String getCountry() {
		Object countryObj = this.deviceUser.getProperty("country");
		return countryObj != null ? countryObj.toString() : null;
	}

	public void setCountry(String country) {
		updateUserDocument("country", country);
	}

	public void setCC(String cc) {
		updateUserDocument("cc", cc);
	}

	public String getState() {
		Object stateObj = this.deviceUser.getProperty("state");
		return stateObj != null ? stateObj.toString() : "";
	}

	public void setState(String state) {
		updateUserDocument("state", state);
	}

	public String getMobile() {
		Object mobileObj = this.deviceUser.getProperty("mobile");
		return mobileObj != null ? mobileObj.toString() : "";
	}

	public void setMobile(String mobile) {
		updateUserDocument("mobile", mobile);
	}

	public String getEmail() {
		Object emailObj = this.deviceUser.getProperty("email");
		return emailObj != null ? emailObj.toString() : "";
	}

	public void setEmail(String email) {
		updateUserDocument("email", email);
	}

	public String getContact() {
		Object contactObj = this.deviceUser.getProperty("contact");
		return contactObj != null ? contactObj.toString() : null;
	}

	public void setContact(String contact) {
		updateUserDocument("contact", contact);
	}

	public String getLanguage() {
		Object languageObj = this.deviceUser.getProperty("language");
		return languageObj != null ? languageObj.toString() : "";
	}

	public void setLanguage(String language) {
		updateUserDocument("language", language);
	}

	public long getLcid() {
		long result = DocUtil.getLong(deviceUser, "lcid");
		// When lcid is unset, the code for the default locale's language, named in English, is
		// used instead.
		if (result == Global.DEFAULT_INT_VALUE) {
			result = LCIDUtil.getLcidCode(Locale.getDefault()
					.getDisplayLanguage(Locale.ENGLISH));
		}
		return result;
	}

	public long getValidLcid() {
		long result = getLcid();
		if (result == Global.DEFAULT_INT_VALUE) {
			result = LCIDUtil.getLcidCode(Locale.getDefault()
					.getDisplayLanguage(Locale.ENGLISH));
		}
		// Last resort when neither the document nor the locale yields a code: English.
		if (result == Global.DEFAULT_INT_VALUE) {
			result = MLHelper.ENGLISH_LCID;
		}
		return result;
	}

	public void setLcid(String lcid) {
		// Compares against getLcid, which includes the locale fallback, so asking for the locale's
		// own code writes nothing while lcid is unset. The write starts from a fresh copy of the
		// document and stores lcid as text, so staged profile fields are not saved with it.
		if (!lcid.equals(String.valueOf(getLcid()))) {
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.putAll(deviceUser.getProperties());
			properties.put("lcid", lcid);
			DocUtil.updateDocument(deviceUser, properties);
		}
	}

	public boolean getSuspended() {
		Object suspended = this.deviceUser.getProperty("suspendReason");
		// True only when suspendReason's text is exactly "true"; a missing value gives false.
		return suspended != null ? suspended.toString().equals("true") : false;
	}

	public void updateUserDocument(String key, Object value) {
		// Any key can be staged, but saveUserDocument writes only its eight fixed keys, so others
		// are never saved.
		properties.put(key, value);
	}

	/**
	 * Starts from the current document so other keys survive, then overwrites eight staged fields,
	 * even with null when a field was never set.
	 */
	public void saveUserDocument() {
		Map<String, Object> updatedProperties = new HashMap<String, Object>();
		updatedProperties.putAll(deviceUser.getProperties());
		updatedProperties.put("name", properties.get("name"));
		updatedProperties.put("country", properties.get("country"));
		updatedProperties.put("state", properties.get("state"));
		updatedProperties.put("email", properties.get("email"));
		updatedProperties.put("contact", properties.get("contact"));
		updatedProperties.put("mobile", properties.get("mobile"));
		updatedProperties.put("cc", properties.get("cc"));
		updatedProperties.put("language", properties.get("language"));
		DocUtil.updateDocument(deviceUser, updatedProperties);
	}

	/**
	 * The exemption dates and org id are returned as raw strings; SurveyRule-style callers must
	 * parse them.
	 */
	public String getExemptStartDate() {
		return DocUtil.getString(deviceUser, "eStartDate");
	}

	public String getExemptEndDate() {
		return DocUtil.getString(deviceUser, "eEndDate");
	}

	public String getOrgId() {
		return DocUtil.getString(deviceUser, "orgId");
	}

}
