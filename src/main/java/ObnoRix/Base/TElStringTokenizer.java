/*
 * Splits a source string into tokens at any of a set of delimiter characters, reading one
 * character at a time from a 1-based cursor that is kept between calls. getNext and getRest both
 * run doGetNext: getNext stops at delimiters and getRest ignores them. getAll calls getNext until
 * it reports false. Text between the opening and closing quote characters is kept whole,
 * delimiters inside it included, and the quote state also carries over between calls. Every setter
 * resets the cursor to the start, so changing any setting restarts tokenizing from the first
 * character.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

// Tokenizes string data creating a sequence of strings.
public class TElStringTokenizer extends TObject
{
    /**
     * 1-based index of the next character to read; once it passes the end of the source, the input
     * is used up.
     */
    protected int FPosition;
    protected char FClosingQuote;
    protected char FEscapeChar;
    protected char FOpeningQuote;
    protected boolean FReturnEmptyTokens;
    /**
     * True while the cursor is inside a quoted part; it survives across calls, so a call may start
     * inside a quote.
     */
    protected boolean FInQuote;
    protected boolean FTrimSpaces;
    protected boolean FTrimQuotes;
    protected String FDelimiters = "";
    protected String FSourceString = "";

    // Creates a complete list of remaining tokens.
    public final void getAll(TElStringList ResultList)
    {
        String S = "";

        while (true)
        {
            // The one-element array carries the token out of getNext. A false result ends the loop
            // without adding anything, so a trailing delimiter adds no empty entry.
            String[] Holder = new String[1];
            Holder[0] = S;
            boolean Next = getNext(Holder);
            S = Holder[0];
            if (!Next)
                return;
            ResultList.add(S);
        }
    }

    // Creates a complete list of remaining tokens.
    public final TElStringList getAll()
    {
        TElStringList result = new TElStringList();
        getAll(result);
        return result;
    }

    // Returns next token from source string, considering current delimiters, and places result to Value.
    protected final boolean doGetNext(boolean CareForDelimiters, String[] Value)
    {
        boolean result = false;
        boolean LastToken;
        int PrevPos;
        java.lang.StringBuilder ValueBuf;
        LastToken = false;
        // When the cursor is past the end, nothing is read and Value is left untouched; for an
        // empty source this already holds at position 1, so the result is false at once.
        if ((FSourceString == null ? 0 : FSourceString.length()) >= FPosition)
        {
            // PrevPos marks where the current token started; if the cursor still equals it at a
            // delimiter, the token is empty.
            PrevPos = FPosition;
            ValueBuf = new java.lang.StringBuilder();
            while (true)
            {
                // Stepping one past the last character is treated like a delimiter, which closes
                // the final token.
                if ((FSourceString == null ? 0 : FSourceString.length()) < FPosition)
                    LastToken = true;

                if (!LastToken)
                {
                    if (FInQuote)
                    {
                        // Inside quotes each character, the closing quote included, is copied into
                        // the token. An escape character directly before a closing quote is
                        // skipped, so that quote is copied without ending the quoted part.
                        if (FSourceString.charAt(FPosition - 1) != FEscapeChar)
                        {
                            if (FSourceString.charAt(FPosition - 1) == FClosingQuote)
                                FInQuote = false;
                        }
                        else
                        {
                            // an escaped closing quote does not end the quoted part
                            if ((FPosition + 1 <= FSourceString.length()) && (FSourceString.charAt(FPosition + 1 - 1) == FClosingQuote))
                                FPosition++;
                        }
                        ValueBuf.append(FSourceString.charAt(FPosition - 1));
                        FPosition++;
                        continue;
                    }
                    // The opening quote starts a quoted part only when both quote characters are
                    // non-zero, and the quote itself stays in the token.
                    if ((FSourceString.charAt(FPosition - 1) == FOpeningQuote) && (FClosingQuote != '\0') && (FOpeningQuote != '\0'))
                    {
                        FInQuote = true;
                        ValueBuf.append(FSourceString.charAt(FPosition - 1));
                        FPosition++;
                        continue;
                    }
                }
                // A character not found in FDelimiters (index below 1) belongs to the token.
                // getRest passes false here, so every character is copied.
                if ((!LastToken) && ((!CareForDelimiters) || (SBStrUtils.stringIndexOf(FDelimiters, FSourceString.charAt(FPosition - 1)) < 1)))
                {
                    ValueBuf.append(FSourceString.charAt(FPosition - 1));
                    FPosition++;
                    continue;
                }
                // Steps over the delimiter and returns the collected token. Example with
                // delimiters "," and source "a,,b": the first call reads 'a', stops at position 2
                // and returns "a" with the cursor at 3.
                if (FPosition != PrevPos)
                {
                    FPosition++;
                    result = true;
                    break;
                }
                // At the second comma of "a,,b" the token is empty; with ReturnEmptyTokens set, it
                // is returned as "" and the cursor moves to 4.
                if (getReturnEmptyTokens())
                {
                    FPosition++;
                    result = true;
                    break;
                }
                // Otherwise the empty token is dropped and reading restarts after the delimiter,
                // so "a,,b" yields only "a" and "b". At the end of input the loop stops with a
                // false result.
                ValueBuf = new java.lang.StringBuilder();
                PrevPos = FPosition + 1;
                FPosition++;
                if (LastToken)
                    break;
            }
            Value[0] = ValueBuf.toString();
            if (!result)
                return result;
            // Trimming runs only after the token is complete, so quotes and delimiters were
            // resolved on the untrimmed text.
            if (getTrimSpaces())
                Value[0] = SBStrUtils.stringTrim(Value[0]);

            if (getTrimQuotes())
            {
                if ((Value[0] == null ? 0 : Value[0].length()) >= 1)
                {
                    // Each end is handled by its own check, the closing quote first and then the
                    // opening quote, so a value carrying only one of the quotes is still processed
                    // on that side.
                    if (((Value[0] == null ? 0 : Value[0].length()) >= 2) && (Value[0].charAt(Value[0].length() - 1) == FClosingQuote))
                        Value[0] = SBStrUtils.stringSubstring(Value[0], 1, Value[0].length() - 1);

                    if (Value[0].charAt(0) == FOpeningQuote)
                        Value[0] = SBStrUtils.stringSubstring(Value[0], 2, Value[0].length() - 1);

                }
            }
        }
        return result;
    }

    // Returns rest of the source string, placing it to value.
    public final boolean getRest(String[] Value)
    {
        // Delimiters are ignored, so the result is everything from the cursor to the end of the
        // source, still with quote handling and trimming.
        boolean result = doGetNext(false, Value);
        return result;
    }

    // Returns next token from source string, placing it to value.
    public final boolean getNext(String[] Value)
    {
        boolean result = doGetNext(true, Value);
        return result;
    }

    public final void reset()
    {
        // Returns to the first character and leaves any quote; every setter calls this, so a
        // setting changed midway restarts from the beginning.
        FPosition = 1;
        FInQuote = false;
    }

    public final void setClosingQuote(char Value)
    {
        FClosingQuote = Value;
        reset();
    }

    public final void setReturnEmptyTokens(boolean Value)
    {
        FReturnEmptyTokens = Value;
        reset();
    }

    public final void setDelimiters(String Value)
    {
        FDelimiters = Value;
        reset();
    }

    public final void setEscapeChar(char Value)
    {
        FEscapeChar = Value;
        reset();
    }

    public final void setOpeningQuote(char Value)
    {
        FOpeningQuote = Value;
        reset();
    }

    public final void setSourceString(String Value)
    {
        FSourceString = Value;
        reset();
    }

    public final void setTrimQuotes(boolean Value)
    {
        FTrimQuotes = Value;
        reset();
    }

    public final void setTrimSpaces(boolean Value)
    {
        FTrimSpaces = Value;
        reset();
    }

    public char getClosingQuote()
    {
        return FClosingQuote;
    }

    public String getDelimiters()
    {
        return FDelimiters;
    }

    public char getEscapeChar()
    {
        return FEscapeChar;
    }

    public char getOpeningQuote()
    {
        return FOpeningQuote;
    }

    public boolean getReturnEmptyTokens()
    {
        return FReturnEmptyTokens;
    }

    public String getSourceString()
    {
        return FSourceString;
    }

    public boolean getTrimQuotes()
    {
        return FTrimQuotes;
    }

    public boolean getTrimSpaces()
    {
        return FTrimSpaces;
    }

    static public void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
