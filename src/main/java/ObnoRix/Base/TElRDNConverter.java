/*
 * Converts an RDN object to and from a text string of prefix=value pairs joined by a separator,
 * '/' by default. Two parallel lists, filled once by the constructor through setupKnownOIDs, map
 * each short prefix to the OID bytes at the same index. Saving turns each OID into a prefix, or
 * into dotted text when it is not listed, and decodes each value by its tag; loading splits the
 * string on the separator and on '=' and adds each pair to the cleared RDN. Both directions read
 * FSeparator, so changing it affects saving and loading alike.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElRDNConverter extends TObject
{
	/**
	 * The prefix at index k belongs to the OID at index k in FOIDs; every add in this class
	 * appends to both lists together, which keeps the indexes aligned.
	 */
	protected TElStringList FPrefixes = new TElStringList();

	protected TElByteArrayList FOIDs = new TElByteArrayList();

	protected String FSeparator = "/";

	/**
	 * When true, a saved string begins with the separator, so saving an RDN with no entries
	 * returns just the separator.
	 */
	protected boolean FInsertSeparatorPrefix = true;

	public TElRDNConverter()
	{
		super();
		this.setupKnownOIDs();
	}

	@Override
	public void Destroy()
	{
		// freeAndNil gets a one-element array so it can clear the slot, and the field is then read
		// back from that slot.
		Object[] __temp_freevar0 = new Object[] { this.FPrefixes };
		SBUtils.freeAndNil(__temp_freevar0);
		this.FPrefixes = (TElStringList) __temp_freevar0[0];
		Object[] __temp_freevar1 = new Object[] { this.FOIDs };
		SBUtils.freeAndNil(__temp_freevar1);
		this.FOIDs = (TElByteArrayList) __temp_freevar1[0];
		super.Destroy();
	}

	protected final void addPair(String Prefix, byte[] OID)
	{
		this.FPrefixes.add(Prefix);
		this.FOIDs.add(OID);
	}

	public static final void setupKnownOIDsAddPair(SBRDNNestedVars fp, String Prefix, byte[] OID)
	{
		fp.self.FPrefixes.add(Prefix);
		fp.self.FOIDs.add(OID);
	}

	protected final void setupKnownOIDs()
	{
		SBRDNNestedVars fp = new SBRDNNestedVars();
		fp.self = this;
		// Several prefixes share one OID (E, Email and emailAddress; SN and serialNumber), so
		// loading accepts any of them while saving writes only the one prefix that FOIDs.indexOf
		// finds.
		TElRDNConverter.setupKnownOIDsAddPair(fp, "C", TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "ST", TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "L", TByteArrayConst.assign(SBConstants.SB_CERT_OID_LOCALITY));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "O", TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "OU", TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "CN", TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "N", TByteArrayConst.assign(SBConstants.SB_CERT_OID_NAME));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "G", TByteArrayConst.assign(SBConstants.SB_CERT_OID_GIVEN_NAME));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "S", TByteArrayConst.assign(SBConstants.SB_CERT_OID_SURNAME));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "I", TByteArrayConst.assign(SBConstants.SB_CERT_OID_INITIALS));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "T", TByteArrayConst.assign(SBConstants.SB_CERT_OID_TITLE));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "E", TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "Email", TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "emailAddress", TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "SN", TByteArrayConst.assign(SBConstants.SB_CERT_OID_SERIAL_NUMBER));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "serialNumber", TByteArrayConst.assign(SBConstants.SB_CERT_OID_SERIAL_NUMBER));
		TElRDNConverter.setupKnownOIDsAddPair(fp, "DC", TByteArrayConst.assign(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT));
	}

	public final String saveToDNString(TElRelativeDistinguishedName RDN) throws EElUnicodeError
	{
		String result = "";
		int i = 0;
		String Prefix = null;
		String Token = "";
		int Idx = 0;
		byte[] Value = null;
		String S = null;
		if (!this.FInsertSeparatorPrefix)
		{
			result = "";
		}
		else
		{
			result = this.FSeparator;
		}
		// i starts one below 0 and is raised at the top of each pass, so the loop visits indexes 0
		// to Count-1 and is skipped entirely when Count is 0.
		int i_ = RDN.getCount() - 1;
		i = 0;
		if (i_ >= i)
		{
			i--;
			do
			{
				i++;
				Idx = this.FOIDs.indexOf(RDN.getOID(i));
				if (Idx < 0)
				{
					// An OID missing from the table is written as dotted text from oidToStr, so
					// unknown attribute types still get a name.
					Prefix = SBStrUtils.oidToStr(RDN.getOID(i));
				}
				else
				{
					Prefix = this.FPrefixes.getString(Idx);
				}

				Value = RDN.getValue(i);
				// Decode the value according to its ASN.1 string tag
				switch (RDN.getTag(i) & 0xff)
				{
					// The tag is masked to its unsigned byte value. Tag 12 is UTF8String; 19
					// (PrintableString) and 22 (IA5String) take the bytes as characters; 28
					// (UniversalString) and 30 (BMPString) go through wideStrToStr; any other tag
					// falls back to the byte copy.
					case 12:
					{
						S = SBStrUtils.utf8ToStr(Value);
						break;
					}

					case 19:
					case 22:
					{
						S = SBUtils.stringOfBytes(Value);
						break;
					}

					case 28:
					case 30:
					{
						S = SBStrUtils.wideStrToStr(Value);
						break;
					}

					default:
					{
						S = SBUtils.stringOfBytes(Value);
						break;
					}

				}

				{
					String[] tempVar0 = new String[1];
					system.fpc_initialize_array_unicodestring(tempVar0, 0);
					tempVar0[0] = Token;

					String[] tempVar0_ = new String[3];
					system.fpc_initialize_array_unicodestring(tempVar0_, 0);
					tempVar0_[0] = Prefix;
					tempVar0_[1] = "=";
					tempVar0_[2] = S;

					system.fpc_unicodestr_concat_multi(tempVar0, tempVar0_);
					Token = tempVar0[0];

				}

				{
					java.lang.String[] lossTemp;
					lossTemp = new String[]{S} ;
					SBUtils.releaseString(lossTemp);
					S = lossTemp[0];
				}

				// The separator is appended after every pair except the one at the last index.
				if (RDN.getCount() - 1 != i)
				{
					{
						String[] tempVar1 = new String[1];
						system.fpc_initialize_array_unicodestring(tempVar1, 0);
						tempVar1[0] = Token;

						system.fpc_unicodestr_concat(tempVar1, Token, this.FSeparator);
						Token = tempVar1[0];

					}

				}

				{
					String[] tempVar2 = new String[1];
					system.fpc_initialize_array_unicodestring(tempVar2, 0);
					tempVar2[0] = result;

					system.fpc_unicodestr_concat(tempVar2, result, Token);
					result = tempVar2[0];

				}

			}
			while (!(i_ <= i));
		}

		return result;
	}

	public final void loadFromDNString(TElRelativeDistinguishedName RDN, String S, boolean LiberalMode) throws EElOIDError
	{
		int i = 0;
		int j = 0;
		String Oid = null;
		String Token = null;
		String Val = null;
		byte[] EncOid = null;
		// The RDN is cleared first, so the string replaces its contents rather than adding to
		// them.
		RDN.clear();
		String C = S;
		do
		{
			// The code treats the index as 1-based, with a value below 1 meaning no separator;
			// that case takes the rest of C as the final token and ends the loop. Example:
			// '/C=US/CN=x' yields an empty token, which is skipped, then 'C=US', then 'CN=x'.
			i = SBStrUtils.stringIndexOf(C, this.FSeparator);
			if (i < 1)
			{
				Token = C;
				C = "";
			}
			else
			{
				Token = SBStrUtils.stringSubstring(C, 1, i - 1);
				C = SBStrUtils.stringSubstring(C, i + 1);
			}

			// Only the whole token is trimmed, so spaces next to '=' stay in the prefix and the
			// value.
			Token = SBStrUtils.stringTrim(Token);
			if ((Token == null ? 0 : Token.length()) > 0)
			{
				j = SBStrUtils.stringIndexOf(Token, '\u003d');
				// Tokens without '=' are dropped silently; everything after the first '=' is the
				// value, so a value may itself contain '='.
				if (j >= 1)
				{
					Oid = SBStrUtils.stringSubstring(Token, 1, j - 1);
					Val = SBStrUtils.stringSubstring(Token, j + 1);
					j = this.FPrefixes.indexOf(Oid);
					// A prefix not in the table is parsed as dotted OID text. In LiberalMode a
					// failure there, or in RDN.add, skips the pair; otherwise the error is
					// rethrown. On both paths the value is stored as string bytes with tag 0.
					if (j < 0)
					{
						try
						{
							EncOid = SBStrUtils.strToOID(Oid);
							RDN.add(EncOid, SBUtils.bytesOfString(Val), (byte)0);
						}
						catch (Throwable tempVar3)
						{
							if (!LiberalMode)
							{
								throw tempVar3;
							}
						}
					}
					else
					{
						RDN.add(this.FOIDs.getItem(j), SBUtils.bytesOfString(Val), (byte)0);
					}

				}

			}

		}
		while (!(i < 1));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getInsertSeparatorPrefix()
	{
		return this.FInsertSeparatorPrefix;
	}

	public String getSeparator()
	{
		return this.FSeparator;
	}

	public void setInsertSeparatorPrefix(boolean __fpc_newval__)
	{
		this.FInsertSeparatorPrefix = __fpc_newval__;
	}

	public void setSeparator(String __fpc_newval__)
	{
		this.FSeparator = __fpc_newval__;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
