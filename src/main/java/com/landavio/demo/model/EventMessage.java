/*
 * Holds an action code and its text argument, both set once in the constructor and read back
 * through the two getters. Nothing here checks that the code is one of the constants below.
 */
package com.landavio.demo.model;

/**
 * An EventBus message: what to do, and the text it needs (an url, a level, a flag).
 */
public class EventMessage {
    /**
     * The codes run from 1 to 21 with no gaps or repeats, so a receiver can tell them apart with a
     * plain switch on getType.
     */
    public static final int TYPE_LOAD_URL = 1;
    public static final int TYPE_SWITCH_CAMERA = 2;
    public static final int TYPE_CLOSE_PUSH = 3;
    public static final int TYPE_RESUME_PUSH = 4;
    public static final int TYPE_PAUSE_PUSH = 5;
    public static final int TYPE_CLOSE_PUSH_CONTAINER = 6;
    public static final int TYPE_SET_MIRROR = 7;
    public static final int TYPE_SET_QUALITY_PLAY = 8;
    public static final int TYPE_SET_BEAUTY_STYLE = 9;
    public static final int TYPE_SET_BEAUTY_LEVEL = 10;
    public static final int TYPE_SET_WHITENESS_LEVEL = 11;
    public static final int TYPE_SET_RUDDY_LEVEL = 12;
    public static final int TYPE_SET_FACE_SLIM_LEVEL = 13;
    public static final int TYPE_START_PUSH = 14;
    public static final int TYPE_UPDATE_ZHIBO_CONTROL_URL = 15;
    public static final int TYPE_CLOSE_PUSH_WEBVIEW_HORIZON_SCROLL = 16;
    public static final int TYPE_RESET_PLAYER_URL = 17;
    public static final int TYPE_CLOSE_USER_PLAYER = 18;
    public static final int TYPE_PAUSE_PLAY = 19;
    public static final int TYPE_RESUME_PLAY = 20;
    public static final int TYPE_CLOSE_PLAYER_WEBVIEW_HORIZON_SCROLL = 21;

    private final int type;
    /**
     * Kept exactly as passed, null included; what the text means depends on the type it travels
     * with.
     */
    private final String message;

    public EventMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
