/*
 * Keeps free byte arrays in one list per exact length, stored in FMap at slot length minus FMin.
 * doGet reuses the newest buffer of that length after zero-filling it, or allocates a new one, and
 * doPut files a returned buffer by its length. FSize tracks the bytes held in the lists, doCleanup
 * trims the lists by the ratio of gets to puts, and doRelease empties them all.
 */
package ObnoRix.Base;

import java.util.Arrays;

import org.freepascal.rtl.system;

public class TElArr1JBytePool extends TElArrayPool
{
  Class FClass;
  java.util.ArrayList[] FMap;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElArr1JBytePool(TElLock Lock, int Min, int Max)
  {
    super(Lock, Min, Max);
    FClass = SBMemoryManager.Arr1JByteClass;
    // One slot per allowed length, so Min 16 and Max 20 gives five slots; a slot stays null until
    // the first put for that length.
    FMap = (java.util.ArrayList[]) system.fpc_setlength_dynarr_generic(FMap, new java.util.ArrayList[Max - Min + 1], false, true);
  }

  public void Destroy()
  {
    super.Destroy();
  }

  protected Object doGet()
  {
    try
    {
      throw new Exception("not supported");
    }
    catch (Throwable E)
    {
      throw rethrow(E);
    }
  }

  protected Object doGet(int Len)
  {
    byte[] Buf = new byte[0];
    // Len must lie between FMin and FMax, or the index falls outside FMap.
    java.util.ArrayList List = FMap[Len - FMin];
    int Last = 0;
    if ((List != null) && (List.size() != 0))
    {
      Last = List.size() - 1;
      Object BufNode = List.get(Last);
      Buf = (byte[]) BufNode;
      List.remove(Last);
      // Zeroed so the caller gets no data left by the buffer's previous user.
      Arrays.fill((byte[]) Buf, (byte) 0);
      FSize -= Len;
    }
    else
    {
      byte[] Buf1 = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Len], false, true);
      Buf = Buf1;
    }
    return Buf;
  }

  protected void doPut(Object O)
  {
    byte[] Buf = (byte[]) O;
    int Len = 0;
    if (Buf != null)
      Len = Buf.length;
    java.util.ArrayList List = FMap[Len - FMin];
    if (List != null)
    {
      // contains compares arrays by identity, so the same buffer put twice is stored and counted
      // once.
      if (!List.contains(O))
      {
        List.add(O);
        FSize += Len;
      }
    }
    else
    {
      java.util.ArrayList List1 = new java.util.ArrayList(5);
      List1.add(O);
      FMap[Len - FMin] = List1;
      FSize += Len;
    }
  }

  protected void doCleanup()
  {
    if ((FGets != 0) || (FPuts != 0))
    {
      // A value below 1 means more buffers came back than were taken; zero puts with nonzero gets
      // gives infinity, which counts as at least 1.
      double Coof = ((double)FGets) / ((double)FPuts);
      long Diff = System.currentTimeMillis() - FLastGet;
      // Demand keeps up and the time since the last get is within FTTL, so nothing is trimmed.
      if ((1.0 <= Coof) && (FTTL > Diff))
      {
        return;
      }
      int Sz = 0;
      if (FMap != null)
        Sz = FMap.length;
      int First = 0;
      int Last = Sz - 1;
      if (Last >= First)
        for (int i = First; i <= ((Last - First) / -1) * -1; i++)
        {
          java.util.ArrayList List1 = FMap[i];
          if (List1 != null)
          {
            int LSz = List1.size();
            if (LSz > 0)
            {
              int j = 0;
              if (1.0 <= Coof)
              {
                if (FTTL <= Diff)
                {
                  List1.remove(LSz - 1);
                  j = FMin + i;
                  FSize -= j;
                }
              }
              else
              {
                // Keeps the share that matches demand: 10 buffers with ratio 0.3 keep 3 and drop
                // 7, which lowers FSize by 7 times the slot's length.
                j = (int) Math.round(LSz * Coof);
                List1.subList(j, LSz).clear();
                j = (FMin + i) * (LSz - j);
                FSize -= j;
              }
            }
          }
        }
      FGets = 0;
      FPuts = 0;
    }

  }

  protected void doRelease()
  {
    int Sz = 0;
    if (FMap != null)
      Sz = FMap.length;
    int First = 0;
    int Last = Sz - 1;
    if (Last >= First)
      for (int i = First; i <= ((Last - First) / -1) * -1; i++)
      {
        if (FMap[i] != null)
          FMap[i].clear();
        FMap[i] = null;
      }
    FGets = 0;
    FPuts = 0;
    FSize = 0;
  }

  public Class getNodeClass()
  {
    return FClass;
  }

  public TElArr1JBytePool()
  {
  }

  public TElArr1JBytePool(TElLock Lock)
  {
    super(Lock);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  // Throws a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable Thrown) throws T
  {
    throw (T) Thrown;
  }

}
