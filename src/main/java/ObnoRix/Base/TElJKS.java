package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElJKS extends TObject
{
    int FEntries_Count;
    TEntry[] FEntries;
    boolean FIgnoreBadStorageSignature;
    TSHA1Context FSha;

    public TElJKS()
    {
        super();
        FSha = new TSHA1Context();
        TEntry[][] entriesRef = new TEntry[1][];
        system.fpc_initialize_array_dynarr(entriesRef, 0);
        entriesRef[0] = FEntries;
        SBJKS.setLength(entriesRef, 0);
        FEntries = entriesRef[0];
        FIgnoreBadStorageSignature = false;
    }

    public int getEntries_Count()
    {
        int result = 0;
        result = FEntries_Count;
        return result;
    }

    public boolean getIgnoreBadStorageSignature()
    {
        boolean result = false;
        result = FIgnoreBadStorageSignature;
        return result;
    }

    public void setIgnoreBadStorageSignature(boolean Value)
    {
        FIgnoreBadStorageSignature = Value;
    }

    @Override
    public void Destroy()
    {
        int b_temp = ((null != FEntries) ? (FEntries).length : 0);
        if (b_temp != 0)
        {
            for (int i = 1; i <= b_temp; ++i)
            {
                {
                    int b_temp1 = ((null != FEntries[i - 1].Certificate_Chain) ? (FEntries[i - 1].Certificate_Chain).length : 0);
                    for (int i1 = 1; i1 <= b_temp1; ++i1)
                        (FEntries[i - 1].Certificate_Chain[i1 - 1]).Free();
                }
                TElX509Certificate[][] chainRef = new TElX509Certificate[1][];
                system.fpc_initialize_array_dynarr(chainRef, 0);
                chainRef[0] = FEntries[i - 1].Certificate_Chain;
                SBX509.setLength(chainRef, 0);
                FEntries[i - 1].Certificate_Chain = chainRef[0];
            }
            TEntry[][] entriesRef = new TEntry[1][];
            system.fpc_initialize_array_dynarr(entriesRef, 0);
            entriesRef[0] = FEntries;
            SBJKS.setLength(entriesRef, 0);
            FEntries = entriesRef[0];
        }
        super.Destroy();
    }

    final int loadFromBufferViaSha(byte[] Src_Buffer, int BufferSize, int[] BufferPos, byte[][] Buffer, int Count)
    {
        int result = 0;
        byte[] B1 = new byte[0];
        if ((BufferPos[0] + Count <= BufferSize))
        {
            try
            {
                byte[][] ref = new byte[1][];
                system.fpc_initialize_array_dynarr(ref, 0);
                ref[0] = B1;
                SBUtils.setLength(ref, Count);
                B1 = ref[0];
                SBUtils.sbMove(Src_Buffer, BufferPos[0], B1, 0, Count);
                SBSHA.hashSHA1(FSha, B1, Count);
                SBUtils.sbMove(B1, 0, Buffer[0], 0, Count);
                BufferPos[0] = BufferPos[0] + Count;
                result = Count;
            }
            finally
            {
                byte[][] ref = new byte[1][];
                system.fpc_initialize_array_dynarr(ref, 0);
                ref[0] = B1;
                SBUtils.releaseArray(ref);
                B1 = ref[0];
            }
        }
        return result;
    }

    final int loadFromStreamViaSha(InputStream Stream, byte[][] Buffer, int Count) throws IOException
    {
        int result = 0;
        byte[] B1 = new byte[0];
        try
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = B1;
            SBUtils.setLength(ref, Count, false);
            B1 = ref[0];
            // a stream may hand out fewer bytes than asked for: read until Count or the stream's end
            int Count1 = 0;
            int Part = 0;
            while ((Count1 < Count) && ((Part = Stream.read(B1, Count1, Count - Count1)) > 0))
                Count1 += Part;
            int[] B_Pos = {0};
            byte[] bs1 = SBUtils.jByteArrayToByteArray(B1);
            result = loadFromBufferViaSha(bs1, Count1, B_Pos, Buffer, Count);
        }
        finally
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = B1;
            SBUtils.releaseArray(ref, 0);
            B1 = ref[0];
        }
        return result;
    }

    final int saveToBufferViaSha(byte[] Buffer, byte[][] DstBuffer, int[] BufferPos, int Count)
    {
        int result = 0;
        byte[] B1 = new byte[0];
        try
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = B1;
            SBUtils.setLength(ref, Count);
            B1 = ref[0];
            SBUtils.sbMove(Buffer, 0, B1, 0, Count);
            SBSHA.hashSHA1(FSha, B1, Count);
            SBUtils.sbMove(B1, 0, DstBuffer[0], BufferPos[0], Count);
            BufferPos[0] = BufferPos[0] + Count;
            result = Count;
        }
        finally
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = B1;
            SBUtils.releaseArray(ref);
            B1 = ref[0];
        }
        return result;
    }

    final int saveToStreamViaSha(OutputStream Stream, byte[][] Buffer, int Count)
    {
        int result = 0;
        byte[] B1 = new byte[0];
        try
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = B1;
            SBUtils.setLength(ref, Count);
            B1 = ref[0];
            int[] B_Pos = {0};
            result = saveToBufferViaSha(Buffer[0], ref, B_Pos, Count);
            B1 = ref[0];
            try
            {
                Stream.write(SBUtils.byteArrayToJByteArray(B1), 0, Count);
            }
            catch (Throwable e)
            {
                // a failed write reports nothing saved
                result = 0;
            }
        }
        finally
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = B1;
            SBUtils.releaseArray(ref);
            B1 = ref[0];
        }
        return result;
    }

    public final boolean getIsPrivateKey(int Index)  throws EObnoRixError
    {
        boolean result = false;
        if ((Index + 1 > FEntries_Count))
            throw new EObnoRixError("Index out of entries count!");
        result = (((null != FEntries[Index].EncodedKey) ? (FEntries[Index].EncodedKey).length : 0) != 0);
        return result;
    }

    protected final int getChainCount(int Index)  throws EObnoRixError
    {
        int result = 0;
        if ((Index + 1 > FEntries_Count))
            throw new EObnoRixError("Index out of entries count!");
        result = ((null != FEntries[Index].Certificate_Chain) ? (FEntries[Index].Certificate_Chain).length : 0);
        return result;
    }

    final int loadCertFromBuffer(byte[] Src_Buffer, int BufferSize, int[] BufferPos, TElX509Certificate[] Cert)
    {
        int result = 0;
        String Alg = "";
        byte[] Buffer = new byte[0];
        try
        {
            result = 0;
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Buffer;
            SBUtils.setLength(ref, 4);
            Buffer = ref[0];
            int Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 2);
            Buffer = ref[0];
            result = 2;
            if ((Count == 2))
            {
                Alg = "";
                int Buf_Size2 = SBJKS.beData2Int(Buffer, 2);
                ref[0] = Buffer;
                SBUtils.setLength(ref, Buf_Size2);
                Buffer = ref[0];
                Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, Buf_Size2);
                Buffer = ref[0];
                if ((Buf_Size2 == Count))
                {
                    Alg = SBUtils.stringOfBytes(Buffer);
                    ref[0] = Buffer;
                    SBUtils.setLength(ref, 4);
                    Buffer = ref[0];
                    Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 4);
                    Buffer = ref[0];
                    if ((Count == 4))
                    {
                        Buf_Size2 = SBJKS.beData2Int(Buffer, 4);
                        if (system.fpc_unicodestr_compare_equal(Alg, "X.509") != 0)
                            result = 6;
                        else
                        {
                            ref[0] = Buffer;
                            SBUtils.setLength(ref, Buf_Size2);
                            Buffer = ref[0];
                            int Count2 = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, Buf_Size2);
                            Buffer = ref[0];
                            if ((Buf_Size2 == Count2))
                            {
                                Cert[0].loadFromBuffer(Buffer, 0, Buf_Size2);
                                result = 0;
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Buffer;
            SBUtils.releaseArray(ref);
            Buffer = ref[0];
            String[] strRef = new String[1];
            system.fpc_initialize_array_unicodestring(strRef, 0);
            strRef[0] = Alg;
            SBUtils.releaseString(strRef);
            Alg = strRef[0];
        }
        return result;
    }

    final int loadCertFromStream(InputStream Stream, TElX509Certificate[] Cert) throws IOException
    {
        int result = 0;
        String Alg = "";
        byte[] Buffer = new byte[0];
        byte[] Buffer1 = new byte[0];
        try
        {
            int Count1 = 0;
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Buffer;
            SBUtils.setLength(ref, 4);
            Buffer = ref[0];
            int Buf_Size = 2;
            int Count = loadFromStreamViaSha(Stream, ref, 2);
            Buffer = ref[0];
            result = 2;
            if ((Count == 2))
            {
                Alg = "";
                Count1 = SBJKS.beData2Int(Buffer, 2);
                ref[0] = Buffer;
                SBUtils.setLength(ref, (Buf_Size + Count1));
                Buffer = ref[0];
                byte[][] ref1 = new byte[1][];
                system.fpc_initialize_array_dynarr(ref1, 0);
                ref1[0] = Buffer1;
                SBUtils.setLength(ref1, Count1);
                Buffer1 = ref1[0];
                int Count2 = loadFromStreamViaSha(Stream, ref1, Count1);
                Buffer1 = ref1[0];
                if ((Count1 == Count2))
                {
                    SBUtils.sbMove(Buffer1, 0, Buffer, Buf_Size, Count2);
                    Buf_Size = Buf_Size + Count1;
                    Alg = SBUtils.stringOfBytes(Buffer1);
                    ref[0] = Buffer;
                    SBUtils.setLength(ref, (Buf_Size + 4));
                    Buffer = ref[0];
                    ref1[0] = Buffer1;
                    SBUtils.setLength(ref1, 4);
                    Buffer1 = ref1[0];
                    int Count3 = loadFromStreamViaSha(Stream, ref1, 4);
                    Buffer1 = ref1[0];
                    if ((Count3 == 4))
                    {
                        SBUtils.sbMove(Buffer1, 0, Buffer, Buf_Size, Count3);
                        Buf_Size = Buf_Size + 4;
                        Count1 = SBJKS.beData2Int(Buffer1, 4);
                        int Buf_Size2 = Count1;
                        if (system.fpc_unicodestr_compare_equal(Alg, "X.509") != 0)
                            result = 6;
                        else
                        {
                            ref[0] = Buffer;
                            SBUtils.setLength(ref, (Buf_Size + Buf_Size2));
                            Buffer = ref[0];
                            ref1[0] = Buffer1;
                            SBUtils.setLength(ref1, Buf_Size2);
                            Buffer1 = ref1[0];
                            int Count4 = loadFromStreamViaSha(Stream, ref1, Buf_Size2);
                            Buffer1 = ref1[0];
                            SBUtils.sbMove(Buffer1, 0, Buffer, Buf_Size, Count4);
                            Buf_Size = Buf_Size + Buf_Size2;
                            if ((Buf_Size2 == Count4))
                            {
                                // the bytes went into the digest as they were read
                                Cert[0].loadFromBuffer(Buffer1, 0, Buf_Size2);
                                result = 0;
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Buffer;
            SBUtils.releaseArray(ref);
            Buffer = ref[0];
            byte[][] ref1 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref1, 0);
            ref1[0] = Buffer1;
            SBUtils.releaseArray(ref1);
            Buffer1 = ref1[0];
            String[] strRef = new String[1];
            system.fpc_initialize_array_unicodestring(strRef, 0);
            strRef[0] = Alg;
            SBUtils.releaseString(strRef);
            Alg = strRef[0];
        }
        return result;
    }

    final int saveCertToBuffer(TElX509Certificate Cert, byte[][] DstBuffer, int BufferSize, int[] BufferPos)
    {
        int result = 0;
        String Alg = "";
        byte[] Buffer = new byte[0];
        byte[] Buffer1 = new byte[0];
        try
        {
            result = 0;
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Buffer;
            SBUtils.setLength(ref, 4);
            Buffer = ref[0];
            Alg = "X.509";
            SBJKS.int2BEData(((Alg != null) ? Alg.length() : 0), ref, 2);
            Buffer = ref[0];
            int Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 2);
            result = 3;
            if ((Count == 2))
            {
                Buffer1 = SBUtils.bytesOfString(Alg);
                int Count1 = saveToBufferViaSha(Buffer1, DstBuffer, BufferPos, ((null != Buffer1) ? (Buffer1).length : 0));
                int Buf_Size2 = ((Alg != null) ? Alg.length() : 0);
                if ((Buf_Size2 == Count1))
                {
                    ref[0] = Buffer;
                    SBUtils.setLength(ref, 32000);
                    Buffer = ref[0];
                    Buf_Size2 = 32000;
                    int[] sizeRef = {Buf_Size2};
                    Cert.saveToBuffer(ref, sizeRef);
                    Buffer = ref[0];
                    Buf_Size2 = sizeRef[0];
                    byte[][] ref1 = new byte[1][];
                    system.fpc_initialize_array_dynarr(ref1, 0);
                    ref1[0] = Buffer1;
                    SBUtils.setLength(ref1, 4);
                    Buffer1 = ref1[0];
                    SBJKS.int2BEData(Buf_Size2, ref1, 4);
                    Buffer1 = ref1[0];
                    Count1 = saveToBufferViaSha(Buffer1, DstBuffer, BufferPos, 4);
                    if (((Count1 & 65535) == 4))
                    {
                        Count1 = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, Buf_Size2);
                        if (((Count1 & 65535) == Buf_Size2))
                        {
                            result = 0;
                        }
                    }
                }
            }
        }
        finally
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Buffer;
            SBUtils.releaseArray(ref);
            Buffer = ref[0];
            byte[][] ref1 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref1, 0);
            ref1[0] = Buffer1;
            SBUtils.releaseArray(ref1);
            Buffer1 = ref1[0];
            String[] strRef = new String[1];
            system.fpc_initialize_array_unicodestring(strRef, 0);
            strRef[0] = Alg;
            SBUtils.releaseString(strRef);
            Alg = strRef[0];
        }
        return result;
    }

    final int saveCertToStream(OutputStream Stream, TElX509Certificate Cert)
    {
        int result = 0;
        String Alg = "";
        byte[] Buffer = new byte[0];
        byte[] Buffer1 = new byte[0];
        try
        {
            result = 0;
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Buffer;
            SBUtils.setLength(ref, 4);
            Buffer = ref[0];
            Alg = "X.509";
            SBJKS.int2BEData(((Alg != null) ? Alg.length() : 0), ref, 2);
            Buffer = ref[0];
            int Count = saveToStreamViaSha(Stream, ref, 2);
            Buffer = ref[0];
            result = 3;
            if ((Count == 2))
            {
                Buffer1 = SBUtils.bytesOfString(Alg);
                byte[][] ref1 = new byte[1][];
                system.fpc_initialize_array_dynarr(ref1, 0);
                ref1[0] = Buffer1;
                int Count1 = saveToStreamViaSha(Stream, ref1, ((null != Buffer1) ? (Buffer1).length : 0));
                Buffer1 = ref1[0];
                int Buf_Size2 = ((Alg != null) ? Alg.length() : 0);
                if ((Buf_Size2 == Count1))
                {
                    ref[0] = Buffer;
                    SBUtils.setLength(ref, 32000);
                    Buffer = ref[0];
                    Buf_Size2 = 32000;
                    int[] sizeRef = {Buf_Size2};
                    Cert.saveToBuffer(ref, sizeRef);
                    Buffer = ref[0];
                    Buf_Size2 = sizeRef[0];
                    ref1[0] = Buffer1;
                    SBUtils.setLength(ref1, 4);
                    Buffer1 = ref1[0];
                    SBJKS.int2BEData(Buf_Size2, ref1, 4);
                    Buffer1 = ref1[0];
                    int Count2 = saveToStreamViaSha(Stream, ref1, 4);
                    Buffer1 = ref1[0];
                    if (((Count2 & 65535) == 4))
                    {
                        ref[0] = Buffer;
                        Count2 = saveToStreamViaSha(Stream, ref, Buf_Size2);
                        Buffer = ref[0];
                        if (((Count2 & 65535) == Buf_Size2))
                        {
                            result = 0;
                        }
                    }
                }
            }
        }
        finally
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Buffer;
            SBUtils.releaseArray(ref);
            Buffer = ref[0];
            byte[][] ref1 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref1, 0);
            ref1[0] = Buffer1;
            SBUtils.releaseArray(ref1);
            Buffer1 = ref1[0];
            String[] strRef = new String[1];
            system.fpc_initialize_array_unicodestring(strRef, 0);
            strRef[0] = Alg;
            SBUtils.releaseString(strRef);
            Alg = strRef[0];
        }
        return result;
    }

    public final TElX509Certificate getKeyCertificate(int Index, int Cert_Index)  throws EObnoRixError
    {
        TElX509Certificate result = null;
        if (!getIsPrivateKey(Index))
            throw new EObnoRixError("Entry is not a private key!");
        if ((Cert_Index + 1 > getChainCount(Index)))
            throw new EObnoRixError("Cert number out of index!");
        result = FEntries[Index].Certificate_Chain[Cert_Index];
        return result;
    }

    public final int addKeyCertificate(int Index, TElX509Certificate Cert)  throws EObnoRixError
    {
        int result = 0;
        if (!getIsPrivateKey(Index))
            throw new EObnoRixError("Entry is not a private key!");
        TElX509Certificate[][] chainRef = new TElX509Certificate[1][];
        system.fpc_initialize_array_dynarr(chainRef, 0);
        chainRef[0] = FEntries[Index].Certificate_Chain;
        SBX509.setLength(chainRef, (((null != FEntries[Index].Certificate_Chain) ? (FEntries[Index].Certificate_Chain).length : 0) + 1));
        FEntries[Index].Certificate_Chain = chainRef[0];
        TElX509Certificate Cert1 = new TElX509Certificate(null);
        FEntries[Index].Certificate_Chain[(((null != FEntries[Index].Certificate_Chain) ? (FEntries[Index].Certificate_Chain).length : 0) - 1)] = Cert1;
        Cert.clone(FEntries[Index].Certificate_Chain[(((null != FEntries[Index].Certificate_Chain) ? (FEntries[Index].Certificate_Chain).length : 0) - 1)], true);
        result = ((null != FEntries[Index].Certificate_Chain) ? (FEntries[Index].Certificate_Chain).length : 0);
        return result;
    }

    public final void delKeyCertificate(int Index, int Cert_Index)  throws EObnoRixError
    {
        if (!getIsPrivateKey(Index))
            throw new EObnoRixError("Entry is not a private key!");
        if ((Cert_Index + 1 > getChainCount(Index)))
            throw new EObnoRixError("Cert number out of index!");
        int Count = getChainCount(Index);
        {
            int b_temp = Count - 1;
            for (int i = Cert_Index + 1; i <= b_temp; ++i)
                FEntries[Index].Certificate_Chain[i - 1] = FEntries[Index].Certificate_Chain[i];
        }
        TElX509Certificate[][] chainRef = new TElX509Certificate[1][];
        system.fpc_initialize_array_dynarr(chainRef, 0);
        chainRef[0] = FEntries[Index].Certificate_Chain;
        SBX509.setLength(chainRef, (Count - 1));
        FEntries[Index].Certificate_Chain = chainRef[0];
    }

    public final TElX509Certificate getTrustedCertificate(int Index)  throws EObnoRixError
    {
        TElX509Certificate result = null;
        if (getIsPrivateKey(Index))
            throw new EObnoRixError("Entry is not a trusted certificate!");
        if ((getChainCount(Index) == 0))
            throw new EObnoRixError("Cert number out of index!");
        result = FEntries[Index].Certificate_Chain[0];
        return result;
    }

    public final int addTrustedCertificate(TElX509Certificate Cert)
    {
        int result = 0;
        (FEntries_Count)++;
        TEntry[][] entriesRef = new TEntry[1][];
        system.fpc_initialize_array_dynarr(entriesRef, 0);
        entriesRef[0] = FEntries;
        SBJKS.setLength(entriesRef, FEntries_Count);
        FEntries = entriesRef[0];
        TElX509Certificate[][] chainRef = new TElX509Certificate[1][];
        system.fpc_initialize_array_dynarr(chainRef, 0);
        chainRef[0] = FEntries[FEntries_Count - 1].Certificate_Chain;
        SBX509.setLength(chainRef, 1);
        FEntries[FEntries_Count - 1].Certificate_Chain = chainRef[0];
        byte[][] keyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(keyRef, 0);
        keyRef[0] = FEntries[FEntries_Count - 1].EncodedKey;
        SBUtils.setLength(keyRef, 0);
        FEntries[FEntries_Count - 1].EncodedKey = keyRef[0];
        TElX509Certificate Cert1 = new TElX509Certificate(null);
        FEntries[FEntries_Count - 1].Certificate_Chain[0] = Cert1;
        Cert.clone(FEntries[FEntries_Count - 1].Certificate_Chain[0], true);
        FEntries[FEntries_Count - 1].Alias = "";
        Date Date_Time = new Date();
        FEntries[FEntries_Count - 1].CreationDate = Date_Time;
        Date utcDate = SBUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
        FEntries[FEntries_Count - 1].CreationDate = utcDate;
        result = FEntries_Count;
        return result;
    }

    public final void delTrustedCertificate(int Index)  throws EObnoRixError
    {
        if (getIsPrivateKey(Index))
            throw new EObnoRixError("Entry is not a trusted certificate!");
        FEntries[Index].Certificate_Chain[0].Free();
        {
            int b_temp = FEntries_Count - 1;
            for (int i = Index + 1; i <= b_temp; ++i)
                FEntries[i].fpcDeepCopy(FEntries[i - 1]);
        }
        TEntry[][] entriesRef = new TEntry[1][];
        system.fpc_initialize_array_dynarr(entriesRef, 0);
        entriesRef[0] = FEntries;
        SBJKS.setLength(entriesRef, (FEntries_Count - 1));
        FEntries = entriesRef[0];
        (FEntries_Count)--;
    }

    public final int getPrivateKeyCert_Count(int Index)  throws EObnoRixError
    {
        int result = 0;
        result = getChainCount(Index);
        return result;
    }

    public final boolean getPrivateKey(int Index, String Pass, byte[][] Key)  throws EObnoRixError
    {
        boolean result = false;
        if (!getIsPrivateKey(Index))
            throw new EObnoRixError("Entry is not a private key!");
        byte[] b_Pass = SBJKS.stringToUniBe(Pass);
        result = decryptkey(FEntries[Index].EncodedKey, b_Pass, Key);
        byte[][] passRef = new byte[1][];
        system.fpc_initialize_array_dynarr(passRef, 0);
        passRef[0] = b_Pass;
        SBUtils.releaseArray(passRef);
        return result;
    }

    public final boolean setPrivateKey(int Index, String Pass, byte[] Key)  throws EObnoRixError
    {
        boolean result = false;
        if (!getIsPrivateKey(Index))
            throw new EObnoRixError("Entry is not a private key!");
        byte[] b_Pass = SBJKS.stringToUniBe(Pass);
        byte[][] keyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(keyRef, 0);
        keyRef[0] = FEntries[Index].EncodedKey;
        result = encryptkey(Key, b_Pass, keyRef);
        FEntries[Index].EncodedKey = keyRef[0];
        byte[][] passRef = new byte[1][];
        system.fpc_initialize_array_dynarr(passRef, 0);
        passRef[0] = b_Pass;
        SBUtils.releaseArray(passRef);
        return result;
    }

    public final int addPrivateKey(String Pass, byte[] Key)
    {
        int result = 0;
        byte[] b_Pass = SBJKS.stringToUniBe(Pass);
        (FEntries_Count)++;
        TEntry[][] entriesRef = new TEntry[1][];
        system.fpc_initialize_array_dynarr(entriesRef, 0);
        entriesRef[0] = FEntries;
        SBJKS.setLength(entriesRef, FEntries_Count);
        FEntries = entriesRef[0];
        TElX509Certificate[][] chainRef = new TElX509Certificate[1][];
        system.fpc_initialize_array_dynarr(chainRef, 0);
        chainRef[0] = FEntries[FEntries_Count - 1].Certificate_Chain;
        SBX509.setLength(chainRef, 0);
        FEntries[FEntries_Count - 1].Certificate_Chain = chainRef[0];
        byte[][] keyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(keyRef, 0);
        keyRef[0] = FEntries[FEntries_Count - 1].EncodedKey;
        SBUtils.setLength(keyRef, (((null != Key) ? (Key).length : 0) + 40));
        FEntries[FEntries_Count - 1].EncodedKey = keyRef[0];
        if ((((null != Key) ? (Key).length : 0) != 0))
        {
            keyRef[0] = FEntries[FEntries_Count - 1].EncodedKey;
            encryptkey(Key, b_Pass, keyRef);
            FEntries[FEntries_Count - 1].EncodedKey = keyRef[0];
        }
        else
        {
            keyRef[0] = FEntries[FEntries_Count - 1].EncodedKey;
            SBUtils.setLength(keyRef, 0);
            FEntries[FEntries_Count - 1].EncodedKey = keyRef[0];
        }
        FEntries[FEntries_Count - 1].Alias = "";
        Date Date_Time = new Date();
        FEntries[FEntries_Count - 1].CreationDate = Date_Time;
        Date utcDate = SBUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
        FEntries[FEntries_Count - 1].CreationDate = utcDate;
        result = FEntries_Count;
        byte[][] passRef = new byte[1][];
        system.fpc_initialize_array_dynarr(passRef, 0);
        passRef[0] = b_Pass;
        SBUtils.releaseArray(passRef);
        return result;
    }

    public final String getAlias(int Index)
    {
        String result = "";
        result = FEntries[Index].Alias;
        return result;
    }

    public final void setAlias(int Index, String Alias)
    {
        FEntries[Index].Alias = Alias;
    }

    final boolean decryptkey(byte[] Data, byte[] Pass, byte[][] Key)
    {
        boolean result = false;
        TSHA1Context Sha = new TSHA1Context();
        TMessageDigest160 Dig = new TMessageDigest160();
        byte[] Keystream = new byte[0];
        byte[] Check = new byte[0];
        byte[] Check1 = new byte[0];
        try
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Keystream;
            SBUtils.setLength(ref, 20);
            Keystream = ref[0];
            ref[0] = Check;
            SBUtils.setLength(ref, 20);
            Check = ref[0];
            ref[0] = Check1;
            SBUtils.setLength(ref, 20);
            Check1 = ref[0];
            ref[0] = Key[0];
            SBUtils.setLength(ref, (((null != Data) ? (Data).length : 0) - 40));
            Key[0] = ref[0];
            SBUtils.sbMove(Data, 0, Keystream, 0, 20);
            SBUtils.sbMove(Data, ((null != Data) ? (Data).length : 0) - 20, Check, 0, 20);
            int Count = 0;
            {
                while (((null != Key[0]) ? (Key[0]).length : 0) > Count)
                {
                    SBSHA.initializeSHA1(Sha);
                    SBSHA.hashSHA1(Sha, Pass, ((int)((null != Pass) ? (Pass).length : 0)));
                    SBSHA.hashSHA1(Sha, Keystream, ((int)((null != Keystream) ? (Keystream).length : 0)));
                    SBSHA.finalizeSHA1(Sha).fpcDeepCopy(Dig);
                    Check1 = SBUtils.digestToByteArray160(Dig);
                    SBUtils.sbMove(Check1, 0, Keystream, 0, 20);
                    {
                        int b_temp = (((null != Keystream) ? (Keystream).length : 0) - 1);
                        for (int i = 0; i <= b_temp; ++i)
                        {
                            Key[0][Count] = (byte)((Data[20 + Count] & 255 ^ Keystream[i] & 255) & 255);
                            Count++;
                            if (((null != Key[0]) ? (Key[0]).length : 0) <= Count)
                                break;
                        }
                    }
                }
            }
            SBSHA.initializeSHA1(Sha);
            SBSHA.hashSHA1(Sha, Pass, ((int)((null != Pass) ? (Pass).length : 0)));
            SBSHA.hashSHA1(Sha, Key[0], ((int)((null != Key[0]) ? (Key[0]).length : 0)));
            SBSHA.finalizeSHA1(Sha).fpcDeepCopy(Dig);
            Check1 = SBUtils.digestToByteArray160(Dig);
            result = SBUtils.compareMem(Check, Check1);
        }
        finally
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Keystream;
            SBUtils.releaseArray(ref);
            Keystream = ref[0];
            byte[][] ref1 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref1, 0);
            ref1[0] = Check;
            SBUtils.releaseArray(ref1);
            Check = ref1[0];
            byte[][] ref2 = new byte[1][];
            system.fpc_initialize_array_dynarr(ref2, 0);
            ref2[0] = Check1;
            SBUtils.releaseArray(ref2);
            Check1 = ref2[0];
        }
        return result;
    }

    final boolean encryptkey(byte[] Key, byte[] Pass, byte[][] Encrypted)
    {
        boolean result = false;
        TSHA1Context Sha = new TSHA1Context();
        TMessageDigest160 Dig = new TMessageDigest160();
        byte[] Tmp = new byte[0];
        byte[] Keystream = new byte[0];
        byte[][] ref = new byte[1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        ref[0] = Encrypted[0];
        SBUtils.setLength(ref, (((null != Key) ? (Key).length : 0) + 40));
        Encrypted[0] = ref[0];
        ref[0] = Keystream;
        SBUtils.setLength(ref, 20);
        Keystream = ref[0];
        SBRandom.sbRndGenerate(Keystream, 20);
        SBUtils.sbMove(Keystream, 0, Encrypted[0], 0, 20);
        int Count = 0;
        {
            while (((null != Key) ? (Key).length : 0) > Count)
            {
                SBSHA.initializeSHA1(Sha);
                SBSHA.hashSHA1(Sha, Pass, ((int)((null != Pass) ? (Pass).length : 0)));
                SBSHA.hashSHA1(Sha, Keystream, ((int)((null != Keystream) ? (Keystream).length : 0)));
                SBSHA.finalizeSHA1(Sha).fpcDeepCopy(Dig);
                Tmp = SBUtils.digestToByteArray160(Dig);
                SBUtils.sbMove(Tmp, 0, Keystream, 0, 20);
                ref[0] = Tmp;
                SBUtils.releaseArray(ref);
                Tmp = ref[0];
                {
                    int b_temp = (((null != Keystream) ? (Keystream).length : 0) - 1);
                    for (int i = 0; i <= b_temp; ++i)
                    {
                        Encrypted[0][20 + Count] = (byte)((Keystream[i] & 255 ^ Key[Count] & 255) & 255);
                        Count++;
                        if (((null != Key) ? (Key).length : 0) <= Count)
                            break;
                    }
                }
            }
        }
        SBSHA.initializeSHA1(Sha);
        SBSHA.hashSHA1(Sha, Pass, ((int)((null != Pass) ? (Pass).length : 0)));
        SBSHA.hashSHA1(Sha, Key, ((int)((null != Key) ? (Key).length : 0)));
        SBSHA.finalizeSHA1(Sha).fpcDeepCopy(Dig);
        Tmp = SBUtils.digestToByteArray160(Dig);
        SBUtils.sbMove(Tmp, 0, Encrypted[0], ((null != Encrypted[0]) ? (Encrypted[0]).length : 0) - 20, 20);
        ref[0] = Tmp;
        SBUtils.releaseArray(ref);
        Tmp = ref[0];
        result = true;
        ref[0] = Keystream;
        SBUtils.releaseArray(ref);
        Keystream = ref[0];
        return result;
    }

    public final int loadFromBuffer(byte[] Src_Buffer, int BufferSize, int[] BufferPos, String JKS_Pass)  throws EElUnicodeError
    {
        int result = 0;
        TMessageDigest160 Dig = new TMessageDigest160();
        int Buf_Size = 0;
        byte[] Buffer = new byte[0];
        byte[] Tmp = new byte[0];
        byte[] Tmp1 = new byte[0];
        result = 0;
        byte[][] ref = new byte[1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        ref[0] = Buffer;
        SBUtils.setLength(ref, 1024);
        Buffer = ref[0];
        SBSHA.initializeSHA1(FSha);
        Tmp = SBJKS.stringToUniBe(JKS_Pass);
        SBSHA.hashSHA1(FSha, Tmp, ((int)((null != Tmp) ? (Tmp).length : 0)));
        ref[0] = Tmp;
        SBUtils.releaseArray(ref);
        Tmp = SBUtils.bytesOfString("Mighty Aphrodite");
        SBSHA.hashSHA1(FSha, Tmp, ((int)((null != Tmp) ? (Tmp).length : 0)));
        ref[0] = Tmp;
        SBUtils.releaseArray(ref);
        Tmp = ref[0];
        ref[0] = Buffer;
        int Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 4);
        Buffer = ref[0];
        result = 2;
        if ((Count == 4))
        {
            if (((Buffer[0] & 255 & 255) != 254) || ((Buffer[1] & 255 & 255) != 237) || ((Buffer[2] & 255 & 255) != 254) || ((Buffer[3] & 255 & 255) != 237))
                result = 1;
            else
            {
                ref[0] = Buffer;
                Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 4);
                Buffer = ref[0];
                result = 2;
                if ((Count == 4))
                {
                    if (((Buffer[3] & 255 & 255) != 2))
                        result = 4;
                    else
                    {
                        ref[0] = Buffer;
                        Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 4);
                        Buffer = ref[0];
                        result = 2;
                        if ((Count == 4))
                        {
                            int Entry_Count = SBJKS.beData2Int(Buffer, 4);
                            int Entry_Num = 0;
                            // the entry count is compared as an unsigned value
                            while ((0x80000000 ^ Entry_Count) > (0x80000000 ^ Entry_Num))
                            {
                                Entry_Num++;
                                boolean Is_Private_Key = false;
                                (FEntries_Count)++;
                                TEntry[][] entriesRef = new TEntry[1][];
                                system.fpc_initialize_array_dynarr(entriesRef, 0);
                                entriesRef[0] = FEntries;
                                SBJKS.setLength(entriesRef, FEntries_Count);
                                FEntries = entriesRef[0];
                                TElX509Certificate[][] chainRef = new TElX509Certificate[1][];
                                system.fpc_initialize_array_dynarr(chainRef, 0);
                                chainRef[0] = FEntries[FEntries_Count - 1].Certificate_Chain;
                                SBX509.setLength(chainRef, 0);
                                FEntries[FEntries_Count - 1].Certificate_Chain = chainRef[0];
                                ref[0] = FEntries[FEntries_Count - 1].EncodedKey;
                                SBUtils.setLength(ref, 0);
                                FEntries[FEntries_Count - 1].EncodedKey = ref[0];
                                FEntries[FEntries_Count - 1].Alias = "";
                                Date Date_Time = new Date();
                                FEntries[FEntries_Count - 1].CreationDate = Date_Time;
                                Date utcDate = SBUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
                                FEntries[FEntries_Count - 1].CreationDate = utcDate;
                                ref[0] = Buffer;
                                Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 4);
                                Buffer = ref[0];
                                if ((Count != 4))
                                    return 2;
                                if (((SBJKS.beData2Int(Buffer, 4)) != 1))
                                    Is_Private_Key = false;
                                else
                                    Is_Private_Key = true;
                                ref[0] = Buffer;
                                Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 2);
                                Buffer = ref[0];
                                if ((Count != 2))
                                    return 2;
                                Buf_Size = SBJKS.beData2Int(Buffer, 2);
                                ref[0] = Tmp;
                                SBUtils.setLength(ref, Buf_Size);
                                Tmp = ref[0];
                                Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, Buf_Size);
                                Tmp = ref[0];
                                String Alias = SBStrUtils.utf8ToStr(Tmp);
                                if ((Buf_Size != Count))
                                    return 2;
                                FEntries[FEntries_Count - 1].Alias = Alias;
                                ref[0] = Buffer;
                                Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 4);
                                Buffer = ref[0];
                                if ((Count != 4))
                                    return 2;
                                long Cr_Date = (SBJKS.beData2Int(Buffer, 4) & 4294967295L);
                                ref[0] = Buffer;
                                Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 4);
                                Buffer = ref[0];
                                if ((Count != 4))
                                    return 2;
                                Cr_Date = (Cr_Date << 32) + (SBJKS.beData2Int(Buffer, 4) & 4294967295L);
                                int T_Days = (int)(Cr_Date / 86400000L);
                                int T_MSec = (int)(Cr_Date % 86400000L);
                                Date dayDate = SBJKS.incDay(new Date(70, 0, 1), T_Days);
                                FEntries[FEntries_Count - 1].CreationDate = dayDate;
                                Date fullDate = SBJKS.incMilliSecond(FEntries[FEntries_Count - 1].CreationDate, T_MSec);
                                FEntries[FEntries_Count - 1].CreationDate = fullDate;
                                if (!Is_Private_Key)
                                {
                                    chainRef[0] = FEntries[FEntries_Count - 1].Certificate_Chain;
                                    SBX509.setLength(chainRef, 1);
                                    FEntries[FEntries_Count - 1].Certificate_Chain = chainRef[0];
                                    TElX509Certificate Cert = new TElX509Certificate(null);
                                    FEntries[FEntries_Count - 1].Certificate_Chain[0] = Cert;
                                    TElX509Certificate[] certRef = {FEntries[FEntries_Count - 1].Certificate_Chain[0]};
                                    Count = loadCertFromBuffer(Src_Buffer, BufferSize, BufferPos, certRef);
                                    FEntries[FEntries_Count - 1].Certificate_Chain[0] = certRef[0];
                                    if ((Count != 0))
                                    {
                                        result = Count;
                                        return result;
                                    }
                                }
                                else
                                {
                                    ref[0] = Buffer;
                                    Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 4);
                                    Buffer = ref[0];
                                    if ((Count != 4))
                                        return 2;
                                    Buf_Size = SBJKS.beData2Int(Buffer, 4);
                                    ref[0] = Tmp;
                                    SBUtils.setLength(ref, Buf_Size);
                                    Tmp = ref[0];
                                    Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, Buf_Size);
                                    Tmp = ref[0];
                                    if ((Buf_Size != Count))
                                        return 2;
                                    TElPKCS8EncryptedPrivateKeyInfo PKC = new TElPKCS8EncryptedPrivateKeyInfo();
                                    boolean keyLoaded;
                                    try
                                    {
                                        if (PKC.loadFromBuffer(Tmp, 0, Buf_Size) == 0)
                                        {
                                            ref[0] = FEntries[FEntries_Count - 1].EncodedKey;
                                            SBUtils.setLength(ref, 0);
                                            FEntries[FEntries_Count - 1].EncodedKey = ref[0];
                                            ref[0] = FEntries[FEntries_Count - 1].EncodedKey;
                                            SBUtils.setLength(ref, ((null != PKC.getEncryptedData()) ? (PKC.getEncryptedData()).length : 0));
                                            FEntries[FEntries_Count - 1].EncodedKey = ref[0];
                                            SBUtils.sbMove(PKC.getEncryptedData(), 0, FEntries[FEntries_Count - 1].EncodedKey, 0, ((null != PKC.getEncryptedData()) ? (PKC.getEncryptedData()).length : 0));
                                            keyLoaded = true;
                                        }
                                        else
                                        {
                                            result = 5;
                                            keyLoaded = false;
                                        }
                                    }
                                    finally
                                    {
                                        Object[] objRef = {PKC};
                                        SBUtils.freeAndNil(objRef);
                                        PKC = (TElPKCS8EncryptedPrivateKeyInfo) objRef[0];
                                    }
                                    if (!keyLoaded)
                                        return result;
                                    ref[0] = Buffer;
                                    Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 4);
                                    Buffer = ref[0];
                                    if ((Count != 4))
                                        return 2;
                                    int S_Count = SBJKS.beData2Int(Buffer, 4);
                                    for (int i = 1; i <= S_Count; ++i)
                                    {
                                        TElX509Certificate[] chain = FEntries[FEntries_Count - 1].Certificate_Chain;
                                        Count = ((null != chain) ? chain.length : 0) + 1;
                                        chainRef[0] = FEntries[FEntries_Count - 1].Certificate_Chain;
                                        SBX509.setLength(chainRef, Count);
                                        FEntries[FEntries_Count - 1].Certificate_Chain = chainRef[0];
                                        TElX509Certificate Cert = new TElX509Certificate(null);
                                        FEntries[FEntries_Count - 1].Certificate_Chain[Count - 1] = Cert;
                                        TElX509Certificate[] certRef = {FEntries[FEntries_Count - 1].Certificate_Chain[Count - 1]};
                                        int Count1 = loadCertFromBuffer(Src_Buffer, BufferSize, BufferPos, certRef);
                                        FEntries[FEntries_Count - 1].Certificate_Chain[Count - 1] = certRef[0];
                                        if ((Count1 != 0))
                                        {
                                            result = Count1;
                                            return result;
                                        }
                                    }
                                }
                            }
                            SBSHA.finalizeSHA1(FSha).fpcDeepCopy(Dig);
                            ref[0] = Tmp1;
                            SBUtils.setLength(ref, 20);
                            Tmp1 = ref[0];
                            ref[0] = Tmp;
                            SBUtils.setLength(ref, 20);
                            Tmp = SBUtils.digestToByteArray160(Dig);
                            ref[0] = Buffer;
                            SBUtils.setLength(ref, 20);
                            Buffer = ref[0];
                            Count = loadFromBufferViaSha(Src_Buffer, BufferSize, BufferPos, ref, 20);
                            Buffer = ref[0];
                            result = 2;
                            if ((Count == 20))
                            {
                                if (!FIgnoreBadStorageSignature && !SBUtils.compareMem(Tmp, Buffer))
                                    result = 8;
                                else
                                    result = 0;
                                ref[0] = Buffer;
                                SBUtils.releaseArray(ref);
                                Buffer = ref[0];
                                ref[0] = Tmp;
                                SBUtils.releaseArray(ref);
                                Tmp = ref[0];
                                ref[0] = Tmp1;
                                SBUtils.releaseArray(ref);
                                Tmp1 = ref[0];
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public final int loadFromStream(InputStream Stream, String JKS_Pass) throws EElUnicodeError, IOException
    {
        try
        {
            int result = 0;
            TMessageDigest160 Dig = new TMessageDigest160();
            int Buf_Size = 0;
            byte[] Buffer = new byte[0];
            byte[] Tmp = new byte[0];
            byte[] Tmp1 = new byte[0];
            try
            {
                result = 0;
                byte[][] ref = new byte[1][];
                system.fpc_initialize_array_dynarr(ref, 0);
                ref[0] = Buffer;
                SBUtils.setLength(ref, 1024);
                Buffer = ref[0];
                SBSHA.initializeSHA1(FSha);
                Tmp = SBJKS.stringToUniBe(JKS_Pass);
                SBSHA.hashSHA1(FSha, Tmp, ((int)((null != Tmp) ? (Tmp).length : 0)));
                ref[0] = Tmp;
                SBUtils.releaseArray(ref);
                Tmp = ref[0];
                Tmp = SBUtils.bytesOfString("Mighty Aphrodite");
                SBSHA.hashSHA1(FSha, Tmp, ((int)((null != Tmp) ? (Tmp).length : 0)));
                ref[0] = Tmp;
                SBUtils.releaseArray(ref);
                Tmp = ref[0];
                ref[0] = Buffer;
                int Count = loadFromStreamViaSha(Stream, ref, 4);
                Buffer = ref[0];
                result = 2;
                if ((Count == 4))
                {
                    if (((Buffer[0] & 255 & 255) != 254) || ((Buffer[1] & 255 & 255) != 237) || ((Buffer[2] & 255 & 255) != 254) || ((Buffer[3] & 255 & 255) != 237))
                        result = 1;
                    else
                    {
                        ref[0] = Buffer;
                        Count = loadFromStreamViaSha(Stream, ref, 4);
                        Buffer = ref[0];
                        result = 2;
                        if ((Count == 4))
                        {
                            if (((Buffer[3] & 255 & 255) != 2))
                                result = 4;
                            else
                            {
                                ref[0] = Buffer;
                                Count = loadFromStreamViaSha(Stream, ref, 4);
                                Buffer = ref[0];
                                result = 2;
                                if ((Count == 4))
                                {
                                    int Entry_Count = SBJKS.beData2Int(Buffer, 4);
                                    int Entry_Num = 0;
                                    // the entry count is compared as an unsigned value
                                    while ((0x80000000 ^ Entry_Count) > (0x80000000 ^ Entry_Num))
                                    {
                                        Entry_Num++;
                                        boolean Is_Private_Key = false;
                                        (FEntries_Count)++;
                                        TEntry[][] entriesRef = new TEntry[1][];
                                        system.fpc_initialize_array_dynarr(entriesRef, 0);
                                        entriesRef[0] = FEntries;
                                        SBJKS.setLength(entriesRef, FEntries_Count);
                                        FEntries = entriesRef[0];
                                        TElX509Certificate[][] chainRef = new TElX509Certificate[1][];
                                        system.fpc_initialize_array_dynarr(chainRef, 0);
                                        chainRef[0] = FEntries[FEntries_Count - 1].Certificate_Chain;
                                        SBX509.setLength(chainRef, 0);
                                        FEntries[FEntries_Count - 1].Certificate_Chain = chainRef[0];
                                        ref[0] = FEntries[FEntries_Count - 1].EncodedKey;
                                        SBUtils.setLength(ref, 0);
                                        FEntries[FEntries_Count - 1].EncodedKey = ref[0];
                                        FEntries[FEntries_Count - 1].Alias = "";
                                        Date Date_Time = new Date();
                                        FEntries[FEntries_Count - 1].CreationDate = Date_Time;
                                        Date utcDate = SBUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
                                        FEntries[FEntries_Count - 1].CreationDate = utcDate;
                                        ref[0] = Buffer;
                                        Count = loadFromStreamViaSha(Stream, ref, 4);
                                        Buffer = ref[0];
                                        if ((Count != 4))
                                        {
                                            result = 2;
                                            return result;
                                        }
                                        if (((SBJKS.beData2Int(Buffer, 4)) != 1))
                                            Is_Private_Key = false;
                                        else
                                            Is_Private_Key = true;
                                        ref[0] = Buffer;
                                        Count = loadFromStreamViaSha(Stream, ref, 2);
                                        Buffer = ref[0];
                                        if ((Count != 2))
                                        {
                                            result = 2;
                                            return result;
                                        }
                                        Buf_Size = (SBJKS.beData2Int(Buffer, 2));
                                        ref[0] = Tmp;
                                        SBUtils.setLength(ref, Buf_Size);
                                        Tmp = ref[0];
                                        Count = loadFromStreamViaSha(Stream, ref, Buf_Size);
                                        Tmp = ref[0];
                                        String Alias = SBStrUtils.utf8ToStr(Tmp);
                                        if ((Buf_Size != Count))
                                        {
                                            result = 2;
                                            return result;
                                        }
                                        FEntries[FEntries_Count - 1].Alias = Alias;
                                        ref[0] = Buffer;
                                        Count = loadFromStreamViaSha(Stream, ref, 4);
                                        Buffer = ref[0];
                                        if ((Count != 4))
                                        {
                                            result = 2;
                                            return result;
                                        }
                                        long Cr_Date = (SBJKS.beData2Int(Buffer, 4) & 4294967295L);
                                        ref[0] = Buffer;
                                        Count = loadFromStreamViaSha(Stream, ref, 4);
                                        Buffer = ref[0];
                                        if ((Count != 4))
                                        {
                                            result = 2;
                                            return result;
                                        }
                                        Cr_Date = (Cr_Date << 32) + (SBJKS.beData2Int(Buffer, 4) & 4294967295L);
                                        int T_Days = (int)(Cr_Date / 86400000L);
                                        int T_MSec = (int)(Cr_Date % 86400000L);
                                        Date dayDate = SBJKS.incDay(new Date(70, 0, 1), T_Days);
                                        FEntries[FEntries_Count - 1].CreationDate = dayDate;
                                        Date fullDate = SBJKS.incMilliSecond(FEntries[FEntries_Count - 1].CreationDate, T_MSec);
                                        FEntries[FEntries_Count - 1].CreationDate = fullDate;
                                        if (!Is_Private_Key)
                                        {
                                            chainRef[0] = FEntries[FEntries_Count - 1].Certificate_Chain;
                                            SBX509.setLength(chainRef, 1);
                                            FEntries[FEntries_Count - 1].Certificate_Chain = chainRef[0];
                                            TElX509Certificate Cert = new TElX509Certificate(null);
                                            FEntries[FEntries_Count - 1].Certificate_Chain[0] = Cert;
                                            TElX509Certificate[] certRef = {FEntries[FEntries_Count - 1].Certificate_Chain[0]};
                                            Count = loadCertFromStream(Stream, certRef);
                                            FEntries[FEntries_Count - 1].Certificate_Chain[0] = certRef[0];
                                            if ((Count != 0))
                                            {
                                                result = Count;
                                                return result;
                                            }
                                        }
                                        else
                                        {
                                            ref[0] = Buffer;
                                            Count = loadFromStreamViaSha(Stream, ref, 4);
                                            Buffer = ref[0];
                                            if ((Count != 4))
                                            {
                                                result = 2;
                                                return result;
                                            }
                                            Buf_Size = (SBJKS.beData2Int(Buffer, 4));
                                            ref[0] = Tmp;
                                            SBUtils.setLength(ref, Buf_Size);
                                            Tmp = ref[0];
                                            Count = loadFromStreamViaSha(Stream, ref, Buf_Size);
                                            Tmp = ref[0];
                                            if ((Buf_Size != Count))
                                            {
                                                result = 2;
                                                return result;
                                            }
                                            TElPKCS8EncryptedPrivateKeyInfo PKC = new TElPKCS8EncryptedPrivateKeyInfo();
                                            boolean keyLoaded;
                                            try
                                            {
                                                if (PKC.loadFromBuffer(Tmp, 0, Buf_Size) == 0)
                                                {
                                                    ref[0] = FEntries[FEntries_Count - 1].EncodedKey;
                                                    SBUtils.setLength(ref, 0);
                                                    FEntries[FEntries_Count - 1].EncodedKey = ref[0];
                                                    ref[0] = FEntries[FEntries_Count - 1].EncodedKey;
                                                    SBUtils.setLength(ref, ((null != PKC.getEncryptedData()) ? (PKC.getEncryptedData()).length : 0));
                                                    FEntries[FEntries_Count - 1].EncodedKey = ref[0];
                                                    SBUtils.sbMove(PKC.getEncryptedData(), 0, FEntries[FEntries_Count - 1].EncodedKey, 0, ((null != PKC.getEncryptedData()) ? (PKC.getEncryptedData()).length : 0));
                                                    keyLoaded = true;
                                                }
                                                else
                                                {
                                                    result = 5;
                                                    keyLoaded = false;
                                                }
                                            }
                                            finally
                                            {
                                                Object[] objRef = {PKC};
                                                SBUtils.freeAndNil(objRef);
                                                PKC = (TElPKCS8EncryptedPrivateKeyInfo) objRef[0];
                                            }
                                            if (!keyLoaded)
                                                return result;
                                            ref[0] = Buffer;
                                            Count = loadFromStreamViaSha(Stream, ref, 4);
                                            Buffer = ref[0];
                                            if ((Count != 4))
                                            {
                                                result = 2;
                                                return result;
                                            }
                                            int S_Count = SBJKS.beData2Int(Buffer, 4);
                                            for (int i = 1; i <= S_Count; ++i)
                                            {
                                                TElX509Certificate[] chain = FEntries[FEntries_Count - 1].Certificate_Chain;
                                                int Count2 = ((null != chain) ? chain.length : 0) + 1;
                                                chainRef[0] = FEntries[FEntries_Count - 1].Certificate_Chain;
                                                SBX509.setLength(chainRef, Count2);
                                                FEntries[FEntries_Count - 1].Certificate_Chain = chainRef[0];
                                                TElX509Certificate Cert = new TElX509Certificate(null);
                                                FEntries[FEntries_Count - 1].Certificate_Chain[Count2 - 1] = Cert;
                                                TElX509Certificate[] certRef = {FEntries[FEntries_Count - 1].Certificate_Chain[Count2 - 1]};
                                                int Count1 = loadCertFromStream(Stream, certRef);
                                                FEntries[FEntries_Count - 1].Certificate_Chain[Count2 - 1] = certRef[0];
                                                if ((Count1 != 0))
                                                {
                                                    result = Count1;
                                                    return result;
                                                }
                                            }
                                        }
                                    }
                                    SBSHA.finalizeSHA1(FSha).fpcDeepCopy(Dig);
                                    ref[0] = Tmp1;
                                    SBUtils.setLength(ref, 20);
                                    Tmp1 = ref[0];
                                    ref[0] = Tmp;
                                    SBUtils.setLength(ref, 20);
                                    Tmp = ref[0];
                                    Tmp = SBUtils.digestToByteArray160(Dig);
                                    ref[0] = Buffer;
                                    SBUtils.setLength(ref, 20);
                                    Buffer = ref[0];
                                    Count = loadFromStreamViaSha(Stream, ref, 20);
                                    Buffer = ref[0];
                                    result = 2;
                                    if ((Count == 20))
                                    {
                                        if (!FIgnoreBadStorageSignature && !SBUtils.compareMem(Tmp, Buffer))
                                            result = 8;
                                        else
                                            result = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                byte[][] ref = new byte[1][];
                system.fpc_initialize_array_dynarr(ref, 0);
                ref[0] = Buffer;
                SBUtils.releaseArray(ref);
                Buffer = ref[0];
                byte[][] ref1 = new byte[1][];
                system.fpc_initialize_array_dynarr(ref1, 0);
                ref1[0] = Tmp;
                SBUtils.releaseArray(ref1);
                Tmp = ref1[0];
                byte[][] ref2 = new byte[1][];
                system.fpc_initialize_array_dynarr(ref2, 0);
                ref2[0] = Tmp1;
                SBUtils.releaseArray(ref2);
                Tmp1 = ref2[0];
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public final int getSaveBufferSize()
    {
        int result = 0;
        byte[] Tmp = new byte[0];
        int Size;
        try
        {
            Size = 12;
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Tmp;
            SBUtils.setLength(ref, 0);
            Tmp = ref[0];
            int Entry_Num = 0;
            while ((0x80000000 ^ FEntries_Count) > (0x80000000 ^ Entry_Num))
            {
                Entry_Num++;
                String Alias = FEntries[Entry_Num - 1].Alias;
                if (((Alias != null) ? Alias.length() : 0) != 0)
                    Size = Size + SBStrUtils.strToUTF8(Alias).length;
                else
                {
                    // entries without an alias are saved as "alias<n>"
                    String[] strRef = new String[1];
                    system.fpc_initialize_array_unicodestring(strRef, 0);
                    strRef[0] = "";
                    system.fpc_unicodestr_concat(strRef, "alias", SBStrUtils.intToStr(Entry_Num & 4294967295L));
                    Size = Size + ((strRef[0] != null) ? strRef[0].length() : 0);
                }
                Size = Size + 14;
                if (((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0) == 0)
                    Size = FEntries[Entry_Num - 1].Certificate_Chain[0].getCertificateSize() + Size + 11;
                else
                {
                    Size = Size + 8;
                    TElPKCS8EncryptedPrivateKeyInfo PKC = new TElPKCS8EncryptedPrivateKeyInfo();
                    int Count1;
                    try
                    {
                        PKC.setEncryptionAlgorithm(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("+\u0006\u0001\u0004\u0001*\u0002\u0011\u0001\u0001", (short)0)));
                        PKC.setEncryptionAlgorithmParams(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short)0)));
                        byte[] St = SBUtils.bytesOfString("");
                        Count1 = ((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0);
                        St = SBUtils.suffixByteArray(St, Count1 - ((null != St) ? (St).length : 0), (byte)32);
                        SBUtils.sbMove(FEntries[Entry_Num - 1].EncodedKey, 0, St, 0, ((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0));
                        PKC.setEncryptedData(SBUtils.cloneArray(St));
                        Count1 = (((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0) << 1);
                        ref[0] = Tmp;
                        SBUtils.setLength(ref, Count1);
                        Tmp = ref[0];
                        int[] sizeRef = {Count1};
                        PKC.saveToBuffer(Tmp, 0, sizeRef);
                        Count1 = sizeRef[0];
                    }
                    finally
                    {
                        Object[] objRef = {PKC};
                        SBUtils.freeAndNil(objRef);
                        PKC = (TElPKCS8EncryptedPrivateKeyInfo) objRef[0];
                    }
                    Size = Size + Count1;
                    int b_temp = ((null != FEntries[Entry_Num - 1].Certificate_Chain) ? (FEntries[Entry_Num - 1].Certificate_Chain).length : 0);
                    for (int i = 1; i <= b_temp; ++i)
                        Size = FEntries[Entry_Num - 1].Certificate_Chain[i - 1].getCertificateSize() + Size + 11;
                }
            }
        }
        finally
        {
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = Tmp;
            SBUtils.releaseArray(ref);
            Tmp = ref[0];
        }
        result = Size + 20;
        return result;
    }

    public final int saveToBuffer(byte[][] DstBuffer, int BufferSize, int[] BufferPos, String JKS_Pass)
    {
        try
        {
            int result = 0;
            TMessageDigest160 Dig = new TMessageDigest160();
            byte[] Buffer = new byte[0];
            byte[] Tmp = new byte[0];
            byte[] St = new byte[0];
            result = 0;
            if (((BufferSize - BufferPos[0]) < getSaveBufferSize()))
                result = 9;
            else
            {
                try
                {
                    byte[][] ref = new byte[1][];
                    system.fpc_initialize_array_dynarr(ref, 0);
                    ref[0] = Buffer;
                    SBUtils.setLength(ref, 1024);
                    Buffer = ref[0];
                    SBSHA.initializeSHA1(FSha);
                    Tmp = SBJKS.stringToUniBe(JKS_Pass);
                    SBSHA.hashSHA1(FSha, Tmp, ((int)((null != Tmp) ? (Tmp).length : 0)));
                    ref[0] = Tmp;
                    SBUtils.releaseArray(ref);
                    Tmp = ref[0];
                    Tmp = SBUtils.bytesOfString("Mighty Aphrodite");
                    SBSHA.hashSHA1(FSha, Tmp, ((int)((null != Tmp) ? (Tmp).length : 0)));
                    ref[0] = Tmp;
                    SBUtils.releaseArray(ref);
                    Tmp = ref[0];
                    Buffer[0] = (byte)254;
                    Buffer[1] = (byte)237;
                    Buffer[2] = (byte)254;
                    Buffer[3] = (byte)237;
                    int Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 4);
                    if ((Count != 4))
                    {
                        result = 3;
                        return result;
                    }
                    ref[0] = Buffer;
                    SBJKS.int2BEData(2, ref, 4);
                    Buffer = ref[0];
                    Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 4);
                    if ((Count != 4))
                    {
                        result = 3;
                        return result;
                    }
                    int Entry_Count = FEntries_Count;
                    ref[0] = Buffer;
                    SBJKS.int2BEData(Entry_Count, ref, 4);
                    Buffer = ref[0];
                    Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 4);
                    if ((Count != 4))
                    {
                        result = 3;
                        return result;
                    }
                    int Entry_Num = 0;
                    while ((0x80000000 ^ Entry_Count) > (0x80000000 ^ Entry_Num))
                    {
                        Entry_Num++;
                        ref[0] = Buffer;
                        if (((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0) == 0)
                            SBJKS.int2BEData(2, ref, 4);
                        else
                            SBJKS.int2BEData(1, ref, 4);
                        Buffer = ref[0];
                        Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 4);
                        if ((Count != 4))
                        {
                            result = 3;
                            return result;
                        }
                        String Alias = FEntries[Entry_Num - 1].Alias;
                        if (((Alias != null) ? Alias.length() : 0) == 0)
                        {
                            String[] strRef = new String[1];
                            system.fpc_initialize_array_unicodestring(strRef, 0);
                            strRef[0] = FEntries[Entry_Num - 1].Alias;
                            system.fpc_unicodestr_concat(strRef, "alias", SBStrUtils.intToStr(Entry_Num & 4294967295L));
                            FEntries[Entry_Num - 1].Alias = strRef[0];
                        }
                        Tmp = SBStrUtils.strToUTF8(FEntries[Entry_Num - 1].Alias);
                        ref[0] = Buffer;
                        SBJKS.int2BEData(((null != Tmp) ? (Tmp).length : 0), ref, 2);
                        Buffer = ref[0];
                        Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 2);
                        if ((Count != 2))
                        {
                            result = 3;
                            return result;
                        }
                        Count = saveToBufferViaSha(Tmp, DstBuffer, BufferPos, ((null != Tmp) ? (Tmp).length : 0));
                        if (((null != Tmp) ? (Tmp).length : 0) != Count)
                        {
                            result = 3;
                            return result;
                        }
                        long T_Days = SBJKS.daysBetween(new Date(70, 0, 1), FEntries[Entry_Num - 1].CreationDate);
                        long T_Msec = SBJKS.milliSecondOfTheDay(FEntries[Entry_Num - 1].CreationDate);
                        long Cr_Date = T_Msec + 86400000L * T_Days;
                        ref[0] = Buffer;
                        SBJKS.int2BEData((int)(Cr_Date >>> 32), ref, 4);
                        Buffer = ref[0];
                        Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 4);
                        if ((Count != 4))
                        {
                            result = 3;
                            return result;
                        }
                        ref[0] = Buffer;
                        SBJKS.int2BEData((int)Cr_Date, ref, 4);
                        Buffer = ref[0];
                        Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 4);
                        if ((Count != 4))
                        {
                            result = 3;
                            return result;
                        }
                        if (((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0) == 0)
                        {
                            Count = saveCertToBuffer(FEntries[Entry_Num - 1].Certificate_Chain[0], DstBuffer, BufferSize - BufferPos[0], BufferPos);
                            if ((Count != 0))
                            {
                                result = Count;
                                return result;
                            }
                        }
                        else
                        {
                            TElPKCS8EncryptedPrivateKeyInfo PKC = new TElPKCS8EncryptedPrivateKeyInfo();
                            boolean keySaved;
                            try
                            {
                                PKC.setEncryptionAlgorithm(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("+\u0006\u0001\u0004\u0001*\u0002\u0011\u0001\u0001", (short)0)));
                                PKC.setEncryptionAlgorithmParams(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short)0)));
                                ref[0] = St;
                                SBUtils.setLength(ref, ((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0));
                                St = ref[0];
                                SBUtils.fillByteArray(St, (byte)32);
                                SBUtils.sbMove(FEntries[Entry_Num - 1].EncodedKey, 0, St, 0, ((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0));
                                PKC.setEncryptedData(SBUtils.cloneArray(St));
                                int Count1 = (((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0) << 1);
                                ref[0] = Tmp;
                                SBUtils.setLength(ref, Count1);
                                Tmp = ref[0];
                                int[] sizeRef = {Count1};
                                PKC.saveToBuffer(Tmp, 0, sizeRef);
                                Count1 = sizeRef[0];
                                ref[0] = Buffer;
                                SBJKS.int2BEData(Count1, ref, 4);
                                Buffer = ref[0];
                                Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 4);
                                if ((Count == 4))
                                {
                                    Count = saveToBufferViaSha(Tmp, DstBuffer, BufferPos, Count1);
                                    if ((Count1 == Count))
                                        keySaved = true;
                                    else
                                    {
                                        result = 3;
                                        keySaved = false;
                                    }
                                }
                                else
                                {
                                    result = 3;
                                    keySaved = false;
                                }
                            }
                            finally
                            {
                                Object[] objRef = {PKC};
                                SBUtils.freeAndNil(objRef);
                                PKC = (TElPKCS8EncryptedPrivateKeyInfo) objRef[0];
                            }
                            if (!keySaved)
                                return result;
                            int S_Count = ((null != FEntries[Entry_Num - 1].Certificate_Chain) ? (FEntries[Entry_Num - 1].Certificate_Chain).length : 0);
                            ref[0] = Buffer;
                            SBJKS.int2BEData(S_Count, ref, 4);
                            Buffer = ref[0];
                            Count = saveToBufferViaSha(Buffer, DstBuffer, BufferPos, 4);
                            if ((Count != 4))
                            {
                                result = 3;
                                return result;
                            }
                            for (int i = 1; i <= S_Count; ++i)
                            {
                                Count = saveCertToBuffer(FEntries[Entry_Num - 1].Certificate_Chain[i - 1], DstBuffer, BufferSize - BufferPos[0], BufferPos);
                                if ((Count != 0))
                                {
                                    result = Count;
                                    return result;
                                }
                            }
                        }
                    }
                    SBSHA.finalizeSHA1(FSha).fpcDeepCopy(Dig);
                    ref[0] = Tmp;
                    SBUtils.setLength(ref, 20);
                    Tmp = ref[0];
                    Tmp = SBUtils.digestToByteArray160(Dig);
                    Count = saveToBufferViaSha(Tmp, DstBuffer, BufferPos, 20);
                    if ((Count == 20))
                        result = 0;
                    else
                        result = 3;
                }
                finally
                {
                    byte[][] ref = new byte[1][];
                    system.fpc_initialize_array_dynarr(ref, 0);
                    ref[0] = Tmp;
                    SBUtils.releaseArray(ref);
                    Tmp = ref[0];
                    byte[][] ref1 = new byte[1][];
                    system.fpc_initialize_array_dynarr(ref1, 0);
                    ref1[0] = Buffer;
                    SBUtils.releaseArray(ref1);
                    Buffer = ref1[0];
                }
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    public final int saveToStream(OutputStream Stream, String JKS_Pass)
    {
        try
        {
            int result = 0;
            TMessageDigest160 Dig = new TMessageDigest160();
            byte[] Buffer = new byte[0];
            byte[] Tmp = new byte[0];
            byte[] St = new byte[0];
            try
            {
                result = 0;
                byte[][] ref = new byte[1][];
                system.fpc_initialize_array_dynarr(ref, 0);
                ref[0] = Buffer;
                SBUtils.setLength(ref, 1024);
                Buffer = ref[0];
                SBSHA.initializeSHA1(FSha);
                Tmp = SBJKS.stringToUniBe(JKS_Pass);
                SBSHA.hashSHA1(FSha, Tmp, ((int)((null != Tmp) ? (Tmp).length : 0)));
                ref[0] = Tmp;
                SBUtils.releaseArray(ref);
                Tmp = ref[0];
                Tmp = SBUtils.bytesOfString("Mighty Aphrodite");
                SBSHA.hashSHA1(FSha, Tmp, ((int)((null != Tmp) ? (Tmp).length : 0)));
                ref[0] = Tmp;
                SBUtils.releaseArray(ref);
                Tmp = ref[0];
                Buffer[0] = (byte)254;
                Buffer[1] = (byte)237;
                Buffer[2] = (byte)254;
                Buffer[3] = (byte)237;
                ref[0] = Buffer;
                int Count = saveToStreamViaSha(Stream, ref, 4);
                Buffer = ref[0];
                if ((Count != 4))
                {
                    result = 3;
                    return result;
                }
                ref[0] = Buffer;
                SBJKS.int2BEData(2, ref, 4);
                Buffer = ref[0];
                Count = saveToStreamViaSha(Stream, ref, 4);
                Buffer = ref[0];
                if ((Count != 4))
                {
                    result = 3;
                    return result;
                }
                int Entry_Count = FEntries_Count;
                ref[0] = Buffer;
                SBJKS.int2BEData(Entry_Count, ref, 4);
                Buffer = ref[0];
                Count = saveToStreamViaSha(Stream, ref, 4);
                Buffer = ref[0];
                if ((Count != 4))
                {
                    result = 3;
                    return result;
                }
                int Entry_Num = 0;
                while ((0x80000000 ^ Entry_Count) > (0x80000000 ^ Entry_Num))
                {
                    Entry_Num++;
                    ref[0] = Buffer;
                    if (((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0) == 0)
                        SBJKS.int2BEData(2, ref, 4);
                    else
                        SBJKS.int2BEData(1, ref, 4);
                    Buffer = ref[0];
                    Count = saveToStreamViaSha(Stream, ref, 4);
                    Buffer = ref[0];
                    if ((Count != 4))
                    {
                        result = 3;
                        return result;
                    }
                    String Alias = FEntries[Entry_Num - 1].Alias;
                    if (((Alias != null) ? Alias.length() : 0) == 0)
                    {
                        String[] strRef = new String[1];
                        system.fpc_initialize_array_unicodestring(strRef, 0);
                        strRef[0] = FEntries[Entry_Num - 1].Alias;
                        system.fpc_unicodestr_concat(strRef, "alias", SBStrUtils.intToStr(Entry_Num & 4294967295L));
                        FEntries[Entry_Num - 1].Alias = strRef[0];
                    }
                    Tmp = SBStrUtils.strToUTF8(FEntries[Entry_Num - 1].Alias);
                    ref[0] = Buffer;
                    SBJKS.int2BEData(((null != Tmp) ? (Tmp).length : 0), ref, 2);
                    Buffer = ref[0];
                    Count = saveToStreamViaSha(Stream, ref, 2);
                    Buffer = ref[0];
                    if ((Count != 2))
                    {
                        result = 3;
                        return result;
                    }
                    ref[0] = Tmp;
                    Count = saveToStreamViaSha(Stream, ref, ((null != Tmp) ? (Tmp).length : 0));
                    Tmp = ref[0];
                    if (((null != Tmp) ? (Tmp).length : 0) != Count)
                    {
                        result = 3;
                        return result;
                    }
                    long T_Days = SBJKS.daysBetween(new Date(70, 0, 1), FEntries[Entry_Num - 1].CreationDate);
                    long T_Msec = SBJKS.milliSecondOfTheDay(FEntries[Entry_Num - 1].CreationDate);
                    long Cr_Date = T_Msec + 86400000L * T_Days;
                    ref[0] = Buffer;
                    SBJKS.int2BEData((int)(Cr_Date >>> 32), ref, 4);
                    Buffer = ref[0];
                    Count = saveToStreamViaSha(Stream, ref, 4);
                    Buffer = ref[0];
                    if ((Count != 4))
                    {
                        result = 3;
                        return result;
                    }
                    ref[0] = Buffer;
                    SBJKS.int2BEData((int)Cr_Date, ref, 4);
                    Buffer = ref[0];
                    Count = saveToStreamViaSha(Stream, ref, 4);
                    Buffer = ref[0];
                    if ((Count != 4))
                    {
                        result = 3;
                        return result;
                    }
                    if (((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0) == 0)
                    {
                        Count = saveCertToStream(Stream, FEntries[Entry_Num - 1].Certificate_Chain[0]);
                        if ((Count != 0))
                        {
                            result = Count;
                            return result;
                        }
                    }
                    else
                    {
                        TElPKCS8EncryptedPrivateKeyInfo PKC = new TElPKCS8EncryptedPrivateKeyInfo();
                        boolean keySaved;
                        try
                        {
                            PKC.setEncryptionAlgorithm(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("+\u0006\u0001\u0004\u0001*\u0002\u0011\u0001\u0001", (short)0)));
                            PKC.setEncryptionAlgorithmParams(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short)0)));
                            ref[0] = St;
                            SBUtils.setLength(ref, ((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0));
                            St = ref[0];
                            SBUtils.fillByteArray(St, (byte)32);
                            PKC.setEncryptedData(FEntries[Entry_Num - 1].EncodedKey);
                            int Count1 = (((null != FEntries[Entry_Num - 1].EncodedKey) ? (FEntries[Entry_Num - 1].EncodedKey).length : 0) << 1);
                            ref[0] = Tmp;
                            SBUtils.setLength(ref, Count1);
                            Tmp = ref[0];
                            int[] sizeRef = {Count1};
                            PKC.saveToBuffer(Tmp, 0, sizeRef);
                            Count1 = sizeRef[0];
                            ref[0] = Buffer;
                            SBJKS.int2BEData(Count1, ref, 4);
                            Buffer = ref[0];
                            Count = saveToStreamViaSha(Stream, ref, 4);
                            Buffer = ref[0];
                            if ((Count == 4))
                            {
                                ref[0] = Tmp;
                                Count = saveToStreamViaSha(Stream, ref, Count1);
                                Tmp = ref[0];
                                if ((Count1 == Count))
                                    keySaved = true;
                                else
                                {
                                    result = 3;
                                    keySaved = false;
                                }
                            }
                            else
                            {
                                result = 3;
                                keySaved = false;
                            }
                        }
                        finally
                        {
                            Object[] objRef = {PKC};
                            SBUtils.freeAndNil(objRef);
                            PKC = (TElPKCS8EncryptedPrivateKeyInfo) objRef[0];
                        }
                        if (!keySaved)
                            return result;
                        int S_Count = ((null != FEntries[Entry_Num - 1].Certificate_Chain) ? (FEntries[Entry_Num - 1].Certificate_Chain).length : 0);
                        ref[0] = Buffer;
                        SBJKS.int2BEData(S_Count, ref, 4);
                        Buffer = ref[0];
                        Count = saveToStreamViaSha(Stream, ref, 4);
                        Buffer = ref[0];
                        if ((Count != 4))
                        {
                            result = 3;
                            return result;
                        }
                        for (int i = 1; i <= S_Count; ++i)
                        {
                            Count = saveCertToStream(Stream, FEntries[Entry_Num - 1].Certificate_Chain[i - 1]);
                            if ((Count != 0))
                            {
                                result = Count;
                                return result;
                            }
                        }
                    }
                }
                SBSHA.finalizeSHA1(FSha).fpcDeepCopy(Dig);
                ref[0] = Tmp;
                SBUtils.setLength(ref, 20);
                Tmp = ref[0];
                Tmp = SBUtils.digestToByteArray160(Dig);
                ref[0] = Tmp;
                Count = saveToStreamViaSha(Stream, ref, 20);
                Tmp = ref[0];
                if ((Count == 20))
                    result = 0;
                else
                    result = 3;
            }
            finally
            {
                byte[][] ref = new byte[1][];
                system.fpc_initialize_array_dynarr(ref, 0);
                ref[0] = Tmp;
                SBUtils.releaseArray(ref);
                Tmp = ref[0];
                byte[][] ref1 = new byte[1][];
                system.fpc_initialize_array_dynarr(ref1, 0);
                ref1[0] = Buffer;
                SBUtils.releaseArray(ref1);
                Buffer = ref1[0];
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {

    }
}
