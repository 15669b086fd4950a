/*
 * Both start null; once assigned, helpers can add to the same mutable EnumSet in place.
 */
package ObnoRix.Base;

import java.util.EnumSet;

/** Frame of SBUtils.processKey for its nested helpers: the package sets being filled. */
public class ProcessKeyVars
{
  public EnumSet<TSBLicenseType> TrialPackages;
  public EnumSet<TSBLicenseType> OpenPackages;
}
