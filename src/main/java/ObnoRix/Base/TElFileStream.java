/*
 * A stream over a RandomAccessFile: reads, writes, seeks and length changes go straight to the
 * file at its current pointer. Each operation first checks FFile, which only the protected
 * no-argument constructor leaves null. Any exception, checked or not, is rethrown without being
 * declared. close releases a held lock and closes the file just once, guarded by FClosed, and
 * Destroy does nothing but close.
 */
package ObnoRix.Base;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.freepascal.rtl.system;

public class TElFileStream extends TElStream
{	
	
	protected boolean FClosed;
	protected RandomAccessFile FFile;
	protected FileLock FLock;
	protected String FFileName;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElFileStream(String Name, String Mode, boolean Shared) throws FileNotFoundException
	{
		FFile=new RandomAccessFile(Name, Mode);
		FLock = null;
		FFileName = Name;
	}
	
	public TElFileStream(String Name, short s) throws IOException
	{
		String SMode;
		int Mode = s & 0xFFFF;
		Mode &= 0xFFFF;
		// Example: flags 0 open with "r"; flags 4 or 8 open with "rw" and keep the contents; flag
		// 1 opens with "rw" and also truncates the file to zero length.
		if (((Mode & 1) == 0) && ((Mode & 4) == 0) && ((Mode & 8) == 0))
		{
			SMode = "r";
		}
		else
		{
			SMode = "rw";
		}

		FFile=new RandomAccessFile(Name, SMode);
		FLock = null;
		FFileName = Name;
		// truncate on create
		if ((Mode & 1) != 0)
		{
			FFile.setLength(0L);
		}
	}
	
	@Override
	public void Destroy()
	{
		this.close();
	}
	
	public final void close()
	{
		try
		{
			// After the first successful close, further calls do nothing.
			if (!FClosed)
			{
				if (FLock != null && FLock.isValid())
				{
					FLock.release();
				}
				if (FFile != null)
				{
					FFile.close();
				}
				FClosed = true;
			}
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	public final String getFileName()
	{
		return FFileName;
	}
	
	@Override
	public long getLength()
	{
		try
		{
			if (FFile == null)
			{
				throw new Exception("TElFileStream is not initialized");
			}
			return (long)FFile.length();
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	@Override
	public void setLength(long NewSize) throws IOException
	{
		try
		{
			if (FFile == null)
			{
				throw new Exception("TElFileStream is not initialized");
			}
			FFile.setLength(NewSize);
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	@Override
	public int read(byte[] Buffer, int Offset, int Count)
	{
		int result;
		byte[] Tmp;
		int i;
		
		Tmp = new byte[0];
		try
		{
			if (FFile == null)
			{
				throw new Exception("TElFileStream is not initialized");
			}
			// Data goes through a temporary array of Count bytes and is then copied into Buffer
			// starting at Offset.
			Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Count], false, true);
			try
			{
				result = (int)FFile.read(Tmp, 0, Count);
				
			}
			catch (Throwable e)
			{
				throw e;
			}
			// End of file, reported as -1, is returned as 0. Example: Count 10, Offset 4 and 3
			// bytes left copy into Buffer[4..6] and return 3.
			if (result <= 0)
			{
				result = 0;
			}
			else
			{
				for (i = 0; i <= result - 1; i++)
				{
					Buffer[i + Offset] = (byte)(Tmp[i] & 0xFF);
				}
			}
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
		
		return result;
	}
	
	@Override
	public void write(byte[] Buffer, int Offset, int Count)
	{
		byte[] Tmp;
		int i;

		Tmp = new byte[0];
		try
		{
			if (FFile == null)
			{
				throw new Exception("TElFileStream is not initialized");
			}
			Tmp = (byte[])system.fpc_setlength_dynarr_generic(Tmp, new byte[Count], false, true);
			try
			{
				// Copies Buffer[Offset..Offset+Count-1] into the temporary array, then writes all
				// Count bytes in one call.
				for (i = 0; i <= Count - 1; i++)
				{
					Tmp[i] = (byte)(Buffer[i + Offset] & 0xFF & 0xFF);
				}
				FFile.write(Tmp, 0, Count);				
			}
			catch (Throwable e)
			{
				throw e;
			}
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	@Override
	public long seek(long Offset, TSBSeekOrigin Origin)
	{
		long result;
		
		try
		{
			if (FFile == null)
			{
				throw new Exception("TElFileStream is not initialized");
			}
			// Ordinal 0 seeks from the start, 1 from the current pointer and 2 from the file end;
			// any other origin leaves the pointer where it is. Example: a 100-byte file with
			// Offset -10 and ordinal 2 ends at 90, which is returned.
			switch (Origin.fpcOrdinal())
			{
				case 0:
				{
					FFile.seek(Offset);
					break;
				}
				case 1:
				{
					FFile.seek(FFile.getFilePointer() + Offset);
					break;
				}
				case 2:
				{
					FFile.seek(FFile.length() + Offset);
					break;
				}
				default:
				{
					break;
				}
			}
			result = FFile.getFilePointer();
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
		
		return result;
	}
	
	protected TElFileStream()
	{
		FFile = null;
		FLock = null;
		FFileName = "";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The RuntimeException return type lets callers write throw rethrow(ex), and the inferred
		// unchecked T lets checked exceptions such as IOException escape undeclared.
		throw (T) thrown;
	}
	
}
