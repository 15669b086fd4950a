/*
 * Drives a phone-side setup handshake with a device that exposes a temporary Wi-Fi access point,
 * stepping a private state machine from detection through configuration to confirmation.
 * sendPingMessage switches the phone onto the target SSID, the Wi-Fi broadcast receiver notices
 * the connection and sends a ping, sendConnectionMessage sends the home SSID and a masked
 * password, and sendConfirmationMessage finishes once a beacon has reported the device's new
 * address. Every exchange runs on its own MessageSenderThread over TLS, which calls back into
 * onMessageSent or onMessageSendFailure; setState then arms a TimeoutThread for the new state. The
 * shared fields (state, target SSID, id, server host and port) are written by the public calls and
 * read by those background threads.
 */
package com.priberio.mobilesdk.ConsoleSetup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.priberio.mobilesdk.BeaconBroadcastReceiver;
import com.priberio.mobilesdk.KeyStreamProvider;
import com.priberio.mobilesdk.SSLSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.Contract;

/**
 * Public calls must follow the order ping, connection, confirmation; each checks mState and
 * returns ERROR_INCORRECT_STATE when called out of turn, and the state only advances when a
 * background send succeeds.
 */
public class Client implements BeaconBroadcastReceiver.BeaconListener {
    private static final String TAG = "ConsoleSetupClient";
    /**
     * Milliseconds allowed for each TCP connect inside MessageSenderThread, separate from the
     * per-state timeouts below.
     */
    private static final int SSL_CONNECT_TIMEOUT = 5000;

    /**
     * Per-state timeouts in milliseconds, plus retry settings for sends; all can be replaced
     * through setTimeoutAndRetries.
     */
    private static final long DEFAULT_DETECT_TIMEOUT = 30000;
    private static final long DEFAULT_CONNECT_TIMEOUT = 15000;
    private static final long DEFAULT_CONFIRM_TIMEOUT = 15000;
    private static final int DEFAULT_MAX_SEND_ATTEMPTS = 10;
    private static final long DEFAULT_SEND_RETRY_DELAY = 1000;
    private static final String MEDIA_BOX_PREFIX = "MediaBox:";

    /**
     * Feature switches set through setOption; a missing key counts as false, and only
     * BuildOption.NO_AUTO_WIFI is read here, where true stops the client from adding, enabling or
     * forgetting Wi-Fi networks itself.
     */
    private Map<String, Boolean> mOptions = new HashMap<>();

    /**
     * Touched from caller threads, sender threads and timeout threads; changes go through the
     * synchronized setState.
     */
    private State mState = State.STANDBY;
    private final Context mContext;
    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnManager;
    private final SetupEventListener mListener;
    private final KeyStreamProvider mKsp;

    private final BeaconBroadcastReceiver mBroadcastListener;

    /**
     * Connection the phone had before the ping; its network id is re-enabled if detection times
     * out.
     */
    private WifiInfo mOriginalWifi;

    private long mDetectTimeout = DEFAULT_DETECT_TIMEOUT;
    private long mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private long mConfirmTimeout = DEFAULT_CONFIRM_TIMEOUT;
    private int mMaxSendAttempts = DEFAULT_MAX_SEND_ATTEMPTS;
    private long mSendRetryDelay = DEFAULT_SEND_RETRY_DELAY;

    private WifiEventReceiever mWifiEventReceiever = new WifiEventReceiever(this);

    /**
     * Unquoted SSID of the network the phone was on at ping time, sent as the home network in
     * SETUP and CONFIRM messages.
     */
    private String mSourceSsid;
    /**
     * SSID exactly as the caller passed it; compared against the system's quoted form by adding
     * quotes.
     */
    private String mTargetSsid;
    /**
     * Part of the target SSID after the first colon, used to pick this device's beacon out of the
     * broadcasts.
     */
    private String mTargetId;

    private String mTargetServerHost;
    private int mTargetServerPort;
    private String mTargetDeviceType;
    private String mTargetLanguage;
    /**
     * The single pending timeout; setState cancels it before arming a new one, so at most one
     * state timer is live.
     */
    private TimeoutThread mTimeout = null;

    /**
     * Non-null only while a Wi-Fi network request is registered; unregisterNetworkCallback uses it
     * as the flag for whether there is anything to undo.
     */
    private BindCallback mNetworkCallback;


    /**
     * Internal progress of the handshake; CONFIRMED is never kept, because setState turns it
     * straight back into STANDBY.
     */
    private enum State {
        STANDBY,
        DETECTING,
        DETECTION_FAILED,
        DETECTED,
        CONNECTING,
        CONNECTED,
        CONFIRMING,
        CONFIRMED
    }


    /**
     * Synchronous outcome of the public calls; OK only means the request was started, and the real
     * result arrives later through SetupEventListener.
     */
    public enum RESULT {
        OK,

        ERROR_INCORRECT_STATE,
        ERROR_WIFI_OFF,
        ERROR_NETWORK_NOT_CONNECTED,
        ERROR_INCORRECT_NETWORK,
        ERROR_BAD_PARAMETER,
        ERROR_FAILED_TO_SWITCH_NETWORK,
    }

