package ObnoRix.Base;

/** The TElLock the memory manager hands its pools and caches. */
public class TElJavaLock extends TElLock
{
}
