/*
 * Holds the DNS options for host name resolution and turns a host name into an address through
 * resolveHostName. When Enabled is false, that method hands the name to SBSocket.resolveHostName.
 * When Enabled is true, it first accepts a numeric address literal directly. Otherwise it builds a
 * resolver from these settings, queries for an IPv6 record if asked, and falls back to an IPv4
 * query. Each lookup result goes to the OnResolve event and is then checked against UseSecurity
 * and AllowStatuses by SBSocket.checkLookupResult. handleKeyNeeded and handleKeyValidate ignore
 * their Sender and forward to the overridable do methods, which raise the key events.
 */
package ObnoRix.Base;

import java.net.InetAddress;

import org.freepascal.rtl.TObject;

public class TElDNSSettings extends TObject 
{

    /**
     * Event holders; the do methods test method.code before invoking, so an unassigned event does
     * nothing and leaves the caller's out arguments untouched.
     */
    public TSBDNSKeyNeededEvent FOnKeyNeeded = new TSBDNSKeyNeededEvent();
    public TSBDNSKeyValidateEvent FOnKeyValidate = new TSBDNSKeyValidateEvent();
    public TSBDNSResolveEvent FOnResolve = new TSBDNSResolveEvent();

    /**
     * Passed as a byte to SBSocket.checkLookupResult together with UseSecurity to decide whether a
     * lookup result is accepted; the constructor sets it to 11.
     */
    public byte FAllowStatuses; // property AllowStatuses
    public boolean FEnabled; // property Enabled
    /**
     * Port and both timeouts are Java shorts, so values above 32767 cannot be passed as positive
     * numbers.
     */
    public short FPort; // property Port
    /**
     * Owned by this object: created in the constructor and released in Destroy; assign and
     * setServers copy entries into it instead of replacing it, so the list returned by getServers
     * stays the same instance.
     */
    public TElStringList FServers; // property Servers
    public short FQueryTimeout; // property QueryTimeout
    public short FTotalTimeout; // property TotalTimeout
    public boolean FUseIPv6; // property UseIPv6
    public boolean FUseSecurity; // property UseSecurity

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Copies every setting value but none of the three event handlers, which keep whatever this
     * object already had.
     */
    public void assign(TElDNSSettings Source)
    {
        FAllowStatuses = Source.FAllowStatuses;
        FEnabled = Source.FEnabled;
        FPort = Source.FPort;
        FServers.assign(Source.FServers);
        FQueryTimeout = Source.FQueryTimeout;
        FTotalTimeout = Source.FTotalTimeout;
        FUseIPv6 = Source.FUseIPv6;
        FUseSecurity = Source.FUseSecurity;
    }

    @Override
    public void Destroy()
    {
        // freeAndNil receives a one-element box so it can clear the reference; reading the box
        // back leaves FServers null after Destroy.
        Object[] FServersRef = {FServers};
        SBUtils.freeAndNil(FServersRef);
        FServers = (TElStringList)FServersRef[0];
        super.Destroy();
    }

    /**
     * Key and ReleaseKey are one-element arrays used as out parameters that the handler may fill.
     */
    protected void doKeyNeeded(String Owner, short KeyTag, byte Algorithm, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey)
    {
        if (((TSBDNSKeyNeededEvent)FOnKeyNeeded).method.code != null)
            ((TSBDNSKeyNeededEvent)FOnKeyNeeded).invoke(this, Owner, KeyTag, Algorithm, Key, ReleaseKey);
    }

    protected void doKeyValidate(TElDNSPublicKeyRecord Key, boolean[] Valid)
    {
        if (((TSBDNSKeyValidateEvent)FOnKeyValidate).method.code != null)
            ((TSBDNSKeyValidateEvent)FOnKeyValidate).invoke(this, Key, Valid);
    }

    protected void doResolve(String HostName, TElDNSResourceRecordSet Response, int ResolveResult, byte SecurityStatus)
    {
        if (((TSBDNSResolveEvent)FOnResolve).method.code != null)
            ((TSBDNSResolveEvent)FOnResolve).invoke(this, HostName, Response, ResolveResult, SecurityStatus);
    }

