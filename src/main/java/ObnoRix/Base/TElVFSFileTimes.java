/*
 * Three public Date fields with no defaults, so each stays null until set.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

/** The out-parameter of TElCustomFileSystemAdapter.fileGetTimes. */
public class TElVFSFileTimes extends TObject
{
  public Date CreationTime;
  public Date LastAccessTime;
  public Date ModificationTime;
}
