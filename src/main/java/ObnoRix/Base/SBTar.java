/*
 * Converts tar header fields between raw byte blocks and the byte-array fields of TElBaseTarHeader
 * and TElUStarTarHeader, and between numbers and the octal text tar stores them in. fillItem must
 * run on an entry before the header copy methods. Each copy takes its byte count from the length
 * of a header field, and fillItem gives those fields the sizes that add up to the 257-byte base
 * block and the 88-byte UStar block. oct2Dec and dec2Oct handle numeric fields such as Size once
 * they are text, and truncArray strips zero padding from a field. Failures are raised as
 * EElTarError with the message constants declared here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

@SuppressWarnings("all")
public final class SBTar {
    static final short TAR_BUFFER_SIZE = 10240;
    public static final short BaseSize = 257;
    public static final byte UStarSize = 88;
    /**
     * Eight characters, matching the 8-byte Magic field that byteToUStarHeader reads at offset 0
     * of the UStar block.
     */
    public static final String TarMagic = "ustar   ";
    public static final String SErrorCorrupted = "Corrupted data";
    public static final String SErrorIndexFile = "Out of TAR library index";
    public static final String SErrorRepos = "Out of TAR";
    public static final String SErrorOpenFile = "TAR file can't be open";
    public static final String SErrorRead = "Error while reading file";
    public static final String SErrorWrite = "Error while writing file";
    public static final String SErrorCreateTarFile = "TAR file can't be created";
    public static final String SErrorCreateFile = "File can't be created";
    public static final String SErrorAttr = "Error while setting file attributes";
    /**
     * Resizes the array held in Arr[0] to aLength, and the one-element array lets the new array
     * reach the caller. A template array of aLength freshly initialized TElTarEntry records is
     * built first and handed to the runtime resize together with the old array.
     */
    static final void setLength(TElTarEntry[][] Arr, int aLength) {
        TElTarEntry[] Temp = new TElTarEntry[aLength];
        system.fpc_initialize_array_record(Temp, 0, new TElTarEntry());
        Arr[0] = (TElTarEntry[])system.fpc_setlength_dynarr_jrecord(Arr[0], Temp, false);
    }
    /**
     * Parses octal digits left to right, shifting the total three bits per digit. Spaces are
     * skipped anywhere and a NUL ends the number early, so a padded field like "0000644 " gives
     * 6*64 + 4*8 + 4 = 420. Null or empty input gives 0, and any other character raises
     * EElTarError with SErrorCorrupted.
     */
    static final long oct2Dec(String Oct) throws EElTarError {
        long RV;
        int I;
        int CC;
        RV = 0;
        CC = ((Oct == null ? 0 : Oct.length()));
        if (CC < 1) {
            return RV;
        }
        I= (1) - 1;
        do {
            I++;
            if (Oct.charAt(I - 1) == 0) {
                return RV;
            }
            if ((Oct.charAt(I - 1) != 32) && ((Oct.charAt(I - 1) < 48) || (Oct.charAt(I - 1) > 55))) {
                throw new EElTarError(SErrorCorrupted);
            }
            if (Oct.charAt(I - 1) != 32) {
                // Subtracting 48 turns the character code into its digit value after the shift has
                // made room for it.
                RV = (Oct.charAt(I - 1) + (RV << 3)-48);
            }
        }
        while (!(I == CC));
        return RV;
    }
    /**
     * Produces the octal text of Dec, left-padded with '0' to at least Len characters; longer
     * results are not cut. Example: Dec 420 gives "644" from the digit loop, then Len 7 pads it to
     * "0000644". Dec 0 skips the digit loop, so the result is Len zeros.
     */
    static final String dec2Oct(long Dec, int Len) {
        String result;
        result = "";
        while (Dec != 0) {
            String[] ArrayOfString0 = new String[1];
            system.fpc_initialize_array_unicodestring(ArrayOfString0, 0);
            ArrayOfString0[0] = result;
            // Each new digit goes in front of the existing text, since the remainders come out
            // least significant first.
            system.fpc_unicodestr_concat(ArrayOfString0, (SBStrUtils.intToStr(Dec % 8)), result);
            result = ArrayOfString0[0];
            // Drops the three bits just emitted.
            Dec = (Dec >>> 3);
        }
        while ((result == null ? 0 : result.length()) < Len) {
            String[] ArrayOfString1 = new String[1];
            system.fpc_initialize_array_unicodestring(ArrayOfString1, 0);
            ArrayOfString1[0] = result;
            system.fpc_unicodestr_concat(ArrayOfString1, "0", result);
            result = ArrayOfString1[0];
        }
        return result;
    }
    /**
     * Copies the raw base block into Base field by field at fixed tar offsets. The field lengths
     * set by fillItem (100, 8, 8, 8, 12, 12, 8, 1, 100) lay the fields end to end from 0 to 257,
     * so B must hold at least 257 bytes.
     */
    static final void byteToBaseHeader(byte[] B, TElBaseTarHeader Base) {
        SBUtils.sbMove(B, 0, Base.Name, 0, (Base.Name == null ? 0 : Base.Name.length));
        SBUtils.sbMove(B, 100, Base.Mode, 0, (Base.Mode == null ? 0 : Base.Mode.length));
        SBUtils.sbMove(B, 108, Base.UID, 0, (Base.UID == null ? 0 : Base.UID.length));
        SBUtils.sbMove(B, 116, Base.GID, 0, (Base.GID == null ? 0 : Base.GID.length));
        SBUtils.sbMove(B, 124, Base.Size, 0, (Base.Size == null ? 0 : Base.Size.length));
        SBUtils.sbMove(B, 136, Base.MTime, 0, (Base.MTime == null ? 0 : Base.MTime.length));
        SBUtils.sbMove(B, 148, Base.CheckSum, 0, (Base.CheckSum == null ? 0 : Base.CheckSum.length));
        SBUtils.sbMove(B, 156, Base.Link, 0, (Base.Link == null ? 0 : Base.Link.length));
        SBUtils.sbMove(B, 157, Base.LinkName, 0, (Base.LinkName == null ? 0 : Base.LinkName.length));
    }
    /**
     * Inverse of byteToBaseHeader: it works on a deep copy of header and writes the fields at the
     * same offsets into a new BaseSize (257) byte array.
     */
    static final byte[] baseHeaderToByte(TElBaseTarHeader header) {
        byte[] result;
        TElBaseTarHeader Base = new TElBaseTarHeader();
        header.fpcDeepCopy(Base);
        result = new byte[0];
        byte[][] ArrayOfbyte0 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte0, 0);
        ArrayOfbyte0[0] = result;
        SBUtils.setLength(ArrayOfbyte0, 257);
        result = ArrayOfbyte0[0];
        SBUtils.sbMove(Base.Name, 0, result, 0, (Base.Name == null ? 0 : Base.Name.length));
        SBUtils.sbMove(Base.Mode, 0, result, 100, (Base.Mode == null ? 0 : Base.Mode.length));
        SBUtils.sbMove(Base.UID, 0, result, 108, (Base.UID == null ? 0 : Base.UID.length));
        SBUtils.sbMove(Base.GID, 0, result, 116, (Base.GID == null ? 0 : Base.GID.length));
        SBUtils.sbMove(Base.Size, 0, result, 124, (Base.Size == null ? 0 : Base.Size.length));
        SBUtils.sbMove(Base.MTime, 0, result, 136, (Base.MTime == null ? 0 : Base.MTime.length));
        SBUtils.sbMove(Base.CheckSum, 0, result, 148, (Base.CheckSum == null ? 0 : Base.CheckSum.length));
        SBUtils.sbMove(Base.Link, 0, result, 156, (Base.Link == null ? 0 : Base.Link.length));
        SBUtils.sbMove(Base.LinkName, 0, result, 157, (Base.LinkName == null ? 0 : Base.LinkName.length));
        return result;
    }
    /**
     * Same scheme for the UStar block: Magic takes 8 bytes at 0, UName 32 at 8, GName 32 at 40,
     * DevMajor 8 at 72 and DevMinor 8 at 80, ending at 88. B must therefore start at the first
     * UStar byte, not at the start of the whole header.
     */
    static final void byteToUStarHeader(byte[] B, TElUStarTarHeader UStar) {
        SBUtils.sbMove(B, 0, UStar.Magic, 0, (UStar.Magic == null ? 0 : UStar.Magic.length));
        SBUtils.sbMove(B, 8, UStar.UName, 0, (UStar.UName == null ? 0 : UStar.UName.length));
        SBUtils.sbMove(B, 40, UStar.GName, 0, (UStar.GName == null ? 0 : UStar.GName.length));
        SBUtils.sbMove(B, 72, UStar.DevMajor, 0, (UStar.DevMajor == null ? 0 : UStar.DevMajor.length));
        SBUtils.sbMove(B, 80, UStar.DevMinor, 0, (UStar.DevMinor == null ? 0 : UStar.DevMinor.length));
    }
    /**
     * Writes the UStar fields back at those offsets into a new 88-byte array built from a deep
     * copy of header.
     */
    static final byte[] uStarHeaderToByte(TElUStarTarHeader header) {
        byte[] result;
        TElUStarTarHeader UStar = new TElUStarTarHeader();
        header.fpcDeepCopy(UStar);
        result = new byte[0];
        byte[][] ArrayOfbyte0 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte0, 0);
        ArrayOfbyte0[0] = result;
        SBUtils.setLength(ArrayOfbyte0, 88);
        result = ArrayOfbyte0[0];
        SBUtils.sbMove(UStar.Magic, 0, result, 0, (UStar.Magic == null ? 0 : UStar.Magic.length));
        SBUtils.sbMove(UStar.UName, 0, result, 8, (UStar.UName == null ? 0 : UStar.UName.length));
        SBUtils.sbMove(UStar.GName, 0, result, 40, (UStar.GName == null ? 0 : UStar.GName.length));
        SBUtils.sbMove(UStar.DevMajor, 0, result, 72, (UStar.DevMajor == null ? 0 : UStar.DevMajor.length));
        SBUtils.sbMove(UStar.DevMinor, 0, result, 80, (UStar.DevMinor == null ? 0 : UStar.DevMinor.length));
        return result;
    }
    /**
     * Sizes every header field of Item to its tar width. The copy methods depend on these lengths
     * because they move exactly as many bytes as each field holds. Each field goes through a
     * one-element array so SBUtils.setLength can replace the reference.
     */
    static final void fillItem(TElTarEntry Item) {
        byte[][] ArrayOfbyte0 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte0, 0);
        ArrayOfbyte0[0] = Item.Base.Name;
        SBUtils.setLength(ArrayOfbyte0, 100);
        Item.Base.Name = ArrayOfbyte0[0];
        byte[][] ArrayOfbyte1 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte1, 0);
        ArrayOfbyte1[0] = Item.Base.Mode;
        SBUtils.setLength(ArrayOfbyte1, 8);
        Item.Base.Mode = ArrayOfbyte1[0];
        byte[][] ArrayOfbyte2 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte2, 0);
        ArrayOfbyte2[0] = Item.Base.UID;
        SBUtils.setLength(ArrayOfbyte2, 8);
        Item.Base.UID = ArrayOfbyte2[0];
        byte[][] ArrayOfbyte3 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte3, 0);
        ArrayOfbyte3[0] = Item.Base.GID;
        SBUtils.setLength(ArrayOfbyte3, 8);
        Item.Base.GID = ArrayOfbyte3[0];
        byte[][] ArrayOfbyte4 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte4, 0);
        ArrayOfbyte4[0] = Item.Base.Size;
        SBUtils.setLength(ArrayOfbyte4, 12);
        Item.Base.Size = ArrayOfbyte4[0];
        byte[][] ArrayOfbyte5 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte5, 0);
        ArrayOfbyte5[0] = Item.Base.MTime;
        SBUtils.setLength(ArrayOfbyte5, 12);
        Item.Base.MTime = ArrayOfbyte5[0];
        byte[][] ArrayOfbyte6 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte6, 0);
        ArrayOfbyte6[0] = Item.Base.CheckSum;
        SBUtils.setLength(ArrayOfbyte6, 8);
        Item.Base.CheckSum = ArrayOfbyte6[0];
        byte[][] ArrayOfbyte7 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte7, 0);
        ArrayOfbyte7[0] = Item.Base.Link;
        SBUtils.setLength(ArrayOfbyte7, 1);
        Item.Base.Link = ArrayOfbyte7[0];
        byte[][] ArrayOfbyte8 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte8, 0);
        ArrayOfbyte8[0] = Item.Base.LinkName;
        SBUtils.setLength(ArrayOfbyte8, 100);
        Item.Base.LinkName = ArrayOfbyte8[0];
        byte[][] ArrayOfbyte9 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte9, 0);
        ArrayOfbyte9[0] = Item.UStar.Magic;
        SBUtils.setLength(ArrayOfbyte9, 8);
        Item.UStar.Magic = ArrayOfbyte9[0];
        byte[][] ArrayOfbyte10 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte10, 0);
        ArrayOfbyte10[0] = Item.UStar.UName;
        SBUtils.setLength(ArrayOfbyte10, 32);
        Item.UStar.UName = ArrayOfbyte10[0];
        byte[][] ArrayOfbyte11 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte11, 0);
        ArrayOfbyte11[0] = Item.UStar.GName;
        SBUtils.setLength(ArrayOfbyte11, 32);
        Item.UStar.GName = ArrayOfbyte11[0];
        byte[][] ArrayOfbyte12 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte12, 0);
        ArrayOfbyte12[0] = Item.UStar.DevMajor;
        SBUtils.setLength(ArrayOfbyte12, 8);
        Item.UStar.DevMajor = ArrayOfbyte12[0];
        byte[][] ArrayOfbyte13 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte13, 0);
        ArrayOfbyte13[0] = Item.UStar.DevMinor;
        SBUtils.setLength(ArrayOfbyte13, 8);
        Item.UStar.DevMinor = ArrayOfbyte13[0];
    }
    /**
     * Returns a copy of B1 without its trailing zero bytes, keeping the zeros inside. Example:
     * {0x41, 0x00, 0x42, 0x00, 0x00} gives {0x41, 0x00, 0x42}, and an all-zero or empty input
     * gives an empty array.
     */
    static final byte[] truncArray(byte[] B1) {
        byte[] result;
        int I;
        result = new byte[0];
        I = (B1 == null ? 0 : B1.length);
        while (I - 1 >= 0) {
            if ((0xff & (B1[I - 1] & 0xff)) != 0) {
                break;
            }
            --I;
        }
        byte[][] ArrayOfbyte0 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte0, 0);
        ArrayOfbyte0[0] = result;
        SBUtils.setLength(ArrayOfbyte0, I);
        result = ArrayOfbyte0[0];
        SBUtils.sbMove(B1, 0, result, 0, I);
        return result;
    }
}
