/*
 * Keeps a list of attributes as three parallel lists that share one index: the bytes stored as
 * each attribute's OBJECT IDENTIFIER content, a raw encoded SEQUENCE for each attribute, and a
 * list of values for each. setCount, remove and clear change all three together so an index means
 * the same attribute in each. Raw sequences left empty are built from the identifier and values as
 * SEQUENCE { OBJECT IDENTIFIER, SET { values } }. sortLexicographically then orders every
 * attribute by that raw encoding through quickSort and compareLex. saveToBuffer hands the whole
 * collection to SBPKCS7Utils.saveAttributes under a SET tag and writes the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7Attributes extends TObject {
    /**
     * One entry per attribute holding the identifier bytes; its count is what getCount reports and
     * what the other lists are matched against.
     */
    TElByteArrayList FAttributes;
    /**
     * Encoded SEQUENCE for the attribute at the same index; an empty entry means it has not been
     * built yet, and sortLexicographically or recalculateRawAttributeSequences fills it.
     */
    TElByteArrayList FRawAttributeSequences;
    /**
     * One TElByteArrayList of values per attribute; these lists belong to this object and are
     * freed by remove, clear and Destroy.
     */
    ArrayList FValues;

    @Override
    public void Destroy() {
        {
            // freeAndNil takes a one-element array so it can clear the reference it frees; reading
            // the slot back leaves the field null.
            Object[] __temp_with10 = new Object[] { FAttributes };
            SBUtils.freeAndNil(__temp_with10);
            FAttributes = (TElByteArrayList)__temp_with10[0];
        }
        {
            Object[] __temp_with11 = new Object[] { FRawAttributeSequences };
            SBUtils.freeAndNil(__temp_with11);
            FRawAttributeSequences = (TElByteArrayList)__temp_with11[0];
        }
        // Each value list is taken out of FValues before it is freed, so FValues never holds a
        // freed entry; the loop keeps taking index 0 until the list is empty.
        while (FValues.getCount() > 0) {
            TElByteArrayList o = (TElByteArrayList)FValues.getItem(0);
            FValues.removeAt(0);
            {
                Object[] __temp_with12 = new Object[] { o };
                SBUtils.freeAndNil(__temp_with12);
                o = (TElByteArrayList)__temp_with12[0];
            }
        }
        {
            Object[] __temp_with13 = new Object[] { FValues };
            SBUtils.freeAndNil(__temp_with13);
            FValues = (ArrayList)__temp_with13[0];
        }
        // The inherited destructor runs only after every owned list has been freed.
        super.Destroy();
    }

    /**
     * Empties all three lists and frees each value list, but unlike Destroy keeps the lists
     * themselves, so the object stays usable with a count of 0.
     */
    public final void clear() {
        FAttributes.clear();
        FRawAttributeSequences.clear();
        while (FValues.getCount() > 0) {
            TElByteArrayList o = (TElByteArrayList)FValues.getItem(0);
            FValues.removeAt(0);
            {
                Object[] __temp_with14 = new Object[] { o };
                SBUtils.freeAndNil(__temp_with14);
                o = (TElByteArrayList)__temp_with14[0];
            }
        }
    }

    /**
     * Returns a copy, so changing the result never changes the stored bytes; an Index at or beyond
     * the count gives an empty array instead of an exception.
     */
    public final byte[] getAttribute(int Index) {
        byte[] result = new byte[0];
        if (FAttributes.getCount() <= Index) {
            byte[][] result_15 = new byte[1][];
            system.fpc_initialize_array_dynarr(result_15,0);
            result_15[0] = result;
            SBUtils.setLength(result_15, 0);
            result = result_15[0];
        } else {
            result = SBUtils.cloneArray(FAttributes.getItem(Index));
        }
        return result;
    }

    /**
     * Stores a copy of Value; an Index at or beyond the count is ignored without error, so this
     * cannot add entries and setCount must grow the list first.
     */
    public final void setAttribute(int Index, byte[] Value) {
        if (FAttributes.getCount() > Index) {
            FAttributes.setItem(Index, SBUtils.cloneArray(Value));
        }
    }

    /**
     * Works like getAttribute: a copy of the stored raw sequence, or an empty array when Index is
     * at or beyond the count.
     */
    public final byte[] getRawAttributeSequence(int Index) {
        byte[] result = new byte[0];
        if (FRawAttributeSequences.getCount() <= Index) {
            byte[][] result_16 = new byte[1][];
            system.fpc_initialize_array_dynarr(result_16,0);
            result_16[0] = result;
            SBUtils.setLength(result_16, 0);
            result = result_16[0];
        } else {
            result = SBUtils.cloneArray(FRawAttributeSequences.getItem(Index));
        }
        return result;
    }

    /**
     * Same rule as setAttribute: the value is cloned and an out-of-range Index is ignored.
     */
    public final void setRawAttributeSequence(int Index, byte[] Value) {
        if (FRawAttributeSequences.getCount() > Index) {
            FRawAttributeSequences.setItem(Index, SBUtils.cloneArray(Value));
        }
    }

    /**
     * Compares each identifier with Name by content in order and returns the first matching index,
     * or -1 when nothing matches, including when the list is empty.
     */
    public final int findAttribute(byte[] Name) {
        int result = 0;
        result =  -1;
        for (int i = 0; i <= (FAttributes.getCount() - 1); i++) {
            if (SBUtils.compareContent(FAttributes.getItem(i), Name)) {
                result = i;
                return result;
            }
        }
        return result;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this collection; an
     * Index at or beyond the count gives null.
     */
    public final TElByteArrayList getValue(int Index) {
        TElByteArrayList result = null;
        if (FValues.getCount() <= Index) {
            result = null;
        } else {
            result = (TElByteArrayList)FValues.getItem(Index);
        }
        return result;
    }

    public final int getCount() {
        return FAttributes.getCount();
    }

    /**
     * Shrinking trims all three lists from the end down to Value; growing appends empty arrays and
     * new empty value lists. Example: with 2 entries, setCount(4) adds an empty identifier, an
     * empty raw sequence and a new value list at indexes 2 and 3.
     */
    public final void setCount(int Value) {
        if (FAttributes.getCount() > Value) {
            while (FAttributes.getCount() > Value) {
                FAttributes.delete(FAttributes.getCount() - 1);
            }
            while (FRawAttributeSequences.getCount() > Value) {
                FRawAttributeSequences.delete(FRawAttributeSequences.getCount() - 1);
            }
            // removeRange takes a start and a count: with 5 entries and Value 3 it removes 2
            // entries starting at index 3.
            FValues.removeRange(Value, FValues.getCount() - Value);
        } else if (FAttributes.getCount() < Value) {
            while (FAttributes.getCount() < Value) {
                FAttributes.add(SBUtils.emptyArray());
            }
            while (FRawAttributeSequences.getCount() < Value) {
                FRawAttributeSequences.add(SBUtils.emptyArray());
            }
            while (FValues.getCount() < Value) {
                FValues.add_2(new TElByteArrayList());
            }
        }
    }

    /**
     * Deletes the entry at Index from all three lists together and frees its value list; returns
     * false and changes nothing when Index is at or past the count.
     */
    public final boolean remove(int Index) {
        boolean result = false;
        if (FAttributes.getCount() <= Index) {
            result = false;
        } else {
            FAttributes.delete(Index);
            FRawAttributeSequences.delete(Index);
            TElByteArrayList o = (TElByteArrayList)FValues.getItem(Index);
            FValues.removeAt(Index);
            {
                Object[] __temp_with65 = new Object[] { o };
                SBUtils.freeAndNil(__temp_with65);
                o = (TElByteArrayList)__temp_with65[0];
            }
            result = true;
        }
        return result;
    }

    /**
     * Appends this collection's entries after Dest's existing ones; a null Dest does nothing.
     * Example: Dest holds 2 entries and this holds 3, so Dest grows to 5 and entries 0..2 are
     * copied into 2..4.
     */
    public final void copy(TElPKCS7Attributes Dest) {
        int oldCount = 0;
        if (Dest != null) {
            oldCount = Dest.getCount();
            // Growing Dest first creates the empty slots and empty value lists the loop then
            // fills, because setItem cannot add entries.
            Dest.setCount(FAttributes.getCount() + oldCount);
            {
                int __ForEndVar10 = (FAttributes.getCount() - 1);
                for (int i = 0; i <= __ForEndVar10; i++) {
                    Dest.FAttributes.setItem(oldCount + i, SBUtils.cloneArray(FAttributes.getItem(i)));
                    Dest.FRawAttributeSequences.setItem(oldCount + i, SBUtils.cloneArray(FRawAttributeSequences.getItem(i)));
                    {
                        int __ForEndVar11 = (getValue(i).getCount() - 1);
                        for (int j = 0; j <= __ForEndVar11; j++) {
                            // Each value is cloned into Dest's new list, so the two collections
                            // share no value bytes.
                            Dest.getValue(oldCount + i).add(SBUtils.cloneArray(getValue(i).getItem(j)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls the sized overload once to learn the encoded size, resizes a local buffer, encodes
     * again, then copies into the caller's array as much as fits. Returns true only if encoding
     * succeeded and the whole encoding fit. Example: a 120-byte encoding into a 100-byte array
     * copies the first 100 bytes and returns false.
     */
    public final boolean saveToBuffer(byte[] Buffer) {
        boolean result = false;
        int sz = 0;
        // Keeps the caller's array, because Buffer is rebound below to the local resized array.
        byte[] dest = Buffer;
        int[] sz_17 = { sz };
        saveToBuffer(Buffer, sz_17);
        sz = sz_17[0];
        byte[][] Buffer_18 = new byte[1][];
        system.fpc_initialize_array_dynarr(Buffer_18,0);
        Buffer_18[0] = Buffer;
        SBUtils.setLength(Buffer_18, sz);
        Buffer = Buffer_18[0];
        int[] sz_19 = { sz };
        result = saveToBuffer(Buffer, sz_19);
        sz = sz_19[0];
        byte[][] Buffer_20 = new byte[1][];
        system.fpc_initialize_array_dynarr(Buffer_20,0);
        Buffer_20[0] = Buffer;
        SBUtils.setLength(Buffer_20, sz);
        Buffer = Buffer_20[0];
        int destLen = (dest != null) ? dest.length : 0;
        // Math.min limits the copy to the caller's array length so sbMove stays inside dest.
        SBUtils.sbMove(Buffer, 0, dest, 0, Math.min(sz, destLen));
        result = result && (sz <= destLen);
        return result;
    }

    /**
     * Builds an ASN.1 tree for all attributes wrapped in a SET and lets CTag.saveToBuffer write
     * it, passing the size it reports back in Size[0]; the tag is freed in finally even if
     * encoding throws.
     */
    public final boolean saveToBuffer(byte[] Buffer, int[] Size) {
        boolean result = false;
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        try {
            {
                // 49 is the ASN.1 SET tag
                SBPKCS7Utils.saveAttributes(CTag, this, (byte)49);
                byte[][] Buffer_21 = new byte[1][];
                system.fpc_initialize_array_dynarr(Buffer_21,0);
                Buffer_21[0] = Buffer;
                int[] Size_22 = { Size[0] };
                result = CTag.saveToBuffer(Buffer_21, Size_22);
                Buffer = Buffer_21[0];
                Size[0] = Size_22[0];
            }
        } finally {
            {
                Object[] __temp_with24 = new Object[] { CTag };
                SBUtils.freeAndNil(__temp_with24);
                CTag = (TElASN1ConstrainedTag)__temp_with24[0];
            };
        }
        return result;
    }

    /**
     * Raw sequences must exist before sorting because the sort compares them, so any empty ones
     * are built first; an empty collection is left unchanged.
     */
    public final void sortLexicographically() {
        TElASN1ConstrainedTag CTag = null;
        TElASN1SimpleTag STag = null;
        TElASN1ConstrainedTag SubCTag = null;
        byte[] buf = new byte[0];
        if (getCount() != 0) {
            for (int I = 0; I <= (getCount() - 1); I++) {
                // Only entries whose raw sequence is empty are encoded; an entry that already has
                // one keeps it even if its identifier or values have changed since.
                if ((getRawAttributeSequence(I) != null ? getRawAttributeSequence(I).length : 0) == 0) {
                    CTag = TElASN1ConstrainedTag.createInstance();
                    try {
                        {
                            // SEQUENCE (48) { OBJECT IDENTIFIER (6), SET (49) { values } }
                            CTag.setTagId((byte)48);
                            // addField(false) adds a simple field and addField(true) a constrained
                            // one, as the casts show; each returns an index that getField turns
                            // back into the field to set up.
                            STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
                            STag.setTagId((byte)6);
                            STag.setContent(FAttributes.getItem(I));
                            SubCTag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
                            SubCTag.setTagId((byte)49);
                            {
                                int __ForEndVar26 = (getValue(I).getCount() - 1);
                                for (int J = 0; J <= __ForEndVar26; J++) {
                                    STag = (TElASN1SimpleTag)SubCTag.getField(SubCTag.addField(false));
                                    // With the header switched off, each stored value is written
                                    // as its bytes alone, with no tag or length added around it.
                                    STag.setWriteHeader(false);
                                    STag.setContent(getValue(I).getItem(J));
                                }
                            }
                            int sz = 0;
                            {
                                byte[][] buf_27 = new byte[1][];
                                system.fpc_initialize_array_dynarr(buf_27,0);
                                buf_27[0] = buf;
                                int[] sz_28 = { sz };
                                // The first call only fills sz with the needed size; buf is then
                                // resized, the second call writes into it, and the final setLength
                                // trims buf to the size actually written.
                                CTag.saveToBuffer(buf_27, sz_28);
                                buf = buf_27[0];
                                sz = sz_28[0];
                            }
                            {
                                byte[][] buf_29 = new byte[1][];
                                system.fpc_initialize_array_dynarr(buf_29,0);
                                buf_29[0] = buf;
                                SBUtils.setLength(buf_29, sz);
                                buf = buf_29[0];
                            }
                            {
                                byte[][] buf_30 = new byte[1][];
                                system.fpc_initialize_array_dynarr(buf_30,0);
                                buf_30[0] = buf;
                                int[] sz_31 = { sz };
                                CTag.saveToBuffer(buf_30, sz_31);
                                buf = buf_30[0];
                                sz = sz_31[0];
                            }
                            {
                                byte[][] buf_32 = new byte[1][];
                                system.fpc_initialize_array_dynarr(buf_32,0);
                                buf_32[0] = buf;
                                SBUtils.setLength(buf_32, sz);
                                buf = buf_32[0];
                            }
                            // Stores a copy, so buf can be reused for the next entry without
                            // changing this one.
                            setRawAttributeSequence(I, SBUtils.cloneArray(buf));
                        }
                    } finally {
                        {
                            Object[] __temp_with33 = new Object[] { CTag };
                            SBUtils.freeAndNil(__temp_with33);
                            CTag = (TElASN1ConstrainedTag)__temp_with33[0];
                        };
                    }
                }
            }
            // Sorts indexes 0..count-1; quickSort swaps identifiers and value lists along with the
            // raw sequences, so the parallel lists stay aligned.
            quickSort(0, getCount() - 1);
            {
                byte[][] buf_34 = new byte[1][];
                system.fpc_initialize_array_dynarr(buf_34,0);
                buf_34[0] = buf;
                SBUtils.releaseArray(buf_34);
                buf = buf_34[0];
            }
        }
    }

    /**
     * Builds missing raw sequences exactly as the first loop of sortLexicographically does, but
     * without sorting; an entry whose raw sequence is not empty is skipped, so it must be emptied
     * with setRawAttributeSequence to be rebuilt.
     */
    public final void recalculateRawAttributeSequences() {
        TElASN1ConstrainedTag CTag = null;
        TElASN1SimpleTag STag = null;
        TElASN1ConstrainedTag SubCTag = null;
        byte[] buf = new byte[0];
        for (int I = 0; I <= (getCount() - 1); I++) {
            if ((getRawAttributeSequence(I) != null ? getRawAttributeSequence(I).length : 0) == 0) {
                CTag = TElASN1ConstrainedTag.createInstance();
                try {
                    {
                        // SEQUENCE (48) { OBJECT IDENTIFIER (6), SET (49) { values } }
                        CTag.setTagId((byte)48);
                        STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
                        STag.setTagId((byte)6);
                        STag.setContent(FAttributes.getItem(I));
                        SubCTag = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
                        SubCTag.setTagId((byte)49);
                        {
                            int __ForEndVar36 = (getValue(I).getCount() - 1);
                            for (int J = 0; J <= __ForEndVar36; J++) {
                                STag = (TElASN1SimpleTag)SubCTag.getField(SubCTag.addField(false));
                                STag.setWriteHeader(false);
                                STag.setContent(getValue(I).getItem(J));
                            }
                        }
                        int sz = 0;
                        {
                            byte[][] buf_37 = new byte[1][];
                            system.fpc_initialize_array_dynarr(buf_37,0);
                            buf_37[0] = buf;
                            int[] sz_38 = { sz };
                            CTag.saveToBuffer(buf_37, sz_38);
                            buf = buf_37[0];
                            sz = sz_38[0];
                        }
                        {
                            byte[][] buf_39 = new byte[1][];
                            system.fpc_initialize_array_dynarr(buf_39,0);
                            buf_39[0] = buf;
                            SBUtils.setLength(buf_39, sz);
                            buf = buf_39[0];
                        }
                        {
                            byte[][] buf_40 = new byte[1][];
                            system.fpc_initialize_array_dynarr(buf_40,0);
                            buf_40[0] = buf;
                            int[] sz_41 = { sz };
                            CTag.saveToBuffer(buf_40, sz_41);
                            buf = buf_40[0];
                            sz = sz_41[0];
                        }
                        {
                            byte[][] buf_42 = new byte[1][];
                            system.fpc_initialize_array_dynarr(buf_42,0);
                            buf_42[0] = buf;
                            SBUtils.setLength(buf_42, sz);
                            buf = buf_42[0];
                        }
                        setRawAttributeSequence(I, SBUtils.cloneArray(buf));
                    }
                } finally {
                    {
                        Object[] __temp_with43 = new Object[] { CTag };
                        SBUtils.freeAndNil(__temp_with43);
                        CTag = (TElASN1ConstrainedTag)__temp_with43[0];
                    };
                }
            }
        }
    }

    /**
     * Creates the three empty lists that every other method uses without null checks.
     */
    public TElPKCS7Attributes() {
        FAttributes = new TElByteArrayList();
        FRawAttributeSequences = new TElByteArrayList();
        FValues = new ArrayList();
    }

    // Compares two byte arrays lexicographically, padding the shorter one with zeros
    public static final int compareLex(PKCS7AttributesQuickSortNestedVars parentFrame, byte[] A, byte[] B1) {
        // Returns the difference of the first unequal pair of bytes as unsigned values, or 0 when
        // none differ. Example: A = {01, 02} and B1 = {01} pads B1 to {01, 00}, giving 2 - 0 = 2;
        // {01} and {01, 00} compare as 0.
        int result = 0;
        byte[] bufA = new byte[0];
        byte[] bufB = new byte[0];
        int lenA = 0;
        int lenB = 0;
        lenA = ((A != null) ? A.length : 0);
        lenB = ((B1 != null) ? B1.length : 0);
        int len = (int)SBUtils.max((long)lenA, (long)lenB);
        byte[][] bufA_50 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufA_50,0);
        bufA_50[0] = bufA;
        SBUtils.setLength(bufA_50, len);
        bufA = bufA_50[0];
        byte[][] bufB_51 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufB_51,0);
        bufB_51[0] = bufB;
        SBUtils.setLength(bufB_51, len);
        bufB = bufB_51[0];
        SBUtils.sbMove(A, 0, bufA, 0, lenA);
        SBUtils.sbMove(B1, 0, bufB, 0, lenB);
        SBUtils.fillChar(bufA, len - lenA, (byte)0, 0);
        SBUtils.fillChar(bufB, len - lenB, (byte)0, 0);
        result = 0;
        {
            int __ForEndVar13 = (len - 1);
            for (int k = 0; k <= __ForEndVar13; k++) {
                // Masking with 0xFF compares bytes as 0..255; without it a byte such as 0x80 would
                // be negative and sort before 0x01.
                result = (bufA[k] & 0xFF) - (bufB[k] & 0xFF);
                if (result != 0) {
                    break;
                }
            }
        }
        {
            byte[][] bufA_52 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufA_52,0);
            bufA_52[0] = bufA;
            SBUtils.releaseArray(bufA_52);
            bufA = bufA_52[0];
        }
        {
            byte[][] bufB_53 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufB_53,0);
            bufB_53[0] = bufB;
            SBUtils.releaseArray(bufB_53);
            bufB = bufB_53[0];
        }
        return result;
    }

    /**
     * Partitions L..R around the raw sequence at the midpoint, recurses on the left part and loops
     * on the right part instead of recursing again. The pivot sp is a copy returned by
     * getRawAttributeSequence, so the swaps below never change it.
     */
    protected final void quickSort(int L, int R) {
        int I = 0;
        int J = 0;
        int t = 0;
        byte[] sp = new byte[0];
        PKCS7AttributesQuickSortNestedVars nestedVars = new PKCS7AttributesQuickSortNestedVars();
        byte[] tmp = new byte[0];
        byte[][] tmp_54 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmp_54,0);
        tmp_54[0] = tmp;
        SBUtils.setLength(tmp_54, 0);
        tmp = tmp_54[0];
        do {
            I = L;
            J = R;
            // The unsigned shift halves L + R as an unsigned number, so the midpoint stays correct
            // even if the sum passes the int range.
            t = (L + R) >>> 1;
            sp = getRawAttributeSequence(t);
            do {
                // Both scans stop on an element equal to the pivot, and the pivot's value lies
                // inside L..R, so neither scan runs past the range.
                while (compareLex(nestedVars, getRawAttributeSequence(I), sp) < 0) {
                    I += 1;
                }
                while (compareLex(nestedVars, getRawAttributeSequence(J), sp) > 0) {
                    J -= 1;
                }
                if (J >= I) {
                    // Raw sequences and identifiers are swapped through copies, while the value
                    // lists are swapped by reference, so each list moves with its attribute and
                    // stays owned exactly once.
                    if (J != I) {
                        {
                            tmp = getRawAttributeSequence(I);
                            setRawAttributeSequence(I, getRawAttributeSequence(J));
                            setRawAttributeSequence(J, SBUtils.cloneArray(tmp));
                        }
                        {
                            tmp = getAttribute(I);
                            setAttribute(I, getAttribute(J));
                            setAttribute(J, SBUtils.cloneArray(tmp));
                        }
                        {
                            Object tmp_55 = FValues.getItem(I);
                            FValues.setItem(I, FValues.getItem(J));
                            FValues.setItem(J, tmp_55);
                        }
                    }
                    I += 1;
                    J -= 1;
                }
            } while (!(J < I));
            if (J > L) {
                quickSort(L, J);
            }
            L = I;
        } while (!(R <= I));
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
