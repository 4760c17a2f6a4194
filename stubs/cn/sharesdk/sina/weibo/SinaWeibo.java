// Stand-in for the ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo), which no registry serves: needs the Weibo client app, which can't be reached here (see Platform).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, "Weibo");
    }
}
