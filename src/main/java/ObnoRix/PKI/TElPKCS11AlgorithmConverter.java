/*
 * Keeps a table of PKCS#11 mechanisms. Each row ties a mechanism and a key mechanism to an
 * algorithm id, a mode, a padding flag, a signing hash and a set of capability flags. The
 * constructor fills the table, and the lookups scan it in insertion order and return the index of
 * the first matching row, which getAlgorithmInfo turns back into a row. A shared resource guards
 * the list: adding and clearing take it for writing, and the index-returning lookups take it for
 * reading. Because the first match wins, row order decides which mechanism a lookup reports.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElSharedResource;

import org.freepascal.rtl.TObject;

public class TElPKCS11AlgorithmConverter extends TObject
{
    /**
     * Rows in insertion order; indexes returned by the lookups point into this list.
     */
    protected ArrayList FAlgorithmInfos = new ArrayList();
    /**
     * Taken with waitToWrite for changes and waitToRead for the scanning lookups, and each time
     * released by done in a finally block.
     */
    protected TElSharedResource FCS = new TElSharedResource();
    
    
    /**
     * Builds one row from the arguments and appends it under the write lock. Duplicates are not
     * checked, so the same mechanism can occupy several rows.
     */
    protected final void addAlgorithmInfo(long Mechanism, long KeyMechanism, boolean CanGenerate, boolean CanEncrypt, boolean CanSign, boolean CanSignRecover, boolean CanDigest, boolean CanWrap, boolean CanDerive, int Algorithm, int Mode, boolean PaddingUsed, int SignHashAlgorithm)
    {
        TElPKCS11AlgorithmInfo Obj;
        
        FCS.waitToWrite();
        try
        {
            Obj = new TElPKCS11AlgorithmInfo();
            Obj.FCanGenerate = CanGenerate;
            Obj.FCanEncrypt = CanEncrypt;
            Obj.FCanSign = CanSign;
            Obj.FCanSignRecover = CanSignRecover;
            Obj.FCanDigest = CanDigest;
            Obj.FCanWrap = CanWrap;
            Obj.FCanDerive = CanDerive;
            Obj.FAlgorithm = Algorithm;
            Obj.FMechanism = Mechanism;
            Obj.FKeyMechanism = KeyMechanism;
            Obj.FMode = Mode;
            Obj.FPaddingUsed = PaddingUsed;
            Obj.FSignHashAlgorithm = SignHashAlgorithm;

            FAlgorithmInfos.add_2(Obj);
        }
        finally
        {
            FCS.done();
        }        
    }
    
    /**
     * Row order matters because lookups return the first match. Rows repeated here, such as the
     * pairs for 800, 801, 802 and 805, are each appended, so getAlgorithmInfoCount counts both
     * copies and the list-filling find returns both.
     */
    protected final void addKnownAlgorithmInfos()
    {
        addAlgorithmInfo(0L, 0L, true, false, false, false, false, false, false, 29697, 0, false, 32767);
        // Signing rows with hash 32767, like this one, are found by findSignatureAlgorithmInfo
        // only when 32767 is the requested hash. For algorithm 29697 this row comes first, so it
        // wins over the mechanism 3, 7 and 13 rows.
        addAlgorithmInfo(1L, 0L, false, true, true, true, false, true, false, 29697, 0, false, 32767);
        addAlgorithmInfo(3L, 0L, false, true, true, true, false, true, false, 29697, 0, false, 32767);
        // These signing rows carry different hashes, which lets findSignatureAlgorithmInfo pick a
        // mechanism per hash. Hash 28929 appears on both the mechanism 6 and the mechanism 14
        // rows, and the mechanism 6 row is returned because it comes first.
        addAlgorithmInfo(4L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28931);
        addAlgorithmInfo(5L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28930);
        addAlgorithmInfo(6L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28929);
        addAlgorithmInfo(7L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 32767);
        addAlgorithmInfo(8L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28937);
        addAlgorithmInfo(64L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28932);
        addAlgorithmInfo(65L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28933);
        addAlgorithmInfo(66L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28934);
        addAlgorithmInfo(9L, 0L, false, true, false, false, false, true, false, 29697, 0, false, 32767);
        addAlgorithmInfo(13L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 32767);
        addAlgorithmInfo(14L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28929);
        addAlgorithmInfo(67L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28932);
        addAlgorithmInfo(68L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28933);
        addAlgorithmInfo(69L, 0L, false, false, true, false, false, false, false, 29697, 0, false, 28934);
        addAlgorithmInfo(16L, 1L, true, false, false, false, false, false, false, 29698, 0, false, 32767);
        addAlgorithmInfo(17L, 1L, false, false, true, false, false, false, false, 29698, 0, false, 32767);
        addAlgorithmInfo(18L, 1L, false, false, true, false, false, false, false, 29698, 0, false, 32767);
        addAlgorithmInfo(32L, 2L, true, false, false, false, false, false, false, 29703, 0, false, 32767);
        addAlgorithmInfo(33L, 2L, false, false, false, false, false, false, true, 29703, 0, false, 32767);
        addAlgorithmInfo(256L, 17L, true, false, false, false, false, false, false, 28676, 0, false, 32767);
        // Each cipher group places mode 5, unpadded mode 2 and padded mode 2 rows next to each
        // other, and find tells the last two apart only by the padding flag.
        addAlgorithmInfo(257L, 17L, false, true, false, false, false, true, false, 28676, 5, false, 32767);
        addAlgorithmInfo(258L, 17L, false, true, false, false, false, true, false, 28676, 2, false, 32767);
        addAlgorithmInfo(261L, 17L, false, true, false, false, false, true, false, 28676, 2, true, 32767);
        addAlgorithmInfo(272L, 18L, true, false, false, false, false, false, false, 28673, 0, false, 32767);
        addAlgorithmInfo(273L, 18L, false, true, false, false, false, false, false, 28673, 0, false, 32767);
        addAlgorithmInfo(288L, 19L, true, false, false, false, false, false, false, 28674, 0, false, 32767);
        addAlgorithmInfo(289L, 19L, false, true, false, false, false, true, false, 28674, 5, false, 32767);
        addAlgorithmInfo(290L, 19L, false, true, false, false, false, true, false, 28674, 2, false, 32767);
        addAlgorithmInfo(293L, 19L, false, true, false, false, false, true, false, 28674, 2, true, 32767);
        addAlgorithmInfo(305L, 21L, true, false, false, false, false, false, false, 28675, 0, false, 32767);
        addAlgorithmInfo(306L, 21L, false, true, false, false, false, true, false, 28675, 5, false, 32767);
        addAlgorithmInfo(307L, 21L, false, true, false, false, false, true, false, 28675, 2, false, 32767);
        addAlgorithmInfo(310L, 21L, false, true, false, false, false, true, false, 28675, 2, true, 32767);
        // 2147483648 exceeds the int range, so key mechanisms need a long. The digest rows set
        // CanDigest, but find's hash branch matches on Operation 7 without reading that flag.
        addAlgorithmInfo(512L, 2147483648L, false, false, false, false, true, false, false, 28931, 0, false, 32767);
        addAlgorithmInfo(528L, 2147483648L, false, false, false, false, true, false, false, 28930, 0, false, 32767);
        addAlgorithmInfo(529L, 2147483648L, false, false, true, false, false, false, false, 29446, 0, false, 32767);
        addAlgorithmInfo(530L, 2147483648L, false, false, true, false, false, false, false, 29446, 0, false, 32767);
        addAlgorithmInfo(544L, 2147483648L, false, false, false, false, true, false, false, 28929, 0, false, 32767);
        addAlgorithmInfo(545L, 2147483648L, false, false, true, false, false, false, false, 29441, 0, false, 32767);
        addAlgorithmInfo(546L, 2147483648L, false, false, true, false, false, false, false, 29441, 0, false, 32767);
        addAlgorithmInfo(592L, 2147483648L, false, false, false, false, true, false, false, 28932, 0, false, 32767);
        addAlgorithmInfo(593L, 2147483648L, false, false, true, false, false, false, false, 29443, 0, false, 32767);
        addAlgorithmInfo(594L, 2147483648L, false, false, true, false, false, false, false, 29443, 0, false, 32767);
        addAlgorithmInfo(608L, 2147483648L, false, false, false, false, true, false, false, 28933, 0, false, 32767);
        addAlgorithmInfo(609L, 2147483648L, false, false, true, false, false, false, false, 29444, 0, false, 32767);
        addAlgorithmInfo(610L, 2147483648L, false, false, true, false, false, false, false, 29444, 0, false, 32767);
        addAlgorithmInfo(624L, 2147483648L, false, false, false, false, true, false, false, 28934, 0, false, 32767);
        addAlgorithmInfo(625L, 2147483648L, false, false, true, false, false, false, false, 29445, 0, false, 32767);
        addAlgorithmInfo(626L, 2147483648L, false, false, true, false, false, false, false, 29445, 0, false, 32767);
        addAlgorithmInfo(576L, 2147483648L, false, false, false, false, true, false, false, 28937, 0, false, 32767);
        addAlgorithmInfo(800L, 24L, true, false, false, false, false, false, false, 28691, 0, false, 32767);
        addAlgorithmInfo(800L, 24L, true, false, false, false, false, false, false, 28691, 0, false, 32767);
        addAlgorithmInfo(801L, 24L, false, true, false, false, false, true, false, 28691, 5, false, 32767);
        addAlgorithmInfo(801L, 24L, false, true, false, false, false, true, false, 28691, 5, false, 32767);
        addAlgorithmInfo(802L, 24L, false, true, false, false, false, true, false, 28691, 2, false, 32767);
        addAlgorithmInfo(802L, 24L, false, true, false, false, false, true, false, 28691, 2, false, 32767);
        addAlgorithmInfo(805L, 24L, false, true, false, false, false, true, false, 28691, 2, true, 32767);
        addAlgorithmInfo(805L, 24L, false, true, false, false, false, true, false, 28691, 2, true, 32767);
        addAlgorithmInfo(832L, 26L, true, false, false, false, false, false, false, 28692, 0, false, 32767);
        addAlgorithmInfo(833L, 26L, false, true, false, false, false, true, false, 28692, 5, false, 32767);
        addAlgorithmInfo(834L, 26L, false, true, false, false, false, true, false, 28692, 2, false, 32767);
        addAlgorithmInfo(837L, 26L, false, true, false, false, false, true, false, 28692, 2, true, 32767);
        addAlgorithmInfo(848L, 16L, true, false, false, false, false, false, false, 28706, 0, false, 32767);
        addAlgorithmInfo(4160L, 3L, true, false, false, false, false, false, false, 29702, 0, false, 32767);
        addAlgorithmInfo(4160L, 3L, true, false, false, false, false, false, false, 29702, 0, false, 32767);
        addAlgorithmInfo(4161L, 3L, false, false, true, false, false, false, false, 29702, 0, false, 32767);
        addAlgorithmInfo(4162L, 3L, false, false, true, false, false, false, false, 29702, 0, false, 32767);
        // Mechanisms 4160 to 4162 are registered under both 29702 and 29701, so the same mechanism
        // is found from either algorithm id.
        addAlgorithmInfo(4160L, 3L, true, false, false, false, false, false, false, 29701, 0, false, 32767);
        addAlgorithmInfo(4160L, 3L, true, false, false, false, false, false, false, 29701, 0, false, 32767);
        addAlgorithmInfo(4161L, 3L, false, false, true, false, false, false, false, 29701, 0, false, 32767);
        addAlgorithmInfo(4162L, 3L, false, false, true, false, false, false, false, 29701, 0, false, 32767);
        addAlgorithmInfo(4224L, 31L, true, false, false, false, false, false, false, 28677, 0, false, 32767);
        addAlgorithmInfo(4225L, 31L, false, true, false, false, false, true, false, 28677, 5, false, 32767);
        addAlgorithmInfo(4226L, 31L, false, true, false, false, false, true, false, 28677, 2, false, 32767);
        addAlgorithmInfo(4229L, 31L, false, true, false, false, false, true, false, 28677, 2, true, 32767);
        // The earlier generation rows for mechanisms 16 and 32 have the same algorithms, so a
        // generate lookup through find returns those earlier rows instead of these.
        addAlgorithmInfo(8192L, 1L, true, false, false, false, false, false, false, 29698, 0, false, 32767);
        addAlgorithmInfo(8193L, 2L, true, false, false, false, false, false, false, 29703, 0, false, 32767);
        addAlgorithmInfo(4176L, 3L, false, false, false, false, false, false, true, 29705, 0, false, 32767);
        addAlgorithmInfo(4177L, 3L, false, false, false, false, false, false, true, 29705, 0, false, 32767);
    }
    
    protected final void clearAlgorithmInfos()
    {
        FCS.waitToWrite();
        try
        {
            FAlgorithmInfos.clear();
        }
        finally
        {
            FCS.done();
        }
    }
    
    /**
     * The table is filled here, so a new converter already holds every built-in row.
     */
    public TElPKCS11AlgorithmConverter()
    {
        super();
        
        addKnownAlgorithmInfos();
    }
    
    /**
     * Clearing needs FCS, so it runs before FCS is freed. The lock and the list then go through
     * one-element holders so that freeAndNil can replace each field.
     */
    public void Destroy()
    {
        clearAlgorithmInfos();

        Object[] csRef = new Object[] {FCS};
        SBUtils.freeAndNil(csRef);
        FCS = (TElSharedResource)(csRef[0]); 
        Object[] infosRef = new Object[] {FAlgorithmInfos};
        SBUtils.freeAndNil(infosRef);
        FAlgorithmInfos = (ArrayList)(infosRef[0]);

        super.Destroy();
    }
    
    /**
     * Reads the list without the lock. Index is meant to come from find or
     * findSignatureAlgorithmInfo, so a -1 from a failed lookup has to be checked before calling.
     */
    public final TElPKCS11AlgorithmInfo getAlgorithmInfo(int Index)
    {
        TElPKCS11AlgorithmInfo result;
        
        result = ((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(Index)));
        
        return result;
    }
    
    public final int getAlgorithmInfoCount()
    {
        return FAlgorithmInfos.getCount();
    }
    
    /**
     * Returns the index of the first row whose algorithm equals Algorithm and that fits Operation,
     * or -1. The algorithm's kind decides the rules: symmetric rows must also fit Mode and
     * padding, public key rows are judged on their capability flags alone, and hash or MAC rows
     * match only on Operation 7. An algorithm of none of these kinds never matches.
     */
    public final int find(int Algorithm, int Mode, int Operation, boolean PaddingUsed)
    {
        int result;
        boolean IsSym;
        boolean IsPK;
        boolean IsHash;
        int I;
        
        result = -1;
        // The kinds are tested below in this order, so an algorithm counted as both symmetric and
        // public key follows only the symmetric rules.
        IsSym = SBConstants.isSymmetricKeyAlgorithm(Algorithm);
        IsPK = SBConstants.isPublicKeyAlgorithm(Algorithm);
        IsHash = SBConstants.isHashAlgorithm(Algorithm) || SBConstants.isMACAlgorithm(Algorithm);
        FCS.waitToRead();
        try
        {
            I = 0;
            while (I < FAlgorithmInfos.getCount())
            {
                if (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FAlgorithm == Algorithm)
                {
                    if (IsSym)
                    {
                        // Mode 0 also accepts rows of mode 2, so find(alg, 0, 1, false) for a
                        // symmetric alg can land on an unpadded mode 2 row.
                        if ((((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).getMode() == Mode) || ((Mode == 0) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).getMode() == 2)))
                        { 
                            // Padding has to agree only when the requested Mode is 0 or 2; for
                            // Mode 5 the row's flag is ignored. For example, Mode 2 with
                            // PaddingUsed true skips the unpadded mode 2 row and takes the padded
                            // row after it.
                            if (((Mode != 0) && (Mode != 2)) || (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FPaddingUsed == PaddingUsed))
                            {
                                // unsigned range check: Operation is 1 or 2
                                if ((((Operation  - 1) ^ (-2147483647 - 1)) < (-2147483646)) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).getCanEncrypt()))
                                {
                                    // Operation 0 gives Operation - 1 = -1, the largest unsigned
                                    // value, so it is rejected. Operation 1 gives 0 and Operation
                                    // 2 gives 1, and both are below 2.
                                    result = I;
                                    break;
                                }

                            }

                        }
                                
                        // Generation ignores Mode and padding: a row that can generate matches
                        // Operation 8 even when the mode test above failed.
                        if ((Operation == 8) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).getCanGenerate()))
                        {
                            result = I;
                            break;
                        }

                    }
                    else if (IsPK)
                    {
                        // Operations 1 and 2 need encrypt, 3 to 6 need sign, 8 needs generate, and
                        // 9 takes a row that can derive, wrap or encrypt. Operation 7 and any
                        // other value never match here.
                        if (((Operation == 1) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanEncrypt)) || ((Operation == 2) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanEncrypt)) || ((Operation == 3) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanSign)) || ((Operation == 4) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanSign)) || ((Operation == 5) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanSign)) || ((Operation == 6) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanSign)) || ((Operation == 8) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanGenerate)) || ((Operation == 9) && ((((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanDerive) || (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanWrap) || (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FCanEncrypt))))
                        {
                            result = I;
                            break;                        
                        }                       
                        
                    }
                    else if (IsHash)
                    {
                        // Any row of the algorithm matches Operation 7, whatever its capability
                        // flags.
                        if (Operation == 7)
                        {
                            result = I;
                            break;                        
                        }                       
                        
                    }
                    
                }

               I++;
            }
            
        }
        finally
        {
            FCS.done();
        }
        
        return result;        
    }
    
    
    /**
     * Appends to Infos every row with this algorithm, in table order. It uses the same mode rule
     * as the other find, where Mode 0 also takes mode 2 rows, but applies no padding or operation
     * test, and for non-symmetric algorithms it takes every row. Infos is not emptied first, and
     * the list is read without the lock.
     */
    public final void find(int Algorithm, int Mode, ArrayList Infos)
    {
        boolean Sym;
        int I;
        
        Sym = SBConstants.isSymmetricKeyAlgorithm(Algorithm);

        I = 0;
        while (I < FAlgorithmInfos.getCount())
        {
            if (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FAlgorithm == Algorithm)
            {
                if ((!Sym) || (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).getMode() == Mode) || ((((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).getMode() == 2) && (Mode == 0)))
                    Infos.add_2(FAlgorithmInfos.getItem(I));
            }
                                    
            I++;
        }        
    }
    
    /**
     * Returns the index of the first signing row for Algorithm whose hash equals HashAlgorithm, or
     * -1. An Algorithm that is not public key returns -1 before the lock is taken.
     */
    public final int findSignatureAlgorithmInfo(int Algorithm, int HashAlgorithm)
    {
        int result;
        int I;
        
        result = -1;
        
        if (!SBConstants.isPublicKeyAlgorithm(Algorithm))
            return result;
        
        FCS.waitToRead();
        try
        {
            I = 0;

            while (I < FAlgorithmInfos.getCount())
            {
                if (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).FAlgorithm == Algorithm)
                {
                    // Signing rows are told apart only by hash, so two rows with the same
                    // algorithm and hash resolve to the earlier one.
                    if ((((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).getCanSign()) && (((TElPKCS11AlgorithmInfo)(FAlgorithmInfos.getItem(I))).getSignHashAlgorithm() == HashAlgorithm))
                    {
                        result = I;
                        break;
                    }
                    
                }
            
                I++;
            }
            
        }
        finally
        {
            FCS.done();
        }
        
        return result;
    }
    
    public final boolean getPKCS11MechanismByAlgorithm(int Algorithm, int Mode, JNI.CK_MECHANISM[] Mech)
    {
        boolean result;
        
        result = false;
        return result;        
    }
        
    public final int getAlgorithmByPKCS11Mechanism(long Mech, int[] Mode, boolean[] Gen)
    {
        int result;
        result = -1;
        return result;
    }
    
    
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
