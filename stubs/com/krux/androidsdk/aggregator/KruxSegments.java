// Stand-in for service Krux / Salesforce DMP (page tracking), written from its callers in this project:
// rux/misc/Global.java (the listener given to KruxEventAggregator.initialize). Receives the user's segments.
package com.krux.androidsdk.aggregator;

public interface KruxSegments {

    void getSegments(String segments);
}
