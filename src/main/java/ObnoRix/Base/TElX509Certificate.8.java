package ObnoRix.Base;
import java.io.IOException;
import java.io.InputStream;

import org.freepascal.rtl.TObject;

public class TElX509Certificate extends TObject implements TElICachableObject {
	/**
	 * A null buffer from the stream is passed on with size 0.
	 */
	static public int detectKeyFileFormat(InputStream Stream,
			String Password) {
				int result;
		byte[] TmpBuf;
		
		TmpBuf = SBUtils.streamToBuffer(Stream, 0);
		
		result = TElX509Certificate.detectKeyFileFormat(TmpBuf, 0, ( (TmpBuf != null) ? (TmpBuf.length)
			: (0) ), Password);
		
		return result;
	}

	/**
	 * Tries the parsers in a fixed order and returns the first that yields a certificate: 1 plain,
	 * 2 PEM, 3 PFX, 4 SPC, or 0 when none does. Each parser's exceptions are swallowed so the next
	 * one is tried, and the scratch certificate is freed on every return path.
	 */
	public static int detectCertFileFormat(byte[] Buffer, int Index, int Size)
	{
		int result = 0;
		TElX509Certificate Cert = new TElX509Certificate(null);
		boolean Loaded = false;
		
		try
		{		
			try
			{
				Cert.loadFromBuffer(Buffer, Index, Size);
				// A load that throws or leaves the size at zero falls through to the PEM attempt.
				if (Cert.getCertificateSize() > 0)
				{
					result = 1;
					return result;
				}
			}
			catch (Throwable E)
			{
			}
			
			if (!Loaded)
			{
				try
				{
					int err = Cert.loadFromBufferPEM(Buffer, Index, Size, "");
					// Code 7426 is kept as a match, not raised, so input that gives this code with
					// an empty password is still reported as PEM (2) even though no certificate
					// was loaded.
					if ( (err != 0) && (err != 7426) )
						SBPEM.raisePEMError(err);
					if ( (err == 7426) || (Cert.getCertificateSize() > 0) )
					{
						result = 2;
						return result;
					}
				}
				catch (Throwable E)
				{
				}			
			}
			
			if (!Loaded)
			{
				try
				{
					int err = Cert.loadFromBufferPFX(Buffer, Index, Size, "");
					// Code 7955 is treated the same way: input giving it with an empty password is
					// reported as PFX (3).
					if ( (err != 0) && (err != 7955) )
						SBPKCS12.raisePKCS12Error(err);
					if ( (err == 7955) || (Cert.getCertificateSize() > 0) )
					{
						result = 3;
						return result;
					}
				}
				catch (Throwable E)
				{
				}	
			}
			if (!Loaded)
			{
				try
				{
					int err = Cert.loadFromBufferSPC(Buffer, Index, Size);
					if (err != 0)
						SBPKCS7.raisePKCS7Error(err);					
					if (Cert.getCertificateSize() > 0)
					{
						result = 4;
						return result;
					}
				}
				catch (Throwable E)
				{
				}					
			}	
		}
		finally
		{
			Object[] CertRef = new Object[] {Cert};
			SBUtils.freeAndNil(CertRef);
		}		
		return result;
	}

	
	/**
	 * Reads everything from the current position to the end, then restores the position, so the
	 * stream is left where it was. The size is narrowed to int.
	 */
	public static int detectCertFileFormat(Class<? extends TElX509Certificate> c, TElStream Stream)
	{
		int result = 0;
		byte[] TmpBuf = new byte[0];
		int SavePos = 0;
		int Size = 0;
		
		SavePos = (int)Stream.getPosition();
		Size = (int) (Stream.getLength() - Stream.getPosition());

		byte[][] TmpBufRef = new byte[][] {TmpBuf};
		SBUtils.setLength(TmpBufRef, Size);
		TmpBuf = TmpBufRef[0];
		Stream.read(TmpBuf, 0, Size);
		Stream.setPosition(SavePos);
		
		result = detectCertFileFormat(TmpBuf, 0, Size);

		TmpBufRef = new byte[][] {TmpBuf};
		SBUtils.releaseArray(TmpBufRef);

		return result;
	}
	
