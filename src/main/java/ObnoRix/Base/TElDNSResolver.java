/*
 * Resolves DNS names by querying a list of servers through a TElDNSClient and, when security is
 * on, checks the replies against DNSSEC signatures, returning an integer code plus a status byte
 * in SecurityStatus[0]. lookup builds the client and the key cache that every query and
 * verification method here uses, and frees them when it returns. doLookup runs one query through
 * queryServers and queryServer, follows CNAME chains, copies matching records and then calls
 * verify, verifyNonExistenceOfName or verifyNonExistenceOfData. Verification calls doLookup again
 * to fetch signer keys and delegation signer records, so all nested calls share one time budget,
 * held in a one-element int array, and the key cache that verifyKeys fills. Events report each
 * prepared query, sent request, response and error, and let the application supply or approve
 * keys.
 */
package ObnoRix.Base;

import java.util.Collections;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Keeps the resolver settings between calls, while FCache and FClient exist only during a lookup
 * call; the query and verification methods below dereference both without checks, so they can only
 * run inside lookup.
 */
public class TElDNSResolver extends TObject {
	/**
	 * Public keys accepted during the current lookup; verifyRecords checks signatures against it
	 * before fetching keys, and verifyKeys and addKeysToCache add to it. Each lookup call creates
	 * and frees it, so nothing carries over between lookups.
	 */
	protected TElDNSCache FCache;

	/**
	 * Client used for every query of one lookup; queryServer points it at each server entry in
	 * turn and sets its timeout for each query.
	 */
	protected TElDNSClient FClient;
	/**
	 * Name whose name servers doDSWorkaround last placed in FTempServers; doLookup's routing test
	 * compares the queried name with it, ignoring case.
	 */
	protected String FTempOwner;

	/**
	 * The event holders are created once and never replaced: setters copy into them and getters
	 * copy out of them. Each do* method fires its event only when the holder's method code is set.
	 */
	protected TSBDNSResolverErrorEvent FOnError = new TSBDNSResolverErrorEvent();
	protected TSBDNSKeyNeededEvent FOnKeyNeeded = new TSBDNSKeyNeededEvent();
	protected TSBDNSKeyValidateEvent FOnKeyValidate = new TSBDNSKeyValidateEvent();
	protected TSBDNSResolverPrepareEvent FOnPrepare = new TSBDNSResolverPrepareEvent();
	protected TSBDNSResolverRequestEvent FOnRequest = new TSBDNSResolverRequestEvent();
	protected TSBDNSResolverResponseEvent FOnResponse = new TSBDNSResolverResponseEvent();

	/**
	 * Set only during verifyNonExistenceOfData's SOA check when the asked InfoType has ordinal 14;
	 * while it is set, verifyRecords, for InfoType ordinal 4 and a signer equal to Criteria,
	 * records 42781 instead of fetching the signer's keys.
	 */
	protected boolean FBypass = false;
	/**
	 * Port handed to the client for every server; held as a short, so ports above 32767 are stored
	 * as negative values.
	 */
	protected short FPort = (short) 53;
	/**
	 * Servers set by the caller, as "name=address" or bare "address" entries; when this list is
	 * empty, lookup asks SBDNSSEC for the system's name servers instead. Destroy frees it.
	 */
	protected TElStringList FServers = new TElStringList();
	/**
	 * Upper limit for one server query; queryServer uses the smaller of this and the time left.
	 * Measured in the units of SBUtils.getTickCount, like FTotalTimeout.
	 */
	protected short FQueryTimeout = (short) 5000;
	/**
	 * Time budget for a whole lookup, including every nested key and delegation signer query; once
	 * it is spent, the methods return 42755 or 42779. Read as unsigned, so values up to 65535 can
	 * be set.
	 */
	protected short FTotalTimeout = (short) 30000;

	/**
	 * Name servers of a shorter name gathered by doDSWorkaround; set only while that method runs,
	 * and doLookup then routes some queries to it.
	 */
	protected TElStringList FTempServers = null;
	/**
	 * When true, doLookup checks found records, CNAME links and replies without the asked data
	 * against signatures; when false, it returns records and codes with no checks and
	 * SecurityStatus stays 1.
	 */
	protected boolean FUseSecurity = true;
	protected boolean FUseIPv6 = false;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Copies the port, timeouts, IPv6 and security flags and the contents of the server list from
	 * Source; event handlers, FTempServers and FBypass keep their current values.
	 */
	public void assign(TElDNSResolver Source)
	{
		FPort = Source.FPort;
		FServers.assign(Source.FServers);
		FQueryTimeout = Source.FQueryTimeout;
		FTotalTimeout = Source.FTotalTimeout;
		FUseIPv6 = Source.getUseIPv6();
		FUseSecurity = Source.FUseSecurity;
	}

	/**
	 * Hooked to the client's OnSending event in lookup by its name string and parameter classes,
	 * so renaming it or changing its parameters breaks that hook; passes each outgoing request to
	 * OnRequest.
	 */
	protected final void clientSendingHandler(TObject Sender, TElDNSMessage Request)
	{
		doRequest(Request);
	}

	@Override
	public void Destroy()
	{
		// freeAndNil receives the reference in a one-element array and the field is then
		// reassigned from that slot; every object in this class is freed this way.
		Object[] __dummyvar0 = new Object[] {FServers};
		SBUtils.freeAndNil(__dummyvar0);
		FServers = (TElStringList) __dummyvar0[0];
		super.Destroy();
	}

	/**
	 * Retries a delegation signer lookup for Criteria by first asking for the NS records of the
	 * shorter name that extractLabels builds from one label fewer, then querying those name
	 * servers directly. verifyKeys calls it when the normal lookup returns 42753. A name with no
	 * labels gives 42752, and NS replies that yield no name servers give 42754.
	 */
	protected final int doDSWorkaround(TElStringList Servers, String Criteria, TElDNSResourceRecordSet Response, byte[] SecurityStatus, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		SecurityStatus[0] = 0;
		int I1 = SBDNSSECUtils.labelCount(Criteria);
		if (I1 != 0)
		{
			TElDNSMessage Msg = new TElDNSMessage();
			try
			{
				SecurityStatus[0] = 1;
				String S = SBDNSSECUtils.extractLabels(Criteria, I1 - 1);
				{
					TElDNSMessage[] forArray = new TElDNSMessage[] {Msg};
					fpcVarResult = queryServers(Servers, S, TSBDNSResourceType.dnsNameServer, forArray, TimeLeft);
					Msg = forArray[0];
					if (fpcVarResult != 0)
					{
						// Any failure except the time-out code is reported as 42754; for example,
						// a 42752 from the NS query becomes 42754.
						if (fpcVarResult != 42755)
							fpcVarResult = 42754;
						return fpcVarResult;
					}
				}

				// A nested call finds FTempServers already set, clears and refills it, and leaves
				// freeing it to the call that created it.
				boolean FreeTempServers;
				if (FTempServers != null)
					FreeTempServers = false;
				else FreeTempServers = true;

				try
				{
					if (FTempServers != null)
						FTempServers.clear();
					else FTempServers = new TElStringList();

					// Records which name the list in FTempServers belongs to, for the routing test
					// in doLookup.
					FTempOwner = S;
					// Name servers come from the NS reply's answer section, with addresses from
					// its additional section; the delegation signer lookup of the full Criteria
					// then runs while FTempServers is set.
					if (!extractNameServers(Msg.getAnswers(), Msg.getAdditionals(), FTempServers))
						fpcVarResult = 42754;
					else fpcVarResult = doLookup(Servers, Criteria, TSBDNSResourceType.dnsDelegationSigner, Response, SecurityStatus, TimeLeft);
				}
				finally
				{
					if (FreeTempServers)
					{
						Object[] __dummyvar1 = new Object[] {FTempServers};
						SBUtils.freeAndNil(__dummyvar1);
						FTempServers = (TElStringList) __dummyvar1[0];
					}

				}
			}
			finally
			{
				Object[] __dummyvar2 = new Object[] {Msg};
				SBUtils.freeAndNil(__dummyvar2);
				Msg = (TElDNSMessage) __dummyvar2[0];
			}
		}
		else fpcVarResult = 42752;

		return fpcVarResult;
	}

	/**
	 * Called by queryServer for every exception caught during a query, with code 0 for exceptions
	 * that are not library errors.
	 */
	protected void doError(int ErrorCode, String ErrorMessage)
	{
		if (FOnError.method.code != null)
			FOnError.invoke(this, ErrorCode, ErrorMessage);
	}

	/**
	 * Passes the signer name, the key tag as 16 bits and the algorithm as 8 bits; the handler
	 * returns a key in Key[0] and sets ReleaseKey[0] when verifyWithEvent should free that key
	 * after use.
	 */
	protected void doKeyNeeded(TElDNSSignatureRecord Signature, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey)
	{
		if (FOnKeyNeeded.method.code != null)
			FOnKeyNeeded.invoke(this, Signature.getSigner(), (short) (Signature.getKeyTag() & 0xFFFF), (byte) (Signature.getAlgorithm() & 0xFF), Key, ReleaseKey);
	}

