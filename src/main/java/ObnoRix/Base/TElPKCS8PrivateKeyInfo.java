package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

///	<remarks>
///	This class handles PKCS#8 private key information structures.
///	</remarks>
public class TElPKCS8PrivateKeyInfo extends TObject  {
	protected byte[] FPrivateKeyAlgorithm; // OID
	protected byte[] FPrivateKeyAlgorithmParams; // ANY DEFINED BY
	protected byte[] FPrivateKey; // octet string

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	///	<summary>
	///	Clears the content of the object.
	///	</summary>
	protected final void clear() 
	{
		{
			byte [][] tgv = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv, 0);
			tgv[0] = FPrivateKeyAlgorithm;
			SBUtils.setLength(tgv, 0);
			FPrivateKeyAlgorithm = tgv[0];
		}
		{
			byte [][] tgv = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv, 0);
			tgv[0] = FPrivateKeyAlgorithmParams;
			SBUtils.setLength(tgv, 0);
			FPrivateKeyAlgorithmParams = tgv[0];
		}
		{
			byte [][] tgv = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv, 0);
			tgv[0] = FPrivateKey;
			SBUtils.setLength(tgv, 0);
			FPrivateKey = tgv[0];
		}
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
	public final boolean saveToStream(OutputStream stream)  throws IOException {
		boolean result;
		byte[] Buf = new byte[0];
		int Size = 0;
		
		Size = 0;
		Buf = new byte[0];
		// first call only queries the required size
		{
			int [] tgv = new int[1];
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
			int [] tgv = new int[1];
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
		TElASN1CustomTag field;
		TElASN1CustomTag ttgv = null;
		int CurrIndex = 0;
		byte[] TV = new byte[0];
		
		TElASN1ConstrainedTag Tag = null;
		TElASN1ConstrainedTag ContentTag = null;
		SBUtils.checkLicenseKey();
		// Cleared first, so a failed load never keeps values from an earlier load.
		clear();
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Tag.loadFromBuffer(buffer, index, size))
			{
				result = 8961;
				return result;
			}
			// The buffer must hold exactly one top-level constructed SEQUENCE (0x30).
			if ((Tag.getCount() != 1) || (!Tag.getField(0).getIsConstrained()) || (Tag.getField(0).getTagId() & 0xff) != 48)
			{
				result = 8962;
				return result;
			}
			ContentTag = (TElASN1ConstrainedTag) (Tag.getField(0));
			// Version, algorithm and key are required. A fourth element (the optional attributes)
			// is accepted but never read.
			if ((ContentTag.getCount() < 3) || (ContentTag.getCount() > 4))
			{
				result = 8962;
				return result;
			}
		// loading version tag
			if ((ContentTag.getField(CurrIndex).getIsConstrained()) || 
				((ContentTag.getField(CurrIndex).getTagId() & 0xff) != 2))
			{
				// The version must be a primitive INTEGER (tag 2).
				result = 8962;
				return result;
			}
			// Its content must be the single byte 0. Any other length is rejected with 8965, as is
			// any non-zero value.
			TV = ((TElASN1SimpleTag) (ContentTag.getField(CurrIndex))).getContent();
			if ((TV != null ? TV.length : 0) != 1)
			{
				result = 8965;
				return result;
			}
			int tgv = 0xFF & (TV[0] & 0xFF);
			if (tgv != 0)
			{
				result = 8965;
				return result;
			}
			CurrIndex++;
			// loading algorithm identifier
			ttgv = ContentTag.getField(CurrIndex);
			field = ttgv;
			byte[] tgv0 = FPrivateKeyAlgorithm;
			
			byte [][] tgv1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv1, 0);
			tgv1[0] = tgv0;
			
			byte[] tgv2 = FPrivateKeyAlgorithmParams;
			
			byte [][] tgv3 = new byte[1][];
			system.fpc_initialize_array_dynarr(tgv3, 0);
			tgv3[0] = tgv2;
			// The fields take whatever processAlgorithmIdentifier leaves in the holders, even when
			// it returns an error.
			result = SBPKCS7Utils.processAlgorithmIdentifier(field, tgv1, tgv3, false);
			FPrivateKeyAlgorithm = tgv1[0];
			
			FPrivateKeyAlgorithmParams = tgv3[0];
			
			if (result != 0)
			{
				return result;
			}
			CurrIndex++;
			// loading private key
			if ((ContentTag.getField(CurrIndex).getIsConstrained()) || 
				((ContentTag.getField(CurrIndex).getTagId() & 0xff) != 4))
			{
				result = 8962;
				return result;
			}
			{
				TElASN1SimpleTag tempf = (TElASN1SimpleTag) (ContentTag.getField(CurrIndex));
				FPrivateKey = tempf.getContent();
			}
			result = 0;
		}
		finally
		{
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
		TElASN1SimpleTag STag = null;
		TElASN1ConstrainedTag CTag = null;
		
		TElASN1ConstrainedTag Tag = null;
		SBUtils.checkLicenseKey();
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			result = false;
			// Encodes version 0, the AlgorithmIdentifier and the key, in the order loadFromBuffer
			// expects. The optional fourth element is never written.
			Tag.setTagId((byte) 48);
		// storing version tag
			STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
			STag.setTagId((byte) 2);
			{
				byte[] tgv = SBUtils.getByteArrayFromByte((byte) 0);
				
				STag.setContent(tgv);
			}
		// storing algorithm identifier
			CTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
			SBPKCS7Utils.saveAlgorithmIdentifier(CTag, FPrivateKeyAlgorithm, FPrivateKeyAlgorithmParams, (byte) 0, true);
		// storing private key
			STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField( false)));
			STag.setTagId((byte) 4);
			STag.setContent(FPrivateKey);
		// querying buffer length
			Size = 0;
			Buf = new byte[0];
			{
				byte[][] tgv = new byte[1][];
				system.fpc_initialize_array_dynarr(tgv, 0);
				tgv[0] = Buf;
				int[] tgv0 = new int[1];;
				tgv0[0] = Size;
				Tag.saveToBuffer(tgv, tgv0);
				Buf = tgv[0];
				Size = tgv0[0];
			}
			// If the caller's buffer is too small, nothing is copied and result stays false.
			// size[0] still receives the needed length.
			if (size[0] >= Size)
			{
				{
					byte [][] tgv = new byte[1][];
					system.fpc_initialize_array_dynarr(tgv, 0);
					tgv[0] = Buf;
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
	///	Private key algorithm identifier.
	///	</summary>
	public final void setPrivateKeyAlgorithm(byte[] V) {
		FPrivateKeyAlgorithm = SBUtils.cloneArray(V);
	}
	
	///	<summary>
	///	Algorithm parameters. The type depends on the algorithm identifier.
	///	</summary>
	public final void setPrivateKeyAlgorithmParams(byte[] V) {
		FPrivateKeyAlgorithmParams = SBUtils.cloneArray(V);
	}
	
	///	<summary>
	///	The data constituting the private key.
	///	</summary>
	public final void setPrivateKey(byte[] V) {
		FPrivateKey = SBUtils.cloneArray(V);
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
	///	The data constituting the private key.
	///	</summary>
	public byte[] getPrivateKey() {
		// The getters return the stored arrays themselves, not copies.
		return FPrivateKey;
	}
	
	///	<summary>
	///	Private key algorithm identifier.
	///	</summary>
	public byte[] getPrivateKeyAlgorithm() {
		return FPrivateKeyAlgorithm;
	}
	
	///	<summary>
	///	Algorithm parameters. The type depends on the algorithm identifier.
	///	</summary>
	public byte[] getPrivateKeyAlgorithmParams() {
		return FPrivateKeyAlgorithmParams;
	}
}
