/*
 * Record holding an alias, a creation date, encoded key bytes and a certificate chain with its
 * count. fpcDeepCopy assigns each field into another TEntry by reference, so both records share
 * the same key and chain arrays. fpcInitializeRec empties the alias and both arrays, leaving the
 * date and count as they were.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TEntry extends FpcBaseRecordType {
  public String Alias;
  public Date CreationDate;
  public byte[] EncodedKey;
  public TElX509Certificate []Certificate_Chain;
  public int Cert_Count;

  
    static public void fpc_init_typed_consts_helper() { //class constructor
      }
    
    static {
      fpc_init_typed_consts_helper();
    }
  
    public final void fpcDeepCopy(FpcBaseRecordType r) {
      TEntry result = (TEntry)r;
      result.Alias = Alias;
      result.CreationDate = CreationDate;
      result.EncodedKey = EncodedKey;
      result.Certificate_Chain = Certificate_Chain;
      result.Cert_Count = Cert_Count;
    }
    
    public final void fpcInitializeRec() {
      Alias = "";
      EncodedKey = new byte[0];
      Certificate_Chain = new TElX509Certificate[0];
    }
    
}
