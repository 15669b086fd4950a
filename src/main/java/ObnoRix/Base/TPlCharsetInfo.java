/*
 * Holds the data recorded for one charset: its name, aliases, description, category, the
 * TPlCharset subclass that implements it and a create procedure, each read and written through
 * plain getters and setters with no checks.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

class TPlCharsetInfo extends TObject
{
	String fName;
	String fAliases;
	String fDescription;
	String fCategory;
	/**
	 * Stays null until setHandle is called.
	 */
	Class<? extends TPlCharset> fHandle;
	TCharsetCreateProc fCreateProc;

	public String getAliases()
	{
		return fAliases;
	}

	public String getCategory()
	{
		return fCategory;
	}

	public TCharsetCreateProc getCreateProc()
	{
		return fCreateProc;
	}

	public String getDescription()
	{
		return fDescription;
	}

	/**
	 * Returns the raw Class stored by setHandle, which only accepts TPlCharset subclasses.
	 */
	public Class getHandle()
	{
		return fHandle;
	}

	public String getName()
	{
		return fName;
	}

	public void setAliases(String __fpc_newval__)
	{
		fAliases = __fpc_newval__;
	}

	public void setCategory(String __fpc_newval__)
	{
		fCategory = __fpc_newval__;
	}

	public void setCreateProc(TCharsetCreateProc __fpc_newval__)
	{
		fCreateProc = __fpc_newval__;
	}

	public void setDescription(String __fpc_newval__)
	{
		fDescription = __fpc_newval__;
	}

	public void setHandle(Class<? extends TPlCharset> __fpc_newval__)
	{
		fHandle = __fpc_newval__;
	}

	public void setName(String __fpc_newval__)
	{
		fName = __fpc_newval__;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TPlCharsetInfo()
	{
		super();
	}

}
