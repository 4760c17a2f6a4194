// Stand-in for the JsBridge library (com.apkfuns.jsbridge), which no registry serves. Injected into
// a WebView it gives the page an object per module with a function per @JSBridgeMethod; a call
// reaches Java through prompt("<protocol>://module.method?<json>"), functions in the arguments
// travel as "[Function]<id>" and come back as JBCallbacks that run __JsBridge.cb(id, args).
package com.apkfuns.jsbridge;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsBridge {
    private final Map<String, JsModule> modules = new LinkedHashMap<>();
    private WebView webView;

    public static JsBridge loadModule() {
        JsBridge bridge = new JsBridge();
        for (Class<? extends JsModule> type : JsBridgeConfig.getSetting().getDefaultModules()) {
            try {
                JsModule module = type.newInstance();
                bridge.modules.put(module.getModuleName(), module);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return bridge;
    }

    /** Gives the page loaded in the WebView the module objects. */
    public void injectJs(WebView webView) {
        this.webView = webView;
        String protocol = JsBridgeConfig.getSetting().getProtocol();
        StringBuilder js = new StringBuilder("(function(){if(!window.__JsBridge){var cbs={},n=0;window.__JsBridge={"
                + "cb:function(id,args){var f=cbs[id];if(f)f.apply(null,args);},"
                + "call:function(m,f,a){var s=JSON.stringify(a===undefined?{}:a,function(k,v){"
                + "if(typeof v=='function'){cbs[++n]=v;return '[Function]'+n;}return v;});"
                + "return prompt('" + protocol + "://'+m+'.'+f+'?'+s);}};}");
        for (JsModule module : modules.values()) {
            String name = module.getModuleName();
            js.append("window.").append(name).append("={");
            for (Method method : module.getClass().getMethods()) {
                if (method.isAnnotationPresent(JSBridgeMethod.class)) {
                    js.append(method.getName()).append(":function(a){return __JsBridge.call('")
                            .append(name).append("','").append(method.getName()).append("',a);},");
                }
            }
            js.append("};");
        }
        // The script built here never calls the page function set with setLoadReadyMethod, unlike
        // the library, which calls that function once the module objects are injected.
        webView.evaluateJavascript(js.append("})();").toString(), null);
    }

    /** Answers a page call; false when the message is not this bridge's. */
    public boolean callJsPrompt(String message, JsPromptResult result) {
        String prefix = JsBridgeConfig.getSetting().getProtocol() + "://";
        if (message == null || !message.startsWith(prefix)) {
            return false;
        }
        int query = message.indexOf('?');
        String path = message.substring(prefix.length(), query < 0 ? message.length() : query);
        String args = query < 0 ? "{}" : message.substring(query + 1);
        int dot = path.indexOf('.');
        JsModule module = modules.get(path.substring(0, Math.max(dot, 0)));
        Object answer = null;
        if (module != null) {
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(path.substring(dot + 1))
                        && method.isAnnotationPresent(JSBridgeMethod.class)) {
                    if (JsBridgeConfig.getSetting().isDebug()) {
                        Log.d("JsBridge", path + " " + args);
                    }
                    answer = invoke(module, method, JBMap.parse(args, webView));
                    break;
                }
            }
        }
        result.confirm(answer == null ? "" : String.valueOf(answer));
        return true;
    }

    private static Object invoke(JsModule module, Method method, JBMap dataMap) {
        try {
            return method.getParameterTypes().length == 0 ? method.invoke(module) : method.invoke(module, dataMap);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void release() {
        webView = null;
    }
}
