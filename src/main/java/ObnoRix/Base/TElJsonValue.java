/*
 * Holds one JSON scalar (string, number, boolean or null) as a type tag plus a text form in
 * FValue, with FNumber and FBoolean kept alongside for number and boolean values. Every setter and
 * the parser update the tag and the text together, so write can emit FValue directly and only
 * strings need quoting. Getters return the typed field when the tag matches and otherwise parse
 * FValue. read parses a value from a text at a 1-based index passed in a one-element array, and
 * moves that index forward past the value.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElJsonValue extends TElJsonEntity
{

    /**
     * Boolean value.
     */
    protected boolean FBoolean = false;
    /**
     * Numeric value.
     */
    protected double FNumber = 0;
    /**
     * Value type.
     */
    protected TSBJsonType FType;
    /**
     * Value string.
     */
    protected String FValue;
    
    /**
     * Copies all four fields only when Source is a TElJsonValue; any other entity leaves this
     * value unchanged.
     */
    public void assign(TElJsonEntity Source)
    {
        if (Source instanceof TElJsonValue) {
            FBoolean = ((TElJsonValue)Source).FBoolean;
            FNumber = ((TElJsonValue)Source).FNumber;
            FType = ((TElJsonValue)Source).FType;
            FValue = ((TElJsonValue)Source).FValue;
        }
    }

    /**
     * A new value starts as JSON null, with FValue set to "null".
     */
    public TElJsonValue()
    {
        super();
        setIsNull(true);
    }
    
    public TElJsonEntity clone_2()
    {
        return new TElJsonValue(this);
    }

    /**
     * this() first makes the value null, then assign overwrites every field from Original.
     */
    public TElJsonValue(TElJsonValue Original)
    {
        this();
        this.assign(Original);
    }

    /**
     * A boolean-tagged value returns FBoolean. Any other type succeeds only if FValue is exactly
     * "false" or "true", so a string value "true" gives true, while "True" or a null value (text
     * "null") throws EConvertError.
     */
    public boolean getAsBoolean() throws EConvertError
    {
        boolean result;
        switch (FType) {
            case jsonBoolean:
            {
                result = FBoolean;
                break;
            }

            default:
            {
                if ("false".equals(FValue)) {
                    result = false;
                } else if ("true".equals(FValue)) {
                    result = true;
                } else {
                    throw new EConvertError(SBStrUtils.format("Invalid boolean value [%s]", new Object[] { FValue }));
                }
            }
        }
        return result;
    }

    public long getAsInteger()
    {
        // Rounds the result of getAsNumber with the runtime's round routine and casts it to long.
        return (long)system.fpc_round_real(getAsNumber());
    }

    public double getAsNumber()
    {
        double result;
        // Number-tagged values return FNumber directly; other types hand their text to
        // SBJSON.strToNumber.
        switch (FType) {
            case jsonNumber:
            {
                result = FNumber;
                break;
            }

            default:
            {
                result = SBJSON.strToNumber(FValue);
            }
        }
        return result;
    }

    public String getAsString()
    {
        // Returns the text form for any type, not only for strings, e.g. "null" for a null value
        // or "true" for a boolean.
        return FValue;
    }

    public boolean getIsBoolean()
    {
        return FType.fpcOrdinal() == TSBJsonType.jsonBoolean.fpcOrdinal();
    }

    public boolean getIsNull()
    {
        return FType.fpcOrdinal() == TSBJsonType.jsonNull.fpcOrdinal();
    }

    public boolean getIsNumber()
    {
        return FType.fpcOrdinal() == TSBJsonType.jsonNumber.fpcOrdinal();
    }

    public boolean getIsString()
    {
        return FType.fpcOrdinal() == TSBJsonType.jsonString.fpcOrdinal();
    }

    public String getValue()
    {
        return FValue;
    }

    public TSBJsonType getValueType()
    {
        TSBJsonType jsonNull = TSBJsonType.jsonNull;
        return FType;
    }

    
    /**
     * Index holds a 1-based position and is updated in place; LastIndex is the last position that
     * may be read. On success the number and literal branches leave Index on the character that
     * ended the token.
     */
    protected void read(String Text, int[] Index, int LastIndex) throws EElJsonError
    {
        int J;
        String LiteralVal;
        char Ch;

        // Leading whitespace is skipped first; if the text ends before any value starts, an error
        // is raised.
        int[] vr1 = new int[1];
        vr1[0] = Index[0];
        boolean vbr1 = SBJSON.skipWhitespaces(Text, vr1, LastIndex);
        Index[0] = vr1[0];
        if(!vbr1) throw new EElJsonError(SBStrUtils.format("Unexpected end of quoted string at position %d", new Object[] { Index[0] }));
        // The first character chooses the value kind: a quote, a sign or digit, or the first
        // letter of null, false or true.
        switch (Text.charAt(Index[0]-1)) {
            default:
            {
                throw new EElJsonError(SBStrUtils.format("Invalid JSON value format at position %d", new Object[] { Index[0] }));
            }

            case '"':
            {
                int[] vr2 = new int[1];
                vr2[0] = Index[0];
                FValue = SBJSON.extractQuotedString(Text, vr2, LastIndex);
                // The position that extractQuotedString leaves in vr2 is copied back to Index.
                Index[0] = vr2[0];
                FType = TSBJsonType.jsonString;
            }break;

            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            {
                // Scans forward until SBJSON.isEndChar matches or LastIndex is passed. For
                // example, with "12" starting at position 2 and an end character at 4, J stops at
                // 4 and the literal length is 4-2 = 2.
                J = Index[0] + 1;
                while ((LastIndex >= J)) {
                    Ch = Text.charAt(J-1);
                    if (SBJSON.isEndChar(Ch)) {
                        break;
                    }
                    J++;
                }
                LiteralVal = SBStrUtils.stringSubstring(Text, Index[0], (J-Index[0]));
                {
                    double[] vr3 = new double[1];
                    boolean vbr3 = SBJSON.tryStrToNumber(LiteralVal, vr3);
                    // FNumber takes the parse output even on failure; the type, the text and Index
                    // change only on success.
                    FNumber = vr3[0];
                    if (!vbr3) {
                        throw new EElJsonError(SBStrUtils.format("\"%s\" is not a valid number at position %d", new Object[] { LiteralVal,Index[0] }));
                    } else {
                        FType = TSBJsonType.jsonNumber;
                        FValue = LiteralVal;
                        Index[0] = J;
                    }
                }
            }break;

            case 'f':
            case 'n':
            case 't':
            {
                // The same scan takes the whole word up to an end character, so a prefix such as
                // "nul" fails the exact comparisons below and throws.
                J = Index[0] + 1;
                while ((LastIndex >= J)) {
                    Ch = Text.charAt(J-1);
                    if (SBJSON.isEndChar(Ch)) {
                        break;
                    }
                    J++;
                }
                LiteralVal = SBStrUtils.stringSubstring(Text, Index[0], (J-Index[0]));
                if (LiteralVal.equals("null")) {
                    setIsNull(true);
                } else if (LiteralVal.equals("false")) {
                    setAsBoolean(false);
                } else if (LiteralVal.equals("true")) {
                    setAsBoolean(true);
                } else {
                    throw new EElJsonError(SBStrUtils.format("String \"%s\" is not a valid literal name at position %d", new Object[] { LiteralVal,Index[0] }));
                }
                Index[0] = J;
            }break;
        }
    }

    public void setAsBoolean(boolean AValue)
    {
        // FValue is kept as the JSON literal so write and getAsString see "true" or "false".
        FType = TSBJsonType.jsonBoolean;
        FBoolean = AValue;
        if (!FBoolean) {
            FValue = "false";
        } else {
            FValue = "true";
        }
    }

    public void setAsInteger(long AValue)
    {
        // The long is widened to double, so magnitudes above 2^53 may not be stored exactly.
        this.setAsNumber(AValue);
    }

    public void setAsNumber(double AValue)
    {
        FType = TSBJsonType.jsonNumber;
        FNumber = AValue;
        // FValue takes the text from SBJSON.numberToStr, which write later emits unquoted.
        FValue = SBJSON.numberToStr(AValue);
    }

    public void setAsString(String AValue)
    {
        FType = TSBJsonType.jsonString;
        FValue = AValue;
    }

    public void setIsNull(boolean AValue)
    {
        // true makes the value JSON null; false does not restore an earlier value but turns it
        // into an empty string.
        if (!AValue) {
            FType = TSBJsonType.jsonString;
            FValue = SBStrUtils.EmptyString;
        } else {
            FType = TSBJsonType.jsonNull;
            FValue = "null";
        }
    }

    
    protected String write(boolean WrapLines, char IndentChar, byte flags, short options)
    {
        String result;
        // Only strings pass through SBJSON.quoteString; numbers, booleans and null are emitted as
        // their stored text.
        switch (FType) {
            case jsonString:
            {
                result = SBJSON.quoteString(FValue);
                break;
            }

            default:
            {
                result = FValue;
            }
        }
        return result;
    }

    public TElJsonValue(boolean Value)
    {
        this();
        this.setAsBoolean(Value);
    }

    public TElJsonValue(long Value)
    {
        this();
        this.setAsInteger(Value);
    }

    public TElJsonValue(double Value)
    {
        this();
        this.setAsNumber(Value);
    }

    public TElJsonValue(String Value)
    {
        this();
        this.setAsString(Value);
    }

    public static void fpc_init_typed_consts_helper() {}
    static {
        fpc_init_typed_consts_helper();
    }
}
