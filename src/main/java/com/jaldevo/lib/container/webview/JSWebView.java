package com.jaldevo.lib.container.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintDocumentAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The H5 container's WebView with its JS bridge.
 * <p>
 * Page → native: the page calls {@code window._jsbridge.call("namespace.method", argsJson)} where
 * argsJson is {@code {"data": <args>, "_cb": "<name of a window function>"}} ("_cb" only for an
 * asynchronous call). The object added under that namespace with {@link #addJavascriptObject} has
 * the method as {@code @JavascriptInterface}: {@code m(Object args)} answers at once,
 * {@code m(Object args, CompletionHandler handler)} answers through {@code handler.complete(value)},
 * which calls {@code window[_cb](value)}. call() returns {@code {"code":0,"data":<sync value>}}, or
 * {@code {"code":-1,"data":"<why>"}} for an unknown namespace or method or a failed call.
 * <p>
 * Native → page: {@link #callHandler} runs
 * {@code window._handleMessageFromNative({"callbackId":id,"method":name,"data":"<args as JSON array>"})};
 * the page hands the handler's value back with {@code window._jsbridge.returnValue({"id":id,"data":value})}.
 */
public class JSWebView extends WebView {

    /** The name of the JS-facing entry object. */
    public static final String BRIDGE_NAME = "_jsbridge";
    private static final String TAG = "JSWebView";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Map<Integer, OnReturnValue<?>> handlerMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int callID = 0;

    public JSWebView(Context context) {
        super(context);
        init();
    }

    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /** Makes the object's @JavascriptInterface methods callable from the page as namespace.method. */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    public void removeJavascriptObject(String namespace) {
        javaScriptNamespaceInterfaces.remove(namespace == null ? "" : namespace);
    }

    /** Calls a handler the page registered, ignoring its value. */
    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    /** Calls a handler the page registered; its value comes back to handler on the main thread. */
    public synchronized <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id = ++callID;
        if (handler != null) {
            handlerMap.put(id, handler);
        }
        JSONArray data = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                data.put(arg instanceof String[] ? new JSONArray(java.util.Arrays.asList((String[]) arg)) : arg);
            }
        }
        JSONObject message = new JSONObject();
        try {
            message.put("callbackId", id).put("method", method).put("data", data.toString());
        } catch (JSONException e) {
            Log.e(TAG, "callHandler", e);
        }
        evaluate("window._handleMessageFromNative(" + message + ")");
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return (PrintDocumentAdapter) super.createPrintDocumentAdapter(documentName);
    }

    private void evaluate(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    /** The JS-facing entry object. */
    class Bridge {

        @JavascriptInterface
        public String call(String methodName, String argStr) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", -1);
                int dot = methodName == null ? -1 : methodName.lastIndexOf('.');
                String namespace = dot < 0 ? "" : methodName.substring(0, dot);
                String name = methodName == null ? "" : methodName.substring(dot + 1);
                Object target = javaScriptNamespaceInterfaces.get(namespace);
                if (target == null) {
                    ret.put("data", "no JavaScript object for namespace \"" + namespace + "\"");
                    return ret.toString();
                }
                JSONObject arg = argStr == null || argStr.isEmpty() ? new JSONObject() : new JSONObject(argStr);
                Object data = arg.has("data") ? arg.get("data") : null;
                if (data == JSONObject.NULL) {
                    data = null;
                }
                final String callback = arg.optString("_cb", "");
                Method method = find(target, name, !callback.isEmpty());
                if (method == null) {
                    ret.put("data", "no method \"" + name + "\" in namespace \"" + namespace + "\"");
                    return ret.toString();
                }
                method.setAccessible(true);
                Object value;
                if (method.getParameterTypes().length == 2) {
                    value = method.invoke(target, data, (CompletionHandler) result -> {
                        if (!callback.isEmpty()) {
                            evaluate("window[" + JSONObject.quote(callback) + "](" + literal(result) + ")");
                        }
                    });
                } else {
                    value = method.invoke(target, data);
                }
                ret.put("code", 0);
                ret.put("data", value == null ? JSONObject.NULL : value);
            } catch (InvocationTargetException e) {
                Log.e(TAG, methodName, e.getCause());
                putError(ret, String.valueOf(e.getCause()));
            } catch (Exception e) {
                Log.e(TAG, methodName, e);
                putError(ret, String.valueOf(e));
            }
            return ret.toString();
        }

        @JavascriptInterface
        public void returnValue(String argStr) {
            try {
                JSONObject arg = new JSONObject(argStr);
                final OnReturnValue handler;
                synchronized (JSWebView.this) {
                    handler = handlerMap.remove(arg.getInt("id"));
                }
                if (handler == null) {
                    return;
                }
                Object data = arg.opt("data");
                final Object value = data == null || data == JSONObject.NULL ? null
                        : data instanceof String ? data : data.toString();
                mainHandler.post(() -> handler.onValue(value));
            } catch (JSONException e) {
                Log.e(TAG, "returnValue", e);
            }
        }
    }

    /** The JS method of that name, in the asynchronous form first when the page waits for a callback. */
    private static Method find(Object target, String name, boolean async) {
        Method sync = null;
        Method withHandler = null;
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 1) {
                sync = method;
            } else if (types.length == 2 && types[1] == CompletionHandler.class) {
                withHandler = method;
            }
        }
        if (async) {
            return withHandler != null ? withHandler : sync;
        }
        return sync != null ? sync : withHandler;
    }

    private static void putError(JSONObject ret, String why) {
        try {
            ret.put("data", why);
        } catch (JSONException ignored) {
            // a String always fits
        }
    }

    /** The value as a JS literal: JSON text for JSON values, a quoted string otherwise. */
    private static String literal(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof JSONObject
                || value instanceof JSONArray || value instanceof com.google.gson.JsonElement) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }
}
