/*
 * Performs port knocking: a rule string of comma-separated "port" or "port:protocol" entries is
 * parsed into a before-connect or after-disconnect list, and knock walks the chosen list in order,
 * making a TCP connection attempt or sending a one-byte UDP datagram to each port. One internal
 * TElSocket does the network work. knock copies the SOCKS, web-tunnel, binding and address
 * settings into it before the loop, and copies the proxy result and tunnel response back after
 * each entry. DNS events raised by that socket pass through handler methods to the user-assigned
 * event fields, and socket errors are rethrown as EElPortKnockError.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPortKnock extends TObject 
{
	
	/**
	 * Raw rule text as last assigned; its parsed form lives in FBeforeList.
	 */
	protected String FBeforeConnectRules;
	
	/**
	 * Raw rule text as last assigned; its parsed form lives in FAfterList.
	 */
	protected String FAfterDisconnectRules;
	
	/**
	 * Fixed target host; when null or empty, knock uses the address passed to it instead.
	 */
	protected String FAddress;
	
	/**
	 * User handlers, read at event time by the handleDNS methods that the constructor wires to the
	 * socket, so replacing them takes effect on the next event.
	 */
	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
	
	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
	
	protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
	
	/**
	 * Entries knocked when KnockToClose is false; they belong to this object and are freed by
	 * clearPorts.
	 */
	protected ArrayList/*<TElPortKnockEntry>*/ FBeforeList = new ArrayList();
	
	protected ArrayList/*<TElPortKnockEntry>*/ FAfterList = new ArrayList();
	
	/**
	 * One socket reused for every entry, with port and socket type reset per entry.
	 */
	protected TElSocket FSocket = new TElSocket();
	
	protected boolean FUseSocks = false;
	
	protected String FSocksServer;
	
	protected int FSocksPort = 1080;
	
	protected int FSocksAuthentication;
	protected String FSocksUserCode = "";
	
	protected String FSocksPassword = "";
	
	protected boolean FSocksResolveAddress;
	protected int FSocksVersion = 1;
	
	protected boolean FSocksUseIPv6;
	protected boolean FUseWebTunneling;
	protected String FWebTunnelAddress;
	protected int FWebTunnelPort = 3128;
	protected int FWebTunnelAuthentication;
	protected String FWebTunnelUserId;
	
	protected String FWebTunnelPassword;
	
	/**
	 * Proxy result of the entry most recently attempted; reset to 0 before each entry.
	 */
	protected int FProxyResult = 0;
	
	/**
	 * Like the response headers, this is overwritten after each entry, so after knock it holds the
	 * last entry's response.
	 */
	protected String FWebTunnelResponseBody = "";
	
	protected TElClientSocketBinding FSocketBinding;
	
	protected TElStringList FWebTunnelRequestHeaders;
	
	protected TElStringList FWebTunnelResponseHeaders;
	
	
  /**
   * Binds the socket's DNS events to this object's handler methods by name and parameter types;
   * the Class arrays must match those signatures exactly, with "[Z" naming boolean[] for out
   * flags, and Class.forName can throw ClassNotFoundException.
   */
  public  TElPortKnock() throws ClassNotFoundException
  {
	FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded", new Class[]{TObject.class,String.class,Short.TYPE,Byte.TYPE,Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"),Class.forName("[Z")}));
	FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate", new Class[]{TObject.class,TElDNSPublicKeyRecord.class,Class.forName("[Z")}));
	FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this, "handleDNSResolve", new Class[]{TObject.class,String.class,TElDNSResourceRecordSet.class,Integer.TYPE,Byte.TYPE}));
	  
	FSocketBinding = new TElClientSocketBinding();
	FWebTunnelRequestHeaders = new TElStringList();
	FWebTunnelResponseHeaders = new TElStringList();
	  
  }
  
  /**
   * Entries are freed before their lists. Each field goes through a one-element array so that
   * whatever freeAndNil leaves in the slot is written back into the field; the base class is
   * destroyed last.
   */
  public void Destroy()
  {
    clearPorts(true);
    clearPorts(false);
    
    Object[] Ref = {FBeforeList};
    SBUtils.freeAndNil(Ref);
    FBeforeList = (ArrayList) Ref[0];
    Ref = new Object[]{FAfterList};
    SBUtils.freeAndNil(Ref);
    FAfterList = (ArrayList) Ref[0];
    Ref = new Object[]{FSocket};
    SBUtils.freeAndNil(Ref);
    FSocket = (TElSocket) Ref[0];
    Ref = new Object[]{FWebTunnelRequestHeaders};
    SBUtils.freeAndNil(Ref);
    FWebTunnelRequestHeaders = (TElStringList) Ref[0];
    Ref = new Object[]{FWebTunnelResponseHeaders};
    SBUtils.freeAndNil(Ref);
    FWebTunnelResponseHeaders = (TElStringList) Ref[0];
    Ref = new Object[]{FSocketBinding};
    SBUtils.freeAndNil(Ref);
    FSocketBinding = (TElClientSocketBinding) Ref[0];
    super.Destroy();
  }

  /**
   * KnockToClose picks the after list, otherwise the before list. An empty list returns after only
   * configuring the socket. The first EElSocketError stops the loop and is rethrown with its
   * message and error code; other exceptions pass through unchanged.
   */
  public final void knock(String ConnectionAddress, boolean KnockToClose)  throws EElDNSSECError, EElPortKnockError, EElPunycodeError
  {
    byte[] Buf = new byte[0];
    int Sent = 0;
    String CurrentAddress;
    ArrayList/*<TElPortKnockEntry>*/ List;
    EObnoRixError Error = null;
    
    if (!KnockToClose)
    	List = FBeforeList;
    else
    	List = FAfterList;
  
    if ((FAddress == null ? 0 : FAddress.length()) == 0)
    	CurrentAddress = ConnectionAddress;
    else
    	CurrentAddress = FAddress;
    
    // pass the parameters to the internal socket
    FSocket.setUseSocks(getUseSocks());
    FSocket.setSocksAuthentication(getSocksAuthentication());
    FSocket.setSocksPassword(getSocksPassword());
    FSocket.setSocksUserCode(getSocksUserCode());
    FSocket.setSocksPort(getSocksPort());
    FSocket.setSocksResolveAddress(getSocksResolveAddress());
    FSocket.setSocksServer(getSocksServer());
    FSocket.setSocksPort(getSocksPort());
    FSocket.setSocksVersion(getSocksVersion());
    FSocket.setSocksUseIPv6(FSocksUseIPv6);
    FSocket.setUseWebTunneling(getUseWebTunneling());
    FSocket.setWebTunnelAddress(getWebTunnelAddress());
    FSocket.setWebTunnelPort(getWebTunnelPort());
    FSocket.setWebTunnelAuthentication(getWebTunnelAuthentication());
    FSocket.setWebTunnelUserId(getWebTunnelUserId());
    FSocket.setWebTunnelPassword(getWebTunnelPassword());
    // Copies header contents into the socket's own list instead of sharing this list.
    FSocket.getWebTunnelRequestHeaders().assign(this.getWebTunnelRequestHeaders());
    FSocket.setOutgoingLocalBinding(this.getSocketBinding());
    FSocket.setAddress(CurrentAddress);
    
    try
    {
      
      for (int i = 0; i < List.getCount(); i++)
      {
        TElPortKnockEntry Entry = (TElPortKnockEntry) List.getItem(i);
        // Cleared first so a failed entry does not report the previous entry's proxy result.
        FProxyResult = 0;
        FSocket.setPort(Entry.Port);
        FSocket.setSocketType(Entry.Protocol);
        
        try
        {
          
			// protocol 1 is UDP: send a single datagram; otherwise knock with a connection attempt
			if (Entry.Protocol != 1)
			{
			  // The TCP knock is the connection attempt itself: the socket is shut down and closed
			  // as soon as startAsyncConnect returns, and no data is sent.
			  FSocket.startAsyncConnect();
			  FSocket.shutdownSocket(TElShutdownDirection.sdSendAndReceive);				  
			  FSocket.close(true);				  
			}
			else
			{
			  // The UDP knock binds locally, sends one datagram with a one-byte buffer to the
			  // entry's port, then closes.
			  FSocket.bind(true);
			  byte[][] BufRef = {Buf};
			  SBUtils.setLength(BufRef, 1);
			  Buf = BufRef[0];
			  int[] SentRef = {Sent};
			  FSocket.sendTo(Buf, 0, Buf.length, SentRef, CurrentAddress, (short)Entry.Port);
			  Sent = SentRef[0];
			  FSocket.close(true);
			}
          
        }
        finally
        {
          // Runs in finally so the proxy result and tunnel response are captured even when the
          // entry fails.
          FProxyResult = FSocket.getProxyResult();
          FWebTunnelResponseHeaders.assign(FSocket.getWebTunnelResponseHeaders());
          FWebTunnelResponseBody = FSocket.getWebTunnelResponseBody();
        }
      }
    }
    catch(EElSocketError __exception__)
    {
      Error = __exception__;     
    }
    
    if (Error != null)
    	throw new EElPortKnockError(Error.getMessage(), Error.getErrorCode()); 
    

  }

  /**
   * Clears the target list first, so a parse error leaves only the entries added before the bad
   * one. Example: "7000, 8000:UDP" gives 7000 with protocol 0 (TCP) and 8000 with protocol 1. For
   * "8000:UDP" the colon sits at position 5, so the port text is characters 1 to 4 and the
   * protocol text starts at 6. Port 0 entries are dropped by addPort.
   */
  protected final void parseRuleString(String value, boolean After)  throws EElPortKnockError
  {
    int Port;
    int J;
    int SCPos;
    String[] EntryStrings = new String[0];
    String EntryStr;
    String PortStr;
    String ProtoStr;
    int Protocol;
    
    clearPorts(After);
    EntryStrings = SBStrUtils.stringSplit(value, ',');
    
    for (int i = 0; i < (EntryStrings != null ? EntryStrings.length : 0); i++)
    {
      EntryStr = SBStrUtils.stringTrim(EntryStrings[i]);
      SCPos = SBStrUtils.stringIndexOf(EntryStr, ':');
      if (SCPos >= 1)
      {
        PortStr = SBStrUtils.stringSubstring(EntryStr, 1, SCPos - 1);
        
        {
          int[] __0 = new int[1];
          // J is nonzero when the text is not a valid whole integer.
          Port = system.fpc_val_sint_unicodestr(4, PortStr,__0);
          J = __0[0];
        }
        // Lowercased, so protocol names match in any case; computed before J is checked, but the
        // port error is still raised first.
        ProtoStr = SBStrUtils.lowerCase(SBStrUtils.stringSubstring(EntryStr, SCPos+1, (EntryStr == null ? 0 : EntryStr.length())-SCPos));
        if (J != 0)
        	throw new EElPortKnockError("Error occured when trying to parse the knock rule");
        
        // 1 = UDP, 0 = TCP
        if (system.fpc_unicodestr_compare_equal(ProtoStr, "udp") == 0)
        	Protocol = 1;
        else
         	if (system.fpc_unicodestr_compare_equal(ProtoStr, "tcp") == 0)
          	Protocol = 0;
          else
            throw new EElPortKnockError("Error occured when trying to parse the knock rule");
        
        addPort(Port, Protocol, After);
      }
      else
      {
        {
          int[] __0 = new int[1];
          Port = system.fpc_val_sint_unicodestr(4, EntryStr,__0);
          J = __0[0];
        }
        if (J != 0)
        	throw new EElPortKnockError("Error occured when trying to parse the knock rule");
          
        // An entry without a colon defaults to TCP.
        addPort(Port, 0, After);
      }
    }
  }
  
  public final void setBeforeConnectRules(String value)  throws EElPortKnockError
  {
    // The raw text is stored even if parsing then throws.
    this.FBeforeConnectRules = value;
    parseRuleString(value, false);
  }
  
  public final void setAfterDisconnectRules(String value)  throws EElPortKnockError
  {
    this.FAfterDisconnectRules = value;
    parseRuleString(value, true);
  }
  
  
  
  /**
   * Duplicate ports are kept and knocked once per occurrence.
   */
  protected final void addPort(int Port, int Protocol, boolean AddToCloseList)
  {
    ArrayList List;
    TElPortKnockEntry Entry;
    
    if (Port == 0) 
    	return;
    
    if (!AddToCloseList) 
    	List = FBeforeList; 
    else List = FAfterList;
    
    Entry = new TElPortKnockEntry();
    Entry.Port = Port;
    Entry.Protocol = Protocol;
    List.add_2(Entry);
  }
  
  protected final void clearPorts(boolean KnockToClose)
  {
    ArrayList List;
    
    if (!KnockToClose) 
    	List = FBeforeList; 
    else 
    	List = FAfterList;
    
    // Each slot is nulled before its entry is freed; clear then empties the list.
    for (int i = 0; i < List.getCount(); i++)
    {
      TElPortKnockEntry Entry = (TElPortKnockEntry) List.getItem(i);
      List.setItem(i, null);
      Object[] Ref = {Entry};
      SBUtils.freeAndNil(Ref);
    }
    List.clear();
    
  }
  
  /**
   * Returns the socket's own settings object, whereas setDNS copies values into it.
   */
  public final TElDNSSettings getDNS() {
    return FSocket.getDNS();
  }

  public final void setDNS(TElDNSSettings AValue) {
    FSocket.getDNS().assign(AValue);
  }

  /**
   * Forwards to the user handler with this object as sender. Key and ReleaseKey are one-element
   * out arrays: their values pass through locals and are written back afterwards. With no handler,
   * both stay as they were. The masking keeps the bits, for example tag -1 becomes 65535 and casts
   * back to -1.
   */
  protected final void handleDNSKeyNeeded(TObject Sender, String Owner, short tag, byte algorithmByte, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey)  {
    if (FOnDNSKeyNeeded.method.code != null)
    {
      {
        TElDNSPublicKeyRecord[] Out1 = {Key[0]};
        boolean[] Out2 = {ReleaseKey[0]};
        int KeyTag = 0; // convert from signed
        short Algorithm = 0; // convert from signed
        KeyTag = ((short)tag & 0xFFFF) & 0xFFFF;
        Algorithm = (short)(((short)algorithmByte & 0xFF) & 0xFF);
        FOnDNSKeyNeeded.invoke(this, Owner, (short)KeyTag, (byte)Algorithm, Out1, Out2);
        Key[0] = Out1[0];
        ReleaseKey[0] = Out2[0];
      }
    }
    
  }

  protected final void handleDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, boolean[] Valid)  throws EElPortKnockError
  {
    // With no validation handler assigned, validation throws instead of leaving Valid as it is.
    if (FOnDNSKeyValidate.method.code == null)
    	throw new EElPortKnockError("DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.", 42832);
    {
      boolean[] Out1 = {Valid[0]};
      FOnDNSKeyValidate.invoke(this, Key, Out1);
      Valid[0] = Out1[0];
    }
  }

  /**
   * The masking and cast keep the byte's bits; the event goes out only when a handler is assigned.
   */
  protected final void handleDNSResolve(TObject Sender, String HostName, TElDNSResourceRecordSet Response, int aResult, byte securityByte)  {
    short SecurityStatus = 0; // convert from signed
    SecurityStatus = (short)(((short)securityByte & 0xFF) & 0xFF);
    if (FOnDNSResolve.method.code != null)
    	FOnDNSResolve.invoke(this, HostName, Response, aResult, (byte)SecurityStatus);
  }

  public final boolean getUseIPv6() {
    return FSocket.getUseIPv6();
  }

  public final boolean getUsingIPv6() {
    return FSocket.getUsingIPv6();
  }

  
  public final void setUseIPv6(boolean Value) {
    FSocket.setUseIPv6(Value);
  }

  /**
   * SOCKS and web tunneling exclude each other, and recursion stops because disabling does not
   * call back.
   */
  public final void setUseSocks(boolean Value) {
    FUseSocks = Value;
    if (Value)
    	setUseWebTunneling(false); 
  }

  public final void setUseWebTunneling(boolean Value) {
    FUseWebTunneling = Value;
    if (Value) setUseSocks(false);      
  }

  public final void setSocketBinding(TElClientSocketBinding Value) {
    // Copies into the existing binding object, which knock hands to the socket.
    FSocketBinding.assign(Value);
  }
  
  public  String getAddress() {
	return FAddress;
  }

  public  String getAfterDisconnectRules() {
	return FAfterDisconnectRules;
  }

  public  String getBeforeConnectRules() {
	return FBeforeConnectRules;
  }

  public  TElSocket getInternalSocket() {
	return FSocket;
  }

  public  TSBDNSKeyNeededEvent getOnDNSKeyNeeded() {
	// Returns a filled copy, not the stored event object.
	TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
	FOnDNSKeyNeeded.fpcDeepCopy(result);
	return result;
  }

  public  TSBDNSKeyValidateEvent getOnDNSKeyValidate() {
	TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
	FOnDNSKeyValidate.fpcDeepCopy(result);
	return result;
  }

  public  TSBDNSResolveEvent getOnDNSResolve() {
	TSBDNSResolveEvent result = new TSBDNSResolveEvent();
	FOnDNSResolve.fpcDeepCopy(result);
	return result;
  }

  public  int getProxyResult() {
	return FProxyResult;
  }

  public  TElClientSocketBinding getSocketBinding() {
	return FSocketBinding;
  }

  public  int getSocksAuthentication() {
	return FSocksAuthentication;
  }

  public  String getSocksPassword() {
	return FSocksPassword;
  }

  public  int getSocksPort() {
	return FSocksPort;
  }

  public  boolean getSocksResolveAddress() {
	return FSocksResolveAddress;
  }

  public  String getSocksServer() {
	return FSocksServer;
  }

  public  boolean getSocksUseIPv6() {
	return FSocksUseIPv6;
  }

  public  String getSocksUserCode() {
	return FSocksUserCode;
  }

  public  int getSocksVersion() {
	return FSocksVersion;
  }

  public  boolean getUseSocks() {
	return FUseSocks;
  }

  public  boolean getUseWebTunneling() {
	return FUseWebTunneling;
  }

  public  String getWebTunnelAddress() {
	return FWebTunnelAddress;
  }

  public  int getWebTunnelAuthentication() {
	return FWebTunnelAuthentication;
  }

  public  String getWebTunnelPassword() {
	return FWebTunnelPassword;
  }

  public  int getWebTunnelPort() {
	return FWebTunnelPort;
  }

  public  TElStringList getWebTunnelRequestHeaders() {
	return FWebTunnelRequestHeaders;
  }

  public  String getWebTunnelResponseBody() {
	return FWebTunnelResponseBody;
  }

  public  TElStringList getWebTunnelResponseHeaders() {
	return FWebTunnelResponseHeaders;
  }

  public  String getWebTunnelUserId() {
	return FWebTunnelUserId;
  }

  public  void setAddress(String newValue) {
	this.FAddress = newValue;
  }

  public  void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent newValue) {
	// Copies into the existing field object instead of replacing it.
	newValue.fpcDeepCopy(this.FOnDNSKeyNeeded);
  }

  public  void setOnDNSKeyValidate(TSBDNSKeyValidateEvent newValue) {
	newValue.fpcDeepCopy(this.FOnDNSKeyValidate);
  }

  public  void setOnDNSResolve(TSBDNSResolveEvent newValue) {
	newValue.fpcDeepCopy(this.FOnDNSResolve);
  }

  public  void setSocksAuthentication(int newValue) {
	this.FSocksAuthentication = newValue;
  }

  public  void setSocksPassword(String newValue) {
	this.FSocksPassword = newValue;
  }

  public  void setSocksPort(int newValue) {
	this.FSocksPort = newValue;
  }

  public  void setSocksResolveAddress(boolean newValue) {
	this.FSocksResolveAddress = newValue;
  }

  public  void setSocksServer(String newValue) {
	this.FSocksServer = newValue;
  }

  public  void setSocksUseIPv6(boolean newValue) {
	this.FSocksUseIPv6 = newValue;
  }

  public  void setSocksUserCode(String newValue) {
	this.FSocksUserCode = newValue;
  }

  public  void setSocksVersion(int newValue) {
	this.FSocksVersion = newValue;
  }

  public  void setWebTunnelAddress(String newValue) {
	this.FWebTunnelAddress = newValue;
  }

  public  void setWebTunnelAuthentication(int newValue) {
	this.FWebTunnelAuthentication = newValue;
  }

  public  void setWebTunnelPassword(String newValue) {
		this.FWebTunnelPassword = newValue;
  }

  public  void setWebTunnelPort(int newValue) {
		this.FWebTunnelPort = newValue;
  }

  public  void setWebTunnelUserId(String newValue) {
		this.FWebTunnelUserId = newValue;
  }

  static {
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
