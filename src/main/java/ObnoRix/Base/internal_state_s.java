/*
 * Holds the deflater or inflater that does a zlib stream's work, and whether that engine runs
 * without the zlib wrapper.
 */
package ObnoRix.Base;

import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** The state of a zlib stream: the java.util.zip engine that does its work. */
public class internal_state_s
{
  Deflater deflater;
  Inflater inflater;
  /** Raw deflate data, without the zlib header and trailer (negative window bits). */
  boolean nowrap;
}
