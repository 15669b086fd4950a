/*
 * Writes a tar archive into a TElStream. The constructor empties the target stream. Each addFile
 * call appends one 512-byte header, then the file's bytes padded to a 512-byte boundary. flush
 * appends the two zero blocks that end the archive. One TElTarEntry is refilled for every file,
 * and each header takes the UID and GID the writer holds when addFile runs. Each write is checked
 * by comparing stream positions before and after it, and a shortfall raises EElTarError.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElTarWriter extends TObject   {
    protected int FTarGID;
    protected int FTarMode;
    protected int FTarUID;
    protected TElTarEntry FTarItem = new TElTarEntry();
    protected TElStream FTarStream;

    static {
        fpc_init_typed_consts_helper();
    }

    public int getGID() {
        return FTarGID;
    }

    public int getUID() {
        return FTarUID;
    }

    public void setGID(int __fpc_newval__) {
        FTarGID = __fpc_newval__;
    }

    public void setUID(int __fpc_newval__) {
        FTarUID = __fpc_newval__;
    }

    public TElTarWriter() {
    }

    public TElTarWriter(TElStream TarStream) throws IOException {
        SBTar.fillItem(FTarItem);
        FTarStream = TarStream;
        // Truncates and rewinds the target, so any existing content is discarded and the archive
        // starts at offset 0.
        FTarStream.setLength(0);
        FTarStream.setPosition(0);
    }

    @Override
    public void Destroy() {
        // Only the reference is dropped; the stream is not closed here.
        FTarStream = null;
        // releaseArray takes a one-element holder so it can replace the reference; each field goes
        // in, is released, and the holder's value is stored back.
        byte[][] arr = new byte[1][];
        arr[0] = FTarItem.Base.Name;
        SBUtils.releaseArray(arr);
        FTarItem.Base.Name = arr[0];
        arr[0] = FTarItem.Base.Mode;
        SBUtils.releaseArray(arr);
        FTarItem.Base.Mode = arr[0];
        arr[0] = FTarItem.Base.UID;
        SBUtils.releaseArray(arr);
        FTarItem.Base.UID = arr[0];
        arr[0] = FTarItem.Base.GID;
        SBUtils.releaseArray(arr);
        FTarItem.Base.GID = arr[0];
        arr[0] = FTarItem.Base.Size;
        SBUtils.releaseArray(arr);
        FTarItem.Base.Size = arr[0];
        arr[0] = FTarItem.Base.MTime;
        SBUtils.releaseArray(arr);
        FTarItem.Base.MTime = arr[0];
        arr[0] = FTarItem.Base.CheckSum;
        SBUtils.releaseArray(arr);
        FTarItem.Base.CheckSum = arr[0];
        arr[0] = FTarItem.Base.Link;
        SBUtils.releaseArray(arr);
        FTarItem.Base.Link = arr[0];
        arr[0] = FTarItem.Base.LinkName;
        SBUtils.releaseArray(arr);
        FTarItem.Base.LinkName = arr[0];
        arr[0] = FTarItem.UStar.Magic;
        SBUtils.releaseArray(arr);
        FTarItem.UStar.Magic = arr[0];
        arr[0] = FTarItem.UStar.UName;
        SBUtils.releaseArray(arr);
        FTarItem.UStar.UName = arr[0];
        arr[0] = FTarItem.UStar.GName;
        SBUtils.releaseArray(arr);
        FTarItem.UStar.GName = arr[0];
        arr[0] = FTarItem.UStar.DevMajor;
        SBUtils.releaseArray(arr);
        FTarItem.UStar.DevMajor = arr[0];
        arr[0] = FTarItem.UStar.DevMinor;
        SBUtils.releaseArray(arr);
        FTarItem.UStar.DevMinor = arr[0];
        super.Destroy();
    }

    public final void flush() throws EElTarError {
        // End-of-archive marker: two zero-filled 512-byte blocks
        byte[] Buffer = new byte[1024];
        system.fillchar(Buffer, 1024, ((byte)(0)));
        long Count = FTarStream.getPosition();
        FTarStream.write(Buffer, 0, 1024);
        if (FTarStream.getPosition() - Count != 1024)
            throw new EElTarError("Error while writing file");
    }

    public final void addFile(TElStream Stream, String FileName, Date Date, int Mode) throws EElTarError {
        String St = "";
        long Sum, Size;
        long FSize;
        byte[] Head = new byte[0];
        byte[] Buffer;
        long Count;
        Head = new byte[345];
        SBTar.byteToBaseHeader(Head, FTarItem.Base);
        SBTar.byteToUStarHeader(Head, FTarItem.UStar);

        // Copies at most 99 characters' worth of the name into the name field.
        SBUtils.sbMove(SBUtils.bytesOfString(FileName), 0, FTarItem.Base.Name, 0, (int) SBUtils.min(99L, FileName == null ? 0 : FileName.length()));
        // Numeric fields are octal text: 7 digits plus a NUL fill the 8-byte mode, UID and GID
        // fields, and 11 digits plus a space fill the 12-byte size and time fields (mode 420 is
        // written as octal 644).
        St = SBTar.dec2Oct(Mode, 7) + "\0";

        SBUtils.sbMove(SBUtils.bytesOfString(St), 0, FTarItem.Base.Mode, 0, 8);
        St = SBTar.dec2Oct(FTarUID, 7) + "\0";

        SBUtils.sbMove(SBUtils.bytesOfString(St), 0, FTarItem.Base.UID, 0, 8);
        St = SBTar.dec2Oct(FTarGID, 7) + "\0";

        SBUtils.sbMove(SBUtils.bytesOfString(St), 0, FTarItem.Base.GID, 0, 8);
        // The whole stream length is taken as the size; if fewer bytes than that remain to be
        // read, the read check below throws.
        FSize = Stream.getLength();
        St = SBTar.dec2Oct(FSize, 11) + " ";

        SBUtils.sbMove(SBUtils.bytesOfString(St), 0, FTarItem.Base.Size, 0, 12);
        St = SBTar.dec2Oct(SBUtils.dateTimeToUnixTime(Date), 11) + " ";

        SBUtils.sbMove(SBUtils.bytesOfString(St), 0, FTarItem.Base.MTime, 0, 12);
        // Type flag 48 is the character '0', which tar uses for a regular file.
        FTarItem.Base.Link[0] = 48;
        // Checksum is computed with the checksum field filled with spaces
        SBUtils.fillChar(FTarItem.Base.CheckSum, 8, ((byte)(32)), 0);
        SBUtils.sbMove(SBUtils.bytesOfString("ustar   "), 0, FTarItem.UStar.Magic, 0, 8);
        St = SBTar.dec2Oct(0L, 7) + "\0";

        SBUtils.sbMove(SBUtils.bytesOfString(St), 0, FTarItem.UStar.DevMajor, 0, 8);
        SBUtils.sbMove(SBUtils.bytesOfString(St), 0, FTarItem.UStar.DevMinor, 0, 8);
        Head = SBTar.baseHeaderToByte(FTarItem.Base);
        Buffer = SBTar.uStarHeaderToByte(FTarItem.UStar);
        // The checksum is the sum of every header byte taken as unsigned, both parts included,
        // while the checksum field still holds eight spaces.
        Sum = 0;
        for (int i = 1; i <= (((Head) == null) ? (0) : (Head.length)); i++)
            Sum = Sum + (Head[i - 1] & 0xFF & 0xFF);
        for (int i = 1; i <= (((Buffer) == null) ? (0) : (Buffer.length)); i++)
            Sum = Sum + (Buffer[i - 1] & 0xFF & 0xFF);
        // Six octal digits, a space and a NUL fill the 8-byte checksum field.
        St = SBTar.dec2Oct(Sum, 6) + " " + "\0";

        SBUtils.sbMove(SBUtils.bytesOfString(St), 0, FTarItem.Base.CheckSum, 0, 8);
        Size = 345;
        // Round the header up to a whole number of 512-byte blocks
        Size = ((Size + 512 - 1) >>> 9) << 9;
        Head = new byte[(int) Size];
        Buffer = SBTar.baseHeaderToByte(FTarItem.Base);
        // Base header in bytes 0..256, UStar part in bytes 257..344 of the block.
        SBUtils.sbMove(Buffer, 0, Head, 0, 257);
        Buffer = SBTar.uStarHeaderToByte(FTarItem.UStar);
        SBUtils.sbMove(Buffer, 0, Head, 257, 88);
        Count = FTarStream.getPosition();
        FTarStream.write(Head, 0, (int) Size);
        Count = FTarStream.getPosition() - Count;
        if (Size != Count)
            throw new EElTarError("Error while writing file");
        // Kept because FSize counts down in the copy loop and the original is needed for padding.
        Size = FSize;
        // Copies at most 10240 bytes at a time; 25000 bytes go as 10240, 10240 and 4520.
        Buffer = new byte[10240];
        while (FSize != 0) {
            if (FSize <= 10240)
                Count = FSize;
            else
                Count = 10240;
            // A short read aborts with EElTarError after the header is already written.
            if (Stream.read(Buffer, 0, (int) Count) != Count)
                throw new EElTarError(SBStrUtils.format("Error while reading file", (Object [])new Object[] {"TAR"}));
            long NewCount = FTarStream.getPosition();
            FTarStream.write(Buffer, 0, (int) Count);
            if (FTarStream.getPosition() - NewCount != Count)
                throw new EElTarError("Error while writing file");
            FSize = FSize - Count;
        }
        // Pad the file data up to a whole number of 512-byte blocks
        FSize = (((Size + 512 - 1) >>> 9) << 9) - Size;
        Buffer = new byte[(int) FSize];
        system.fillchar(Buffer, (int) FSize, ((byte)(0)));
        Count = FTarStream.getPosition();
        FTarStream.write(Buffer, 0, (int) FSize);
        Count = FTarStream.getPosition() - Count;
        if (FSize != Count)
            throw new EElTarError("Error while writing file");
    }

    public static void fpc_init_typed_consts_helper() {

    }

}
