/*
 * Holds the permitted and excluded subtree lists of an X.509 name constraints extension, and
 * checks certificate names against them. setValue decodes the DER value and readGeneralSubtrees
 * fills the two lists. The list setters and removers change them directly. areNamesAcceptable
 * tests a subject name and optional alternative names first against every excluded subtree, then
 * against the permitted ones. It delegates each comparison to a per-type matcher: email, DNS,
 * directory name, URI or IP range. Each list owns its TElNameConstraint items and frees them on
 * removal, on clear and on Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElNameConstraintsExtension extends TElCustomExtension {
	/**
	 * Owns its items: every path that shrinks the list frees the removed constraint as well.
	 */
	protected ArrayList FPermittedList = new ArrayList();
	protected ArrayList FExcludedList = new ArrayList();

	/* Frame shared between setValue and readGeneralSubtrees */
	public static class NameConstraintsNestedVars {
		public TElNameConstraintsExtension self;
	}

	/**
	 * Empties both lists and frees their constraints.
	 */
	protected void clear()
	{
		clearList();
	}

	/* Property implementation */
	public byte[] getOID()
	{
		byte[] result = null;
		result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS);
		return result;
	}

	public void setOID(byte[] Value)
	{
		/* Dummy */
	}

	/**
	 * Appends one TElNameConstraint to list for each child of Tag, in order. Each child must be a
	 * SEQUENCE (48), or the owner's invalid-extension error is raised. Inside it, field 0 is
	 * loaded as the base general name. An optional primitive context tag 128 ([0]) gives the
	 * minimum, which is 0 when absent. An optional tag 129 ([1]) then gives the maximum. An empty
	 * Tag gives stop = -1, so the guarded do-while adds nothing.
	 */
	public static final void readGeneralSubtrees(NameConstraintsNestedVars parentFrame, TElASN1ConstrainedTag Tag, ArrayList list)
	{
		int I;
		int Index;
		TElASN1ConstrainedTag SubtreeTag;
		int CurrIndex;
		I = -1;
		{
			final int stop = (Tag.getCount() - 1);
			if (I < stop) do
			{
				I++;
				if (!Tag.getField(I).checkType((byte) 48, true))
					parentFrame.self.raiseInvalidExtensionError();
				else
				{
					// The constraint is added before its fields are read, so a constraint whose
					// sequence is empty stays in the list with default values.
					Index = list.add_2(new TElNameConstraint());
					SubtreeTag = (TElASN1ConstrainedTag) Tag.getField(I);
					CurrIndex = 0;
					if (SubtreeTag.getCount() > CurrIndex)
					{
						((TElNameConstraint) list.getItem(Index)).FBase.loadFromTag((((SubtreeTag).getField((CurrIndex)))));
						CurrIndex++;
						if ((SubtreeTag.getCount() > CurrIndex) && SubtreeTag.getField(CurrIndex).checkType((byte) 128, false))
						{
							((TElNameConstraint) list.getItem(Index)).FMinimum = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) SubtreeTag.getField(CurrIndex));
							CurrIndex++;
						}
						else
							((TElNameConstraint) list.getItem(Index)).FMinimum = 0;
						if ((SubtreeTag.getCount() > CurrIndex) && SubtreeTag.getField(CurrIndex).checkType((byte) 129, false))
							((TElNameConstraint) list.getItem(Index)).FMaximum = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) SubtreeTag.getField(CurrIndex));
					}
				}
			} while (!(I >= stop));
		}
	}

	/**
	 * Decodes Value, which must hold exactly one SEQUENCE. Inside it come an optional constructed
	 * [0] (160) with the permitted subtrees, then an optional [1] (161) with the excluded ones,
	 * checked in that order. An unexpected element at either position is skipped, not reported.
	 */
	public void setValue(byte[] Value)
	{
		NameConstraintsNestedVars nestedVars = new NameConstraintsNestedVars();
		nestedVars.self = this;

		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag SeqTag;
		int CurrTagIndex;
		// The raw bytes go to the superclass before any parsing, so they are stored even if
		// parsing then raises an error.
		super.setValue(Value);
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Tag.loadFromBuffer(Value))
				nestedVars.self.raiseInvalidExtensionError();
			else
			if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte) 48, true))
				nestedVars.self.raiseInvalidExtensionError();
			else
			{
				SeqTag = (TElASN1ConstrainedTag) Tag.getField(0);
				CurrTagIndex = 0;
				if ((SeqTag.getCount() > CurrTagIndex) && SeqTag.getField(CurrTagIndex).checkType((byte) 160, true))
				{
					readGeneralSubtrees(nestedVars, (TElASN1ConstrainedTag) SeqTag.getField(CurrTagIndex), nestedVars.self.FPermittedList);
					CurrTagIndex++;
				}
				if ((SeqTag.getCount() > CurrTagIndex) && SeqTag.getField(CurrTagIndex).checkType((byte) 161, true))
				{
					readGeneralSubtrees(nestedVars, (TElASN1ConstrainedTag) SeqTag.getField(CurrTagIndex), nestedVars.self.FExcludedList);
				}
			}
		}
		finally
		{
			{Object[] os = {Tag}; SBUtils.freeAndNil(os); Tag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) os[0]);}
		}
	}

	/**
	 * Returns false when any excluded subtree matches, and otherwise true unless permitted
	 * subtrees exist and none matches. With SubjAltName present, each alternative name goes
	 * through nameSubtreeCorresponds. Without it, only email attributes of Subj are compared with
	 * RFC 822 subtrees. In both branches a directory-name subtree (type ordinal 2) is also
	 * compared with Subj itself.
	 */
	public final boolean areNamesAcceptable(TElRelativeDistinguishedName Subj, TElGeneralNames SubjAltName)
	{
		boolean result = false;
		int I;
		int K;
		result = true;

		if (SubjAltName != null)
		{
			/* Checking excluded subtrees */
			I = -1;
			{
				final int stop = (getExcludedCount() - 1);
				if (I < stop) do
				{
					I++;
					K = -1;
					{
						final int stop_1 = (SubjAltName.getCount() - 1);
						if (K < stop_1) do
						{
							K++;
							if (nameSubtreeCorresponds(getExcludedSubtree(I).FBase, (SubjAltName.getName(K))))
							{
								result = false;
								break;
							}
						} while (!(K >= stop_1));
					}
					// When no alternative name hit this excluded directory subtree, the subject DN
					// itself is tested, and a match rejects the names.
					if (result && (getExcludedSubtree(I).FBase.getNameType().fpcOrdinal() == 2))
					{
						if (!directoryNameCorresponds(getExcludedSubtree(I).FBase.getDirectoryName(), Subj))
							result = true;
						else
							result = false;
					}
				} while (!(!result || (I >= stop)));
			}
			if (result && (getPermittedCount() > 0))
			{
				// With at least one permitted subtree, a single match of any name with any
				// permitted subtree is enough; the loop ends on the first success.
				result = false;
				I = -1;
				{
					final int stop_2 = (getPermittedCount() - 1);
					if (I < stop_2) do
					{
						I++;
						K = -1;
						{
							final int stop_3 = (SubjAltName.getCount() - 1);
							if (K < stop_3) do
							{
								K++;
								if (nameSubtreeCorresponds(getPermittedSubtree(I).FBase, (SubjAltName.getName(K))))
								{
									result = true;
									break;
								}
							} while (!(K >= stop_3));
						}
						if (!result && (getPermittedSubtree(I).FBase.getNameType().fpcOrdinal() == 2))
							result = directoryNameCorresponds(getPermittedSubtree(I).FBase.getDirectoryName(), Subj);
					} while (!(result || (I >= stop_2)));
				}
			}
		}
		else
		{
			/* Checking excluded subtrees */
			I = -1;
			{
				final int stop_4 = (getExcludedCount() - 1);
				if (I < stop_4) do
				{
					I++;
					K = -1;
					{
						final int stop_5 = (Subj.getCount() - 1);
						if (K < stop_5) do
						{
							K++;
							// Only attributes whose OID equals the email OID count, and their
							// string value is compared with an RFC 822 subtree (type ordinal 0).
							if ((getExcludedSubtree(I).FBase.getNameType().fpcOrdinal() == 0) && SBUtils.compareContent(Subj.getOID(K), (TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL))) && eMailAddressCorresponds(getExcludedSubtree(I).FBase.FRFC822Name, SBRDN.getRDNStringValue(Subj, K)))
							{
								result = false;
								break;
							}
						} while (!(K >= stop_5));
					}
					if (result && (getExcludedSubtree(I).FBase.getNameType().fpcOrdinal() == 2))
					{
						if (!directoryNameCorresponds(getExcludedSubtree(I).FBase.getDirectoryName(), Subj))
							result = true;
						else
							result = false;
					}
				} while (!(!result || (I >= stop_4)));
			}
			if (result && (getPermittedCount() > 0))
			{
				result = false;
				I = -1;
				{
					final int stop_6 = (getPermittedCount() - 1);
					if (I < stop_6) do
					{
						I++;
						K = -1;
						{
							final int stop_7 = (Subj.getCount() - 1);
							if (K < stop_7) do
							{
								K++;
								if ((getPermittedSubtree(I).FBase.getNameType().fpcOrdinal() == 0) && SBUtils.compareContent(Subj.getOID(K), (TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL))) && eMailAddressCorresponds(getPermittedSubtree(I).FBase.FRFC822Name, SBRDN.getRDNStringValue(Subj, K)))
								{
									result = true;
									break;
								}
							} while (!(K >= stop_7));
						}
						if (!result && (getPermittedSubtree(I).FBase.getNameType().fpcOrdinal() == 2))
							result = directoryNameCorresponds(getPermittedSubtree(I).FBase.getDirectoryName(), Subj);
					} while (!(result || (I >= stop_6)));
				}
			}
		}
		return result;
	}

	/**
	 * Names of different types never match. The same type is sent to its matcher by ordinal: 0
	 * email, 1 DNS, 2 directory name, 4 URI, 5 IP. Any other type, such as ordinal 3, returns
	 * false.
	 */
	protected final boolean nameSubtreeCorresponds(TElGeneralName Subtree, TElGeneralName Name)
	{
		boolean result = false;
		result = false;
		if (Name.getNameType().fpcOrdinal() == Subtree.getNameType().fpcOrdinal())
			switch (Subtree.getNameType().fpcOrdinal())
			{
				case 0:
				{
					result = eMailAddressCorresponds(Subtree.getRFC822Name(), Name.FRFC822Name);
					break;
				}
				case 1:
				{
					result = dnsNameCorresponds(Subtree.FDNSName, Name.getDNSName());
					break;
				}
				case 2:
				{
					result = directoryNameCorresponds(Subtree.FDirectoryName, Name.FDirectoryName);
					break;
				}
				case 4:
				{
					result = uriCorresponds(Subtree.FUniformResourceIdentifier, Name.getUniformResourceIdentifier());
					break;
				}
				case 5:
				{
					result = ipAddressCorresponds(Subtree.getIpAddressBytes(), Name.getIpAddressBytes());
					break;
				}
			}
		return result;
	}

	protected final boolean uriCorresponds(String URITpl, String URI)
	{
		boolean result = false;
		String Proto = "";
		String User = "";
		String Pass = "";
		String Host = "";
		String Path = "";
		String Anchor = "";
		String Pars = "";
		int Port = 0;
		try
		{
			String[] Refproto = {Proto};
			String[] Refuser = {User};
			String[] Refpass = {Pass};
			String[] Refhost = {Host};
			short[] Refport = {(short) Port};
			String[] Refpath = {Path};
			String[] Refanchor = {Anchor};
			String[] Refpars = {Pars};
			SBStrUtils.parseURL(URI, false, Refproto, Refuser, Refpass, Refhost, Refport, Refpath, Refanchor, Refpars);
			Proto = Refproto[0];
			User = Refuser[0];
			Pass = Refpass[0];
			Host = Refhost[0];
			Port = Refport[0] & 0xffff;
			Path = Refpath[0];
			Anchor = Refanchor[0];
			Pars = Refpars[0];
		}
		catch(Throwable e)
		{
			// A URI that fails to parse gets an empty host, so it can match only an empty template
			// or a suffix check that an empty host passes.
			Host = "";
		}

		if (!SBStrUtils.stringStartsWith(URITpl, "."))
			result = SBStrUtils.stringEquals(URITpl, Host, true);
		else
			result = SBStrUtils.stringEndsWith(Host, URITpl, true);
		return result;
	}

	/**
	 * A template for which stringIndexOf reports '@' below position 1 is a domain: the part of
	 * EMail after its '@' must equal it, or end with it when the template starts with ".". An
	 * address without such an '@' matches no domain template. A template holding '@' further in
	 * must equal the whole address.
	 */
	protected final boolean eMailAddressCorresponds(String EMailTpl, String EMail)
	{
		boolean result = false;
		int Idx;
		String Domain = "";
		if (SBStrUtils.stringIndexOf(EMailTpl, '@') < 1)
		{
			Idx = SBStrUtils.stringIndexOf(EMail, '@');
			if (Idx < 1)
				result = false;
			else
			{
				Domain = SBStrUtils.stringSubstring(EMail, Idx + 1);
				if (!SBStrUtils.stringStartsWith(EMailTpl, "."))
					result = SBStrUtils.stringEquals(EMailTpl, Domain, true);
				else
					result = SBStrUtils.stringEndsWith(Domain, EMailTpl, true);
			}
		}
		else
			result = SBStrUtils.stringEquals(EMailTpl, EMail, true);
		return result;
	}

	/**
	 * Matches the name itself or any subdomain. Template "example.com" accepts "example.com" and
	 * "host.example.com", but not "badexample.com", because the suffix test uses ".example.com".
	 */
	protected final boolean dnsNameCorresponds(String DNSNameTpl, String DNSName)
	{
		boolean result = false;
		String PrefixedTpl = "";
		String[] Refstr = {PrefixedTpl};
		system.fpc_unicodestr_concat(Refstr, ".", DNSNameTpl);
		PrefixedTpl = Refstr[0];
		if (!SBStrUtils.stringEquals(DNSNameTpl, DNSName, true))
			result = SBStrUtils.stringEndsWith(DNSName, PrefixedTpl, true);
		else
			result = true;
		return result;
	}

	protected final boolean directoryNameCorresponds(TElRelativeDistinguishedName DirNameTpl, TElRelativeDistinguishedName DirName)
	{
		boolean result = false;
		// Uses a non-strict comparison from SBRDN, so Subtree and subject DN need not agree
		// attribute by attribute as a strict compare would demand.
		result = SBRDN.nonstrictCompareRDN(DirNameTpl, DirName);
		return result;
	}

	/* The template holds the subnet address followed by the mask of the same length */
	protected final boolean ipAddressCorresponds(byte[] IPAddressTpl, byte[] IPAddress)
	{
		boolean result = false;
		byte[] TplMask = SBUtils.emptyArray();
		byte[] TplSubnet = SBUtils.emptyArray();
		int I;
		// An 8-byte IPv4 template goes with a 4-byte address, and a 32-byte IPv6 template with a
		// 16-byte address; any other pairing of lengths returns false.
		if ((((IPAddressTpl) != null) ? IPAddressTpl.length : 0) == 8 && (((IPAddress) != null) ? IPAddress.length : 0) == 4)
		{
			TplSubnet = SBUtils.cloneArray(IPAddressTpl, 0, 4);
			TplMask = SBUtils.cloneArray(IPAddressTpl, 4, 4);
		}
		else
		if ((((IPAddressTpl) != null) ? IPAddressTpl.length : 0) == 32 && (((IPAddress) != null) ? IPAddress.length : 0) == 16)
		{
			TplSubnet = SBUtils.cloneArray(IPAddressTpl, 0, 16);
			TplMask = SBUtils.cloneArray(IPAddressTpl, 16, 16);
		}
		else
			return false;
		result = true;
		I = -1;
		{
			final int stop = (((TplSubnet) != null) ? TplSubnet.length : 0) - 1;
			if (I < stop) do
			{
				I++;
				if (((((TplMask[I]) & 0xff) & 0xff) & (IPAddress[I]) & 0xff) != (((((TplSubnet[I]) & 0xff) & 0xff) & ((TplMask[I]) & 0xff) & 0xff) & 0xff))
					return false;
			} while (!(I >= stop));
		}
		return result;
	}

	public void Destroy()
	{
		// Items are freed before the lists themselves, since freeing the lists would not release
		// the constraints.
		clearList();
		{Object[] os = {FPermittedList}; SBUtils.freeAndNil(os); FPermittedList = (ArrayList) os[0];}
		{Object[] os = {FExcludedList}; SBUtils.freeAndNil(os); FExcludedList = (ArrayList) os[0];}
		super.Destroy();
	}

	/* Property implementation */
	public final TElNameConstraint getPermittedSubtree(int Index)
	{
		TElNameConstraint result = null;
		result = (TElNameConstraint) FPermittedList.getItem((Index));
		return result;
	}

	/* Property implementation */
	public final TElNameConstraint getExcludedSubtree(int Index)
	{
		TElNameConstraint result = null;
		result = (TElNameConstraint) FExcludedList.getItem((Index));
		return result;
	}

	public final int getPermittedCount() { return FPermittedList.getCount(); }

	public final int getExcludedCount() { return FExcludedList.getCount(); }

	/**
	 * Grows the list with default constraints or shrinks it from the end, freeing each constraint
	 * removed; an equal count changes nothing.
	 */
	public final void setPermittedCount(int Value)
	{
		TElNameConstraint P;
		if (FPermittedList.getCount() <= Value)
		{
			while (FPermittedList.getCount() < Value)
				FPermittedList.add_2(new TElNameConstraint());
		}
		else
		{
			while (FPermittedList.getCount() > Value)
			{
				P = ((TElNameConstraint) FPermittedList.getItem((FPermittedList.getCount() - 1)));
				FPermittedList.removeAt((FPermittedList.getCount() - 1));
				{Object[] os = {P}; SBUtils.freeAndNil(os); P = (TElNameConstraint) ((TElNameConstraint) os[0]);}
			}
		}
	}

	public final void setExcludedCount(int Value)
	{
		TElNameConstraint P;
		if (FExcludedList.getCount() <= Value)
		{
			while (FExcludedList.getCount() < Value)
				FExcludedList.add_2(new TElNameConstraint());
		}
		else
		{
			while (FExcludedList.getCount() > Value)
			{
				P = ((TElNameConstraint) FExcludedList.getItem((FExcludedList.getCount() - 1)));
				FExcludedList.removeAt((FExcludedList.getCount() - 1));
				{Object[] os = {P}; SBUtils.freeAndNil(os); P = (TElNameConstraint) ((TElNameConstraint) os[0]);}
			}
		}
	}

	protected final void clearList()
	{
		while (FPermittedList.getCount() > 0)
		{
			((TElNameConstraint) FPermittedList.getItem((FPermittedList.getCount() - 1))).Free();
			FPermittedList.removeAt((FPermittedList.getCount() - 1));
		}
		while (FExcludedList.getCount() > 0)
		{
			((TElNameConstraint) FExcludedList.getItem((FExcludedList.getCount() - 1))).Free();
			FExcludedList.removeAt((FExcludedList.getCount() - 1));
		}
	}

	/**
	 * Frees the constraint and then removes its slot, so later indices shift down by one.
	 */
	public final void removePermitted(int Index)
	{
		((TElNameConstraint) FPermittedList.getItem(Index)).Free();
		FPermittedList.removeAt(Index);
	}

	public final void removeExcluded(int Index)
	{
		((TElNameConstraint) FExcludedList.getItem(Index)).Free();
		FExcludedList.removeAt(Index);
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}

/* TElNameConstraintsExtension */
