/*
 * Declares the single reset callback that every pooled implementer must provide.
 */
package ObnoRix.Base;

/** An object the memory manager pools: reset clears it before it goes back to its pool. */
public interface TElIManagedObject
{
  void reset();
}
