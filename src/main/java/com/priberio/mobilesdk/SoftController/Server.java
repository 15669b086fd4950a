/*
 * Runs a TLS command server for companion clients. Each client proves itself with an 8-byte key in
 * its HELLO and is then bound to a virtual input device, and controller state arrives over a UDP
 * port opened for that client. A listener thread builds the SSL server socket from the configured
 * key stream and turns each accepted socket into a ServerCommandConnection, which adds itself to
 * the static client set once connected. The public set* methods fill a recycled or new message and
 * broadcast it to every registered client while holding the set's lock. Skin, mode, menu and media
 * messages are also remembered and replayed to each client right after a successful HELLO.
 */
package com.priberio.mobilesdk.SoftController;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;

import com.priberio.mobilesdk.KeyStreamProvider;
import com.priberio.mobilesdk.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class Server {
    private static final String TAG                 = "CompanionAppServer";

    /**
     * Milliseconds. Used both as the command-connection connect timeout and as the UDP receive
     * timeout, so a controller channel that is silent for 10 s ends its receiver thread and closes
     * the socket.
     */
    private static final int    SOCKET_TIMEOUT      = 10000;

    /**
     * Shared by reference with the listener thread and every connection. setServerNameColor writes
     * serverColor and serverName in place, so later HELLO replies carry the new values.
     */
    public static class Config {
        public int                          port;
        public VirtualInputDeviceManager    vidm;
        public KeyStreamProvider            ksp;

        public int                          serverColor;
        String                      serverName;
    }

    private final Config        mConfig;
    /**
     * Kept non-null because setAllAccounts maps null to "". Served to any authenticated client
     * that sends an account request.
     */
    @NonNull
    private String              mAccountId      = "";
    @NonNull
    private String              mAccountServer  = "";

    /**
     * Last message sent by the matching setter, replayed to each client after its HELLO; null
     * until that setter has run. Adverts, name/colour and account messages are not kept this way.
     */
    private Message             mLastModeMessage;
    private Message             mLastMediaMessage;
    private Message             mLastDisplayUrlMessage;
    private Message             mLastMenuMessage;
    private Message             mLastSkinMessage;

    /**
     * Static, so one set is shared by every Server instance, and every access synchronizes on the
     * set itself. Connections add themselves after a successful connect and remove themselves in
     * disconnect.
     */
    private static final Set<ServerCommandConnection> sConnectedClients = new HashSet<>();

    /**
     * The listener thread starts immediately and reads port, ksp and vidm from config, so config
     * must be filled in before construction.
     */
    public Server(Config config) {
        mConfig = config;
        new ServerListenerThread().start();
    }

    /**
     * The config is updated before broadcasting, so clients that connect later get the new name
     * and colour in their HELLO reply while current clients get this message.
     */
    public void setServerNameColor(String name, int color) {
        Log.v(TAG, "Setting console name and color : '" + name + "'/0x" +
              Integer.toHexString(color));

        mConfig.serverColor = color;
        mConfig.serverName  = name;

        // If the pool returns anything other than a NameColorMsg, including null (instanceof is
        // then false), a new one is built; the setter below runs in both cases so a recycled
        // object gets fresh fields.
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_22_NAMECOLOR);
        if (!(msg instanceof Messages.NameColorMsg)) {
            msg = new Messages.NameColorMsg(color, name);
        }
        ((Messages.NameColorMsg)msg).setColorAndName(color, name);
        sendMessageToAll(msg);
    }

    /**
     * One-time pairing key, stored as hex. The first HELLO whose key matches it registers that
     * device as known and clears it, so it admits a single new device.
     */
    private static String sKey = null;

    public static void setConnectionKey(byte[] key) {
        // Hex-encoded so it can be compared directly with the hex string built from the 8 key
        // bytes of a HELLO.
        sKey = Utils.bytesToHex(key);
    }

    public void setAllModes(byte mode, boolean keyboardShown, int keyboardMode, String typed) {
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_20_MODE);
        if (!(msg instanceof Messages.ModeMsg)) {
            msg = new Messages.ModeMsg(mode, keyboardShown, keyboardMode, typed);
        }
        ((Messages.ModeMsg)msg).setMode(mode, keyboardShown, keyboardMode, typed);
        mLastModeMessage = msg;
        sendMessageToAll(msg);
    }

    public void setAllMenus(List<String> menuList) {
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_23_MENU);
        if (!(msg instanceof Messages.MenuMsg)) {
            msg = new Messages.MenuMsg(menuList);
        }
        ((Messages.MenuMsg)msg).set(menuList);
        mLastMenuMessage = msg;
        sendMessageToAll(msg);
    }

    public void setAllAdverts(String jsonString) {
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_24_ADS);
        if (!(msg instanceof Messages.AdvertMsg)) {
            msg = new Messages.AdvertMsg(jsonString);
        }
        ((Messages.AdvertMsg)msg).setAdvertJson(jsonString);
        sendMessageToAll(msg);
    }

    public void setAllDisplayUrl(String url) {
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_25_DISPLAYURL);
        if (!(msg instanceof Messages.DisplayUrlMsg)) {
            msg = new Messages.DisplayUrlMsg(url);
        }
        ((Messages.DisplayUrlMsg)msg).setDisplayUrlPage(url);
        mLastDisplayUrlMessage = msg;
        sendMessageToAll(msg);
    }

    public void setAllSkins(String downloading, String skinToLoad) {
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_21_SKIN);
        if (!(msg instanceof Messages.SkinMsg)) {
            msg = new Messages.SkinMsg(downloading, skinToLoad);
        }
        ((Messages.SkinMsg)msg).set(downloading, skinToLoad);
        mLastSkinMessage = msg;
        sendMessageToAll(msg);
    }

    public void setMediaEvent(String mediaSession, String eventType) {
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_15_MEDIA);
        if (!(msg instanceof Messages.MediaMsg)) {
            msg = new Messages.MediaMsg(mediaSession, eventType);
        }
        ((Messages.MediaMsg)msg).setCommand(mediaSession, eventType);
        mLastMediaMessage = msg;
        sendMessageToAll(msg);
    }

    /**
     * Null arguments become "" so the stored fields stay non-null before they are stored and sent.
     */
    public void setAllAccounts(String id, String server) {
        if (id     == null) id     = "";
        if (server == null) server = "";

        mAccountId = id;
        mAccountServer = server;

        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_02_ACCOUNT);
        if (!(msg instanceof Messages.AccountMsg)) {
            msg = new Messages.AccountMsg(id, server);
        }
        ((Messages.AccountMsg)msg).setAccountInfo(id, server);
        sendMessageToAll(msg);
    }

    /**
     * Sends on the caller's thread while holding the set's lock, so connections that register or
     * disconnect meanwhile wait until the broadcast has finished.
     */
    private void sendMessageToAll(Message msg) {
        synchronized (sConnectedClients) {
            for (ServerCommandConnection client : sConnectedClients) {
                client.sendMessage(msg);
            }
        }
    }

    /**
     * Returns true as soon as a matching client is found. The deauth bye, the 500 ms pause and the
     * disconnect run on a new thread, so the caller does not wait; the pause gives the bye time to
     * go out before the connection closes.
     */
    public boolean killClient(String key) {
        boolean success = false;
        ServerCommandConnection client = findClient(key);
        if (client != null) {
            success = true;
            new Thread() {
                @Override
                public void run() {
                    Messages.ByeMsg msg = new Messages.ByeMsg(Messages.ByeMsg.STATUS_DEAUTH);
                    client.sendMessage(msg);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    client.disconnect("User has deauthorized Virtual Controller");
                }
            }.start();
        }

        return success;
    }

    /**
     * Linear scan under the lock that returns the first connection with that key, or null. A
     * client that has not finished HELLO has a null key and never matches.
     */
    private ServerCommandConnection findClient(String key) {
        synchronized (sConnectedClients) {
            ServerCommandConnection client = null;
            Iterator<ServerCommandConnection> iter = sConnectedClients.iterator();

            while (iter.hasNext()) {
                client = iter.next();
                if (client.hasClietKey(key)) {
                    return client;
                }
            }
            return null;
        }
    }

    /**
     * One per accepted socket. Construction calls connect on the listener thread, so the next
     * accept waits until connect returns. mVirtualDevice is set by a successful HELLO and gates
     * most later commands; mClientKey is set only after that device exists.
     */
    private class ServerCommandConnection extends CommandConnection {
        private final VirtualInputDeviceManager mVidm;
        @Nullable
        private VirtualInputDevice              mVirtualDevice  = null;
        private String                          mClientKey      = null;

        ServerCommandConnection(Socket socket, VirtualInputDeviceManager vidm) {
            super(socket);
            mVidm = vidm;
            mSendIdent = Constants.SERVER_IDENT;
            mRecvIdent = Constants.CLIENT_IDENT;

            // Only a connected instance is registered; on failure disconnect runs, and its removal
            // from the set does nothing.
            if (connect(SOCKET_TIMEOUT)) {
                synchronized (sConnectedClients) {
                    sConnectedClients.add(this);
                }
            }
            else {
                disconnect("CommandConnection failure");
            }
        }

        boolean hasClietKey(String key) {
            return ((mClientKey != null) && mClientKey.equals(key));
        }

        /**
         * Any pair of protocol levels is accepted.
         */
        @Override
        protected boolean handleProtocolLevel(int sendProtocol, int recvProtocol) {
            return true;
        }

        /**
         * Can run more than once, for example from killClient and then from an error.
         * mVirtualDevice is nulled at the end, so a second call does not remove the device again,
         * and removing an absent entry from the set does nothing.
         */
        @Override
        public void disconnect(String reason) {
            super.disconnect(reason);

            if (mVidm != null && mVirtualDevice != null) {
                mVidm.removeDevice(mVirtualDevice);
            }

            synchronized (sConnectedClients) {
                sConnectedClients.remove(this);
            }
            mVirtualDevice = null;
        }

        @Override
        @NonNull
        protected ReceiverThread createReceiverThread() {
            return new ServerReceiverThread();
        }

        /**
         * Handles each command packet for this connection. The frame drop and loss counters are
         * incremented by the UDP thread and reset each time a keepalive reply reports them.
         */
        private class ServerReceiverThread extends ReceiverThread {
            private ControllerReceiverThread mControllerReceiverThread = null;
            private int                      mControllerFrameDrop      = 0;
            private int                      mControllerFrameLost      = 0;

            @Override
            protected boolean processPacket(int protocol, int type, long timestamp, int sequence, int packetDataSize) {
                boolean isErrorPacket = false;

                switch (type) {
                case Messages.PACKET_TYPES.MSG_03_KEEPALIVE: { // keepalive
                    Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_03_KEEPALIVE);
                    if (!(msg instanceof Messages.KeepaliveMsg)) {
                        msg = new Messages.KeepaliveMsg();
                    }
                    // Both statistics are 0 until a controller channel is open. Because they are
                    // read and cleared, each keepalive reports only the period since the previous
                    // one.
                    int frameDeltaMean    = (mControllerReceiverThread != null) ? mControllerReceiverThread.getAndClearInterframeMean() : 0;
                    int worstInterframeMs = (mControllerReceiverThread != null) ? mControllerReceiverThread.getAndClearWorstInterframe() : 0;
                    ((Messages.KeepaliveMsg)msg).setKeepaliveReply(sequence,
                            mControllerFrameDrop, mControllerFrameLost, frameDeltaMean, worstInterframeMs);
                    // Cleared only after being copied into the reply, so the next reply starts
                    // counting from zero.
                    mControllerFrameDrop = 0;
                    mControllerFrameLost = 0;
                    sendMessage(msg);
                    break;
                }
                // Opens a UDP port that accepts only this client's TCP address and replies with
                // the port number.
                case Messages.PACKET_TYPES.MSG_05_OPENCONTROLLERCHANNEL: { // open controller channel
                    if (mVirtualDevice == null) {
                        disconnect("Cannot open controller channel before valid HELLO");
                        break;
                    }

                    // Try to open a UDP port:
                    InetAddress clientAddr = mSocket.getInetAddress();
                    if (clientAddr == null) {
                        disconnect("Socket reported remote address is null!");
                        isErrorPacket = true;
                        break;
                    }

                    // Returns -1 if a channel is already open or the bind failed, so a second open
                    // request disconnects the client.
                    int port = openControllerPort(clientAddr);
                    if (port < 0) {
                        disconnect("Failed to open controller channel");
                        break;
                    }

                    Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_05_OPENCONTROLLERCHANNEL);
                    if (!(msg instanceof Messages.ControllerMsg)) {
                        msg = new Messages.ControllerMsg();
                    }
                    ((Messages.ControllerMsg)msg).setPort(port);
                    sendMessage(msg);
                    break;
                }

                case Messages.PACKET_TYPES.MSG_02_ACCOUNT: { // account request
                    if (mVirtualDevice == null) {
                        disconnect("Cannot perform account operations before valid HELLO");
                        break;
                    }
                    Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_02_ACCOUNT);
                    if (!(msg instanceof Messages.AccountMsg )) {
                        msg = new Messages.AccountMsg(mAccountId, mAccountServer);
                    }
                    ((Messages.AccountMsg )msg).setAccountInfo(mAccountId, mAccountServer);
                    sendMessage(msg);
                    break;
                }

                case Messages.PACKET_TYPES.MSG_01_BYE: // bye
                    disconnect("Bye from client - disconnecting");
                    break;

                case Messages.PACKET_TYPES.MSG_00_HELLO: { // hello: 8-byte key followed by the device name
                    // 0x100 is 256 bytes. The payload must be at least the 8-byte key; exactly 8
                    // bytes gives an empty device name.
                    if (packetDataSize > 0x100) {
                        disconnect("Dropping client with unreasonably long name : " + packetDataSize);
                        isErrorPacket = true;
                        break;
                    }
                    if (packetDataSize < 8) {
                        disconnect("Dropping client with malformed hello : " + packetDataSize);
                        isErrorPacket = true;
                        break;
                    }
                    String key = Utils.bytesToHex(mReadBuffer, 0, 8);
                    // Decoded with the platform default charset.
                    String deviceName = new String(mReadBuffer, 8, packetDataSize - 8);

                    if (mVidm == null) {
                        disconnect("Cannot access VirtualInputDeviceManager!");
                        isErrorPacket = true;
                        break;
                    }

                    // A match with the pairing key registers the device and consumes the key.
                    // Otherwise the device must already be known, or it gets a deauth bye, a 500
                    // ms pause on this receiver thread, then a disconnect.
                    if (sKey != null && sKey.equals(key)) {
                        mVidm.addKnownDevice(key, deviceName);
                        sKey = null;
                    }
                    else if (!mVidm.isDeviceKnown(key)) {
                        Log.w(TAG, "Client key unknown : '0x" + key + "' - rejecting connection");
                        Messages.ByeMsg msg = new Messages.ByeMsg(Messages.ByeMsg.STATUS_DEAUTH);
                        sendMessage(msg);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        disconnect("User has deauthorized Virtual Controller");
                        isErrorPacket = true;
                        break;
                    }

                    // createVirtualDevice checks again that the key is known; on the pairing path
                    // it was registered just above.
                    if (!createVirtualDevice(key, deviceName)) {
                        disconnect("Failed to create virtual input device");
                        isErrorPacket = true;
                        break;
                    }

                    // Set only after the device exists, so killClient can find only fully
                    // authenticated clients.
                    mClientKey = key;

                    String serverName = mConfig.serverName;
                    if (serverName == null) {
                        serverName = "";
                    }
                    // Carries the current config colour and name, with a null name sent as "".
                    sendMessage(new Messages.HelloReplyMsg(mConfig.serverColor, serverName));

                    // Replays the remembered broadcasts so a client that connects late gets the
                    // current skin, mode, menu and media state.
                    sendMessages(
                            mLastSkinMessage,
                            mLastModeMessage,
                            mLastMenuMessage,
                            mLastMediaMessage
                    );
                    break;
                }

                // VirtualInputDevice EVENTS:
                case Messages.PACKET_TYPES.MSG_10_KEYDOWN: // key down
                    // Key events need both a HELLO and an open controller channel, because they go
                    // through the UDP thread's local controller.
                    if (mVirtualDevice == null || mControllerReceiverThread == null) {
                        disconnect("KEYDOWN without controller! - Dropping client");
                        isErrorPacket = true;
                        break;
                    }
                    // The payload must be exactly one int key code; the buffer is rewound so
                    // getInt reads from its start.
                    if (packetDataSize != 4) {
                        disconnect("Protocol error 0x101");
                        isErrorPacket = true;
                        break;
                    }
                    mReadByteBuffer.rewind();
                    mControllerReceiverThread.getLocalController().sendKeyEvent(
                            mReadByteBuffer.getInt(), KeyEvent.ACTION_DOWN, mVirtualDevice);
                    break;

                case Messages.PACKET_TYPES.MSG_11_KEYUP: // key up
                    if (mVirtualDevice == null || mControllerReceiverThread == null) {
                        disconnect("KEYUP without controller! - Dropping client");
                        isErrorPacket = true;
                        break;
                    }
                    if (packetDataSize != 4) {
                        disconnect("Protocol error 0x111");
                        isErrorPacket = true;
                        break;
                    }
                    mReadByteBuffer.rewind();
                    mControllerReceiverThread.getLocalController().sendKeyEvent(
                            mReadByteBuffer.getInt(), KeyEvent.ACTION_UP, mVirtualDevice);
                    break;

                case Messages.PACKET_TYPES.MSG_12_STRING: // string
                    if (mVirtualDevice == null) {
                        disconnect("STRING without controller! - Dropping client");
                        isErrorPacket = true;
                        break;
                    }
                    // The whole payload is decoded as text with the platform default charset.
                    String txt = new String(mReadBuffer, 0, packetDataSize);
                    mVirtualDevice.sendString(txt);
                    break;

                case Messages.PACKET_TYPES.MSG_13_CUSTOM: // custom data
                    if (mVirtualDevice == null) {
                        disconnect("CUSTOM without controller! - Dropping client");
                        isErrorPacket = true;
                        break;
                    }
                    // The device is handed a copy of exactly packetDataSize bytes rather than
                    // mReadBuffer itself.
                    byte[] customData = new byte[packetDataSize];
                    System.arraycopy(mReadBuffer, 0, customData, 0, packetDataSize);
                    mVirtualDevice.onCustomDataReceived(customData);
                    break;

                case Messages.PACKET_TYPES.MSG_14_POWER_STATUS: // power status
                    // Disconnects, but unlike the other commands this path does not mark the
                    // packet as an error.
                    if (mVirtualDevice == null) {
                        disconnect("POWER STATUS without controller! - Ignoring packet");
                        break;
                    }
                    // The two ints are read from the start of the rewound buffer.
                    mReadByteBuffer.rewind();
                    mVirtualDevice.sendPowerStatus(
                            mReadByteBuffer.getInt(), mReadByteBuffer.getInt()
                    );
                    break;

                case Messages.PACKET_TYPES.MSG_15_MEDIA: { // media
                    if (mVirtualDevice == null) {
                        disconnect("MEDIA without controller! - Dropping client");
                        isErrorPacket = true;
                        break;
                    }

                    String msg = new String(mReadBuffer, 0, packetDataSize);
                    // A limit of 2 splits only at the first '|', so "s1|play|x" gives "s1" and
                    // "play|x"; text with no '|' is logged and ignored without disconnecting.
                    String[] parts = msg.split("\\|", 2);
                    if (parts.length != 2) {
                        Log.w(TAG, "Media command message was incorrectly formatted : " + msg);
                    } else {
                        mVirtualDevice.onMediaCommandReceived(parts[0], parts[1]);
                    }
                    break;
                }
                // Types the server sends to clients; receiving one returns false but does not
                // disconnect here.
                case Messages.PACKET_TYPES.MSG_22_NAMECOLOR:
                case Messages.PACKET_TYPES.MSG_20_MODE:
                case Messages.PACKET_TYPES.MSG_21_SKIN:
                    // Packets not sent from the client:
                    isErrorPacket = true;
                    break;

                // Unknown types are only logged and do not count as errors.
                default:
                    Log.w(TAG, "Discarding unknown packet type : 0x" + Integer.toHexString(type));
                    break;
                }
                return !isErrorPacket;
            }

            /**
             * Returns true only for a known key. A repeated HELLO keeps the existing device and
             * only checks the key again, so a second HELLO with a known key succeeds without
             * creating a new device.
             */
            private boolean createVirtualDevice(String key, String deviceName) {
                boolean success = false;

                if (mVidm == null) {
                    Log.w(TAG, "Discarding createVirtualDevice(" + deviceName + ") with no VirtualInputDeviceManager!");
                }
                else if (mVirtualDevice != null) {
                    Log.w(TAG, "Discarding duplicate createVirtualDevice(" + deviceName + ')');
                    success = mVidm.isDeviceKnown(key);
                }
                else if (mVidm.isDeviceKnown(key)) {
                    mVirtualDevice = mVidm.addDevice(deviceName, key);
                    success = true;
                }
                return success;
            }

            /**
             * Returns the bound port or -1. There is no retry, so a bind failure such as a port
             * already in use ends with -1.
             */
            private int openControllerPort(InetAddress dataChannelRemoteAddress) {
                int port = -1;
                if (mControllerReceiverThread != null) {
                    Log.w(TAG, "Controller port is already open!");
                } else {
                    // nextInt(1000) yields 0 to 999, so the port is in 12000 to 12999.
                    port = 12000 + (new Random().nextInt(1000));
                    try {
                        // Bound here, before the port is announced, so the client's first frames find it.
                        mControllerReceiverThread = new ControllerReceiverThread(dataChannelRemoteAddress, new DatagramSocket(port));
                        mControllerReceiverThread.start();
                    } catch (SocketException e) {
                        Log.w(TAG, "Failed to open controller port " + port + " : " + e);
                        port = -1;
                    }
                }
                return port;
            }

            /**
             * Receives 20-byte controller datagrams only from the client's IP, checks the header,
             * splits the time and sequence, and applies each accepted frame to the virtual device.
             * It runs until an I/O error or the receive timeout, then closes the socket.
             */
            private class ControllerReceiverThread extends Thread {
                private final InetAddress mClientAddr;
                private final DatagramSocket mDatagramSocket;

                private Controller        mLocalController;
                private Controller        mRemoteController;
                private long              mLastTimestamp             = 0;
                private int               mLastSequence              = 0;
                private long              mLastFrameNow              = 0;
                private Mean              mInterframeMean            = new Mean();
                private int               mWorstInterframe           = 0;
                private int               mLastProtocolWarning       = 0;

                ControllerReceiverThread(InetAddress clientAddr, DatagramSocket socket) {
                    super();
                    setName("Companion - Controller Recv");

                    mClientAddr = clientAddr;
                    mDatagramSocket = socket;
                }

                Controller getLocalController() {
                    return mLocalController;
                }

                @Override
                public void run() {
                    // mRemoteController is built over rBuffer, the same array every datagram is
                    // received into.
                    byte[] rBuffer = new byte[20];
                    ByteBuffer readByteBuffer = ByteBuffer.wrap(rBuffer);
                    mLocalController = new Controller();
                    mRemoteController = new Controller(rBuffer, 0x000b);
                    DatagramSocket socket = null;

                    try {
                        socket = mDatagramSocket;
                        socket.setSoTimeout(SOCKET_TIMEOUT);
                        // The socket buffer is sized to a single 20-byte packet.
                        socket.setReceiveBufferSize(rBuffer.length);
                        DatagramPacket pkt = new DatagramPacket(rBuffer, rBuffer.length);

                        while (true) {
                            socket.receive(pkt);
                            // Only the IP address is compared; the sender's port is not checked.
                            if (!mClientAddr.equals(pkt.getAddress())) {
                                Log.w(TAG, "Discarding datagram from invalid host (" + mClientAddr + "!=" + pkt.getAddress() + ')');
                                continue;
                            }
                            readByteBuffer.rewind();
                            // The first two bytes, read as a short, must equal 20554, otherwise
                            // the datagram is skipped.
                            if (readByteBuffer.getShort() != 20554) {
                                Log.w(TAG, "Discarding datagram with invalid header");
                                continue;
                            }
                            byte protocol = readByteBuffer.get();
                            // Logs only when the level differs from the last one warned about. For
                            // example, levels 2,2,2 log once, while 2,4,2 log three times.
                            if ((protocol != 3) && mLastProtocolWarning != protocol) {
                                Log.w(TAG, "Unexpected protocol level : " + protocol + " (Local level is 3)");
                                mLastProtocolWarning = protocol;
                            }
                            // Upper 48 bits: timestamp, lower 16 bits: sequence number
                            long timeAndSequence = readByteBuffer.getLong();
                            // For example, 0x0000_0000_0001_0005 gives timestamp 1 and sequence 5.
                            long timestamp = (timeAndSequence & 0xffffffff_ffff0000L) >>> 16;
                            int  sequence = (int) (timeAndSequence & 0x00000000_0000ffffL);
                            processControllerPacket(timestamp, sequence);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.w(TAG, "Controller connection dropped : " + socket);
                    } finally {
                        if (socket != null) {
                            socket.close();
                        }
                    }
                }

                /**
                 * Updates loss, drop and timing statistics, then applies the frame. Any sequence
                 * other than the previous one plus 1 counts as a lost frame; for example, going
                 * from 5 to 7 adds one. The first frame is in order only if its sequence is 1,
                 * because mLastSequence starts at 0.
                 */
                void processControllerPacket(long timestamp, int sequence) {
                    if (sequence - 1 != mLastSequence) {
                        ++mControllerFrameLost;
                    }

                    mLastSequence = sequence;

                    // A frame with an older timestamp counts as dropped and is not applied, and
                    // mLastTimestamp is left unchanged; an equal timestamp is accepted.
                    if (timestamp < mLastTimestamp) {
                        ++mControllerFrameDrop;
                    }
                    else {
                        mLastTimestamp = timestamp;
                        long newNow = SystemClock.elapsedRealtime();
                        // The first accepted frame only sets the baseline. Intervals are measured
                        // in milliseconds of local receive time, not from packet timestamps.
                        if (mLastFrameNow != 0) {
                            long interframeLength = newNow - mLastFrameNow;
                            mInterframeMean.increment(interframeLength);
                            if (interframeLength > mWorstInterframe) {
                                mWorstInterframe = (int) interframeLength;
                            }
                        }
                        mLastFrameNow = newNow;

                        // Null once the connection has disconnected, so later frames still update
                        // the statistics but are not applied.
                        if (mVirtualDevice != null) {
                            mLocalController.applyDelta(mRemoteController, mVirtualDevice);
                        }
                    }
                }

                int getAndClearInterframeMean() {
                    // Mean returns NaN when no intervals were recorded, and (int) NaN is 0;
                    // otherwise the mean is truncated toward zero.
                    int returnValue = (int)mInterframeMean.getResult();
                    mInterframeMean.clear();
                    return returnValue;
                }

                int getAndClearWorstInterframe() {
                    int returnValue = mWorstInterframe;
                    mWorstInterframe = 0;
                    return returnValue;
                }
            }
        }
    }

    /**
     * Loads a BKS keystore from the provider with a null password and builds a TLS server socket
     * on the configured port, then accepts connections forever. Any failure during setup or accept
     * closes the socket, waits 1 s and starts again from a new key stream.
     */
    private class ServerListenerThread extends Thread {
        private SSLServerSocket mServerSocket;

        ServerListenerThread() {
            super();
            setName("Companion - Server Listener");
        }

        @Override
        public void run() {
            while(true) {
                try {
                    InputStream ksStream = mConfig.ksp.getKeyStream();
                    KeyStore keyStore = KeyStore.getInstance("BKS");
                    keyStore.load(ksStream, null);
                    KeyManagerFactory kmFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmFactory.init(keyStore, null);

                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null trust managers and random source make SSLContext use its defaults.
                    sslContext.init(kmFactory.getKeyManagers(), null, null);
                    ServerSocketFactory socketFactory = sslContext.getServerSocketFactory();

                    mServerSocket = (SSLServerSocket) socketFactory.createServerSocket(mConfig.port);

                    Log.i(TAG, "Starting companion app server now listening on port " + mConfig.port);
                    while (true) {
                        Socket socket = mServerSocket.accept();
                        Log.i(TAG, "Accept:" + socket);
                        // The connection is not kept here; it registers itself in
                        // sConnectedClients if connect succeeds.
                        new ServerCommandConnection(socket, mConfig.vidm);
                    }
                }
                catch (IOException | KeyStoreException | CertificateException |
                        NoSuchAlgorithmException | KeyManagementException | UnrecoverableKeyException e1) {
                    e1.printStackTrace();
                    if (mServerSocket != null) {
                        try {
                            mServerSocket.close();
                        } catch (IOException e) {
                        }
                    }
                    // The one-second wait stops a failing bind or load from looping without pause.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
}
