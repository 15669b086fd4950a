package ObnoRix.Base;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

/**
 *
 * General utilities and functions
 * 
 * 
 */
public final class SBUtils
{
	public static ReentrantReadWriteLock GlobalLockCS;
	static ReentrantReadWriteLock GlobalObjectListCS;
	public static ArrayList GlobalObjectList = null;
	public static AtomicInteger GlobalLockCSFlag;

	// Formats the date as YYYYMMDDHHMMSSZ
	public static final String dateTimeToGeneralizedTime(Date ADateTime)
	{
		// Fields are read in the JVM default time zone and nothing is converted here, although "Z"
		// is appended. Year is zero-padded to four digits and month, day, hour and minute to two,
		// so year 987, month 3, day 5 becomes "09870305".
		String Result = "";
		int Year = (ADateTime.getYear() + 1900) & 0xFFFF;
		int Month = (ADateTime.getMonth() + 1) & 0xFFFF;
		int Day = ADateTime.getDate() & 0xFFFF;
		Month = (Month % 100) & 0xFFFF;
		Day = (Day % 100) & 0xFFFF;
		String S1 = SBStrUtils.intToStr(Year);
		String S2 = SBStrUtils.intToStr(Month);
		String S3 = SBStrUtils.intToStr(Day);
		if (S1 == null) S1 = "";
		if (S2 == null) S2 = "";
		if (S3 == null) S3 = "";
		while (S1.length() < 4)
		{
			S1 = "0" + S1;
		}
		if (S2.length() == 1)
		{
			S2 = "0" + S2;
		}
		if (S3.length() == 1)
		{
			S3 = "0" + S3;
		}
		Result = Result + S1 + S2 + S3;
		int Seconds = ADateTime.getSeconds() & 0xFFFF;
		// Date.getSeconds can report 60 or 61 for a leap second, so it is capped to keep the field
		// in 00..59.
		if (Seconds > 59)
		{
			Seconds = 59;
		}
		S1 = SBStrUtils.intToStr(ADateTime.getHours());
		S2 = SBStrUtils.intToStr(ADateTime.getMinutes());
		S3 = SBStrUtils.intToStr(Seconds);
		if (S1 == null) S1 = "";
		if (S2 == null) S2 = "";
		if (S3 == null) S3 = "";
		if (S1.length() == 1)
		{
			S1 = "0" + S1;
		}
		if (S2.length() == 1)
		{
			S2 = "0" + S2;
		}
		if (S3.length() == 1)
		{
			S3 = "0" + S3;
		}
		Result = Result + S1 + S2 + S3 + "Z";
		return Result;

	} //function dateTimeToGeneralizedTime

	public static final TimeSpan getUTCOffsetDateTime()
	{
		TimeSpan Result;
		// The raw offset leaves out daylight saving. Java's % keeps the sign, so +5:30 (19800000
		// ms) gives 5, 30, 0 and -3:30 gives -3, -30, 0.
		int OffsetMs = TimeZone.getDefault().getRawOffset();
		int H = OffsetMs / 3600000;
		int M = (OffsetMs % 3600000) / 60000;
		int S = (OffsetMs % 60000) / 1000;
		Result = new TimeSpan(H,M,S);
		return Result;

	} //function getUTCOffsetDateTime

	public static final Date localDateTimeToSystemDateTime(Date ADateTime)
	{
		Date Result;
		// A date whose OADate value is 0 is replaced by the current time before the offset is
		// applied.
		if (SBUtils.dateTimeToOADate(ADateTime) == 0)
		{
			ADateTime = new Date();
		}
		
		Result = getUTCOffsetDateTime().addTo(ADateTime);
		return Result;

	} //function localDateTimeToSystemDateTime

	public static final Date systemDateTimeToLocalDateTime(Date ADateTime)
	{
		Date Result;
		Result = getUTCOffsetDateTime().substractFrom(ADateTime);
		return Result;

	} //function systemDateTimeToLocalDateTime

