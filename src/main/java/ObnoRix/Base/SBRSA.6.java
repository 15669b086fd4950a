package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBRSA {

	public static final boolean encodePrivateKey(byte[] PublicModulus, byte[] PublicExponent, byte[] PrivateExponent, byte[] Prime1, byte[] Prime2, byte[] Exponent1, byte[] Exponent2, byte[] Coef, byte[][] OutBuffer, int[] OutSize) {
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		Tag.setTagId((byte)0x30);
		TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		// version field
		STag.setTagId((byte)0x02);
		byte[] TmpBuf = SBUtils.getByteArrayFromByte((byte)0);
		STag.setContent(TmpBuf);
		{ byte[][] tmpBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(tmpBufRef, 0); tmpBufRef[0] = TmpBuf; SBUtils.releaseArray(tmpBufRef); TmpBuf = tmpBufRef[0]; }
		try {
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PublicModulus);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PublicExponent);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PrivateExponent);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Prime1);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Prime2);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Exponent1);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Exponent2);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, Coef);
			return Tag.saveToBuffer(OutBuffer, OutSize);
		} finally {
			{ Object[] tagRef = {Tag}; SBUtils.freeAndNil(tagRef); Tag = (TElASN1ConstrainedTag)tagRef[0]; }
		}
	}

	public static final boolean encodePrivateKey(byte[] PublicModulus, byte[] PublicExponent, byte[] PrivateExponent, byte[][] OutBuffer, int[] OutSize) {
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		Tag.setTagId((byte)0x30);
		TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		// version field
		STag.setTagId((byte)0x02);
		byte[] TmpBuf = SBUtils.getByteArrayFromByte((byte)0);
		STag.setContent(TmpBuf);
		{ byte[][] tmpBufRef = new byte[1][]; system.fpc_initialize_array_dynarr(tmpBufRef, 0); tmpBufRef[0] = TmpBuf; SBUtils.releaseArray(tmpBufRef); TmpBuf = tmpBufRef[0]; }
		try {
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PublicModulus);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PublicExponent);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asymWriteInteger(STag, PrivateExponent);
			return Tag.saveToBuffer(OutBuffer, OutSize);
		}
		finally
		{
			{ Object[] tagRef = {Tag}; SBUtils.freeAndNil(tagRef); Tag = (TElASN1ConstrainedTag)tagRef[0]; }
		}
	}

	public static final boolean decrypt(byte[] InBuffer, byte[] PrivateKeyBlob, byte[][] OutBuffer, int[] OutSize, TElRSAAntiTimingParams AntiTimingParams) {
		byte[] Buf = new byte[0];
		byte[] ModVal = new byte[0];
		boolean result = false;
		int I1 = 0;
		TLInt[] mCell; 
		mCell = new TLInt[1]; SBMath.lCreate(mCell); TLInt M = mCell[0];
		TLInt[] dCell; 
		dCell = new TLInt[1]; SBMath.lCreate(dCell); TLInt D = dCell[0];
		TLInt[] pCell; 
		pCell = new TLInt[1]; SBMath.lCreate(pCell); TLInt P = pCell[0];
		TLInt[] qCell; 
		qCell = new TLInt[1]; SBMath.lCreate(qCell); TLInt Q = qCell[0];
		TLInt[] dpCell; 
		dpCell = new TLInt[1]; SBMath.lCreate(dpCell); TLInt dP = dpCell[0];
		TLInt[] dqCell; 
		dqCell = new TLInt[1]; SBMath.lCreate(dqCell); TLInt dQ = dqCell[0];
		TLInt[] qInvCell; 
		qInvCell = new TLInt[1]; SBMath.lCreate(qInvCell); TLInt qInv = qInvCell[0];
		TLInt[] m1Cell; 
		m1Cell = new TLInt[1]; SBMath.lCreate(m1Cell); TLInt M1 = m1Cell[0];
		TLInt[] m2Cell; 
		m2Cell = new TLInt[1]; SBMath.lCreate(m2Cell); TLInt M2 = m2Cell[0];
		TLInt[] encCell; 
		encCell = new TLInt[1]; SBMath.lCreate(encCell); TLInt Enc = encCell[0];
		TLInt[] decCell; 
		decCell = new TLInt[1]; SBMath.lCreate(decCell); TLInt Dec = decCell[0];
		TLInt[] tmpCell; 
		tmpCell = new TLInt[1]; SBMath.lCreate(tmpCell); TLInt Tmp = tmpCell[0];
		TLInt[] viCell; 
		viCell = new TLInt[1]; SBMath.lCreate(viCell); TLInt VI = viCell[0];
		TLInt[] vfCell; 
		vfCell = new TLInt[1]; SBMath.lCreate(vfCell); TLInt VF = vfCell[0];
		try {
			{
				TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
				try {
					if (!(Tag.loadFromBuffer(PrivateKeyBlob) && (Tag.getField(0).getIsConstrained()) && (Tag.getCount() == 1)))
						 {
						result = false;
						return result;
					}
					TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(0);
					if (CTag.getCount() != 9)
						 {
						result = false;
						return result;
					}
					// all nine fields must be INTEGERs
					for (I1 = 0; I1 <= 8; I1++) {
						if ((CTag.getField(I1).getIsConstrained()) || ((CTag.getField(I1).getTagId() & 0xff) != 2))
							 {
							result = false;
							return result;
						}
					}
					if ((((TElASN1SimpleTag)CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag)CTag.getField(1)).getContent().length : 0) > OutSize[0])
						 {
						OutSize[0] = (((TElASN1SimpleTag)CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag)CTag.getField(1)).getContent().length : 0);
						result = false;
						return result;
					}
					{ TLInt[] mRef = {M}; SBUtils.pointerToLInt(mRef, ((TElASN1SimpleTag)CTag.getField(1)).getContent()); M = mRef[0]; }
					ModVal = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
					{ TLInt[] dRef = {D}; SBUtils.pointerToLInt(dRef, ((TElASN1SimpleTag)CTag.getField(3)).getContent()); D = dRef[0]; }
					{ TLInt[] pRef = {P}; SBUtils.pointerToLInt(pRef, ((TElASN1SimpleTag)CTag.getField(4)).getContent()); P = pRef[0]; }
					{ TLInt[] qRef = {Q}; SBUtils.pointerToLInt(qRef, ((TElASN1SimpleTag)CTag.getField(5)).getContent()); Q = qRef[0]; }
					{ TLInt[] dpRef = {dP}; SBUtils.pointerToLInt(dpRef, ((TElASN1SimpleTag)CTag.getField(6)).getContent()); dP = dpRef[0]; }
					{ TLInt[] dqRef = {dQ}; SBUtils.pointerToLInt(dqRef, ((TElASN1SimpleTag)CTag.getField(7)).getContent()); dQ = dqRef[0]; }
					{ TLInt[] qInvRef = {qInv}; SBUtils.pointerToLInt(qInvRef, ((TElASN1SimpleTag)CTag.getField(8)).getContent()); qInv = qInvRef[0]; }
					{ TLInt[] encRef = {Enc}; SBUtils.pointerToLInt(encRef, InBuffer); Enc = encRef[0]; }
				} finally {
					{ Object[] tagRef = {Tag}; SBUtils.freeAndNil(tagRef); Tag = (TElASN1ConstrainedTag)tagRef[0]; }
				}
			}
			// blinding of the input
			if (AntiTimingParams != null)
				AntiTimingParams.getNextBlindingPair(VI, VF);
			{ TLInt[] tmpRef = {Tmp}; SBMath.lMult(Enc, VI, tmpRef); Tmp = tmpRef[0]; }
			{ TLInt[] encRef = {Enc}; SBMath.lModEx(Tmp, M, encRef); Enc = encRef[0]; }
			// CRT exponentiation
			{ TLInt[] m1Ref = {M1}; SBMath.lmModPower(Enc, dP, P, m1Ref, (TSBMathProgressFunc)new TSBMathProgressFunc(), null, false); M1 = m1Ref[0]; }
			{ TLInt[] m2Ref = {M2}; SBMath.lmModPower(Enc, dQ, Q, m2Ref, (TSBMathProgressFunc)new TSBMathProgressFunc(), null, false); M2 = m2Ref[0]; }
			if (!SBMath.lGreater(M1, M2))
				 {
				{ TLInt[] decRef = {Dec}; SBMath.lSub(M2, M1, decRef); Dec = decRef[0]; }
				if (!SBMath.lGreater(P, Dec))
					 {
					{ TLInt[] tmpRef = {Tmp}; SBMath.lModEx(Dec, P, tmpRef); Tmp = tmpRef[0]; }
					{ TLInt[] decRef = {Dec}; SBMath.lSub(P, Tmp, decRef); Dec = decRef[0]; }
					{ TLInt[] tmpRef = {Tmp}; SBMath.lCopy(tmpRef, Dec); Tmp = tmpRef[0]; }
				}
				else
					{ TLInt[] tmpRef = {Tmp}; SBMath.lSub(P, Dec, tmpRef); Tmp = tmpRef[0]; }
			}
			else
				{ TLInt[] tmpRef = {Tmp}; SBMath.lSub(M1, M2, tmpRef); Tmp = tmpRef[0]; }
			{ TLInt[] decRef = {Dec}; SBMath.lMult(Tmp, qInv, decRef); Dec = decRef[0]; }
			{ TLInt[] tmpRef = {Tmp}; SBMath.lModEx(Dec, P, tmpRef); Tmp = tmpRef[0]; }
			{ TLInt[] dqRef = {dQ}; SBMath.lMult(Tmp, Q, dqRef); dQ = dqRef[0]; }
			{ TLInt[] decRef = {Dec}; SBMath.lAdd(M2, dQ, decRef); Dec = decRef[0]; }
			// unblinding of the result
			{ TLInt[] tmpRef = {Tmp}; SBMath.lMult(Dec, VF, tmpRef); Tmp = tmpRef[0]; }
			{ TLInt[] decRef = {Dec}; SBMath.lModEx(Tmp, M, decRef); Dec = decRef[0]; }
			I1 = Dec.Length * 4;
			{ byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef, 0); bufRef[0] = Buf; SBUtils.setLength(bufRef, I1); Buf = bufRef[0]; }
			{ byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef, 0); bufRef[0] = Buf; int[] sizeRef = { I1 }; SBUtils.lIntToPointer(Dec, bufRef, sizeRef); Buf = bufRef[0]; I1 = sizeRef[0]; }
			int PublicModulusSize;
			{ byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef, 0); bufRef[0] = Buf; SBUtils.setLength(bufRef, I1); Buf = bufRef[0]; }
			if (ModVal != null)
				PublicModulusSize = ModVal.length;
			else
				PublicModulusSize = 0;
			if (PublicModulusSize < I1)
				 {
				SBUtils.sbMove(Buf, I1 - PublicModulusSize, Buf, 0, PublicModulusSize);
				byte[][] bufRef = new byte[1][]; system.fpc_initialize_array_dynarr(bufRef, 0); bufRef[0] = Buf; SBUtils.setLength(bufRef, PublicModulusSize); Buf = bufRef[0];
			}
			// strip the PKCS#1 padding
			I1 = ((Buf[0] & 0xff) & 0xff); 
			if (I1 == 0)
				 {
				I1 = ((Buf[1] & 0xff) & 0xff); 
				if ((I1 == 2) || (I1 == 1))
					 {
					for (I1 = 2; (Buf != null ? Buf.length : 0) > I1;) {
						if (((Buf[I1] & 0xff) & 0xff) == 0)
							break;
						I1++;
					}
					SBUtils.sbMove(Buf, I1 + 1, OutBuffer[0], 0, (Buf != null ? Buf.length : 0) - I1 - 1);
					OutSize[0] = (Buf != null ? Buf.length : 0) - I1 - 1;
					result = true;
				}
				else
					result = false;
			}
			else
				result = false;
		} finally {
			{ TLInt[] ref = {M}; SBMath.lDestroy(ref); M = ref[0]; }
			{ TLInt[] ref = {D}; SBMath.lDestroy(ref); D = ref[0]; }
			{ TLInt[] ref = {P}; SBMath.lDestroy(ref); P = ref[0]; }
			{ TLInt[] ref = {Q}; SBMath.lDestroy(ref); Q = ref[0]; }
			{ TLInt[] ref = {dP}; SBMath.lDestroy(ref); dP = ref[0]; }
			{ TLInt[] ref = {dQ}; SBMath.lDestroy(ref); dQ = ref[0]; }
			{ TLInt[] ref = {qInv}; SBMath.lDestroy(ref); qInv = ref[0]; }
			{ TLInt[] ref = {M1}; SBMath.lDestroy(ref); M1 = ref[0]; }
			{ TLInt[] ref = {M2}; SBMath.lDestroy(ref); M2 = ref[0]; }
			{ TLInt[] ref = {Enc}; SBMath.lDestroy(ref); Enc = ref[0]; }
			{ TLInt[] ref = {Dec}; SBMath.lDestroy(ref); Dec = ref[0]; }
			{ TLInt[] ref = {Tmp}; SBMath.lDestroy(ref); Tmp = ref[0]; }
			{ TLInt[] ref = {VI}; SBMath.lDestroy(ref); VI = ref[0]; }
			{ TLInt[] ref = {VF}; SBMath.lDestroy(ref); VF = ref[0]; }
		}
		return result;
	}

}
