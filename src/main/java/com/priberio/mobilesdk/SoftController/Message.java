/*
 * Base for typed outgoing messages, with size 0 and no payload by default, plus an expiry time and
 * a per-type pool of reusable instances. recycle pushes a message onto its type's stack, keeping
 * at most MAX_HEAP, and obtainRecycledMessage pops one or returns null; both lock Message.class.
 */
package com.priberio.mobilesdk.SoftController;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.Stack;

class Message {

    private static final int MAX_HEAP = 5;

    private static SparseArray<Stack<Message>> mScrapHeaps = new SparseArray<>();

    private final byte mType;


    private long mExpiry = -1;

    Message(byte type)
    {mType = type;}

    public short getSize()
    { return 0; }

    public void putBytesToSend(byte[] writeBuffer, int position)
    {

    }

    public long getExpiry() {
        return mExpiry;
    }

    /**
     * Takes a delay in milliseconds and stores the absolute elapsedRealtime deadline; getExpiry
     * returns -1 until this is called.
     */
    public void setExpiry(long expiry) {
        mExpiry = SystemClock.elapsedRealtime() + expiry;
    }


    public byte getType()
    { return  mType; }

    public void onPreSend(int sequenceNumber,long sendTimestamp)
    {}

    public boolean recycle() {
        synchronized (Message.class) {
        Stack<Message> heap = mScrapHeaps.get(mType);
        if (heap == null) {
            heap = new Stack<>();
            heap.push(this);
            mScrapHeaps.put(mType, heap);
            return true;
        } else if (heap.size() < MAX_HEAP) {
            heap.push(this);
            return true;
        }
        return false;
        }
    }

    @Nullable
    public synchronized static Message obtainRecycledMessage(byte type) {
        Stack<Message> heap = mScrapHeaps.get(type);
        if (heap != null && !(heap.isEmpty())) {
            return heap.pop();
        }
        return null;
    }

}