	/**
	 * Any failure opening or reading the file yields 0 rather than an exception.
	 */
	public static int detectCertFileFormat(String FileName)
	{
		int result = 0;
		TElFileStream Stream = null;

		try
		{
			Stream = new TElFileStream(FileName, (short) 22);
			
			try
			{
				result = detectCertFileFormat(TElX509Certificate.class, Stream);	
			}
			finally
			{
				Object[] StreamRef = new Object[] {Stream};
				SBUtils.freeAndNil(StreamRef);	
			}	
		}
		catch (Throwable E)
		{
		}
		
		return result;
	}
	
	public static int detectCertFileFormat(InputStream Stream)
	{
		int result;
		byte[] TmpBuf;
		
		TmpBuf = SBUtils.streamToBuffer(Stream, 0);
		
		result = detectCertFileFormat(TmpBuf, 0, ( (TmpBuf != null) ? (TmpBuf.length)
			: (0) ));
		
		return result;
	}
	
	public final int loadFromBufferSPC(byte[] Buffer)
	{
		int result = 0;
		
		result = loadFromBufferSPC(Buffer, 0, ( (Buffer != null) ? (Buffer.length)
				: (0) ));
		
		return result;
	}

	/**
	 * Accepts Unicode base64, byte base64, PEM or raw data, checked in that order. Returns 0 only
	 * once a certificate has been copied into this object.
	 */
	public final int loadFromBufferSPC(byte[] Buffer, int StartIndex, int Count)
	{
		try
		{
			int result = 0;
			byte[] BufCopy = new byte[0];
			byte[] TmpBuf = new byte[0]; 
			int TmpBufSize = 0;
			TElPKCS7Message Msg = null;
			TElCertificateLookup Lookup = null;
			int i = 0;
			String Hdr = "";
			
			TmpBufSize = Count;

			// The whole array is cloned only when it starts at 0 and is no longer than Count;
			// otherwise Count bytes are copied from StartIndex.
			if ((StartIndex == 0) && ((Buffer != null) ? (Buffer.length) : (0)) <= Count)
			{
				BufCopy = SBUtils.cloneArray(Buffer);
			}
			else
			{
				byte[][] BufCopyRef = new byte[][] {BufCopy};
				SBUtils.setLength(BufCopyRef, Count);
				BufCopy = BufCopyRef[0];
				SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
			}
			
			if (SBPEM.isBase64UnicodeSequence(BufCopy))
			{
				byte[][] TmpBufRef = new byte[][] {TmpBuf};
				// Sized to the input length, which is enough because decoding never grows the
				// data. The decoder writes back the real length.
				SBUtils.setLength(TmpBufRef, TmpBufSize);
				int[] TmpBufSizeRef = new int[] {TmpBufSize};
				SBEncoding.base64UnicodeDecode(BufCopy, TmpBufRef, TmpBufSizeRef); 
				TmpBuf = TmpBufRef[0];
				TmpBufSize = TmpBufSizeRef[0];
			}
			else
			{
				if (SBPEM.isBase64Sequence(BufCopy))
				{
					byte[][] TmpBufRef = new byte[][] {TmpBuf};
					SBUtils.setLength(TmpBufRef, TmpBufSize);
					int[] TmpBufSizeRef = new int[] {TmpBufSize};
					SBEncoding.base64Decode(BufCopy, TmpBufRef, TmpBufSizeRef); 
					TmpBuf = TmpBufRef[0];
					TmpBufSize = TmpBufSizeRef[0];
				}
				else
				{
					if (SBPEM.isPEMSequence(BufCopy))
					{
						byte[][] TmpBufRef = new byte[][] {TmpBuf};
						SBUtils.setLength(TmpBufRef, TmpBufSize);
						int[] TmpBufSizeRef = new int[] {TmpBufSize};
						String[] HdrRef = new String[] {Hdr};
						result = SBPEM.decode(BufCopy, TmpBufRef, "", TmpBufSizeRef, HdrRef);
						TmpBuf = TmpBufRef[0];
						TmpBufSize = TmpBufSizeRef[0];
						if (result != 0)
							return result;
					}
					else
					{
						TmpBuf = BufCopy;
					}
				}
			}
				
			// Trims to the decoded length. In the raw case TmpBufSize is still Count.
			byte[][] TmpBufRef = new byte[][] {TmpBuf};
			SBUtils.setLength(TmpBufRef, TmpBufSize);
			TmpBuf = TmpBufRef[0];
			Msg = new TElPKCS7Message();
			try
			{		
				result = Msg.loadFromBuffer(TmpBuf);
				// A successful parse becomes 20488, so the result stays nonzero until a
				// certificate has actually been cloned into this object. A message that parses but
				// yields no certificate returns 20488, and a parse error is returned unchanged.
				if (result == 0)
					result = 20488;
					
				if ((result == 20488) && 
					(Msg.getSignedData().getCertificates() != null) &&
					(Msg.getSignedData().getCertificates().getCount() >= 1))
				{
					// With exactly one certificate it is taken directly, without a lookup.
					if (Msg.getSignedData().getCertificates().getCount() <= 1)
					{
						Msg.getSignedData().getCertificates().getCertificate(0).clone(this, false);
						result = 0;
					}
					else
					{
						Lookup = new TElCertificateLookup(null);
						try
						{
							Lookup.setCriteria(1);
							Lookup.setOptions((short) 3);
						
							// the certificate that issued no other certificate of the message is the one taken
							for (i = 0; i <= Msg.getSignedData().getCertificates().getCount() - 1; i++)
							{
								Lookup.getIssuerRDN().assign(Msg.getSignedData().getCertificates().getCertificate(i).getSubjectRDN());

								// If every certificate issued another one in the set, none is
								// taken and the result stays 20488.
								if (Msg.getSignedData().getCertificates().findFirst(Lookup) == -1)
								{
									Msg.getSignedData().getCertificates().getCertificate(i).clone(this, false);
									result = 0;
									break;
								}
							}
						}
						finally
						{
							Object[] LookupRef = new Object[] {Lookup};
							SBUtils.freeAndNil(LookupRef);	
						}
					}
				}
			}
			finally
			{
				Object[] MsgRef = new Object[] {Msg};
				SBUtils.freeAndNil(MsgRef);	

				byte[][] TmpBufReleaseRef = new byte[][] {TmpBuf};
				SBUtils.releaseArray(TmpBufReleaseRef);

				byte[][] BufCopyReleaseRef = new byte[][] {BufCopy};
				SBUtils.releaseArray(BufCopyReleaseRef);
			}	

			return result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}	
	
	public final int loadKeyFromBufferMS(byte[] Buffer)
	{
		int result = 0;
		
		result = loadKeyFromBufferMS(Buffer, 0, ( (Buffer != null) ? (Buffer.length)
				: (0) ));
		
		return result;
	}

	/**
	 * Parses the blob twice, first to size the output and then to fill it. The key is loaded only
	 * when the second parse returns 0, and that parse's code is returned.
	 */
	public final int loadKeyFromBufferMS(byte[] Buffer, int StartIndex, int Count)
	{
		int result = 0;
		byte[] Buf = new byte[0];
		byte[] BufCopy = new byte[0];
		int OutSize = 0;
		
		byte[][] BufCopyRef = new byte[][] {BufCopy};
		SBUtils.setLength(BufCopyRef, Count);
		BufCopy = BufCopyRef[0];
		SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
	
		// first pass only reports the size needed for the key
		OutSize = 0;
		byte[][] BufRef = new byte[][] {Buf};
		int[] OutSizeRef = new int[] {OutSize};
		SBMSKeyBlob.parseMSKeyBlob(BufCopy, BufRef, OutSizeRef, new int[1]);
		Buf = BufRef[0];
		OutSize = OutSizeRef[0];
	
		BufRef = new byte[][] {Buf};
		SBUtils.setLength(BufRef, OutSize);
		Buf = BufRef[0];
		OutSizeRef = new int[] {OutSize};
		result = SBMSKeyBlob.parseMSKeyBlob(BufCopy, BufRef, OutSizeRef, new int[1]);
		Buf = BufRef[0];
		OutSize = OutSizeRef[0];
	
		BufRef = new byte[][] {Buf};
		// Trims to the length the second parse reported.
		SBUtils.setLength(BufRef, OutSize);
		Buf = BufRef[0];
		if (result == 0)
			loadKeyFromBuffer(Buf);

		BufRef = new byte[][] {Buf};
		SBUtils.releaseArray(BufRef);

		return result;
	}	

	/**
	 * A Count of 0 takes the full stream length, not the bytes remaining from the current
	 * position.
	 */
	public final int loadKeyFromStreamMS(TElStream Stream,
			int Count) {
				int result = 0;
		byte[] Buf = new byte[0];
		
		if (Count == 0)
			Count = (int) (Stream.getLength());
		
		byte[][] BufRef = new byte[][] {Buf};
		SBUtils.setLength(BufRef, Count);
		Buf = BufRef[0];
		Stream.read(Buf, 0, Count);
		
		result = loadKeyFromBufferMS(Buf);

		BufRef = new byte[][] {Buf};
		SBUtils.releaseArray(BufRef);

		return result;
	}
	
	public final int loadKeyFromStreamMS(InputStream Stream,
			int Count) {
				int result;
		byte[] Buf;
		
		Buf = SBUtils.streamToBuffer(Stream, Count);
		
		result = loadKeyFromBufferMS(Buf);
		
		return result;
	}
	
	/**
	 * Returns 20489 when no format is detected. For plain data an exception from the loader also
	 * leaves 20489. The password is not passed to the plain and SPC loaders.
	 */
	public final int loadFromBufferAuto(byte[] Buffer, int StartIndex, int Count,
			String Password) throws EElCertificateError {
				int result = 0;
		int Fmt = 0;
		
		result = 20489;
		
		Fmt = detectCertFileFormat(Buffer, StartIndex, Count);
		
		switch (Fmt)
		{
			case 1:
				try
				{
					loadFromBuffer(Buffer, StartIndex, Count);
					result = 0;
				}
				catch (Throwable E)
				{
				}
				break;
			case 2:
				result = loadFromBufferPEM(Buffer, StartIndex, Count, Password);
				break;
			case 3:
				result = loadFromBufferPFX(Buffer, StartIndex, Count, Password);
				break;
			case 4:
				result = loadFromBufferSPC(Buffer, StartIndex, Count);
				break;
		}
		
		return result;
	}
	
	
	/**
	 * Formats 1 to 6 map to the plain, PEM, PFX, PVK, NET and PKCS8 key loaders; 20489 means none
	 * matched or the plain load threw.
	 */
	public final int loadKeyFromBufferAuto(byte[] Buffer, int StartIndex, int Count,
			String Password) throws EElCertificateError {
				int result = 0;
		int Fmt = 0;
		
		result = 20489;
		
		Fmt = detectKeyFileFormat(Buffer, StartIndex, Count, Password);
		
		switch (Fmt)
		{
			case 1:
				try
				{
					loadKeyFromBuffer(Buffer, StartIndex, Count);
					result = 0;
				}
				catch (Throwable E)
				{
				}
				break;
			case 2:
				result = loadKeyFromBufferPEM(Buffer, StartIndex, Count, Password);
				break;
			case 3:
				result = loadFromBufferPFX(Buffer, StartIndex, Count, Password);
				break;
			case 4:
				result = loadKeyFromBufferPVK(Buffer, StartIndex, Count, Password);
				break;
			case 5:
				result = loadKeyFromBufferNET(Buffer, StartIndex, Count, Password);
				break;
			case 6:
				result = loadKeyFromBufferPKCS8(Buffer, StartIndex, Count, Password);
				break;
		}
		
		return result;
			}
	
	/**
	 * A nonzero Count is capped at the bytes remaining; 0 means all remaining bytes.
	 */
	public final int loadFromStreamAuto(TElStream Stream,
			String Password, int Count) throws EElCertificateError {
				int result = 0;
		byte[] Buf = new byte[0];
		
		if (Count != 0)
			Count = (int) SBUtils.min(Count, (Stream.getLength() - Stream.getPosition()));
		else
			Count = (int) (Stream.getLength() - Stream.getPosition());
		
		byte[][] BufRef = new byte[][] {Buf};
		SBUtils.setLength(BufRef, Count);
		Buf = BufRef[0];
		Stream.read(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ));
		
		result = loadFromBufferAuto(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ), Password);

