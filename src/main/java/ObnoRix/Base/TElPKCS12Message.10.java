package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS12Message extends TObject {

	/**
	 * Builds a DER SEQUENCE of version 0, P, Q, G, Y and the private value from the certificate's
	 * DSS parameters and the INTEGER in X. Returns false on any early exit, leaving OutBuffer
	 * untouched.
	 */
	protected final boolean composeDSAPrivateKey(byte[] X, TElX509Certificate Certificate,
			byte[][] OutBuffer, int[] OutSize) {
		byte[] P = new byte[0];
		byte[] Q = new byte[0];
		byte[] G = new byte[0];
		byte[] Y = new byte[0];
		byte[] PK = new byte[0];

		boolean result = false;

		// Only certificates whose public key algorithm reports 4 are handled.
		if (Certificate.getPublicKeyAlgorithm() != 4) {
			return result;
		}

		try {
			{
				TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					// (DSA_PK ::= INTEGER)
					Tag.loadFromBuffer(X);

					// structure to compose:
					// SEQUENCE
					// INTEGER = version (0)
					// INTEGER = P
					// INTEGER = Q
					// INTEGER = G
					// INTEGER = Y = G^X mod P
					// INTEGER = DSA PK

					if ((Tag.getCount() != 1) || (Tag.getField(0).getIsConstrained()) ||
							((Tag.getField(0).getTagId()&0xff) != 2)) {
						return result;
					}
					// X must hold exactly one primitive INTEGER. Its content is copied so it
					// outlives the freed Tag.
					PK = SBUtils.cloneArray((((TElASN1SimpleTag) (((TElASN1CustomTag) (Tag.getField(0))))).getContent()));
				}
				finally
				{
					Object[] os = {Tag};
					SBUtils.freeAndNil(os);
					Tag = (TElASN1ConstrainedTag) os[0];
				}

				// The sizes start at zero, so the first call gets empty buffers and only reports
				// the lengths it needs.
				int PSize = 0;
				int QSize = 0;
				int GSize = 0;
				int YSize = 0;

				// first call only reports the sizes of the parameters
				{
					byte[][] refP = {P};
					byte[][] refQ = {Q};
					byte[][] refG = {G};
					byte[][] refY = {Y};
					SBUtils.setLength(refP, PSize);
					SBUtils.setLength(refQ, QSize);
					SBUtils.setLength(refG, GSize);
					SBUtils.setLength(refY, YSize);
					int[] stemp1 = {PSize};
					int[] stemp2 = {QSize};
					int[] stemp3 = {GSize};
					int[] stemp4 = {YSize};
					Certificate.getDSSParams(refP, stemp1, refQ, stemp2, refG, stemp3, refY, stemp4);
					P = refP[0];
					PSize = stemp1[0];
					Q = refQ[0];
					QSize = stemp2[0];
					G = refG[0];
					GSize = stemp3[0];
					Y = refY[0];
					YSize = stemp4[0];
				}

				// If any parameter is missing, the result is false.
				if ((PSize <= 0) || (QSize <= 0) || (GSize <= 0) || (YSize <= 0)) {
					return result;
				}

				{
					byte[][] refP = {P};
					byte[][] refQ = {Q};
					byte[][] refG = {G};
					byte[][] refY = {Y};
					SBUtils.setLength(refP, PSize);
					SBUtils.setLength(refQ, QSize);
					SBUtils.setLength(refG, GSize);
					SBUtils.setLength(refY, YSize);
					int[] stemp5 = {PSize};
					int[] stemp6 = {QSize};
					int[] stemp7 = {GSize};
					int[] stemp8 = {YSize};
					// The second call fills buffers sized from the lengths the first call
					// reported.
					Certificate.getDSSParams(refP, stemp5, refQ, stemp6, refG, stemp7, refY, stemp8);
					P = refP[0];
					PSize = stemp5[0];
					Q = refQ[0];
					QSize = stemp6[0];
					G = refG[0];
					GSize = stemp7[0];
					Y = refY[0];
					YSize = stemp8[0];
				}

				{
					// Trims each buffer to the length the second call actually wrote.
					byte[][] refP = {P};
					byte[][] refQ = {Q};
					byte[][] refG = {G};
					byte[][] refY = {Y};
					SBUtils.setLength(refP, PSize);
					SBUtils.setLength(refQ, QSize);
					SBUtils.setLength(refG, GSize);
					SBUtils.setLength(refY, YSize);
					P = refP[0];
					Q = refQ[0];
					G = refG[0];
					Y = refY[0];
				}

				// 48 is the SEQUENCE tag (0x30).
				Tag = TElASN1ConstrainedTag.createInstance();
				Tag.setTagId((byte) 48);
				TElASN1SimpleTag STag;
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				STag.setContent(SBUtils.getByteArrayFromByte((byte) 0));

				// a leading zero byte keeps INTEGERs with the high bit set positive
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				// A value whose first byte is 0x9A and whose length is 128 becomes 129 bytes, 00
				// 9A ..., so it still reads as positive.
				if ((P[0]&0xff&0xff) >= 0x80) {
					byte[][] refP = {P};
					SBUtils.setLength(refP, ((P != null) ? P.length : 0) + 1);
					P = refP[0];
					SBUtils.sbMove(P, 0, P, 1, ((P != null) ? P.length : 0) - 1);
					P[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(P));
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				if ((Q[0]&0xff&0xff) >= 0x80) {
					byte[][] refQ = {Q};
					SBUtils.setLength(refQ, ((Q != null) ? Q.length : 0) + 1);
					Q = refQ[0];
					SBUtils.sbMove(Q, 0, Q, 1, ((Q != null) ? Q.length : 0) - 1);
					Q[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(Q));
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				if ((G[0]&0xff&0xff) >= 0x80) {
					byte[][] refG = {G};
					SBUtils.setLength(refG, ((G != null) ? G.length : 0) + 1);
					G = refG[0];
					SBUtils.sbMove(G, 0, G, 1, ((G != null) ? G.length : 0) - 1);
					G[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(G));
				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				if ((Y[0]&0xff&0xff) >= 0x80) {
					byte[][] refY = {Y};
					SBUtils.setLength(refY, ((Y != null) ? Y.length : 0) + 1);
					Y = refY[0];
					SBUtils.sbMove(Y, 0, Y, 1, ((Y != null) ? Y.length : 0) - 1);
					Y[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(Y));

				STag = ((TElASN1SimpleTag) (Tag.getField(Tag.addField(false))));
				STag.setTagId((byte) 2);
				if ((PK[0]&0xff&0xff) >= 0x80) {
					byte[][] refPK = {PK};
					SBUtils.setLength(refPK, ((PK != null) ? PK.length : 0) + 1);
					PK = refPK[0];
					SBUtils.sbMove(PK, 0, PK, 1, ((PK != null) ? PK.length : 0) - 1);
					PK[0] = 0;
				}
				STag.setContent(SBUtils.cloneArray(PK));

				{
					byte[][] stempBuf = {OutBuffer[0]};
					int[] stemp9 = {OutSize[0]};
					// The result is whatever saveToBuffer reports.
					result = Tag.saveToBuffer(stempBuf, stemp9);
					OutBuffer[0] = stempBuf[0];
					OutSize[0] = stemp9[0];
				}

				{
					Object[] os = {Tag};
					SBUtils.freeAndNil(os);
					Tag = (TElASN1ConstrainedTag) os[0];
				}
			}
		}
		finally
		{
			byte[][] refP = {P};
			byte[][] refQ = {Q};
			byte[][] refG = {G};
			byte[][] refY = {Y};
			byte[][] refPK = {PK};
			// This release runs on every exit, including the early returns.
			SBUtils.releaseArrays(refP, refQ, refG, refY, refPK);
			P = refP[0];
			Q = refQ[0];
			G = refG[0];
			Y = refY[0];
			PK = refPK[0];
		}

		return result;
	}
}
