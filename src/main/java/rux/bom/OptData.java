/*
 * Wraps one picklist option tuple and reads its name, text, rule, type and applicable flag from
 * elements of the same keys. setApplicable writes back into that tuple, so every holder of the
 * tuple sees the change. getImageData turns an optional URL-encoded base64 string into a Bitmap
 * and returns null when there is none.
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

public class OptData extends BomTuple {

    public OptData (Tuple tuple) {
        this.tuple = tuple;
    }

    public String getName () {
        return tuple.getElemByKey ("name").getStringVal ();
    }

    public String getText () {
        return tuple.getElemByKey ("text").getStringVal ();
    }

    public String getPicklistRule () {
        return tuple.getElemByKey ("picklistRule").getStringVal ();
    }

    public boolean getApplicable () {
        return tuple.getElemByKey ("applicable").getBooleanVal ();
    }
    /**
     * Changes the element inside the wrapped tuple itself, not a copy held by this object.
     */
    public void setApplicable ( boolean applicable ) {
        tuple.getElemByKey ("applicable").setValue ( applicable );
    }

    /**
     * An empty "binaryDigitPos" string stands for no position and yields 99. Otherwise the same
     * element is read again as an int: a value of 3 returns 3, and "" returns 99.
     */
    public long getBinaryDigitPos() {
        String sFlag = tuple.getElemByKey ("binaryDigitPos").getStringVal ();
        return
            sFlag.isEmpty ()
                ? 99
                : tuple.getElemByKey ("binaryDigitPos").getIntVal ();
    }

    public Symbol getType() {
        return tuple.getElemByKey ("type").getSymbolVal ();
    }

    /**
     * @return - optional image data decoded as bitmap, or null
     */
    public Bitmap getImageData(){

        byte[] bytes;

        try {
            // A missing imageData value skips decoding and falls through to return null.
            if (tuple.getElemByKey ("imageData").getValue () != null) {
                // URL decoding is done first because the base64 text arrives percent-encoded.
                String data = URLDecoder.decode ( tuple.getElemByKey ("imageData").getValue ().toString (), "UTF-8");
                data = data.replace (" ", "+"); // restore '+' characters of the base64 block turned into spaces by decoding
                if (! data.isEmpty ()) {
                    bytes = Base64.decode (data);
                    // BitmapFactory returns null when the bytes are not an image format it can
                    // read, so this call can also yield null.
                    return
                        BitmapFactory.decodeByteArray (bytes, 0, bytes.length)
                    ;
                }
            }
        } catch (UnsupportedEncodingException uee) {
            // Only the charset exception is caught. It is logged and the method returns null.
            Log.d ("getImageData () ", uee.getMessage ());
        }
        return null;
    }

}
