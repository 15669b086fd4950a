/*
 * Holds a DNS public key record (flags, protocol, algorithm and key bytes) and keeps a derived key
 * tag in step with those fields. read parses the base record, then splits its data into a 2-byte
 * flags field, a protocol byte, an algorithm byte and the remaining key bytes. saveRData writes
 * them back in the same order, and calcRData gives their total size. read and every setter that
 * changes a field call recalcKeyTag; assign copies the tag from its source instead.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSPublicKeyRecord extends TElDNSResourceRecord
{
	protected byte FAlgorithm = 0;
	protected short FFlags = 0;
	/**
	 * Derived from the other fields by recalcKeyTag; stays 0 after construction until read or a
	 * setter recomputes it.
	 */
	protected short FKeyTag = 0;
	protected byte FProtocol = 3;
	protected byte[] FPublicKey;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void assign(TElDNSResourceRecord Source)
	{
		super.assign(Source);
		if (Source instanceof TElDNSPublicKeyRecord)
		{
			this.FAlgorithm = (byte)(((TElDNSPublicKeyRecord)Source).FAlgorithm & 0xFF);
			this.FFlags = (short)(((TElDNSPublicKeyRecord)Source).FFlags & 0xFFFF);
			this.FKeyTag = (short)(((TElDNSPublicKeyRecord)Source).FKeyTag & 0xFFFF);
			this.FProtocol = (byte)(((TElDNSPublicKeyRecord)Source).FProtocol & 0xFF);
			// The key is cloned so the two records do not share one array. The key tag is copied
			// rather than recomputed, since it already matches the copied fields.
			this.FPublicKey = SBUtils.cloneArray(((TElDNSPublicKeyRecord)Source).FPublicKey);
		}
	}

	@Override
	protected int calcRData()
	{
		// Four fixed bytes (2 flags, 1 protocol, 1 algorithm) plus the key, so a 64-byte key gives
		// 68. This must match what saveRData writes.
		return (FPublicKey != null ? FPublicKey.length : 0) + 4;
	}

	public TElDNSPublicKeyRecord()
	{
		super();
		// setLength takes a one-element holder so it can replace the array; the result is read
		// back into FPublicKey, starting the key at length 0.
		byte[][] key = {FPublicKey};
		SBUtils.setLength(key, 0);
		FPublicKey = key[0];
		setResourceType(TSBDNSResourceType.dnsPublicKey);
	}

	public final boolean getSecureEntryPoint()
	{
		boolean result = false;
		result = (FFlags & 0xFFFF & 0x1) != 0;
		return result;
	}

	public final boolean getZoneKey()
	{
		boolean result = false;
		result = (FFlags & 0xFFFF & 0x100) != 0;
		return result;
	}

	@Override
	public void read(byte[] Buffer, short[] Offset)
	{
		try
		{
			// Offset is an in/out one-element array. The base read advances a copy, which is
			// written back so callers see the position after this record.
			short[] offsetRef = {Offset[0]};
			super.read(Buffer, offsetRef);
			Offset[0] = offsetRef[0];
			int dataLength = FData != null ? FData.length : 0;
			// Fewer than 4 data bytes cannot hold the fixed fields and raise error 42810; exactly
			// 4 bytes give an empty key.
			if (dataLength >= 4)
			{
				// Flags are stored high byte first, so bytes 0x01 0x00 give 256, which sets the
				// zone-key bit tested by getZoneKey.
				FFlags = (short)(((FData[0] & 0xFF) << 8) | (FData[1] & 0xFF));
				FProtocol = (byte)(FData[2] & 0xFF);
				FAlgorithm = (byte)(FData[3] & 0xFF);
				byte[][] key = {FPublicKey};
				SBUtils.setLength(key, dataLength - 4);
				FPublicKey = key[0];
				if ((FPublicKey != null ? FPublicKey.length : 0) > 0)
				{
					SBUtils.sbMove(FData, 4, FPublicKey, 0, (FPublicKey != null ? FPublicKey.length : 0));
				}
				// Needed here because the fields were assigned directly, bypassing the setters
				// that would otherwise recompute the tag.
				recalcKeyTag();
			}
			else
			{
				throw new EElDNSSECError(SBStrUtils.format("Invalid Public Key (DNSKEY) record data size: %d (expected at least 4 bytes)",
					new Object[]{dataLength}), 42810);
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	protected final void recalcKeyTag()
	{
		int ac = 0;

		// For algorithm 1 the key tag is taken from the key data instead of being computed.
		if ((FAlgorithm & 0xFF) != 1)
		{
			// Sums the data as 16-bit words: flags form the first word, protocol and algorithm the
			// second, then key bytes alternate between high and low byte. Example: protocol 3,
			// algorithm 8, flags 256 and key 01 02 03 give 776 + 256 + 256 + 2 + 768 = 2058.
			ac = ((FProtocol & 0xFF) << 8) | (FAlgorithm & 0xFF);
			ac += (FFlags & 0xFFFF);
			for (int i = 0, stop = (FPublicKey != null ? FPublicKey.length : 0) - 1; i <= stop; i++)
			{
				if ((i & 1) == 0)
				{
					ac += (FPublicKey[i] & 0xFF) << 8;
				}
				else
				{
					ac += FPublicKey[i] & 0xFF;
				}
			}
			// Folds any carry above 16 bits back in before keeping the low 16 bits. For the sum
			// 2058 the carry is 0, so the tag is 2058.
			ac += (ac >>> 16) & 0xFFFF;
			FKeyTag = (short)(ac & 0xFFFF);
		}
		else
		{
			FKeyTag = 0;
			int keyLength = FPublicKey != null ? FPublicKey.length : 0;
			if (keyLength > 2)
			{
				// Takes the third-last and second-last key bytes as high and low byte, so key 0A
				// 0B 0C gives 0x0A0B. Keys of 2 bytes or fewer leave the tag at 0.
				FKeyTag = (short)(((FPublicKey[keyLength - 3] & 0xFF) << 8) | (FPublicKey[keyLength - 2] & 0xFF));
			}
		}
	}

	@Override
	protected void saveRData(byte[][] Buffer, int[] Index)
	{
		// Writes in the order read parses: flags, protocol, algorithm, key. Buffer[0] must have
		// room for calcRData() bytes from Index[0], and Index[0] ends past the last byte written.
		SBUtils.swapUInt16((short)(FFlags & 0xFFFF), Buffer, Index);
		Buffer[0][Index[0]] = (byte)(FProtocol & 0xFF);
		Index[0]++;
		Buffer[0][Index[0]] = (byte)(FAlgorithm & 0xFF);
		Index[0]++;
		int keyLength = FPublicKey != null ? FPublicKey.length : 0;
		if (keyLength > 0)
		{
			SBUtils.sbMove(FPublicKey, 0, Buffer[0], Index[0], keyLength);
			Index[0] += keyLength;
		}
	}

	public final void setAlgorithm(byte Algorithm)
	{
		int Value = (Algorithm & 0xFF);
		// An unchanged value returns early and skips the recalculation; the flags and protocol
		// setters follow the same pattern.
		if ((FAlgorithm & 0xFF) != Value)
		{
			FAlgorithm = (byte)Value;
			recalcKeyTag();
		}
	}

	public final void setFlags(short Flags)
	{
		int Value = (Flags & 0xFFFF);
		if ((FFlags & 0xFFFF) != Value)
		{
			FFlags = (short)Value;
			recalcKeyTag();
		}
	}

	public final void setProtocol(byte Protocol)
	{
		int Value = (Protocol & 0xFF);
		if ((FProtocol & 0xFF) != Value)
		{
			FProtocol = (byte)Value;
			recalcKeyTag();
		}
	}

	public final void setPublicKey(byte[] Value)
	{
		// Compares contents, not references, so an equal key keeps the current array and tag.
		// Otherwise a copy is stored, not the caller's array.
		if (!SBUtils.compareMem(FPublicKey, Value))
		{
			FPublicKey = SBUtils.cloneArray(Value);
			recalcKeyTag();
		}
	}

	public final void setSecureEntryPoint(boolean Value)
	{
		// Clears or sets bit 0x0001, and recomputes the tag even when the bit was already in the
		// requested state.
		if (!Value)
			FFlags = (short)(FFlags & 0xFFFF & 0xFFFE);
		else
			FFlags = (short)((FFlags & 0xFFFF) | 1);
		recalcKeyTag();
	}

	public final void setZoneKey(boolean Value)
	{
		// Mask 0xFEFF clears bit 0x0100, and OR with 256 sets it. The tag is recomputed either
		// way.
		if (!Value)
			FFlags = (short)(FFlags & 0xFFFF & 0xFEFF);
		else
			FFlags = (short)((FFlags & 0xFFFF) | 256);
		recalcKeyTag();
	}

	public static TElDNSPublicKeyRecord create(Class<?> c)
	{
		// Binds the static create__fpcvirtualclassmethod__ of class c by name, copies that binding
		// into pv and invokes it, returning its result as this record type.
		CreateProcVar pv = new CreateProcVar();
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TElDNSPublicKeyRecord create__fpcvirtualclassmethod__(Class<?> c)
	{
		return new TElDNSPublicKeyRecord();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte getAlgorithm()
	{
		return FAlgorithm;
	}

	public short getFlags()
	{
		return FFlags;
	}

	public short getKeyTag()
	{
		return FKeyTag;
	}

	public byte getProtocol()
	{
		return FProtocol;
	}

	public byte[] getPublicKey()
	{
		return FPublicKey;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	/**
	 * Typed wrapper whose invoke casts the bound method's result to TElDNSPublicKeyRecord.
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

		public final TElDNSPublicKeyRecord invoke()
		{
			return (TElDNSPublicKeyRecord)invokeObjectFunc(new Object[0]);
		}
	}
}
