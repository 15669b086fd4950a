/*
 * Holds CMS content as an ordered list of data sources that read together as one contiguous byte
 * range. It also keeps an optional copy of raw multipart content and a list of known hash records.
 * The constructors copy the parts out of signed or signed-and-enveloped data, and init replaces
 * everything with a single stream or buffer region. read walks the parts, turning a logical offset
 * into an offset within each part, and getSize sums the part sizes. clear frees every owned source
 * and hash record, so references obtained earlier become unusable after clear, init or Destroy.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1DataSource;
import ObnoRix.Base.TElPKCS7SignedAndEnvelopedData;
import ObnoRix.Base.TElPKCS7SignedData;
import ObnoRix.Base.TElStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCMSContent extends TObject 
{
	/**
	 * Owned data sources in content order; the logical content is the bytes of each source taken
	 * one after another.
	 */
	protected ArrayList FSources;
	
	/**
	 * Stored and exposed only through the accessors; nothing in this class reads it.
	 */
	protected boolean FContentIsHash;
	
	protected byte[] FRawContent;
	
	/**
	 * Owned TElCMSHash records; they are freed by removeKnownHash, clearKnownHashes and clear.
	 */
	protected ArrayList FKnownHashes;
	
	public TElCMSContent(TElPKCS7SignedData Data)
	{
		FSources = new ArrayList();
		// Each part is cloned into a new data source rather than shared, so this object owns and
		// frees its own copies.
		int i = Data.getContentPartCount() - 1;
		{
			int stop = i;
			int i1 = 0;
			if (stop >= i1)
			{
				i1--;
				do 
				{
					i1++;
					TElASN1DataSource DS = new TElASN1DataSource();
					Data.getContentPart(i1).clone(DS);
					FSources.add_2(DS);
				}
				while(stop > i1);
			}
		}
		FContentIsHash = false;
		// Raw multipart content is copied only when it is non-empty; otherwise FRawContent is left
		// unassigned.
		if ((Data.getRawMultipartContent() != null ? Data.getRawMultipartContent().length : 0) > 0)
		{
			FRawContent = SBUtils.cloneArray(Data.getRawMultipartContent());
		}
		FKnownHashes = new ArrayList();
	}
	
	public TElCMSContent(TElPKCS7SignedAndEnvelopedData Data)
	{
		FSources = new ArrayList();
		// Only the encrypted content parts are taken from this kind of source; no raw content is
		// copied.
		int i = Data.getEncryptedContent().getEncryptedContentPartCount() - 1;
		{
			int stop = i;
			int i1 = 0;
			if (stop >= i1)
			{
				i1--;
				do 
				{
					i1++;
					TElASN1DataSource DS = new TElASN1DataSource();
					Data.getEncryptedContent().getEncryptedContentPart(i1).clone(DS);
					FSources.add_2(DS);
				}
				while(stop > i1);
			}
		}
		FContentIsHash = false;
		FKnownHashes = new ArrayList();
	}
	
	public TElCMSContent()
	{
		FSources = new ArrayList();
		FContentIsHash = false;
		byte[][] rawContentRef = new byte[1][];
		system.fpc_initialize_array_dynarr(rawContentRef, 0);
		rawContentRef[0] = FRawContent;
		// Resizes the raw content to zero length through a one-element holder, which is how arrays
		// are passed by reference in this code.
		SBUtils.setLength(rawContentRef, 0);
		FRawContent = rawContentRef[0];
		FKnownHashes = new ArrayList();
	}
	
	@Override
	public void Destroy()
	{
		// clear has to run before the two lists are freed, because it frees the items they hold.
		clear();
		Object[] sourcesRef = {FSources};
		SBUtils.freeAndNil(sourcesRef);
		FSources = (ArrayList)sourcesRef[0];
		Object[] knownHashesRef = {FKnownHashes};
		SBUtils.freeAndNil(knownHashesRef);
		FKnownHashes = (ArrayList)knownHashesRef[0];
		super.Destroy();
	}
	
	public final void clear()
	{
		int i = FSources.getCount() - 1;
		{
			int stop = i;
			int i1 = 0;
			if (stop >= i1)
			{
				i1--;
				do 
				{
					i1++;
					((TElASN1DataSource)FSources.getItem(i1)).Free();
				}
				while(stop > i1);
			}
		}
		// The sources are freed before the list is emptied, so the list never keeps entries
		// pointing at freed objects.
		byte[][] rawContentRef = new byte[1][];
		system.fpc_initialize_array_dynarr(rawContentRef, 0);
		rawContentRef[0] = FRawContent;
		SBUtils.releaseArray(rawContentRef);
		FRawContent = rawContentRef[0];
		FSources.clear();
		clearKnownHashes();
	}
	
	/**
	 * Appends an empty record and returns its index; the caller fills the record in through
	 * getKnownHashes.
	 */
	public final int addKnownHash()
	{
		int result;
		result = FKnownHashes.add_2(new TElCMSHash());
		return result;
	}
	
	public final int addKnownHash(int AlgID, byte[] HashAlgParams, byte[] Hash)
	{
		int result;
		// The parameters and hash are cloned, so later changes to the caller's arrays do not alter
		// the stored record.
		result = FKnownHashes.add_2(new TElCMSHash());
		((TElCMSHash)FKnownHashes.getItem(result)).FHashAlgorithm = AlgID;
		((TElCMSHash)FKnownHashes.getItem(result)).FHashAlgorithmParams = SBUtils.cloneArray(HashAlgParams);
		((TElCMSHash)FKnownHashes.getItem(result)).FHashValue = SBUtils.cloneArray(Hash);
		return result;
	}
	
	public final void removeKnownHash(int Index)
	{
		((TElCMSHash)FKnownHashes.getItem(Index)).Free();
		FKnownHashes.removeAt(Index);
	}
	
	public final void clearKnownHashes()
	{
		int i = FKnownHashes.getCount() - 1;
		{
			int stop = i;
			int i1 = 0;
			if (stop >= i1)
			{
				i1--;
				do 
				{
					i1++;
					((TElCMSHash)FKnownHashes.getItem(i1)).Free();
				}
				while(stop > i1);
			}
		}
		FKnownHashes.clear();
	}
	
	protected final TElCMSHash getKnownHash(int Index)
	{
		TElCMSHash result;
		result = (TElCMSHash)FKnownHashes.getItem(Index);
		return result;
	}
	
	public final int getKnownHashCount()
	{
		int result;
		result = FKnownHashes.getCount();
		return result;
	}
	
	public final void init(TElStream Stream, long Offset, long Size)
	{
		// Discards all prior sources, raw content and known hashes, then uses a single source over
		// the given range.
		clear();
		TElASN1DataSource DS = new TElASN1DataSource();
		DS.init(Stream, Offset, Size);
		FSources.add_2(DS);
	}
	
	public final void init(byte[] Buffer, int StartIndex, int Size)
	{
		clear();
		TElASN1DataSource DS = new TElASN1DataSource();
        DS.init(Buffer, StartIndex, Size);
		FSources.add_2(DS);
	}
	
	public final int read(byte[] Buffer, int StartIndex, int Size, long Offset)
	{
		int result;
		long CurrOffset = 0;
		result = 0;
		int Ptr = StartIndex;
		int i = FSources.getCount() - 1;
		{
			int stop = i;
			int i1 = 0;
			if (stop >= i1)
			{
				i1--;
				do 
				{
					i1++;
					// Stops once the request has been satisfied, so later parts are not touched.
					if (Size == 0)
					{
						break;
					}
					TElASN1DataSource DS = (TElASN1DataSource)FSources.getItem(i1);
					if (DS.getSize() + CurrOffset > Offset)
					{
						int Read = DS.read(Buffer, Ptr, Size, Offset - CurrOffset);
						Ptr = Ptr + Read;
						// Offset advances with the bytes read, so a read that spans parts
						// continues at position 0 of the next part.
						Offset = Offset + Read;
						result = result + Read;
						Size = Size - Read;
					}
					CurrOffset = CurrOffset + DS.getSize();
				}
				while(stop > i1);
			}
		}
		return result;
	}
	
	public final long getSize()
	{
		long result;
		result = 0;
		int i = FSources.getCount() - 1;
		{
			int stop = i;
			int i1 = 0;
			if (stop >= i1)
			{
				i1--;
				do 
				{
					i1++;
					result = result + ((TElASN1DataSource)FSources.getItem(i1)).getSize();
				}
				while(stop > i1);
			}
		}
		return result;
	}
	
	protected final TElASN1DataSource getSource(int Index)
	{
		TElASN1DataSource result;
		result = (TElASN1DataSource)FSources.getItem(Index);
		return result;
	}
	
	protected final int getSourceCount()
	{
		int result;
		result = FSources.getCount();
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	public boolean getContentIsHash() {
		return FContentIsHash;
	}
	
	public final TElCMSHash getKnownHashes(int Index) {
		return getKnownHash(Index);
	}
	
	public byte[] getRawContent() {
		return FRawContent;
	}
	
	public void setContentIsHash(boolean value) {
		FContentIsHash = value;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
}