	/**
	 * Returns the handler's verdict on a key that has signed its own key set. With no handler it
	 * throws EElDNSSECError with code 42832, and no caller between here and lookup catches it, so
	 * the lookup ends with that exception.
	 */
	protected boolean doKeyValidate(TElDNSPublicKeyRecord Key)
	{
		boolean fpcVarResult = false;
		if (FOnKeyValidate.method.code != null)
		{
			boolean[] KeyValid = new boolean[] { false };
			FOnKeyValidate.invoke(this, Key, KeyValid);
			fpcVarResult = KeyValid[0];
		}
		else throw rethrow(new EElDNSSECError("DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.", 42832));

		return fpcVarResult;
	}

	/**
	 * Fired before each server query with the parsed name and address, the client's port, and the
	 * name and type being queried.
	 */
	protected void doPrepare(String ServerName, String ServerAddress, short ServerPort, String Criteria, TSBDNSResourceType InfoType)
	{
		if (FOnPrepare.method.code != null)
			FOnPrepare.invoke(this, ServerName, ServerAddress, ServerPort, Criteria, InfoType);
	}

	protected void doRequest(TElDNSMessage Request)
	{
		if (FOnRequest.method.code != null)
			FOnRequest.invoke(this, Request);
	}

	protected void doResponse(TElDNSMessage Response)
	{
		if (FOnResponse.method.code != null)
			FOnResponse.invoke(this, Response);
	}

	/**
	 * Collects the hosts named by NS records owned by Criteria into FoundServers. Each host adds
	 * "host=address" for an IPv6 address record when IPv6 is on, and again for an IPv4 address
	 * record, or the bare host name when neither exists, so one host can add two entries. Returns
	 * true once any NS record is seen.
	 */
	protected final boolean extractNameServers(TElDNSResourceRecordSet Results, TElDNSResourceRecordSet Additionals, String Criteria, TElStringList FoundServers)
	{
		boolean fpcVarResult = false;
		if (Results != null)
		{
			// Without a separate additional section, addresses are looked up among the results
			// themselves.
			if (Additionals == null)
				Additionals = Results;

			int I = Results.find(Criteria, TSBDNSResourceType.dnsNameServer, 0);
			while (I >= 0)
			{
				boolean Added = false;
				fpcVarResult = true;
				String S = (((TElDNSNameServerRecord) (Results.getItem(I)))).getHostName();
				int J;
				if (FUseIPv6)
				{
					J = Additionals.find(S, TSBDNSResourceType.dnsIPv6Address, 0);
					if (J >= 0)
					{
						String[] forArray = new String[1];
						system.fpc_initialize_array_unicodestring(forArray, 0);
						forArray[0] = "";
						system.fpc_unicodestr_concat_multi(forArray, new String[] {S, "=", (((TElDNSIPv6AddressRecord) (Additionals.getItem(J)))).getAddress()});
						FoundServers.add(forArray[0]);
						Added = true;
					}

				}

				J = Additionals.find(S, TSBDNSResourceType.dnsIPv4Address, 0);
				if (J >= 0)
				{
					String[] forArray1 = new String[1];
					system.fpc_initialize_array_unicodestring(forArray1, 0);
					forArray1[0] = "";
					system.fpc_unicodestr_concat_multi(forArray1, new String[] {S, "=", (((TElDNSIPv4AddressRecord) (Additionals.getItem(J)))).getAddress()});
					FoundServers.add(forArray1[0]);
					Added = true;
				}

				// A bare host name later reaches the client as the address, because queryServer
				// treats an entry with no '=' as an address.
				if (!Added)
					FoundServers.add(S);

				I = Results.find(Criteria, TSBDNSResourceType.dnsNameServer, I + 1);
			}

			// The sort covers the whole list, entries held before this call included, in the order
			// NameServersComparer defines.
			if (FoundServers.getCount() > 0)
				Collections.sort(FoundServers, new NameServersComparer());

		}

		return fpcVarResult;
	}

	/**
	 * Same as the overload above, but takes NS records of any owner; doDSWorkaround uses it on the
	 * answers of its NS query.
	 */
	protected final boolean extractNameServers(TElDNSResourceRecordSet Results, TElDNSResourceRecordSet Additionals, TElStringList FoundServers)
	{
		boolean fpcVarResult = false;
		if (Results != null)
		{
			if (Additionals == null)
				Additionals = Results;

			int I = Results.findAny(TSBDNSResourceType.dnsNameServer, 0);
			while (I >= 0)
			{
				boolean Added = false;
				fpcVarResult = true;
				String S = (((TElDNSNameServerRecord) (Results.getItem(I)))).getHostName();
				int J;
				if (FUseIPv6)
				{
					J = Additionals.find(S, TSBDNSResourceType.dnsIPv6Address, 0);
					if (J >= 0)
					{
						String[] forArray = new String[1];
						system.fpc_initialize_array_unicodestring(forArray, 0);
						forArray[0] = "";
						system.fpc_unicodestr_concat_multi(forArray, new String[] {S, "=", (((TElDNSIPv6AddressRecord) (Additionals.getItem(J)))).getAddress()});
						FoundServers.add(forArray[0]);
						Added = true;
					}

				}

				J = Additionals.find(S, TSBDNSResourceType.dnsIPv4Address, 0);
				if (J >= 0)
				{
					String[] forArray1 = new String[1];
					system.fpc_initialize_array_unicodestring(forArray1, 0);
					forArray1[0] = "";
					system.fpc_unicodestr_concat_multi(forArray1, new String[] {S, "=", (((TElDNSIPv4AddressRecord) (Additionals.getItem(J)))).getAddress()});
					FoundServers.add(forArray1[0]);
					Added = true;
				}

				if (!Added)
					FoundServers.add(S);

				I = Results.findAny(TSBDNSResourceType.dnsNameServer, I + 1);
			}

			if (FoundServers.getCount() > 0)
				Collections.sort(FoundServers, new NameServersComparer());

		}

		return fpcVarResult;
	}

	/**
	 * Entry point: resolves Criteria for InfoType, adds matching records to FoundInfo, and returns
	 * 0 or an error code, with the security status in SecurityStatus[0]. FCache and FClient are
	 * rebuilt at the start and freed in the finally blocks, so they are released even when a
	 * nested call throws.
	 */
	public final int lookup(String Criteria, TSBDNSResourceType InfoType, TElDNSResourceRecordSet FoundInfo, byte[] SecurityStatus) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		SecurityStatus[0] = 0;
		SecurityStatus[0] = 1;
		FCache = new TElDNSCache();
		FClient = new TElDNSClient();
		try
		{
			FClient.setPort(FPort);
			FClient.setUseIPv6(FUseIPv6);
			FClient.setUseRecursion(true);
			FClient.setUseSecurity(FUseSecurity);
			// The handler is found by name string and parameter classes, which must match
			// clientSendingHandler exactly.
			FClient.setOnSending(new TSBDNSClientSendingEvent(this, "clientSendingHandler", new Class[]{org.freepascal.rtl.TObject.class, ObnoRix.Base.TElDNSMessage.class}));
			TElStringList Servers = new TElStringList();
			try
			{
				// Works on a copy, because queryServers reorders the list it is given; FServers
				// keeps the caller's order.
				if (FServers.getCount() != 0)
					Servers.assign(FServers);
				else SBDNSSEC.getSystemNameServers(Servers, FUseIPv6);

				{
					// One budget shared by every query and verification of this lookup, read
					// unsigned: the default 30000 gives 30000, and a stored -5536 gives 60000.
					int TimeLeft = FTotalTimeout & 0xFFFF;
					if (Servers.getCount() != 0)
					{
						byte[] err_status = new byte[1];
						// An empty server list ends at once with 42754, with no query sent.
						fpcVarResult = doLookup(Servers, Criteria, InfoType, FoundInfo, err_status, new int[] { TimeLeft });
						SecurityStatus[0] = err_status[0];
					}
					else fpcVarResult = 42754;

				}

			}
			finally
			{
				Object[] __dummyvar3 = new Object[] {Servers};
				SBUtils.freeAndNil(__dummyvar3);
				Servers = (TElStringList) __dummyvar3[0];
			}

		}
		finally
		{
			// Runs even after an exception, so the client and key cache built for this call are
			// freed before lookup returns or throws.
			FClient.deactivate();
			Object[] __dummyvar4 = new Object[] {FClient};
			SBUtils.freeAndNil(__dummyvar4);
			FClient = (TElDNSClient) __dummyvar4[0];
			FCache.clear();
			Object[] __dummyvar5 = new Object[] {FCache};
			SBUtils.freeAndNil(__dummyvar5);
			FCache = (TElDNSCache) __dummyvar5[0];
		}

