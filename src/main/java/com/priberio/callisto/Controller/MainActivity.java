/*
 * Runs the whole phone side of a host pairing app: it scans a QR code or picks a saved device,
 * joins the host, and then draws an on-screen game controller for it. A QR code (validateQrCode)
 * or a DeviceManager record, kept as CSV, supplies host, port, SSID, key and brand colour. Console
 * setup goes through the lazily created setup client and SetupEventListener. The controller link
 * goes through the static sSoftClient and ControllerEventListener. Every screen change goes
 * through setUiMode, which posts to UiHandler so setUiModeOnUI runs on the thread that built the
 * activity. Controller layouts flow through showMode, ModeHandler, showModeUi and the recursive
 * XML inflater processXpp, which can pause for a screen rotation. Account, password-hash and PIN
 * state live in one shared preferences file.
 */
package com.priberio.callisto.Controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoderFactory;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.priberio.callisto.Controller.Models.Account;
import com.priberio.callisto.Controller.Widgets.Accelerometer;
import com.priberio.callisto.Controller.Widgets.Dpad;
import com.priberio.callisto.Controller.Widgets.GamepadButton;
import com.priberio.callisto.Controller.Widgets.Graphic;
import com.priberio.callisto.Controller.Widgets.GraphicButton;
import com.priberio.callisto.Controller.Widgets.TextButton;
import com.priberio.callisto.Controller.Widgets.Thumbstick;
import com.priberio.callisto.Controller.Widgets.Trigger;
import com.priberio.callisto.Controller.Widgets.TvDpad;
import com.priberio.callisto.Controller.Widgets.VolumeCtrl;
import com.priberio.callisto.Controller.Widgets.Web;
import com.priberio.mobilesdk.BeaconBroadcastReceiver;
import com.priberio.mobilesdk.KeyStreamProvider;
import com.priberio.mobilesdk.Qr.Decoder;
import com.priberio.mobilesdk.SoftController.Client;
import com.priberio.mobilesdk.SoftController.CompanionAdvert;
import com.priberio.mobilesdk.SoftController.Controller;
import com.priberio.mobilesdk.SoftController.SoftControllerEventListener;
import com.priberio.mobilesdk.Utils;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.jetbrains.annotations.Contract;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("ALL")
public class MainActivity extends Activity
{
    public static final String
            TAG = "CompanionApp";
    /**
     * When true, onCreate starts crash reporting and tags reports with the device's ANDROID_ID;
     * later code adds the UI mode, host id, SSID and controller mode as keys.
     */
    private static final boolean
            ENABLE_CRASHLOG = true;
    /**
     * PRIBERIO_UI_FILE is the cached shared layout definition in the app files directory,
     * refreshed from PRIBERIO_UI_URL by updatePribeRioGamepadUi. The ACCOUNT_* names are one
     * private preferences file and its keys: account id, server, brand colour, SHA-256 password
     * hash, registration secret and PIN tries left.
     */
    private static final String
            PRIBERIO_UI_FILE = "controller-ui.xml",
            PRIBERIO_UI_URL = "http://portal.example/controller-ui.xml",
            ACCOUNT_PREFS = "ACCOUNT_PREFS",
            ACCOUNT_PREF_PWD = "ACCOUNT_PREF_PWD",
            ACCOUNT_PREF_SECRET = "ACCOUNT_PREF_SECRET",
            ACCOUNT_PREF_ID = "ACCOUNT_PREF_ID",
            ACCOUNT_PREF_SERVER = "ACCOUNT_PREF_SERVER",
            ACCOUNT_PREF_COLOR = "ACCOUNT_PREF_COLOR",
            ACCOUNT_PREF_PIN_WARN_COUNT = "ACCOUNT_PREF_PIN_WARN_COUNT";

    /**
     * DEFAULT_CONTROLLER_MODE is loaded once input is ready and is the fallback when a custom mode
     * cannot be read. Modes at or above USER_MODE_BASE are looked up only in the downloaded custom
     * skin file, never in the shared definition.
     */
    private static final byte
            DEFAULT_CONTROLLER_MODE = 3,
            USER_MODE_BASE = 0x10;
    /**
     * Milliseconds parseXml allows for onConfigurationChanged to resume a deferred inflate before
     * mInflateTimeoutRunnable resumes it anyway.
     */
    private static final long
            DELAYED_INFLATE_TIMEOUT = 2000;
    /**
     * MODE_DEBOUNCE_PERIOD delays host mode changes so a burst collapses to the last one.
     * FAIL_COUNT_START is the PIN tries restored after each correct PIN, and the warning text
     * appears only below FAIL_COUNT_SHOW_THRESHOLD. KBD_REQUEST_CODE tags the text entry
     * activity's result.
     */
    private static final int
            MODE_DEBOUNCE_PERIOD = 200,
            FAIL_COUNT_START = 6,
            FAIL_COUNT_SHOW_THRESHOLD = 5,
            KBD_REQUEST_CODE = 45229;

    /**
     * Static so the controller connection outlives a recreated activity. It is written by the
     * connect and disconnect worker threads and read by the UI thread and by the widgets built in
     * processXpp.
     */
    static Client sSoftClient;
    /**
     * Non-null only from onInputReady until a disconnect callback. onCreate uses it to choose
     * between restoring the controller screen and starting setup.
     */
    private static Controller sController;
    /**
     * Assigned in onCreate, so hapticFeedback can be used only after an activity instance has been
     * created.
     */
    private static Vibrator sVibrator;
    private static Paint mResultPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * sSkinDebugMode is taken from the selected mode's debug attribute and read by drawDebug.
     * sInterceptVolume becomes false when the mode has a novolume attribute, and the volume keys
     * then go to the system.
     */
    private static boolean sSkinDebugMode = false, sInterceptVolume = true;
    /**
     * Stroke-only outline paint for drawDebug; its colour is replaced on every call.
     */
    private static final Paint mSkinDebugPaint;
    /**
     * Maps layout id attribute names to generated view ids so later elements can refer to earlier
     * ones in relative rules. It is static and is only ever added to, so a reused name resolves to
     * the id allocated most recently.
     */
    private static Map<String, Integer> sViewIdMap = new HashMap<>();
    /**
     * Kept as 0 or 1 so toggleTilt can flip it with XOR; showModeUi resets it to 0 for every new
     * layout.
     */
    private static int sTiltEnabled = 0;
    /**
     * mBrandColor is an ARGB int. mPreviousUiOrientation is the requested orientation saved
     * together with mPreviousUiMode and put back by setPreviousUiMode.
     */
    private int mBrandColor, mPreviousUiOrientation;
    /**
     * Connection target: mId, mSsid, mIpAddress and mPort are filled from a QR code, a saved
     * device or setup events, and cleared by disconnect. mTargetSsid is the network seen on the
     * welcome page. mWrongSsid and mWrongSsidId name a required network the phone is not on.
     * mServerBroadcastIp is the sender of the setup config broadcast.
     */
    private String mSsid, mId, mIpAddress, mTargetSsid, mWrongSsid, mWrongSsidId, mServerBroadcastIp;
    /**
     * Scanned web link, with any embedded account parameters trimmed off. It is held until account
     * authentication succeeds and is then handed to OptionalFeatures.processOneScan.
     */
    private String mPendingQR = null;
    private int mPort;
    private CallistoBarcodeOverlay mBarcodeOverlay;
    /**
     * Key bytes from the QR code or the saved device. They are passed to the client connect call
     * and to the setup connection message, and saved as hex by DeviceManager.
     */
    private byte[] mEntropy;
    private BarcodeView mBarcodeView;
    private SetupEventListener mSetupEventListener = new SetupEventListener();
    private com.priberio.mobilesdk.ConsoleSetup.Client mConsoleSetupClient;
    /**
     * Last mode applied by showModeUi. Callers set it to -1 so the next showMode cannot match it
     * and rebuilds the layout in full.
     */
    private byte mLastControllerMode = -1;
    /**
     * mWelcomeToQr makes the welcome page's main button open the scanner. setUiModeOnUI clears it
     * whenever a mode is applied, so only a value set after the change takes effect.
     * mBarcodePaused tracks the scanner so that pause and resume are not repeated.
     */
    private boolean mWelcomeToQr = false, mBarcodePaused;
    /**
     * Tells the ACCOUNT_PASSWORD page whether the account being used is the one already stored;
     * only then can a PIN alone be accepted.
     */
    private Boolean mIsSameAccount = false;
    /**
     * mUiMode is written only by setUiModeOnUI. mPreviousUiMode is recorded only when setUiMode is
     * asked to keep it, and is cleared by the disconnect callbacks.
     */
    private UI_MODES mUiMode, mPreviousUiMode;
    /**
     * Sibling setup pages inside mUiSetup; setVisibileLayout shows one of these eight and hides
     * the rest.
     */
    private FrameLayout
            mLayoutQr,
            mLayoutSearching,
            mLayoutPassword,
            mLayoutError,
            mLayoutManage,
            mLayoutSettings,
            mLayoutAccountPassword, mLayoutAccountAuthenticate;
    private LinearLayout mUiSetup;
    private TextView
            mTxtErrorMessage,
            mTxtPassword, mTxtForgotPassword,
            mTxtPasswordError, mTxtPinCountWarning,
            mTxtSearchText,
            mTxtSearchText2,
            mTxtTitle,
            mTxtErrorCode,
            mTxtSettingsDevice;
    private ImageView mImgWorkingIcon;
    /**
     * mImgSpinnerIcon spins on setup pages and also draws the tick or cross result.
     * mControllerSpinner shows over the controller while a skin downloads.
     */
    private TickableImageView mImgSpinnerIcon, mControllerSpinner;
    private Button mBtnMain;
    /**
     * Root view that processXpp fills with controller widgets; showModeUi empties it before each
     * full load.
     */
    private PercentRelativeLayout mUiController;
    private RotateAnimation mRotateAnimation;
    /**
     * Parser left just inside the selected mode while a rotation is pending, and the view group it
     * was filling. maybeContinueInflation resumes from them and then clears both.
     */
    private XmlPullParser mPostReorientXpp = null;
    private ViewGroup mPostReorientParent = null;
    private DeviceManager mDeviceManager;
    private DrawerManager mDrawerManager;
    private EditText mEditTextPassword, mEditTextAccountPassword, mEditTextAccountPin;
    private int mLastErrorCode;
    /**
     * mUiFile is the cached shared definition. mCustomSkinFile is the last skin reported by
     * onSkinChange, and it is read only for modes at or above USER_MODE_BASE.
     */
    private File mUiFile = null, mCustomSkinFile = null;
    /**
     * Web widgets created by the current layout, kept so destroyWebViews can tear them down before
     * the next layout replaces them.
     */
    private final List<Web> mWebStack = new ArrayList<>();
    /**
     * Scanner callback: any text that validateQrCode does not act on produces the not-recognised
     * toast.
     */
    private BarcodeCallback mBarcodeCallback = new BarcodeCallback()
    {
        @Override
        public void barcodeResult(final BarcodeResult result)
        {
            final String resultText = result.getText();
            Log.i(TAG, resultText);
            if (!validateQrCode(resultText))
            {
                onInvalidQrCode();
            }
        }
        // Candidate points seen during detection are not drawn.
        @Override
        public void possibleResultPoints(final List<ResultPoint> resultPoints)
        {
        }
    };

    /**
     * One listener instance is handed to every Client.Config, so its keyboard dedupe state carries
     * across reconnects.
     */
    @NonNull
    private final ControllerEventListener mCompanionAppEventListener = new ControllerEventListener();
    /**
     * Account from the last successful password check; registerOneScan reads the holder's name
     * from it.
     */
    private Account mAccount;

    /**
     * Sets up the shared paints once, when the class loads.
     */
    static
    {
        mResultPointPaint.setColor(Color.RED);
        mResultPointPaint.setStrokeWidth(10.0f);
        mSkinDebugPaint = new Paint();
        mSkinDebugPaint.setStyle(Paint.Style.STROKE);
        mSkinDebugPaint.setStrokeWidth(5.0f);
    }

    /**
     * Fixed 20 ms vibration, used by widgets for touch feedback.
     */
    public static void hapticFeedback()
    {
        sVibrator.vibrate(20);
    }

