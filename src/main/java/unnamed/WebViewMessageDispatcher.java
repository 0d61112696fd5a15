/*
 * Static helpers that push data into a web view bridge. Some build a JavaScript call string and
 * evaluate it directly. Others use the bridge's JSON or message posting methods. A null JSON
 * object is replaced by an empty one, and a map that fails to convert is logged and dropped.
 */
package unnamed;

import com.google.android.gms.ads.internal.zzk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewMessageDispatcher {
    public static void callJavascriptFunction(final WebViewBridge webView, final String str, final String str2) {
        // The capacity is the two lengths plus three for "(", ")" and ";". For "f" and "1" the
        // result is f(1);. A null name or argument appears as the text null.
        final StringBuilder sb = new StringBuilder(3 + String.valueOf(str).length() + String.valueOf(str2).length());
        sb.append(str);
        sb.append("(");
        // The argument is inserted as is, without quoting, so it must already be a valid
        // JavaScript expression.
        sb.append(str2);
        sb.append(");");
        webView.evaluateJavascript(sb.toString());
    }

    public static void postMapAsJson(final WebViewBridge webView, final String s, final Map map) {
        JSONObject y;
        try {
            // the converter does not declare JSONException, so mark it as thrown for the catch below
            if (false) {
                throw (JSONException) null;
            }
            y = zzk.zzlg().Y(map);
        }
        catch (JSONException ex) {
            Logger2.info("Could not convert parameters to JSON.");
            return;
        }
        // Reached only when conversion succeeded. The failure path returns before posting
        // anything.
        webView.postJson(s, y);
    }

    public static void postJsonObject(final WebViewBridge webView, final String s, JSONObject jsonObject) {
        JSONObject empty;
        if ((empty = jsonObject) == null) {
            empty = new JSONObject();
        }
        // The JSON is sent as its string form, so a null object becomes {}.
        webView.postMessage(s, empty.toString());
    }

    public static void dispatchAfmaEvent(final WebViewBridge bridge, final String s, final JSONObject jsonObject) {
        JSONObject jsonObject2;
        if ((jsonObject2 = jsonObject) == null) {
            jsonObject2 = new JSONObject();
        }
        final String string = jsonObject2.toString();
        final StringBuilder sb = new StringBuilder();
        // The receiver falls back to an empty function when the page defines no
        // AFMA_ReceiveMessage, so evaluating the call is harmless. The event name is placed in
        // single quotes without escaping, and the JSON follows as a literal. Name load with no
        // object gives ('load',{}).
        sb.append("(window.AFMA_ReceiveMessage || function() {})('");
        sb.append(s);
        sb.append("'");
        sb.append(",");
        sb.append(string);
        sb.append(");");
        final String value = String.valueOf(sb.toString());
        Logger2.debug((value.length() != 0) ? "Dispatching AFMA event: ".concat(value) : new String("Dispatching AFMA event: "));
        bridge.evaluateJavascript(sb.toString());
    }
}
