/*
 * Models an ASN.1 optional validity: an optional NotBefore and NotAfter time, where the date built
 * from OA date 0 means absent. saveToTag writes a SEQUENCE holding each present time as implicit
 * [0] or [1] content, using GeneralizedTime from the year 2050 on and UTCTime before it, and fails
 * if neither time is set. loadFromTag accepts one or two [0]/[1] fields and decodes each through
 * readTime.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOptionalValidity extends TObject
{
  public TElOptionalValidity()
  {
    super();
    // Both dates start at the OA-date-0 value, which saveToTag treats as unset.
    FNotBefore = SBUtils.dateTimeFromOADate(0);
    FNotAfter = SBUtils.dateTimeFromOADate(0);
  }

  Date FNotBefore;

  Date FNotAfter;

  public final Date getNotBefore()
  {
    return FNotBefore;
  }

  public final void setNotBefore(Date Value)
  {
    FNotBefore = Value;
  }

  public final Date getNotAfter()
  {
    return FNotAfter;
  }

  public final void setNotAfter(Date Value)
  {
    FNotAfter = Value;
  }

  /**
   * Accepts UTCTime (0x17) or GeneralizedTime (0x18) content, also under the implicit context tags
   * [0] (0x80) or [1] (0x81). Any other tag raises EElCertificateRequestError.
   */
  final Date readTime(TElASN1CustomTag Tag) throws EElCertificateRequestError
  {
    Date result;

    boolean Implicit = Tag.checkType((byte) 0x80, false) || Tag.checkType((byte) 0x81, false);
    // under an implicit tag, UTCTime is told apart by its 13-character DER form
    if (!Tag.checkType((byte) 0x17, false) && !(Implicit && SBUtils.stringOfBytes(((TElASN1SimpleTag) Tag).getContent()).length() == 13))
    {
      // Reached for GeneralizedTime or for implicit content that is not 13 characters long; a
      // non-implicit tag that is neither type is rejected. Example: implicit content 15 characters
      // long is parsed as GeneralizedTime. The content cast assumes Tag is a TElASN1SimpleTag.
      if (!Tag.checkType((byte) 0x18, false) && !Implicit)
      {
        throw new EElCertificateRequestError("Control attribute values is corrupted");
      }
      else
      {
        // generalized time
        result = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) Tag).getContent()));
      }
    }
    else
    {
      // Utc time
      result = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) Tag).getContent()), false);
    }
    return result;
  }

  
  /**
   * Buf holds a whole DER encoding of tag, length and content, and the result keeps its length
   * bytes and content; for example, an encoding starting with 0x17 comes back starting with 0x80.
   */
  public static final byte[] fixTagId(OptionalValiditySaveToTagNestedVars parentVars, byte __tagId, byte[] 
      Buf)
  {

      short TagId = (short) (__tagId & 0xFF & 0xFF);
    
    byte [] result = new byte[0];
    byte[][] __result = new byte[1][];
    system.fpc_initialize_array_dynarr(__result, 0);
    __result[0] = result;
    SBUtils.setLength(__result, (int) (Buf != null ?  Buf.length : 0));
    result = __result[0];

    // the encoded value's own tag byte is replaced with the context-specific one
    result[0] = (byte) TagId;
    // Copies Buf.length - 1 bytes from offset 1, so the result is exactly as long as Buf.
    SBUtils.sbMove(Buf, 1, result, 1,  (Buf != null ?  Buf.length : 0) - 1);
    return result;
  }

  protected final void saveToTag(TElASN1ConstrainedTag Tag)
  {
    try
    {
      OptionalValiditySaveToTagNestedVars nestedVars = new OptionalValiditySaveToTagNestedVars();

      // 0x30 is the universal SEQUENCE tag.
      Tag.setTagId((byte) 0x30);
      boolean Written = false;
      TElASN1SimpleTag STag;

      {
        if (!FNotBefore.equals(SBUtils.dateTimeFromOADate((double) 0)))
        {
          STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
          // Header writing is off because the content produced by fixTagId is already a complete
          // encoding, tag and length included.
          STag.setWriteHeader(false);
          // Date.getYear counts from 1900; UTCTime's two-digit year only reaches 2049, so a 2049
          // date takes the UTCTime branch and a 2050 date the GeneralizedTime one.
          if (FNotBefore.getYear() + 1900 >= 2050)
          {
            STag.setContent(fixTagId(nestedVars, (byte) 0x80, SBASN1.writeGeneralizedTime(FNotBefore)));
          }
          else
          {
            STag.setContent(fixTagId(nestedVars, (byte) 0x80, SBASN1.writeUTCTime(SBUtils.dateTimeToUTCTime(FNotBefore, false))));
          }

          Written = true;
        }
      }

      {
        // NotAfter is added after NotBefore, so [1] always follows [0] in the output.
        if (!FNotAfter.equals(SBUtils.dateTimeFromOADate((double) 0)))
        {
          STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
          STag.setWriteHeader(false);
          if (FNotAfter.getYear() + 1900 >= 2050)
          {
            STag.setContent(fixTagId(nestedVars, (byte) 0x81, SBASN1.writeGeneralizedTime(FNotAfter)));            
          }
          else
          {
            STag.setContent(fixTagId(nestedVars, (byte) 0x81, SBASN1.writeUTCTime(SBUtils.dateTimeToUTCTime(FNotAfter, false))));
          }
          Written = true;
        }
      }

      // Reached only when both dates are unset; by then Tag has id 0x30 but no fields.
      if (!Written)
      {
        throw new EElCertificateRequestError("At least one of NotBefore and NotAfter values must be present");
      }

      
    }
    catch (Throwable e)
    {
      // Any throwable, checked or not, is rethrown unchanged through sneakyThrow, so
      // EElCertificateRequestError leaves the method even though it is not declared.
      throw sneakyThrow(e);
    }
  }

  protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
  {
    TElASN1CustomTag TTag;
    int Counter;

    // Zero fields or more than two are rejected before any field is read.
    if ((Tag.getCount() < 1) || (Tag.getCount() > 2))
    {
      throw new EElCertificateRequestError("Control attribute values is corrupted");
    }

    {
      Counter = 0;
      // Field order is not checked, a repeated [0] or [1] overwrites the earlier value, and a date
      // with no field keeps the value it had.
      while (  Counter < Tag.getCount() )
      {
        TTag = Tag.getField(Counter);
        if (!TTag.checkType((byte) 0x80, false))
        {
          if (!TTag.checkType((byte) 0x81, false))
          {
            throw new EElCertificateRequestError("Control attribute values is corrupted");
          }
          else
          {
            FNotAfter = readTime(TTag);
          }
        }
        else
        {
          FNotBefore = readTime(TTag);
        }
        Counter++;
      }
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is erased at runtime, so the original throwable is thrown as it is; the
    // RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
