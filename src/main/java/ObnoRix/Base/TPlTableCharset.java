/*
 * Converts between Unicode code points and a byte-oriented character set described by a conversion
 * table, which is loaded from a class resource and cached by resource ID. Decoding walks the
 * table's pages: a byte either maps directly, names a code point on the current page, or is a
 * prefix that selects the next page. Encoding uses a reverse table, ToSingleByte, which
 * generateBackTable builds from the pages. It holds one byte per code point for single-page tables
 * and a page-index/byte pair for multi-page ones, whose multi-byte output is rebuilt by following
 * each page's PriorPageIndex and PriorPageChar links. The resource cache, finalizeCharset and
 * back-table generation share BackGeneratorLock, and fShift is added to each emitted byte and
 * subtracted from each byte read.
 */
package ObnoRix.Base;

import java.util.BitSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TPlTableCharset extends TPlCharset
{
  /**
   * Working table for this instance: constructors fill it from the cache or resource,
   * generateBackTable extends its ToSingleByte and BackItemsCount, and finalizeCharset resets it
   * to the nil table.
   */
  TPlConversionTable fTable = new TPlConversionTable();
 
  static
  {
    fpc_init_typed_consts_helper();
  }
    
  /**
   * Reports whether convertFromUCS would find bytes for Char, without writing anything. The first
   * test compares as unsigned through the x ^ 0x80000000 trick, so a negative Char counts as a
   * very large value. A direct-mapped code point passes only if Char + fShift stays within 0..255.
   * Otherwise the reverse-table entry must be non-zero, because a zero entry or zero pair means no
   * mapping.
   */
  public boolean canConvert(int Char)
  {
    if (((Char ^ 0x80000000) >= (fTable.BackItemsCount ^ 0x80000000)) && ((Char ^ 0x80000000) > (fTable.MaxDirectMapped ^ 0x80000000)))
      return false;
    if (fTable.MaxDirectMapped >= Char)
    {
      Char += fShift;
      if ((Char < 0) || (Char > 0xFF))
        return false;
      return true;
    }
    // Multi-page entries sit at Char*2 (page index) and Char*2+1 (byte); for example, Char 0x100
    // reads indexes 0x200 and 0x201.
    if (fTable.PagesCount >= 2)
    {
      if (((((fTable.ToSingleByte[(Char << 1)] & 0xFF) & 0xFF) > 0)) || (((fTable.ToSingleByte[(Char << 1) + 1] & 0xFF) & 0xFF) > 0))
        return true;
      return false;
    }
    else
    {
      if ((((fTable.ToSingleByte[Char] & 0xFF) & 0xFF) != 0))
        return true;
      return false;
    }
  }

  /**
   * Writes the bytes for code point Char to the conversion buffer and returns how many were
   * written, or -1 when there is no mapping. OutChar is a one-byte scratch cell, and OutBuffer is
   * a 32-byte area filled from its end so a sequence can be built last byte first. Every return
   * path releases both through SBUtils.releaseArray.
   */
  public int convertFromUCS(int Char) throws EObnoRixError
  {
    int Result = 0;
    TPlConversionPage aPage = new TPlConversionPage();
    byte[] OutChar = new byte[0];
    byte[] OutBuffer = new byte[0];
    {
      byte[][] aTmp = new byte[1][];
      system.fpc_initialize_array_dynarr(aTmp, 0);
      aTmp[0] = OutChar;
      SBUtils.setLength(aTmp, 1);
      OutChar = aTmp[0];
    }
    byte[] aTmp = OutChar;
    {
      byte[][] aTmp0 = new byte[1][];
      system.fpc_initialize_array_dynarr(aTmp0, 0);
      aTmp0[0] = OutBuffer;
      SBUtils.setLength(aTmp0, 32);
      OutBuffer = aTmp0[0];
    }
    byte[] aTmp0 = OutBuffer;
    Result = -1;
    // Code point 0 is handled before any lookup because generateBackTable stores direct code point
    // 0 as a zero entry, which the lookups below would read as unmapped.
    if (Char == 0)
    {
      OutChar[0] = (byte)(Char + fShift);
      getBuffer().put(OutChar, 0, 1);
      Result = 1;
      byte[][] aTmp1 = new byte[1][];
      system.fpc_initialize_array_dynarr(aTmp1, 0);
      aTmp1[0] = OutChar;
      SBUtils.releaseArray(aTmp1);
      aTmp = aTmp1[0];
      byte[][] aTmp2 = new byte[1][];
      system.fpc_initialize_array_dynarr(aTmp2, 0);
      aTmp2[0] = OutBuffer;
      SBUtils.releaseArray(aTmp2);
      aTmp0 = aTmp2[0];
      return Result;
    }
    // Compared as unsigned values; a direct code point becomes the single byte Char + fShift,
    // truncated to eight bits.
    if ((Char ^ 0x80000000) <= (fTable.MaxDirectMapped ^ 0x80000000))
    {
      OutChar[0] = (byte)(Char + fShift);
      getBuffer().put(OutChar, 0, 1);
      Result = 1;
      byte[][] aTmp1 = new byte[1][];
      system.fpc_initialize_array_dynarr(aTmp1, 0);
      aTmp1[0] = OutChar;
      SBUtils.releaseArray(aTmp1);
      aTmp = aTmp1[0];
      byte[][] aTmp2 = new byte[1][];
      system.fpc_initialize_array_dynarr(aTmp2, 0);
      aTmp2[0] = OutBuffer;
      SBUtils.releaseArray(aTmp2);
      aTmp0 = aTmp2[0];
      return Result;
    }
    // Code points at or beyond BackItemsCount lie outside the reverse table and return -1; a
    // negative Char compares as very large here.
    if ((fTable.BackItemsCount ^ 0x80000000) <= (Char ^ 0x80000000))
    {
      byte[][] aTmp1 = new byte[1][];
      system.fpc_initialize_array_dynarr(aTmp1, 0);
      aTmp1[0] = OutChar;
      SBUtils.releaseArray(aTmp1);
      aTmp = aTmp1[0];
      byte[][] aTmp2 = new byte[1][];
      system.fpc_initialize_array_dynarr(aTmp2, 0);
      aTmp2[0] = OutBuffer;
      SBUtils.releaseArray(aTmp2);
      aTmp0 = aTmp2[0];
      return Result;
    }
    // The pair gives the last byte and the page it belongs to. The loop emits that byte plus
    // fShift, then moves to the page's PriorPageChar and PriorPageIndex, stopping when both are
    // zero. Example with fShift 0: pair (3, 0x41), page 3 linked to (0, 0x82) and page 0 linked to
    // (0, 0) write 0x41 at index 31 and 0x82 at index 30, giving Result 2.
    if (fTable.PagesCount >= 2)
    {
      int PageIndex = ((fTable.ToSingleByte[(Char << 1)] & 0xFF) & 0xFF);
      OutChar[0] = (byte)((fTable.ToSingleByte[(Char << 1) + 1] & 0xFF) & 0xFF);
      Result = 0;
      while ((PageIndex > 0) || (((OutChar[0] & 0xFF) & 0xFF) > 0))
      {
        ++Result;
        OutBuffer[32 - Result] = (byte)((((OutChar[0] & 0xFF) & 0xFF) + fShift) & 0xFF);
        fTable.Pages[PageIndex].fpcDeepCopy(aPage);
        OutChar[0] = (byte)((aPage.PriorPageChar & 0xFF) & 0xFF);
        PageIndex = ((aPage.PriorPageIndex & 0xFF) & 0xFF);
      }
      // A zero pair means the code point has no mapping, so -1 is returned and nothing is written.
      if (Result <= 0)
      {
        Result = -1;
        byte[][] aTmp1 = new byte[1][];
        system.fpc_initialize_array_dynarr(aTmp1, 0);
        aTmp1[0] = OutChar;
        SBUtils.releaseArray(aTmp1);
        aTmp = aTmp1[0];
        byte[][] aTmp2 = new byte[1][];
        system.fpc_initialize_array_dynarr(aTmp2, 0);
        aTmp2[0] = OutBuffer;
        SBUtils.releaseArray(aTmp2);
        aTmp0 = aTmp2[0];
        return Result;
      }
      // The Result bytes at the tail of OutBuffer are already in first-to-last order because they
      // were written backwards.
      getBuffer().put(OutBuffer, 32 - Result, Result);
    }
    else
    {
      // Single-page tables keep one byte per code point. A zero byte means unmapped and leaves
      // Result at -1; otherwise the byte plus fShift is written and Result becomes 1.
      OutChar[0] = (byte)((fTable.ToSingleByte[Char] & 0xFF) & 0xFF);
      if (((OutChar[0] & 0xFF) & 0xFF) != 0)
      {
        Result = 1;
        OutChar[0] = (byte)(((fShift & 0xFF) + ((OutChar[0] & 0xFF) & 0xFF)) & 0xFF);
        getBuffer().put(OutChar, 0, 1);
      }
    }
    byte[][] aTmp1 = new byte[1][];
    system.fpc_initialize_array_dynarr(aTmp1, 0);
    aTmp1[0] = OutChar;
    SBUtils.releaseArray(aTmp1);
    aTmp = aTmp1[0];
    byte[][] aTmp2 = new byte[1][];
    system.fpc_initialize_array_dynarr(aTmp2, 0);
    aTmp2[0] = OutBuffer;
    SBUtils.releaseArray(aTmp2);
    aTmp0 = aTmp2[0];
    return Result;
  }

  /**
   * Decodes one character by pulling bytes from Stream through the conversion buffer. It stores
   * the code point in Char[0] and returns the number of bytes consumed. Char[0] starts as 0xFFFD,
   * the Unicode replacement character, and every decode failure leaves it there. Page starts at 0
   * and changes only when a prefix byte selects another page.
   */
  public int convertToUCS(TElStream Stream, int[] Char)
  {
    int Result = 0;
    TPlConversionPage aPage = new TPlConversionPage();
    Char[0] = 0;
    Char[0] = 0xFFFD;
    int Page = 0;
    boolean Exists = false;
    Result = 0;
    while (true)
    {
      {
        IPlConvBuffer buffer01 = getBuffer();
        boolean[] aTmp = new boolean[1];
        aTmp[0] = Exists;
        int InChar = (buffer01.getByte(Stream, aTmp) & 0xFF);
        Exists = aTmp[0];
        if (!Exists)
          break;
        ++Result;
        // A byte below fShift cannot belong to this charset, so decoding stops with Char[0] still
        // 0xFFFD.
        if (fShift > InChar)
          break;
        InChar -= fShift;
        // Direct mapping applies only while Page is 0, which is the case for the first byte of a
        // sequence.
        if ((Page == 0) && (fTable.MaxDirectMapped >= InChar))
        {
          Char[0] = InChar;
          break;
        }
        if (fTable.PagesCount <= Page)
          break;
        fTable.Pages[Page].fpcDeepCopy(aPage);
        if ((InChar < ((aPage.CharsLoIndex & 0xFF) & 0xFF)) || (InChar > ((aPage.CharsHiIndex & 0xFF) & 0xFF)))
          break;
        // Prefix bits are indexed by the shifted byte itself, while Chars is indexed relative to
        // CharsLoIndex, and for a prefix byte the Chars entry is the next page number. Example: on
        // a page with CharsLoIndex 0x81 and prefix bit 0x82 set, byte 0x82 takes Chars[1] as the
        // next page.
        if ((aPage.Prefixes != SBChSConvBase.cNilPrefixes) && ((aPage.Prefixes.get(InChar))))
          Page = ((aPage.Chars[InChar - ((aPage.CharsLoIndex & 0xFF) & 0xFF)] & 0xFFFF) & 0xFFFF);
        else
        {
          // For a final byte, Chars supplies the low 16 bits of the code point and HiBytes, when
          // present, supplies bits 16 to 23; Chars 0x0041 with HiBytes 0x01 gives 0x10041.
          InChar -= ((aPage.CharsLoIndex & 0xFF) & 0xFF);
          Char[0] = ((aPage.Chars[InChar] & 0xFFFF) & 0xFFFF);
          if (aPage.HiBytes != SBChSConvBase.cNilHiBytes)
            Char[0] |= ((((aPage.HiBytes[InChar] & 0xFF) & 0xFF) << 16));
          break;
        }
      }
    }
    // On failure, every byte consumed so far is handed back to the buffer through returnBytes and
    // 0 is returned.
    if (Char[0] == 0xFFFD)
    {
      getBuffer().returnBytes(Result);
      Result = 0;
    }
    // Running out of input reports 0 with the replacement character, even partway through a prefix
    // chain.
    if (!Exists)
    {
      Char[0] = 0xFFFD;
      Result = 0;
    }
    return Result;
  }

  /**
   * Array counterpart of convertToUCS: decodes one character from Buffer starting at Offset,
   * reading at most Count bytes, and returns the bytes consumed or 0 on failure. Offset is a local
   * copy, so the caller advances its own position by the returned count. A Count of 0, or a prefix
   * chain cut off at Count, leaves Char[0] at 0xFFFD and returns 0.
   */
  public int convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char)
  {
    int Result = 0;
    TPlConversionPage aPage = new TPlConversionPage();
    Char[0] = 0;
    Char[0] = 0xFFFD;
    Result = 0;
    int Page = 0;
    while (Count > Result)
    {
      int InChar = (Buffer[Offset] & 0xFF);
      ++Result;
      ++Offset;
      if (fShift > InChar)
        break;
      InChar -= fShift;
      if ((Page == 0) && (fTable.MaxDirectMapped >= InChar))
      {
        Char[0] = InChar;
        break;
      }
      if (fTable.PagesCount <= Page)
        break;
      fTable.Pages[Page].fpcDeepCopy(aPage);
      if ((InChar < ((aPage.CharsLoIndex & 0xFF) & 0xFF)) || (InChar > ((aPage.CharsHiIndex & 0xFF) & 0xFF)))
        break;
      if ((aPage.Prefixes != SBChSConvBase.cNilPrefixes) && ((aPage.Prefixes.get(InChar))))
        Page = ((aPage.Chars[InChar - ((aPage.CharsLoIndex & 0xFF) & 0xFF)] & 0xFFFF) & 0xFFFF);
      else
      {
        InChar -= ((aPage.CharsLoIndex & 0xFF) & 0xFF);
        Char[0] = ((aPage.Chars[InChar] & 0xFFFF) & 0xFFFF);
        if (aPage.HiBytes != SBChSConvBase.cNilHiBytes)
          Char[0] |= ((((aPage.HiBytes[InChar] & 0xFF) & 0xFF) << 16));
        break;
      }
    }
    if (Char[0] == 0xFFFD)
      Result = 0;
    return Result;
  }

  /**
   * Loads this class's table into fTable; it is the nil table when serialization data is not
   * allowed. If the loaded table has pages but no reverse entries, the reverse table is built at
   * once.
   */
  public TPlTableCharset()
  {
    TPlConversionTable aTmp = new TPlConversionTable();
    getConversionTable().fpcDeepCopy(aTmp);
    aTmp.fpcDeepCopy(fTable);
    if ((!isEqualConversionTables(fTable, SBChSConvBase.cNilConvTable)))
    {
      if (fTable.BackItemsCount == 0)
      {
        if ((fTable.Pages != null ? fTable.Pages.length : 0) != 0)
          generateBackTable();
      }
    }
  }

  /**
   * Same as the default constructor, but Shift is stored in fShift only when a non-nil table was
   * loaded; with the nil table, fShift keeps its inherited value.
   */
  public TPlTableCharset(int Shift)
  {
    TPlConversionTable aTmp = new TPlConversionTable();
    getConversionTable().fpcDeepCopy(aTmp);
    aTmp.fpcDeepCopy(fTable);
    if ((!isEqualConversionTables(fTable, SBChSConvBase.cNilConvTable)))
    {
      if (fTable.BackItemsCount == 0)
      {
        if ((fTable.Pages != null ? fTable.Pages.length : 0) != 0)
          generateBackTable();
      }
      fShift = Shift;
    }
  }

  /**
   * With NoInit true, only the superclass is initialised. Otherwise fTable comes from the cache
   * alone, so it is the nil table unless an earlier load cached this resource ID, and no reverse
   * table is generated here.
   */
  public TPlTableCharset(boolean NoInit)
  {
    super(NoInit);
    if (NoInit)
      return;
    TPlConversionTable aTmp = new TPlConversionTable();
    getConversionTableFromCache().fpcDeepCopy(aTmp);
    aTmp.fpcDeepCopy(fTable);
  }

  /**
   * Compares private copies field by field: the counts by value and the Pages and ToSingleByte
   * arrays by reference. Callers use it to detect the nil table before doing any conversion work.
   */
  protected static boolean isEqualConversionTables(TPlConversionTable Tab1, TPlConversionTable Tab2)
  {
    boolean Result = false;
    TPlConversionTable aTmp = new TPlConversionTable();
    Tab1.fpcDeepCopy(aTmp);
    Tab1 = aTmp;
    TPlConversionTable aTmp0 = new TPlConversionTable();
    Tab2.fpcDeepCopy(aTmp0);
    Tab2 = aTmp0;
    if ((Tab2.MaxDirectMapped != Tab1.MaxDirectMapped) || (Tab2.PagesCount != Tab1.PagesCount) || (Tab2.Pages != Tab1.Pages) || (Tab2.BackItemsCount != Tab1.BackItemsCount) || ((Tab2.ToSingleByte != Tab1.ToSingleByte)))
    {
      Result = false;
      return Result;
    }
    Result = true;
    return Result;
  }

  /**
   * Under BackGeneratorLock, drops the cached table for this resource ID and resets fTable to the
   * nil table. After that, generateBackTable returns at once for this instance and the next
   * resource load parses the file again.
   */
  public void finalizeCharset()
  {
    String sResID = "";
    SBChSConvBase.BackGeneratorLock.enter();
    try
    {
      sResID = getResID();
      SBChSConvBase.ConversionTablesHashTable.remove(sResID);
      SBChSConvBase.cNilConvTable.fpcDeepCopy(fTable);
    }
    finally
    {
      SBChSConvBase.BackGeneratorLock.leave();
    }
  }

  /**
   * Fills fTable.ToSingleByte and BackItemsCount, the reverse map that canConvert and
   * convertFromUCS read. The empty-table test runs again after BackGeneratorLock is taken, so a
   * thread that waited on the lock does not rebuild a table another thread already filled. Entries
   * are gathered in a 1114112-byte scratch array, and MaxCharUCS tracks the highest code point
   * written so that only the used part is copied out.
   */
  protected final void generateBackTable()
  {
    TPlConversionPage aPage = new TPlConversionPage();
    int MaxCharUCS = 0;
    int CharUCS = 0;
    int InChar = 0;
    int Page = 0;
    byte[] addFromUCS = new byte[0];
    byte[] aTmp = new byte[0];
    int j = 0;
    if (isEqualConversionTables(fTable, SBChSConvBase.cNilConvTable))
      return;
    if (fTable.BackItemsCount == 0)
    {
      if ((fTable.Pages != null ? fTable.Pages.length : 0) != 0)
      {
        SBChSConvBase.BackGeneratorLock.enter();
        try
        {
          if (fTable.BackItemsCount == 0)
          {
            if ((fTable.Pages != null ? fTable.Pages.length : 0) != 0)
            {
              if (fTable.PagesCount >= 2)
              {
                // two bytes per code point: page index, then byte within that page
                byte[][] aTmp0 = new byte[1][];
                system.fpc_initialize_array_dynarr(aTmp0, 0);
                aTmp0[0] = aTmp;
                // At two bytes per entry, the 1114112-byte scratch array holds code points 0
                // through 557055, so every mapped code point must fall in that range.
                SBUtils.setLength(aTmp0, 1114112);
                aTmp = aTmp0[0];
                j = 0;
                // Direct-mapped code points map to themselves on page 0, so code point 0 ends up
                // as the pair (0, 0), the same as an empty slot.
                if (fTable.MaxDirectMapped >= j)
                {
                  --j;
                  do
                  {
                    ++j;
                    aTmp[j << 1] = 0;
                    aTmp[(j << 1) + 1] = (byte)(j & 0xFF);
                  } while (fTable.MaxDirectMapped > j);
                }
                // MaxCharUCS starts at MaxDirectMapped so the whole direct range is kept in the
                // trimmed table.
                MaxCharUCS = (fTable.MaxDirectMapped);
                j = 0;
                if ((fTable.PagesCount - 1) >= j)
                {
                  --j;
                  do
                  {
                    ++j;
                    int HiIdx = ((fTable.Pages[j].CharsHiIndex & 0xFF) & 0xFF);
                    int LoIdx = ((fTable.Pages[j].CharsLoIndex & 0xFF) & 0xFF);
                    if (HiIdx >= LoIdx)
                    {
                      --LoIdx;
                      do
                      {
                        ++LoIdx;
                        // Prefix bytes lead to another page rather than to a character, so they
                        // produce no reverse entry.
                        if ((fTable.Pages[j].Prefixes == SBChSConvBase.cNilPrefixes) || (!(fTable.Pages[j].Prefixes.get(LoIdx))))
                        {
                          fTable.Pages[j].fpcDeepCopy(aPage);
                          int FlatIdx = (((aPage.Chars[LoIdx - ((aPage.CharsLoIndex & 0xFF) & 0xFF)] & 0xFFFF) & 0xFFFF));
                          if ((aPage.HiBytes != null ? aPage.HiBytes.length : 0) != 0)
                            FlatIdx |= (((((aPage.HiBytes[LoIdx - ((aPage.CharsLoIndex & 0xFF) & 0xFF)] & 0xFF) & 0xFF)) << 16));
                          // The first page/byte pair found for a code point wins, and
                          // direct-mapped code points are never overwritten. Entries of 0xFFFD are
                          // ignored, matching the decoder's treatment of 0xFFFD as failure.
                          if (((((aTmp[(FlatIdx << 1)] & 0xFF) & 0xFF) == 0)) && ((((aTmp[(FlatIdx << 1) + 1] & 0xFF) & 0xFF) == 0)) && (FlatIdx > fTable.MaxDirectMapped) && (FlatIdx != 0xFFFD))
                          {
                            if (FlatIdx > MaxCharUCS)
                              MaxCharUCS = (FlatIdx);
                            aTmp[(FlatIdx << 1)] = (byte)((j & 0xFF));
                            aTmp[(FlatIdx << 1) + 1] = (byte)(LoIdx & 0xFF);
                          }
                        }
                      } while (HiIdx > LoIdx);
                    }
                  } while ((fTable.PagesCount - 1) > j);
                }
                // Each extra encode-only record holds a big-endian 16-bit code point in its first
                // two bytes and a third byte that is stepped over. The bytes after it are read
                // through the pages as in decoding, and one more byte after the final byte is
                // skipped. An out-of-range byte marks the record as 0xFFFD so it is dropped, and
                // records overwrite existing entries without the empty-slot check used above.
                addFromUCS = getAdditionalFromUCS();
                if (((addFromUCS != null ? addFromUCS.length : 0)) > 0)
                {
                  InChar = 0;
                  j = 0;
                  while ((int)(((addFromUCS != null ? addFromUCS.length : 0)) - 2) > j)
                  {
                    CharUCS = ((((addFromUCS[j + 1] & 0xFF) & 0xFF) + (((addFromUCS[j] & 0xFF) & 0xFF) << 8)) & 0xFFFFFF);
                    j += 3;
                    Page = 0;
                    while (((addFromUCS != null ? addFromUCS.length : 0)) - 1 > j)
                    {
                      InChar = ((addFromUCS[j] & 0xFF) & 0xFF);
                      ++j;
                      fTable.Pages[Page].fpcDeepCopy(aPage);
                      if ((InChar < ((aPage.CharsLoIndex & 0xFF) & 0xFF)) || (InChar > ((aPage.CharsHiIndex & 0xFF) & 0xFF)))
                      {
                        CharUCS = 0xFFFD;
                        continue;
                      }
                      if ((aPage.Prefixes == SBChSConvBase.cNilPrefixes) || !(aPage.Prefixes.get(InChar)))
                        break;
                      Page = ((aPage.Chars[InChar - ((aPage.CharsLoIndex & 0xFF) & 0xFF)] & 0xFFFF) & 0xFFFF);
                    }
                    ++j;
                    if (CharUCS == 0xFFFD)
                      continue;
                    if (CharUCS > MaxCharUCS)
                      MaxCharUCS = (CharUCS);
                    aTmp[(CharUCS << 1)] = (byte)((Page & 0xFF));
                    aTmp[(CharUCS << 1) + 1] = (byte)(InChar & 0xFF);
                  }
                }
                // BackItemsCount is one past the highest code point, and ToSingleByte gets four
                // times that many bytes copied from the scratch array. For example, a highest code
                // point of 0x20AC gives BackItemsCount 8365 and 33460 bytes.
                ++MaxCharUCS;
                fTable.BackItemsCount = MaxCharUCS;
                MaxCharUCS = MaxCharUCS << 1 << 1;
                byte[][] aTmp1 = new byte[1][];
                system.fpc_initialize_array_dynarr(aTmp1, 0);
                aTmp1[0] = fTable.ToSingleByte;
                SBUtils.setLength(aTmp1, MaxCharUCS);
                fTable.ToSingleByte = aTmp1[0];
                SBUtils.sbMove(aTmp, 0, fTable.ToSingleByte, 0, MaxCharUCS);
              }
              else
              {
                // Single-page layout stores one byte per code point, so the scratch array covers
                // code points 0 through 1114111.
                byte[][] aTmp0 = new byte[1][];
                system.fpc_initialize_array_dynarr(aTmp0, 0);
                aTmp0[0] = aTmp;
                SBUtils.setLength(aTmp0, 1114112);
                aTmp = aTmp0[0];
                j = 0;
                if (fTable.MaxDirectMapped >= j)
                {
                  --j;
                  do
                  {
                    ++j;
                    // Each direct code point maps to its own value as a byte, which again leaves
                    // code point 0 stored as zero.
                    aTmp[j] = (byte)((j & 0xFF));
                  } while (fTable.MaxDirectMapped > j);
                }
                MaxCharUCS = (fTable.MaxDirectMapped);
                // Only page 0 is consulted. Every byte in its range that does not map to 0xFFFD is
                // recorded, and a later byte replaces an earlier one for the same code point.
                if (fTable.PagesCount > 0)
                {
                  fTable.Pages[0].fpcDeepCopy(aPage);
                  int HiIdx = ((aPage.CharsHiIndex & 0xFF) & 0xFF);
                  j = ((aPage.CharsLoIndex & 0xFF) & 0xFF);
                  if (HiIdx >= j)
                  {
                    --j;
                    do
                    {
                      ++j;
                      int FlatIdx = (((aPage.Chars[j - ((aPage.CharsLoIndex & 0xFF) & 0xFF)] & 0xFFFF) & 0xFFFF));
                      if ((aPage.HiBytes != null ? aPage.HiBytes.length : 0) != 0)
                        FlatIdx |= (((((aPage.HiBytes[j - ((aPage.CharsLoIndex & 0xFF) & 0xFF)] & 0xFF) & 0xFF)) << 16));
                      if (FlatIdx == 0xFFFD)
                        continue;
                      if (FlatIdx > MaxCharUCS)
                        MaxCharUCS = (FlatIdx);
                      aTmp[FlatIdx] = (byte)((j & 0xFF));
                    } while (HiIdx > j);
                  }
                }
                // Extra records here are fixed at three bytes: a big-endian code point in two
                // bytes, then the byte to emit, filling only empty slots above the direct range.
                // For example, the record 0x20 0xAC 0x80 maps code point 0x20AC to byte 0x80.
                addFromUCS = getAdditionalFromUCS();
                if (((addFromUCS != null ? addFromUCS.length : 0)) > 0)
                {
                  j = 0;
                  while ((int)(((addFromUCS != null ? addFromUCS.length : 0)) - 2) > j)
                  {
                    CharUCS = ((addFromUCS[j + 1] & 0xFF) & 0xFF);
                    CharUCS = ((((addFromUCS[j] & 0xFF) & 0xFF)) << 8) + CharUCS;
                    j += 2;
                    InChar = ((addFromUCS[j] & 0xFF) & 0xFF);
                    ++j;
                    if ((((aTmp[CharUCS] & 0xFF) & 0xFF) == 0) && (CharUCS > fTable.MaxDirectMapped))
                    {
                      if (CharUCS > MaxCharUCS)
                        MaxCharUCS = (CharUCS);
                      aTmp[CharUCS] = (byte)((InChar & 0xFF));
                    }
                  }
                }
                // Here ToSingleByte holds exactly one byte per entry and is BackItemsCount bytes
                // long.
                ++MaxCharUCS;
                fTable.BackItemsCount = MaxCharUCS;
                byte[][] aTmp1 = new byte[1][];
                system.fpc_initialize_array_dynarr(aTmp1, 0);
                aTmp1[0] = fTable.ToSingleByte;
                SBUtils.setLength(aTmp1, MaxCharUCS);
                fTable.ToSingleByte = aTmp1[0];
                SBUtils.sbMove(aTmp, 0, fTable.ToSingleByte, 0, MaxCharUCS);
              }
            }
          }
        }
        finally
        {
          SBChSConvBase.BackGeneratorLock.leave();
        }
      }
    }
  }

  /**
   * Supplies the extra encode-only records that generateBackTable merges into the reverse table.
   * This implementation returns an empty array, so no extra mappings are added.
   */
  protected byte[] getAdditionalFromUCS()
  {
    byte[] Result = new byte[0];
    byte[][] aTmp = new byte[1][];
    system.fpc_initialize_array_dynarr(aTmp, 0);
    aTmp[0] = Result;
    SBUtils.setLength(aTmp, 0);
    return aTmp[0];
  }

  /**
   * Chooses the nil table when allowSerializationData rejects this class; otherwise it loads, or
   * reuses from the cache, the resource table for getResID().
   */
  protected TPlConversionTable getConversionTable()
  {
    TPlConversionTable Result = new TPlConversionTable();
    if (!allowSerializationData(((Class)(Object)getClass())))
      SBChSConvBase.cNilConvTable.fpcDeepCopy(Result);
    else
      getConversionTableFromResource().fpcDeepCopy(Result);
    return Result;
  }

  /**
   * Parses the binary table format from the start of Stream, where a leading zero byte means the
   * nil table. Otherwise a 12-byte header gives MaxDirectMapped and PagesCount as integers at
   * offsets 0 and 4. Each page then stores a 4-byte Chars count with that many 16-bit entries, a
   * 4-byte HiBytes count with its bytes, a prefix flag byte optionally followed by a 32-byte
   * bitmap, and four single-byte fields. BackItemsCount stays 0, which lets the constructors
   * generate the reverse table.
   */
  protected static TPlConversionTable makeConversionTableFromStream(TElStream Stream) throws Exception
  {
    TPlConversionTable result = new TPlConversionTable();
    byte[] B1 = new byte[0];
    int i = 0;
    int j = 0;
    short k = (short)0;
    Stream.setPosition(0L);
    if (((Stream.readByte() & 0xFF)) == 0)
    {
      SBChSConvBase.cNilConvTable.fpcDeepCopy(result);
      return result;
    }
    short Index = (short)4;
    byte[][] aTmp0 = new byte[1][];
    system.fpc_initialize_array_dynarr(aTmp0, 0);
    aTmp0[0] = B1;
    SBUtils.setLength(aTmp0, Index);
    B1 = aTmp0[0];
    // The length of B1 sets how many bytes the header read takes, so it is grown to 12 first.
    Index = (short)12;
    byte[][] aTmp1 = new byte[1][];
    system.fpc_initialize_array_dynarr(aTmp1, 0);
    aTmp1[0] = B1;
    SBUtils.setLength(aTmp1, Index);
    B1 = aTmp1[0];
    Stream.read(B1, 0, (B1 != null ? B1.length : 0));
    j = 0;
    int acs = 0;
    result.MaxDirectMapped = TPlCharset.integerFromBytes(B1, j);
    result.PagesCount = TPlCharset.integerFromBytes(B1, (4 & 0xFF));
    result.BackItemsCount = 0;
    result.ToSingleByte = new byte[0];
    // A page count of zero or less skips every page record.
    if (result.PagesCount > 0)
    {
      TPlConversionPage[] aTmp4 = result.Pages;
      TPlConversionPage[] aTmp5 = new TPlConversionPage[result.PagesCount];
      system.fpc_initialize_array_record(aTmp5, 0, new TPlConversionPage());
      result.Pages = (TPlConversionPage[])system.fpc_setlength_dynarr_jrecord(aTmp4, aTmp5, false);
      i = 0;
      if ((result.PagesCount - 1) >= i)
      {
        --i;
        do
        {
          ++i;
          // B1 holds at least four bytes here, whatever size the previous record left it.
          Stream.read(B1, 0, 4);
          j = TPlCharset.integerFromBytes(B1, 0);
          if (j > 0)
          {
            result.Pages[i].Chars = new short[0];
            short[][] aTmp7 = new short[1][];
            system.fpc_initialize_array_dynarr(aTmp7, 0);
            aTmp7[0] = result.Pages[i].Chars;
            SBUtils.setLength(aTmp7, j);
            result.Pages[i].Chars = aTmp7[0];
            byte[][] aTmp8 = new byte[1][];
            system.fpc_initialize_array_dynarr(aTmp8, 0);
            aTmp8[0] = B1;
            // B1 is grown to hold j entries of two bytes each.
            SBUtils.setLength(aTmp8, j << 1);
            B1 = aTmp8[0];
            Stream.read(B1, 0, (B1 != null ? B1.length : 0));
            acs = 0;
            if ((j - 1) >= acs)
            {
              --acs;
              do
              {
                ++acs;
                // little-endian 16-bit values
                k = (short)(((((B1[(acs << 1) + 1] & 0xFF) & 0xFF) << 8) | ((B1[(acs << 1)] & 0xFF) & 0xFF)) & 0xFFFF);
                result.Pages[i].Chars[acs] = k;
              } while ((j - 1) > acs);
            }
          }
          Index = (short)4;
          byte[][] aTmp8 = new byte[1][];
          system.fpc_initialize_array_dynarr(aTmp8, 0);
          aTmp8[0] = B1;
          SBUtils.setLength(aTmp8, Index);
          B1 = aTmp8[0];
          Stream.read(B1, 0, 4);
          j = TPlCharset.integerFromBytes(B1, 0);
          // A count of zero or less marks the page as having no high bytes, which the decoders
          // check against cNilHiBytes.
          if (j <= 0)
            result.Pages[i].HiBytes = SBChSConvBase.cNilHiBytes;
          if (j > 0)
          {
            byte[][] aTmp6 = new byte[1][];
            system.fpc_initialize_array_dynarr(aTmp6, 0);
            aTmp6[0] = result.Pages[i].HiBytes;
            SBUtils.setLength(aTmp6, j);
            result.Pages[i].HiBytes = aTmp6[0];
            Stream.read(result.Pages[i].HiBytes, 0, j);
          }
          // A non-zero flag means a 32-byte bitmap follows, giving one prefix bit for each of the
          // 256 byte values.
          if (((Stream.readByte() & 0xFF)) != 0)
          {
            Index = (short)32;
            byte[][] aTmp6 = new byte[1][];
            system.fpc_initialize_array_dynarr(aTmp6, 0);
            aTmp6[0] = B1;
            SBUtils.setLength(aTmp6, Index);
            B1 = aTmp6[0];
            Stream.read(B1, 0, Index);
            BitSet aTmp7 = SBChSConvBase.prefixesOfBytes(B1);
            result.Pages[i].Prefixes = aTmp7;
          }
          else
            result.Pages[i].Prefixes = SBChSConvBase.cNilPrefixes;
          // The four bytes are CharsLoIndex, CharsHiIndex, PriorPageIndex and PriorPageChar, in
          // that order.
          Stream.read(B1, 0, 4);
          result.Pages[i].CharsLoIndex = ((byte)((B1[0] & 0xFF) & 0xFF));
          result.Pages[i].CharsHiIndex = ((byte)((B1[1] & 0xFF) & 0xFF));
          result.Pages[i].PriorPageIndex = ((byte)((B1[2] & 0xFF) & 0xFF));
          result.Pages[i].PriorPageChar = ((byte)((B1[3] & 0xFF) & 0xFF));
        } while ((result.PagesCount - 1) > i);
      }
      if ((result.BackItemsCount ^ 0x80000000) > Integer.MIN_VALUE)
      {
        Stream.read(B1, 0, 4);
        j = TPlCharset.integerFromBytes(B1, 0);
        if (j > 0)
        {
          byte[][] aTmp6 = new byte[1][];
          system.fpc_initialize_array_dynarr(aTmp6, 0);
          aTmp6[0] = result.ToSingleByte;
          SBUtils.setLength(aTmp6, j);
          result.ToSingleByte = aTmp6[0];
          Stream.read(result.ToSingleByte, 0, j);
        }
      }
    }
    return result;
  }

  /**
   * Looks the resource ID up in the shared cache without locking or loading anything. A missing
   * cache or entry yields the nil table; otherwise the cached value is deep-copied into the
   * result.
   */
  protected final TPlConversionTable getConversionTableFromCache()
  {
    TPlConversionTable Result = new TPlConversionTable();
    int idx = 0;
    String sResID = "";
    TPlConversionTableRef AEntry = null;
    if (SBChSConvBase.ConversionTablesHashTable != null)
    {
      sResID = getResID();
      idx = SBChSConvBase.ConversionTablesHashTable.indexOf(sResID);
      if (idx < 0)
        SBChSConvBase.cNilConvTable.fpcDeepCopy(Result);
      else
      {
        AEntry = ((TPlConversionTableRef)SBChSConvBase.ConversionTablesHashTable.getObject(idx));
        AEntry.Value.fpcDeepCopy(Result);
      }
    }
    else
      SBChSConvBase.cNilConvTable.fpcDeepCopy(Result);
    return Result;
  }

  /**
   * Returns the cached table for getResID() and loads it from the class resource Charsets/<id>.bin
   * on a miss. The cache is checked without the lock and again under BackGeneratorLock, so
   * concurrent first uses parse the resource only once. Any Throwable, including the exceptions
   * raised for an undefined charset, passes through rethrow because this method declares none.
   */
  protected final TPlConversionTable getConversionTableFromResource()
  {
    try
    {
      TPlConversionTable Result = new TPlConversionTable();
      int idx = 0;
      String sResID = "";
      TPlConversionTableRef AEntry = null;
      TPlCharset.getConversionTablesHashTable();
      sResID = getResID();
      idx = SBChSConvBase.ConversionTablesHashTable.indexOf(sResID);
      if (idx < 0)
        AEntry = null;
      else
        AEntry = ((TPlConversionTableRef)SBChSConvBase.ConversionTablesHashTable.getObject(idx));
      if (AEntry != null)
      {
        AEntry.Value.fpcDeepCopy(Result);
        return Result;
      }
      SBChSConvBase.BackGeneratorLock.enter();
      try
      {
        idx = SBChSConvBase.ConversionTablesHashTable.indexOf(sResID);
        if (idx < 0)
          AEntry = null;
        else
          AEntry = ((TPlConversionTableRef)SBChSConvBase.ConversionTablesHashTable.getObject(idx));
        if (AEntry != null)
        {
          AEntry.Value.fpcDeepCopy(Result);
          return Result;
        }
        TElMemoryStream memStream = null;
        try
        {
          // getResourceAsStream resolves this relative name against the package of the runtime
          // class, so a subclass looks in its own package's Charsets folder.
          memStream = new TElMemoryStream(getClass().getResourceAsStream("Charsets/" + sResID + ".bin"));
        }
        catch (Exception e)
        {
          throw new Exception("Charset ID: \""+sResID+"\" not defined in resource",e);
        }
        if (memStream == null)
          throw new Exception("Charset ID: \""+sResID+"\" not defined in resource");
        else
        {
          memStream.setPosition(0L);
          // An empty resource yields the nil table and is not cached, so later calls read the
          // resource again.
          if (memStream.getLength() == 0L)
          {
            SBChSConvBase.cNilConvTable.fpcDeepCopy(Result);
            return Result;
          }
        }
        // The parsed table is returned and also kept in the cache under the resource ID inside a
        // TPlConversionTableRef.
        makeConversionTableFromStream(memStream).fpcDeepCopy(Result);
        TPlConversionTableRef Ref = new TPlConversionTableRef();
        Result.fpcDeepCopy(Ref.Value);
        SBChSConvBase.ConversionTablesHashTable.addObject(sResID, Ref);
      }
      finally
      {
        SBChSConvBase.BackGeneratorLock.leave();
      }
      return Result;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Returns true for any class.
   */
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> aClass)
  {
    return true;
  }

  /**
   * Delegates to the TPlCharset version; getConversionTable uses the answer to choose between the
   * resource table and the nil table.
   */
  protected static boolean allowSerializationData(Class<?> aClass)
  {
    return TPlCharset.allowSerializationData(aClass);
  }

  /**
   * Builds an instance through the class passed as virtualself. A procedure variable is bound to
   * its create__fpcvirtualclassmethod__ that takes a Class argument and is then invoked, so a
   * class supplying that method decides what is built.
   */
  public static TPlTableCharset create(Class<?> virtualself)
  {
    CreateNoArgProcVar pv = new CreateNoArgProcVar();
    ((CreateNoArgProcVar)new CreateNoArgProcVar(virtualself,"create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv); 
    return pv.invoke();
  }

  /**
   * Same as the no-argument create, passing Shift to the creator that takes an int.
   */
  public static TPlTableCharset create(Class<?> virtualself, int Shift)
  {
    CreateShiftProcVar pv = new CreateShiftProcVar();
    ((CreateShiftProcVar)new CreateShiftProcVar(virtualself,"create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class})).fpcDeepCopy(pv); 
    return pv.invoke(Shift);
  }

  /**
   * Same as the no-argument create, passing NoInit to the creator that takes a boolean.
   */
  public static TPlTableCharset create(Class<?> virtualself, boolean NoInit)
  {
    CreateNoInitProcVar pv = new CreateNoInitProcVar();
    ((CreateNoInitProcVar)new CreateNoInitProcVar(virtualself,"create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class})).fpcDeepCopy(pv); 
    return pv.invoke(NoInit);
  }

  /**
   * Ignores virtualself and always builds a TPlTableCharset with the default constructor.
   */
  public static TPlTableCharset create__fpcvirtualclassmethod__(Class<?> virtualself)
  {
    return new TPlTableCharset();
  }

  public static TPlTableCharset create__fpcvirtualclassmethod__(Class<?> virtualself, int Shift)
  {
    return new TPlTableCharset(Shift);
  }

  public static TPlTableCharset create__fpcvirtualclassmethod__(Class<?> virtualself, boolean NoInit)
  {
    return new TPlTableCharset(NoInit);
  }

  /**
   * Empty hook that the static initializer runs when the class loads.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }

  /**
   * Procedure-variable wrapper for the no-argument creator; invoke passes an empty argument list
   * and casts the result to TPlTableCharset.
   */
  private static final class CreateNoArgProcVar
    extends FpcBaseProcVarType
  {
    /**
     * Blank instance that create fills by deep copy from a bound wrapper.
     */
    public CreateNoArgProcVar()
    {
    }

    public CreateNoArgProcVar(Object instance, String methodName, Class[] args)
    {
      super(instance, methodName, args);
    }

    public CreateNoArgProcVar(TMethod value)
    {
      super(value);
    }

    public final TPlTableCharset invoke()
    {
      return (TPlTableCharset)invokeObjectFunc(new Object[]{});
    }

  }

  /**
   * Procedure-variable wrapper for the creator taking Shift; invoke boxes the int and casts the
   * result.
   */
  private static final class CreateShiftProcVar
    extends FpcBaseProcVarType
  {
    public CreateShiftProcVar()
    {
    }

    public CreateShiftProcVar(Object instance, String methodName, Class[] args)
    {
      super(instance, methodName, args);
    }

    public CreateShiftProcVar(TMethod value)
    {
      super(value);
    }

    public final TPlTableCharset invoke(int Shift)
    {
      return (TPlTableCharset)invokeObjectFunc(new Object[]{Shift});
    }

  }

  /**
   * Procedure-variable wrapper for the creator taking NoInit; invoke boxes the flag with
   * Boolean.valueOf and casts the result.
   */
  private static final class CreateNoInitProcVar
    extends FpcBaseProcVarType
  {
    public CreateNoInitProcVar()
    {
    }

    public CreateNoInitProcVar(Object instance, String methodName, Class[] args)
    {
      super(instance, methodName, args);
    }

    public CreateNoInitProcVar(TMethod value)
    {
      super(value);
    }

    public final TPlTableCharset invoke(boolean NoInit)
    {
      return (TPlTableCharset)invokeObjectFunc(new Object[]{Boolean.valueOf(NoInit)});
    }

  }

}
