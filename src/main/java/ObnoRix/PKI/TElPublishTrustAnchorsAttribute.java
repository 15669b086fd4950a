/*
 * Holds a CMC control attribute that carries a sequence number, a hash algorithm and a list of
 * anchor hashes, and converts it to and from DER. saveToBuffer builds a SEQUENCE of an INTEGER,
 * the algorithm's own encoding and a SEQUENCE of OCTET STRINGs, then lets the tag tree write it
 * out. loadFromBuffer checks that same shape, throws EElCertificateRequestError on any mismatch,
 * and then replaces all three fields. The hash algorithm object is freed in Destroy, so the
 * attribute owns it, and it must be set before saving because saveToBuffer calls it directly.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElAlgorithmIdentifier;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElPublishTrustAnchorsAttribute extends TElControlAttribute
{
	int FSeqNumber = 0;
	TElAlgorithmIdentifier FHashAlgorithm = null;
	/**
	 * Hash values in list order; the constructor starts this as an empty array rather than null.
	 */
	byte[][] FAnchorHashes;

	public TElPublishTrustAnchorsAttribute()
	{
		// The one-slot array lets SBUtils.setLength replace the array reference, which is then
		// copied back into the field.
		byte[][][] ref = new byte[1][][];
		system.fpc_initialize_array_dynarr(ref, 0);
		ref[0] = FAnchorHashes;
		SBUtils.setLength(ref, 0);
		FAnchorHashes = ref[0];
	}

	public void Destroy()
	{
		if (FHashAlgorithm != null)
		{
			Object[] tempArgVar = {FHashAlgorithm};
			SBUtils.freeAndNil(tempArgVar);
			FHashAlgorithm = (TElAlgorithmIdentifier)tempArgVar[0];
		}
		super.Destroy();
	}

	public byte[] getOID() /*override*/
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_TRUSTED_ANCHORS);
	}

	public final int getSeqNumber()
	{
		return FSeqNumber;
	}

	public final void setSeqNumber(int Value)
	{
		FSeqNumber = Value;
	}

	public final TElAlgorithmIdentifier getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	/**
	 * Stores the reference as given; Destroy later frees whatever object is held here, so the
	 * attribute takes ownership of it.
	 */
	public final void setHashAlgorithm(TElAlgorithmIdentifier Value)
	{
		FHashAlgorithm = Value;
	}

	/**
	 * Returns the held array itself, so changes the caller makes to its elements reach the
	 * attribute.
	 */
	public final byte[][] getAnchorHashes()
	{
		system.fpc_initialize_array_dynarr(new byte[0][], 0);
		return FAnchorHashes;
	}

	public final void setAnchorHashes(byte[][] Value)
	{
		FAnchorHashes = Value;
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) /*override*/
	{
		boolean result = false;
		TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
		TElASN1ConstrainedTag CT = null;
		TElASN1SimpleTag STag = null;
		int i;

		try
		{
			CTag.setTagId((byte)(48));

			// addField(false) adds a primitive child and addField(true) a constructed one;
			// getField then fetches the child at the returned index.
			STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
			SBASN1Tree.asn1WriteInteger(STag, FSeqNumber);

			CT = (TElASN1ConstrainedTag)(CTag.getField(CTag.addField(true)));
			FHashAlgorithm.saveToTag(CT);

			CT = (TElASN1ConstrainedTag)(CTag.getField(CTag.addField(true)));
			CT.setTagId((byte)(48));

			for (i = 0; i < (FAnchorHashes != null ? FAnchorHashes.length : 0); i++)
			{
				STag = (TElASN1SimpleTag)(CT.getField(CT.addField(false)));
				// writeOctetString already returns tag, length and value, so this tag's own header
				// is switched off to avoid wrapping the hash twice; a 20-byte hash is written as
				// 22 bytes.
				STag.setWriteHeader(false);
				STag.setContent(SBASN1.writeOctetString(FAnchorHashes[i]));
			}

			// The result and the Size update come from the tag tree; the finally block frees the
			// whole tree even when encoding throws.
			result = CTag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			Object[] tempArgVar2 = {CTag};
			SBUtils.freeAndNil(tempArgVar2);
			CTag = (TElASN1ConstrainedTag)tempArgVar2[0];
		}

		return result;
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError /*override*/
	{
		TElASN1ConstrainedTag CTag, SubCT, CT;
		TElASN1SimpleTag STag;
		int i;
		byte[] Buf;

		CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The buffer must hold exactly one top-level element, so extra trailing elements also
			// count as corruption.
			if (!CTag.loadFromBuffer(Buffer, StartIndex, Size) || CTag.getCount() != 1)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			SubCT = (TElASN1ConstrainedTag)(CTag.getField(0));
			// That element must be a SEQUENCE of three fields, with an INTEGER first and a
			// SEQUENCE second and third.
			if (!SubCT.checkType((byte)(48), true) || SubCT.getCount() != 3 || !SubCT.getField(0).checkType((byte)(2), false) || !SubCT.getField(1).checkType((byte)(48), true) || !SubCT.getField(2).checkType((byte)(48), true))
				throw new EElCertificateRequestError("Control attribute values is corrupted");

			// Fields are assigned one at a time, so a bad hash entry found later leaves the
			// sequence number and algorithm already replaced.
			FSeqNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(SubCT.getField(0)));
			FHashAlgorithm = (TElAlgorithmIdentifier)(TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(SubCT.getField(1))));

			CT = (TElASN1ConstrainedTag)(SubCT.getField(2));
			byte[][][] ref = new byte[1][][];
			system.fpc_initialize_array_dynarr(ref, 0);
			ref[0] = FAnchorHashes;
			// Resizing to the child count gives an empty list when the third SEQUENCE has no
			// children.
			SBUtils.setLength(ref, CT.getCount());
			FAnchorHashes = ref[0];
			for (i = 0; i <= CT.getCount() - 1; i++)
			{
				STag = (TElASN1SimpleTag)(CT.getField(i));
				// Each child must be a primitive OCTET STRING (tag 4); its content, without tag
				// and length, becomes the stored hash.
				if (!STag.checkType((byte)(4), false))
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				Buf = STag.getContent();
				FAnchorHashes[i] = Buf;
			}
		}
		finally
		{
			Object[] tempArgVar = {CTag};
			SBUtils.freeAndNil(tempArgVar);
			CTag = (TElASN1ConstrainedTag)tempArgVar[0];
		}
	}

	/**
	 * Looks up a method named create__fpcvirtualclassmethod__ that takes a Class on c, runs it
	 * through a proc-var wrapper and returns the object it produces.
	 */
	public static TElPublishTrustAnchorsAttribute create(Class<?> c)
	{
		CreateProcVar pv = new CreateProcVar();
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TElPublishTrustAnchorsAttribute create__fpcvirtualclassmethod__(Class<?> c)
	{
		TElPublishTrustAnchorsAttribute result = new TElPublishTrustAnchorsAttribute();
		return result;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Proc-var type whose invoke casts the object returned by the bound method to this attribute
	 * class.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TElPublishTrustAnchorsAttribute invoke()
		{
			TElPublishTrustAnchorsAttribute result = (TElPublishTrustAnchorsAttribute)(invokeObjectFunc(new Object[]{}));
			return result;
		}
	}
}
