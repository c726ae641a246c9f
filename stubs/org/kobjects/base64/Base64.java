// Replacement of library kobjects (org.kobjects.base64), written from its callers in this project:
// rux/ws/WSAsyncTask.java, WSHelper.java, CBQuery.java, rux/bom/Banner.java, OptData.java, QtnData.java,
// qtn/MultimediaQtn.java, document/DocUtil.java (encode, decode). Hands on to java.util.Base64.
package org.kobjects.base64;

public class Base64 {

    /** Standard Base64 without line breaks. */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** Standard Base64; line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
