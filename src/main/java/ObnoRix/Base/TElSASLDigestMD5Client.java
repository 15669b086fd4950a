/*
 * Computes the client reply for a Digest-MD5 SASL exchange. processChallenge turns the server
 * challenge text into name/value records with parseParamsLine and finds fields by name with
 * getParamsPos. It hashes the user name, realm and password together with the nonces, request line
 * and counters, then builds a reply string of quoted fields. Credentials and the URI live in the
 * inherited value store through the getters and setters, while the request method, nonces, nonce
 * count and cached reply are fields. The first successful call stores its reply and marks the
 * exchange complete, and later calls return that stored reply, so user name, password, URI and
 * request method must be set before the first challenge.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/* TElSASLDigestMD5Client works as client part of
   Digest-MD5 SASL mechanism. */
public class TElSASLDigestMD5Client extends TElSASLClient
{
    /**
     * Counts replies built; getComplete needs it to be at least 1.
     */
    int FStep   ;
    /**
     * Starts true and is cleared in the same step that builds a reply.
     */
    boolean FMore   ;
    /**
     * Request method code: 0 selects the custom method text in FCRequest, and any other value n
     * picks entry n-1 of HTTPCommandStrings; the constructor sets 1.
     */
    int FReqMethod   ;
    /**
     * Client nonce sent as cnonce and mixed into the hash; it is redrawn only when the server
     * nonce differs from FSNonce.
     */
    String FCNonce   ;
    /**
     * Last server nonce seen, compared against each new one to decide whether the count continues
     * or restarts.
     */
    String FSNonce   ;
    /**
     * Nonce count for the current server nonce, reset to 1 on a new nonce and sent as an
     * eight-digit nc value.
     */
    int FCNonceCount   ;
    boolean FUUEncodeData   ;
    /**
     * Method text used in the hashed request line only when FReqMethod is 0.
     */
    String FCRequest   ;
    /* Keeps the computed response, returned again on later calls */
    byte[] FCached   ;

