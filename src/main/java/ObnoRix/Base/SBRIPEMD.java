package ObnoRix.Base;

import org.freepascal.rtl.system;

//
// Ripemd160 implementation
//
public final class SBRIPEMD {
    static final byte RMD_BLOCKSIZE = 64;
    
    static int[] RMD_K = new int[5], RMD_Kd = new int[5];
    static byte[] RMD_r = new byte[80], RMD_s = new byte[80], RMD_rd = new byte[80], RMD_sd = new byte[80];
    static {
        system.fpc_tcon_cardinal_array_from_string("\u0000\u0000\u5a82\u7999\u6ed9\ueba1\u8f1b\ubcdc\ua953\ufd4e", RMD_K, 0, 5);
        system.fpc_tcon_cardinal_array_from_string("\u50a2\u8be6\u5c4d\ud124\u6d70\u3ef3\u7a6d\u76e9\u0000\u0000", RMD_Kd, 0, 5);
        system.fpc_tcon_byte_array_from_string("\u0001\u0203\u0405\u0607\u0809\u0a0b\u0c0d\u0e0f\u0704\u0d01\u0a06\u0f03\u0c00\u0905\u020e\u0b08\u030a\u0e04\u090f\u0801\u0207\u0006\u0d0b\u050c\u0109\u0b0a\u0008\u0c04\u0d03\u070f\u0e05\u0602\u0400\u0509\u070c\u020a\u0e01\u0308\u0b06\u0f0d", RMD_r, 0, 80);
        system.fpc_tcon_byte_array_from_string("\u050e\u0700\u0902\u0b04\u0d06\u0f08\u010a\u030c\u060b\u0307\r\u050a\u0e0f\u080c\u0409\u0102\u0f05\u0103\u070e\u0609\u0b08\u0c02\u0a00\u040d\u0806\u0401\u030b\u0f00\u050c\u020d\u0907\u0a0e\u0c0f\u0a04\u0105\u0807\u0602\u0d0e\u0003\u090b", RMD_rd, 0, 80);
        system.fpc_tcon_byte_array_from_string("\u0b0e\u0f0c\u0508\u0709\u0b0d\u0e0f\u0607\u0908\u0706\u080d\u0b09\u070f\u070c\u0f09\u0b07\u0d0c\u0b0d\u0607\u0e09\u0d0f\u0e08\u0d06\u050c\u0705\u0b0c\u0e0f\u0e0f\u0908\u090e\u0506\u0806\u050c\u090f\u050b\u0608\u0d0c\u050c\u0d0e\u0b08\u0506", RMD_s, 0, 80);
        system.fpc_tcon_byte_array_from_string("\u0809\u090b\u0d0f\u0f05\u0707\u080b\u0e0e\u0c06\u090d\u0f07\u0c08\u090b\u0707\u0c07\u060f\u0d0b\u0907\u0f0b\u0806\u060e\u0c0d\u050e\u0d0d\u0705\u0f05\u080b\u0e0e\u060e\u0609\u0c09\u0c05\u0f08\u0805\u0c09\u0c05\u0e06\u080d\u0605\u0f0d\u0b0b", RMD_sd, 0, 80);
    }
    
    public static final void initializeRMD160(TRMD160Context ctx) {
        int[][] bufferHolder = new int[1][];
        system.fpc_initialize_array_dynarr(bufferHolder, 0);
        bufferHolder[0] = ctx.Buffer;
        SBUtils.setLength(bufferHolder, 16, false);
        ctx.Buffer = bufferHolder[0];
        ctx.BufSize = 0;
        ctx.MessageSizeLo = 0;
        ctx.MessageSizeHi = 0;
        ctx.h1 = 1732584193;
        ctx.h2 = -271733879;
        ctx.h3 = -1732584194;
        ctx.h4 = 271733878;
        ctx.h5 = -1009589776;
    }
    
