/*
 * Sends a DNS query over a TElSocket and parses the reply into a TElDNSMessage. lookup builds the
 * request from the client's settings (recursion flag, optional DNSSEC extension, a per-client ID
 * counter), raises doSending, writes the message to a memory stream and sends it to the socket's
 * address and port, then waits in a loop that consults doTimeout before receiving up to 16384
 * bytes. activate binds the socket and deactivate closes it; lookup does both itself when the
 * client was inactive. Address, port, binding and IPv6 settings pass straight through to the
 * socket, and event handlers are stored and returned as deep copies.
 */
package ObnoRix.Base;

import java.io.IOException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p>
 * This component lets you perform various DNS queries such as resolving a host name to an IP address.
 * </p><p>
 * To perform a DNS query, use the <code>Lookup</code> method of the TElDNSClient component to specify the
 * request.
 * </p><p>
 * Use the <code>Address</code> property to specify the host name or IP address of a DNS server. Use the
 * <code>Port</code> property (default is 53) to specify the port over which to communicate with the
 * server.
 * </p><p>
 * Use the <code>UseRecursion</code> property (<code>true</code> by default) to control whether the server
 * is asked to perform recursion when resolving the requested name.
 * </p><p>
 * To make a DNS query over IPv6 (Internet Protocol version 6), set the <code>UseIPv6</code> property to
 * <code>true</code> and specify an IPv6 address (if the computer has more than one IPv6 address, the Binding
 * property can be used to control virtual binding).
 * </p><p>
 * Other properties that can be of use when carrying out a DNS query include the <code>BoundAddress</code> and
 * <code>BoundPort</code> properties (shows the address on which TElDNSClient is listening to server replies),
 * the <code>Timeout</code> property (specifies, in milliseconds, the maximum time to wait for the server
 * to reply) and the <code>UseSecurity</code> property (controls DNSSEC) of the component.
 * </p><p>
 * Use the <code>Active</code> property to determine whether the component is active (that is, whether it
 * has been bound to a free port and is listening for server replies).
 * </p><p>
 * TElDNSClient includes several events that can help monitor and control the DNS query process.
 * </p>
 */
