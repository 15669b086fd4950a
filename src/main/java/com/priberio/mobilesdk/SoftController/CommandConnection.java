/*
 * Runs a framed binary protocol over an already connected socket, with one thread reading packets
 * and one writing queued messages. connect sets the socket timeout and starts both threads;
 * callers then queue Message objects with sendMessage or sendMessages. Each frame has a 16-byte
 * header: ident, protocol level, command, payload length, and a combined timestamp and sequence
 * number. The receiver checks the ident, lets the subclass approve the protocol level on the first
 * frame, then passes each payload to processPacket. disconnect closes the socket and sets the
 * shared done flag that both thread loops test.
 */
package com.priberio.mobilesdk.SoftController;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.io.IOUtils;

/**
 * A Command connection connects over wifi to a game server, and responds to commands
 * from the server. It's primary constituations are to respond to a particular protocol,
 * handle timing and reliability to try and ensure a reliable connection of the controller
 * presence to the server
 */
abstract class CommandConnection {



    private static final String TAG = "CommandConnection";
    private static final boolean DEBUG = false;

    private ReceiverThread mRecieverThread;

    private SenderThread mSenderThread;

    final Socket mSocket;

    /**
     * The first four bytes of every incoming header must equal this value.
     */
    int mRecvIdent;
    /**
     * Written as the first four bytes of every outgoing frame.
     */
    int mSendIdent;

    /**
     * Stays -1 until the first frame has passed handleProtocolLevel.
     */
    protected int mServerProtocolLevel = -1;

    /**
     * Volatile because both worker threads and disconnect callers read and write it.
     */
    volatile boolean mDone = false;

    /**
     * Unbounded, so put never waits for space; the sender thread drains it in order.
     */
    private LinkedBlockingQueue<Message> mSendQueue = new LinkedBlockingQueue<>();


    CommandConnection(Socket socket)
    {
        mSocket = socket;

    }


    /**
     * Connect to the server
     */
    protected boolean connect(int timeout) {
        // Threads start only if the timeout could be applied; on false nothing is running and the
        // socket is left open.
        boolean ret = doConnect(timeout);

        if (ret) {
            mSenderThread = new SenderThread();
            mRecieverThread = createReceiverThread();

            mSenderThread.start();
            mRecieverThread.start();
        }

        return ret;
    }


    /**
     * Do any synchronous initialisation that needs to happen for connection
     * @param timeout  The socket timeout value for reads and writes (each read or each write)
     * @return true if the default reader and writer threads should be started
     */
    private boolean doConnect(int timeout) {
        boolean ret = true;

        try
        {
            mSocket.setSoTimeout(timeout);

            Log.v(TAG,"Connected to : " + mSocket);

        }

        catch(SocketException e) {
            Log.e(TAG,"Socket error while connecting client : " + mSocket);
            e.printStackTrace();

            ret = false;
        }

        return ret;
    }

    /**
     * Receives the peer's level and the local level; returning false disconnects.
     */
    protected abstract boolean handleProtocolLevel(int protocol, int myproto);

    @NonNull
    protected abstract ReceiverThread createReceiverThread();


    private void disconnect(Throwable e) {
        disconnect(e.getMessage());
    }


    /**
     * Both threads call this on exit, so it can run more than once; closeQuietly suppresses errors
     * from closing again, and the interrupt wakes the sender from its blocking take.
     */
    protected void disconnect(String error) {
        IOUtils.closeQuietly(mSocket);

        mDone = true;

        SenderThread sender = mSenderThread;
        if (sender != null) sender.interrupt();

        Log.w(TAG, "Disconnected (" + mSocket + ")" + (error!=null?" - "+error:""));
    }


    void sendMessage(Message m) {


        try {
            // If the calling thread is interrupted, the message is dropped without notice.
            mSendQueue.put(m);
        } catch (InterruptedException e) {
            return;
        }
    }

    void sendMessages(Message...messages) {

        try {

            for(Message m : messages) {
                // Null entries are skipped; an interrupt stops queueing the rest.
                if (m==null) continue;
                mSendQueue.put(m);
            }

        } catch (InterruptedException e) {
            return;
        }

    }


    abstract class ReceiverThread extends Thread {
        private InputStream mInputStream = null;

        /**
         * Holds the largest payload that the 16-bit length field can describe.
         */
        final byte[] mReadBuffer = new byte[0xffff];
        final ByteBuffer mReadByteBuffer = ByteBuffer.wrap(mReadBuffer);

        ReceiverThread() {
            setName("Companion - Recv");
        }

