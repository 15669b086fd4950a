/*
 * Converts between Unicode code points and two-byte Johab Hangul codes. A code point is split into
 * initial, vowel and final indices. Each index is remapped to skip unused field values, and the
 * three are packed into 5-bit fields over a 0x8440 base. Both decoders undo this packing and
 * rebuild a precomposed syllable or a lone conjoining jamo. convertToUCS pulls bytes from a stream
 * through the buffer returned by getBuffer and hands them back when they don't form a code, while
 * convertBufferToUCS reads a byte array directly.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TPlJohabHangul extends TPlCharset
{
	/**
	 * Checks the same four ranges that convertFromUCS encodes, so true here means that method will
	 * not return -1.
	 */
	public boolean canConvert(int ch)
	{
		boolean result;
		// Unsigned range checks: Hangul syllables and the conjoining jamo blocks
		if ((ch ^ 0x80000000) >= -2147439616 && (ch ^ 0x80000000) <= -2147428445
			|| (ch ^ 0x80000000) >= -2147479296 && (ch ^ 0x80000000) <= -2147479278
			|| (ch ^ 0x80000000) >= -2147479200 && (ch ^ 0x80000000) <= -2147479179
			|| (ch ^ 0x80000000) >= -2147479128 && (ch ^ 0x80000000) <= -2147479102)
		{
			result = true;
		} else
		{
			result = false;
		}
		return result;
	}
	/**
	 * Returns -1 without writing anything when ch is outside the four ranges. Otherwise it writes
	 * two bytes to the buffer and returns 2.
	 */
	public int convertFromUCS(int ch) throws EObnoRixError
	{
		int result;
		byte[] vBuf = new byte[0];
		int OutChar;
		int H1;
		int H2;
		int H3;
		byte[][] vBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(vBufRef, 0);
		vBufRef[0] = vBuf;
		// vBuf must hold exactly the lead and trail bytes that are written at the end.
		SBUtils.setLength(vBufRef, 2);
		vBuf = vBufRef[0];
		// Zero means "absent" in each field, so a lone jamo leaves the other two parts empty.
		H1 = 0;
		H2 = 0;
		H3 = 0;
		if ((ch ^ 0x80000000) >= -2147439616 && (ch ^ 0x80000000) <= -2147428445)
		{
		         // Hangul syllable
			ch = ch - 0xAC00;
			// The syllable index equals (initial*21 + vowel)*28 + final. Peeling off 28 and then
			// 21 recovers the final (0..27), the vowel and the initial. The vowel and initial are
			// shifted to start at 1 so that 0 can mean absent.
			H3 = ch % 28;
			ch = ch / 28;
			H2 = ch % 21 + 1;
			ch = ch / 21;
			H1 = ch + 1;
		} else
		{
			if ((ch ^ 0x80000000) >= -2147479296 && (ch ^ 0x80000000) <= -2147479278)
			{
			   H1 = ch - 0x1100 + 1;
			} else
			{
				if ((ch ^ 0x80000000) >= -2147479200 && (ch ^ 0x80000000) <= -2147479179)
				{
					// No +1 here: ch == 0x1160 gives 0, the same value as no vowel.
					H2 = ch - 0x1160;
				} else
				{
					if ((ch ^ 0x80000000) >= -2147479128 && (ch ^ 0x80000000) <= -2147479102)
					{
					   H3 = ch - 0x11A8 + 1;
					} else
					{
						result = -1;
						return result;
					}
				}
			}
		}
		// Spreads vowels in groups of six across groups of eight, so field values 6 and 7 of each
		// group stay unused. For example, vowel 6 becomes 8.
		H2 = (H2 / 6 << 3) + H2 % 6;
		// Shifts finals up by one, and from index 17 on by two, which leaves field value 18
		// unused. For example, final 17 becomes 19.
		if (H3 <= 16)
		{
			H3++;
		} else
		{
			H3 = H3 + 2;
		}
		// Packs the initial into bits 10-14, the vowel into bits 5-9 and the final into bits 0-4,
		// then adds 0x8440. For U+AC00, indices 1,1,0 become fields 1,1,1, and 1057 + 33856 =
		// 0x8861, written as lead byte 0x88 and trail byte 0x61.
		OutChar = 33856 + (H3 | H2 << 5 | H1 << 10) & 0xFFFF;
		result = 2;
		// Lead byte first, then trail byte
		vBuf[1] = (byte)(((OutChar & 0xFF & 0xFFFF) & 0xFF));
		vBuf[0] = (byte)((((OutChar >>> 8 & 0xFF) & 0xFFFF) & 0xFF));
		getBuffer().put(vBuf, 0, 2);
		return result;
	}
	/**
	 * Returns 2 when a lead and a trail byte were consumed. Returns 0 with Char[0] = 0 when input
	 * ran out or the pair is outside lead 0x84..0xD3 and trail 0x40..0xFD; in that case the bytes
	 * already read are handed back to the buffer.
	 */
	public int convertToUCS(TElStream Stream, int[] Char)
	{
		int result;
		boolean Exists;
		int H1;
		int H2;
		int H3;
		Char[0] = 0;
		Exists = false;
		result = 0;
		IPlConvBuffer buffer = getBuffer();
		boolean[] existsRef = {Exists};
		H1 = buffer.getByte(Stream, existsRef) & 0xFF;
		Exists = existsRef[0];
		if (!Exists)
		{
			H2 = 0;
		} else
		{
			IPlConvBuffer nextBuffer = getBuffer();
			boolean[] nextExistsRef = {Exists};
			H2 = nextBuffer.getByte(Stream, nextExistsRef) & 0xFF;
			Exists = nextExistsRef[0];
			// Only the lead byte was read, so only one byte goes back.
			if (!Exists)
				getBuffer().returnByte();
		}
		if (!Exists)
		{
			return result;
		} else
		{
			if (H1 < 0x84 || H1 > 0xD3 || H2 < 0x40 || H2 > 0xFD)
			{
				Exists = false;
			} else
			{
				Exists = true;
			}
		}
		if (!Exists)
		{
			// Both bytes were read and rejected, so both go back to the buffer.
			getBuffer().returnBytes(2);
			return result;
		}
		result = 2;
		// Removing the 0x8440 base restores the 15-bit packed value built in convertFromUCS.
		H1 = H1 - 0x84;
		H2 = H2 - 0x40;
		H3 = H2 | H1 << 8;
		H1 = H3 >>> 10 & 0x1F;
		H2 = H3 >>> 5 & 0x1F;
		H3 = H3 & 0x1F;
		// Inverts the vowel spreading: slots 6 and 7 of each group of eight decode as no vowel.
		// For example, field 8 becomes vowel 6.
		if (H2 % 8 >= 6)
		{
			H2 = 0;
		} else
		{
			H2 = H2 % 8 + (H2 >>> 3) * 6;
		}
		// Field 0 and the unused field 18 mean no final. The other values undo the +1 or +2 shift.
		if (H3 == 0 || H3 == 18)
		{
			H3 = 0;
		} else
		{
			if (H3 <= 17)
			{
				H3 = H3 - 1;
			} else
			{
				H3 = H3 - 2;
			}
		}
		// U+FFFD replaces codes that have no parts or an index past 19 initials, 21 vowels or 27
		// finals. The byte pair still counts as consumed.
		if (H1 == 0 && H2 == 0 && H3 == 0 || H1 > 19 || H2 > 21 || H3 > 27)
		{
		   Char[0] = 65533;
		} else
		{
			// A single part decodes to a conjoining jamo at 0x11A7+final, 0x1160+vowel or
			// 0x10FF+initial. Initial and vowel together give a precomposed syllable; for example,
			// fields 1,1,1 from 0x8861 yield 44032, which is U+AC00.
			if (H1 == 0 && H2 == 0)
			{
				Char[0] = 4519 + H3;
			} else
			{
				if (H1 == 0)
				{
				   Char[0] = 4448 + H2;
				} else
				{
					if (H2 == 0)
					{
					   Char[0] = 4351 + H1;
					}
					else
					{
					 // Hangul syllable
					 Char[0] = 44032 + H3 + ((H1 - 1) * 21 + (H2 - 1)) * 28;
					}
				}
			}
		}
		return result;
	}
	/**
	 * Decodes Buffer[Offset] and Buffer[Offset+1] the same way as convertToUCS, without the
	 * buffer. Fewer than two bytes, or a pair outside the lead and trail ranges, gives result 0
	 * with Char[0] set to U+FFFD rather than 0.
	 */
	public int convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char)
	{
		int result;
		boolean Exists;
		int H1;
		int H2;
		int H3;
		Char[0] = 0;
		if (Count <= 1)
		{
			Char[0] = 65533;
			result = 0;
			return result;
		}
		H1 = (Buffer[Offset] & 0xFF) & 0xFF;
		H2 = (Buffer[Offset+1] & 0xFF) & 0xFF;
		if (H1 < 0x84 || H1 > 0xD3 || H2 < 0x40 || H2 > 0xFD)
		{
			Exists = false;
		} else
		{
			Exists = true;
		}
		if (!Exists)
		{
			Char[0] = 65533;
			result = 0;
			return result;
		}
		result = 2;
		H1 = H1 - 0x84;
		H2 = H2 - 0x40;
		H3 = H2 | H1 << 8;
		H1 = H3 >>> 10 & 0x1F;
		H2 = H3 >>> 5 & 0x1F;
		H3 = H3 & 0x1F;
		if (H2 % 8 >= 6)
		{
			H2 = 0;
		} else
		{
			H2 = H2 % 8 + (H2 >>> 3) * 6;
		}
		if (H3 == 0 || H3 == 18)
		{
			H3 = 0;
		} else
		{
			if (H3 <= 17)
			{
				H3 = H3 - 1;
			} else
			{
				H3 = H3 - 2;
			}
		}
		if (H1 == 0 && H2 == 0 && H3 == 0 || H1 > 19 || H2 > 21 || H3 > 27)
		{
			Char[0] = 65533;
		} else
		{
			if (H1 == 0 && H2 == 0)
			{
				Char[0] = 4519 + H3;
			} else
			{
				if (H1 == 0)
				{
					Char[0] = 4448 + H2;
				} else
				{
					if (H2 == 0)
					{
						Char[0] = 4351 + H1;
					}
					else
					{
	                // Hangul syllable
						Char[0] = 44032 + H3 + ((H1 - 1) * 21 + (H2 - 1)) * 28;
					}
				}
			}
		}
		return result;
	}
	public TPlJohabHangul()
	{
	}
	public TPlJohabHangul(int Shift)
	{
		super(Shift);
	}
	public TPlJohabHangul(boolean NoInit)
	{
		super(NoInit);
	}
	protected static boolean allowSerializationData(Class<?> __fpc_objvar_class_ref)
	{
	  return TPlCharset.allowSerializationData(__fpc_objvar_class_ref);
	}
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> __fpc_objvar_class_ref)
	{
		return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(__fpc_objvar_class_ref);
	}
	private final static class VirtualClassMethodPv914 extends org.freepascal.rtl.FpcBaseProcVarType
	{
	  public VirtualClassMethodPv914() { super(); }
	  public VirtualClassMethodPv914(Object inst, String methodName, Class[] paramTypes) { super(inst, methodName, paramTypes); }
	  public VirtualClassMethodPv914(org.freepascal.rtl.TMethod meth) { super(meth); }
	  public final TPlJohabHangul invoke()
	  {
	    TPlJohabHangul result;
		result = (TPlJohabHangul)this.invokeObjectFunc(new Object[] {});
		return result;
	  }
	}
	/**
	 * Binds create__fpcvirtualclassmethod__(Class) by name on the class passed in and invokes it,
	 * so that class decides which factory builds the object.
	 */
	public static TPlJohabHangul create(Class<?> __fpc_objvar_class_ref)
	{
	  final VirtualClassMethodPv914 __fpc_virtualinvokepv914;
	  __fpc_virtualinvokepv914 = new VirtualClassMethodPv914();
	  (new VirtualClassMethodPv914(__fpc_objvar_class_ref, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(__fpc_virtualinvokepv914);
	  return __fpc_virtualinvokepv914.invoke();
	}
	public static TPlJohabHangul create__fpcvirtualclassmethod__(Class<?> __fpc_objvar_class_ref)
	{
	  TPlJohabHangul result;
	  result = new TPlJohabHangul();
	  return result;
	}
	private final static class VirtualClassMethodPv924 extends org.freepascal.rtl.FpcBaseProcVarType
	{
	  public VirtualClassMethodPv924() { super(); }
	  public VirtualClassMethodPv924(Object inst, String methodName, Class[] paramTypes) { super(inst, methodName, paramTypes); }
	  public VirtualClassMethodPv924(org.freepascal.rtl.TMethod meth) { super(meth); }
	  public final TPlJohabHangul invoke(int Shift)
	  {
	    TPlJohabHangul result;
		result = (TPlJohabHangul)this.invokeObjectFunc(new Object[] {Shift});
		return result;
	  }
	}
	/**
	 * Uses the same class-reference dispatch as create(Class) and passes Shift through.
	 */
	public static TPlJohabHangul create(Class<?> __fpc_objvar_class_ref, int Shift)
	{
	  final VirtualClassMethodPv924 __fpc_virtualinvokepv924;
	  __fpc_virtualinvokepv924 = new VirtualClassMethodPv924();
	  (new VirtualClassMethodPv924(__fpc_objvar_class_ref, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE})).fpcDeepCopy(__fpc_virtualinvokepv924);
	  return __fpc_virtualinvokepv924.invoke(Shift);
	}
	public static TPlJohabHangul create__fpcvirtualclassmethod__(Class<?> __fpc_objvar_class_ref, int Shift)
	{
	  TPlJohabHangul result;
	  result = new TPlJohabHangul(Shift);
	  return result;
	}
	private final static class VirtualClassMethodPv934 extends org.freepascal.rtl.FpcBaseProcVarType
	{
	  public VirtualClassMethodPv934() { super(); }
	  public VirtualClassMethodPv934(Object inst, String methodName, Class[] paramTypes) { super(inst, methodName, paramTypes); }
	  public VirtualClassMethodPv934(org.freepascal.rtl.TMethod meth) { super(meth); }
	  public final TPlJohabHangul invoke(boolean NoInit)
	  {
	    TPlJohabHangul result;
		result = (TPlJohabHangul)this.invokeObjectFunc(new Object[] {NoInit});
		return result;
	  }
	}
	/**
	 * Uses the same class-reference dispatch as create(Class) and passes NoInit through.
	 */
	public static TPlJohabHangul create(Class<?> __fpc_objvar_class_ref, boolean NoInit)
	{
	  final VirtualClassMethodPv934 __fpc_virtualinvokepv934;
	  __fpc_virtualinvokepv934 = new VirtualClassMethodPv934();
	  (new VirtualClassMethodPv934(__fpc_objvar_class_ref, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(__fpc_virtualinvokepv934);
	  return __fpc_virtualinvokepv934.invoke(NoInit);
	}
	public static TPlJohabHangul create__fpcvirtualclassmethod__(Class<?> __fpc_objvar_class_ref, boolean NoInit)
	{
	  TPlJohabHangul result;
	  result = new TPlJohabHangul(NoInit);
	  return result;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
	  fpc_init_typed_consts_helper();
	}
}