    static final void hashBlockRMD160(TRMD160Context ctx, int[][] _Block) {
        int a = ctx.h1, b = ctx.h2, c = ctx.h3, d = ctx.h4, e = ctx.h5;
        int aa = ctx.h1, bb = ctx.h2, cc = ctx.h3, dd = ctx.h4, ee = ctx.h5;
        int t, i = 0;
        do {
            // Rounds 1-16
            t = a + _Block[0][RMD_r[i] & 0xff] + (b ^ c ^ d);
            t = t + RMD_K[0];
            a = e;
            e = d;
            d = (c << 10) | (c >>> 22);
            c = b;
            b = (t << (RMD_s[i] & 0xff)) | (t >>> (32 - (RMD_s[i] & 0xff)));
            b = b + a;
            
            t = aa + _Block[0][RMD_rd[i] & 0xff] + (bb ^ (cc | ~dd));
            t = t + RMD_Kd[0];
            aa = ee;
            ee = dd;
            dd = (cc << 10) | (cc >>> 22);
            cc = bb;
            bb = (t << (RMD_sd[i] & 0xff)) | (t >>> (32 - (RMD_sd[i] & 0xff)));
            bb = bb + aa;
            i = i + 1;
        } while (i < 16);
        
        do {
            // Rounds 17-32
            t = a + _Block[0][RMD_r[i] & 0xff] + ((b & c) | ((~b) & d));
            t = t + RMD_K[1];
            a = e;
            e = d;
            d = (c << 10) | (c >>> 22);
            c = b;
            b = (t << (RMD_s[i] & 0xff)) | (t >>> (32 - (RMD_s[i] & 0xff)));
            b = b + a;
            
            t = aa + _Block[0][RMD_rd[i] & 0xff] + ((bb & dd) | (cc & (~dd)));
            t = t + RMD_Kd[1];
            aa = ee;
            ee = dd;
            dd = (cc << 10) | (cc >>> 22);
            cc = bb;
            bb = (t << (RMD_sd[i] & 0xff)) | (t >>> (32 - (RMD_sd[i] & 0xff)));
            bb = bb + aa;
            i = i + 1;
        } while (i < 32);
        
        do {
            // Rounds 33-48
            t = a + _Block[0][RMD_r[i] & 0xff] + ((b | (~c)) ^ d);
            t = t + RMD_K[2];
            a = e;
            e = d;
            d = (c << 10) | (c >>> 22);
            c = b;
            b = (t << (RMD_s[i] & 0xff)) | (t >>> (32 - (RMD_s[i] & 0xff)));
            b = b + a;
            
            t = aa + _Block[0][RMD_rd[i] & 0xff] + ((bb | (~cc)) ^ dd);
            t = t + RMD_Kd[2];
            aa = ee;
            ee = dd;
            dd = (cc << 10) | (cc >>> 22);
            cc = bb;
            bb = (t << (RMD_sd[i] & 0xff)) | (t >>> (32 - (RMD_sd[i] & 0xff)));
            bb = bb + aa;
            i = i + 1;
        } while (i < 48);
        
        do {
            // Rounds 49-64
            t = a + _Block[0][RMD_r[i] & 0xff] + ((b & d) | (c & (~d)));
            t = t + RMD_K[3];
            a = e;
            e = d;
            d = (c << 10) | (c >>> 22);
            c = b;
            b = (t << (RMD_s[i] & 0xff)) | (t >>> (32 - (RMD_s[i] & 0xff)));
            b = b + a;
            
            t = aa + _Block[0][RMD_rd[i] & 0xff] + ((bb & cc) | (dd & (~bb)));
            t = t + RMD_Kd[3];
            aa = ee;
            ee = dd;
            dd = (cc << 10) | (cc >>> 22);
            cc = bb;
            bb = (t << (RMD_sd[i] & 0xff)) | (t >>> (32 - (RMD_sd[i] & 0xff)));
            bb = bb + aa;
            i = i + 1;
        } while (i < 64);
        
        do {
            // Rounds 65-80
            t = a + _Block[0][RMD_r[i] & 0xff] + (b ^ (c | (~d)));
            t = t + RMD_K[4];
            a = e;
            e = d;
            d = (c << 10) | (c >>> 22);
            c = b;
            b = (t << (RMD_s[i] & 0xff)) | (t >>> (32 - (RMD_s[i] & 0xff)));
            b = b + a;
            
            t = aa + _Block[0][RMD_rd[i] & 0xff] + (bb ^ cc ^ dd);
            t = t + RMD_Kd[4];
            aa = ee;
            ee = dd;
            dd = (cc << 10) | (cc >>> 22);
            cc = bb;
            bb = (t << (RMD_sd[i] & 0xff)) | (t >>> (32 - (RMD_sd[i] & 0xff)));
            bb = bb + aa;
            i = i + 1;
        } while (i < 80);
        
        t = ctx.h2 + c + dd;
        ctx.h2 = ctx.h3 + d + ee;
        ctx.h3 = ctx.h4 + e + aa;
        ctx.h4 = ctx.h5 + a + bb;
        ctx.h5 = ctx.h1 + b + cc;
        ctx.h1 = t;
    }
    
