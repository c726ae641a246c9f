/*
 * Static helpers that read Promotion fields from an untyped object. Anything that is not a
 * Promotion, including null, gives 0 for the numeric fields and an empty string for the link.
 */
package rux.bom;

public class PromotionObject {

    public static long getId ( Object o ) {
        if ( o instanceof Promotion ) {
            return ((Promotion) o).getId ();
        }
        return 0;
    }

    public static long getAttachmentId ( Object o ) {
        if ( o instanceof Promotion ) {
            return ((Promotion) o).getAttachmentId ();
        }
        return 0;
    }

    public static long getOrgId ( Object o ) {
        if ( o instanceof Promotion) {
            return ((Promotion) o).getOrgId ();
        }
        return 0;
    }

    public static String getLink ( Object o ) {
        if ( o instanceof Promotion ) {
            return ((Promotion) o).getLink ();
        }
        return "" ;
    }
}
