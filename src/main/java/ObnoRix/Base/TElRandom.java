/*
 * Produces pseudo-random bytes with the RC4 stream cipher, whose whole state is a 256-entry byte
 * permutation plus two indices. Either constructor calls randomize, which rebuilds the permutation
 * from the identity using a key stretched from a seed. seed later stirs extra key material into
 * the current state without resetting it. Every generate overload advances the same shared state,
 * so each output depends on all earlier calls made on the instance.
 */
package ObnoRix.Base;

import java.security.SecureRandom;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
*
* This class implements an RC4-based pseudo-random generator.
*
*/
public class TElRandom extends TObject
{
	int outputIndex;
	int permutationIndex;
	byte[] permutation = new byte[256];
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElRandom()
	{
		// The 64 bytes from SecureRandom fill the 256-byte key exactly under the four-to-one
		// stretching in randomize.
		this.randomize(initialSeed());
	}
	
	private static byte[] initialSeed()
	{
		byte[] seed = new byte[64];
		new SecureRandom().nextBytes(seed);
		return seed;
	}
	
	public TElRandom(long timeSeed)
	{
		// The long becomes 8 little-endian bytes, which randomize repeats eight times to fill its
		// key.
		this.randomize(SBUtils.getByteArrayFromInt64LE(timeSeed));
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	public final void randomize(byte[] seed)
	{
		byte[] keyBuffer = new byte[256];
		for (int i = 0; i < 256; i++)
		{
			this.permutation[i] = (byte)(i);
		}
		short seedPtr = 0;
		short shift = 0;
		// Each seed byte yields four key bytes, shifted right by 0 to 3 bits; for example 0xB4
		// gives 180, 90, 45 and 22. The seed position wraps to the start when it runs out.
		for (int i = 0; i < 256; i++)
		{
			keyBuffer[i] = (byte)(((seed[seedPtr] & 0xff) >>> shift));
			shift++;
			if (shift > 3)
			{
				seedPtr++;
				shift = 0;
			}
			if ((seed != null ? seed.length : 0) <= seedPtr)
			{
				seedPtr = 0;
			}
		}
		this.permutationIndex = 0;
		// RC4 key schedule: j = (j + key[i] + S[i]) mod 256, then S[i] and S[j] swap, so the array
		// stays a permutation of 0..255.
		for (int i = 0; i < 256; i++)
		{
			this.permutationIndex = (((keyBuffer[i] & 0xff) + (this.permutation[i] & 0xff)) + this.permutationIndex) % 256;
			short temp = (short)(this.permutation[i] & 0xff);
			this.permutation[i] = (byte)(this.permutation[this.permutationIndex] & 0xff);
			this.permutation[this.permutationIndex] = (byte)(temp);
		}
		this.permutationIndex = 0;
		this.outputIndex = 0;
	}
	
	public final void generate(byte[] buffer, int numBytes)
	{
		// Writes from index 0, so buffer must hold at least numBytes bytes; a count of zero or
		// less writes nothing and leaves the state unchanged.
		int bufferPtr = 0;
		while (numBytes > 0)
		{
			this.outputIndex = ((this.outputIndex & 0xffff) + 1) % 256;
			this.permutationIndex = ((this.permutation[this.outputIndex] & 0xff) + (this.permutationIndex & 0xffff)) & 0xff;
			short temp = (short)(this.permutation[this.outputIndex] & 0xff);
			this.permutation[this.outputIndex] = (byte)(this.permutation[this.permutationIndex] & 0xff);
			this.permutation[this.permutationIndex] = (byte)(temp);
			// Outputs S[(S[i] + S[j]) mod 256], read after the swap.
			buffer[bufferPtr] = (byte)(this.permutation[((this.permutation[this.permutationIndex] & 0xff) + (this.permutation[this.outputIndex] & 0xff)) & 0xff] & 0xff);
			bufferPtr++;
			numBytes--;
		}
	}
	
	public final void generate(byte[] buffer, int offset, int numBytes)
	{
		// Generates into a scratch array and copies it to buffer at offset, consuming the same
		// keystream as the two-argument form.
		byte[] tmpBuf = new byte[0];
		byte[][] tmpBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpBufRef, 0);
		tmpBufRef[0] = tmpBuf;
		SBUtils.setLength(tmpBufRef, numBytes);
		tmpBuf = tmpBufRef[0];
		this.generate(tmpBuf, numBytes);
		SBUtils.sbMove(tmpBuf, 0, buffer, offset, numBytes);
		byte[][] releaseRef = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseRef, 0);
		releaseRef[0] = tmpBuf;
		SBUtils.releaseArray(releaseRef);
		tmpBuf = releaseRef[0];
	}
	
	public final byte[] generate(int numBytes)
	{
		byte[] result = new byte[0];
		byte[][] resultRef = new byte[1][];
		system.fpc_initialize_array_dynarr(resultRef, 0);
		resultRef[0] = result;
		SBUtils.setLength(resultRef, numBytes);
		result = resultRef[0];
		this.generate(result, numBytes);
		return result;
	}
	
	public final void seed(byte[] buffer)
	{
		byte[] keyBuffer = new byte[256];
		// A null or empty buffer changes nothing. Otherwise the permutation is not reset first, so
		// the new key is mixed into the current state rather than replacing it.
		if ((buffer != null ? buffer.length : 0) != 0)
		{
			short seedPtr = 0;
			short shift = 0;
			for (int i = 0; i < 256; i++)
			{
				keyBuffer[i] = (byte)(((buffer[seedPtr] & 0xff) >>> shift));
				shift++;
				if (shift > 3)
				{
					seedPtr++;
					shift = 0;
				}
				if ((buffer != null ? buffer.length : 0) <= seedPtr)
				{
					seedPtr = 0;
				}
			}
			this.permutationIndex = 0;
			for (int i = 0; i < 256; i++)
			{
				this.permutationIndex = (((keyBuffer[i] & 0xff) + (this.permutation[i] & 0xff)) + this.permutationIndex) % 256;
				short temp = (short)(this.permutation[i] & 0xff);
				this.permutation[i] = (byte)(this.permutation[this.permutationIndex] & 0xff);
				this.permutation[this.permutationIndex] = (byte)(temp);
			}
			this.permutationIndex = 0;
			this.outputIndex = 0;
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
