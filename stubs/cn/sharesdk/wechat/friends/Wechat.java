// Stand-in for the ShareSDK's Wechat platform (cn.sharesdk.wechat.friends), which no registry serves: needs the WeChat client app, which can't be reached here (see Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "WeChat");
    }
}
