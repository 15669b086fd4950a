/*
 * Holds a list of OTP users and persists them as a sequence of USER elements in one XML document.
 * Users passed to add are cloned first, and the list frees its entries on remove, clear and
 * Destroy. Loading reads each USER element's Type attribute, asks the owned factory for a matching
 * instance and fills it from XML. indexOf identifies a user by the pair of user ID and type name.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStream;
import ObnoRix.XML.TElXMLDOMDocument;
import ObnoRix.XML.TElXMLDOMElement;
import ObnoRix.XML.TElXMLDOMNode;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOTPUserStorage extends TObject
{
  public TElOTPUserStorage()
  {
    super();
    FList = new ArrayList();
    FOTPUserFactory = new TElOTPUserFactory();
  }

  public void Destroy()
  {
    clear();
    {
    Object [] _ref = new Object[] { FList };
    SBUtils.freeAndNil(_ref);
    FList = (ArrayList)_ref[0];
    }    ;
    {
    Object [] _ref = new Object[] { FOTPUserFactory };
    SBUtils.freeAndNil(_ref);
    FOTPUserFactory = (TElOTPUserFactory)_ref[0];
    }    ;
    super.Destroy();
  }

  TElOTPUserFactory FOTPUserFactory;

  ArrayList FList;

  public final int getCount()
  {
    try
    {
      return FList.getCount();

    }
    finally
    {
    }
  }

  protected final TElOTPUser getUser(int Index)
  {
    try
    {
      TElOTPUser result;
      // An index at or past the end gives null instead of an error; a negative index goes to the
      // list unchecked.
      if (FList.getCount() <= Index)
      {
        result = null;
      }
      else
      {
        result = (TElOTPUser) FList.getItem(Index);
      }
      ;

      return result;

    }
    finally
    {
    }
  }

  public final int indexOf(TElOTPUser User)
  {
    int result;
    String FindUserId;
    String FindUserType;
    int I;
    {

      result = -1;
      // User must not be null. A match needs both the same ID and the same type name, so two users
      // sharing an ID but with different type names are separate entries.
      FindUserId = User.FUserID;
      FindUserType = TElOTPUser.getName((Class) User.getClass());
      {
        I = 0;
        while ( I < getCount() )
        {
          if ((system.fpc_unicodestr_compare_equal(((TElOTPUser) FList.getItem(I)).FUserID, FindUserId) == 0) && (system.fpc_unicodestr_compare_equal(TElOTPUser.getName((Class) ((TElOTPUser) FList.getItem(I)).getClass()), FindUserType) == 0))
          {
            result = I;
            return result;
          }
          I++;
        }
      }

      return result;

    }
  }

  public final void add(TElOTPUser User) throws EElCertificateError, EElOTPError
  {
    if (User != null)
    {
      // A null user is ignored. The clone is stored, so later changes to the caller's object do
      // not reach the list; if createInstance throws, the list is unchanged. No duplicate check
      // against indexOf is made.
      FList.add_2(User.clone_2());
    }
  }

  public final void remove(int Index)
  {
    TElOTPUser User;
    {

      // An index at or past the end does nothing.
      if (FList.getCount() > Index)
      {
        User = (TElOTPUser) FList.getItem(Index);
        // The entry is taken out of the list before it is freed, so the list never holds a
        // released user.
        FList.removeAt(Index);
        {
          if (User != null)
          {
            {
            Object [] _ref = new Object[] { User };
            SBUtils.freeAndNil(_ref);
            User = (TElOTPUser)_ref[0];
            }                    ;
          }
        }
      }
    }
  }

  public final void clear()
  {
    TElOTPUser User;
    {

      // Always takes index 0 until the list is empty, so no entry is skipped as later indexes
      // shift down.
      while ( FList.getCount() > 0 )
      {
        User = (TElOTPUser) FList.getItem(0);
        FList.removeAt(0);
        {
          if (User != null)
          {
            {
            Object [] _ref = new Object[] { User };
            SBUtils.freeAndNil(_ref);
            User = (TElOTPUser)_ref[0];
            }                    ;
          }
        }
      }

    }
  }

  public final void saveToStream(TElStream Stream)
  {
    TElXMLDOMDocument Doc;
    int I;
    TElXMLDOMNode Node;
    {

       Doc = new TElXMLDOMDocument();
       try
       {
         {
           I = 0;
           while ( I < FList.getCount() )
           {
             // Each user gets its own USER element directly under the document, with no wrapping
             // root element.
             Node = ((TElXMLDOMNode) Doc).appendChild(Doc.createElement("USER"));
             ((TElOTPUser) FList.getItem(I)).saveToXML(Node);
             I++;
           }
         }

         Doc.saveToStream(Stream);
         
       }
       finally
       {
         {
         // The document is freed in finally, even when a user's saveToXML or the stream write
         // throws.
         Object [] _ref = new Object[] { Doc };
         SBUtils.freeAndNil(_ref);
         Doc = (TElXMLDOMDocument)_ref[0];
         }         ;
       }
      

    }
  }

  public final void loadFromStream(TElStream Stream)
  {
    TElXMLDOMDocument Doc;
    int I;
    TElXMLDOMNode Node;
    String UserType;
    TElOTPUser NewUser;
    {

       Doc = new TElXMLDOMDocument();
       try
       {
         // Loaded users are appended to the current list; existing entries are not cleared first
         // and duplicates are not checked.
         Doc.loadFromStream((TElStream) Stream);
         {
           I = 0;
           while ( I < ((TElXMLDOMNode) Doc).getChildNodes().getLength() )
           {
             Node = ((TElXMLDOMNode) Doc).getChildNodes().getItem(I);
             if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getNodeName()), "USER"))
             {
               UserType = ((TElXMLDOMElement) Node).getAttribute("Type");
               // A Type unknown to the factory gives null, and that element is skipped without
               // error.
               NewUser = FOTPUserFactory.createInstance(UserType);
               if (NewUser != null)
               {
                 {
                   NewUser.loadFromXML(Node);
                   // The new user is added without cloning, since the storage created it.
                   FList.add_2(NewUser);
                 }

               }
             }
             I++;
           }
         }

         
       }
       finally
       {
         {
         Object [] _ref = new Object[] { Doc };
         SBUtils.freeAndNil(_ref);
         Doc = (TElXMLDOMDocument)_ref[0];
         }         ;
       }
      

    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public final TElOTPUser getUsers(int Index)
  {
    return getUser(Index);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
