/*
 * Converts between JSON text and the TElJsonEntity tree, with the root limited to an object or an
 * array. Reading starts from a string or a byte range, guesses the byte encoding from the leading
 * bytes, picks the root type from its first non-blank character and hands parsing to that entity's
 * own read. Positions are 1-based and are passed as one-element arrays so that each callee
 * advances the caller's cursor in place. Writing turns the root into compact or indented text,
 * then optionally into UTF-8 bytes placed into a growable buffer or sent to a stream.
 */
package ObnoRix.Base;

public final class SBJSON
{

static final String CRLF = "\r\n";

/**
 * Message templates for SBStrUtils.format; every %d receives a 1-based position within the text
 * being parsed.
 */
static final String SInvalidValueFormat = "Invalid JSON value format at position %d";
static final String SEmptyValueName = "Empty value name not allowed";
static final String SNameNotFound = "Name \"%s\" was not found";
static final String SInvalidArrayIndex = "Array index out of bounds: %d";
static final String SInvalidObjectIndex = "Value index out of bounds: %d";
static final String SNilValue = "Nil values not allowed";
static final String SInvalidValueType = "Not expected type of the value";
static final String SInvalidBooleanValue = "Invalid boolean value [%s]";
static final String SInvalidNumberValue = "\"%s\" is not a valid number at position %d";
static final String SInvalidLiteralName = "String \"%s\" is not a valid literal name at position %d";
static final String SUnknownEscapeSequence = "Unknown escape sequence at position %d";
static final String SUnexpectedEndOfString = "Unexpected end of quoted string at position %d";
static final String SUnexpectedChar = "\"%s\" expected but \"%s\" found at position %d";
static final String SInvalidJsonTextFormat = "Invalid JSON text format";
static final String SInvalidCharacter = "Invalid character \"%s\" at position %d";
static final String SUnknownEncoding = "Unknown encoding detected";
static final String SUnsupportedEncoding = "Unsupported encoding detected %s";
static final String SInvalidRoot = "Invalid class of JSON root element (%s)";
static final String SInvalidJsonObjectFormat = "Invalid JSON object format at position %d";

public static String CJsonMimeType = "application/json";

static final String ValueFalse = "false";
static final String ValueNull = "null";
static final String ValueTrue = "true";

static final String numberToStr(double N)
{ 

    // Uses Java's shortest round-trip form, so 1 becomes "1.0" and large values use exponent form
    // such as "1.0E10".
    return Double.toString(N);
}

static final double strToNumber(String S)
{ 

    return java.lang.Double.parseDouble(S);
}

/**
 * Result goes to N[0], which is reset to 0 first, so a failed parse leaves 0 there.
 */
static final boolean tryStrToNumber(String S, double[] N)
{
boolean  result = false;

N[0] = (double)0;
try
{
  N[0] = java.lang.Double.parseDouble(S);
  result = true;
}
catch( java.lang.Throwable __Ex )
{
   result = false;
}
return result;
}

// Parses S as a hexadecimal character code
static final boolean tryStrToChar(String S, char[] C)
{
boolean  result = false;
int Code;
int[] codeOut = new int[1];

C[0] = (char)0;
C[0] = (char)0;
// The "$" prefix is prepended before the digits reach SBStrUtils.tryStrToInt; C[0] is only set
// when that call succeeds.
result = SBStrUtils.tryStrToInt( "$" + S, codeOut );
Code = codeOut[0];
if( result )
{
  C[0] = (char)Code;
}
return result;
}

static final boolean allowedChar(char C)
{ 

    // Accepts code 32, 33, 35 through 91, and everything from 93 up, which includes all non-ASCII
    // characters. Control characters below 32, the quote (34) and the backslash (92) return false
    // and must be escaped.
    return ((((C == ((char)32)) || (C == ((char)33))) || ((C >= ((char)35)) && (C <= ((char)91)))) || (C >= ((char)93)));
}

/**
 * Wraps S in quotes, escaping each character allowedChar rejects; a null S yields an empty quoted
 * string.
 */
static final String quoteString(String S)
{ 

    int I;
    StringBuilder SB;

    SB = new StringBuilder();
    SB.append("\"");
    for( I = 1; I <= (S == null ? 0 : S.length()); I++ )
    {
        if( !allowedChar(S.charAt(I - 1)) )
        {
            switch ((int)S.charAt(I - 1))
            {
            case 8:
                SB.append("\\b");
                break;
            case 9:
                SB.append("\\t");
                break;
            case 10:
                SB.append("\\n");
                break;
            case 12:
                SB.append("\\f");
                break;
            case 13:
                SB.append("\\r");
                break;
            case 34:
                SB.append("\\\"");
                break;
            case 47:
                SB.append("\\/");
                break;
            case 92:
                SB.append("\\\\");
                break;
            default:
                {
                    SB.append("\\u");
                    SB.append(SBUtils.intToHex((int)S.charAt(I - 1), 4));
                }
                break;
            }
        }
        else
        {
            SB.append(S.charAt(I - 1));
        }
    }
    SB.append((char)34);
    return SB.toString();
}

/**
 * On entry Index[0] must point at the opening quote. On success it is left just past the closing
 * quote and the unescaped contents are returned; running past LastIndex before a closing quote
 * raises SUnexpectedEndOfString.
 */
static final String extractQuotedString(String S, int[] Index,
 int LastIndex) throws EElJsonError
{
String  result = null;
StringBuilder SB;
char C1;
String ResultStr;
char[] charOut = new char[1];

SB = new StringBuilder();
if( S.charAt(Index[0] - 1) != ((char)34) )
{
  throw new EElJsonError( SBStrUtils.format(SUnexpectedChar, new Object[]{ new Character((char)34), new Character(S.charAt(Index[0] - 1)), Integer.valueOf(Index[0]) }));
}
Index[0]++;
while( true )
{
  if( Index[0] > LastIndex )
  {
    throw new EElJsonError( SBStrUtils.format(SUnexpectedEndOfString, new Object[]{ Integer.valueOf(Index[0]) }));
  }
  switch ((int)S.charAt(Index[0] - 1))
  {
  case 34:
    {
      // Returns directly so the shared increment at the loop end is skipped; Index already points
      // past the quote.
      Index[0]++;
      result = SB.toString();
      return result;
    }
  case 92:
    {
      // Moves onto the character after the backslash; the increment at the loop end then steps
      // past it.
      Index[0]++;
      if( Index[0] <= LastIndex )
      {
        switch ((int)S.charAt(Index[0] - 1))
        {
        case 34:
          SB.append((char)(34));
          break;
        case 92:
          SB.append((char)(92));
          break;
        case 47:
          SB.append((char)(47));
          break;
        case 116:
          SB.append((char)(9));
          break;
        case 110:
          SB.append((char)(10));
          break;
        case 98:
          SB.append((char)(8));
          break;
        case 102:
          SB.append((char)(12));
          break;
        case 114:
          SB.append((char)(13));
          break;
        case 117:
          {
            // Index[0] points at 'u', so at least four characters must follow it. With 'u' at
            // position 10 and LastIndex 13, 13 - 10 = 3 is below 4 and the escape is rejected.
            if( LastIndex - Index[0] < 4 )
            {
              throw new EElJsonError( SBStrUtils.format(SUnknownEscapeSequence, new Object[]{ Integer.valueOf(Index[0] - 1) }));
            }
            ResultStr = SBStrUtils.stringSubstring(S, (int)((Index[0] + 1)), (int)(4));
            if( !tryStrToChar( ResultStr, charOut ) )
            {
              throw new EElJsonError( SBStrUtils.format(SUnknownEscapeSequence, new Object[]{ Integer.valueOf(Index[0] - 1) }));
            }
            C1 = charOut[0];
            SB.append(C1);
            // With 'u' at position 10 the digits occupy 11 to 14; this moves Index to 14 and the
            // loop-end increment moves it to 15.
            Index[0] += 4;
          }
          break;
        default:
          {
            throw new EElJsonError( SBStrUtils.format(SUnknownEscapeSequence, new Object[]{ Integer.valueOf(Index[0] - 1) }));
          }
        }
      }
      else
      {
        throw new EElJsonError( SBStrUtils.format(SUnexpectedEndOfString, new Object[]{ Integer.valueOf(Index[0]) }));
      }
    }
    break;
  default:
    {
      SB.append(S.charAt(Index[0] - 1));
    }
    break;
  }
  Index[0]++;
}
}

static final boolean isWhitespace(char C)
{ 

    return (((C == ((char)9)) || (C == ((char)10))) || (C == ((char)13))) || (C == ((char)32));
}

/**
 * Advances Index[0] past tab, LF, CR and space; returns true only if a non-whitespace character
 * remains within LastIndex.
 */
static final boolean skipWhitespaces(String Text, int[] Index,
 int LastIndex)
{
boolean  result = false;

while( (Index[0] <= LastIndex) && isWhitespace(Text.charAt(Index[0] - 1)) )
{
  Index[0]++;
}
if( Index[0] > LastIndex )
{
  result = false;
}
else
{
  result = true;
}
return result;
}

public static final TElJsonEntity read(String Text) throws EElJsonError
{
TElJsonEntity  result = null;
int Len;
int Index;
int LastIndex;

if( Text == null )
{
  Len = 0;
}
else
{
  Len = Text.length();
}
if( Len == 0 )
{
  throw new EElJsonError( SInvalidJsonTextFormat );
}
Index = 1;
LastIndex = Len;
int[] indexRef = { Index };
skipWhitespaces( Text, indexRef, LastIndex );
Index = indexRef[0];
// Also rejects a single remaining character, since a root needs at least an opening and a closing
// bracket.
if( (Index > LastIndex) || (LastIndex == Index) )
{
  throw new EElJsonError( SInvalidJsonTextFormat );
}
// The first non-blank character fixes the root type: '{' gives an object and '[' gives an array.
// Any other character is an error reporting its 1-based position.
if( Text.charAt(Index - 1) == ((char)123) )
{
  result = new TElJsonObject();
}
else
{
  if( Text.charAt(Index - 1) == ((char)91) )
  {
    result = new TElJsonArray();
  }
  else
  {
    throw new EElJsonError( SBStrUtils.format(SInvalidCharacter, new Object[]{ new Character(Text.charAt(Index - 1)), Integer.valueOf(Index) }));
  }
}
try
{
  int[] readIndexRef = { Index };
  // The entity parses from the opening bracket. Only its own content is consumed, and the index it
  // returns is not compared against LastIndex.
  result.read( Text, readIndexRef, LastIndex );
  Index = readIndexRef[0];
}
catch( java.lang.Throwable __Ex )
{
  // Releases the partly built entity through freeAndNil before rethrowing, so a failed parse
  // leaves nothing referenced.
  Object[] entityRef = { result };
  SBUtils.freeAndNil( entityRef );
  result = (TElJsonEntity)entityRef[0];
  throw __Ex;
}
return result;
}

public static final TElJsonEntity read(byte[] Buffer) throws EElJsonError,
 EElUnicodeError
{ 

    return read(Buffer, 0, ((Buffer != null) ? Buffer.length : 0));
}

public static final TElJsonEntity read(byte[] Buffer, int StartIndex,
 int Length) throws EElJsonError, EElUnicodeError
{
TElJsonEntity  result = null;
byte[] TempBuffer = new byte[0];
String S;
short First;
short Second;

// Clamps Length so the range does not run past the end of Buffer.
if( ((Buffer != null) ? Buffer.length : 0) < (StartIndex + Length) )
{
  Length = ((Buffer != null) ? Buffer.length : 0) - StartIndex;
}
if( Length < 2 )
{
  throw new EElJsonError( SInvalidJsonTextFormat );
}
// JSON text begins with an ASCII character, so zero bytes among the first four reveal a wider
// encoding. Only the UTF-8 case is decoded; every wide form raises an error naming it.
First = (short)(((short)(Buffer[StartIndex] & 255) & (short)255));
Second = (short)(((short)(Buffer[StartIndex + 1] & 255) & (short)255));
if( (First == 0) && (Second == 0) )
{
  throw new EElJsonError( SBStrUtils.format(SUnsupportedEncoding, new Object[]{ "UTF-32BE" }));
}
if( (First == 0) && (Second != 0) )
{
  throw new EElJsonError( SBStrUtils.format(SUnsupportedEncoding, new Object[]{ "UTF-16BE" }));
}
// The checks above leave First nonzero here, so this branch fires when Second is also nonzero, and
// the range is decoded as UTF-8.
if( (First == 0) || (Second != 0) )
{
  byte[][] tempBufferRef = { TempBuffer };
  SBUtils.setLength( tempBufferRef, Length);
  TempBuffer = tempBufferRef[0];
  SBUtils.sbMove( Buffer, StartIndex, TempBuffer, 0, Length);
  S = SBStrUtils.utf8ToStr(TempBuffer);
  tempBufferRef[0] = TempBuffer;
  SBUtils.releaseArray( tempBufferRef );
  result = read(S);
  return result;
}
// First is nonzero and Second is zero, so bytes three and four separate UTF-32LE (both zero) from
// UTF-16LE (third nonzero). For example '{', 0, '"', 0 is reported as UTF-16LE.
if( Length < 4 )
{
  throw new EElJsonError( SInvalidJsonTextFormat );
}
First = (short)(((short)(Buffer[StartIndex + 2] & 255) & (short)255));
Second = (short)(((short)(Buffer[StartIndex + 3] & 255) & (short)255));
if( (First == 0) && (Second == 0) )
{
  throw new EElJsonError( SBStrUtils.format(SUnsupportedEncoding, new Object[]{ "UTF-32LE" }));
}
if( (First != 0) && (Second == 0) )
{
  throw new EElJsonError( SBStrUtils.format(SUnsupportedEncoding, new Object[]{ "UTF-16LE" }));
}
// A nonzero first byte followed by a zero byte fits neither pattern, for example bytes 3 and 4
// being 0 and nonzero.
throw new EElJsonError( SUnknownEncoding );
}

public static final String write(TElJsonEntity Entity) throws EElJsonError
{ 

    // Only object and array roots are accepted; any other entity type is rejected with its class
    // name in the message.
    if( !((Entity instanceof TElJsonObject) || (Entity instanceof TElJsonArray)) )
    {
        throw new EElJsonError( SBStrUtils.format(SInvalidRoot, new Object[]{ Entity.getClass().getCanonicalName() }));
    }
    return Entity.write(false, (char)(0), (byte)(0), (short)(0));
}

public static final String write(TElJsonEntity Entity, char IndentChar,
 int CharsPerIndentLevel) throws EElJsonError
{ 

    if( !((Entity instanceof TElJsonObject) || (Entity instanceof TElJsonArray)) )
    {
        throw new EElJsonError( SBStrUtils.format(SInvalidRoot, new Object[]{ Entity.getClass().getCanonicalName() }));
    }
    // CharsPerIndentLevel is truncated to its low byte, so 300 becomes 300 & 255 = 44 characters
    // per level.
    return Entity.write(true, IndentChar, (byte)(CharsPerIndentLevel & 255), (short)(0));
}

/**
 * Encodes the compact text as UTF-8 into Buffer[0] at StartIndex and returns the byte count.
 */
public static final int write(TElJsonEntity Entity, byte[][] Buffer,
 int StartIndex) throws EElJsonError
{
int  result = 0;
byte[] Encoded;

Encoded = SBStrUtils.strToUTF8(write(Entity));
if( Encoded != null )
{
  result = Encoded.length;
}
else
{
  result = 0;
}
// Grows the buffer only when the room left after StartIndex is too small. For a 10-byte buffer,
// StartIndex 4 and 8 encoded bytes, 6 < 8, so the length becomes 12.
if( ((Buffer[0] != null) ? Buffer[0].length : 0) - StartIndex < result )
{
  byte[][] bufferRef = { Buffer[0] };
  SBUtils.setLength( bufferRef, StartIndex + result);
  Buffer[0] = bufferRef[0];
}
SBUtils.sbMove( Encoded, 0, Buffer[0], StartIndex, result);
byte[][] encodedRef = { Encoded };
SBUtils.releaseArray( encodedRef );
return result;
}

/**
 * Same as the compact buffer form but uses indented text from the indenting write.
 */
public static final int write(TElJsonEntity Entity, char IndentChar,
 int CharsPerIndentLevel, byte[][] Buffer,
 int StartIndex) throws EElJsonError
{
int  result = 0;
byte[] Encoded;

Encoded = SBStrUtils.strToUTF8(write(Entity, IndentChar, CharsPerIndentLevel));
if( Encoded != null )
{
  result = Encoded.length;
}
else
{
  result = 0;
}
if( ((Buffer[0] != null) ? Buffer[0].length : 0) - StartIndex < result )
{
  byte[][] bufferRef = { Buffer[0] };
  SBUtils.setLength( bufferRef, StartIndex + result);
  Buffer[0] = bufferRef[0];
}
SBUtils.sbMove( Encoded, 0, Buffer[0], StartIndex, result);
byte[][] encodedRef = { Encoded };
SBUtils.releaseArray( encodedRef );
return result;
}

/**
 * Writes the whole UTF-8 encoding of the compact text to Stream and returns the number of bytes
 * written.
 */
public static final int write(TElJsonEntity Entity,
 TElStream Stream) throws EElJsonError
{
int  result = 0;
byte[] Encoded;

Encoded = SBStrUtils.strToUTF8(write(Entity));
if( Encoded != null )
{
  result = Encoded.length;
}
else
{
  result = 0;
}
Stream.write( Encoded, 0, result);
byte[][] encodedRef = { Encoded };
SBUtils.releaseArray( encodedRef );
return result;
}

/**
 * Stream variant of the indented output; the returned count is the UTF-8 byte length.
 */
public static final int write(TElJsonEntity Entity, char IndentChar,
 int CharsPerIndentLevel,
 TElStream Stream) throws EElJsonError
{
int  result = 0;
byte[] Encoded;

Encoded = SBStrUtils.strToUTF8(write(Entity, IndentChar, CharsPerIndentLevel));
if( Encoded != null )
{
  result = Encoded.length;
}
else
{
  result = 0;
}
Stream.write( Encoded, 0, result);
byte[][] encodedRef = { Encoded };
SBUtils.releaseArray( encodedRef );
return result;
}

static final boolean isEndChar(char C)
{ 

    // True for a comma, ']', '}' or whitespace, the characters that may directly follow a bare
    // value.
    return ((((C == ((char)44)) || (C == ((char)93))) || (C == ((char)125))) || isWhitespace(C));
}

private static final void finalizeUnit()
{
}
}
