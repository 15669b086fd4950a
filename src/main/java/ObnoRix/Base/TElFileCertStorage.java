/*
 * Keeps X.509 certificates in an in-memory list that mirrors a PKCS#7 file named by FFileName. The
 * list is filled lazily: count, lookup, removal, validation and saving each call loadFromFile
 * first while FLoaded is false. FLoaded then stays true until reload or a file name change resets
 * it. Changes to the list and indexed reads take FSharedResource for writing or reading. Bits of
 * FSaveOptions decide when save writes the list back to the file.
 */
package ObnoRix.Base;

import java.io.RandomAccessFile;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElFileCertStorage extends TElCustomCertStorage
{
	String FFileName;
	TSBObjectList FCertificateList = new TSBObjectList();
	/**
	 * True once the list reflects the file, or once clear, createEmptyStorage or a failed load
	 * inside save has set it directly; while it is false, accessors load the file before
	 * answering.
	 */
	boolean FLoaded;
	/* property FAccessType default csatOnDemand */
	TSBFileCertStorageAccessType FAccessType; 
	
	/**
	 * Bit mask: 1 saves in Destroy, 2 saves the old file in setFileName, and 4 saves after add,
	 * remove and clear.
	 */
	short FSaveOptions;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// save on close
		if ((short)(FSaveOptions & 1) == 1)
		{
			// Saving happens before the list is emptied, so the file receives the certificates
			// still held.
			this.save();
		}
		FSharedResource.waitToWrite();
		try
		{
			// Each certificate is taken out of the list and freed on its own, which leaves an
			// empty list to free afterward.
			while (FCertificateList.getCount() > 0)
			{
				TElX509Certificate C = (TElX509Certificate)(FCertificateList.extract((TObject)FCertificateList.getItem(0)));
				SBUtils.freeAndNil(new Object[]{C});
			}
			Object[] ListRef = {FCertificateList};
			SBUtils.freeAndNil(ListRef);
			FCertificateList = (TSBObjectList)ListRef[0];
		}
		finally
		{
			FSharedResource.done();
		}
		super.Destroy();
	}
	
	@Override
	public void add(TElX509Certificate X509Certificate, boolean CopyPrivateKey)
	{
		if (X509Certificate != null)
		{
			SBUtils.checkLicenseKey();
			FRebuildChains = true;
			TElX509Certificate NewX509;
			
			// The list stores a clone rather than the caller's object, and the clone gets this
			// storage's crypto provider manager when one is set.
			NewX509 = new TElX509Certificate(null);
			X509Certificate.clone(NewX509, true);
			if (FCryptoProviderManager != null)
			{
				NewX509.setCryptoProviderManager(FCryptoProviderManager);
			}
			FSharedResource.waitToWrite();
			try
			{
				FCertificateList.add_2(NewX509);
			}
			finally
			{
				FSharedResource.done();
			}
			// save on change
			if ((short)(FSaveOptions & 4) == 4)
			{
				this.save();
			}
		}
	}
	
	@Override
	public int getCount()
	{
		if (!FLoaded)
		{
			this.loadFromFile();
		}
		return FCertificateList.getCount();
	}
	
	@Override
	public TElX509Certificate getCertificate(int Index)
	{
		if (!FLoaded)
		{
			this.loadFromFile();
		}
		FSharedResource.waitToRead();
		try
		{
			// An index at or past the end yields null instead of an exception.
			if (FCertificateList.getCount() <= Index)
			{
				return null;
			}
			else
			{
				return (TElX509Certificate)(FCertificateList.getItem(Index));
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	@Override
	public void remove(int Index)
	{
		if (!FLoaded)
		{
			this.loadFromFile();
		}
		FSharedResource.waitToRead();
		// Invalid indices return early under the read lock alone. The write lock is taken only
		// after that lock is released, so the check is repeated below, because the list can change
		// between releasing one lock and taking the other.
		if (FCertificateList.getCount() <= Index || (Index < 0))
		{
			FSharedResource.done();
			return;
		}
		else
		{
			FSharedResource.done();
		}
		FSharedResource.waitToWrite();
		try
		{
			if (FCertificateList.getCount() <= Index || (Index < 0))
			{
				return;
			}
			TElX509Certificate c;
			c = (TElX509Certificate)(FCertificateList.getItem(Index));
			FCertificateList.removeAt(Index);
			// Chains are marked for rebuilding only when a certificate was actually removed.
			FRebuildChains = true;
		}
		finally
		{
			FSharedResource.done();
		}
		if ((short)(FSaveOptions & 4) == 4)
		{
			this.save();
		}
	}
	
	protected final void loadFromFile()
	{
		RandomAccessFile InFile = null;
		int Size;
		byte[] Buffer;
		
		Buffer = new byte[0];
		try
		{
			// An empty or null file name loads nothing and leaves FLoaded false, so every later
			// accessor tries again.
			if ((FFileName == null ? 0 : FFileName.length()) != 0)
			{
				if (!FLoaded)
				{
					try
					{
						InFile = new RandomAccessFile(FFileName, "r");
						// The file length is cast to int, and the whole file is read into one
						// buffer that is then parsed as PKCS#7.
						Size = (int)(InFile.length());
						byte[][] BufferRef = new byte[1][];
						system.fpc_initialize_array_dynarr(BufferRef, 0);
						BufferRef[0] = Buffer;
						SBUtils.setLength(BufferRef, Size, false);
						Buffer = BufferRef[0];
						InFile.read(Buffer, 0, Size);
						this.loadFromBufferPKCS7(SBUtils.jByteArrayToByteArray(Buffer));
					}
					finally
					{
						if (InFile != null)
						{
							InFile.close();
						}
					}
				}
				// Also reached when the list was already loaded, so a repeated call leaves the
				// flag unchanged.
				FLoaded = true;
			}
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	@Override
	public TElCertificateValidityInfo validate(TElX509Certificate Certificate, boolean CheckCACertDates, Date ValidityMoment)
	{
		TElCertificateValidityInfo result = new TElCertificateValidityInfo();
		SBUtils.checkLicenseKey();
		// Invalid with reason 1 is the answer whenever no file could be loaded, for example when
		// the file name is empty.
		result.Validity = TSBCertificateValidity.cvInvalid;
		result.Reason = 1;
		if (!FLoaded)
		{
			this.loadFromFile();
		}
		if (FLoaded)
		{
			// The base class result is copied over the preset record.
			super.validate(Certificate, CheckCACertDates, ValidityMoment).fpcDeepCopy(result);
		}
		return result;
	}
	
	public static boolean isReadOnly(Class<?> clazz)
	{
		return TElCustomCertStorage.isReadOnly(clazz);
	}
	
	public static boolean isReadOnly__fpcvirtualclassmethod__(Class<?> clazz)
	{
		return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(clazz);
	}
	
	public TElFileCertStorage()
	{
		this(null);
	}
	
	public TElFileCertStorage(TObject Owner)
	{
		super(Owner);
		FLoaded = false;
		FAccessType = TSBFileCertStorageAccessType.csatOnDemand;
		FSaveOptions = 0;
	}
	
	public final void saveToFile(String FileName)
	{
		TSBInteger Sz = new TSBInteger();
		byte[] Buffer;
		
		Buffer = new byte[0];
		try
		{
			if ((FileName == null ? 0 : FileName.length()) != 0)
			{
				// first call only determines the required size
				TSBInteger.assign(0).fpcDeepCopy(Sz);
				byte[][] BufferRef = new byte[1][];
				system.fpc_initialize_array_dynarr(BufferRef, 0);
				BufferRef[0] = Buffer;
				// Example: with Sz at 0 the buffer is empty, the first call reports the needed
				// length in Sz, the buffer grows to that length, and the second call fills it.
				SBUtils.setLength(BufferRef, TSBInteger.assign(Sz));
				Buffer = BufferRef[0];
				this.saveToBufferPKCS7(Buffer, Sz);
				byte[][] SizedRef = new byte[1][];
				system.fpc_initialize_array_dynarr(SizedRef, 0);
				SizedRef[0] = Buffer;
				SBUtils.setLength(SizedRef, TSBInteger.assign(Sz));
				Buffer = SizedRef[0];
				// Only a successful second encoding is written; otherwise the file is left as it
				// was.
				if (this.saveToBufferPKCS7(Buffer, Sz))
				{
					RandomAccessFile F = null;
					try
					{
						byte[][] FinalRef = new byte[1][];
						system.fpc_initialize_array_dynarr(FinalRef, 0);
						FinalRef[0] = Buffer;
						// The buffer is cut to Sz again in case the second call reports fewer
						// bytes than the first.
						SBUtils.setLength(FinalRef, TSBInteger.assign(Sz));
						Buffer = FinalRef[0];
						F = new RandomAccessFile(FileName, "rw");
						// Truncating first keeps a shorter new encoding from leaving old bytes at
						// the end of the file.
						F.setLength(0L);
						F.write(SBUtils.byteArrayToJByteArray(Buffer));
					}
					finally
					{
						if (F != null)
						{
							F.close();
						}
					}
				}
			}
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}
	
	public String getFileName()
	{
		return FFileName;
	}
	
	public final void setFileName(String FileName) throws EElCertStorageError
	{
		// Setting the same name again does nothing, so no save, clear or reload takes place.
		if (SBUtils.compareStr(FileName, FFileName) != 0)
		{
			// save the previous file before switching
			if ((short)(FSaveOptions & 2) == 2 && (FFileName == null ? 0 : FFileName.length()) > 0)
			{
				this.save();
			}
			// The list is emptied before the new name is taken, and FLoaded is reset so that the
			// new file is read on the next access.
			this.internalClear();
			FFileName = FileName;
			FLoaded = false;
			// A missing file is created holding an empty certificate set; if it cannot be written,
			// EElCertStorageError is raised.
			if (!SBUtils.fileExists(FileName))
			{
				this.createEmptyStorage();
			}
			if (FAccessType.fpcOrdinal() == 0)
			{
				this.reload();
			}
		}
	}
	
	public final void reload()
	{
		SBUtils.checkLicenseKey();
		// Only an already loaded list is cleared; the file is then read anew.
		if (FLoaded)
		{
			this.internalClear();
			FLoaded = false;
		}
		this.loadFromFile();
	}
	
	public final void save()
	{
		try
		{
			if (!FLoaded)
			{
				this.loadFromFile();
			}
		}
		catch (Throwable e)
		{
			// If loading fails, FLoaded is forced to true so the current in-memory list is still
			// written, replacing the file's contents.
			FLoaded = true;			
		}
		if (FLoaded)
		{
			this.saveToFile(FFileName);
		}
	}
	
	public TSBFileCertStorageAccessType getAccessType()
	{
		TSBFileCertStorageAccessType result = TSBFileCertStorageAccessType.csatImmediate;
		result = FAccessType;
		return result;
	}
	
	public final void setAccessType(TSBFileCertStorageAccessType Value)
	{
		if (Value.fpcOrdinal() != FAccessType.fpcOrdinal())
		{
			FAccessType = Value;
			// Switching to ordinal 0 loads the file right away if it was not loaded yet.
			if (Value.fpcOrdinal() == 0)
			{
				if (!FLoaded)
				{
					this.loadFromFile();
				}
			}
		}
	}
	
	public short getSaveOptions()
	{
		return FSaveOptions;
	}
	
	public void setSaveOptions(short value)
	{
		FSaveOptions = value;
	}
	
	protected final void internalClear()
	{
		FSharedResource.waitToWrite();
		try
		{
			while (FCertificateList.getCount() > 0)
			{
				FCertificateList.extract((TObject)FCertificateList.getItem(0));
			}
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	@Override
	public void clear()
	{
		this.internalClear();
		// Marking the list as loaded stops a later access from refilling it from the file, and
		// lets save write the empty list.
		FLoaded = true;
		if ((short)(FSaveOptions & 4) == 4)
		{
			this.save();
		}
	}
	
	protected final void createEmptyStorage() throws EElCertStorageError
	{
		this.internalClear();
		try
		{
			// FLoaded must be true before saving, so that the empty list counts as the storage
			// contents and save does not try to load first.
			FLoaded = true;
			this.saveToFile(FFileName);
		}
		catch (Throwable e)
		{
			throw new EElCertStorageError("Unable to mount file storage");
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Declared to return RuntimeException so callers can write throw rethrow(ex) and the
		// compiler sees that path end; T is inferred as an unchecked type, so checked exceptions
		// pass without a throws clause.
		throw (T) thrown;
	}
	
}
