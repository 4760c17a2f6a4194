// Stand-in for the ShareSDK (cn.sharesdk), which no registry serves: keeps each platform's developer info and hands out the platform objects.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShareSDK {
    /** Known platform names; a platform's id is its position here plus one. */
    private static final List<String> NAMES = Arrays.asList(Wechat.NAME, WechatMoments.NAME, QQ.NAME, SinaWeibo.NAME);
    private static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<>();

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
        devInfo.put(platform, new HashMap<>(info));
    }

    public static HashMap<String, Object> getPlatformDevInfo(String platform) {
        return devInfo.get(platform);
    }

    /** A new object for a known platform name (its authorization is shared through PlatformDb), else null. */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        return null;
    }

    /** 1 Wechat, 2 WechatMoments, 3 QQ, 4 SinaWeibo; -1 for any other name. */
    public static int platformNameToId(String name) {
        int index = NAMES.indexOf(name);
        return index < 0 ? -1 : index + 1;
    }
}