		BufRef = new byte[][] {Buf};
		SBUtils.releaseArray(BufRef);

		return result;
	}	
	
	public final int loadFromStreamAuto(InputStream Stream,
			String Password, int Count) throws EElCertificateError {
				int result;
		byte[] Buf;
		
		Buf = SBUtils.streamToBuffer(Stream, Count);
		
		result = loadFromBufferAuto(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ), Password);
		
		return result;
	}
	
	public final int loadKeyFromStreamAuto(TElStream Stream,
			String Password, int Count) throws EElCertificateError {
				int result = 0;
		byte[] Buf = new byte[0];
		
		if (Count != 0)
			Count = (int) SBUtils.min(Count, (Stream.getLength() - Stream.getPosition()));
		else
			Count = (int) (Stream.getLength() - Stream.getPosition());
		
		byte[][] BufRef = new byte[][] {Buf};
		SBUtils.setLength(BufRef, Count);
		Buf = BufRef[0];
		Stream.read(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ));
		
		result = loadKeyFromBufferAuto(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ), Password);

		BufRef = new byte[][] {Buf};
		SBUtils.releaseArray(BufRef);

		return result;
	}	
	
	public final int loadKeyFromStreamAuto(InputStream Stream,
			String Password, int Count) throws EElCertificateError {
				int result;
		byte[] Buf;
		
		Buf = SBUtils.streamToBuffer(Stream, Count);
		
		result = loadKeyFromBufferAuto(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ), Password);
		
		return result;
	}
		
	/**
	 * The file stream is freed even if loading throws.
	 */
	public final int loadFromFileAuto(String Filename,
			String Password) throws EElCertificateError, IOException {
				int result = 0;
		TElFileStream F = null;
		
		F = new TElFileStream(Filename, (short) 22);
		try
		{
			result = loadFromStreamAuto(F, Password, 0);
		}
		finally
		{
			Object[] FRef = new Object[] {F};
			SBUtils.freeAndNil(FRef);	
		}
		
		return result;
	}
	
	public final int loadKeyFromFileAuto(String Filename,
			String Password) throws EElCertificateError, IOException {
				int result = 0;
		TElFileStream F = null;
		
		F = new TElFileStream(Filename, (short) 22);
		try
		{
			result = loadKeyFromStreamAuto(F, Password, 0);
		}
		finally
		{
			Object[] FRef = new Object[] {F};
			SBUtils.freeAndNil(FRef);	
		}
		
		return result;
	}
	
	/**
	 * Starts from a null buffer and a size of -1 and returns only the result code.
	 */
	public final int saveKeyToBufferMS(byte[][] Buffer)
	{
		int result = 0;
		int Sz = 0;
		
		Buffer[0] = null;
		Sz = -1;
		int[] SzRef = new int[] {Sz};
		result = saveKeyToBufferMS(Buffer, SzRef);
		
		return result;
	}

	
	/**
	 * On entry Size[0] is compared afterwards with what the writer reports. On failure the result
	 * is 8452 when the reported size grew past the value passed in, and 8450 otherwise.
	 */
	public final int saveKeyToBufferMS(byte[][] Buffer, int[] Size)
	{
		int result = 0;
		byte[] Buf = new byte[0];
		int OldSize = 0;
		boolean B1 = false;
		
		try
		{
			byte[][] BufRef = new byte[][] {Buf};
			boolean Saved = saveKeyToBuffer(BufRef);
			Buf = BufRef[0];
			if (!Saved)
				result = 8453;
			else
			{
				OldSize = Size[0];
				// Only algorithms 0 and 4 can be written, with blob types 1 and 2; any other
				// algorithm returns 8454.
				if (getPublicKeyAlgorithm() == 0)
				{
					B1 = SBMSKeyBlob.writeMSKeyBlob(Buf, Buffer, Size, (byte) 1);
				}
				else
				{
					if (getPublicKeyAlgorithm() == 4)
					{
						B1 = SBMSKeyBlob.writeMSKeyBlob(Buf, Buffer, Size, (byte) 2);
					}
					else
					{
						result = 8454;
						return result;
					}
				}
				if (!B1)
				{
					if (Size[0] <= OldSize)
						result = 8450;
					else
						result = 8452;
				}
				else
					result = 0;
			}
		}
		finally
		{
			byte[][] BufRef = new byte[][] {Buf};
			SBUtils.releaseArray(BufRef);
		}
		
		return result;
	}
} // class TElX509Certificate
