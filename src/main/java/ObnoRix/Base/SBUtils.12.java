package ObnoRix.Base;

import java.util.Date;
import java.util.EnumSet;
import org.freepascal.rtl.system;

public final class SBUtils  {

    static byte[] SBox = new byte[256];
    static byte[] keyMarker = new byte[5];
    static String CompanyName;
    static String RSAModulus;
    static String RSAPublicExponent;

    public static final int compareBuffers(byte[] Buf1, byte[] Buf2) {
        int Cnt, I;
        int result;
        // Null counts as empty, and only the common prefix is compared byte by byte.
        Cnt = (int)min((long)((Buf1 != null) ? Buf1.length : 0), (long)((Buf2 != null) ? Buf2.length : 0));
        result = 0;
        for (I = 0; I <= Cnt - 1; I++)
            if ((Buf2[I] & 0xFF) > (Buf1[I] & 0xFF)) {
                result = -1;
                return result;
            } else if ((Buf1[I] & 0xFF) > (Buf2[I] & 0xFF)) {
                result = 1;
                return result;
            }
        // When the common prefix is equal, the shorter buffer sorts first; for example, {1} vs
        // {1,0} gives -1.
        if (((Buf1 != null) ? Buf1.length : 0) <= ((Buf2 != null) ? Buf2.length : 0)) {
            if (((Buf2 != null) ? Buf2.length : 0) > ((Buf1 != null) ? Buf1.length : 0))
                result = -1;
        } else
            result = 1;
        return result;
    }


    /**
     * Pads with leading zeros up to Digits and never truncates. intToHex(255, 4) gives "00FF". A
     * negative value gives 8 digits from its two's complement.
     */
    public static final String intToHex(int Value, int Digits) {
        String result = "";
        int N = 0;
        result = Integer.toHexString(Value).toUpperCase();
        N = Digits - ((result != null) ? result.length() : 0);
        if (N > 0) {
            {
                int I = 0, stop = (int)(N - 1);
                if (I <= stop) {
                    do {
                        result = "0" + result;
                    } while (!(I++ >= stop));
                }
            }
        }
        return result;
    }

    public static final boolean isWindowsOS() {
        boolean result = false;
        result = System.getProperty("os.name").startsWith("Windows");
        return result;
    }


    /**
     * SBox must be filled before this is called, and C1 and C2 need at least one element. The nine
     * bytes rotate through SBox for 512 rounds, and then C1 gets five outputs XORed and C2 gets
     * four.
     */
    static final void checksum(byte b, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8, byte[] C1, byte[] C2) {
        short B10 = 0;
        short B1 = (short)(b & 0xff & 0xFF);
        short B2 = (short)(b1 & 0xff & 0xFF);
        short B3 = (short)(b2 & 0xff & 0xFF);
        short B4 = (short)(b3 & 0xff & 0xFF);
        short B5 = (short)(b4 & 0xff & 0xFF);
        short B6 = (short)(b5 & 0xff & 0xFF);
        short B7 = (short)(b6 & 0xff & 0xFF);
        short B8 = (short)(b7 & 0xff & 0xFF);
        short B9 = (short)(b8 & 0xff & 0xFF);
        {
            int I_ = 0, stop = 511;
            if (I_ <= stop) {
                do {
                    B10 = B1;
                    B1 = (short)(SBox[B2] & 0xff & 0xFF);
                    B2 = (short)(SBox[B3] & 0xff & 0xFF);
                    B3 = (short)(SBox[B4] & 0xff & 0xFF);
                    B4 = (short)(SBox[B5] & 0xff & 0xFF);
                    B5 = (short)(SBox[B6] & 0xff & 0xFF);
                    B6 = (short)(SBox[B7] & 0xff & 0xFF);
                    B7 = (short)(SBox[B8] & 0xff & 0xFF);
                    B8 = (short)(SBox[B9] & 0xff & 0xFF);
                    B9 = (short)(SBox[B10] & 0xff & 0xFF);
                } while (!(I_++ >= stop));
            }
        }
        C1[ 0] = (byte)(((((SBox[B4] & 0xff & 0xFF ^ SBox[B1] & 0xff & 0xFF) & 0xff ^ SBox[B5] & 0xff & 0xFF) & 0xff ^ SBox[B8] & 0xff & 0xFF) & 0xff ^ SBox[B9] & 0xff & 0xFF) & 0xff);
        C2[ 0] = (byte)((((SBox[B3] & 0xff & 0xFF ^ SBox[B2] & 0xff & 0xFF) & 0xff ^ SBox[B6] & 0xff & 0xFF) & 0xff ^ SBox[B7] & 0xff & 0xFF) & 0xff);
    }