    /**
     * Only in skin debug mode: it fills the canvas with a random colour at alpha 0x20 and outlines
     * it in the same colour fully opaque, so each widget's bounds show. For example, random
     * 0x123456 gives fill 0x20123456 and border 0xFF123456.
     */
    public static void drawDebug(final Canvas canvas)
    {
        if (sSkinDebugMode)
        {
            final int randomColor = (int) (Math.random() * 0x00FFFFFF);
            canvas.drawColor(0x20000000 | randomColor);
            mSkinDebugPaint.setColor(0xFF000000 | randomColor);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mSkinDebugPaint);
        }
    }

    public static boolean inSkinDebugMode()
    {
        return sSkinDebugMode;
    }

    /**
     * True for the large and extra-large screen size classes, which compare at or above
     * SCREENLAYOUT_SIZE_LARGE once masked. The result picks the platform string sent in the setup
     * ping.
     */
    private boolean isTablet()
    {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Acts on the decoder's verdict. A true result means the code was used, and false makes the
     * callback show the not-recognised toast. Setup and controller codes pause the scanner and
     * load the target fields. Plain web links either feed the account flow or open a browser.
     */
    private boolean validateQrCode(final String resultText)
    {
        boolean rval = false;
        final Decoder.QrData qrResult = Decoder.processQrData(resultText);
        switch (qrResult.mode)
        {
            // Not a protocol code: only http or https text is used, and anything else leaves rval
            // false.
            case FAILED_NOT_PJ_QRCODE:
                if (resultText.matches("^https?://.*"))
                {
                    // One fixed link prefix feeds the account flow when the optional feature is
                    // supported. Without the feature, such a link is accepted and nothing further
                    // happens.
                    if (resultText.startsWith("http://dalnotix.com/"))
                    {
                        if(OptionalFeatures.isOneScanSupported())
                        {
                            // Account and server already stored: any embedded account parameters
                            // are dropped and the flow goes to the password or PIN page for the
                            // stored account.
                            if (haveAccountAndServer())
                            {
                                mPendingQR = trimAccountAndServerFromQr(resultText);
                                mIsSameAccount = true;
                                setUiMode(UI_MODES.ACCOUNT_PASSWORD);
                            }
                            else if ((sSoftClient != null))
                            {
                                mPendingQR = trimAccountAndServerFromQr(resultText);
                                setUiMode(UI_MODES.ACCOUNT_GET);
                            }
                            else
                            {
                                // Neither stored nor connected: account, server and colour must
                                // come from the link itself. If they cannot be parsed, the break
                                // leaves rval false and the invalid-code toast follows.
                                mPendingQR = getAccountAndServerFromQr(resultText);
                                mIsSameAccount = true;
                                if (mPendingQR == null)
                                {
                                    break;
                                }
                                setUiMode(UI_MODES.ACCOUNT_PASSWORD);
                            }
                        }
                    }
                    else
                    {
                        final Intent launchBrowserIntent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(resultText));
                        startActivity(launchBrowserIntent);
                    }
                    // Reached for every accepted web link, browser launches included, so the
                    // shutter effect confirms the scan.
                    mBarcodeOverlay.runShutterEffect();
                    rval = true;
                }
                break;
            case FAILED_EMPTY_MESSAGE:
                Log.w(TAG, "Message is empty - discarding!");
                break;
            case FAILED_BAD_PROTOCOL_LEVEL:
                Log.w(TAG, "Protocol level is too advanced - discarding! (Warn the user about updating the app?)");
                break;
            case FAILED_MESSAGE_TOO_SHORT:
                Log.w(TAG, "Message is too short - discarding!");
                break;
            case FAILED_UNKNOWN_MODE:
                Log.w(TAG, "QR Mode unknown - discarding!");
                break;
            // Setup code: the target details are stored and the welcome page is shown. Its main
            // button then sends the setup ping using these fields.
            case OK_SETUP_CONSOLE:
                mBarcodeOverlay.runShutterEffect();
                mBarcodeView.pause();
                mBarcodePaused = true;
                Log.i(TAG, "===CONSOLE SETUP MODE===\n" +
                        "HOST    : " + qrResult.host + "\n" +
                        "PORT    : " + qrResult.port + "\n" +
                        "SSID    : " + qrResult.ssid + "\n" +
                        "ID      : " + qrResult.id
                );
                mId = qrResult.id;
                mSsid = qrResult.ssid;
                mPort = qrResult.port;
                mIpAddress = qrResult.host;
                mEntropy = qrResult.entropy;
                mBrandColor = qrResult.color;
                // updateBrandColor posts to the UI thread, so it can run wherever this callback is
                // delivered.
                updateBrandColor();
                setUiMode(UI_MODES.WELCOME);
                rval = true;
                break;
            case OK_CONNECT_CONTROLLER:
                mBarcodeOverlay.runShutterEffect();
                mBarcodeView.pause();
                mBarcodePaused = true;
                Log.i(TAG, "===CONNECT CONTROLLER MODE===\n" +
                        "HOST    : " + qrResult.host + "\n" +
                        "PORT    : " + qrResult.port + "\n" +
                        "SSID    : " + qrResult.ssid + "\n" +
                        "ID      : " + qrResult.id
                );
                // Controller code. WifiInfo reports SSIDs in quotes, so the QR value is wrapped in
                // quotes before comparing; a QR SSID of Home is compared against the text "Home".
                String currentSsid = getCurrentSsid();
                if (currentSsid == null)
                {
                    // No Wi-Fi connection: the welcome page explains what to do, and the code
                    // still counts as handled so no toast appears.
                    setUiMode(UI_MODES.WELCOME);
                    rval = true;
                }
                else
                {
                    if (!currentSsid.equals('"' + qrResult.ssid + '"'))
                    {
                        if (!qrResult.ssid.isEmpty())
                        {
                            // Actual SSID mismatch - user is either connected to the wrong wifi
                            // network, or the wrong host's QR code has been scanned.
                            // They'll need to update their wifi or try another QR code.
                            Log.d(TAG, "Target device is on SSID '" + qrResult.ssid +
                                    "', but we're on '" + currentSsid + "'");
                            // Records the required network and device for the welcome page, which
                            // then names them. If the phone is already on that network, the page
                            // calls connectForId instead.
                            displayWrongSsidScreen(qrResult.id, '"' + qrResult.ssid + '"');
                            setUiMode(UI_MODES.WELCOME);
                            rval = true;
                            break;
                        }
                        else
                        {
                            // QR code carries no SSID - assume the target is on Ethernet.
                            Log.d(TAG, "Target device appears to be on Ethernet, setting target SSID to current SSID '" + currentSsid + "'");
                        }
                    }
                    // We should be on the target SSID now we're ready to connect
                    mSsid = currentSsid;
                    mId = qrResult.id;
                    mPort = qrResult.port;
                    mIpAddress = qrResult.host;
                    mEntropy = qrResult.entropy;
                    mBrandColor = qrResult.color;

                    updateBrandColor();
                    // Connects on a worker thread with reconnecting false: success is reported by
                    // onInputReady, and an IO failure shows CONNECT_FAILED.
                    connectCompaionApp(qrResult.host, qrResult.port, qrResult.entropy, false);
                    rval = true;
                }
                break;
            default:
                Log.e(TAG, "Unexpected QR parse result (" + qrResult.mode + ")! ");
                break;
        }
        return rval;
    }

    /**
     * Pulls the server, account and colour parameters out of a web link and saves them to account
     * preferences. It returns the link up to the server marker, or null when any of the three
     * markers is missing.
     */
    private String getAccountAndServerFromQr(final String qrData)
    {
        String rval = null;
        final int indexServer = qrData.indexOf("&PJSVR=");
        final int indexAccount = qrData.indexOf("&PJACC=");
        final int indexColor = qrData.indexOf("&PJCOL=");
        if ((indexServer != -1) && (indexAccount != -1) && (indexColor != -1))
        {
            // Each marker is seven characters long, hence the +7 offsets, and the substrings
            // expect the order server, account, colour. For a link ending
            // &PJSVR=Eabc&PJACC=u1&PJCOL=ff336699 the server text is Eabc, the account u1 and the
            // colour ff336699.
            final int serverStart = indexServer + 7;
            try
            {
                final String server = URLDecoder.decode(qrData.substring(serverStart, indexAccount), "UTF-8");
                final String serverNormalised = lookupShortCode(server);

                final String account = URLDecoder.decode(qrData.substring(indexAccount + 7, indexColor), "UTF-8");
                final String colorString = URLDecoder.decode(qrData.substring(indexColor + 7), "UTF-8");
                // For example ff336699 parses to 4281558681, and the int cast keeps the bits as
                // 0xFF336699.
                final int color = (int) Long.parseLong(colorString, 16); // Parse as long so the alpha value survives.
                Log.v(TAG, "Obtained registration parameters through QR code : " +
                        "(Server='" + serverNormalised + "', Account='" + account + "', Color=0x" + colorString + ")");
                mBrandColor = color;
                writeSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_ID, account);
                writeSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SERVER, serverNormalised);
                writeSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_COLOR, color);
                // Returns everything before &PJSVR=, which is what the account flow later
                // processes.
                rval = qrData.substring(0, indexServer);
            }
            catch (final UnsupportedEncodingException ex)
            {
                // UTF-8 is always supported
            }
        }
        return rval;
    }

    /**
     * Cuts the appended account parameters off a link; a link without the server marker comes back
     * unchanged.
     */
    private String trimAccountAndServerFromQr(final String qrData)
    {
        final int indexServer = qrData.indexOf("&PJSVR=");
        return (indexServer == -1) ? qrData : qrData.substring(0, indexServer);
    }

    /**
     * Expands a short server code. Text starting with HTTP in any case is already a full address.
     * E on its own maps to the fixed plain-http base, and ES plus a suffix maps to the fixed https
     * base with the suffix appended. Anything else, such as Eabc, is returned as given.
     */
    private String lookupShortCode(String qrData)
    {
        final String qrDataUpper = qrData.toUpperCase();
        String realServer = qrDataUpper.startsWith("HTTP") ? qrData : null;
        if (realServer == null)
        {
            switch (qrDataUpper.charAt(0))
            {
                case 'E':
                    if (qrDataUpper.length() > 1)
                    {
                        if (qrDataUpper.charAt(1) == 'S')
                        {
                            realServer = "https://dev-backend.example:8080/" + qrData.substring(2);
                        }
                    }
                    else
                    {
                        realServer = "http://dev-backend.example:8080/" + qrData.substring(1);
                    }
                    break;
            }
        }
        return realServer != null ? realServer : qrData;
    }

    /**
     * Reconnects to a saved or previously used device after checking Wi-Fi. With no Wi-Fi it shows
     * the welcome page. A saved SSID that differs from the current one leads to the wrong-network
     * page. A null SSID means an Ethernet target and any Wi-Fi is accepted. Otherwise it copies
     * the parameters into the target fields and connects with reconnecting true.
     */
    @UiThread
    private void reconnect(final String id, final String ssid,
                           final String ipAddress, final int port,
                           final byte[] key, final int brandColor)
    {
        String currentSsid = getCurrentSsid();
        if (currentSsid == null)
        {
            setUiMode(UI_MODES.WELCOME);
        }
        else
        {
            // Saved SSIDs were taken from WifiInfo, so both sides of this comparison carry the
            // same quotes.
            if (!currentSsid.equals(ssid))
            {
                // ssid is null if we're trying to connect via ethernet, in this case the current SSID is fine
                // Otherwise we're not on the expected SSID
                if (ssid != null)
                {
                    // User needs to switch SSIDs or restart the matching host!
                    setUiMode(UI_MODES.WELCOME);
                    displayWrongSsidScreen(id, ssid);
                    return;
                }
                else
                {
                    Log.d(TAG, "Attempting Ethernet connection for device id '" + id + "'");
                }
            }
            mId = id;
            mSsid = currentSsid;
            mIpAddress = ipAddress;
            mPort = port;
            mEntropy = key;
            mBrandColor = brandColor;
            Log.i(TAG, "===RECONNECT MODE===\n" +
                    "HOST    : " + mIpAddress + "\n" +
                    "PORT    : " + mPort + "\n" +
                    "SSID    : " + (ssid == null ? "-" : ("'" + ssid + "'")) + "\n" +
                    "ID      : " + mId
            );
            updateBrandColor();
            setUiMode(UI_MODES.CONNECTING);
            // Because reconnecting is true, an IO failure shows RECONNECT_FAILED, whose retry
            // button calls reconnect again.
            connectCompaionApp(mIpAddress, mPort, mEntropy, true);
        }
    }

    /**
     * Clears the target fields at once and closes the client on a worker thread so the caller does
     * not wait for it. sSoftClient becomes null only when that thread finishes.
     */
    private void disconnect()
    {
        mId = null;
        mSsid = null;
        mIpAddress = null;
        mPort = 0;
        mEntropy = null;
        mBrandColor = 0;
        if (null != sSoftClient)
        {
            Thread quitter = new Thread()
            {
                @Override
                public void run()
                {
                    sSoftClient.disconnect();
                    sSoftClient = null;
                }
            };
            quitter.start();
        }
    }

    /**
     * Builds the controller client on a worker thread and calls connect. The wrong-SSID state is
     * cleared first so the welcome page no longer points at a pending network. Results arrive
     * later through mCompanionAppEventListener.
     */
    private void connectCompaionApp(final String address, final int port, final byte[] entropy, final boolean reconnecting)
    {
        mWrongSsidId = null;
        mWrongSsid = null;
        Thread connector = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Key material is read from the bundled raw resource each time the client asks
                    // for it.
                    final KeyStreamProvider ksp = new KeyStreamProvider()
                    {
                        @NonNull
                        @Override
                        public InputStream getKeyStream()
                        {
                            return getResources().openRawResource(R.raw.setup);
                        }
                    };
                    try
                    {
                        final File skinPath = new File(getFilesDir(), "skins");
                        // mkdirs also returns false when the directory already exists, so this
                        // warning appears on every connect after the first without meaning a
                        // failure.
                        if (!skinPath.mkdirs())
                        {
                            Log.w(TAG, "Failed to create skin directory!");
                        }
                        final Client.Config config = new Client.Config(address, port, ksp, mCompanionAppEventListener, skinPath);
                        // The name sent is the Bluetooth adapter name when the device has an
                        // adapter, otherwise the ANDROID_ID.
                        String btName = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null) btName = adapter.getName();
                        // Assigned before connect, so sSoftClient already refers to this client
                        // while connect runs.
                        sSoftClient = new Client(config);
                        sSoftClient.connect(btName, entropy);
                    }
                    catch (UnrecoverableKeyException | CertificateException | NoSuchAlgorithmException | KeyManagementException | KeyStoreException e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (IOException e)
                {
                    // setUiMode posts to the UI handler, so it can be called from this worker
                    // thread.
                    setUiMode(reconnecting ? UI_MODES.RECONNECT_FAILED : UI_MODES.CONNECT_FAILED);
                    e.printStackTrace();
                }
            }
        };
        connector.start();
    }

    /**
     * Packs keyboard visibility and input mode into one int so onModeChange can spot a change with
     * a single compare; 1231 and 1237 are the values Boolean.hashCode uses. For show true and mode
     * 2: 31 × (31 + 1231) + 2 = 39124.
     */
    private static int computeKeyboardStateHashCode(final boolean show, final int mode)
    {
        // Arrays.hashCode() style combination of the two values
        final int prime = 31;
        int result = 1;
        result = prime * result + (show ? 1231 : 1237);
        result = prime * result + mode;
        return result;
    }

    /**
     * Reads the sticky battery broadcast (registering a null receiver returns it without keeping a
     * registration) and reports a charge state and a percentage to the connected host. It does
     * nothing when there is no client.
     */
    private static void sendPowerStatus(final Context context)
    {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Client softController = MainActivity.sSoftClient;
        if (softController != null)
        {
            // Charge state sent: 0 when not charging, 1 when charging or full on USB, 2 when
            // charging or full on any other plug.
            int chargeStatus = 1;
            int current = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = current == BatteryManager.BATTERY_STATUS_CHARGING ||
                                 current == BatteryManager.BATTERY_STATUS_FULL;

            if (isCharging)
            {
                int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (chargePlug != BatteryManager.BATTERY_PLUGGED_USB)
                {
                    chargeStatus = 2;
                }
            }
            else
            {
                chargeStatus = 0;
            }
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Percentage from level over scale, clamped to 0..100. Level 45 of scale 50 gives 90;
            // when both extras are missing (-1 and -1) the result is 100.
            int pct =(int)(((float) level / scale) * 100.0F);
            if (pct < 0) pct = 0;
            if (pct > 100) pct = 100;
            Log.v(TAG, "Sending power status : " + chargeStatus + " (" + pct + "%)");
            sSoftClient.sendPowerStatus(chargeStatus, pct);
        }
    }

    /**
     * True only when both account id and server are stored; colour, password hash and secret are
     * not checked.
     */
    private boolean haveAccountAndServer()
    {
        return getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_ID) != null &&
               getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SERVER) != null;
    }

    /**
     * Worker thread that fetches account JSON from the server with uid and password query
     * parameters, parses it with Gson into Account and reports to the listener. The listener runs
     * on this worker thread, so listeners change screens through setUiMode.
     */
    private static class AccountInfoGetter extends Thread
    {
        private final String mAccountServer;
        private final AccountInfoResultListener mResultListener;
        private final String mEncodedAccount, mEncodedPassword;

        /**
         * Values are URL-encoded up front so run can append them straight to the query. If
         * encoding fails they stay as empty strings.
         */
        AccountInfoGetter(final String account, final String password, final String server, final AccountInfoResultListener resultListener)
        {
            mAccountServer = server;
            mResultListener = resultListener;
            String encodedAccount = "", encodedPassword = "";
            try
            {
                encodedAccount = URLEncoder.encode(account, "UTF-8");
                encodedPassword = URLEncoder.encode(password, "UTF-8");
            }
            catch (UnsupportedEncodingException ignored)
            {
                // UTF-8 is always supported
            }
            mEncodedAccount = encodedAccount;
            mEncodedPassword = encodedPassword;
        }

        @Override
        public void run()
        {
            URL accountUrl;
            try
            {
                // The path is joined straight onto the server text with no separator added. A
                // malformed result ends the thread without calling the listener at all.
                accountUrl = new URL(mAccountServer + "playjamserver/rest/accounts/secure?uid=" + mEncodedAccount
                        +"&password=" + mEncodedPassword);
            }
            catch (final MalformedURLException ex)
            {
                ex.printStackTrace();
                return;
            }
            try
            {
                // Both the network read and the parse run on this thread; only IOException is
                // routed to onFail.
                final String jsonAccountData = IOUtils.toString(accountUrl, "UTF-8");
                final Gson gson = new Gson();
                final Account account = gson.fromJson(jsonAccountData, Account.class);
                if (mResultListener != null)
                {
                    mResultListener.onAccountInfo(account);
                }
            }
            catch (final IOException e)
            {
                if(mResultListener != null)
                {
                    mResultListener.onFail(e);
                }
            }
        }

        /**
         * Both callbacks run on the getter's own thread, not the UI thread.
         */
        interface AccountInfoResultListener
        {
            void onAccountInfo(final Account account);

            void onFail(final Throwable exception);
        }
    }

    /**
     * Downloads the shared layout definition over the cached file in the background. If the
     * controller screen is up, it reloads the current mode when the file is new or its CRC32
     * changed.
     */
    private void updatePribeRioGamepadUi()
    {
        Thread uiDownloadThread = new Thread()
        {
            @Override
            public void run()
            {
                Long beforeChecksum = null;
                try
                {
                    if (mUiFile.exists())
                    {
                        beforeChecksum = FileUtils.checksumCRC32(mUiFile);
                    }
                    FileUtils.copyURLToFile(new URL(PRIBERIO_UI_URL), mUiFile);
                    if (mUiMode == UI_MODES.CONTROLLER)
                    {
                        // Reloads when there was no file before or the checksum differs; an
                        // unchanged download leaves the screen alone.
                        if ((beforeChecksum == null) ||
                                (mUiFile.exists() && (FileUtils.checksumCRC32(mUiFile) != beforeChecksum)))
                        {
                            Log.i(TAG, "UI Upgrade file changed - reloading UI");
                            final byte mode = mLastControllerMode;
                            mLastControllerMode = -1; // Unset to force full reload
                            // showMode only posts a message, so the reload itself runs on the mode
                            // handler's thread rather than this one.
                            showMode(mode, 0);
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        };
        uiDownloadThread.setName("UI Definition Updater");
        uiDownloadThread.start();
    }

    /**
     * A delay of 0 sends FORCE_MODE, which ModeHandler applies even for the same mode. Any other
     * delay replaces a pending SET_MODE, so only the last request within the window counts:
     * requests for 4 then 5 within 200 ms leave only 5.
     */
    private void showMode(final byte mode, final int delay)
    {
        if (delay == 0)
        {
            mModeHandler.obtainMessage(ModeHandler.FORCE_MODE, mode, 0).sendToTarget();
        }
        else
        {
            mModeHandler.removeMessages(ModeHandler.SET_MODE);
            Message msg = mModeHandler.obtainMessage(ModeHandler.SET_MODE, mode, 0);
            mModeHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Runs on the mode handler's thread and does nothing when mode equals mLastControllerMode.
     * Mode 0 returns to the scanner, if the optional feature is supported. Any other mode rebuilds
     * the controller view from the custom skin, the cached shared definition or the embedded
     * default, tried in that order.
     */
    @UiThread
    private void showModeUi(byte mode)
    {
        if (mode != mLastControllerMode)
        {
            mLastControllerMode = mode;
            if (mode == 0)
            {
                if (OptionalFeatures.isOneScanSupported())
                {
                    setUiMode(UI_MODES.QR);
                }
            }
            else
            {
                // setUiMode only queues the switch to the controller page, so the layout below is
                // built before that page becomes visible.
                setUiMode(UI_MODES.CONTROLLER);
                mControllerSpinner.setVisibility(View.GONE);
                mControllerSpinner.clearAnimation();
                // Old widgets, a skin download spinner and any pending deferred inflate are all
                // discarded before the new layout is read.
                mUiController.removeAllViews();
                mPostReorientXpp = null; // drops an inflate of the removed views still waiting for the screen to turn

                // Add the corner decoration overlay
                final FrameLayout cornersOverlay = new FrameLayout(this);
                // The corner decoration is added first, so every widget is laid over it.
                cornersOverlay.setBackgroundResource(R.drawable.corners);
                cornersOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mUiController.addView(cornersOverlay);

                destroyWebViews();
                mAccelerometer.stopSensor();

                // Tilt starts off in each new layout; widgets that want it call addMotionListener,
                // which turns it back on.
                sTiltEnabled = 0;

                if (mode >= USER_MODE_BASE)
                {
                    if (mCustomSkinFile != null && mCustomSkinFile.canRead())
                    {
                        // Load custom mode from custom file
                        try
                        {
                            Log.d(TAG, "Loading custom UI definition from : " + mCustomSkinFile);
                            String definition = FileUtils.readFileToString(mCustomSkinFile, "UTF-8");
                            parseXml(definition, mode);
                            // parseXml's result is not checked: once the file can be read, no
                            // fallback is tried even if its content is rejected.
                            return;
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    Log.w(TAG, "Failed to load custom mode - falling back to mode " + DEFAULT_CONTROLLER_MODE);
                    // Custom modes exist only in the skin file, so a missing or unreadable skin
                    // loads DEFAULT_CONTROLLER_MODE from the shared definitions instead.
                    mode = DEFAULT_CONTROLLER_MODE;
                }
                if (mUiFile != null && mUiFile.canRead())
                {
                    try
                    {
                        Log.d(TAG, "Loading UI definition from : " + mUiFile);
                        String definition = FileUtils.readFileToString(mUiFile, "UTF-8");
                        parseXml(definition, mode);
                        return;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Last resort: the definition bundled as a raw resource.
                try
                {
                    // No cached PribeRio UI definition - try to fall back to
                    // the base UI definition included with the app.
                    Log.d(TAG, "Loading UI definition from embedded XML");
                    String definition = IOUtils.toString(getResources().openRawResource(R.raw.default_ui), "UTF-8");
                    parseXml(definition, mode);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "Failed to load UI mode " + mode + "!");
                }
            }
        }
    }

    /**
     * Clears history and cache, blanks and destroys every tracked web view, then forgets them. It
     * is called before each new controller layout replaces the old widgets.
     */
    private synchronized void destroyWebViews()
    {
        for (final Web web : mWebStack)
        {
            web.clearHistory();
            web.clearCache(true);
            web.loadUrl("about:blank");
            web.freeMemory();
            web.pauseTimers();
            web.destroy();
        }
        mWebStack.clear();
    }

    /**
     * Synchronously parses the given UI XML string and loads it into the designated UI
     * view.
     * @param definition    The definition to be parsed.
     * @param targetMode    The target mode to load from the definition.
     * @return              {@code true} if the mode was inflated or its inflation was
     *                      deferred waiting for an orientation change, {@code false}
     *                      if the definition was invalid or any other error occurred.
     */
    private boolean parseXml(final String definition, final byte targetMode)
    {
        boolean success = false;
        InputStream source = null;
        Log.i(TAG, "Searching for UI mode : " + Integer.toHexString(targetMode & 0xFF));
        // Namespace processing is switched off, so attributes are looked up with a null namespace
        // throughout.
        XmlPullParser xpp = Xml.newPullParser();
        try
        {
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            source = new ByteArrayInputStream(definition.getBytes(StandardCharsets.UTF_8));
            xpp.setInput(source, null);
            // The first event must open the root <ui> element. processXpp then reads its children
            // with its nesting count starting at 1.
            if (xpp.next() == XmlPullParser.START_TAG)
            {
                final String tag = xpp.getName();
                if("ui".equals(tag))
                {
                    // A true result means the parser was saved for after the rotation. The timeout
                    // is rescheduled so the inflate completes within DELAYED_INFLATE_TIMEOUT even
                    // if no configuration change arrives.
                    if (processXpp(targetMode, xpp, mUiController))
                    {
                        // Inflate paused for pending orientation change
                        Log.d(TAG, "UI inflate deferred for orientation change");
                        mUiHandler.removeCallbacks(mInflateTimeoutRunnable);
                        mUiHandler.postDelayed(mInflateTimeoutRunnable, DELAYED_INFLATE_TIMEOUT);
                    }
                    else
                    {
                        Log.d(TAG, "UI inflate complete");
                    }
                    success = true;
                }
                else
                {
                    Log.w(TAG, "<ui> was not the first tag");
                }
            }
            else
            {
                Log.w(TAG, "Opening tag not found or is invalid");
            }
        }
        catch (XmlPullParserException | NumberFormatException | IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Closing a ByteArrayInputStream has no effect; this only mirrors the stream's
            // ownership.
            IOUtils.closeQuietly(source);
        }
        return success;
    }

    /**
     * Applies any pending UI definition to the layout.
     */
    private synchronized void maybeContinueInflation()
    {
        // Resumes with targetMode null, so the saved parser continues inside the mode that was
        // already selected. Cancelling the timeout first means exactly one resume runs, whichever
        // of the configuration change or the timeout comes first.
        if (mPostReorientXpp != null)
        {
            Log.v(TAG,"Continuing pending inflation");
            mUiHandler.removeCallbacks(mInflateTimeoutRunnable);
            try
            {
                processXpp(null, mPostReorientXpp, mPostReorientParent);
                Log.d(TAG, "UI inflate complete");
            }
            catch (XmlPullParserException | NumberFormatException | IOException ex)
            {
                ex.printStackTrace();
                Log.w(TAG, "UI inflate failed!");
            }
            // Both fields are cleared even when inflation fails, so a second trigger finds nothing
            // to do.
            mPostReorientXpp = null;
            mPostReorientParent = null;
        }
        else
        {
            Log.v(TAG,"No pending inflation");
        }
    }

    /**
     * The platform calls this only for changes the activity declares it handles; when it runs, it
     * finishes any deferred inflate.
     */
    @Override
    public synchronized void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "Configuration changed - checking for pending layout");
        maybeContinueInflation();
    }

    /**
     * Recursively processes an XML pull parser beginning from the current
     * element until the closing tag for the current element is found.
     *
     * @param targetMode    The mode to find in the layout definition file.
     *                      If non-null this method will attempt to find
     *                      the mode during inflate and will skip ahead to
     *                      that point if the mode is found.
     * @param xpp   The XML Pull Parser from which the layout is to be read.
     * @param parent The viewgroup being populated.
     * @return      {@code true} if the inflate is halted pending an orientation
     *              change. {@code false} if the inflate completed normally.
     * @throws IOException
     * @throws XmlPullParserException
     * @throws NumberFormatException
     */
    private boolean processXpp(final Byte targetMode, final XmlPullParser xpp, final ViewGroup parent)
            throws IOException, XmlPullParserException, NumberFormatException
    {
        // nesting counts open elements, starting at 1 for the parent's own start tag that the
        // caller has already read; the method returns when the matching end tag brings it back to
        // 0. For a container holding <space/>: the space start makes 2, its end 1, and the
        // container's end 0, which returns.
        int nesting = 1;
        int eventType = xpp.next();
        String tag = xpp.getName();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                nesting++;
                // Every start tag, including mode and skipped tags, gets a fresh generated id
                // recorded under its id attribute.
                final int generatedId = allocateId(xpp.getAttributeValue(null, "id"));
                switch (tag)
                {
                    case "mode":
                        if (targetMode == null)
                        {
                            // A mode has already been selected - further mode declarations are ignored.
                            Log.w(TAG, "Discarding <mode> tag while mode is already selected!");
                            // skipXpp reads through this element's end tag, so the count added
                            // above is taken back here rather than by an END_TAG event.
                            skipXpp(xpp);
                            nesting--;
                            break;
                        }

                        // Only the requested mode is inflated
                        final byte mode = Byte.valueOf(xpp.getAttributeValue(null, "mode"));
                        if (targetMode != mode)
                        {
                            // This is a mode the user doesn't want, skip it.
                            skipXpp(xpp);
                            nesting--;
                            break;
                        }
                        // The skin debug and volume flags are global and come from the selected
                        // mode. A debug attribute being present turns debug drawing on, and a
                        // novolume attribute being present turns volume interception off.
                        sSkinDebugMode = xpp.getAttributeValue(null, "debug") != null;
                        if (sSkinDebugMode)
                        {
                            Log.v(TAG, "Located desired mode [DEBUG MODE]");
                        }
                        else
                        {
                            Log.v(TAG, "Located desired mode");
                        }
                        sInterceptVolume = xpp.getAttributeValue(null, "novolume") == null;
                        final String orientation = xpp.getAttributeValue(null, "orientation");
                        // The default orientation is reverse landscape. An orientation value
                        // starting with V in any case, such as vertical, selects portrait.
                        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        if (orientation != null)
                        {
                            if (orientation.toUpperCase(Locale.US).startsWith("V"))
                            {
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            }
                        }
                        final int currentOrientation = getRequestedOrientation();
                        // If the screen must turn, the parser and parent are saved and the inflate
                        // stops so the widgets are created for the new orientation. Setup pages
                        // force portrait, so a landscape mode reached straight from setup defers
                        // until the rotation.
                        if (requestedOrientation != currentOrientation)
                        {
                            Log.v(TAG, "Changing display orientation : " + currentOrientation + " -> " + requestedOrientation);
                            mPostReorientXpp = xpp;
                            mPostReorientParent = parent;
                            setRequestedOrientation(requestedOrientation);
                            return true;
                        }
                        // Same orientation: the mode's children are inflated at once. targetMode
                        // null makes any nested mode tag be skipped. Returning here means nothing
                        // after this mode's end tag is ever read.
                        return processXpp(null, xpp, parent);
                    case "container":
                        // Containers recurse: the nested call reads the children up to the
                        // container's end tag, so the count is taken back here. The nested call's
                        // return value is not used.
                        final DebugPercentRelativeLayout container = new DebugPercentRelativeLayout(this);
                        if (generatedId != View.NO_ID)
                        {
                            container.setId(generatedId);
                        }
                        // Containers, spaces and web views take their size and position from
                        // getLayoutParams here.
                        final PercentRelativeLayout.LayoutParams containerParams = getLayoutParams(xpp);
                        container.setLayoutParams(containerParams);
                        parent.addView(container);
                        processXpp(targetMode, xpp, container);
                        nesting--;
                        break;
                    case "gameButton":
                        // Input widgets receive the static client so they can send events
                        // themselves, along with the parser positioned on their tag.
                        final GamepadButton gamepadButton = new GamepadButton(this, sSoftClient, xpp);
                        if (generatedId != View.NO_ID)
                        {
                            gamepadButton.setId(generatedId);
                        }
                        parent.addView(gamepadButton);
                        break;
                    case "textButton":
                        final TextButton textButton = new TextButton(this, sSoftClient, xpp);
                        if (generatedId != View.NO_ID)
                        {
                            textButton.setId(generatedId);
                        }
                        parent.addView(textButton);
                        break;
                    case "graphicButton":
                        final GraphicButton graphicButton = new GraphicButton(this, sSoftClient, xpp);
                        if (generatedId != View.NO_ID)
                        {
                            graphicButton.setId(generatedId);
                        }
                        parent.addView(graphicButton);
                        break;
                    case "graphic":
                        final Graphic graphic = new Graphic(this, xpp);
                        if (generatedId != View.NO_ID)
                        {
                            graphic.setId(generatedId);
                        }
                        parent.addView(graphic);
                        break;
                    case "dpad":
                        final Dpad dpad = new Dpad(this, sSoftClient, xpp);
                        if (generatedId != View.NO_ID)
                        {
                            dpad.setId(generatedId);
                        }
                        parent.addView(dpad);
                        break;
                    case "tvdpad":
                        final TvDpad tvDpad = new TvDpad(this, sSoftClient, xpp);
                        if (generatedId != View.NO_ID)
                        {
                            tvDpad.setId(generatedId);
                        }
                        parent.addView(tvDpad);
                        break;
                    case "volume":
                        final VolumeCtrl volume = new VolumeCtrl(this, sSoftClient, xpp);
                        if (generatedId != View.NO_ID)
                        {
                            volume.setId(generatedId);
                        }
                        parent.addView(volume);
                        break;
                    case "analog":
                        final Thumbstick thumbstick = new Thumbstick(this, sSoftClient, xpp);
                        if (generatedId != View.NO_ID)
                        {
                            thumbstick.setId(generatedId);
                        }
                        parent.addView(thumbstick);
                        break;
                    case "trigger":
                        final Trigger trigger = new Trigger(this, sSoftClient, xpp);
                        if (generatedId != View.NO_ID)
                        {
                            trigger.setId(generatedId);
                        }
                        parent.addView(trigger);
                        break;
                    case "space":
                        // A space draws nothing; it holds a size and position that other elements
                        // can refer to in relative rules.
                        final Space space = new Space(this);
                        final PercentRelativeLayout.LayoutParams layoutParams = getLayoutParams(xpp);
                        space.setLayoutParams(layoutParams);

                        if (generatedId != View.NO_ID)
                        {
                            space.setId(generatedId);
                        }
                        parent.addView(space);
                        break;
                    case "web":
                        final Web web = new Web(this, sSoftClient, xpp);
                        // Web widgets are also recorded in mWebStack for later teardown.
                        mWebStack.add(web);
                        web.setLayoutParams(getLayoutParams(xpp));
                        if (generatedId != View.NO_ID)
                        {
                            web.setId(generatedId);
                        }
                        parent.addView(web);
                        break;
                    default:
                        // Unknown tags are skipped here. This allows the loader to be forward compatible with advanced features.
                        skipXpp(xpp);
                        nesting--;
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                // End tags of leaf widgets return the count to its previous level; the parent's
                // own end tag brings it to 0.
                nesting--;
                if (nesting == 0)
                {
                    return false;
                }
            }
            eventType = xpp.next();
            tag = xpp.getName();
        }
        // Running out of document before the parent closes also counts as a normal finish.
        return false;
    }

    /**
     * Always generates a new id, even without an id attribute; such elements are stored under the
     * null key, which HashMap allows.
     */
    private int allocateId(final String idAttr)
    {
        int realId = View.generateViewId();
        sViewIdMap.put(idAttr, realId);
        return realId;
    }

    /**
     * Returns View.NO_ID for names not yet allocated, so a rule can only name an element that
     * appears earlier in the definition or is left over from an earlier load.
     */
    private static int getViewIdFor(final String idAttr)
    {
        int rval = View.NO_ID;
        final Integer roRval = sViewIdMap.get(idAttr);
        if (roRval != null)
        {
            rval = roRval;
        }
        return rval;
    }

    /**
     * A value with % is divided by 100, so 25% gives 0.25. A bare number is taken as a fraction
     * already, so 0.25 stays 0.25. Unparseable text logs a warning and gives the default.
     */
    @Nullable
    @Contract("_,!null->!null; null,null->null")
    private static Float getPercentAttrib(final String value, final Float defaultValue)
    {
        Float result = defaultValue;
        if (value != null)
        {
            try
            {
                if (value.contains("%"))
                {
                    result = Float.valueOf(value.replace("%", "")) / 100.0f;
                }
                else
                {
                    result = Float.valueOf(value);
                }
            }
            catch (final NumberFormatException ex)
            {
                Log.w(TAG, "Invalid attribute value '" + value + "' during layout load");
            }
        }
        return result;
    }

    /**
     * Accepts a ratio such as 16:9, about 1.78, or a plain number. Negatives are clamped to 0. A
     * colon form that does not split into exactly two parts returns the default.
     */
    @Nullable
    @Contract("_,!null->!null; null,null->null")
    private static Float getAspectAttrib(final String value, final Float defaultValue)
    {
        Float result = defaultValue;
        if (value != null)
        {
            try
            {
                float parsedResult;
                if (value.contains(":"))
                {
                    String[] sides = value.split(":");
                    if (sides.length != 2)
                    {
                        Log.w(TAG, "Invalid aspect '" + value + "' during layout load");
                        return result;
                    }
                    parsedResult = Float.valueOf(sides[0]) / Float.valueOf(sides[1]);
                }
                else
                {
                    parsedResult = Float.valueOf(value);
                }
                if (parsedResult < 0)
                {
                    parsedResult = 0;
                }
                result = parsedResult;
            }
            catch (NumberFormatException e)
            {
                Log.w(TAG, "Invalid attribute value '" + value + "' during layout load");
            }
        }
        return result;
    }

    /**
     * Builds percent-based relative layout parameters from the current tag's attributes, matching
     * names in any case. The base width and height are 0, and the percent fields set here supply
     * the real size; unknown attribute names are skipped.
     */
    @SuppressLint("RtlHardcoded")
    public static PercentRelativeLayout.LayoutParams getLayoutParams(final XmlPullParser xpp)
    {
        final PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(0, 0);
        final PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
        for (int i=0; i<xpp.getAttributeCount(); i++)
        {
            final String attribName = xpp.getAttributeName(i);
            final String attribValue = xpp.getAttributeValue(i);
            switch (attribName.toUpperCase(Locale.US))
            {
                case "WIDTH":
                    percentLayoutInfo.widthPercent = getPercentAttrib(attribValue, 0f);
                    break;
                case "HEIGHT":
                    percentLayoutInfo.heightPercent = getPercentAttrib(attribValue, 0f);
                    break;
                case "ASPECT":
                    percentLayoutInfo.aspectRatio = getAspectAttrib(attribValue, 0f);
                    break;
                case "MARGIN-LEFT":
                    percentLayoutInfo.leftMarginPercent = getPercentAttrib(attribValue, 0f);
                    break;
                case "MARGIN-RIGHT":
                    percentLayoutInfo.rightMarginPercent = getPercentAttrib(attribValue, 0f);
                    break;
                case "MARGIN-TOP":
                    percentLayoutInfo.topMarginPercent = getPercentAttrib(attribValue, 0f);
                    break;
                case "MARGIN-BOTTOM":
                    percentLayoutInfo.bottomMarginPercent = getPercentAttrib(attribValue, 0f);
                    break;
                case "MARGIN":
                    // MARGIN sets all four sides. Attributes are applied in document order, so a
                    // side-specific margin after it overrides that side and one before it is
                    // overwritten.
                    final float margin = getPercentAttrib(attribValue, 0f);
                    percentLayoutInfo.leftMarginPercent = margin;
                    percentLayoutInfo.rightMarginPercent = margin;
                    percentLayoutInfo.topMarginPercent = margin;
                    percentLayoutInfo.bottomMarginPercent = margin;
                    break;
                case "ALIGN-PARENT":
                    // Several alignments can be combined with |, such as top|center_horizontal, in
                    // any case; unknown words are ignored.
                    final String[] alignments = attribValue.toUpperCase(Locale.US).split("\\|");
                    for (final String alignment : alignments)
                    {
                        switch (alignment)
                        {
                            case "TOP":
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                break;
                            case "BOTTOM":
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                break;
                            case "LEFT":
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                break;
                            case "RIGHT":
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                break;
                            case "CENTER_HORIZONTAL":
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                break;
                            case "CENTER_VERTICAL":
                                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                break;
                            case "CENTER":
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                break;
                        }
                    }
                    break;
                case "LEFT-OF":
                    // Relative rules need the partner's id from sViewIdMap; a name not seen yet is
                    // logged and the rule is dropped.
                    final int leftOfId = getViewIdFor(attribValue);
                    if (leftOfId != View.NO_ID)
                    {
                        layoutParams.addRule(RelativeLayout.LEFT_OF, leftOfId);
                    }
                    else
                    {
                        Log.w(TAG, "Failed to find relationship partner '" + attribValue + "'");
                    }
                    break;
                case "RIGHT-OF":
                    final int rightOfId = getViewIdFor(attribValue);
                    if (rightOfId != View.NO_ID)
                    {
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, rightOfId);
                    }
                    else
                    {
                        Log.w(TAG, "Failed to find relationship partner '" + attribValue + "'");
                    }
                    break;
                case "ABOVE":
                    // Unlike left-of and right-of, a missing partner here is dropped without a
                    // log.
                    final int aboveId = getViewIdFor(attribValue);
                    if (aboveId != View.NO_ID)
                    {
                        layoutParams.addRule(RelativeLayout.ABOVE, aboveId);
                    }
                    break;
                case "BELOW":
                    final int belowId = getViewIdFor(attribValue);
                    if (belowId != View.NO_ID)
                    {
                        layoutParams.addRule(RelativeLayout.BELOW, belowId);
                    }
                    break;
            }
        }
        return layoutParams;
    }

    /**
     * Must start on a START_TAG. It advances by counting nested start and end tags and stops on
     * the matching END_TAG. For <a><b/></a> the depth goes 1, 2, 1, 0.
     */
    private static void skipXpp(final XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        // Any other position is a calling error and throws IllegalStateException.
        if (xpp.getEventType() != XmlPullParser.START_TAG)
        {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0)
        {
            switch (xpp.next())
            {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Only the keyboard request is handled. When the text entry activity returns
     * RESULT_FIRST_USER, the stored keyboard hash is cleared so the host's next show request
     * reopens it instead of being taken as unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        switch (requestCode)
        {
            case KBD_REQUEST_CODE:
                if (resultCode == RESULT_FIRST_USER)
                {
                    Log.v(TAG, "Keyboard manually closed");
                    mCompanionAppEventListener.mLastKeyboardModeHash = null;
                }
            // The keyboard case falls through into default, which only breaks.
            default:
                break;
        }
    }

    /**
     * Returns the SSID in WifiInfo's form, quoted for UTF-8 names, or null when Wi-Fi is off,
     * there is no connection info, or no IP has been assigned yet.
     */
    @Nullable
    private String getCurrentSsid()
    {
        String currentSsid = null;
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
        {
            WifiInfo connection = wm.getConnectionInfo();
            if (connection != null)
            {
                if (connection.getIpAddress() != 0)
                {
                    currentSsid = connection.getSSID();
                }
            }
        }
        return currentSsid;
    }

    /**
     * Records the required network and device, then rebuilds the welcome text on the UI thread.
     * displaySetupWelcomeScreen uses them either to explain which network to join or, once the
     * phone is on it, to connect.
     */
    @UiThread
    private void displayWrongSsidScreen(final String deviceId, final String correctSsid)
    {
        mWrongSsid = correctSsid;
        mWrongSsidId = deviceId;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displaySetupWelcomeScreen();
            }
        });
    }

    /**
     * Used by the device list's add entry. The texts set after the mode change replace those
     * written by displaySetupWelcomeScreen, and mWelcomeToQr is set afterwards because
     * setUiModeOnUI clears it.
     */
    private void displayAddInstructions()
    {
        setUiModeOnUI(UI_MODES.WELCOME);
        mWelcomeToQr = true;
        mTxtErrorMessage.setText(getString(R.string.welcome_add_instructions));
        mBtnMain.setEnabled(true);
        mBtnMain.setText(R.string.btn_continue);
        mTxtErrorCode.setText(getErrorCode(ERRORCODE.X004_ADD_INSTRUCTIONS));
    }

    /**
     * Builds the welcome text from the Wi-Fi state. Wi-Fi off, no connection info, or no IP
     * disables the button and re-posts WELCOME a second later, so the page keeps polling until the
     * network works. With a network, a pending wrong-SSID target is either explained or, when
     * matched, connected; otherwise the standby text names the current network.
     */
    private void displaySetupWelcomeScreen()
    {
        String errorText = "";
        mTxtErrorMessage.setText(errorText);
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if(wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
        {
            errorText = getResources().getString(R.string.welcome_turn_wifi_on);
            mTxtErrorMessage.setText(errorText);
            mBtnMain.setEnabled(false);
            // Re-sending WELCOME works because setUiModeOnUI re-runs that mode even when it is
            // already showing.
            mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(0,UI_MODES.WELCOME), 1000);
        }
        else
        {
            WifiInfo connection = wm.getConnectionInfo();
            if (connection == null)
            {
                errorText = getResources().getString(R.string.welcome_connect_wifi);
                mTxtErrorMessage.setText(errorText);
                mBtnMain.setEnabled(false);
                mTxtErrorCode.setText(getErrorCode(ERRORCODE.X001_NO_NETWORK));
                mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(0,UI_MODES.WELCOME), 1000);
            }
            else
            {
                int ipAddress = connection.getIpAddress();
                if(ipAddress == 0)
                {
                    errorText = getResources().getString(R.string.welcome_connect_wifi);
                    mTxtErrorMessage.setText(errorText);
                    mBtnMain.setEnabled(false);
                    mTxtErrorCode.setText(getErrorCode(ERRORCODE.X002_NO_IP));
                    mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(0, UI_MODES.WELCOME), 1000);
                }
                else
                {
                    mTargetSsid = connection.getSSID();
                    if(mWrongSsid != null)
                    {
                        // mWrongSsid is in the same quoted form as getSSID, so the comparison is
                        // like for like.
                        if(!mWrongSsid.equals(mTargetSsid))
                        {
                            errorText = getString(R.string.welcome_wrong_ssid,
                                    new Object[]{mWrongSsidId, mWrongSsid});
                            mTxtErrorMessage.setText(errorText);
                            mBtnMain.setEnabled(false);
                            mTxtErrorCode.setText(getErrorCode(ERRORCODE.X003_WRONG_NETWORK));
                        }
                        else
                        {
                            // The phone has reached the required network, so the saved device with
                            // that id is reconnected; an id with no saved record only logs.
                            mDeviceManager.connectForId(mWrongSsidId);
                        }
                    }
                    else
                    {
                        errorText = getString(R.string.welcome_standby, new Object[]{mTargetSsid});
                        mTxtErrorMessage.setText(errorText);
                        mBtnMain.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Returns to the saved mode and orientation and reports true, or reports false when there is
     * nothing to return to. A saved controller page counts as nothing once mId is null, because
     * disconnect cleared the target. The saved mode is kept, so repeated calls return to the same
     * place.
     */
    private boolean setPreviousUiMode()
    {
        final boolean rval;
        if (mPreviousUiMode != null &&
                !((mPreviousUiMode == UI_MODES.CONTROLLER) && (mId == null)))
        {
            if (mPreviousUiOrientation != getRequestedOrientation())
            {
                setRequestedOrientation(mPreviousUiOrientation);
            }
            // Block unconditional backstack preservation so we don't endup with a stack full of the controller UI.
            setUiMode(mPreviousUiMode, false);
            rval = true;
        }
        else
        {
            rval = false;
        }
        return rval;
    }

    /**
     * Short form that never records the current mode as the previous one.
     */
    private void setUiMode(final UI_MODES uiMode)
    {
        setUiMode(uiMode, false);
    }
    /**
     * Can be called from any thread, because it posts the mode to mUiHandler and setUiModeOnUI
     * applies it there. The check against mUiMode sees only modes already applied, not queued
     * ones, so duplicates can be posted; setUiModeOnUI drops them except for WELCOME. With
     * preservation on, the current mode and orientation are saved first for setPreviousUiMode.
     */
    private void setUiMode(final UI_MODES uiMode, final boolean allowPreviousPreservation)
    {
        if (uiMode != null && mUiMode != uiMode)
        {
            if (allowPreviousPreservation)
            {
                mPreviousUiMode = mUiMode;
                mPreviousUiOrientation = getRequestedOrientation();
            }
            mUiHandler.obtainMessage(0, uiMode).sendToTarget();
        }
    }

    /**
     * Applies a screen mode. It records the mode for crash reports and resets per-page state: the
     * welcome opt-out, the scanner pause, the soft input mode, the error code, the drawer items
     * and the spinner. It then either shows the controller root or forces portrait and sets up one
     * setup page.
     */
    @UiThread
    private void setUiModeOnUI(final UI_MODES uiMode)
    {
        Crashlytics.setString("UiMode", uiMode.toString());
        if (uiMode != mUiMode || uiMode == UI_MODES.WELCOME) // Welcome mode is designed to re-run immediately.
        {
            mUiMode = uiMode;
            // Reset welcome behaviour always. Welcome page opt-out must be explicit.
            mWelcomeToQr = false;

            // Pause barcode detection if no longer scanning for codes, but don't
            // pause if we simply weren't previously shown.
            if(uiMode != UI_MODES.QR && !mBarcodePaused)
            {
                mBarcodeView.pause();
                mBarcodePaused = true;
            }

            // Only the account password page pans for the soft keyboard; every other page keeps
            // its layout fixed.
            if (mUiMode == UI_MODES.ACCOUNT_PASSWORD)
            {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            else
            {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }

            // The error code line is cleared on every change; the failure pages below set it again
            // from mLastErrorCode.
            mTxtErrorCode.setText(null);

            // Drawer entries for the current page are disabled so the page cannot be reopened from
            // the menu. The indexes are positions in DrawerManager's list.
            mDrawerManager.setItemEnabled(DrawerManager.MENU_ITEM_IDS.QR, mUiMode != UI_MODES.QR);
            mDrawerManager.setItemEnabled(DrawerManager.MENU_ITEM_IDS.MANAGE, mUiMode != UI_MODES.MANAGE_CONSOLES);

            // The spinner loses both its animation and any tick or cross before each page decides
            // what it shows.
            mImgSpinnerIcon.clearAnimation();
            mImgSpinnerIcon.clear();

            if (mUiMode == UI_MODES.CONTROLLER)
            {
                mUiController.setVisibility(View.VISIBLE);
                mUiSetup.setVisibility(View.GONE);
            }
            else
            {
                // All setup pages are portrait; on the controller page the orientation comes from
                // the layout's mode tag instead.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mUiSetup.setVisibility(View.VISIBLE);
                mUiController.setVisibility(View.GONE);
                switch (mUiMode)
                {
                    case QR:
                        setVisibileLayout(mLayoutQr);
                        mTxtTitle.setText(R.string.title_scan_code);
                        if (mBarcodePaused)
                        {
                            mBarcodeView.resume();
                            mBarcodePaused = false;
                        }
                        // Continuous decoding is re-armed every time the scanner page is shown.
                        // The Cancel button appears only when there is a previous mode to return
                        // to.
                        mBarcodeView.decodeContinuous(mBarcodeCallback);
                        if (mPreviousUiMode != null)
                        {
                            mBtnMain.setText(R.string.btn_cancel);
                            mBtnMain.setVisibility(View.VISIBLE);
                            mBtnMain.setEnabled(true);
                        }
                        else
                        {
                            mBtnMain.setVisibility(View.GONE);
                            mBtnMain.setEnabled(true);
                        }
                        break;
                    case WELCOME:
                        setVisibileLayout(mLayoutError);
                        mTxtTitle.setText(R.string.title_welcome);
                        displaySetupWelcomeScreen();
                        mBtnMain.setText(R.string.btn_continue);
                        mBtnMain.setVisibility(View.VISIBLE);
                        break;
                    case ACCOUNT_WORKING:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_working);
                        mTxtSearchText.setText(getString(R.string.account_working));
                        mTxtSearchText2.setText(null);
                        mImgWorkingIcon.setImageResource(R.drawable.icon_television);
                        mImgSpinnerIcon.startAnimation(mRotateAnimation);
                        mBtnMain.setText(R.string.btn_cancel);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        hideLocalKeyboard(mBtnMain);
                        break;
                    case ACCOUNT_INCORRECT_PIN:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_wrong_pin);
                        mTxtSearchText.setText(getString(R.string.account_incorrect_pin));
                        mTxtErrorCode.setText(getErrorCode(mLastErrorCode));
                        mImgWorkingIcon.setImageResource(R.drawable.icon_password);
                        mImgSpinnerIcon.drawCross();
                        mBtnMain.setText(R.string.btn_retry);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        hideLocalKeyboard(mBtnMain);
                        break;
                    case ACCOUNT_FAILED:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_account);
                        mTxtSearchText.setText(getString(R.string.account_connect_failed));
                        mTxtErrorCode.setText(getErrorCode(mLastErrorCode));
                        mImgWorkingIcon.setImageResource(R.drawable.icon_television);
                        mImgSpinnerIcon.drawCross();
                        mBtnMain.setText(R.string.btn_retry);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        hideLocalKeyboard(mBtnMain);
                        break;
                    case ACCOUNT_INCORRECT_PASSWORD:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_wrong_password);
                        mTxtSearchText.setText(getString(R.string.account_connect_failed));
                        mTxtErrorCode.setText(getErrorCode(mLastErrorCode));
                        mImgWorkingIcon.setImageResource(R.drawable.icon_television);
                        mImgSpinnerIcon.drawCross();
                        mBtnMain.setText(R.string.btn_retry);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        hideLocalKeyboard(mBtnMain);
                        break;
                    case SEARCHING:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_searching);
                        // The searching, connecting and connected texts insert the target id from
                        // mId.
                        mTxtSearchText.setText(getString(R.string.searching, new Object[]{mId}));
                        mTxtSearchText2.setText(null);
                        mImgWorkingIcon.setImageResource(R.drawable.icon_magnifyingglass);
                        mImgSpinnerIcon.startAnimation(mRotateAnimation);
                        mBtnMain.setText(R.string.btn_cancel);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        hideLocalKeyboard(mBtnMain);
                        break;
                    case CONNECTING:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_connecting);
                        mTxtSearchText.setText(getString(R.string.connecting, new Object[]{mId}));
                        mTxtSearchText2.setText(null);
                        mImgWorkingIcon.setImageResource(R.drawable.icon_television);
                        mImgSpinnerIcon.startAnimation(mRotateAnimation);
                        mBtnMain.setText(R.string.btn_cancel);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        break;
                    case SEARCH_FAILED:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_not_found);
                        mTxtSearchText.setText(getString(R.string.help_to_connect));
                        // The help text names mSsid, the network the phone should join, and the
                        // main button then opens the system Wi-Fi settings.
                        mTxtSearchText2.setText(getString(R.string.use_settings_to_connect, new Object[]{mSsid}));
                        mTxtErrorCode.setText(getErrorCode(mLastErrorCode));
                        mImgWorkingIcon.setImageResource(R.drawable.icon_magnifyingglass);
                        mImgSpinnerIcon.drawCross();
                        mBtnMain.setText(R.string.btn_continue);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        break;
                    case RECONNECT_FAILED:
                    case CONNECT_FAILED:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_not_found);
                        mTxtSearchText.setText(getString(R.string.not_connected, new Object[]{mId}));
                        mTxtSearchText2.setText(R.string.not_found_2);
                        mTxtErrorCode.setText(getErrorCode(mLastErrorCode));
                        mImgWorkingIcon.setImageResource(R.drawable.icon_television);
                        mImgSpinnerIcon.drawCross();
                        mBtnMain.setText(R.string.btn_retry);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        break;
                    case CONNECT_DEAUTH:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_deauth);
                        mTxtSearchText.setText(getString(R.string.connection_deauth));
                        mTxtSearchText2.setText(getString(R.string.connection_deauth_2));
                        mTxtErrorCode.setText(getErrorCode(mLastErrorCode));
                        mImgWorkingIcon.setImageResource(R.drawable.icon_television);
                        mImgSpinnerIcon.drawCross();
                        mBtnMain.setText(R.string.btn_continue);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        break;
                    case CONNECT_LOST:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_lost);
                        mTxtSearchText.setText(getString(R.string.lost_connection, new Object[]{mId}));
                        mTxtSearchText2.setText(R.string.not_found_2);
                        mTxtErrorCode.setText(getErrorCode(mLastErrorCode));
                        mImgWorkingIcon.setImageResource(R.drawable.icon_television);
                        mImgSpinnerIcon.drawCross();
                        mBtnMain.setText(R.string.btn_retry);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        break;
                    case CONNECTED:
                        setVisibileLayout(mLayoutSearching);
                        mTxtTitle.setText(R.string.title_connected);
                        mTxtSearchText.setText(getString(R.string.connected, new Object[]{mId}));
                        mTxtSearchText2.setText(null);
                        mImgWorkingIcon.setImageResource(R.drawable.icon_television);
                        mImgSpinnerIcon.drawTick();
                        mBtnMain.setVisibility(View.INVISIBLE);
                        mBtnMain.setEnabled(false);
                        // After setup confirmation the page shows a tick for three seconds, then
                        // connects the controller client using the address and port set by
                        // onConfirmOk.
                        Timer timer = new Timer();
                        TimerTask delayedThread = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                connectCompaionApp(mIpAddress, mPort, mEntropy, false);
                            }
                        };
                        timer.schedule(delayedThread, 3000);
                        break;
                    case PASSWORD:
                        setVisibileLayout(mLayoutPassword);
                        mTxtTitle.setText(R.string.title_password);
                        mTxtPassword.setText(getString(R.string.password,new Object[]{mTargetSsid}));
                        mBtnMain.setText(R.string.btn_continue);
                        mBtnMain.setVisibility(View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        mTxtPasswordError.setVisibility(View.INVISIBLE);
                        break;
                    case MANAGE_CONSOLES:
                        setVisibileLayout(mLayoutManage);
                        mTxtTitle.setText(R.string.title_manage);
                        mBtnMain.setText(R.string.btn_cancel);
                        // With no previous mode there is nothing to cancel back to, so the button
                        // stays invisible but keeps its space.
                        mBtnMain.setVisibility(mPreviousUiMode == null ? View.INVISIBLE : View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        break;
                    case SETTINGS:
                        setVisibileLayout(mLayoutSettings);
                        mTxtTitle.setText(R.string.title_settings);
                        mBtnMain.setText(R.string.btn_cancel);
                        mBtnMain.setVisibility(mPreviousUiMode == null ? View.INVISIBLE : View.VISIBLE);
                        mBtnMain.setEnabled(true);
                        break;
                    case ACCOUNT_GET:
                        // Shows the working page at once, then after one second asks the host for
                        // its account id. onAccountIdReceived continues to ACCOUNT_PASSWORD only
                        // if the page is still ACCOUNT_WORKING. With no client the flow fails with
                        // X401.
                        setUiMode(UI_MODES.ACCOUNT_WORKING);
                        if (sSoftClient != null)
                        {
                            Handler handler = new Handler();
                            final Runnable requestRunnable = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    sSoftClient.requestAccountId();
                                }
                            };
                            handler.postDelayed(requestRunnable, 1000);
                        }
                        else
                        {
                            mLastErrorCode = ERRORCODE.X401_ACCOUNT_NOCLIENT;
                            setUiMode(UI_MODES.ACCOUNT_FAILED);
                        }
                        break;
                    case ACCOUNT_PASSWORD:
                        // The registration check answers asynchronously. The password page is
                        // shown unless the feature is registered, the account is the same one and
                        // PIN tries remain; in that case only the PIN is asked.
                        final OneScanRegisteredListener onRegisteredListener = new OneScanRegisteredListener()
                        {
                            @Override
                            public void onIsRegisterCompleted(final boolean onescanRegistered)
                            {
                                if (!onescanRegistered || !mIsSameAccount || getFailCount() <= 0)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            setVisibileLayout(mLayoutAccountPassword);
                                            mTxtTitle.setText(R.string.title_account);
                                            mEditTextAccountPassword.setText("");
                                            mEditTextAccountPassword.addTextChangedListener(new TextWatcher()
                                            {
                                                @Override
                                                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
                                                {
                                                }

                                                @Override
                                                public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
                                                {
                                                    // Continue is enabled only while the password field
                                                    // holds text; the page opens with it disabled.
                                                    mBtnMain.setEnabled(mEditTextAccountPassword.getText().length() > 0);
                                                }

                                                @Override
                                                public void afterTextChanged(final Editable s)
                                                {
                                                }
                                            });
                                            mEditTextAccountPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                            mEditTextAccountPassword.setOnEditorActionListener(mMainButtonClickListener);
                                            mBtnMain.setText(R.string.btn_continue);
                                            mBtnMain.setVisibility(View.VISIBLE);
                                            mBtnMain.setEnabled(false);
                                            mTxtForgotPassword.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(final View v)
                                                {
                                                    String sever = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SERVER);
                                                    String accountId = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_ID);
                                                    showForgotPasswordSite(sever, accountId);
                                                }
                                            });
                                            // A stored secret means registration happened before,
                                            // so the explainer switches to the login-failed
                                            // wording.
                                            final String secret = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SECRET);
                                            if(secret != null)
                                            {
                                                final TextView txtExplainer = (TextView) findViewById(R.id.txt_account_password_details);
                                                txtExplainer.setText(R.string.account_login_failed_description);
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    // Already registered for the same account with PIN tries left - only the PIN is needed
                                    setUiMode(UI_MODES.ACCOUNT_VALIDATE_PIN);
                                }
                            }
                        };
                        OptionalFeatures.isRegistered(this, onRegisteredListener);
                        break;
                    case ACCOUNT_VALIDATE_PIN:
                        setVisibileLayout(mLayoutAccountAuthenticate);
                        mTxtTitle.setText(R.string.title_authenticate);
                        mEditTextAccountPin.setText("");
                        // The PIN field takes focus and the soft keyboard is forced open so the
                        // user can type straight away.
                        mEditTextAccountPin.requestFocus();
                        mEditTextAccountPin.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        mEditTextAccountPin.setOnEditorActionListener(mMainButtonClickListener);
                        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        input.showSoftInput(mEditTextAccountPin, InputMethodManager.SHOW_FORCED);
                        mBtnMain.setText(R.string.btn_continue);
                        mBtnMain.setEnabled(true);
                        mBtnMain.setVisibility(View.VISIBLE);
                        // With the start count of 6 and threshold of 5, the warning stays blank at
                        // 6 and 5 and first shows when 4 tries remain.
                        int failCount = getFailCount();
                        if (failCount < FAIL_COUNT_SHOW_THRESHOLD)
                        {
                            // TextView should be blank at the first time(failCount equivalent FAIL_COUNT_START).
                            mTxtPinCountWarning.setText(getString(R.string.pin_count_warning, failCount));
                        }
                        else
                        {
                            mTxtPinCountWarning.setText("");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Tries left before the stored password hash is discarded.
     */
    private void setFailCount(final int failCount)
    {
        writeSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_PIN_WARN_COUNT, failCount);
    }

    /**
     * Gives FAIL_COUNT_START when no count has been written yet.
     */
    private int getFailCount()
    {
        return getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_PIN_WARN_COUNT, FAIL_COUNT_START);
    }

    /**
     * Closes the soft keyboard, using the main button's window token to identify the window.
     */
    private void hideLocalKeyboard(Button btnMain)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btnMain.getWindowToken(), 0);
    }

    /**
     * Formats as 0x followed by at least three upper-case hex digits: 0x402 gives 0x402 and 1
     * gives 0x001.
     */
    private String getErrorCode(int code)
    {
        return String.format("0x%03X", code);
    }

    /**
     * Opens the browser on the password reset page with the server and account id URL-encoded as
     * query parameters. URLEncoder.encode rejects null, so both values must be stored.
     */
    private void showForgotPasswordSite(String server, String UID) {
        try
        {
            String link = "https://portal.example/forgot-password?server=" + URLEncoder.encode(server, "UTF-8") + "&uid=" + URLEncoder.encode(UID, "UTF-8");
            final Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(launchBrowserIntent);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Codes shown under setup pages through getErrorCode. The leading hex digit marks the stage
     * that set them: 0 network, 1 ping, 2 config, 3 confirm, 4 account.
     */
    private final class ERRORCODE
    {
        static final int X001_NO_NETWORK                 = 0x001;
        static final int X002_NO_IP                      = 0x002;
        static final int X003_WRONG_NETWORK              = 0x003;
        static final int X004_ADD_INSTRUCTIONS           = 0x004;

        static final int X101_PING_TIMEOUT               = 0x101;
        static final int X103_SEND_CONFIRM_FAILED        = 0x103;

        static final int X201_CONFIG_TIMEOUT             = 0x201;
        static final int X202_CONFIG_FAILED              = 0x202;

        static final int X301_CONFIRM_TIMEOUT            = 0x301;
        static final int X302_CONFIRM_FAILED             = 0x302;

        static final int X401_ACCOUNT_NOCLIENT           = 0x401;
        static final int X402_ACCOUNT_INCORRRECTPIN      = 0x402;
        static final int X403_ACCOUNT_GET_FAILED         = 0x403;
        static final int X404_ONESCAN_REG_FAILED         = 0x404;
        static final int X405_ONESCAN_WIPE_FAILED        = 0x405;
        static final int X406_ACCOUNT_GET_FAILED_FOR_PIN = 0x406;
        static final int X407_ACCOUNT_PIN_TRIES_EXCEEDED = 0x407;
        static final int X408_ONESCAN_AUTH_FAILED        = 0x408;
    }

        /**
         * Shows the given page and hides the other seven; a view not in the list hides all of
         * them.
         */
        private void setVisibileLayout(ViewGroup visibleLayout)
    {
        final ViewGroup[] layouts = {mLayoutQr, mLayoutError, mLayoutSearching, mLayoutPassword, mLayoutManage, mLayoutSettings, mLayoutAccountPassword, mLayoutAccountAuthenticate};
        for (final ViewGroup layout : layouts)
        {
            layout.setVisibility(visibleLayout == layout ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires Wi-Fi enabled, connection info present and a non-zero IP. The main button and Back
     * use it to decide whether to fall back to the welcome page.
     */
    private boolean isNetworkConnected()
    {
        boolean connected = true;
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo connectioInfo = wm.getConnectionInfo();

        if(wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED )
        {
            connected = false;
        }

        if(connectioInfo == null)
        {
            connected = false;
        }
        else
        {
            if (connectioInfo.getIpAddress() == 0)
            {
                connected = false;
            }
        }
        return connected;
    }

    /**
     * Lower-case hex SHA-256 of the text's bytes in the platform default charset, which is UTF-8
     * on Android. ORing 0x100 forces three hex digits so a leading zero survives: byte 0x0A gives
     * 10a, and characters 1 to 3 give 0a.
     */
    private static String calculateSha256(final String text)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte theByte : hash)
            {
                String hexString = Integer.toHexString(0x00000100 | (theByte & 0x000000FF));
                sb.append(hexString.substring(1, 3));
            }
            return sb.toString();
        }
        catch (final NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null for a missing key; haveAccountAndServer and the account flow rely on that to
     * detect unset values.
     */
    private String getSharedPref(String sharedPrefName, String key)
    {
        final SharedPreferences sharedPrefs = getSharedPreferences(sharedPrefName, MODE_PRIVATE);
        return sharedPrefs.getString(key, null);
    }

    private int getSharedPref(String sharedPrefName, String key, int defaultValue)
    {
        final SharedPreferences sharedPrefs = getSharedPreferences(sharedPrefName, MODE_PRIVATE);
        return sharedPrefs.getInt(key, defaultValue);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a read straight
     * after sees the new value. A null value removes the key.
     */
    private void writeSharedPref(String sharedPrefName, String key, String value)
    {
        final SharedPreferences sharedPrefs = getSharedPreferences(sharedPrefName, MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void writeSharedPref(String sharedPrefName, String key, int value)
    {
        final SharedPreferences sharedPrefs = getSharedPreferences(sharedPrefName, MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Checks a PIN by fetching the account again with the stored password hash and comparing its
     * PIN field. It needs a stored hash and tries left; otherwise it ends on the
     * incorrect-password page with X407. Results arrive on the getter's thread.
     */
    private void checkPinWithServer(final String pin)
    {
        final String accountId = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_ID);
        final String sever = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SERVER);
        final String hashedAccountPassword = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_PWD);
        if ((hashedAccountPassword != null) && (getFailCount() > 0))
        {
            AccountInfoGetter accountInfo = new AccountInfoGetter(
                    accountId, hashedAccountPassword, sever, new AccountInfoGetter.AccountInfoResultListener()
            {
                @Override
                public void onAccountInfo(final Account info)
                {
                    // Exact string match against the PIN in the fetched account.
                    if (pin.equals(info.body.account.accountPIN))
                    {
                        onCorrectPin();
                    }
                    else
                    {
                        onIncorrectPin();
                    }
                }

                @Override
                public void onFail(final Throwable exception)
                {
                    mLastErrorCode = ERRORCODE.X406_ACCOUNT_GET_FAILED_FOR_PIN;
                    setUiMode(UI_MODES.ACCOUNT_FAILED);
                    exception.printStackTrace();
                }
            });
            accountInfo.start();
        }
        else
        {
            mLastErrorCode = ERRORCODE.X407_ACCOUNT_PIN_TRIES_EXCEEDED;
            setUiMode(UI_MODES.ACCOUNT_INCORRECT_PASSWORD);
        }
    }

    /**
     * Checks the password hash against the account server. On success it keeps the account and the
     * hash, which checkPinWithServer later reuses. It then registers the optional feature when no
     * secret is stored, or continues as if the PIN were correct.
     */
    private void getAccount(final String pwd)
    {
        final String accountId = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_ID);
        final String sever = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SERVER);
        AccountInfoGetter accountInfo = new AccountInfoGetter(
                accountId, pwd, sever, new AccountInfoGetter.AccountInfoResultListener()
        {
            @Override
            public void onAccountInfo(final Account info)
            {
                mAccount = info;
                writeSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_PWD, pwd);
                final String secret = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SECRET);
                if (secret == null)
                {
                    registerOneScan();
                }
                else
                {
                    onCorrectPin();
                }
            }

            @Override
            public void onFail(final Throwable exception)
            {
                mLastErrorCode = ERRORCODE.X403_ACCOUNT_GET_FAILED;
                // A wrong password and a network failure both end on the incorrect-password page,
                // told apart only by the error code.
                setUiMode(UI_MODES.ACCOUNT_INCORRECT_PASSWORD);
                exception.printStackTrace();
            }
        });
        accountInfo.start();
    }

    /**
     * Registers the account holder's name and id with a new 64-character secret drawn from
     * SecureRandom. The secret is saved only once registration succeeds, so a failed attempt
     * leaves none stored and the next password check registers again.
     */
    private void registerOneScan()
    {
        final String firstName = mAccount.body.account.name;
        final String lastName = mAccount.body.account.surname;
        if (OptionalFeatures.isOneScanSupported())
        {
            setUiModeOnUI(UI_MODES.ACCOUNT_WORKING);
            final String accountId = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_ID);
            final String secret = RandomStringUtils.random(64, 0, 0, false, false, null, new SecureRandom());
            AccountRegisterListener listener = new AccountRegisterListener()
            {
                @Override
                public void onAccountRegistrationComplete()
                {
                    writeSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SECRET, secret);
                    onCorrectPin();
                }

                @Override
                public void onAccountRegistrationFailed()
                {
                    mLastErrorCode = ERRORCODE.X404_ONESCAN_REG_FAILED;
                    setUiMode(UI_MODES.ACCOUNT_FAILED);
                }
            };
            OptionalFeatures.registerOnescan(this, firstName, lastName, accountId, secret, listener);
        }
        else
        {
            Log.e(TAG, "Attempt to complete account details without a supported payment provider!");
        }
    }

    /**
     * With a pending scanned link, processes it on a worker thread and then returns to the
     * previous page, or to the scanner if there is none. Without one, it just returns to the
     * previous page.
     */
    private void onOnescanAuthenticated()
    {
        Log.v(TAG, "OneScan authenticated");
        if (mPendingQR != null)
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OptionalFeatures.processOneScan(MainActivity.this, mPendingQR);
                    if (!setPreviousUiMode())
                    {
                        setUiMode(UI_MODES.QR);
                    }
                }
            }).start();
        }
        else
        {
            setPreviousUiMode();
        }
    }

    /**
     * Authenticates with the stored secret. Success continues as onOnescanAuthenticated, and
     * failure shows the account failure page with X408.
     */
    private void onOnescanNotAuthented()
    {
        Log.v(TAG, "OneScan not currently authenticated - proceeding to authentication");
        final String secret = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SECRET);
        AccountAuthenticateListener authenticateListener = new AccountAuthenticateListener()
        {
            @Override
            public void onAccountAuthenticateComplete()
            {
                onOnescanAuthenticated();
            }

            @Override
            public void onAccountAuthenticateFailed()
            {
                mLastErrorCode = ERRORCODE.X408_ONESCAN_AUTH_FAILED;
                setUiMode(UI_MODES.ACCOUNT_FAILED);
            }
        };
        OptionalFeatures.authenticateOnescan(this, secret, authenticateListener);
    }

    /**
     * Restores the full PIN tries, shows the working page, and asks whether authentication is
     * already current to choose between the two follow-up paths.
     */
    private void onCorrectPin()
    {
        setFailCount(FAIL_COUNT_START);
        setUiMode(UI_MODES.ACCOUNT_WORKING);
        OneScanAuthenticatedListener listener = new OneScanAuthenticatedListener() {
            @Override
            public void onIsAuthenticateCompleted(boolean isAuthenticate) {
                if (isAuthenticate)
                {
                    onOnescanAuthenticated();
                }
                else
                {
                    onOnescanNotAuthented();
                }
            }
        };
        OptionalFeatures.isAuthenticated(this, listener);
    }

    /**
     * With 6 tries left, a wrong PIN stores 5 and shows the retry page with X402. When the count
     * reaches 0 the stored hash is removed, so checkPinWithServer refuses every PIN until the
     * password is entered again.
     */
    private void onIncorrectPin()
    {
        int failCount = getFailCount();
        failCount -= 1;
        setFailCount(failCount);
        if (failCount <= 0)
        {
            Log.w(TAG, "PIN try count exceeded - clearing stored password");
            writeSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_PWD, null);
            mLastErrorCode = ERRORCODE.X407_ACCOUNT_PIN_TRIES_EXCEEDED;
            setUiMode(UI_MODES.ACCOUNT_INCORRECT_PASSWORD);
        }
        else
        {
            mLastErrorCode = ERRORCODE.X402_ACCOUNT_INCORRRECTPIN;
            setUiMode(UI_MODES.ACCOUNT_INCORRECT_PIN);
        }
    }

    /**
     * Reduces a given locale identifier string to a two letter lowercase language code.
     * @param locale    A locale identifier, eg: en-au
     * @return          An ISO 639-1 language code, eg: en
     */
    @NonNull
    private static String getLanguageCode(@NonNull final String locale)
    {
        // Inputs shorter than two characters give an empty string.
        return locale.length() < 2 ? "" : locale.substring(0, 2).toLowerCase();
    }

    /**
     * The toast is shown through runOnUiThread, so this can be called from any thread.
     */
    private void onInvalidQrCode()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(MainActivity.this, "QR code not recognised.\nPlease try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies mBrandColor on the UI thread to the tick colour, to the spinner drawable through a
     * lighting filter that multiplies its colours, and to the controller background.
     */
    private void updateBrandColor()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mImgSpinnerIcon != null)
                {
                    mImgSpinnerIcon.setTickColor(mBrandColor);

                    final Drawable spinnerDrawable = mImgSpinnerIcon.getDrawable();
                    if (spinnerDrawable != null)
                    {
                        spinnerDrawable.setColorFilter(new LightingColorFilter(mBrandColor, 0));
                    }
                }
                mUiController.setBackgroundColor(mBrandColor);
            }
        });
    }

    /**
     * Starts crash reporting, binds views, loads the stored brand colour and starts the beacon
     * listener. It then picks the first screen: the controller if one survives from an earlier
     * instance; otherwise a reconnect to devices saved for the current SSID; otherwise the scanner
     * with networks reset; or the welcome page when there is no Wi-Fi.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (ENABLE_CRASHLOG)
        {
            Fabric.with(this, new Crashlytics());
            Crashlytics.setUserIdentifier(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        mUiFile = new File(getFilesDir(), PRIBERIO_UI_FILE);
        setContentView(R.layout.activity_main);
        // Creates the beacon receiver that replaces the field initializer's, before any setup
        // client exists, so getSetupClient later shares this instance.
        startBeaconListener();
        mBrandColor = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_COLOR, 0);
        // 0 is also the value of an unset preference, so a stored colour of 0 falls back to the
        // resource default as well.
        if (mBrandColor == 0)
        {
            mBrandColor = getResources().getColor(R.color.default_brand_color);
        }
        mBarcodeView = ((BarcodeView) this.findViewById(R.id.barbode_scanner));
        assert mBarcodeView != null;
        mBarcodeOverlay = (CallistoBarcodeOverlay) findViewById(R.id.barcode_overlay);
        mUiSetup = (LinearLayout) findViewById(R.id.ui_setup);
        mUiController = (PercentRelativeLayout) findViewById(R.id.ui_controller);
        mLayoutQr = (FrameLayout) findViewById(R.id.layout_qrcode);
        mLayoutError = (FrameLayout) findViewById(R.id.layout_errormessage);
        mLayoutSearching = (FrameLayout) findViewById(R.id.layout_searching);
        mLayoutPassword = (FrameLayout) findViewById(R.id.layout_password);
        mLayoutManage = (FrameLayout) findViewById(R.id.layout_manage);
        mLayoutSettings = (FrameLayout) findViewById(R.id.layout_settings);
        mLayoutAccountPassword = (FrameLayout) findViewById(R.id.layout_account_password);
        mLayoutAccountAuthenticate = (FrameLayout) findViewById(R.id.layout_account_authenticate);
        mTxtTitle = (TextView) findViewById(R.id.txt_Title);
        mTxtErrorMessage = (TextView) findViewById(R.id.txt_errormessage);
        mTxtSearchText = (TextView) findViewById(R.id.txt_searchtext);
        mTxtSearchText2 = (TextView) findViewById(R.id.txt_searchtext2);
        mTxtPassword = (TextView) findViewById(R.id.txt_password_request);
        mTxtForgotPassword = (TextView) findViewById(R.id.txt_forgot_password);
        mTxtPasswordError = (TextView) findViewById(R.id.txt_password_error);
        mTxtPinCountWarning = (TextView) findViewById(R.id.txt_pin_count_warning);
        mEditTextPassword = (EditText) findViewById(R.id.etPassword);
        mImgWorkingIcon = (ImageView) findViewById(R.id.img_workingicon);
        mImgSpinnerIcon = (TickableImageView) findViewById(R.id.img_spinner);
        mControllerSpinner = (TickableImageView) findViewById(R.id.img_controller_spinner);
        mTxtErrorCode = (TextView) findViewById(R.id.txt_errorcode);
        mBtnMain = (Button) findViewById(R.id.btn_main);
        // One listener serves every page; ButtonClickListener decides what the press means from
        // mUiMode.
        mBtnMain.setOnClickListener(new ButtonClickListener());
        mEditTextAccountPassword = (EditText) findViewById(R.id.et_accountPassword);
        mEditTextAccountPin = (EditText) findViewById(R.id.et_accountPin);

        mTxtSettingsDevice = (TextView) findViewById(R.id.txt_device_id);
        String versionName = "";
        String versionCode = "";
        try
        {
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = String.valueOf(pInfo.versionCode);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // The settings page shows app version and build details for support.
        mTxtSettingsDevice.setText("Version : " + versionName + " (" + versionCode + ")\n" +
                "Build/Device : " + Build.PRODUCT + " / " + Build.DEVICE + "\n" +
                "Mfg/Model : " + Build.MANUFACTURER + " / " + Build.MODEL + "\n" +
                "Display : " + Build.DISPLAY + "\n");

        // Called only after the views are bound, because the runnable uses the spinner and the
        // controller root.
        updateBrandColor();
        // Spinner animation: one full turn per second at constant speed, repeated forever,
        // pivoting on half the parent's width and height.
        mRotateAnimation = new RotateAnimation(0, 359f, RotateAnimation.RELATIVE_TO_PARENT, 0.5f,
                RotateAnimation.RELATIVE_TO_PARENT, 0.5f);
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);

        // Limits the scanner to QR codes decoded as UTF-8.
        mBarcodeView.setDecoderFactory(new CallistoQrDecoderFactor());

        mEditTextPassword.setImeActionLabel(getString(R.string.kbd_connect), EditorInfo.IME_ACTION_DONE);
        mEditTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    mBtnMain.performClick();
                }
                // Returns false, so the editor also runs its default handling after the main
                // button click.
                return false;
            }
        });

        sVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // DrawerManager must exist before setUiModeOnUI runs, because that method enables and
        // disables drawer items. DeviceManager loads saved devices from CSV.
        mDrawerManager = new DrawerManager(this);
        mDeviceManager = new DeviceManager(this);
        // sController is static, so it is non-null here when the activity is recreated while a
        // controller is still connected.
        if (sController == null)
        {
            String targetSsid = getCurrentSsid();
            if (targetSsid == null)
            {
                setUiModeOnUI(UI_MODES.WELCOME);
            }
            else
            {
                if (mDeviceManager.haveDevicesForSsid(targetSsid))
                {
                    mDeviceManager.connectForSsid(targetSsid);
                }
                else
                {
                    getSetupClient().resetNetworks();
                    setUiModeOnUI(UI_MODES.QR);
                }
            }
        }
        else
        {
            setUiModeOnUI(UI_MODES.CONTROLLER);
            final byte mode = mLastControllerMode;
            mLastControllerMode = -1; // Unset to force full reload
            showMode(mode, 0);
        }
    }

    /**
     * Routes key releases. Back moves between setup pages or goes to the host; volume keys go to
     * the host when intercepted; camera and focus keys are swallowed. Back's press half is sent by
     * onKeyDown only on the controller page, so the scanner case sends both halves itself.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        boolean handled = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                switch (mUiMode)
                {
                    case QR:
                        if (!setPreviousUiMode())
                        {
                            if (sSoftClient != null)
                            {
                                // Emulate a full key press on the host
                                sSoftClient.sendKeyEvent(keyCode, true);
                                try
                                {
                                    // A 10 ms gap between the down and up events, so the host sees
                                    // two separate events.
                                    Thread.sleep(10);
                                }
                                catch (InterruptedException e)
                                {
                                    // Do nothing
                                }
                                sSoftClient.sendKeyEvent(keyCode, false);
                            }
                        }
                        break;
                    case WELCOME:
                        // Leaving the welcome page needs a working network; without one Back is
                        // consumed and nothing happens.
                        if (isNetworkConnected())
                        {
                            if (mPreviousUiMode != null)
                            {
                                setPreviousUiMode();
                            }
                            else
                            {
                                setUiMode(UI_MODES.QR);
                            }
                        }
                        break;
                    case SEARCHING:
                    case CONNECTING:
                        // Cancels the pending setup exchange but stays on the page; the cancel
                        // button's handler moves on to the scanner instead.
                        getSetupClient().cancel();
                        break;
                    case ACCOUNT_INCORRECT_PIN:
                        setUiMode(UI_MODES.ACCOUNT_VALIDATE_PIN);
                        break;
                    case CONNECT_FAILED:
                    case RECONNECT_FAILED:
                        getSetupClient().cancel();
                        setUiMode(UI_MODES.QR);
                        break;
                    case ACCOUNT_VALIDATE_PIN:
                        if (mPreviousUiMode != null)
                        {
                            setPreviousUiMode();
                        }
                        else
                        {
                            setUiMode(UI_MODES.QR);
                        }
                        break;
                    case MANAGE_CONSOLES:
                    case SETTINGS:
                        setPreviousUiMode();
                        break;
                    case CONTROLLER:
                        if (sSoftClient != null)
                        {
                            // Release half of the Back press that onKeyDown sent to the host.
                            sSoftClient.sendKeyEvent(keyCode, false);
                        }
                        break;
                }
                break;
            // default sits mid-switch; Java matches by label, so the volume and camera cases below
            // still apply.
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys go to the host unless the skin disables interception
                if (sInterceptVolume)
                {
                    if (sSoftClient != null)
                    {
                        sSoftClient.sendKeyEvent(keyCode, false);
                    }
                }
                else
                {
                    handled = super.onKeyUp(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                // Consumed without action
                break;
        }
        return handled;
    }

    /**
     * On the controller page, Back and intercepted volume presses go to the host as key-down
     * events; onKeyUp sends the matching releases.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean handled = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (mUiMode == UI_MODES.CONTROLLER)
                {
                    if (sSoftClient != null)
                    {
                        sSoftClient.sendKeyEvent(keyCode, true);
                    }
                }
                else
                {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys go to the host unless the skin disables interception
                if (sInterceptVolume)
                {
                    if (sSoftClient != null)
                    {
                        sSoftClient.sendKeyEvent(keyCode, true);
                    }
                }
                else
                {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Only the scanner page holds the camera, so only it is paused.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (mUiMode == UI_MODES.QR)
        {
            mBarcodeView.pause();
            mBarcodePaused = true;
        }
    }

    /**
     * Resumes the scanner, or refreshes the welcome text after a return from system settings. A
     * SEARCH_FAILED page only logs if the user has joined the target network. Beacon targets are
     * refreshed and a new Accelerometer is created on every resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (mUiMode == UI_MODES.QR)
        {
            mBarcodeView.resume();
            mBarcodePaused = false;
        }
        else if (mUiMode == UI_MODES.WELCOME)
        {
            displaySetupWelcomeScreen();
        }
        else if (mUiMode == UI_MODES.SEARCH_FAILED)
        {
            String actualSsid = getCurrentSsid();
            if (com.priberio.mobilesdk.ConsoleSetup.Client.ssidMatches(actualSsid, mSsid))
            {
                Log.v(TAG, "Now connected to the target SSID ('" + mSsid + "') after user action");
            }
        }
        updateBeaconIdents();
        mAccelerometer = new Accelerometer(this);
    }

    /**
     * Limits the beacon receiver to idents of devices saved for the current SSID; nothing changes
     * while Wi-Fi is off.
     */
    private void updateBeaconIdents()
    {
        String currentSsid = getCurrentSsid();
        if (currentSsid != null)
        {
            Set<String> devices = mDeviceManager.getDevicesForSsid(currentSsid);
            mBeaconBroadcastReceiver.setTargetIdents(devices);
        }
    }

    /**
     * Turns tilt on for the first listener; later listeners only register.
     */
    public void addMotionListener(final Accelerometer.AccelerometerEvents listener)
    {
        if (sTiltEnabled == 0) toggleTilt();
        mAccelerometer.addListener(listener);
    }

    public void removeMotionListener(final Accelerometer.AccelerometerEvents listener)
    {
        mAccelerometer.removeListener(listener);
    }

    public void setSensitivity(final float sensitivity)
    {
        mAccelerometer.setSensitivity(sensitivity);
    }

    /**
     * Sets both ends of the accelerometer range in one call.
     */
    public void setRange(final float minRange, final float maxRange)
    {
        mAccelerometer.setMinRange(minRange);
        mAccelerometer.setMaxRange(maxRange);
    }

    public void setDefaultRange()
    {
        mAccelerometer.setDefaultRanges();
    }

    /**
     * Flips sTiltEnabled between 0 and 1 and starts or stops the sensor to match.
     */
    private void toggleTilt()
    {
        sTiltEnabled ^= 1;
        if (sTiltEnabled == 1)
        {
            mAccelerometer.startSensor();
        }
        else
        {
            mAccelerometer.stopSensor();
        }
    }

    /**
     * Beacons carry a device ident and its current IP. Every beacon updates the saved IP. While
     * connecting, or after a failed or lost connection, a beacon for the target triggers reconnect
     * with the new address; in other modes changes are only logged.
     */
    private void startBeaconListener()
    {
        mBeaconBroadcastReceiver = new BeaconBroadcastReceiver();
        mBeaconListener = new BeaconBroadcastReceiver.BeaconListener()
        {
            @Override
            public void onBeaconReceived(final String ident, final String ip)
            {
                // True also for idents with no saved record, so beacons from unknown devices are
                // handled as changed.
                final boolean changed = mDeviceManager.updateDeviceIp(ident, ip);
                if (mUiMode != null)
                {
                    switch (mUiMode)
                    {
                        case CONNECTING:
                            // While connecting, only a changed IP for the target restarts the
                            // attempt; an unchanged one leaves the attempt in progress alone.
                            if (ident.equals(mId))
                            {
                                if (changed)
                                {
                                    Log.d(TAG, "IP updated for target device (" + mId + ":" + mIpAddress + "->" + ip
                                            + ") attempt to reconnect...");
                                    reconnect(mId, mSsid, ip, mPort, mEntropy, mBrandColor);
                                }
                                else
                                {
                                    Log.d(TAG, "IP received for target device (" + mId + ":" + mIpAddress + ")");
                                }
                            }
                            else if (changed)
                            {
                                Log.d(TAG, "IP updated for other device (" + mId + ":" + mIpAddress + "->" + ip
                                        + ") while in connect failed state. Manual reconnect will be required");
                            }
                            break;
                        case RECONNECT_FAILED:
                        case CONNECT_FAILED:
                        case CONNECT_LOST:
                            // After a failure or loss, any beacon from the target retries, whether
                            // or not its IP changed.
                            if (ident.equals(mId))
                            {
                                if (changed)
                                {
                                    Log.d(TAG, "IP updated for target device (" + mId + ":" + mIpAddress + "->" + ip
                                            + ") attempt to reconnect...");
                                }
                                else
                                {
                                    Log.d(TAG, "IP received for target device (" + mId + ":" + mIpAddress
                                            + ") attempt to reconnect...");
                                }
                                reconnect(mId, mSsid, ip, mPort, mEntropy, mBrandColor);
                            }
                            else if (changed)
                            {
                                Log.d(TAG, "IP updated for other device (" + mId + ":" + mIpAddress + "->" + ip
                                        + ") while in connect failed state. Manual reconnect will be required");
                            }
                            break;
                        default:
                            if (changed)
                            {
                                if (ident.equals(mId))
                                {
                                    Log.d(TAG, "IP updated for current device (" + mId + ":" + mIpAddress + "->" + ip
                                            + "). Not triggering immediate reconnect.");
                                }
                                else
                                {
                                    Log.d(TAG, "IP updated for other device (" + mId + ":" + mIpAddress + "->" + ip + ")");
                                }
                            }
                            break;
                    }
                }
            }
        };
        mBeaconBroadcastReceiver.setListener(mBeaconListener);
        mBeaconBroadcastReceiver.start();
    }

    /**
     * Broadcast receiver that reports the battery state to the host each time it is delivered. It
     * uses only the static client, so it needs no activity instance.
     */
    public static class PowerStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            sendPowerStatus(context);
        }
    }

    /**
     * Screen states applied by setUiModeOnUI. CONTROLLER shows the controller root; every other
     * value shows a portrait setup page.
     */
    private enum UI_MODES
    {
        QR,
        WELCOME,
        SEARCHING,
        SEARCH_FAILED,
        CONNECTING,
        CONNECTED,
        CONNECT_FAILED,
        RECONNECT_FAILED,
        CONNECT_LOST,
        CONNECT_DEAUTH,
        PASSWORD,
        CONTROLLER,
        MANAGE_CONSOLES,
        ACCOUNT_GET,
        ACCOUNT_PASSWORD,
        ACCOUNT_VALIDATE_PIN,
        ACCOUNT_INCORRECT_PIN,
        ACCOUNT_INCORRECT_PASSWORD,
        ACCOUNT_WORKING,
        ACCOUNT_FAILED,
        SETTINGS
    }

    /**
     * The scanner's base hints are replaced entirely by a QR-only format hint and a UTF-8 charset
     * hint.
     */
    private static class CallistoQrDecoderFactor implements DecoderFactory
    {
        @Override
        public com.journeyapps.barcodescanner.Decoder createDecoder(final Map<DecodeHintType, ?> base)
        {
            MultiFormatReader reader = new MultiFormatReader();
            Map<DecodeHintType, Object> hints = new HashMap<>();
            Set<BarcodeFormat> formats = new HashSet<>();
            formats.add(BarcodeFormat.QR_CODE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS,formats);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            reader.setHints(hints);
            return new com.journeyapps.barcodescanner.Decoder(reader);
        }
    }

    /**
     * Keeps saved devices keyed by display id, persisted to connections.csv in the app files
     * directory and shown in the manage-consoles list. Every change rewrites the file and rebuilds
     * the list rows. Methods that touch the map synchronize on the manager.
     */
    private static class DeviceManager
    {
        private final MainActivity mMainActivity;
        private final ListView mDeviceList;
        private final ConsoleListArrayAdapter mMenuAdapter;
        private String mCurrentDevice;
        private final File mConnectionsFile;
        private final Map<String, DeviceInfo> mStringDeviceInfoMap = new HashMap<>();

        /**
         * Saved connection details for one device; the map key holds its id.
         */
        private static class DeviceInfo
        {
            String ipAddress, ssid;
            int port, brandColor;
            byte[] key;
        }

        /**
         * One list row. action1 switches to the device and action2 is the side action, such as
         * delete or add. italicise dims the row, and the add entry uses it.
         */
        private static class ConsoleOption
        {
            boolean italicise = false;
            String name;
            Runnable action1, action2;
            @DrawableRes
            int iconRes1, iconRes2;

            ConsoleOption(final String deviceName, @DrawableRes final int icon1res, @DrawableRes final int icon2res,
                          final Runnable actionOnClick, final Runnable optionAction)
            {
                name = deviceName;
                action1 = actionOnClick;
                action2 = optionAction;
                iconRes1 = icon1res;
                iconRes2 = icon2res;
            }
        }

        /**
         * Renders the ConsoleOption rows built in code. The row whose name equals mCurrent hides
         * its switch icon and loses its switch action, so the connected device cannot be chosen
         * again.
         */
        private static class ConsoleListArrayAdapter extends BaseAdapter
        {
            private final MainActivity mMainActivity;
            private String mCurrent;
            private List<ConsoleOption> mOptions;

            /**
             * Stored as each row's tag. Click handlers read the actions from it when clicked, so a
             * recycled row runs the actions of the option it now shows.
             */
            private static class ViewHolder
            {
                TextView mName;
                ImageView mIcon1, mIcon2;
                Runnable mSwitchAction, mOptionAction;
            }

            ConsoleListArrayAdapter(final MainActivity mainActivity, final List<ConsoleOption> objects)
            {
                mMainActivity = mainActivity;
                mOptions = objects;
            }

            @Override
            public int getCount()
            {
                return mOptions.size();
            }

            @Override
            public ConsoleOption getItem(final int position)
            {
                return mOptions.get(position);
            }

            @Override
            public long getItemId(final int position)
            {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                final ConsoleOption option = mOptions.get(position);
                ViewHolder vh;
                if (convertView == null)
                {
                    final int itemHeight = (int) mMainActivity.getResources().getDimension(R.dimen.nav_drawer_item_height);
                    final int padding = (int) mMainActivity.getResources().getDimension(R.dimen.nav_drawer_padding);

                    LinearLayout itemLayoutLayout = new LinearLayout(mMainActivity);
                    itemLayoutLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Row height is the item height plus padding on both sides.
                    final ListView.LayoutParams linearParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight + (2 * padding));
                    itemLayoutLayout.setPadding(padding, padding, padding, padding);

                    itemLayoutLayout.setLayoutParams(linearParams);
                    itemLayoutLayout.setClickable(true);
                    itemLayoutLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            // The item layout carries the view holder as its tag
                            final ViewHolder option = (ViewHolder) v.getTag();
                            if (option.mSwitchAction != null)
                            {
                                option.mSwitchAction.run();
                            }
                        }
                    });

                    TextView desc = new TextView(mMainActivity);
                    desc.setFocusable(false);
                    desc.setFocusableInTouchMode(false);
                    desc.setClickable(false);
                    desc.setTextColor(Color.WHITE);
                    desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getResources().getDimension(R.dimen.nav_drawer_textSize));
                    desc.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    desc.setLayoutParams(new LinearLayout.LayoutParams(
                            0,
                            itemHeight,
                            1.0f
                    ));
                    itemLayoutLayout.addView(desc);

                    ImageView actionIcon1 = new ImageView(mMainActivity);
                    ViewGroup.MarginLayoutParams actionIconParams = new ViewGroup.MarginLayoutParams(itemHeight, itemHeight);
                    actionIcon1.setLayoutParams(actionIconParams);
                    actionIcon1.setClickable(true);
                    actionIcon1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            // Action icon 1 -> list item -> parent
                            final ViewHolder option = (ViewHolder) ((View) v.getParent()).getTag();
                            if (option.mSwitchAction != null)
                            {
                                option.mSwitchAction.run();
                            }
                        }
                    });
                    itemLayoutLayout.addView(actionIcon1);

                    ImageView actionIcon2 = new ImageView(mMainActivity);
                    ViewGroup.MarginLayoutParams actionIconParams2 = new ViewGroup.MarginLayoutParams(itemHeight, itemHeight);
                    actionIcon2.setLayoutParams(actionIconParams2);
                    actionIcon2.setClickable(true);
                    actionIcon2.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            // Action icon 2 -> list item -> parent
                            final ViewHolder option = (ViewHolder) ((View) v.getParent()).getTag();
                            if (option.mOptionAction != null)
                            {
                                option.mOptionAction.run();
                            }
                        }
                    });
                    itemLayoutLayout.addView(actionIcon2);

                    convertView = itemLayoutLayout;
                    vh = new ViewHolder();
                    vh.mName = desc;
                    vh.mIcon1 = actionIcon1;
                    vh.mIcon2 = actionIcon2;
                    convertView.setTag(vh);
                }
                else
                {
                    vh = (ViewHolder) convertView.getTag();
                }

                // The switch icon shows only for rows that have a switch action and are not the
                // current device; the add row has none.
                if (option.action1 != null && !option.name.equals(mCurrent))
                {
                    vh.mIcon1.setVisibility(View.VISIBLE);
                    vh.mIcon1.setImageResource(option.iconRes1);
                }
                else
                {
                    vh.mIcon1.setVisibility(View.INVISIBLE);
                }
                if (option.action2 != null)
                {
                    vh.mIcon2.setVisibility(View.VISIBLE);
                    vh.mIcon2.setImageResource(option.iconRes2);
                }
                else
                {
                    vh.mIcon2.setVisibility(View.INVISIBLE);
                }
                if (!option.name.equals(mCurrent))
                {
                    vh.mSwitchAction = option.action1;
                }
                else
                {
                    vh.mSwitchAction = null;
                }
                vh.mOptionAction = option.action2;

                vh.mName.setText(option.name);

                // Italic rows are drawn at half opacity, but only the name and the side icon are
                // dimmed.
                if (option.italicise)
                {
                    vh.mName.setTypeface(null, Typeface.ITALIC);
                    vh.mName.setAlpha(0.5f);
                    vh.mIcon2.setAlpha(0.5f);
                }
                else
                {
                    vh.mName.setTypeface(null, Typeface.NORMAL);
                    vh.mName.setAlpha(1.0f);
                    vh.mIcon2.setAlpha(1.0f);
                }
                return convertView;
            }

            void setCurrent(final String currentDevice)
            {
                mCurrent = currentDevice;
            }

            void setArray(List<ConsoleOption> menuOptions)
            {
                mOptions = menuOptions;
                notifyDataSetChanged();
            }
        }

        /**
         * Devices are loaded before the adapter is built so the first list already contains them.
         */
        DeviceManager(final MainActivity mainActivity)
        {
            mMainActivity = mainActivity;
            mDeviceList = (ListView) mainActivity.findViewById(R.id.list_consoles);
            mConnectionsFile = new File(mMainActivity.getFilesDir(), "connections.csv");
            recallDevices();
            mMenuAdapter = new ConsoleListArrayAdapter(mainActivity, new ArrayList<ConsoleOption>());
            setDevicesForAdapter();
            mDeviceList.setAdapter(mMenuAdapter);
        }

        /**
         * Rebuilds every row from the map, in HashMap iteration order, plus a final italic add row
         * whose only action shows the add instructions.
         */
        void setDevicesForAdapter()
        {
            List<ConsoleOption> consoleOptions = new ArrayList<>();
            Iterator<Map.Entry<String, DeviceInfo>> deviceIterator = mStringDeviceInfoMap.entrySet().iterator();
            while (deviceIterator.hasNext())
            {
                final Map.Entry<String, DeviceInfo> deviceEntry = deviceIterator.next();
                final String deviceId = deviceEntry.getKey();
                final ConsoleOption option = new ConsoleOption(deviceId, R.drawable.icon_switch,
                        R.drawable.icon_delete,
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                connectForId(deviceId);
                            }
                        },
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                removeDevice(deviceId);
                            }
                        });
                option.name = deviceEntry.getKey();
                consoleOptions.add(option);
            }
            ConsoleOption addoption = new ConsoleOption(mMainActivity.getString(R.string.device_list_add),
                    0,
                    R.drawable.icon_add,
                    null,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mMainActivity.displayAddInstructions();
                        }
                    });
            addoption.italicise = true;
            consoleOptions.add(addoption);

            mMenuAdapter.setArray(consoleOptions);
        }

        /**
         * Logs every known device, then reports whether any was saved on this SSID; a null SSID
         * gives false.
         */
        synchronized boolean haveDevicesForSsid(final String ssid)
        {
            boolean rval = false;
            if (ssid != null)
            {
                String allValues = "Known devices:\n";
                for (Map.Entry<String, DeviceInfo> entry : mStringDeviceInfoMap.entrySet())
                {
                    allValues += "\t'" + entry.getKey() + "' -> (SSID:'" + entry.getValue().ssid + "', IP :'" + entry.getValue().ipAddress + "')";
                }
                Log.v(TAG, allValues);
                Iterator<Map.Entry<String, DeviceInfo>> iterator = mStringDeviceInfoMap.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, DeviceInfo> entry = iterator.next();
                    DeviceInfo device = entry.getValue();
                    if (ssid.equals(device.ssid))
                    {
                        rval = true;
                        break;
                    }
                }
            }
            return rval;
        }

        /**
         * Calls reconnect for every device saved under the SSID, in map order; each call replaces
         * the activity's target fields.
         */
        synchronized void connectForSsid(final String ssid)
        {
            if (ssid != null)
            {
                Log.i(TAG, "Attempting to connect for SSID '" + ssid + "'");
                Iterator<Map.Entry<String, DeviceInfo>> iterator = mStringDeviceInfoMap.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, DeviceInfo> entry = iterator.next();
                    DeviceInfo device = entry.getValue();
                    String deviceId = entry.getKey();
                    if (ssid.equals(device.ssid))
                    {
                        mMainActivity.reconnect(deviceId, device.ssid, device.ipAddress, device.port, device.key, device.brandColor);
                    }
                }
            }
        }

        /**
         * A null or unknown id only logs.
         */
        synchronized void connectForId(final String deviceId)
        {
            if (deviceId != null)
            {
                final DeviceInfo device = mStringDeviceInfoMap.get(deviceId);
                if (device == null)
                {
                    Log.w(TAG, "Trying to connect to unknown ID '" + deviceId + "'");
                }
                else
                {
                    mMainActivity.reconnect(deviceId, device.ssid, device.ipAddress, device.port, device.key, device.brandColor);
                }
            }
        }

        /**
         * Adds or replaces the entry under this name, then saves and rebuilds the list.
         * onInputReady calls it, so every connection that reaches input ready is remembered.
         */
        synchronized void addDevice(final String deviceName, final String ssid, final String ipAddress, final int port, final byte[] entropy, final int brandColor)
        {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.ssid = ssid;
            deviceInfo.ipAddress = ipAddress;
            deviceInfo.port = port;
            deviceInfo.key = entropy;
            deviceInfo.brandColor = brandColor;
            mStringDeviceInfoMap.put(deviceName, deviceInfo);
            storeDevices();
            setDevicesForAdapter();
        }

        /**
         * Updates the IP for the identified device.
         * @param deviceId  The ID of the device to be updated.
         * @param ipAddress The new IP address to assign.
         * @return      {@code false} if the device is known and already has this IP
         *              address, {@code true} otherwise.
         */
        synchronized boolean updateDeviceIp(final String deviceId, final String ipAddress)
        {
            final DeviceInfo device = mStringDeviceInfoMap.get(deviceId);
            if (device != null)
            {
                if (ipAddress.equals(device.ipAddress))
                {
                    return false;
                }
                device.ipAddress = ipAddress;
            }
            // Also updates the live target IP when the beacon is for the connected device, even if
            // that device has no saved record.
            if ((mMainActivity.mId != null) && mMainActivity.mId.equals(deviceId))
            {
                mMainActivity.mIpAddress = ipAddress;
            }

            // The list rebuild is posted because the adapter's views belong to the UI thread.
            storeDevices();
            mMainActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setDevicesForAdapter();
                }
            });

            return true;
        }

        /**
         * Same id: only the colour changes. New id: the record moves to the new key with its
         * address and key intact, so later lookups and beacons use the name the host reported.
         */
        synchronized void updateDeviceNameAndBrand(final String oldId, final String newId, final int brandColor)
        {
            if (oldId.equals(newId))
            {
                Log.i(TAG, "Updating brand color : 0x" + Integer.toHexString(brandColor));
                DeviceInfo device = mStringDeviceInfoMap.get(oldId);
                if (device != null)
                {
                    device.brandColor = brandColor;
                }
            }
            else
            {
                Log.i(TAG, "Updating device ID : '" + oldId + "' -> '" + newId + "' (Brand color : 0x" + Integer.toHexString(brandColor) + ")");
                DeviceInfo device = mStringDeviceInfoMap.remove(oldId);
                if (device != null)
                {
                    device.brandColor = brandColor;
                    mStringDeviceInfoMap.put(newId, device);
                }
            }
            storeDevices();
            setDevicesForAdapter();
        }

        /**
         * Removing the connected device also disconnects and clears the current-device marker.
         */
        synchronized void removeDevice(final String deviceId)
        {
            if (deviceId != null)
            {
                mStringDeviceInfoMap.remove(deviceId);
                if (deviceId.equals(mCurrentDevice))
                {
                    mMainActivity.disconnect();
                    setConnectedDevice(null);
                }
                storeDevices();
                setDevicesForAdapter();
            }
        }

        /**
         * Writes one CSV row per device: id, ssid, ip, port, colour as signed decimal and key as
         * hex, so 0xFF336699 is written as -13408615. The whole file is rewritten each time.
         */
        private synchronized void storeDevices()
        {
            CSVWriter csvWriter;
            try
            {
                csvWriter = new CSVWriter(new FileWriter(mConnectionsFile));
                for (final Map.Entry<String, DeviceInfo> entry : mStringDeviceInfoMap.entrySet())
                {
                    final String deviceId = entry.getKey();
                    final DeviceInfo device = entry.getValue();
                    csvWriter.writeNext(new String[]{
                            deviceId,
                            device.ssid,
                            device.ipAddress,
                            String.valueOf(device.port),
                            String.valueOf(device.brandColor),
                            Utils.bytesToHex(device.key)
                    });
                }
                csvWriter.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Reads the rows back in the same column order, and Integer.valueOf turns the signed
         * colour back into the same bits. A missing file leaves the map empty.
         */
        private synchronized void recallDevices()
        {
            mStringDeviceInfoMap.clear();
            if (mConnectionsFile.exists())
            {
                try
                {
                    CSVReader csvReader = new CSVReader(new FileReader(mConnectionsFile));
                    String[] nextLine;
                    while ((nextLine = csvReader.readNext()) != null)
                    {
                        // nextLine[] is an array of values from the line
                        final String id = nextLine[0];
                        final DeviceInfo device = new DeviceInfo();
                        device.ssid = nextLine[1];
                        device.ipAddress = nextLine[2];
                        device.port = Integer.valueOf(nextLine[3]);
                        device.brandColor = Integer.valueOf(nextLine[4]);
                        device.key = Utils.hexToBytes(nextLine[5]);
                        mStringDeviceInfoMap.put(id, device);
                    }
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * ssid must not be null; its only caller checks that first.
         */
        synchronized Set<String> getDevicesForSsid(final String ssid)
        {
            Set<String> rval = new HashSet<>();
            for (Map.Entry<String, DeviceInfo> entry : mStringDeviceInfoMap.entrySet())
            {
                if (ssid.equals(entry.getValue().ssid))
                {
                    rval.add(entry.getKey());
                }
            }
            return rval;
        }

        /**
         * Marks the connected device in the list and enables the keyboard drawer entry only while
         * a device is connected. It touches views, so it must run on the UI thread.
         */
        void setConnectedDevice(final String targetDevice)
        {
            mCurrentDevice = targetDevice;
            mMainActivity.mDrawerManager.setItemEnabled(DrawerManager.MENU_ITEM_IDS.KEYBOARD, targetDevice != null);
            mMenuAdapter.setCurrent(targetDevice);
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies controller mode messages on the thread that created the activity, with arg1 carrying
     * the mode. A SET_MODE that repeats the last mode handled is skipped; FORCE_MODE always
     * reaches showModeUi, which still ignores a mode equal to mLastControllerMode.
     */
    private static class ModeHandler extends Handler
    {
        public static final int FORCE_MODE = 1, SET_MODE = 0;
        private final WeakReference<MainActivity> mRef;
        /**
         * Starts above any byte value, so the first message always passes the repeat check.
         */
        private int mLastMode = Integer.MAX_VALUE;

        ModeHandler(final MainActivity mainActivity)
        {
            super();
            mRef = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MainActivity activity = mRef.get();
            if (activity != null)
            {
                if (mLastMode != msg.arg1 || msg.what == FORCE_MODE)
                {
                    if (mLastMode == Integer.MAX_VALUE)
                    {
                        Log.d(TAG, "Setting mode : " + msg.arg1);
                    }
                    else if (mLastMode == msg.arg1)
                    {
                        Log.d(TAG, "Reloading mode : " + msg.arg1);
                    }
                    else
                    {
                        Log.d(TAG, "Switching mode : " + mLastMode + " -> " + msg.arg1);
                    }
                    // arg1 came from a byte, so narrowing it back gives the same mode.
                    activity.showModeUi((byte) msg.arg1);
                    mLastMode = msg.arg1;
                }
                else
                {
                    Log.d(TAG, "Already in mode : " + msg.arg1);
                }
            }
        }
    }

    /**
     * A class for processing power state.
     */
    private static class BatteryStatusHandler extends Handler
    {
        private final WeakReference<MainActivity> mRef;

        public BatteryStatusHandler(final MainActivity activity)
        {
            mRef = new WeakReference<>(activity);
        }

        /**
         * Each message sends one report and schedules the next one 60 seconds later, so a single
         * start produces a report every minute until stop removes the pending message. Nothing is
         * rescheduled once the activity has been collected.
         */
        @Override
        public synchronized void handleMessage(final Message msg)
        {
            MainActivity activity = mRef.get();
            if (activity != null)
            {
                sendPowerStatus(activity);
                sendEmptyMessageDelayed(0, 60000);
            }
        }

        /**
         * Sends the first report at once.
         */
        public synchronized void start()
        {
            sendEmptyMessage(0);
        }

        public synchronized void stop()
        {
            removeMessages(0);
        }
    }

    /**
     * Runs setUiModeOnUI for each posted mode. It is created in a field initializer, so it uses
     * the looper of the thread building the activity; the weak reference lets a finished activity
     * be collected while messages wait.
     */
    private static class UiHandler extends Handler
    {
        private final WeakReference<MainActivity> mRef;

        UiHandler(final MainActivity activity)
        {
            super();
            mRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            MainActivity activity = mRef.get();
            if (activity != null)
            {
                activity.setUiModeOnUI((UI_MODES) msg.obj);
            }
        }
    }

    /**
     * Delays keyboard show and hide by LATENCY ms and drops anything pending first, so a quick
     * show, hide, show results in one show. SHOW starts TextEntryActivity for a result with the
     * mode hint and initial text; HIDE asks it to close.
     */
    private static class KeyboardDebounceHandler extends Handler
    {
        private static final int LATENCY = 150; // Minimum time before acting on a request
        static final int HIDE = 0, SHOW = 1;
        private final WeakReference<MainActivity> mRef;

        KeyboardDebounceHandler(final MainActivity activity)
        {
            super();
            mRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            final MainActivity activity = mRef.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    case HIDE:
                        Log.i(TAG, "Hiding keyboard");
                        TextEntryActivity.close();
                        break;
                    case SHOW:
                        final String initialText = (String) msg.obj;
                        Log.i(TAG, "Showing keyboard (Mode : " + msg.arg1 + ", TextLen : " +
                                (initialText == null ? "-" : initialText.length()) + ")");
                        final Intent keyboardActivity = new Intent(activity, TextEntryActivity.class);
                        keyboardActivity.putExtra(TextEntryActivity.EXTRA_MODE, msg.arg1);
                        keyboardActivity.putExtra(TextEntryActivity.EXTRA_TEXT, initialText);
                        activity.startActivityForResult(keyboardActivity, KBD_REQUEST_CODE);
                        break;
                }
            }
        }

        public void show(final int mode, final String initialText)
        {
            // removeCallbacksAndMessages(null) drops both kinds of pending request.
            removeCallbacksAndMessages(null);
            final Message msg = obtainMessage(SHOW, mode, 0, initialText);
            sendMessageDelayed(msg, LATENCY);
        }

        public void hide()
        {
            removeCallbacksAndMessages(null);
            final Message msg = obtainMessage(HIDE);
            sendMessageDelayed(msg, LATENCY);
        }
    }

    /**
     * Drives the console setup exchange. A successful ping asks for the network password, config
     * is answered only through its broadcast, and a successful confirmation moves to CONNECTED.
     * Each failure records its error code and shows a failed page.
     */
    private class SetupEventListener implements com.priberio.mobilesdk.ConsoleSetup.SetupEventListener
    {
        @Override
        public void onPingOk()
        {
            setUiMode(UI_MODES.PASSWORD);
        }

        @Override
        public void onPingTimeout()
        {
            mLastErrorCode = ERRORCODE.X101_PING_TIMEOUT;
            setUiMode(UI_MODES.SEARCH_FAILED);
        }

        @Override
        public void onConfigOk()
        {
            // Do nothing - there is a subsequent confirm packet
        }

        @SuppressWarnings("all")
        @Override
        public void onConfigBroadcast(final String serverIP)
        {
            Log.i(TAG, "Received config broadcast from '" + serverIP + "' - dispatching confirmation message");
            mServerBroadcastIp = serverIP;
            // Waits one second on a separate thread before confirming, so the callback thread is
            // not held.
            Thread wait = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        // Proceed with the confirmation regardless
                    }
                    // Send confirm
                    com.priberio.mobilesdk.ConsoleSetup.Client.RESULT rv = getSetupClient().sendConfirmationMessage(mServerBroadcastIp, mPort);
                    if (rv != com.priberio.mobilesdk.ConsoleSetup.Client.RESULT.OK)
                    {
                        mLastErrorCode = ERRORCODE.X103_SEND_CONFIRM_FAILED;
                        setUiMode(UI_MODES.CONNECT_FAILED);
                    }
                }
            };
            wait.start();
        }

        @Override
        public void onConfigFailed(final Exception error)
        {
            mLastErrorCode = ERRORCODE.X202_CONFIG_FAILED;
            setUiMode(UI_MODES.CONNECT_FAILED);
        }

        @Override
        public void onConfigTimeout()
        {
            mLastErrorCode = ERRORCODE.X201_CONFIG_TIMEOUT;
            setUiMode(UI_MODES.CONNECT_FAILED);
        }

        @Override
        public void onConfirmOk()
        {
            // The confirmed host is the broadcast sender, and the controller port is one above the
            // setup port, so 5000 becomes 5001. CONNECTED then connects the client three seconds
            // later.
            mIpAddress = mServerBroadcastIp;
            mSsid = mTargetSsid;
            mPort++;
            setUiMode(UI_MODES.CONNECTED);
        }

        @Override
        public void onConfirmFailed(final Exception error)
        {
            mLastErrorCode = ERRORCODE.X302_CONFIRM_FAILED;
            setUiMode(UI_MODES.CONNECT_FAILED);
        }

        @Override
        public void onConfirmTimeout()
        {
            mLastErrorCode = ERRORCODE.X301_CONFIRM_TIMEOUT;
            setUiMode(UI_MODES.CONNECT_FAILED);
        }
    }

    private com.priberio.mobilesdk.ConsoleSetup.Client getSetupClient()
    {
        com.priberio.mobilesdk.ConsoleSetup.Client rval = mConsoleSetupClient;
        // The setup client is created lazily and shares the beacon receiver.
        if (rval == null)
        {
            // Same raw key resource as the controller client.
            final KeyStreamProvider ksp = new KeyStreamProvider()
            {
                @NonNull
                @Override
                public InputStream getKeyStream()
                {
                    return getResources().openRawResource(R.raw.setup);
                }
            };
            mConsoleSetupClient = rval = new com.priberio.mobilesdk.ConsoleSetup.Client(
                    this, ksp, mSetupEventListener, mBeaconBroadcastReceiver);
        }
        return rval;
    }

    /**
     * One handler for the main button, whose meaning depends on the page: cancel or back,
     * continue, retry or submit. Pages that need the network fall back to the welcome page when it
     * is gone.
     */
    private class ButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(final View v)
        {
            boolean isConnected = isNetworkConnected();

            switch (mUiMode)
            {
                case QR:
                case MANAGE_CONSOLES:
                case SETTINGS:
                    setPreviousUiMode();
                    break;
                case WELCOME:
                    if (mWelcomeToQr)
                    {
                        setUiModeOnUI(UI_MODES.QR);
                    }
                    else if (mPreviousUiMode != null)
                    {
                        setPreviousUiMode();
                    }
                    else
                    {
                        // First start from the welcome page: pings the setup host with a platform
                        // string and the two-letter language, such as en for an English locale. It
                        // shows SEARCHING or SEARCH_FAILED depending on whether the send worked;
                        // the host's reply arrives through SetupEventListener.
                        final Locale currentLocale = getResources().getConfiguration().locale;
                        final String currentLanguageCode = getLanguageCode(currentLocale.getLanguage());

                        final String platformString;
                        if (isTablet())
                        {
                            platformString = "ANDROID-TABLET";
                        }
                        else
                        {
                            platformString = "ANDROID";
                        }

                        com.priberio.mobilesdk.ConsoleSetup.Client setupClient = getSetupClient();
                        com.priberio.mobilesdk.ConsoleSetup.Client.RESULT rv = setupClient.sendPingMessage(
                                mSsid, mIpAddress, mPort, platformString, currentLanguageCode);
                        if (rv == com.priberio.mobilesdk.ConsoleSetup.Client.RESULT.OK)
                        {
                            setUiMode(UI_MODES.SEARCHING);
                        }
                        else
                        {
                            setUiMode(UI_MODES.SEARCH_FAILED);
                        }
                    }
                    break;
                case ACCOUNT_WORKING:
                case SEARCHING:
                case CONNECTING:
                    if (!isConnected)
                    {
                        mWelcomeToQr = true;
                        setUiMode(UI_MODES.WELCOME);
                        break;
                    }
                    // Cancel abandons the setup exchange and goes straight to the scanner, applied
                    // directly since this is the UI thread.
                    getSetupClient().cancel();
                    setUiModeOnUI(UI_MODES.QR);
                    break;
                case ACCOUNT_INCORRECT_PIN:
                    setUiMode(UI_MODES.ACCOUNT_VALIDATE_PIN);
                    break;
                case ACCOUNT_FAILED:
                    setUiMode(UI_MODES.QR);
                    break;
                case ACCOUNT_INCORRECT_PASSWORD:
                    setUiMode(UI_MODES.ACCOUNT_PASSWORD);
                    break;
                case SEARCH_FAILED:
                    // The search failure page sends the user to system Wi-Fi settings; onResume
                    // checks the network again on return.
                    final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    break;
                case RECONNECT_FAILED:
                case CONNECT_LOST:
                    if (!isConnected)
                    {
                        mWelcomeToQr = true;
                        setUiMode(UI_MODES.WELCOME);
                        break;
                    }
                    // Retries with the last target; reconnect checks the SSID again first.
                    reconnect(mId, mSsid, mIpAddress, mPort, mEntropy, mBrandColor);
                    break;
                case CONNECT_FAILED:
                    if (!isConnected)
                    {
                        mWelcomeToQr = true;
                        setUiMode(UI_MODES.WELCOME);
                        break;
                    }
                    getSetupClient().cancel();
                    setUiModeOnUI(UI_MODES.QR);
                    break;
                case CONNECT_DEAUTH:
                    setUiMode(UI_MODES.MANAGE_CONSOLES);
                    break;
                case PASSWORD:
                    final String password = mEditTextPassword.getText().toString();
                    // Passwords shorter than five characters show the inline error and send
                    // nothing.
                    if (password.length() < 5)
                    {
                        mTxtPasswordError.setVisibility(View.VISIBLE);
                        break;
                    }
                    com.priberio.mobilesdk.ConsoleSetup.Client.RESULT rv = getSetupClient().sendConnectionMessage(password, mEntropy);
                    if (rv == com.priberio.mobilesdk.ConsoleSetup.Client.RESULT.OK)
                    {
                        setUiMode(UI_MODES.CONNECTING);
                    }
                    else
                    {
                        setUiMode(UI_MODES.CONNECT_FAILED);
                    }
                    break;
                case ACCOUNT_PASSWORD:
                    // Applied directly on the UI thread. The typed password is hashed before use,
                    // and only the hash is sent and stored.
                    setUiModeOnUI(UI_MODES.ACCOUNT_WORKING);
                    String pwdBeforeSha = mEditTextAccountPassword.getText().toString();
                    getAccount(calculateSha256(pwdBeforeSha));
                    break;
                case ACCOUNT_VALIDATE_PIN:
                    String pin = mEditTextAccountPin.getText().toString();
                    final String secret = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SECRET);
                    if(secret == null)
                    {
                        // No stored OneScan secret - wipe OneScan and ask for the password again.
                        final AccountWipeListener onWiped = new AccountWipeListener()
                        {
                            @Override
                            public void onWipeCompleted()
                            {
                                setUiMode(UI_MODES.ACCOUNT_PASSWORD);
                            }

                            @Override
                            public void onWipeFailed()
                            {
                                mLastErrorCode = ERRORCODE.X405_ONESCAN_WIPE_FAILED;
                                setUiMode(UI_MODES.ACCOUNT_FAILED);
                            }
                        };
                        OptionalFeatures.wipeOnescan(MainActivity.this, onWiped);
                    }
                    else
                    {
                        checkPinWithServer(pin);
                    }
                    break;
            }
        }
    }
    /**
     * These field initializers run before onCreate, on the thread building the activity, so the
     * handlers use its looper.
     */
    private BatteryStatusHandler mBatteryNotifier = new BatteryStatusHandler(this);
    private ModeHandler mModeHandler = new ModeHandler(this);
    /**
     * Finishes a deferred inflate when no configuration change arrives within
     * DELAYED_INFLATE_TIMEOUT.
     */
    private Runnable mInflateTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
        Log.w(TAG, "Pending inflation timed out - forcing layout without orientation change notification");
        maybeContinueInflation();
        }
    };
    private KeyboardDebounceHandler mKeyboardDebouncr = new KeyboardDebounceHandler(this);
    /**
     * Replaced in startBeaconListener; getSetupClient is first reached after that, so it gets the
     * replacement.
     */
    private BeaconBroadcastReceiver mBeaconBroadcastReceiver = new BeaconBroadcastReceiver();
    private BeaconBroadcastReceiver.BeaconListener mBeaconListener = null;
    private Accelerometer mAccelerometer;
    private UiHandler mUiHandler = new UiHandler(this);
    /**
     * Shared by the account password and PIN fields: the keyboard's Done action becomes a main
     * button press and is consumed.
     */
    private TextView.OnEditorActionListener mMainButtonClickListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                mBtnMain.performClick();
                result = true;
            }
            return result;
        }
    };

    /**
     * Handles controller client callbacks. Screen changes go through setUiMode, showMode or
     * runOnUiThread instead of touching views directly.
     */
    private class ControllerEventListener implements SoftControllerEventListener
    {
        /**
         * Hash of the last keyboard state acted on; null makes the next request count as a change.
         */
        private Integer mLastKeyboardModeHash;

        @Override
        public void onDisconnect(final int status)
        {
            Crashlytics.log("Host Disconnected");
            Log.d(TAG, "Disconnected (Status : " + status + ")");
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Status 1 is handled as a de-authorisation: the device record is removed and
                    // beacons stop targeting it. Any other status shows the lost page only when a
                    // target is known.
                    if (status == 1)
                    {
                        setUiMode(UI_MODES.CONNECT_DEAUTH);
                        // Get rid of immediately - we're now relying on the de-auth screen.
                        Log.w(TAG, "Server has de-authorized this device - Removing from device lsit");
                        mDeviceManager.removeDevice(mId);
                        updateBeaconIdents();
                    }
                    else
                    {
                        if (mId != null)
                        {
                            setUiMode(UI_MODES.CONNECT_LOST);
                        }
                        mDeviceManager.setConnectedDevice(null);
                    }
                }
            });
            // Clearing sController and the previous mode stops a recreated activity from restoring
            // the controller and stops setPreviousUiMode from returning to it.
            sController = null;
            mPreviousUiMode = null;
        }

        @Override
        public void onInputDisconnected()
        {
            Crashlytics.log("Input Disconnected");
            Log.e(TAG, "INPUT DISCONNECTED!");
            // Same lost-page rule as onDisconnect, posted through setUiMode since no runnable
            // wraps it here.
            if (mId != null)
            {
                setUiMode(UI_MODES.CONNECT_LOST);
            }
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mDeviceManager.setConnectedDevice(null);
                }
            });
            sController = null;
            mPreviousUiMode = null;

            // Stop periodic power status reporting
            mBatteryNotifier.stop();
        }
        /**
         * Order on input ready: show the controller, refresh the shared definition, mark and save
         * the device, fetch the controller with a 1000 ms debounce, force the default mode, ask
         * for the account id, and start the battery reports.
         */
        @Override
        public void onInputReady()
        {
            Crashlytics.log("Input Ready");
            Crashlytics.setString("HostID", mId);
            Crashlytics.setString("SSID", mSsid);
            Log.i(TAG, "Companion reports ready for input");
            setUiMode(UI_MODES.CONTROLLER);
            updatePribeRioGamepadUi();
            mLastControllerMode = -1; // Unset to force full reload
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mDeviceManager.setConnectedDevice(mId);
                    mDeviceManager.addDevice(mId, mSsid, mIpAddress, mPort, mEntropy, mBrandColor);
                }
            });
            // getController can give null, which skips the debounce setting and the account
            // request but still shows the layout.
            sController = sSoftClient.getController();
            if (sController != null)
            {
                sController.getDebouncer().setDebounceDuration(1000);
            }
            showMode(DEFAULT_CONTROLLER_MODE, 0);

            if (sController != null)
            {
                sSoftClient.requestAccountId();
            }

            mBatteryNotifier.start();
        }
        @Override
        public void onModeChange(final byte mode, final boolean keyboardVisible, final int hint, final String text)
        {
            Crashlytics.setInt("ControllerMode", mode);
            // Show or hide the keyboard if changed
            final Integer hash = computeKeyboardStateHashCode(keyboardVisible, hint);
            if (!hash.equals(mLastKeyboardModeHash))
            {
                mLastKeyboardModeHash = hash;
                if (keyboardVisible)
                {
                    Log.d(TAG, "Request to show keyboard (Mode : " + Integer.toHexString(hint) + ", TextLength : " +
                            (text == null ? "-" : text.length()) + ")");
                    mKeyboardDebouncr.show(hint, text);
                }
                else
                {
                    Log.d(TAG, "Request to hide keyboard");
                    mKeyboardDebouncr.hide();
                }
            }
            Log.i(TAG, "UI mode change requested : " + mode);
            // Mode changes are debounced by MODE_DEBOUNCE_PERIOD; keyboard handling above runs
            // first and on its own.
            showMode(mode, MODE_DEBOUNCE_PERIOD);
        }

        @Override
        public void onDisplayUrl(final String url)
        {
        }

        @Override
        public void onSkinDownloading(final String skinName)
        {
            Log.i(TAG, "Downloading skin : " + skinName);
            // The spinner appears only over the controller page.
            if (mUiMode == UI_MODES.CONTROLLER)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mControllerSpinner.setVisibility(View.VISIBLE);
                        mControllerSpinner.startAnimation(mRotateAnimation);
                    }
                });
            }

        }

        @Override
        public void onSkinChange(final String skinName, final File uiFile)
        {
            Log.i(TAG, "Downloaded skin : " + skinName + " - Triggering reload");
            // Stored even when the controller is not showing, so the next custom mode load uses
            // it.
            mCustomSkinFile = uiFile;
            if (mUiMode == UI_MODES.CONTROLLER)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.i(TAG, "UI Upgrade file changed - reloading UI");
                        final byte mode = mLastControllerMode;
                        mLastControllerMode = -1; // Unset to force full reload
                        showMode(mode, 0);
                        mControllerSpinner.setVisibility(View.GONE);
                        mControllerSpinner.clearAnimation();
                    }
                });
            }
        }

        @Override
        public void onSkinChangeFailed(final String skinName)
        {
            Log.w(TAG, "Failed to load skin : " + skinName);
            if (mUiMode == UI_MODES.CONTROLLER)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mControllerSpinner.setVisibility(View.GONE);
                        mControllerSpinner.clearAnimation();
                    }
                });
            }
        }

        @Override
        public void onAccountIdReceived(final String accountId, final String accountServer)
        {
            // Track whether the host reports the same account as the one stored previously.
            final String prevAccountId  = getSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_ID);
            // With no stored account, mIsSameAccount keeps its previous value.
            if (prevAccountId != null)
            {
                mIsSameAccount = prevAccountId.equals(accountId);
            }
            writeSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_ID, accountId);
            writeSharedPref(ACCOUNT_PREFS, ACCOUNT_PREF_SERVER, accountServer);
            // Continues only when the ACCOUNT_GET flow is waiting; the request sent from
            // onInputReady just updates the preferences.
            if (mUiMode == UI_MODES.ACCOUNT_WORKING)
            {
                setUiMode(UI_MODES.ACCOUNT_PASSWORD);

            }
        }

        @Override
        public void onNameAndColor(final String name, final int color)
        {
            String previousId = mId;
            // An empty name keeps the current id; the saved record is renamed and recoloured to
            // match.
            if (!name.isEmpty())
            {
                mId = name;
            }
            mBrandColor = color;
            updateBrandColor();
            mDeviceManager.updateDeviceNameAndBrand(previousId, mId, mBrandColor);
        }

        @Override
        public void onConnectionPerformance(final int frameDrop, final int frameLost,
                                            final int interframeMean, final int worstInterframeMs)
        {
        }

        @Override
        public void onMediaEvent(final String eventId, final String eventParameter)
        {
        }

        @Override
        public void onMenuItems(final List<String> items)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Host entries are appended after the four fixed drawer entries and replace
                    // any earlier host entries.
                    mDrawerManager.setExtraItems(items);
                }
            });
        }

        @Override
        public void onAdverts(final String requestId, final CompanionAdvert.CompanionRequired required, final List<CompanionAdvert> adverts)
        {
        }

        @Override
        public void onDismissAdverts()
        {
        }
    }

    /**
     * Navigation drawer with four fixed entries (scan, keyboard, manage connections, settings)
     * followed by any host entries. The grip image slides along with the drawer.
     */
    private static class DrawerManager
    {
        // Note! These IDs are positional within the menu list, not values from android resource.xml. Manipulate with care.
        static class MENU_ITEM_IDS
        {
            /**
             * Settings is position 3 but has no constant.
             */
            static final int QR = 0, KEYBOARD = 1, MANAGE = 2;
        }

        private final MainActivity mMainActivity;
        private final DrawerLayout mDrawerLayout;
        private final ListView mDrawerList;
        private final MenuDrawerArrayAdapter mMenuAdapter;
        private final ImageView mMenuGrip;

        DrawerManager(final MainActivity mainActivity)
        {
            mMainActivity = mainActivity;
            mDrawerLayout = (DrawerLayout) mainActivity.findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) mainActivity.findViewById(R.id.list_nav_drawer);
            mMenuGrip = (ImageView) mainActivity.findViewById(R.id.menu_grip);
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
            {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset)
                {
                    // The grip moves by the drawer width times the slide fraction, so a 300 px
                    // drawer half open moves it 150 px.
                    mMenuGrip.setTranslationX(mDrawerList.getWidth() * slideOffset);
                }

                @Override
                public void onDrawerOpened(View drawerView)
                {
                }

                @Override
                public void onDrawerClosed(View drawerView)
                {
                }

                @Override
                public void onDrawerStateChanged(int newState)
                {
                }
            });
            List<MenuDrawerOption> menuOptionsList = new ArrayList<>();
            addMenuItems(menuOptionsList);
            mMenuAdapter = new MenuDrawerArrayAdapter(mainActivity, menuOptionsList);
            mDrawerList.setAdapter(mMenuAdapter);
        }

        /**
         * Sets an array of text items, each represented in CSV
         * (icon,text,url) for the menu.
         * The icon is expressed as a URL and the url may use
         * http:// or https://, mode://X where X is the decimal
         * mode number to switch to, or color://RRGGBB.
         */
        @UiThread
        void setExtraItems(final List<String> items)
        {
            List<MenuDrawerOption> options = new ArrayList<>();
            for (String item : items)
            {
                MenuDrawerOption menuItem = decodeOptionString(item);
                if (menuItem != null)
                {
                    options.add(menuItem);
                }
            }
            mMenuAdapter.setExtraItems(options);
        }

        private MenuDrawerOption decodeOptionString(final String item)
        {
            MenuDrawerOption rval = null;
            CSVReader csvReader = new CSVReader(new StringReader(item));
            try
            {
                List<String[]> tokenised = csvReader.readAll();
                String[] tokens = tokenised.get(0);
                if (tokens.length < 3)
                {
                    Log.w(TAG, "Failed to parse menu item - insufficient tokens");
                }
                else
                {
                    final String icon = tokens[0];
                    final String text = tokens[1];
                    final Runnable runAction = getRunnableForUrl(tokens[2]);

                    rval = new MenuDrawerOption(icon, text, runAction);
                }
            }
            catch (final IOException ex)
            {
                Log.w(TAG, "Failed to parse menu item as CSV : " + ex.getMessage());
            }
            return rval;
        }

        private Runnable getRunnableForUrl(final String url)
        {
            final String urlUpper = url.toUpperCase(Locale.US);
            Runnable rval = null;
            if (urlUpper.startsWith("HTTP://") || urlUpper.startsWith("HTTPS://"))
            {
                rval = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW);
                        launchBrowserIntent.setData(Uri.parse(url));
                        mMainActivity.startActivity(launchBrowserIntent);
                    }
                };
            }
            else if (urlUpper.startsWith("MODE://"))
            {
                rval = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            final byte mode = Byte.valueOf(url.substring(7));
                            mMainActivity.showMode(mode, 0);
                        }
                        catch (final NumberFormatException ex)
                        {
                            Log.w(TAG, "Invalid mode");
                        }
                    }
                };
            }
            else if (urlUpper.startsWith("COLOR://"))
            {
                rval = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            int color = Integer.valueOf(url.substring(8), 16);
                            if ((color & 0xFF000000) == 0x00000000)
                            {
                                color |= 0xFF000000;
                            }

                            mMainActivity.mBrandColor = color;
                            mMainActivity.updateBrandColor();
                        }
                        catch (final NumberFormatException ex)
                        {
                            Log.w(TAG, "Invalid color");
                        }
                    }
                };
            }
            return rval;
        }

        @UiThread
        void setItemEnabled(final int itemIndex, final boolean enabled)
        {
            // The index is a position in the combined list, so the base entries keep their
            // MENU_ITEM_IDS positions ahead of any extras.
            mMenuAdapter.getItem(itemIndex).enabled = enabled;
            mMenuAdapter.notifyDataSetChanged();
        }

        /**
         * Either a resource icon and string or an icon URL and literal text; disabled entries are
         * drawn dimmed and lose their action.
         */
        private class MenuDrawerOption
        {
            Drawable drawable = null;
            String drawableUrl = null;
            String text = null;
            Runnable action = null;
            boolean enabled = true;

            MenuDrawerOption(@DrawableRes final int icon, @StringRes final int text, Runnable action)
            {
                this.drawable = mMainActivity.getResources().getDrawable(icon);
                this.text = mMainActivity.getString(text);
                this.action = action;
            }

            MenuDrawerOption(final String iconUrl, final String text, Runnable action)
            {
                drawableUrl = iconUrl;
                this.text = text;
                this.action = action;
            }

            /**
             * Returns this so the call can be chained while the list is built.
             */
            public MenuDrawerOption disable()
            {
                enabled = false;
                return this;
            }
        }

        private void addMenuItems(final List<MenuDrawerOption> items)
        {
            items.add(new MenuDrawerOption(
                    R.drawable.menu_icon_qrcode,
                    R.string.menuitem_qr,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mDrawerLayout.closeDrawer(Gravity.LEFT);
                            // Opening these pages from the controller records it as the previous
                            // mode, so Cancel or Back returns there.
                            mMainActivity.setUiMode(UI_MODES.QR, mMainActivity.mUiMode == UI_MODES.CONTROLLER);
                        }
                    }
            ));
            items.add(new MenuDrawerOption(
                    R.drawable.menu_icon_keyboard,
                    R.string.menuitem_keyboard,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mDrawerLayout.closeDrawer(Gravity.LEFT);
                            // Manually show the keyboard
                            if (sSoftClient != null)
                            {
                                // Opens text entry with mode 0 and empty text through the
                                // debouncer; the entry stays disabled until a device is connected.
                                mMainActivity.mKeyboardDebouncr.show(0, "");
                            }
                        }
                    }
            ).disable());
            items.add(new MenuDrawerOption(
                    R.drawable.menu_icon_manage,
                    R.string.menuitem_manage_connections,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mDrawerLayout.closeDrawer(Gravity.LEFT);
                            mMainActivity.setUiMode(UI_MODES.MANAGE_CONSOLES, mMainActivity.mUiMode == UI_MODES.CONTROLLER);
                        }
                    }
            ));
            items.add(new MenuDrawerOption(
                    R.drawable.menu_icon_settings,
                    R.string.menuitem_settings,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mDrawerLayout.closeDrawer(Gravity.LEFT);
                            mMainActivity.setUiMode(UI_MODES.SETTINGS, mMainActivity.mUiMode == UI_MODES.CONTROLLER);
                        }
                    }
            ));
        }

        /**
         * Shows the base entries followed by the extras. compositeOptions rebuilds the combined
         * list and refreshes the view.
         */
        private static class MenuDrawerArrayAdapter extends BaseAdapter
        {
            private final MainActivity mMainActivity;
            private final List<MenuDrawerOption> mBaseOptions;
            private List<MenuDrawerOption> mOptions = new ArrayList<>();
            private List<MenuDrawerOption> mExtraOptions;

            private static class ViewHolder
            {
                ImageView mIcon;
                TextView mDescription;
                Runnable mRunAction;
            }

            MenuDrawerArrayAdapter(final MainActivity mainActivity, final List<MenuDrawerOption> objects)
            {
                mMainActivity = mainActivity;
                mBaseOptions = objects;
                compositeOptions();
            }

            private void compositeOptions()
            {
                mOptions.clear();
                mOptions.addAll(mBaseOptions);
                if (mExtraOptions != null)
                {
                    mOptions.addAll(mExtraOptions);
                }
                notifyDataSetChanged();
            }

            @Override
            public int getCount()
            {
                return mOptions.size();
            }

            @Override
            public MenuDrawerOption getItem(final int position)
            {
                return mOptions.get(position);
            }

            @Override
            public long getItemId(final int position)
            {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                final MenuDrawerOption option = mOptions.get(position);
                ViewHolder vh;
                if (convertView == null)
                {
                    final int itemHeight = (int) mMainActivity.getResources().getDimension(R.dimen.nav_drawer_item_height);
                    final int padding = (int) mMainActivity.getResources().getDimension(R.dimen.nav_drawer_padding);

                    LinearLayout itemLayoutLayout = new LinearLayout(mMainActivity);
                    itemLayoutLayout.setOrientation(LinearLayout.HORIZONTAL);
                    final ListView.LayoutParams linearParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight + (2 * padding));
                    itemLayoutLayout.setPadding(padding, padding, padding, padding);

                    itemLayoutLayout.setLayoutParams(linearParams);
                    itemLayoutLayout.setClickable(true);
                    itemLayoutLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View v)
                        {
                            // The item layout carries the view holder as its tag
                            final ViewHolder option = (ViewHolder) v.getTag();
                            if (option.mRunAction != null)
                            {
                                option.mRunAction.run();
                            }
                        }
                    });

                    ImageView icon = new ImageView(mMainActivity);
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(itemHeight, itemHeight);
                    icon.setLayoutParams(marginParams);
                    icon.setFocusable(false);
                    icon.setFocusableInTouchMode(false);
                    icon.setClickable(false);

                    itemLayoutLayout.addView(icon);

                    TextView desc = new TextView(mMainActivity);
                    desc.setFocusable(false);
                    desc.setFocusableInTouchMode(false);
                    desc.setClickable(false);
                    desc.setTextColor(Color.WHITE);
                    desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getResources().getDimension(R.dimen.nav_drawer_textSize));
                    desc.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    desc.setLayoutParams(new LinearLayout.LayoutParams(
                            0,
                            itemHeight,
                            1.0f
                    ));
                    itemLayoutLayout.addView(desc);

                    convertView = itemLayoutLayout;
                    vh = new ViewHolder();
                    vh.mIcon = icon;
                    vh.mDescription = desc;
                    convertView.setTag(vh);
                }
                else
                {
                    vh = (ViewHolder) convertView.getTag();
                }

                // Resource drawables are set directly; URL icons are fetched by Picasso and scaled
                // to fit the icon view.
                if (option.drawable != null)
                {
                    vh.mIcon.setImageDrawable(option.drawable);
                }
                else if (option.drawableUrl != null)
                {
                    Picasso.with(mMainActivity).load(option.drawableUrl).fit().into(vh.mIcon);
                }
                vh.mDescription.setText(option.text);

                vh.mIcon.setAlpha(option.enabled ? 1.0f : 0.5f);
                vh.mDescription.setAlpha(option.enabled ? 1.0f : 0.5f);

                // Disabled rows keep no action, so tapping them does nothing.
                if (option.enabled)
                {
                    vh.mRunAction = option.action;
                }
                else
                {
                    vh.mRunAction = null;
                }
                return convertView;
            }

            void setExtraItems(final List<MenuDrawerOption> options)
            {
                mExtraOptions = options;
                compositeOptions();
            }
        }
    }
}
