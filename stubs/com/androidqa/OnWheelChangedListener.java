// Replacement of the wheel picker library (package com.androidqa), written from its callers in this project:
// rux/bom/qtn/HourQtn.java. Told when a wheel's current item changes.
package com.androidqa;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
