/*
 * Models the RSA-OAEP algorithm identifier: the hash, mask-generation function, MGF hash and
 * label, read from and written to the ASN.1 parameters element at field index 1 of the identifier
 * tag. loadParameters resets those four settings to defaults, then fills in whichever optional
 * context-tagged elements [0], [1], [2] appear, rejecting bad order or structure. saveParameters
 * emits only the non-default elements unless FWriteDefaults is set, and writes an ASN.1 NULL when
 * everything is default. assign copies these settings from another OAEP identifier, or restores
 * defaults when given a plain RSA identifier.
 */
package ObnoRix.Base;

public class TElRSAOAEPAlgorithmIdentifier extends TElAlgorithmIdentifier
{
  /**
   * The initial values 28929, 513 and 28929 and the empty label are the defaults that
   * loadParameters and assign restore and that saveParameters may omit.
   */
  int FHashAlgorithm = 28929;
  int FMGF = 513;
  int FMGFHashAlgorithm = 28929;
  String FStrLabel = "";
  /**
   * When true, saveParameters writes the hash and MGF elements even when they hold defaults.
   */
  boolean FWriteDefaults;

  static {
    TElRSAOAEPAlgorithmIdentifier.fpc_init_typed_consts_helper();
  }

  public TElRSAOAEPAlgorithmIdentifier()
  {
    super();
    FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP);
    FAlgorithm = 12;
    // Starts false, so a freshly built identifier with default settings encodes its parameters as
    // NULL.
    FWriteDefaults = false;
  }

  public void assign(TElAlgorithmIdentifier Source)
  {
    try {
      // Base fields are copied first, so an unsupported Source throws only after the base assign
      // has already run.
      super.assign(Source);
      if (!(Source instanceof TElRSAAlgorithmIdentifier)) {
        if (!(Source instanceof TElRSAOAEPAlgorithmIdentifier))
          throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
        else {
          FHashAlgorithm = ((TElRSAOAEPAlgorithmIdentifier)Source).FHashAlgorithm;
          FStrLabel = ((TElRSAOAEPAlgorithmIdentifier)Source).FStrLabel;
          FMGF = ((TElRSAOAEPAlgorithmIdentifier)Source).FMGF;
          FMGFHashAlgorithm = ((TElRSAOAEPAlgorithmIdentifier)Source).FMGFHashAlgorithm;
        }
      }
      else {
        // A plain RSA source carries no OAEP settings, so the defaults are restored.
        FHashAlgorithm = 28929;
        FStrLabel = "";
        FMGF = 513;
        FMGFHashAlgorithm = 28929;
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError
  {
    TElASN1ConstrainedTag STag;
    TElASN1ConstrainedTag ATag;
    TElASN1ConstrainedTag ATag1 = null;
    int Index;
    int TagNum;

    // Defaults are set before parsing so that a NULL parameters field, or any absent element,
    // leaves them in effect.
    FHashAlgorithm = 28929;
    FMGFHashAlgorithm = 28929;
    FMGF = 513;
    FStrLabel = "";

    if (Tag.getField(1).checkType((byte)5, false))
      return;
    if (!Tag.getField(1).checkType((byte)48, true))
    {
      throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    }
    STag = (TElASN1ConstrainedTag)(Tag.getField(1));
    // At most three elements fit the [0], [1], [2] layout.
    if (STag.getCount() > 3)
    {
      throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    }
    // TagNum walks the sequence while Index records the last element kind seen (1 after [0], 2
    // after [1], 3 after [2]); for example [1] followed by [0] fails because Index is already 2
    // when [0] arrives, and a [2] stops the loop.
    TagNum = 0;
    Index = 0;
    while ((Index < 3) && (STag.getCount() > TagNum))
    {
      ATag = (TElASN1ConstrainedTag)(STag.getField(TagNum));
      TagNum++;
      // Each explicitly tagged element must wrap exactly one constructed value.
      if (!ATag.getIsConstrained() || (ATag.getCount() != 1))
      {
        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
      }
      // Tag 160 is [0], the OAEP hash: an AlgorithmIdentifier allowed only as the first element.
      if ((ATag.getTagId() & 0xff) == 160)
      {
        if ((Index > 0) || !ATag.getField(0).getIsConstrained())
        {
          throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        }
        ATag = (TElASN1ConstrainedTag)(ATag.getField(0));
        // The inner sequence must hold an OID, optionally followed by a NULL parameters field.
        if ((ATag.getCount() > 2) || (ATag.getCount() < 1) || !ATag.getField(0).checkType((byte)6, false))
        {
          throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        }
        if ((ATag.getCount() > 1) && !ATag.getField(1).checkType((byte)5, false))
        {
          throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        }
        // The OID content is mapped to the library's hash code.
        FHashAlgorithm = (int)SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)(ATag.getField(0))).getContent());
        Index = 1;
      }
      else
        if ((ATag.getTagId() & 0xff) == 161)
        {
          if ((Index > 10) || !ATag.getField(0).getIsConstrained())
          {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
          }
          // Tag 161 is [1], the mask generation function, given as an OID plus a parameters
          // sequence.
          ATag1 = (TElASN1ConstrainedTag)(ATag.getField(0));

          if ((ATag1.getCount() != 2) || !ATag1.getField(0).checkType((byte)6, false) || !ATag1.getField(1).checkType((byte)48, true))
          {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
          }

          // Only MGF1 is accepted, so FMGF keeps its default after any successful parse.
          if (!SBUtils.compareContent(((TElASN1SimpleTag)(ATag1.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_MGF1)))
          {
            throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
          }

          ATag = (TElASN1ConstrainedTag)(ATag1.getField(1));
          if ((ATag.getCount() > 2) || (ATag.getCount() < 1) || !ATag.getField(0).checkType((byte)6, false))
          {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
          }

          if ((ATag.getCount() > 1) && !ATag.getField(1).checkType((byte)5, false))
          {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
          }
          // The MGF1 parameters are a hash AlgorithmIdentifier checked the same way as [0].
          FMGFHashAlgorithm = (int)SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)(ATag.getField(0))).getContent());
          Index = 2;
        }
        else
          if ((ATag.getTagId() & 0xff) == 162)
          {
            // Tag 162 is [2], the label source: a sequence of the specified-source OID and an
            // OCTET STRING.
            if ((Index > 2) || !ATag.getField(0).checkType((byte)48, true))
            {
              throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            }

            ATag1 = (TElASN1ConstrainedTag)(ATag.getField(0));
            if ((ATag1.getCount() != 2) || !ATag1.getField(0).checkType((byte)6, false))
            {
              throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            }

            if (!SBUtils.compareContent(((TElASN1SimpleTag)(ATag1.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_OAEP_SRC_SPECIFIED)))
            {
              throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
            }

            if (!ATag1.getField(1).checkType((byte)4, false))
            {
              throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            }
            // The OCTET STRING bytes become the label string.
            FStrLabel = SBUtils.stringOfBytes(((TElASN1SimpleTag)(ATag1.getField(1))).getContent());
            Index = 3;
          }
          else
          {
            // Any other tag in the sequence is rejected.
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
          }
    }
  }

  void saveParameters(TElASN1ConstrainedTag Tag)
  {
    TElASN1ConstrainedTag Tag1;
    TElASN1SimpleTag TagS;
    TElASN1ConstrainedTag sTag;
    TElASN1ConstrainedTag something;
    try {
      // Only the default MGF can be encoded; any other value set through setMGF makes saving fail.
      if (FMGF != 513)
      {
        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
      }

      // Example: with every setting default and FWriteDefaults false, the else branch writes NULL;
      // changing only the label writes a sequence holding just [2]. A null label counts as empty.
      if (FWriteDefaults || !((FHashAlgorithm == 28929) && ((FStrLabel==null)?0:FStrLabel.length()) == 0 && (FMGFHashAlgorithm == 28929)))
      {
        // The parameters occupy field index 1 of Tag, the same index loadParameters reads.
        Tag.addField(true);
        Tag.getField(1).setTagId((byte)48);
        Tag1 = (TElASN1ConstrainedTag)(Tag.getField(1));

        if (FWriteDefaults || !(FHashAlgorithm == 28929))
        {
          sTag = (TElASN1ConstrainedTag)(Tag1.getField(Tag1.addField(true)));
          // (byte)-96 is 0xA0, the tag loadParameters compares as 160; -95 and -94 likewise become
          // 161 and 162.
          sTag.setTagId((byte)-96);
          something = (TElASN1ConstrainedTag)(sTag.getField(sTag.addField(true)));
          something.setTagId((byte)48);
          // OID followed by a NULL, which loadParameters' one-or-two-field check accepts.
          TagS = (TElASN1SimpleTag)(something.getField(something.addField(false)));
          TagS.setTagId((byte)6);
          TagS.setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
          TagS = (TElASN1SimpleTag)(something.getField(something.addField(false)));
          TagS.setTagId((byte)5);
        }

        if (FWriteDefaults || !(FMGFHashAlgorithm == 28929))
        {
          sTag = (TElASN1ConstrainedTag)(Tag1.getField(Tag1.addField(true)));
          sTag.setTagId((byte)-95);
          something = (TElASN1ConstrainedTag)(sTag.getField(sTag.addField(true)));
          something.setTagId((byte)48);
          TagS = (TElASN1SimpleTag)(something.getField(something.addField(false)));
          TagS.setTagId((byte)6);
          TagS.setContent(TByteArrayConst.assign(SBConstants.SB_OID_MGF1));
          // The MGF hash AlgorithmIdentifier is nested inside the MGF1 sequence, as loadParameters
          // expects for [1].
          something = (TElASN1ConstrainedTag)(something.getField(something.addField(true)));
          something.setTagId((byte)48);
          TagS = (TElASN1SimpleTag)(something.getField(something.addField(false)));
          TagS.setTagId((byte)6);
          TagS.setContent(SBConstants.getOIDByHashAlgorithm(FMGFHashAlgorithm));
          TagS = (TElASN1SimpleTag)(something.getField(something.addField(false)));
          TagS.setTagId((byte)5);
        }

        // The label element is written only when non-empty, regardless of FWriteDefaults.
        if (((getStrLabel()==null)?0:getStrLabel().length()) != 0)
        {
          sTag = (TElASN1ConstrainedTag)(Tag1.getField(Tag1.addField(true)));
          sTag.setTagId((byte)-94);
          something = (TElASN1ConstrainedTag)(sTag.getField(sTag.addField(true)));
          something.setTagId((byte)48);
          TagS = (TElASN1SimpleTag)(something.getField(something.addField(false)));
          TagS.setTagId((byte)6);
          TagS.setContent(TByteArrayConst.assign(SBConstants.SB_OID_OAEP_SRC_SPECIFIED));
          TagS = (TElASN1SimpleTag)(something.getField(something.addField(false)));
          TagS.setTagId((byte)4);
          TagS.setContent(SBUtils.bytesOfString(getStrLabel()));
        }
      }
      else
      {
        // all defaults: parameters are written as NULL
        Tag.addField(false);
        Tag.getField(1).setTagId((byte)5);
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  boolean checkAlgorithmOID(byte[] OID)
  {
    // Only the OAEP OID is recognised for this identifier.
    return SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP));
  }

  public boolean getIsSignatureAlgorithm()
  {
    // OAEP describes encryption with a public key, never signatures.
    return false;
  }

  public boolean getIsPublicKeyAlgorithm()
  {
    return true;
  }

  public boolean getIsEncryptionAlgorithm()
  {
    return true;
  }

  public int getHashAlgorithm()
  {
    return FHashAlgorithm;
  }

  public int getMGF()
  {
    return FMGF;
  }

  public int getMGFHashAlgorithm()
  {
    return FMGFHashAlgorithm;
  }

  public String getStrLabel()
  {
    return FStrLabel;
  }

  public boolean getWriteDefaults()
  {
    return FWriteDefaults;
  }

  public void setHashAlgorithm(int newValue)
  {
    FHashAlgorithm = newValue;
  }

  public void setMGF(int newValue)
  {
    // saveParameters accepts only the default value 513.
    FMGF = newValue;
  }

  public void setMGFHashAlgorithm(int newValue)
  {
    FMGFHashAlgorithm = newValue;
  }

  public void setStrLabel(String newValue)
  {
    FStrLabel = newValue;
  }

  public void setWriteDefaults(boolean newValue)
  {
    FWriteDefaults = newValue;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  // rethrows any throwable, checked or not, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast is unchecked and erased, so the original throwable propagates unchanged; callers
    // write throw rethrow(e) so the compiler sees the path end.
    throw (T) thrown;
  }

}
