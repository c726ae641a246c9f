// Stand-in for service Krux / Salesforce DMP (page tracking), written from its callers in this project:
// rux/misc/Global.java (initialize, trackPageView). Talks to nothing: it keeps the tracker settings and the
// page views in memory; no segments ever arrive.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class KruxEventAggregator {

    private static String configId;
    private static KruxSegments segmentsListener;
    private static boolean debug;
    private static final List<String> pageViews = new ArrayList<String>();

    public static synchronized void initialize(Context context, String trackerId, KruxSegments listener, boolean debugMode) {
        configId = trackerId;
        segmentsListener = listener;
        debug = debugMode;
    }

    public static synchronized void trackPageView(String pageName, Bundle pageAttributes, Bundle userAttributes) {
        pageViews.add(pageName);
    }
}
