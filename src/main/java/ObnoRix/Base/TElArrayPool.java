/*
 * Abstract base for pools that hand out arrays by length within FMin..FMax. get runs the
 * subclass's doGet under the pool lock and counts the get, and getKey sorts byte array lengths
 * into size buckets.
 */
package ObnoRix.Base;

public abstract class TElArrayPool extends TElPool
{
  protected int FMin;
  protected int FMax;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElArrayPool(TElLock Lock, int Min, int Max)
  {
    super(Lock);
    FMin = Min;
    FMax = Max;
  }

  protected abstract Object doGet(int Len);

  public final Object get(int Len)
  {
    // A read lock is taken here, and the done call in finally releases it even when doGet throws.
    FLock.readLock();
    try
    {
      Object result = doGet(Len);
      // Counted only after doGet returns, so a get that throws is not counted.
      FGets ++;
      return result;
    }
    finally
    {
      FLock.done();
    }
  }

  /**
   * Returns 0 for length 0 and 1 to 9 for growing length ranges up to 92160; for example, 3000
   * falls in 2049..4096 and gives 6. It returns -1 for any other class, a negative length or a
   * longer array.
   */
  public static int getKey(Class Cls, int Len)
  {
    int result;
    if (! (Cls.equals(SBMemoryManager.Arr1JByteClass)))
      result = -1;
    else
    {
      if (Len == 0)
        result = 0;
      else
      {
        if ((Len >= 1) && (Len <= 128))
          result = 1;
        else
        {
          if ((Len >= 129) && (Len <= 256))
            result = 2;
          else
          {
            if ((Len >= 257) && (Len <= 512))
              result = 3;
            else
            {
              if ((Len >= 513) && (Len <= 1024))
                result = 4;
              else
              {
                if ((Len >= 1025) && (Len <= 2048))
                  result = 5;
                else
                {
                  if ((Len >= 2049) && (Len <= 4096))
                    result = 6;
                  else
                  {
                    if ((Len >= 4097) && (Len <= 10240))
                      result = 7;
                    else
                    {
                      if ((Len >= 10241) && (Len <= 30720))
                        result = 8;
                      else
                      {
                        if ((Len >= 30721) && (Len <= 92160))
                          result = 9;
                        else
                          result = -1;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return result;
  }

  public TElArrayPool()
  {
  }

  public TElArrayPool(TElLock Lock)
  {
    super(Lock);
  }

  public int getMaxLength()
  {
    return FMax;
  }

  public int getMinLength()
  {
    return FMin;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
