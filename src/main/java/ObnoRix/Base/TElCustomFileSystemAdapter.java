/*
 * Provides the shared base for file-system adapters. Subclasses supply opening, closing, reading,
 * writing and directory listing, while this class checks preconditions, keeps paths under a base
 * path and tracks open handles. fileOpen calls doOpenFile and records each returned handle in
 * FOpenedFiles under FFileListLocker. fileClose drops a handle from that list before calling
 * doCloseFile, and Destroy closes whatever is left. Paths are split on one or two separator
 * characters chosen at construction, and joinPaths resolves "." and ".." so a relative path cannot
 * climb above the base path set through setBasePath.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElCustomFileSystemAdapter extends TObject 
{
	/**
	 * Primary separator used when building paths; the constructor sets it to backslash on Windows
	 * and to slash elsewhere.
	 */
	protected char FPathSeparator;

	/**
	 * Optional second separator that is accepted when splitting and testing paths; (char)0 means
	 * there is none, and joinPaths never writes it.
	 */
	protected char FPathSeparator2;

	protected boolean FCaseSensitive;

	protected String FBasePath;

	/**
	 * Handles from successful fileOpen calls, newest last; fileOpen and releaseHandle hold
	 * FFileListLocker for writing while they change it.
	 */
	protected ArrayList FOpenedFiles;

	protected TElSharedResource FFileListLocker;

	/**
	 * Set by the constructor from the os.name property; isAbsolutePath accepts drive-letter paths
	 * only when it is true.
	 */
	protected boolean FIsWindows = false;

	protected String FOpenFileFailureMessage;

	/**
	 * Must store the opened handle in tag_FileHandle.Handle; fileOpen treats a non-null Handle as
	 * success, whatever code this returns.
	 */
	protected abstract int doOpenFile(String tag_Path, int tag_OpenMode, TSBFileShareMode tag_ShareMode, TElVFSOutputFileHandle tag_FileHandle) ;
	protected abstract void doCloseFile(TObject tag_FileHandle) ;
	/**
	 * Fills tag_Files with entries under tag_ARealPath using the masks in tag_Mask_details; a
	 * false return makes enumDirectoryEntries report 103426.
	 */
	protected abstract boolean collectDirectoryEntries(String tag_ARealPath, String tag_APath, String tag_Mask_REGEX, TElStringList tag_Mask_details, boolean tag_Recursive, ArrayList tag_Files) ;
	public TElCustomFileSystemAdapter()
	{
		super();
		// Errors during detection are swallowed, so the separators can stay (char)0 if the
		// property cannot be read.
		try
		{
			FIsWindows = !(SBStrUtils.stringIndexOf(SBStrUtils.lowerCase(System.getProperty("os.name")), "win") < 1);
			if (!(FIsWindows))
			{
				setPathSeparator((char)47);
				setPathSeparator2((char)0);
			}
			else
			{
				setPathSeparator((char)92);
				setPathSeparator2((char)47);
			}
		}
		catch (Throwable ignore)
		{
		}
		FBasePath = "";
		FOpenedFiles = new ArrayList();
		FFileListLocker = new TElSharedResource();
	}

	@Override
	public void Destroy()
	{
		Object[] var_ = new Object[1];
		// Closes the newest handle first; each handle is dropped from FOpenedFiles before it is
		// closed.
		while (FOpenedFiles.getCount() > 0)
		{
			TObject LastHandle = (TObject)(FOpenedFiles.getItem(FOpenedFiles.getCount() - 1));
			FOpenedFiles.removeAt(FOpenedFiles.getCount() - 1);
			doCloseFile(LastHandle);
		}
		// The list and locker are freed only after every file is closed.
		var_[0] = FOpenedFiles;
		SBUtils.freeAndNil(var_);
		FOpenedFiles = (ArrayList)(var_[0]);
		var_ = new Object[1];
		var_[0] = FFileListLocker;
		SBUtils.freeAndNil(var_);
		FFileListLocker = (TElSharedResource)(var_[0]);
		super.Destroy();
	}

	/**
	 * Relies on fileClose removing the last handle from FOpenedFiles on each pass; unlike Destroy,
	 * it goes through releaseHandle and its lock.
	 */
	public final void closeAllFiles()
	{
		while (FOpenedFiles.getCount() > 0)
		{
			fileClose((TObject)(FOpenedFiles.getItem(FOpenedFiles.getCount() - 1)));
		}
	}

	/**
	 * joinPaths counts List after splitting Base, then splits Relative into the same List.
	 */
	public static final void split(TElStringTokenizer Tokenizer, String Path, TElStringList List)
	{
		Tokenizer.setSourceString(Path);
		Tokenizer.getAll(List);
	}

	// Returns the index of the first "." (Kind 0) or ".." (Kind 1) entry, or -1 if there is none
	public static final int nextSpecialDir(TElStringList tag_List, int[] Kind)
	{
		int result = 0;
		Kind[0] = 0;
		result = -1;
		for (int i = 0, stop = tag_List.getCount() - 1; i <= stop; i++)
		{
			  if (system.fpc_unicodestr_compare_equal(tag_List.getString(i), ".") == 0)
			  {
				  Kind[0] = 0;
				  result = i;
				  return result;
			  }
			  if (system.fpc_unicodestr_compare_equal(tag_List.getString(i), "..") == 0)
			  {
				  Kind[0] = 1;
				  result = i;
				  return result;
			  }
		}
		return result;
	}

	/**
	 * Accepts exactly a drive letter and a colon in either case, for example "c:", but not "C:x"
	 * or a drive followed by a separator.
	 */
	public static final boolean isWindowsRoot(String S)
	{
		boolean result = false;
		result = (S == null?0:S.length()) == 2 && 'A' <= system.upCase(S.charAt(0)) && system.upCase(S.charAt(0)) <= 'Z' && S.charAt(1) == ':';
		return result;
	}

	/**
	 * Requires two leading backslashes and at least one more character, so a bare pair of
	 * backslashes does not count.
	 */
	public static final boolean isUNCPath(String S)
	{
		boolean result = false;
		result = (S == null?0:S.length()) > 2 && S.charAt(0) == '\\' && S.charAt(1) == '\\';
		return result;
	}

	// Resolves "." and ".." entries; with Lock set, entries coming from Base are never removed
	protected final String joinPaths(String Base, String Relative, boolean Lock)
	{
		String result = "";
		TElStringList List = new TElStringList();
		try
		{
        	  int BaseCount = 0;
        	  int i = 0;
        	  TElStringTokenizer Tokenizer = new TElStringTokenizer();
        	  try
        	  {
				  if (FPathSeparator2 == (char)0)
				  	 Tokenizer.setDelimiters(system.fpc_uchar_to_unicodestr(FPathSeparator));
				  else
				  {
					  String[] ref = new String[1];
					  system.fpc_initialize_array_unicodestring(ref, 0);
					  ref[0] = "";
					  system.fpc_unicodestr_concat(ref, system.fpc_uchar_to_unicodestr(FPathSeparator), system.fpc_uchar_to_unicodestr(FPathSeparator2));
					  Tokenizer.setDelimiters(ref[0]);
				  }
				  Tokenizer.setReturnEmptyTokens(false);
				  Tokenizer.setTrimQuotes(false);
				  Tokenizer.setTrimSpaces(false);
				  split(Tokenizer, Base, List);
				  // The first BaseCount entries of List came from Base, and the Relative tokens
				  // follow them.
				  BaseCount = List.getCount();
				  split(Tokenizer, Relative, List);
        	  }
        	  finally
        	  {
				  Object[] var_ = new Object[1];
				  var_[0] = Tokenizer;
				  SBUtils.freeAndNil(var_);
				  Tokenizer = (TElStringTokenizer)(var_[0]);
        	  }
			  // Without Lock, any entry can be cancelled by a ".." that follows it.
			  if (!Lock)
			  	 BaseCount = 0;
        	  int Next = 0;
        	  do
        	  {
				  int[] ref = new int[1];
				  Next = nextSpecialDir(List, ref);
				  int Kind = ref[0];
				  if (Next >= 0)
				  {
					  List.removeAt(Next);
					  // With Lock, Base "/data" and Relative "../../etc" give data,..,..,etc. Each
					  // ".." is removed, but "data" is below BaseCount and stays, so the result is
					  // "/data/etc". A ".." at index 0 or after a drive such as "C:" is dropped
					  // alone.
					  if (Kind == 1 && Next - 1 >= 0 && !(isWindowsRoot(List.getString(Next - 1))) && Next - 1 >= BaseCount)
					  	 List.removeAt(Next - 1);
				  }
        	  }
        	  while (!(Next < 0));
			  // UNC inputs start with a double backslash and drive paths start with their letter.
			  // Every other result starts with the primary separator, so an empty List yields just
			  // that separator.
			  if (isUNCPath(Base) || isUNCPath(Relative))
			  	 result = "\\\\";
			  else if (List.getCount() > 0 && isWindowsRoot(List.getString(0)))
			  	  result = "";
			  else
			  	 result = system.fpc_uchar_to_unicodestr(FPathSeparator);
			  for (i = 0; i <= List.getCount() - 1; i++)
			  {
				  // Only the last entry is appended without a trailing separator.
				  if (List.getCount() - 1 <= i)
				  {
					  String[] ref = new String[1];
					  system.fpc_initialize_array_unicodestring(ref, 0);
					  ref[0] = result;
					  system.fpc_unicodestr_concat(ref, result, List.getString(i));
					  result = ref[0];
				  }
				  else
				  {
					  String[] ref = new String[1];
					  system.fpc_initialize_array_unicodestring(ref, 0);
					  ref[0] = result;
					  String[] ref1 = new String[3];
					  system.fpc_initialize_array_unicodestring(ref1, 0);
					  ref1[0] = result;
					  ref1[1] = List.getString(i);
					  ref1[2] = system.fpc_uchar_to_unicodestr(FPathSeparator);
					  system.fpc_unicodestr_concat_multi(ref, ref1);
					  result = ref[0];
				  }
			  }
			  // A result that is only a drive, such as "C:", gets a separator appended so that it
			  // names the drive root.
			  if (isWindowsRoot(result))
			  {
				  String[] ref = new String[1];
				  system.fpc_initialize_array_unicodestring(ref, 0);
				  ref[0] = result;
				  system.fpc_unicodestr_concat(ref, result, system.fpc_uchar_to_unicodestr(FPathSeparator));
				  result = ref[0];
			  }
        	  return result;
		}
		finally
		{
			Object[] var_ = new Object[1];
			var_[0] = List;
			SBUtils.freeAndNil(var_);
			List = (TElStringList)(var_[0]);
		}
	}

	/**
	 * Base entries are locked only when a base path is set; with no base, joinPaths still resolves
	 * the dots and starts the result at the separator.
	 */
	protected String adjustPath(String Path)
	{
		String result = "";
		if ((getBasePath() == null?0:getBasePath().length()) > 0)
		{
			result = joinPaths(getBasePath(), Path, true);
		}
		else
		{
			result = joinPaths(getBasePath(), Path, false);
		}
		return result;
	}

	/**
	 * Empty paths are relative. A leading separator is absolute on every system, and on Windows a
	 * drive letter, colon and separator is absolute as well; the letter is upper-cased before the
	 * check.
	 */
	protected boolean isAbsolutePath(String Path)
	{
		boolean result = false;
		String Tmp = "";
		result = false;
		if ((Path == null?0:Path.length()) != 0)
		{
			result = true;
			if (Path.charAt(0) != FPathSeparator && !(FPathSeparator2 != (char)0 && Path.charAt(0) == FPathSeparator2))
			{
				Tmp = SBStrUtils.stringToUpper(SBStrUtils.stringSubstring(Path, 1, 3));
				result = (FIsWindows && (Tmp == null?0:Tmp.length()) == 3 && 'A' <= Tmp.charAt(0) && Tmp.charAt(0) <= 'Z' && Tmp.charAt(1) == ':' && (Tmp.charAt(2) == FPathSeparator || (FPathSeparator2 != (char)0 && Tmp.charAt(2) == FPathSeparator2)));
			}
		}
		return result;
	}

	/**
	 * Splits at the last separator, so "a/b/c.txt" gives DirName "a/b" and FileName "c.txt". A
	 * separator found only at position 1 leaves SepPos at 1, which counts as none, so "/c.txt"
	 * gives an empty DirName and the whole path as FileName.
	 */
	protected void splitPath(String Path, TElVFSSplitPath tag_Split)
	{
		int i = 0, SepPos = 0;
		SepPos = 1;
		for (i = (Path == null?0:Path.length()); i >= 1; i--)
		{
			if (Path.charAt(i - 1) == FPathSeparator || FPathSeparator2 != (char)0 && Path.charAt(i - 1) == FPathSeparator2)
			{
				SepPos = i;
				break;
			}
		}
		if (SepPos != 1)
		{
			tag_Split.DirName = SBStrUtils.stringSubstring(Path, 1, SepPos - 1);
			tag_Split.FileName = SBStrUtils.stringSubstring(Path, SepPos + 1);
		}
		else
		{
			tag_Split.DirName = "";
			tag_Split.FileName = Path;
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		TElCustomFileSystemAdapter result = (TElCustomFileSystemAdapter)super.clone();
		return result;
	}

	public boolean nameMatchesMask(String Path, String Mask)
	{
		boolean result = false;
		result = SBStrUtils.filenameMatchesMask(Path, Mask, getCaseSensitive());
		return result;
	}

	/**
	 * Returns 104536 when the adapter is not accessible, and 103426 when bit 4 of OpenMode is
	 * clear and the file is missing; fileCopy passes 4 for the destination, which therefore need
	 * not exist.
	 */
	public final int fileOpen(String Path, int OpenMode, TSBFileShareMode ShareMode, TElVFSOutputFileHandle FileHandle)
	{
		int result = 0;
		if (!(isAccessible()))
		{
			result = 104536;
			return result;
		}
		if ((OpenMode & 4) != 4 && !(fileExists(Path)))
		{
			result = 103426;
			return result;
		}
		// Cleared first so that a handle left from earlier use is not mistaken for a new one.
		FileHandle.Handle = null;
		result = doOpenFile(Path, OpenMode, ShareMode, FileHandle);
		if (FileHandle.Handle != null)
		{
			FFileListLocker.waitToWrite();
			try
			{
				FOpenedFiles.add_2(FileHandle.Handle);
			}
			finally
			{
				FFileListLocker.done();
			}
			// A returned handle means success and overrides any code that doOpenFile returned.
			result = 0;
		}
		return result;
	}

	/**
	 * Does nothing for a null handle or when isAccessible is false; a handle that is not in the
	 * list is ignored.
	 */
	protected void releaseHandle(TObject FileHandle)
	{
		if (isAccessible() && FileHandle != null)
		{
			FFileListLocker.waitToWrite();
			try
			{
				int i = 0;
				i = FOpenedFiles.indexOf(FileHandle);
				if (i >= 0)
				{
					FOpenedFiles.removeAt(i);
				}
			}
			finally
			{
				FFileListLocker.done();
			}
		}
	}

	/**
	 * The handle leaves the list before doCloseFile runs, the same order Destroy uses.
	 */
	public final void fileClose(TObject FileHandle)
	{
		releaseHandle(FileHandle);
		doCloseFile(FileHandle);
	}

	/**
	 * Copies through a 1048576-byte buffer until a read returns 0 or less, or a write accepts
	 * fewer bytes than were read. The destination is closed before the source, each in its own
	 * finally block, and a fileOpen failure code is returned unchanged.
	 */
	public int fileCopy(String FromName, String ToName)
	{
		int result = 0;
		byte[] Buffer = new byte[0];
		TElVFSOutputFileHandle SourceHandle = new TElVFSOutputFileHandle();
		int Read = 0, BufLen = 0, written = 0;
		result = fileOpen(FromName, 1, TSBFileShareMode.ssmDenyWrite, SourceHandle);
		if (result == 0)
		{
			try
			{
				TElVFSOutputFileHandle DestHandle = new TElVFSOutputFileHandle();
				result = fileOpen(ToName, 4, TSBFileShareMode.ssmDenyWrite, DestHandle);
				if (result == 0)
				{
					try
					{
						BufLen = 1048576;
						byte[][] bufRef = new byte[1][];
						system.fpc_initialize_array_dynarr(bufRef, 0);
						bufRef[0] = Buffer;
						SBUtils.setLength(bufRef, BufLen);
						Buffer = bufRef[0];
						do
						{
							Read = fileRead(SourceHandle.Handle, Buffer, 0, BufLen);
							if (Read <= 0)
							{
								written = 0;
							}
							else
							{
								written = fileWrite(DestHandle.Handle, Buffer, 0, Read);
							}
						}
						while (!(Read <= 0 || Read > written));
					}
					finally
					{
					byte[][] bufRef = new byte[1][];
					system.fpc_initialize_array_dynarr(bufRef, 0);
					bufRef[0] = Buffer;
					SBUtils.releaseArray(bufRef);
					Buffer = bufRef[0];
						fileClose(DestHandle.Handle);
					}
					// A short final write or a failed read turns the result into 104448.
					if (Read >= 0 && Read <= written)
					{
						result = 0;
					}
					else
					{
						result = 104448;
					}
				}
			}
			finally
			{
				fileClose(SourceHandle.Handle);
			}
		}
		return result;
	}

	public abstract int fileMove(String Source, String Dest) ;
	public abstract int fileDelete(String Path) ;
	public abstract int fileRead(TObject FileHandle, byte[] Buffer, int Offset, int Count) ;
	public abstract int fileWrite(TObject FileHandle, byte[] Buffer, int Offset, int Count) ;
	public abstract long fileSeek(TObject FileHandle, long Offset, TSBFileSeekOrigin Origin) ;
	public abstract long fileGetSize(TObject FileHandle) ;
	public abstract long fileGetPosition(TObject FileHandle) ;
	public abstract void fileSetSize(TObject FileHandle, long NewSize) ;
	public abstract boolean directoryExists(String Path) ;
	public abstract boolean fileExists(String Path) ;
	/**
	 * Checks run in this order: accessibility (104536), empty mask (103511), missing directory
	 * (103427), then a mask starting with "regex:" in any case, which throws. Other masks are
	 * split on '|', so "*.txt|*.log" becomes two entries passed with an empty regex and the
	 * adjusted path.
	 */
	public int enumDirectoryEntries(String Path, String Mask, boolean Recursive, TElVFSEntryInformationList tag_EntryInfos) throws EElVFSAdapterError
	{
	  	  int result = 0;
		String RealPath = "";
		String Regex = "";
		TElStringTokenizer Tokenizer = null;
		TElStringList MaskList = null;
		if (!(isAccessible()))
		{
			result = 104536;
			return result;
		}
		if ((Mask == null?0:Mask.length()) == 0)
		{
			result = 103511;
			return result;
		}
		if (!(directoryExists(Path)))
		{
			result = 103427;
			return result;
		}
		RealPath = adjustPath(Path);
		if ((Mask == null?0:Mask.length()) > 5 && system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLower(SBStrUtils.stringSubstring(Mask, 1, 6)), "regex:") == 0)
		{
			throw new EElVFSAdapterError("Regular expressions in masks are not supported in this version of compiler / platform");
		}
		Regex = "";
		Tokenizer = new TElStringTokenizer();
		Tokenizer.setDelimiters("|");
		Tokenizer.setSourceString(Mask);
		MaskList = Tokenizer.getAll();
		if (collectDirectoryEntries(RealPath, "", Regex, MaskList, Recursive, tag_EntryInfos.FList))
		{
			result = 0;
		}
		else
		{
			result = 103426;
		}
		if (MaskList != null)
		{
			Object[] var_ = new Object[1];
			var_[0] = MaskList;
			SBUtils.freeAndNil(var_);
			MaskList = (TElStringList)(var_[0]);
		}
		return result;
	}

	/**
	 * Returns 0 without filling tag_EntryInfo; fileGetTimes and fileSetTimes reach entry times
	 * only through this method and setEntryInformation.
	 */
	public int getEntryInformation(String Path, TElVFSEntryInformation tag_EntryInfo)
	{
		int result = 0;
		return result;
	}

	public int setEntryInformation(String Path, TElVFSEntryInformation EntryInfo, int InfoFlags)
	{
		int result = 0;
		return result;
	}

	/**
	 * Copies the three dates only when getEntryInformation returns 0; otherwise Times is left
	 * unchanged and that code is returned.
	 */
	public int fileGetTimes(String Path, TElVFSFileTimes Times)
	{
		int result = 0;
		TElVFSEntryInformation EntryInfo = new TElVFSEntryInformation();
		try
		{
			result = getEntryInformation(Path, EntryInfo);
			if (result == 0)
			{
				Times.CreationTime = EntryInfo.getDateCreated();
				Times.ModificationTime = EntryInfo.getDateModified();
				Times.LastAccessTime = EntryInfo.getDateAccessed();
			}
		}
		finally
		{
			Object[] var_ = new Object[1];
			var_[0] = EntryInfo;
			SBUtils.freeAndNil(var_);
			EntryInfo = (TElVFSEntryInformation)(var_[0]);
		}
		return result;
	}

	public int fileSetTimes(String Path, Date CreationTime, Date ModificationTime, Date LastAccessTime)
	{
		int result = 0;
		TElVFSEntryInformation EntryInfo = new TElVFSEntryInformation();
		try
		{
			EntryInfo.setDateCreated(CreationTime);
			EntryInfo.setDateModified(ModificationTime);
			EntryInfo.setDateAccessed(LastAccessTime);
			result = setEntryInformation(Path, EntryInfo, 14);
		}
		finally
		{
			Object[] var_ = new Object[1];
			var_[0] = EntryInfo;
			SBUtils.freeAndNil(var_);
			EntryInfo = (TElVFSEntryInformation)(var_[0]);
		}
		return result;
	}

	public abstract int directoryMake(String Path) ;
	public abstract int directoryRemove(String Path) ;
	public abstract int getFileStream(String Path, int OpenMode, TSBFileShareMode ShareMode, TElVFSOutputFileStream Stream) ;
	public abstract int readFileTag(String Path, String TagName, TSBString TagValue) ;
	public abstract int writeFileTag(String Path, String TagName, String TagValue) ;
	public abstract int deleteFileTag(String Path, String TagName) ;
	/**
	 * Always true here; fileOpen, enumDirectoryEntries and releaseHandle consult it, so an
	 * override controls all three.
	 */
	public boolean isAccessible()
	{
		boolean result = false;
		result = true;
		return result;
	}

	/**
	 * Strips a single trailing separator of either kind, so "/data/" is stored as "/data"; an
	 * empty or null value stores an empty string.
	 */
	public final void setBasePath(String Value)
	{
		if ((Value == null?0:Value.length()) != 0)
		{
			if (Value.charAt((Value == null?0:Value.length()) + 1 - 1 - 1) != FPathSeparator && (FPathSeparator2 == (char)0 || Value.charAt((Value == null?0:Value.length()) + 1 - 1 - 1) != FPathSeparator2))
			{
				FBasePath = Value;
			}
			else
			{
				FBasePath = SBStrUtils.stringSubstring(Value, 1, (Value == null?0:Value.length()) - 1);
			}
		}
		else
		{
			FBasePath = "";
		}
	}

	public void setCaseSensitive(boolean Value)
	{
		FCaseSensitive = Value;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getCaseSensitive()
	{
		return FCaseSensitive;
	}

	public String getBasePath()
	{
		return FBasePath;
	}

	protected String getOpenFileFailureMessage()
	{
		return FOpenFileFailureMessage;
	}

	public char getPathSeparator()
	{
		char Result = (char)0;
		Result = FPathSeparator;
		return Result;
	}

	public char getPathSeparator2()
	{
		char Result = (char)0;
		Result = FPathSeparator2;
		return Result;
	}

	public void setPathSeparator(char value)
	{
		FPathSeparator = value;
	}

	public void setPathSeparator2(char value)
	{
		FPathSeparator2 = value;
	}
}
