/*
 * Defines file-system adapter error codes, bit flags for entry info, attributes and open modes,
 * and two helpers that turn a failure into an EElVFSAdapterError. Each error code ORs the facility
 * base with a flag bit and a number below 1024, so the parts never overlap and masks can split
 * them apart again. Both helpers throw on every path and never return. The Ex variant adds the
 * adapter's own failure text when there is any.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBCustomFSAdapter
{
    // All public constants go here
    public static final int ERROR_FACILITY_VFS = 102400;
    /**
     * Bits 10 and 11 are both clear in ERROR_FACILITY_VFS (102400), so they mark codes as plain or
     * custom without disturbing the facility part.
     */
    public static final short ERROR_VFS_ERROR_FLAG = 1024;
    public static final short ERROR_VFS_CUSTOM_ERROR_FLAG = 2048;
  
    public static final byte SB_VFS_ERROR_NO_ERROR = (byte)0;
    public static final int SB_VFS_ERROR_NOT_SUPPORTED = ERROR_FACILITY_VFS | ERROR_VFS_ERROR_FLAG | 50;
    public static final int SB_VFS_ERROR_INVALID_PARAMETER = ERROR_FACILITY_VFS | ERROR_VFS_ERROR_FLAG | 87;
    public static final int SB_VFS_ERROR_ACCESS_DENIED = ERROR_FACILITY_VFS | ERROR_VFS_ERROR_FLAG | 5;
    public static final int SB_VFS_ERROR_PATH_NOT_FOUND = ERROR_FACILITY_VFS | ERROR_VFS_ERROR_FLAG | 3;
    /**
     * Worked value: 102400 | 1024 | 2 = 103426, and SB_VFS_ERROR_NO_MEDIA below is 102400 | 2048 |
     * 88 = 104536.
     */
    public static final int SB_VFS_ERROR_FILE_NOT_FOUND = ERROR_FACILITY_VFS | ERROR_VFS_ERROR_FLAG | 2;
    public static final int SB_VFS_ERROR_NO_MEDIA = ERROR_FACILITY_VFS | ERROR_VFS_CUSTOM_ERROR_FLAG | 88;
    public static final int SB_VFS_ERROR_WRITE_PROTECT = ERROR_FACILITY_VFS | ERROR_VFS_ERROR_FLAG | 19;
    public static final int SB_VFS_ERROR_ERROR_CRC = ERROR_FACILITY_VFS | ERROR_VFS_ERROR_FLAG | 23;
    /**
     * The custom flag with a low part of zero: 102400 | 2048 = 104448.
     */
    public static final int SB_VFS_UNSPECIFIED_ERROR = ERROR_FACILITY_VFS | ERROR_VFS_CUSTOM_ERROR_FLAG;
  
    public static final byte entryInfoAccessDate = 8;
    public static final byte entryInfoModifyDate = 2;
    public static final byte entryInfoCreateDate = 4;
    public static final byte entryInfoAttributes = 1;
    /**
     * Combines the three date bits, 2 | 4 | 8, and leaves out entryInfoAttributes.
     */
    public static final byte entryInfoAllFileDate = 14;
  
    public static final byte fileAttributeArchive = 32;
    public static final byte fileAttributeHidden = 2;
    public static final byte fileAttributeSystem = 4;
    public static final byte fileAttributeReadonly = 1;
    public static final byte fileAttributeSymlink = 64;
  
    /**
     * Open modes are separate bits, so read together with write gives 3.
     */
    public static final byte fileOpenRead = 1;
    public static final byte fileOpenWrite = 2;
    public static final byte fileOpenCreate = 4;
    public static final byte fileOpenAppend = 8;
    public static final byte fileOpenTruncate = 16;
  
    public static final String SFileSystemOperationFailed = "File system operation failed with error. Requested path is ";
  
    public static final void raiseVFSAdapterError(int ErrorCode, String FileName) throws EElVFSAdapterError
    {
        String[] tempStr = new String[1];
        system.fpc_initialize_array_unicodestring(tempStr, 0);
        tempStr[0] = "";
        // The message is the fixed prefix followed directly by FileName; the prefix's trailing
        // space is the only separator.
        system.fpc_unicodestr_concat(tempStr, SFileSystemOperationFailed, FileName);
        String Msg;
        Msg = tempStr[0];
        throw (new EElVFSAdapterError(Msg,ErrorCode));
    }
  
    public static final void raiseVFSAdapterErrorEx(TElCustomFileSystemAdapter Adapter, int ErrorCode, String FileName) throws EElVFSAdapterError
    {
        String Msg = null;
        
        // The longer message is used only when Adapter is non-null and its
        // getOpenFileFailureMessage is non-empty; it puts a CRLF line break and that text after
        // the file name.
        if (Adapter != null)
            if (((Adapter.getOpenFileFailureMessage() != null) ? Adapter.getOpenFileFailureMessage().length() : 0) != 0)
            {
                String[] tempStr = new String[1];
                system.fpc_initialize_array_unicodestring(tempStr, 0);
                tempStr[0] = "";
                String[] tmpStrArray1 = new String[5];
                system.fpc_initialize_array_unicodestring(tmpStrArray1, 0);
                tmpStrArray1[0] = SFileSystemOperationFailed;
                tmpStrArray1[1] = FileName;
                tmpStrArray1[2] = "\r\n";
                tmpStrArray1[3] = "Original error message: ";
                tmpStrArray1[4] = Adapter.getOpenFileFailureMessage();
                system.fpc_unicodestr_concat_multi(tempStr, tmpStrArray1);
                Msg = tempStr[0];
                throw (new EElVFSAdapterError(Msg,ErrorCode));
            };
  
        // Fallback for a null adapter or an empty failure message, giving the same message as
        // raiseVFSAdapterError.
        String[] tempStr = new String[1];
        system.fpc_initialize_array_unicodestring(tempStr, 0);
        tempStr[0] = "";
        system.fpc_unicodestr_concat(tempStr, SFileSystemOperationFailed, FileName);
        Msg = tempStr[0];
        throw (new EElVFSAdapterError(Msg,ErrorCode));
    }
}
