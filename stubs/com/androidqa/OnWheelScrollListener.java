// Replacement of the wheel picker library (package com.androidqa), written from its callers in this project:
// rux/bom/qtn/HourQtn.java. Told when a drag of a wheel starts and ends.
package com.androidqa;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