    /**
     * Registers for Wi-Fi network-state broadcasts at once, so disconnect() must be called exactly
     * once to unregister; a second call fails because the receiver is no longer registered.
     */
    public Client(Context context, KeyStreamProvider ksp, @NonNull SetupEventListener listener, @NonNull BeaconBroadcastReceiver beaconBroadcastReceiver) {
        mContext = context;

        mKsp = ksp;
        mListener = listener;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        mBroadcastListener = beaconBroadcastReceiver;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mWifiEventReceiever, intentFilter);
    }



    /**
     * sendRetries counts retries after the first attempt, and all values take effect on the next
     * timeout or send that reads them.
     */
    public void setTimeoutAndRetries(long detectTimeout, long connectTimeout, long confirmTimeout, int sendRetries, long sendRetryDelay) {
        mDetectTimeout = detectTimeout;
        mConnectTimeout = connectTimeout;
        mConfirmTimeout = confirmTimeout;
        mMaxSendAttempts = sendRetries;
        mSendRetryDelay = sendRetryDelay;
    }

    /**
     * Tears down the broadcast receiver and any network request, leaving the process unbound from
     * the target Wi-Fi.
     */
    public void disconnect() {
        mContext.unregisterReceiver(mWifiEventReceiever);
        unregisterNetworkCallback();
    }

    /**
     * Drops back to STANDBY, which also cancels the pending timeout, then forgets the temporary
     * network and releases the network binding.
     */
    public void cancel() {
        setState(State.STANDBY);
        forgetTemporaryAp();
        unregisterNetworkCallback();
    }



    /**
     * Wraps in quotes unless both ends already are quotes, e.g. abc becomes "abc" while "abc" is
     * kept; an empty string throws at charAt(0), and "abc with only a leading quote becomes
     * ""abc".
     */
    @NonNull
    private static String ensureDoubleQuotes(@NonNull String string) {
        if (string.charAt(0) != '"' || string.charAt(string.length() - 1) != '"') {
            return '"' + string + '"';
        }
        return string;
    }


    /**
     * Removes one pair of surrounding quotes, e.g. "Home" becomes Home; the length check keeps a
     * lone quote character as it is.
     */
    @NonNull
    private static String ensureNotDoubleQuotes(@NonNull String string) {
        int len = string.length();
        if (len > 1 && string.charAt(0) == '"' && string.charAt(len - 1) == '"') {
            return string.substring(1, len - 1);
        }
        return string;
    }


    /**
     * Stores a switch read by later calls; a value of false behaves the same as leaving the key
     * unset.
     */
    public void setOption(String option, boolean value) {
        mOptions.put(option, value);
    }

    /**
     * Starts detection: records where the phone is now, moves to DETECTING (which arms the detect
     * timeout) and, unless auto Wi-Fi is off, joins the target SSID; the ping itself is sent later
     * by onNetworkStateChanged once that join completes.
     */
    public synchronized RESULT sendPingMessage(String targetSsid, String serverHost, int serverPort, String deviceType, String language) {
        if (targetSsid == null || serverHost == null) {
            return RESULT.ERROR_BAD_PARAMETER;
        }

        if (mState != State.STANDBY) {
            return RESULT.ERROR_INCORRECT_STATE;
        }

        if (!mWifiManager.isWifiEnabled()) {
            return RESULT.ERROR_WIFI_OFF;
        }

        // Taken before switching, so mOriginalWifi and mSourceSsid describe the home network, not
        // the target.
        mOriginalWifi = mWifiManager.getConnectionInfo();
        if (mOriginalWifi == null) {
            return RESULT.ERROR_NETWORK_NOT_CONNECTED;
        }

        mSourceSsid = ensureNotDoubleQuotes(mOriginalWifi.getSSID());

        // State changes before the target fields are filled, so the detect timer is already
        // running while they are assigned.
        setState(State.DETECTING);
        mTargetSsid = targetSsid;

        // Only the second field is used, e.g. AP:42 gives id 42 and A:B:C gives B; an SSID with no
        // colon is used whole as the id.
        String[] splits = targetSsid.split(":");
        if (splits.length > 1) {
            mTargetId = splits[1];
        } else {
            mTargetId = mTargetSsid;
        }

        mTargetDeviceType = deviceType;
        mTargetLanguage = language;
        mTargetServerHost = serverHost;
        mTargetServerPort = serverPort;

        // With NO_AUTO_WIFI set, the caller must bring the phone onto the target network itself;
        // detection still waits for the connection broadcast.
        if (!Boolean.TRUE.equals(mOptions.get(BuildOption.NO_AUTO_WIFI))) {
            if (!connectToSsid(targetSsid)) {
                return RESULT.ERROR_FAILED_TO_SWITCH_NETWORK;
            }
        }

        return RESULT.OK;
    }


    /**
     * Builds an open network (no key management) for the target SSID, then layers a static IP on
     * top where the platform version allows.
     */
    private WifiConfiguration createConfig(String ssid) {
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = ssid;
        network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        setStaticIp(network);
        return network;
    }

    /**
     * Only KitKat, Lollipop, Lollipop MR1 and M get a static address; on every other version the
     * configuration is left for the platform to address.
     */
    private void setStaticIp(WifiConfiguration network) {

        switch (android.os.Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.KITKAT: setStaticIp_KitKat(network); break;
            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
            case Build.VERSION_CODES.M: setStaticIp_Lollipop(network); break;
        }
    }

    /**
     * Sets a public enum field by name, resolving the constant against the field's own enum type;
     * an unknown constant name makes Enum.valueOf throw IllegalArgumentException.
     */
    private void setEnum(Object o, String fieldname, String value) throws
            NoSuchFieldException, IllegalAccessException {
        Field f = o.getClass().getField(fieldname);
        f.set(o, Enum.valueOf((Class<Enum>) f.getType(), value));
    }

    /**
     * Builds a LinkAddress through its string constructor, which takes an address with a prefix
     * length.
     */
    private Object getLinkAddress(String address) throws
            ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

        Class<?> linkAddressClass = Class.forName("android.net.LinkAddress");
        Constructor<?> laConstructor = linkAddressClass.getConstructor(String.class);
        return laConstructor.newInstance(address);
    }

    /**
     * Reflectively builds an IpConfiguration with STATIC assignment whose StaticIpConfiguration
     * gives the phone a fixed address, with serverAddress used as both gateway and DNS server; any
     * reflection failure is printed and the network is added without it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStaticIp_Lollipop(WifiConfiguration network) {
        Log.d(TAG, "Configuring for Static IP (Lollipop style)");

        try {

            final InetAddress serverAddress = InetAddress.getByName("192.168.43.1");
            Class<?> icClass = Class.forName("android.net.IpConfiguration");
            Object iConfig = icClass.getConstructor().newInstance();
            setEnum(iConfig, "ipAssignment", "STATIC");

            Class<?> sicClass = Class.forName("android.net.StaticIpConfiguration");
            Object sicConfig = sicClass.getConstructor().newInstance();

            // The prefix length in this address string places the phone on the same subnet as
            // serverAddress.
            sicClass.getField("ipAddress").set(sicConfig, getLinkAddress("192.168.43.2/24"));

            sicClass.getField("gateway").set(sicConfig, serverAddress);
            // Appends to the DNS list the new configuration already holds rather than replacing
            // it.
            final List<InetAddress> dns = (List<InetAddress>) sicClass.getField("dnsServers").get(sicConfig);
            dns.add(serverAddress);

            icClass.getField("staticIpConfiguration").set(iConfig, sicConfig);

            // Applied last, once the IpConfiguration is fully populated.
            Method methSetIp = WifiConfiguration.class.getDeclaredMethod("setIpAssignment", icClass);
            methSetIp.invoke(network, iConfig);
        } catch (UnknownHostException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | InstantiationException | NoSuchFieldException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * KitKat form: sets the ipAssignment field to STATIC and edits the configuration's own
     * linkProperties object in place, adding the fixed address, serverAddress as DNS and a route
     * through serverAddress; failures are printed and ignored.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStaticIp_KitKat(WifiConfiguration network) {
        Log.d(TAG, "Configuring for Static IP (KitKat style)");

        try {

            final InetAddress serverAddress = InetAddress.getByName("192.168.43.1");

            Field linkProperties = WifiConfiguration.class.getField("linkProperties");
            Object oLinkProps = linkProperties.get(network);

            Field f = WifiConfiguration.class.getField("ipAssignment");
            f.set(network, Enum.valueOf((Class<Enum>) f.getType(), "STATIC"));

            Class<?> laClass = Class.forName("android.net.LinkAddress");
            Constructor<?> laConstructor = laClass.getConstructor(String.class);
            Object linkAddress = laConstructor.newInstance("192.168.43.2/24");

            Method methAddLa = oLinkProps.getClass().getDeclaredMethod("addLinkAddress", LinkAddress.class);
            methAddLa.invoke(oLinkProps, linkAddress);

            Method methAddDns = oLinkProps.getClass().getDeclaredMethod("addDns", InetAddress.class);
            methAddDns.invoke(oLinkProps, serverAddress);

            Class<?> riClass = Class.forName("android.net.RouteInfo");
            Constructor<?> riConstructor = riClass.getConstructor(InetAddress.class);
            Object riObject = riConstructor.newInstance(serverAddress);

            Method methAddRoute = oLinkProps.getClass().getDeclaredMethod("addRoute", RouteInfo.class);
            methAddRoute.invoke(oLinkProps, riObject);
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException | NoSuchMethodException | InstantiationException | UnknownHostException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * Renumbers every saved network to 0..n-1 in their existing priority order and returns a
     * priority above them all, e.g. priorities 5, 100 and 99999 become 0, 1 and 2, and the method
     * returns 4; returns -1 when the list is unavailable.
     */
    private int compactNetworkPriorities() {
        List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
        if (networks == null) {
            return -1;
        }

        // Subtraction comparator sorts ascending, so the relative order of networks is preserved
        // by the renumbering.
        Collections.sort(networks, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration lhs, WifiConfiguration rhs) {
                return lhs.priority - rhs.priority;
            }
        });

        int lowest = 0;
        for (WifiConfiguration network : networks) {
            network.priority = lowest++;
            mWifiManager.updateNetwork(network);
        }

        if (!mWifiManager.saveConfiguration()) {
            Log.w(TAG, "Failed to save compacted priorities - proceeding hopefully...");
        }

        return lowest + 1;
    }


    /**
     * Returns one more than the largest saved priority; the scan starts at 0, so an empty list or
     * all-negative priorities give 1, and -1 means the list was unavailable.
     */
    private int getNextHighestPriority() {
        List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
        if (networks == null) {
            return -1;
        }

        int highest = 0;
        for (WifiConfiguration network: networks) {
            if (network.priority > highest) {
                highest = network.priority;
            }
        }

        return highest + 1;
    }

    /**
     * Quotes both sides before comparing, so Home matches "Home"; two nulls match and a single
     * null never does.
     */
    @Contract("null, null -> true; null, !null -> false; !null, null -> false")
    public static boolean ssidMatches(@Nullable String ssidA, @Nullable String ssidB) {
        if (ssidA == null || ssidB == null) {
            return Objects.equals(ssidA, ssidB);
        }

        return ensureDoubleQuotes(ssidA).equals(ensureDoubleQuotes(ssidB));

    }

    /**
     * Returns the first saved network whose SSID matches under ssidMatches, or null when there is
     * none or the list is unavailable.
     */
    @Nullable
    @Contract("null -> null")
    private WifiConfiguration getExistingNetwork(@Nullable String ssid) {
        if (ssid != null) {
            List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
            if (networks != null) {
                for (WifiConfiguration network : networks) {
                    if ( ssidMatches(network.SSID, ssid)) {
                        return network;
                    }
                }
            }
        }
        return null;
    }



    /**
     * Adds the configuration, saves, then reloads the saved list to return the system's own copy
     * with the assigned networkId; null if adding failed or the new id cannot be found.
     */
    private WifiConfiguration addNetwork(String ssid) {
        WifiConfiguration conf = createConfig(ssid);

        Log.i(TAG, "Adding network : " + conf);

        int ID = mWifiManager.addNetwork(conf);
        if (ID == -1) {
            Log.e(TAG, "Couldn't add network : " + conf);
            return null;
        }

        if (!mWifiManager.saveConfiguration()) {
            Log.w(TAG, "Failed to save WiFi configuration - proceeding hopefully...");
        }

        List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
        if (networks == null) {
            return null;
        }

        for (WifiConfiguration network : networks) {
            if (network.networkId == ID) {
                return network;
            }
        }

        Log.e(TAG, "Failed to find network after add");
        return null;
    }


    /**
     * Removes every saved network matching the SSID, so duplicates left by earlier runs do not
     * compete with the fresh configuration added next.
     */
    private void removeExisting(String ssid) {
        List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                if (ssidMatches(ssid, network.SSID)) {
                    Log.i(TAG, "Removed existing : " + network);
                    mWifiManager.removeNetwork(network.networkId);
                }
            }

            mWifiManager.saveConfiguration();
        }
    }


    /**
     * Replaces any saved copy of the SSID with a new open configuration, picks a priority,
     * requests Wi-Fi on Lollipop and later, and enables it while disabling the others; returns
     * false, with all networks re-enabled, if enabling or saving fails.
     */
    private boolean connectToSsid(String ssid) {

        // Saved SSIDs are quoted strings, so the quotes are added before removing and adding.
        ssid = ensureDoubleQuotes(ssid);

        removeExisting(ssid);

        WifiConfiguration network = addNetwork(ssid);
        if (network == null) {
            return false;
        }

        int priority;
        // The 100000 threshold only triggers compaction up to Lollipop; later versions always take
        // max plus one.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            priority = getNextHighestPriority();
            if (priority >= 100000) {
                priority = compactNetworkPriorities();
            }
        } else {
            priority = getNextHighestPriority();
        }

        Log.d(TAG, "Assigning highest priority to target network : " + priority);
        network.priority = priority;

        if (!mWifiManager.saveConfiguration()) {
            Log.w(TAG, "Failed to update priority for target network - proceeding hopefully...");
        }

        // The callback must be registered before enabling, so BindCallback is in place when the
        // target network becomes available and can bind the process's traffic to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

            unregisterNetworkCallback();
            mNetworkCallback = new BindCallback();

            mConnManager.registerNetworkCallback(networkRequest, mNetworkCallback);
        }

        // Passing true disables every other saved network, which is why both failure paths below
        // re-enable them all.
        boolean enabled = mWifiManager.enableNetwork(network.networkId, true);
        if (!enabled) {
            Log.e(TAG, "Failed to enable target network : " + network);
            enableAllNetworks();
            return false;
        }

        if (!mWifiManager.saveConfiguration()) {
            Log.e(TAG, "Failed to save WiFi configuration after network enable!");
            enableAllNetworks();
            return false;
        }

        Log.v(TAG, "Enabled and saved network : " + network);

        return true;

    }


    /**
     * Deletes saved networks whose unquoted SSID starts with MEDIA_BOX_PREFIX and re-enables every
     * other one without disabling any.
     */
    public void resetNetworks() {
        List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                if (network.SSID != null && ensureNotDoubleQuotes(network.SSID).startsWith(MEDIA_BOX_PREFIX)) {
                    mWifiManager.removeNetwork(network.networkId);
                } else {
                    mWifiManager.enableNetwork(network.networkId, false);
                }
            }
        }
    }


    /**
     * Undoes the disabling done by enableNetwork(id, true) in connectToSsid; false leaves the
     * current association alone.
     */
    private void enableAllNetworks() {
        List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration network : networks) {
                mWifiManager.enableNetwork(network.networkId, false);
            }
        }
    }

    /**
     * Removes the first saved network matching mTargetSsid; skipped entirely when NO_AUTO_WIFI is
     * set or no target has been chosen.
     */
    private void forgetTemporaryAp() {
        if (!Boolean.TRUE.equals(mOptions.get(BuildOption.NO_AUTO_WIFI))) {
            if (mTargetSsid != null) {

                WifiConfiguration network = getExistingNetwork(mTargetSsid);
                if (network == null) {
                    Log.w(TAG, "Failed to resolve temporary network for SSID '" + mTargetSsid + "'");
                } else if (!mWifiManager.removeNetwork(network.networkId)) {
                    Log.w(TAG, "Failed to remove temporary network for SSID '" + mTargetSsid + "'");
                }
            }
        }
    }

    /**
     * Clears the process-wide network binding with the API matching the platform version; before
     * Lollipop there is nothing to clear.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void unbindNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mConnManager.bindProcessToNetwork(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    /**
     * Only acts when a callback is registered, and then also unbinds, so calling it twice is
     * harmless.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void unregisterNetworkCallback() {
        if (mNetworkCallback != null) {
            mConnManager.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
            unbindNetwork();
        }
    }

    /**
     * Sends the home network recorded at ping time as the SSID.
     */
    public synchronized RESULT sendConnectionMessage(String password, byte[] entropy) {
        return sendConnectionMessage(null, password, entropy);
    }

    /**
     * Valid only in DETECTED and while still on the target SSID; moves to CONNECTING and hands the
     * SETUP message to a sender thread, whose success leads to CONNECTED in onMessageSent.
     */
    public synchronized RESULT sendConnectionMessage(String ssid, String password, byte[] entropy) {


        if (password == null) {

            return RESULT.ERROR_BAD_PARAMETER;
        }

        if (mState != State.DETECTED) {
            return RESULT.ERROR_INCORRECT_STATE;
        }

        if (!mWifiManager.isWifiEnabled()) {
            return RESULT.ERROR_WIFI_OFF;
        }

        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return RESULT.ERROR_NETWORK_NOT_CONNECTED;
        }

        // The system reports SSIDs in quotes, so the stored target is quoted for comparison; a
        // phone that has fallen back to another network is refused here.
        if (!Objects.equals('"' + mTargetSsid + '"', info.getSSID())) {
            return RESULT.ERROR_INCORRECT_NETWORK;
        }

        setState(State.CONNECTING);

        // entropy must be non-empty whenever the password is non-empty, or indexing it throws.
        String hashedPassword = encryptPassword(password, entropy);

        // A null ssid selects the network the phone was on when sendPingMessage ran.
        ServerMessage msg;
        if (ssid != null) {
            msg = ServerMessage.getSetupMessage(ssid, hashedPassword);
        } else {
            msg = ServerMessage.getSetupMessage(mSourceSsid, hashedPassword);
        }

        (new MessageSenderThread(this, mKsp, mTargetServerHost, mTargetServerPort, msg)).start();

        return RESULT.OK;

    }

    /**
     * XORs each UTF-8 byte of the password with the entropy bytes, repeating the entropy as
     * needed, then Base64-encodes the result; e.g. "ab" (0x61 0x62) with entropy {0x01} gives 0x60
     * 0x63, which encodes as YGM=. An encoding failure returns the empty string.
     */
    private String encryptPassword(@NonNull String password, @NonNull byte[] entropy) {
        String hashedPassword = "";
        try {
            byte[] data = password.getBytes("UTF-8");
            byte mask;
            int maskIndex = 0;
            for (int i = 0; i < data.length; i++) {
                mask = entropy[maskIndex++];
                data[i] ^= mask;
                // Wraps back to the first entropy byte, so entropy shorter than the password is
                // reused cyclically.
                if (maskIndex == entropy.length) {
                    maskIndex = 0;
                }
            }
            hashedPassword = Base64.encodeToString(data, Base64.DEFAULT);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hashedPassword;
    }


    /**
     * Receives the parsed access-point list on the sender thread, not on the caller's thread.
     */
    public interface OnScanResultListener {
        void onScanResults(List<Client.ScanResult> scanResults);
    }

    /**
     * Sends a SCANAP request to any host and port without checking or changing mState; the
     * listener is called with whatever lines parsed before the thread's final state handling.
     */
    public synchronized RESULT sendScanRequest(String serverHost, int serverPort, final OnScanResultListener resultListener) {

        ServerMessage msg = ServerMessage.getScanApsMessage();

        MessageSenderThread mst = new MessageSenderThread(this, mKsp, serverHost, serverPort, msg);
        mst.setBodyListener(new MessageSenderThread.BodyListener() {
            @Override
            public void onBodyReceived(List<String> body) {
                List<ScanResult> scanResults = new ArrayList<>();
                for ( String scanLine : body ) {
                    // Each line is Base64 SSID, colon, strength; Base64 never contains a colon,
                    // and lines without exactly two fields are dropped.
                    String[] splits = scanLine.split(":");
                    if ( splits.length == 2) {
                        // Decoded with the platform default charset.
                        String ssid = new String(Base64.decode(splits[0], Base64.DEFAULT));
                        int strength = -1;

                        // A non-numeric strength is kept as -1 rather than dropping the entry.
                        try {
                            strength = Integer.valueOf(splits[1]);
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "Invalid strength parameter received : " + strength );
                        }

                        scanResults.add( new ScanResult(ssid, strength));
                    }

                }
                resultListener.onScanResults(scanResults);
            }
        });

        mst.start();

        return RESULT.OK;

    }

    /**
     * Valid in CONNECTED or CONFIRMING, so a confirmation can be resent while one is pending; each
     * call re-arms the confirm timeout and starts another sender thread.
     */
    public synchronized RESULT sendConfirmationMessage(String serverHost, int serverPort) {

        if (serverHost == null) {
            return RESULT.ERROR_BAD_PARAMETER;
        }

        if (mState == State.CONFIRMED) {
            Log.d(TAG, "Discarding Confirm Message request while already confirmed");
            return RESULT.OK;
        }

        // After CONFIRMED the state has already returned to STANDBY, so a later call lands here
        // and gets ERROR_INCORRECT_STATE.
        if (mState != State.CONNECTED && mState != State.CONFIRMING) {
            return RESULT.ERROR_INCORRECT_STATE;
        }

        setState(State.CONFIRMING);

        ServerMessage msg = ServerMessage.getConfirmMessage(mSourceSsid);

        (new MessageSenderThread(this, mKsp, serverHost, serverPort, msg)).start();

        return RESULT.OK;
    }

    /**
     * Sends the ping once the phone is fully associated with the target SSID while detection is
     * pending or has timed out.
     */
    private void onNetworkStateChanged(NetworkInfo info) {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();


        Log.i(TAG, "NetworkStateChanged : " + info + " : " + wifiInfo);

        // DETECTION_FAILED is accepted so a connection that arrives after the detect timeout can
        // still succeed; the supplicant must also report COMPLETED, not just a connected
        // NetworkInfo.
        if ((mState == State.DETECTING ||
                mState == State.DETECTION_FAILED) &&
                (wifiInfo.getSSID().equals('"' + mTargetSsid + '"')) &&
                info.isConnected() &&
                wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {

            Log.v(TAG, "Network connected, sending ping message");

            ServerMessage msg = ServerMessage.getPingMessage(mTargetDeviceType, mTargetLanguage);

            MessageSenderThread pingThread = new MessageSenderThread(this, mKsp, mTargetServerHost, mTargetServerPort, msg);
            // Waits 500 ms before the first attempt, giving the newly joined network a moment
            // before connecting.
            pingThread.setStartupDelay(500);
            pingThread.start();
        }
    }

    /**
     * Success handler for every sender thread, advancing by the current state: a ping leads to
     * DETECTED, a setup to CONNECTED with beacon listening, a confirmation to CONFIRMED (and so
     * STANDBY).
     */
    private synchronized void onMessageSent() {
        switch (mState) {
            case DETECTING:
            case DETECTION_FAILED:
                setState(State.DETECTED);
                mListener.onPingOk();
                break;
            case CONNECTING:
                // setState nulls the beacon listener, so the listener has to be attached after
                // this call, as done further down.
                setState(State.CONNECTED);

                // Releases the target network and restores other networks so the phone can return
                // home and hear the device's beacon there.
                unbindNetwork();
                unregisterNetworkCallback();

                if ( !Boolean.TRUE.equals(mOptions.get(BuildOption.NO_AUTO_WIFI))) {
                    enableAllNetworks();
                }

                forgetTemporaryAp();
                // Filters beacons to this device's id; onBeaconReceived reports the first match.
                mBroadcastListener.setTargetIdents(Collections.singleton(mTargetId));
                mBroadcastListener.setListener(this);
                mListener.onConfigOk();
                break;
            case CONFIRMING:
                setState(State.CONFIRMED);
                mListener.onConfirmOk();
                break;
            // No send is expected in these states; the case only logs.
            case STANDBY:
            case DETECTED:
            case CONNECTED:
                Log.wtf(TAG, "onMessageSent() was unexpected from state " + mState);
                break;
        }
    }

    /**
     * Reports the address from the first beacon whose ident equals mTargetId, then detaches so
     * repeats are ignored; other beacons are only logged.
     */
    @Override
    public void onBeaconReceived(String ident, String address) {

        if ( ident.equals(mTargetId) ) {
            mListener.onConfigBroadcast(address);

            mBroadcastListener.setListener(null);
        } else {
            Log.v(TAG, "Discarding beacon : '" + ident + "' -> '" + address + "'");
        }
    }

    /**
     * Only setup and confirmation failures are reported; a failed ping changes nothing and is left
     * to the detect timeout.
     */
    private synchronized void onMessageSendFailure(Exception e) {

        if (mState == State.CONNECTING) {
            setState(State.STANDBY);
            forgetTemporaryAp();
            mListener.onConfigFailed(e);
        } else if (mState == State.CONFIRMING) {
            mListener.onConfirmFailed(e);
        }
    }

    /**
     * Every transition clears the beacon listener and cancels the current timeout, then arms a new
     * timer for states that wait on the network.
     */
    private synchronized void setState(State state) {
        State previousState = mState;
        mState = state;

        mBroadcastListener.setListener(null);

        if (mTimeout != null) {
            mTimeout.cancel();
        }

        switch (state) {
            case STANDBY:
                break;
            // Completion immediately returns to STANDBY so a new ping can start; the log below
            // then shows the requested state in brackets.
            case CONFIRMED:
                mState = State.STANDBY;
                break;
            case DETECTED:
                break;
            case DETECTING:
                // On detect timeout the state becomes DETECTION_FAILED, which still accepts a late
                // connection, and the phone is sent back to its original network.
                mTimeout = new TimeoutThread(mDetectTimeout, new Runnable() {
                    @Override
                    public void run() {
                        setState(State.DETECTION_FAILED);

                        if ( !Boolean.TRUE.equals(mOptions.get(BuildOption.NO_AUTO_WIFI))) {

                            // mOriginalWifi was stored by sendPingMessage before DETECTING was
                            // entered.
                            mWifiManager.enableNetwork(mOriginalWifi.getNetworkId(), true);
                            forgetTemporaryAp();
                        }

                        mListener.onPingTimeout();
                    }
                });
                mTimeout.start();
                break;
            case DETECTION_FAILED:
                break;
            case CONNECTING:
                mTimeout = new TimeoutThread(mConnectTimeout, new Runnable() {
                    @Override
                    public void run() {
                        setState(State.STANDBY);
                        forgetTemporaryAp();
                        mListener.onConfigTimeout();
                    }
                });
                mTimeout.start();
                break;
            // CONNECTED reuses the connect timeout while waiting for the confirmation request;
            // expiry reports a configuration timeout.
            case CONNECTED:
                mTimeout = new TimeoutThread(mConnectTimeout, new Runnable() {
                    @Override
                    public void run() {
                        setState(State.STANDBY);
                        forgetTemporaryAp();
                        mListener.onConfigTimeout();
                    }
                });
                mTimeout.start();
                break;
            case CONFIRMING:
                mTimeout = new TimeoutThread(mConfirmTimeout, new Runnable() {
                    @Override
                    public void run() {
                        setState(State.STANDBY);
                        forgetTemporaryAp();
                        mListener.onConfirmTimeout();
                    }
                });
                mTimeout.start();
                break;
        }

        // Shows the stored state and, when setState rewrote it, the state that was requested.
        Log.v(TAG, "STATE:" + previousState + " -> " + mState + (mState != state ? " (" + state + ")" : ""));
    }



    /**
     * Reads lines until a blank line or end of stream; the first line must be the expected ident,
     * and later lines are key:value pairs split at the first colon only, so PROTOCOL:3 gives key
     * PROTOCOL, value 3, and A:b:c gives key A, value b:c.
     */
    private static ServerHeader readHeader(Socket socket) throws IOException
    {
        ServerHeader header = new ServerHeader();

        //Create BufferedReader over the InputStream, such that we will block on it waiting
        //for a complete string/line.
        BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        for(int lineCount = 0;; ++lineCount) {

            String line = r.readLine();
            if (line == null || line.isEmpty()) {
                break; // end of header
            }

            // A wrong ident throws IllegalStateException, which the sender thread catches and
            // treats like a network failure, retrying.
            if ( lineCount == 0 ) {
                header.ident = line;
                if ( !("PribeRioSetup".equals(header.ident)) ) {
                    String message = "Unexpected server ident : '" + line + "' - dropping connection";
                    Log.w(TAG, message);
                    throw new IllegalStateException(message);
                }
                continue;

            }

            String[] splits = line.split(":", 2);
            if ( splits.length != 2) {
                Log.w(TAG, "Malformed header on line '" + lineCount + "' - discarding");
            } else {
                header.headers.put(splits[0], splits[1]);
            }
        }

        // A missing or non-numeric PROTOCOL header makes valueOf throw NumberFormatException,
        // leaving protocol at 0.
        try {
            header.protocol = Integer.valueOf(header.headers.get("PROTOCOL"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return header;
    }


    /**
     * Collects every line until end of stream, so it only returns once the server has closed its
     * side after the reply.
     */
    @NonNull
    private static List<String> readReplyBody(Socket socket) throws IOException
    {
        BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        List<String> body = new ArrayList<>();

        while (true) {
            String line = r.readLine();
            if (line == null) {
                break;
            }
            body.add(line);
        }

        return body;
    }



    /**
     * One thread per message: connects over TLS, reads the server's header first, writes the JSON
     * message, reads the reply body to end of stream, then reports to the client; failures are
     * retried after a delay up to the client's limit.
     */
    private static class MessageSenderThread extends Thread {

        interface BodyListener {
            void onBodyReceived(List<String> body);
        }

        private final Client mClient;
        private final KeyStreamProvider mKsp;
        private String mHost;
        private final int mPort;
        private final ServerMessage mMessage;
        /**
         * Counts failures so far; compared with mMaxSendAttempts only after being incremented.
         */
        private int attempt = 0;
        private int mDelay = 0;

        private BodyListener mBodyListener = null;


        MessageSenderThread(Client client, KeyStreamProvider keystreamprovider, String host, int port, ServerMessage message) {
            mClient = client;
            mKsp = keystreamprovider;
            mHost = host;
            mPort = port;
            mMessage = message;
        }

        void setBodyListener(BodyListener listener) {
            mBodyListener = listener;
        }

        /**
         * Delay in milliseconds before the first attempt only; retries use the client's retry
         * delay.
         */
        void setStartupDelay(int delay) {
            mDelay = delay;
        }

        @Override
        public void run() {

            try {
                if (mDelay != 0) {
                    Thread.sleep(mDelay);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            for (;;) {

                try {
                    Log.i(TAG, "Sending message : " + mMessage.state);

                    // The socket factory is rebuilt from the key stream provider on every attempt,
                    // so key or certificate errors are retried too.
                    SSLSocketFactory socketFactory = SSLSupport.getSSLSocketFactory(mKsp);

                    SSLSocket socket = (SSLSocket)socketFactory.createSocket();
                    socket.connect(new InetSocketAddress(mHost, mPort), SSL_CONNECT_TIMEOUT);
                    socket.startHandshake();

                    Log.v(TAG, "Reading header");
                    // The server speaks first: its header is read before anything is written.
                    ServerHeader header = readHeader(socket);
                    if ( header.protocol != Constants.PROTOCOL_LEVEL ) {
                        Log.w(TAG, "Unexpected protocol level mismatch - setup may fail");
                    }

                    Log.v(TAG, "Header read complete - writing payload");

                    // Only the JSON object is written, with no terminator, and then flushed.
                    mMessage.writeJsonToSocket(socket);

                    socket.getOutputStream().flush();

                    Log.v(TAG, "Reading body");

                    List<String> body = readReplyBody(socket);

                    Log.v(TAG, "Received " + body.size() + " line(s) of body");

                    if ( mBodyListener != null ) {
                        mBodyListener.onBodyReceived(body);
                    }

                    socket.close();

                    // Reported only after the body listener has run and the socket is closed.
                    mClient.onMessageSent();

                    break;
                } catch (IOException | KeyStoreException | CertificateException | NoSuchAlgorithmException | UnrecoverableKeyException | KeyManagementException | IllegalStateException e) {
                    // With the default of 10, failures 1 to 10 each wait mSendRetryDelay and
                    // retry, and the 11th failure reports onMessageSendFailure, so 11 attempts in
                    // all.
                    if ( ++attempt <= mClient.mMaxSendAttempts ) {

                        Log.w(TAG, "Failed to send message (" + e.getMessage() + ") [Retry " + attempt + "]");
                        e.printStackTrace();

                        try {
                            Thread.sleep(mClient.mSendRetryDelay);
                        } catch (InterruptedException ignored) {

                        }
                    } else {
                        Log.w(TAG, "Failed to send message (" + e.getMessage() + ") [Retry count exceeded]");
                        mClient.onMessageSendFailure(e);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Parsed server preamble: the ident line, the PROTOCOL value, or 0 if absent, and every other
     * key:value line.
     */
    private static class ServerHeader {
        String ident;
        int protocol;
        Map<String, String> headers = new HashMap<>();
    }

    /**
     * Sleeps for the timeout and then runs the event unless cancel() was called; cancelling
     * interrupts the sleep so the thread ends early.
     */
    private static class TimeoutThread extends Thread {
        private final long mTimeout;
        private final Runnable mTimeoutEvent;
        private boolean mCancelled = false;

        TimeoutThread(long timeout, Runnable timeoutEvent) {
            mTimeout = timeout;
            mTimeoutEvent = timeoutEvent;
        }

        synchronized public void cancel() {

            if ( !mCancelled ) {
                mCancelled = true;
                this.interrupt();
            }
        }

        @Override
        public void run() {
            try {
                Thread.sleep(mTimeout);
                // Rechecked after sleeping so a cancel that arrives just as the sleep ends still
                // suppresses the event.
                if ( !mCancelled && mTimeoutEvent != null ) {
                    mTimeoutEvent.run();
                }
            } catch (InterruptedException ignored) {
                Log.v( TAG, "Timeout thread cancelled");
            }
        }
    }


    /**
     * Forwards Wi-Fi network-state broadcasts carrying NetworkInfo to onNetworkStateChanged;
     * intents without that extra are ignored.
     */
    private static class WifiEventReceiever extends BroadcastReceiver {

        private Client mClient;

        WifiEventReceiever(Client client) {
            mClient = client;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if ( netInfo != null ) {
                    mClient.onNetworkStateChanged(netInfo);
                }
            }
        }
    }

    /**
     * JSON payload sent to the device; the state string selects the request type, and the factory
     * methods fill only the fields that request uses.
     */
    public static class ServerMessage {
        public static final String STATE_PING = "PING";
        public static final String STATE_SETUP = "SETUP";
        public static final String STATE_CONFIRM = "CONFIRM";
        public static final String STATE_SCANAP = "SCANAP";

        /**
         * Gson writes these under the given names and leaves out fields that are null, such as
         * ssid in a PING.
         */
        @SerializedName("protocol")
        public int protocol;
        @SerializedName("ssid")
        public String ssid;
        @SerializedName("password")
        public String password;
        @SerializedName("state")
        public String state;
        @SerializedName("deviceType")
        public String deviceType;
        @SerializedName("deviceLanguage")
        public String deviceLanguage;

        /**
         * PING carries the device type and language passed to sendPingMessage.
         */
        static ServerMessage getPingMessage(String type, String language) {
            ServerMessage message = new ServerMessage();
            message.protocol = Constants.PROTOCOL_LEVEL;
            message.state = STATE_PING;
            message.deviceType = type;
            message.deviceLanguage = language;
            return message;
        }


        static ServerMessage getScanApsMessage() {
            ServerMessage message = new ServerMessage();
            message.protocol = Constants.PROTOCOL_LEVEL;
            message.state = STATE_SCANAP;
            return message;
        }

        static ServerMessage getSetupMessage(String ssid, String password) {
            ServerMessage message = new ServerMessage();
            message.protocol = Constants.PROTOCOL_LEVEL;
            message.ssid = ssid;
            message.password = password;
            message.state = STATE_SETUP;
            return message;
        }

        static ServerMessage getConfirmMessage(String source) {
            ServerMessage message = new ServerMessage();
            message.protocol = Constants.PROTOCOL_LEVEL;
            message.ssid = source;
            message.state = STATE_CONFIRM;
            return message;
        }

        /**
         * Serialises this object with Gson and writes it as bytes in the platform default charset.
         */
        void writeJsonToSocket(Socket socket) throws IOException {
            OutputStream out = socket.getOutputStream();
            Gson gson = new Gson();
            out.write(gson.toJson(this).getBytes());
        }
    }

    /**
     * One access point from a scan reply, with -1 strength when the reply's value was not a
     * number.
     */
    public static class ScanResult {
        public String ssid;
        public int strength;

        ScanResult(String ssid, int strength) {
            this.ssid = ssid;
            this.strength = strength;
        }
    }

    /**
     * Network request callback that binds the process to the target Wi-Fi once it is available and
     * unbinds it when a network is lost.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class BindCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            // For Wi-Fi, getExtraInfo carries the SSID, often quoted, so ssidMatches is used to
            // ignore the quoting difference.
            NetworkInfo networkInfo = mConnManager.getNetworkInfo(network);
            String ssid = networkInfo.getExtraInfo();
            if (ssidMatches(mTargetSsid, ssid)) {

                boolean result;
                // bindProcessToNetwork from M onwards, setProcessDefaultNetwork on Lollipop; both
                // route this process's new sockets through the given network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    result = mConnManager.bindProcessToNetwork(network);
                } else {
                    result = ConnectivityManager.setProcessDefaultNetwork(network);
                }

                if (!result) {
                    Log.w(TAG, "Failed to set default network : " + network);
                } else {
                    Log.d(TAG, "Process bound to network : " + network);
                }
            } else {

                Log.v(TAG, "Discarding bound network availability for incorrect SSID : " + ssid);
            }
        }

        @Override
        public void onLost(Network network) {
            // Any loss reported to this callback clears the binding, without checking the SSID.
            super.onLost(network);
            unbindNetwork();
        }
    }
}
