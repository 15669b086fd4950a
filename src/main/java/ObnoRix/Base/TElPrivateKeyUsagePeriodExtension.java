/*
 * Holds the not-before and not-after dates of a certificate extension and fills them by parsing
 * its DER value. setValue first hands the raw bytes to the base class, then expects exactly one
 * outer SEQUENCE whose optional fields tagged 0x80 and 0x81 carry generalized-time text, in that
 * order. A missing field leaves its date unchanged, and a malformed value raises the
 * invalid-extension error.
 */
package ObnoRix.Base;

import java.util.Date;

public class TElPrivateKeyUsagePeriodExtension extends TElCustomExtension 
{
	
	protected Date FNotBefore;
	
	protected Date FNotAfter;

  /**
   * Resets both dates to Date(0), zero milliseconds from the epoch.
   */
  protected void clear()
  {
    FNotBefore = new Date(0);
    FNotAfter = new Date(0);
  }
  
  public  byte[] getOID() {
    return TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD);
  }
  
  /**
   * The OID is fixed by getOID, so assignments are ignored.
   */
  public  void setOID(byte[] Value) { }
  
  public  void setValue(byte[] Value)  {
    int CurrIndex;
    TElASN1ConstrainedTag Tag;
    TElASN1ConstrainedTag SeqTag;
    
    super.setValue(Value);
    Tag = TElASN1ConstrainedTag.createInstance();
    try 
    {
      if (!Tag.loadFromBuffer(Value))
      	raiseInvalidExtensionError();
      else
      {
       // 0x30 = SEQUENCE
       if ((Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte)(0x30), true))
       ) 
         	raiseInvalidExtensionError();
       else
        {
          SeqTag = (TElASN1ConstrainedTag) Tag.getField(0);
            CurrIndex = 0;          
            if ((SeqTag.getCount() > CurrIndex) && 
               SeqTag.getField(CurrIndex).checkType((byte)(0x80), false))
              {
                FNotBefore = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) SeqTag.getField(CurrIndex)).getContent()));
                CurrIndex ++; 
              }
            
            // Checked at index 1 if the 0x80 field was present, otherwise at index 0.
            if ((SeqTag.getCount() > CurrIndex) && 
               SeqTag.getField(CurrIndex).checkType((byte)(0x81),false))
			{
              FNotAfter = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) SeqTag.getField(CurrIndex)).getContent()));
			}              
        }
      }
    }
    finally 
    { 
    	// Frees the parsed tag whether parsing succeeded or raised.
    	Object[] Ref = {Tag};
    	SBUtils.freeAndNil(Ref);
    }
  }

  public  Date getNotAfter() {
	return FNotAfter;
  }

  public  Date getNotBefore() {
	return FNotBefore;
  }

  public  void setNotAfter(Date newValue) {
	this.FNotAfter = newValue;
  }

  public  void setNotBefore(Date newValue) {
	this.FNotBefore = newValue;
  }

  static {
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
