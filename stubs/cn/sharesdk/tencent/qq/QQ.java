// Stand-in for the ShareSDK's QQ platform (cn.sharesdk.tencent.qq), which no registry serves: needs the QQ client app, which can't be reached here (see Platform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, "QQ");
    }
}
