/*
 * Wraps a question tuple and reads each property by key on demand through typed getters, while the
 * symbol constants are question-type values created once through Symbol.define. The picklist and
 * subtext wrappers are built on first request and cached in fields, so every later call returns
 * that same instance. The two image getters turn URL-encoded Base64 text stored in the tuple into
 * a Bitmap. setApplicable and setAnswer write back into the same tuple that the getters read.
 */
package rux.bom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.kobjects.base64.Base64;

import rux.ws.BomTuple;
import rux.ws.Symbol;
import rux.ws.Tuple;

/**
 * Question data backed by a tuple.
 */
public class QtnData extends BomTuple {
	/**
	 * Type symbols created once at class load; getType and getSubType return Symbol values read
	 * from the tuple.
	 */
	public static final Symbol INFO_QTN = Symbol.define("info");
	public static final Symbol TEXT_QTN = Symbol.define("text");
	public static final Symbol DATE_QTN = Symbol.define("date");
	public static final Symbol HOUR_QTN = Symbol.define("hour");
	public static final Symbol TIME_QTN = Symbol.define("time");
	public static final Symbol DURATION_QTN = Symbol.define("duration");
	public static final Symbol CURRENCY_QTN = Symbol.define("currency");
	public static final Symbol NUMBER_QTN = Symbol.define("number");
	public static final Symbol YN_QTN = Symbol.define("yn");
	public static final Symbol YNA_QTN = Symbol.define("yna");
	public static final Symbol SPICK_QTN = Symbol.define("spick");
	public static final Symbol MPICK_QTN = Symbol.define("mpick");
	public static final Symbol IMAGE_QTN = Symbol.define("image");
	public static final Symbol AUDIO_QTN = Symbol.define("audio");
	public static final Symbol VIDEO_QTN = Symbol.define("video");
	public static final Symbol QR_SCAN_QTN = Symbol.define("qrscan");
	public static final Symbol CALC_QTN = Symbol.define("calc");
	public static final Symbol SSLIDE_QTN = Symbol.define("sslide");
	public static final Symbol AMPM_QTN = Symbol.define("ampm");
	public static final Symbol HR24_QTN = Symbol.define("hr24");
	public static final Symbol PHONE_TEXT_QTN = Symbol.define("phoneText");
	public static final Symbol EMAIL_TEXT_QTN = Symbol.define("emailText");
	public static final Symbol PREFERED_TIME_TEXT_QTN = Symbol.define("preferedTime");
	public static final Symbol EMOJI_QTN = Symbol.define("emoji");
	
	public static final Symbol RATING_QTN = Symbol.define("rating");
	public static final Symbol IMAGE_PICK_QTN = Symbol.define("imagePick");

	/**
	 * Cached wrappers, null until getPicklist or getSubText is first called.
	 */
	protected PickListData picklist;
	protected SubTextData subText;

	/**
	 * The tuple is kept as given in the inherited field; nothing is read or checked until a getter
	 * runs.
	 */
	public QtnData(Tuple tuple) {
		this.tuple = tuple;
	}

	public String getName() {
		return tuple.getElemByKey("name").getStringVal();
	}

	public Symbol getType() {
		return tuple.getElemByKey("type").getSymbolVal();
	}

	public String getText() {
		return tuple.getElemByKey("text").getStringVal();
	}

	public String getFormat() {
		return tuple.getElemByKey("format").getStringVal();
	}

	public long getLcid() {
		return tuple.getElemByKey("lcid").getIntVal();
	}

	/**
	 * The wrapper is built from the "picklist" element on the first call and reused afterwards.
	 */
	public PickListData getPicklist() {
		if (picklist == null) {
			picklist = new PickListData(tuple.getElemByKey("picklist"));
		}

		return picklist;
	}

	public SubTextData getSubText() {
		if (subText == null) {
			subText = new SubTextData(tuple.getElemByKey("subtext"));
		}
		return subText;
	}

	public boolean getApplicable() {
		return tuple.getElemByKey("applicable").getBooleanVal();
	}

	/**
	 * Changes the value of the existing "applicable" element in place, so later getApplicable
	 * calls on this tuple see the new value.
	 */
	public void setApplicable(boolean applicable) {
		tuple.getElemByKey("applicable").setValue(applicable);
	}

	public boolean getOptional() {
		return tuple.getElemByKey("optional").getBooleanVal();
	}