	public static final Date utcTimeToLocalTime(Date UtcTime)
	{
		Date Result;
		long utcMiliseconds = UtcTime.getTime();
		// Get the milisecond
		GregorianCalendar cal = new GregorianCalendar();
		// Offsets are looked up at the UTC instant itself, so the daylight saving in force at that
		// instant is included.
		cal.setTimeInMillis(utcMiliseconds);
		// Get the offset times
		long dstMiliseconds = cal.get(Calendar.DST_OFFSET);
		long zoneMiliseconds = cal.get(Calendar.ZONE_OFFSET);
		Date converted = new Date(zoneMiliseconds + dstMiliseconds + utcMiliseconds);
		Result = converted;
		return Result;

	} //function utcTimeToLocalTime

	public static final Date localTimeToUTCTime(Date LocalTime)
	{
		Date Result;
		long utcMiliseconds = LocalTime.getTime();
		// Get the milisecond
		GregorianCalendar cal = new GregorianCalendar();
		// Offsets are looked up at LocalTime's value read as an instant. A round trip through
		// utcTimeToLocalTime is exact only when both lookups see the same DST state.
		cal.setTimeInMillis(utcMiliseconds);
		// Get the offset times
		long dstMiliseconds = cal.get(Calendar.DST_OFFSET);
		long zoneMiliseconds = cal.get(Calendar.ZONE_OFFSET);
		Date converted = new Date(utcMiliseconds - zoneMiliseconds - dstMiliseconds);
		Result = converted;
		return Result;

	} //function localTimeToUTCTime

	public static final Date utcNow()
	{
		Date Result;
		Result = SBUtils.dateTimeUtcNow();
		return Result;

	} //function utcNow

	public static final Date now()
	{
		Date Result;
		Result = SBUtils.dateTimeNow();
		return Result;

	} //function now

	static long FTUOffset;

	public static final Date fileTimeToDateTime(long Value)
	{
		Date Result = null;
		long L = 0;
		Calendar Cal = Calendar.getInstance();
		long DstOffset = Cal.get(Calendar.DST_OFFSET);
		long ZoneOffset = Cal.get(Calendar.ZONE_OFFSET);
		// Value is in 100-nanosecond ticks, so dividing by 10000 gives milliseconds and truncates
		// toward zero; 123456789 ticks become 12345 ms. Zone and DST offsets come from the current
		// moment, not from Value.
		L = ((Value / 10000) - ZoneOffset - DstOffset - FTUOffset);
		Result = new Date(L);
		return Result;

	} //function fileTimeToDateTime

	public static final long dateTimeToFileTime(Date Value)
	{
		long Result = 0;
		long L = 0;
		Calendar Cal = Calendar.getInstance();
		// This reverses fileTimeToDateTime except for the sub-millisecond part lost there. The
		// multiplication overflows a long once the millisecond sum exceeds about 9.2e14.
		L = (Cal.get(Calendar.DST_OFFSET) + (Cal.get(Calendar.ZONE_OFFSET) + Value.getTime()) + FTUOffset);
		Result = (L * 10000);
		return Result;

	} //function dateTimeToFileTime

	public static final Date unixTimeToDateTime(long Value)
	{
		Date Result = null;
		// Value is in milliseconds since the Java epoch, not seconds, and dateTimeToUnixTime
		// returns the same unit.
		Result = new Date(Value);
		return Result;

	} //function unixTimeToDateTime

	public static final long dateTimeToUnixTime(Date Value)
	{
		long Result = 0;
		Result = Value.getTime();
		return Result;

	} //function dateTimeToUnixTime

	public static final Date addSeconds(Date Value, long Secs)
	{
		Date Result;
		// This works on a copy, and the passed Date is never modified.
		Result = new Date(Value.getTime());
		Result.setTime(Result.getTime() + Secs * 1000);
		return Result;

	} //function addSeconds

	public static final Date addMilliseconds(Date Value, long Ms)
	{
		Date Result;
		Result = new Date(Value.getTime());
		Result.setTime(Result.getTime() + Ms);
		return Result;

	} //function addMilliseconds

	public static final Date addDays(Date Value, long Days)
	{
		Date Result;
		Result = new Date(Value.getTime());
		// A day is a fixed 86,400,000 ms here, with no adjustment for DST changes. Days is a long,
		// so the product does not overflow int.
		Result.setTime(Result.getTime() + Days * (3600 * 24 * 1000));
		return Result;

	} //function addDays

	static final void initGlobalObjectList()
	{
		if (GlobalObjectList == null)
		{
			// The lock is created together with the list, so GlobalObjectListCS is set whenever
			// GlobalObjectList is.
			GlobalObjectListCS = new ReentrantReadWriteLock();
			GlobalObjectList = new ArrayList();
		}
		
		return;

	} //procedure initGlobalObjectList

