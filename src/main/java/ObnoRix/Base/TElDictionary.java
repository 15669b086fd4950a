/*
 * Stores TObject values under either String or byte-array keys in a chained hash table kept in two
 * parallel arrays. FBuckets holds each bucket's first FEntries index, and each entry's next index
 * links the rest of its chain. Keys are hashed with 32-bit FNV-1a and placed by that hash taken as
 * unsigned modulo the bucket count, a size chosen by getPrime. Removed slots keep their entry
 * object, are reset and pushed on a free list, and insert reuses them before taking a fresh slot.
 * Only when no slot is free and every slot is in use does resize grow both arrays and rebuild each
 * chain.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDictionary extends TObject 
{
    /**
     * Head index of the chain of removed slots, linked through their next fields; -1 when empty.
     * It is only read while FFreeCount is above zero.
     */
    int FFreeList;
    /**
     * Raised on each change to keys or values; it is not read in this class.
     */
    int FVersion;
    /**
     * Number of slots handed out so far, live or removed; slots at or above it are unused.
     * getCount subtracts FFreeCount from it.
     */
    int FCount;
    int FFreeCount;
    /**
     * For each bucket, the FEntries index of its chain head, or -1 for an empty bucket. initialize
     * and resize both keep it at the same length as FEntries.
     */
    int[] FBuckets;
    /**
     * Entry slots; a slot may be null or hold an entry reset by remove that waits on the free
     * list.
     */
    TElDictionaryEntry[] FEntries;


    
    

    public TElDictionary() throws EElDictionaryError {
       this(0);
    }

    /**
     * A capacity of 0 leaves both arrays empty, so no table is built until the first insert calls
     * initialize; a positive capacity is rounded up by getPrime at once.
     */
    public TElDictionary(int Capacity) throws EElDictionaryError 
    {
        
        if (Capacity < 0 )
            throw new EElDictionaryError("Invalid parameter");
        
        
        FVersion = 0;
        FCount = 0;
        FFreeCount = 0;
        if (Capacity <= 0)
        {
            
            
            FBuckets = new int[0];
            FEntries = new TElDictionaryEntry[0];

        }
        else
            initialize(Capacity);
    }
    

    
    /**
     * Frees the entry object in each used slot, then drops the arrays so the dictionary is empty
     * before the base class destroys it.
     */
    @Override
	public void Destroy()
    {
        int I;

        
        for ( I = 0 ; I <= FCount-1 ; I++ )
        {
            if (FEntries[I] != null)
                FEntries[I].Free();
            
        }

        FBuckets = new int[0];
        FEntries = new TElDictionaryEntry[0];
        FCount = 0;
        super.Destroy();
        
    }
    
    
    
    /**
     * Returns the size to use for at least Minimum slots: the first of the first 72
     * SBDictionary.SmallPrimes entries that is at least Minimum, and only past that table a search
     * over odd numbers.
     */
    final int getPrime(int Minimum)
    {
        int result;
        int I;

        for ( I = 0 ; I <= 71 ; I++ ) 
        {	
        	if (SBDictionary.SmallPrimes[I] >= Minimum) 
	        {
	        	result = SBDictionary.SmallPrimes[I];
	        	return result;
	        }		
        }
	    
	    // OR-ing in 1 makes the candidate odd, so trial division can start at 3 and candidates can
	    // step by 2.
	    I = (Minimum | 1);	
	    while (I < 2147483647) {
	    	int jmax;
	    	boolean Result = true;
	        // Divisors only need testing up to the rounded square root; for I = 49, jmax is 7, and
	        // 7 divides it, so 49 is rejected.
	        jmax = (int)system.fpc_round_real(system.fpc_sqrt_real(I));
	        if (jmax >= 3) 
	        {
		        for (int j = 3; j <= jmax; j ++) 
		        { 	        
		        	if (I % j == 0) {
		        		Result = false;
		        		break;
		        	}
		        }
	        }
	        	       
	        if (Result && ((I - 1) % 101) != 0)
	        	Result = false;
	        
	        
	        
    	    if (Result) 
    	    {	    	           	        
    	        result = I;
    	        return result;    	        
    	    }
    	    I = I + 2;
    	}
    	
    	// Reached only if no candidate passes below 2147483647; Minimum itself is then used.
    	result = Minimum;
    	return result;
    }


    /**
     * Grows a table size by doubling it and passing the double to getPrime; for example, 7 gives
     * getPrime(14). From 0x3FF7FFFF up to below 0x7FEFFFFD the double would pass 0x7FEFFFFD, so
     * those sizes go straight to that cap.
     */
    final int expandPrime(int OldPrime)
    {
        int result;
        
        if (OldPrime < 0x3FF7FFFF || OldPrime >= 0x7FEFFFFD)
        {
            result = getPrime(OldPrime << 1);
        }
        else
            result = 0x7FEFFFFD;
        
        
        return result;
    }

    /**
     * Builds a table of getPrime(Capacity) buckets and as many entry slots, with every bucket -1,
     * every slot null and the free list empty. FCount and FFreeCount are left as they are, and it
     * is only called when the table has no buckets.
     */
    final void initialize(int Capacity)
    {
        int Len;

        Len = getPrime(Capacity);
        // SBUtils.setLength gets the array inside a one-element holder so it can replace it, and
        // the resized array is read back from the holder.
        int[][] buckets = new int[][] { FBuckets };
        SBUtils.setLength(buckets, Len);
        FBuckets = buckets[0];
        for (int i = 0; i < Len; i++)
        	FBuckets[i] = -1;
        
        FEntries = (TElDictionaryEntry[])system.fpc_setlength_dynarr_generic(FEntries,new TElDictionaryEntry[Len],false,true);
        
        for (int i = 0; i < Len; i++)
        	FEntries[i] = null;
        FFreeList = -1;
    }
    
    /**
     * The hash starts at the FNV offset basis (-2128831035 as a signed int), and each step XORs in
     * one byte and multiplies by the FNV prime, wrapping in 32 bits. A null key has length 0 and
     * hashes like "", to the offset basis.
     */
    final int getHash(String Key)
    {
        int result;
        
        
        int Prime;
        int CodePoint;
        int I;
        int Len;

        
        Len = (Key == null) ? 0 : Key.length();
        
        result = -2128831035;
        Prime = 16777619;
        
        // Uses FNV-1a hash over both bytes of each character
        for ( I = 1; I <= Len; I++ )
        {
            CodePoint = (int)Key.charAt(I-1);
            
            // The low byte of each UTF-16 code unit goes in first, then the high byte, so a String
            // key and the UTF-8 bytes of the same text generally hash differently. A String entry
            // is therefore found through the String lookups.
            result = (int)(Prime*(result ^ (CodePoint & 0xff)));
            result = (int)(Prime*(result ^ (CodePoint >>> 8)));
        }
        
        return result;
    }
    
    /**
     * Same FNV-1a steps, but one per byte; a null or empty key gives the offset basis.
     */
    final int getHash(byte[] Key)
    {
        int result;
        
        
        int Prime;
        int CodePoint;
        int I;
        int Len;

        
        Len = (Key == null) ? 0 : Key.length;
        
        result = -2128831035;
        Prime = 16777619;
        
        // Uses FNV-1a hash
        for ( I = 0; I < Len; I++ )
        {
            CodePoint = (Key[I] & 0xff);
            
            result = (int)(Prime*(result ^ (CodePoint & 0xff)));
        }
        
        return result;
    }

    /**
     * Rebuilds the table at NewSize: both arrays take the new length, every bucket is cleared and
     * the new slots are nulled. Then each non-null slot below FCount is pushed onto the head of
     * its new chain, so chains end up in descending slot order. insert only calls this when
     * FFreeCount is 0, so every such slot is live.
     */
    final void resize(int NewSize)
    {
        int I,OldSize,Idx;
        OldSize = (FBuckets != null) ? FBuckets.length : 0;
        
        int[][] buckets = new int[][] { FBuckets };
        SBUtils.setLength(buckets, NewSize);
        FBuckets = buckets[0];
        FEntries = (TElDictionaryEntry[])system.fpc_setlength_dynarr_generic(FEntries,new TElDictionaryEntry[NewSize],false,true);
        

        
        for ( I = 0; I < NewSize; I++ )
            FBuckets[I] = -1;
        
        for ( I = OldSize; I < NewSize; I++ )
            FEntries[I] = null;

        
        for ( I = 0; I < FCount; I++ )
            if (FEntries[I] != null)
            {
                // Masking to an unsigned long keeps the bucket index in range for negative hashes.
                // A hash of -1 becomes 4294967295, and 4294967295 % 7 = 3, where the signed -1 % 7
                // would give -1.
                Idx = (int)((FEntries[I].getHashCode()&0xFFFFFFFFL)%(NewSize&0xFFFFFFFFL));
                FEntries[I].setNext(FBuckets[Idx]);
                FBuckets[Idx] = I;
            }
        
        
    }
    
    
    
    /**
     * Empties every bucket and frees and nulls the used slots, keeping both arrays at their
     * current length; it does nothing when no slot was ever used.
     */
    public final void clear()
    {
        int I;

        if ( FCount > 0 )
        {
            
            for ( I = 0; I < (FBuckets != null ? FBuckets.length : 0); I++ )
                FBuckets[I] = -1;
            
            for ( I = 0; I < FCount; I++ )
                if (FEntries[I] != null)
                {
                    FEntries[I].Free();
                    FEntries[I] = null;
                }
            
            FFreeList = -1;
            FCount = 0;
            FFreeCount = 0;
            FVersion++;
            
        }

        
    }

    /**
     * Live entries: slots handed out minus those waiting on the free list.
     */
    public int getCount()
    {
    	int result;
    	
		result = FCount-FFreeCount;
    	return result;
    }

    public int getFreeCount()
    {
    	int result;
    	
		result = FFreeCount;
    	return result;
    }
    
    /**
     * Finds the Index-th live entry by scanning slots in slot order, which after slot reuse is not
     * insertion order. A slot counts as removed when its hash is 0 and its value null, the state
     * remove leaves it in. Each such slot extends the scan by one. With slots [A, removed, B] and
     * Index 1, slot 1 raises EndIdx to 2 and the scan returns B. Out-of-range indexes give null.
     */
    final TElDictionaryEntry getEntries(int Index)
    {
        TElDictionaryEntry result;
		int I;
        int EndIdx;

        // Slow indexed get, skipping removed entries
        if ((Index < 0) || (getCount() <= Index))
        {
            result = null;
            return result;
        }
        
        result = null;
        EndIdx = Index;
        I = 0;
        while (I < FCount && I <= EndIdx)
        {
            result = FEntries[I];
            if ((result.getHashCode() == 0) && (result.getValue() == null))
            {
                EndIdx++;
            }
            I++;
        }
        
        
        
        return result;
    }

    /**
     * Gives null when Index is out of range, so a stored null and a missing position look alike.
     */
    public final TObject getValues(int Index)
    {
        TObject result;
        TElDictionaryEntry Entry;

        Entry = getEntries(Index);
        if (Entry == null)
            result = null;
        else
            result = Entry.getValue();
        return result;
    }

    /**
     * Gives "" for out-of-range indexes and for entries added with a byte-array key, since those
     * store an empty String key.
     */
    public final String getStringKeys(int Index)
    {
        String result;
        TElDictionaryEntry Entry;

        Entry = getEntries(Index);
        if (Entry == null)
            result = "";
        else
            result = Entry.getStrKey();
        return result;
    }

    /**
     * Entries added with a String key return the UTF-8 bytes that insert stored for them.
     */
    public final byte[] getByteKeys(int Index)
    {
        byte[] result;
        TElDictionaryEntry Entry;

        Entry = getEntries(Index);
        if (Entry == null)
            result = SBUtils.emptyArray();
        else
            result = Entry.getByteKey();
        return result;
    }
    
    // Find an Entry based on a Key. The result will be the object index in
    //  FEntries, or -1 if an entry with the given Key was not found.
    final int findEntry(String Key)
    {
        int result;
        int Hash;
        int Idx;

        result = -1;
        if ((FBuckets != null ? FBuckets.length : 0) > 0)
        {
            Hash = getHash(Key);
            // Takes the chain head for the key's bucket with the same unsigned modulo that insert
            // uses. Stored hashes are compared first, so compareStr only runs when the hashes
            // match.
            Idx = FBuckets[(int)((Hash&0xFFFFFFFFL)%(((FBuckets != null) ? FBuckets.length : 0)&0xFFFFFFFFL))];
            // A chain ends at -1.
            while ((Idx >= 0) && (FEntries[Idx] != null))
            {
                if(FEntries[Idx].getHashCode() == Hash)
                    
                    {	                	
	                	if(SBUtils.compareStr(FEntries[Idx].getStrKey(),Key) == 0)
	                    {
	                        result = Idx;
	                        return result;
	                    }
                	}                
                
                Idx = FEntries[Idx].getNext();
            }
        }
        return result;
    }
    
    /**
     * Same chain walk as the String lookup, but keys are compared with compareArrays.
     */
    final int findEntry(byte[] Key)
    {
        int result;
        int Hash;
        int Idx;

        result = -1;
        if ((FBuckets != null ? FBuckets.length : 0) > 0)
        {
            Hash = getHash(Key);
            Idx = FBuckets[(int)((Hash&0xFFFFFFFFL)%(((FBuckets != null) ? FBuckets.length : 0)&0xFFFFFFFFL))];
            while ((Idx >= 0) && (FEntries[Idx] != null))
            {
                if(FEntries[Idx].getHashCode() == Hash)
                    
                    {
                	if(SBUtils.compareArrays(FEntries[Idx].getByteKey(),Key) == 0)
                    {
                        result = Idx;
                        return result;
                    }
                	}
                
                Idx = FEntries[Idx].getNext();
            }
        }
        return result;
    }
    
    /**
     * With Add true, an existing key is left alone and false is returned; with Add false, its
     * value is replaced and true is returned. A new key takes the free-list head if there is one,
     * else the next unused slot, growing the table first when every slot is in use. It is then
     * linked at the head of its bucket chain.
     */
    final boolean insert(String Key, TObject Value, boolean Add)
    {
        boolean result;
        int Idx;
        int Hash;
        int K;
        TElDictionaryEntry Entry;

        // A dictionary built with capacity 0, or emptied by Destroy, has no buckets, so
        // initialize(0) builds the smallest table first.
        if ((FBuckets != null ? FBuckets.length : 0) == 0)
            initialize(0);
        
        result = false;
        Hash = getHash(Key);
        Idx = (int)((Hash&0xFFFFFFFFL)%(((FBuckets != null) ? FBuckets.length : 0)&0xFFFFFFFFL));
        K = FBuckets[Idx];
        while ((K >= 0) && (FEntries[K] != null))
        {
            if(FEntries[K].getHashCode() == Hash)
                
                {
            	
            	if(SBUtils.compareStr(FEntries[K].getStrKey(),Key) == 0)
	                {
	                    if (!Add) 
	                    {
                            FEntries[K].setValue(Value);
                            FVersion++;	                        
	                    }
	                    result = !Add;
	                    return result;
	                }                
            	
                }

            K = FEntries[K].getNext();
        }
        if (FFreeCount > 0) 
        {
            K = FFreeList;
            // The reused slot's next field holds the rest of the free list, so it is read before
            // the slot's fields are overwritten below.
            FFreeList = FEntries[K].getNext();
            FFreeCount--;
        }
        else
        {
            if ((FEntries != null ? FEntries.length : 0) == FCount)
            {
                // The table grows to expandPrime(FCount). The bucket index depends on the bucket
                // count, so it is recomputed; the entry length used here now equals the bucket
                // count.
                resize(expandPrime(FCount));
                Idx = (int)((Hash&0xFFFFFFFFL)%(((FEntries != null) ? FEntries.length : 0)&0xFFFFFFFFL));
            }
            K = FCount;
            FCount++;
        }

        
        // Removed slots keep their entry object, so a new one is made only for a slot that was
        // never used or was nulled by clear.
        if (FEntries[K] == null)
        {
            
            Entry = new TElDictionaryEntry();
            FEntries[K] = Entry;
        }
        FEntries[K].setHashCode(Hash);
        FEntries[K].setNext(FBuckets[Idx]);
        FEntries[K].setStrKey(Key);
        // The UTF-8 form is stored as well, so getByteKeys also works for String-keyed entries.
        FEntries[K].setByteKey(SBStrUtils.strToUTF8(Key));
        FEntries[K].setValue(Value);
        FBuckets[Idx] = K;
        FVersion++;
        result = true;
        return result;
    }
    
    /**
     * Byte-array counterpart of the String insert, with the same Add rules and slot choice. The
     * stored String key is "", which is how remove(TObject) tells the two key kinds apart.
     */
    final boolean insert(byte[] Key, TObject Value, boolean Add)
    {
        boolean result;
        int Idx;
        int Hash;
        int K;
        TElDictionaryEntry Entry;

        if ((FBuckets != null ? FBuckets.length : 0) == 0)
            initialize(0);
        
        result = false;
        Hash = getHash(Key);
        Idx = (int)((Hash&0xFFFFFFFFL)%(((FBuckets != null) ? FBuckets.length : 0)&0xFFFFFFFFL));
        K = FBuckets[Idx];
        while ((K >= 0) && (FEntries[K] != null))
        {
            if((FEntries[K].getHashCode() == Hash))
            {
            	
            	if (SBUtils.compareArrays(FEntries[K].getByteKey(),Key) == 0)
	                {
	                    if (!Add) 
	                    {
                            FEntries[K].setValue(Value);
                            FVersion++;	                        
	                    }
	                    result = !Add;
	                    return result;
	                }                
            	
                }

            K = FEntries[K].getNext();
        }
        if (FFreeCount > 0) 
        {
            K = FFreeList;
            FFreeList = FEntries[K].getNext();
            FFreeCount--;
        }
        else
        {
            if ((FEntries != null ? FEntries.length : 0) == FCount)
            {
                resize(expandPrime(FCount));
                Idx = (int)((Hash&0xFFFFFFFFL)%(((FEntries != null) ? FEntries.length : 0)&0xFFFFFFFFL));
            }
            K = FCount;
            FCount++;
        }

        if (FEntries[K] == null)
        {
            Entry = new TElDictionaryEntry();
            FEntries[K] = Entry;
        }
        FEntries[K].setHashCode(Hash);
        FEntries[K].setNext(FBuckets[Idx]);
        FEntries[K].setStrKey("");
        FEntries[K].setByteKey(SBUtils.cloneArray(Key));
        FEntries[K].setValue(Value);
        FBuckets[Idx] = K;
        FVersion++;
        result = true;
        return result;
    }
    
    /**
     * null is returned both for a missing key and for a key stored with null; tryGetValue tells
     * the two apart.
     */
    public final TObject getItem(String Key)    
	{
    
        TObject result;
        int Idx;

        // Indexed get
        Idx = findEntry(Key);
        if (Idx < 0)
        {
            result = null;
            return result;
        }
        result = FEntries[Idx].getValue();
        return result;
    }

    public final TObject getItem(byte[] Key)
    {
        TObject result;
        int Idx;

        // Indexed get
        Idx = findEntry(Key);
        if (Idx < 0)
        {
            result = null;
            return result;
        }
        result = FEntries[Idx].getValue();
        return result;
    }

    /**
     * Adds the key or replaces its value; the result of insert is ignored.
     */
    public final void setItem(String Key,TObject Value)
    {

        // Indexed setter
        insert(Key,Value,false);
    }

    public final void setItem(byte[] Key,TObject Value)
    {
        // Indexed setter
        insert(Key,Value,false);
    }
    
    /**
     * Returns false when the key is already present, and its value is then kept.
     */
    public final boolean add(String Key,TObject Value)
    {
        boolean result;
        result = insert(Key,Value,true);
        
        return result;
    }
    
    public final boolean add(byte[] Key,TObject Value)
    {
        boolean result;
        result = insert(Key,Value,true);
        
        return result;
    }
    
    public final boolean containsKey(String Key)
    {
        boolean result;
        result = findEntry(Key) >= 0;
        return result;
    }
    
    public final boolean containsKey(byte[] Key)
    {
        boolean result;
        result = findEntry(Key) >= 0;
        return result;
    }
    
    /**
     * Compares values by reference and scans every used slot.
     */
    public final boolean containsValue(TObject Value)
    {
        boolean result;
        int I;

        result = false;
        for ( I = 0; I < FCount; I++ )
            if ((FEntries[I] != null) && (FEntries[I].getValue() == Value))
            {
                result = true;
                break;
            }
        return result;
    }
    
    /**
     * Walks the key's chain keeping the previous index in I. The match can then be unlinked from
     * its predecessor, or from the bucket when it heads the chain. The slot is reset (hash 0,
     * empty keys, null value) and pushed on the free list. Its entry object stays for insert to
     * reuse, and FCount does not drop.
     */
    public final boolean remove(String Key)
    {
        boolean result;
        int Hash;
        int Idx;
        int P;
        int I;

        result = false;
        if ((FBuckets != null ? FBuckets.length : 0) > 0)
        {
            Hash = getHash(Key);
            P = (int)((Hash&0xFFFFFFFFL)%(((FBuckets != null) ? FBuckets.length : 0)&0xFFFFFFFFL));
            Idx = FBuckets[P];
            I = -1;
            while ((Idx >= 0) && (FEntries[Idx] != null))
            {
                if (FEntries[Idx].getHashCode() == Hash)
                {     
                	
                	if (SBUtils.compareStr(Key,FEntries[Idx].getStrKey()) == 0)
                	{
                        if (I >= 0)
                            FEntries[I].setNext(FEntries[Idx].getNext());
                        else
                            FBuckets[P] = FEntries[Idx].getNext();
                        FEntries[Idx].setHashCode(0);
                        FEntries[Idx].setNext(FFreeList);
                        FEntries[Idx].setStrKey("");
                        FEntries[Idx].setByteKey(SBUtils.emptyArray());
                        FEntries[Idx].setValue(null);
                        FFreeList = Idx;
                        FFreeCount++;
                        FVersion++;
                        result = true;
                        break;
                	}                	
                	
                }
                I = Idx;
                Idx = FEntries[Idx].getNext();
            }
        }
        return result;
    }
    
    /**
     * Byte-array form of the same unlink, reset and free-list push.
     */
    public final boolean remove(byte[] Key)
    {
        boolean result;
        int Hash;
        int Idx;
        int P;
        int I;

        result = false;
        if ((FBuckets != null ? FBuckets.length : 0) > 0)
        {
            Hash = getHash(Key);
            P = (int)((Hash&0xFFFFFFFFL)%(((FBuckets != null) ? FBuckets.length : 0)&0xFFFFFFFFL));
            Idx = FBuckets[P];
            I = -1;
            while ((Idx >= 0) && (FEntries[Idx] != null))
            {
                if (FEntries[Idx].getHashCode() == Hash)
                {     
                	
                	if (SBUtils.compareArrays(Key,FEntries[Idx].getByteKey()) == 0)
                	{
                        if (I >= 0)
                            FEntries[I].setNext(FEntries[Idx].getNext());
                        else
                            FBuckets[P] = FEntries[Idx].getNext();
                        FEntries[Idx].setHashCode(0);
                        FEntries[Idx].setNext(FFreeList);
                        FEntries[Idx].setStrKey("");
                        FEntries[Idx].setByteKey(SBUtils.emptyArray());
                        FEntries[Idx].setValue(null);
                        FFreeList = Idx;
                        FFreeCount++;
                        FVersion++;
                        result = true;
                        break;
                	}                	
                	
                }
                I = Idx;
                Idx = FEntries[Idx].getNext();
            }
        }
        return result;
    }
    
    /**
     * Removes only the first slot, in slot order, whose value is the same reference, through the
     * key-based remove. An empty String key marks a byte-array entry, so its byte key is used
     * instead.
     */
    public final boolean remove(TObject Value)
    {
        boolean result;
        int I;

        result = false;
        for ( I = 0; I < FCount; I++ )
            if ((FEntries[I] != null) && (FEntries[I].getValue() == Value))
            {
            	if ((FEntries[I].getStrKey() == null ? 0 : FEntries[I].getStrKey().length()) <= 0)
                    result = remove(FEntries[I].getByteKey());
            	else
                    result = remove(FEntries[I].getStrKey());
                
                break;
            }
        return result;
    }
    
    /**
     * Valuer is a one-element holder used as an out parameter, so a caller must pass an array of
     * at least length 1. It is written only when true is returned.
     */
    public final boolean tryGetValue(String Key, TObject[] Valuer)
    {
        boolean result;
        int Idx;

        // Preferred method - try get
        Idx = findEntry(Key);
        if (Idx < 0)
        {
            result = false;
            return result;
        }
        
        Valuer[0] = FEntries[Idx].getValue();
        result = true;
        return result;
    }

    
    public final boolean tryGetValue(byte[] Key, TObject[] Valuer)
    {
        boolean result;
        int Idx;

        // Preferred method - try get
        Idx = findEntry(Key);
        if (Idx < 0)
        {
            result = false;
            return result;
        }
        
        Valuer[0] = FEntries[Idx].getValue();
        result = true;
        return result;
    }
    
  
    


}
