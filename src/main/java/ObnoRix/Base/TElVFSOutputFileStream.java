/*
 * Single public slot, null until a callee stores the opened file's stream.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/** The out-parameter of TElCustomFileSystemAdapter.getFileStream: the stream of the opened file. */
public class TElVFSOutputFileStream extends TObject
{
  public TElStream Stream;
}
