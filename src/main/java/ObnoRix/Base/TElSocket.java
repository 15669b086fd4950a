/*
 * Wraps a stream or datagram endpoint built on java.net sockets and NIO channels, tracked by an
 * integer state in FState: init moves it to 2, bind to 3, a finished connect or accept to 4,
 * listen to 5, and close returns it to 0 once a native socket is closed. Outgoing connections go
 * through connect, which picks a direct asyncConnect, a SOCKS4/SOCKS5 handshake in socksConnect,
 * or an HTTP CONNECT tunnel in httpConnect; socksAccept plays the server side of SOCKS. Both proxy
 * clients point FRemoteAddress and FRemotePort at the proxy for the raw connect and restore the
 * target afterwards. Bytes that arrive past a proxy reply are pushed into FBuffer with returnData,
 * and receive hands those out before reading the channel again. Optional per-second byte limits in
 * send, receive, canSend and canReceive share the Fbl* counters.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Set;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Most public operations check FState first and throw EElSocketError with code 96258 when it does
 * not match, naming the operation in the message.
 */
public class TElSocket extends TObject
{
    /**
     * Header names searched for in an HTTP CONNECT reply by httpConnectExtractAuthData and
     * httpConnectExtractContentLength.
     */
    static String ProxyAuthenticateTag = "Proxy-Authenticate:";
    static String ContentLengthTag = "Content-Length:";

    /**
     * Socket error code of the last operation; close and startAsyncConnect reset it to 0, while
     * the shutdown drain and asyncConnectEx store codes such as 10035 and 10060 here.
     */
    public int LastNetError;
    protected int FLastAsyncError;

