/*
 * Maps each survey image symbol to a drawable resource ID and answers whether a symbol has such an
 * image. The map is built once, when the class loads, and the field keeps it. Lookups read that
 * map, while isEmbeddedImageType checks a separate hand-written list of the same 31 symbols.
 * Adding an image therefore means editing both getEmbeddedImages and isEmbeddedImageType.
 */
package rux.bom;

import java.util.HashMap;

import rux.app.R;
import rux.misc.Global;
import rux.ws.Symbol;

public final class EmbeddedImages {

    /**
     * Filled by calling getEmbeddedImages during class initialisation, so every lookup in this
     * class goes through this one map instance.
     */
    public static final HashMap<Symbol, Integer> embeddedImages = getEmbeddedImages();

    /**
     * The map returns an Integer that is unboxed to int. A symbol that is not a key gives null,
     * and unboxing null throws NullPointerException, so callers test the symbol with
     * isEmbeddedImageType first.
     */
    public static int getImageResourceByType (Symbol qnrImageType) {
        return embeddedImages.get(qnrImageType);
    }

    /**
     * Builds and returns a new map on each call. The static field holds the copy built at load
     * time; later calls return separate maps.
     */
    public static HashMap<Symbol, Integer> getEmbeddedImages () {
        HashMap<Symbol, Integer> mapArray = new HashMap<>();
        mapArray.put (Global.MALE_SYM, R.drawable.ic_qtn_male);
        mapArray.put (Global.FEMALE_SYM, R.drawable.ic_qtn_female);
        mapArray.put (Global.YES_SYM, R.drawable.ic_qtn_yes);
        mapArray.put (Global.NO_SYM, R.drawable.ic_qtn_no);
        mapArray.put (Global.DINE_IN_SYM, R.drawable.ic_qtn_dine_in);
        mapArray.put (Global.TAKE_AWAY_SYM, R.drawable.ic_qtn_take_away);
        mapArray.put (Global.DRIVE_THRU_SYM, R.drawable.ic_qtn_drive_thru);
        mapArray.put (Global.DELIVERY_SYM, R.drawable.ic_qtn_delivery);
        mapArray.put (Global.CAFE_SYM, R.drawable.ic_qtn_cafe);
        mapArray.put (Global.KIOSK_SYM, R.drawable.ic_qtn_kiosk);
        mapArray.put (Global.HOSPITALITY_SYM, R.drawable.ic_hospitality);
        mapArray.put (Global.CLEANLINESS_SYM, R.drawable.ic_cleanliness);
        mapArray.put (Global.QUALITY_SYM, R.drawable.ic_quality);
        mapArray.put (Global.QUALITY_FOOD_SYM, R.drawable.ic_quality_food);
        mapArray.put (Global.QUALITY_BURGER_SYM, R.drawable.ic_quality_burger);
        mapArray.put (Global.SPEED_SYM, R.drawable.ic_speed);
        mapArray.put (Global.ACCURACY_SYM, R.drawable.ic_accuracy);
        mapArray.put (Global.ACCURACY_TICK_SYM, R.drawable.ic_accuracy_tick);
        mapArray.put (Global.FREEFORM_COMMENT_SYM, R.drawable.ic_freeform_comment);
        mapArray.put (Global.VISIT_DATE_SYM, R.drawable.ic_visit_date);
        mapArray.put (Global.VISIT_TIME_SYM, R.drawable.ic_visit_time);
        mapArray.put (Global.ANIMATED_MALE_SYM, R.drawable.ic_animation_male);
        mapArray.put (Global.ANIMATED_FEMALE_SYM, R.drawable.ic_animation_female);
        // The animated yes and no symbols point at the same static drawables as YES_SYM and
        // NO_SYM, not at animation drawables.
        mapArray.put (Global.ANIMATED_YES_SYM, R.drawable.ic_qtn_yes);
        mapArray.put (Global.ANIMATED_NO_SYM, R.drawable.ic_qtn_no);
        mapArray.put (Global.ANIMATED_DINE_IN_SYM, R.drawable.ic_animation_dine_in);
        mapArray.put (Global.ANIMATED_TAKE_AWAY_SYM, R.drawable.ic_animation_take_away);
        mapArray.put (Global.ANIMATED_DRIVE_THRU_SYM, R.drawable.ic_animation_drive_thru);
        mapArray.put (Global.ANIMATED_DELIVERY_SYM, R.drawable.ic_animation_delivery);
        mapArray.put (Global.ANIMATED_CAFE_SYM, R.drawable.ic_animation_cafe);
        mapArray.put (Global.ANIMATED_KIOSK_SYM, R.drawable.ic_animation_kiosk);

        return mapArray;
    }

    /**
     * Tests the same 31 symbols that getEmbeddedImages puts in the map, using one equals call on
     * each constant in turn. A true result here is what makes getImageResourceByType return
     * instead of throwing.
     */
    public static boolean isEmbeddedImageType (Symbol type) {
        return Global.MALE_SYM.equals (type)
            || Global.FEMALE_SYM.equals (type)
            || Global.YES_SYM.equals (type)
            || Global.NO_SYM.equals (type)
            || Global.DINE_IN_SYM.equals (type)
            || Global.TAKE_AWAY_SYM.equals (type)
            || Global.DRIVE_THRU_SYM.equals (type)
            || Global.DELIVERY_SYM.equals (type)
            || Global.CAFE_SYM.equals (type)
            || Global.KIOSK_SYM.equals (type)
            || Global.HOSPITALITY_SYM.equals (type)
            || Global.CLEANLINESS_SYM.equals (type)
            || Global.QUALITY_SYM.equals (type)
            || Global.QUALITY_FOOD_SYM.equals (type)
            || Global.QUALITY_BURGER_SYM.equals (type)
            || Global.SPEED_SYM.equals (type)
            || Global.ACCURACY_SYM.equals (type)
            || Global.ACCURACY_TICK_SYM.equals (type)
            || Global.FREEFORM_COMMENT_SYM.equals (type)
            || Global.VISIT_DATE_SYM.equals (type)
            || Global.VISIT_TIME_SYM.equals (type)
            || Global.ANIMATED_MALE_SYM.equals (type)
            || Global.ANIMATED_FEMALE_SYM.equals (type)
            || Global.ANIMATED_YES_SYM.equals (type)
            || Global.ANIMATED_NO_SYM.equals (type)
            || Global.ANIMATED_DINE_IN_SYM.equals (type)
            || Global.ANIMATED_TAKE_AWAY_SYM.equals (type)
            || Global.ANIMATED_DRIVE_THRU_SYM.equals (type)
            || Global.ANIMATED_DELIVERY_SYM.equals (type)
            || Global.ANIMATED_CAFE_SYM.equals (type)
            || Global.ANIMATED_KIOSK_SYM.equals (type);
    }
}
