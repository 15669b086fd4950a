package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

///	<remarks>
///	This class handles PKCS#8 encrypted private key information structures.
///	</remarks>
public class TElPKCS8EncryptedPrivateKeyInfo extends TObject   {
	/**
	 * Filled by loadFromTag from the AlgorithmIdentifier and the OCTET STRING. The getters return
	 * these arrays themselves, not copies, so writing into a returned array changes this object.
	 */
	protected byte[] FEncryptionAlgorithm;
	protected byte[] FEncryptionAlgorithmParams;
	protected byte[] FEncryptedData;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	///	<summary>
	///	Encryption algorithm identifier.
	///	</summary>
	public final void setEncryptionAlgorithm(byte[] V) {
		FEncryptionAlgorithm = SBUtils.cloneArray(V);
	}
	
	///	<summary>
	///	Encryption parameters
	///	</summary>
	public final void setEncryptionAlgorithmParams(byte[] V) {
		FEncryptionAlgorithmParams = SBUtils.cloneArray(V);
	}
	
	///	<summary>
	///	Encrypted data.
	///	</summary>
	public final void setEncryptedData(byte[] V) {
		FEncryptedData = SBUtils.cloneArray(V);
	}
	
	///	<summary>
	///	This function allows to initalize the instance of the class from a memory buffer.
	///	</summary>
	///	<param name="buffer">
	///	The address of the memory buffer that contains private key data.
	///	</param>
	///	<param name="index">
	///	Zero-based index of the first byte of the buffer.
	///	</param>
	///	<param name="size">
	///	The size of the buffer in bytes.
	///	</param>
	///	<returns>
	///	0 if the object successfully decoded the structure, an error code otherwise.
	///	</returns>
	public final int loadFromBuffer(byte[] buffer, int index, int size) 
	{
		int result;
		
		TElASN1ConstrainedTag Tag = null;
		SBUtils.checkLicenseKey();
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// 8961 means the bytes could not be parsed as ASN.1. 8962 means they parsed but do not
			// have the expected layout.
			if (!Tag.loadFromBuffer(buffer, index, size))
			{
				result = 8961;
				return result;
			}
			// The buffer must hold exactly one top-level element, a constructed SEQUENCE (tag
			// 0x30). Extra top-level elements are rejected, not ignored.
			if ((Tag.getCount() != 1) || (!Tag.getField(0).getIsConstrained()) || (Tag.getField(0).getTagId() & 0xff) != 48)
			{
				result = 8962;
				return result;
			}
			TElASN1ConstrainedTag ContentTag = (TElASN1ConstrainedTag) Tag.getField(0);
			result = loadFromTag(ContentTag);
		}
		finally
		{
			// This also runs on the early returns, so the parsed tree is freed on every path.
			Object[] aObjs = {Tag};
			SBUtils.freeAndNil(aObjs);
		}
		return result;
	}
	
	///	<summary>
	///	This function serializes the object into a memory buffer.
	///	</summary>
	///	<param name="buffer">
	///	The address of the buffer to serialize the object into.
	///	</param>
	///	<param name="index">
	///	The index of the first byte of the buffer to serialize the object into.
	///	</param>
	///	<param name="size">
	///	Size of the buffer available, also receives the actual size of the data.
	///	</param>
	///	<returns>
	///	True if the object successfully serialized the structure, false otherwise.
	///	</returns>
	public final boolean saveToBuffer(byte[] buffer, int index, int[] size) 
	{
		boolean result;
		byte[] Buf = new byte[0];
		int Size = 0;
		
		TElASN1ConstrainedTag Tag = null;
		SBUtils.checkLicenseKey();
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			result = false;
			saveToTag(Tag);
			// First pass with an empty buffer only obtains the encoded length in Size.
			Size = 0;
			Buf = new byte[0];
			{
				byte [][] tgv = new byte[1][];
				system.fpc_initialize_array_dynarr(tgv, 0);
				tgv[0] = Buf;
				int[] tgv0 = new int[1];;
				tgv0[0] = Size;
				Tag.saveToBuffer(tgv, tgv0);
				Buf = tgv[0];
				Size = tgv0[0];
			}
			// If the caller's buffer is too small, nothing is copied and result stays false.
			// size[0] still receives the needed length so the caller can retry.
			if (size[0] >= Size)
			{	
				{
					byte [][] tgv = new byte[1][];
					system.fpc_initialize_array_dynarr(tgv, 0);
					tgv[0] = Buf;
					// Second pass encodes into a buffer of exactly the queried length.
					SBUtils.setLength(tgv, Size);
					Buf = tgv[0];
				}
				{
					byte [][] tgv = new byte[1][];
					system.fpc_initialize_array_dynarr(tgv, 0);
					tgv[0] = Buf;
					int[] tgv0 = new int[1];;
					tgv0[0] = Size;
					Tag.saveToBuffer(tgv, tgv0);
					Buf = tgv[0];
					Size = tgv0[0];
				}
				{
					// Only size[0] is checked, so the caller must make sure index + size[0] fits
					// inside buffer.
					SBUtils.sbMove(Buf, 0, buffer, index, Size);
				}
				
				result = true;
			}
			
			{
				byte [][] tgv = new byte[1][];
				system.fpc_initialize_array_dynarr(tgv, 0);
				tgv[0] = Buf;
				
				SBUtils.releaseArray(tgv);
				
				Buf = tgv[0];
			}
			// Set on both success and failure.
			size[0] = Size;
		}
		finally
		{
			Object[] aObjs = {Tag};
			SBUtils.freeAndNil(aObjs);
		}
		return result;
	}
	
	///	<summary>
	///	Reads the private key from the stream.
	///	</summary>
	///	<param name="stream">
	///	Stream to read the value from.
	///	</param>
	///	<param name="size">
	///	Size of the data to read.
	///	</param>
	///	<returns>
	///	An error code.
	///	</returns>
	public final int loadFromStream(InputStream stream, int size) 
	{
		int result;
		byte[] Buf = SBUtils.streamToBuffer(stream, size);
		// A null read result is passed on with length 0.
		result = loadFromBuffer(Buf, 0, (Buf != null) ? Buf.length : 0);
		return result;
	}
	
	///	<summary>
	///	Writes the private key to a stream.
	///	</summary>
	///	<param name="stream">
	///	Stream to write the value to.
	///	</param>
	public final boolean saveToStream(OutputStream stream) throws IOException {
		boolean result;
		byte[] Buf = new byte[0];
		int Size = 0;

		Size = 0;
		Buf = new byte[0];
		// first call only queries the required size
		{
			int[] tgv = new int[1];
			tgv[0] = Size;
			saveToBuffer(Buf, 0, tgv);
			Size = tgv[0];
		}
		{
			byte [][] tgv = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv, 0);
			tgv[0] = Buf;
			// Allocate exactly the length reported by the first call, then encode for real.
			SBUtils.setLength(tgv, Size);
			Buf = tgv[0];
		}
		{
			int[] tgv = new int[1];
			tgv[0] = Size;
			result = saveToBuffer(Buf, 0, tgv);
			Size = tgv[0];
		}
		// On failure nothing is written to the stream.
		if (result)
		{		
			{
				byte[] tmpTgv = SBUtils.byteArrayToJByteArray(Buf);
				stream.write(tmpTgv, 0, Size);
			}
			{
				byte [][] tgv = new byte[1][];
				system.fpc_initialize_array_dynarr(tgv, 0);
				tgv[0] = Buf;
				SBUtils.releaseArray(tgv);
				Buf = tgv[0];
			}
		}
		return result;
	}
	
	public final int loadFromTag(TElASN1ConstrainedTag Tag) 
	{
		int result;
		// Expects exactly two children: a constructed SEQUENCE (the AlgorithmIdentifier) followed
		// by a primitive OCTET STRING (tag 4).
		if ((Tag.getCount() != 2) || (!Tag.getField(0).getIsConstrained()) || 
			(Tag.getField(1).getIsConstrained()) ||
			(Tag.getField(0).getTagId() & 0xff) != 48 || (Tag.getField(1).getTagId() & 0xff) != 4)
		{
			result = 8962;
			return result;
		}
		{
			TElASN1CustomTag field = Tag.getField(0);
			byte[] tgv = FEncryptionAlgorithm;
			
			byte [][] tgv0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv0, 0);
			tgv0[0] = tgv;
			
			byte[] tgv1 = FEncryptionAlgorithmParams;
			
			byte [][] tgv2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv2, 0);
			tgv2[0] = tgv1;
			// The fields take whatever processAlgorithmIdentifier leaves in the holders, even when
			// it returns an error. A failed load can therefore leave them changed.
			result = SBPKCS7Utils.processAlgorithmIdentifier(field, tgv0, tgv2, false);
			FEncryptionAlgorithm = tgv0[0];
			
			FEncryptionAlgorithmParams = tgv2[0];
			
		}
		
		if (result != 0)
		{
			return result;
		}
		// loading encrypted data
		{
			TElASN1SimpleTag tempf = (TElASN1SimpleTag) Tag.getField(1);
			// Reached only after the algorithm identifier loaded without error.
			FEncryptedData = tempf.getContent();
		}
		
		result = 0;
		
		return result;
	}
	
	///	<summary>
	///	This function serializes the object into an ASN.1 tag.
	///	</summary>
	///	<param name="Tag">
	///	The ASN.1 tag to serialize the object into.
	///	</param>
	///	<returns>
	///	True if the object successfully serialized the structure, false otherwise.
	///	</returns>
	public final boolean saveToTag(TElASN1ConstrainedTag Tag) 
	{
		boolean result;
		result = false;
		TElASN1ConstrainedTag CTag = null;
		TElASN1SimpleTag STag = null;
		// Writes the same two-element SEQUENCE that loadFromTag reads back, in the same order.
		// Always returns true.
		Tag.setTagId((byte) 48);
		CTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
		SBPKCS7Utils.saveAlgorithmIdentifier(CTag, FEncryptionAlgorithm, FEncryptionAlgorithmParams, (byte) 0, true);
		STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
		STag.setTagId((byte) 4);
		STag.setContent(FEncryptedData);
		result = true;
		return result;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
		
	///	<summary>
	///	Encrypted data.
	///	</summary>
	public byte[] getEncryptedData() {
		return FEncryptedData;
	}
	
	///	<summary>
	///	Encryption algorithm identifier.
	///	</summary>
	public byte[] getEncryptionAlgorithm() {
		return FEncryptionAlgorithm;
	}
	
	///	<summary>
	///	Encryption parameters
	///	</summary>
	public byte[] getEncryptionAlgorithmParams() {
		return FEncryptionAlgorithmParams;
	}
}