    /**
     * FSocket carries stream connections, FDgrSocket datagrams and FServerSocket the listening
     * end; init creates whichever of the three is missing, and close shuts and clears each one
     * that is set.
     */
    protected Socket FSocket = null;
    protected DatagramSocket FDgrSocket = null;
    protected ServerSocket FServerSocket = null;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Waits up to Timeout ms (0 becomes a 1 ms poll) for an incoming connection and, on success,
     * makes it this object's own FSocket: any earlier stream socket is closed, both endpoints are
     * recorded and the state moves from 5 to 4, so the object stops being a listener. Returns 0 on
     * success and -1 when nothing arrived or any step failed, since every Throwable is swallowed.
     * The overload taking a TSBObject keeps the listener and returns a new TElSocket instead.
     */
    public final int accept(int Timeout) throws EElSocketError
    {
        if (getState() != 5)
            throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "Accept" }), 96258);
        int result = 0;
        try {
            result = -1;
            Selector Sel = Selector.open();
            ServerSocketChannel SC = FServerSocket.getChannel();
            boolean Blocking = SC.isBlocking();
            // Selector registration needs a non-blocking channel; the finally block cancels the
            // key, restores the previous blocking mode and closes the selector, so blocking calls
            // on the channel work again afterwards.
            SC.configureBlocking(false);
            SelectionKey SelKey = SC.register(Sel, SelectionKey.OP_ACCEPT);
            boolean Accepted = false;
            try {
                int SelectRes = Sel.select((Timeout == 0) ? 1L : Timeout);
                if ((SelectRes > 0) && (SelKey.isAcceptable()))
                {
                    Socket ISocket = SC.accept().socket();
                    if (ISocket == null)
                        throw new Exception("");
                    // The previous stream socket is closed before FSocket is overwritten;
                    // otherwise its handle would stay open with no reference left to close it.
                    if (FSocket != null)
                        FSocket.close();
                    FSocket = ISocket;
                    FBoundAddress = FSocket.getLocalAddress().getHostAddress();
                    FBoundPort = FSocket.getLocalPort();
                    FRemoteAddress = FSocket.getInetAddress().getHostAddress();
                    FRemotePort = FSocket.getPort();
                    Accepted = true;
                }
            } finally {
                SelKey.cancel();
                SC.configureBlocking(Blocking);
                Sel.close();
            }
            // Without a connection the -1 set above is returned and the state stays 5.
            if (!Accepted)
                return result;
            result = 0;
        }
        catch (Throwable e)
        {
        }

        if (result == 0)
            FState = 4;
        return result;
    }

    /**
     * Sets defaults: a 16384-byte receive buffer, SOCKS version 1 (which socksConnect treats as
     * SOCKS5), bandwidth policy 1 (the value the speed-limit checks test for), empty bindings and
     * web-tunnel data, and one default User-agent request header.
     */
    public TElSocket() {
        try {
            FBuffer = resize(FBuffer, 16384);
            FSocksVersion = 1;
            FProxyResult = 0;
            FShuttingDown = false;
            FLocalBinding = new TElClientSocketBinding();
            FListenBinding = new TElClientSocketBinding();
            LastNetError = 0;
            FDNS = new TElDNSSettings();

            // The DNS settings object calls back into handleDNSKeyNeeded, handleDNSKeyValidate and
            // handleDNSResolve, bound by method name and parameter types, so these type lists must
            // match the handler signatures exactly. "[Z" is the JVM name of boolean[], used for
            // the by-reference flags.
            FDNS.setOnKeyNeeded((TSBDNSKeyNeededEvent)new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded",
                new Class<?>[] { TObject.class, String.class, Short.TYPE, Byte.TYPE,
                  Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"),
                  Class.forName("[Z") }));

            FDNS.setOnKeyValidate((TSBDNSKeyValidateEvent)new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate",
                new Class<?>[] { TObject.class, TElDNSPublicKeyRecord.class, Class.forName("[Z") }));

            FDNS.setOnResolve((TSBDNSResolveEvent)new TSBDNSResolveEvent(this, "handleDNSResolve",
                new Class<?>[] { TObject.class, String.class, TElDNSResourceRecordSet.class, Integer.TYPE, Byte.TYPE }));

            FBandwidthPolicy = 1;
            FWebTunnelRequestHeaders = new TElStringList();
            FWebTunnelRequestHeaders.add("User-agent: ObnoRix");
            FWebTunnelResponseHeaders = new TElStringList();
            FWebTunnelResponseBody = "";
            FWebTunnelResponseBodyLen = 0;
        } catch (Throwable e) {
            // rethrow lets checked exceptions, such as a ClassNotFoundException from
            // Class.forName, leave a constructor that declares none.
            throw rethrow(e);
        }
    }

    @Override
    public void Destroy() {
        close(false);
        FLocalBinding = (TElClientSocketBinding)free(FLocalBinding);
        FListenBinding = (TElClientSocketBinding)free(FListenBinding);
        FDNS = (TElDNSSettings)free(FDNS);
        FWebTunnelRequestHeaders = (TElStringList)free(FWebTunnelRequestHeaders);
        FWebTunnelResponseHeaders = (TElStringList)free(FWebTunnelResponseHeaders);
        FBuffer = release(FBuffer);
        super.Destroy();
    }

    /**
     * The SBUtils helpers take their argument by reference through a one-element array; these
     * wrappers return the holder's content afterwards so a caller can reassign its field in one
     * line. free returns whatever freeAndNil leaves in the holder.
     */
    private static Object free(Object Obj) {
        Object[] Holder = { Obj };
        SBUtils.freeAndNil(Holder);
        return Holder[0];
    }

    /**
     * setLength may put a different array object into the holder, so callers must always use the
     * returned reference rather than the one they passed in.
     */
    private static byte[] resize(byte[] Arr, int Len) {
        byte[][] Holder = { Arr };
        SBUtils.setLength(Holder, Len);
        return Holder[0];
    }

    private static byte[] release(byte[] Arr) {
        byte[][] Holder = { Arr };
        SBUtils.releaseArray(Holder);
        return Holder[0];
    }

    /**
     * Writes Value into Arr at Index through placeIntToByteArray and returns the holder's array,
     * which callers reassign as with resize.
     */
    private static byte[] placeInt(byte[] Arr, int Index, int Value) {
        byte[][] Holder = { Arr };
        SBUtils.placeIntToByteArray(Holder, Index, Value);
        return Holder[0];
    }

    /**
     * Caller-supplied event handlers; a handler counts as assigned only when its method.code is
     * non-null, which every dispatch below checks before invoking.
     */
    protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
    protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
    protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
    /**
     * FUseIPv6 is the requested address family; FUsingIPv6 records that the open native socket is
     * IPv6 and is cleared by close.
     */
    protected boolean FUseIPv6 = false;
    protected boolean FUsingIPv6 = false;
    /**
     * 0 means stream socket and 1 datagram socket, matching the switches in canReceive, canSend
     * and bind.
     */
    protected int FSktType = 0;
    protected int FState = 0;
    /**
     * FBuffer holds received bytes not yet handed out, valid in [FBufStart, FBufLen). FBufStart is
     * 0 whenever the two meet, because receive, returnData, appendData, init and close reset both
     * together.
     */
    protected byte[] FBuffer;
    protected int FBufStart;
    protected int FBufLen;
    /**
     * 1 selects SOCKS5 in socksConnect; any other value sends a SOCKS4 request.
     */
    protected int FSocksVersion;
    /**
     * Set by httpConnect to the proxy's HTTP status code once a reply was parsed; connect and
     * asyncConnect reset it to 0.
     */
    protected int FProxyResult;
    /**
     * Set by shutdownSocket so repeated shutdowns do nothing; close clears it after a graceful
     * shutdown.
     */
    protected boolean FShuttingDown;
    protected TElClientSocketBinding FLocalBinding;
    protected TElClientSocketBinding FListenBinding;
    protected TElDNSSettings FDNS;
    /**
     * The speed limits in send, receive, canSend and canReceive apply only while this is 1, the
     * constructor's default.
     */
    protected int FBandwidthPolicy;
    protected TElStringList FWebTunnelRequestHeaders;
    protected TElStringList FWebTunnelResponseHeaders;
    protected String FWebTunnelResponseBody;
    protected int FWebTunnelResponseBodyLen;

    public TElClientSocketBinding getListenBinding() {
        return FListenBinding;
    }

    /**
     * Value's settings are assigned into the binding created by the constructor rather than
     * replacing the reference, so Destroy frees only the object this socket owns.
     */
    public final void setListenBinding(TElClientSocketBinding Value) {
        FListenBinding.assign(Value);
    }

    protected final void setLocalBinding(TElClientSocketBinding Value) {
        FLocalBinding.assign(Value);
    }

    public final void setOutgoingLocalBinding(TElClientSocketBinding Value) {
        setLocalBinding(Value);
    }

    public TElDNSSettings getDNS() {
        return FDNS;
    }

    /**
     * Same pattern as the binding setters: the owned DNS settings object, which the constructor
     * wired to the handlers below, stays in place and receives Value's settings.
     */
    public final void setDNS(TElDNSSettings Value) {
        FDNS.assign(Value);
    }

    /**
     * Forwards the DNS key request to FOnDNSKeyNeeded with this socket as sender. Key and
     * ReleaseKey are one-element in-out arrays: their values are copied into fresh arrays for the
     * call and back afterwards, so the handler's answer reaches the DNS code. Without a handler
     * nothing changes.
     */
    protected final void handleDNSKeyNeeded(TObject Sender, String Owner, short KeyTag, byte AlgorithmType, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey)
    {
        KeyTag = (short)(KeyTag & 0xFFFF);
        AlgorithmType = (byte)(((short)AlgorithmType) & 0xFF);
        if (FOnDNSKeyNeeded.method.code != null) {
            TSBDNSKeyNeededEvent e = FOnDNSKeyNeeded;
            TElDNSPublicKeyRecord[] r0 = new TElDNSPublicKeyRecord[1];
            r0[0] = Key[0];
            boolean[] c0 = new boolean[1];
            c0[0] = ReleaseKey[0];
            e.invoke(this, Owner, KeyTag, AlgorithmType, r0, c0);
            Key[0] = r0[0];
            ReleaseKey[0] = c0[0];
        }
    }

    /**
     * Unlike the other two DNS callbacks this one fails hard: with no OnDNSKeyValidate handler it
     * throws EElSocketError 42832 instead of leaving Valid as it was.
     */
    protected final void handleDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord AKey, boolean[] Valid)
            throws EElSocketError
    {
        if (FOnDNSKeyValidate.method.code == null)
            throw new EElSocketError("DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.", 42832);
        TSBDNSKeyValidateEvent e = FOnDNSKeyValidate;
        boolean[] c0 = new boolean[1];
        c0[0] = Valid[0];
        e.invoke(this, AKey, c0);
        Valid[0] = c0[0];
    }

    /**
     * Reports a finished lookup to FOnDNSResolve when one is set, passing the security status on
     * as its low eight bits.
     */
    protected final void handleDNSResolve(TObject Sender, String Host, TElDNSResourceRecordSet Records, int Error, byte ASecurityStatus)
    {
        short SecurityStatus = (short)(((short)ASecurityStatus) & 0xFF);
        if (FOnDNSResolve.method.code != null) {
            FOnDNSResolve.invoke(this, Host, Records, Error, (byte)SecurityStatus);
        }
    }

    /**
     * The host is trimmed and converted to its ASCII (Punycode) form before storage, and
     * getAddress converts it back to Unicode. Allowed only before a connection exists, in states
     * 0, 2 and 3.
     */
    public final void setAddress(String Value) {
        try {
            if (FState == 0 || FState == 2 || FState == 3) {
                FRemoteAddress = SBPunycode.toASCII(SBStrUtils.stringTrim(Value));
            } else {
                throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "SetAddress" }), 96258);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final String getAddress() throws EElPunycodeError {
        return SBPunycode.toUnicode(FRemoteAddress);
    }

    public final void setWebTunnelRequestHeaders(TElStringList Value) {
        FWebTunnelRequestHeaders.assign(Value);
    }

    /**
     * Stores the tunnel proxy host in ASCII form; getWebTunnelAddress returns the Unicode form.
     */
    public final void setWebTunnelAddress(String Value) throws EElPunycodeError {
        FWebTunnelAddress = SBPunycode.toASCII(Value);
    }

    public final String getWebTunnelAddress() throws EElPunycodeError {
        return SBPunycode.toUnicode(FWebTunnelAddress);
    }

    /**
     * Same state rule as setAddress: the port can change only in states 0, 2 and 3.
     */
    public final void setPort(int Value) {
        try {
            if (FState == 0 || FState == 2 || FState == 3) {
                FRemotePort = Value;
            } else {
                throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "SetPort" }), 96258);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Setting the current value again succeeds in any state; a change is accepted only in state 0.
     */
    public final void setSocketType(int Value) {
        try {
            if (FSktType == Value)
                return;
            if (FState == 0) {
                FSktType = Value;
            } else {
                throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "SetSocketType" }), 96258);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * SOCKS and web tunneling exclude each other: enabling one disables the other. The mutual
     * calls stop after one step because the other setter is then called with false.
     */
    public final void setUseSocks(boolean Value) {
        FUseSocks = Value;
        if (FUseSocks)
            setUseWebTunneling(false);
    }

    public final void setUseWebTunneling(boolean Value) {
        FUseWebTunneling = Value;
        if (FUseWebTunneling)
            setUseSocks(false);
    }

    /**
     * Connects to FSocksServer:FSocksPort and asks that proxy to open a connection to
     * FRemoteAddress:FRemotePort. Returns 0 on success; for SOCKS5 the proxy's reply code byte is
     * returned, so a nonzero proxy answer becomes the result, while handshake failures return
     * 96264. Once the proxy connection is up, any nonzero result closes it gracefully before
     * returning.
     */
    protected final int socksConnect(int Timeout)
            throws EElDNSSECError, EElPunycodeError, EElSocketError
    {
        byte[] Buf = new byte[0];
        byte[] TmpBuf = new byte[0];
        try {
            int result;
            try {
                // The target is saved before the fields are pointed at the proxy; the finally
                // block puts it back even if asyncConnect throws, so the socket still names the
                // real destination.
                byte[] rAddr = SBUtils.bytesOfString(FRemoteAddress);
                int rPort = FRemotePort & 0xFFFF;

                FRemoteAddress = FSocksServer;
                FRemotePort = FSocksPort;
                try
                {
                    result = asyncConnect(Timeout);
                } finally {
                    FRemoteAddress = SBUtils.stringOfBytes(rAddr);
                    FRemotePort = rPort;
                }
                // asyncConnect throws on failure; a state other than 4 here just returns its
                // result unchanged.
                if (getState() != 4)
                    return result;

                // Default result for every early return below; only a proxy reply replaces it.
                result = 96264;
                // One 1024-byte buffer serves both request and reply: socksSendReceive zeroes it
                // after sending and reads the answer into it.
                Buf = resize(Buf, 1024);
                try {
                    if (FSocksVersion != 1) {
                        // SOCKS4 connect request
                        Buf[0] = 4;
                        // Request layout: version 4, command 1, port in network order at bytes
                        // 2-3, IPv4 address at 4-7, user id from byte 8 and a terminating zero.
                        // Port 8080 gives bytes 0x1F and 0x90.
                        Buf[1] = 1;
                        Buf[2] = (byte)(rPort >>> 8 & 0xFF);
                        Buf[3] = (byte)(rPort & 0xFF);

                        int Len = FSocksUserCode == null ? 0 : FSocksUserCode.length();
                        if (Len > 0)
                            SBUtils.sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, Buf, 8, Len);
                        // Example: user id "ab" gives PSize 2 + 8 + 1 = 11, with the terminator at
                        // index 10.
                        int PSize = Len + 8 + 1;
                        Buf[PSize - 1] = 0;

                        InetAddress rIP = null;
                        try {
                            // InetAddress.getByName accepts a literal or resolves a name through
                            // the system resolver; only when it throws do the FDNS or proxy-side
                            // branches below apply.
                            rIP = InetAddress.getByName(SBUtils.stringOfBytes(rAddr));
                        } catch (Throwable e) {
                            rIP = null;
                        }

                        if (rIP != null) {
                            Buf = placeInt(Buf, 4, SBSocket.addressToInt(rIP));
                        }
                        else if (!FSocksResolveAddress)
                        {
                            // Resolution through the configured DNS settings, with false for the
                            // IPv6 flag, as a SOCKS4 request holds only four address bytes.
                            rIP = FDNS.resolveHostName(SBUtils.stringOfBytes(rAddr), false);
                            if (rIP == null)
                                return result;
                            Buf = placeInt(Buf, 4, SBSocket.addressToInt(rIP));
                        }
                        else
                        {
                            // SOCKS4a: the proxy resolves the host name sent after the user id
                            Len = rAddr == null ? 0 : rAddr.length;
                            // Instead of an address the value 255 << 24 goes into bytes 4-7, and
                            // the host name is appended after the user id's zero. Example: user
                            // "ab" and an 11-byte host give PSize 11 + 11 + 1 = 23, with the final
                            // zero at index 22.
                            Buf = placeInt(Buf, 4, 255 << 24);
                            SBUtils.sbMove(rAddr, 0, Buf, PSize, Len);
                            PSize = PSize + Len + 1;
                            Buf[PSize - 1] = 0;
                        }

                        byte[][] SendBuf = { Buf };
                        byte[][] ReadBuf = { Buf };
                        int[] wasSent = new int[1];
                        int[] wasRead = new int[1];
                        // socksSendReceive sends PSize bytes and returns after the first read,
                        // without waiting for more.
                        boolean Success = socksSendReceive(Timeout, SendBuf, PSize, wasSent, ReadBuf, 1024, wasRead, false);
                        Buf = ReadBuf[0];

                        // The reply's second byte must be 90 for success. Bytes past the 8-byte
                        // SOCKS4 reply already belong to the tunneled stream and are pushed into
                        // the receive buffer.
                        if (!Success || (Buf[1] & 0xFF) != 90)
                            return result;
                        result = 0;
                        if (wasRead[0] > 8)
                            returnData(Buf, 8, wasRead[0] - 8);
                    }
                    else {
                        // SOCKS5 greeting
                        int Len = 4;
                        // Greeting size depends on FSocksAuthentication: 3 bytes for 0 and 4 for
                        // 1; other values leave Len at 4 and write nothing into the buffer.
                        switch (FSocksAuthentication)
                        {
                        case 0:
                            Buf = placeInt(Buf, 0, 261);
                            Len = 3;
                            break;
                        case 1:
                            Buf = placeInt(Buf, 0, 33554949);
                            break;
                        }

                        byte[][] SendBuf = { Buf };
                        byte[][] ReadBuf = { Buf };
                        int[] wasSent = new int[1];
                        int[] wasRead = new int[1];
                        boolean Success = socksSendReceive(Timeout, SendBuf, Len, wasSent, ReadBuf, 1024, wasRead, false);
                        Buf = ReadBuf[0];

                        // Fails when the exchange failed or the proxy answered version 5 with
                        // method byte 255, the value SOCKS5 uses for no acceptable method.
                        if (!Success || (((Buf[0] & 0xFF) == 5) && ((Buf[1] & 0xFF) == 255)))
                            return result;

                        // Method 2 chosen by the proxy triggers the user name / password exchange;
                        // any other method goes straight to the connect request.
                        if (((Buf[0] & 0xFF) == 5) && ((Buf[1] & 0xFF) == 2))
                        {
                            // user name / password authentication
                            int Len_ = FSocksUserCode == null ? 0 : FSocksUserCode.length();
                            // Subnegotiation layout: version 1, user length, user bytes, password
                            // length, password bytes. Example: user "ab" and password "xyz" give
                            // Len = 3 + 2 + 3 = 8.
                            Buf[0] = 1;
                            Buf[1] = (byte)(Len_ & 0xFF);
                            if (Len_ > 0)
                                SBUtils.sbMove(SBUtils.getBytesStr(FSocksUserCode), 0, Buf, 2, Len_);

                            int Len2 = FSocksPassword == null ? 0 : FSocksPassword.length();
                            Buf[(Len_ + 2)] = (byte)(Len2 & 0xFF);
                            if (Len2 > 0)
                                SBUtils.sbMove(SBUtils.getBytesStr(FSocksPassword), 0, Buf, Len_ + 3, Len2);

                            Len = Len2 + Len_ + 3;

                            SendBuf = new byte[][] { Buf };
                            ReadBuf = new byte[][] { Buf };
                            wasSent = new int[1];
                            wasRead = new int[1];
                            boolean Success_ = socksSendReceive(Timeout, SendBuf, Len, wasSent, ReadBuf, 1024, wasRead, false);
                            Buf = ReadBuf[0];

                            // The status byte must be 0 for the login to count as accepted.
                            if (!Success_ || (Buf[1] & 0xFF) != 0)
                                return result;
                        }

                        // The connect request header is 4 bytes followed by the address; 8 covers
                        // an IPv4 address, and the +12 below makes it 20 for the 16 bytes of IPv6.
                        Len = 8;

                        InetAddress rIP = null;
                        try {
                            rIP = InetAddress.getByName(SBUtils.stringOfBytes(rAddr));
                        } catch (Throwable e) {
                            rIP = null;
                        }

                        if (rIP != null)
                        {
                            TmpBuf = SBUtils.jByteArrayToByteArray(rIP.getAddress());
                            SBUtils.sbMove(TmpBuf, 0, Buf, 4, TmpBuf == null ? 0 : TmpBuf.length);
                            if (SBSocket.isIPv6Address(rIP))
                                Len += 12;
                            // Byte 2 is reserved and byte 3 is the address type: 1 for IPv4, 4 for
                            // IPv6.
                            Buf[2] = 0;
                            if (!SBSocket.isIPv6Address(rIP)) {
                                Buf[3] = 1;
                            } else {
                                Buf[3] = 4;
                            }
                        }
                        else if (!FSocksResolveAddress) {
                            try {
                                // With proxy-side resolution off, the name is resolved locally
                                // through FDNS, honouring FSocksUseIPv6; any failure, including a
                                // null result that makes getAddress throw, aborts with the default
                                // error.
                                rIP = FDNS.resolveHostName(SBUtils.stringOfBytes(rAddr), FSocksUseIPv6);
                                TmpBuf = SBUtils.jByteArrayToByteArray(rIP.getAddress());
                                SBUtils.sbMove(TmpBuf, 0, Buf, 4, TmpBuf == null ? 0 : TmpBuf.length);
                                if (SBSocket.isIPv6Address(rIP))
                                    Len += 12;
                            } catch (Throwable e) {
                                return result;
                            }

                            Buf[2] = 0;
                            if (!SBSocket.isIPv6Address(rIP)) {
                                Buf[3] = 1;
                            } else {
                                Buf[3] = 4;
                            }
                        }
                        else {
                            // the proxy resolves the host name
                            Len = rAddr == null ? 0 : rAddr.length;
                            // Domain form: byte 4 holds the name length and the name starts at
                            // byte 5, so an 11-byte name gives Len 16 before the port.
                            SBUtils.sbMove(rAddr, 0, Buf, 5, Len);
                            Buf[4] = (byte)(Len & 0xFF);
                            Buf[2] = 0;
                            Buf[3] = 3;
                            Len += 5;
                        }

                        // The port follows the address in network order, giving final sizes of 10
                        // bytes for IPv4, 22 for IPv6 and name length + 7 for a name.
                        Buf[0] = 5;
                        Buf[1] = 1;
                        Buf[(Len)] = (byte)(rPort >>> 8 & 0xFF);
                        Buf[(Len + 1)] = (byte)(rPort & 0xFF);
                        Len += 2;

                        SendBuf = new byte[][] { Buf };
                        ReadBuf = new byte[][] { Buf };
                        wasSent = new int[1];
                        wasRead = new int[1];
                        Success = socksSendReceive(Timeout, SendBuf, Len, wasSent, ReadBuf, 1024, wasRead, false);
                        Buf = ReadBuf[0];

                        if (!Success)
                            return result;

                        // The reply code byte becomes the result: 0 means the proxy opened the
                        // connection, and any other value is returned as-is and closes the socket
                        // in the finally block.
                        result = Buf[1] & 0xFF;

                        // length of the reply, which depends on the bound address type
                        int Num;
                        // The reply size mirrors the request: 10 bytes for IPv4, 22 for IPv6 and
                        // length byte + 7 for a name, e.g. 18 for an 11-byte name.
                        switch (Buf[3] & 0xFF)
                        {
                        case 1:
                            Num = 10;
                            break;
                        case 3:
                            Num = (Buf[4] & 0xFF) + 1 + 4 + 2;
                            break;
                        case 4:
                            Num = 22;
                            break;
                        default:
                            Num = -1;
                        }

                        // Bytes read past the reply already belong to the tunneled stream and are
                        // returned to the receive buffer so the first receive sees them.
                        if (Num != -1 && wasRead[0] > Num)
                            returnData(Buf, Num, wasRead[0] - Num);
                    }
                } finally {
                    // Runs for early returns too: a failed handshake closes the proxy connection
                    // gracefully, leaving the socket in state 0.
                    if ((result != 0) && (getState() == 4))
                        close(false);
                }
            }
            finally
            {
                Buf = release(Buf);
                TmpBuf = release(TmpBuf);
            }
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Waits until the socket is writable, sends the request once, then reads. Without
     * NeedDoubleCRLF it returns after the first successful read; with it, it keeps reading until a
     * blank line (CRLFCRLF or LFLF) appears in the data. Returns false on timeout, on any
     * select, send or receive failure, or when the peer closes the connection.
     */
    protected final boolean socksSendReceive(int Timeout, byte[][] sendBuf, int sendBufSize, int[] wasSent, byte[][] readBuf, int readBufSize, int[] wasRead, boolean NeedDoubleCRLF)
    {
        byte[] buf = new byte[0];
        // Counters are cleared first so a false return never reports sizes from an earlier call.
        wasSent[0] = 0;
        wasRead[0] = 0;
        wasSent[0] = 0;
        int wasReadPart = 0;
        int SelectRes = 0;
        // StartTime is the tick count cut to int; Elapsed is compared as an unsigned 32-bit value,
        // so a wrapped difference is not read as negative.
        int StartTime = (int)SBUtils.getTickCount();
        int Elapsed;

        do {
            Elapsed = SBUtils.tickDiff(StartTime, (int)SBUtils.getTickCount());
            // Timeout 0 means no limit; otherwise the remaining time bounds each wait. Example:
            // Timeout 5000 and Elapsed 1200 leave TimeoutV 3800 ms.
            if ((Timeout > 0) && (Timeout <= (Elapsed & 0xFFFFFFFFL))) {
                return false;
            }
            int TimeoutV = 0;
            if (Timeout != 0) {
                TimeoutV = Timeout - Elapsed;
            }
            else
                TimeoutV = -1;

            Selector Sel = null;
            try
            {
                // Each wait uses a fresh selector, and the channel's blocking mode is restored
                // afterwards because send and receive use the channel directly.
                Sel = Selector.open();
                SelectableChannel SC = FSocket.getChannel();
                boolean Blocking = SC.isBlocking();
                SC.configureBlocking(false);
                SelectionKey SelKey = SC.register(Sel, SelectionKey.OP_WRITE);
                try {
                    // -1 (no limit) becomes Selector.select(0), which waits until the socket is ready.
                    int res = Sel.select((TimeoutV == -1) ? 0L : TimeoutV);
                    if (res <= 0) {
                        SelectRes = 0;
                    } else {
                        SelectRes = 1;
                    }
                }
                catch (Throwable e)
                {
                    SelectRes = -1;
                }
                finally {
                    SelKey.cancel();
                    SC.configureBlocking(Blocking);
                    Sel.close();
                }
            }
            catch (Throwable e) {
                SelectRes = -1;
            }

            // Only a ready socket proceeds to sending; a timed-out wait (0) repeats the outer
            // loop, and a failure (-1) leaves it and returns false.
            if ((SelectRes != 0) && (SelectRes != -1)) {
                // The request is written once with a single send; wasSent reports how many bytes
                // the channel took, which may be fewer than sendBufSize.
                if (send(sendBuf[0], 0, sendBufSize, wasSent) == -1)
                    return false;

                int ptr = 0;
                // The first readBufSize bytes of the reply array are zeroed before reading, so
                // bytes past wasRead read as 0.
                system.fillchar(readBuf[0], readBufSize, (byte)0);
                wasRead[0] = 0;
                while (true)
                {
                    // The read phase keeps the same start time, so Timeout covers the whole
                    // exchange rather than each read.
                    Elapsed = (int)SBUtils.getTickCount() - StartTime;
                    if ((Timeout > 0) && (Timeout <= (Elapsed & 0xFFFFFFFFL))) {
                        return false;
                    }
                    if (Timeout != 0) {
                        TimeoutV = Timeout - Elapsed;
                    } else {
                        TimeoutV = -1;
                    }
                    Sel = null;
                    try
                    {
                        Sel = Selector.open();
                        SelectableChannel SC = FSocket.getChannel();
                        boolean Blocking = SC.isBlocking();
                        SC.configureBlocking(false);
                        SelectionKey SelKey = SC.register(Sel, SelectionKey.OP_READ);
                        try {
                            int res = Sel.select((TimeoutV == -1) ? 0L : TimeoutV);
                            if (res <= 0) {
                                SelectRes = 0;
                            } else {
                                SelectRes = 1;
                            }
                        }
                        catch (Throwable e)
                        {
                            SelectRes = -1;
                        }
                        finally
                        {
                            SelKey.cancel();
                            SC.configureBlocking(Blocking);
                            Sel.close();
                        }
                    }
                    catch (Throwable e) {
                        SelectRes = -1;
                    }

                    if (SelectRes == -1)
                        return false;
                    // A wait that timed out without data loops back; the deadline check at the top
                    // ends the loop once Timeout has passed.
                    if (SelectRes == 0)
                        continue;

                    // Each read asks for no more than the space left in readBuf: readBufSize
                    // shrinks by every chunk below, so a 2048-byte area that already got 600 bytes
                    // allows at most 1448 next.
                    buf = resize(buf, readBufSize);
                    byte[][] BufHolder = { buf };
                    int[] PartHolder = { wasReadPart };
                    int ReceiveRes = receive(BufHolder, readBufSize, PartHolder);
                    buf = BufHolder[0];
                    wasReadPart = PartHolder[0];
                    // Nothing read from a readable socket means the proxy closed the connection.
                    if ((ReceiveRes == -1) || (wasReadPart == 0)) {
                        return false;
                    }
                    // Chunks are appended at ptr, keeping the reply contiguous for the blank-line
                    // search.
                    SBUtils.sbMove(buf, 0, readBuf[0], ptr, wasReadPart);
                    ptr += wasReadPart;
                    wasRead[0] += wasReadPart;

                    readBufSize -= wasReadPart;

                    if (!NeedDoubleCRLF) {
                        return true;
                    }

                    // All data received so far is scanned again after each chunk, so a CRLFCRLF
                    // split across two reads is still found.
                    for (int i = 0; i <= wasRead[0] - 4; i++) {
                        if (SBUtils.compareMem(readBuf[0], i, TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFCRLFByteArray)))
                        {
                            return true;
                        }
                    }
                    for (int i = 0; i <= wasRead[0] - 2; i++) {
                        if (SBUtils.compareMem(readBuf[0], i, TByteArrayConst.assign(SBConstants.LFLFByteArray), 0, SBUtils.constLength(SBConstants.LFLFByteArray)))
                        {
                            return true;
                        }
                    }
                }
            }
        } while (SelectRes != -1);

        return false;
    }

    /**
     * Starts a fresh bandwidth window at connect time: both time stamps take the current tick and
     * both byte counters restart at 0.
     */
    protected void doAfterConnect() {
        FblLastSentTime = (int) SBUtils.getTickCount();
        FblLastRecvTime = FblLastSentTime;
        FblLastSentSize = 0;
        FblLastRecvSize = 0;
    }

    /**
     * Drains and discards incoming data after a shutdown until the peer ends the stream, a read
     * fails, or Timeout ms pass; Timeout 0 waits for end of stream without a limit. The socket is
     * switched to non-blocking so each read returns at once, and an empty read sleeps 200 ms
     * before trying again.
     */
    protected final void pollRemainingDataForShutdown(int Timeout) throws IOException {
        byte[] Buf = new byte[0];
        int Elapsed = 0;
        int ToRecv = 8192;
        Buf = resize(Buf, ToRecv);

        setNonBlocking();
        while ((Timeout > Elapsed) || (Timeout == 0))
        {
            Date StartTime = SBUtils.now();
            int Res;
            try
            {
                // read directly, as internalReceive maps end of stream to 0
                Res = FSocket.getChannel().read(ByteBuffer.wrap(Buf, 0, ToRecv));
            }
            catch (Exception e)
            {
                return;
            }
            try
            {
                // End of stream ends the drain; 0 is "nothing yet": sleep 200 ms, then retry.
                if (Res == -1)
                    return;
                if (Res == 0) {
                    // nothing available yet (WSAEWOULDBLOCK)
                    Res = -1;
                    LastNetError = 10035;
                }
                if (Res == -1)
                {
                    if (LastNetError != 10035)
                        return;
                    SBThreading.sleep(200);
                }
            }
            catch (Exception e)
            {
                return;
            }
            long time = StartTime.getTime();
            // Each pass adds at least 1 ms: Math.round(0.5F + 0) is 1 and a 200 ms sleep adds 201,
            // so the count grows toward Timeout even when a pass takes under 1 ms.
            Elapsed += Math.round(0.5F + (SBUtils.now().getTime() - time));
        }
    }

    /**
     * Reads once from the channel into a ByteBuffer wrapping the array converted from Data[0] and
     * returns the byte count; end of stream comes back as 0, the same as a read that got nothing.
     */
    protected final int internalReceive(byte[][] Data, int DataLen) throws IOException {
        ByteBuffer bbuf = ByteBuffer.wrap(SBUtils.byteArrayToJByteArray(Data[0]));
        int result = FSocket.getChannel().read(bbuf);
        // end of stream is reported as nothing received
        if (result == -1) result = 0;
        return result;
    }

    protected final void setNonBlocking() throws IOException {
        // Switches the stream channel to non-blocking mode and leaves it there; unlike the
        // selector helpers it does not restore the earlier mode.
        FSocket.getChannel().configureBlocking(false);
    }

    /**
     * Nagle's algorithm is the inverse of TCP_NODELAY, hence setTcpNoDelay(!Value). Applied only
     * to a stream socket in state 2 or later; errors from the socket are ignored.
     */
    protected final void doSetUseNagle(boolean Value)
    {
        try {
            // stream sockets only
            if ((FSktType == 0) && (FState >= 2)) {
                FSocket.setTcpNoDelay(!Value);
            }
        }
        catch (Throwable e) {
        }
    }

    /**
     * Stores the flag and applies it to the socket at once; setUseNagle only stores it.
     */
    protected final void intSetUseNagle(boolean Value)
    {
        FUseNagle = Value;
        doSetUseNagle(Value);
    }

    public void setUseNagle(boolean Value) {
        FUseNagle = Value;
    }

    /**
     * Each header line ends with CRLF, so the result fits between the Host line and the closing
     * blank line of a CONNECT request; an empty list yields an empty string.
     */
    protected final String getRequestHeaders() {
        String result = "";
        int i = FWebTunnelRequestHeaders.getCount() - 1;
        for (int i_ = 0; i_ <= i; i_++) {
            result = result + FWebTunnelRequestHeaders.getString(i_) + "\r\n";
        }
        return result;
    }

    /**
     * Returns the value of the first Proxy-Authenticate header: the text following the tag, cut at
     * its first space, up to the next carriage return. Returns an empty string when the tag is
     * absent; positions from stringIndexOf count from 1, hence the P >= 1 test.
     */
    private static String httpConnectExtractAuthData(byte[] Buf)
    {
        String result = "";
        String Input = SBUtils.stringOfBytes(Buf);
        int P = SBStrUtils.stringIndexOf(Input, ProxyAuthenticateTag);
        if (P >= 1) {
            Input = SBStrUtils.stringRemove(Input, 1, (ProxyAuthenticateTag == null ? 0 : ProxyAuthenticateTag.length()) + P);
            P = SBStrUtils.stringIndexOf(Input, ' ');
            Input = SBStrUtils.stringRemove(Input, 1, P);
            int Count = Input == null ? 0 : Input.length();
            for (int i = 1; i <= Count; i++) {
                if (Input.charAt(i - 1) == '\r')
                    return result;
                result = result + Input.charAt(i - 1);
            }
        }
        return result;
    }

    /**
     * Parses the Content-Length value as a decimal integer; returns -1 when the header is missing
     * or its value is not a number, and httpConnect treats any value not above 0 as no body.
     */
    private static int httpConnectExtractContentLength(byte[] Buf)
    {
        String S = "";
        String Input = SBUtils.stringOfBytes(Buf);
        int P = SBStrUtils.stringIndexOf(Input, ContentLengthTag);
        if (P >= 1) {
            Input = SBStrUtils.stringRemove(Input, 1, (ContentLengthTag == null ? 0 : ContentLengthTag.length()) + P);
            P = SBStrUtils.stringIndexOf(Input, "\r\n");
            Input = SBStrUtils.stringRemove(Input, P, (Input == null ? 0 : Input.length()) - P + 1);
            int Count = Input == null ? 0 : Input.length();
            for (int i = 1; i <= Count; i++) {
                if (Input.charAt(i - 1) == '\r')
                    break;
                S = S + Input.charAt(i - 1);
            }
        }
        return SBStrUtils.strToIntDef(SBStrUtils.stringTrim(S), -1);
    }

    /**
     * Splits a proxy reply at the first CRLFCRLF: bytes after it become FWebTunnelResponseBody and
     * its length, and each header line after the status line is appended to
     * FWebTunnelResponseHeaders. Without a blank line nothing is stored.
     */
    private void httpConnectExtractResponseHeadersAndBody(byte[] Buf, int Size)
    {
        byte[] ABuf = new byte[0];
        ABuf = resize(ABuf, Size);
        SBUtils.sbMove(Buf, 0, ABuf, 0, Size);
        int Len = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), ABuf, 0);
        if (Len >= 0) {
            int BodyStart = Len + SBUtils.constLength(SBConstants.CRLFCRLFByteArray);
            byte[] TmpB = SBStrUtils.sbCopy(ABuf, BodyStart, (ABuf != null ? ABuf.length : 0) - BodyStart);
            FWebTunnelResponseBody = SBUtils.stringOfBytes(TmpB);
            FWebTunnelResponseBodyLen = TmpB != null ? TmpB.length : 0;
            ABuf = resize(ABuf, Len);
            int DLen = SBUtils.constLength(SBConstants.CRLFByteArray);
            // skip the status line
            int Index = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), ABuf, 0) + 1;
            do {
                int StartIndex = Index;
                Index = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), ABuf, Index);
                String TmpS;
                if (Index != -1) {
                    TmpS = SBUtils.stringOfBytes(SBStrUtils.sbCopy(ABuf, StartIndex, Index - StartIndex));
                    Index += DLen;
                } else {
                    // The last header has no CRLF after it because the buffer was cut at the blank
                    // line, so it runs to Len.
                    TmpS = SBUtils.stringOfBytes(SBStrUtils.sbCopy(ABuf, StartIndex, Len - StartIndex));
                }
                FWebTunnelResponseHeaders.add(TmpS);
            } while (Index != -1);
            release(TmpB);
        }
    }

    /**
     * Collects up to Count more body bytes in 8192-byte reads until Count is reached or Timeout ms
     * pass; reads that fail or return nothing only use up time. The result can be shorter than
     * Count, or empty.
     */
    private byte[] httpConnectPollRemainingData(int Timeout, int Count)
    {
        TSBInteger Recvd = new TSBInteger();
        byte[] result = new byte[0];
        byte[] Buf = new byte[0];
        result = resize(result, 0);
        int Elapsed = 0;
        int Read = 0;
        int ToRecv = 8192;
        Buf = resize(Buf, ToRecv);
        try {
            while (((Timeout > Elapsed) || (Timeout == 0)) && (Count > Read)) {
                Date StartTime = SBUtils.now();
                if ((receive(Buf, ToRecv, Recvd) == 0) && (Recvd.value > 0)) {
                    Read += Recvd.value;
                    int Len = result != null ? result.length : 0;
                    result = resize(result, Len + Recvd.value);
                    SBUtils.sbMove(Buf, 0, result, Len, Recvd.value);
                }
                long time = StartTime.getTime();
                // Same rounding as in pollRemainingDataForShutdown: each pass counts at least 1
                // ms.
                Elapsed += Math.round(0.5F + (SBUtils.now().getTime() - time));
            }
        } finally {
            release(Buf);
        }
        return result;
    }

    /**
     * Connects to the web tunnel proxy and sends an HTTP CONNECT request for
     * FRemoteAddress:FRemotePort, adding a Basic Proxy-Authorization header when authentication is
     * on and both user id and password are non-empty. Success needs HTTP 1.0 or 1.1 and a 2xx
     * status; then 0 is returned and bytes after the header block go into the receive buffer.
     * Otherwise 96269 is returned and the connection is closed forcibly.
     */
    protected final int httpConnect(int Timeout, String[] NextHeader)
    {
        byte[] buf = new byte[0];
        byte[] BasicCredentialsEnc = new byte[0];
        byte[] HTTPResponse = new byte[0];

        this.FWebTunnelResponseHeaders.clear();
        this.FWebTunnelResponseBody = "";

        // The target is kept in locals while asyncConnect dials the proxy, and restored in finally
        // even if that throws.
        String rAddr = this.FRemoteAddress;
        int rPort = this.FRemotePort & 0xFFFF;
        this.FRemoteAddress = this.FWebTunnelAddress;
        this.FRemotePort = this.FWebTunnelPort;
        int Len = 2048;
        int result;
        try
        {
            result = asyncConnect(Timeout);
        }
        finally {
            this.FRemoteAddress = rAddr;
            this.FRemotePort = rPort;
        }
        // 2048 bytes hold both the request and the reply; socksSendReceive reads up to 2048 and,
        // with NeedDoubleCRLF, waits for the blank line ending the headers.
        buf = resize(buf, Len);

        try {
            if (this.FState == 4) {
                String Template;
                Object[] Args;
                if ((this.FWebTunnelAuthentication != 0)
                        && (((this.FWebTunnelUserId == null) ? 0 : this.FWebTunnelUserId.length()) != 0)
                        && (((this.FWebTunnelPassword == null) ? 0 : this.FWebTunnelPassword.length()) != 0)) {
                    // Credentials are user:password encoded in Base64, as HTTP Basic
                    // authentication defines.
                    String BasicCredentials = SBStrUtils.format("%s:%s", new Object[] { this.FWebTunnelUserId, this.FWebTunnelPassword });

                    // the first call reports the encoded size
                    Len = 0;
                    byte[][] EncHolder = { BasicCredentialsEnc };
                    int[] LenHolder = { Len };
                    SBEncoding.base64Encode(SBUtils.getBytesStr(BasicCredentials), EncHolder, LenHolder, false);
                    BasicCredentialsEnc = EncHolder[0];
                    Len = LenHolder[0];
                    BasicCredentialsEnc = resize(BasicCredentialsEnc, Len);

                    if (Len > 0) {
                        EncHolder = new byte[][] { BasicCredentialsEnc };
                        LenHolder = new int[] { Len };
                        SBEncoding.base64Encode(SBUtils.getBytesStr(BasicCredentials), EncHolder, LenHolder, false);
                        BasicCredentialsEnc = EncHolder[0];
                        Len = LenHolder[0];
                        BasicCredentialsEnc = resize(BasicCredentialsEnc, Len);
                    }

                    // Both templates repeat host and port for the CONNECT target and the Host
                    // header. Example: host h and port 443 give "CONNECT h:443 HTTP/1.1", then
                    // "Host: h:443", the custom headers and an empty line.
                    Template = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n" + getRequestHeaders() + "Proxy-Authorization: Basic %s\r\n\r\n";
                    Args = new Object[] { rAddr, Integer.toString(rPort), rAddr, Integer.toString(rPort),
                            SBUtils.getStringASCII(BasicCredentialsEnc, 0, BasicCredentialsEnc != null ? BasicCredentialsEnc.length : 0) };
                } else {
                    Template = "CONNECT %s:%s HTTP/1.1\r\nHost: %s:%s\r\n" + getRequestHeaders() + "\r\n";
                    Args = new Object[] { rAddr, Integer.toString(rPort), rAddr, Integer.toString(rPort) };
                }

                boolean isIPv6 = false;
                try {
                    if (SBSocket.isIPv6Address(InetAddress.getByName(rAddr)))
                        isIPv6 = true;
                } catch (Throwable e) {
                }
                String HttpRequestStr;
                if (!isIPv6) {
                    HttpRequestStr = SBStrUtils.format(Template, Args);
                } else {
                    HttpRequestStr = SBStrUtils.format(Template, Args);
                }

                byte[] HttpRequest = SBUtils.getBytesStr(HttpRequestStr);
                int psize = HttpRequest == null ? 0 : HttpRequest.length;
                SBUtils.sbMove(HttpRequest, 0, buf, 0, psize);

                byte[][] SendBuf = { buf };
                byte[][] ReadBuf = { buf };
                int[] wasSent = new int[1];
                int[] wasReceived = new int[1];
                boolean Success = socksSendReceive(Timeout, SendBuf, psize, wasSent, ReadBuf, 2048, wasReceived, true);
                buf = ReadBuf[0];
                int N = wasReceived[0];

                // A failed exchange, or fewer than 12 request bytes sent, gives 96269 and ends the
                // attempt.
                if (!Success) result = 96269;
                if (wasSent[0] < 12) result = 96269;
                if (result == 96269)
                    return result;

                int major = 0;
                int minor = 0;
                int codeNo = 0;
                try
                {
                    // Fixed offsets read the status line "HTTP/x.y nnn": for "HTTP/1.1 200" they
                    // yield major 1, minor 1 and code 200. A field that does not parse stays 0,
                    // and major 0 then fails the version check.
                    major = Integer.parseInt(SBUtils.getStringASCII(buf, 5, 1));
                    minor = Integer.parseInt(SBUtils.getStringASCII(buf, 7, 1));
                    codeNo = Integer.parseInt(SBUtils.getStringASCII(buf, 9, 3));
                } catch (Throwable e) {
                }

                if ((major != 1) || ((minor != 0) && (minor != 1)))
                    result = 96269;
                else
                    result = 0;

                // With a Content-Length, the body part already read is measured first and only the
                // rest is fetched. Example: Content-Length 100 with 40 body bytes in the first
                // read asks for 60 more, appended after the first N bytes.
                int CL = httpConnectExtractContentLength(buf);
                if (CL > 0) {
                    httpConnectExtractResponseHeadersAndBody(buf, N);
                    byte[] buf2 = httpConnectPollRemainingData(Timeout, CL - this.FWebTunnelResponseBodyLen);
                    if ((buf2 != null ? buf2.length : 0) > 0) {
                        buf = SBUtils.sbConcatArrays(resize(buf, N), buf2);
                        N += buf2.length;
                    }
                }
                this.FProxyResult = codeNo;
                httpConnectExtractResponseHeadersAndBody(buf, N);

                // Any status outside 200-299 fails the attempt and empties the receive buffer.
                if (codeNo / 100 != 2) {
                    result = 96269;
                    this.FBufStart = (this.FBufLen = 0);
                }

                if (result == 0) {
                    httpConnectExtractAuthData(buf);

                    if (codeNo / 100 == 2) {
                        HTTPResponse = resize(HTTPResponse, N);
                        SBUtils.sbMove(buf, 0, HTTPResponse, 0, N);
                        // Bytes past the header block go back to the receive buffer, trying the
                        // CRLFCRLF end first and LFLF as a fallback. Example: N 100 and CRLFCRLF
                        // at index 90 buffer the 6 bytes from index 94.
                        int i = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), HTTPResponse, 0);
                        if ((i < 0) || (i >= N - SBUtils.constLength(SBConstants.CRLFCRLFByteArray) - 1))
                        {
                            i = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFLFByteArray), HTTPResponse, 0);
                            if ((i >= 0) && (i < N - SBUtils.constLength(SBConstants.LFLFByteArray) - 1))
                            {
                                returnData(buf, i + SBUtils.constLength(SBConstants.LFLFByteArray), N - (i + SBUtils.constLength(SBConstants.LFLFByteArray)));
                            }
                        } else {
                            returnData(buf, i + SBUtils.constLength(SBConstants.CRLFCRLFByteArray), N - (i + SBUtils.constLength(SBConstants.CRLFCRLFByteArray)));
                        }
                    }
                }
            }
        } finally {
            // Runs on every exit once the proxy connection is up: any nonzero result closes it
            // forcibly, without the graceful drain.
            if ((this.FState == 4) && (result != 0)) {
                close(true);
            }
        }
        return result;
    }

    /**
     * Puts Data[Start..Start+DataLen) in front of the bytes not yet handed out, so the next
     * receive returns them first, and compacts the buffer to start at 0. Example: with nothing
     * buffered and 6 bytes given, FBuffer becomes those 6 bytes, FBufStart 0 and FBufLen 6.
     */
    protected final void returnData(byte[] Data, int Start, int DataLen)
    {
        FBuffer = resize(FBuffer, FBufLen - FBufStart + DataLen);

        // The unread bytes shift right by DataLen first, making room at index 0 for the new data.
        SBUtils.sbMove(FBuffer, FBufStart, FBuffer, DataLen, FBufLen - FBufStart);
        SBUtils.sbMove(Data, Start, FBuffer, 0, DataLen);
        FBufStart = 0;
        FBufLen = (FBuffer == null ? 0 : FBuffer.length);
    }

    /**
     * Like returnData, but the new bytes go behind the unread ones: unread data moves to index 0,
     * then Data follows. Example: 3 unread bytes and 5 new give an 8-byte buffer with FBufLen 8.
     */
    protected final void appendData(byte[] Data, int Start, int DataLen)
    {
        FBuffer = resize(FBuffer, FBufLen - FBufStart + DataLen);

        SBUtils.sbMove(FBuffer, FBufStart, FBuffer, 0, FBufLen - FBufStart);
        SBUtils.sbMove(Data, Start, FBuffer, FBufLen - FBufStart, DataLen);
        FBufStart = 0;
        FBufLen = (FBuffer == null ? 0 : FBuffer.length);
    }

    /**
     * Shared context for the socksAccept helpers: the socket to read and write, the timeout for
     * each wait, the last error code, and the authentication methods the client offered, stored as
     * 0 for none and 1 for user name/password.
     */
    private static final class SocksAcceptState
    {
        TElSocket Self;
        int Timeout;
        int Err;
        int[] AuthMethods = new int[0];
    }

    /**
     * Every call throws, so code after it in the same branch never runs.
     */
    private static void socksAcceptReportError(SocksAcceptState State, int Code) throws EElSocketError
    {
        throw new EElSocketError("Socks negotiation failed", Code);
    }

    /**
     * Reads exactly Count bytes, waiting before each chunk with canReceive. ErrCode gets 0 on
     * success, 10060 when a wait times out, 10054 when a read returns nothing, or receive's -1. On
     * failure it throws when ReportErrorOnFailure is set, using ReportErrorCode or, when that is
     * 0, the error itself; otherwise the Count-byte array comes back with ErrCode set.
     */
    private static byte[] socksAcceptReadNBytes(SocksAcceptState State, int Count, int[] ErrCode,
            boolean ReportErrorOnFailure, int ReportErrorCode) throws EElSocketError
    {
        byte[] result = new byte[0];
        byte[] TmpBuf = new byte[0];
        try {
            int Read = 0;
            ErrCode[0] = 0;
            // A Timeout of 0 is passed to canReceive as -1, which waits without a limit.
            int Tm = State.Timeout != 0 ? State.Timeout : -1;
            result = resize(result, Count);
            int Ptr = 0;
            for (; Count > 0; Count -= Read) {
                if (!State.Self.canReceive(Tm)) {
                    // WSAETIMEDOUT
                    ErrCode[0] = 10060;
                } else {
                    // Each chunk asks only for the bytes still missing, so a read never runs past
                    // the requested field into the next one.
                    TmpBuf = resize(TmpBuf, Count);
                    byte[][] BufHolder = { TmpBuf };
                    int[] ReadHolder = { Read };
                    ErrCode[0] = State.Self.receive(BufHolder, Count, ReadHolder);
                    TmpBuf = BufHolder[0];
                    Read = ReadHolder[0];
                    if (ErrCode[0] == 0)
                        SBUtils.sbMove(TmpBuf, 0, result, Ptr, Read);
                }
                if (ErrCode[0] != 0)
                    break;
                if (Read == 0) {
                    // WSAECONNRESET
                    ErrCode[0] = 10054;
                    break;
                }
                Ptr += Read;
            }
            if ((ErrCode[0] != 0) && ReportErrorOnFailure)
                socksAcceptReportError(State, ReportErrorCode == 0 ? ErrCode[0] : ReportErrorCode);
            return result;
        } finally {
            release(TmpBuf);
        }
    }

    /**
     * Reads one byte at a time up to a zero terminator, which is not kept, as in the SOCKS4 user
     * id and SOCKS4a host fields. At most 256 bytes are kept: reaching that sets State.Err to -1
     * and stops, returning all 256.
     */
    private static byte[] socksAcceptReadUntilNull(SocksAcceptState State, int[] ErrCode,
            boolean ReportErrorOnFailure, int ReportErrorCode) throws EElSocketError
    {
        byte[] result = new byte[0];
        byte[] TmpBuf = new byte[0];
        result = resize(result, 256);
        int Idx = 0;
        while (true) {
            TmpBuf = socksAcceptReadNBytes(State, 1, ErrCode, false, 0);
            if ((ErrCode[0] != 0) || ((TmpBuf[0] & 0xFF) == 0))
                break;
            result[Idx] = TmpBuf[0];
            if (++Idx >= 256) {
                State.Err = -1;
                break;
            }
        }
        if (ErrCode[0] != 0) {
            if (ReportErrorOnFailure)
                socksAcceptReportError(State, ReportErrorCode == 0 ? ErrCode[0] : ReportErrorCode);
        } else {
            // Trims the 256-byte area to the bytes read; "ab" followed by a zero gives a 2-byte
            // result.
            result = resize(result, Idx);
        }
        release(TmpBuf);
        return result;
    }

    /**
     * Sends all Count bytes from the start of Buffer, waiting with canSend before each chunk and
     * continuing after partial writes. Returns 0 or the first error (10060 for a timed-out wait),
     * with the same throw rule as socksAcceptReadNBytes.
     */
    private static int socksAcceptSendNBytes(SocksAcceptState State, byte[] Buffer, int Count,
            boolean ReportErrorOnFailure, int ReportErrorCode) throws EElSocketError
    {
        int Sent = 0;
        int result = 0;
        int Tm = State.Timeout != 0 ? State.Timeout : -1;
        int Ptr = 0;
        for (; Count > 0; Count -= Sent) {
            if (!State.Self.canSend(Tm)) {
                // WSAETIMEDOUT
                result = 10060;
            } else {
                int[] SentHolder = { Sent };
                result = State.Self.send(Buffer, Ptr, Count, SentHolder);
                Sent = SentHolder[0];
            }
            if (result != 0)
                break;
            Ptr += Sent;
        }
        if ((result != 0) && ReportErrorOnFailure)
            socksAcceptReportError(State, ReportErrorCode == 0 ? result : ReportErrorCode);
        return result;
    }

    /**
     * Sends the 8-byte SOCKS4 reply, whose second byte is 90 when the request is granted and 91
     * when it is refused; send errors throw with code 96264.
     */
    private static void socksAcceptSendV4Status(SocksAcceptState State, boolean Success) throws EElSocketError
    {
        byte[] Msg = new byte[0];
        Msg = resize(Msg, 8);
        SBUtils.fillChar(Msg, 0, (byte)((Msg != null ? Msg.length : 0) & 0xFF), 0);
        if (!Success)
            Msg[1] = 91;
        else
            Msg[1] = 90;
        socksAcceptSendNBytes(State, Msg, Msg != null ? Msg.length : 0, true, 96264);
        release(Msg);
    }

    /**
     * Sends a 10-byte SOCKS5 reply with version 5, the given reply code, and address type 1 in
     * byte 3.
     */
    private static void socksAcceptSendV5Error(SocksAcceptState State, byte Code) throws EElSocketError
    {
        byte[] Msg = new byte[0];
        Msg = resize(Msg, 10);
        SBUtils.fillChar(Msg, 0, (byte)((Msg != null ? Msg.length : 0) & 0xFF), 0);
        Msg[0] = 5;
        Msg[1] = Code;
        Msg[3] = 1;
        socksAcceptSendNBytes(State, Msg, Msg != null ? Msg.length : 0, true, 96264);
        release(Msg);
    }

    /**
     * Grows the array by one and appends V; a method listed twice by the client is stored twice.
     */
    private static void socksAcceptAddAuthMethod(SocksAcceptState State, int V)
    {
        int Len = State.AuthMethods != null ? State.AuthMethods.length : 0;
        int[][] Holder = { State.AuthMethods };
        SBUtils.setLength(Holder, Len + 1);
        State.AuthMethods = Holder[0];
        State.AuthMethods[Len] = V;
    }

    private static String dottedAddress(byte[] Addr)
    {
        return SBStrUtils.intToStr(Addr[0] & 0xFF) + "." + SBStrUtils.intToStr(Addr[1] & 0xFF) + "."
                + SBStrUtils.intToStr(Addr[2] & 0xFF) + "." + SBStrUtils.intToStr(Addr[3] & 0xFF);
    }

    /**
     * Runs the server side of a SOCKS4, SOCKS4a or SOCKS5 handshake on an accepted connection:
     * reads the request, asks AuthMethodChooseEvent, AuthPasswordEvent and ConnectEvent for
     * decisions, and answers the client. It returns normally only when the handlers accept the
     * client and allow the connection; every refusal or protocol error throws EElSocketError,
     * after a forced close when CloseConnectionOnError is set. With ResolveAddress a requested
     * host name is resolved before ConnectEvent sees it.
     */
    public final void socksAccept(int Timeout, TSBSocksAuthMethodChooseEvent AuthMethodChooseEvent,
            TSBSocksAuthPasswordEvent AuthPasswordEvent, TSBSocksConnectEvent ConnectEvent,
            boolean CloseConnectionOnError, boolean ResolveAddress) throws EElSocketError, EElUnicodeError
    {
        TSBInteger Ref = new TSBInteger();
        SocksAcceptState State = new SocksAcceptState();
        TSBSocksAuthMethodChooseEvent OnAuthMethodChoose = new TSBSocksAuthMethodChooseEvent();
        // The caller's events are copied into locals before use, and only the locals are invoked
        // during the handshake.
        AuthMethodChooseEvent.fpcDeepCopy(OnAuthMethodChoose);
        TSBSocksAuthPasswordEvent OnAuthPassword = new TSBSocksAuthPasswordEvent();
        AuthPasswordEvent.fpcDeepCopy(OnAuthPassword);
        TSBSocksConnectEvent OnConnect = new TSBSocksConnectEvent();
        ConnectEvent.fpcDeepCopy(OnConnect);
        byte[] Buf = new byte[0];
        byte[] Addr = new byte[0];
        byte[] UserCode = new byte[0];
        byte[] Pass = new byte[0];
        byte[] DN = new byte[0];
        State.Self = this;
        State.Timeout = Timeout;
        int[] ErrCode = new int[1];
        try {
            String AddrStr = "";
            int AuthMethod = 1;
            int Port;
            boolean Cancel;
            boolean AuthSucceeded;
            boolean Allow;

            // The first two bytes are the version and then, for SOCKS4, the command, or for SOCKS5
            // the number of offered methods.
            Buf = socksAcceptReadNBytes(State, 2, ErrCode, true, 96264);
            State.Err = ErrCode[0];

            if ((Buf[0] & 0xFF) == 4) {
                // SOCKS4 / SOCKS4a
                if ((Buf[1] & 0xFF) != 1) {
                    // Only command 1 is served; any other fails with 96264 and no reply is sent.
                    socksAcceptReportError(State, 96264);
                } else {
                    Buf = socksAcceptReadNBytes(State, 6, ErrCode, true, 96264);
                    State.Err = ErrCode[0];
                    // The port is big-endian: bytes 0x1F 0x90 give 8080.
                    Port = ((Buf[0] & 0xFF) << 8) | (Buf[1] & 0xFF);
                    Addr = resize(Addr, 4);
                    SBUtils.sbMove(Buf, 2, Addr, 0, 4);
                    UserCode = socksAcceptReadUntilNull(State, ErrCode, true, 96264);
                    State.Err = ErrCode[0];

                    // An address whose first three bytes are zero marks a SOCKS4a request with a
                    // host name after the user id; otherwise the four bytes are the target
                    // address.
                    if (((Addr[0] & 0xFF) != 0) || ((Addr[1] & 0xFF) != 0) || ((Addr[2] & 0xFF) != 0)) {
                        AddrStr = dottedAddress(Addr);
                    } else {
                        // SOCKS4a: the host name follows the user id
                        try {
                            DN = socksAcceptReadUntilNull(State, ErrCode, true, 96264);
                            State.Err = ErrCode[0];
                            if (!ResolveAddress) {
                                AddrStr = SBStrUtils.utf8ToStr(DN);
                            } else {
                                try {
                                    // ipFromHost returns the text form of the resolved address,
                                    // and InetAddress parses that text again to fill Addr with the
                                    // raw bytes.
                                    AddrStr = ipFromHost(SBStrUtils.utf8ToStr(DN), false);
                                    Addr = SBUtils.jByteArrayToByteArray(InetAddress.getByName(AddrStr).getAddress());
                                    if (((AddrStr == null) ? 0 : AddrStr.length()) == 0)
                                        throw new EElSocketError("");
                                } catch (Throwable e) {
                                    socksAcceptReportError(State, 96266);
                                }
                            }
                        } catch (Throwable e) {
                            // Any failure while reading or resolving the name sends a SOCKS4
                            // refusal before the original exception is rethrown.
                            socksAcceptSendV4Status(State, false);
                            throw rethrow(e);
                        }
                    }

                    Cancel = false;
                    // SOCKS4 has no method negotiation, so the chooser is offered both methods, 0
                    // and 1; without a chooser AuthMethod stays 1, the user-id check.
                    if (OnAuthMethodChoose.method.code != null) {
                        int[][] Holder = { State.AuthMethods };
                        SBUtils.setLength(Holder, 2);
                        State.AuthMethods = Holder[0];
                        State.AuthMethods[0] = 0;
                        State.AuthMethods[1] = 1;
                        Cancel = OnAuthMethodChoose.invoke(this, State.AuthMethods, Ref);
                        AuthMethod = Ref.value;
                    }
                    AuthSucceeded = false;
                    // Method 1 passes the user id with an empty password to OnAuthPassword and
                    // fails without that handler; any other method accepts the client unless the
                    // chooser cancelled.
                    if (!Cancel && AuthMethod == 1) {
                        if (OnAuthPassword.method.code != null)
                            AuthSucceeded = OnAuthPassword.invoke(this, SBStrUtils.utf8ToStr(UserCode), "");
                    } else if (!Cancel) {
                        AuthSucceeded = true;
                    }
                    if (!AuthSucceeded) {
                        socksAcceptSendV4Status(State, false);
                        socksAcceptReportError(State, 96265);
                    }
                    Allow = true;
                    if (OnConnect.method.code != null)
                        Allow = OnConnect.invoke(this, AddrStr, Port);
                    // The status reply carries ConnectEvent's answer, 90 or 91, before a refusal
                    // is raised as an error.
                    socksAcceptSendV4Status(State, Allow);
                    if (!Allow)
                        socksAcceptReportError(State, 96264);
                }
            } else if ((Buf[0] & 0xFF) == 5) {
                // SOCKS5: offered authentication methods
                Buf = socksAcceptReadNBytes(State, Buf[1] & 0xFF, ErrCode, true, 96264);
                State.Err = ErrCode[0];
                int Count = Buf != null ? Buf.length : 0;
                // Offered method bytes are mapped: 0 becomes method 0 and 2 becomes method 1;
                // other methods are ignored.
                for (int i = 0; i < Count; i++) {
                    if ((Buf[i] & 0xFF) == 0)
                        socksAcceptAddAuthMethod(State, 0);
                    else if ((Buf[i] & 0xFF) == 2)
                        socksAcceptAddAuthMethod(State, 1);
                }

                Cancel = false;
                if (OnAuthMethodChoose.method.code != null) {
                    Cancel = OnAuthMethodChoose.invoke(this, State.AuthMethods, Ref);
                    AuthMethod = Ref.value;
                }
                // The reply names method 0 or 2, or 255 when the handshake was cancelled or the
                // chosen value maps to neither; 255 then fails with 96265 after the reply is sent.
                int ChosenAuth = 255;
                if (!Cancel) {
                    if (AuthMethod == 0)
                        ChosenAuth = 0;
                    else if (AuthMethod == 1)
                        ChosenAuth = 2;
                }
                Buf = resize(Buf, 2);
                Buf[0] = 5;
                Buf[1] = (byte)(ChosenAuth & 0xFF);
                State.Err = socksAcceptSendNBytes(State, Buf, 2, true, 96264);

                if (ChosenAuth == 2) {
                    // user name / password subnegotiation
                    Buf = socksAcceptReadNBytes(State, 2, ErrCode, false, 0);
                    State.Err = ErrCode[0];
                    if ((State.Err != 0) || ((Buf[0] & 0xFF) != 1))
                        socksAcceptReportError(State, 96265);
                    // Reads the user name plus the following password length byte in one call;
                    // user "ab" gives 3 bytes: "a", "b" and the length.
                    Buf = socksAcceptReadNBytes(State, (Buf[1] & 0xFF) + 1, ErrCode, true, 96265);
                    State.Err = ErrCode[0];
                    int BufLen = Buf != null ? Buf.length : 0;
                    // The last byte read is the password length, so the user name is everything
                    // before it.
                    UserCode = resize(UserCode, BufLen - 1);
                    SBUtils.sbMove(Buf, 0, UserCode, 0, UserCode != null ? UserCode.length : 0);
                    Pass = socksAcceptReadNBytes(State, Buf[BufLen - 1] & 0xFF, ErrCode, true, 96265);
                    State.Err = ErrCode[0];
                    AuthSucceeded = false;
                    if (OnAuthPassword.method.code != null)
                        AuthSucceeded = OnAuthPassword.invoke(this, SBStrUtils.utf8ToStr(UserCode), SBStrUtils.utf8ToStr(Pass));
                    // Subnegotiation status: 0 for success and 1 for failure, sent before a
                    // failure throws.
                    Buf = resize(Buf, 2);
                    Buf[0] = 1;
                    if (!AuthSucceeded)
                        Buf[1] = 1;
                    else
                        Buf[1] = 0;
                    State.Err = socksAcceptSendNBytes(State, Buf, 2, true, 96265);
                    if (!AuthSucceeded)
                        socksAcceptReportError(State, 96265);
                } else if (ChosenAuth != 0) {
                    socksAcceptReportError(State, 96265);
                }

                // connect request
                Buf = socksAcceptReadNBytes(State, 4, ErrCode, true, 96264);
                State.Err = ErrCode[0];
                // Only version 5, command 1 and reserved byte 0 are accepted.
                if (((Buf[0] & 0xFF) != 5) || ((Buf[1] & 0xFF) != 1) || ((Buf[2] & 0xFF) != 0))
                    socksAcceptReportError(State, 96264);

                int AddrLen = 0;
                switch (Buf[3] & 0xFF) {
                case 1:
                    Addr = socksAcceptReadNBytes(State, 4, ErrCode, true, 96264);
                    State.Err = ErrCode[0];
                    AddrStr = dottedAddress(Addr);
                    AddrLen = 4;
                    break;
                case 3:
                    Buf = socksAcceptReadNBytes(State, 1, ErrCode, true, 96264);
                    State.Err = ErrCode[0];
                    DN = socksAcceptReadNBytes(State, Buf[0] & 0xFF, ErrCode, true, 96264);
                    State.Err = ErrCode[0];
                    // Both name branches set AddrLen 4, so the reply uses the IPv4 layout whether
                    // or not the name was resolved.
                    if (!ResolveAddress) {
                        AddrStr = SBStrUtils.utf8ToStr(DN);
                        AddrLen = 4;
                    } else {
                        try {
                            AddrStr = ipFromHost(SBStrUtils.utf8ToStr(DN), FUseIPv6);
                            if (((AddrStr == null) ? 0 : AddrStr.length()) == 0)
                                throw new EElSocketError("");
                        } catch (Throwable e) {
                            // A resolution failure sends SOCKS5 reply code 4 before throwing
                            // 96266.
                            socksAcceptSendV5Error(State, (byte)4);
                            socksAcceptReportError(State, 96266);
                        }
                        AddrLen = 4;
                    }
                    break;
                case 4:
                    Addr = socksAcceptReadNBytes(State, 16, ErrCode, true, 96264);
                    State.Err = ErrCode[0];
                    AddrStr = "";
                    // Formats the sixteen bytes as eight groups of four hex digits joined by
                    // colons, without shortening zero groups; the trailing colon is cut off below.
                    for (int i = 0; i <= 7; i++) {
                        AddrStr = AddrStr + SBUtils.intToHex(Addr[i << 1] & 0xFF, 2) + SBUtils.intToHex(Addr[(i << 1) + 1] & 0xFF, 2) + ":";
                    }
                    AddrStr = AddrStr.substring(0, AddrStr.length() - 1);
                    AddrLen = 16;
                    break;
                default:
                    socksAcceptReportError(State, 96264);
                }

                Buf = socksAcceptReadNBytes(State, 2, ErrCode, true, 96264);
                State.Err = ErrCode[0];
                Port = ((Buf[0] & 0xFF) << 8) | (Buf[1] & 0xFF);
                Allow = true;
                if (OnConnect.method.code != null)
                    Allow = OnConnect.invoke(this, AddrStr, Port);

                // Reply of AddrLen + 6 bytes: version 5, byte 1 set to 2 when ConnectEvent
                // refused, and address type 4 for a 16-byte address or 1 otherwise; that makes 10
                // bytes for IPv4 and names, 22 for IPv6.
                Buf = resize(Buf, AddrLen + 6);
                SBUtils.fillChar(Buf, Buf != null ? Buf.length : 0, (byte)0, 0);
                Buf[0] = 5;
                if (!Allow)
                    Buf[1] = 2;
                if (AddrLen != 4)
                    Buf[3] = 4;
                else
                    Buf[3] = 1;
                socksAcceptSendNBytes(State, Buf, Buf != null ? Buf.length : 0, true, 96264);
                if (!Allow)
                    socksAcceptReportError(State, 96264);
            } else {
                socksAcceptReportError(State, 96264);
            }
        } catch (Throwable e) {
            // The handshake error is rethrown after the optional forced close, whose own failure
            // is ignored so it cannot hide the original one.
            if (CloseConnectionOnError) {
                try {
                    close(true);
                } catch (Throwable e1) {
                }
            }
            throw rethrow(e);
        } finally {
            release(Buf);
            release(Addr);
            release(UserCode);
            release(Pass);
            release(DN);
            State.AuthMethods = new int[0];
        }
    }

    /**
     * Set by close while a connect is in progress (state 1).
     */
    protected boolean CloseRequest;
    /**
     * Local end recorded after bind, connect or accept.
     */
    protected String FBoundAddress;
    protected int FBoundPort;
    /**
     * Byte limits per one-second window for receiving and sending; 0 turns limiting off.
     */
    protected int FIncomingSpeedLimit;
    protected int FOutgoingSpeedLimit;
    protected String FRemoteAddress;
    protected int FRemotePort;
    /**
     * SOCKS client settings read by socksConnect; the password and user code are sent as entered.
     */
    protected int FSocksAuthentication;
    protected String FSocksPassword;
    protected int FSocksPort;
    protected boolean FSocksResolveAddress;
    protected String FSocksServer;
    protected boolean FSocksUseIPv6;
    protected String FSocksUserCode;
    protected boolean FUseNagle;
    protected boolean FUseSocks;
    protected boolean FUseWebTunneling;
    protected String FWebTunnelAddress;
    protected int FWebTunnelAuthentication;
    protected String FWebTunnelPassword;
    protected int FWebTunnelPort;
    protected String FWebTunnelUserId;
    /**
     * Bandwidth window state per direction: the tick when the current one-second window began and
     * the bytes moved within it.
     */
    protected int FblLastRecvSize;
    protected int FblLastRecvTime;
    protected int FblLastSentSize;
    protected int FblLastSentTime;

    public static void initializeWinSock(Class<? extends TElSocket> socketClass) {
    }

    public static void finalizeWinSock(Class<? extends TElSocket> socketClass) {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Graceful close with a 60000 ms limit for draining unread data.
     */
    public final void close(boolean Forced) {
        close(Forced, 60000);
    }

    /**
     * Closes each native socket that is set, stream, datagram and server, returning the state to 0
     * and emptying the receive buffer. Unless Forced, the stream side is shut down both ways first
     * and unread data is drained for up to Timeout ms, so the call can block that long. While a
     * connect is in progress only CloseRequest is set and the state reset; the sockets stay open.
     */
    public final void close(boolean Forced, int Timeout) {
        try {
            LastNetError = 0;
            if (FState == 1) {
                // connection is in progress
                CloseRequest = true;
                FState = 0;
                return;
            }
            if (FSocket != null) {
                FBufStart = (this.FBufLen = 0);
                if (!Forced) {
                    shutdownSocket(TElShutdownDirection.sdSendAndReceive);
                    try
                    {
                        pollRemainingDataForShutdown(Timeout);
                    }
                    catch (Throwable e) {
                    }
                    // Cleared so the next connection can be shut down again; shutdownSocket does
                    // nothing while it is set.
                    FShuttingDown = false;
                }
                FSocket.close();
                FSocket = null;
                FUsingIPv6 = false;
                FState = 0;
            }
            if (FDgrSocket != null) {
                FBufStart = (this.FBufLen = 0);
                if (!Forced) {
                    shutdownSocket(TElShutdownDirection.sdSendAndReceive);
                    FShuttingDown = false;
                }
                FDgrSocket.close();
                FDgrSocket = null;
                FUsingIPv6 = false;
                FState = 0;
            }
            if (FServerSocket != null) {
                FBufStart = (this.FBufLen = 0);
                if (!Forced) {
                    shutdownSocket(TElShutdownDirection.sdSendAndReceive);
                    FShuttingDown = false;
                }
                FServerSocket.close();
                FServerSocket = null;
                FUsingIPv6 = false;
                FState = 0;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns true at once when buffered data is waiting. Otherwise it waits up to WaitTime ms for
     * readability, with 0 becoming a 1 ms poll and -1 waiting without a limit. For stream sockets
     * it throws unless in state 4.
     */
    public final boolean canReceive(int WaitTime) throws EElSocketError
    {
        if (FBufStart < FBufLen) {
            return true;
        }

        if ((getState() != 4) && (FSktType == 0))
        {
            throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "CanReceive" }), 96258);
        }
        // With limiting on, a zero-wait check reports false at once when this second's quota is
        // spent, without touching the socket; longer waits go on to the select below.
        if (FIncomingSpeedLimit > 0)
        {
            long ANow = SBUtils.getTickCount();
            // the quota of the current second (unsigned tick difference below 1000) is used up
            if ((FBandwidthPolicy == 1) && (WaitTime == 0)
                    && ((SBUtils.tickDiff(FblLastRecvTime, (int)ANow) ^ 0x80000000) < -2147482648)
                    && (FIncomingSpeedLimit <= FblLastRecvSize))
            {
                return false;
            }
        }

        boolean Success;
        try {
            SelectableChannel SC = null;
            Selector Sel = Selector.open();
            // Stream and datagram sockets each have their own channel; any other socket type
            // leaves SC null and ends in the catch, giving false.
            switch (FSktType)
            {
            case 0:
                SC = FSocket.getChannel();
                break;
            case 1:
                SC = FDgrSocket.getChannel();
                break;
            }
            boolean Blocking = SC.isBlocking();
            SC.configureBlocking(false);
            SelectionKey SelKey = SC.register(Sel, SelectionKey.OP_READ);
            try {
                int res = Sel.select(WaitTime == 0 ? 1L : (WaitTime == -1 ? 0L : WaitTime));
                if ((res > 0) && (SelKey.isReadable()))
                {
                    Success = true;
                }
                else {
                    Success = false;
                }
            }
            finally
            {
                SelKey.cancel();
                SC.configureBlocking(Blocking);
                Sel.close();
            }
        }
        catch (Throwable e) {
            Success = false;
        }

        return Success;
    }

    /**
     * Opens a blocking TCP connection to FRemoteAddress:FRemotePort in one call, waiting up to
     * Timeout ms (Socket.connect treats 0 as no limit). Allowed in states 0, 2 and 3. On success
     * the local end is recorded, the state becomes 4, the bandwidth window restarts and 0 is
     * returned; every failure is thrown, so callers never see a nonzero return from here.
     */
    public final int asyncConnect(int Timeout) {
        try {
            FProxyResult = 0;
            if ((FState != 0) && (FState != 2) && (FState != 3)) {
                throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "AsyncConnect" }), 96258);
            }

            // init runs only when no stream socket exists yet; it moves the state to 2.
            if (FSocket == null) {
                setSocketType(0);
                if (init(getUseIPv6()) != 0) {
                    throw new EElSocketError("Not a socket", 96259);
                }
            }

            // A new channel-backed socket replaces FSocket, including the plain socket init
            // creates, because the selector-based helpers need getChannel(), which is null for a
            // socket not opened through SocketChannel.
            FSocket = SocketChannel.open().socket();
            // The host name is resolved by InetSocketAddress here, not through the FDNS settings.
            FSocket.connect(new InetSocketAddress(FRemoteAddress, FRemotePort), Timeout);
            FBoundAddress = FSocket.getLocalAddress().getHostAddress();
            FBoundPort = FSocket.getLocalPort();

            FState = 4;
            doAfterConnect();
            return 0;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Reports whether the socket can take data within WaitTime ms, 0 becoming a 1 ms poll. For
     * stream sockets it throws unless in state 4, and with limiting on a zero-wait check returns
     * false at once while this second's quota is spent.
     */
    public final boolean canSend(int WaitTime) throws EElSocketError
    {
        if ((getState() != 4) && (FSktType == 0))
        {
            throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "CanSend" }), 96258);
        }
        if (FOutgoingSpeedLimit > 0)
        {
            int ANow = (int)SBUtils.getTickCount();
            // the quota of the current second (unsigned tick difference below 1000) is used up
            if ((FBandwidthPolicy == 1) && (WaitTime == 0)
                    && ((SBUtils.tickDiff(FblLastSentTime, ANow) ^ 0x80000000) < -2147482648)
                    && (FOutgoingSpeedLimit <= FblLastSentSize))
            {
                return false;
            }
        }

        boolean Success;
        try
        {
            SelectableChannel SC = null;
            Selector Sel = Selector.open();
            switch (FSktType)
            {
            case 0:
                SC = FSocket.getChannel();
                break;
            case 1:
                SC = FDgrSocket.getChannel();
                break;
            }
            boolean Blocking = SC.isBlocking();
            SC.configureBlocking(false);
            SelectionKey SelKey = SC.register(Sel, SelectionKey.OP_WRITE);
            try {
                int res2 = Sel.select(WaitTime == 0 ? 1L : WaitTime);
                if ((res2 > 0) && (SelKey.isWritable()))
                {
                    Success = true;
                }
                else {
                    Success = false;
                }
            }
            finally
            {
                SelKey.cancel();
                SC.configureBlocking(Blocking);
                Sel.close();
            }
        }
        catch (Throwable e)
        {
            Success = true;
        }

        return Success;
    }

    /**
     * Checks for a pending connection on the server socket within WaitTime ms (0 becomes 1 ms);
     * false without a server socket or when the wait fails.
     */
    public final boolean canAccept(int WaitTime)
    {
        boolean Result;
        if (FServerSocket != null) {
            try
            {
                Selector Sel = Selector.open();
                SelectableChannel SC = FServerSocket.getChannel();
                boolean Blocking = SC.isBlocking();
                SC.configureBlocking(false);
                SelectionKey SelKey = SC.register(Sel, SelectionKey.OP_ACCEPT);
                try {
                    int res = Sel.select((WaitTime == 0) ? 1L : WaitTime);
                    if ((res > 0) && (SelKey.isAcceptable()))
                    {
                        Result = true;
                    }
                    else {
                        Result = false;
                    }
                }
                finally
                {
                    SelKey.cancel();
                    SC.configureBlocking(Blocking);
                    Sel.close();
                }
            }
            catch (Throwable e) {
                Result = false;
            }
        } else {
            Result = false;
        }

        return Result;
    }

    /**
     * Picks the path from the proxy settings: a direct connect, an HTTP CONNECT tunnel, or SOCKS;
     * the setters keep at most one proxy mode on.
     */
    public final int connect(int Timeout) throws EElDNSSECError, EElPunycodeError, EElSocketError
    {
        FProxyResult = 0;
        if (!FUseSocks) {
            if (!FUseWebTunneling) {
                return asyncConnect(Timeout);
            }
            String[] NextHeader = new String[] { "" };
            int result = httpConnect(Timeout, NextHeader);
            // The tunnel is tried a second time only when the first attempt failed and left a
            // non-empty NextHeader.
            if ((result != 0) && ((NextHeader[0] == null) ? 0 : NextHeader[0].length()) > 0) {
                result = httpConnect(Timeout, NextHeader);
            }
            return result;
        }
        return socksConnect(Timeout);
    }

    public final int bind()
    {
        return bind(false);
    }

    public final int bind(boolean Outgoing)
    {
        return bind(Outgoing, false);
    }

    /**
     * Returns 0 and moves to state 3 on success. Returns -1 when creating or binding the native
     * socket fails. Throws on a wrong state or an unresolvable local address. Outgoing selects
     * FLocalBinding instead of FListenBinding and, for a stream, binds the socket that connects.
     */
    public final int bind(boolean Outgoing, boolean ReuseAddress) {
        try {
            if ((FState != 0) && (FState != 2)) {
                throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "Bind" }), 96258);
            }

            String AddrToBind = null;

            // A listening bind uses FListenBinding; an outgoing one uses FLocalBinding, the local
            // end for connects.
            if (!Outgoing) {
                AddrToBind = FListenBinding.getLocalIntfAddress();
            }
            else
            {
                AddrToBind = FLocalBinding.getLocalIntfAddress();
            }

            boolean AddrIPv6;
            InetAddress RemoteIP;
            if (((AddrToBind == null) ? 0 : AddrToBind.length()) != 0) {
                try {
                    RemoteIP = SBSocket.resolveHostName(AddrToBind, FUseIPv6);
                }
                catch (Throwable e) {
                    throw new EElSocketError("Invalid address", 96260);
                }
                AddrIPv6 = SBSocket.isIPv6Address(RemoteIP);
            }
            else {
                AddrIPv6 = FUseIPv6;
                RemoteIP = InetAddress.getByName("0.0.0.0");
            }

            if (FState == 0) {
                if ((Outgoing) && (AddrIPv6)) {
                    // For an outgoing IPv6 bind the remote host must resolve through FDNS as IPv6,
                    // otherwise the bind fails with 96260.
                    if (FDNS.resolveHostName(FRemoteAddress, true) == null)
                    {
                        throw new EElSocketError("Invalid address", 96260);
                    }

                    AddrIPv6 = SBSocket.isIPv6Address(RemoteIP);
                    if ((!AddrIPv6) && (((AddrToBind == null) ? 0 : AddrToBind.length()) == 0)) {
                        RemoteIP = InetAddress.getByName("0.0.0.0");
                    }
                }

                // A socket in state 0 is first created by init, which moves it to state 2.
                if (init(AddrIPv6) != 0) {
                    throw new EElSocketError("Not a socket", 96259);
                }
            }

            int result = -1;
            try {
                int Port;
                if (!Outgoing) {
                    // A zero port with a range set binds to the range's start, but at least port
                    // 1. Example: range 5000-5010 gives 5000 and range 0-100 gives 1.
                    if ((FListenBinding.getPort() == 0) && ((FListenBinding.getPortRangeFrom() != 0) || (FListenBinding.getPortRangeTo() != 0)))
                        Port = (int) SBUtils.max(FListenBinding.getPortRangeFrom(), 1L);
                    else {
                        Port = FListenBinding.getPort();
                    }
                }
                else if ((FLocalBinding.getPort() == 0) && ((FLocalBinding.getPortRangeFrom() != 0) || (FLocalBinding.getPortRangeTo() != 0)))
                {
                    Port = (int) SBUtils.max(FLocalBinding.getPortRangeFrom(), 1L);
                }
                else
                {
                    Port = FLocalBinding.getPort();
                }

                // 0 - stream socket, 1 - datagram socket
                if ((FSktType == 0) && (Outgoing)) {
                    // An outgoing binding is the local end of the socket startAsyncConnect connects.
                    FSocket = SocketChannel.open().socket();
                    // java.net applies SO_REUSEADDR only when it is set before bind, hence the
                    // order.
                    if (ReuseAddress) {
                        FSocket.setReuseAddress(true);
                    }
                    FSocket.bind(new InetSocketAddress(RemoteIP, Port));
                }
                else if (FSktType == 0) {
                    FServerSocket = ServerSocketChannel.open().socket();
                    if (ReuseAddress) {
                        FServerSocket.setReuseAddress(true);
                    }
                    // The server socket starts listening here with a backlog of 128; listen only
                    // changes the state afterwards.
                    FServerSocket.bind(new InetSocketAddress(RemoteIP, Port), 128);
                }
                else if (FSktType == 1) {
                    FDgrSocket = DatagramChannel.open().socket();
                    if (ReuseAddress) {
                        FDgrSocket.setReuseAddress(true);
                    }
                    FDgrSocket.bind(new InetSocketAddress(RemoteIP, Port));
                }

                // The bound endpoint is read back so a port chosen by the system for port 0 is
                // recorded.
                if ((FSktType == 0) && (Outgoing)) {
                    FBoundAddress = FSocket.getLocalAddress().getHostAddress();
                    FBoundPort = FSocket.getLocalPort();
                }
                else if (FSktType == 0) {
                    FBoundAddress = FServerSocket.getInetAddress().getHostAddress();
                    FBoundPort = FServerSocket.getLocalPort();
                }
                else if (FSktType == 1) {
                    FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
                    FBoundPort = FDgrSocket.getLocalPort();
                }
                result = 0;
            }
            catch (Throwable e) {
            }

            // Only a successful bind moves to state 3; a native failure returns -1 with the state
            // unchanged and the cause not kept.
            if (result == 0) {
                FState = 3;
            }

            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Only moves a bound socket from state 3 to 5; the server socket already listens since bind.
     */
    public final int listen() throws EElSocketError {
        if (this.getState() != 3) {
            throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "Listen" }), 96258);
        }
        FState = 5;
        return 0;
    }

    public final void shutdownSocket() {
        shutdownSocket(TElShutdownDirection.sdSendAndReceive);
    }

    /**
     * Shuts down the chosen directions of the stream socket once; later calls do nothing until
     * close clears FShuttingDown, and errors from java.net are ignored.
     */
    public final void shutdownSocket(TElShutdownDirection Direction) {
        if ((this.FShuttingDown) || (FSocket == null)) return;
        FShuttingDown = true;
        try {
            // 0 - receive, 1 - send, 2 - both
            if ((Direction.fpcOrdinal() == 0) || (Direction.fpcOrdinal() == 2)) {
                FSocket.shutdownInput();
            }
            if ((Direction.fpcOrdinal() == 1) || (Direction.fpcOrdinal() == 2)) {
                FSocket.shutdownOutput();
            }
        }
        catch (Throwable e) {
        }
    }

    /**
     * Completes a connect: state 4, error cleared, local endpoint recorded and a fresh bandwidth
     * window.
     */
    protected final void finishAsyncConnect() {
        FState = 4;
        LastNetError = 0;
        FBoundAddress = FSocket.getLocalAddress().getHostAddress();
        FBoundPort = FSocket.getLocalPort();
        doAfterConnect();
    }

    /**
     * Waits up to Timeout ms (0 becomes a 1 ms poll) for a connection and wraps it in a new
     * TElSocket already in state 4, with this socket's IPv6 flags and both endpoints copied; this
     * socket keeps listening. Res.value is null when nothing arrived, and it is assigned in
     * finally, so every exit path sets it.
     */
    public final void accept(int Timeout, TSBObject Res)
            throws Exception {
        TElSocket AcceptedSocket = null;
        Res.value = null;
        try {
            if (getState() != 5) {
                throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "Accept" }), 96258);
            }
            Selector Sel = Selector.open();
            ServerSocketChannel SC = FServerSocket.getChannel();
            boolean Blocking = SC.isBlocking();
            SC.configureBlocking(false);
            SelectionKey SelKey = SC.register(Sel, SelectionKey.OP_ACCEPT);
            try {
                int res = Sel.select((Timeout == 0) ? 1L : Timeout);
                if ((res > 0) && (SelKey.isAcceptable()))
                {
                    SocketChannel AcceptedChannel = SC.accept();
                    Socket ISocket = AcceptedChannel != null ? AcceptedChannel.socket() : null;
                    if (ISocket == null)
                        throw new Exception("");
                    AcceptedSocket = new TElSocket();
                    AcceptedSocket.FState = 4;
                    AcceptedSocket.FSocket = ISocket;
                    AcceptedSocket.FUseIPv6 = FUseIPv6;
                    AcceptedSocket.FUsingIPv6 = FUsingIPv6;
                    AcceptedSocket.FBoundAddress = ISocket.getLocalAddress().getHostAddress();
                    AcceptedSocket.FBoundPort = ISocket.getLocalPort();
                    AcceptedSocket.FRemoteAddress = ISocket.getInetAddress().getHostAddress();
                    AcceptedSocket.FRemotePort = ISocket.getPort();
                }
            } finally {
                SelKey.cancel();
                SC.configureBlocking(Blocking);
                Sel.close();
            }
        }
        finally {
            Res.value = AcceptedSocket;
        }
    }

    /**
     * Resolves FRemoteAddress through FDNS, creates or reuses a stream socket, binds it to
     * FLocalBinding's address if one is set and not yet bound, then connects in blocking mode.
     * Returns 0 with state 4, or -1 with state 2 when the connect fails; wrong states,
     * unresolvable names and an IPv6 socket facing an IPv4 address throw.
     */
    public final int startAsyncConnect()
            throws EElDNSSECError, EElPunycodeError, EElSocketError {
        if ((this.getState() != 0) && (this.getState() != 2) && (this.getState() != 3)) {
            throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "StartAsyncConnect" }), 96258);
        }
        boolean AddrIPv6;
        if (FSocket == null) {
            // The family hint comes from the request before a socket exists and from the open
            // socket afterwards.
            AddrIPv6 = FUseIPv6;
        }
        else {
            AddrIPv6 = FUsingIPv6;
        }

        InetAddress RemoteIP = FDNS.resolveHostName(FRemoteAddress, AddrIPv6);

        if (RemoteIP == null) {
            throw new EElSocketError("Invalid address", 96260);
        }

        // An IPv4 result on an existing IPv6 socket is refused; for a new socket it switches the
        // family to IPv4.
        if (!SBSocket.isIPv6Address(RemoteIP)) {
            if (FUsingIPv6) {
                throw new EElSocketError("Socket handle is IPv6 and could not be used with IPv4 address", 96262);
            }
            AddrIPv6 = false;
        }
        if (FSocket == null) {
            setSocketType(0);
            if (init(AddrIPv6) != 0) {
                throw new EElSocketError("Not a socket", 96259);
            }
        }
        int res = 0;
        String AddrToBind = FLocalBinding.getLocalIntfAddress();
        // State 3 means bind already ran, so the local binding is not applied twice.
        if ((((AddrToBind == null) ? 0 : AddrToBind.length()) != 0) && (FState != 3)) {
            res = bind(true, FLocalBinding.getReuseAddress());
        }
        if (res == 0) {
            if (getState() != 2 && getState() != 3)
            {
                throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "StartAsyncConnect" }), 96258);
            }
            LastNetError = 0;
            try
            {
                // State 1 marks a connect in progress; close called meanwhile only sets
                // CloseRequest.
                FState = 1;
                res = 0;
                // A socket that bind prepared keeps its local end.
                if (!FSocket.isBound() || FSocket.isClosed())
                    FSocket = SocketChannel.open().socket();
                // Socket.connect without a timeout blocks until the connection succeeds or fails.
                FSocket.connect(new InetSocketAddress(RemoteIP, getPort()));
            }
            catch (Throwable e)
            {
                res = -1;
                FState = 2;
            }
            if (res == 0)
            {
                FState = 4;
            }
            else
            {
                FState = 2;
            }
            if (FState != 4)
            {
                if (FState != 6) {
                    res = -1;
                }
            }
            else {
                finishAsyncConnect();
            }
        }
        return res;
    }

    /**
     * True when a selected key belongs to ASocket's channel; false for a null socket or an empty
     * set.
     */
    private static boolean fdIsSet(Socket ASocket, Set<SelectionKey> ASet)
    {
        for (SelectionKey Key : ASet) {
            if ((ASocket != null) && (Key.channel() == ASocket.getChannel()))
                return true;
        }
        return false;
    }

    /**
     * Applies FLocalBinding and starts a connect like startAsyncConnect, then, while the state is
     * 6, waits on this socket for writability together with SecondarySocket for the directions
     * chosen by SecSend and SecRecv. Activity on the secondary socket goes to the event as a mask
     * of OP_READ and OP_WRITE bits, and the event can cancel, which closes this socket forcibly
     * and returns -1. When the loop ends, state 4 returns 0; otherwise the state becomes 2 and
     * 10060 is returned.
     */
    public final int asyncConnectEx(int Timeout, TElSocket SecondarySocket, boolean SecSend, boolean SecRecv, TElSocketSecondaryEvent event)
            throws EElDNSSECError, EElPunycodeError, EElSocketError, IOException {
        try {
            TElSocketSecondaryEvent SecEvent = new TElSocketSecondaryEvent();
            event.fpcDeepCopy(SecEvent);
            int result;
            String AddrToBind = FLocalBinding.getLocalIntfAddress();
            if ((((AddrToBind == null) ? 0 : AddrToBind.length()) == 0) || (FState == 3)) {
                result = 0;
            } else {
                result = bind(true, FLocalBinding.getReuseAddress());
            }
            if (result != 0) return result;

            // The state startAsyncConnect leaves decides the outcome below rather than its return
            // value.
            startAsyncConnect();
            int Elapsed = 0;

            while ((getState() == 6) && ((Timeout > Elapsed) || (Timeout == 0))) {
                Selector Sel = Selector.open();
                Date StartTime;
                // 0 - keep waiting, 2 - stop, 4 - the primary socket is ready
                int Outcome;
                try {
                    SocketChannel SC1 = FSocket.getChannel();
                    boolean Blocking1 = SC1.isBlocking();
                    SC1.configureBlocking(false);
                    SelectionKey SelKey1 = SC1.register(Sel, SelectionKey.OP_WRITE);
                    SocketChannel SC2 = SecondarySocket.FSocket.getChannel();
                    boolean Blocking2 = SC2.isBlocking();

                    int ops = 0;
                    if (SecSend) ops |= SelectionKey.OP_WRITE;
                    if (SecRecv) ops |= SelectionKey.OP_READ;

                    SC2.configureBlocking(false);
                    SelectionKey SelKey2 = SC2.register(Sel, ops);
                    int TimeVal;
                    if (Timeout == 0)
                        TimeVal = -1;
                    else {
                        TimeVal = (Timeout - Elapsed) * 1000;
                    }
                    StartTime = SBUtils.utcNow();
                    if (TimeVal == 0)
                        TimeVal = 1;

                    try {
                        int sRes = -1;
                        try {
                            Sel.select(TimeVal);
                            sRes = Sel.selectedKeys().size();
                        }
                        catch (Throwable e) {
                        }

                        if (sRes > 0) {
                            boolean Cancel = false;
                            if (fdIsSet(SecondarySocket.FSocket, Sel.selectedKeys())) {
                                int Dir = 0;
                                if (SelKey2.isReadable())
                                    Dir |= SelectionKey.OP_READ;
                                if (SelKey2.isWritable())
                                    Dir |= SelectionKey.OP_WRITE;
                                Cancel = false;
                                if (SecEvent.method.code != null) {
                                    boolean[] c0 = new boolean[1];
                                    c0[0] = Cancel;
                                    SecEvent.invoke(this, SecondarySocket, Dir, c0);
                                    Cancel = c0[0];
                                }
                            }
                            if (fdIsSet(FSocket, Sel.selectedKeys())) {
                                Outcome = 4;
                            } else if (!Cancel) {
                                Outcome = 0;
                            } else {
                                FState = 2;
                                close(true);
                                result = -1;
                                Outcome = 2;
                            }
                        } else if (sRes == -1) {
                            FState = 2;
                            result = LastNetError;
                            Outcome = 2;
                        } else {
                            Outcome = 0;
                        }
                    } finally {
                        SelKey1.cancel();
                        if (SelKey2 != null) SelKey2.cancel();
                        SC1.configureBlocking(Blocking1);
                        SC2.configureBlocking(Blocking2);
                        Sel.close();
                    }
                } finally {
                    Sel.close();
                }

                if (Outcome == 2)
                    return result;
                if (Outcome == 4)
                    continue;

                // Same rounding as in the other wait loops: each pass counts at least 1 ms.
                Elapsed += Math.round(0.5F + (SBUtils.utcNow().getTime() - StartTime.getTime()));
            }

            if (getState() == 4)
                result = 0;
            else {
                // WSAETIMEDOUT
                FState = 2;
                LastNetError = 10060;
                result = 10060;
            }

            if (FState == 4) {
                doAfterConnect();
            }

            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Looks up the host name of the bound address, only in states 3 and 4; otherwise returns an
     * empty string.
     */
    public final String getLocalHostName() throws UnknownHostException {
        String result = "";
        if ((getState() == 3) || (getState() == 4)) {
            result = InetAddress.getByName(getBoundAddress()).getHostName();
        }
        return result;
    }

    /**
     * Returns the address the stream socket is connected to, or an empty string when a SOCKS or
     * tunnel proxy is configured, since the socket then points at the proxy.
     */
    public final String getRemoteAddress() {
        if (!FUseSocks && !FUseWebTunneling) {
            return FSocket.getInetAddress().getHostAddress();
        }
        return "";
    }

    /**
     * Resolves Host through InetAddress and returns the first address in text form; an unknown
     * host throws UnknownHostException.
     */
    public final String ipFromHost(String Host, boolean UseIPv6) throws UnknownHostException {
        return InetAddress.getByName(Host).getHostAddress();
    }

    /**
     * Sends a datagram to RemoteAddress when not connected, or falls back to send on a connected
     * stream in state 4. The port arrives as a short and is widened unsigned, so -1 means 65535.
     * Returns 0 on success and -1 when the datagram send fails; a failed local bind returns
     * LastNetError with Sent 0.
     */
    public final int sendTo(byte[] Data, int Start, int Len, int[] Sent, String RemoteAddress, short ARemotePort)
            throws EElDNSSECError, EElPunycodeError, EElSocketError {
        int RemotePort = ARemotePort & 0xffff;
        int result;
        if (getState() != 4) {
            String AddrToBind = FLocalBinding.getLocalIntfAddress();

            if (((AddrToBind == null) ? 0 : AddrToBind.length()) != 0) {
                // FRemoteAddress is saved around bind and put back in finally.
                String TempAddress = FRemoteAddress;
                boolean isInterrupted = false;
                try {
                    result = bind(true, false);
                    if (result != 0) {
                        Sent[0] = 0;
                        result = LastNetError;
                        isInterrupted = true;
                    }
                } finally {
                    FRemoteAddress = TempAddress;
                }
                if (isInterrupted) return result;
            }

            InetAddress IPAddr;
            // With a socket already created the target must match its family; in state 0 the
            // family of the resolved target decides how init creates the socket.
            if (getState() != 0) {
                IPAddr = SBSocket.resolveHostName(RemoteAddress, FUsingIPv6);
                if (IPAddr == null)
                    throw new EElSocketError("Invalid address", 96260);
                if (((FUsingIPv6) && (!SBSocket.isIPv6Address(IPAddr))) ||
                        ((!FUsingIPv6) && (SBSocket.isIPv6Address(IPAddr))))
                {
                    throw new EElSocketError("Socket handle is IPv6 and could not be used with IPv4 address", 96262);
                }
            } else {
                IPAddr = FDNS.resolveHostName(RemoteAddress, FUseIPv6);
                if (IPAddr == null)
                    throw new EElSocketError("Invalid address", 96260);
                if (!SBSocket.isIPv6Address(IPAddr)) {
                    if (init(false) != 0) {
                        throw new EElSocketError("Not a socket", 96259);
                    }
                }
                else if (init(FUseIPv6) != 0) {
                    throw new EElSocketError("Not a socket", 96259);
                }
            }

            DatagramPacket Packet = new DatagramPacket(SBUtils.byteArrayToJByteArray(Data), Start, Len, IPAddr, RemotePort);
            result = -1;
            try {
                FDgrSocket.send(Packet);
                Sent[0] = Packet.getLength();
                // After the first datagram from a socket in state 2 the system-chosen local port
                // is recorded, and an IPv6 local address sets FUsingIPv6.
                if (FState == 2) {
                    FBoundPort = FDgrSocket.getLocalPort();
                    FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
                    if (SBSocket.isIPv6Address(FDgrSocket.getLocalAddress())) FUsingIPv6 = true;
                }
                result = 0;
            }
            catch (Throwable e) {
            }
        }
        else {
            result = send(Data, Start, Len, Sent);
        }

        return result;
    }

    /**
     * Writes up to Len bytes from Data[Start] with one channel write and reports the count in
     * Sent; returns 0, or -1 with Sent 0 when the write throws. Requires state 4. With limiting on
     * it sends at most the quota left in the current one-second window, sleeping in 100 ms steps
     * while that quota is spent.
     */
    public final int send(byte[] Data, int Start, int Len, int[] Sent) {
        try {
            if (getState() != 4) {
                throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "Send" }), 96258);
            }
            int DataLen = Len;
            int ToSend = DataLen;
            if ((FOutgoingSpeedLimit > 0) && (FBandwidthPolicy == 1)) {
                ToSend = 0;
                int ANow = (int)SBUtils.getTickCount();
                // wait while the quota of the current second (unsigned tick difference below 1000) is used up
                while ((SBUtils.tickDiff(FblLastSentTime, ANow) ^ 0x80000000) < -2147482648)
                {
                    // Example: limit 1000, 600 bytes already sent this second and Len 800 give
                    // ToSend 400.
                    ToSend = (int)SBUtils.min((long)DataLen, (long)(FOutgoingSpeedLimit - FblLastSentSize));
                    if (ToSend > 0) {
                        break;
                    }
                    SBThreading.sleep(100);
                    ANow = (int)SBUtils.getTickCount();
                }
                if (ToSend <= 0) {
                    // a new second has begun
                    FblLastSentSize = 0;
                    // Once a second has passed a new window starts now: limit 1000 and Len 800
                    // send 800 and record ANow as the window start.
                    ToSend = (int)SBUtils.min((long)DataLen, (long)FOutgoingSpeedLimit);
                    FblLastSentTime = ANow;
                }
            }

            int result = -1;
            try {
                // The buffer holds exactly ToSend bytes; in non-blocking mode the channel may take
                // fewer, and Sent reports what it took.
                ByteBuffer buf = ByteBuffer.allocate(ToSend);
                buf.put(SBUtils.byteArrayToJByteArray(Data, Start, ToSend));
                buf.position(0);
                result = FSocket.getChannel().write(buf);
            }
            catch (Throwable e) {
            }
            if (result != -1) {
                Sent[0] = result;
                FblLastSentSize = Sent[0] + FblLastSentSize;
                result = 0;
            }
            else {
                Sent[0] = 0;
                result = -1;
            }
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * In state 3 waits for one datagram, copies it into Data[0] and reports the sender; in state 4
     * it reads the stream and reports the stored remote endpoint. Other states throw, and datagram
     * errors are rethrown with Received set to 0.
     */
    public final int receiveFrom(byte[][] Data, int DataLen, int[] Received, String[] RemoteAddress, short[] RemotePort)
            throws EElSocketError, IOException {
        byte[] Tmp = new byte[0];
        int result;
        if (getState() != 4)
        {
            if (getState() != 3)
            {
                throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "ReceiveFrom" }), 96258);
            }

            try {
                byte[][] TmpHolder = { Tmp };
                // DataLen sets the packet capacity; java.net discards whatever part of a longer
                // datagram does not fit.
                SBUtils.setLength(TmpHolder, DataLen, false);
                Tmp = TmpHolder[0];

                DatagramPacket Packet = new DatagramPacket(Tmp, DataLen);
                FDgrSocket.receive(Packet);

                Received[0] = Packet.getLength();
                RemotePort[0] = (short)(Packet.getPort() & 0xffff);
                if (Packet.getAddress() != null)
                    RemoteAddress[0] = Packet.getAddress().getHostAddress();
                SBUtils.sbMove(Tmp, 0, Data[0], 0, Received[0], false);
                result = 0;
            }
            catch (Throwable e) {
                Received[0] = 0;
                throw rethrow(e);
            }
        }
        else {
            result = receive(Data, DataLen, Received);
            RemoteAddress[0] = FRemoteAddress;
            RemotePort[0] = (short)(FRemotePort & 0xffff);
        }
        return result;
    }

    /**
     * Hands out buffered bytes first; only when the buffer is empty does it read from the channel,
     * within the bandwidth quota. Returns 0 with the count in Received, or -1 with Received 0 when
     * the read throws; end of stream gives 0 with Received 0. Requires state 4.
     */
    public final int receive(byte[][] Data, int DataLen, int[] Received)
    {
        try {
            if (getState() != 4) throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "Receive" }), 96258);

            int result;
            if (FBufStart >= FBufLen) {
                int initRecvLen = DataLen;
                if ((FIncomingSpeedLimit > 0) && (FBandwidthPolicy == 1))
                {
                    initRecvLen = 0;
                    int ANow = (int)SBUtils.getTickCount();
                    // wait while the quota of the current second (unsigned tick difference below 1000) is used up
                    while ((SBUtils.tickDiff(FblLastRecvTime, ANow) ^ 0x80000000) < -2147482648)
                    {
                        // Example: limit 1000 with 900 bytes received this second caps this read
                        // at 100 bytes.
                        initRecvLen = (int)SBUtils.min((long)DataLen, (long)(FIncomingSpeedLimit - FblLastRecvSize));
                        if (initRecvLen > 0)
                            break;
                        SBThreading.sleep(100);
                        ANow = (int)SBUtils.getTickCount();
                    }
                    if (initRecvLen <= 0)
                    {
                        // a new second has begun
                        FblLastRecvSize = 0;
                        initRecvLen = (int)SBUtils.min((long)DataLen, (long)FIncomingSpeedLimit);
                        FblLastRecvTime = ANow;
                    }
                }

                try
                {
                    int bl = (FBuffer == null ? 0 : FBuffer.length);
                    // When FBuffer can hold the allowed amount, the read goes into FBuffer and a
                    // recursive call copies from there; with no limit it reads as much as FBuffer
                    // holds, so later small reads are served from memory.
                    if (bl >= initRecvLen) {
                        // read into the internal buffer and hand out from there
                        if (FIncomingSpeedLimit == 0) {
                            initRecvLen = FBuffer == null ? 0 : FBuffer.length;
                        }
                        byte[][] BufHolder = { FBuffer };
                        int ReceivedLocal = internalReceive(BufHolder, initRecvLen);
                        FBuffer = BufHolder[0];
                        FblLastRecvSize = FblLastRecvSize + ReceivedLocal;
                        FBufLen = ReceivedLocal;
                        // FBufStart is 0 here because it is reset whenever the buffer empties, so
                        // FBufLen alone marks the data.
                        if (FBufLen <= 0)
                            Received[0] = 0;
                        else
                            receive(Data, DataLen, Received);
                        return 0;
                    }

                    // FBuffer smaller than the allowed amount: read straight into the caller's
                    // array.
                    byte[][] DataHolder = { Data[0] };
                    result = internalReceive(DataHolder, initRecvLen);
                    Data[0] = DataHolder[0];
                    FblLastRecvSize = FblLastRecvSize + result;
                }
                catch (Throwable e) {
                    result = -1;
                }

                if (result != -1) {
                    Received[0] = result;
                    result = 0;
                }
                else {
                    Received[0] = 0;
                    result = -1;
                }
            }
            else {
                result = 0;

                // Example: 10 buffered bytes and DataLen 4 return 4 and move FBufStart to 4; a
                // following call with DataLen 8 returns the other 6 and resets both indexes to 0.
                if (FBufLen - FBufStart <= DataLen) {
                    Received[0] = FBufLen - FBufStart;
                }
                else {
                    Received[0] = DataLen;
                }

                SBUtils.sbMove(FBuffer, FBufStart, Data[0], 0, Received[0]);

                if (FBufLen - FBufStart <= Received[0]) {
                    FBufStart = 0;
                    FBufLen = 0;
                } else {
                    FBufStart += Received[0];
                }
            }

            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Adapter reporting Received through a TSBInteger; the one-element holder lets the core method
     * store the count.
     */
    public final int receive(byte[] Data, int DataLen, TSBInteger Received) {
        int[] receivedL = new int[1];
        byte[][] DataHolder = { Data };

        int result = receive(DataHolder, DataLen, receivedL);
        Received.value = receivedL[0];
        return result;
    }

    public final int send(byte[] Data, int Start, int Len, TSBInteger Sent)
    {
        int[] sentL = new int[1];

        int result = send(Data, Start, Len, sentL);

        Sent.value = sentL[0];
        return result;
    }

    /**
     * Adapter for receiveFrom with holder objects; the port is widened unsigned, so a short -1
     * reports 65535.
     */
    public final int receiveFrom(byte[] Data, int DataLen, TSBInteger Received, TSBString RemoteAddress, TSBInteger RemotePort)
            throws EElSocketError, IOException
    {
        byte[][] DataHolder = { Data };
        int ReceivedL[] = new int[1];
        String RemoteAddrL[] = new String[] { "" };
        short RemotePortL[] = new short[1];

        int result = receiveFrom(DataHolder, DataLen, ReceivedL, RemoteAddrL, RemotePortL);

        Received.value = ReceivedL[0];
        RemoteAddress.value = RemoteAddrL[0];
        RemotePort.value = RemotePortL[0] & 0xffff;

        return result;
    }

    /**
     * Adapter for sendTo reporting Sent through a TSBInteger.
     */
    public final int sendTo(byte[] Data, int Start, int Len, TSBInteger Sent, String RemoteAddress, short ARemotePort)
            throws EElDNSSECError, EElPunycodeError, EElSocketError
    {
        int RemotePort = ARemotePort & 0xffff;

        int Sentint[] = new int[1];
        int result = sendTo(Data, Start, Len, Sentint, RemoteAddress, (short)RemotePort);
        Sent.value = Sentint[0];
        return result;
    }

    public String getBoundAddress() {
        return FBoundAddress;
    }

    public int getBoundPort() {
        return FBoundPort;
    }

    /**
     * Creates the native sockets for a socket in state 0, moving it through 1 to 2; in state 2 it
     * succeeds without creating anything. Missing stream, datagram and server sockets are all
     * created, and UseIPv6 only sets FUsingIPv6. Returns 0, or -1 with the state back at 0; the
     * receive buffer is emptied either way.
     */
    protected final int init(boolean UseIPv6)
            throws EElSocketError {
        if ((FState != 0) && (FState != 2)) {
            throw new EElSocketError(SBStrUtils.format("Wrong socket state %d in %s", new Object[] { Integer.valueOf(getState()), "Init" }), 96258);
        }

        FBufStart = (this.FBufLen = 0);

        boolean Success = false;
        if (FState != 0) {
            Success = true;
        }
        else {
            FState = 1;
            try {
                Success = true;
                if (FSocket == null) FSocket = new Socket();
                if (FDgrSocket == null) FDgrSocket = new DatagramSocket();
                if (FServerSocket == null) FServerSocket = new ServerSocket();
                if (UseIPv6) FUsingIPv6 = true;
            } catch (Throwable e) {
                Success = false;
                FState = 0;
            }
        }

        if (Success) {
            FState = 2;
        }
        // Runs on every call, turning TCP_NODELAY on for a stream socket once the state is 2 or
        // later.
        doSetUseNagle(false);
        if (!Success) return -1;
        else return 0;
    }

    public int getPort() {
        return FRemotePort;
    }

    public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent Event) {
        Event.fpcDeepCopy(FOnDNSKeyNeeded);
    }

    public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent Event) {
        Event.fpcDeepCopy(FOnDNSKeyValidate);
    }

    public void setOnDNSResolve(TSBDNSResolveEvent Event) {
        Event.fpcDeepCopy(FOnDNSResolve);
    }

    public int getSocketType() {
        return FSktType;
    }

    public final int getListenPort() {
        return FListenBinding.getPort();
    }

    public final int getListenPortRangeFrom() {
        return FListenBinding.getPortRangeFrom();
    }

    public final String getListenAddress() {
        return FListenBinding.getLocalIntfAddress();
    }

    public final void setListenAddress(String Value) {
        FListenBinding.setLocalIntfAddress(Value);
    }

    public final void setListenPortRangeFrom(int Value) {
        FListenBinding.setPortRangeFrom(Value);
    }

    public final int getListenPortRangeTo() {
        return FListenBinding.getPortRangeTo();
    }

    public final void setListenPortRangeTo(int Value) {
        FListenBinding.setPortRangeTo(Value);
    }

    public final void setListenPort(int Value) {
        FListenBinding.setPort(Value);
    }

    public boolean getUseNagle() {
        return FUseNagle;
    }

    public boolean getUseIPv6() {
        return FUseIPv6;
    }

    public void setUseIPv6(boolean Value) {
        FUseIPv6 = Value;
    }

    public boolean getUsingIPv6() {
        return FUsingIPv6;
    }

    public int getIncomingSpeedLimit() {
        return this.FIncomingSpeedLimit;
    }

    public void setIncomingSpeedLimit(int Value) {
        FIncomingSpeedLimit = Value;
    }

    public int getOutgoingSpeedLimit() {
        return FOutgoingSpeedLimit;
    }

    public void setOutgoingSpeedLimit(int Value) {
        FOutgoingSpeedLimit = Value;
    }

    public int getState() {
        return FState;
    }

    public TElClientSocketBinding getOutgoingLocalBinding() {
        return FLocalBinding;
    }

    public Socket getNativeSocket() {
        return FSocket;
    }

    public DatagramSocket getNativeDatagramSocket() {
        return FDgrSocket;
    }

    public ServerSocket getNativeServerSocket() {
        return FServerSocket;
    }

    public int getSocksVersion() {
        return FSocksVersion;
    }

    public void setSocksVersion(int Value) {
        FSocksVersion = Value;
    }

    public String getSocksServer() {
        return FSocksServer;
    }

    public void setSocksServer(String Value) {
        FSocksServer = Value;
    }

    public int getSocksPort() {
        return FSocksPort;
    }

    public void setSocksPort(int Value) {
        FSocksPort = Value;
    }

    public String getSocksUserCode() {
        return FSocksUserCode;
    }

    public void setSocksUserCode(String Value) {
        FSocksUserCode = Value;
    }

    public String getSocksPassword() {
        return FSocksPassword;
    }

    public void setSocksPassword(String Value) {
        FSocksPassword = Value;
    }

    public int getSocksAuthentication() {
        return FSocksAuthentication;
    }

    public void setSocksAuthentication(int Value) {
        FSocksAuthentication = Value;
    }

    public TSBDNSKeyNeededEvent getOnDNSKeyNeeded() {
        TSBDNSKeyNeededEvent Result = new TSBDNSKeyNeededEvent();
        this.FOnDNSKeyNeeded.fpcDeepCopy(Result);
        return Result;
    }

    public TSBDNSKeyValidateEvent getOnDNSKeyValidate() {
        TSBDNSKeyValidateEvent Result = new TSBDNSKeyValidateEvent();
        this.FOnDNSKeyValidate.fpcDeepCopy(Result);
        return Result;
    }

    public TSBDNSResolveEvent getOnDNSResolve() {
        TSBDNSResolveEvent Result = new TSBDNSResolveEvent();
        this.FOnDNSResolve.fpcDeepCopy(Result);
        return Result;
    }

    public boolean getUseSocks() {
        return FUseSocks;
    }

    public boolean getUseWebTunneling() {
        return FUseWebTunneling;
    }

    public int getProxyResult() {
        return FProxyResult;
    }

    public int getWebTunnelAuthentication() {
        return FWebTunnelAuthentication;
    }

    public void setWebTunnelAuthentication(int Value) {
        FWebTunnelAuthentication = Value;
    }

    public String getWebTunnelUserId() {
        return FWebTunnelUserId;
    }

    public void setWebTunnelUserId(String Value) {
        FWebTunnelUserId = Value;
    }

    public String getWebTunnelPassword() {
        return FWebTunnelPassword;
    }

    public void setWebTunnelPassword(String Value) {
        FWebTunnelPassword = Value;
    }

    public int getWebTunnelPort() {
        return FWebTunnelPort;
    }

    public void setWebTunnelPort(int Value) {
        FWebTunnelPort = Value;
    }

    public TElStringList getWebTunnelRequestHeaders() {
        return FWebTunnelRequestHeaders;
    }

    public String getWebTunnelResponseBody() {
        return FWebTunnelResponseBody;
    }

    public TElStringList getWebTunnelResponseHeaders() {
        return FWebTunnelResponseHeaders;
    }

    public boolean getSocksUseIPv6() {
        return FSocksUseIPv6;
    }

    public void setSocksUseIPv6(boolean Value) {
        FSocksUseIPv6 = Value;
    }

    public boolean getSocksResolveAddress() {
        return FSocksResolveAddress;
    }

    public void setSocksResolveAddress(boolean Value) {
        FSocksResolveAddress = Value;
    }

    // throws checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write throw rethrow(e): the method never returns normally, and the throw keeps
        // the compiler from asking for a return value after the call.
        throw (T) thrown;
    }
}