		return fpcVarResult;
	}

	/**
	 * Asks the servers one at a time, always the head of the list, until one returns anything but
	 * 42754; Done counts attempts against the list size, so each server is tried at most once. A
	 * failing server moves to the end, and the list stays reordered for later queries of the same
	 * lookup. Example: with [a, b, c], a failing and b answering, the result is b's code and the
	 * list is left as [b, c, a]. An empty list returns 42754.
	 */
	protected final int queryServers(TElStringList Servers, String Criteria, TSBDNSResourceType InfoType, TElDNSMessage[] Response, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		fpcVarResult = 42754;
		int Done = 0;
		while (Servers.getCount() > Done)
		{
			int Status = queryServer(Servers.getString(0), Criteria, InfoType, Response, TimeLeft);
			Done++;

			if (Status != 42754)
			{
				fpcVarResult = Status;
				break;
			}
			else if (Servers.getCount() > 1)
			{
				// move the failed server to the end of the list
				Servers.add(Servers.getString(0));
				Servers.removeAt(0);
			}
		}

		return fpcVarResult;
	}

	/**
	 * Sends one query to one server entry and returns 0 or 42752 for an accepted reply, 42755 when
	 * no time is left, and 42754 for everything else, caught exceptions included, so queryServers
	 * moves on to the next server. The finally block takes the time spent from TimeLeft[0]
	 * whatever the outcome.
	 */
	protected final int queryServer(String Server, String Criteria, TSBDNSResourceType InfoType, TElDNSMessage[] Response, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		int StartTicks = (int) SBUtils.getTickCount();
		try
		{
			if (TimeLeft[0] > 0)
			{
				fpcVarResult = 42754;
				// server entries have the form "name=address" or just "address"
				int I1 = SBStrUtils.stringIndexOf(Server, '=');
				String ServerName;
				String ServerAddress;
				// When I1 is below 1, the whole entry is used as the address and the name is
				// empty.
				if (I1 >= 1)
				{
					ServerName = SBStrUtils.stringSubstring(Server, 1, I1 - 1);
					ServerAddress = SBStrUtils.stringSubstring(Server, I1 + 1);
				}
				else
				{
					ServerName = SBStrUtils.EmptyString;
					ServerAddress = Server;
				}

				FClient.setAddress(ServerAddress);
				// The timeout is the smaller of FQueryTimeout and the time left: with 5000 and
				// 3200 left the query gets 3200, so no single query can outrun the total budget.
				FClient.setTimeout((short) ((int) SBUtils.min((long) (FQueryTimeout & 0xFFFF), (long) TimeLeft[0]) & 0xFFFF));

				doPrepare(ServerName, ServerAddress, FClient.getPort(), Criteria, InfoType);
				try
				{
					FClient.lookup(Criteria, InfoType, Response);
					doResponse(Response[0]);
					// Only an untruncated reply that offers recursion or is authoritative is
					// accepted; response code ordinal 4 then gives 42752 and ordinal 1 gives 0,
					// while any other code or a rejected reply keeps 42754.
					if (!Response[0].getTruncated() && (Response[0].getRecursionAvailable() || Response[0].getAuthoritative()))
					{
						if (Response[0].getResponseCode().fpcOrdinal() == 4)
							fpcVarResult = 42752;
						else if (Response[0].getResponseCode().fpcOrdinal() == 1)
							fpcVarResult = 0;
					}

				}
				catch (EObnoRixError E)
				{
					// Library errors are reported through OnError and swallowed, except code
					// 42832, which is passed on to the caller.
					doError(E.getErrorCode(), E.getMessage());
					if (E.getErrorCode() == 42832)
						throw E;

				}
				catch (Exception E)
				{
					// Other exceptions are reported with code 0 and also leave 42754.
					doError(0, E.getMessage());
				}

			}
			else fpcVarResult = 42755;

		}
		finally
		{
			TimeLeft[0] -= SBUtils.tickDiff(StartTicks, (int) SBUtils.getTickCount());
		}

		return fpcVarResult;
	}

	/**
	 * Follows CNAME records from Criteria until a name has none, or until more links were followed
	 * than RRset holds records, and leaves that last name in Criteria. Returns 42778 when no CNAME
	 * was found, and 42779 at once when verification runs
	 * out of time. Otherwise it returns the worst status of the links.
	 */
	protected final int followCanonicalNames(TElStringList Servers, TElDNSResourceRecordSet RRset, String[] Criteria, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		// The first verified link sets the result outright, and later links change it as the
		// switch shows: 42782 is never replaced, 42780 replaces anything else, and 42781 replaces
		// only 0. Example: links giving 0, 42781 and 42780 make the result 0, then 42781, then
		// 42780.
		int fpcVarResult = 0;
		fpcVarResult = 42778;
		int Links = 0;
		while (true)
		{
			int I1 = RRset.find(Criteria[0], TSBDNSResourceType.dnsCanonicalName, 0);
			// Links is checked against the size of RRset, which ends a CNAME loop: with three
			// records and two names pointing at each other, at most three links are followed.
			if ((I1 >= 0) && (Links++ < RRset.getCount()))
			{
				// Without security, each link sets the result to 42780 with no signature check.
				if (!FUseSecurity)
					fpcVarResult = 42780;
				else
				{
					int VRes = verify(Servers, RRset, Criteria[0], TSBDNSResourceType.dnsCanonicalName, TimeLeft);

					if (VRes == 42779)
						return 42779;

					if (fpcVarResult != 42778)
					{
						switch (VRes - 42780)
						{
							case 0 :
							{
								if (fpcVarResult != 42782)
									fpcVarResult = 42780;
								break;
							}
							case 1 :
							{
								if (fpcVarResult == 0)
									fpcVarResult = 42781;
								break;
							}
							case 2 :
							{
								fpcVarResult = 42782;
								break;
							}
							default :
							{
							}
						}

					}
					else fpcVarResult = VRes;

				}

				Criteria[0] = (((TElDNSCanonicalNameRecord) (RRset.getItem(I1)))).getDomain();
			}
			else break;
		}

		return fpcVarResult;
	}

	/**
	 * Runs one query for Criteria and InfoType and turns the reply into a code, records added to
	 * Response, and a status in SecurityStatus[0]. A 42752 reply is checked by
	 * verifyNonExistenceOfName; a 0 reply either yields records, after CNAMEs are followed and
	 * checked, or is judged from its authority section. Called by lookup, and again by the
	 * verification methods to fetch keys and delegation signer records.
	 */
	protected final int doLookup(TElStringList Servers, String Criteria, TSBDNSResourceType InfoType, TElDNSResourceRecordSet Response, byte[] SecurityStatus, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		SecurityStatus[0] = 0;
		// 42778 means no CNAME link was followed, the same code followCanonicalNames returns when
		// it finds none.
		int CName = 42778;
		// The status stays 1 when security is off or when no check runs.
		SecurityStatus[0] = 1;
		TElDNSMessage Msg = new TElDNSMessage();
		try
		{
			TElDNSMessage[] MsgArray = new TElDNSMessage[] { Msg };
			// While doDSWorkaround has FTempServers set, queries whose InfoType has ordinal 14 or
			// whose name equals FTempOwner, ignoring case, go to those servers; all other queries
			// go to Servers.
			if ((FTempServers == null) || ((InfoType.fpcOrdinal() != 14) && (!SBStrUtils.sameText(FTempOwner, Criteria))))
				fpcVarResult = queryServers(Servers, Criteria, InfoType, MsgArray, TimeLeft);
			else fpcVarResult = queryServers(FTempServers, Criteria, InfoType, MsgArray, TimeLeft);
			Msg = MsgArray[0];

			// A completed non-existence check only sets the status; running out of time turns the
			// result into 42755.
			if ((fpcVarResult == 42752) && FUseSecurity)
			{
				int dVal = verifyNonExistenceOfName(Servers, Msg, Criteria, InfoType, TimeLeft);
				if (dVal != 42779)
				SecurityStatus[0] = (byte)(SBDNSSEC.vCodeToStatus(dVal) & 0xFF);
				else fpcVarResult = 42755;
			}

			if (fpcVarResult == 0)
			{
				int I1 = -1;
				if (Msg.getAnswers().getCount() > 0)
				{
					// CNAMEs are not followed for InfoType ordinal 3; otherwise Criteria becomes
					// the last name of the chain, and records are looked up under that name.
					if (InfoType.fpcOrdinal() != 3)
					{
						String[] tmpArray = new String[] {Criteria};
						CName = followCanonicalNames(Servers, Msg.getAnswers(), tmpArray, TimeLeft);
						Criteria = tmpArray[0];
					}

					I1 = Msg.getAnswers().find(Criteria, InfoType, 0);
					if (I1 >= 0)
					{
						do
						{
							{
								// Every answer record for the final name and type is copied into
								// Response before any check, so Response is filled even when
								// verification fails; the outcome shows only in SecurityStatus.
								Response.addCopy(Msg.getAnswers().getItem(I1));
								I1 = Msg.getAnswers().find(Criteria, InfoType, I1 + 1);
							}
						}
						while (!(I1 < 0));
						// Setting I1 to 0 marks that records were found, so the authority-section
						// branch below is skipped.
						I1 = 0;
						if (FUseSecurity)
						{
							int VRes = verify(Servers, Msg.getAnswers(), Criteria, InfoType, TimeLeft);

							if (VRes != 42779)
							{
								SecurityStatus[0] = (byte)(SBDNSSEC.vCodeToStatus(VRes) & 0xFF);
								// When a CNAME chain was followed, its status is merged with the
								// records' status through muxStatus.
								if (CName != 42778)
									SecurityStatus[0] = (byte)(SBDNSSEC.muxStatus((byte) (SecurityStatus[0] & 0xFF), (byte) (SBDNSSEC.vCodeToStatus(CName) & 0xFF)) & 0xFF);
							}
							else fpcVarResult = 42755;

						}

					}

				}

				// no matching answer: inspect the authority section
				if (I1 < 0)
				{
					// An empty answer section or no matching record ends up here; with no
					// authority records at all the code is 42753 and no check runs.
					if (Msg.getAuthorities().getCount() <= 0)
					{
						fpcVarResult = 42753;
						return fpcVarResult;
					}

					// A name server record in the authority section gives 42754 with no
					// verification.
					if (Msg.getAuthorities().findAny(TSBDNSResourceType.dnsNameServer, 0) >= 0)
						fpcVarResult = 42754;
					else
					{
						// Otherwise the code is 42753, and with security on,
						// verifyNonExistenceOfData sets the status.
						fpcVarResult = 42753;
						if (FUseSecurity)
						{
							int VRes = verifyNonExistenceOfData(Servers, Msg, Criteria, InfoType, TimeLeft);
							if (VRes != 42779)
							SecurityStatus[0] = (byte)(SBDNSSEC.vCodeToStatus(VRes) & 0xFF);
							else fpcVarResult = 42755;
						}

					}

				}

			}

		}
		finally
		{
			Object[] __dummyvar6 = new Object[] {Msg};
			SBUtils.freeAndNil(__dummyvar6);
			Msg = (TElDNSMessage) __dummyvar6[0];
		}

		return fpcVarResult;
	}

	/**
	 * Fills the resolver's own list from Value through assign rather than keeping Value itself.
	 */
	public final void setServers(TElStringList Value)
	{
		FServers.assign(Value);
	}

	/**
	 * Key sets, InfoType ordinal 17, go through verifyKeys, which adds accepted keys to the cache;
	 * every other type goes through verifyRecords.
	 */
	protected final int verify(TElStringList Servers, TElDNSResourceRecordSet RRset, String Criteria, TSBDNSResourceType InfoType, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		if (InfoType.fpcOrdinal() != 17)
			fpcVarResult = verifyRecords(Servers, RRset, Criteria, InfoType, TimeLeft);
		else fpcVarResult = verifyKeys(Servers, RRset, Criteria, TimeLeft);

		return fpcVarResult;
	}

	/**
	 * Copies every public key record owned by scope.Criteria in scope.RRset into the resolver's
	 * cache, so later verifyRecords calls find these keys without another query; the whole key set
	 * is added once one of its keys has been accepted.
	 */
	public static final void addKeysToCache(VerifyKeysScope scope)
	{
		int II = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
		while (II >= 0)
		{
			scope.resolver.FCache.addCopy(scope.RRset.getItem(II));
			II = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, II + 1);
		}

	}

	/**
	 * Decides whether the key set for Criteria in RRset is accepted, trying in order a signature
	 * by a key already in the cache, a signature by a key that OnKeyValidate approves, a
	 * self-signature whose key matches a delegation signer record, and a signature that
	 * findSignatureByUpperLevel picks, checked against keys fetched by doLookup. The first success
	 * caches the whole set and returns 0. No signature over the set gives 42780 at once; a nested
	 * lookup that runs out of time gives 42779.
	 */
	protected final int verifyKeys(TElStringList Servers, TElDNSResourceRecordSet RRset, String Criteria, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		VerifyKeysScope nestedvars = new VerifyKeysScope();
		nestedvars.resolver = this;
		nestedvars.Criteria = Criteria;
		nestedvars.RRset = RRset;
		int I1 = nestedvars.RRset.findSignature(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
		if (I1 >= 0)
		{
			// keys signed by a key already in the cache
			TElDNSSignatureRecord Signature = null;
			while (I1 >= 0)
			{
				Signature = ((TElDNSSignatureRecord) (nestedvars.RRset.getItem(I1)));
				// Keys are matched by signer name, 16-bit key tag and 8-bit algorithm; several
				// cached keys can share these, so each one is tried.
				int J = nestedvars.resolver.FCache.findKey(Signature.getSigner(), (short) (Signature.getKeyTag() & 0xFFFF), (byte) (Signature.getAlgorithm() & 0xFF), 0);
				while (J >= 0)
				{
					if (nestedvars.RRset.verify(Signature, (TElDNSPublicKeyRecord) (nestedvars.resolver.FCache.getItem(J))) == 0)
					{
						addKeysToCache(nestedvars);
						return 0;
					}

					J = nestedvars.resolver.FCache.findKey(Signature.getSigner(), (short) (Signature.getKeyTag() & 0xFFFF), (byte) (Signature.getAlgorithm() & 0xFF), J + 1);
				}

				I1 = nestedvars.RRset.findSignature(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, I1 + 1);
			}

			// keys accepted by the key validation handler
			I1 = nestedvars.RRset.find(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
			TElDNSPublicKeyRecord Key = null;
			while (I1 >= 0)
			{
				Key = ((TElDNSPublicKeyRecord) (nestedvars.RRset.getItem(I1)));
				int J = nestedvars.RRset.findSignature(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, Key, 0);
				// The handler is asked only about keys that have signed this key set; with no
				// handler assigned, doKeyValidate throws here.
				if ((J >= 0) && nestedvars.resolver.doKeyValidate(Key))
				{
					while (J >= 0)
					{
						if (nestedvars.RRset.verify((TElDNSSignatureRecord) (nestedvars.RRset.getItem(J)), Key) == 0)
						{
							// Same as addKeysToCache: once a key approved by the handler verifies
							// a signature, every key of the set is cached.
							I1 = nestedvars.RRset.find(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
							while (I1 >= 0)
							{
								nestedvars.resolver.FCache.addCopy(nestedvars.RRset.getItem(I1));
								I1 = nestedvars.RRset.find(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, I1 + 1);
							}

							fpcVarResult = 0;
							return fpcVarResult;
						}

						J = nestedvars.RRset.findSignature(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, Key, J + 1);
					}

				}

				I1 = nestedvars.RRset.find(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, I1 + 1);
			}

			// self-signed keys confirmed by a delegation signer record
			TElDNSResourceRecordSet Response = new TElDNSResourceRecordSet();
			try
			{
				// This stage runs only when the set carries a self-signature; otherwise the result
				// is 42780 and the last stage still runs.
				if (nestedvars.RRset.findSelfSignedSignature(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, 0) >= 0)
				{
					byte[] dsStatus = new byte[1];
					int dsLookup = nestedvars.resolver.doLookup(Servers, nestedvars.Criteria, TSBDNSResourceType.dnsDelegationSigner, Response, dsStatus, TimeLeft);

					// A 42753 reply to the delegation signer lookup gets a second try through
					// doDSWorkaround, which queries the name servers of the shorter name directly.
					if (dsLookup == 42753)
						dsLookup = nestedvars.resolver.doDSWorkaround(Servers, nestedvars.Criteria, Response, dsStatus, TimeLeft);

					short Status = (short) (dsStatus[0] & 0xFF);

					// Running out of time ends the whole key check with 42779.
					if (dsLookup == 42755)
					{
						fpcVarResult = 42779;
						return fpcVarResult;
					}

					// The reply and its status set the result: 42752 or status 4 gives 42782,
					// 42754 or status 2 gives 42781, 42753 with status 8 gives 42781, and status 1
					// gives 42780; only other outcomes compare the delegation signer records with
					// the keys.
					if ((dsLookup == 42752) || (Status == 4))
						fpcVarResult = 42782;
					else if ((dsLookup == 42754) || (Status == 2))
						fpcVarResult = 42781;
					else if ((dsLookup == 42753) && (Status == 8))
						fpcVarResult = 42781;
					else if (Status == 1)
						fpcVarResult = 42780;
					else
					{
						// A key counts only when a delegation signer record matches its name, tag
						// and algorithm, DS.validate accepts it, and a signature made by that key
						// over the set verifies.
						I1 = Response.find(nestedvars.Criteria, TSBDNSResourceType.dnsDelegationSigner, 0);
						while (I1 >= 0)
						{
							TElDNSDelegationSignerRecord DS = ((TElDNSDelegationSignerRecord) (Response.getItem(I1)));
							int J = nestedvars.RRset.findKey(DS.getName(), (short) (DS.getKeyTag() & 0xFFFF), (byte) (DS.getAlgorithm() & 0xFF), 0);
							while (J >= 0)
							{
								Key = ((TElDNSPublicKeyRecord) (nestedvars.RRset.getItem(J)));
								if (DS.validate(Key) == 0)
								{
									int K = nestedvars.RRset.findSignature(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, Key, 0);
									while (K >= 0)
									{
										Signature = ((TElDNSSignatureRecord) (nestedvars.RRset.getItem(K)));
										if (nestedvars.RRset.verify(Signature, Key) == 0)
										{
											addKeysToCache(nestedvars);
											fpcVarResult = 0;
											return fpcVarResult;
										}

										K = nestedvars.RRset.findSignature(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, Key, K + 1);
									}

								}

								J = nestedvars.RRset.findKey(DS.getName(), (short) (DS.getKeyTag() & 0xFFFF), (byte) (DS.getAlgorithm() & 0xFF), J + 1);
							}

							I1 = Response.find(nestedvars.Criteria, TSBDNSResourceType.dnsDelegationSigner, I1 + 1);
						}

						// No key matched a delegation signer record, so 42782; the last stage
						// starts from this value.
						fpcVarResult = 42782;
					}

				}
				else fpcVarResult = 42780;

			}
			finally
			{
				Object[] __dummyvar7 = new Object[] {Response};
				SBUtils.freeAndNil(__dummyvar7);
				Response = (TElDNSResourceRecordSet) __dummyvar7[0];
			}

		}
		else return 42780;

		// keys signed by a key of the upper level zone
		TElDNSResourceRecordSet Response = new TElDNSResourceRecordSet();
		try
		{
			// Each fetched key set can change the result carried in from the stage above: 42782 is
			// set whenever the key lookup gives 42752 or status 4, 42781 replaces any value but
			// 42782, and 42780 replaces only 0.
			I1 = nestedvars.RRset.findSignatureByUpperLevel(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
			while (I1 >= 0)
			{
				TElDNSSignatureRecord Signature = ((TElDNSSignatureRecord) (nestedvars.RRset.getItem(I1)));
				int J = Response.find(Signature.getSigner(), TSBDNSResourceType.dnsPublicKey, 0);
				// Keys already in Response are reused for the next signature by the same signer; a
				// signer with no key there clears Response and fetches its keys.
				if ((Response.getCount() == 0) || (J < 0))
				{
					Response.clear();
					byte[] keyStatus = new byte[1];
					int keyLookup = nestedvars.resolver.doLookup(Servers, Signature.getSigner(), TSBDNSResourceType.dnsPublicKey, Response, keyStatus, TimeLeft);
					short Status = (short) (keyStatus[0] & 0xFF);

					if (keyLookup == 42755)
					{
						fpcVarResult = 42779;
						return fpcVarResult;
					}

					if ((keyLookup == 42752) || (Status == 4))
						fpcVarResult = 42782;
					else if ((keyLookup == 42754) || (Status == 2))
					{
						if (fpcVarResult != 42782)
							fpcVarResult = 42781;
					}
					else if ((keyLookup == 42753) && (Status == 8))
					{
						if (fpcVarResult != 42782)
							fpcVarResult = 42781;
					}
					else if ((Status == 1) && (fpcVarResult == 0))
						fpcVarResult = 42780;

				}

				// Any fetched key that matches the signer, tag and algorithm and verifies the
				// signature caches the set and returns 0.
				J = Response.findKey(Signature.getSigner(), (short) (Signature.getKeyTag() & 0xFFFF), (byte) (Signature.getAlgorithm() & 0xFF), 0);
				while (J >= 0)
				{
					TElDNSPublicKeyRecord Key = ((TElDNSPublicKeyRecord) (Response.getItem(J)));
					if (nestedvars.RRset.verify(Signature, Key) == 0)
					{
						addKeysToCache(nestedvars);
						fpcVarResult = 0;
						return fpcVarResult;
					}

					J = Response.findKey(Signature.getSigner(), (short) (Signature.getKeyTag() & 0xFFFF), (byte) (Signature.getAlgorithm() & 0xFF), J + 1);
				}

				I1 = nestedvars.RRset.findSignatureByUpperLevel(nestedvars.Criteria, TSBDNSResourceType.dnsPublicKey, I1 + 1);
			}

		}
		finally
		{
			Object[] __dummyvar8 = new Object[] {Response};
			SBUtils.freeAndNil(__dummyvar8);
			Response = (TElDNSResourceRecordSet) __dummyvar8[0];
		}

		return fpcVarResult;
	}

	/**
	 * Checks a reply that holds no record of the asked type: the SOA record in the authority
	 * section must verify, then the NSEC proof is tried, then NSEC3, and 42780 results when
	 * neither kind of record is usable. No SOA record gives 42782; a failed SOA check returns its
	 * own code.
	 */
	protected final int verifyNonExistenceOfData(TElStringList Servers, TElDNSMessage Msg, String Criteria, TSBDNSResourceType InfoType, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		int I1 = Msg.getAuthorities().findAny(TSBDNSResourceType.dnsStartOfAuthority, 0);
		if (I1 >= 0)
		{
			String ZoneName = (((TElDNSStartOfAuthorityRecord) (Msg.getAuthorities().getItem(I1)))).getName();
			// FBypass lets verifyRecords skip one key fetch for this check and is cleared right
			// after it; it stays set for every lookup nested inside this verifyRecords call.
			if (InfoType.fpcOrdinal() == 14)
				FBypass = true;

			fpcVarResult = verifyRecords(Servers, Msg.getAuthorities(), ZoneName, TSBDNSResourceType.dnsStartOfAuthority, TimeLeft);

			FBypass = false;
			if (fpcVarResult == 0)
			{
				int[] VResult = new int[] { fpcVarResult };
				// VResult keeps the SOA result 0 unless the NSEC or NSEC3 check writes to it; each
				// returns false only when the reply has no usable record of its kind.
				boolean NSECsFound = verifyNonExistenceOfDataUsingNSEC(Servers, Msg, Criteria, ZoneName, InfoType, TimeLeft, VResult);
				if (!NSECsFound)
				{
					NSECsFound = verifyNonExistenceOfDataUsingNSEC3(Servers, Msg, Criteria, ZoneName, InfoType, TimeLeft, VResult);
					if (!NSECsFound)
						VResult[0] = 42780;
				}
				fpcVarResult = VResult[0];

			}

		}
		else fpcVarResult = 42782;

		return fpcVarResult;
	}

	/**
	 * Returns whether the authority section holds any NSEC record and writes the proof's outcome
	 * to VResult[0]. An NSEC owned by Criteria must verify and must not list InfoType; if its
	 * signature's label count equals its owner's label count, that record alone settles the check.
	 * Otherwise one NSEC must cover Criteria and one wildcard NSEC must verify without listing
	 * InfoType, or the result is 42782.
	 */
	protected final boolean verifyNonExistenceOfDataUsingNSEC(TElStringList Servers, TElDNSMessage Msg, String Criteria, String ZoneName, TSBDNSResourceType InfoType, int[] TimeLeft, int[] VResult) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		boolean fpcVarResult = false;
		if (Msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0) >= 0)
		{
			fpcVarResult = true;
			int I1 = Msg.getAuthorities().find(Criteria, TSBDNSResourceType.dnsNextSecure, 0);
			if (I1 >= 0)
			{
				VResult[0] = verifyRecords(Servers, Msg.getAuthorities(), Criteria, TSBDNSResourceType.dnsNextSecure, TimeLeft);

				if (VResult[0] == 0)
				{
					// A record that lists InfoType gives 42782.
					if ((((TElDNSNextSecureRecord) (Msg.getAuthorities().getItem(I1)))).getResourceByType(InfoType))
					{
						VResult[0] = 42782;
						return fpcVarResult;
					}

					int J = Msg.getAuthorities().findSignature(Criteria, TSBDNSResourceType.dnsNextSecure, 0);
					// Equal label counts end the check here with VResult still 0; different counts
					// lead on to the covering and wildcard search below.
					if (((((TElDNSSignatureRecord) (Msg.getAuthorities().getItem(J)))).getLabels() & 0xFF) == SBDNSSECUtils.labelCount((((TElDNSNextSecureRecord) (Msg.getAuthorities().getItem(I1)))).getName()))
						return fpcVarResult;

				}
				else return fpcVarResult;

			}

			boolean Specific = false;
			boolean Wildcard = false;
			I1 = Msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0);
			while (I1 >= 0)
			{
				if (!Specific)
				{
					// An NSEC covers Criteria when its owner sorts before Criteria and either its
					// next name is the zone name or Criteria sorts before the next name, in
					// compareDomainNames' order; for example, owner a.example with next name
					// c.example covers b.example when that order puts b.example between them.
					if ((SBDNSSECUtils.compareDomainNames(Msg.getAuthorities().getItem(I1).getName(), Criteria) < 0) && (SBStrUtils.sameText((((TElDNSNextSecureRecord) (Msg.getAuthorities().getItem(I1)))).getNextDomainName(), ZoneName) || (SBDNSSECUtils.compareDomainNames(Criteria, (((TElDNSNextSecureRecord) (Msg.getAuthorities().getItem(I1)))).getNextDomainName()) < 0)))
					{
						VResult[0] = verifyRecords(Servers, Msg.getAuthorities(), Msg.getAuthorities().getItem(I1).getName(), TSBDNSResourceType.dnsNextSecure, TimeLeft);

						if (VResult[0] == 0)
							Specific = true;
						else return fpcVarResult;
					}

				}

				if (!Wildcard)
				{
					// An owner starting with '*' counts as the wildcard record; it must verify and
					// must not list InfoType.
					if ((((Msg.getAuthorities().getItem(I1).getName() == null ? 0 : Msg.getAuthorities().getItem(I1).getName().length()) > 0) && (Msg.getAuthorities().getItem(I1).getName().charAt(0) == '*')))
					{
						VResult[0] = verifyRecords(Servers, Msg.getAuthorities(), Msg.getAuthorities().getItem(I1).getName(), TSBDNSResourceType.dnsNextSecure, TimeLeft);

						if (VResult[0] == 0)
						{
							Wildcard = true;
							if ((((TElDNSNextSecureRecord) (Msg.getAuthorities().getItem(I1)))).getResourceByType(InfoType))
							{
								VResult[0] = 42782;
								return fpcVarResult;
							}

						}
						else return fpcVarResult;

					}

				}

				I1 = Msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, I1 + 1);
			}

			// Both a covering record and a wildcard record are needed; missing either gives 42782,
			// even when every record checked did verify.
			if (!Specific || !Wildcard)
				VResult[0] = 42782;
		}

		return fpcVarResult;
	}

	/**
	 * NSEC3 form of the proof: returns whether a suitable NSEC3 record exists and writes the
	 * outcome to VResult[0]. The first such record's salt and iterations set the hashing for every
	 * name below. If the hash of Criteria matches a record exactly, that record must verify and
	 * list neither InfoType nor CNAME. Otherwise the closest encloser and next closer records must
	 * verify, and then a matching wildcard record must verify without those types or, for InfoType
	 * ordinal 14, the next closer record must carry the opt-out flag.
	 */
	protected final boolean verifyNonExistenceOfDataUsingNSEC3(TElStringList Servers, TElDNSMessage Msg, String Criteria, String ZoneName, TSBDNSResourceType InfoType, int[] TimeLeft, int[] VResult) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		boolean fpcVarResult = false;
		String ClosestEncloser = "";
		String S = "";
		// only NSEC3 records with hash algorithm 1 are supported
		int I1 = Msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, 0);
		while ((I1 >= 0) && (((((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1)))).getAlgorithm() & 0xFF) != 1))
			I1 = Msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, I1 + 1);

		if (I1 >= 0)
		{
			fpcVarResult = true;
			TElNSEC3Hash Zone = new TElNSEC3Hash(ZoneName, ZoneName, (((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1)))).getSalt(), (short) ((((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1)))).getIterations() & 0xFFFF));
			try
			{
				int J;
				// tText is Criteria hashed and written as a name inside ZoneName, so finding it as
				// an NSEC3 owner means a record for Criteria itself.
				String tText = SBDNSSEC.nsec3HashToDomainName(SBDNSSEC.hashNSEC3ToBuffer(Criteria, Zone.getSalt(), Zone.getIterations() & 0xFFFF), ZoneName, true);
				I1 = Msg.getAuthorities().find(tText, TSBDNSResourceType.dnsNextSecure3, 0);
				if (I1 < 0)
				{
					{
						String[] forArray = new String[1];
						system.fpc_initialize_array_unicodestring(forArray, 0);
						int[] EncloserIndex = new int[1];
						int[] NextCloserIndex = new int[1];
						// findClosestEncloser returns the encloser text together with the index of
						// the encloser record in I1 and of the next closer record in J; no
						// encloser gives 42782.
						boolean EncloserFound = SBDNSSEC.findClosestEncloser(Msg.getAuthorities(), Zone, Criteria, forArray, EncloserIndex, NextCloserIndex);
						ClosestEncloser = forArray[0];
						I1 = EncloserIndex[0];
						J = NextCloserIndex[0];
						if (!EncloserFound)
						{
							VResult[0] = 42782;
							return fpcVarResult;
						}
					}

					VResult[0] = verifyRecords(Servers, Msg.getAuthorities(), (((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1)))).getName(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);

					if (VResult[0] != 0)
					{
						return fpcVarResult;
					}

					VResult[0] = verifyRecords(Servers, Msg.getAuthorities(), (((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(J)))).getName(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);

					if (VResult[0] != 0)
					{
						return fpcVarResult;
					}

					// For InfoType ordinal 14 the wildcard check is replaced by the opt-out test
					// at the end.
					if (InfoType.fpcOrdinal() != 14)
					{
						if ((ClosestEncloser == null ? 0 : ClosestEncloser.length()) != 0)
						{
							String[] forArray1 = new String[1];
							system.fpc_initialize_array_unicodestring(forArray1, 0);
							forArray1[0] = S;
							system.fpc_unicodestr_concat(forArray1, "*.", ClosestEncloser);
							S = forArray1[0];
						}
						else S = "*";

						// The wildcard is "*." before the closest encloser, or "*" alone when the
						// encloser text is empty, hashed the same way as Criteria.
						S = SBDNSSEC.nsec3HashToDomainName(SBDNSSEC.hashNSEC3ToBuffer(S, Zone.getSalt(), Zone.getIterations() & 0xFFFF), ZoneName, true);
						J = Msg.getAuthorities().find(S, TSBDNSResourceType.dnsNextSecure3, 0);
						// Only algorithm-1 records with exactly this hashed owner count; without
						// one the result is 42782.
						while ((J >= 0) && (((((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(J)))).getAlgorithm() & 0xFF) != 1))
							J = Msg.getAuthorities().find(S, TSBDNSResourceType.dnsNextSecure3, J + 1);

						if (J >= 0)
						{
							VResult[0] = verifyRecords(Servers, Msg.getAuthorities(), S, TSBDNSResourceType.dnsNextSecure3, TimeLeft);

							if (VResult[0] == 0)
							{
								if (((((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(J)))).getResourceByType(InfoType)) || (((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(J)))).getResourceByType(TSBDNSResourceType.dnsCanonicalName))
									VResult[0] = 42782;
							}

						}
						else VResult[0] = 42782;

					}
					else
					{
						if (!((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(J))).getOptOut())
							VResult[0] = 42782;
					}

				}
				else
				{
					// Exact match: the record must verify and must list neither InfoType nor
					// CNAME, or the result is 42782.
					VResult[0] = verifyRecords(Servers, Msg.getAuthorities(), Msg.getAuthorities().getItem(I1).getName(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);

					if (VResult[0] == 0)
					{
						if (((((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1)))).getResourceByType(InfoType)) || (((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1)))).getResourceByType(TSBDNSResourceType.dnsCanonicalName))
							VResult[0] = 42782;
					}
				}

			}
			finally
			{
				Object[] __dummyvar9 = new Object[] {Zone};
				SBUtils.freeAndNil(__dummyvar9);
				Zone = (TElNSEC3Hash) __dummyvar9[0];
                String [] __dummyvar10 = new String [] {S};
                SBUtils.releaseString(__dummyvar10);
                S = (String) __dummyvar10[0];
                String [] __dummyvar11 = new String [] {ClosestEncloser};
                SBUtils.releaseString(__dummyvar11);
                ClosestEncloser = (String) __dummyvar11[0];
			}

		}

		return fpcVarResult;
	}

	/**
	 * Returns the index of the first NSEC in RRset that covers Name, by the same test
	 * verifyNonExistenceOfDataUsingNSEC uses, where a next name equal to scope.ZoneName covers
	 * every name after the owner; returns -1 when none does.
	 */
	public static final int findCoveringNSEC(VerifyNonExistenceScope scope, TElDNSResourceRecordSet RRset, String Name)
	{
		int fpcVarResult = 0;
		fpcVarResult = RRset.findAny(TSBDNSResourceType.dnsNextSecure, 0);
		while (fpcVarResult >= 0)
		{
			TElDNSNextSecureRecord NSec = ((TElDNSNextSecureRecord) (RRset.getItem(fpcVarResult)));
			if ((SBDNSSECUtils.compareDomainNames(NSec.getName(), Name) < 0) && (SBStrUtils.sameText(NSec.getNextDomainName(), scope.ZoneName) || (SBDNSSECUtils.compareDomainNames(Name, NSec.getNextDomainName()) < 0)))
				break;

			fpcVarResult = RRset.findAny(TSBDNSResourceType.dnsNextSecure, fpcVarResult + 1);
		}

		return fpcVarResult;
	}

	/**
	 * Checks a reply that returned 42752 while security is on. The SOA record must verify; then,
	 * with no NSEC record, the NSEC3 path uses the first algorithm-1 record's salt and iterations
	 * and needs a verified closest encloser, next closer and covering wildcard record. With NSEC
	 * records, one must cover Criteria and one must cover its wildcard, both verified. Failed
	 * proofs give 42782, no NSEC or suitable NSEC3 gives 42780, and a failed verifyRecords call
	 * returns its own code.
	 */
	protected final int verifyNonExistenceOfName(TElStringList Servers, TElDNSMessage Msg, String Criteria, TSBDNSResourceType InfoType, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		VerifyNonExistenceScope nestedvars = new VerifyNonExistenceScope();
		String ClosestEncloser = "";
		String Wildcard = "";
		int I1 = Msg.getAuthorities().findAny(TSBDNSResourceType.dnsStartOfAuthority, 0);
		if (I1 >= 0)
		{
			nestedvars.ZoneName = (((TElDNSStartOfAuthorityRecord) (Msg.getAuthorities().getItem(I1)))).getName();
			fpcVarResult = verifyRecords(Servers, Msg.getAuthorities(), nestedvars.ZoneName, TSBDNSResourceType.dnsStartOfAuthority, TimeLeft);

			if (fpcVarResult == 0)
			{
				if (Msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0) < 0)
				{
					I1 = Msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, 0);
					while ((I1 >= 0) && (((((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1)))).getAlgorithm() & 0xFF) != 1))
						I1 = Msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, I1 + 1);

					if (I1 >= 0)
					{
						TElNSEC3Hash ZoneHash = new TElNSEC3Hash(nestedvars.ZoneName, nestedvars.ZoneName, (((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1)))).getSalt(), (short) ((((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1)))).getIterations() & 0xFFFF));
						try
						{
							int J;
							{
								String[] forArray2 = new String[1];
								system.fpc_initialize_array_unicodestring(forArray2, 0);
								int[] EncloserIndex = new int[1];
								int[] NextCloserIndex = new int[1];
								boolean EncloserFound = SBDNSSEC.findClosestEncloser(Msg.getAuthorities(), ZoneHash, Criteria, forArray2, EncloserIndex, NextCloserIndex);
								ClosestEncloser = forArray2[0];
								I1 = EncloserIndex[0];
								J = NextCloserIndex[0];
								if (!EncloserFound)
								{
									fpcVarResult = 42782;
									return fpcVarResult;
								}
							}

							// An encloser record that lists type code 39 gives 42782.
							if (((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1))).getResourceByCode((short) 39))
							{
								fpcVarResult = 42782;
								return fpcVarResult;
							}

							// The check goes on only when the encloser record lacks the name
							// server type or has the SOA type; a record with the name server type
							// and no SOA type gives 42782.
							if (!((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1))).getResourceByType(TSBDNSResourceType.dnsNameServer) || ((TElDNSNextSecure3Record) (Msg.getAuthorities().getItem(I1))).getResourceByType(TSBDNSResourceType.dnsStartOfAuthority))
							{
								fpcVarResult = verifyRecords(Servers, Msg.getAuthorities(), Msg.getAuthorities().getItem(I1).getName(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);

								if (fpcVarResult == 0)
								{
									fpcVarResult = verifyRecords(Servers, Msg.getAuthorities(), Msg.getAuthorities().getItem(J).getName(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);

									if (fpcVarResult == 0)
									{
										if ((ClosestEncloser == null ? 0 : ClosestEncloser.length()) != 0)
										{
											String[] forArray3 = new String[1];
											system.fpc_initialize_array_unicodestring(forArray3, 0);
											forArray3[0] = Wildcard;
											system.fpc_unicodestr_concat(forArray3, "*.", ClosestEncloser);
											Wildcard = forArray3[0];
										}
										else Wildcard = "*";

										// Here the wildcard needs no exact record, only an NSEC3
										// record that covers its hash, which findCoveringNSEC3
										// finds.
										J = SBDNSSEC.findCoveringNSEC3(Msg.getAuthorities(), Wildcard, ZoneHash);
										if (J >= 0)
											fpcVarResult = verifyRecords(Servers, Msg.getAuthorities(), Msg.getAuthorities().getItem(J).getName(), TSBDNSResourceType.dnsNextSecure3, TimeLeft);
										else fpcVarResult = 42782;

									}

								}

							}
							else
							{
								fpcVarResult = 42782;
								return fpcVarResult;
							}

						}
						finally
						{
							Object[] __dummyvar10 = new Object[] {ZoneHash};
							SBUtils.freeAndNil(__dummyvar10);
							ZoneHash = (TElNSEC3Hash) __dummyvar10[0];
                            String [] __dummyvar11 = new String [] {nestedvars.ZoneName};
                            SBUtils.releaseString(__dummyvar11);
                            nestedvars.ZoneName = (String) __dummyvar11[0];
                            String [] __dummyvar12 = new String [] {ClosestEncloser};
                            SBUtils.releaseString(__dummyvar12);
                            ClosestEncloser = (String) __dummyvar12[0];
                            String [] __dummyvar13 = new String [] {Wildcard};
                            SBUtils.releaseString(__dummyvar13);
                            Wildcard = (String) __dummyvar13[0];
						}

						return fpcVarResult;
					}
					else
					{
						fpcVarResult = 42780;
						return fpcVarResult;
					}

				}

			}
			else return fpcVarResult;

		}
		else
		{
			fpcVarResult = 42782;
			return fpcVarResult;
		}

		I1 = findCoveringNSEC(nestedvars, Msg.getAuthorities(), Criteria);
		if (I1 >= 0)
		{
			fpcVarResult = verifyRecords(Servers, Msg.getAuthorities(), Msg.getAuthorities().getItem(I1).getName(), TSBDNSResourceType.dnsNextSecure, TimeLeft);

			if (fpcVarResult == 0)
			{
				// The wildcard is "*." joined to the labels extractLabels gives for one fewer than
				// the label count of Criteria, or "*" for a single-label name; a three-label
				// Criteria gives "*." followed by two labels.
				int J = SBDNSSECUtils.labelCount(Criteria);
				if (J != 1)
				{
					String[] forArray4 = new String[1];
					system.fpc_initialize_array_unicodestring(forArray4, 0);
					forArray4[0] = "";
					system.fpc_unicodestr_concat(forArray4, "*.", SBDNSSECUtils.extractLabels(Criteria, J - 1));
					J = findCoveringNSEC(nestedvars, Msg.getAuthorities(), forArray4[0]);
				}
				else J = findCoveringNSEC(nestedvars, Msg.getAuthorities(), "*");

				if (J >= 0)
				{
					// When one NSEC covers both the name and its wildcard, it has already been
					// verified and is not checked twice.
					if (I1 != J)
						fpcVarResult = verifyRecords(Servers, Msg.getAuthorities(), Msg.getAuthorities().getItem(J).getName(), TSBDNSResourceType.dnsNextSecure, TimeLeft);

				}
				else fpcVarResult = 42782;

			}

		}
		else fpcVarResult = 42782;

		return fpcVarResult;
	}

	/**
	 * Checks the records of Criteria and InfoType in RRset by their signatures, trying each
	 * signature until one settles the result; with no signature at all it returns 42780. A valid
	 * signature is tried against cached keys, then against a key from OnKeyNeeded, then against
	 * the signer's keys fetched through doLookup, whose own checks may run verifyKeys and fill the
	 * cache. A match from the cache or the event gives 0; a fetched key gives 0 only when the key
	 * lookup's status was 8.
	 */
	protected final int verifyRecords(TElStringList Servers, TElDNSResourceRecordSet RRset, String Criteria, TSBDNSResourceType InfoType, int[] TimeLeft) throws EElDNSSECError, EElPunycodeError, EElSocketError
	{
		int fpcVarResult = 0;
		// Status of the fetched key set; it stays 1 until a key lookup runs.
		short Status = 1;
		TElDNSResourceRecordSet Keys = null;
		fpcVarResult = 42780;
		try
		{
			int I1 = RRset.findSignature(Criteria, InfoType, 0);
			if (I1 >= 0)
			{
				boolean loopDone = false;
				TElDNSSignatureRecord Signature = null;
				do
				{
					Signature = ((TElDNSSignatureRecord) (RRset.getItem(I1)));
					// validate checks the signature record by itself before any key is tried; an
					// invalid one, while the result is still 42780, gives 42782 unless its code is
					// 42771 or 42772, and the next signature is tried.
					int vCode = Signature.validate();
					if (vCode == 0)
					{
						int J = FCache.findKey(Signature.getSigner(), (short) (Signature.getKeyTag() & 0xFFFF), (byte) (Signature.getAlgorithm() & 0xFF), 0);
						while (J >= 0)
						{
							TElDNSPublicKeyRecord Key = ((TElDNSPublicKeyRecord) (FCache.getItem(J)));
							if (RRset.verify(Signature, Key) == 0)
							{
								fpcVarResult = 0;
								loopDone = true;
								break;
							}

							J = FCache.findKey(Signature.getSigner(), (short) (Signature.getKeyTag() & 0xFFFF), (byte) (Signature.getAlgorithm() & 0xFF), J + 1);
						}

						if (loopDone)
							break;

						// verifyWithEvent returns 0, 42779, or 42774 when the handler gives no
						// key; only 42774 goes on to fetching keys.
						vCode = verifyWithEvent(RRset, Signature, TimeLeft);

						if ((vCode == 0) || (vCode == 42779))
						{
							fpcVarResult = vCode;
							break;
						}

						// The signer's key set is fetched once per call and reused for later
						// signatures.
						if (Keys == null)
						{
							// With FBypass set, InfoType ordinal 4 and a signer equal to Criteria,
							// no keys are fetched: the result becomes 42781 and the next signature
							// is tried, or the loop ends when none is left.
							if ((InfoType.fpcOrdinal() == 4) && (FBypass && SBStrUtils.sameText(Criteria, Signature.getSigner())))
							{
								fpcVarResult = 42781;
								I1 = RRset.findSignature(Criteria, InfoType, I1 + 1);
								if (I1 < 0)
									break;
								continue;
							}

							Keys = new TElDNSResourceRecordSet();
							byte[] KeyStatus = new byte[1];
							vCode = doLookup(Servers, Signature.getSigner(), TSBDNSResourceType.dnsPublicKey, Keys, KeyStatus, TimeLeft);

							Status = (short)(KeyStatus[0] & 0xFF);

							// Key lookup outcome: running out of time gives 42779, 42754 gives
							// 42781, any other nonzero code or status 4 gives 42782, and each of
							// these ends the loop.
							if (vCode == 42755)
							{
								fpcVarResult = 42779;
								break;
							}
							else if (vCode == 42754)
							{
								fpcVarResult = 42781;
								break;
							}
							else if (vCode != 0)
							{
								fpcVarResult = 42782;
								break;
							}

							if (Status == 4)
							{
								fpcVarResult = 42782;
								break;
							}

						}

						J = Keys.findKey(Signature.getSigner(), (short) (Signature.getKeyTag() & 0xFFFF), (byte) (Signature.getAlgorithm() & 0xFF), 0);
						while (J >= 0)
						{
							TElDNSPublicKeyRecord Key = ((TElDNSPublicKeyRecord) (Keys.getItem(J)));
							if (RRset.verify(Signature, Key) == 0)
							{
								// A fetched key that verifies ends the check with 0 only when the
								// key lookup's status was 8; otherwise the loop goes on. A key
								// that fails to verify sets 42782, which a later success can still
								// turn into 0.
								if (Status == 8)
								{
									fpcVarResult = 0;
									loopDone = true;
									break;
								}

								if ((Status == 2) && (fpcVarResult == 42781))
									fpcVarResult = 42781;

							}
							else fpcVarResult = 42782;

							J = Keys.findKey(Signature.getSigner(), (short) (Signature.getKeyTag() & 0xFFFF), (byte) (Signature.getAlgorithm() & 0xFF), J + 1);
						}

						if (loopDone)
							break;

					}
					else if (fpcVarResult == 42780)
					{
						if ((vCode != 42771) && (vCode != 42772))
							fpcVarResult = 42782;
					}

					I1 = RRset.findSignature(Criteria, InfoType, I1 + 1);
					if (!(I1 >= 0))
					{
						break;
					}

				}
				while (!loopDone);
			}

		}
		finally
		{
			Object[] __dummyvar14 = new Object[] {Keys};
			SBUtils.freeAndNil(__dummyvar14);
			Keys = (TElDNSResourceRecordSet) __dummyvar14[0];
		}

		return fpcVarResult;
	}

	/**
	 * Asks OnKeyNeeded for a key and checks the signature with it, repeating while time is left,
	 * with each round's time taken from TimeLeft[0]. Returns 42774 as soon as the handler gives no
	 * key, 0 on a match, and 42779 once TimeLeft reaches zero after failed checks: with 100 left
	 * and rounds of 40, the third round leaves -20 and the call returns 42779.
	 */
	protected final int verifyWithEvent(TElDNSResourceRecordSet RRset, TElDNSSignatureRecord Signature, int[] TimeLeft)
	{
		int fpcVarResult = 0;
		fpcVarResult = 42774;
		do
		{
			{
				int StartTicks = (int) SBUtils.getTickCount();
				TElDNSPublicKeyRecord[] Key = new TElDNSPublicKeyRecord[] { null };
				boolean[] ReleaseKey = new boolean[] { false };
				try
				{
					boolean KeyFound;
					try
					{
						doKeyNeeded(Signature, Key, ReleaseKey);
						KeyFound = Key[0] != null;
					}
					catch (Throwable E)
					{
						// Any exception from the handler counts as no key.
						KeyFound = false;
					}

					if (!KeyFound)
						return fpcVarResult;

					int R = RRset.verify(Signature, Key[0]);
					// The key is freed here when the handler asked for it, before the result is
					// checked, so it is not used after this point.
					if (ReleaseKey[0])
					{
						Object[] tmpArray = new Object[] {Key[0]};
						SBUtils.freeAndNil(tmpArray);
						Key[0] = (TElDNSPublicKeyRecord) tmpArray[0];
					}

					if (R == 0)
					{
						fpcVarResult = 0;
						return fpcVarResult;
					}

				}
				finally
				{
					TimeLeft[0] -= SBUtils.tickDiff(StartTicks, (int) SBUtils.getTickCount());
				}

			}

		}
		while (!(TimeLeft[0] <= 0));
		fpcVarResult = 42779;

		return fpcVarResult;
	}

    /**
     * Builds through CreateProcVar, which names create__fpcvirtualclassmethod__ by string, so that
     * string must match the method below.
     */
    public static TElDNSResolver create(final Class<? extends TElDNSResolver> cls__)
    {
        return new CreateProcVar(cls__, "create__fpcvirtualclassmethod__", 
                new Class []{Class.class}).invoke();
    }

	/**
	 * Returns a new TElDNSResolver with the field defaults: port 53, timeouts 5000 and 30000,
	 * security on, IPv6 off.
	 */
	public static TElDNSResolver create__fpcvirtualclassmethod__(final Class<? extends TElDNSResolver> cls__)
	{
		TElDNSResolver Result = new TElDNSResolver();
		return Result;
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Returns a new holder filled from the field through fpcDeepCopy, so the caller never holds
	 * the resolver's own event object; the other event getters work the same way.
	 */
	public TSBDNSResolverErrorEvent getOnError()
	{
        TSBDNSResolverErrorEvent result = new TSBDNSResolverErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSKeyNeededEvent getOnKeyNeeded()
	{
        TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSKeyValidateEvent getOnKeyValidate()
	{
        TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSResolverPrepareEvent getOnPrepare()
	{
        TSBDNSResolverPrepareEvent result = new TSBDNSResolverPrepareEvent();
		FOnPrepare.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSResolverRequestEvent getOnRequest()
	{
        TSBDNSResolverRequestEvent result = new TSBDNSResolverRequestEvent();
		FOnRequest.fpcDeepCopy(result);
		return result;
	}

	public TSBDNSResolverResponseEvent getOnResponse()
	{
        TSBDNSResolverResponseEvent result = new TSBDNSResolverResponseEvent();
		FOnResponse.fpcDeepCopy(result);
		return result;
	}

	/**
	 * The mask and cast give back the stored short unchanged, so ports above 32767 come back
	 * negative.
	 */
	public short getPort()
	{
		return (short) (FPort & 0xFFFF);
	}

	public short getQueryTimeout()
	{
		return (short)(FQueryTimeout & 0xFFFF);
	}

	/**
	 * Returns the live list, so changes made through it change the servers the next lookup uses.
	 */
	public TElStringList getServers()
	{
		return FServers;
	}

	public short getTotalTimeout()
	{
		return (short)(FTotalTimeout & 0xFFFF);
	}

	public boolean getUseIPv6()
	{
		return FUseIPv6;
	}

	public boolean getUseSecurity()
	{
		return FUseSecurity;
	}

	/**
	 * Copies value into the existing holder instead of storing value, so the resolver's holder is
	 * never replaced; the other event setters work the same way.
	 */
	public void setOnError(TSBDNSResolverErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}

	public void setOnKeyNeeded(TSBDNSKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnKeyNeeded);
	}

	public void setOnKeyValidate(TSBDNSKeyValidateEvent value)
	{
		value.fpcDeepCopy(FOnKeyValidate);
	}

	public void setOnPrepare(TSBDNSResolverPrepareEvent value)
	{
		value.fpcDeepCopy(FOnPrepare);
	}

	public void setOnRequest(TSBDNSResolverRequestEvent value)
	{
		value.fpcDeepCopy(FOnRequest);
	}

	public void setOnResponse(TSBDNSResolverResponseEvent value)
	{
		value.fpcDeepCopy(FOnResponse);
	}

	/**
	 * Keeps the low 16 bits: port 65000 passed as a short is stored as -536 and read back as 65000
	 * wherever & 0xFFFF is applied.
	 */
	public void setPort(short Value)
	{
        int __newvar00 = Value & 0xFFFF;
		FPort = (short)(__newvar00);
	}

	public void setQueryTimeout(short value)
	{
        int __newvar01 = value & 0xFFFF;
		FQueryTimeout = (short)(__newvar01);
	}

	public void setTotalTimeout(short value)
	{
        int __newvar02 = value & 0xFFFF;
		FTotalTimeout = (short)(__newvar02);
	}

	public void setUseIPv6(boolean value)
	{
		FUseIPv6 = value;
	}

	public void setUseSecurity(boolean value)
	{
		FUseSecurity = value;
	}

	// throws a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Never returns; the RuntimeException return type lets a caller write throw rethrow(...),
		// so the compiler sees that branch end.
		throw (T) thrown;
	}

	// locals of verifyKeys shared with addKeysToCache
	public static final class VerifyKeysScope
	{
		public TElDNSResolver resolver;
		public String Criteria;
		public TElDNSResourceRecordSet RRset;
	}

	// locals of verifyNonExistenceOfName shared with findCoveringNSEC
	public static final class VerifyNonExistenceScope
	{
		public String ZoneName;
	}

    /**
     * Wraps a call to a method named by string and casts its result to TElDNSResolver; invoke
     * passes no arguments.
     */
    static private final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() { }
        public CreateProcVar(Object instance, String methodName, 
                Class [] parameters) { super(instance, methodName, parameters); }
        public CreateProcVar(TMethod method) { super(method); }

        public final TElDNSResolver invoke()
        {
            final Object res__s =
                    invokeObjectFunc(new Object []{});
            return (TElDNSResolver) res__s;
        }
    }

}
