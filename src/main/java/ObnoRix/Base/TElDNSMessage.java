/*
 * Models a DNS message: its header fields, a question list, answer, authority and additional
 * record sets, and EDNS extension settings. read parses a wire-format byte array. It clears the
 * message, decodes the 12-byte header through unpackFlags and walks the four sections with one
 * shared offset. It then moves the first additional record whose type ordinal is 13 into
 * FExtensions. write reverses this: it packs the header with packFlags, writes every section into
 * a memory stream, appends a new extension record when extensions are enabled, then copies the
 * result to the caller's stream. The message owns its five section and extension objects from
 * construction until Destroy frees them.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDNSMessage extends TObject
{
    protected boolean FAuthenticated;
    protected boolean FAuthoritative;
    protected boolean FCheckingDisabled;
    protected TElDNSMessageExtensions FExtensions;
    protected short FID;
    /**
     * Raw 4-bit opcode as it appears on the wire, held beside FOperation; setOpCode, setOperation
     * and unpackFlags update both together.
     */
    protected byte FOpCode;
    protected TSBDNSOperationCode FOperation;
    /**
     * Raw response code, held beside FResponseCode; after read it may carry bits above the 4-bit
     * header field, merged in from the extension record.
     */
    protected short FRCode;
    protected boolean FRecursionAvailable;
    protected boolean FRecursionDesired;
    protected TSBDNSResponseCode FResponseCode;
    protected boolean FTruncated;
    protected TSBDNSMessageType FType;
    protected TElDNSQuestionList FQuestions;
    protected TElDNSResourceRecordSet FAnswers;
    protected TElDNSResourceRecordSet FAuthorities;
    protected TElDNSResourceRecordSet FAdditionals;
    /**
     * Reserved header bit 6; it is read and written but has no enum or derived value.
     */
    protected boolean FZ;

    static
    {
        // Runs the class's typed-constant initialiser once when the class loads; the helper shown
        // below has an empty body.
        fpc_init_typed_consts_helper();
    }

    /**
     * Copies header values from Source. Each section and the extensions are filled through their
     * own assign methods, so this message keeps its own container objects instead of taking
     * Source's.
     */
    public void assign(TElDNSMessage Source)
    {
        this.FAuthenticated = Source.FAuthenticated;
        this.FAuthoritative = Source.FAuthoritative;
        this.FCheckingDisabled = Source.FCheckingDisabled;
        this.FExtensions.assign(Source.FExtensions);
        // The double mask keeps the same 16 bits, so IDs above 32767 (negative as a Java short)
        // are carried over unchanged.
        this.FID = (short) ((Source.FID & 0xffff) & 0xffff);
        this.FOpCode = (byte) ((Source.FOpCode & 0xff) & 0xff);
        this.FOperation = Source.FOperation;
        this.FRCode = (short) ((Source.FRCode & 0xffff) & 0xffff);
        this.FRecursionAvailable = Source.FRecursionAvailable;
        this.FRecursionDesired = Source.FRecursionDesired;
        this.FResponseCode = Source.FResponseCode;
        this.FTruncated = Source.FTruncated;
        this.FType = Source.FType;
        this.FQuestions.assign(Source.FQuestions);
        this.FAnswers.assign(Source.FAnswers);
        this.FAuthorities.assign(Source.FAuthorities);
        this.FAdditionals.assign(Source.FAdditionals);
    }

    /**
     * Resets to a query with zero ID, zero raw codes, every flag false and empty sections. read
     * calls this first, so no data from a previous parse survives.
     */
    public void clear()
    {
        this.FAuthenticated = false;
        this.FAuthoritative = false;
        this.FCheckingDisabled = false;
        this.FExtensions.clear();
        this.FID = (short) 0;
        this.FOpCode = (byte) 0;
        // Here the operation and response enums become their unknown values, while the constructor
        // starts them at standard query and no error.
        this.FOperation = TSBDNSOperationCode.dnsUnknownOperation;
        this.FRCode = (short) 0;
        this.FRecursionAvailable = false;
        this.FRecursionDesired = false;
        this.FResponseCode = TSBDNSResponseCode.dnsUnknownResponse;
        this.FTruncated = false;
        this.FType = TSBDNSMessageType.dnsQuery;
        this.FQuestions.clear();
        this.FAnswers.clear();
        this.FAuthorities.clear();
        this.FAdditionals.clear();
    }

    /**
     * Creates the owned extension and section objects; every other method dereferences them
     * without a null check, so they must exist before any use.
     */
    public TElDNSMessage()
    {
        super();
        this.FAuthenticated = false;
        this.FAuthoritative = false;
        this.FCheckingDisabled = false;
        this.FID = 0;
        this.FOperation = TSBDNSOperationCode.dnsStandardQuery;
        this.FRecursionAvailable = false;
        this.FRecursionDesired = false;
        this.FResponseCode = TSBDNSResponseCode.dnsNoError;
        this.FTruncated = false;
        this.FType = TSBDNSMessageType.dnsQuery;
        this.FExtensions = new TElDNSMessageExtensions();
        this.FQuestions = new TElDNSQuestionList();
        this.FAnswers = new TElDNSResourceRecordSet();
        this.FAuthorities = new TElDNSResourceRecordSet();
        this.FAdditionals = new TElDNSResourceRecordSet();
        this.FZ = false;
    }

    /**
     * Empties everything through clear, then frees each owned object. The one-element array lets
     * freeAndNil replace the reference, and the result is written back into the field.
     */
    @Override
    public void Destroy()
    {
        clear();
        {
            Object[] tempObject_ = { this.FExtensions };
            SBUtils.freeAndNil(tempObject_);
            this.FExtensions = (TElDNSMessageExtensions) tempObject_[0];
        }
        {
            Object[] tempObject_ = { this.FAdditionals };
            SBUtils.freeAndNil(tempObject_);
            this.FAdditionals = (TElDNSResourceRecordSet) tempObject_[0];
        }
        {
            Object[] tempObject_ = { this.FAuthorities };
            SBUtils.freeAndNil(tempObject_);
            this.FAuthorities = (TElDNSResourceRecordSet) tempObject_[0];
        }
        {
            Object[] tempObject_ = { this.FAnswers };
            SBUtils.freeAndNil(tempObject_);
            this.FAnswers = (TElDNSResourceRecordSet) tempObject_[0];
        }
        {
            Object[] tempObject_ = { this.FQuestions };
            SBUtils.freeAndNil(tempObject_);
            this.FQuestions = (TElDNSQuestionList) tempObject_[0];
        }
        super.Destroy();
    }

    /**
     * Builds the 16-bit header flags word from the fields, one bit or bit group per field. Only
     * the low 4 bits of the opcode and response code fit. Example: a response with RD and RA set
     * and rCode 3 gives 0x8000|0x0100|0x0080|3 = 0x8183.
     */
    protected short packFlags()
    {
        short Result = 0;
        // The message type whose ordinal is 1 sets the top bit; 32768 cast to short is negative,
        // but only the bit pattern matters.
        if (this.FType.fpcOrdinal() == 1)
            Result = (short) 32768;
        // Opcode goes into bits 11 to 14; an FOpCode of 16 or more loses its upper bits here, so
        // 17 is written as 1.
        Result = (short) ((short) ((short) ((FOpCode & 0xff) & 0xff) & 15) << 11 | (int) Result);
        if (this.FAuthoritative)
            Result = (short) (Result | 1024);
        if (this.FTruncated)
            Result = (short) (Result | 512);
        if (this.FRecursionDesired)
            Result = (short) (Result | 256);
        if (this.FRecursionAvailable)
            Result = (short) (Result | 128);
        if (this.FZ)
            Result = (short) (Result | 64);
        if (this.FAuthenticated)
            Result = (short) (Result | 32);
        if (this.FCheckingDisabled)
            Result = (short) (Result | 16);
        // The rCode is cut to 4 bits, so an extended value such as 0x13 stored by read is written
        // in the header as 3.
        Result = (short) (((FRCode & 0xffff & 0xffff) & 15 | Result) & 0xffff);

        return Result;
    }

    /**
     * Parses a complete wire-format message into this object. Any failure, including the size
     * check and bounds checks, propagates to the caller, and the message is left partly filled.
     */
    public void read(byte[] Buffer)
    {
        try
        {
            clear();
            // A null buffer counts as length 0; anything shorter than the fixed 12-byte header is
            // rejected with error code 42801.
            if ((Buffer == null ? 0 : Buffer.length) < 12)
                throw new EElDNSSECError(SBStrUtils.format("Invalid DNS message size: %d (expected at least 12 bytes)", new Object[] { Integer.valueOf(Buffer == null ? 0 : Buffer.length) }), 42801);

            // Header layout: ID at 0, flags at 2, then question, answer, authority and additional
            // counts at 4, 6, 8 and 10, each read as 16 bits by swapUInt16.
            this.FID = (short) ((SBUtils.swapUInt16(Buffer, 0) & 0xffff) & 0xffff);
            unpackFlags((short) ((SBUtils.swapUInt16(Buffer, 2) & 0xffff) & 0xffff));
            int QuestionsCount = ((SBUtils.swapUInt16(Buffer, 4) & 0xffff) & 0xffff);
            int AnswersCount = ((SBUtils.swapUInt16(Buffer, 6) & 0xffff) & 0xffff);
            int AuthoritiesCount = ((SBUtils.swapUInt16(Buffer, 8) & 0xffff) & 0xffff);
            int AdditionalsCount = ((SBUtils.swapUInt16(Buffer, 10) & 0xffff) & 0xffff);
            // Offset is kept as 16 bits and every use masks it with 0xffff, so positions above
            // 32767 still index correctly; the sections start right after the header.
            short Offset = (short) 12;
            // With a count of 0, stop is -1 and the loop body never runs; each item's reader
            // advances the shared offset through a one-element array.
            for (int i = 0, stop = (QuestionsCount - 1); (i <= stop); i++)
            {
                SBDNSSECUtils.checkBufferBounds(Buffer, Offset);
                short[] TempOffset_ = new short[1];
                TempOffset_[0] = Offset;
                readQuestion(Buffer, TempOffset_);
                Offset = ((short) (TempOffset_[0] & 0xffff & 0xffff));
            }

            for (int i = 0, stop = (AnswersCount - 1); (i <= stop); i++)
            {
                SBDNSSECUtils.checkBufferBounds(Buffer, Offset);
                short[] TempOffset_ = new short[1];
                TempOffset_[0] = Offset;
                readResourceRecord(Buffer, TempOffset_, this.FAnswers);
                Offset = ((short) (TempOffset_[0] & 0xffff & 0xffff));
            }

            for (int i = 0, stop = (AuthoritiesCount - 1); (i <= stop); i++)
            {
                SBDNSSECUtils.checkBufferBounds(Buffer, Offset);
                short[] TempOffset_ = new short[1];
                TempOffset_[0] = Offset;
                readResourceRecord(Buffer, TempOffset_, this.FAuthorities);
                Offset = ((short) (TempOffset_[0] & 0xffff & 0xffff));
            }

            for (int i = 0, stop = (AdditionalsCount - 1); (i <= stop); i++)
            {
                SBDNSSECUtils.checkBufferBounds(Buffer, Offset);
                short[] TempOffset_ = new short[1];
                TempOffset_[0] = Offset;
                readResourceRecord(Buffer, TempOffset_, this.FAdditionals);
                Offset = ((short) (TempOffset_[0] & 0xffff & 0xffff));
            }

            /* Checking whether we got an extended (OPT) header */
            for (int i = 0, stop = (this.FAdditionals.getCount() - 1); (i <= stop); i++)
            {
                // Only the first matching record is handled; the break also avoids indexing past
                // the end after the delete shrinks the list.
                if (this.FAdditionals.getItem(i).getResourceType().fpcOrdinal() == 13)
                {
                    this.FExtensions.assign((TElDNSExtensionsRecord) this.FAdditionals.getItem(i));
                    // Merges the extension's response code with the 4-bit header code by bitwise
                    // OR, e.g. extension 0x10 and header 3 give 0x13. The merged value is stored
                    // back into the extensions too.
                    this.FRCode = (short) (((int)this.FExtensions.getResponseCode() & 0xffff | (int)this.FRCode & 0xffff) & 0xffff);
                    this.FExtensions.setResponseCode(((short) (FRCode & 0xffff & 0xffff)));
                    // The record is removed from the additionals because write emits its own
                    // extension record from FExtensions when they are enabled.
                    this.FAdditionals.delete(i);
                    break;
                }

            }
        }
        catch (Throwable thrown)
        {
            throw sneakyRethrow(thrown);
        }

    }

    /**
     * Appends a new question to FQuestions first, then lets it parse itself from the offset and
     * passes the advanced offset back to the caller.
     */
    protected void readQuestion(byte[] Buffer, short[] Offset)
    {
        TElDNSQuestion Question = this.FQuestions.add();
        short[] TempOffset_ = new short[1];
        TempOffset_[0] = ((short) (Offset[0] & 0xffff & 0xffff));
        Question.read(Buffer, TempOffset_);
        Offset[0] = ((short) (TempOffset_[0] & 0xffff & 0xffff));
    }

    /**
     * Reads one resource record header: a domain name, then type (2 bytes), class (2 bytes) and
     * TTL (4 bytes). It then either hands the record data to a typed record or skips it. Records
     * that are kept are added to Records.
     */
    protected void readResourceRecord(byte[] Buffer, short[] Offset, TElDNSResourceRecordSet Records)
    {
        SBDNSSECUtils.checkBufferBounds(Buffer, (short) (Offset[0] & 0xffff & 0xffff));
        String Name;
        int RT;
        int RC;
        int TTL;
        {
            short[] TempOffset_ = new short[1];
            TempOffset_[0] = ((short) (Offset[0] & 0xffff & 0xffff));
            Name = SBDNSSECUtils.readDomainName(Buffer, TempOffset_);
            Offset[0] = ((short) (TempOffset_[0] & 0xffff & 0xffff));
        }
        // Checked before each fixed field, because the name has a variable length and may end near
        // the buffer's end.
        SBDNSSECUtils.checkBufferBounds(Buffer, (short) (Offset[0] & 0xffff & 0xffff));
        RT = ((SBUtils.swapUInt16(Buffer, Offset[0] & 0xffff & 0xffff) & 0xffff) & 0xffff);
        Offset[0] = ((short) (((Offset[0] & 0xffff & 0xffff) + 2) & 0xffff));
        SBDNSSECUtils.checkBufferBounds(Buffer, (short) (Offset[0] & 0xffff & 0xffff));
        RC = ((SBUtils.swapUInt16(Buffer, Offset[0] & 0xffff & 0xffff) & 0xffff) & 0xffff);
        Offset[0] = ((short) (((Offset[0] & 0xffff & 0xffff) + 2) & 0xffff));
        SBDNSSECUtils.checkBufferBounds(Buffer, (short) (Offset[0] & 0xffff & 0xffff));
        TTL = SBUtils.swapUInt32(Buffer, Offset[0] & 0xffff & 0xffff);
        Offset[0] = ((short) (((Offset[0] & 0xffff & 0xffff) + 4) & 0xffff));
        
        /* Skip non-IN records */
        if (RT == 41 || RC == 1)
        {
            // The record object is chosen from the numeric type through resourceCodeToType; the
            // record's own read consumes its data and advances the offset.
            TElDNSResourceRecord Resource = Records.add(SBDNSSECUtils.resourceCodeToType((short) RT));
            Resource.setName(Name);
            Resource.setResourceClass((short) RC);
            Resource.setResourceCode((short) RT);
            Resource.setTimeToLive(TTL);
            
            short[] TempOffset_ = new short[1];
            TempOffset_[0] = ((short) (Offset[0] & 0xffff & 0xffff));
            Resource.read(Buffer, TempOffset_);
            Offset[0] = ((short) (TempOffset_[0] & 0xffff & 0xffff));
        }
        else
        {
            // For skipped records the next 16 bits are the data length; RT is reused to hold it.
            SBDNSSECUtils.checkBufferBounds(Buffer, (short) (Offset[0] & 0xffff & 0xffff));
            RT = ((SBUtils.swapUInt16(Buffer, Offset[0] & 0xffff & 0xffff) & 0xffff) & 0xffff);
            Offset[0] = ((short) (((Offset[0] & 0xffff & 0xffff) + 2) & 0xffff));
            // Rejects data that runs past the buffer: with the offset at 42 after the length
            // field, a length of 4 and a buffer of 45 bytes, 42 + 4 = 46 > 45, so this throws code
            // 42801.
            if ((Offset[0] & 0xffff & 0xffff) + RT > Buffer.length)
                throw sneakyRethrow(new EElDNSSECError(SBStrUtils.format("Invalid resource record data length: %d", new Object[] { Integer.valueOf(RT) }), 42801));
            Offset[0] = ((short) (((Offset[0] & 0xffff & 0xffff) + RT) & 0xffff));
        }

        // Hands the name string to SBUtils.releaseString through a one-element array; Name is not
        // read again afterwards.
        String[] TempName_ = new String[1];
        system.fpc_initialize_array_unicodestring(TempName_, 0);
        TempName_[0] = Name;
        SBUtils.releaseString(TempName_);
        Name = TempName_[0];
    }

    /**
     * The section setters copy Value's contents into the message's existing containers, so the
     * caller keeps its own object and the message keeps its own.
     */
    public final void setAdditionals(TElDNSResourceRecordSet Value)
    {
        this.FAdditionals.assign(Value);
    }

    public final void setAnswers(TElDNSResourceRecordSet Value)
    {
        this.FAnswers.assign(Value);
    }

    public final void setAuthorities(TElDNSResourceRecordSet Value)
    {
        this.FAuthorities.assign(Value);
    }

    public final void setExtensions(TElDNSMessageExtensions Value)
    {
        this.FExtensions.assign(Value);
    }

    /**
     * Updates the raw opcode and its enum together, only when the value changes. The value is not
     * limited to 4 bits here; packFlags does that when writing.
     */
    public final void setOpCode(byte code)
    {
        short Value = (short) ((code & 0xff) & 0xff);
        if (((FOpCode & 0xff) & 0xff) != Value)
        {
            this.FOperation = SBDNSSECUtils.opCodeToOperationCode((byte) Value);
            this.FOpCode = (byte) (Value & 0xff);
        }
    }

    /**
     * Maps the enum to its raw opcode first; if operationCodeToOpCode throws EElDNSSECError,
     * neither field is changed.
     */
    public final void setOperation(TSBDNSOperationCode Value) throws EElDNSSECError
    {
        if (Value.fpcOrdinal() != this.FOperation.fpcOrdinal())
        {
            this.FOpCode = (byte) (SBDNSSECUtils.operationCodeToOpCode(Value) & 0xff);
            this.FOperation = Value;
        }
    }

    public final void setQuestions(TElDNSQuestionList Value)
    {
        this.FQuestions.assign(Value);
    }

    /**
     * Keeps the raw response code and its enum in step, and does nothing when the raw value is
     * unchanged.
     */
    public final void setRCode(short rCode)
    {
        int Value = ((rCode & 0xffff) & 0xffff);
        if (((FRCode & 0xffff) & 0xffff) != Value)
        {
            this.FResponseCode = SBDNSSECUtils.rCodeToResponseCode((short) Value, true);
            this.FRCode = (short) (Value & 0xffff);
        }
    }

    /**
     * Converts the enum to a raw code before storing either field, so a failed conversion leaves
     * both as they were.
     */
    public final void setResponseCode(TSBDNSResponseCode Value) throws EElDNSSECError
    {
        if (Value.fpcOrdinal() != this.FResponseCode.fpcOrdinal())
        {
            this.FRCode = (short) (SBDNSSECUtils.responseCodeToRCode(Value) & 0xffff);
            this.FResponseCode = Value;
        }
    }

    /**
     * Inverse of packFlags. Example: 0x8183 gives a response with opcode 0, RD and RA set, AA, TC,
     * Z, AD and CD clear, and rCode 3; both enums are derived from the raw codes.
     */
    protected void unpackFlags(short flags)
    {
        int Value = ((flags & 0xffff) & 0xffff);
        if (((Value & 0x8000) & 0xffff) != 0)
            this.FType = TSBDNSMessageType.dnsResponse;
        else
            this.FType = TSBDNSMessageType.dnsQuery;
        
        // Bits 11 to 14 shifted down give the opcode, 0 to 15.
        this.FOpCode = (byte) (((Value & 0x7800) >>> 11) & 0xff);
        this.FOperation = SBDNSSECUtils.opCodeToOperationCode((byte) ((FOpCode & 0xff) & 0xff));

        if ((Value & 0x0400) == 0)
            this.FAuthoritative = false;
        else
            this.FAuthoritative = true;

        if ((Value & 0x0200) == 0)
            this.FTruncated = false;
        else
            this.FTruncated = true;

        if ((Value & 0x0100) == 0)
            this.FRecursionDesired = false;
        else
            this.FRecursionDesired = true;

        if (((Value & 0x0080) & 0xffff) == 0)
            this.FRecursionAvailable = false;
        else
            this.FRecursionAvailable = true;

        if ((Value & 0x0040) == 0)
            this.FZ = false;
        else
            this.FZ = true;

        if ((Value & 0x0020) == 0)
            this.FAuthenticated = false;
        else
            this.FAuthenticated = true;

        if ((Value & 0x0010) == 0)
            this.FCheckingDisabled = false;
        else
            this.FCheckingDisabled = true;

        this.FRCode = (short) (Value & 0x000f & 0xffff);
        this.FResponseCode = SBDNSSECUtils.rCodeToResponseCode((short) ((FRCode & 0xffff) & 0xffff), true);
    }

    /**
     * Serialises the message into a temporary memory stream and copies it to Stream only when
     * every part has been written. An exception before the copy leaves Stream unchanged; the
     * temporary stream is freed either way.
     */
    public void write(TElStream Stream)
    {
        byte[] Buffer = SBUtils.emptyArray();
        TElStream Temp = new TElMemoryStream();
        try
        {

            {
                short holder = (short) ((FID & 0xffff) & 0xffff);
                byte[][] arrayHolder = new byte[1][];
                arrayHolder[0] = Buffer;
                // swapUInt16 puts the 16-bit value into the holder array, which may replace
                // Buffer; only its first two bytes are written.
                SBUtils.swapUInt16(holder, arrayHolder);
                Buffer = arrayHolder[0];
            }

            Temp.write(Buffer, 0, 2);
            {
                short holder = (short) (packFlags() & 0xffff);
                byte[][] arrayHolder = new byte[1][];
                arrayHolder[0] = Buffer;
                SBUtils.swapUInt16(holder, arrayHolder);
                Buffer = arrayHolder[0];
            }

            Temp.write(Buffer, 0, 2);
            {
                // Counts are masked to 16 bits, so a section with more than 65535 items would get
                // a header count that wraps.
                short holder = (short) ((FQuestions.getCount() & 0xffff) & 0xffff);
                byte[][] arrayHolder = new byte[1][];
                arrayHolder[0] = Buffer;
                SBUtils.swapUInt16(holder, arrayHolder);
                Buffer = arrayHolder[0];
            }

            Temp.write(Buffer, 0, 2);
            {
                short holder = (short) ((FAnswers.getCount() & 0xffff) & 0xffff);
                byte[][] arrayHolder = new byte[1][];
                arrayHolder[0] = Buffer;
                SBUtils.swapUInt16(holder, arrayHolder);
                Buffer = arrayHolder[0];
            }

            Temp.write(Buffer, 0, 2);
            {
                short holder = (short) ((FAuthorities.getCount() & 0xffff) & 0xffff);
                byte[][] arrayHolder = new byte[1][];
                arrayHolder[0] = Buffer;
                SBUtils.swapUInt16(holder, arrayHolder);
                Buffer = arrayHolder[0];
            }

            Temp.write(Buffer, 0, 2);
            // With extensions enabled the additional count is one higher, covering the extension
            // record appended after the additional section.
            if (!FExtensions.getEnabled())
            {
                short holder = (short) ((FAdditionals.getCount() & 0xffff) & 0xffff);
                byte[][] arrayHolder = new byte[1][];
                arrayHolder[0] = Buffer;
                SBUtils.swapUInt16(holder, arrayHolder);
                Buffer = arrayHolder[0];
            }
            else
            {
                short holder = (short) (((FAdditionals.getCount() + 1) & 0xffff));
                byte[][] arrayHolder = new byte[1][];
                arrayHolder[0] = Buffer;
                SBUtils.swapUInt16(holder, arrayHolder);
                Buffer = arrayHolder[0];
            }

            Temp.write(Buffer, 0, 2);

            {
                byte[][] arrayHolder = new byte[1][];
                arrayHolder[0] = Buffer;
                SBUtils.releaseArray(arrayHolder);
            }
            for (int i = 0, stop = (FQuestions.getCount() - 1); (i <= stop); i++)
                FQuestions.getItem(i).write(Temp);

            for (int i = 0, stop = (FAnswers.getCount() - 1); (i <= stop); i++)
                FAnswers.getItem(i).write(Temp);

            for (int i = 0, stop = (FAuthorities.getCount() - 1); (i <= stop); i++)
                FAuthorities.getItem(i).write(Temp);

            for (int i = 0, stop = (FAdditionals.getCount() - 1); (i <= stop); i++)
                FAdditionals.getItem(i).write(Temp);

            if (FExtensions.getEnabled())
            {
                // Built from FExtensions at write time rather than stored in FAdditionals, which
                // matches read removing the parsed record from that set.
                TElDNSExtensionsRecord ExtRecord = new TElDNSExtensionsRecord();
                ExtRecord.setFlags((short) ((FExtensions.getFlags() & 0xffff) & 0xffff));
                ExtRecord.setPayloadSize((short) ((FExtensions.getPayloadSize() & 0xffff) & 0xffff));
                ExtRecord.setResponseCode((short) ((FExtensions.getResponseCode() & 0xffff) & 0xffff));
                ExtRecord.setVersion((byte) ((FExtensions.getVersion() & 0xff) & 0xff));
                ExtRecord.write(Temp);
            }
            // Copies the whole temporary stream, from position 0 for its full length, into the
            // caller's stream.
            SBStreams.copyStream(Temp, Stream, 0L, Temp.getLength(), false);
        }

        finally
        {
            Object[] tempObject_ = { Temp };
            SBUtils.freeAndNil(tempObject_);
            Temp = (TElStream) tempObject_[0];
        }
    }

    /**
     * Wraps a method reference resolved by name so create can call a static factory through the
     * runtime's procedure-variable mechanism and get a typed result.
     */
    private static final class VirtualClassMethodRef extends FpcBaseProcVarType
    {
        public VirtualClassMethodRef()
        {
            super();
        }

        public VirtualClassMethodRef(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodRef(TMethod meth)
        {
            super(meth);
        }

        public final TElDNSMessage invoke()
        {
            return (TElDNSMessage) invokeObjectFunc(new Object[] {});
        }
    }

    /**
     * Builds a reference to the factory method on class c, deep-copies it into pv and invokes it;
     * the factory shown below always constructs a plain TElDNSMessage, whatever c is.
     */
    public static TElDNSMessage create(Class<? extends TElDNSMessage> c)
    {
        VirtualClassMethodRef pv = new VirtualClassMethodRef();
        ((VirtualClassMethodRef) new VirtualClassMethodRef(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(pv);
        return ((VirtualClassMethodRef) pv).invoke();
    }

    public static TElDNSMessage create__fpcvirtualclassmethod__(Class<? extends TElDNSMessage> c)
    {
        TElDNSMessage result = new TElDNSMessage();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The section getters return the message's live containers, so changes made through them
     * change the message directly.
     */
    public TElDNSResourceRecordSet getAdditionals()
    {
        return FAdditionals;
    }

    public TElDNSResourceRecordSet getAnswers()
    {
        return FAnswers;
    }

    public boolean getAuthenticated()
    {
        return FAuthenticated;
    }

    public boolean getAuthoritative()
    {
        return FAuthoritative;
    }

    public TElDNSResourceRecordSet getAuthorities()
    {
        return FAuthorities;
    }

    public boolean getCheckingDisabled()
    {
        return FCheckingDisabled;
    }

    public TElDNSMessageExtensions getExtensions()
    {
        return FExtensions;
    }

    /**
     * The mask keeps the same 16 bits; callers who want the unsigned value apply & 0xffff, e.g. ID
     * 0xABCD comes back as the short -21555.
     */
    public short getID()
    {
        return (short) ((FID & 0xffff) & 0xffff);
    }

    public TSBDNSMessageType getMessageType()
    {
        TSBDNSMessageType dnsQuery = TSBDNSMessageType.dnsQuery;
        return FType;
    }

    public byte getOpCode()
    {
        return (byte) ((FOpCode & 0xff) & 0xff);
    }

    public TSBDNSOperationCode getOperation()
    {
        TSBDNSOperationCode dnsUnknownOperation = TSBDNSOperationCode.dnsUnknownOperation;
        return FOperation;
    }

    public TElDNSQuestionList getQuestions()
    {
        return FQuestions;
    }

    /**
     * After read this may exceed 15, because extension bits are merged in.
     */
    public short getRCode()
    {
        return (short) ((FRCode & 0xffff) & 0xffff);
    }

    public boolean getRecursionAvailable()
    {
        return FRecursionAvailable;
    }

    public boolean getRecursionDesired()
    {
        return FRecursionDesired;
    }

    public TSBDNSResponseCode getResponseCode()
    {
        TSBDNSResponseCode dnsUnknownResponse = TSBDNSResponseCode.dnsUnknownResponse;
        return FResponseCode;
    }

    public boolean getTruncated()
    {
        return FTruncated;
    }

    public boolean getZ()
    {
        return FZ;
    }

    public void setAuthenticated(boolean value)
    {
        this.FAuthenticated = value;
    }

    public void setAuthoritative(boolean value)
    {
        this.FAuthoritative = value;
    }

    public void setCheckingDisabled(boolean value)
    {
        this.FCheckingDisabled = value;
    }

    /**
     * Stores the ID bits unchanged; unlike the opcode and response code setters, this has no
     * paired enum to update.
     */
    public void setID(short id)
    {
        int value = ((id & 0xffff) & 0xffff);
        {
            this.FID = (short) value;
        }
    }

    public void setMessageType(TSBDNSMessageType value)
    {
        this.FType = value;
    }

    public void setRecursionAvailable(boolean value)
    {
        this.FRecursionAvailable = value;
    }

    public void setRecursionDesired(boolean value)
    {
        this.FRecursionDesired = value;
    }

    public void setTruncated(boolean value)
    {
        this.FTruncated = value;
    }

    public void setZ(boolean value)
    {
        this.FZ = value;
    }

    /* Rethrows any throwable, checked ones included, without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T
    {
        // T is inferred at each call site, so the unchecked cast lets any throwable, checked ones
        // included, leave unchanged; the return type only allows callers to write throw.
        throw (T) thrown;
    }

}
