/*
 * Holds an ordered list of DNS resource records, builds records of the right subclass from a
 * resource type, and checks DNSSEC signatures over them. Records enter through add, addCopy,
 * insert or assign. The find family looks them up by scanning from a start index and returning the
 * first match or -1. FOwnRecords decides whether clear, delete and Destroy free the records the
 * list holds. verify gathers the records a signature covers into a non-owning temporary set,
 * writes the signature and the sorted records into one stream, and passes it to verifyRSA or
 * verifyDSA according to the signature's algorithm number.
 */
package ObnoRix.Base;

import java.util.Collections;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElDNSResourceRecordSet extends TObject {
  /**
   * Backing list of records in insertion order; the indices returned by add and the find methods
   * point into it. verify only counts records placed before the signature's own index in this
   * list.
   */
  protected ArrayList FList = new ArrayList();
  /**
   * When true, which is the default, the set frees records as they leave through clear, delete or
   * Destroy. verify turns it off on its temporary set so that freeing that set leaves the shared
   * records alive. remove never frees, whatever this value is.
   */
  protected boolean FOwnRecords = true;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Creates an empty record of the subclass matching ResourceType, appends it, and returns the
   * record itself rather than its index so the caller can fill it in. assign relies on this to
   * chain assign onto the new record.
   */
  public final TElDNSResourceRecord add(TSBDNSResourceType ResourceType)
  {
    TElDNSResourceRecord result = null;
    result = createResourceByType(ResourceType);
    FList.add_2(result);
    return result;
  }

  /**
   * Appends the given instance as is, not a copy, and returns its index. An owning set later frees
   * this same instance in clear, delete or Destroy.
   */
  public final int add(TElDNSResourceRecord ResourceRecord)
  {
    int result = 0;
    result = FList.add_2(ResourceRecord);
    return result;
  }

  /**
   * Unlike add, this builds a fresh record of the same type and copies the source into it. The
   * caller keeps its own record, and the set holds only the copy.
   */
  public final int addCopy(TElDNSResourceRecord ResourceRecord)
  {
    TElDNSResourceRecord newRecord = null;
    int result = 0;
    newRecord = createResourceByType(ResourceRecord.getResourceType());
    newRecord.assign(ResourceRecord);
    result = FList.add_2(newRecord);
    return result;
  }

  /**
   * Replaces the contents with copies. clear runs first and frees owned records, then each source
   * record is recreated by type and filled through its own assign, so the result keeps Source's
   * order and count.
   */
  public  void assign(TElDNSResourceRecordSet Source)
  {
    int i = 0;
    int last = 0;
    clear();
    for (i = 0, last = Source.getCount() - 1; i <= last; i++)
    {
      add(Source.getItem(i).getResourceType()).assign(Source.getItem(i));
    }
  }

  public final void clear()
  {
    TElDNSResourceRecord e = null;
    int i = 0;
    if (FList.getCount() > 0)
    {
      if (FOwnRecords)
      {
        // Walks backwards and nils each slot before freeing its record, so the list never holds a
        // freed record; null slots are skipped.
        for (i = (int)(FList.getCount() - 1); i >= 0; i--)
        {
          if (FList.getItem(i) != null)
          {
            e = (TElDNSResourceRecord)FList.getItem(i);
            FList.setItem(i, null);
            Object[] os = {e};
            SBUtils.freeAndNil(os);
          }
        }
      }
      // The list is emptied in both ownership modes; a non-owning set just drops its references.
      FList.clear();
    }
  }

  /**
   * Maps the type's ordinal to the matching record subclass; ordinal 0 or any unlisted ordinal
   * falls back to the plain base record. Either way the requested type is stamped on the result,
   * so a base record still reports the type it was asked for.
   */
  protected TElDNSResourceRecord createResourceByType(TSBDNSResourceType ResourceType)
  {
    TElDNSResourceRecord result = null;
    switch (ResourceType.fpcOrdinal()) {
      case 1: // A
        result = new TElDNSIPv4AddressRecord();
        break;
      case 2: // NS
        result = new TElDNSNameServerRecord();
        break;
      case 3: // CNAME
        result = new TElDNSCanonicalNameRecord();
        break;
      case 4: // SOA
        result = new TElDNSStartOfAuthorityRecord();
        break;
      case 5: // WKS
        result = new TElDNSWellKnownServiceRecord();
        break;
      case 6: // PTR
        result = new TElDNSDomainNamePointerRecord();
        break;
      case 7: // HINFO
        result = new TElDNSHostInfoRecord();
        break;
      case 8: // MINFO
        result = new TElDNSMailInfoRecord();
        break;
      case 9: // MX
        result = new TElDNSMailExchangeRecord();
        break;
      case 10: // TXT
        result = new TElDNSTextStringsRecord();
        break;
      case 11: // AAAA
        result = new TElDNSIPv6AddressRecord();
        break;
      case 12: // SRV
        result = new TElDNSServiceLocationRecord();
        break;
      case 13: // OPT
        result = new TElDNSExtensionsRecord();
        break;
      case 14: // DS
        result = new TElDNSDelegationSignerRecord();
        break;
      case 15: // RRSIG
        result = new TElDNSSignatureRecord();
        break;
      case 16: // NSEC
        result = new TElDNSNextSecureRecord();
        break;
      case 17: // DNSKEY
        result = new TElDNSPublicKeyRecord();
        break;
      case 18: // NSEC3
        result = new TElDNSNextSecure3Record();
        break;
      case 19: // NSEC3PARAM
        result = new TElDNSNextSecure3ParamRecord();
        break;
      default:
        result = new TElDNSResourceRecord();
        break;
    }
    result.setResourceType(ResourceType);
    return result;
  }

  public final void delete(int Index)
  {
    TElDNSResourceRecord e = null;
    // The record is read before its slot is removed so it can still be freed afterwards when the
    // set owns it.
    e = getItem(Index);
    FList.removeAt(Index);
    if (FOwnRecords)
    {
      Object[] os = {e};
      SBUtils.freeAndNil(os);
    }
  }

  @Override
  public  void Destroy()
  {
    // Owned records are freed before the list itself, because dropping the list first would leave
    // nothing to reach them by.
    clear();
    Object[] os = {FList};
    SBUtils.freeAndNil(os);
    // FList takes back whatever freeAndNil left in the array slot, so the field does not keep
    // pointing at the freed list.
    FList = (ArrayList)os[0];
    super.Destroy();
  }

  /**
   * Returns the index of the first record at or after Start whose type ordinal equals ResourceType
   * and whose name equals Criteria, compared ignoring case by sameText. It returns -1 when nothing
   * matches or when Start is not below the count; with 3 records, find(..., 3) returns -1 without
   * scanning.
   */
  public final int find(String Criteria, TSBDNSResourceType ResourceType, int Start)
  {
    int result = 0;
    int i = 0;
    int last = 0;
    result = -1;
    if (FList.getCount() > (int)Start)
    {
      for (i = Start, last = FList.getCount() - 1; i <= last; i++)
      {
        if ((ResourceType.fpcOrdinal() == ((TElDNSResourceRecord)FList.getItem(i)).getResourceType().fpcOrdinal() && SBStrUtils.sameText(((TElDNSResourceRecord)FList.getItem(i)).getName(), Criteria)))
        {
          result = i;
          return result;
        }
      }
      result = -1;
    }
    return result;
  }

  /**
   * Same scan as find but ignores the name and matches on type ordinal alone. Calling it again
   * with the previous result plus one walks through every record of one type.
   */
  public final int findAny(TSBDNSResourceType ResourceType, int Start)
  {
    int result = 0;
    int i = 0;
    int last = 0;
    result = -1;
    if (FList.getCount() > (int)Start)
    {
      for (i = Start, last = FList.getCount() - 1; i <= last; i++)
      {
        if (ResourceType.fpcOrdinal() == ((TElDNSResourceRecord)FList.getItem(i)).getResourceType().fpcOrdinal())
        {
          result = i;
          return result;
        }
      }
      result = -1;
    }
    return result;
  }

  /**
   * Finds a key record by owner name, key tag and algorithm. Both inputs are masked to unsigned
   * once, and the record's values are masked the same way, so a tag of 0xFFFF stored as short -1
   * compares as 65535 on both sides. The cast to TElDNSPublicKeyRecord is reached only after the
   * ordinal test passes, because && stops at the first false operand.
   */
  public final int findKey(String Owner, short KeyTag, byte Algorithm, int Start)
  {
    int result = 0;
    int i = 0;
    int last = 0;
    int tag = KeyTag & 0xFFFF;
    int alg = Algorithm & 0xFF;
    result = -1;
    if (FList.getCount() > (int)Start)
    {
      for (i = Start, last = FList.getCount() - 1; i <= last; i++)
      {
        // ordinal 17 is DNSKEY
        if ((((TElDNSResourceRecord)FList.getItem(i)).getResourceType().fpcOrdinal() == 17 && SBStrUtils.sameText(((TElDNSResourceRecord)FList.getItem(i)).getName(), Owner) && (((TElDNSPublicKeyRecord)FList.getItem(i)).getKeyTag() & 0xFFFF) == tag && (((TElDNSPublicKeyRecord)FList.getItem(i)).getAlgorithm() & 0xFF) == alg))
        {
          result = i;
          return result;
        }
      }
      result = -1;
    }
    return result;
  }

  /**
   * Matches a signature record whose owner name equals Criteria and whose covered type ordinal
   * equals CoveredType. The cast to TElDNSSignatureRecord is evaluated only once the type test has
   * passed.
   */
  public final int findSignature(String Criteria, TSBDNSResourceType CoveredType, int Start)
  {
    int result = 0;
    int i = 0;
    int last = 0;
    TElDNSResourceRecord Resource = null;
    result = -1;
    if (FList.getCount() > (int)Start)
    {
      for (i = Start, last = FList.getCount() - 1; i <= last; i++)
      {
        Resource = (TElDNSResourceRecord)FList.getItem(i);
        // ordinal 15 is RRSIG
        if ((Resource.getResourceType().fpcOrdinal() == 15 && SBStrUtils.sameText(Resource.getName(), Criteria) && CoveredType.fpcOrdinal() == ((TElDNSSignatureRecord)Resource).getCoveredType().fpcOrdinal()))
        {
          result = i;
          return result;
        }
      }
      result = -1;
    }
    return result;
  }

  /**
   * Like findSignature, but also requires the signer name to equal Criteria ignoring case, so it
   * picks signatures whose signer is the owner name itself.
   */
  public final int findSelfSignedSignature(String Criteria, TSBDNSResourceType CoveredType, int Start)
  {
    int result = 0;
    int i = 0;
    int last = 0;
    TElDNSResourceRecord Resource = null;
    result = -1;
    if (FList.getCount() > (int)Start)
    {
      for (i = Start, last = FList.getCount() - 1; i <= last; i++)
      {
        Resource = (TElDNSResourceRecord)FList.getItem(i);
        if ((Resource.getResourceType().fpcOrdinal() == 15 && SBStrUtils.sameText(Resource.getName(), Criteria) && CoveredType.fpcOrdinal() == ((TElDNSSignatureRecord)Resource).getCoveredType().fpcOrdinal() && SBStrUtils.sameText(((TElDNSSignatureRecord)Resource).getSigner(), Criteria)))
        {
          result = i;
          return result;
        }
      }
      result = -1;
    }
    return result;
  }

  /**
   * Narrows findSignature to signatures whose key tag and algorithm, compared unsigned, equal
   * those of Key. Key is read for every signature candidate, so it has to be non-null once such a
   * record is reached.
   */
  public final int findSignature(String Criteria, TSBDNSResourceType CoveredType, TElDNSPublicKeyRecord Key, int Start)
  {
    int result = 0;
    int i = 0;
    int last = 0;
    TElDNSResourceRecord Resource = null;
    result = -1;
    if (FList.getCount() > (int)Start)
    {
      for (i = Start, last = FList.getCount() - 1; i <= last; i++)
      {
        Resource = (TElDNSResourceRecord)FList.getItem(i);
        if ((Resource.getResourceType().fpcOrdinal() == 15 && SBStrUtils.sameText(Resource.getName(), Criteria) && CoveredType.fpcOrdinal() == ((TElDNSSignatureRecord)Resource).getCoveredType().fpcOrdinal() && (Key.getKeyTag() & 0xFFFF) == (((TElDNSSignatureRecord)Resource).getKeyTag() & 0xFFFF) && (Key.getAlgorithm() & 0xFF) == (((TElDNSSignatureRecord)Resource).getAlgorithm() & 0xFF)))
        {
          result = i;
          return result;
        }
      }
      result = -1;
    }
    return result;
  }

  /**
   * The opposite of findSelfSignedSignature: it matches signatures whose signer differs from
   * Criteria.
   */
  public final int findSignatureByUpperLevel(String Criteria, TSBDNSResourceType CoveredType, int Start)
  {
    int result = 0;
    int i = 0;
    int last = 0;
    TElDNSResourceRecord Resource = null;
    result = -1;
    if (FList.getCount() > (int)Start)
    {
      for (i = Start, last = FList.getCount() - 1; i <= last; i++)
      {
        Resource = (TElDNSResourceRecord)FList.getItem(i);
        if ((Resource.getResourceType().fpcOrdinal() == 15 && SBStrUtils.sameText(Resource.getName(), Criteria) && CoveredType.fpcOrdinal() == ((TElDNSSignatureRecord)Resource).getCoveredType().fpcOrdinal() && !SBStrUtils.sameText(((TElDNSSignatureRecord)Resource).getSigner(), Criteria)))
        {
          result = i;
          return result;
        }
      }
      result = -1;
    }
    return result;
  }

  public final int getCount()
  {
    int result = 0;
    result = FList.getCount();
    return result;
  }

  public final TElDNSResourceRecord getItem(int Index)
  {
    TElDNSResourceRecord result = null;
    result = (TElDNSResourceRecord)FList.getItem(Index);
    return result;
  }

  public final int indexOf(TElDNSResourceRecord Resource)
  {
    int result = 0;
    result = FList.indexOf(Resource);
    return result;
  }

  /**
   * Creates a typed record like add(ResourceType), but places it at Index and shifts later records
   * up by one. It returns the record, not the index.
   */
  public final TElDNSResourceRecord insert(int Index, TSBDNSResourceType ResourceType)
  {
    TElDNSResourceRecord result = null;
    result = createResourceByType(ResourceType);
    FList.insert(Index, result);
    return result;
  }

  /**
   * Detaches the record and returns its former index, or -1 if it is not in the set. Unlike
   * delete, it never frees the record, even in an owning set.
   */
  public final int remove(TElDNSResourceRecord Resource)
  {
    int result = 0;
    result = FList.indexOf(Resource);
    if (result >= 0)
    {
      FList.removeAt(result);
    }
    return result;
  }

  public final void sort()
  {
    // Reorders the list in place, so indices obtained earlier no longer hold after this call.
    Collections.sort(FList, new TElDNSResourceRecordComparer());
  }

  /**
   * Returns 0 only when every check passes and the chosen verifier reports success. The checks run
   * in order, and the first failure sets the code: null key, mismatched key, signature not in this
   * set, nonzero validate result, no covered records, then an unhandled algorithm.
   */
  public final int verify(TElDNSSignatureRecord Signature, TElDNSPublicKeyRecord Key)
  {
    int tmp = 0;
    int I = 0;
    TElDNSResourceRecordSet SignedRRset = null;
    String CanonicalName = null;
    int result = 0;
    TElStream Stream = null;
    int i = 0;
    int last = 0;
    if (Key != null)
    {
      tmp = 1;
    }
    else
    {
      tmp = 0;
    }
    if (tmp  != 0)
    {
      // All of these must hold: same algorithm and tag compared unsigned, signer equal to the
      // key's owner name ignoring case, the zone-key flag set, and non-empty public key data. Any
      // miss returns 42775.
      if (((Key.getAlgorithm() & 0xFF) == (Signature.getAlgorithm() & 0xFF) && SBStrUtils.sameText(Signature.getSigner(), Key.getName()) && (Key.getKeyTag() & 0xFFFF) == (Signature.getKeyTag() & 0xFFFF) && Key.getZoneKey()) && Key.getPublicKey() != null && Key.getPublicKey().length != 0)
      {
        // The signature has to be one of this set's own records, because its index bounds which
        // records are collected below.
        I = FList.indexOf(Signature);
        if (I >= 0)
        {
          // A nonzero validate result is returned unchanged and skips the rest of the
          // verification.
          result = Signature.validate();
          if (result == 0)
          {
            SignedRRset = new TElDNSResourceRecordSet();
            try
            {
              // The temporary set only borrows records from this set, so it must not free them
              // when it is freed in the finally block below.
              SignedRRset.setOwnRecords(false);
              // collect the covered records that precede the signature
              for (i = 0, last = I - 1; i <= last; i++)
              {
                if ((Signature.getCoveredCode() & 0xFFFF) == (getItem(i).getResourceCode() & 0xFFFF) && SBStrUtils.sameText(getItem(i).getName(), Signature.getName()))
                {
                  SignedRRset.add(getItem(i));
                }
              }
              if (SignedRRset.getCount() != 0)
              {
                // Example: if labelCount gives 4 for the lowercased owner name and the Labels
                // field is 2, the name used becomes "*." followed by extractLabels(name, 2).
                CanonicalName = SBStrUtils.lowerCase(Signature.getName());
                // wildcard expansion: the signature covers fewer labels than the owner name
                if (SBDNSSECUtils.labelCount(CanonicalName) > (Signature.getLabels() & 0xFF))
                {
                  CanonicalName = "*." + SBDNSSECUtils.extractLabels(CanonicalName, Signature.getLabels() & 0xFF);
                }
                // Each covered record is prepared with the canonical name and the signature's
                // original TTL. These are the same instances this set holds, since SignedRRset
                // only references them.
                for (i = 0, last = SignedRRset.getCount() - 1; i <= last; i++)
                {
                  SignedRRset.getItem(i).prepare(CanonicalName, Signature.getOriginalTTL());
                }
                // sort reorders only SignedRRset's list; this set's own order is left untouched.
                SignedRRset.sort();
                Stream = new TElMemoryStream();
                try
                {
                  // The signature record is prepared with its signer name and written first,
                  // followed by the sorted records, so the stream holds the signature's data ahead
                  // of the record data.
                  Signature.prepare(Signature.getSigner(), Signature.getOriginalTTL());
                  Signature.write(Stream);
                  for (i = 0, last = SignedRRset.getCount() - 1; i <= last; i++)
                  {
                    SignedRRset.getItem(i).write(Stream);
                  }
                  // Rewinds the stream after writing, leaving its position at the start before it
                  // is passed on.
                  Stream.setPosition(0);
                  // The algorithm number is masked to unsigned before the switch. Values 1, 5, 7,
                  // 8 and 10 go to verifyRSA and 3 and 6 to verifyDSA; any other value returns
                  // 42773 without verifying.
                  switch (Signature.getAlgorithm() & 0xFF) {
                    case 1:
                      result = verifyRSA(Stream, Signature, Key);
                      break;
                    case 3:
                    case 6:
                      result = verifyDSA(Stream, Signature, Key);
                      break;
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                      result = verifyRSA(Stream, Signature, Key);
                      break;
                    default:
                      result = 42773;
                      break;
                  }
                }
                finally
                {
                  Object[] os = {Stream};
                  SBUtils.freeAndNil(os);
                }
              }
              else
              {
                result = 42769;
              }
            }
            finally
            {
              Object[] os = {SignedRRset};
              SBUtils.freeAndNil(os);
            }
          }
        }
        else
        {
          result = 42768;
        }
      }
      else
      {
        result = 42775;
      }
    }
    else
    {
      result = 42774;
    }
    return result;
  }

  /**
   * Parses a DSA public key from Key's data and checks the signature over Data. The first byte T
   * must be at most 8 and sets L = 64 + 8T, so T = 0 gives 64 and T = 8 gives 128. After T come q
   * (20 bytes), then p, g and y of L bytes each, so T = 8 needs 21 + 3 × 128 = 405 bytes. A bad T,
   * or any exception while reading the key, returns 42775.
   */
  protected final int verifyDSA(TElStream Data, TElDNSSignatureRecord Signature, TElDNSPublicKeyRecord Key)
  {
    int result = 0;
    int T = 0;
    byte[] p = null;
    byte[] q = null;
    byte[] g = null;
    byte[] y = null;
    int L = 0;
    int Index = 0;
    TElStream Stream = null;
    TElDSAKeyMaterial KeyMaterial = null;
    TElDSAPublicKeyCrypto Verifier = null;
    byte[] SData = null;
    byte[] SStream = null;
    byte[][] holder = null;
    p = new byte[0];
    q = new byte[0];
    g = new byte[0];
    y = new byte[0];
    result = 42777;
    KeyMaterial = new TElDSAKeyMaterial();
    try
    {
      try
      {
        T = Key.getPublicKey()[0] & 0xFF;
        if (T <= 8)
        {
          // Each buffer is resized through a one-element holder array because setLength works on
          // the array slot; the resized array is read back from holder[0].
          holder = new byte[][]{q};
          SBUtils.setLength(holder, 20);
          q = holder[0];
          L = 64 + (T << 3);
          holder = new byte[][]{p};
          SBUtils.setLength(holder, L);
          p = holder[0];
          holder = new byte[][]{g};
          SBUtils.setLength(holder, L);
          g = holder[0];
          holder = new byte[][]{y};
          SBUtils.setLength(holder, L);
          y = holder[0];
          SBUtils.sbMove(Key.getPublicKey(), 1, q, 0, 20);
          // Index tracks the read position: 21 lies just past T and q, and it then advances by L
          // after p and again after g.
          Index = 21;
          SBUtils.sbMove(Key.getPublicKey(), Index, p, 0, L);
          Index += L;
          SBUtils.sbMove(Key.getPublicKey(), Index, g, 0, L);
          Index += L;
          SBUtils.sbMove(Key.getPublicKey(), Index, y, 0, L);
          KeyMaterial.importPublicKey(p, 0, L, q, 0, 20, g, 0, L, y, 0, L);
        }
        else
        {
          result = 42775;
          return result;
        }
      }
      catch (Throwable ex)
      {
        result = 42775;
        return result;
      }
      // The verifier receives the data and the signature as separate buffers: the signature goes
      // into its own memory stream, and both streams are turned into byte arrays before
      // verifyDetached.
      Verifier = new TElDSAPublicKeyCrypto(5, null);
      try
      {
        Verifier.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        Verifier.setKeyMaterial(KeyMaterial);
        try
        {
          Stream = new TElMemoryStream();
          try
          {
            // A null signature writes zero bytes instead of failing here.
            Stream.write(Signature.getSignature(), 0, Signature.getSignature() != null ? Signature.getSignature().length : 0);
            Stream.setPosition(0);
            SData = SBDNSSECTypes.streamToBuffer(Data);
            SStream = SBDNSSECTypes.streamToBuffer(Stream);
            // verificationResults maps the outcome of verifyDetached onto the integer result this
            // method returns.
            result = SBDNSSECTypes.verificationResults(Verifier.verifyDetached(SData, 0, SData != null ? SData.length : 0, SStream, 0, SStream != null ? SStream.length : 0));
          }
          finally
          {
            Object[] os = {Stream};
            SBUtils.freeAndNil(os);
          }
        }
        catch (Throwable ex)
        {
          // a failed verification leaves the result as it was
        }
      }
      finally
      {
        Object[] os = {Verifier};
        SBUtils.freeAndNil(os);
      }
    }
    finally
    {
      Object[] os = {KeyMaterial};
      SBUtils.freeAndNil(os);
      SData = null;
      SStream = null;
      p = null;
      q = null;
      g = null;
      y = null;
    }
    return result;
  }

  /**
   * Loads an RSA public key from Key's data and checks the signature over Data. The starting
   * result 42775 is also what a malformed key returns. An algorithm outside the switch returns
   * 42773, and a throw during verification returns 42777.
   */
  protected final int verifyRSA(TElStream Data, TElDNSSignatureRecord Signature, TElDNSPublicKeyRecord Key)
  {
    int result = 0;
    TElRSAKeyMaterial KeyMaterial = null;
    int E = 0;
    int L = 0;
    TElRSAPublicKeyCrypto Verifier = null;
    TElStream Stream = null;
    byte[] SData = null;
    byte[] SStream = null;
    result = 42775;
    KeyMaterial = new TElRSAKeyMaterial();
    try
    {
      try
      {
        // exponent length is one byte, or zero followed by a two-byte length
        if ((Key.getPublicKey()[0] & 0xFF) != 0)
        {
          // Example: a first byte of 3 means the exponent is bytes 1 to 3, and the modulus runs
          // from byte 4 to the end, with a length of the total minus 4.
          E = Key.getPublicKey()[0] & 0xFF;
          KeyMaterial.loadPublic(Key.getPublicKey(), 1 + E, Key.getPublicKey().length - E - 1, Key.getPublicKey(), 1, E);
        }
        else
        {
          // With a zero first byte, swapUInt16 reads the exponent length from bytes 1 and 2, and
          // the exponent and modulus start at offsets 3 and 3 + E.
          E = SBUtils.swapUInt16(Key.getPublicKey(), 1) & 0xFFFF;
          KeyMaterial.loadPublic(Key.getPublicKey(), 3 + E, Key.getPublicKey().length - E - 3, Key.getPublicKey(), 3, E);
        }
      }
      catch (Throwable ex)
      {
        result = 42775;
        return result;
      }
      try
      {
        // The algorithm number chooses the value L passed to the verifier's constructor. The cases
        // match exactly the algorithms that verify routes to this method.
        switch (Signature.getAlgorithm() & 0xFF) {
          case 1:
            L = 2;
            break;
          case 5:
          case 7:
            L = 3;
            break;
          case 8:
            L = 8;
            break;
          case 10:
            L = 10;
            break;
          default:
            result = 42773;
            return result;
        }
        Verifier = new TElRSAPublicKeyCrypto(L, null);
        try
        {
          Verifier.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          Verifier.setKeyMaterial(KeyMaterial);
          try
          {
            Stream = new TElMemoryStream();
            try
            {
              Stream.write(Signature.getSignature(), 0, Signature.getSignature() != null ? Signature.getSignature().length : 0);
              Stream.setPosition(0);
              SData = SBDNSSECTypes.streamToBuffer(Data);
              SStream = SBDNSSECTypes.streamToBuffer(Stream);
              result = SBDNSSECTypes.verificationResults(Verifier.verifyDetached(SData, 0, SData != null ? SData.length : 0, SStream, 0, SStream != null ? SStream.length : 0));
            }
            finally
            {
              Object[] os = {Stream};
              SBUtils.freeAndNil(os);
            }
          }
          catch (Throwable ex)
          {
            result = 42777;
          }
        }
        finally
        {
          Object[] os = {Verifier};
          SBUtils.freeAndNil(os);
        }
      }
      finally
      {
        SData = null;
        SStream = null;
      }
    }
    finally
    {
      Object[] os = {KeyMaterial};
      SBUtils.freeAndNil(os);
    }
    return result;
  }

  /**
   * Builds the set through a proc-var bound by name to cls's create__fpcvirtualclassmethod__
   * method taking a Class. It deep-copies that binding into a fresh holder and invokes it, so the
   * factory is looked up on the class given.
   */
  public static TElDNSResourceRecordSet create(Class<?> cls)
  {
    final class __fpc_virtualclassmethod_pv_t793 extends FpcBaseProcVarType {

      public final TElDNSResourceRecordSet invoke()
      {
        TElDNSResourceRecordSet result = null;
        result = (TElDNSResourceRecordSet)invokeObjectFunc(new Object[]{
          
        });
        return result;
      }

      public __fpc_virtualclassmethod_pv_t793()
      {
      }

      public __fpc_virtualclassmethod_pv_t793(Object inst, String methodName, Class[] argTypes)
      {
        super(inst, methodName, argTypes);
      }

      public __fpc_virtualclassmethod_pv_t793(TMethod meth)
      {
        super(meth);
      }
    }

    __fpc_virtualclassmethod_pv_t793 __fpc_virtualclsmeth_local_pv_t793 = new __fpc_virtualclassmethod_pv_t793();
    final __fpc_virtualclassmethod_pv_t793 tmpmeth__fpc_virtualclsmeth_local_pv_t793 = new __fpc_virtualclassmethod_pv_t793(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    tmpmeth__fpc_virtualclsmeth_local_pv_t793.fpcDeepCopy(__fpc_virtualclsmeth_local_pv_t793);
    return __fpc_virtualclsmeth_local_pv_t793.invoke();
  }

  /**
   * Target of create's lookup; in this class it always returns a new plain TElDNSResourceRecordSet
   * and ignores cls.
   */
  public static TElDNSResourceRecordSet create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TElDNSResourceRecordSet result = null;
    result = new TElDNSResourceRecordSet();
    return result;
  }

  static public void fpc_init_typed_consts_helper()
  {
  }

  public boolean getOwnRecords()
  {
    return FOwnRecords;
  }

  /**
   * A change affects only later clear, delete and Destroy calls; records are freed or kept
   * according to the value current at that moment.
   */
  public void setOwnRecords(boolean value)
  {
    FOwnRecords = value;
  }

}
