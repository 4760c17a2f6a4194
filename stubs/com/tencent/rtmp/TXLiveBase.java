// Stand-in for the Tencent live SDK's global settings (com.tencent.rtmp), served only as native ARM
// code: it keeps the licence it is given, and its check refuses every licence, since none can be
// verified here (no licence server, no native SDK).
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();

    private String licenceUrl;
    private String licenceKey;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceKey = key;
    }

    public String getLicenceUrl() {
        return licenceUrl;
    }

    public String getLicenceKey() {
        return licenceKey;
    }

    /** Why the licence is refused; there is always a reason here. */
    String licenceRefusal() {
        if (licenceUrl == null || licenceUrl.trim().isEmpty() || licenceKey == null || licenceKey.trim().isEmpty()) {
            return "no licence set";
        }
        return "licence " + licenceUrl + " cannot be verified: no licence server or native SDK here";
    }
}
