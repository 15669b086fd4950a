package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
*
* This class represents the Reason Code CRL extension type.
*
*/
public class TElReasonCodeCRLExtension extends TElCustomExtension
{
	static int[] setValueReasons = new int[11];
	int FReason;
	boolean FRemoveFromCRL;
	
	static
	{
		system.fpc_tcon_longint_array_from_string("\u0000\u0001\u0000\u0002\u0000\u0004\u0000\u0008\u0000\u0010\u0000\u0020\u0000\u0040\u0000\u0080\u0000\u0100\u0000\u0200\u0000\u0400",
				setValueReasons, 0, 11);
		fpc_init_typed_consts_helper();
	}
	
	@Override
	protected void clear()
	{
		this.FReason = 1;
		this.FRemoveFromCRL = false;
	}
	
	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBCRL.SB_OID_EXT_REASONCODE);
	}
	
	@Override
	public void setOID(byte[] value)
	{
	}
	
	@Override
	public void setValue(byte[] value)
	{
		super.setValue(value);
		this.FReason = 1;
		if ((value != null ? value.length : 0) > 2)
		{
			// 10 is the ASN.1 ENUMERATED tag
			if ((value[0] & 0xff) == 10)
			{
				short temp = ((value[1] & 0xff) < 1) ? (short)(0) : (short)(value[2] & 0xff);
				if (temp <= 10)
				{
					this.FReason = setValueReasons[temp];
					if (temp == 8)
					{
						this.FRemoveFromCRL = true;
					}
				}
				else
				{
					this.FRemoveFromCRL = false;
				}
			}
		}
	}
	
	@Override
	public byte[] getValue()
	{
		byte[] result = new byte[0];
		short val;
		if (this.FRemoveFromCRL)
		{
			val = 8;
		}
		else
		{
			switch (this.FReason)
			{
				case 2:
					val = 1;
					break;
				case 4:
					val = 2;
					break;
				case 8:
					val = 3;
					break;
				case 16:
					val = 4;
					break;
				case 32:
					val = 5;
					break;
				case 64:
					val = 6;
					break;
				case 256:
					val = 8;
					break;
				case 512:
					val = 9;
					break;
				case 1024:
					val = 10;
					break;
				default:
					val = 0;
			}
		}
		byte[][] resultRef = new byte[1][];
		system.fpc_initialize_array_dynarr(resultRef, 0);
		resultRef[0] = result;
		SBUtils.setLength(resultRef, 3);
		result = resultRef[0];
		result[0] = 10;
		result[1] = 1;
		result[2] = (byte)(val);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public int getReason()
	{
		return this.FReason;
	}
	
	public boolean getRemoveFromCRL()
	{
		return this.FRemoveFromCRL;
	}
	
	public void setReason(int newValue)
	{
		this.FReason = newValue;
	}
	
	public void setRemoveFromCRL(boolean newValue)
	{
		this.FRemoveFromCRL = newValue;
	}
}
