/*
 * Holds a CMS signer identifier (a hash of a certificate's encoding plus an optional issuer name
 * and serial number) and converts it to and from DER. The signer identifier type chosen before a
 * call decides which layout `load` reads and `save` writes, so the type must be set before either
 * call. `import_` fills the fields from a certificate. `corresponds` checks a certificate against
 * the stored serial, issuer and hash, using the same hashing steps as `import_`. `clear` resets
 * the state, and `Destroy` frees the owned issuer and hash objects.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKCS7Utils;
import ObnoRix.Base.SBRDN;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBX509;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElGeneralNames;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBGeneralName;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCMSSignerIdentifier extends TObject {
   /**
    * Owned hash holder: its algorithm, optional algorithm parameters and hash value are read and
    * written directly by load, save and import_.
    */
   protected TElCMSHash FHash;
   /**
    * Serial number bytes; empty after clear, and an empty serial makes corresponds skip the serial
    * check.
    */
   protected byte[] FSerialNumber;
   /**
    * Owned issuer names; an empty list means save writes no issuer-serial pair and corresponds
    * skips the issuer check.
    */
   protected TElGeneralNames FIssuer;
   /**
    * Layout selector: ordinal 0 is the ESSCertID form (SHA-1 only), ordinal 2 has an optional
    * algorithm defaulting to SHA-256, and any other ordinal uses a nested hash structure.
    */
   protected TSBCMSSignerIdentifierType FSignerIdentifierType;
   public static void fpc_init_typed_consts_helper()
   {
   }

   public TElCMSHash getHash()
   {
      return FHash;
   }
   public TElGeneralNames getIssuer()
   {
      return FIssuer;
   }
   public byte[] getSerialNumber()
   {
      return FSerialNumber;
   }
   public TSBCMSSignerIdentifierType getSignerIdentifierType()
   {
      return FSignerIdentifierType;
   }
   public void setSignerIdentifierType(TSBCMSSignerIdentifierType __fpc_newval__)
   {
      FSignerIdentifierType = __fpc_newval__;
   }
   public TElCMSSignerIdentifier()
   {
      // Both owned objects must exist before clear(), because clear calls clear() on each of them.
      FIssuer = new TElGeneralNames();
      FHash = new TElCMSHash();
      clear();
   }
   @Override
   public void Destroy()
   {
      // Each holder array lets freeAndNil replace the reference it frees, and the field is then
      // reassigned from the holder.
      Object[] issuerHolder = new Object[1];
      issuerHolder[0] = FIssuer;
      SBUtils.freeAndNil(issuerHolder);
      FIssuer = (TElGeneralNames)issuerHolder[0];
      Object[] hashHolder = new Object[1];
      hashHolder[0] = FHash;
      SBUtils.freeAndNil(hashHolder);
      FHash = (TElCMSHash)hashHolder[0];
      byte[][] serialHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(serialHolder, 0);
      serialHolder[0] = FSerialNumber;
      SBUtils.releaseArray(serialHolder);
      FSerialNumber = serialHolder[0];
      super.Destroy();
   }
   public final void clear()
   {
      FHash.clear();
      FSerialNumber = SBUtils.emptyArray();
      FIssuer.clear();
      // Resets to the ordinal-0 ESSCertID layout, so a caller wanting another layout must set it
      // after clear and before import_ or load.
      FSignerIdentifierType = TSBCMSSignerIdentifierType.sitESSCertID;
   }
   public final void import_(TElX509Certificate Cert, int HashAlgorithm) throws EElCMSError
   {
      byte[][] Buf = new byte[1][];
      int[] Sz = new int[1];
      system.fpc_initialize_array_dynarr(Buf, 0);
      Buf[0] = new byte[0];
      // Ordinal 0 can only carry SHA-1 (28929), so any other algorithm is rejected before a field
      // is changed.
      if (((FSignerIdentifierType.fpcOrdinal() == 0) && (HashAlgorithm != 28929)))
      throw new EElCMSError("ESSCertID type supports only SHA1 hash algorithm");
      try
      {
         FSerialNumber = SBX509.getOriginalSerialNumber(Cert);
         FIssuer.clear();
         // The issuer is stored as exactly one general name of directory type, copied from the
         // certificate's issuer RDN; corresponds compares only name 0.
         FIssuer.add();
         FIssuer.getName(0).setNameType(TSBGeneralName.gnDirectoryName);
         FIssuer.getName(0).getDirectoryName().assign(Cert.getIssuerRDN());
         FHash.setHashAlgorithm(HashAlgorithm);
         Sz[0] = 0;
         // first call reports the required size, second call fills the buffer
         Cert.saveToBuffer(Buf, Sz);
         SBUtils.setLength(Buf, Sz[0]);
         Cert.saveToBuffer(Buf, Sz);
         SBUtils.setLength(Buf, Sz[0]);
         // The hash is taken over the certificate's saved encoding, trimmed to the size reported
         // by the second save call.
         TElHashFunction HashFunc = new TElHashFunction(FHash.getHashAlgorithm(), (TElCustomCryptoProvider) null);
         byte[] HashResult;
         try
         {
            HashFunc.update(Buf[0], 0, Sz[0]);
            HashResult = HashFunc.finish();
         }
         finally
         {
            Object[] funcHolder = new Object[1];
            funcHolder[0] = HashFunc;
            SBUtils.freeAndNil(funcHolder);
            HashFunc = (TElHashFunction)funcHolder[0];
         }
         // Assigned only after hashing succeeds, so on failure the serial, issuer and algorithm
         // may be updated while the hash value is not.
         FHash.FHashValue = HashResult;
      }
      finally
      {
         SBUtils.releaseArray(Buf);
      }
   }
   protected final void load(byte[] Value) throws EElCMSError
   {
      TElASN1ConstrainedTag MainTag;
      TElASN1ConstrainedTag Root = null;
      TElASN1SimpleTag STag = null;
      TElASN1CustomTag CTag = null;
      TElASN1ConstrainedTag OthHash = null;
      byte[][] BufHashAlg = new byte[1][];
      byte[][] BufHashPars = new byte[1][];
      int I = 0;
      int Counter = 0;
      int Status = 0;
      system.fpc_initialize_array_dynarr(BufHashAlg, 0);
      system.fpc_initialize_array_dynarr(BufHashPars, 0);
      BufHashAlg[0] = new byte[0];
      BufHashPars[0] = new byte[0];
      MainTag = TElASN1ConstrainedTag.createInstance();
      try
      {
         // Expects one outer SEQUENCE holding 1 to 3 fields; Counter tracks how many leading
         // fields the hash part used.
         if (!MainTag.loadFromBuffer(Value))
         throw new EElCMSError("Invalid signer identifier");
         if (((MainTag.getCount() != 1) || !MainTag.getField(0).checkType((byte)48 /* Tag48 */, true)))
         throw new EElCMSError("Invalid signer identifier");
         Root = (TElASN1ConstrainedTag) MainTag.getField(0);
         if ((Root.getCount() < 1) || (Root.getCount() > 3))
         throw new EElCMSError("Invalid signer identifier");
         Counter = 0;
         // ESSCertID: field 0 must be an OCTET STRING holding the hash, and SHA-1 is implied.
         if (FSignerIdentifierType.fpcOrdinal() == 0)
         {
            if (!Root.getField(0).checkType((byte)4 /* Tag4 */, false))
            throw new EElCMSError("Invalid signer identifier");
            FHash.FHashValue = ((TElASN1SimpleTag)Root.getField(0)).getContent();
            FHash.FHashAlgorithm = 28929 /* haSHA1 */;
            ++Counter;
         }
         else
         {
            if (FSignerIdentifierType.fpcOrdinal() == 2)
            {
               // When field 0 is a SEQUENCE it is the algorithm identifier and field 1 is the
               // hash, so the hash part uses two fields.
               if (!!Root.getField(0).checkType((byte)48 /* Tag48 */, true))
               {
                  CTag = (TElASN1CustomTag) Root.getField(0);
                  Status = SBPKCS7Utils.processAlgorithmIdentifier(CTag, BufHashAlg, BufHashPars, false);
                  if (Status != 0)
                  throw new EElCMSError(SBStrUtils.format("PKCS7 read error %d",new Object[]{ Integer.valueOf(Status)}));
                  // The OID is mapped to an internal algorithm id, and the parameters are cloned
                  // so they outlive the buffers released in finally.
                  I = SBConstants.getHashAlgorithmByOID(BufHashAlg[0]);
                  FHash.FHashAlgorithm = I;
                  FHash.FHashAlgorithmParams = SBUtils.cloneArray(BufHashPars[0]);
                  if (!Root.getField(1).checkType((byte)4 /* Tag4 */, false))
                  throw new EElCMSError("Invalid signer identifier");
                  FHash.FHashValue = ((TElASN1SimpleTag)Root.getField(1)).getContent();
                  Counter = (Counter + 2);
               }
               else
               {
                  if (!Root.getField(0).checkType((byte)4 /* Tag4 */, false))
                  throw new EElCMSError("Invalid signer identifier");
                  FHash.FHashValue = ((TElASN1SimpleTag)Root.getField(0)).getContent();
                  // With no algorithm identifier present, SHA-256 is implied; save relies on this
                  // by omitting the identifier for SHA-256.
                  FHash.FHashAlgorithm = 28932 /* haSHA256 */;
                  ++Counter;
               }
            }
            else
            {
               // A bare OCTET STRING is taken as a SHA-1 hash; a SEQUENCE is handed whole to
               // FHash.loadFromTag.
               if (!Root.getField(0).checkType((byte)48 /* Tag48 */, true))
               {
                  if (!Root.getField(0).checkType((byte)4 /* Tag4 */, false))
                  throw new EElCMSError("Invalid signer identifier");
                  FHash.FHashValue = ((TElASN1SimpleTag)Root.getField(0)).getContent();
                  FHash.FHashAlgorithm = 28929 /* haSHA1 */;
               }
               else
               {
                  OthHash = (TElASN1ConstrainedTag) Root.getField(0);
                  FHash.loadFromTag(OthHash);
               }
               ++Counter;
            }
         }
         // The issuer-serial pair is read only when exactly one field is left after the hash part.
         // Example: ESSCertID with 2 fields gives Counter 1, and 1+1 = 2, so field 1 is read; with
         // 3 fields the pair is ignored.
         if (((Counter + 1) == Root.getCount()))
         {
            if (!Root.getField(Counter).checkType((byte)48 /* Tag48 */, true))
            throw new EElCMSError("Invalid signer identifier");
            OthHash = (TElASN1ConstrainedTag) Root.getField(Counter);
            // A pair not shaped as SEQUENCE plus INTEGER ends loading quietly, and the issuer and
            // serial keep their earlier values.
            if (((OthHash.getCount() != 2) || !OthHash.getField(0).checkType((byte)48 /* Tag48 */, true) || !OthHash.getField(1).checkType((byte)2 /* Tag2 */, false)))
            return;
            CTag = (TElASN1CustomTag) OthHash.getField(0);
            STag = (TElASN1SimpleTag) OthHash.getField(1);
            FIssuer.loadFromTag((TElASN1ConstrainedTag) CTag, false);
            FSerialNumber = STag.getContent();
         }
      }
      finally
      {
         Object[] tagHolder = new Object[1];
         tagHolder[0] = MainTag;
         SBUtils.freeAndNil(tagHolder);
         MainTag = (TElASN1ConstrainedTag)tagHolder[0];
         SBUtils.releaseArrays(BufHashAlg, BufHashPars);
      }
   }
   protected final byte[] save() throws EElCMSError
   {
      byte[][] result = new byte[1][];
      TElASN1ConstrainedTag MainTag;
      TElASN1SimpleTag STag = null;
      TElASN1ConstrainedTag OthHash = null;
      TElASN1ConstrainedTag IssSer = null;
      int[] Size = new int[1];
      system.fpc_initialize_array_dynarr(result, 0);
      result[0] = new byte[0];
      MainTag = TElASN1ConstrainedTag.createInstance();
      try
      {
         MainTag.setTagId((byte)48 /* Tag48 */);
         if (FSignerIdentifierType.fpcOrdinal() == 0)
         {
            // The ESSCertID layout is written only for a SHA-1 value of exactly 20 bytes.
            if ((FHash.FHashAlgorithm != 28929) || ( (FHash.FHashValue!=null?FHash.FHashValue.length:0) != 20))
            throw new EElCMSError("Invalid hash value");
            STag = (TElASN1SimpleTag) MainTag.getField(MainTag.addField(false));
            STag.setTagId((byte)4 /* Tag4 */);
            STag.setContent(FHash.FHashValue);
         }
         else
         {
            if (FSignerIdentifierType.fpcOrdinal() == 2)
            {
               // The algorithm identifier is written only for non-SHA-256 values, matching load's
               // SHA-256 default when it is missing.
               if (FHash.FHashAlgorithm != 28932)
               {
                  OthHash = (TElASN1ConstrainedTag) MainTag.getField(MainTag.addField(true));
                  SBPKCS7Utils.saveAlgorithmIdentifier(OthHash, SBConstants.getOIDByHashAlgorithm(FHash.FHashAlgorithm), FHash.FHashAlgorithmParams, (byte)0 /* Tag0 */, true);
               }
               STag = (TElASN1SimpleTag) MainTag.getField(MainTag.addField(false));
               STag.setTagId((byte)4 /* Tag4 */);
               STag.setContent(FHash.FHashValue);
            }
            else
            {
               OthHash = (TElASN1ConstrainedTag) MainTag.getField(MainTag.addField(true));
               OthHash.setTagId((byte)48 /* Tag48 */);
               FHash.saveToTag(OthHash);
            }
         }
         // The issuer-serial pair is a SEQUENCE of the issuer names followed by the serial as an
         // INTEGER, the layout load reads back.
         if (FIssuer.getCount() > 0)
         {
            IssSer = (TElASN1ConstrainedTag) MainTag.getField(MainTag.addField(true));
            IssSer.setTagId((byte)48 /* Tag48 */);
            OthHash = (TElASN1ConstrainedTag) IssSer.getField(IssSer.addField(true));
            STag = (TElASN1SimpleTag) IssSer.getField(IssSer.addField(false));
            FIssuer.saveToTag(OthHash);
            STag.setTagId((byte)2 /* Tag2 */);
            STag.setContent(FSerialNumber);
         }
         Size[0] = 0;
         // first call reports the required size, second call fills the buffer
         MainTag.saveToBuffer(result, Size);
         SBUtils.setLength(result, Size[0]);
         MainTag.saveToBuffer(result, Size);
         SBUtils.setLength(result, Size[0]);
      }
      finally
      {
         Object[] tagHolder = new Object[1];
         tagHolder[0] = MainTag;
         SBUtils.freeAndNil(tagHolder);
         MainTag = (TElASN1ConstrainedTag)tagHolder[0];
      }
      return result[0];
   }
   public final boolean corresponds(TElX509Certificate Cert)
   {
      byte[][] Buf = new byte[1][];
      int[] Sz = new int[1];
      byte[][] HashResult = new byte[1][];
      boolean result = false;
      system.fpc_initialize_array_dynarr(Buf, 0);
      system.fpc_initialize_array_dynarr(HashResult, 0);
      Buf[0] = new byte[0];
      HashResult[0] = new byte[0];
      result = false;
      // The serial is compared only when one is stored, so an identifier without a serial matches
      // on issuer and hash alone.
      if (((FSerialNumber!=null?FSerialNumber.length:0) > 0) && !SBUtils.compareContent(FSerialNumber, SBX509.getOriginalSerialNumber(Cert)))
      return result;
      // These early returns give false before any hashing is done.
      if (((FIssuer.getCount() > 0) && !SBRDN.compareRDN(FIssuer.getName(0).getDirectoryName(), Cert.getIssuerRDN())))
      return result;
      try
      {
         Sz[0] = 0;
         Cert.saveToBuffer(Buf, Sz);
         SBUtils.setLength(Buf, Sz[0]);
         Cert.saveToBuffer(Buf, Sz);
         SBUtils.setLength(Buf, Sz[0]);
         TElHashFunction HashFunc = new TElHashFunction(FHash.getHashAlgorithm(), (TElCustomCryptoProvider) null);
         try
         {
            HashFunc.update(Buf[0], 0, Sz[0]);
            HashResult[0] = HashFunc.finish();
         }
         finally
         {
            Object[] funcHolder = new Object[1];
            funcHolder[0] = HashFunc;
            SBUtils.freeAndNil(funcHolder);
            HashFunc = (TElHashFunction)funcHolder[0];
         }
         // The result is true only if the hash of the certificate's encoding, computed with the
         // stored algorithm, equals the stored value byte for byte.
         result = SBUtils.compareContent(HashResult[0], FHash.FHashValue);
      }
      finally
      {
         SBUtils.releaseArrays(Buf, HashResult);
      }
      return result;
   }
   static
   {
      fpc_init_typed_consts_helper();
   }

}