	static final void finalGlobalObjectList()
	{
		if (GlobalObjectList != null)
		{
			// freeAndNil works on a one-element holder. Each field is reassigned from the holder
			// so it reflects what freeAndNil stored there.
			Object[] lockHolder = {GlobalObjectListCS};
			freeAndNil(lockHolder);
			GlobalObjectListCS = (ReentrantReadWriteLock) lockHolder[0];
			Object[] listHolder = {GlobalObjectList};
			freeAndNil(listHolder);
			GlobalObjectList = (ArrayList) listHolder[0];
		}
		
		return;

	} //procedure finalGlobalObjectList

	public static final void registerGlobalObject(Object O)
	{
		initGlobalObjectList();
		GlobalObjectListCS.writeLock().lock();
		try
		{
			// Registering an object already in the list (by equals) is ignored, so a single
			// unregister removes it.
			if (GlobalObjectList.indexOf(O) < 0)
			{
				GlobalObjectList.add(O);
			}
			
			
		}
		finally 
		{
			GlobalObjectListCS.writeLock().unlock();
		}
		
		return;

	} //procedure registerGlobalObject

	public static final void unregisterGlobalObject(Object O)
	{
	int Index = 0;

		initGlobalObjectList();
		GlobalObjectListCS.writeLock().lock();
		try
		{
			Index = GlobalObjectList.indexOf(O);
			// Unregistering an object that is not in the list does nothing.
			if (Index >= 0)
			{
				GlobalObjectList.removeAt(Index);
			}
			
			
		}
		finally 
		{
			GlobalObjectListCS.writeLock().unlock();
		}
		
		return;

	} //procedure unregisterGlobalObject

	static final void createGlobalLock()
	{
	ReentrantReadWriteLock LocalLockCS;

		LocalLockCS = null;
		if (GlobalLockCS == null)
		{
			LocalLockCS = new ReentrantReadWriteLock();
		}
		
		// Only the caller that moves the flag from 0 to 1 publishes its lock. Every other caller
		// drops its own candidate and polls every 20 ms until GlobalLockCS is set.
		if (GlobalLockCSFlag.incrementAndGet() != 1)
		{
			// another thread creates the lock; wait until it is published
			Object[] lockHolder = {LocalLockCS};
			freeAndNil(lockHolder);
			while (GlobalLockCS == null)
				{
					SBThreading.sleep(20);
				}
			return;
		}
		
		GlobalLockCS = LocalLockCS;
		return;

	} //procedure createGlobalLock

	static final void freeGlobalLock()
	{
		if (GlobalLockCS != null)
		{
			// The flag goes back to 0 before the lock is dropped, so a later createGlobalLock call
			// can win the race again.
			GlobalLockCSFlag.getAndSet(0);
			Object[] lockHolder = {GlobalLockCS};
			freeAndNil(lockHolder);
			GlobalLockCS = (ReentrantReadWriteLock) lockHolder[0];
		}
		
		return;

	} //procedure freeGlobalLock

	public static final void acquireGlobalLock()
	{
		if (GlobalLockCS == null)
		{
			createGlobalLock();
		}
		
		// The write lock is reentrant. Every acquire must be matched by releaseGlobalLock on the
		// same thread, because unlocking from another thread throws IllegalMonitorStateException.
		GlobalLockCS.writeLock().lock();
		return;

	} //procedure acquireGlobalLock

	public static final void releaseGlobalLock()
	{
		// With no lock there is nothing to release, so the call does nothing.
		if (GlobalLockCS != null)
		{
			GlobalLockCS.writeLock().unlock();
		}
		
		return;

	} //procedure releaseGlobalLock

	public static final void cleanupRegisteredGlobalObjects()
	{
	Object O;
	int I = 0;

		initGlobalObjectList();
		GlobalObjectListCS.writeLock().lock();
		try
		{
			// Each registered object is freed and then the list is cleared. The list lock is
			// released before finalGlobalObjectList drops it, and the global lock goes last.
			for(I = 0; I < GlobalObjectList.size(); I++)
			{
				O = GlobalObjectList.get(I);
				Object[] objectHolder = {O};
				freeAndNil(objectHolder);
			}
			GlobalObjectList.clear();
		}
		finally 
		{
			GlobalObjectListCS.writeLock().unlock();
		}
		
		finalGlobalObjectList();
		freeGlobalLock();
		return;

	} //procedure cleanupRegisteredGlobalObjects

