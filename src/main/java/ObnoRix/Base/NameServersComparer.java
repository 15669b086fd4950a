/*
 * Compares two strings by the text after their first '=' character, treating that text as empty
 * when the index check fails. Only whether that text has ':' past its first position decides the
 * order, so entries of the same kind compare equal and a stable sort keeps their original order.
 */
package ObnoRix.Base;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class NameServersComparer extends TObject implements Comparator
{

    static {
        fpc_init_typed_consts_helper();
    }

    public NameServersComparer() {
        super();
    }

    // Orders entries so that IPv6 name servers come before IPv4 ones
    public final int compare(final Object X, final Object Y) 
    {
        int result = 0;
        // A non-String argument throws ClassCastException here.
        String S1 = (String) X;
        int I = SBStrUtils.stringIndexOf(S1, (char) 61);
        if (I >= 1) {
            S1 = SBStrUtils.stringSubstring(S1, I + 1);
        }
        else {
            S1 = SBStrUtils.EmptyString;
        }
        String S2 = (String) Y;
        I = SBStrUtils.stringIndexOf(S2, (char) 61);
        if (I >= 1) {
            S2 = SBStrUtils.stringSubstring(S2, I + 1);
        }
        else {
            S2 = SBStrUtils.EmptyString;
        }
        // When both values are empty they compare equal; if only one is empty, it still goes
        // through the ':' test below.
        if ((S1 == null ? 0 : S1.length()) == 0 && (S2 == null ? 0 : S2.length()) == 0) {
            result = 0;
        }
        else {
            final boolean IPv6inS1 = SBStrUtils.stringIndexOf(S1, (char) 58) >= 1;
            final boolean IPv6inS2 = SBStrUtils.stringIndexOf(S2, (char) 58) >= 1;
            if (IPv6inS2 != IPv6inS1) {
                result = !IPv6inS1 ? 1 : (-1);
            }
            else {
                result = 0;
            }
        }
        String[] tempS1 = new String[] { S1 };
        SBUtils.releaseString(tempS1);
        String[] tempS2 = new String[] { S2 };
        SBUtils.releaseString(tempS2);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
