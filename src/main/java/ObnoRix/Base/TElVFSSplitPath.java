/*
 * Two public string slots, both null until a callee stores the split parts.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/** The out-parameter of TElCustomFileSystemAdapter.splitPath: the folder and the name of a path. */
public class TElVFSSplitPath extends TObject
{
  public String DirName;
  public String FileName;
}