public class TElDNSClient extends TObject
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElDNSClient()
    {
        super();
        FOnSending = new TSBDNSClientSendingEvent();
        FOnTimeout = new TSBDNSClientTimeoutEvent();
        // The counter is incremented before each use, so the first query from a new client carries
        // ID 1.
        FIDCounter = (short) 0;
        // Default wait of 5000 ms for each canReceive call in lookup.
        FTimeout = (short) 5000;
        FUseRecursion = true;
        FUseSecurity = false;
        FSocket = new TElSocket();
        FSocket.setPort(53);
        FSocket.setSocketType(1);
    }

    /**
     * <p> This is the main method of the TElDNSClient component and performs the actual DNS query. </p><p>
     * If the component is not active, the socket is bound to a free local port before the query and
     * closed again afterwards. The query for the given name and resource code is sent to the server given
     * by <code>Address</code> and <code>Port</code> (the OnSending event is raised before sending).
     * </p><p>
     * While no reply arrives within <code>Timeout</code> milliseconds, the OnTimeout event is raised; unless
     * the handler asks to keep waiting, EElSocketError is thrown. The reply is read into Response; a new
     * message is created if Response is null.
     * </p>
     */
    public final void lookup(String Name, byte betterResourceCode, TElDNSMessage[] Response)
            throws IOException, EElDNSSECError, EElSocketError, EElPunycodeError
    {
        TElDNSMessage Request;
        byte[] Buffer;
        int Processed, Res;
        int RPort;
        String RAddr;
        boolean WasActive;
        short ResourceCode;
        
        // Widens the signed byte to 0..255, e.g. byte -1 becomes 255.
        ResourceCode = (short) (betterResourceCode & 0xFF);
        RPort = 0;
        RAddr = "";
        // A caller-supplied message is emptied and reused rather than replaced, so records from an
        // earlier reply do not mix with the new one.
        if (Response[0] != null)
        {
            Response[0].clear();
        }
        // The outer finally deactivates only when this call did the activation, leaving a client
        // the caller activated still bound.
        WasActive = getActive();
        if (!getActive())
        {
            activate();
        }
        try
        {
            Request = null;
            try
            {
                Request = new TElDNSMessage();
                // perform the lookup
                Request.setMessageType(TSBDNSMessageType.dnsQuery);
                Request.setOperation(TSBDNSOperationCode.dnsStandardQuery);
                Request.setRecursionDesired(FUseRecursion);
                // next query ID
                if ((FIDCounter & 0xFFFF) == ((FIDCounter & 0xFFFF) >>> 8 & 0xFF))
                {
                    FIDCounter = 0;
                }
                // The stored short wraps: after ID 65535 the increment yields 0x10000, which casts
                // to ID 0.
                FIDCounter = (short) ((FIDCounter & 0xFFFF) + 1);
                Request.setID((short) (FIDCounter & 0xFFFF));

                // add the query itself
                {
                    TElDNSQuestion Question = Request.getQuestions().add();
                    Question.setName(Name);
                    Question.setResourceCode((short) ResourceCode);
                }
                // With security on, the request carries the extension record with a 4096-byte
                // payload size and the DNSSEC OK flag set.
                if (FUseSecurity)
                {
                    Request.getExtensions().setEnabled(true);
                    Request.getExtensions().setPayloadSize((short) 4096);
                    Request.getExtensions().setDNSSECOK(true);
                }
                
                // Handlers see the fully built request before it is serialized, so changes they
                // make are what gets sent.
                doSending(Request);

                {
                    TElMemoryStream Temp = new TElMemoryStream();
                    try
                    {
                        Request.write(Temp);

                        Processed = 0;
                        Buffer = Temp.getBuffer();

                        int[] pProcessed = new int[]{0};
                        // getBuffer may be longer than the written data, so the send length comes
                        // from getLength.
                        Res = FSocket.sendTo(Buffer,
                                    0,
                                    (int) Temp.getLength(),
                                    pProcessed,
                                    FSocket.getAddress(),
                                    (short) FSocket.getPort());
                        Processed = pProcessed[0];

                        Buffer = new byte[0];

                        // A partial send counts as failure, and Res, the socket's return value, is
                        // passed into the exception.
                        if (Processed != Temp.getLength())
                        {
                            throw new EElSocketError("Socket error", Res);
                        }
                    }
                    finally
                    {
                        // freeAndNil takes an array so it can clear the reference; the cleared
                        // value is copied back into the local.
                        Object[] _temp = new Object[]{Temp};
                        SBUtils.freeAndNil(_temp);
                        Temp = (TElMemoryStream) _temp[0];
                    }
                }

                // read the answer
                {
                    // Each pass waits up to Timeout ms; a handler that returns true starts another
                    // wait, so the loop can repeat without bound, while false or no handler throws
                    // with code 0x274c.
                    while (!FSocket.canReceive(FTimeout & 0xFFFF))
                    {
                        if (!doTimeout())
                        {
                            throw new EElSocketError("Socket timed out", 0x274c);
                        }
                    }
                    byte[][] pBuffer = new byte[][]{Buffer};
                    // The receive buffer is grown to 16384 bytes, the most a single reply can fill
                    // here.
                    SBUtils.setLength(pBuffer, 16384);
                    Buffer = pBuffer[0];

                    int[] pProcessed = new int[]{Processed};
                    String[] pRAddr = new String[]{RAddr};
                    short[] pRPort = new short[]{(short) RPort};
                    Res = FSocket.receiveFrom(pBuffer,
                                16384,
                                pProcessed,
                                pRAddr,
                                pRPort);
                    Buffer = pBuffer[0];
                    Processed = pProcessed[0];
                    RAddr = pRAddr[0];
                    RPort = pRPort[0];

                    // The sender's port is masked to its unsigned 0..65535 value.
                    RPort = (RPort & 0xFFFF) & 0xFFFF;
                    // Receiving zero bytes is treated as an error, reported with Res.
                    if (Processed == 0)
                    {
                        throw new EElSocketError("Socket error", Res);
                    }

                    // Trimmed to the received length so read parses only the reply bytes.
                    SBUtils.setLength(pBuffer, (int) Processed);
                    Buffer = pBuffer[0];
                }

                boolean FreeOnError;
                
                // a caller-supplied message is kept; one created here is freed if parsing fails
                if (Response[0] != null)
                {
                    FreeOnError = false;
                }
                else
                {
                    Response[0] = new TElDNSMessage();
                    FreeOnError = true;
                }

                try
                {
                    Response[0].read(Buffer);
                }
                catch (Throwable e)
                {
                    // On a parse failure a message created here is released through freeAndNil and
                    // written back, while a caller-supplied one stays in Response[0]; the
                    // exception is then rethrown.
                    if (FreeOnError)
                    {
                        Object[] _resp = new Object[]{Response[0]};
                        SBUtils.freeAndNil(_resp);
                        Response[0] = (TElDNSMessage) _resp[0];
                    }
                    throw e;
                }
                SBUtils.releaseArray(new byte[][]{Buffer});
            }
            finally
            {
                // The request is released whether the send, the receive or the parse succeeded or
                // threw.
                if (Request != null)
                {
                    Object[] _req = new Object[]{Request};
                    SBUtils.freeAndNil(_req);
                    Request = (TElDNSMessage) _req[0];
                }
            }
        }
        finally
        {
            if (!WasActive)
            {
                deactivate();
            }
        }
    }

    /**
     * <p> Performs a DNS query for the given name and resource type; the reply is placed into Response. </p><p>
     * See the resource code overload for details.
     * </p>
     */
    public final void lookup(String Name, TSBDNSResourceType ResourceType, TElDNSMessage[] Response)
            throws IOException, EElSocketError, EElPunycodeError, EElDNSSECError
    {
        byte b;
        
        // Only the low 8 bits of the code survive the byte cast; the other overload widens them
        // back to 0..255.
        b = (byte) SBDNSSECUtils.resourceTypeToCode(ResourceType);
        lookup(Name, b, Response);
    }

    /**
     * Binds the wrapper to class c and create__fpcvirtualclassmethod__ with a Class parameter and
     * returns the object it yields, cast to TElDNSClient.
     */
    public static TElDNSClient create(Class<? extends TElDNSClient> c)
    {
        __fpc_virtualclassmethod_pv_t279 procVar
                = new __fpc_virtualclassmethod_pv_t279();
        TElDNSClient result;
        procVar = new __fpc_virtualclassmethod_pv_t279(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class});
        result = procVar.invoke();
        return result;
    }

    public static TElDNSClient create__fpcvirtualclassmethod__(Class<? extends TElDNSClient> c)
    {
        TElDNSClient result;
        result = new TElDNSClient();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }
    
    protected TSBDNSClientSendingEvent FOnSending;
    protected TSBDNSClientTimeoutEvent FOnTimeout;
    /**
     * Last query ID sent, treated as unsigned 16-bit.
     */
    protected short FIDCounter;
    /**
     * Milliseconds, read as unsigned, so values up to 65535 are possible.
     */
    protected short FTimeout;
    protected boolean FUseRecursion;
    protected boolean FUseSecurity;
    /**
     * Owned by the client and released in Destroy; getActive checks it for null, the other
     * delegating members do not.
     */
    protected TElSocket FSocket;

    /**
     * <p> Returns/sets a virtual binding to local address and port. </p>
     */
    public final TElClientSocketBinding getBinding()
    {
        return FSocket.getOutgoingLocalBinding();
    }

    public final void setBinding(TElClientSocketBinding Value)
    {
        // Copies the settings into the socket's existing binding object rather than storing Value
        // itself.
        FSocket.getOutgoingLocalBinding().assign(Value);
    }

    /**
     * <p> Returns the local address the socket is bound to. </p>
     */
    public final String getBoundAddress()
    {
        return FSocket.getBoundAddress();
    }

    /**
     * <p> Returns the local port the socket is bound to. </p>
     */
    public final short getBoundPort()
    {
        // Masked so the port returns as a 16-bit value; ports above 32767 come back as negative
        // shorts.
        return (short) (FSocket.getBoundPort() & 0xFFFF);
    }

    /**
     * <p> Returns/sets IP address of the name server. </p>
     */
    public final String getAddress() throws EElPunycodeError
    {
        return FSocket.getAddress();
    }

    public final void setAddress(String Value)
    {
        FSocket.setAddress(Value);
    }

    /**
     * <p> Returns/sets the port number of the name server. </p>
     */
    public final short getPort()
    {
        return (short) (FSocket.getPort() & 0xFFFF);
    }

    public final void setPort(short Value)
    {
        // Masking turns a negative short into its unsigned port, e.g. (short) -1 sets port 65535.
        FSocket.setPort(Value & 0xFFFF);
    }

    /**
     * <p> Occurs when the query is about to be sent to the name server. </p>
     */
    public TSBDNSClientSendingEvent getOnSending()
    {
        TSBDNSClientSendingEvent result;
        result = new TSBDNSClientSendingEvent();
        // A deep copy is returned, so changing it does not affect the client; install a handler
        // through setOnSending.
        FOnSending.fpcDeepCopy(result);
        return result;
    }

    public void setOnSending(TSBDNSClientSendingEvent value)
    {
        // Copies into the stored event instead of keeping value, so later changes to value are not
        // seen; value must not be null.
        value.fpcDeepCopy(FOnSending);
    }

    /**
     * <p> Occurs when the name server does not respond within the time specified by the Timeout
     * property. </p><p>
     * The handler can ask the client to keep waiting for the reply; otherwise the lookup fails with
     * a timeout error.
     * </p>
     */
    public TSBDNSClientTimeoutEvent getOnTimeout()
    {
        TSBDNSClientTimeoutEvent result;
        result = new TSBDNSClientTimeoutEvent();
        // Returns a deep copy, like getOnSending; use setOnTimeout to install a handler.
        FOnTimeout.fpcDeepCopy(result);
        return result;
    }

    public void setOnTimeout(TSBDNSClientTimeoutEvent value)
    {
        value.fpcDeepCopy(FOnTimeout);
    }

    /**
     * <p> Determines whether the client listens for the incoming DNS reply messages, that is, whether
     * the socket is bound and ready to transmit and receive data. </p>
     */
    public final boolean getActive()
    {
        boolean result;
        // The client counts as active only while the socket exists and reports state 2 or 3.
        result = ((FSocket != null) && (FSocket.getState() == 2 || FSocket.getState() == 3));
        return result;
    }

    /**
     * <p> Returns/sets the timeout time in milliseconds. </p><p>
     * The timeout property sets how long the client waits for a response from the name server before
     * the OnTimeout event is raised.
     * </p>
     */
    public short getTimeout()
    {
        short result;
        result = (short) (FTimeout & 0xFFFF);
        return result;
    }

    public void setTimeout(short timeout)
    {
        int value;
        value = timeout;
        // The value is masked to 16 bits before storing, so reading it back gives the same short.
        FTimeout = (short) (value & 0xFFFF);
    }

    /**
     * <p> Controls recursion. </p><p>
     * UseRecursion sets a flag in the query message to ask the name server to do the recursion
     * of name resolution service.
     * </p><p>
     * Set this UseRecursion to false to turn off the recursion.
     * </p>
     */
    public boolean getUseRecursion()
    {
        return FUseRecursion;
    }

    public void setUseRecursion(boolean value)
    {
        FUseRecursion = value;
    }

    /**
     * <p> Returns/sets whether IPv4 or IPv6 should be used to locate the name server. </p>
     */
    public final boolean getUseIPv6()
    {
        return FSocket.getUseIPv6();
    }

    public final void setUseIPv6(boolean Value)
    {
        FSocket.setUseIPv6(Value);
    }

    /**
     * <p> Returns whether the socket is in IPv6 mode. </p>
     */
    public final boolean getUsingIPv6()
    {
        boolean result;
        result = FSocket.getUsingIPv6();
        return result;
    }

    /**
     * <p> Tells whether the client expects DNSSEC records in the response. </p>
     */
    public boolean getUseSecurity()
    {
        return FUseSecurity;
    }

    public void setUseSecurity(boolean value)
    {
        FUseSecurity = value;
    }

    /**
     * <p>
     * Activates the TElDNSClient component by binding its socket.
     * </p><p>
     * To de-activate TElDNSClient, use <code>Deactivate</code> method.
     * </p>
     */
    public final void activate()
    {
        if (!getActive())
        {
            // Binding only happens when not already active, so repeated activate calls have no
            // effect.
            FSocket.bind(true, false);
        }
    }

    /**
     * <p>
     * Deactivates the TElDNSClient component by closing its socket.
     * </p><p>
     * To activate TElDNSClient, use <code>Activate</code> method.
     * </p>
     */
    public final void deactivate()
    {
        if (getActive())
        {
            // Closing only when active makes deactivate a no-op on an unbound client.
            FSocket.close(true);
        }
    }

    public void Destroy()
    {
        // The socket reference is cleared after release, so getActive then returns false.
        Object[] _obj = new Object[]{FSocket};
        SBUtils.freeAndNil(_obj);
        FSocket = (TElSocket) _obj[0];
        super.Destroy();
    }

    protected void doSending(TElDNSMessage Request)
    {
        // Handlers with no code pointer are skipped, so an unset event costs nothing.
        if (FOnSending.method.code != null)
        {
            FOnSending.invoke(this, Request);
        }
    }

    protected boolean doTimeout()
    {
        boolean result;
        result = false;
        // With no handler the result stays false, so a timeout ends lookup with an error.
        if (FOnTimeout.method.code != null)
        {
            boolean[] pResult = new boolean[]{result};
            FOnTimeout.invoke(this, pResult);
            result = pResult[0];
        }
        return result;
    }

    /**
     * Wrapper whose invoke calls the bound method with an empty argument array and casts the
     * result to TElDNSClient.
     */
    private static final class __fpc_virtualclassmethod_pv_t279 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t279()
        {
            super();
        }

        public __fpc_virtualclassmethod_pv_t279(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_pv_t279(TMethod meth)
        {
            super(meth);
        }

        public final TElDNSClient invoke()
        {
            TElDNSClient result;
            result = (TElDNSClient) invokeObjectFunc(new Object[]{});
            return result;
        }
    }
}
