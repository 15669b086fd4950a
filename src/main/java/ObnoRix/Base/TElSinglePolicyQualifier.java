/*
 * Holds a certificate policy qualifier: a CPS URI string and a user-notice object created along
 * with each instance. Destroy frees the notice, releases the URI string and then runs the
 * inherited teardown.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSinglePolicyQualifier extends TObject
{
	protected String FCPSURI;
	protected TElUserNotice FUserNotice = new TElUserNotice();

	public void Destroy()
	{
		// freeAndNil works on an array slot so it can clear the reference, and the slot's value is
		// written back to the field afterwards.
		Object[] tmp = new Object[] { FUserNotice };
		SBUtils.freeAndNil(tmp);
		FUserNotice = (TElUserNotice)tmp[0];
		String[] s = new String[1];
		system.fpc_initialize_array_unicodestring(s, 0);
		s[0] = FCPSURI;
		SBUtils.releaseString(s);
		FCPSURI = s[0];
		super.Destroy();
	}

	public String getCPSURI()
	{
		return FCPSURI;
	}

	public TElUserNotice getUserNotice()
	{
		return FUserNotice;
	}

	public void setCPSURI(String Value)
	{
		FCPSURI = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
