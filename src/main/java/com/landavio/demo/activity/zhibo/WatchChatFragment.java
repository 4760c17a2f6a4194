package com.landavio.demo.activity.zhibo;

import com.landavio.demo.model.EventMessage;

/**
 * 观看直播控制页: the viewer's control page; like ZhiboChatFragment, but its slide follows the
 * player page's flag.
 */
public class WatchChatFragment extends ZhiboChatFragment {

    public static WatchChatFragment newInstance(String controlUrl, int status) {
        return withArguments(new WatchChatFragment(), controlUrl, status);
    }

    @Override
    protected int scrollMessageType() {
        return EventMessage.TYPE_CLOSE_PLAYER_WEBVIEW_HORIZON_SCROLL;
    }
}
