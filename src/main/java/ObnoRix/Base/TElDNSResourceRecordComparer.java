/*
 * Orders records by their FData bytes, compared as unsigned values from the first byte on. The
 * first differing byte decides, a buffer that is a prefix of the other sorts first, and null data
 * counts as empty.
 */
package ObnoRix.Base;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class TElDNSResourceRecordComparer extends TObject implements Comparator 
{

	static {
		fpc_init_typed_consts_helper();
	}

	public final int compare(Object Item1, Object Item2)
	{
		int result = 0;
		TElDNSResourceRecord R1;
		TElDNSResourceRecord R2;
		int I;
		int L1, L2;

		R1 = (TElDNSResourceRecord)Item1;
		R2 = (TElDNSResourceRecord)Item2;

		L1 = R1.getData() != null ? R1.getData().length : 0;
		L2 = R2.getData() != null ? R2.getData().length : 0;
		for (I = 0; I < L1 && I < L2; I++)
		{
			// Masking with 0xff matters: 0x80 must rank above 0x7F, though as a signed byte it is
			// -128.
			if ((R2.getData()[I] & 0xff) > (R1.getData()[I] & 0xff))
			{
				result = -1;
				return result;
			}				
			if ((R2.getData()[I] & 0xff) < (R1.getData()[I] & 0xff))
			{
				result = 1;
				return result;
			}				
		}

		if ((I == L1) && (I < L2))
			result = -1;
		else
			if ((I == L2) && (I < L1))
			result = 1;
		
		return result;
	}

	public TElDNSResourceRecordComparer() 
	{
		super();
	}

	public static void fpc_init_typed_consts_helper() {}
}
