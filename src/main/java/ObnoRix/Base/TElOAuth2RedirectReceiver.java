/*
 * Runs a one-shot local HTTP listener that catches an OAuth 2 redirect and extracts the
 * authorization code. An activate method binds and listens on a socket and allocates the receive
 * buffer. receive is then polled without blocking: it accepts one connection and splits incoming
 * bytes into header lines in FHeader. On the first empty line it sends FResponsePage, sets FDone,
 * closes the socket and fires OnComplete. getAuthorizationCode afterwards parses the request line
 * stored as the first header entry; reset clears the result and headers, deactivate drops the
 * socket and buffer, and Destroy calls both.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOAuth2RedirectReceiver extends TObject
{

    protected String FAuthorizationCode;
    /**
     * Receive buffer. FBufferHead is the index of the first byte not yet split into a line and
     * FBufferTail is the end of received data; the head is never above the tail, and the tail
     * never above the buffer length.
     */
    protected byte[] FBuffer;
    protected int FBufferHead;
    /**
     * Length given to FBuffer by the next activate, 10240 by default; it also caps the length of a
     * single header line.
     */
    protected int FBufferSize;
    protected int FBufferTail;
    protected boolean FDone;
    /**
     * Header lines without their CRLF, request line first; null until activate succeeds and again
     * after reset.
     */
    protected TElStringList FHeader;
    protected TNotifyEvent FOnComplete;
    protected TElStringList FResponsePage;
    protected TElSocket FSocket;
    protected boolean FUseIPv6;

    static
    {
    	fpc_init_typed_consts_helper();
    }
    
    protected void doComplete()
    {
        // An unassigned handler is skipped, so completion works with no listener set.
        if (FOnComplete.method.code != null)
            FOnComplete.invoke(this);
    }

    public TElOAuth2RedirectReceiver()
    {
        super();
        FOnComplete = new TNotifyEvent();
        FAuthorizationCode = SBStrUtils.EmptyString;
        byte[][] BufferHolder = new byte[1][]; system.fpc_initialize_array_dynarr(BufferHolder,0); BufferHolder[0] = FBuffer;
        SBUtils.setLength(BufferHolder, 0);
        FBuffer = BufferHolder[0];
        FBufferHead = 0;
        FBufferSize = 10240;
        FBufferTail = 0;
        FDone = false;
        FHeader = (TElStringList)null;
        FResponsePage = new TElStringList();
        FSocket = (TElSocket)null;
        FUseIPv6 = false;
    }

    @Override
    public void Destroy()
    {
        // The socket is closed and the buffer released before reset frees the header list and the
        // result.
        deactivate();
        reset();
        Object[] ObjHolder = {FResponsePage};
        SBUtils.freeAndNil(ObjHolder);
        FResponsePage = (TElStringList)ObjHolder[0];
        super.Destroy();
    }

    /**
     * Only the host and port from the parsed URL are used; the other parts are read and discarded.
     * A URL with no port gives 0, which becomes 80; a URL naming port 8080 makes the receiver
     * listen on that host at 8080.
     */
    public final void activate(String URL)
        throws EConvertError, EElOAuth2RedirectReceiverError, EElSocketError
    {
        String Protocol;
        String Username;
        String Password;
        String Host;
        int Port;
        String Path;
        String Anchor;
        String Query;

        Protocol = SBStrUtils.EmptyString;
        Username = SBStrUtils.EmptyString;
        Password = SBStrUtils.EmptyString;
        Host = SBStrUtils.EmptyString;
        Port = 0;
        Path = SBStrUtils.EmptyString;
        Anchor = SBStrUtils.EmptyString;
        Query = SBStrUtils.EmptyString;
        try {
			String[] StrHolderProtocol = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderProtocol,0); StrHolderProtocol[0] = Protocol;
			String[] StrHolderUsername = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderUsername,0); StrHolderUsername[0] = Username;
			String[] StrHolderPassword = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderPassword,0); StrHolderPassword[0] = Password;
			String[] StrHolderHost = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderHost,0); StrHolderHost[0] = Host;
			short[] ShortHolderPort = {(short)Port};
			String[] StrHolderPath = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderPath,0); StrHolderPath[0] = Path;
			String[] StrHolderAnchor = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderAnchor,0); StrHolderAnchor[0] = Anchor;
			String[] StrHolderQuery = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderQuery,0); StrHolderQuery[0] = Query;
			SBStrUtils.parseURL(URL, false, StrHolderProtocol, StrHolderUsername, StrHolderPassword, StrHolderHost, ShortHolderPort, StrHolderPath, StrHolderAnchor, StrHolderQuery);
			Protocol = StrHolderProtocol[0];
			Username = StrHolderUsername[0];
			Password = StrHolderPassword[0];
			Host = StrHolderHost[0];
			// parseURL returns the port as a signed short; masking with 65535 reads it unsigned,
			// so a short of -1 becomes 65535 rather than a negative port.
			Port = ShortHolderPort[0] & 65535;
			Path = StrHolderPath[0];
			Anchor = StrHolderAnchor[0];
			Query = StrHolderQuery[0];
            if (Port == 0)
                Port = 80;
            activate(Host, (short)Port);
        }
        finally {
			String[] StrHolderProtocol = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderProtocol,0); StrHolderProtocol[0] = Protocol;
			SBUtils.releaseString(StrHolderProtocol);
			Protocol = StrHolderProtocol[0];
			String[] StrHolderUsername = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderUsername,0); StrHolderUsername[0] = Username;
			SBUtils.releaseString(StrHolderUsername);
			Username = StrHolderUsername[0];
			String[] StrHolderPassword = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderPassword,0); StrHolderPassword[0] = Password;
			SBUtils.releaseString(StrHolderPassword);
			Password = StrHolderPassword[0];
			String[] StrHolderHost = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderHost,0); StrHolderHost[0] = Host;
			SBUtils.releaseString(StrHolderHost);
			Host = StrHolderHost[0];
			String[] StrHolderPath = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderPath,0); StrHolderPath[0] = Path;
			SBUtils.releaseString(StrHolderPath);
			Path = StrHolderPath[0];
			String[] StrHolderAnchor = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderAnchor,0); StrHolderAnchor[0] = Anchor;
			SBUtils.releaseString(StrHolderAnchor);
			Anchor = StrHolderAnchor[0];
			String[] StrHolderQuery = new String[1]; system.fpc_initialize_array_unicodestring(StrHolderQuery,0); StrHolderQuery[0] = Query;
			SBUtils.releaseString(StrHolderQuery);
			Query = StrHolderQuery[0];
        }
    }

    public final void activate(String LocalAddress, short LocalPort)
        throws EElOAuth2RedirectReceiverError, EElSocketError
    {
        int Err;

        // A second activation first stops any running socket and clears the previous code, headers
        // and done flag.
        if (getActive())
            deactivate();
        reset();
        FSocket = new TElSocket();
        try {
        	FSocket.setListenAddress(LocalAddress);
            FSocket.setListenPort(LocalPort & 65535);
            FSocket.setUseIPv6(FUseIPv6);
            Err = FSocket.bind();
            if (Err != 0)
                throw new EElOAuth2RedirectReceiverError(SBStrUtils.format("Redirect receiver cannot bind to %s:%d. Error: %d", new Object[] {FSocket.getListenAddress(), FSocket.getListenPort(), Err}));
            Err = FSocket.listen();
            if (Err != 0)
                throw new EElOAuth2RedirectReceiverError(SBStrUtils.format("Redirect receiver cannot listen on %s:%d. Error: %d", new Object[] {FSocket.getListenAddress(), FSocket.getListenPort(), Err}));
        }
        catch (Throwable e) {
           	// Any failure, including the bind and listen errors thrown above, closes and frees the
           	// socket before rethrowing, so getActive is false afterwards.
           	FSocket.close(true);
           	Object[] ObjHolder = {FSocket};
           	SBUtils.freeAndNil(ObjHolder);
           	FSocket = (TElSocket)ObjHolder[0];
           	throw e;
        }
        // The header list and buffer are created only after bind and listen succeed. The buffer
        // takes FBufferSize as it is now, so setBufferSize affects only later activations.
        FHeader = new TElStringList();
        byte[][] BufferHolder = new byte[1][]; system.fpc_initialize_array_dynarr(BufferHolder,0); BufferHolder[0] = FBuffer;
        SBUtils.setLength(BufferHolder, FBufferSize);
        FBuffer = BufferHolder[0];
    }

    public final void deactivate()
    {
        if (FSocket != null)
        {
            FSocket.close(true);
            Object[] ObjHolder = {FSocket};
            SBUtils.freeAndNil(ObjHolder);
            FSocket = (TElSocket)ObjHolder[0];
        }
        // FHeader and FDone are left untouched, so after completion the received headers and code
        // stay readable while the socket and buffer are gone.
        byte[][] BufferHolder = new byte[1][]; system.fpc_initialize_array_dynarr(BufferHolder,0); BufferHolder[0] = FBuffer;
        SBUtils.releaseArray(BufferHolder);
        FBuffer = BufferHolder[0];
        FBufferHead = 0;
        FBufferTail = 0;
    }

    public final boolean getActive()
    {
        boolean result;

        // receive treats state 5 as waiting for a connection to accept and state 4 as a connection
        // ready to read; any other state counts as inactive.
        result = (FSocket != null) && (FSocket.getState() == 5 || FSocket.getState() == 4);

        return result;
    }

    public final String getAuthorizationCode()
        throws EConvertError, EElOAuth2Error, EElOAuth2RedirectReceiverError, EElOAuth2ServerError, EElURLDecodeError, EElUnicodeError
    {
        String result;
        String S;

        // Nothing can be reported until receive has seen the empty line that ends the header.
        if (!FDone)
            result = SBStrUtils.EmptyString;
        else
        {
            // The parsed code is cached. While it stays empty, as when the query has no code
            // parameter, each call parses the request line again.
            if (SBStrUtils.stringIsEmpty(FAuthorizationCode))
                if (FHeader != null)
                {
                    if (FHeader.getCount() == 0)
                        throw new EElOAuth2RedirectReceiverError("Incomplete HTTP header received");
                    S = FHeader.getString(0);
                    if (SBStrUtils.stringStartsWith(S, "GET ", true))
                        S = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(S, 5, SBStrUtils.stringLastIndexOf(S, ' ') - 4 - 1));
                    S = SBOAuth2.getQueryFromURL(S);
                    if (SBStrUtils.stringIsEmpty(S))
                        throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[] {"No authorization result data"}), 14593);
                    S = SBStrUtils.stringRemove(S, 1, 1);
                    // An error parameter wins over any code: its value, description, URI and state
                    // are URL-decoded into a server error. Otherwise the code parameter is
                    // URL-decoded and stored.
                    if (!SBStrUtils.stringIsEmpty(SBOAuth2.getQueryParam(S, "error")))
                        throw new EElOAuth2ServerError(SBEncoding.urlDecode(SBOAuth2.getQueryParam(S, "error"), false), SBEncoding.urlDecode(SBOAuth2.getQueryParam(S, "error_description"), true), SBEncoding.urlDecode(SBOAuth2.getQueryParam(S, "error_uri"), false), SBEncoding.urlDecode(SBOAuth2.getQueryParam(S, "state"), false));
                    FAuthorizationCode = SBEncoding.urlDecode(SBOAuth2.getQueryParam(S, "code"), false);
                }
            result = FAuthorizationCode;
        }

        return result;
    }

    public final boolean receive()
        throws EElOAuth2RedirectReceiverError, EElSocketError
    {
        boolean result;
        byte[] Temp;
        int Size;
        int Err;
        int Index;

        Temp = new byte[0];
        // Once the header is complete, receive returns true at once and never touches the socket
        // again.
        result = FDone;
        if (FDone)
            return result;
        if (!getActive())
            throw new EElOAuth2RedirectReceiverError("Redirect receiver is not active; call an Activate() method first");
        if (FSocket.getState() == 5)
        {
            // Timeouts of 0 keep every call non-blocking: with no pending connection the call
            // returns false and the caller must poll again.
            if (!FSocket.canAccept(0))
                return result;
            Err = FSocket.accept(0);
            if (Err != 0)
                throw new EElOAuth2RedirectReceiverError(SBStrUtils.format("Redirect receiver cannot accept incoming connection. Error: %d", new Object[] {Err}));
        }
        else
        if (FSocket.getState() != 4)
            return result;
        // Reads only what is already waiting; when no more data is pending the loop ends and false
        // is returned, so the caller polls again.
        while (FSocket.canReceive(0))
        {
            Size = 0;
            byte[][] StrHolderTemp = new byte[1][]; system.fpc_initialize_array_dynarr(StrHolderTemp,0); StrHolderTemp[0] = Temp;
            // Temp is sized to the free space after the tail, so one read never writes past
            // FBuffer; with a 10240-byte buffer and a tail of 10000, at most 240 bytes are taken.
            SBUtils.setLength(StrHolderTemp, (FBuffer != null ? FBuffer.length : 0) - FBufferTail);
            Temp = StrHolderTemp[0];
            byte[][] StrHolderSocketReceive1 = new byte[1][]; system.fpc_initialize_array_dynarr(StrHolderSocketReceive1,0);StrHolderSocketReceive1[0] = Temp;
            int[] StrHolderSocketReceive2 = {Size};
            Err = FSocket.receive(StrHolderSocketReceive1,Temp != null ? Temp.length : 0,StrHolderSocketReceive2);
        	Temp = StrHolderSocketReceive1[0]; Size = StrHolderSocketReceive2[0];
            if ((Err == 0) && (Size != 0))
                SBUtils.sbMove(Temp, 0, FBuffer, FBufferTail, Size);
            byte[][] StrHolder = new byte[1][]; system.fpc_initialize_array_dynarr(StrHolder,0); StrHolder[0] = Temp;
            SBUtils.releaseArray(StrHolder);
            Temp = StrHolder[0];
            if (Err != 0)
                throw new EElOAuth2RedirectReceiverError(SBStrUtils.format("Redirect receiver cannot receive data. Error: %d", new Object[] {Err}));
            // Zero bytes after canReceive reported data is treated as the peer closing before the
            // empty header line arrived.
            if (Size == 0)
                throw new EElOAuth2RedirectReceiverError("Incomplete HTTP header received");
            FBufferTail = FBufferTail + Size;
            // Size now holds the buffer length for the compaction test below.
            Size = FBuffer != null ? FBuffer.length : 0;
            do
            {
                // The search starts at the head, and Index is an absolute buffer position.
                Index = SBStrUtils.sbPos("\r\n", FBuffer, FBufferHead);
                if (Index >= 0)
                {
                    if (FBufferHead != Index)
                    {
                        FHeader.add(SBUtils.stringOfBytes(SBStrUtils.sbCopy(FBuffer, FBufferHead, Index - FBufferHead)));
                        // Moves the head to Index + 2, past the line and its CRLF; with head 0 and
                        // CRLF at 14, bytes 0 to 13 become a header line and the head moves to 16.
                        FBufferHead = Index - FBufferHead + 2 + FBufferHead;
                    }
                    else
                    {
                        // an empty line ends the HTTP header
                        sendResponse();
                        // The response goes out before deactivate closes the socket, and FDone is
                        // set before doComplete so the handler can already call
                        // getAuthorizationCode.
                        FDone = true;
                        deactivate();
                        doComplete();
                        return true;
                    }
                }
                else
                {
                    // With the head at 0, no CRLF and the buffer full, the line cannot fit and the
                    // read is refused.
                    if (FBufferHead == 0)
                    	if ((FBuffer != null ? FBuffer.length : 0) <= FBufferTail)
                            throw new EElOAuth2RedirectReceiverError(SBStrUtils.format("Too long HTTP header line received. Maximum allowed length is %d bytes", new Object[] {FBuffer != null ? FBuffer.length : 0}));
                    // move the unprocessed data to the start of the buffer
                    if ((3 * (Size >>> 2) < FBufferHead) || (Size <= FBufferTail))
                    {
                        // Runs once the head is past three quarters of the buffer or the tail
                        // reaches its end; for 10240 bytes that means a head above 7680.
                        SBUtils.sbMove(FBuffer, FBufferHead, FBuffer, 0, FBufferTail - FBufferHead);
                        FBufferTail = FBufferTail - FBufferHead;
                        FBufferHead = 0;
                        // The freed space after the moved data is zeroed, so old bytes there
                        // cannot form a CRLF in a later search.
                        SBUtils.zeroMemory(FBuffer, FBufferTail, Size - FBufferTail);
                    }
                }
            }
            while (!(Index < 0));
        }

        return result;
    }

    /**
     * Clears the result, frees the header list and clears the done flag; the socket and buffer are
     * left as they are.
     */
    public final void reset()
    {
        String[] StrHolder = new String[1]; system.fpc_initialize_array_unicodestring(StrHolder,0); StrHolder[0] = FAuthorizationCode;
        SBUtils.releaseString(StrHolder);
        FAuthorizationCode = StrHolder[0];

        Object[] ObjHolder = {FHeader};
        SBUtils.freeAndNil(ObjHolder);
        FHeader = (TElStringList)ObjHolder[0];
        FDone = false;
    }

    protected final void sendResponse()
        throws EElOAuth2RedirectReceiverError
    {
        String Text;
        byte[] Buffer;
        int Total;
        int Sent;
        int Err;

        Text = FResponsePage.getText();
        // The header carries Connection: close and a Content-Length taken from the character count
        // of the text.
        Buffer = SBUtils.bytesOfString(SBStrUtils.format("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: %d\r\n\r\n%s", new Object[] {Text == null ? 0 : Text.length(), Text}));
        	String[] StrHolder = new String[1]; system.fpc_initialize_array_unicodestring(StrHolder,0); StrHolder[0] = Text;
        	SBUtils.releaseString(StrHolder);
        	Text = StrHolder[0];
        
        Total = Buffer != null ? Buffer.length : 0;
        while (Total != 0)
        {
            Sent = 0;
            int[] StrHolder2Sent = {Sent};
            // Each call sends from offset length minus Total; for a 500-byte response with 300
            // bytes sent first, sending continues at offset 300 with 200 bytes left.
            Err = FSocket.send(Buffer,(Buffer != null ? Buffer.length : 0) - Total,Total,StrHolder2Sent);
            Sent = StrHolder2Sent[0];
            if (Err != 0)
                throw new EElOAuth2RedirectReceiverError(SBStrUtils.format("Redirect receiver cannot sent the response page. Error: %d", new Object[] {Err}));
            Total = Total - Sent;
        }
        FSocket.close(false);
        byte[][] StrHolderBuffer = new byte[1][]; system.fpc_initialize_array_dynarr(StrHolderBuffer,0); StrHolderBuffer[0] = Buffer;
        SBUtils.releaseArray(StrHolderBuffer);
        Buffer = StrHolderBuffer[0];
    }

    public final void setResponsePage(TElStringList Value)
    {
        // Copies the caller's lines into the receiver's own list, leaving the argument with the
        // caller.
        FResponsePage.assign(Value);
    }

    public int getBufferSize()
    {
        return FBufferSize;
    }

    public boolean getDone()
    {
        return FDone;
    }

    public TNotifyEvent getOnComplete()
    {
        // Returns a copy, so altering it does not change the stored handler; use setOnComplete for
        // that.
        TNotifyEvent result = new TNotifyEvent();
        FOnComplete.fpcDeepCopy(result);
        return result;
    }

    public TElStringList getReceivedHeaders()
    {
        // Returns the live list, which reset frees and which is null before the first successful
        // activate.
        return FHeader;
    }

    public TElStringList getResponsePage()
    {
        return FResponsePage;
    }

    public boolean getUseIPv6()
    {
        return FUseIPv6;
    }

    public void setBufferSize(int value)
    {
        FBufferSize = value;
    }

    public void setOnComplete(TNotifyEvent value)
    {
        value.fpcDeepCopy(FOnComplete);
    }

    public void setUseIPv6(boolean value)
    {
        FUseIPv6 = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


}