    // keeps only the hexadecimal digits of the key
    public static final String trimSpaces(final ProcessKeyVars vars, String K) {
        String result = "";
        result = "";
        {
            // The index is 1-based. A null or empty key gives an empty result.
            int J_ = 1, stop = (K == null) ? 0 : K.length();
            if (J_ <= stop) {
                do {
                    int C = system.fpc_uchar_to_char(K.charAt(J_ - 1)) & 0xff;
                    if (((C >= '0') && (C <= '9')) ||
                            ((C >= 'A') && (C <= 'F')) ||
                            ((C >= 'a') && (C <= 'f'))) {
                        result = result + K.charAt(J_ - 1);
                    }
                } while (!(J_++ >= stop));
            }
        }
        return result;
    }

    /**
     * Expects exactly 8 bytes: 0xFF, a big-endian year, month, day, hour, minute and second. For
     * example, year bytes 07 E4 give 2020. Any other input, or an all-zero date, gives the zero
     * date.
     */
    public static final Date decodeTimestamp(final ProcessKeyVars vars, byte[] T) {
        Date result = null;
        int Y = 0, M = 0, D = 0, H = 0, Min = 0, S = 0;
        result = dateTimeFromOADate(0.0);
        if (((T != null) ? T.length : 0) == 8) {
            if ((T[ 0] & 0xff & 0xFF) == 255) {
                Y = ((T[ 1] & 0xff & 0xFF) << 8) | (T[ 2] & 0xff & 0xFF);
                M = (T[ 3] & 0xff & 0xFF);
                D = (T[ 4] & 0xff & 0xFF);
                H = (T[ 5] & 0xff & 0xFF);
                Min = (T[ 6] & 0xff & 0xFF);
                S = (T[ 7] & 0xff & 0xFF);
                if (((Y != 0)) || (M != 0) || (D != 0)) {
                    // Date takes years from 1900 and 0-based months.
                    result = new Date(Y - 1900, M - 1, D, H, Min, S);
                }

            }
        }
        return result;
    }

    /**
     * The high nibble sets P1 and the low nibble sets P2. A value of 1 adds to the trial set, 2
     * adds to the open set, and other values add nothing. For example, 0x12 puts P1 in trial and
     * P2 in open.
     */
    public static final void readPackagePairInfo(final ProcessKeyVars vars, byte B, TSBLicenseType P1, TSBLicenseType P2) {
        // B is sign-extended before the shift, so bytes 0x80 and above match no case for P1.
        switch (B >>> 4) {
            case 0x01: {
                vars.TrialPackages.addAll(EnumSet.of(P1));
            }
            break;
            case 0x02: {
                vars.OpenPackages.addAll(EnumSet.of(P1));
            }
            break;
        }
        switch ((short)B & 0x0F) {
            case 0x01: {
                vars.TrialPackages.addAll(EnumSet.of(P2));
            }
            break;
            case 0x02: {
                vars.OpenPackages.addAll(EnumSet.of(P2));
            }
            break;
        }
    }

