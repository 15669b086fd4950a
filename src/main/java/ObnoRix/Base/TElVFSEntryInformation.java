/*
 * Describes one virtual-file-system entry: name, full name, three dates, size, file type,
 * attribute and access-mode integers, and owner name. Each field has a plain getter and setter.
 * assign copies every field from another instance. Destroy hands the three string fields to
 * SBUtils.releaseString before the base destructor runs.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElVFSEntryInformation extends TObject
{

    // Methods
    @Override
    public void Destroy()
    {
        // Each string goes through a one-element holder so the helper can replace the reference;
        // the field takes back whatever remains in the holder.
        String[] FName_ = new String[1];
        system.fpc_initialize_array_unicodestring(FName_, 0);
        FName_[0] = FName;
        SBUtils.releaseString(FName_);
        FName = FName_[0];

        String[] FFullName_ = new String[1];
        system.fpc_initialize_array_unicodestring(FFullName_, 0);
        FFullName_[0] = FFullName;
        SBUtils.releaseString(FFullName_);
        FFullName = FFullName_[0];

        String[] FOwnerName_ = new String[1];
        system.fpc_initialize_array_unicodestring(FOwnerName_, 0);
        FOwnerName_[0] = FOwnerName;
        SBUtils.releaseString(FOwnerName_);
        FOwnerName = FOwnerName_[0];

        super.Destroy();
    }

    /**
     * The loop makes one pass and returns, so it only wraps the copy. Source must not be null. The
     * Date fields are copied as references, so both instances then share the same Date objects,
     * and mutating one shows in the other. The owner name goes through setOwnerName, which also
     * just assigns the field.
     */
    public final void assign(TElVFSEntryInformation Source){for(int i =0; i<1;i++)
    {
      FAccessMode = Source.getAccessMode() ;
      FAttributes = Source.getAttributes() ;
      FDateAccessed = Source.getDateAccessed() ;
      FDateCreated = Source.getDateCreated() ;
      FDateModified = Source.getDateModified() ;
      FFileType = Source.getFileType() ;
      FName = Source.getName() ;
      FFullName = Source.getFullName() ;
      setOwnerName(Source.getOwnerName()) ;
      FSize = Source.getSize();
      return ;
  }}

    // Properties
      public int getAccessMode(){return FAccessMode;}

      public int getAttributes(){return FAttributes;}

      public java.util.Date getDateAccessed(){return FDateAccessed;}

      public java.util.Date getDateCreated(){return FDateCreated;}

      public java.util.Date getDateModified(){return FDateModified;}

      public TSBFileType getFileType(){return FFileType;}

      public String getFullName(){return FFullName;}

      public String getName(){return FName;}

      public String getOwnerName(){return FOwnerName;}

      public long getSize(){return FSize;}

      public void setAccessMode(int value){  FAccessMode = value;}

      public void setAttributes(int value){  FAttributes = value;}

      public void setDateAccessed(java.util.Date value){  FDateAccessed = value;}

      public void setDateCreated(java.util.Date value){  FDateCreated = value;}

      public void setDateModified(java.util.Date value){  FDateModified = value;}

      public void setFileType(TSBFileType value){  FFileType = value;}

      public void setFullName(String value){  FFullName = value;}

      public void setName(String value){  FName = value;}

      public void setOwnerName(String value){  FOwnerName = value;}

      public void setSize(long value){  FSize = value;}

    static {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper()
    {
            ;
    }

  //  Fields
  protected String FName; // : UnicodeString;
  protected String FFullName; // : UnicodeString;
  /**
   * java.util.Date is mutable, and the getters return the stored object itself, not a copy.
   */
  protected java.util.Date FDateCreated; // : TDateTime;
  protected java.util.Date FDateModified; // : TDateTime;
  protected java.util.Date FDateAccessed; // : TDateTime;
  /**
   * Held as a 64-bit long, so values past Integer.MAX_VALUE fit.
   */
  protected long FSize; // : int64;
  protected TSBFileType FFileType; // : TSBFileType;
  /**
   * This class only stores the attribute and access-mode integers; it does not interpret their
   * bits.
   */
  protected int FAttributes; // : Integer;
  protected int FAccessMode; // : Integer;
  protected String FOwnerName; // : UnicodeString;

}
