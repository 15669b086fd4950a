package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBRSA {

	
	public static final boolean encrypt(byte[] InBuffer, byte[][] OutBuffer, int[] OutBufferSize, TLInt PublicModulus, TLInt PublicExponent) {
		boolean result;
		int  I1;
		int  Len;
		byte Buf [] ;
		TLInt  X;
		TLInt  R;
		
		Buf = new byte[0]; 
		result = false;
		if ((PublicModulus.Length << 2) > OutBufferSize[0]) {
			
			OutBufferSize[0] = PublicModulus.Length << 2;
			return false;
		}
		
		Len = (int) ((((SBMath.lBitCount(PublicModulus) & 0xffffffffL) - 1L) >>> 3) + 1L);
		if ((InBuffer != null ? InBuffer.length : 0) > Len - 11) {
			return result;
		}
		
					// block type 2 padding: 0x00 0x02 <non-zero random bytes> 0x00 <data>
					{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,Len);Buf=bufRef[0];}
					Buf[0] = 0;
					Buf[1] = 2;
					for ( I1 = 2; I1 <= (Buf != null ? Buf.length : 0) - (InBuffer != null ? InBuffer.length : 0) - 2; I1 ++ ) {
						do {
							Buf[I1] = (byte) SBRandom.sbRndGenerate(256);
						}
						while (!((Buf[I1] & 0xFF) != 0)); 
					}
					Buf[(Buf != null ? Buf.length : 0) - (InBuffer != null ? InBuffer.length : 0) - 1] = 0;
					SBUtils.sbMove(InBuffer, 0, Buf, (Buf != null ? Buf.length : 0) - (InBuffer != null ? InBuffer.length : 0), (InBuffer != null ? InBuffer.length : 0));
					{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);X=tliRef[0];}
					{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);R=tliRef[0];}
					
							{TLInt[] tliRef = {X};SBUtils.pointerToLInt(tliRef, Buf, (Buf != null ? Buf.length : 0));X=tliRef[0];}
							{TLInt[] tliRef = {R};SBMath.lmModPower(X, PublicExponent, PublicModulus, tliRef, new TSBMathProgressFunc(), null, false);R=tliRef[0];}
						
								{TLInt[] tliRef = {X};SBMath.lDestroy(tliRef);X=tliRef[0];}
						
						if ((R.Length << 2) <= OutBufferSize[0]) {
							
							SBUtils.lIntToPointer(R, OutBuffer, OutBufferSize);
							{TLInt[] tliRef = {R};SBMath.lDestroy(tliRef);R=tliRef[0];}
							result = true;
						} else {
							
							{TLInt[] tliRef = {R};SBMath.lDestroy(tliRef);R=tliRef[0];}
						}
					
		return result;
	}
	
	
	
	public static final boolean decrypt(byte[] InBuffer, byte[] PublicModulus, byte[] PrivateExponent, byte[][] OutBuffer, int[] OutBufferSize, TElRSAAntiTimingParams AntiTimingParams) {
		boolean result;
		int  I1;
		int  K;
		byte Buf [] ;
		TLInt  X;
		TLInt  D;
		TLInt  M;
		TLInt  Y;
		TLInt  VI, VF, Tmp;
		
		Buf = new byte[0]; 
		result = false;
		if ((PublicModulus != null ? PublicModulus.length : 0) > OutBufferSize[0]) {
			
			OutBufferSize[0] = (PublicModulus != null ? PublicModulus.length : 0);
			return false;
		}
		
		{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);X=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);D=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);M=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);Y=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);VI=tliRef[0];}{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);VF=tliRef[0];}
		{TLInt[] tliRef = new TLInt[1];SBMath.lCreate(tliRef);Tmp=tliRef[0];}
		try {
			
					{TLInt[] tliRef = {X};SBUtils.pointerToLInt(tliRef, InBuffer, (InBuffer != null ? InBuffer.length : 0));X=tliRef[0];}
					{TLInt[] tliRef = {D};SBUtils.pointerToLInt(tliRef, PrivateExponent, (PrivateExponent != null ? PrivateExponent.length : 0));D=tliRef[0];}
					{TLInt[] tliRef = {M};SBUtils.pointerToLInt(tliRef, PublicModulus, (PublicModulus != null ? PublicModulus.length : 0));M=tliRef[0];}
					if (AntiTimingParams != null) {
						(AntiTimingParams).getNextBlindingPair(VI, VF);
					}
					
					// blind the input: X = X * VI mod M
					{TLInt[] tliRef = {Tmp};SBMath.lMult(X, VI, tliRef);Tmp=tliRef[0];}
					{TLInt[] tliRef = {X};SBMath.lModEx(Tmp, M, tliRef);X=tliRef[0];}
					
					{TLInt[] tliRef = {Y};SBMath.lmModPower(X, D, M, tliRef, new TSBMathProgressFunc(), null, false);Y=tliRef[0];}
					
					// unblind the result: Y = Y * VF mod M
					{TLInt[] tliRef = {Tmp};SBMath.lMult(Y, VF, tliRef);Tmp=tliRef[0];}
					{TLInt[] tliRef = {Y};SBMath.lModEx(Tmp, M, tliRef);Y=tliRef[0];}
					I1 = Y.Length << 2;
					{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,I1);Buf=bufRef[0];}
					
					{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;int[] intRef = new int[1];intRef[0]=I1;SBUtils.lIntToPointer(Y, bufRef, intRef);Buf=bufRef[0];I1=intRef[0];}
				
		} finally {
			{TLInt[] tliRef = {X};SBMath.lDestroy(tliRef);X=tliRef[0];}{TLInt[] tliRef = {D};SBMath.lDestroy(tliRef);D=tliRef[0];}{TLInt[] tliRef = {M};SBMath.lDestroy(tliRef);M=tliRef[0];}{TLInt[] tliRef = {Y};SBMath.lDestroy(tliRef);Y=tliRef[0];}
			{TLInt[] tliRef = {VI};SBMath.lDestroy(tliRef);VI=tliRef[0];}{TLInt[] tliRef = {VF};SBMath.lDestroy(tliRef);VF=tliRef[0];}
			{TLInt[] tliRef = {Tmp};SBMath.lDestroy(tliRef);Tmp=tliRef[0];}
		}
			{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,I1);Buf=bufRef[0];}
			if (I1 < 2) {
				return result;
			}
			
			// align the decrypted block to the modulus size without its leading zero bytes
			int i1 = (PublicModulus != null ? PublicModulus.length : 0);
			for ( K = 0; K < i1; K ++ ) {
				if (!((PublicModulus[K] & 0xFF) == 0)) {
					break;
				}
			}
			K = i1 - K;
			if (K < I1) {
				SBUtils.sbMove(Buf, I1 - K, Buf, 0, K);
				{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,K);Buf=bufRef[0];}
			}
			if (K > I1) {
				{byte[][] bufRef = new byte[1][];system.fpc_initialize_array_dynarr(bufRef,0);bufRef[0]=Buf;SBUtils.setLength(bufRef,K);Buf=bufRef[0];}
				SBUtils.sbMove(Buf, 0, Buf, K - I1, I1);
				system.fillchar(Buf, K - I1, (byte) 0);
			}
			
			
					// block with 0x60 header and 0xBC trailer
					if ((Buf[0] & 0xFF) == 0x60) {
			
							if ((Buf[(Buf != null ? Buf.length : 0)-1] & 0xFF) == 0xBC) {
				
								I1 = 1;
								while ((Buf != null ? Buf.length : 0) > I1) {
									
										if ((Buf[I1] & 0xFF) != 0) {
											break;
										}
									I1 ++;
								}
								if ((Buf != null ? Buf.length : 0) - I1 < 10) {
									return result;
								}
								I1 = I1 + 9;
								SBUtils.sbMove(Buf, I1, OutBuffer[0], 0, (Buf != null ? Buf.length : 0) - I1 - 1);
								OutBufferSize[0] = (Buf != null ? Buf.length : 0) - I1 - 1;
								result = true;
								return result;
							}
			
					}
			
			
					// block type 1 or 2: 0x00 0x0N <padding> 0x00 <data>
					if ((Buf[0] & 0xFF) == 0) {
					if (((Buf[1] & 0xFF) == 2) || ((Buf[1] & 0xFF) == 1)) {
			
							I1 = 2;
							while ((Buf != null ? Buf.length : 0) > I1) {
								
									if (!((Buf[I1] & 0xFF) != 0)) {
										break;
									}
								I1 ++;
							}
							// the zero separator must be present and follow at least 8 padding bytes
							if ((I1 >= (Buf != null ? Buf.length : 0)) || (I1 < 10)) {
								return result;
							}
							SBUtils.sbMove(Buf, I1 + 1, OutBuffer[0], 0, (Buf != null ? Buf.length : 0) - I1 - 1);
							OutBufferSize[0] = (Buf != null ? Buf.length : 0) - I1 - 1;
							result = true;
						return result;
					}
					}
			
		return result;
	}
	
	
	public static final boolean decodePrivateKey(byte[] Buffer, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize) {
		boolean result;
		TElASN1ConstrainedTag EncodedKey;
		TElASN1ConstrainedTag CTag;
		int  I1;
		byte[] TV ;
		
		result = false;
		EncodedKey = TElASN1ConstrainedTag.createInstance();
		try {
			if (EncodedKey.loadFromBuffer(Buffer)) {
				
						if (EncodedKey.getCount() >= 1)
						if ((EncodedKey.getField(0).getTagId() & 0xFF) == 0x30) {
						if (EncodedKey.getField(0).getIsConstrained()) {
					
					{CTag = (TElASN1ConstrainedTag) EncodedKey.getField(0); }
					
							if ((CTag.getCount() >= 4 && CTag.getCount() <= 9 )) {
					
					// every field must be a primitive INTEGER
					int i1 = CTag.getCount() - 1;
					I1 = 0;
					if (I1 <= i1) {
						I1 --;
						do {
							I1 ++;
							
									if ((CTag.getField(I1).getTagId() & 0xFF) != 2) {
										return result;
									}
									if (CTag.getField(I1).getIsConstrained()) {
										return result;
									}
						}
						while (!(I1 >= i1)); 
					}
					
					// version must be 0
					{TV = ((TElASN1SimpleTag) CTag.getField(0)).getContent();}
					if ((TV != null ? TV.length : 0) != 1) {
						return result;
					}
					if ((TV[0] & 0xFF) != 0) {
						return result;
					}
					
					result = ((((TElASN1SimpleTag) CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(1)).getContent().length : 0) <= PublicModulusSize[0]) && ((((TElASN1SimpleTag) CTag.getField(2)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(2)).getContent().length : 0) <= PublicExponentSize[0]) && ((((TElASN1SimpleTag) CTag.getField(3)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(3)).getContent().length : 0) <= PrivateExponentSize[0]);
					PublicModulusSize[0] = ((TElASN1SimpleTag) CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(1)).getContent().length : 0;
					PublicExponentSize[0] = ((TElASN1SimpleTag) CTag.getField(2)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(2)).getContent().length : 0;
					PrivateExponentSize[0] = ((TElASN1SimpleTag) CTag.getField(3)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(3)).getContent().length : 0;
					
					if (result) {
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(1)).getContent(), 0, PublicModulus[0], 0, PublicModulusSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(2)).getContent(), 0, PublicExponent[0], 0, PublicExponentSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(3)).getContent(), 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
					}
				}
				
			}
			
					}
			
					}
			
		} finally {
			{Object[] objRef = {EncodedKey};SBUtils.freeAndNil(objRef);EncodedKey=(TElASN1ConstrainedTag) objRef[0];}
		}
		return result;
	}
	
	
	
	public static final boolean decodePrivateKey(byte[] Buffer, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent, int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize, byte[][] P, int[] PSize, byte[][] Q, int[] QSize, byte[][] E1, int[] E1Size, byte[][] E2, int[] E2Size, byte[][] U, int[] USize) {
		boolean result;
		TElASN1ConstrainedTag EncodedKey;
		TElASN1ConstrainedTag CTag;
		int  I1;
		byte[] TV ;
		
		result = false;
		EncodedKey = TElASN1ConstrainedTag.createInstance();
		try {
			if (EncodedKey.loadFromBuffer(Buffer)) {
				
						if (EncodedKey.getCount() >= 1)
						if ((EncodedKey.getField(0).getTagId() & 0xFF) == 0x30) {
						if (EncodedKey.getField(0).getIsConstrained()) {
					
					{CTag = (TElASN1ConstrainedTag) EncodedKey.getField(0); }
					
							if (CTag.getCount() == 9) {
				
					// every field must be a primitive INTEGER
					I1 = 0;
					I1 --;
					do {
						I1 ++;
						
								if ((CTag.getField(I1).getTagId() & 0xFF) != 2) {
									return result;
								}
								if (CTag.getField(I1).getIsConstrained()) {
									return result;
								}
					}
					while (!(I1 >= 8)); 
					
					// version must be 0
					{TV = ((TElASN1SimpleTag) CTag.getField(0)).getContent();}
					if ((TV != null ? TV.length : 0) != 1) {
						return result;
					}
					if ((TV[0] & 0xFF) != 0) {
						return result;
					}
					
					result = ((((TElASN1SimpleTag) CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(1)).getContent().length : 0) <= PublicModulusSize[0]) && ((((TElASN1SimpleTag) CTag.getField(2)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(2)).getContent().length : 0) <= PublicExponentSize[0]) && ((((TElASN1SimpleTag) CTag.getField(3)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(3)).getContent().length : 0) <= PrivateExponentSize[0]) && ((((TElASN1SimpleTag) CTag.getField(4)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(4)).getContent().length : 0) <= PSize[0]) && ((((TElASN1SimpleTag) CTag.getField(5)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(5)).getContent().length : 0) <= QSize[0]) && ((((TElASN1SimpleTag) CTag.getField(6)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(6)).getContent().length : 0) <= E1Size[0]) && ((((TElASN1SimpleTag) CTag.getField(7)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(7)).getContent().length : 0) <= E2Size[0]) && ((((TElASN1SimpleTag) CTag.getField(8)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(8)).getContent().length : 0) <= USize[0]);
					PublicModulusSize[0] = ((TElASN1SimpleTag) CTag.getField(1)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(1)).getContent().length : 0;
					PublicExponentSize[0] = ((TElASN1SimpleTag) CTag.getField(2)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(2)).getContent().length : 0;
					PrivateExponentSize[0] = ((TElASN1SimpleTag) CTag.getField(3)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(3)).getContent().length : 0;
					PSize[0] = ((TElASN1SimpleTag) CTag.getField(4)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(4)).getContent().length : 0;
					QSize[0] = ((TElASN1SimpleTag) CTag.getField(5)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(5)).getContent().length : 0;
					E1Size[0] = ((TElASN1SimpleTag) CTag.getField(6)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(6)).getContent().length : 0;
					E2Size[0] = ((TElASN1SimpleTag) CTag.getField(7)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(7)).getContent().length : 0;
					USize[0] = ((TElASN1SimpleTag) CTag.getField(8)).getContent() != null ? ((TElASN1SimpleTag) CTag.getField(8)).getContent().length : 0;
					
					if (result) {
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(1)).getContent(), 0, PublicModulus[0], 0, PublicModulusSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(2)).getContent(), 0, PublicExponent[0], 0, PublicExponentSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(3)).getContent(), 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(4)).getContent(), 0, P[0], 0, PSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(5)).getContent(), 0, Q[0], 0, QSize[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(6)).getContent(), 0, E1[0], 0, E1Size[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(7)).getContent(), 0, E2[0], 0, E2Size[0]);
						SBUtils.sbMove(((TElASN1SimpleTag) CTag.getField(8)).getContent(), 0, U[0], 0, USize[0]);
					}
				}
				
			}
			
					}
			
					}
			
		} finally {
			{Object[] objRef = {EncodedKey};SBUtils.freeAndNil(objRef);EncodedKey=(TElASN1ConstrainedTag) objRef[0];}
		}
		return result;
	}
	
}
