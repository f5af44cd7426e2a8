/*
 * requestLocation reports its result as a string through the given LocationReceiver.
 */
package com.meltara.zh.sdk.frame;

public interface LocationProvider {
    void requestLocation(LocationReceiver callback);

    public interface LocationReceiver {
        void onReceiveLocation(String location);
    }
}
