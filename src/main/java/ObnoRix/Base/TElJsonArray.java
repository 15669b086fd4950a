/*
 * Holds an ordered list of JSON entities in a resizable array and converts it to and from JSON
 * text. Reading walks the text with a one-element position array. At each item it picks a nested
 * array, object or plain value from the first character and appends each parsed element. Writing
 * renders every item on one line or wrapped with per-level indentation, with null items shown as a
 * fresh TElJsonValue. Index checks throw EElJsonError, and assign copies item references rather
 * than the items.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElJsonArray
    extends TElJsonEntity
{
static 
{
    fpc_init_typed_consts_helper();
}
    /**
     * May hold null entries; getStringValue returns the default and write renders a plain
     * TElJsonValue for them.
     */
    protected TElJsonEntity FItems[];

    public TElJsonArray()
    {
        super();
        FItems = new TElJsonEntity[0];
    }

    public final int getLength()
    {
        return (FItems != null) ? FItems.length : 0;
    }

    /**
     * Gives null for an out-of-range index or for an item that is not a TElJsonObject, and never
     * throws.
     */
    public final TElJsonObject getObjectIfExists(int Index)
    { return (TElJsonObject)(Index < 0 || Index >= getLength() ? ((Object) (null)) : FItems[Index] instanceof TElJsonObject ? FItems[Index] : ((Object) (null))); }

    /**
     * An unchanged length does nothing, zero goes through clear, and any other value resizes
     * through fpc_setlength_dynarr_generic.
     */
    public final void setLength(int Value)
    {
        int L;
        L = getLength();
        if(L != Value)
            if(Value != 0)
            {
                FItems = (TElJsonEntity[])system.fpc_setlength_dynarr_generic(FItems, new TElJsonEntity[Value], false, true);
            } else
            {
                clear();
            }
    }

    public final void clear()
    {
        FItems = new TElJsonEntity[0];
    }

    /**
     * Shifts later items left and shrinks by one; example: deleting index 1 of [a,b,c] copies c
     * into slot 1 and resizes to 2, giving [a,c].
     */
    public final void delete(int Index)
        throws EElJsonError
    {
        int L;
        int I;
        if(Index < 0 || Index >= getLength())
            throw new EElJsonError(SBStrUtils.format("Array index out of bounds: %d", new Object[] {
                Integer.valueOf(Index)
            }));
        L = getLength() - 1;
        for(I = Index; I < L; I++)
            FItems[I] = FItems[I + 1];
        FItems = (TElJsonEntity[])system.fpc_setlength_dynarr_generic(FItems, new TElJsonEntity[L], false, true);
    }

    public void Destroy()
    {
        // clear only drops the references, so items are not freed one by one here.
        clear();
        super.Destroy();
    }

    public final TElJsonEntity getItem(int Index)
        throws EElJsonError
    {
        if(Index < 0 || Index >= getLength())
            throw new EElJsonError(SBStrUtils.format("Array index out of bounds: %d", new Object[] {
                Integer.valueOf(Index)
            }));
        else
            return FItems[Index];
    }

    /**
     * An out-of-range index still throws through getItem; the default covers only null items and
     * entities that are not TElJsonValue, such as nested arrays or objects.
     */
    public final String getStringValue(int Index, String Default)
        throws EElJsonError
    {
        TElJsonEntity Ent = getItem(Index);
        String result;
        if(Ent != null && Ent instanceof TElJsonValue)
        {
            result = ((TElJsonValue)Ent).getAsString();
        } else
        {
            result = Default;
        }
        return result;
    }

    public final void setItem(int Index, TElJsonEntity Value)
        throws EElJsonError
    {
        if(Index < 0 || Index >= getLength())
            throw new EElJsonError(SBStrUtils.format("Array index out of bounds: %d", new Object[] {
                Integer.valueOf(Index)
            }));
        else
            FItems[Index] = Value;
    }

    /**
     * Returns the new item's index, which is the old length; example: appending to three items
     * returns 3.
     */
    public final int append(TElJsonEntity Value)
    {
        int len;
        len = (FItems != null) ? FItems.length : 0;
        FItems = (TElJsonEntity[])system.fpc_setlength_dynarr_generic(FItems, new TElJsonEntity[len + 1], false, true);
        FItems[len] = Value;
        return len;
    }

    /**
     * Index may equal the length, which appends; example: inserting x at 1 into [a,b] grows to
     * three slots, moves b to slot 2 and gives [a,x,b].
     */
    public final void insert(int Index, TElJsonEntity Value)
        throws EElJsonError
    {
        int len;
        int i;
        len = getLength();
        if(Index < 0 || Index > len)
            throw new EElJsonError(SBStrUtils.format("Array index out of bounds: %d", new Object[] {
                Integer.valueOf(Index)
            }));
        FItems = (TElJsonEntity[])system.fpc_setlength_dynarr_generic(FItems, new TElJsonEntity[len + 1], false, true);
        for(i = len; i > Index; i--)
            FItems[i] = FItems[i - 1];

        FItems[Index] = Value;
    }

    /**
     * Index[0] is a one-based position, so the current character is Text.charAt(Index[0] - 1). On
     * success it ends just past the closing bracket. If skipWhitespaces reports nothing left at
     * the start, the method returns without reading.
     */
    protected void read(String Text, int Index[], int LastIndex)
        throws EElJsonError
    {
        TElJsonEntity Entity;
        if(!SBJSON.skipWhitespaces(Text, Index, LastIndex))
            return;
        if(Text.charAt(Index[0] - 1) != '[')
            throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[] {
                Character.valueOf('['), Character.valueOf(Text.charAt(Index[0] - 1)), Integer.valueOf(Index[0])
            }));
        Index[0]++;
        if(!SBJSON.skipWhitespaces(Text, Index, LastIndex))
            throw new EElJsonError("Invalid JSON object format at position %d");
        // An empty array "[]" consumes the bracket and appends nothing.
        if(Text.charAt(Index[0] - 1) == ']')
        {
            Index[0]++;
            return;
        }
        while(true)
        {
            // Anything other than a bracket or brace, such as a string, number or literal, is read
            // by TElJsonValue.
            switch(Text.charAt(Index[0] - 1))
            {
                case '[':
                    Entity = new TElJsonArray();
                    break;

                case '{':
                    Entity = new TElJsonObject();
                    break;

                default:
                    Entity = new TElJsonValue();
                    break;
            }
            try
            {
                // The element reads through a copy of the position, so Index advances only after a
                // successful read.
                int[] Pos = new int[] { Index[0] };
                Entity.read(Text, Pos, LastIndex);
                Index[0] = Pos[0];
                append(Entity);
            }
            catch(Throwable e)
            {
                // A failed element is freed and the error rethrown, so it is never appended.
                Object[] holder = new Object[] { Entity };
                SBUtils.freeAndNil(holder);
                throw e;
            }
            if(!SBJSON.skipWhitespaces(Text, Index, LastIndex))
                throw new EElJsonError("Invalid JSON object format at position %d");
            switch(Text.charAt(Index[0] - 1))
            {
                // After a comma the loop expects another element.
                case ',':
                    Index[0]++;
                    if(!SBJSON.skipWhitespaces(Text, Index, LastIndex))
                        throw new EElJsonError("Invalid JSON object format at position %d");
                    continue;

                case ']':
                    Index[0]++;
                    return;
            }
            throw new EElJsonError(SBStrUtils.format("\"%s\" expected but \"%s\" found at position %d", new Object[] {
                ",}", Character.valueOf(Text.charAt(Index[0] - 1)), Integer.valueOf(Index[0])
            }));
        }
    }

    /**
     * Indent width is IndentLevel times CharsPerIndentLevel; example: wrapped at level 1 with two
     * characters per level, "[" gets two indent characters, value items get four and "]" gets two,
     * each line ending in CRLF. Unwrapped output is compact, like [1,2].
     */
    protected String write(boolean WrapLines, char IndentChar, byte CharsPerIndentLevelValue, short IndentLevelValue)
    {
        short CharsPerIndentLevel;
        int IndentLevel;
        String Result;
        TElJsonValue NullValue;
        TElJsonEntity Current;
        int Last;
        int i;
        // The masks read the byte and short as unsigned, so a byte of 200 gives 200 rather than
        // -56.
        CharsPerIndentLevel = (short)(CharsPerIndentLevelValue & 255 & 255);
        IndentLevel = 0xffff&IndentLevelValue&0xffff;
        if(WrapLines)
        {
            Result = SBUtils.stringOfChar(IndentChar, (IndentLevel*CharsPerIndentLevel)) + "[" + "\r\n";
        } else
        {
            Result = "[";
        }
        // Stands in for null items
        NullValue = new TElJsonValue();
        try
        {
            Last = getLength() - 1;
            for(i = 0; i <= Last; i++)
            {
                Current = FItems[i];
                if(Current == null)
                    Current = NullValue;
                if(!WrapLines)
                {
                    Result = Result + Current.write(false, '\000', (byte)0, (short)0);
                    if(i < Last)
                        Result = Result + ",";
                } else
                {
                    // Nested arrays indent their own opening line at the next level, so only plain
                    // values get a prefix here.
                    if(Current instanceof TElJsonValue)
                        Result = Result + SBUtils.stringOfChar(IndentChar, (IndentLevel + 1) * CharsPerIndentLevel);
                    Result = Result + Current.write(true, IndentChar, ((byte)(CharsPerIndentLevel)), ((short)(IndentLevel + 1)));
                    if(i < Last)
                        Result = Result + ",\r\n";
                    else
                        Result = Result + "\r\n";
                }
            }
        }
        finally
        {
            Object[] holder = new Object[] { NullValue };
            SBUtils.freeAndNil(holder);
            NullValue = (TElJsonValue)holder[0];
        }
        if(WrapLines)
        {
            Result = Result + SBUtils.stringOfChar(IndentChar, (IndentLevel*CharsPerIndentLevel)) + "]";
        } else
        {
            Result = Result + "]";
        }
        return Result;
    }

    /**
     * Non-array sources are ignored. Items are shared by reference with Source, so both arrays
     * point at the same entities.
     */
    public void assign(TElJsonEntity Source)
    {
        int I;
        if(Source instanceof TElJsonArray)
        {
            clear();
            setLength(((TElJsonArray)Source).getLength());
            for(I = 0; I < getLength(); I++)
                FItems[I] = ((TElJsonArray)Source).FItems[I];
        }
    }

    public TElJsonEntity clone_2()
    {
        TElJsonEntity Result;
        // The clone shares its items with this array through assign.
        Result = new TElJsonArray(this);
        return Result;
    }

    public TElJsonArray(TElJsonArray Original)
    {
        this();
        assign(((TElJsonEntity) (Original)));
    }

    public static void fpc_init_typed_consts_helper() { }

}
