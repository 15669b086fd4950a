package ObnoRix.Base;
import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElX509Certificate extends TObject implements TElICachableObject
{

    /**
     * Reads the TBSCertificate fields strictly in order, and CurrTagIndex always points at the
     * next unread field. A missing or mistyped required field raises EElCertificateError.
     */
    public static final void $readCertificateFromASN$450$readTBSCertificate($SBX509$$_fpc_nestedvars$122 parentFp, TElASN1ConstrainedTag Tag) throws EElCertificateError
    {
        int CurrTagIndex;
        int I;
        byte[] buffer;

        // Cleared first so that values from an earlier load cannot survive when an optional field
        // is missing this time.
        parentFp.$self.FtbsCertificate.clear();
        CurrTagIndex = 0;
        // Offset and size are those of the TBS element itself, not of the whole certificate.
        parentFp.$self.FCertificateOffset = (int)Tag.getTagOffset();
        parentFp.$self.FCertificateSize = (int)Tag.getTagSize();
        // (byte)-96 is 0xA0, the explicit [0] wrapper around the version. If it is absent or
        // malformed, the version is taken as 1 and CurrTagIndex stays put, so this same field is
        // then read as the serial number.
        if (!Tag.getField(CurrTagIndex).checkType((byte)-96, true) ||
            (((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getCount() != 1) ||
            !((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0).checkType((byte)2, false))
        {
            /* version field may be omitted if the version is 1. */

            parentFp.$self.FtbsCertificate.FVersion = (byte)1;          /* v1 certificate */
        }
        else
        {
            buffer = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0)).getContent();
            if ((buffer != null ? buffer.length : 0) <= 0)
            {
                parentFp.$self.FtbsCertificate.FVersion = (byte)1;          /* v1 certificate */
            }
            else
            {
                // The version INTEGER stores the version minus one, so only its first byte is read
                // and one is added: 0 gives 1 and 2 gives 3. The result is masked to a byte, so
                // 0xFF wraps to 0.
                parentFp.$self.FtbsCertificate.FVersion = (byte) (0x00ff & (((int)buffer[0] & 0x000000ff) + 1));  /* encoded 0 for v.1, 1 for v.2 etc. */
            }
            CurrTagIndex++;
        }
        // Each field checks the count before calling getField, so a sequence that is too short
        // raises EElCertificateError instead of an index failure.
        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if(!Tag.getField(CurrTagIndex).checkType((byte)2, false))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        parentFp.$self.FtbsCertificate.FSerialNumber = SBUtils.cloneArray(((TElASN1SimpleTag)Tag.getField(CurrTagIndex)).getContent());
        parentFp.$self.FNegativeSerial = false;
        // An empty serial is replaced by a single zero byte, so the serial is never empty.
        if ((( ((parentFp.$self.FtbsCertificate.FSerialNumber)!= null?(parentFp.$self.FtbsCertificate.FSerialNumber).length:0)< 1)))
        {
            byte[][] serialNumber = {parentFp.$self.FtbsCertificate.FSerialNumber};
            SBUtils.setLength(serialNumber, 1);
            parentFp.$self.FtbsCertificate.FSerialNumber = serialNumber[0];
            parentFp.$self.FtbsCertificate.FSerialNumber[0] = (byte)0x00;
        }
        // When the workaround is on, a serial whose top bit is set gets a 0x00 byte in front, so
        // it reads as non-negative. For example, 80 01 becomes 00 80 01. FNegativeSerial records
        // that this byte was added.
        if (SBX509.NegativeSerialWorkaround && (( (parentFp.$self.FtbsCertificate.FSerialNumber)!= null?(parentFp.$self.FtbsCertificate.FSerialNumber).length:0)>=1) &&
           (((int)parentFp.$self.FtbsCertificate.FSerialNumber[0] & 0x000000ff)>=0x80))
        {
            parentFp.$self.FtbsCertificate.FSerialNumber = SBUtils.sbConcatArrays((byte)(0x0), parentFp.$self.FtbsCertificate.FSerialNumber);
            parentFp.$self.FNegativeSerial = true;
        }

        CurrTagIndex++;
        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if(!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        parentFp.$self.FtbsCertificate.FSignatureIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)Tag.getField(CurrTagIndex));

        CurrTagIndex++;

        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if (!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        $readCertificateFromASN$450$readRDNSequence(parentFp,(TElASN1ConstrainedTag)Tag.getField(CurrTagIndex), parentFp.$self.FIssuerRDN);

        // Every issuer RDN entry is copied into FIssuerName, with its tag cut down to one byte.
        for(I = 0; I<=(parentFp.$self.FIssuerRDN.getCount() - 1); I++)
        {
            parentFp.$self.addFieldByOID(parentFp.$self.FIssuerName, parentFp.$self.FIssuerRDN.getOID(I),
                    (byte)(parentFp.$self.FIssuerRDN.getTag(I) & 0xff), parentFp.$self.FIssuerRDN.getValue(I));
        }

        CurrTagIndex++;
        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if (!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }

        // Validity must hold exactly two times, notBefore and then notAfter.
        if(((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getCount() != 2)
        {
            throw new EElCertificateError( "Invalid certificate data");
        }

        parentFp.$self.FtbsCertificate.FValidity.NotBefore = $readCertificateFromASN$450$readTime(parentFp,
            ((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0));

        parentFp.$self.FtbsCertificate.FValidity.NotAfter = $readCertificateFromASN$450$readTime(parentFp,
            ((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(1));

        CurrTagIndex++;
        if (Tag.getCount() <= CurrTagIndex)
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if (!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
   
        $readCertificateFromASN$450$readRDNSequence(parentFp,(TElASN1ConstrainedTag)Tag.getField(CurrTagIndex), parentFp.$self.FSubjectRDN);

        for(I = 0; I<=(parentFp.$self.FSubjectRDN.getCount() - 1); I++)
        {          
              parentFp.$self.addFieldByOID(parentFp.$self.FSubjectName, parentFp.$self.FSubjectRDN.getOID(I),
                (byte)(parentFp.$self.FSubjectRDN.getTag(I) & 0xff), parentFp.$self.FSubjectRDN.getValue(I));
        }

        CurrTagIndex++;

        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if (!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        $readCertificateFromASN$450$readSPKI(parentFp,(TElASN1ConstrainedTag)Tag.getField(CurrTagIndex));

        CurrTagIndex++;

        // Unless FIgnoreVersion is set, a version 1 certificate must end after the public key
        // info. Unique IDs or extensions make it invalid.
        if ((!parentFp.$self.FIgnoreVersion) && ((parentFp.$self.FtbsCertificate.FVersion &0x000000ff)<=1) &&
            (Tag.getCount() > CurrTagIndex ))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }

        if (Tag.getCount() > CurrTagIndex )
        {
            /* issuerUniqueID, [1] implicit */
            if ((Tag.getField(CurrTagIndex)).checkType((byte)-127, false))
            {
                // (byte)-127 is 0x81, the implicit [1] primitive issuerUniqueID. It is optional,
                // so the index advances only when it is present.
                buffer = ((TElASN1SimpleTag)Tag.getField(CurrTagIndex)).getContent();
                parentFp.$self.FtbsCertificate.FIssuerUniqueID = buffer;
                // A first byte of 0 is dropped, as with the unused-bits count of a bit string. For
                // example, 00 AB CD is stored as AB CD. Any other first byte is kept.
                if(((( (parentFp.$self.FtbsCertificate.FIssuerUniqueID)!= null?(parentFp.$self.FtbsCertificate.FIssuerUniqueID).length:0)>0)) &&
                        (((int)parentFp.$self.FtbsCertificate.FIssuerUniqueID[0] & 0x000000ff) == 0))
                {
                    parentFp.$self.FtbsCertificate.FIssuerUniqueID = SBStrUtils.sbCopy(parentFp.$self.FtbsCertificate.FIssuerUniqueID,1, (( (parentFp.$self.FtbsCertificate.FIssuerUniqueID)!= null?(parentFp.$self.FtbsCertificate.FIssuerUniqueID).length:0)-1));
                }
                CurrTagIndex++;
            }
            if (Tag.getCount() > CurrTagIndex)
            {
                /* subjectUniqueID, [2] implicit */
                if (Tag.getField(CurrTagIndex).checkType((byte)-126, false))
                {
                    buffer = ((TElASN1SimpleTag)Tag.getField(CurrTagIndex)).getContent();
                    parentFp.$self.FtbsCertificate.FSubjectUniqueID = buffer;
                    // Same leading-zero stripping as for the issuer unique ID.
                    if((( (parentFp.$self.FtbsCertificate.FSubjectUniqueID)!= null?(parentFp.$self.FtbsCertificate.FSubjectUniqueID).length:0)>0) &&
                            ((int)parentFp.$self.FtbsCertificate.FSubjectUniqueID[0] & 0x000000ff) == 0)
                    {
                        parentFp.$self.FtbsCertificate.FSubjectUniqueID = SBStrUtils.sbCopy(parentFp.$self.FtbsCertificate.FSubjectUniqueID,1,
                            ((( (parentFp.$self.FtbsCertificate.FSubjectUniqueID)!= null?(parentFp.$self.FtbsCertificate.FSubjectUniqueID).length:0) - 1)));
                    }
                    CurrTagIndex++;
                 }
                 // Unless FIgnoreVersion is set, a version 1 or 2 certificate may not carry
                 // extensions, so anything left after the unique IDs is rejected.
                 if (!parentFp.$self.FIgnoreVersion && ((parentFp.$self.FtbsCertificate.FVersion &0x000000ff)<=2) &&
                     (Tag.getCount() > CurrTagIndex ))
                 {
                     throw new EElCertificateError( "Invalid certificate data");
                 }
                 if (Tag.getCount() > CurrTagIndex)
                 {
                     /* Extensions, [3] explicit tag. */
                     if (!Tag.getField(CurrTagIndex).checkType((byte)-93, true))
                     {
                         throw new EElCertificateError( "Invalid certificate data");
                     }
                     if (((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getCount() != 1 ||
                            !((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0).checkType((byte)48, true))
                     {
                         throw new EElCertificateError( "Invalid certificate data");
                     }

                     // The reader adds each parsed extension to FCertificateExtensions. It is
                     // freed in the finally block even when an extension is rejected partway
                     // through.
                     TElExtensionReader Reader = new TElExtensionReader(parentFp.$self.FCertificateExtensions,
                         parentFp.$self.FStrictMode);

                     try
                     {
                         for(I = 0; I<=(((TElASN1ConstrainedTag)
                                 ((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0)).getCount() - 1); I++)
                         {
                             if (!(((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0)).getField(I).checkType((byte)48, true)))
                             {
                                 throw new EElCertificateError( "Invalid certificate data");
                             }
                             int CurrExtTagIndex = 0;
                             TElASN1ConstrainedTag ExtTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)
                                 ((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0)).getField(I);
                             // Each Extension is an OID (tag 6), an optional BOOLEAN (tag 1) and
                             // an OCTET STRING value (tag 4), in that order.
                             if (ExtTag.getCount() <= CurrExtTagIndex ||
                                 !ExtTag.getField(CurrExtTagIndex).checkType((byte)6, false))
                             {
                                 throw new EElCertificateError( "Invalid certificate data");
                             }

                             byte[] OID = ((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent();

                             CurrExtTagIndex++;

                             boolean Critical = false;
                             // The BOOLEAN is optional. An extension is critical only when its
                             // content is exactly one byte of 0xFF. Any other content counts as
                             // not critical, but the field is still consumed.
                             if (!(ExtTag.getCount() <= CurrExtTagIndex ||
                                   !ExtTag.getField(CurrExtTagIndex).checkType((byte)1, false)))
                             {
                                 if (((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent() != null )
                                 {
                                     Critical = (( ((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent() != null?
                                         ((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent().length:0)==1 &&
                                         (((int)((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent()[0] & 0x000000ff)==255));
                                 }
                                 CurrExtTagIndex++;
                             }
                             if (ExtTag.getCount() <= CurrExtTagIndex ||
                                 !ExtTag.getField(CurrExtTagIndex).checkType((byte)4, false))
                             {
                                 throw new EElCertificateError( "Invalid certificate data");
                             }
                             buffer = ((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent();
                             Reader.parseExtension(OID, Critical, buffer);
                        }
                     }
                     finally
                     {
                        Object[] readerHolder = {Reader};

                        SBUtils.freeAndNil(readerHolder);
                     }
                     CurrTagIndex++;
                     // Extensions must be the last field, and anything after them is rejected.
                     if (Tag.getCount() > CurrTagIndex )
                     {
                         throw new EElCertificateError( "Invalid certificate data");
                     }
                  }
            }
        }
    }

    public static final void $readCertificateFromASN$450$readSignatureAlgorithmIdentifier($SBX509$$_fpc_nestedvars$122 parentFp, TElASN1ConstrainedTag Tag)
    {
        // Any algorithm from an earlier read is freed before it is replaced. freeAndNil clears the
        // holder, so the field is read back from it.
        if(parentFp.$self.FSignatureAlgorithm != null)
        {
            Object[] algorithmHolder = {parentFp.$self.FSignatureAlgorithm};

            SBUtils.freeAndNil(algorithmHolder);
            parentFp.$self.FSignatureAlgorithm = (TElAlgorithmIdentifier)algorithmHolder[0];
        }
        parentFp.$self.FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, Tag);

    }

    /**
     * Parses FPData as a DER Certificate. Key material is set up only after every part has been
     * read without error.
     */
    protected final void readCertificateFromASN() throws	EElCertificateError
    {
        $SBX509$$_fpc_nestedvars$122 parentFp = new $SBX509$$_fpc_nestedvars$122();

        parentFp.$self = this;

        TElASN1ConstrainedTag MainTag = TElASN1ConstrainedTag.createInstance();

        try
        {
            // A return of -1 means the buffer did not hold one complete element. Otherwise FPData
            // is cut down to the bytes actually consumed, so any trailing data is dropped.
            int CertLen = MainTag.loadFromBufferSingle(this.FPData, 0, this.FAllSize);
            if (CertLen == -1)
            {
                throw new EElCertificateError( "Invalid certificate data");
            }
            else
            {
                this.FAllSize = CertLen;
                byte[][] data = {this.FPData};
     
                SBUtils.setLength(data, this.FAllSize);
                this.FPData = data[0];
            }                

            if ((MainTag.getCount() < 1) || !MainTag.getField(0).checkType((byte)48, true))
            {
                throw new EElCertificateError( "Invalid certificate data");
            }
                            
            // The Certificate must have exactly three fields: the TBS SEQUENCE, the algorithm
            // SEQUENCE and the signature BIT STRING (tag 3).
            if (((TElASN1ConstrainedTag)MainTag.getField(0)).getCount() != 3 ||
                !((TElASN1ConstrainedTag)MainTag.getField(0)).getField(0).checkType((byte)48, true) ||
                !((TElASN1ConstrainedTag)MainTag.getField(0)).getField(1).checkType((byte)48, true) ||
                !((TElASN1ConstrainedTag)MainTag.getField(0)).getField(2).checkType((byte)3,  false))         {
                throw new EElCertificateError( "Invalid certificate data");                              
            }
            
            $readCertificateFromASN$450$readTBSCertificate(parentFp,(TElASN1ConstrainedTag)((TElASN1ConstrainedTag)MainTag.getField(0)).getField(0));
            $readCertificateFromASN$450$readSignatureAlgorithmIdentifier(parentFp,(TElASN1ConstrainedTag)((TElASN1ConstrainedTag)MainTag.getField(0)).getField(1));

            byte[] Buf = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)MainTag.getField(0)).getField(2)).getContent();
            int BufLen = (!(Buf != null) ? 0 : Buf.length);
            // If the bit string is empty, FSignatureValue is left as it was.
            if(BufLen > 0)
            {
               /* skip the unused-bits byte of the bit string */
               Buf = SBUtils.cloneArray(Buf,1,(Buf != null ? Buf.length : 0)-1);
               this.FSignatureValue = Buf;
            }
           
            setupKeyMaterial();
        }
        finally
        {
            // The tag tree is freed whether or not parsing succeeded.
            Object[] tagHolder = {MainTag};

            SBUtils.freeAndNil(tagHolder);
        }
    }

     /**
      * The arrays are sized from the lengths the first call reports, and the second call fills
      * them. A reported size of 0 leaves that array empty.
      */
     public final TElRSAParams getRSAParams() 
     {
         TElRSAParams result;
         int RSAModulusSize;
         int RSAPublicKeySize;
       
         result = new TElRSAParams();
         RSAModulusSize = 0;
         RSAPublicKeySize = 0;
         byte[][] modulus = {result.RSAModulus};
         int[] modulusSize = {RSAModulusSize};
         byte[][] publicKey = {result.RSAPublicKey};
         int[] publicKeySize = {RSAPublicKeySize};

         /* first call only reports the required sizes */
         getRSAParams(modulus, modulusSize, publicKey, publicKeySize);
         result.RSAModulus = modulus[0];
         RSAModulusSize = modulusSize[0];
         result.RSAPublicKey = publicKey[0];
         RSAPublicKeySize = publicKeySize[0];

         byte[][] resizedModulus = {result.RSAModulus};

         SBUtils.setLength(resizedModulus, RSAModulusSize);
         result.RSAModulus = resizedModulus[0];
         byte[][] resizedPublicKey = {result.RSAPublicKey};

         SBUtils.setLength(resizedPublicKey, RSAPublicKeySize);
         result.RSAPublicKey = resizedPublicKey[0];

         byte[][] finalModulus = {result.RSAModulus};
         int[] finalModulusSize = {RSAModulusSize};
         byte[][] finalPublicKey = {result.RSAPublicKey};
         int[] finalPublicKeySize = {RSAPublicKeySize};

         getRSAParams(finalModulus, finalModulusSize, finalPublicKey, finalPublicKeySize);
         result.RSAModulus = finalModulus[0];
         RSAModulusSize = finalModulusSize[0];
         result.RSAPublicKey = finalPublicKey[0];
         RSAPublicKeySize = finalPublicKeySize[0];
          
         return result;
     }

    /**
     * Same two-pass pattern as getRSAParams: the sizes come from the first call, then each of P,
     * Q, G and Y is resized and filled by the second call.
     */
    public final TElDSSParams getDSSParams()
    {
        TElDSSParams result;
        int DSSPSize, DSSQSize, DSSGSize, DSSYSize;

        result = new TElDSSParams();
        DSSPSize = DSSQSize = DSSGSize = DSSYSize = 0; 
        byte[][] p = {result.DSSP};
        int[] pSize = {DSSPSize};
        byte[][] q = {result.DSSQ};
        int[] qSize = {DSSQSize};
        byte[][] g = {result.DSSG};
        int[] gSize = {DSSGSize};
        byte[][] y = {result.DSSY};
        int[] ySize = {DSSYSize};

        /* first call only reports the required sizes */
        getDSSParams(p, pSize, q, qSize, g, gSize, y, ySize);

        result.DSSP = p[0];
        DSSPSize = pSize[0];
        result.DSSQ= q[0];
        DSSQSize = qSize[0];
        result.DSSG = g[0];
        DSSGSize = gSize[0];
        result.DSSY = y[0];
        DSSYSize = ySize[0];

        byte[][] resizedP = {result.DSSP};

        SBUtils.setLength(resizedP, DSSPSize);
        result.DSSP = resizedP[0];
        byte[][] resizedQ = {result.DSSQ};

        SBUtils.setLength(resizedQ, DSSQSize);
        result.DSSQ = resizedQ[0];
        byte[][] resizedG = {result.DSSG};

        SBUtils.setLength(resizedG, DSSGSize);
        result.DSSG = resizedG[0];
        byte[][] resizedY = {result.DSSY};

        SBUtils.setLength(resizedY, DSSYSize);
        result.DSSY = resizedY[0];

        byte[][] finalP = {result.DSSP};
        int[] finalPSize = {DSSPSize};
        byte[][] finalQ = {result.DSSQ};
        int[] finalQSize = {DSSQSize};
        byte[][] finalG = {result.DSSG};
        int[] finalGSize = {DSSGSize};
        byte[][] finalY = {result.DSSY};
        int[] finalYSize = {DSSYSize};
      
        getDSSParams(finalP, finalPSize, finalQ, finalQSize, finalG, finalGSize, finalY, finalYSize);
        result.DSSP = finalP[0];
        DSSPSize = finalPSize[0];
        result.DSSQ= finalQ[0];
        DSSQSize = finalQSize[0];
        result.DSSG = finalG[0];
        DSSGSize = finalGSize[0];
        result.DSSY = finalY[0];
        DSSYSize = finalYSize[0];
         
        return result;
    }
    
 }
