// Stand-in for the DSBridge library's DWebView (not served): an X5 WebView with a JS bridge to Java objects.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * DSBridge reports Java results to the page wrapped in a JSON object with code and data fields,
 * but this stub returns the method's raw toString() text, or null.
 */
public class DWebView extends WebView {
    private final Map<String, Object> objects = new HashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        String list;
        try {
            list = new JSONArray(args).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // This runs the method as a global page function at once and passes back a string or null,
        // whereas DSBridge calls handlers registered with dsBridge.register and keeps a decoded
        // value.
        evaluateJavascript(method + "(" + list.substring(1, list.length() - 1) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handler.onValue((T) decode(value));
            }
        });
    }

    private static String decode(String value) {
        try {
            Object v = new JSONTokener(value).nextValue();
            return v == JSONObject.NULL ? null : v.toString();
        } catch (JSONException | NullPointerException e) {
            return value;
        }
    }

    public class Bridge {
        // Page side: _dsbridge.call("namespace.method", JSON.stringify(arg)); the JSON text is the method's msg.
        @JavascriptInterface
        public String call(String methodName, String argsJson) throws Exception {
            int dot = methodName.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : methodName.substring(0, dot));
            if (target == null) {
                return null;
            }
            Method m = target.getClass().getMethod(methodName.substring(dot + 1), Object.class);
            if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                return null;
            }
            Object result = m.invoke(target, argsJson);
            return result == null ? null : result.toString();
        }
    }
}
