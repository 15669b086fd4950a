/*
 * Maps integer algorithm identifiers to hash values using two parallel arrays kept in step, so
 * index i of one matches index i of the other. setHash either overwrites the value for a known
 * algorithm or appends a new pair. getHash searches linearly and returns an empty array when the
 * algorithm is absent.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCMSContentHash extends TObject 
{
	int[] FHashAlgorithms;
	
	byte[][] FHashValues;
	
	public TElCMSContentHash()
	{
		// clear starts both arrays at zero length, which is what the search loops rely on.
		clear();
	}
	
	@Override
	public void Destroy()
	{
		FHashAlgorithms = new int[0];
		int i = (FHashValues != null ? FHashValues.length : 0) - 1;
		{
			int stop = i;
			int i1 = 0;
			if (stop >= i1)
			{
				i1--;
				do 
				{
					i1++;
					// Drops each inner hash value before the outer arrays are replaced.
					FHashValues[i1] = new byte[0];
				}
				while(stop > i1);
			}
		}
		FHashValues = new byte[0][];
		super.Destroy();
	}
	
	public final void clear()
	{
		int[][] hashAlgorithmsRef = new int[1][];
		system.fpc_initialize_array_dynarr(hashAlgorithmsRef, 0);
		hashAlgorithmsRef[0] = FHashAlgorithms;
		SBUtils.setLength(hashAlgorithmsRef, 0);
		FHashAlgorithms = hashAlgorithmsRef[0];
		byte[][][] hashValuesRef = new byte[1][][];
		system.fpc_initialize_array_dynarr(hashValuesRef, 0);
		hashValuesRef[0] = FHashValues;
		SBUtils.setLength(hashValuesRef, 0);
		FHashValues = hashValuesRef[0];
	}
	
	public final byte[] getHash(int Alg)
	{
		byte[] result;
		result = SBUtils.emptyArray();
		int i = (FHashAlgorithms != null ? FHashAlgorithms.length : 0) - 1;
		{
			int stop = i;
			int i1 = 0;
			if (stop >= i1)
			{
				i1--;
				do 
				{
					i1++;
					if (FHashAlgorithms[i1] == Alg)
					{
						result = FHashValues[i1];
						break;
					}
				}
				while(stop > i1);
			}
		}
		return result;
	}
	
	public final void setHash(int Alg, byte[] Value)
	{
		int i = (FHashAlgorithms != null ? FHashAlgorithms.length : 0) - 1;
		{
			int stop = i;
			int i1 = 0;
			if (stop >= i1)
			{
				i1--;
				do 
				{
					i1++;
					if (FHashAlgorithms[i1] == Alg)
					{
						// For a known algorithm only the value is replaced and both lengths stay
						// the same, so each algorithm appears at most once.
						FHashValues[i1] = SBUtils.cloneArray(Value);
						return;
					}
				}
				while(stop > i1);
			}
		}
		// For a new algorithm both arrays grow by one and the pair is written at the old length;
		// with two entries, for example, the new pair lands at index 2.
		int OldLen = (FHashAlgorithms != null ? FHashAlgorithms.length : 0);
		int[][] hashAlgorithmsRef = new int[1][];
		system.fpc_initialize_array_dynarr(hashAlgorithmsRef, 0);
		hashAlgorithmsRef[0] = FHashAlgorithms;
		SBUtils.setLength(hashAlgorithmsRef, OldLen + 1);
		FHashAlgorithms = hashAlgorithmsRef[0];
		byte[][][] hashValuesRef = new byte[1][][];
		system.fpc_initialize_array_dynarr(hashValuesRef, 0);
		hashValuesRef[0] = FHashValues;
		SBUtils.setLength(hashValuesRef, OldLen + 1);
		FHashValues = hashValuesRef[0];
		FHashAlgorithms[OldLen] = Alg;
		FHashValues[OldLen] = SBUtils.cloneArray(Value);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
}
