/*
 * Holds two tagged byte strings, each with a short type code and a length, and copies the tag
 * bytes into arrays it owns.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

class TTypeEqu extends org.freepascal.rtl.TObject
{

  public short TagType1;
  public short TagType2;
  public int TagSize1;
  public int TagSize2;
  public byte[] Tag1;
  public byte[] Tag2;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Each tag array is sized to its given length through a one-slot holder for SBUtils.setLength.
   * It is then filled with that many bytes from the start of the matching argument, so aTag1 and
   * aTag2 need at least aTagSize1 and aTagSize2 bytes.
   */
  public TTypeEqu(short aTagType1, byte[] aTag1, int aTagSize1, short aTagType2, byte[] aTag2, int aTagSize2)
  {
    super();
    this.TagType1 = aTagType1;
    this.TagType2 = aTagType2;
    this.TagSize1 = aTagSize1;
    this.TagSize2 = aTagSize2;
    byte[][] Tag1_dyn = new byte[1][];
    system.fpc_initialize_array_dynarr(Tag1_dyn, 0);
    Tag1_dyn[0] = this.Tag1;
    SBUtils.setLength(Tag1_dyn, this.TagSize1);
    this.Tag1 = Tag1_dyn[0];
    byte[][] Tag2_dyn = new byte[1][];
    system.fpc_initialize_array_dynarr(Tag2_dyn, 0);
    Tag2_dyn[0] = this.Tag2;
    SBUtils.setLength(Tag2_dyn, this.TagSize2);
    this.Tag2 = Tag2_dyn[0];
    SBUtils.sbMove(aTag1, 0, this.Tag1, 0, this.TagSize1);
    SBUtils.sbMove(aTag2, 0, this.Tag2, 0, this.TagSize2);
  }

  public TTypeEqu()
    {
  }
}
