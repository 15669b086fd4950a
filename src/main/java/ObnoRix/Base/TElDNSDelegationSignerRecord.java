/*
 * Holds a DNSSEC delegation signer record. Its RDATA is laid out as two bytes of key tag, one byte
 * of algorithm, one byte of digest type, then the digest. read lets the base class parse the
 * record and then splits the base's FData into these fields. calcRData and saveRData produce the
 * same layout for writing. validate rebuilds the hashed form of a public key record and compares
 * its digest with the stored one, returning 0 on a match and a nonzero code otherwise.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSDelegationSignerRecord extends TElDNSResourceRecord
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Copies the base fields first, then the delegation signer fields only when Source is the same
	 * kind of record; the digest is cloned so the two records never share one array.
	 */
	public  void assign(TElDNSResourceRecord Source) 
	{
		super.assign(Source);
		if ((Source instanceof TElDNSDelegationSignerRecord))
		{
			FAlgorithm = (byte)((byte)(((TElDNSDelegationSignerRecord)Source).FAlgorithm & 255) & 0xFF);
			FDigest = SBUtils.cloneArray(((TElDNSDelegationSignerRecord)Source).FDigest);
			FDigestType = (byte)((byte)(((TElDNSDelegationSignerRecord)Source).FDigestType & 255) & 0xFF);
			FKeyTag = (short)(((TElDNSDelegationSignerRecord)Source).FKeyTag & 0xFFFF);
		}
	}
	
	protected int calcRData() 
	{
		int result;
		// RDATA size is the four fixed bytes plus the digest, so a 20-byte digest gives 24 and a
		// null digest gives 4.
		result = 4 + (FDigest != null ? FDigest.length : 0);
		return result;
	}
	
	public TElDNSDelegationSignerRecord()
	{
		super();
		byte[] []  _p;
		_p = new byte[1][];
		system.fpc_initialize_array_dynarr(_p, 0);
		_p[ 0 ] = FDigest;
		SBUtils.setLength(_p,0);
		FDigest = _p[ 0 ];
		FDigestType = (byte)(0);
		FKeyTag = (short)(0);
		setResourceType(TSBDNSResourceType.dnsDelegationSigner);
	}
	
	public  void read(byte[] Buffer, short[] Offset)
	{
		short[] _p;
		short _o;
		try
		{
			// super.read takes the offset in a one-element array, and the offset it advances is
			// copied back into the caller's array.
			_p = new short[1];
			_o = (short)Offset[ 0 ];
			_p[ 0 ] = (short)(_o & 0xFFFF);
			super.read(Buffer,_p);
			Offset[ 0 ] = (short)(_p[ 0 ] & 0xFFFF);
			// RDATA: key tag (2), algorithm (1), digest type (1), digest
			if ((FData != null ? FData.length : 0) >= 4)
			{
				FKeyTag = (short)(SBUtils.swapUInt16(FData,0) & 0xFFFF);
				FAlgorithm = (byte)(FData[ 2 ]);
				FDigestType = (byte)(FData[ 3 ]);
				byte[] [] _p2;
				_p2 = new byte[1][];
				system.fpc_initialize_array_dynarr(_p2, 0);
				_p2[ 0 ] = FDigest;
				// The digest is everything after the four fixed bytes, so 24 bytes of RDATA give a
				// 20-byte digest and exactly 4 bytes give an empty one.
				SBUtils.setLength(_p2,((int)(((FData != null ? FData.length : 0) - 4))));
				FDigest = _p2[ 0 ];
				if ((FDigest != null ? FDigest.length : 0) > 0)
				{
					SBUtils.sbMove(FData,4,FDigest,0,(FDigest != null ? FDigest.length : 0));
				}
			}
			else
			{
				// Fewer than 4 bytes cannot hold the fixed fields, so the record is rejected
				// instead of reading past the end of FData.
				throw new EElDNSSECError((String)(SBStrUtils.format((String)("Invalid Delegation Signer (DS) record data size: %d (expected at least 4 bytes)") ,new Object[]{(FData != null ? FData.length : 0)})),(int)(42812));
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	protected  void saveRData(byte[] [] Buffer, int[] Index)
	{
		short keyTag;
		byte[] [] _p;
		byte[] [] _p2;
		int len;
		// Writes at Index in the caller's buffer and advances Index by four plus the digest
		// length; the buffer must already have room, since the bytes after the key tag are stored
		// by direct indexing.
		keyTag = (short)(FKeyTag & 0xFFFF);
		_p = new byte[1][];
		system.fpc_initialize_array_dynarr(_p, 0);
		_p[ 0 ] = Buffer[ 0 ];
		_p2 = new byte[1][];
		system.fpc_initialize_array_dynarr(_p2, 0);
		_p2[ 0 ] = _p[ 0 ];
		SBUtils.swapUInt16(keyTag,_p2,Index);
		_p[ 0 ] = _p2[ 0 ];
		Buffer[ 0 ] = _p[ 0 ];
		Buffer[ 0 ][ Index[ 0 ] ] = (byte)(FAlgorithm);
		++Index[ 0 ];
		Buffer[ 0 ][ Index[ 0 ] ] = (byte)(FDigestType);
		++Index[ 0 ];
		len = (FDigest != null ? FDigest.length : 0);
		if (len > 0)
		{
			SBUtils.sbMove(FDigest,0,Buffer[ 0 ],Index[ 0 ],len);
			Index[ 0 ] = Index[ 0 ] + len;
		}
	}
	
	public final  void setDigest(byte[]  V)
	{
		// Stores a copy, so later changes to the caller's array do not alter this record.
		FDigest = SBUtils.cloneArray(V);
	}
	
	private static final class CreateProcVar extends FpcBaseProcVarType   
	{
		
		public CreateProcVar()
		{
			super();
		}
		
		public CreateProcVar(Object obj, String method, Class[] paramTypes)
		{
			super(obj,method,paramTypes);
		}
		
		public CreateProcVar(TMethod tm)
		{
			super(tm);
		}
		
		public final TElDNSDelegationSignerRecord  invoke()
		{
			return (TElDNSDelegationSignerRecord)invokeObjectFunc(new Object[0]);
		}
	}
	
	
	/**
	 * Returns 0 only when the key is non-null, its key tag and algorithm match this record, the
	 * digest type is 1 or 2, and the computed digest equals FDigest; each failing check sets its
	 * own nonzero code.
	 */
	public final  int validate(TElDNSPublicKeyRecord  Key)
	{
		int  result;
		byte[] [] _keyData_p;
		byte[] [] _p;
		int[] _index_p;
		int index;
		short flags;
		byte[] keyDigest;
		result = 0;
		byte[]  keyData = new byte[0];
		if (Key != null)
		{
			if ((Key.getKeyTag() & 0xFFFF) == (FKeyTag & 0xFFFF))
			{
				if ((Key.getAlgorithm() & 255) == (FAlgorithm & 255))
				{
					// DNSKEY RDATA prefixed by the owner name, as hashed for the DS digest
					index = 1 + (Key.getName() == null ? 0 : Key.getName().length());
					// Sizes the owner name in wire form: each label gets a length byte and a
					// terminating zero follows, so "example.com" (11 characters) needs 11 + 2 = 13
					// bytes, while an empty name needs only the single zero byte.
					if (index > 1)
					{
						index = index + 1;
					}
					_keyData_p = new byte[1][];
					system.fpc_initialize_array_dynarr(_keyData_p, 0);
					_keyData_p[ 0 ] = keyData;
					SBUtils.setLength(_keyData_p,4 + (Key.getPublicKey() != null ? Key.getPublicKey().length : 0) + index);
					keyData = _keyData_p[ 0 ];
					index = 0;
					_keyData_p = new byte[1][];
					system.fpc_initialize_array_dynarr(_keyData_p, 0);
					_keyData_p[ 0 ] = keyData;
					_index_p = new int[]{index};
					// The name is lowercased before encoding, so owner names that differ only in
					// case give the same digest.
					SBDNSSECUtils.writeDomainName((String)(SBStrUtils.lowerCase((String)(Key.getName()))),_keyData_p,_index_p);
					keyData = _keyData_p[ 0 ];
					index = _index_p[ 0 ];
					flags = (short)(Key.getFlags() & 0xFFFF);
					_keyData_p = new byte[1][];
					system.fpc_initialize_array_dynarr(_keyData_p, 0);
					_keyData_p[ 0 ] = keyData;
					_index_p = new int[]{index};
					SBUtils.swapUInt16(flags,_keyData_p,_index_p);
					keyData = _keyData_p[ 0 ];
					index = _index_p[ 0 ];
					keyData[ index ] = (byte)(Key.getProtocol() & 0xFF);
					++index;
					keyData[ index ] = (byte)(Key.getAlgorithm() & 0xFF);
					++index;
					SBUtils.sbMove(Key.getPublicKey(),0,keyData,index,(Key.getPublicKey() != null ? Key.getPublicKey().length : 0));
					// Digest type 1 hashes with SHA-1 and type 2 with SHA-256; any other type
					// returns a code without hashing.
					switch (FDigestType)
					{
						case 1: 
						{
							keyDigest = SBUtils.digestToByteArray160(SBSHA.hashSHA1(keyData));
							if (!SBUtils.compareMem(FDigest,keyDigest))
							{
								result = 42777;
							}
							_p = new byte[1][];
							system.fpc_initialize_array_dynarr(_p, 0);
							_p[ 0 ] = keyDigest;
							SBUtils.releaseArray(_p);
							break;
						}
						
						case 2: 
						{
							keyDigest = SBUtils.digestToByteArray256(SBSHA2.hashSHA256(keyData,0,(keyData != null ? keyData.length : 0)));
							if (!SBUtils.compareMem(FDigest,keyDigest))
							{
								result = 42777;
							}
							_p = new byte[1][];
							system.fpc_initialize_array_dynarr(_p, 0);
							_p[ 0 ] = keyDigest;
							SBUtils.releaseArray(_p);
							break;
						}
						
						default:
						{
							result = 42773;
							break;
						}
					}
					_keyData_p = new byte[1][];
					system.fpc_initialize_array_dynarr(_keyData_p, 0);
					_keyData_p[ 0 ] = keyData;
					SBUtils.releaseArray(_keyData_p);
					keyData = _keyData_p[ 0 ];
				}
				else
				{
					result = 42775;
				}
			}
			else
			{
				result = 42775;
			}
		}
		else
		{
			result = 42774;
		}
		return result;
	}
	
	public static TElDNSDelegationSignerRecord create(Class<?> clazz)
	{
		TElDNSDelegationSignerRecord result;
		CreateProcVar tempVar;
		tempVar = new CreateProcVar();
		// Resolves the static factory named create__fpcvirtualclassmethod__ through the given
		// class and invokes it, so the class passed in selects which factory builds the record.
		new CreateProcVar(clazz,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(tempVar);
		result = tempVar.invoke();
		return result;
	}
	
	public static TElDNSDelegationSignerRecord create__fpcvirtualclassmethod__(Class<?> clazz)
	{
		return new TElDNSDelegationSignerRecord();
	}
	
	public byte getAlgorithm()
	{
		return (byte)(FAlgorithm & 255);
	}
	
	public byte[]  getDigest()
	{
		// Returns the stored array itself, so changes made by the caller alter this record, unlike
		// setDigest, which copies.
		return FDigest;
	}
	
	public byte getDigestType()
	{
		return (byte)(FDigestType & 255);
	}
	
	public short getKeyTag()
	{
		return (short)(FKeyTag & 0xFFFF);
	}
	
	public void setAlgorithm(byte value)
	{
		FAlgorithm = (byte)(value & 255);
	}
	
	public void setDigestType(byte value)
	{
		FDigestType = (byte)(value & 255);
	}
	
	public void setKeyTag(short value)
	{
		FKeyTag = (short)(value & 0xFFFF);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
	
	protected byte FAlgorithm;
	protected byte[]  FDigest;
	protected byte FDigestType;
	protected short FKeyTag;
}
