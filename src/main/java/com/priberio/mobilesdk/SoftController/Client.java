/*
 * Maintains a companion-controller session with a server over one TLS command socket, plus a UDP
 * datagram stream for controller input. The Client constructor opens the TLS socket and wraps it
 * in ClientCommandConn, whose receiver thread dispatches each incoming packet in processPacket and
 * reports results through the config's event listener. connect(name, key) sends HELLO; the
 * server's HELLO reply starts the keepalive thread and requests a controller channel, and the
 * channel reply starts ControllerSenderThread, which streams the shared controller buffer every
 * frame. Keepalive replies tune the frame delay, and sendButtonEvent uses that delay to pick UDP
 * (debouncer) or TCP key events.
 */
package com.priberio.mobilesdk.SoftController;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.priberio.mobilesdk.KeyStreamProvider;
import com.priberio.mobilesdk.SSLSupport;
import com.priberio.mobilesdk.Utils;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class Client {
    private static final String TAG = "CompanionAppClient";
    // Inter-frame delay at or above which button events are sent over TCP instead of UDP
    private static final int COMMAND_DPAD_THRESHOLD = 1000;
    /**
     * Used both as the command connection's connect timeout and as the datagram socket's receive
     * timeout, in milliseconds.
     */
    private static final int SOCKET_TIMEOUT = 10000;

    /**
     * Config to initialize the Client.
     */
    public static class Config {
        @NonNull
        String ip;
        int port;

        @NonNull
        KeyStreamProvider ksp;

        @NonNull
        SoftControllerEventListener eventListener;

        @NonNull
        File skinPath;

        /**
         * creates a new config
         * @param ip the ip address of the companion app server
         * @param port the port on which the companion app server will be running
         * @param ksp  keystream provider : provides the keys used to create the SSL socket factory
         *  which talks to the companion app server
         * @param eventListener the listener to get updates for the companion app's various events
         * @param skinPath    the path which will serve as the storage for keeping the skin
         */
        public Config(@NonNull String ip,
                      int port,
                      @NonNull KeyStreamProvider ksp,
                      @NonNull SoftControllerEventListener eventListener,
                      @NonNull File skinPath) {
            // The @NonNull annotations are not enforced at run time, so nulls are rejected here
            // explicitly; the port is not range-checked.
            if (ip == null || ksp == null || eventListener == null || skinPath == null) {
                throw new NullPointerException();
            }
            this.ip = ip;
            this.port = port;
            this.ksp = ksp;
            this.eventListener = eventListener;
            this.skinPath = skinPath;
        }

    }

    /**
     * Creating the socket from the factory connects it to config.ip and config.port at once, so
     * any connection or key-store failure surfaces here as one of the declared exceptions and no
     * Client is built.
     */
    public Client(Config config) throws IOException,
            UnrecoverableKeyException,
            CertificateException,
            NoSuchAlgorithmException,
            KeyStoreException,
            KeyManagementException {
        // The KeyStreamProvider supplies the key material; every key-store and TLS setup failure
        // from this call propagates out of the constructor unchanged.
        SSLSocketFactory sslSocketFactory = SSLSupport.getSSLSocketFactory(config.ksp);
        Socket s = sslSocketFactory.createSocket(config.ip, config.port);

        // mClientConfig must be assigned before ClientCommandConn is built: if its connect fails,
        // it calls disconnect, and that path reads mClientConfig.eventListener.
        mClientConfig = config;
        mClient = new ClientCommandConn(s);

    }

    //===============================================
    // Timeout Handler
    //===============================================
    private static class TimeoutHandler extends Handler {
        /**
         * Runs on the main looper after the timeout elapses with no reset; the keepalive use of
         * this handler runs disconnect on a fresh thread so it stays off the main thread.
         */
        private final Runnable mTimeoutEvent;
        /**
         * Zero means disarmed: reset and cancel do nothing while it is zero, and it returns to
         * zero after the event fires, so a fired timeout is not re-armed by later resets.
         */
        private long mTimeout = 0;

        TimeoutHandler(Runnable timeoutEvent) {
            super(Looper.getMainLooper());
            mTimeoutEvent = timeoutEvent;
        }

        /**
         * Arms the timer. Calling start with 0 leaves it disarmed, because reset ignores a zero
         * timeout.
         */
        public synchronized void start(long timeout) {
            mTimeout = timeout;
            reset();
        }

        /**
         * Removes any pending what=0 message and posts a fresh one, so the deadline moves to
         * mTimeout milliseconds from now. Example: with 7500 armed, a reset at t=3000 moves expiry
         * from 7500 to 10500.
         */
        public synchronized void reset() {
            if (mTimeout != 0) {
                removeMessages(0);
                sendEmptyMessageDelayed(0, mTimeout);
            }
        }

        public synchronized void cancel() {
            if (mTimeout != 0) {
                removeMessages(0);
            }
        }

        @Override
        public synchronized void handleMessage(android.os.Message msg) {
            mTimeoutEvent.run();
            mTimeout = 0;
        }
    }

    //===============================================
    // Module Members
    //===============================================
    private final Config mClientConfig;
    private final ClientCommandConn mClient;
    private final SparseBooleanArray mCompatabilityFlags = new SparseBooleanArray();

    //===============================================
    // Command Connection Client
    //===============================================
    private class ClientCommandConn extends CommandConnection {
        ControllerSenderThread mControllerSenderThread = null;

        /**
         * Gives the server several keepalives within one TTL window: 7500 / 2000 leaves room for
         * three to be missed before the timer expires.
         */
        private static final long KEEPALIVE_PERIOD = 2000;             // Period between sending keepalives
        /**
         * The same value is both the local inactivity timeout and the expiry attached to each
         * keepalive sent.
         */
        private static final long KEEPALIVE_TTL = 7500;                // Max time between keepalives

        private class KeepalivePoster extends Thread {
            /**
             * The timer counts time since the last received packet of any type, because
             * processPacket resets it on every packet, not just keepalive replies.
             */
            private TimeoutHandler mKeepaliveTimeout = new TimeoutHandler(
                    new Runnable() {
                        @Override
                        public void run() {
                            new Thread() {
                                @Override
                                public void run() {
                                    disconnect("Keepalive timed out");
                                }
                            }.start();
                        }
                    }
            );

            KeepalivePoster() {
                setName("Companion - Keepalive");
            }

            void resetTimeout() {
                mKeepaliveTimeout.reset();
            }

            @Override
            public void run() {
                // Armed once when the thread starts; from then on only processPacket's
                // resetTimeout pushes it back.
                mKeepaliveTimeout.start(KEEPALIVE_TTL);

                // Loops until mDone is set, sending one keepalive roughly every KEEPALIVE_PERIOD;
                // an interrupt only shortens the current sleep.
                while (!mDone) {
                    // Reuses a recycled keepalive when the pool has one, else allocates; the
                    // message is prepared before the sleep and sent after it.
                    Messages.KeepaliveMsg keepaliveMsg = (Messages.KeepaliveMsg) Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_03_KEEPALIVE);
                    if (keepaliveMsg == null) {
                        keepaliveMsg = new Messages.KeepaliveMsg();
                    }

                    keepaliveMsg.setNoSequenceReply();

                    try {
                        Thread.sleep(KEEPALIVE_PERIOD);
                    } catch (InterruptedException e) {
                    }

                    keepaliveMsg.setExpiry(KEEPALIVE_TTL);
                    sendMessage(keepaliveMsg);
                }
            }
        }

        /**
         * Datagram sender for controller input.
         */
        private class ControllerSenderThread extends Thread {
            /**
             * Minimum frame period in milliseconds; it also floors the value setFrameDelay accepts
             * and is added to the debounce duration.
             */
            private static final long DEFAULT_CONTROLLER_FRAME_DELAY = 16;

            private DatagramSocket mSocket;
            /**
             * One 20-byte datagram buffer shared by the packet, mWriteByteBuffer and the
             * Controller, so whatever the controller writes into it goes out in the next frame.
             */
            private final byte[] wBuffer = new byte[20];
            private int mSequenceNumber = 0;
            /**
             * Stays 0 until the first setFrameDelay call. While it is 0, sendButtonEvent treats
             * the channel as fast and uses the debouncer.
             */
            private long mLastInterframeDelay;
            private long mFrameDelay = DEFAULT_CONTROLLER_FRAME_DELAY;
            private final ByteBuffer mWriteByteBuffer;
            private final Controller mController;
            /**
             * Starts true, so frames flow from the moment the socket connects; setRunning(false)
             * pauses sending without closing the socket.
             */
            private boolean mRunning = true;
            /**
             * Set only by abort. It ends the send loop and makes the IOException raised by closing
             * the socket be ignored rather than reported as a lost connection.
             */
            private boolean mAborted;
            private final String mHost;
            private final int mPort;
            private final int mServerProtocolLevel;

            /**
             * Lays out the fixed datagram header: a 2-byte constant, then a 1-byte value chosen by
             * the server's protocol level (1 for level 1, 3 for anything else). The mark sits at
             * offset 3, and each frame's 8-byte timestamp is written from there.
             */
            ControllerSenderThread(String host, int port, int serverProtocolLevel) {
                mHost = host;
                mPort = port;
                setName("Companion - Controller Send");
                mServerProtocolLevel = serverProtocolLevel;
                mWriteByteBuffer = ByteBuffer.wrap(wBuffer);
                mWriteByteBuffer.putShort((short) 20554);
                if (mServerProtocolLevel == 1) {
                    mWriteByteBuffer.put((byte) 1);
                } else {
                    mWriteByteBuffer.put((byte) 3);
                }
                // Marks offset 3 (2-byte short plus 1 byte) so each frame's reset() rewinds to
                // this point and the header is never rewritten.
                mWriteByteBuffer.mark();

                // Offset 11 is where the 3-byte header and the 8-byte timestamp end, so bytes 11
                // to 19 are left to the controller and are never touched by the per-frame
                // timestamp write.
                mController = new Controller(wBuffer, 11);
            }

            /**
             * Sets the flag before interrupting and closing, so the loop and the catch block both
             * see mAborted when the close wakes a blocked send.
             */
            public void abort() {
                mAborted = true;
                interrupt();
                IOUtils.closeQuietly(mSocket);
            }

            public Controller getController() {
                return mController;
            }

            /**
             * Clamps the requested delay to the range 16 to 1000 ms. Example: a mean interframe of
             * 40 ms arrives as 30 and is used as is; 10 arrives as 7 and becomes 16; 1400 arrives
             * as 1050 and becomes 1000. The debounce window follows as delay + 16.
             */
            void setFrameDelay(long frameDelay) {
                final int newDelay = (int) Math.min(Math.max(DEFAULT_CONTROLLER_FRAME_DELAY, frameDelay), 1000);

                // Repeated values are ignored, so identical keepalive reports cause no debounce
                // change, no log and no interrupt.
                if (newDelay != mLastInterframeDelay) {
                    final long previousDelay = mFrameDelay;
                    mLastInterframeDelay = newDelay;
                    mFrameDelay = newDelay;
                    mController.getDebouncer().setDebounceDuration(newDelay + DEFAULT_CONTROLLER_FRAME_DELAY);

                    Log.v(TAG, "Setting inter-frame time to : " + newDelay);

                    // Wake the sender so a shorter delay takes effect at once
                    if (newDelay < previousDelay) {
                        interrupt();
                    }
                }
            }

            /**
             * Setting true interrupts the thread to end a pending wait or sleep; setting false
             * only takes effect on the loop's next pass.
             */
            public void setRunning(boolean running) {
                Log.v(TAG, "Datagram control sender : " + (running ? "RUNNING" : "HALTED"));
                mRunning = running;
                if (mRunning) {
                    interrupt();
                }
            }

            long getLastInterframeDelay() {
                return mLastInterframeDelay;
            }

            @Override
            public void run() {
                try {
                    mSocket = new DatagramSocket();
                    // The send buffer is sized to exactly one 20-byte frame.
                    mSocket.setSendBufferSize(wBuffer.length);
                    mSocket.setSoTimeout(SOCKET_TIMEOUT);
                    mSocket.setTrafficClass(0x10);  // TOS_LOWDELAY

                    // connect fixes the destination, so the packet built next needs no address and
                    // send can reuse it every frame.
                    mSocket.connect(Inet4Address.getByName(mHost), mPort);
                    DatagramPacket packet = new DatagramPacket(wBuffer, wBuffer.length);

                    // At this stage, we are good to go for dialog messages
                    mClientConfig.eventListener.onInputReady();

                    while (!mAborted) {
                        if (mRunning) {
                            // All messages must be prefixed with the timestamp (UDP only)
                            final long timeNow = SystemClock.elapsedRealtime();
                            // Packs the lower 48 bits of elapsedRealtime into the top of a long
                            // and a 16-bit rolling sequence number into the bottom. Example:
                            // timeNow 5000 and sequence 1 give 5000 × 65536 + 1 = 327680001. The
                            // sequence wraps to 0 after 65535.
                            final long timeSequence = ((timeNow & 0xffffffffffffL) << 16) + ((++mSequenceNumber) & 0xffffL);

                            // Returns to the mark at offset 3 so putLong fills bytes 3 to 10,
                            // leaving the header and the controller bytes intact.
                            mWriteByteBuffer.reset();
                            mWriteByteBuffer.putLong(timeSequence);

                            mSocket.send(packet);

                            try {
                                // mFrameDelay is read again each frame, so a change made by
                                // setFrameDelay applies from the next sleep, or at once if that
                                // call interrupted this sleep.
                                Thread.sleep(mFrameDelay);
                            } catch (InterruptedException ie) {
                            }
                        } else {
                            // Wait until reactivated
                            try {
                                wait();
                            } catch (InterruptedException ie) {
                            }
                        }
                    }
                } catch (java.io.IOException ie) {
                    // A socket closed by abort also raises IOException; the flag separates that
                    // expected shutdown from a real failure, which alone notifies the listener,
                    // sends BYE over TCP and tears the session down.
                    if (!mAborted) {
                        ie.printStackTrace();
                        mClientConfig.eventListener.onInputDisconnected();
                        sendMessage(new Message(Messages.PACKET_TYPES.MSG_01_BYE));
                        disconnect("Datagram connection lost!");
                    }
                }

                Log.d(TAG, "Datagram sender shut down");
            }
        }

        /**
         * Main command thread
         */
        private class ClientReceiverThread extends ReceiverThread {
            /**
             * Created on the first HELLO reply and never replaced, so later HELLOs do not start a
             * second keepalive thread.
             */
            private KeepalivePoster mKeepalivePoster = null;
            /**
             * Reused for every keepalive reply; getKeepaliveReply fills it in place before it is
             * read.
             */
            private Messages.KeepaliveMsg.KeepaliveData mKeepaliveInfo = new Messages.KeepaliveMsg.KeepaliveData();

            // Message handler function
            // Return :  true for message handle success
            //           false for message handle fail
            @Override
            protected boolean processPacket(int protocolLevel, int type, long timestampMs, int seqNo, int dataLength) {
                boolean result;

                // Every received packet counts as proof of life and pushes the keepalive deadline
                // back by KEEPALIVE_TTL.
                if (mKeepalivePoster != null) {
                    mKeepalivePoster.resetTimeout();
                }

                switch (type) {
                    case Messages.PACKET_TYPES.MSG_00_HELLO: { // Hello reply
                        Log.v(TAG, "Server acknowledged HELLO - Opening datagram stream and starting keepalive loop");

                        // The HELLO reply carries the name and colour, which are passed to the
                        // listener before any channel setup.
                        Messages.HelloReplyMsg.ReplyData helloReplyData = Messages.HelloReplyMsg.decodeReplyData(mReadBuffer, 0, dataLength);
                        mClientConfig.eventListener.onNameAndColor(helloReplyData.name, helloReplyData.color);

                        if (mKeepalivePoster == null) {
                            mKeepalivePoster = new KeepalivePoster();
                            mKeepalivePoster.start();
                        }

                        // A HELLO after the datagram channel exists means the session state is
                        // inconsistent, so the connection is dropped instead of opening a second
                        // sender.
                        if (mControllerSenderThread != null) {
                            disconnect("HELLO received after controller channel has been opened");
                            result = false;
                        } else {
                            // Whether the message is recycled or new, it is sent with no port set;
                            // the server's reply supplies the port used below.
                            Message controllerMsg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_05_OPENCONTROLLERCHANNEL);
                            if (!(controllerMsg instanceof Messages.ControllerMsg)) {
                                controllerMsg = new Messages.ControllerMsg();
                            }

                            ((Messages.ControllerMsg) controllerMsg).setNoPort();
                            sendMessage(controllerMsg);

                            result = true;
                        }
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_05_OPENCONTROLLERCHANNEL: { // Controller reply
                        // The datagram stream targets the same host as the TLS socket; only the
                        // port comes from the reply payload, read from offset 0.
                        final InetAddress remoteAddr = ClientCommandConn.this.mSocket.getInetAddress();
                        if (remoteAddr == null) {
                            disconnect("Socket reported remote address is null!");
                            result = false;
                        } else {
                            final String host = remoteAddr.getHostAddress();
                            final int port = Messages.ControllerMsg.getPort(mReadBuffer, 0);

                            // connectController fails when a sender thread already exists, so a
                            // duplicate channel reply also ends the session.
                            if (!connectController(host, port, protocolLevel)) {
                                disconnect("Failed to open controller connection");
                                result = false;
                            } else {
                                Log.i(TAG, "Datagram connection established");
                                result = true;
                            }
                        }
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_10_KEYDOWN: // Key down
                    case Messages.PACKET_TYPES.MSG_11_KEYUP: // Key up
                    case Messages.PACKET_TYPES.MSG_12_STRING: // String
                    case Messages.PACKET_TYPES.MSG_13_CUSTOM: // Custom data
                        // Not handled by the client
                        result = false;
                        break;

                    case Messages.PACKET_TYPES.MSG_03_KEEPALIVE: { // Keepalive reply
                        Messages.KeepaliveMsg.getKeepaliveReply(mKeepaliveInfo, mReadBuffer, 0);
                        // A negative latency means the reply's sequence did not match a recorded
                        // send, so only the log line is produced and no tuning happens.
                        long latency = Messages.KeepaliveMsg.LatencyMonitor.getLatency(mKeepaliveInfo.sentSequence);

                        if (latency >= 0) {
                            final long timeNow = SystemClock.elapsedRealtime();
                            // Estimates clock offset by assuming the reply took half the round
                            // trip. Example: latency 40, server timestamp 1000, local time 1030
                            // gives 1030 − (20 + 1000) = 10 ms.
                            final long drift = timeNow - ((latency / 2) + timestampMs);  // milliseconds

                            Log.v(TAG, "Keepalive reply " +
                                    mKeepaliveInfo.sentSequence

                                    + " : [Latency="
                                    + latency
                                    + "ms] [Drift="
                                    + drift
                                    + "ms] [Dropped="
                                    + mKeepaliveInfo.droppedFrames
                                    + "] [Lost="
                                    + mKeepaliveInfo.lostFrames
                                    + "] [Interframe="
                                    + mKeepaliveInfo.meanInterframe
                                    + "/"
                                    + mKeepaliveInfo.maxInterframe
                                    + "ms]");

                            // Read into a local once, because disconnectController can set the
                            // field to null from another thread between the check and the call.
                            final ControllerSenderThread senderThread = mControllerSenderThread;
                            if (senderThread != null) {
                                // Asks for three quarters of the server's observed mean
                                // interframe, then setFrameDelay clamps it. Example: a mean of 40
                                // requests 30 ms.
                                senderThread.setFrameDelay(
                                        (long) (mKeepaliveInfo.meanInterframe * 0.75));
                            }

                            mClientConfig.eventListener.onConnectionPerformance(
                                    mKeepaliveInfo.lostFrames,
                                    mKeepaliveInfo.droppedFrames,
                                    mKeepaliveInfo.meanInterframe,
                                    mKeepaliveInfo.maxInterframe);
                        } else {
                            Log.v(TAG, "Keepalive [" + mKeepaliveInfo.sentSequence + "] reply - <Unexpected>");
                        }
                        result = true;
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_01_BYE: { // Bye
                        String s;

                        // A payload carries a 4-byte status read from offset 0; without one, the
                        // status reported to the listener is -1.
                        if (dataLength > 0) {
                            mReadByteBuffer.rewind();  // return to beginning for get
                            int p = mReadByteBuffer.getInt();
                            s = "Bye from server - disconnecting (Status:" + p + ")";
                            disconnect(s, p);
                        } else {
                            s = "Bye from server - disconnecting";
                            disconnect(s);
                        }

                        result = true;
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_02_ACCOUNT: { // Account reply
                        // The payload starts with two 4-byte lengths, followed by the id bytes and
                        // then the server bytes.
                        mReadByteBuffer.rewind();  // return to beginning for get

                        int idLen = mReadByteBuffer.getInt();
                        int serverLen = mReadByteBuffer.getInt();

                        // Both lengths are validated before use, and their sum is taken in long so
                        // huge values cannot overflow past the check. Example: dataLength 20,
                        // idLen 5, serverLen 7 passes (12 ≤ 12); the id is bytes 8 to 12 and the
                        // server is bytes 13 to 19. A malformed message is logged and still counts
                        // as handled.
                        if (dataLength < 8 || dataLength > mReadBuffer.length || idLen < 0 || serverLen < 0
                                || (long) idLen + (long) serverLen > (long) dataLength - 8) {
                            Log.w(TAG, "Incorrect format for Account message!");
                            result = true;
                            break;
                        }

                        // Zero lengths give empty strings rather than null.
                        final String accountId = (idLen > 0) ? new String(mReadBuffer, 8, idLen) : "";
                        final String accountServer = (serverLen > 0) ? new String(mReadBuffer, (8 + idLen), serverLen) : "";
                        mClientConfig.eventListener.onAccountIdReceived(accountId, accountServer);
                        result = true;
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_23_MENU: { // Menu items
                        final List<String> menuItems = Messages.MenuMsg.decode(mReadBuffer, 0, dataLength);
                        mClientConfig.eventListener.onMenuItems(menuItems);
                        result = true;
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_20_MODE: { // Change mode
                        // Byte 0 is the mode and byte 1 is the keyboard flag; only the exact value
                        // 1 means show.
                        final byte mode = mReadBuffer[0];
                        boolean showKeyboard = (mReadBuffer[1] == 1);
                        int keyboardMode;
                        String keyboardMsg;

                        switch (protocolLevel) {
                            // Level 1 has no keyboard-mode field, so the mode is fixed at 1 and
                            // the text starts at offset 2. Later levels put a big-endian int at
                            // bytes 2 to 5, and the text starts at offset 6.
                            case 1:
                                keyboardMode = 1;
                                keyboardMsg = (dataLength > 2) ? new String(mReadBuffer, 2, dataLength - 2) : "";
                                break;
                            default:
                                keyboardMode = Utils.bytesToInt(mReadBuffer, 2, ByteOrder.BIG_ENDIAN);
                                keyboardMsg = (dataLength > 6) ? new String(mReadBuffer, 6, dataLength - 6) : "";
                                break;
                        }

                        mClientConfig.eventListener.onModeChange(mode, showKeyboard, keyboardMode, keyboardMsg);
                        result = true;
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_21_SKIN: { // Change skin
                        String skinName = null;
                        try {
                            String skinPath = new String(mReadBuffer, 0, dataLength);
                            String[] skin = skinPath.split(":", 2);

                            if (skin.length != 2) {
                                Log.w(TAG, "Discarding invalid skin format");

                                mClientConfig.eventListener.onSkinChangeFailed(null);

                                result = true;
                            } else {
                                skinName = skin[0];

                                // An empty URL part means a skin change with no file to download,
                                // so the listener gets a null file.
                                if (skin[1].equals("")) {
                                    mClientConfig.eventListener.onSkinChange(skinName, null);
                                    result = true;
                                } else {
                                    final URL url = new URL(skin[1]);

                                    final String path = url.getPath();

                                    File file;
                                    // The file is named after the last path segment and stored in
                                    // the configured skin directory. Example: "/skins/dark.zip"
                                    // becomes skinPath/dark.zip; a path ending in "/" has no file
                                    // name, so BYE is sent and the session ends.
                                    int p = path.lastIndexOf("/");
                                    if (p >= 0) {
                                        if (p == path.length() - 1) {
                                            sendMessage(new Message(Messages.PACKET_TYPES.MSG_01_BYE));
                                            disconnect("Bad skin URL");
                                            result = false;
                                            break;
                                        }
                                        String filename = path.substring(p + 1);
                                        file = new File(mClientConfig.skinPath, filename);
                                    } else {
                                        file = new File(mClientConfig.skinPath, path);
                                    }

                                    mClientConfig.eventListener.onSkinDownloading(skinName);

                                    // The download runs inside processPacket, so this call does
                                    // not return until the copy finishes or fails.
                                    FileUtils.copyURLToFile(url, file);
                                    mClientConfig.eventListener.onSkinChange(skinName, file);
                                    result = true;
                                }
                            }
                        } catch (IOException ie) {
                            mClientConfig.eventListener.onSkinChangeFailed(skinName);
                            result = true;
                        }
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_22_NAMECOLOR: { // Name and colour
                        Messages.NameColorMsg.ReplyData nameColorData = Messages.NameColorMsg.decodeReplyData(mReadBuffer, 0, dataLength);
                        mClientConfig.eventListener.onNameAndColor(nameColorData.name, nameColorData.color);
                        result = true;
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_15_MEDIA: { // Media
                        String reply = new String(mReadBuffer, 0, dataLength);
                        // The payload is "command|id" split once on the first bar. Example:
                        // "play|id42" gives onMediaEvent("play", "id42"); a payload without a bar
                        // is only logged.
                        String[] reply_split = reply.split("\\|", 2);

                        if (reply_split.length != 2) {
                            Log.w(TAG, "Incorrect format for Media message! : " + reply);
                        } else {
                            mClientConfig.eventListener.onMediaEvent(reply_split[0], reply_split[1]);
                        }
                        result = true;
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_24_ADS: { // Adverts
                        final String advertsJson = new String(mReadBuffer, 0, dataLength);

                        // An empty payload dismisses the adverts; anything else is parsed as JSON.
                        if (advertsJson.isEmpty()) {
                            mClientConfig.eventListener.onDismissAdverts();
                        } else {
                            CompanionAdvert.CompanionAdverts adverts = CompanionAdvert.CompanionAdverts.fromJson(advertsJson);
                            mClientConfig.eventListener.onAdverts(adverts.mId, adverts.mCompanionRequired, adverts.mCompanions);
                        }
                        result = true;
                    }
                    break;

                    case Messages.PACKET_TYPES.MSG_25_DISPLAYURL: { // Display URL
                        final String url = new String(mReadBuffer, 0, dataLength);
                        mClientConfig.eventListener.onDisplayUrl(url);
                        result = true;
                    }
                    break;

                    // Unknown types return true, so they are logged and skipped rather than
                    // treated as a failed handle.
                    default:
                        Log.w(TAG, "Discarding unknown packet type : 0x" + Integer.toHexString(type));
                        result = true;
                }
                return result;
            }
        }

        ClientCommandConn(@NonNull Socket clientSocket) {
            super(clientSocket);

            // Both idents are assigned before connect is called in this constructor.
            mSendIdent = Constants.CLIENT_IDENT;
            mRecvIdent = Constants.SERVER_IDENT;

            // On failure, disconnect runs from within the constructor, so the listener's
            // onDisconnect(-1) can fire before the Client constructor returns.
            if (!connect(SOCKET_TIMEOUT)) {
                disconnect("CommandConnection failure");
            }
        }

        @Override
        protected boolean handleProtocolLevel(int peerProtocolVersion, int workingProtocolVersion) {
            // Flags are rebuilt from scratch on each negotiation, so a reconnect to an older
            // server clears support it no longer has.
            mCompatabilityFlags.clear();

            if (peerProtocolVersion != workingProtocolVersion) {
                Log.w(TAG, "Checking protocol levels : " +
                        "Client is " +
                        workingProtocolVersion +
                        ", server is " +
                        peerProtocolVersion +
                        " - Compatibility options may apply.");
            } else {
                Log.d(TAG, "Checking protocol levels : Client and server both using protocol " + peerProtocolVersion);
            }

            // Battery status needs server protocol 3 or higher. Always returning true means a
            // level mismatch only limits features; it never rejects the connection.
            if (peerProtocolVersion >= 3) {
                mCompatabilityFlags.put(CompatabilityFlags.BATTERY_STATUS, true);
            } else {
                Log.w(TAG, "COMPATIBILITY: Server doesn't support battery status [Requires 3+]");
            }

            return true;
        }

        @Override
        protected void disconnect(String reason) {
            disconnect(reason, -1);
        }

        /**
         * Acts only while mDone is false. It runs the base disconnect first, then aborts the
         * datagram sender, then reports the status to the listener (-1 when none was given).
         */
        protected void disconnect(String reason, int status) {
            if (!mDone) {
                super.disconnect(reason);
                disconnectController();
                mClientConfig.eventListener.onDisconnect(status);
            }
        }

        public Controller getController() {
            return (mControllerSenderThread != null) ? mControllerSenderThread.getController() : null;    // NPE safe call
        }

        /**
         * Returns a boxed Long so that null can mean no datagram channel; sendButtonEvent relies
         * on that to fall back to TCP.
         */
        Long getLastInterframeDelay() {
            return (mControllerSenderThread != null) ? mControllerSenderThread.getLastInterframeDelay() : null;
        }

        @Override
        @NonNull
        protected ReceiverThread createReceiverThread() {
            return new ClientReceiverThread();
        }

        /**
         * At most one sender thread exists at a time; a second request returns false, and the
         * caller disconnects.
         */
        private boolean connectController(String host, int port, int serverProtocolLevel) {
            if (mControllerSenderThread != null) {
                Log.w(TAG, "Controller connection is already open!");
                return false;
            }

            mControllerSenderThread = new ControllerSenderThread(host, port, serverProtocolLevel);
            mControllerSenderThread.start();
            return true;
        }

        /**
         * Clearing the field after abort makes getController and getLastInterframeDelay return
         * null from then on.
         */
        private void disconnectController() {
            if (mControllerSenderThread == null) {
                Log.w(TAG, "Controller connection is not open!");
            } else {
                mControllerSenderThread.abort();
                mControllerSenderThread = null;
            }
        }
    }

    //===============================================
    // Client Internal API
    //===============================================

    private boolean supports(int flag) {
        // SparseBooleanArray returns false for unset keys, so any flag not put by
        // handleProtocolLevel reads as unsupported.
        return Boolean.TRUE.equals(mCompatabilityFlags.get(flag));
    }

    //===============================================
    // Client API
    //===============================================

    /**
     * Start the connection to server
     * @param name    name of the companion app
     * @param key     key sent to the server with the hello message
     */
    public void connect(String name, byte[] key) {
        // Only sends HELLO; the keepalive loop and the datagram channel start later, when the
        // server's HELLO reply arrives.
        mClient.sendMessage(new Messages.HelloMsg(key, name));
    }

    /**
     * Disconnect the client from server
     */
    public void disconnect() {
        // BYE is queued before the local disconnect so the server is told first; disconnect then
        // stops the sender and notifies the listener with status -1.
        mClient.sendMessage(new Message(Messages.PACKET_TYPES.MSG_01_BYE));
        mClient.disconnect("User requested disconnect");
    }

    /**
     * Get the client controller object.
     *
     * @return the controller object created on successful connection with the server.
     * NULL if the controller channel is not open
     */
    @Nullable
    public Controller getController() {
        return mClient.getController();
    }

    /**
     * Sends custom data in form of byte array.
     * @param data byte data of the object that is to send
     */
    public void sendCustomData(byte[] data) {
        // Recycled messages are reused when the pool returns the right type; otherwise a fresh one
        // is built with the same data.
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_13_CUSTOM);
        if (msg instanceof Messages.CustomMsg) {
            ((Messages.CustomMsg) msg).setCustomData(data);
        } else {
            msg = new Messages.CustomMsg(data);
        }
        mClient.sendMessage(msg);
    }

    /**
     * Sends a media command to the server
     * @param command the media command
     * @param mediaId id of the media the command applies to
     */
    public void sendMediaCommand(String command, String mediaId) {
        // The MediaMsg setter and constructor take the media id first and the command second, the
        // reverse of this method's parameters.
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_15_MEDIA);
        if (msg instanceof Messages.MediaMsg) {
            ((Messages.MediaMsg) msg).setCommand(mediaId, command);
        } else {
            msg = new Messages.MediaMsg(mediaId, command);
        }
        mClient.sendMessage(msg);
    }

    /**
     * Sends power status to the server, if the server supports it
     * @param status Battery status
     * @param level Battery Level
     */
    public void sendPowerStatus(int status, int level) {
        // Does nothing when the server's protocol level is below 3, because the flag is then
        // unset.
        if (supports(CompatabilityFlags.BATTERY_STATUS)) {
            Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_14_POWER_STATUS);
            if (msg instanceof Messages.PowerStatusMsg) {
                ((Messages.PowerStatusMsg) msg).setPowerStatus(status, level);
            } else
                msg = new Messages.PowerStatusMsg(status, level);

            mClient.sendMessage(msg);
        }
    }

    /**
     * Sends the key of any event that a key is pressed/released on the client
     * @param keycode KeyCode of the key to send
     * @param down True, if key is pressed or False, if key is released
     */
    public void sendKeyEvent(int keycode, boolean down) {
        Message msg;

        if (down) {
            msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_10_KEYDOWN);
            if (msg instanceof Messages.KeyDownEventMsg) {
                ((Messages.KeyDownEventMsg) msg).setKeycode(keycode);
            } else {
                msg = new Messages.KeyDownEventMsg(keycode);
            }
        } else {
            msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_11_KEYUP);
            if (msg instanceof Messages.KeyUpEventMsg) {
                ((Messages.KeyUpEventMsg) msg).setKeycode(keycode);
            } else {
                msg = new Messages.KeyUpEventMsg(keycode);
            }
        }

        mClient.sendMessage(msg);
    }

    /**
     * Sends the event that a button is pressed/released on the client.
     * Falls back to key events over TCP when there is no datagram channel or it is too slow.
     *
     * @param button  id of the button being interacted with in the client
     * @param down True, if button is pressed or False, if button is released
     **/
    public void sendButtonEvent(int button, boolean down) {
        // Null means no datagram channel, so the button is sent as a key event over TCP.
        Long delay = mClient.getLastInterframeDelay();

        if (delay == null) {
            int keycode = Controller.getKeyCodeForButton(button);
            sendKeyEvent(keycode, down);
            Log.v(TAG, "Sending Button events over TCP as no UDP" + keycode + ":" + down);

        } else if (delay >= COMMAND_DPAD_THRESHOLD) {
            int keycode = Controller.getKeyCodeForButton(button);
            sendKeyEvent(keycode, down);
            Log.v(TAG, "Sending Button events over TCP as Delay Higher:" + delay + " keycode:" + keycode + ":" + down);

        } else {
            // Before the first keepalive reply, the delay is 0, so buttons go through the
            // debouncer as soon as the channel exists.
            getController().getDebouncer().setButton(button, down);
        }
    }

    /**
     * Sends the various axes values to the server.
     *
     * @param axis The id of the axis
     * @param value value set by the axis.
     *            It signifies the angle or magnitude by which the axis is interacted
     */
    public void sendAxis(@IntRange(from = 0, to = 5) int axis, byte value) {
        // Requires the datagram channel to be open, because getController returns null until the
        // channel reply has started the sender.
        getController().setAxis(axis, value);
    }

    /**
     * Sends the typed text to server.
     *
     * @param text Message which is to be sent.
     */
    public void sendText(String text) {
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_12_STRING);
        if (msg instanceof Messages.StringMsg) {
            ((Messages.StringMsg) msg).setString(text);
        } else {
            msg = new Messages.StringMsg(text);
        }
        mClient.sendMessage(msg);
    }

    /**
     * Sends a request for accountId-server information of the client.
     * The reply is handled in ClientCommandConn.ClientReceiverThread#processPacket.
     */
    public void requestAccountId() {
        // A recycled AccountMsg is sent as obtained; only a fresh one is built with empty id and
        // server.
        Message msg = Message.obtainRecycledMessage(Messages.PACKET_TYPES.MSG_02_ACCOUNT);

        if (!(msg instanceof Messages.AccountMsg)) {
            msg = new Messages.AccountMsg("", "");
        }
        mClient.sendMessage(msg);
    }

    /**
     * Keys into mCompatabilityFlags; the values are only compared with what handleProtocolLevel
     * puts there.
     */
    private static class CompatabilityFlags {
        public static final int BATTERY_STATUS = 1;
    }
}
