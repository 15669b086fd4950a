package ObnoRix.PKI;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBOCSPCommon;
import ObnoRix.Base.SBPKCS7Utils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElPKCS7Signer;

import org.freepascal.rtl.TObject;

public class TElCMSSignature extends TObject
{
	
	/**
	 * Builds the DER-encoded ATS hash index: the hash algorithm identifier followed by
	 * sequences of hashes over the message certificates, the revocation values
	 * (CRLs and OCSP responses) and the unsigned attributes.
	 */
	public static final byte[] $calculateValidationTimestampImprint$2149$prepareATSHashIndex($SBCMS$$_fpc_nestedvars$786 parentFrame, TElSignedCMSMessage Msg, TElPKCS7Signer Signer) throws EElCMSError
	{
		byte[] result = new byte[0];
		byte[] Hash;
		
		byte[] CBuf = new byte[0];
		
		// holders for values passed by reference
		byte[][] bufRef = new byte[1][];
		int[] sizeRef = new int[1];
		
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// SEQUENCE
			Tag.setTagId((byte) 48);
			TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
			
			// algorithmIdentifier 
			SBPKCS7Utils.saveAlgorithmIdentifier(CTag, SBConstants.getOIDByAlgorithm(parentFrame.HashAlgorithm), SBUtils.emptyArray(), (byte) 0, true);
			
			// certificate Values 
			TElASN1ConstrainedTag CertSeq = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
			CertSeq.setTagId((byte) 48);
			int CSize;
			
			for (int i = 0, stop = Msg.getCertificates().getCount() - 1; i <= stop; i++)
			{
				CSize = 0;

				bufRef[0] = CBuf;
				sizeRef[0] = CSize;
				// The first save, with size 0, gets the required length into sizeRef. The buffer
				// is then resized and the second save fills it. Dropping either pass leaves the
				// hash input empty or short.
				Msg.getCertificates().getCertificate(i).saveToBuffer(bufRef, sizeRef);
				CBuf = bufRef[0];
				CSize = sizeRef[0];
				bufRef[0] = CBuf;
				SBUtils.setLength(bufRef, CSize);
				CBuf = bufRef[0];
				
				bufRef[0] = CBuf;
				sizeRef[0] = CSize;
				Msg.getCertificates().getCertificate(i).saveToBuffer(bufRef, sizeRef);
				CBuf = bufRef[0];
				CSize = sizeRef[0];
				bufRef[0] = CBuf;
				SBUtils.setLength(bufRef, CSize);
				CBuf = bufRef[0];
				
				// Only the first CSize bytes are hashed, so each hash covers exactly one
				// certificate encoding. Hashes follow the order of the message's certificate list.
				Hash = $calculateValidationTimestampImprint$2149$hashBuffer(parentFrame, CBuf, 0, CSize, parentFrame.HashAlgorithm);
				bufRef[0] = CBuf;
				SBUtils.releaseArray(bufRef);
				CBuf = bufRef[0];
				
				// OCTET STRING
				STag = (TElASN1SimpleTag) (CertSeq.getField(CertSeq.addField(false)));
				STag.setTagId((byte) 4);
				STag.setContent(Hash);
				bufRef[0] = Hash;
				SBUtils.releaseArray(bufRef);
			}
			
			// crl Values 
			TElASN1ConstrainedTag RevSeq = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
			RevSeq.setTagId((byte) 48);
			// CRL hashes go into RevSeq before the OCSP hashes added below, so the revocation
			// sequence holds all CRLs first, then all OCSP responses.
			for (int i = 0, stop = Msg.getCRLs().getCount() - 1; i <= stop; i++)
			{
				CSize = 0;
				sizeRef[0] = CSize;
				Msg.getCRLs().getCRL(i).saveToBuffer(CBuf, sizeRef);
				CSize = sizeRef[0];
				bufRef[0] = CBuf;
				SBUtils.setLength(bufRef, CSize);
				CBuf = bufRef[0];
				
				sizeRef[0] = CSize;
				Msg.getCRLs().getCRL(i).saveToBuffer(CBuf, sizeRef);
				CSize = sizeRef[0];
				bufRef[0] = CBuf;
				SBUtils.setLength(bufRef, CSize);
				CBuf = bufRef[0];
				
				Hash = $calculateValidationTimestampImprint$2149$hashBuffer(parentFrame, CBuf, 0, CSize, parentFrame.HashAlgorithm);
				bufRef[0] = CBuf;
				SBUtils.releaseArray(bufRef);
				CBuf = bufRef[0];
				
				STag = (TElASN1SimpleTag) (RevSeq.getField(RevSeq.addField(false)));
				STag.setTagId((byte) 4);
				STag.setContent(Hash);
				bufRef[0] = Hash;
				SBUtils.releaseArray(bufRef);
			}
			
			// ocspvals, hashed into the revocation values sequence
			
			TElASN1ConstrainedTag OcspTag = new TElASN1ConstrainedTag();
			try
			{
				// [1] constructed, context-specific
				OcspTag.setTagId((byte) -95);
				STag = (TElASN1SimpleTag) (OcspTag.getField(OcspTag.addField(false)));
				// OBJECT IDENTIFIER
				STag.setTagId((byte) 6);
				STag.setContent(TByteArrayConst.assign(SBOCSPCommon.SB_OID_OCSP_RESPONSE));

				// This tag writes no header, so each saved response is emitted as it is, right
				// after the OID inside the [1] wrapper.
				TElASN1SimpleTag SCntTag = (TElASN1SimpleTag) (OcspTag.getField(OcspTag.addField(false)));
				SCntTag.setWriteHeader(false);

				// The same OcspTag is encoded again for every response and only SCntTag's content
				// changes. Each hash therefore covers [1] { OID, one response }.
				for (int i = 0, stop = Msg.getOCSPResponses().getCount() - 1; i <= stop; i++)
				{
					CSize = 0;
					sizeRef[0] = CSize;
					Msg.getOCSPResponses().tElOCSPResponseStorage$Responses$public$getter$13(i).save(CBuf, 0, sizeRef);
					CSize = sizeRef[0];
					bufRef[0] = CBuf;
					SBUtils.setLength(bufRef, CSize);
					CBuf = bufRef[0];

					sizeRef[0] = CSize;
					Msg.getOCSPResponses().tElOCSPResponseStorage$Responses$public$getter$13(i).save(CBuf, 0, sizeRef);
					CSize = sizeRef[0];
					bufRef[0] = CBuf;
					SBUtils.setLength(bufRef, CSize);
					CBuf = bufRef[0];

					SCntTag.setContent(CBuf);
					bufRef[0] = CBuf;
					SBUtils.releaseArray(bufRef);
					CBuf = bufRef[0];

					CSize = 0;
					bufRef[0] = CBuf;
					sizeRef[0] = CSize;
					// This uses the same size-then-fill pattern as for certificates. The whole
					// wrapper is hashed, not the bare response.
					OcspTag.saveToBuffer(bufRef, sizeRef);
					CBuf = bufRef[0];
					CSize = sizeRef[0];
					bufRef[0] = CBuf;
					SBUtils.setLength(bufRef, CSize);
					CBuf = bufRef[0];
					
					bufRef[0] = CBuf;
					sizeRef[0] = CSize;
					OcspTag.saveToBuffer(bufRef, sizeRef);
					CBuf = bufRef[0];
					CSize = sizeRef[0];
					bufRef[0] = CBuf;
					SBUtils.setLength(bufRef, CSize);
					CBuf = bufRef[0];

					Hash = $calculateValidationTimestampImprint$2149$hashBuffer(parentFrame, CBuf, 0, CSize, parentFrame.HashAlgorithm);
					bufRef[0] = CBuf;
					SBUtils.releaseArray(bufRef);
					CBuf = bufRef[0];
					// append value to the revocation values sequence 

					STag = (TElASN1SimpleTag) (RevSeq.getField(RevSeq.addField(false)));
					STag.setTagId((byte) 4);
					STag.setContent(Hash);
					bufRef[0] = Hash;
					SBUtils.releaseArray(bufRef);
				}
			}
			finally
			{
				Object[] tagRef = {OcspTag};
				SBUtils.freeAndNil(tagRef);
			}
			
			// finish
			TElASN1ConstrainedTag AttrSeq = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
			// This sequence is always emitted, empty when there are no unsigned attributes. The
			// same holds for the certificate and revocation sequences.
			AttrSeq.setTagId((byte) 48);
			
			// append unsigned attribute values 
			
			parentFrame.TmpAttrs = new TElPKCS7Attributes();
			try
			{
				// Without preservation the attributes are rebuilt from this signature's state.
				// With it, the signer's stored unauthenticated attributes are copied unchanged.
				if (!parentFrame.$self.FPreserveUnsignedAttributes)
				{
					parentFrame.$self.saveUnsignedAttributes(parentFrame.TmpAttrs);
				}
				else
				{
					parentFrame.$self.FPKCS7Signer.getUnauthenticatedAttributes().copy(parentFrame.TmpAttrs);
				}
				// This must run before getRawAttributeSequence, so the raw encodings match the
				// attributes just filled in.
				parentFrame.TmpAttrs.recalculateRawAttributeSequences();
				for (int i = 0, stop = parentFrame.TmpAttrs.getCount() - 1; i <= stop; i++)
				{
					CBuf = parentFrame.TmpAttrs.getRawAttributeSequence(i);
					// A null raw sequence is hashed as zero bytes.
					Hash = $calculateValidationTimestampImprint$2149$hashBuffer(parentFrame, CBuf, 0, (CBuf != null) ? CBuf.length : 0, parentFrame.HashAlgorithm);
					
					STag = (TElASN1SimpleTag) (AttrSeq.getField(AttrSeq.addField(false)));
					STag.setTagId((byte) 4);
					STag.setContent(Hash);
					bufRef[0] = Hash;
					SBUtils.releaseArray(bufRef);
				}
			}
			finally
			{
				Object[] attrsRef = {parentFrame.TmpAttrs};
				SBUtils.freeAndNil(attrsRef);
				// The cleared reference is written back so parentFrame keeps no freed object.
				parentFrame.TmpAttrs = (TElPKCS7Attributes) attrsRef[0];
			}
			
			CSize = 0;
			bufRef[0] = result;
			sizeRef[0] = CSize;
			// The same two-pass pattern applies, so result ends exactly CSize bytes long.
			Tag.saveToBuffer(bufRef, sizeRef);
			result = bufRef[0];
			CSize = sizeRef[0];
			bufRef[0] = result;
			SBUtils.setLength(bufRef, CSize);
			result = bufRef[0];
			
			bufRef[0] = result;
			sizeRef[0] = CSize;
			Tag.saveToBuffer(bufRef, sizeRef);
			result = bufRef[0];
			CSize = sizeRef[0];
			bufRef[0] = result;
			SBUtils.setLength(bufRef, CSize);
			result = bufRef[0];
		}
		finally
		{
			// The outer tag is freed even when an exception is raised. The OCSP tag and attribute
			// list are released in their own finally blocks.
			Object[] tagRef = {Tag};
			SBUtils.freeAndNil(tagRef);
		}
		return result;
	}
	
}
