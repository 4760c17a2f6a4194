// Stand-in for the JsBridge library's array argument (see com.apkfuns.jsbridge.JsBridge).
package com.apkfuns.jsbridge.module;

import java.util.ArrayList;

public class JBArray extends ArrayList<Object> {
}
