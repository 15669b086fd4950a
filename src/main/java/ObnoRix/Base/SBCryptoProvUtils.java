/*
 * Converts between raw byte buffers and typed values (32- and 64-bit integers, booleans,
 * pointer-sized numbers) for crypto-provider parameters, and reads named entries from a
 * TElCPParameters list. It also serializes such lists to and from ASN.1 buffers through a
 * temporary TElASN1ConstrainedTag, which each method that builds one frees in a finally block.
 * extractSymmetricCipherParams parses cipher parameters into a key length and an IV, using the
 * 256-entry RC2Identifiers2KeyLength table that the static block fills once at class load. The
 * three is...Operation predicates sort integer operation codes by range checks.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBCryptoProvUtils
{
    /**
     * Byte forms of a boolean written by getBufferFromBool; getBoolFromBuffer and
     * cryptoProvGetBoolParam both read a byte of 1 as true.
     */
    static final byte SB_BOOL_TRUE = (byte)1;
    static final byte SB_BOOL_FALSE = (byte)0;
    /**
     * Indexed by one unsigned byte (0..255), so any index masked with 255 is in range; filled once
     * by the static block below and read by getRC2KeyLengthByIdentifier.
     */
    static byte[] RC2Identifiers2KeyLength = new byte[256];

    static
    {
        // Fills the 256 table bytes from the string constant, starting at offset 0, when the class
        // is first loaded and so before any lookup.
        system.fpc_tcon_byte_array_from_string("\u5dbe\u9b8b\u1199\u6e4d\u59f3\u85a6\u3fb7\u83c5\ue473\u6b3a\u685a\uc047\ua064\u340c\uf1d0\u52a5\ub91e\u9643\u41d8\ud42c\udbf8\u0777\u2aca\uebef\u101c\u160d\u3872\u2f89\uc1f9\u80c4\u6dae\u303d\uce20\u63fe\ue61a\uc7b8\u50e8\u2417\ufc25\u6fbb\u6aa3\u4453\ud9a2\u01ab\ubcb6\u1f98\uee9a\ua72d\u4f9e\u8eac\ue0c6\u4946\u29f4\u948a\uafe1\u5bc3\ub37b\u57d1\u7c9c\ued87\u408c\ue2cb\u9314\uc961\u2ee5\uccf6\u5ea8\u5cd6\u758d\u6295\u5869\u76a1\u4ab5\u5509\u7833\u82d7\udd79\uf51b\u0bde\u2621\u2874\u0497\u56df\u3cf0\u3739\udcff\u06a4\uea42\u08da\ub471\ub0cf\u127a\u4efa\u6c1d\u8400\uc87f\u9145\uaa2b\uc2b1\u8fd5\ubaf2\uad19\ub267\u36f7\u0f0a\u927d\ue39d\ue990\u3e23\u2766\u13ec\u8115\ubd22\ubf9f\u7ea9\u514b\u4cfb\u02d3\u7086\u31e7\u3b05\u0354\u6048\u6518\ud2cd\u5f32\u880e\u35fd",
                RC2Identifiers2KeyLength, 0, 256);
    }
  
    // Auxilary routines
    static final byte[] cryptoProvGetParamValue(TElCPParameters Params, byte[] Name)
    {
        // An empty array is the not-found answer, returned for a null list, an empty list or no
        // matching OID, so callers test its length rather than null.
        byte[] result = SBUtils.emptyArray();
        
        if ( Params != null )
        {
            int tmp1 = Params.getCount() - 1;
            int tmp2 = 0;
            if ( tmp1 >= tmp2 )
            {
                // tmp2 starts at -1 and is incremented at the top of each pass, so the loop visits
                // indexes 0 through Count-1; with Count 0, tmp1 is -1 and the loop is skipped.
                tmp2 = tmp2 - 1;
                do
                {
                    tmp2 = tmp2 + 1;
                    if ( SBUtils.compareContent(Params.getOID(tmp2), Name) )
                    {
                    	// Returns on the first entry whose OID equals Name byte for byte, so later
                    	// entries with the same OID are never seen.
                    	result = SBUtils.cloneArray(Params.getValue(tmp2));
                        return result;
                    };
                }while ( tmp1 > tmp2 );
            }
        };
        
        return result;
    }
  
    public static final boolean cryptoProvGetBoolParam(TElCPParameters Params, byte[] Name, boolean Default)
    {
        boolean result;
        byte[] S = null;
        try
        {
            S = cryptoProvGetParamValue(Params, Name);
            // A missing or empty value falls back to Default. Otherwise only the first byte
            // counts: 1 means true and any other byte, even 2, means false. This differs from
            // getBoolFromBuffer, which needs exactly one byte.
            if (((S != null) ? S.length : 0) <= 0)
                result = Default;
            else if (((int)((short)((short)S[0] & (short)255)) == 1))
                result = true;
            else
                result = false;
        }
        catch(Throwable e)
        {
            throw e;
        };
        
        return result;
    }
  
    // Utilities
    public static final int getIntegerPropFromBuffer(byte[] Value, int Default)
    {
        int result;
        // Needs exactly four bytes, read most significant first: {0x00,0x00,0x01,0x02} gives 258,
        // and a null, shorter or longer buffer yields Default.
        if (((Value != null) ? Value.length : 0) != 4)
            result = Default;
        else
            result = ((((int)((Value[1] & 255) & 255)) << 16) | (((int)((Value[0] & 255) & 255)) << 24) | (((int)((Value[2] & 255) & 255)) << 8) | ((int)((Value[3] & 255) & 255)));
        
        return result;
    }
  
    public static final long getInt64PropFromBuffer(byte[] Value, int Default)
    {
        long result;
        // Only an eight-byte buffer is decoded, through getInt64BEFromByteArray from offset 0; any
        // other length returns the int Default widened to long.
        if (((Value != null) ? Value.length : 0) != 8)
            result = Default;
        else
            result = SBUtils.getInt64BEFromByteArray(Value, 0);
        
        return result;
    }
  
    public static final byte[] getBufferFromInteger(int Value)
    {
        byte[] result;
        result = SBUtils.getBytes32(Value);
        
        return result;
    }
  
    public static final byte[] getBufferFromInt64(long Value)
    {
        byte[] result;
        result = SBUtils.getBytes64(Value);
        
        return result;
    }
  
    public static final boolean getBoolFromBuffer(byte[] Value, boolean Default)
    {
        boolean result;
        // Strict reading: the buffer must be exactly one byte and that byte must be 0 or 1, so
        // {2}, an empty buffer or {1,0} all return Default.
        if (((Value != null) ? Value.length : 0) != 1)
            result = Default;
        else if (((int)((short)((short)Value[0] & (short)255)) == 1))
            result = true;
        else if (((int)((short)((short)Value[0] & (short)255)) == 0))
            result = false;
        else
            result = Default;
        
        return result;
    }
  
    public static final byte[] getBufferFromBool(boolean Value)
    {
        byte[] result;
        // Writes the one-byte form that getBoolFromBuffer accepts, so a value written here reads
        // back unchanged.
        if (!Value)
            result = SBUtils.getByteArrayFromByte(SB_BOOL_FALSE);
        else
            result = SBUtils.getByteArrayFromByte(SB_BOOL_TRUE);
        
        return result;
    }
  
    public static final long getPointerFromBuffer(byte[] Value)
    {
        long result;
        int i = 0;
        result = 0;
        
        // Reads the buffer as big-endian of any length. The loop walks from the last byte, which
        // gets shift 0, toward the first, raising the shift by 8 each step, so {0x01,0x02} gives
        // 0x0102 = 258. A null or empty buffer leaves the result at 0.
        int tmp3 = ((Value != null) ? Value.length : 0) - 1;
        if (tmp3 >= 0)
        {
            int tmp4 = tmp3 + 1;
            do
            {
                tmp4 = tmp4 - 1;
                result = result | (((long)((int)(Value[tmp4] & 255) & 255)) << (i << 3));
                i = i + 1;
            }while ( tmp4 > 0 );
        };
        
        return result;
    }
  
    public static final byte[] getBufferFromPointer(long Value)
    {
        byte[] result;
        long tmp = 0;
        result = SBUtils.emptyArray();
        
        // Takes off the low byte and prepends it, so the bytes end up most significant first; a
        // Value that is not positive skips the loop.
        while ( Value > 0 )
        {
            tmp = Value & 255;
            result = SBUtils.sbConcatArrays((byte)((int)tmp & (byte)255), result);
            Value = Value >>> 8;
        };
  
        // Pads on the left with zero bytes up to eight, so 258 becomes {0,0,0,0,0,0,1,2} and 0
        // becomes eight zero bytes; getPointerFromBuffer reads these back as 258 and 0.
        while ( (result != null ? result.length : 0) < 8 )
            result = SBUtils.sbConcatArrays((byte)0, result);
        
        return result;
    }
  
    static final int getRC2KeyLengthByIdentifier(byte[] Id)
    {
        int result;
        // A null or empty Id uses index 0, a one-byte Id uses that byte, and a longer Id uses only
        // its last byte, so {0x01,0x3A} looks up index 0x3A. Masking with 255 keeps every index
        // inside the 256-entry table.
        if (((Id != null) ? Id.length : 0) <= 1)
            if (((Id != null) ? Id.length : 0) != 1)
                result = ((int)((RC2Identifiers2KeyLength[0] & 255) & 255));
            else
                result = ((int)((RC2Identifiers2KeyLength[Id[0] & 255] & 255) & 255));
        else
            result = ((int)((RC2Identifiers2KeyLength[Id[((Id != null) ? Id.length : 0) - 1] & 255] & 255) & 255));
        
        return result;
    }
  
    public static final boolean extractSymmetricCipherParams(byte[] AlgOID, byte[] AlgParams, int[] KeyLen, byte[][] IV)
    {
        boolean result;
        int Alg = 0;
        TElASN1ConstrainedTag Tag = null;
        TElASN1SimpleTag STag = null;
        
        result = false;
        Alg = SBConstants.getAlgorithmByOID(AlgOID, false);
        // KeyLen is cleared before any check, so each false return made before a length is looked
        // up leaves it at 0. Algorithm code 28673 returns false at once, without parsing
        // AlgParams.
        KeyLen[0] = 0;
        if (Alg == 28673)
            return result;
        
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            // A buffer that does not load as a constrained ASN.1 tag gives false; the finally
            // block still frees Tag.
            if (Tag.loadFromBuffer(AlgParams, 0, ((AlgParams != null) ? AlgParams.length : 0)))
            {
                // Only algorithm 28676 with at least one field gets the strict checks below. That
                // algorithm with zero fields falls to the else branch and returns true with no IV.
                if (Alg == 28676 && Tag.getCount() > 0)
                {
                    if (!Tag.getField(0).getIsConstrained())
                    {
                        STag = (TElASN1SimpleTag)Tag.getField(0);
                        // Primitive first field: it must be tag 4 (OCTET STRING) holding exactly 8
                        // bytes, which become the IV, and the key length is fixed at 32; any other
                        // tag or length gives false.
                        if (((int)((short)((short)STag.getTagId() & (short)255)) == 4))
                        {
                            if (((((STag.getContent() != null) ? STag.getContent().length : 0) == 8)))
                            {
                                KeyLen[0] = 32;
                                byte[][] tempVar = new byte[1][];
                                system.fpc_initialize_array_dynarr(tempVar, 0);
                                tempVar[0] = IV[0];
                                // setLength resizes through a one-element holder, and the resized
                                // array is stored back into the caller's IV slot before sbMove
                                // copies the 8 bytes into it.
                                SBUtils.setLength(tempVar, (int)8);
                                IV[0] = tempVar[0];
                                SBUtils.sbMove(STag.getContent(), 0, IV[0], 0, (int)8);
                                result = true;
                            }
                            else
                                return result;
                        }
                        else
                            return result;
                    }
                    else if ((((int)((short)((short)Tag.getField(0).getTagId() & (short)255)) == 48) && (((TElASN1ConstrainedTag)Tag.getField(0)).getCount() == 2) && (!((TElASN1ConstrainedTag)Tag.getField(0)).getField(0).getIsConstrained()) && (!((TElASN1ConstrainedTag)Tag.getField(0)).getField(1).getIsConstrained())))
                    {
                        // Sequence form, tag 48 with two primitive children: the first must be tag
                        // 2 (INTEGER), whose content selects the key length from the table, and
                        // the second must be an 8-byte OCTET STRING for the IV.
                        STag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(0);
                        if (((int)((short)((short)STag.getTagId() & (short)255)) == 2))
                        {
                            // KeyLen is set before the IV is checked, so a false return from this
                            // form can leave the looked-up length in KeyLen.
                            KeyLen[0] = getRC2KeyLengthByIdentifier(STag.getContent());
                            STag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(1);
                            if (((int)((short)((short)STag.getTagId() & (short)255)) == 4))
                            {
                                if (((((STag.getContent() != null) ? STag.getContent().length : 0) != 8)))
                                    return result;
                                
                                byte[][] tempVar = new byte[1][];
                                system.fpc_initialize_array_dynarr(tempVar, 0);
                                tempVar[0] = IV[0];
                                SBUtils.setLength(tempVar, (int)8);
                                IV[0] = tempVar[0];
                                SBUtils.sbMove(STag.getContent(), 0, IV[0], 0, (int)8);
                                result = true;
                            }
                            else
                                return result;
                        }
                        else
                            return result;
                    }
                    else
                        return result;
                }
                else
                {
                    // Any other algorithm succeeds once the buffer loads. The IV is taken from a
                    // leading OCTET STRING if there is one, otherwise IV stays as passed, and
                    // KeyLen stays 0.
                    if (Tag.getCount() > 0 && Tag.getField(0).checkType((byte)4, false))
                        IV[0] = ((TElASN1SimpleTag)Tag.getField(0)).getContent();
                    
                    result = true;
                };
            }
            else
                return result;
        }
        finally
        {
            // freeAndNil takes an Object array, so Tag is wrapped, released and read back from the
            // array.
            Object[] tempArray_ = new Object[]{Tag};
            SBUtils.freeAndNil(tempArray_);
            Tag = (TElASN1ConstrainedTag)tempArray_[0];
        };
        
        return result;
    }
  
    public static final byte[] serializeParams(TElCPParameters Params)
    {
        byte[] result = new byte[0];
        
        int Size = 0;
        
        TElASN1ConstrainedTag Tag = null;
        // A null list serializes to an empty array rather than null.
        if (Params == null)
            result = SBUtils.emptyArray();
        else
        {
            Tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                // Params writes its entries into the new tag, which is then encoded in two passes.
                Params.saveToTag(Tag);
                byte[][] tempVar = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar, 0);
                tempVar[0] = result;
                int[] tempVar2 = new int[]{Size};
                // The first pass, made with the still-empty buffer, gives the encoded length in
                // Size, and the buffer is then sized to it.
                Tag.saveToBuffer(tempVar, tempVar2);
                result = tempVar[0];
                Size = tempVar2[0];
                byte[][] tempVar3 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar3, 0);
                tempVar3[0] = result;
                SBUtils.setLength(tempVar3, (int)Size);
                result = tempVar3[0];
                byte[][] tempVar4 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar4, 0);
                tempVar4[0] = result;
                int[] tempVar5 = new int[]{Size};
                // The second pass writes the encoding, and the final setLength trims result to the
                // Size this call reports.
                Tag.saveToBuffer(tempVar4, tempVar5);
                result = tempVar4[0];
                Size = tempVar5[0];
                byte[][] tempVar6 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempVar6, 0);
                tempVar6[0] = result;
                SBUtils.setLength(tempVar6, (int)Size);
                result = tempVar6[0];
            }
            finally
            {
                Object[] tempArray_ = new Object[]{Tag};
                SBUtils.freeAndNil(tempArray_);
                Tag = (TElASN1ConstrainedTag)tempArray_[0];
            };
        };
        
        return result;
    }
  
    public static final TElCPParameters unserializeParams(byte[] Buffer, int StartIndex, int Size)
    {
        TElCPParameters result;
        TElASN1ConstrainedTag Tag = null;
        result = null;
        
        // An empty buffer or a Size of 0 returns null without parsing.
        if (((Buffer != null) ? Buffer.length : 0) != 0 && Size != 0)
        {
            Tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                // Only a loaded tag whose first field is constrained reaches
                // TElCPParameters.loadFromTag; anything else leaves result null.
                if (Tag.loadFromBuffer(Buffer, StartIndex, Size))
                    if ((Tag.getCount() > 0) && Tag.getField(0).getIsConstrained())
                        try
                        {
                            result = new TElCPParameters();
                            // A false result from loadFromTag and an exception thrown inside it
                            // both free the half-built object and return null, so callers test for
                            // null instead of catching.
                            if (!result.loadFromTag((TElASN1ConstrainedTag)Tag.getField(0), false))
                            {
                                Object[] tempArray_ = new Object[]{result};
                                SBUtils.freeAndNil(tempArray_);
                                result = (TElCPParameters)tempArray_[0];
                            };
                        }
                        catch(Throwable e)
                        {
                            Object[] tempArray_ = new Object[]{result};
                            SBUtils.freeAndNil(tempArray_);
                            result = (TElCPParameters)tempArray_[0];
                        };
            }
            finally
            {
                Object[] tempArray_ = new Object[]{Tag};
                SBUtils.freeAndNil(tempArray_);
                Tag = (TElASN1ConstrainedTag)tempArray_[0];
            };
        };
        
        return result;
    }
  
    // XOR with the sign bit turns the comparisons into unsigned range checks
    public static final boolean isKeyDrivenOperation(int OpType)
    {
        boolean result;
        // Traced: tmp = OpType-1 is below 6 unsigned only for OpType 1..6, which return true.
        // Otherwise tmp becomes OpType-8, which is below 2 unsigned only for 8 and 9, also true.
        // OpType 0, 7, 10 and above, and negative values return false.
        int tmp = OpType - 1;
        
        if (((int)(tmp ^ 0x80000000) >= -2147483642))
        {
            tmp -= 7;
            if (((int)(tmp ^ 0x80000000) >= -2147483646))
                result = false;
            else
                result = true;
        }
        else
            result = true;
        
        return result;
    }
  
    public static final boolean isSecretKeyOperation(int OpType)
    {
        boolean result;
        // Same unsigned trick: OpType-2 below 3 covers OpType 2, 3 and 4, and the tmp == 7 test
        // adds 9. Every other code, including 0, 1 and negative values, gives false, and all four
        // accepted codes are also accepted by isKeyDrivenOperation.
        int tmp = OpType - 2;
        
        if (((int)(tmp ^ 0x80000000) >= -2147483645))
            if (!(tmp == 7))
                result = false;
            else
                result = true;
        else
            result = true;
        
        return result;
    }
  
    public static final boolean isAlgorithmIndependentOperation(int OpType)
    {
        boolean result;
        // True only for 0, 10 and 12, none of which isKeyDrivenOperation accepts.
        if (!(OpType == 0 || OpType == 10 || OpType == 12))
            result = false;
        else
            result = true;
        
        return result;
    }
}