        @Override
        public void run() {
            while (!mDone) {
                try {
                    mInputStream = mSocket.getInputStream();
                    // Reset so the protocol check runs again for each newly obtained input stream.
                    mServerProtocolLevel = -1;

                    while (!mDone) {


                        // Read in the protocol invariant headers first
                        ((Buffer) mReadByteBuffer).rewind();

                        // IOUtils.read keeps reading until the count is met or the stream ends, so
                        // a short count means the peer closed mid-header.
                        int len_read = IOUtils.read(mInputStream, mReadBuffer, 0, 5);
                        if (len_read < 5) {
                            disconnect("Protocol invariant header read incomplete");
                            return;
                        }

                        // ByteBuffer defaults to big-endian, so the ident and later fields are
                        // read in network byte order.
                        int ident = mReadByteBuffer.getInt();
                        if (ident != mRecvIdent) {
                            Log.w(TAG, "Didn't get correct header - dropping client");
                            disconnect("Invalid header");
                            return;
                        }

                        int protocol = mReadByteBuffer.get() & 0xff;
                        if (mServerProtocolLevel == -1) {   // Connection is now the initial connection, do protocol handshake

                            // The subclass alone decides compatibility; a differing level is only
                            // logged here before disconnecting.
                            if (!handleProtocolLevel(protocol, Constants.PROTOCOL_LEVEL)) {
                                if (protocol != Constants.PROTOCOL_LEVEL) {
                                    Log.w(TAG, "Incompatible protocol level : " + protocol + " (Local level is "+Constants.PROTOCOL_LEVEL+")");
                                }

                                disconnect("Incompatible protocol (" + protocol + "+<=>" + Constants.PROTOCOL_LEVEL+")");
                                return;
                            }

                            mServerProtocolLevel = protocol;
                        }


                        // Read the header as normal
                        len_read = IOUtils.read(mInputStream, mReadBuffer, 5, 11);

                        if (len_read < 3) {
                            disconnect("Header read incomplete");
                            return;
                        }

                        // The buffer position is now 5, so command, length and the 8-byte header
                        // word follow at bytes 5 to 15.
                        int cmd = mReadByteBuffer.get() & 0xff;
                        int len = mReadByteBuffer.getShort() & 0xffff;

                        long header = mReadByteBuffer.getLong();
                        // Example: time 1000 ms and sequence 5 arrive as (1000 << 16) + 5 =
                        // 65536005; shifting right by 16 gives 1000, and masking with 0xffff gives
                        // 5.
                        long time = (header & 0xffffffffffff0000L) >>> 16;
                        int seq = (int) (header & 0x0000ffff);

                        // The payload overwrites the header at the start of mReadBuffer, so
                        // processPacket finds it from index 0 and gets the header values as
                        // arguments.
                        len_read = IOUtils.read(mInputStream, mReadBuffer, 0, len);
                        if (len_read < len) {
                            disconnect("Packet read incomplete (" + len_read + "<" + len + ")");
                            return;
                        }

                        boolean receiver_action = processPacket(protocol, cmd, time, seq, len);

                        // Returning here skips disconnect, leaving the socket and sender thread
                        // running.
                        if (!receiver_action) return;  // A false result ends the read loop
                    }

                } catch (SocketTimeoutException e) {
                    // A frame must arrive within each socket timeout period, or the connection
                    // ends.
                    disconnect("Timeout on read loop");
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // After an I/O error the loop exits and the disconnect below runs.
                    break;
                }
            }


            disconnect("ClientConnection (" + mSocket + ") disconnected unexpectedly!");
        }

        protected abstract boolean processPacket(int protocol, int cmd, long time, int seq, int len);
    }


    private class SenderThread extends Thread {
        private final byte[] mWriteBuffer = new byte[0xffff];
        private final ByteBuffer mWriteByteBuffer = ByteBuffer.wrap(mWriteBuffer);
        private OutputStream mOutputStream;
        /**
         * Incremented before use, so the first frame carries 1; only the low 16 bits are sent.
         */
        private int mSequenceNumber = 0;

        SenderThread()
        {
            setName("Companion - Send");
        }

        @Override
        public void run() {
            while (!mDone) {
                try {
                    mOutputStream = mSocket.getOutputStream();

                    while(!mDone) {

                        Message m;

                        try {
                            m = mSendQueue.take();
                        } catch (InterruptedException e) {
                            // An interrupt, such as the one from disconnect, returns to the loop
                            // condition so the thread sees the done flag.
                            continue;
                        }

                        long expiry = m.getExpiry();
                        // Expiry is compared with elapsedRealtime; zero or less means the message
                        // never expires.
                        if (expiry>0 && SystemClock.elapsedRealtime() > expiry) {
                            Log.w(TAG,"Dropping expired message");
                            continue;
                        }

                        byte cmd = m.getType();
                        // The size is cut to 16 bits to fit the LEN field.
                        int len = m.getSize() & 0xffff;

                        ((Buffer) mWriteByteBuffer).rewind();


                        mWriteByteBuffer.putInt(mSendIdent);            // IDENT
                        mWriteByteBuffer.put(Constants.PROTOCOL_LEVEL); // PROTOCOL
                        mWriteByteBuffer.put(cmd);               // CMD
                        mWriteByteBuffer.putShort((short) len);         // LEN

                        // SEq + timestamp

                        long time = SystemClock.elapsedRealtime();
                        int seq = ++mSequenceNumber;

                        // The time keeps its low 48 bits and sits above the 16-bit sequence,
                        // matching the receiver's decode.
                        long header = ((time & 0xffffffffffffL) << 16) + (seq & 0xffff);

                        mWriteByteBuffer.putLong(header);

                        // Put the data bytes themselves

                        m.putBytesToSend(mWriteBuffer,mWriteByteBuffer.position());

                        // putBytesToSend and onPreSend run before recycle; after recycle only
                        // mWriteBuffer is used.
                        m.onPreSend(seq,time);
                        m.recycle();

                        // Header plus payload, so a 100-byte payload writes 116 bytes.
                        mOutputStream.write(mWriteBuffer,0,len + 16);  // 16 is size of header

                        mOutputStream.flush();

                    }

                } catch (SocketTimeoutException e) {
                    // A timeout closes the connection without retrying.
                    disconnect(e);
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }

            disconnect("ClientConnection (" + mSocket + ") disconnected unexpectedly!");
        }
    }

}