	public static final boolean compareMD128(TMessageDigest128 M1, TMessageDigest128 M2)
	{
		boolean Result;
		// This is a plain field comparison with an early exit, so the time taken depends on where
		// the digests first differ. intCompareHashes is the uniform-time path for byte arrays.
		if (((M2.A != M1.A) || (M2.B != M1.B)) || (M2.C != M1.C) || (M2.D != M1.D))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD128

	public static final boolean compareMD160(TMessageDigest160 M1, TMessageDigest160 M2)
	{
		boolean Result;
		if (((M2.A != M1.A) || (M2.B != M1.B) || 
					(M2.C != M1.C) || 
					(M2.D != M1.D)) || (M2.E != M1.E))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD160

	public static final boolean compareMD224(TMessageDigest224 M1, TMessageDigest224 M2)
	{
		boolean Result;
		if (((M2.A1 != M1.A1) || (M2.B1 != M1.B1) || 
					(M2.C1 != M1.C1) || 
					(M2.D1 != M1.D1) || 
					(M2.A2 != M1.A2) || 
					(M2.B2 != M1.B2)) || (M2.C2 != M1.C2))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD224

	public static final boolean compareMD256(TMessageDigest256 M1, TMessageDigest256 M2)
	{
		boolean Result;
		if (((M2.A1 != M1.A1) || (M2.B1 != M1.B1) || 
					(M2.C1 != M1.C1) || 
					(M2.D1 != M1.D1) || 
					(M2.A2 != M1.A2) || 
					(M2.B2 != M1.B2) || 
					(M2.C2 != M1.C2)) || (M2.D2 != M1.D2))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD256

	public static final boolean compareMD320(TMessageDigest320 M1, TMessageDigest320 M2)
	{
		boolean Result;
		if (((M2.A1 != M1.A1) || (M2.B1 != M1.B1) || 
					(M2.C1 != M1.C1) || 
					(M2.D1 != M1.D1) || 
					(M2.E1 != M1.E1) || 
					(M2.A2 != M1.A2) || 
					(M2.B2 != M1.B2) || 
					(M2.C2 != M1.C2) || 
					(M2.D2 != M1.D2)) || (M2.E2 != M1.E2))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD320

	public static final boolean compareMD384(TMessageDigest384 M1, TMessageDigest384 M2)
	{
		boolean Result;
		if (((M2.A != M1.A) || (M2.B != M1.B) || 
					(M2.C != M1.C) || 
					(M2.D != M1.D) || 
					(M2.E != M1.E)) || (M2.F != M1.F))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD384

	public static final boolean compareMD512(TMessageDigest512 M1, TMessageDigest512 M2)
	{
		boolean Result;
		if (((M2.A1 != M1.A1) || (M2.B1 != M1.B1) || 
					(M2.C1 != M1.C1) || 
					(M2.D1 != M1.D1) || 
					(M2.A2 != M1.A2) || 
					(M2.B2 != M1.B2) || 
					(M2.C2 != M1.C2)) || (M2.D2 != M1.D2))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD512

	public static final boolean compareAnsiStr(AnsistringClass Content, AnsistringClass OID)
	{
		boolean Result;
		if (system.fpc_ansistr_compare_equal(Content,OID) != 0)
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareAnsiStr

	public static final boolean compareContent(byte[] Content, byte[] OID)
	{
		boolean Result;
		// Null and empty arrays count as equal. Lengths are checked first, so compareMem only sees
		// equal-length, non-empty inputs.
		if ((Content != null ? Content.length : 0) != (OID != null ? OID.length : 0))
		{
			Result = false;
		}
		else if ((Content != null ? Content.length : 0) != 0)
		{
			Result = compareMem(Content, OID);
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareContent

	/**
	 * Compares two byte ranges in time that depends only on the length. Every byte pair is XORed
	 * and ORed into Res, with no exit on the first mismatch. Unequal lengths return false at once,
	 * and two zero-length ranges compare equal.
	 */
	static final boolean intCompareHashes(byte[] Hash1, int StartIndex1, int Len1, byte[] Hash2, int StartIndex2, int Len2)
	{
		boolean Result;
		short Res = 0;
		int I = 0;
		Result = false;
		if (Len2 != Len1)
		{
			return Result;
		}
		
		// accumulate differences over all bytes without an early exit
		Res = 0;
		int i = Len1 - 1;
		int Counter = 0;
		if (i >= Counter)
		{
			Counter--;
			do
			{
				Counter++;
				I = Counter;
				// For example 0x0F against 0x0E gives XOR 0x01, which leaves Res nonzero and makes
				// the result false.
				Res = (short) (Res | ((Hash2[(int)(StartIndex2 + I)] & 0xFF ^ Hash1[(int)(StartIndex1 + I)] & 0xFF) & 0xFF));
			} while (i != Counter);
		}
		
		if (Res != 0)
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function intCompareHashes

	public static final boolean compareHashes(byte[] Hash1, byte[] Hash2)
	{
		boolean Result;
		int l1 = 0;
		int l2 = 0;
		Result = false;
		// A null hash counts as length 0, so two null or empty hashes compare equal.
		if (!(Hash1 != null))
		{
			l1 = 0;
		}
		else
		{
			l1 = Hash1.length;
		}
		
		if (!(Hash2 != null))
		{
			l2 = 0;
		}
		else
		{
			l2 = Hash2.length;
		}
		
		Result = intCompareHashes(Hash1, 0, l1, Hash2, 0, l2);
		return Result;

	} //function compareHashes

	public static final boolean compareHashes(byte[] Hash1, int StartIndex1, int Count1, byte[] Hash2, int StartIndex2, int Count2)
	{
		boolean Result;
		Result = intCompareHashes(Hash1, StartIndex1, Count1, Hash2, StartIndex2, Count2);
		return Result;

	} //function compareHashes

	/**
	 * Returns a new reversed copy, so {1,2,3} becomes {3,2,1}. A null input gives an empty array.
	 */
	public static final byte[] changeByteOrder(byte[] Buffer)
	{
		byte[] Result = null;
		int len = 0;
		int I = 0;
		Result = new byte[0];
		if (!(Buffer != null))
		{
			len = 0;
		}
		else
		{
			len = Buffer.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,len);
			Result = outBytes[0];
		}
		int i = len - 1;
		int Counter = 0;
		if (i >= Counter)
		{
			Counter--;
			do
			{
				Counter++;
				I = Counter;
				Result[len - I - 1] = (byte) (Buffer[(int)I] & 0xFF & 0xFF);
			} while (i != Counter);
		}
		
		return Result;

	} //function changeByteOrder

	public static final boolean compareContent(byte[] Content, java.lang.String OID)
	{
		boolean Result;
		Result = compareMem(Content, bytesOfString(OID));
		return Result;

	} //function compareContent

	public static final boolean compareContent(java.lang.String Content, byte[] OID)
	{
		boolean Result;
		Result = compareMem(bytesOfString(Content), OID);
		return Result;

	} //function compareContent

	public static final boolean compareContent(java.lang.String Content, java.lang.String OID)
	{
		boolean Result;
		// The comparison is exact and case-sensitive, character by character.
		if (Content.compareTo(OID) != 0)
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareContent

	public static final byte[] emptyArray()
	{
		byte[] Result = null;
		Result = new byte[0];
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,0);
			Result = outBytes[0];
		}
		return Result;

	} //function emptyArray

	public static final void setArrayListSize(ArrayList Arr, int NewSize)
	{
		// A negative size is ignored. Shrinking removes entries from the end and growing pads with
		// nulls, so a count of 2 grown to 5 gains 3 null entries.
		if (NewSize >= 0)
		{
			if (Arr.getCount() > NewSize)
			{
				for(; Arr.getCount() > NewSize; )
				Arr.remove(Arr.getCount() - 1);
			}
			else
			{
				int i = NewSize - 1;
				int Counter = Arr.getCount();
				if (i >= Counter)
				{
					Counter--;
					do
					{
						Counter++;
						Arr.add((byte[]) null);
					} while (i != Counter);
				}
				
			}
			
		}
		
		return;

	} //procedure setArrayListSize

	public static final byte[] emptyByteArray()
	{
		byte[] Result = null;
		Result = new byte[0];
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,0);
			Result = outBytes[0];
		}
		return Result;

	} //function emptyByteArray

	public static final int[] emptyLongWordArray()
	{
		int[] Result = null;
		Result = new int[0];
		{
			int[][] outInts = new int[1][];
			system.fpc_initialize_array_dynarr(outInts,(int)0);
			outInts[0] = Result;
			setLength(outInts,0,false);
			Result = outInts[0];
		}
		return Result;

	} //function emptyLongWordArray

	/**
	 * Null parts count as empty, and the result is always a new array of the summed length; {1,2}
	 * and {3} give {1,2,3}.
	 */
	public static final byte[] sbConcatArrays(byte[] Buf1, byte[] Buf2)
	{
		byte[] Result = null;
		int Len1 = 0;
		int Len2 = 0;
		Result = new byte[0];
		if (!(Buf1 != null))
		{
			Len1 = 0;
		}
		else
		{
			Len1 = Buf1.length;
		}
		
		if (!(Buf2 != null))
		{
			Len2 = 0;
		}
		else
		{
			Len2 = Buf2.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,Len1 + Len2);
			Result = outBytes[0];
		}
		if (Len1 > 0)
		{
			sbMove(Buf1, 0, Result, 0, Len1);
		}
		
		if (Len2 > 0)
		{
			sbMove(Buf2, 0, Result, Len1, Len2);
		}
		
		return Result;

	} //function sbConcatArrays

	public static final byte[] sbConcatArrays(byte[] Buf1, byte[] Buf2, byte[] Buf3)
	{
		byte[] Result = null;
		int l1 = 0;
		int l2 = 0;
		int l3 = 0;
		Result = new byte[0];
		if (!(Buf1 != null))
		{
			l1 = 0;
		}
		else
		{
			l1 = Buf1.length;
		}
		
		if (!(Buf2 != null))
		{
			l2 = 0;
		}
		else
		{
			l2 = Buf2.length;
		}
		
		if (!(Buf3 != null))
		{
			l3 = 0;
		}
		else
		{
			l3 = Buf3.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,l1 + l2 + l3);
			Result = outBytes[0];
		}
		if (l1 > 0)
		{
			sbMove(Buf1, 0, Result, 0, l1);
		}
		
		if (l2 > 0)
		{
			sbMove(Buf2, 0, Result, l1, l2);
		}
		
		if (l3 > 0)
		{
			sbMove(Buf3, 0, Result, l1 + l2, l3);
		}
		
		return Result;

	} //function sbConcatArrays

	public static final byte[] sbConcatArrays(byte Buf1, byte[] Buf2)
	{
		byte[] Result = null;
		int l = 0;
		Result = new byte[0];
		if (!(Buf2 != null))
		{
			l = 0;
		}
		else
		{
			l = Buf2.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,l + 1);
			Result = outBytes[0];
		}
		// The single byte goes first, followed by Buf2.
		Result[0] = (byte) (Buf1 & 0xFF & 0xFF);
		if (l > 0)
		{
			sbMove(Buf2, 0, Result, 1, l);
		}
		
		return Result;

	} //function sbConcatArrays

	public static final byte[] sbConcatArrays(byte Buf1, byte Buf2, byte[] Buf3)
	{
		byte[] Result = null;
		int l3 = 0;
		Result = new byte[0];
		if (!(Buf3 != null))
		{
			l3 = 0;
		}
		else
		{
			l3 = Buf3.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,2 + l3);
			Result = outBytes[0];
		}
		Result[0] = (byte) (Buf1 & 0xFF & 0xFF);
		Result[1] = (byte) (Buf2 & 0xFF & 0xFF);
		if (l3 > 0)
		{
			sbMove(Buf3, 0, Result, 2, l3);
		}
		
		return Result;

	} //function sbConcatArrays

	public static final byte[] sbConcatArrays(byte[] Buf1, byte Buf2)
	{
		byte[] Result = null;
		int l = 0;
		Result = new byte[0];
		if (!(Buf1 != null))
		{
			l = 0;
		}
		else
		{
			l = Buf1.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,l + 1);
			Result = outBytes[0];
		}
		if (l > 0)
		{
			sbMove(Buf1, 0, Result, 0, l);
		}
		
		// The single byte is written at index l, after all of Buf1.
		Result[l] = (byte) (Buf2 & 0xFF & 0xFF);
		return Result;

	} //function sbConcatArrays

}
