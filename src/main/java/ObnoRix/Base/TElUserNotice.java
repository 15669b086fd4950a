/*
 * Holds a user notice made of an organization name, a list of integer notice numbers and an
 * explicit text. The numbers array is sized with setNoticeNumbersCount before single entries are
 * read or written by index. Both index accessors reject an index at or past the current length
 * with EElCertificateError. Destroy passes each field to an SBUtils release helper through a
 * one-element array holder and stores back whatever the helper leaves in it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElUserNotice extends TObject
{
    protected String FOrganization; // : UnicodeString;
    protected int[] FNoticeNumbers; // : array of integer;
    protected String FExplicitText; // : UnicodeString;

    @Override
    public void Destroy()
    {
        // The field is wrapped in a one-element array so the helper can replace the reference; the
        // value left in the holder is then copied back into the field.
        String[] FOrganization_ = new String[1];
        system.fpc_initialize_array_unicodestring(FOrganization_, 0);
        FOrganization_[0] = FOrganization;
        SBUtils.releaseString(FOrganization_);
        FOrganization = FOrganization_[0];

        int[][] FNoticeNumbers_ = new int[1][];
        system.fpc_initialize_array_dynarr(FNoticeNumbers_, 0);
        FNoticeNumbers_[0] = FNoticeNumbers;
        SBUtils.releaseArray(FNoticeNumbers_);
        FNoticeNumbers = FNoticeNumbers_[0];

        String[] FExplicitText_ = new String[1];
        system.fpc_initialize_array_unicodestring(FExplicitText_, 0);
        FExplicitText_[0] = FExplicitText;
        SBUtils.releaseString(FExplicitText_);
        FExplicitText = FExplicitText_[0];
        super.Destroy();
    }

    public final int getNoticeNumber(int Index)
    {
        try {
            // Only the upper bound is checked; a negative index is left to the Java array access.
            // With three numbers, index 2 returns the last one and index 3 throws. A null array
            // counts as length 0, so any non-negative index throws.
            if ((FNoticeNumbers != null ? FNoticeNumbers.length : 0) <= Index)
              throw new EElCertificateError("List index out of bounds");
            else
              return FNoticeNumbers[Index];
        } catch (Throwable e) {
            // Catching Throwable and passing it through rethrow lets the checked
            // EElCertificateError escape without this method declaring it.
            throw rethrow(e);
        }
    }

    public final void setNoticeNumber(int Index, int Value)  throws EElCertificateError
    {
        // This is the same bound rule as getNoticeNumber, but here the exception is declared and
        // thrown directly.
        if ((FNoticeNumbers != null ? FNoticeNumbers.length : 0) <= Index)
            throw new EElCertificateError("List index out of bounds");
        else
          FNoticeNumbers[Index] = Value;
    }

    public final int getNoticeNumbersCount()
    {
        return FNoticeNumbers != null ? FNoticeNumbers.length : 0;
    }

    public final void setNoticeNumbersCount(int Value)
    {
        int[][] FNoticeNumbers_ = new int[1][];
        system.fpc_initialize_array_dynarr(FNoticeNumbers_, 0);
        FNoticeNumbers_[0] = FNoticeNumbers;
        // The new length comes from SBUtils.setLength acting on the holder, and the field then
        // takes whatever array the helper left there.
        SBUtils.setLength(FNoticeNumbers_, Value);
        FNoticeNumbers = FNoticeNumbers_[0];
    }

    static {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper()
    {
            ;
    }


      public String getExplicitText() {return FExplicitText;}

      public String getOrganization() {return FOrganization;}

      public void setExplicitText(String value) {FExplicitText = value;}

      public void setOrganization(String value) {FOrganization = value; }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }


}
