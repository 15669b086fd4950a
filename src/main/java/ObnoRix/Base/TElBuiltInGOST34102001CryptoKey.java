/*
 * Holds a GOST R 34.10-2001 elliptic-curve key pair: a private value, the public point's
 * coordinates, and three parameter-set OIDs. Curve constants live in an owned
 * TElECDomainParameters. Callers fill the key through setKeyProp, the import methods or generate,
 * and read it through getKeyProp and the export methods, which pass arrays in and out through
 * cloneArray. loadParamset pushes the curve named by the parameter-set OID into the domain
 * parameters, and generate reads the constants from there. Coordinates are stored reversed
 * relative to the 64-byte point layout, so import and export reverse byte order at each crossing.
 * The provider constructor must run first, because it creates the domain parameters and resets the
 * key to its default sets.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInGOST34102001CryptoKey extends TElBuiltInCryptoKey {
    /**
     * Private value as set through EC_D. importSecret stores it reversed relative to its buffer
     * and exportSecret reverses it back. generate fills it, and clearSecret and reset empty it.
     */
    byte[] FD;

    /**
     * Raw 64-byte point as last passed to setKeyProp(EC_Q) or rebuilt by getKeyProp(EC_Q).
     * generate and reset empty it, and equals never reads it.
     */
    byte[] FQ;

    /**
     * X coordinate, byte-reversed from the first 32-byte half of an EC_Q value. Setting it through
     * EC_QX turns FPublicKey on only when FQY is already non-empty.
     */
    byte[] FQX;

    /**
     * Y coordinate, byte-reversed from the second half of an EC_Q value. It pairs with FQX the
     * same way for the public flag.
     */
    byte[] FQY;

    /**
     * Set when a private value is present. getIsSecret, exportSecret and getIsValid go by this
     * flag rather than by FD's length.
     */
    boolean FSecretKey;

    /**
     * Set once both coordinates are present. exportPublic reports zero bytes and writes nothing
     * while it is false.
     */
    boolean FPublicKey;

    /**
     * OID of the curve parameter set. Both EC_CURVE and GOST_R3410_PARAMSET write it and then run
     * loadParamset, and generate refuses to run while it is empty.
     */
    byte[] FParamSet;

    /**
     * Digest parameter-set OID. It is stored and returned as given, and equals compares it by
     * content.
     */
    byte[] FDigestParamSet;

    /**
     * Encryption parameter-set OID, handled like the digest set: stored as given and compared by
     * content in equals.
     */
    byte[] FEncryptionParamSet;

    /**
     * Curve constants owned by this key. The provider constructor creates them, loadParamset
     * updates them, generate, getKeyProp and getIsValid read them, and Destroy frees them.
     */
    TElECDomainParameters FDomainParameters;

    /**
     * Accepts only six fixed parameter-set OIDs, compared by content. Any other value throws
     * before the domain parameters are touched.
     */
    final void loadParamset(byte[] Paramset) throws EElCryptoKeyError {
        if ((!SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_GOST_CP_TEST))
                && !SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_GOST_CP_A))
                && !SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_GOST_CP_B))
                && !SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_GOST_CP_C))
                && !SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_GOST_CP_XCHA))
                && !SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_EC_GOST_CP_XCHB)))) {
            throw new EElCryptoKeyError("Invalid property value");
        }
        // Loading the OID here is what makes getA, getP and the other getters return this curve's
        // constants when generate reads them.
        FDomainParameters.setCurveOID(Paramset);
    }

    @Override
    public void generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData) throws EElBuiltInCryptoProviderError {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);
        int i = 0;
        byte[] a = (byte[])null;
        byte[] b = (byte[])null;
        byte[] x = (byte[])null;
        byte[] y = (byte[])null;
        byte[] n = (byte[])null;
        byte[] p = (byte[])null;
        int field = 0;
        int QxSize = 0;
        int QySize = 0;
        int DSize = 0;
        boolean Result = false;
        // Params run through setKeyProp first, so a curve or parameter-set property among them
        // changes the curve before its constants are read. An unsupported set throws at this
        // point.
        if (Params != null) {
            for (i=0; i <= Params.getCount() - 1; i++) setKeyProp(Params.getOID(i), Params.getValue(i));
        }
        // Both flags drop before any check, so a failed generation leaves the key reporting
        // neither part.
        FPublicKey = false;
        FSecretKey = false;
        // Only the parameter-set OID is checked here; the curve constants come from the domain
        // parameters that OID loaded.
        if ((FParamSet != null ? FParamSet.length : 0) == 0) throw new EElBuiltInCryptoProviderError("Invalid elliptic curve domain parameters");
        a = FDomainParameters.getA();
        b = FDomainParameters.getB();
        x = FDomainParameters.getX();
        y = FDomainParameters.getY();
        n = FDomainParameters.getN();
        p = FDomainParameters.getP();
        field = FDomainParameters.getField();
        {
            // Each length-one byte[][] or int[] acts as an in-out slot. SBGOST341001.generate may
            // replace the array or the size inside it, so the fields and sizes are read back from
            // slot zero right after the call.
            byte[][] a__ = new byte[1][];
            system.fpc_initialize_array_dynarr(a__,0);
            a__[0] = FD;
            int[] b__ = { DSize };
            byte[][] c__ = new byte[1][];
            system.fpc_initialize_array_dynarr(c__,0);
            c__[0] = FQX;
            int[] d__ = { QxSize };
            byte[][] e__ = new byte[1][];
            system.fpc_initialize_array_dynarr(e__,0);
            e__[0] = FQY;
            int[] f__ = { QySize };
            SBGOST341001.generate(a, b, x, y, n, p, field, a__, b__, c__, d__, e__, f__);
            FD = a__[0];
            DSize = b__[0];
            FQX = c__[0];
            QxSize = d__[0];
            FQY = e__[0];
            QySize = f__[0];
        }
        {
            byte[][] arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr,0);
            arr[0] = FD;
            // The generator reports how many bytes of each buffer it used. setLength brings D, QX
            // and QY to exactly those sizes, again through a slot because setLength can hand back
            // a different array.
            SBUtils.setLength(arr, DSize);
            FD = arr[0];
            arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr,0);
            arr[0] = FQX;
            SBUtils.setLength(arr, QxSize);
            FQX = arr[0];
            arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr,0);
            arr[0] = FQY;
            SBUtils.setLength(arr, QySize);
            FQY = arr[0];
        }
        // The curve constants are read again from the domain parameters for the next generator
        // call.
        a = FDomainParameters.getA();
        b = FDomainParameters.getB();
        x = FDomainParameters.getX();
        y = FDomainParameters.getY();
        n = FDomainParameters.getN();
        p = FDomainParameters.getP();
        field = FDomainParameters.getField();
        {
            byte[][] a__ = new byte[1][];
            system.fpc_initialize_array_dynarr(a__,0);
            a__[0] = FD;
            int[] b__ = { DSize };
            byte[][] c = new byte[1][];
            system.fpc_initialize_array_dynarr(c,0);
            c[0] = FQX;
            int[] d = { QxSize };
            byte[][] e = new byte[1][];
            system.fpc_initialize_array_dynarr(e,0);
            e[0] = FQY;
            int[] f = { QySize };
            // This call's boolean result is the one that decides success, and its outputs replace
            // those from the call above.
            Result = SBGOST341001.generate(a, b, x, y, n, p, field, a__, b__, c, d, e, f);
            FD = a__[0];
            DSize = b__[0];
            FQX = c[0];
            QxSize = d[0];
            FQY = e[0];
            QySize = f[0];
        }
        // Failure throws with both flags still false, as set at the start.
        if (!Result) {
            throw new EElBuiltInCryptoProviderError("Key generation failed");
        }
        {
            byte[][] arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr,0);
            arr[0] = FD;
            SBUtils.setLength(arr, DSize);
            FD = arr[0];
            arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr,0);
            arr[0] = FQX;
            SBUtils.setLength(arr, QxSize);
            FQX = arr[0];
            arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr,0);
            arr[0] = FQY;
            SBUtils.setLength(arr, QySize);
            FQY = arr[0];
            // FQ is emptied because getKeyProp(EC_Q) rebuilds the point buffer from QX and QY on
            // demand.
            arr = new byte[1][];
            system.fpc_initialize_array_dynarr(arr,0);
            arr[0] = FQ;
            SBUtils.setLength(arr, 0);
            FQ = arr[0];
        }
        // Both parts now exist, so the key reports itself both public and secret.
        FPublicKey = true;
        FSecretKey = true;
    }

    @Override
    public void reset() throws EElCryptoKeyError {
        // Base state is reset first, then every key buffer is emptied through a setLength slot.
        super.reset();
        {
            byte[][] a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = FQ;
            SBUtils.setLength(a, 0);
            FQ = a[0];
            a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = FQX;
            SBUtils.setLength(a, 0);
            FQX = a[0];
            a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = FQY;
            SBUtils.setLength(a, 0);
            FQY = a[0];
            a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = FD;
            SBUtils.setLength(a, 0);
            FD = a[0];
        }
        // The default set is stored before loadParamset runs on it. The domain parameters must
        // already exist at this point, which is why the constructor creates them before calling
        // reset.
        FParamSet = TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A);
        loadParamset(TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A));
        // Digest and encryption sets also return to fixed defaults, so reset undoes any
        // parameter-set property applied earlier.
        FDigestParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
        FEncryptionParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
        FPublicKey = false;
        FSecretKey = false;
    }

    @Override
    public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) throws EElCryptoKeyError {
        int i = 0;
        byte[] PubKey = new byte[0];
        try {
            // clearPublic() calls reset(), so the curve and parameter sets return to their
            // defaults before Params are applied.
            clearPublic();
            // Params apply after the reset, so a parameter set among them replaces the default for
            // this key.
            if (Params != null) {
                for (i=0; i <= Params.getCount() - 1; i++) setKeyProp(Params.getOID(i), Params.getValue(i));
            }
            {
                byte[][] a = new byte[1][];
                system.fpc_initialize_array_dynarr(a,0);
                a[0] = PubKey;
                // Copies Size bytes from Buffer at StartIndex into a fresh local array before
                // handing them on.
                SBUtils.setLength(a, Size);
                PubKey = a[0];
            }
            SBUtils.sbMove(Buffer, StartIndex, PubKey, 0, Size);
            // The point goes through setKeyProp(EC_Q), so Size must be exactly 64 or an
            // EElCryptoKeyError is thrown. A 64-byte buffer becomes FQX from bytes 0 to 31 and FQY
            // from bytes 32 to 63, each reversed.
            setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), PubKey);
        } finally {
            // The local copy is released whether or not setKeyProp threw.
            byte[][] a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = PubKey;
            SBUtils.releaseArray(a);
            PubKey = a[0];
        }
    }

    @Override
    public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
        int i = 0;
        byte[] Value = new byte[0];
        try {
            // Params apply before clearSecret, which only empties D and its flag. Curve and
            // parameter-set properties from Params therefore stay in force, and D comes only from
            // Buffer.
            if (Params != null) {
                for (i=0; i <= Params.getCount() - 1; i++) setKeyProp(Params.getOID(i), Params.getValue(i));
            }
            clearSecret();
            {
                byte[][] a = new byte[1][];
                system.fpc_initialize_array_dynarr(a,0);
                a[0] = Value;
                SBUtils.setLength(a, Size);
                Value = a[0];
            }
            // With Size zero the key is left with no private value and FSecretKey stays false.
            // Otherwise the bytes are reversed before storing: buffer bytes 01 02 03 are held in
            // FD as 03 02 01.
            if (Size > 0) {
                SBUtils.sbMove(Buffer, StartIndex, Value, 0, Size);
                setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SBUtils.changeByteOrder(Value));
            }
        } finally {
            byte[][] a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = Value;
            SBUtils.releaseArray(a);
            Value = a[0];
        }
    }

    @Override
    public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) {
        byte[] TmpX = new byte[0];
        byte[] TmpY = new byte[0];
        byte[] PubKey = new byte[0];
        try {
            // Without a public point the call reports zero bytes and writes nothing.
            if (!FPublicKey) {
                Size[0] = 0;
                return;
            }
            // Coordinates are reversed back into the layout setKeyProp(EC_Q) reads, so a key with
            // 32-byte coordinates can be exported and imported again unchanged.
            TmpX = SBUtils.changeByteOrder(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null));
            TmpY = SBUtils.changeByteOrder(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null));
            // Size[0] comes in as the room available at StartIndex. With 32-byte coordinates, 64
            // bytes are needed. If Size[0] is 64 or more, X then Y are written and Size[0] becomes
            // 64. If Size[0] is 10, nothing is written and Size[0] comes back as 64, so the caller
            // can allocate that much and call again.
            if (((TmpY != null ? TmpY.length : 0) + (TmpX != null ? TmpX.length : 0)) <= Size[0]) {
                {
                    byte[][] a = new byte[1][];
                    system.fpc_initialize_array_dynarr(a,0);
                    a[0] = PubKey;
                    SBUtils.setLength(a, (TmpX != null ? TmpX.length : 0) + (TmpY != null ? TmpY.length : 0));
                    PubKey = a[0];
                }
                // X goes first, and Y follows at an offset equal to X's length.
                SBUtils.sbMove(TmpX, 0, PubKey, 0, TmpX != null ? TmpX.length : 0);
                SBUtils.sbMove(TmpY, 0, PubKey, TmpX != null ? TmpX.length : 0, TmpY != null ? TmpY.length : 0);
                Size[0] = PubKey != null ? PubKey.length : 0;
                SBUtils.sbMove(PubKey, 0, Buffer[0], StartIndex, Size[0]);
            } else {
                Size[0] = (TmpX != null ? TmpX.length : 0) + (TmpY != null ? TmpY.length : 0);
                return;
            }
        } finally {
            // Temporaries are released in finally, which also runs on both early returns.
            byte[][] a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = TmpX;
            SBUtils.releaseArray(a);
            TmpX = a[0];
            a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = TmpY;
            SBUtils.releaseArray(a);
            TmpY = a[0];
            a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = PubKey;
            SBUtils.releaseArray(a);
            PubKey = a[0];
        }
    }

    @Override
    public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) {
        byte[] SecKey = new byte[0];
        try {
            // A key with no private value reports zero bytes and writes nothing.
            if (!FSecretKey) {
                Size[0] = 0;
                return;
            }
            // The stored D is reversed again, undoing the reversal importSecret applied.
            SecKey = SBUtils.changeByteOrder(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null));
            // Same size handshake as exportPublic: the value is written only if it fits, and
            // Size[0] ends as D's length either way.
            if ((SecKey != null ? SecKey.length : 0) <= Size[0]) {
                Size[0] = SecKey != null ? SecKey.length : 0;
                SBUtils.sbMove(SecKey, 0, Buffer[0], StartIndex, Size[0]);
            } else {
                Size[0] = SecKey != null ? SecKey.length : 0;
                return;
            }
        } finally {
            byte[][] a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = SecKey;
            SBUtils.releaseArray(a);
            SecKey = a[0];
        }
    }

    @Override
    public TElCustomCryptoKey clone(TElCPParameters Params) throws EElCryptoKeyError {
        TElCustomCryptoKey result;
        TElBuiltInGOST34102001CryptoKey Res = (TElBuiltInGOST34102001CryptoKey)null;
        // The copy is built with the same provider, whose constructor resets it to defaults. Each
        // buffer and flag is then copied over with cloneArray.
        Res = new TElBuiltInGOST34102001CryptoKey(FCryptoProvider);
        Res.FD = SBUtils.cloneArray(FD);
        Res.FQ = SBUtils.cloneArray(FQ);
        Res.FQX = SBUtils.cloneArray(FQX);
        Res.FQY = SBUtils.cloneArray(FQY);
        Res.FSecretKey = FSecretKey;
        Res.FPublicKey = FPublicKey;
        Res.FParamSet = SBUtils.cloneArray(FParamSet);
        // loadParamset must run on the copy so that its own domain parameters match the copied
        // OID. Params is not read.
        Res.loadParamset(Res.FParamSet);
        Res.FDigestParamSet = SBUtils.cloneArray(FDigestParamSet);
        Res.FEncryptionParamSet = SBUtils.cloneArray(FEncryptionParamSet);
        result = Res;
        return result;
    }

    @Override
    public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params) {
        boolean result = false;
        byte[] B1 = new byte[0];
        try {
            // A source with a different algorithm code is unequal straight away, before any
            // property is read.
            if (Source.getAlgorithm() != getAlgorithm()) {
                return result;
            }
            result = true;
            // Each check runs only while the result is still true, so the first mismatch decides
            // the outcome. D (skipped when PublicOnly), QX and QY are compared byte for byte in
            // stored order, including their lengths.
            B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
            if (result) {
                if (PublicOnly || (((B1 != null ? B1.length : 0) == (FD != null ? FD.length : 0)) && SBUtils.compareMem(FD, 0, B1, 0, FD != null ? FD.length : 0))) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
            if (result) {
                if (((B1 != null ? B1.length : 0) == (FQX != null ? FQX.length : 0)) && SBUtils.compareMem(FQX, 0, B1, 0, FQX != null ? FQX.length : 0)) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
            if (result) {
                if (((B1 != null ? B1.length : 0) == (FQY != null ? FQY.length : 0)) && SBUtils.compareMem(FQY, 0, B1, 0, FQY != null ? FQY.length : 0)) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            // Parameter sets are compared with compareContent rather than a length check plus
            // compareMem. They are compared even when PublicOnly is set.
            B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
            if (result) {
                if (SBUtils.compareContent(B1, FParamSet)) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
            if (result) {
                if (SBUtils.compareContent(B1, FDigestParamSet)) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
            if (result) {
                if (SBUtils.compareContent(B1, FEncryptionParamSet)) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } finally {
            // The last property buffer read from Source is released in finally.
            byte[][] b = new byte[1][];
            system.fpc_initialize_array_dynarr(b,0);
            b[0] = B1;
            SBUtils.releaseArray(b);
            B1 = b[0];
        }
        return result;
    }

    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters Params) throws EElCryptoKeyError {
        TElCustomCryptoKey result;
        // A full clone followed by clearSecret: the copy keeps the point, the curve and the
        // parameter sets, but has no D and does not report itself secret.
        result = clone(Params);
        ((TElBuiltInGOST34102001CryptoKey)(result)).clearSecret();
        return result;
    }

    @Override
    public byte[] getKeyProp(byte[] PropID, byte[] Default) {
        byte[] result;
        byte[] TmpX = new byte[0];
        byte[] TmpY = new byte[0];
        // Each branch returns a value through cloneArray or a newly built buffer. Only EC_CURVE
        // with an empty set, and an unknown PropID, return Default itself.
        result = new byte[0];
        {
            byte[][] a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = TmpX;
            SBUtils.setLength(a, 0);
            TmpX = a[0];
            a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = TmpY;
            SBUtils.setLength(a, 0);
            TmpY = a[0];
        }
        if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE))) {
            if ((FParamSet != null ? FParamSet.length : 0) > 0) {
                result = SBUtils.cloneArray(FParamSet);
            } else {
                result = Default;
            }
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))) {
            // Integer-valued curve and field properties are turned into byte buffers with
            // getBufferFromInteger.
            result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getCurve());
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD))) {
            // only a custom field is reported as an OID; otherwise the result stays empty
            if (FDomainParameters.getField() == 24832) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
            }
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))) {
            result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getField());
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))) {
            result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getFieldBits());
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))) {
            result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getSubgroupBits());
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX))) {
            result = SBUtils.cloneArray(FQX);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY))) {
            result = SBUtils.cloneArray(FQY);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q))) {
            {
                byte[][] a = new byte[1][];
                system.fpc_initialize_array_dynarr(a,0);
                a[0] = FQ;
                SBUtils.setLength(a, 0);
                // FQ itself is rebuilt here, so reading EC_Q also changes the stored point buffer.
                SBUtils.setLength(a, 64);
                FQ = a[0];
            }
            // Two 32-byte halves, each reversed as setKeyProp(EC_Q) expects (a shorter coordinate
            // leaves its high zero bytes at the end); the copies are released below.
            TmpX = SBUtils.changeByteOrder(FQX);
            TmpY = SBUtils.changeByteOrder(FQY);
            SBUtils.sbMove(TmpX, 0, FQ, 0, TmpX != null ? TmpX.length : 0);
            SBUtils.sbMove(TmpY, 0, FQ, 32, TmpY != null ? TmpY.length : 0);
            result = SBUtils.cloneArray(FQ);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D))) {
            result = SBUtils.cloneArray(FD);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P))) {
            // A curve constant is returned only when it is non-empty; otherwise the result stays
            // the empty array set at the start, not Default.
            if ((FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0) > 0) {
                result = SBUtils.cloneArray(FDomainParameters.getP());
            }
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A))) {
            if ((FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0) > 0) {
                result = SBUtils.cloneArray(FDomainParameters.getA());
            }
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B))) {
            if ((FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0) > 0) {
                result = SBUtils.cloneArray(FDomainParameters.getB());
            }
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N))) {
            if ((FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0) > 0) {
                result = SBUtils.cloneArray(FDomainParameters.getN());
            }
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X))) {
            if ((FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0) > 0) {
                result = SBUtils.cloneArray(FDomainParameters.getX());
            }
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y))) {
            if ((FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0) > 0) {
                result = SBUtils.cloneArray(FDomainParameters.getY());
            }
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))) {
            // Unlike EC_CURVE, this property goes through cloneArray even when the set is empty
            // and never falls back to Default.
            result = SBUtils.cloneArray(FParamSet);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))) {
            result = SBUtils.cloneArray(FDigestParamSet);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))) {
            result = SBUtils.cloneArray(FEncryptionParamSet);
        } else {
            // Unknown property IDs fall back to Default.
            result = Default;
        }
        {
            // The reversed coordinate temporaries are released before returning, on every branch.
            byte[][] a = new byte[1][];
            system.fpc_initialize_array_dynarr(a,0);
            a[0] = TmpX;
            SBUtils.releaseArray(a);
            TmpX = a[0];
        }
        {
            byte[][] b = new byte[1][];
            system.fpc_initialize_array_dynarr(b,0);
            b[0] = TmpY;
            SBUtils.releaseArray(b);
            TmpY = b[0];
        }
        return result;
    }

    @Override
    public void setKeyProp(byte[] PropID, byte[] Value) {
        try {
            // The curve property and the GOST parameter-set property both store the OID and then
            // run loadParamset, which throws for any unsupported set.
            if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE))) {
                FParamSet = SBUtils.cloneArray(Value);
                loadParamset(FParamSet);
            } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX))) {
                FQX = SBUtils.cloneArray(Value);
                // The public flag turns on only once both coordinates are non-empty, so QX and QY
                // can be set in either order.
                if ((FQY != null ? FQY.length : 0) > 0) FPublicKey = true;
            } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY))) {
                FQY = SBUtils.cloneArray(Value);
                if ((FQX != null ? FQX.length : 0) > 0) FPublicKey = true;
            } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q))) {
                // Only a 64-byte point is accepted. For example, input bytes 00 to 3F give FQX =
                // 1F down to 00 and FQY = 3F down to 20, while FQ keeps the 64 bytes in the order
                // given.
                if ((Value != null ? Value.length : 0) == 64) {
                    {
                        byte[][] a = new byte[1][];
                        system.fpc_initialize_array_dynarr(a,0);
                        a[0] = FQ;
                        SBUtils.setLength(a, Value != null ? Value.length : 0);
                        FQ = a[0];
                        a = new byte[1][];
                        system.fpc_initialize_array_dynarr(a,0);
                        a[0] = FQX;
                        // Each coordinate gets half the input length, 32 bytes, computed with an
                        // unsigned shift.
                        SBUtils.setLength(a, (Value != null ? Value.length : 0) >>> 1);
                        FQX = a[0];
                        a = new byte[1][];
                        system.fpc_initialize_array_dynarr(a,0);
                        a[0] = FQY;
                        SBUtils.setLength(a, (Value != null ? Value.length : 0) >>> 1);
                        FQY = a[0];
                    }
                    SBUtils.sbMove(Value, 0, FQ, 0, Value != null ? Value.length : 0);
                    SBUtils.sbMove(Value, 0, FQX, 0, FQX != null ? FQX.length : 0);
                    SBUtils.sbMove(Value, (FQX != null ? FQX.length : 0), FQY, 0, FQY != null ? FQY.length : 0);
                    FQX = SBUtils.changeByteOrder(FQX);
                    FQY = SBUtils.changeByteOrder(FQY);
                    FPublicKey = true;
                } else {
                    throw new EElCryptoKeyError("Invalid property value");
                }
            } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D))) {
                // Storing D marks the key secret whatever the value's length, including an empty
                // value, which getIsValid later rejects.
                FD = SBUtils.cloneArray(Value);
                FSecretKey = true;
            } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))) {
                FParamSet = SBUtils.cloneArray(Value);
                loadParamset(FParamSet);
            } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))) {
                // Digest and encryption sets are stored as given, with no check. Any other
                // property ID matches no branch and is ignored.
                FDigestParamSet = SBUtils.cloneArray(Value);
            } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))) {
                FEncryptionParamSet = SBUtils.cloneArray(Value);
            }
        } catch (Throwable undeclared) {
            // Any throwable, including the checked EElCryptoKeyError from loadParamset or a bad
            // EC_Q, leaves unchanged through rethrow, since this override declares no checked
            // exceptions.
            throw rethrow(undeclared);
        }
    }

    @Override
    public boolean getIsPublic() {
        boolean result;
        result = FPublicKey;
        return result;
    }

    @Override
    public boolean getIsSecret() {
        boolean result;
        result = FSecretKey;
        return result;
    }

    @Override
    public boolean getIsExportable() {
        boolean result;
        result = true;
        return result;
    }

    @Override
    public boolean getIsPersistent() {
        boolean result;
        result = false;
        return result;
    }

    @Override
    public boolean getIsValid() {
        boolean result;
        // Curve constants are checked first, and a failing check returns false before the key
        // parts are looked at.
        result = FDomainParameters.check();
        if (!result) {
            return result;
        }
        // Each part whose flag is set must be non-empty: both QX and QY when FPublicKey is set,
        // and D when FSecretKey is set. Parts whose flag is clear are not required here.
        if (FPublicKey) {
            if (result) {
                if ((FQX != null ? FQX.length : 0) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            if (result) {
                if ((FQY != null ? FQY.length : 0) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        if (FSecretKey) {
            if (result) {
                if ((FD != null ? FD.length : 0) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        if (result) {
            // The final check passes D, QX and QY to validateKey against the domain parameters,
            // including any of them that are empty.
            if (result && SBECCommon.validateKey(FDomainParameters, FD, FQX, FQY)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int getBits() {
        int result;
        // Reports 512 for every key, whatever the curve or the stored lengths.
        result = 512;
        return result;
    }

    @Override
    public int getAlgorithm() {
        int result;
        // Fixed algorithm code; equals rejects any source whose getAlgorithm differs from it.
        result = 29706;
        return result;
    }

    @Override
    public TElCustomCryptoKeyStorage getKeyStorage() {
        TElCustomCryptoKeyStorage result;
        result = (TElCustomCryptoKeyStorage)null;
        return result;
    }

    @Override
    public void clearPublic() throws EElCryptoKeyError {
        // Clearing the public part runs the full reset. That also empties D, clears both flags and
        // restores the default parameter sets.
        reset();
    }

    @Override
    public void clearSecret() {
        // Only D and the secret flag change; the point and the parameter sets stay.
        FD = SBUtils.emptyArray();
        FSecretKey = false;
    }

    public TElBuiltInGOST34102001CryptoKey(TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError {
        super(CryptoProvider);
        // The domain parameters must exist before reset, because reset calls loadParamset on them.
        FDomainParameters = new TElECDomainParameters();
        reset();
    }

    /**
     * Leaves every field at its Java default and skips reset, so FDomainParameters stays null and
     * no default parameter set is loaded.
     */
    public TElBuiltInGOST34102001CryptoKey() {
    }

    // Dispatches by name to the virtual class method of the given class
    public static TElBuiltInGOST34102001CryptoKey create(Class<?> c, TElCustomCryptoProvider CryptoProvider) {
        // An empty proc var receives the bound one by deep copy, and invoke then passes
        // CryptoProvider to it.
        CreateProcVar pv = new CreateProcVar();
        new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        return pv.invoke(CryptoProvider);
    }

    @Override
    public void Destroy() {
        {
            // freeAndNil works on a one-element slot, and the field is read back from that slot so
            // it holds whatever freeAndNil left there.
            Object[] a = new Object[]{FDomainParameters};
            SBUtils.freeAndNil(a);
            FDomainParameters = (TElECDomainParameters)a[0];
        }
        // The owned domain parameters are freed before the base class tears down its own state.
        super.Destroy();
    }

    static {
        // Runs the typed-constant initializer when the class loads; its body is empty.
        fpc_init_typed_consts_helper();
    }

    /**
     * Wraps a reflective method reference so that create can call a factory by name and get back a
     * typed key.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {
        }
        public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }
        public CreateProcVar(TMethod meth) {
            super(meth);
        }
        public final TElBuiltInGOST34102001CryptoKey invoke(TElCustomCryptoProvider CryptoProvider) {
            return (TElBuiltInGOST34102001CryptoKey) invokeObjectFunc(new Object[] { CryptoProvider });
        }
    }

    /**
     * Target that create looks up by name. It builds the key through the provider constructor, so
     * the result comes back reset to the default parameter sets. The class argument is not read.
     */
    public static TElBuiltInGOST34102001CryptoKey create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProvider CryptoProvider)  throws EElCryptoKeyError {
        TElBuiltInGOST34102001CryptoKey result;
        result = new TElBuiltInGOST34102001CryptoKey(CryptoProvider);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Casts to an inferred type parameter so that a checked Throwable can leave a method that does
     * not declare it. The cast is unchecked, so the original object is thrown unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
