/*
 * Builds an ASN.1 tag tree from parser callbacks, attaching each reported tag to the innermost
 * open indefinite-length tag on FParent's stack, or to FParent itself when that stack is empty.
 * onTagHeader stores the header length that the following onTag uses for the tag's offset and
 * size, so each header callback must precede its tag callback. Primitive tags get a copy of their
 * content, or in stream mode with no data a range of the input stream. Constructed tags either
 * load their definite-length body straight away or stay on the stack until end-of-contents pops
 * them.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElASN1ParserBase extends TElASN1Parser
{
    /**
     * Tag that receives top-level children; its fields hold the parse state shared with the stream
     * reader subclass: the open-tag stack, current position, last header length and single-load
     * flags.
     */
    protected TElASN1ConstrainedTag FParent;
    public TElASN1ParserBase(TElASN1ConstrainedTag Parent) {
        super();
        FParent = Parent;
    }
    public void onTag(TObject Sender, short TagType, boolean TagConstrained, final byte[] Tag, int TagSize, long Size, final byte[] Data, int BitRest, boolean[] Valid) throws EElASN1Error {
        byte[] NewBuf;
        byte[] Content;
        TElASN1CustomTag NewTag;
        TElASN1ConstrainedTag ParentTag;
        int tagTypeValue = (TagType);
        // end-of-contents closes the innermost indefinite-length tag
        if (tagTypeValue == 4) {
            if (FParent.FStack.getCount() > 0) {
                FParent.FStack.removeAt(FParent.FStack.getCount() - 1);
                if (FParent.FStack.getCount() == 0 && FParent.FSingleLoad) {
                    FParent.FDataProcessed = true;
                    FParent.FSizeLeft = 0;
                }
            }
            return;
        }
        // The parent is the most recently pushed indefinite-length tag, so nested indefinite tags
        // collect their own children.
        if (FParent.FStack.getCount() <= 0)
            ParentTag = FParent;
        else 
            ParentTag = (TElASN1ConstrainedTag)(FParent.FStack.getItem(FParent.FStack.getCount() - 1));
        if (!TagConstrained) {
            NewBuf = new byte[0];
            Content = new byte[0];
            try {
                // Depth is checked on FParent's depth before any child is added, so an over-deep
                // tree fails before the parent changes.
                if (FParent.FDepth >= SBASN1Tree.G_MaxASN1TreeDepth)
                    throw new EElASN1Error("Max ASN.1 tree depth exceeded");
                NewTag = ParentTag.getField(ParentTag.addField(false));
                // For a primitive tag the position already lies past the content, e.g. position
                // 17, header 2, Size 5 gives offset 10 and total size 7.
                NewTag.FTagOffset = FParent.FCurrBufferIndex - FParent.FLastHeaderLen - Size;
                NewTag.FTagSize = FParent.FLastHeaderLen + Size;
                NewTag.FDepth = FParent.FDepth + 1;
                // For tag number 3 outside class 2 the span is widened by one byte to cover the
                // unused-bits byte that is put back in front of the content below.
                if (Tag[0] == ((byte)(3)) && TagType != 2) {
                    NewTag.FTagOffset--;
                    NewTag.FTagSize++;
                }
                // In buffer mode the position is relative to the enclosing content, so it is made
                // absolute from the parent's offset and header size, or from the bottom stack
                // entry when the parent has no definite size; stream positions are already
                // absolute.
                if (ParentTag != null && FParent.FInputStream == null) {
                    if (!ParentTag.getUndefSize())
                        NewTag.FTagOffset = ParentTag.FTagHeaderSize + ParentTag.FTagOffset + NewTag.FTagOffset;
                    else 
                        NewTag.FTagOffset = ((TElASN1ConstrainedTag)(FParent.FStack.getItem(0))).FTagOffset + NewTag.FTagOffset;
                }
                // Packs class into bits 7-6, the constructed flag into bit 5 and the tag number
                // into the low bits, e.g. class 0, constructed, number 16 gives 0x30.
                NewTag.setTagId(((byte)((TagType << 6) | ((TagConstrained ? 1 : 0) << 5) | (Tag[0] & 0xff))));
                if ((Data != null ? Data.length : 0) == 0 && Size != 0) {
                    // Without supplied data the content stays in the stream: the data source
                    // covers the bytes after the header, i.e. the tag's span minus its header
                    // length.
                    if (FParent.FInputStream != null)
                        ((TElASN1SimpleTag)NewTag).FDataSource.init(FParent.FInputStream, ((TElASN1SimpleTag)NewTag).FTagOffset + FParent.FLastHeaderLen, ((TElASN1SimpleTag)NewTag).FTagSize - FParent.FLastHeaderLen);
                }
                else  {
                    byte[][] contentRef = new byte[][] { Content };
                    SBUtils.setLength(contentRef, (int)Size);
                    Content = contentRef[0];
                    int tagIdValue = (NewTag.getTagId() & 0xff);
                    // Only the universal primitive INTEGER id (2) takes the reversing path.
                    if (tagIdValue == 2) {
                        if (Size != 0) {
                            // The parser hands INTEGER data over reversed (SBASN1.asn1RevertReadInts);
                            // reversing it again stores the content in its encoded order.
                            {
                                int i = 0;
                                int stop = (int)(Size - 1);
                                if (i <= stop)
                                    do {
                                        Content[i] = Data[(int)(Size - 1 - i)];
                                    } while ((i++) < stop);
                            }
                        }
                        else  {
                            // A zero-length INTEGER is stored as a single zero byte rather than as
                            // empty content.
                            byte[][] emptyRef = new byte[][] { Content };
                            SBUtils.setLength(emptyRef, 1);
                            Content = emptyRef[0];
                            Content[0] = 0;
                        }
                    }
                    else 
                        {
                            // Other types are copied in the order the parser supplied them.
                            SBUtils.sbMove(Data, 0, Content, 0, (int)Size);
                        }
                    // BIT STRING: prepend the unused-bits byte the parser reported
                    if (Tag[0] == ((byte)(3)) && TagType != 2) {
                        byte[][] newBufRef = new byte[][] { NewBuf };
                        SBUtils.setLength(newBufRef, (Content != null ? Content.length : 0) + 1);
                        NewBuf = newBufRef[0];
                        SBUtils.sbMove(Content, 0, NewBuf, 1, (NewBuf != null ? NewBuf.length : 0) - 1);
                        NewBuf[0] = (byte)BitRest;
                        Content = NewBuf;
                    }
                    ((TElASN1SimpleTag)NewTag).getDataSource().init(Content);
                }
            }
            finally {
                byte[][] newBufRef = new byte[][] { NewBuf };
                SBUtils.releaseArray(newBufRef);
                byte[][] contentRef = new byte[][] { Content };
                SBUtils.releaseArray(contentRef);
            }
        }
        else 
            {
                if (FParent.FDepth >= SBASN1Tree.G_MaxASN1TreeDepth)
                    throw new EElASN1Error("Max ASN.1 tree depth exceeded");
                // addField(true) creates a constructed child, which the casts below rely on.
                NewTag = ParentTag.getField(ParentTag.addField(true));
                NewTag.FDepth = FParent.FDepth + 1;
                ((TElASN1ConstrainedTag)NewTag).FMaxSimpleTagLength = FParent.FMaxSimpleTagLength;
                NewTag.setTagId(((byte)((TagType << 6) | ((TagConstrained ? 1 : 0) << 5) | (Tag[0] & 0xff))));
                // Here the position lies just past the header, because the constructed body has
                // not been consumed yet.
                NewTag.FTagOffset = FParent.FCurrBufferIndex - FParent.FLastHeaderLen;
                NewTag.FTagSize = FParent.FLastHeaderLen + Size;
                // Header and content sizes are kept because children use this tag's header size to
                // make their offsets absolute.
                NewTag.FTagHeaderSize = FParent.FLastHeaderLen;
                NewTag.FTagContentSize = Size;
                if (ParentTag != null && FParent.FInputStream == null) {
                    if (!ParentTag.getUndefSize())
                        NewTag.FTagOffset = ParentTag.FTagHeaderSize + ParentTag.FTagOffset + NewTag.FTagOffset;
                    else 
                        NewTag.FTagOffset = ((TElASN1ConstrainedTag)(FParent.FStack.getItem(0))).FTagOffset + NewTag.FTagOffset;
                }
                int lastHeaderByte;
                // The last header byte is the length byte, read from the buffer or from the stream
                // depending on the input mode.
                if (FParent.FInputStream == null)
                    lastHeaderByte = FParent.FBuffer[(int)(FParent.FCurrBufferIndex - 1)] & 0xff;
                else 
                    lastHeaderByte = FParent.getByteFromStream(FParent.FInputStream, FParent.FCurrBufferIndex - 1) & 0xff;
                // a zero size with length byte 0x80 means indefinite length
                if (Size != 0 || lastHeaderByte != 128) {
                    if (FParent.FInputStream != null) {
                        // A definite length of zero loads nothing from the stream.
                        if (Size > 0)
                            NewTag.loadFromStream(FParent.FInputStream, Size);
                        // In single-load mode a top-level definite tag marks the parse done and
                        // leaves Size bytes to count down, so the stream reader stops serving data
                        // once they are consumed.
                        if (FParent.FSingleLoad && FParent.FStack.getCount() == 0) {
                            FParent.FDataProcessed = true;
                            FParent.FSizeLeft = Size;
                        }
                    }
                    else 
                        {
                            NewTag.loadFromBuffer(FParent.FBuffer, (int)FParent.FCurrBufferIndex, (int)Size);
                            if (FParent.FSingleLoad && FParent.FStack.getCount() == 0) {
                                FParent.FDataProcessed = true;
                                FParent.FSizeLeft = Size;
                            }
                        }
                }
                else 
                    {
                        // The tag stays open on the stack; later tags attach to it until an
                        // end-of-contents tag removes it.
                        NewTag.FUndefSize = true;
                        FParent.FStack.add_2(NewTag);
                    }
                // Valid[0] is cleared only for constructed tags; primitive tags leave it as the
                // caller passed it.
                Valid[0] = false;
            }
    }
    /**
     * Only the header length is recorded; onTag reads it when it computes offsets and sizes.
     */
    public void onTagHeader(TObject Sender, byte tagId, long TagLen, int HeaderLen, boolean UndefLen) {
        int tagIdValue = (tagId & 0xff);
        FParent.FLastHeaderLen = HeaderLen;
    }
    public TElASN1ParserBase() {
    }
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
