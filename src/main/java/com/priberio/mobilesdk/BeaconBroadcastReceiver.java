/*
 * Background thread that listens for UDP broadcast beacons and reports only those whose text
 * matches a configured set of idents. run binds a socket on all interfaces and loops on receive,
 * turning each datagram into an ident string and the sender's address; matches go to the listener,
 * and everything else is logged and dropped. If the socket cannot be opened or used, it is closed
 * and reopened after a pause. This continues until cancel sets the done flag that both loops
 * check.
 */
package com.priberio.mobilesdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Set;

public class BeaconBroadcastReceiver extends Thread {

    private static final String TAG = "BeaconReceiver";

    private static final int BEACON_BROARCAST_UDP_PORT = 8053;

    /**
     * Receive timeout in milliseconds; it wakes the inner loop once a second, so the done flag is
     * rechecked even when no beacons arrive.
     */
    private static final int SO_TIMEOUT = 1000;

    /**
     * Pause in milliseconds before reopening the socket after an I/O error.
     */
    private static final long RETRY_DELAY = 1000;

    public interface BeaconListener {
        /**
         * Invoked on the receiver thread, not on the thread that registered the listener.
         */
        void onBeaconReceived(String ident, String host);
    }


    private BeaconListener mListener = null;

    /**
     * While this is null no ident can match, so every beacon is discarded.
     */
    private Set<String> mTargetIdents;

    private boolean mDone = false;


    /**
     * Specify the list of Idents for which we want to report back
     */
    public void setTargetIdents(@NonNull Set<String> idents) {
        // Only the reference is stored, so later changes the caller makes to the set affect
        // matching.
        mTargetIdents = idents;
    }

    public void setListener(@Nullable BeaconListener listner) {
        mListener = listner;
    }


    @Override
    public void run() {

        DatagramSocket socket = null;
        // One buffer is reused for every packet; datagrams longer than 512 bytes are truncated to
        // fit it.
        byte[] rBuffer = new byte[512];

        while (!mDone) {

            try {
                socket = new DatagramSocket(BEACON_BROARCAST_UDP_PORT, InetAddress.getByName("0.0.0.0"));
                socket.setBroadcast(true);
                socket.setSoTimeout(SO_TIMEOUT);

                Log.i(TAG, "Listening for Setup Broadcast on " + BEACON_BROARCAST_UDP_PORT);

                DatagramPacket rpacket = new DatagramPacket(rBuffer, rBuffer.length);

                while (!mDone) {
                    try {
                        socket.receive(rpacket);

                        int rlen = rpacket.getLength();

                        if (rlen > 512)  // NEVER accept idents larger than 512 bytes
                        {
                            Log.w(TAG, "Discarded unreasonably large ident (" + rlen + " bytes)");
                            continue;
                        }

                        // Bytes are decoded with the platform default charset, and the whole
                        // payload must equal a target ident exactly.
                        String ident = new String(rpacket.getData(), rpacket.getOffset(), rpacket.getLength());
                        String host = rpacket.getAddress().getHostAddress();

                        if (mTargetIdents == null || !mTargetIdents.contains(ident)) {
                            Log.v(TAG, "Discarded unexpected beacon : " + ident + " -> " + host);
                            continue;
                        }

                        if (mListener != null) {
                            mListener.onBeaconReceived(ident, host);

                            Log.v(TAG, "Received console beacon : " + ident + " -> " + host);
                        } else {
                            Log.v(TAG, "Received console beacon : " + ident + " -> " + host + " (No listeners)");
                        }

                    } catch (SocketTimeoutException e) {
                        // A timeout just returns control to the loop condition.
                        continue;
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();

                // An interrupted sleep is ignored; the outer loop condition decides whether to
                // retry.
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException e1) {
                }
            } finally {
                // This runs on every exit path, so each retry binds a fresh socket.
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            }
        }
    }

    /**
     * The receive loop notices the flag within about one SO_TIMEOUT period.
     */
    public void cancel() {
        mDone = true;
        interrupt();
        Log.d(TAG, "BeaconBroadcastReceiver terminated");
    }


}
