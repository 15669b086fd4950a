/*
 * Single public slot, null until a callee stores the opened file's handle.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/** The out-parameter of TElCustomFileSystemAdapter.fileOpen: the handle of the opened file. */
public class TElVFSOutputFileHandle extends TObject
{
  public TObject Handle;
}
