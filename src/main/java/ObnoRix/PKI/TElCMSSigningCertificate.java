/*
 * Models a CMS signed attribute that lists certificate identifiers and converts between that list
 * and its DER value. getValue encodes the list as a SEQUENCE holding a SEQUENCE of identifier
 * encodings. setValue parses such a value back into new TElCMSSignerIdentifier entries, and
 * getObjectID picks the attribute OID from the signing-certificate type. The list and the
 * FRecalculateValue flag are shared state: every list change sets the flag, and setValue clears
 * it. The type must be set before setValue, because parsing uses it to choose how each identifier
 * is read.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElX509Certificate;

public class TElCMSSigningCertificate extends TElCMSProperty
{
	/**
	 * Owns its TElCMSSignerIdentifier items: clear, clearCertIDs and removeCertID free each item
	 * before dropping it from the list.
	 */
	protected ArrayList FCertIDs = new ArrayList();

	protected TSBCMSSigningCertificateType FSigningCertificateType =
		TSBCMSSigningCertificateType.sctESSSigningCertificate;

	public void Destroy() 
	{
		// Frees each identifier through clear before the list object itself is freed.
		clear();
		Object[] tempVar = new Object[] { FCertIDs };
		SBUtils.freeAndNil(tempVar);
		FCertIDs = (ArrayList)(tempVar[0]);
		super.Destroy();
	}

	public final void clear()
	{
		{
			int stop = FCertIDs.getCount() - 1;
			int i = 0;
			if (i <= stop)
			{
				do
				{
					((TElCMSSignerIdentifier)FCertIDs.getItem(i)).Free();
					i++;
				} while (!(i > stop));
			}
		}
		FCertIDs.clear();
		FRecalculateValue = true;
	}

	protected byte[] getObjectID()
	{
			byte[] result = new byte[0];
			// Ordinal 0 (sctESSSigningCertificate, the default) selects the original OID; any
			// other type selects the V2 OID.
			if ((int)FSigningCertificateType.fpcOrdinal() !=(int) 0)
				result = TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATEV2);
			else
				result = TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATE);
			return result;
	}

	protected byte[] getValue()throws EElCMSError
	{
			byte[] result = new byte[0];
			// When nothing has changed since the last parse or encode, returns a copy of FValue so
			// the caller cannot alter the cached bytes.
			if (!FRecalculateValue)
			{
				result = SBUtils.cloneArray(FValue);
				return result;
			}
			TElASN1ConstrainedTag Tag;
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				Tag.setTagId((byte)48);
				TElASN1ConstrainedTag Seq;
				Seq = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
				Seq.setTagId((byte)48);
				{
					int stop = getCertIDCount() - 1;
					int i = 0;
					if (i <= stop)
					{
						do
						{
							// Each identifier's encoding format follows the attribute type:
							// ordinal 0 gives ESSCertID, ordinal 2 gives ESSCertIDV2, and any
							// other ordinal gives OtherCertID.
							if ((int)FSigningCertificateType.fpcOrdinal() !=(int) 0)
							{
								if ((int)FSigningCertificateType.fpcOrdinal() !=(int) 2)
									getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
								else
									getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
							}
							else
								getCertID(i).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
							byte[] Data;
							Data = getCertID(i).save();
							TElASN1SimpleTag STag;
							STag = (TElASN1SimpleTag)Seq.getField(Seq.addField(false));
							// The identifier's save output is already a complete DER element, so
							// it is inserted as raw bytes without another header.
							STag.setWriteHeader(false);
							STag.setContent(Data);
							byte[][] tempVar = new byte[][] { Data };
							SBUtils.releaseArray(tempVar);
							Data = (byte[])(tempVar[0]);
							i++;
						} while (!(i > stop));
					}
				}
				// first pass obtains the required size, second pass writes the data
				int Size = 0;
				byte[][] tempVar2 = new byte[][] { result };
				int[] tempVar3 = new int[] { Size };
				Tag.saveToBuffer(tempVar2, tempVar3);
				result = (byte[])(tempVar2[0]);
				Size = (int)(tempVar3[0]);
				byte[][] tempVar7 = new byte[][] { result };
				// Trimming to Size after each pass means result ends up holding exactly the
				// encoded bytes, with no slack from the sizing pass.
				SBUtils.setLength(tempVar7, Size);
				result = (byte[])(tempVar7[0]);
				byte[][] tempVar4 = new byte[][] { result };
				int[] tempVar5 = new int[] { Size };
				Tag.saveToBuffer(tempVar4, tempVar5);
				result = (byte[])(tempVar4[0]);
				Size = (int)(tempVar5[0]);
				byte[][] tempVar8 = new byte[][] { result };
				SBUtils.setLength(tempVar8, Size);
				result = (byte[])(tempVar8[0]);
			}
			finally
			{
				Object[] tempVar6 = new Object[] { Tag };
				SBUtils.freeAndNil(tempVar6);
				Tag = (TElASN1ConstrainedTag)(tempVar6[0]);
			}
			// Keeps a copy of the new encoding in FValue, so the caller's array and the cached one
			// are independent.
			FValue = SBUtils.cloneArray(result);
			return result;
	}

	protected void setValue(byte[] Value)throws EElUnicodeError, EElCMSError
	{
			byte[] Buf = new byte[0];
			clear();
			super.setValue(Value);
			TElASN1ConstrainedTag Tag;
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				if (!(Tag.loadFromBuffer(Value)))
					throw new EElCMSError("Invalid signing certificate");
				// The value must be exactly one SEQUENCE. Its first element, also a SEQUENCE,
				// holds the identifiers; a second element is accepted but not read.
				if (!(Tag.getCount() == 1 && Tag.getField(0).checkType((byte)0x30, true)))
					throw new EElCMSError("Invalid signing certificate");
				TElASN1ConstrainedTag Seq;
				Seq = (TElASN1ConstrainedTag)Tag.getField(0);
				if (!(Seq.getCount() >= 1 && Seq.getCount() <= 2 && Seq.getField(0).checkType((byte)0x30, true)))
					throw new EElCMSError("Invalid signing certificate");
				Seq = (TElASN1ConstrainedTag)Seq.getField(0);
				{
					int stop = Seq.getCount() - 1;
					int i = 0;
					if (i <= stop)
					{
						do
						{
							int Size = 0;
							byte[][] tempVar = new byte[][] { Buf };
							int[] tempVar2 = new int[] { Size };
							// Each identifier element is re-encoded into Buf with the same
							// size-then-write pattern as getValue, so it can be passed to load as
							// standalone bytes.
							Seq.getField(i).saveToBuffer(tempVar, tempVar2);
							Buf = (byte[])(tempVar[0]);
							Size = (int)(tempVar2[0]);
							byte[][] tempVar7 = new byte[][] { Buf };
							SBUtils.setLength(tempVar7, Size);
							Buf = (byte[])(tempVar7[0]);
							byte[][] tempVar3 = new byte[][] { Buf };
							int[] tempVar4 = new int[] { Size };
							Seq.getField(i).saveToBuffer(tempVar3, tempVar4);
							Buf = (byte[])(tempVar3[0]);
							Size = (int)(tempVar4[0]);
							byte[][] tempVar8 = new byte[][] { Buf };
							SBUtils.setLength(tempVar8, Size);
							Buf = (byte[])(tempVar8[0]);
							int Index;
							Index = addCertID();
							if ((int)getSigningCertificateType().fpcOrdinal() !=(int) 0)
							{
								// The type is written to the field directly, before load, so that
								// load reads the element in the matching format; the mapping is
								// the same as in getValue.
								if ((int)getSigningCertificateType().fpcOrdinal() !=(int) 2)
									getCertID(Index).FSignerIdentifierType = TSBCMSSignerIdentifierType.sitOtherCertID;
								else
									getCertID(Index).FSignerIdentifierType = TSBCMSSignerIdentifierType.sitESSCertIDV2;
							}
							else
								getCertID(Index).FSignerIdentifierType = TSBCMSSignerIdentifierType.sitESSCertID;
							try
							{
								getCertID(Index).load(Buf);
							}
							catch (Throwable __e)
							{
								// An element that fails to load is dropped and parsing continues,
								// so a value with one bad entry among three yields two
								// identifiers.
								removeCertID(Index);
							}
							byte[][] tempVar5 = new byte[][] { Buf };
							SBUtils.releaseArray(tempVar5);
							Buf = (byte[])(tempVar5[0]);
							i++;
						} while (!(i > stop));
					}
				}
			}
			finally
			{
				Object[] tempVar6 = new Object[] { Tag };
				SBUtils.freeAndNil(tempVar6);
				Tag = (TElASN1ConstrainedTag)(tempVar6[0]);
			}
			// Set last, so that the clear and addCertID calls above do not leave the value marked
			// for re-encoding.
			FRecalculateValue = false;
	}

	public final TElCMSSignerIdentifier getCertID(int Index) 
	{

		TElCMSSignerIdentifier result =  (TElCMSSignerIdentifier)FCertIDs.getItem(Index);
		return result;
	}

	public final int getCertIDCount() 
	{

		int result = FCertIDs.getCount();
		return result;
	}

	public final int addCertID() 
	{

		int result = 0;
		result = FCertIDs.add_2(new TElCMSSignerIdentifier());
		FRecalculateValue = true;
		return result;
	}

	/**
	 * Index must be a valid position. The identifier is freed before removal, so an object
	 * obtained earlier from getCertID for this index is no longer usable.
	 */
	public final void removeCertID(int Index) 
	{
		((TElCMSSignerIdentifier)FCertIDs.getItem(Index)).Free();
		FCertIDs.removeAt(Index);
		FRecalculateValue = true;
	}

	/**
	 * Same effect as clear: frees every identifier, empties the list and marks the value for
	 * re-encoding.
	 */
	public final void clearCertIDs() 
	{
		{
			int stop = FCertIDs.getCount() - 1;
			int i = 0;
			if (i <= stop)
			{
				do
				{
					((TElCMSSignerIdentifier)FCertIDs.getItem(i)).Free();
					i++;
				} while (!(i > stop));
			}
		}
		FCertIDs.clear();
		FRecalculateValue = true;
	}

	public final boolean corresponds(TElX509Certificate Cert) 
	{

		boolean result = false;
		// Only the first identifier is checked against the certificate; an empty list never
		// corresponds.
		if (FCertIDs.getCount() > 0)
			result = ((TElCMSSignerIdentifier)FCertIDs.getItem(0)).corresponds(Cert);
			else
				result = false;
		return result;
	}

	
public static void fpc_init_typed_consts_helper()
{
}

	public TElCMSSigningCertificate()
	{
		super();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TSBCMSSigningCertificateType getSigningCertificateType()
	{
		return FSigningCertificateType;
	}


	public void setSigningCertificateType(TSBCMSSigningCertificateType __fpc_newval__)
	{
		FSigningCertificateType = __fpc_newval__;
	}

}