    /**
     * Returns true only when the key decodes into a well-formed payload whose trailing SHA-256
     * check matches. On false, outputs filled before the failing step (company name, IVs,
     * packages) keep their partial values.
     */
    static final boolean processKey(String Key, String[] CompanyName, byte[][] IV1, byte[][] IV2, byte[][] IV3, byte[][] IV4, EnumSet<TSBLicenseType> TrialPackages, EnumSet<TSBLicenseType> OpenPackages, Date[] Created, Date[] Expires, boolean[] Automatic) {
        boolean result = false;
        final ProcessKeyVars vars = new ProcessKeyVars();
        final TLInt[] M = new TLInt[1], E = new TLInt[1], Enc = new TLInt[1], Dec = new TLInt[1];
        String KeyValue = "";
        byte[] DecKeyValue = new byte[0];
        int Size = 0, i = 0, Index = 0, Len = 0, MsgCrc = 0, Crc = 0;
        byte[] PackagesInfo = new byte[0];
        byte[] MaskArr = new byte[0];
        final TMessageDigest256 Mask = new TMessageDigest256();
        byte[] CompanyNameArr = new byte[0];
        boolean AltMagic = false;
        byte[] MagicBytes = getByteArrayFromDWordLE(0x8A76FE39);
        byte[] MagicBytes2 = getByteArrayFromDWordLE(0x2F627CA9);

        // The caller's sets are used directly and cleared here, so packages are reported through
        // the same objects that were passed in.
        vars.OpenPackages = OpenPackages;
        vars.TrialPackages = TrialPackages;
        result = false;
        AltMagic = false;
        setLength(IV1, 0);
        setLength(IV2, 0);
        setLength(IV3, 0);
        setLength(IV4, 0);
        // All outputs are reset before any check, so an early exit still leaves empty or zero
        // values.
        CompanyName[ 0] = "";
        vars.TrialPackages.clear();
        vars.OpenPackages.clear();
        Created[ 0] = dateTimeFromOADate(0.0);
        Expires[ 0] = dateTimeFromOADate(0.0);
        KeyValue = trimSpaces(vars, Key);
        {
            // This loop runs once; each break is an early reject with result still false.
            do {
                // Only hex digits count, and 512 of them make a 256-byte value.
                if (((KeyValue != null) ? KeyValue.length() : 0) != 512) break;
                if (SBRevokedKeys.isKeyRevoked(KeyValue)) break;
                {
                    SBMath.lCreate(M);
                    SBMath.lCreate(E);
                    SBMath.lCreate(Enc);
                    SBMath.lCreate(Dec);
                    try {
                        // Public-key operation Enc^E mod M recovers the signed payload.
                        SBMath.lInit(M, RSAModulus);
                        SBMath.lInit(E, RSAPublicExponent);
                        SBMath.lInit(Enc, KeyValue);
                        SBMath.lmModPower(Enc[0], E[0], M[0], Dec, new TSBMathProgressFunc(), null, false);
                        // The length of Dec is counted in 32-bit words, so shifting left by 2
                        // gives bytes; for example, 64 words give 256 bytes.
                        Size = Dec[0].Length << 2;
                        final byte[][] DecKeyRef = {DecKeyValue};
                        setLength(DecKeyRef, Size);
                        final int[] SizeRef = {Size};
                        // The conversion may change Size, so the checks below use the value it
                        // writes back.
                        lIntToPointer(Dec[0], DecKeyRef, SizeRef);
                        DecKeyValue = DecKeyRef[0];
                        Size = SizeRef[0];
                        // A valid payload is exactly 256 bytes, byte 0 is zero, and bytes 1 to 4
                        // hold one of the two magic values. i == 0 marks acceptance.
                        if (Size != 256) {
                            i = 2;
                        } else if (((DecKeyValue[ 0] & 0xff & 0xFF) != 0) || (!compareMem(DecKeyValue, 1, MagicBytes, 0, 4))) {
                            if (((DecKeyValue[ 0] & 0xff & 0xFF) != 0) || (!compareMem(DecKeyValue, 1, MagicBytes2, 0, 4))) i = 2;
                            else {
                                // A key with the second magic value must also carry the marker
                                // pair checked after the packages.
                                AltMagic = true;
                                i = 0;
                            }
                        } else i = 0;
                    } finally {
                        // The big numbers are released even if decoding throws.
                        SBMath.lDestroy(M);
                        SBMath.lDestroy(E);
                        SBMath.lDestroy(Enc);
                        SBMath.lDestroy(Dec);
                    }
                    if (i == 0) {
                        // Byte 5 holds the company name length. All fixed field sizes here add up
                        // to at most 253 bytes, so every read stays inside the 256-byte payload.
                        Index = 5;
                        Len = (DecKeyValue[ (Index++)] & 0xff & 0xFF);
                        if (Len <= 128) {
                            final byte[][] CompanyNameRef = {CompanyNameArr};
                            setLength(CompanyNameRef, Len);
                            CompanyNameArr = CompanyNameRef[0];
                            SBUtils.sbMove(DecKeyValue, Index, CompanyNameArr, 0, (CompanyNameArr != null) ? CompanyNameArr.length : 0);
                            CompanyName[ 0] = SBUtils.stringOfBytes(CompanyNameArr);
                            Index += Len;
                            // The mask is the SHA-256 of every byte up to the end of the company
                            // name, so it depends on the name.
                            SBSHA2.hashSHA256(DecKeyValue, 0, Index).fpcDeepCopy(Mask);
                            MaskArr = digestToByteArray256(Mask);
                            setLength(IV1, 4);
                            SBUtils.sbMove(DecKeyValue, Index, IV1[ 0], 0, 4);
                            Index += 4;
                            setLength(IV2, 4);
                            SBUtils.sbMove(DecKeyValue, Index, IV2[ 0], 0, 4);
                            Index += 4;
                            setLength(IV3, 37);
                            SBUtils.sbMove(DecKeyValue, Index, IV3[ 0], 0, 37);
                            Index += 37;
                            setLength(IV4, 25);
                            SBUtils.sbMove(DecKeyValue, Index, IV4[ 0], 0, 25);
                            Index += 25;
                            // Package info is limited to 20 bytes, which keeps every mask index
                            // below the 32-byte digest length.
                            Len = (DecKeyValue[ (Index++)] & 0xff & 0xFF);
                            if (Len <= 20) {
                                final byte[][] PackagesInfoRef = {PackagesInfo};
                                setLength(PackagesInfoRef, Len);
                                PackagesInfo = PackagesInfoRef[0];
                                SBUtils.sbMove(DecKeyValue, Index, PackagesInfo, 0, Len);
                                Index += Len;
                                // The CRC is stored big-endian in two bytes after the masked
                                // package info.
                                MsgCrc = ((DecKeyValue[ (Index)] & 0xff & 0xFF) << 8) | (DecKeyValue[ Index + 1] & 0xff & 0xFF);
                                Index += 2;
                                {
                                    int I1_ = 0, stop = (int)(Len - 1);
                                    if (I1_ <= stop) {
                                        do {
                                            // Unmasking has to come before the CRC, because the
                                            // CRC covers the plain bytes.
                                            PackagesInfo[ I1_] =
                                                    (byte)(((PackagesInfo[ I1_] & 0xff & 0xFF) ^ (MaskArr[ I1_] & 0xff & 0xFF)) & 0xff);
                                        } while (!(I1_++ >= stop));
                                    }
                                }
                                // Only the high 16 bits of the CRC-32 are compared.
                                Crc = (SBCRC.crc32(PackagesInfo, 0, (PackagesInfo != null) ? PackagesInfo.length : 0) & ((int)0xFFFF << 16)) >>> 16;
                                if (MsgCrc == Crc) {
                                    // Longer package blocks add more pairs. Lengths 7, 10, 13, 14
                                    // and 17 each unlock the next group, so shorter blocks still
                                    // parse.
                                    if (Len >= 7) {
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 0] & 0xff & 0xFF), TSBLicenseType.ltPKI, TSBLicenseType.ltPGP);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 1] & 0xff & 0xFF), TSBLicenseType.ltSSLC, TSBLicenseType.ltSSLS);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 2] & 0xff & 0xFF), TSBLicenseType.ltSSHC, TSBLicenseType.ltSSHS);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 3] & 0xff & 0xFF), TSBLicenseType.ltSFTP, TSBLicenseType.ltSFTPS);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 4] & 0xff & 0xFF), TSBLicenseType.ltPDF, TSBLicenseType.ltXML);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 5] & 0xff & 0xFF), TSBLicenseType.ltFTPSC, TSBLicenseType.ltHTTPC);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 6] & 0xff & 0xFF), TSBLicenseType.ltMIME, TSBLicenseType.ltBizTalk);
                                        if (Len >= 10) {
                                            readPackagePairInfo(vars, (byte)(PackagesInfo[ 7] & 0xff & 0xFF), TSBLicenseType.ltMSSQL, TSBLicenseType.ltWWF);
                                            readPackagePairInfo(vars, (byte)(PackagesInfo[ 8] & 0xff & 0xFF), TSBLicenseType.ltTransports, TSBLicenseType.ltDataSecurity);
                                            readPackagePairInfo(vars, (byte)(PackagesInfo[ 9] & 0xff & 0xFF), TSBLicenseType.ltBusinessServersOnly, TSBLicenseType.ltZIP);
                                            if (Len >= 13) {
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 10] & 0xff & 0xFF), TSBLicenseType.ltDummy1, TSBLicenseType.ltEDI);
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 11] & 0xff & 0xFF), TSBLicenseType.ltOffice, TSBLicenseType.ltCloud);
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 12] & 0xff & 0xFF), TSBLicenseType.ltXMPP, TSBLicenseType.ltDummy2);
                                            }
                                            if (Len >= 14) {
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 13] & 0xff & 0xFF), TSBLicenseType.ltFTPSS, TSBLicenseType.ltEmpty);
                                            }
                                            if (Len >= 17) {
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 14] & 0xff & 0xFF), TSBLicenseType.ltHTTPS, TSBLicenseType.ltWebDAVCli);
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 15] & 0xff & 0xFF), TSBLicenseType.ltDC, TSBLicenseType.ltMail);
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 16] & 0xff & 0xFF), TSBLicenseType.ltWebDAVSrv, TSBLicenseType.ltLDAP);
                                            }
                                        }
                                    }
                                    // With the second magic value, Dummy1 must be open and Dummy2
                                    // must be trial, otherwise the key is rejected. Both are
                                    // removed so they never reach the caller.
                                    if (AltMagic) {
                                        if ((vars.OpenPackages.contains(TSBLicenseType.ltDummy1)) && (vars.TrialPackages.contains(TSBLicenseType.ltDummy2))) {
                                            vars.OpenPackages.removeAll(EnumSet.of(TSBLicenseType.ltDummy1));
                                            vars.TrialPackages.removeAll(EnumSet.of(TSBLicenseType.ltDummy2));
                                        } else {
                                            break;
                                        }
                                    }
                                    // Each timestamp takes 8 bytes; invalid ones come back as the
                                    // zero date.
                                    Created[ 0] = decodeTimestamp(vars, cloneArray(DecKeyValue, Index, 8));
                                    Index += 8;
                                    Expires[ 0] = decodeTimestamp(vars, cloneArray(DecKeyValue, Index, 8));
                                    Index += 8;
                                    if ((DecKeyValue[ (Index)] & 0xff & 0xFF) == 0) Automatic[ 0] = false;
                                    else Automatic[ 0] = true;
                                    Index += 1;
                                    // The 5-byte marker must follow the automatic flag, and the
                                    // first 4 bytes of a SHA-256 over everything before the check
                                    // must come next.
                                    if (compareMem(DecKeyValue, Index, keyMarker, 0, 5)) {
                                        Index += 5;
                                        SBSHA2.hashSHA256(DecKeyValue, 0, Index).fpcDeepCopy(Mask);
                                        MaskArr = digestToByteArray256(Mask);
                                        if ((compareMem(DecKeyValue, Index, MaskArr, 0, 4))) result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } while (false);
        }
        return result;
    }

}