    /**
     * Runs the empty typed-constant helper once when the class loads.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates an instance through a procedure variable bound by name to
     * create__fpcvirtualclassmethod__ on classtype, so the factory is looked up on the given
     * class; the bound variable is deep-copied into pv, which is then invoked.
     */
    public static TElSASLDigestMD5Client create(Class<?> classtype)
    {
        VirtualClassMethodPv pv = new VirtualClassMethodPv();
        ((VirtualClassMethodPv)new VirtualClassMethodPv(classtype, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
        return ((VirtualClassMethodPv)pv).invoke();
    }

    /**
     * Factory target reached from create; it ignores classtype and returns a new client with the
     * constructor defaults.
     */
    public static TElSASLDigestMD5Client create__fpcvirtualclassmethod__(Class<?> classtype)
    {
        TElSASLDigestMD5Client result = new TElSASLDigestMD5Client();
        return result;
    }

    /**
     * Passes each owned string and the cached reply through the SBUtils release helpers in
     * one-element holders, so a helper can replace the reference, and stores what comes back; the
     * base Destroy runs last.
     */
    @Override
    public void Destroy()
    {
        String[] sNonce = new String[1];
        system.fpc_initialize_array_unicodestring(sNonce, 0);
        sNonce[0] = FSNonce;
        SBUtils.releaseString(sNonce);
        FSNonce = sNonce[0];
        String[] cNonce = new String[1];
        system.fpc_initialize_array_unicodestring(cNonce, 0);
        cNonce[0] = FCNonce;
        SBUtils.releaseString(cNonce);
        FCNonce = cNonce[0];
        String[] cRequest = new String[1];
        system.fpc_initialize_array_unicodestring(cRequest, 0);
        cRequest[0] = FCRequest;
        SBUtils.releaseString(cRequest);
        FCRequest = cRequest[0];
        byte[][] cached = new byte[1][];
        system.fpc_initialize_array_dynarr(cached, 0);
        cached[0] = FCached;
        SBUtils.releaseArray(cached);
        FCached = cached[0];
        super.Destroy();
    }

    /**
     * True only after a reply has been built, since FStep reaches 1 and FMore is cleared together;
     * a challenge missing realm or nonce changes neither, so the result stays false.
     */
    @Override
    public boolean getComplete()
    {
        boolean result = false;
        result = FStep >= 1 && !FMore;
        return result;
    }

    @Override
    public String getMechanismName()
    {
        String result = "";
        result = "DIGEST-MD5";
        return result;
    }

    /**
     * Reads from the inherited value store under the key Password; the user name and URI getters
     * work the same way with their own keys.
     */
    public final String getPassword()
    {
        String result = "";
        result = getValue("Password");
        return result;
    }

    public final String getUserName()
    {
        String result = "";
        result = getValue("UserName");
        return result;
    }

    final String getURI()
    {
        String result = "";
        result = getValue("URI");
        return result;
    }

    /**
     * Writes to the inherited value store; the throws clause passes on whatever setValue raises.
     */
    public final void setPassword(String AValue)
    
            throws Exception
    {
        setValue("Password", AValue);
    }

    public final void setUserName(String AValue)
    
            throws Exception
    {
        setValue("UserName", AValue);
    }

    final void setURI(String AValue)
    
            throws Exception
    {
        setValue("URI", AValue);
    }

    /**
     * Searches the records in Params[0] in order for the first one whose Name matches ParamName
     * case-insensitively, and returns its zero-based position, or -1 when none matches, an empty
     * list included. Only element 0 is read; the array lets callers pass the list by reference.
     * With records realm, nonce, qop, looking up NONCE returns 1.
     */
    final int getParamsPos(String ParamName, ArrayList[] Params)
    {
        int result = 0;
        result = 0;
        while (Params[0].getCount() > (result) && system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(((ParamRecord)Params[0].getItem(result)).Name), SBStrUtils.lowerCase(ParamName)) != 0)
        {
            result++;
        }
        // The loop ran past the last record, so no name matched.
        if (Params[0].getCount() == (result))
        {
            result = -1;
        }
        return result;
    }

    /**
     * Splits the challenge text on commas, skipping empty tokens, and splits each token with
     * stringSplitPV into a name and a value, both trimmed. A token whose split fails is dropped,
     * so the list can be shorter than the token count, and empty input gives an empty list.
     */
    final ArrayList parseParamsLine(String Params)
    {
        ArrayList result = null;
        result = new ArrayList();
        String CurPar = "";
        TElStringTokenizer Tokenizer = new TElStringTokenizer();
        try
        {
            Tokenizer.setReturnEmptyTokens(false);
            Tokenizer.setDelimiters(",");
            Tokenizer.setSourceString(Params);
            // Reads tokens until getNext reports none left; each token comes back through the
            // one-element holder.
            for (;;)
            {
                String[] curParRef = new String[1];
                system.fpc_initialize_array_unicodestring(curParRef, 0);
                curParRef[0] = CurPar;
                boolean nextRet = Tokenizer.getNext(curParRef);
                CurPar = curParRef[0];
                if (!nextRet)
                {
                    break;
                }
                String[] pRef = new String[1];
                system.fpc_initialize_array_unicodestring(pRef, 0);
                String[] vRef = new String[1];
                system.fpc_initialize_array_unicodestring(vRef, 0);
                boolean splitOk = SBStrUtils.stringSplitPV(CurPar, pRef, vRef);
                String P = pRef[0];
                String V = vRef[0];
                if (splitOk)
                {
                    ParamRecord Param = new ParamRecord();
                    Param.Name = SBStrUtils.stringTrim(P);
                    Param.Value = SBStrUtils.stringTrim(V);
                    /* Strip surrounding quotes from the value */
                    if ((Param.Value == null ? 0 : Param.Value.length()) >= 3 && (Param.Value).charAt(0) == 34 && (Param.Value).charAt((Param.Value).length() - 1) == 34)
                    {
                        Param.Value = SBStrUtils.stringSubstring(Param.Value, 2, (Param.Value).length() - 2);
                    }
                    result.add_2(Param);
                }
            }
        } finally
        {
            // The tokenizer is released even when parsing throws.
            Object[] tokenizerRef = {Tokenizer};
            SBUtils.freeAndNil(tokenizerRef);
            Tokenizer = ((TElStringTokenizer)(tokenizerRef[0]));
        }
        return result;
    }

    /**
     * Builds the reply in TmpBuff field by field while computing the response digest. A missing
     * realm or nonce returns early with Response[0] still null and leaves the cache and step count
     * untouched. Once FCached holds a reply, the challenge is not read at all.
     */
    @Override
    public void processChallenge(byte[] Challenge, byte[][] Response)
    {
        // Callers see a null reply whenever a required field is missing.
        Response[0] = null;
        byte[] bToken = new byte[0];
        String HasQOP = "";
        String TmpBuff = "";
        String A1;
        String A2;
        String TmpStr = "";
        byte[] TmpBytes;
        String Resp;
        String TmpStr1;
        int Index;
        String SChallenge;
        ArrayList ServerData;
        TElHashFunction HashFunc;
        // An empty cache means no reply has been built yet.
        if ((FCached != null ? FCached.length : 0) <= 0)
        {
            SChallenge = SBUtils.stringOfBytes(Challenge);
            ServerData = parseParamsLine(SChallenge);
            /* Constructing client response */
            String[] buffRef = new String[1];
            system.fpc_initialize_array_unicodestring(buffRef, 0);
            buffRef[0] = TmpBuff;
            String[] arg1 = new String[3];
            system.fpc_initialize_array_unicodestring(arg1, 0);
            arg1[0] = "username=\"";
            arg1[1] = getUserName();
            arg1[2] = "\", ";
            system.fpc_unicodestr_concat_multi(buffRef, arg1);
            TmpBuff = buffRef[0];
            ArrayList[] serverDataRef;
            ArrayList[] serverDataRef1 = serverDataRef = new ArrayList[]{ServerData};
            Index = getParamsPos("realm", serverDataRef);
            ServerData = serverDataRef1[0];
            // Realm is required; without it the method gives up with no reply.
            if (Index == -1)
            {
                return;
            }
            String[] buffRef2 = new String[1];
            system.fpc_initialize_array_unicodestring(buffRef2, 0);
            buffRef2[0] = TmpBuff;
            String[] arg1Ref = new String[4];
            system.fpc_initialize_array_unicodestring(arg1Ref, 0);
            arg1Ref[0] = TmpBuff;
            arg1Ref[1] = "realm=\"";
            arg1Ref[2] = ((ParamRecord)ServerData.getItem(Index)).Value;
            arg1Ref[3] = "\", ";
            system.fpc_unicodestr_concat_multi(buffRef2, arg1Ref);
            TmpBuff = buffRef2[0];
            ArrayList[] serverDataRef2;
            ArrayList[] serverDataRef3 = serverDataRef2 = new ArrayList[]{ServerData};
            Index = getParamsPos("nonce", serverDataRef2);
            ServerData = serverDataRef3[0];
            // Nonce is required as well.
            if (Index == -1)
            {
                return;
            }
            String[] buffRef3 = new String[1];
            system.fpc_initialize_array_unicodestring(buffRef3, 0);
            buffRef3[0] = TmpBuff;
            String[] arg1Ref1 = new String[4];
            system.fpc_initialize_array_unicodestring(arg1Ref1, 0);
            arg1Ref1[0] = TmpBuff;
            arg1Ref1[1] = "nonce=\"";
            arg1Ref1[2] = ((ParamRecord)ServerData.getItem(Index)).Value;
            arg1Ref1[3] = "\", ";
            system.fpc_unicodestr_concat_multi(buffRef3, arg1Ref1);
            TmpBuff = buffRef3[0];
            // The same server nonce as last time raises the count and keeps the cnonce; a new
            // nonce resets the count to 1 and draws a fresh cnonce.
            if (system.fpc_unicodestr_compare_equal(FSNonce, ((ParamRecord)ServerData.getItem(Index)).Value) == 0)
            {
                FCNonceCount++;
            }
            else
            {
                FSNonce = ((ParamRecord)ServerData.getItem(Index)).Value;
                FCNonceCount = 1;
                byte[][] bTokenRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bTokenRef, 0);
                bTokenRef[0] = bToken;
                SBUtils.setLength(bTokenRef, 4);
                bToken = bTokenRef[0];
                // Four random bytes are the source of the client nonce.
                SBRandom.sbRndGenerate(bToken, 0, 4);
                FCNonce = SBStrUtils.lowerCase(SBUtils.binaryToString(bToken));
                // Pads on the left with '0' until the text is at least eight characters, so a
                // short form abc becomes 00000abc.
                while ((FCNonce == null ? 0 : FCNonce.length()) < 8)
                {
                    String[] cNonceRef = new String[1];
                    system.fpc_initialize_array_unicodestring(cNonceRef, 0);
                    cNonceRef[0] = FCNonce;
                    system.fpc_unicodestr_concat(cNonceRef, "0", FCNonce);
                    FCNonce = cNonceRef[0];
                }
            }
            String[] buffRef4 = new String[1];
            system.fpc_initialize_array_unicodestring(buffRef4, 0);
            buffRef4[0] = TmpBuff;
            String[] arg1Ref2 = new String[4];
            system.fpc_initialize_array_unicodestring(arg1Ref2, 0);
            arg1Ref2[0] = TmpBuff;
            arg1Ref2[1] = "uri=\"";
            // The digest URI is the value stored under the URI key.
            arg1Ref2[2] = getRequestURI();
            arg1Ref2[3] = "\", ";
            system.fpc_unicodestr_concat_multi(buffRef4, arg1Ref2);
            TmpBuff = buffRef4[0];
            ArrayList[] serverDataRef4;
            ArrayList[] serverDataRef5 = serverDataRef4 = new ArrayList[]{ServerData};
            Index = getParamsPos("opaque", serverDataRef4);
            ServerData = serverDataRef5[0];
            // opaque is optional and is copied back unchanged only when the server sent it.
            if (Index >= 0)
            {
                String[] buffRef5 = new String[1];
                system.fpc_initialize_array_unicodestring(buffRef5, 0);
                buffRef5[0] = TmpBuff;
                String[] arg1Ref3 = new String[4];
                system.fpc_initialize_array_unicodestring(arg1Ref3, 0);
                arg1Ref3[0] = TmpBuff;
                arg1Ref3[1] = "opaque=\"";
                arg1Ref3[2] = ((ParamRecord)ServerData.getItem(Index)).Value;
                arg1Ref3[3] = "\", ";
                system.fpc_unicodestr_concat_multi(buffRef5, arg1Ref3);
                TmpBuff = buffRef5[0];
            }
            ArrayList[] serverDataRef6;
            ArrayList[] serverDataRef7 = serverDataRef6 = new ArrayList[]{ServerData};
            Index = getParamsPos("qop", serverDataRef6);
            ServerData = serverDataRef7[0];
            HasQOP = "";
            // With no qop offered HasQOP stays empty, which later leaves nc, cnonce and qop out of
            // both the hash and the reply.
            if (Index != -1)
            {
                String[] hasQOPRef = new String[1];
                system.fpc_initialize_array_unicodestring(hasQOPRef, 0);
                hasQOPRef[0] = HasQOP;
                system.fpc_unicodestr_concat(hasQOPRef, ((ParamRecord)ServerData.getItem(Index)).Value, ",");
                HasQOP = hasQOPRef[0];
                // stringIndexOf returns below 1 when the text is absent. The comma appended to the
                // offered list lets auth match only as a whole item: auth-int,auth becomes
                // auth-int,auth, and gives auth, while auth-int alone becomes auth-int, which does
                // not match.
                if (SBStrUtils.stringIndexOf(HasQOP, "auth,") < 1)
                {
                    // Without auth, the first offered item is taken: a single value as it is, or
                    // the text before the first comma (code 44), so auth-conf,auth-int gives
                    // auth-conf.
                    if (SBStrUtils.stringIndexOf(((ParamRecord)ServerData.getItem(Index)).Value, (char)44) < 1)
                    {
                        HasQOP = ((ParamRecord)ServerData.getItem(Index)).Value;
                    }
                    else
                    {
                        HasQOP = SBStrUtils.stringSubstring(((ParamRecord)ServerData.getItem(Index)).Value, 1, SBStrUtils.stringIndexOf(((ParamRecord)ServerData.getItem(Index)).Value, (char)44) - 1);
                    }
                }
                else
                {
                    HasQOP = "auth";
                }
            }
            // One hash object serves every digest below; it is reset between them and freed once
            // the response digest is done.
            HashFunc = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
            ArrayList[] serverDataRef8;
            ArrayList[] serverDataRef9 = serverDataRef8 = new ArrayList[]{ServerData};
            // Realm was found earlier, so this lookup gives a valid index.
            Index = getParamsPos("realm", serverDataRef8);
            ServerData = serverDataRef9[0];
            String[] tmpStrRef = new String[1];
            system.fpc_initialize_array_unicodestring(tmpStrRef, 0);
            tmpStrRef[0] = TmpStr;
            String[] arg1Ref4 = new String[5];
            system.fpc_initialize_array_unicodestring(arg1Ref4, 0);
            arg1Ref4[0] = getUserName();
            arg1Ref4[1] = ":";
            arg1Ref4[2] = ((ParamRecord)ServerData.getItem(Index)).Value;
            arg1Ref4[3] = ":";
            arg1Ref4[4] = getPassword();
            // Builds user:realm:password, for example u:r:p, whose hash in lowercased text form
            // becomes A1.
            system.fpc_unicodestr_concat_multi(tmpStrRef, arg1Ref4);
            TmpStr = tmpStrRef[0];
            TmpBytes = SBUtils.bytesOfString(TmpStr);
            HashFunc.update(TmpBytes, 0, (TmpStr == null ? 0 : TmpStr.length()));

            A1 = SBStrUtils.lowerCase(SBUtils.binaryToString(HashFunc.finish()));
            ArrayList[] serverDataRef10;
            ArrayList[] serverDataRef11 = serverDataRef10 = new ArrayList[]{ServerData};
            Index = getParamsPos("algorithm", serverDataRef10);
            ServerData = serverDataRef11[0];
            // Only when the algorithm equals md5-sess, compared case-insensitively, is the
            // algorithm echoed back and A1 rehashed over A1:nonce:cnonce; any other or absent
            // algorithm keeps A1 as it is and sends no algorithm field.
            if (Index != -1 && system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(((ParamRecord)ServerData.getItem(Index)).Value), "md5-sess") == 0)
            {
                String[] buffRef6 = new String[1];
                system.fpc_initialize_array_unicodestring(buffRef6, 0);
                buffRef6[0] = TmpBuff;
                String[] arg1Ref5 = new String[4];
                system.fpc_initialize_array_unicodestring(arg1Ref5, 0);
                arg1Ref5[0] = TmpBuff;
                arg1Ref5[1] = "algorithm=\"";
                arg1Ref5[2] = ((ParamRecord)ServerData.getItem(Index)).Value;
                arg1Ref5[3] = "\", ";
                system.fpc_unicodestr_concat_multi(buffRef6, arg1Ref5);
                TmpBuff = buffRef6[0];
                ArrayList[] serverDataRef12;
                ArrayList[] serverDataRef13 = serverDataRef12 = new ArrayList[]{ServerData};
                // Nonce was found earlier, so this lookup succeeds.
                Index = getParamsPos("nonce", serverDataRef12);
                ServerData = serverDataRef13[0];
                String[] a1Ref = new String[1];
                system.fpc_initialize_array_unicodestring(a1Ref, 0);
                a1Ref[0] = A1;
                String[] arg1Ref6 = new String[5];
                system.fpc_initialize_array_unicodestring(arg1Ref6, 0);
                arg1Ref6[0] = A1;
                arg1Ref6[1] = ":";
                arg1Ref6[2] = ((ParamRecord)ServerData.getItem(Index)).Value;
                arg1Ref6[3] = ":";
                arg1Ref6[4] = FCNonce;
                system.fpc_unicodestr_concat_multi(a1Ref, arg1Ref6);
                A1 = a1Ref[0];

                HashFunc.reset();
                TmpBytes = SBUtils.bytesOfString(A1);
                HashFunc.update(TmpBytes, 0, (A1 == null ? 0 : A1.length()));
                A1 = SBStrUtils.lowerCase(SBUtils.binaryToString(HashFunc.finish()));
            }
            HashFunc.reset();
            // The hashed request line is method:uri; method 0 uses the custom method text,
            // otherwise getRequestMethod()-1 indexes HTTPCommandStrings, so the default of 1 picks
            // its first entry.
            if (getRequestMethod() == 0)
            {
                String[] tmpStrRef2 = new String[1];
                system.fpc_initialize_array_unicodestring(tmpStrRef2, 0);
                tmpStrRef2[0] = TmpStr;
                String[] arg1Ref7 = new String[3];
                system.fpc_initialize_array_unicodestring(arg1Ref7, 0);
                arg1Ref7[0] = FCRequest;
                arg1Ref7[1] = ":";
                arg1Ref7[2] = getRequestURI();
                system.fpc_unicodestr_concat_multi(tmpStrRef2, arg1Ref7);
                TmpStr = tmpStrRef2[0];
            }
            else
            {
                String[] tmpStrRef3 = new String[1];
                system.fpc_initialize_array_unicodestring(tmpStrRef3, 0);
                tmpStrRef3[0] = TmpStr;
                String[] arg1Ref8 = new String[3];
                system.fpc_initialize_array_unicodestring(arg1Ref8, 0);
                arg1Ref8[0] = SBHTTPSConstants.HTTPCommandStrings[getRequestMethod() - 1];
                arg1Ref8[1] = ":";
                arg1Ref8[2] = getRequestURI();
                system.fpc_unicodestr_concat_multi(tmpStrRef3, arg1Ref8);
                TmpStr = tmpStrRef3[0];
            }
            if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(HasQOP), "auth-int") != 0)
            {
            }
            TmpBytes = SBUtils.bytesOfString(TmpStr);
            HashFunc.update(TmpBytes);
            byte[][] tmpBytesRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBytesRef, 0);
            tmpBytesRef[0] = TmpBytes;
            SBUtils.releaseArray(tmpBytesRef);
            TmpBytes = tmpBytesRef[0];
            // A2 is the lowercased text of the hash over the request line.
            A2 = SBStrUtils.lowerCase(SBUtils.binaryToString(HashFunc.finish()));
            HashFunc.reset();
            // Colon separator; its bytes in TmpStrBytes go between every field of the final digest
            // and are released once the last separator is fed.
            TmpStr = ":";
            TmpBytes = SBUtils.bytesOfString(A1);
            HashFunc.update(TmpBytes, 0, (TmpBytes != null ? TmpBytes.length : 0));
            byte[][] tmpBytesRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBytesRef1, 0);
            tmpBytesRef1[0] = TmpBytes;
            SBUtils.releaseArray(tmpBytesRef1);
            TmpBytes = tmpBytesRef1[0];
            byte[] TmpStrBytes = SBUtils.bytesOfString(TmpStr);
            HashFunc.update(TmpStrBytes, 0, (TmpStrBytes != null ? TmpStrBytes.length : 0));

            // The final digest covers A1:nonce:, then nc:cnonce:qop: when a qop was chosen, and
            // finally A2, in that order.
            ArrayList[] serverDataRef14;
            ArrayList[] serverDataRef15 = serverDataRef14 = new ArrayList[]{ServerData};
            Index = getParamsPos("nonce", serverDataRef14);
            ServerData = serverDataRef15[0];
            TmpBytes = SBUtils.bytesOfString(((ParamRecord)ServerData.getItem(Index)).Value);
            HashFunc.update(TmpBytes, 0, (TmpBytes != null ? TmpBytes.length : 0));
            byte[][] tmpBytesRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBytesRef2, 0);
            tmpBytesRef2[0] = TmpBytes;
            SBUtils.releaseArray(tmpBytesRef2);
            TmpBytes = tmpBytesRef2[0];
            HashFunc.update(TmpStrBytes, 0, (TmpStrBytes != null ? TmpStrBytes.length : 0));
            /* Next parameters would not be used if QOP is not set */
            if ((HasQOP == null ? 0 : HasQOP.length()) != 0)
            {
                // Nonce count in decimal, padded with zeros to eight digits: a count of 1 gives
                // 00000001 and 12 gives 00000012.
                TmpStr1 = SBStrUtils.intToStr(FCNonceCount);
                while ((TmpStr1 == null ? 0 : TmpStr1.length()) < 8)
                {
                    String[] tmpStr1Ref = new String[1];
                    system.fpc_initialize_array_unicodestring(tmpStr1Ref, 0);
                    tmpStr1Ref[0] = TmpStr1;
                    system.fpc_unicodestr_concat(tmpStr1Ref, "0", TmpStr1);
                    TmpStr1 = tmpStr1Ref[0];
                }
                TmpBytes = SBUtils.bytesOfString(TmpStr1);
                HashFunc.update(TmpBytes, 0, (TmpBytes != null ? TmpBytes.length : 0));
                byte[][] tmpBytesRef3 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBytesRef3, 0);
                tmpBytesRef3[0] = TmpBytes;
                SBUtils.releaseArray(tmpBytesRef3);
                TmpBytes = tmpBytesRef3[0];
                HashFunc.update(TmpStrBytes, 0, (TmpStrBytes != null ? TmpStrBytes.length : 0));
                TmpBytes = SBUtils.bytesOfString(FCNonce);
                HashFunc.update(TmpBytes, 0, (TmpBytes != null ? TmpBytes.length : 0));
                byte[][] tmpBytesRef4 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBytesRef4, 0);
                tmpBytesRef4[0] = TmpBytes;
                SBUtils.releaseArray(tmpBytesRef4);
                TmpBytes = tmpBytesRef4[0];
                HashFunc.update(TmpStrBytes, 0, (TmpStrBytes != null ? TmpStrBytes.length : 0));
                TmpBytes = SBUtils.bytesOfString(HasQOP);
                HashFunc.update(TmpBytes, 0, (TmpBytes != null ? TmpBytes.length : 0));
                byte[][] tmpBytesRef5 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBytesRef5, 0);
                tmpBytesRef5[0] = TmpBytes;
                SBUtils.releaseArray(tmpBytesRef5);
                TmpBytes = tmpBytesRef5[0];
                HashFunc.update(TmpStrBytes, 0, (TmpStrBytes != null ? TmpStrBytes.length : 0));
                // qop and nc are written unquoted and cnonce quoted; the same values were just fed
                // to the hash, so the reply matches the digest.
                String[] tmpBuffRef = new String[1];
                system.fpc_initialize_array_unicodestring(tmpBuffRef, 0);
                tmpBuffRef[0] = TmpBuff;
                String[] arg1Ref9 = new String[8];
                system.fpc_initialize_array_unicodestring(arg1Ref9, 0);
                arg1Ref9[0] = TmpBuff;
                arg1Ref9[1] = "qop=";
                arg1Ref9[2] = HasQOP;
                arg1Ref9[3] = ", cnonce=\"";
                arg1Ref9[4] = FCNonce;
                arg1Ref9[5] = "\", nc=";
                arg1Ref9[6] = TmpStr1;
                arg1Ref9[7] = ", ";
                system.fpc_unicodestr_concat_multi(tmpBuffRef, arg1Ref9);
                TmpBuff = tmpBuffRef[0];
            }
            byte[][] tmpStrBytesRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpStrBytesRef, 0);
            tmpStrBytesRef[0] = TmpStrBytes;
            SBUtils.releaseArray(tmpStrBytesRef);
            TmpStrBytes = tmpStrBytesRef[0];
            TmpBytes = SBUtils.bytesOfString(A2);
            HashFunc.update(TmpBytes, 0, (TmpBytes != null ? TmpBytes.length : 0));
            byte[][] tmpBytesRef6 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBytesRef6, 0);
            tmpBytesRef6[0] = TmpBytes;
            SBUtils.releaseArray(tmpBytesRef6);
            TmpBytes = tmpBytesRef6[0];
            // Resp is the lowercased text of the final digest, sent as the response field.
            Resp = SBStrUtils.lowerCase(SBUtils.binaryToString(HashFunc.finish()));
            Object[] hashFuncRef = {HashFunc};
            SBUtils.freeAndNil(hashFuncRef);
            HashFunc = ((TElHashFunction)(hashFuncRef[0]));
            String[] tmpBuffRef1 = new String[1];
            system.fpc_initialize_array_unicodestring(tmpBuffRef1, 0);
            tmpBuffRef1[0] = TmpBuff;
            String[] arg1Ref10 = new String[4];
            system.fpc_initialize_array_unicodestring(arg1Ref10, 0);
            arg1Ref10[0] = TmpBuff;
            arg1Ref10[1] = "response=\"";
            arg1Ref10[2] = Resp;
            arg1Ref10[3] = "\"";
            system.fpc_unicodestr_concat_multi(tmpBuffRef1, arg1Ref10);
            TmpBuff = tmpBuffRef1[0];

            // The reply has the form username="u", realm="r", nonce="n", uri="x", qop=auth,
            // cnonce="c", nc=00000001, response="..."; opaque and algorithm appear before qop when
            // present.
            Response[0] = SBUtils.bytesOfString(TmpBuff);
            FCached = SBStrUtils.sbCopy(Response[0]);
            // Clearing FMore and raising FStep makes getComplete report true from here on.
            FMore = false;
            FStep++;
        }
        else
        {
            // Later challenges are not parsed; the cached reply is returned again.
            Response[0] = SBStrUtils.sbCopy(FCached);
        }
    }

    public String getCustomRequestMethod()
    {
        String result = "";
        result = FCRequest;
        return result;
    }

    public int getRequestMethod()
    {
        int result = 0;
        result = FReqMethod;
        return result;
    }

    public final String getRequestURI()
    {
        String result = "";
        result = getURI();
        return result;
    }

    /**
     * Used only while the request method is 0.
     */
    public void setCustomRequestMethod(String value)
    {
        FCRequest = value;
    }

    /**
     * 0 selects the custom method; other values index HTTPCommandStrings counting from 1.
     */
    public void setRequestMethod(int value)
    {
        FReqMethod = value;
    }

    /**
     * Same as setURI, storing under the URI key that the digest URI is read from.
     */
    public final void setRequestURI(String AValue)
    
            throws Exception
    {
        setURI(AValue);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Starts incomplete with method 1, empty nonces, a zero count and an empty cache, so the first
     * processChallenge builds a reply.
     */
    public TElSASLDigestMD5Client()
    {
        super();
        FStep = 0;
        FMore = true;
        FReqMethod = 1;
        FCNonce = "";
        FSNonce = "";
        FCNonceCount = 0;
        FUUEncodeData = false;
        FCRequest = "";
        FCached = SBUtils.emptyArray();
    }

    /**
     * Procedure-variable wrapper that create uses to call the factory method by name and cast its
     * result.
     */
    private static final class VirtualClassMethodPv extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv()
        {
        }

        public VirtualClassMethodPv(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv(TMethod meth)
        {
            super(meth);
        }

        public final TElSASLDigestMD5Client invoke()
        {
            return (TElSASLDigestMD5Client)invokeObjectFunc(new Object[0]);
        }
    }
}
