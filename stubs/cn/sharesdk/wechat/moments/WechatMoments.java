// Stand-in for the ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments), which no registry serves: needs the WeChat client app, which can't be reached here (see Platform).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "WeChat");
    }
}
