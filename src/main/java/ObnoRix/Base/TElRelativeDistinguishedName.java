/*
 * Stores one relative distinguished name as four parallel lists, where index i in FTypes, FValues,
 * FGroups and FTags together describes one attribute: its OID bytes, its value bytes, its group
 * number and its ASN.1 value tag. loadFromTag parses a SEQUENCE of SETs of two-field SEQUENCEs
 * into these lists, using the SET position as the group; saveToTag rebuilds that structure,
 * opening a new SET whenever the group changes. The string lookups decode stored values with
 * asn1ReadString using each entry's tag. DN text conversion is handed to TElRDNConverter. The
 * methods that add or remove entries change all four lists together, so the lists stay the same
 * length.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElRelativeDistinguishedName extends TObject
{
    /**
     * OID content bytes per entry; each position lines up with the same position in FValues,
     * FGroups and FTags.
     */
    TElByteArrayList FTypes;
    TElByteArrayList FValues;
    /**
     * Boxed Integer group per entry; adjacent entries with equal numbers are written into one SET
     * by saveToTag.
     */
    ArrayList FGroups;
    /**
     * Boxed Integer tag per entry, kept in 0..255 by setTag; entries created by setCount start at
     * 4.
     */
    ArrayList FTags;

    static {
        fpc_init_typed_consts_helper();
    }

    public final byte[] getValue(int Index) {
        return FValues.getItem(Index);
    }

    public final void setValue(int Index, final byte[] Value) {
        FValues.setItem(Index, Value);
    }

    
    public TElRelativeDistinguishedName() {
        FTypes = new TElByteArrayList();
        FValues = new TElByteArrayList();
        FGroups = new ArrayList();
        FTags = new ArrayList();
    }

    /**
     * Frees all four lists and sets the fields to null, so no other method can be used afterwards.
     */
    @Override
    public void Destroy() {
        Object[] TypesRef = {FTypes};
        SBUtils.freeAndNil(TypesRef);
        FTypes = (TElByteArrayList) TypesRef[0];
        Object[] ValuesRef = {FValues};
        SBUtils.freeAndNil(ValuesRef);
        FValues = (TElByteArrayList) ValuesRef[0];
        Object[] GroupsRef = {FGroups};
        SBUtils.freeAndNil(GroupsRef);
        FGroups = (ArrayList) GroupsRef[0];
        Object[] TagsRef = {FTags};
        SBUtils.freeAndNil(TagsRef);
        FTags = (ArrayList) TagsRef[0];
        super.Destroy();
    }

    /**
     * An index outside 0..getCount()-1 is ignored without error; otherwise the same position is
     * removed from all four lists.
     */
    public final void remove(int Index) {
        if ((Index < 0) || (FTypes.getCount() <= Index)) {
            return;
        }
        FTypes.delete(Index);
        FValues.delete(Index);
        FGroups.removeAt(Index);
        FTags.removeAt(Index);
    }

    public final byte[] getOID(int Index) {
        return FTypes.getItem(Index);
    }

    public final void setOID(int Index, final byte[] Value) {
        FTypes.setItem(Index, Value);
    }

    public final int getCount() {
        return FTypes.getCount();
    }

    /**
     * Growing appends entries with null OID and value, tag 4, and a group one above the previous
     * entry's group (0 for the first), so each new entry gets its own SET. For example, groups 0,0
     * and setCount(3) give the third entry group 1. Shrinking removes entries from the end.
     */
    public final void setCount(int Value) {
        int GroupNum;
        while (FTypes.getCount() < Value) {

            if (FTypes.getCount() != 0) {
                GroupNum = getGroup(FTypes.getCount() - 1) + 1;
            } else {
                GroupNum = 0;
            }
            FTypes.add(null);
            FValues.add(null);
            FTags.add_2(4);
            FGroups.add_2(GroupNum);
        }

        while (FTypes.getCount() > Value) {
            FTypes.delete(FTypes.getCount() - 1);
            FValues.delete(FValues.getCount() - 1);
            FGroups.removeAt(FGroups.getCount() - 1);
            FTags.removeAt(FTags.getCount() - 1);
        }

    }

    /**
     * A null Values list is ignored; otherwise it is cleared and then filled with the matching
     * values in stored order, by byte comparison of OIDs.
     */
    public final void getValuesByOID(final byte[] OID, TElByteArrayList Values) {
        if (Values == null) {
            return;
        }
        Values.clear();

        for (int I = 0; I <= (FTypes.getCount() - 1); I++) {
            if (SBUtils.compareContent(FTypes.getItem(I), OID)) {
                Values.add(FValues.getItem(I));
            }
        }
    }

    /**
     * With no match the result is SBUtils.emptyArray(), not null; the temporary list is freed even
     * if the lookup throws.
     */
    public final byte[] getFirstValueByOID(final byte[] OID) {
        byte[] result = null;
        TElByteArrayList Lst;
        Lst = new TElByteArrayList();
        try
        {
            getValuesByOID(OID, Lst);

            if (Lst.getCount() > 0) {
                result = Lst.getItem(0);
            } else {
                result = SBUtils.emptyArray();
            }

        }
        finally        {
            Object[] LstRef = {Lst};
            SBUtils.freeAndNil(LstRef);
        }
        return result;
    }

    /**
     * Joins all matches with "," and does not escape special characters.
     */
    public final String getStringValuesByOID(final byte[] OID) {
        String result = "";
        result = getStringValuesByOID(OID, ",", false);

        return result;
    }

    /**
     * Each matching value is decoded with its own tag masked to 0..255. The separator is added
     * only when the text built so far is non-empty, so a decoded empty first value leaves no
     * leading separator: values "" and "x" join to "x". No match gives "".
     */
    public final String getStringValuesByOID(final byte[] OID, final String ValueSeparator, boolean EncodeSpecialChars) {
        String result = "";
        String st;
        for (int I = 0; I <= (FTypes.getCount() - 1); I++) {
            if (SBUtils.compareContent(FTypes.getItem(I), OID)) {

                if (result.length() > 0) {
                    result = result + ValueSeparator;
                }
                st = SBASN1Tree.asn1ReadString(getValue(I), getTag(I) & 0XFF);
                if (EncodeSpecialChars) {
                    st = SBRDN.rdnEncodeSpecialCharacters(st);

                }
                result = result + st;
            }
        }

        return result;
    }

    public final String getFirstStringValueByOID(final byte[] OID) {
        String result = "";
        result = getFirstStringValueByOID(OID, false);

        return result;
    }

    /**
     * Returns the first match only, or "" when none matches.
     */
    public final String getFirstStringValueByOID(final byte[] OID, boolean EncodeSpecialChars) {
        String result = "";
        for (int I = 0; I <= (FTypes.getCount() - 1); I++) {

            if (SBUtils.compareContent(FTypes.getItem(I), OID)) {
                result = SBASN1Tree.asn1ReadString(getValue(I), getTag(I) & 0XFF);
                if (EncodeSpecialChars) {
                    result = SBRDN.rdnEncodeSpecialCharacters(result);

                }
                return result;
            }
        }

        return result;
    }

    /**
     * Unless IgnoreTopSequence is set, Tag must be a SEQUENCE. Each child must be a constructed
     * SET, each SET child a constructed SEQUENCE with exactly two fields, the first a primitive
     * OID. Any mismatch returns false at once, and entries already parsed before it remain in the
     * lists.
     */
    public final boolean loadFromTag(TElASN1ConstrainedTag Tag, boolean IgnoreTopSequence)
    {
        boolean result = false;
        TElASN1ConstrainedTag TagSet;
        TElASN1ConstrainedTag TagSeq;
        TElASN1ConstrainedTag TagDfn;
        byte[] OID;
        byte[] Value;
        int Size;
        int TagID;
        
        result = false;
        // 48 = SEQUENCE
        if (!IgnoreTopSequence && ((Tag.getTagId() & 0XFF) != 48)) {
            result = false;
            return result;
        }
        // Existing entries are cleared only after the top tag check, so a rejected top tag leaves
        // the object unchanged.
        setCount(0);
        Value = new byte[0];
        TagDfn = TElASN1ConstrainedTag.createInstance();
        try
        {
            for (int I = 0; I <= (Tag.getCount() - 1); I++) {
                // 49 = SET
                if ((Tag.getField(I).getIsConstrained()) && (((Tag.getField(I)).getTagId() & 0XFF) == 49)) {
                    TagSet = (TElASN1ConstrainedTag) (Tag.getField(I));
                } else {
                    result = false;
                    return result;
                }
                for (int J = 0; J <= (TagSet.getCount() - 1); J++) {
                    if (TagSet.getField(J).getIsConstrained() && ((TagSet.getField(J).getTagId() & 0XFF) == 48)) {
                        TagSeq = (TElASN1ConstrainedTag) (TagSet.getField(J));
                    } else {
                        result = false;
                        return result;
                    }

                    if (TagSeq.getCount() != 2) {
                        result = false;
                        return result;
                    }
                    // 6 = OBJECT IDENTIFIER
                    if (TagSeq.getField(0).getIsConstrained() || ((TagSeq.getField(0).getTagId() & 0XFF) != 6)) {
                        result = false;
                        return result;
                    }
                    OID = ((TElASN1SimpleTag) TagSeq.getField(0)).getContent();

                    // first call obtains the required size, second one writes the data
                    Size = 0;
                    byte[][] ValueRef = {Value};
                    int[] SizeRef = {Size};
                    SBUtils.setLength(ValueRef, SizeRef[0]);
                    TagSeq.getField(1).saveToBuffer(ValueRef, SizeRef);
                    SBUtils.setLength(ValueRef, SizeRef[0]);
                    TagSeq.getField(1).saveToBuffer(ValueRef, SizeRef);
                    SBUtils.setLength(ValueRef, SizeRef[0]);
                    Value = ValueRef[0];
                    Size = SizeRef[0];
                    // The tag of the encoded value element is the default when re-parsing gives
                    // nothing.
                    TagID = TagSeq.getField(1).getTagId() & 0XFF;
                    TagDfn.clear();
                    // Value still holds the full encoding with header. If it parses into at least
                    // one element, the tag becomes its first octet and Value is replaced by that
                    // element's content alone; otherwise the full encoding is stored.
                    if (TagDfn.loadFromBuffer(Value) && (TagDfn.getCount() > 0))
                    {
                        TagID = Value[0] & 0XFF;

                        Size = 0;
                        ValueRef[0] = Value;
                        SizeRef[0] = Size;
                        SBUtils.setLength(ValueRef, SizeRef[0]);
                        // This size request runs with the header still written; the header is
                        // switched off before the second call, and the setLength after that call
                        // sizes the buffer to the count it reports.
                        TagDfn.getField(0).saveToBuffer(ValueRef, SizeRef);
                        SBUtils.setLength(ValueRef, SizeRef[0]);
                        TagDfn.getField(0).setWriteHeader(false);
                        TagDfn.getField(0).saveToBuffer(ValueRef, SizeRef);
                        SBUtils.setLength(ValueRef, SizeRef[0]);
                        Value = ValueRef[0];
                        Size = SizeRef[0];
                    }
                    FValues.add(Value);
                    FTypes.add(OID);
                    // The group is the SET's position I, so all attributes from one SET share a
                    // group number.
                    FGroups.add_2(I);
                    FTags.add_2(TagID);
                }
            }
        }
        finally        {
            Object[] TagDfnRef = {TagDfn};
            SBUtils.freeAndNil(TagDfnRef);
        }
        result = true;

        return result;
    }

    /**
     * Parses with "/" as the separator. Any exception, from the converter or elsewhere, is turned
     * into false.
     */
    public final boolean loadFromDNString(final String S, boolean LiberalMode) {
        boolean result;

        try
        {
            TElRDNConverter Conv;
            result = false;
            Conv = new TElRDNConverter();
            try
            {
                Conv.FSeparator = "/";
                Conv.loadFromDNString(this, S, LiberalMode);
            }
            catch (Throwable tempException)
            {
                result = false;
                return result;
            }
            finally
            {
                Object[] ConvRef = {Conv};
                SBUtils.freeAndNil(ConvRef);
            }

            result = true;
            return result;
        }
        catch (Throwable tempException_)
        {
            result = false;
            return result;
        }
    }

    /**
     * Sets Tag to SEQUENCE and appends SETs after any fields it already has. A new SET starts when
     * an entry's group differs from the one before it, so groups 0,0,1 give two SETs with two and
     * one SEQUENCE, and groups 0,1,0 give three SETs. Always returns true.
     */
    public final boolean saveToTag(TElASN1ConstrainedTag Tag) {
        boolean result;
        TElASN1ConstrainedTag TagSet;
        TElASN1ConstrainedTag TagSeq;
        TElASN1SimpleTag TagSimp;
        int PrevGroupNum;

        result = false;
        Tag.setTagId((byte) 48);
        TagSet = null;
        PrevGroupNum = -1;
        for (int I = 0; I <= (FTypes.getCount() - 1); I++) {

            if ((getGroup(I) != PrevGroupNum) || (TagSet == null)) {
                TagSet = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
                TagSet.setTagId((byte) 49);
                PrevGroupNum = getGroup(I);
            }
            TagSeq = (TElASN1ConstrainedTag) (TagSet.getField(TagSet.addField(true)));
            TagSeq.setTagId((byte) 48);
            TagSimp = (TElASN1SimpleTag) (TagSeq.getField(TagSeq.addField(false)));
            TagSimp.setTagId((byte) 6);
            TagSimp.setContent(FTypes.getItem(I));

            TagSimp = (TElASN1SimpleTag) (TagSeq.getField(TagSeq.addField(false)));
            // The value tag comes from FTags, so an entry loaded without a parsed tag is written
            // back with its outer element's tag.
            TagSimp.setTagId((byte) (((Integer) FTags.get(I)).intValue() & 0xff));
            TagSimp.setContent(FValues.getItem(I));

        }
        result = true;

        return result;
    }

    /**
     * Uses the converter's default separator, unlike loadFromDNString, which sets "/".
     */
    public final String saveToDNString()
    throws EElUnicodeError {
        String result = "";
        TElRDNConverter Conv;

        Conv = new TElRDNConverter();
        try
        {
            result = Conv.saveToDNString(this);

        }
        finally        {
            Object[] ConvRef = {Conv};
            SBUtils.freeAndNil(ConvRef);
        }
        return result;
    }

    /**
     * Returns the position of the first entry whose OID bytes match, or -1.
     */
    public final int indexOf(final byte[] OID) {
        int result = 0;

        result = -1;
        for (int I = 0; I <= (FTypes.getCount() - 1); I++) {

            if (SBUtils.compareContent(FTypes.getItem(I), OID)) {
                result = I;
                return result;
            }
        }

        return result;
    }

    public final void clear() {
        FTypes.clear();
        FValues.clear();
        FGroups.clear();
        FTags.clear();

    }

    /**
     * The stored 0..255 value is narrowed to a signed byte, so tags above 127 come back negative;
     * callers mask with 0xFF.
     */
    public final byte getTag(int Index) {
        byte result = 0;
        result = (byte) ((Integer) FTags.get(Index)).intValue();
        return result;
    }

    /**
     * Masks the byte so the list holds 0..255, never a negative number.
     */
    public final void setTag(int Index, byte b) {
        short Value = (short) (b & 0XFF);
        FTags.set(Index, (int) Value);
    }

    public final int getGroup(int Index) {
        int result = 0;
        result = (Integer) FGroups.get(Index);
        return result;
    }

    public final void setGroup(int Index, int Value) {
        FGroups.set(Index, Value);
    }

    /**
     * OIDs and values are taken through the list assign calls; tags and groups are copied one item
     * at a time.
     */
    public final void assign(TElRelativeDistinguishedName Source) {
        FTypes.clear();
        FValues.clear();
        FGroups.clear();
        FTags.clear();
        FTypes.assign(Source.FTypes);
        FValues.assign(Source.FValues);
        for (int I = 0; I <= (Source.FTags.getCount() - 1); I++) {
            FTags.add_2(Source.FTags.getItem(I));
        }

        for (int I = 0; I <= (Source.FGroups.getCount() - 1); I++) {
            FGroups.add_2(Source.FGroups.getItem(I));
        }

    }

    /**
     * OID and value pass through SBUtils.cloneArray before they are stored. The new entry gets
     * group previous+1, as setCount does, and a tag of 0 is replaced by 4. For example, add(oid,
     * v, 0) on an empty object returns 0 with group 0 and tag 4.
     */
    public final int add(final byte[] OID, final byte[] Value, byte b) {
        int result = 0;
        int OldCount;
        int GroupNum;

        short Tag = (short) (b & 0XFF);
        OldCount = getCount();
        setCount(getCount() + 1);
        setOID(OldCount, SBUtils.cloneArray(OID));
        setValue(OldCount, SBUtils.cloneArray(Value));
        if (OldCount != 0) {
            GroupNum = getGroup(OldCount - 1) + 1;
        } else {
            GroupNum = 0;
        }
        setGroup(OldCount, GroupNum);
        if (Tag == 0) {
            setTag(OldCount, (byte) 4);
        } else {
            setTag(OldCount, (byte) Tag);
        }
        result = OldCount;
        return result;
    }

    /**
     * True when every entry of RDN has some entry here with equal OID and value bytes, and an
     * equal tag unless IgnoreTags is set. Groups are not compared, one entry here may match
     * several entries of RDN, and an empty RDN gives true.
     */
    public final boolean contains(TElRelativeDistinguishedName RDN, boolean IgnoreTags) {
        boolean result;
        byte[] Oid;
        byte[] Val;
        int Tag;
        boolean Found;
        result = true;
        for (int I = 0; I <= (RDN.getCount() - 1); I++) {
            Oid = RDN.getOID(I);
            Val = RDN.getValue(I);
            Tag = RDN.getTag(I) & 0XFF;
            Found = false;
            for (int J = 0; J <= (getCount() - 1); J++) {
                if (SBUtils.compareContent(getOID(J), Oid) && SBUtils.compareContent(getValue(J), Val)) {
                    if ((IgnoreTags) || ((getTag(J) & 0XFF) == Tag)) {
                        Found = true;
                        break;
                    }
                }
            }

            if (!Found) {
                result = false;
                return result;
            }
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper() {}
}
