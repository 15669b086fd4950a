/*
 * Cordova plugin that owns at most one dialog and WebView at a time, creating and dismissing them
 * on the UI thread. execute only records the callback and options, then posts the real work.
 * showWebPage builds the dialog, and its dismiss listener is the single place that destroys the
 * WebView, clears the dialog and uses notifyOnClose to decide whether an exit event is sent. All
 * events go through sendEvent with keepCallback set, so one JavaScript callback receives the whole
 * stream.
 */
package com.dalnotix.onescan.inappbrowser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Shows a web page in a dialog above the Cordova activity. "open" takes the URL and the
 * InAppOnescanOptions JSON text; when isFormData is set the form data is posted to the URL. The
 * open callback is kept and gets {type:"loadstart", url} for each page, and {type:"exit", url,
 * onescancontext, subContext, processID} when the dialog closes, either by "close", by the user,
 * or by reaching a URL matching exitRegex. closeDialogNoMessage closes without the exit event.
 */
public class InAppBrowser extends CordovaPlugin {
    private Dialog dialog;
    private WebView browser;
    private CallbackContext callbackContext;
    private InAppOnescanOptions options = new InAppOnescanOptions(null);
    /**
     * Read by the dismiss listener; it is set just before each dismiss to choose whether an exit
     * event is sent.
     */
    private boolean notifyOnClose = true;
    /**
     * Updated on every page start, so the exit event reports the last URL reached, not the one
     * first opened.
     */
    private String currentUrl = "";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("open")) {
            // Kept for every later event; a second open replaces it, so events go only to the
            // newest caller.
            this.callbackContext = callbackContext;
            final String url = args.getString(0);
            // org.json's optString returns null when the second argument is absent, and that null
            // goes to the options parser.
            options = new InAppOnescanOptions(args.optString(1, null));
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWebPage(url);
                }
            });
            return true;
        }
        if (action.equals("close")) {
            closeDialog(true);
            return true;
        }
        return false;
    }

    /**
     * Closes the dialog without sending the exit event.
     */
    public void closeDialogNoMessage() {
        closeDialog(false);
    }

    private void closeDialog(final boolean notify) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing with no dialog open does nothing and sends no exit event.
                if (dialog != null) {
                    notifyOnClose = notify;
                    dialog.dismiss();
                }
            }
        });
    }

    private void showWebPage(String url) {
        if (dialog != null) {
            // Replacing an open dialog must not report an exit. If the old dialog's listener runs
            // after the field points at the new dialog, its identity check returns early, which is
            // why the old WebView is destroyed here.
            notifyOnClose = false;
            dialog.dismiss();
            browser.destroy();
        }
        notifyOnClose = true;
        currentUrl = url;

        dialog = new Dialog(cordova.getActivity());
        String title = options.getTitle();
        if (title.length() == 0) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Ignores the dismissal of a replaced dialog, so only the current dialog clears
                // state or sends an exit event.
                if (dialogInterface != dialog) {
                    return;
                }
                browser.destroy();
                dialog = null;
                if (notifyOnClose) {
                    sendEvent("exit", currentUrl);
                }
            }
        });

        browser = new WebView(cordova.getActivity());
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
                String exitRegex = options.getExitRegex();
                if (exitRegex.length() > 0 && url.matches(exitRegex)) {
                    closeDialog(true);
                } else {
                    sendEvent("loadstart", url);
                }
            }
        });
        dialog.setContentView(browser);
        dialog.show();

        // Form data is sent as a UTF-8 POST body; otherwise the URL is loaded as a normal GET.
        if (options.urlIsFormData()) {
            browser.postUrl(url, options.getFormData().getBytes(Charset.forName("UTF-8")));
        } else {
            browser.loadUrl(url);
        }
    }

    private void sendEvent(String type, String url) {
        // Before any open there is no callback, and events are dropped.
        if (callbackContext == null) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("type", type);
            event.put("url", url);
            if (type.equals("exit")) {
                event.put("onescancontext", options.getOnescanContext());
                event.put("subContext", options.getSubContext());
                event.put("processID", options.getProcessID());
            }
            PluginResult result = new PluginResult(PluginResult.Status.OK, event);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } catch (JSONException e) {
            // A JSON failure is reported as an error result in place of the event.
            callbackContext.error(e.getMessage());
        }
    }
}
