/*
 * Records, per activity class simple name, whether that screen needs refreshing; setNeedsUpdate
 * marks it and needsUpdate reads the mark back.
 */
package rux.bom;

import android.app.Activity;

import java.util.Map;
import java.util.TreeMap;

public class ActivityState {
  static Map<String, Boolean> update = new TreeMap<String, Boolean>();

  public static void setNeedsUpdate(Activity activity, Boolean need) {
    if (activity != null && activity.getClass() != null) {
      update.put(activity.getClass().getSimpleName(), need);
    }
  }

  public static void setNeedsUpdate(Class clazz, Boolean need) {
    update.put(clazz.getSimpleName(), need);
  }

  public static boolean needsUpdate(Activity activity) {
    // A class never marked gives null here, which does not equal Boolean.TRUE, so unmarked screens
    // read as false.
    return update.get(activity.getClass().getSimpleName()) == Boolean.TRUE;
  }
}
