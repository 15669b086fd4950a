/*
 * Maps virtual-file-system calls onto the local disk through java.io.File and TElDiskFileStream.
 * Every incoming path first goes through adjustPath, which resolves it against the configured base
 * path or the JVM working directory. Opening yields a TElDiskFileStream handle, and the read,
 * write, seek and size methods act on it only when it is a TElFileStream. Most operations report
 * an int status where 0 means success, and swallow exceptions into a failure code. Tag operations
 * are delegated to three handler objects that always exist and are filled by deep copy.
 */
package ObnoRix.Base;

import java.io.File;
import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElDiskFileSystemAdapter extends TElCustomFileSystemAdapter
{

    /**
     * Created in the constructor and never reassigned; the setters deep-copy into them, so a
     * handler supplied by a caller is not shared with this adapter.
     */
    protected TElVFSDeleteFileTagEvent FOnDeleteFileTag;
    protected TElVFSReadFileTagEvent FOnReadFileTag;
    protected TElVFSWriteFileTagEvent FOnWriteFileTag;
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The tag handlers are passed through the setters, so the clone gets its own deep copies
     * rather than references to this adapter's handler objects.
     */
    public Object clone()
    {
        Object Result = null;
        TElDiskFileSystemAdapter Res = new TElDiskFileSystemAdapter();
        Res.setBasePath(FBasePath);
        Res.setCaseSensitive(FCaseSensitive);
        Res.setPathSeparator(FPathSeparator);
        Res.setPathSeparator2(FPathSeparator2);
        Res.setOnWriteFileTag(FOnWriteFileTag);
        Res.setOnReadFileTag(FOnReadFileTag);
        Res.setOnDeleteFileTag(FOnDeleteFileTag);
        Result = Res;
        return Result;
    }

    /**
     * When no base path is set and Path is relative, the working directory from the user.dir
     * property is used instead.
     */
    protected String adjustPath(String Path)
    {
        String Result = "";
        String BasePath = "";
        if (((BasePath = getBasePath()) == null ? 0 : BasePath.length()) != 0 || isAbsolutePath(Path))
            BasePath = getBasePath();
        else
            BasePath = System.getProperty("user.dir");
        // Java evaluates arguments left to right, so the first argument still holds the user.dir
        // value before the third argument reassigns BasePath; the flag is true only when a base
        // path is configured.
        Result = joinPaths(BasePath, Path, ((BasePath = getBasePath()) == null ? 0 : BasePath.length()) > 0);
        return Result;
    }

    protected final void copyEntryInfo(File FI, TElVFSEntryInformation EntryInfo)
    {
        EntryInfo.setName(FI.getName());
        EntryInfo.setSize(FI.length());
        if (!FI.isDirectory())
            EntryInfo.setFileType(TSBFileType.sftFile);
        else
            EntryInfo.setFileType(TSBFileType.sftDirectory);

        // java.io.File exposes only the modification time, so access and creation dates are set to
        // the epoch, the access mode to 0 and the owner to an empty string.
        EntryInfo.setDateAccessed(new Date(0));
        EntryInfo.setDateCreated(new Date(0));
        EntryInfo.setDateModified(new Date(FI.lastModified()));
        EntryInfo.setAccessMode(0);
        EntryInfo.setOwnerName("");
    }

    protected void releaseHandle(TObject FileHandle)
    {
        super.releaseHandle(FileHandle);
    }

    public int getFileStream(String Path, int OpenMode, TSBFileShareMode ShareMode, TElVFSOutputFileStream FileStream)
    {
        int Result = 0;
        TElVFSOutputFileHandle Handle = new TElVFSOutputFileHandle();
        Result = fileOpen(Path, OpenMode, ShareMode, Handle);
        if (Result == 0 && Handle.Handle != null)
            FileStream.Stream = (TElDiskFileStream)Handle.Handle;
        else
            FileStream.Stream = null;
        return Result;
    }

    protected int doOpenFile(String Path, int OpenMode, TSBFileShareMode ShareMode, TElVFSOutputFileHandle FileHandle)
    {
        int Result = 0;
        // Cleared first so that the message describes only a failure of this call.
        FOpenFileFailureMessage = "";
        boolean Shared = true;
        String RealPath = adjustPath(Path);
        String RealMode = "";
        // Bit 4 forces "rw"; otherwise bit 1 alone gives "r" and bit 2 with or without bit 1 gives
        // "rw", e.g. 1 gives "r", 3 gives "rw" and 5 gives "rw"; if none of bits 1, 2 and 4 is
        // set, RealMode stays empty.
        if ((OpenMode & 4) == 0)
        {
            if ((OpenMode & 1) != 0 && (OpenMode & 2) == 0)
                RealMode = "r";
            else
            if ((OpenMode & 1) == 0 && (OpenMode & 2) != 0)
                RealMode = "rw";
            else
            if ((OpenMode & 1) != 0 && (OpenMode & 2) != 0)
                RealMode = "rw";

        }
        else
            RealMode = "rw";
        // share modes with ordinals 0..2 open the file unshared
        switch (ShareMode.fpcOrdinal())
        {
        case 0:
        case 1:
        case 2:
            Shared = false;
            break;
        // Only ordinal 3 is listed as shared; any ordinal not in the switch keeps the initial
        // value true.
        case 3:
            Shared = true;
            break;
        }
        FileHandle.Handle = null;
        try
        {
            FileHandle.Handle = new TElDiskFileStream(RealPath, RealMode, Shared);
            ((TElDiskFileStream)FileHandle.Handle).FAdapter = this;
        }
        catch( Exception _e )
        {
            // On failure the handle stays null, so the truncate or seek below does nothing because
            // both check for a TElFileStream.
            Result = 0x19405;
            FOpenFileFailureMessage = FOpenFileFailureMessage + _e.getMessage() + ", Path: " + RealPath;
        }

        // Bit 0x10 truncates to zero length and takes precedence over bit 8, which moves the
        // position to the end of the file.
        if ((OpenMode & 0x10) != 0)
            fileSetSize(FileHandle.Handle, 0);
        else
        if ((OpenMode & 8) != 0)
            fileSeek(FileHandle.Handle, 0, TSBFileSeekOrigin.sfsoEnd);
        return Result;
    }

    /**
     * Null handles are skipped; anything else is passed to SBUtils.freeAndNil.
     */
    protected void doCloseFile(TObject FileHandle)
    {
        if (FileHandle != null)
        {
            Object[] os = {FileHandle};
            SBUtils.freeAndNil(os);
        }
    }

    /**
     * Appends matching entries of Path to List and, when Recursive is set, descends into the
     * entries passed by TElFileFilter. SubPath is the path relative to the starting directory and
     * prefixes each FullName. The result reflects only the last mask pass; results of recursive
     * calls are ignored.
     */
    protected boolean collectDirectoryEntries(String Path, String SubPath, String RegexValue, TElStringList MaskList, boolean Recursive, ArrayList List)
    {
        boolean Result = false;
        File[] Infos;
        File[] DirInfos;
        int MaskCount = 0;
        int i = 0;
        TElVFSEntryInformation Info;
        String Mask;
        String TmpPath = "";
        Result = true;
        Mask = "";
        // With a regex there is a single pass using mask "*.*" together with the regex; without
        // one, there is one pass per mask in MaskList, and a file matching two masks is added
        // twice.
        if ((RegexValue == null ? 0 : RegexValue.length()) == 0)
            MaskCount = MaskList.getCount();
        else
        {
            MaskCount = 1;
            Mask = "*.*";
        }
        File dir  = new File(Path);
        for (i = 0; i <= (MaskCount - 1); i++)
        {
            if ((RegexValue == null ? 0 : RegexValue.length()) == 0)
                Mask = MaskList.getString(i);
            try
            {
                Infos = dir.listFiles(new TElFilenameFilter(Mask, RegexValue));
                for(File FI : (Infos != null ? Infos : new File[0]))
                {
                    Info = new TElVFSEntryInformation();
                    copyEntryInfo(FI, Info);
                    List.add_2(Info);
                    // The entry is already in List, but the same object gets its FullName here;
                    // e.g. SubPath "a" and name "x" give "a", the separator and then "x".
                    if ((SubPath == null ? 0 : SubPath.length()) == 0)
                        Info.setFullName(Info.getName());
                    else
                        Info.setFullName(SubPath + getPathSeparator() + Info.getName());
                }
                Result = true;
            }
            catch( Throwable _e )
            {
                Result = false;
            }
        }
        if (Recursive)
        {
            DirInfos = dir.listFiles(new TElFileFilter());
            for(File DI : (DirInfos != null ? DirInfos : new File[0]))
            {
                if ((SubPath == null ? 0 : SubPath.length()) == 0)
                    TmpPath = DI.getName();
                else
                    TmpPath = SubPath + getPathSeparator() + DI.getName();
                // The disk path and the relative SubPath grow in step, one directory name per
                // level.
                collectDirectoryEntries(Path + getPathSeparator() + DI.getName(), TmpPath, RegexValue, MaskList, true, List);
            }

        }
        return Result;
    }

    public int fileGetTimes(String Path, TElVFSFileTimes Times)
    {
        int Result = 0;
        String RealPath = "";
        if (!isAccessible())
        {
            Result = 0x19858;
            return Result;
        }
        RealPath = adjustPath(Path);
        // Preset so that a missing path or an exception during the lookup returns this code.
        Result = 0x19405;
        if (!new File(RealPath).exists())
            return Result;
        try
        {
            Times.CreationTime = new Date(0);
            Times.LastAccessTime = new Date(0);
            // The modification time is converted with SBUtils.localTimeToUTCTime; creation and
            // access times are set to the epoch.
            Times.ModificationTime = SBUtils.localTimeToUTCTime(new Date(new File(RealPath).lastModified()));
            Result = 0;
        }
        catch( Throwable _e )
        {
        }
        return Result;
    }

    public int getEntryInformation(String Path, TElVFSEntryInformation EntryInfo)
    {
        int Result = 0;
        try
        {
            File FI = new File(adjustPath(Path));
            if (!FI.exists())
            {
                Result = 0x19800;
                return Result;
            }
            copyEntryInfo(FI, EntryInfo);
        }
        catch( Throwable _e )
        {
            Result = 0x19800;
        }
        return Result;
    }

    public int setEntryInformation(String Path, TElVFSEntryInformation EntryInfo, int InfoFlags)
    {
        int Result = 0;
        String RealPath = adjustPath(Path);
        // Bit 1 on its own gives 0x19432. If any of bits 2, 4 or 8 is set, the result becomes 0
        // instead; only bit 2 does any work, and an exception there returns 0x19405. For example,
        // 1 gives 0x19432, 3 sets the modification time and gives 0, and 4 gives 0.
        Result = 0x19432;
        if ((InfoFlags & 1) == 0)
            Result = 0;
        if ((InfoFlags & 0xe) != 0)
        {
            if ((InfoFlags & 2) != 0)
            {
                Result = 0x19405;
                try
                {
                    new File(RealPath).setLastModified(EntryInfo.getDateModified().getTime());
                }
                catch( Throwable _e )
                {
                    return Result;
                }
            }
            Result = 0;
        }
        return Result;
    }

    public boolean fileExists(String Path)
    {
        boolean Result = false;
        File f = new File(adjustPath(Path));
        Result = (!f.isDirectory() && f.exists());
        return Result;
    }

    public boolean directoryExists(String Path)
    {
        boolean Result = false;
        File f = new File(adjustPath(Path));
        if (!f.isDirectory() || !f.exists())
            Result = false;
        else
            Result = true;
        return Result;
    }

    public int fileDelete(String Path)
    {
        int Result = 0;
        String RealPath = "";
        RealPath = adjustPath(Path);
        Result = 0x19402;
        // fileExists is given the unadjusted Path because it adjusts the path itself; a directory
        // counts as not existing here and yields 0x19402.
        if (!fileExists(Path))
            return Result;
        Result = 0x19405;
        try
        {
            File f = new File(RealPath);
            if (f.delete())
                Result = 0;
        }
        catch( Throwable _e )
        {
        }
        return Result;
    }

    public int fileMove(String FromName, String ToName)
    {
        int Result = 0;
        Result = 0x19405;
        try
        {
            File f = new File(adjustPath(FromName));
            // A false return from File.renameTo leaves the preset 0x19405.
            if (f.renameTo(new File(adjustPath(ToName))))
                Result = 0;
        }
        catch( Throwable _e )
        {
        }
        return Result;
    }

    public int directoryRemove(String Path)
    {
        int Result = 0;
        String RealPath = "";
        RealPath = adjustPath(Path);
        Result = 0x19403;
        if (!directoryExists(Path))
            return Result;
        Result = 0x19405;
        try
        {
            File f = new File(RealPath);
            // File.delete removes only an empty directory; a non-empty one keeps the preset
            // 0x19405.
            if (f.delete())
                Result = 0;
        }
        catch( Throwable _e )
        {
        }
        return Result;
    }

    /**
     * Creates missing parents first by recursion, so for "a/b/c" with none existing, "a" is made,
     * then "a/b", then "a/b/c". The recursion ends when splitPath yields an empty DirName, which
     * returns early at the empty-path check. Results of the parent calls are ignored, so only the
     * final mkdir decides the result.
     */
    public int directoryMake(String Path)
    {
        int Result = 0;
        String ParentPath = "";
        char EndChar = 0;
        TElVFSSplitPath Split;
        String RealPath = "";
        Result = 0x19403;
        if ((Path == null ? 0 : Path.length()) == 0)
            return Result;
        RealPath = Path;
        try
        {
            // Path is non-empty here, so the last character exists; the second separator is tested
            // only when it is set to a non-zero character.
            EndChar = RealPath.charAt((RealPath == null ? 0 : RealPath.length()) - 1);
            if (getPathSeparator() == EndChar || getPathSeparator2() != 0 && getPathSeparator2() == EndChar)
                RealPath = SBStrUtils.stringSubstring(RealPath, 1, (RealPath == null ? 0 : RealPath.length()) - 1);
            if (directoryExists(RealPath))
            {
                Result = 0;
                return Result;
            }
            try
            {
                Split = new TElVFSSplitPath();
                splitPath(RealPath, Split);
                ParentPath = Split.DirName;
                Object[] os = {Split};
                SBUtils.freeAndNil(os);
                Split = (TElVFSSplitPath)os[0];
                if (!directoryExists(ParentPath))
                    directoryMake(ParentPath);

            }
            finally
            {
                String[] ss = {ParentPath};
                SBUtils.releaseString(ss);
                ParentPath = ss[0];
            }
            // mkdir uses the original Path, adjusted, not the trimmed RealPath.
            RealPath = adjustPath(Path);
            Result = 0x19405;
            try
            {
                File f = new File(RealPath);
                if (f.mkdir())
                    Result = 0;
            }
            catch( Throwable _e )
            {
            }
        }
        finally
        {
            String[] ss = {RealPath};
            SBUtils.releaseString(ss);
            RealPath = ss[0];
        }
        return Result;
    }

    public int writeFileTag(String Path, String TagName, String TagValue)
    {
        int Result = 0;
        // The handler objects are never null, so an unassigned handler is detected by its method
        // code and reported as 0x19432.
        if (FOnWriteFileTag.method.code == null)
            Result = 0x19432;
        else
            Result = FOnWriteFileTag.invoke(this, Path, TagName, TagValue);
        return Result;
    }

    public int readFileTag(String Path, String TagName, TSBString TagValue)
    {
        int Result = 0;
        if (FOnReadFileTag.method.code == null)
            Result = 0x19432;
        else
            Result = FOnReadFileTag.invoke(this, Path, TagName, TagValue);
        return Result;
    }

    public int deleteFileTag(String Path, String TagName)
    {
        int Result = 0;
        if (FOnDeleteFileTag.method.code == null)
            Result = 0x19432;
        else
            Result = FOnDeleteFileTag.invoke(this, Path, TagName);
        return Result;
    }

    public int fileRead(TObject FileHandle, byte[] Buffer, int Index, int Size)
    {
        int Result = 0;
        Result = 0;
        try
        {
            if (!(FileHandle instanceof TElFileStream))
            {
                Result = 0;
                return Result;
            }
            // Returns the count from the stream's read; a handle of another type or an exception
            // gives 0.
            Result = ((TElFileStream)FileHandle).read(Buffer, Index, Size);
        }
        catch( Throwable _e )
        {
        }
        return Result;
    }

    public int fileWrite(TObject FileHandle, byte[] Buffer, int Index, int Size)
    {
        int Result = 0;
        Result = 0;
        try
        {
            if (!(FileHandle instanceof TElFileStream))
            {
                Result = 0;
                return Result;
            }
            Result = 0;
            ((TElFileStream)FileHandle).write(Buffer, Index, Size);
            // Reached only if write did not throw, so Size is reported as written; otherwise the
            // result stays 0.
            Result = Size;
        }
        catch( Throwable _e )
        {
        }
        return Result;
    }

    public long fileSeek(TObject FileHandle, long Position, TSBFileSeekOrigin Origin)
    {
        long Result = 0;
        TSBSeekOrigin OSOrigin = TSBSeekOrigin.soFromBeginning;
        Result = -1;
        try
        {
            if (!(FileHandle instanceof TElFileStream))
            {
                Result = -1;
                return Result;
            }
            // Ordinal 1 maps to current and 2 to end; every other ordinal seeks from the
            // beginning. A wrong handle type or an exception returns -1.
            switch (Origin.fpcOrdinal())
            {
            case 1:
                OSOrigin = TSBSeekOrigin.soFromCurrent;
                break;
            case 2:
                OSOrigin = TSBSeekOrigin.soFromEnd;
                break;
            default:
                OSOrigin = TSBSeekOrigin.soFromBeginning;
                break;
            }
            Result = ((TElFileStream)FileHandle).seek(Position, OSOrigin);
        }
        catch( Throwable _e )
        {
        }
        return Result;
    }

    public void fileSetSize(TObject FileHandle, long NewSize)
    {
        try
        {
            if (!(FileHandle instanceof TElFileStream))
                return;
            // Moves the position back first, so it never lies beyond the new end; e.g. position
            // 100 and NewSize 0 give position 0, then length 0.
            if (((TElFileStream)FileHandle).getPosition() > NewSize)
                ((TElFileStream)FileHandle).setPosition(NewSize);
            ((TElFileStream)FileHandle).setLength(NewSize);
        }
        catch( Throwable _e )
        {
        }
    }

    /**
     * Returns -1 for a handle of another type; this method has no try block, so exceptions from
     * the stream reach the caller.
     */
    public long fileGetSize(TObject FileHandle)
    {
        long Result = 0;
        if (!(FileHandle instanceof TElFileStream))
        {
            Result = -1;
            return Result;
        }
        Result = ((TElFileStream)FileHandle).getLength();
        return Result;
    }

    public long fileGetPosition(TObject FileHandle)
    {
        long Result = 0;
        if (!(FileHandle instanceof TElFileStream))
        {
            Result = -1;
            return Result;
        }
        Result = ((TElFileStream)FileHandle).getPosition();
        return Result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns a deep copy, so changing the result does not change the stored handler; the other
     * two getters behave the same way.
     */
    public TElVFSDeleteFileTagEvent getOnDeleteFileTag()
    {
        TElVFSDeleteFileTagEvent result = new TElVFSDeleteFileTagEvent();
        FOnDeleteFileTag.fpcDeepCopy(result);
        return result;
    }

    public TElVFSReadFileTagEvent getOnReadFileTag()
    {
        TElVFSReadFileTagEvent result = new TElVFSReadFileTagEvent();
        FOnReadFileTag.fpcDeepCopy(result);
        return result;
    }

    public TElVFSWriteFileTagEvent getOnWriteFileTag()
    {
        TElVFSWriteFileTagEvent result = new TElVFSWriteFileTagEvent();
        FOnWriteFileTag.fpcDeepCopy(result);
        return result;
    }

    /**
     * Copies into the existing field object; the field reference itself never changes.
     */
    public void setOnDeleteFileTag(TElVFSDeleteFileTagEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnDeleteFileTag);
    }

    public void setOnReadFileTag(TElVFSReadFileTagEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnReadFileTag);
    }

    public void setOnWriteFileTag(TElVFSWriteFileTagEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnWriteFileTag);
    }

    public TElDiskFileSystemAdapter()

    {
        super();
        FOnWriteFileTag = new TElVFSWriteFileTagEvent();
        FOnReadFileTag = new TElVFSReadFileTagEvent();
        FOnDeleteFileTag = new TElVFSDeleteFileTagEvent();
    }

}
