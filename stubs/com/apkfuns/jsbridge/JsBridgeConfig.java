// Stand-in for the JsBridge library's settings (com.apkfuns.jsbridge), which no registry serves:
// the protocol name that page calls carry, the modules every bridge gets, the page's ready method.
package com.apkfuns.jsbridge;

import com.apkfuns.jsbridge.module.JsModule;

import java.util.Arrays;
import java.util.List;

public class JsBridgeConfig {
    private static final JsBridgeConfig SETTING = new JsBridgeConfig();

    private String protocol;
    private List<Class<? extends JsModule>> defaultModules = Arrays.asList();
    private String loadReadyMethod;
    private boolean debug;

    public static JsBridgeConfig getSetting() {
        return SETTING;
    }

    public JsBridgeConfig setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    @SafeVarargs
    public final JsBridgeConfig registerDefaultModule(Class<? extends JsModule>... modules) {
        defaultModules = Arrays.asList(modules);
        return this;
    }

    /**
     * This stub only stores the name, and its JsBridge never calls that page function; the library
     * calls it once the bridge is ready.
     */
    public JsBridgeConfig setLoadReadyMethod(String method) {
        loadReadyMethod = method;
        return this;
    }

    public JsBridgeConfig debugMode(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getProtocol() {
        return protocol;
    }

    public List<Class<? extends JsModule>> getDefaultModules() {
        return defaultModules;
    }

    public String getLoadReadyMethod() {
        return loadReadyMethod;
    }

    public boolean isDebug() {
        return debug;
    }
}