	public String getDepend() {
		return tuple.getElemByKey("depend").getStringVal();
	}

    public boolean getUseOpenHour() {
        return tuple.getElemByKey("useOpenHour").getBooleanVal();
    }

	public boolean getPreventFutureTime() {
		return tuple.getElemByKey("preventFutureTime").getBooleanVal();
	}


    public boolean getGroupQtn() {
        return tuple.getElemByKey("groupqtn").getBooleanVal();
    }

    public boolean getHeaderQtn() {
        return tuple.getElemByKey("headerqtn").getBooleanVal();
    }

    public String getQtnGroupText(){
        return tuple.getElemByKey("qtngrouptext").getStringVal();
    }

	/**
	 * Returns the "answer" element itself, the one that setAnswer puts into the tuple.
	 */
	public Tuple getAnswer() {
		return tuple.getElemByKey("answer");
	}

	/**
	 * Builds a new tuple named "answer" from key and val and puts it into the question's tuple
	 * through putElem.
	 */
	public void setAnswer(String key, Object val) {
		this.tuple.putElem(new Tuple("answer", key, val));
	}

	public double getScore() {
		return tuple.getElemByKey("score").getRealVal();
	}

	public String getSubTypeText() {
		return tuple.getElemByKey("subTypeText").getStringVal();
	}

	public Symbol getSubType() {
		return tuple.getElemByKey("subType").getSymbolVal();
	}

	public boolean getDisableUpload() {
		return tuple.getElemByKey("disableUpload").getBooleanVal();
	}

	public String getOptionalRule() {
		return tuple.getElemByKey("optionalRule").getStringVal();
	}

	public String getAppRule() {
		return tuple.getElemByKey("appRule").getStringVal();
	}

	public String getDateRange() {
		return tuple.getElemByKey("dateRange").getStringVal();
	}

	/**
	 * Decodes in three steps: URL-decode the stored text as UTF-8, turn spaces back into plus
	 * signs, then Base64-decode and let BitmapFactory build the image. The result is null when the
	 * element's value is null or decodes to an empty string, and an UnsupportedEncodingException
	 * is only logged, which also leaves null.
	 */
	public Bitmap getImageData() {
		Bitmap bitmap = null;
		byte[] decode;
		String imageData = "";
		try {
			if (tuple.getElemByKey("imageData").getValue() != null) {
				imageData = tuple.getElemByKey("imageData").getValue().toString();
				String imageDecode = URLDecoder.decode(imageData, "UTF-8");

				if (imageDecode != null && !imageDecode.isEmpty()) {
				    // URL decoding maps "+" to a space, but "+" is a Base64 character, so this
				    // restores it: "ab+c" stored unescaped becomes "ab c" after decoding and
				    // "ab+c" again here.
				    imageDecode = imageDecode.replace(" ", "+");

				    decode = Base64.decode(imageDecode);
				    // BitmapFactory returns null when the bytes are not a decodable image, and
				    // that null is returned as is.
				    bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
				}
			}
		} catch (UnsupportedEncodingException e) {

			Log.d("getImageData () ", e.getMessage());
		}

		return bitmap;
	}

    /**
     * Unlike the other getters, the key comes from the caller, so one method reads whichever
     * prefix-type element is named.
     */
    public Symbol getImagePrefixType(String prefixType) {
        return tuple.getElemByKey(prefixType).getSymbolVal();
    }

	/**
	 * Same decoding steps as getImageData, applied to the "prefixImageData" element and logged
	 * under its own tag.
	 */
	public Bitmap getCustomImagePrefixData() {
		Bitmap bitmap = null;
		byte[] decode;
		String prefixCustomImageData = "";
		try {
			if (tuple.getElemByKey("prefixImageData").getValue() != null) {
				prefixCustomImageData = tuple.getElemByKey("prefixImageData").getValue().toString();

				String prefixImageDecode = URLDecoder.decode(prefixCustomImageData, "UTF-8");
				if (prefixImageDecode != null && !prefixImageDecode.isEmpty()) {

					prefixImageDecode = prefixImageDecode.replace(" ", "+");
					decode = Base64.decode(prefixImageDecode);
					bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.d("getCustImgPfxData () ", e.getMessage());
		}

		return bitmap;
	}

    public boolean getDisplayPLIndicator() {
        return tuple.getElemByKey("displayPLIndicator").getBooleanVal();
    }
}
