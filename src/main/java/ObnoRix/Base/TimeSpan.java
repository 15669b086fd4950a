/*
 * Represents a signed duration as a count of ticks; the divisors used by the getters put ten
 * million ticks in a second. add, subtract and negate return new instances and never change
 * FTicks. addTo and substractFrom shift a Date by the span's whole milliseconds through Calendar.
 */
package ObnoRix.Base;

import java.util.Calendar;

public class TimeSpan extends org.freepascal.rtl.TObject
{

  long FTicks;
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * The class argument is ignored, and the result is always a new zero span.
   */
  public static TimeSpan zero(Class<? extends TimeSpan> c)
  {
    TimeSpan Result = new TimeSpan(0L);
    return Result;
  }

  public TimeSpan()
  {
    this.FTicks = 0L;
  }

  public TimeSpan(long Ticks)
  {
    this.FTicks = Ticks;
  }

  public TimeSpan(int H, int M, int S)
  {
    this.FTicks = (H)*(SBConstants.TicksPerHour)+(M)*(SBConstants.TicksPerMinute)+(S)*(SBConstants.TicksPerSec);
  }

  public TimeSpan(int D, int H, int M, int S)
  {
    this.FTicks = (H)*(SBConstants.TicksPerHour)+(D)*(SBConstants.TicksPerDay)+(M)*(SBConstants.TicksPerMinute)+(S)*(SBConstants.TicksPerSec);
  }

  public TimeSpan(int D, int H, int M, int S, int MS)
  {
    this.FTicks = (H)*(SBConstants.TicksPerHour)+(D)*(SBConstants.TicksPerDay)+(M)*(SBConstants.TicksPerMinute)+(S)*(SBConstants.TicksPerSec)+(MS)*(SBConstants.TicksPerMS);
  }

  public final int getDays()
  {
    return (int)((this.FTicks / 864000000000L));
  }

  public final int getHours()
  {
    // Each component comes from truncating division followed by a remainder. For example,
    // 900,000,000 ticks gives 0 days, 0 hours, 1 minute and 30 seconds. Negative spans yield
    // negative components, since Java division truncates toward zero.
    return (int)((((this.FTicks / 36000000000L)) % 24L));
  }

  public final int getMinutes()
  {
    return (int)((((this.FTicks / 600000000L)) % 60L));
  }

  public final int getSeconds()
  {
    return (int)((((this.FTicks / 10000000L)) % 60L));
  }

  public final int getMilliseconds()
  {
    return (int)((((this.FTicks / 10000L)) % 1000L));
  }

  public final double getTotalMilliseconds()
  {
    double result = (double)(this.FTicks / SBConstants.TicksPerMS);
    // Clamp to the range of a 64-bit integer
    if (!(9.223372036854776E18 >= result))
      result = 9.223372036854776E18;
    if (!(-9.223372036854776E18 <= result))
      result = -9.223372036854776E18;
    return result;
  }

  public long getTicks()
  {
    return this.FTicks;
  }

  public final TimeSpan add(TimeSpan ts)
  {
    // The sum uses plain long addition and wraps on overflow.
    TimeSpan Result = new TimeSpan(((ts).getTicks() + this.FTicks));
    return Result;
  }

  public final TimeSpan subtract(TimeSpan ts)
  {
    long Ticks = ts.getTicks();
    TimeSpan Result = new TimeSpan((this.FTicks - Ticks));
    return Result;
  }

  /**
   * Calendar.getInstance uses the default time zone, but only the millisecond instant is changed,
   * so the result does not depend on the zone.
   */
  public final java.util.Date addTo(java.util.Date DT)
  {
    java.util.Calendar C;
      C= java.util.Calendar.getInstance();
      C.setTime(DT);
      // The millisecond count is added as a long, so spans longer than about 24.8 days are
      // not truncated.
      C.setTimeInMillis(C.getTimeInMillis() + new Double(getTotalMilliseconds()).longValue());
      return C.getTime();
  }

  public final java.util.Date substractFrom(java.util.Date DT)
  {
    java.util.Calendar C;
      C= java.util.Calendar.getInstance();
      C.setTime(DT);
      // Mirrors addTo but subtracts the same whole-millisecond count.
      C.setTimeInMillis(C.getTimeInMillis() - new Double(getTotalMilliseconds()).longValue());
      return C.getTime();
  }

  public final TimeSpan negate()
  {
    // Negating Long.MIN_VALUE gives Long.MIN_VALUE again, as with any long.
    TimeSpan Result = new TimeSpan((-this.FTicks));
    return Result;
  }


}
