/*
 * Wraps a banner tuple whose getters read keyed elements; getAttachmentData rebuilds the encoded
 * image element into a Bitmap.
 */
package rux.bom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.kobjects.base64.Base64;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class Banner extends BomTuple {

  public Banner(Tuple tuple) {
    this.tuple = tuple;
  }

  public long getId() {
    return tuple.getElemByKey("id").getIntVal();
  }

  public long getOrgId() {
    return tuple.getElemByKey("orgId").getIntVal();
  }

  public long getCampId() {
    return tuple.getElemByKey("campId").getIntVal();
  }

  public long getLcid() {
    return tuple.getElemByKey("lcid").getIntVal();
  }

  public long getAttachmentId() {
    return tuple.getElemByKey("attachmentId").getIntVal();
  }

  public Bitmap getAttachmentData() {
    try {

      if (tuple.getElemByKey("attachmentData").getValue()!=null ) {
        // URL decoding turns '+' into a space, so spaces are turned back into '+' before Base64
        // decoding: "ab+c" decodes to "ab c" and is restored to "ab+c".
        String base64String = URLDecoder.decode(
                tuple.getElemByKey("attachmentData").getValue().toString(),
                "UTF-8").replace(" ", "+");

        if (!base64String.isEmpty()) {
          byte[] decodedString = Base64.decode(base64String);

          return BitmapFactory.decodeByteArray(decodedString, 0,
                  decodedString.length);
        }
      }

    } catch ( UnsupportedEncodingException e) {

      Log.d("getImageData () ", e.getMessage());

    }

    // Null when the element has no value, decodes to an empty string, or the charset is
    // unsupported; BitmapFactory may also return null for bytes that are not an image.
    return null;
  }

}