    public static final void hashRMD160(TRMD160Context ctx, byte[] _Buffer, int BufLen) {
        int read = 0;
        // BufLen is treated as an unsigned 32-bit value
        while (((BufLen & 0xffffffffL) - read + ctx.BufSize) >= RMD_BLOCKSIZE) {
            SBUtils.sbMove(_Buffer, read, ctx.Buffer, ctx.BufSize, RMD_BLOCKSIZE - ctx.BufSize);
            int[][] bufferHolder = new int[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);
            bufferHolder[0] = ctx.Buffer;
            hashBlockRMD160(ctx, bufferHolder);
            ctx.Buffer = bufferHolder[0];
            ctx.MessageSizeLo += RMD_BLOCKSIZE;
            // carry into the high word on unsigned overflow
            if (Integer.compareUnsigned(ctx.MessageSizeLo, RMD_BLOCKSIZE) < 0) {
                ctx.MessageSizeHi += 1;
            }
            read += RMD_BLOCKSIZE - ctx.BufSize;
            ctx.BufSize = 0;
        }
        if (read < (BufLen & 0xffffffffL)) {
            SBUtils.sbMove(_Buffer, read, ctx.Buffer, ctx.BufSize, BufLen - read);
            ctx.BufSize = ctx.BufSize + BufLen - read;
        }
    }
    
    public static final void hashRMD160(TRMD160Context ctx, byte[] _Buffer) {
        hashRMD160(ctx, _Buffer, (_Buffer == null) ? 0 : _Buffer.length);
    }
    
    public static final TMessageDigest160 hashRMD160(byte[] _Buffer, int BufLen) {
        TMessageDigest160 Result = new TMessageDigest160();
        TRMD160Context ctx = new TRMD160Context();
        initializeRMD160(ctx);
        hashRMD160(ctx, _Buffer, BufLen);
        finalizeRMD160(ctx).fpcDeepCopy(Result);
        return Result;
    }
    
    public static final TMessageDigest160 hashRMD160(byte[] _Buffer) {
        TMessageDigest160 Result = new TMessageDigest160();
        hashRMD160(_Buffer, (_Buffer == null) ? 0 : _Buffer.length).fpcDeepCopy(Result);
        return Result;
    }
    
    public static final TMessageDigest160 hashRMD160(String _Buffer) {
        TMessageDigest160 Result = new TMessageDigest160();
        hashRMD160(SBUtils.bytesOfString(_Buffer)).fpcDeepCopy(Result);
        return Result;
    }
    
    public static final TMessageDigest160 finalizeRMD160(TRMD160Context ctx) {
        TMessageDigest160 Result = new TMessageDigest160();
        byte[] tmpBuf = new byte[0];
        ctx.MessageSizeLo = ctx.BufSize + ctx.MessageSizeLo;
        // carry into the high word on unsigned overflow
        if (Integer.compareUnsigned(ctx.MessageSizeLo, ctx.BufSize) < 0) {
            ctx.MessageSizeHi = ctx.MessageSizeHi + 1;
        }
        byte[][] padHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(padHolder, 0);
        padHolder[0] = tmpBuf;
        SBUtils.setLength(padHolder, RMD_BLOCKSIZE - ctx.BufSize);
        tmpBuf = padHolder[0];
        SBUtils.zeroMemory(tmpBuf);
        SBUtils.sbMove(tmpBuf, 0, ctx.Buffer, ctx.BufSize, RMD_BLOCKSIZE - ctx.BufSize);
        byte[][] markHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(markHolder, 0);
        markHolder[0] = tmpBuf;
        SBUtils.setLength(markHolder, 1);
        tmpBuf = markHolder[0];
        tmpBuf[0] = (byte)0x80;
        SBUtils.sbMove(tmpBuf, 0, ctx.Buffer, ctx.BufSize, 1);
        if (Integer.compareUnsigned(ctx.BufSize, 56) >= 0) {
            int[][] blockHolder = new int[1][];
            system.fpc_initialize_array_dynarr(blockHolder, 0);
            blockHolder[0] = ctx.Buffer;
            hashBlockRMD160(ctx, blockHolder);
            ctx.Buffer = blockHolder[0];
            system.fillchar(ctx.Buffer, (ctx.Buffer == null) ? 0 : ctx.Buffer.length, (byte)0);
        }
        ctx.Buffer[14] = ctx.MessageSizeLo << 3;
        ctx.Buffer[15] = (ctx.MessageSizeHi << 3) | (ctx.MessageSizeLo >>> 29);
        int[][] finalHolder = new int[1][];
        system.fpc_initialize_array_dynarr(finalHolder, 0);
        finalHolder[0] = ctx.Buffer;
        hashBlockRMD160(ctx, finalHolder);
        ctx.Buffer = finalHolder[0];
        Result.A = ctx.h1;
        Result.B = ctx.h2;
        Result.C = ctx.h3;
        Result.D = ctx.h4;
        Result.E = ctx.h5;
        byte[][] releaseHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(releaseHolder, 0);
        releaseHolder[0] = tmpBuf;
        SBUtils.releaseArray(releaseHolder);
        tmpBuf = releaseHolder[0];
        return Result;
    }
}
