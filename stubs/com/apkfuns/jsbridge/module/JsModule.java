// Stand-in for the JsBridge library's module type (see com.apkfuns.jsbridge.JsBridge).
package com.apkfuns.jsbridge.module;

public abstract class JsModule {
    /** The name of the object the page calls. */
    public abstract String getModuleName();
}