    /**
     * Sender is not used; only the key details are forwarded.
     */
    public final void handleKeyNeeded(TObject Sender, String Owner, short KeyTag, byte Algorithm,
        TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey)
    {
        doKeyNeeded(Owner, KeyTag, Algorithm, Key, ReleaseKey);
    }

    public final void handleKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, boolean[] Valid)
    {
        doKeyValidate(Key, Valid);
    }

    public final InetAddress resolveHostName(String HostName, boolean UseIPv6) throws EElDNSSECError, EElPunycodeError, EElSocketError
    {
        try
        {
            if (FEnabled)
            {
                if (isAddressLiteral(HostName))
                {
                    try
                    {
                        InetAddress result = InetAddress.getByName(HostName);

                        // An IPv6 literal is only accepted when the caller asked for IPv6.
                        if (!(SBSocket.isIPv6Address(result)) || UseIPv6)
                            return result;
                    }
                    catch (Throwable e)
                    {
                        /*do nothing, unsuccessful try determined*/;
                    }
                }

                InetAddress r = null;
                TElDNSResolver Resolver = null;
                try 
                {
                    // The resolver is configured from these settings and is released in the outer
                    // finally even if a lookup throws.
                    Resolver = SBSocket.createResolver(this);
                    TElDNSResourceRecordSet Response = new TElDNSResourceRecordSet();
                    try 
                    {
                        boolean Success = false;
                        // The lookup reports its security status through this one-element box;
                        // masking with 0xff gives the unsigned value 0..255 before it is narrowed
                        // back to a byte.
                        byte [] SecurityStatusRef = new byte[1];
                        int ResolveResult;
                        short SecurityStatus = 0;
                        if (UseIPv6)
                        {
                            ResolveResult = Resolver.lookup(HostName, TSBDNSResourceType.dnsIPv6Address, Response,
                                SecurityStatusRef);
                            SecurityStatus = (short)(SecurityStatusRef[0] & 0xff);


                            // The handler is told of every raw result before checkLookupResult
                            // runs, including results that are then rejected.
                            doResolve(HostName, Response, ResolveResult, (byte)SecurityStatus);

                            Success = SBSocket.checkLookupResult(FUseSecurity, (byte)FAllowStatuses, ResolveResult,
                                (byte)SecurityStatus);

                            if (Success)
                            {
                                try
                                {
                                    // The first record is cast to an IPv6 address record; a failed
                                    // cast, a missing item or an unparsable address all land in
                                    // the catch and switch to the IPv4 query.
                                    r = InetAddress.getByName(((TElDNSIPv6AddressRecord)Response.getItem(0)).getAddress());
                                }
                                catch (Throwable e)
                                {
                                    /* unable to resolve, fall back to IPv4 */
                                    Success = false;
                                }
                            }
                        }

                        // Reached when IPv6 was not requested or when the IPv6 result was rejected
                        // or could not be parsed.
                        if (!Success)
                        {
                            // A fresh box, so the IPv4 status cannot carry over from the IPv6
                            // query.
                            SecurityStatusRef = new byte[1];
                            ResolveResult = Resolver.lookup(HostName, TSBDNSResourceType.dnsIPv4Address, Response,
                                SecurityStatusRef);
                            SecurityStatus = (short)(SecurityStatusRef[0] & 0xff);

                            doResolve(HostName, Response, ResolveResult, (byte)SecurityStatus);

                            Success = SBSocket.checkLookupResult(FUseSecurity, (byte)FAllowStatuses, ResolveResult,
                                (byte)SecurityStatus);

                            if (Success)
                            {
                                r = null;
                                try
                                {
                                    r = InetAddress.getByName(((TElDNSIPv4AddressRecord)Response.getItem(0)).getAddress());
                                }
                                catch (Throwable e)
                                {
                                    /*do nothing*/
                                }

                            }
                        }
                    }
                    finally
                    {
                        Object[] ResponseRef = {Response};
                        SBUtils.freeAndNil(ResponseRef);
                        Response = (TElDNSResourceRecordSet)ResponseRef[0];
                    }
                }
                finally
                {
                    Object[] ResolverRef = {Resolver};
                    SBUtils.freeAndNil(ResolverRef);
                    Resolver = (TElDNSResolver)ResolverRef[0];
                }
                // Null when the last lookup was rejected by checkLookupResult or its first record
                // could not be turned into an address.
                return r;
            }
            else
                return SBSocket.resolveHostName(HostName, UseIPv6);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    public TElDNSSettings()
    {
        // Defaults: port 53, resolution handed to SBSocket until Enabled is set, and security
        // checking on.
        FAllowStatuses = 11;
        FEnabled = false;
        FPort = 53;
        FServers = new TElStringList();
        FQueryTimeout = 3000;
        FTotalTimeout = 15000;
        FUseIPv6 = false;
        FUseSecurity = true;
    }

    /**
     * Copies the entries of Value; the caller keeps ownership of the list it passed.
     */
    public final void setServers(TElStringList Value)
    {
        FServers.assign(Value);
    }

    static public void fpc_init_typed_consts_helper()
    {}


    public byte getAllowStatuses()
    {
        return FAllowStatuses;
    }
    public boolean getEnabled()
    {
        return FEnabled;
    }
    /**
     * The event getters return deep copies, and the setters deep-copy into the existing field, so
     * changing a returned holder never alters the stored handler.
     */
    protected TSBDNSKeyNeededEvent getOnKeyNeeded()
    {
        TSBDNSKeyNeededEvent tmp = new TSBDNSKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(tmp);
        return tmp;
    }
    protected TSBDNSKeyValidateEvent getOnKeyValidate()
    {
        TSBDNSKeyValidateEvent tmp = new TSBDNSKeyValidateEvent();
        FOnKeyValidate.fpcDeepCopy(tmp);
        return tmp;
    }
    protected TSBDNSResolveEvent getOnResolve()
    {
        TSBDNSResolveEvent tmp = new TSBDNSResolveEvent();
        FOnResolve.fpcDeepCopy(tmp);
        return tmp;
    }
    public short getPort()
    {
        return FPort;
    }
    public short getQueryTimeout()
    {
        return FQueryTimeout;
    }
    public TElStringList getServers()
    {
        return FServers;
    }
    public short getTotalTimeout()
    {
        return FTotalTimeout;
    }
    public boolean getUseIPv6()
    {
        return FUseIPv6;
    }
    public boolean getUseSecurity()
    {
        return FUseSecurity;
    }
    public void setAllowStatuses(byte value)
    {
        FAllowStatuses = (byte)value;
    }
    public void setEnabled(boolean value)
    {
        FEnabled = (boolean)value;
    }
    protected void setOnKeyNeeded(TSBDNSKeyNeededEvent value)
    {
        value.fpcDeepCopy(FOnKeyNeeded);
    }
    protected void setOnKeyValidate(TSBDNSKeyValidateEvent value)
    {
        value.fpcDeepCopy(FOnKeyValidate);
    }
    protected void setOnResolve(TSBDNSResolveEvent value)
    {
        value.fpcDeepCopy(FOnResolve);
    }
    public void setPort(short value)
    {
        FPort = (short)value;
    }
    public void setQueryTimeout(short value)
    {
        FQueryTimeout = (short)value;
    }
    public void setTotalTimeout(short value)
    {
        FTotalTimeout = (short)value;
    }
    public void setUseIPv6(boolean value)
    {
        FUseIPv6 = (boolean)value;
    }
    public void setUseSecurity(boolean value)
    {
        FUseSecurity = (boolean)value;
    }

    // Returns true if the host name is a numeric IPv4 or IPv6 address
    private static boolean isAddressLiteral(String HostName)
    {
        if (HostName == null || HostName.length() == 0)
            return false;
        if (HostName.indexOf(':') >= 0)
            return true;
        for (int i = 0; i < HostName.length(); i++)
        {
            char c = HostName.charAt(i);
            if ((c < '0' || c > '9') && c != '.')
                return false;
        }
        return true;
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is erased, so the throwable is thrown as it is; the declared return type only lets
        // callers write "throw rethrow(e)" so the compiler sees the path end.
        throw (T)thrown;
    }

}
