/*
 * Drives the load and save cycle of a CMS message. open resets, loads the PKCS#7 message,
 * optionally attaches external content and then calls afterLoad. save calls beforeSave and then
 * writes. createNew starts fresh, with content taken from a buffer.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElPKCS7Message;
import ObnoRix.Base.TElStream;

import org.freepascal.rtl.TObject;

/**
 * Base of the CMS message classes: the PKCS#7 message that is loaded and saved, and the content it
 * carries. The subclasses fill the message from their objects in beforeSave and read their objects
 * from it in afterLoad; reset empties both (it also runs from this constructor, before the
 * subclass fields exist).
 */
public abstract class TElCMSMessage extends TObject
{
	protected TElPKCS7Message FMessage;
	protected TElCMSContent FContent;
	protected boolean FDetached;
	protected boolean FNew;

	public TElCMSMessage()
	{
		super();
		// FMessage has to exist before reset runs, because reset calls FMessage.reset.
		FMessage = new TElPKCS7Message();
		reset();
	}

	@Override
	public void Destroy()
	{
		// freeAndNil receives the field through a one-element array, and the field is then set to
		// whatever freeAndNil leaves there.
		Object[] holder = {FContent};
		SBUtils.freeAndNil(holder);
		FContent = (TElCMSContent) holder[0];
		holder = new Object[] {FMessage};
		SBUtils.freeAndNil(holder);
		FMessage = (TElPKCS7Message) holder[0];
		super.Destroy();
	}

	protected abstract void afterLoad() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;

	protected abstract void beforeSave() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;

	/** Empties the message and the content; the message counts as new. */
	protected void reset()
	{
		FMessage.reset();
		Object[] holder = {FContent};
		SBUtils.freeAndNil(holder);
		// A fresh empty content replaces the old one, so straight after reset getContent is not
		// null.
		FContent = new TElCMSContent();
		FDetached = false;
		FNew = true;
	}

	/**
	 * Loads a message from Stream. With a DataStream, the content is Count bytes of it from Offset
	 * (the rest of it for a Count of 0), as for a detached message; otherwise it is taken from
	 * the message.
	 */
	public void open(TElStream Stream, TElStream DataStream, long Offset, long Count) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		reset();
		Object[] holder = {FContent};
		SBUtils.freeAndNil(holder);
		// With no DataStream, FContent is still null when afterLoad runs, and getContent returns
		// null unless afterLoad assigns it.
		FContent = null;
		int Res = FMessage.loadFromStream(Stream, 0);
		if (Res != 0)
			throw new EElCMSError("Failed to load CMS message, error " + Res);
		if (DataStream != null)
		{
			FContent = new TElCMSContent();
			// A Count of 0 means everything after Offset: a 1000-byte DataStream with an Offset of
			// 200 gives 800 bytes.
			FContent.init(DataStream, Offset, Count == 0 ? DataStream.getLength() - Offset : Count);
		}
		// FNew is cleared before afterLoad, so afterLoad already sees the message as loaded.
		FNew = false;
		afterLoad();
	}

	/** Starts a new message whose content is Size bytes of Buffer from StartIndex. */
	public void createNew(byte[] Buffer, int StartIndex, int Size)
	{
		reset();
		FContent.init(Buffer, StartIndex, Size);
	}

	/** Writes the message to Stream. */
	public void save(TElStream Stream) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		// beforeSave has to run first because the subclasses fill FMessage there; if it throws,
		// nothing is written.
		beforeSave();
		FMessage.saveToStream(Stream);
	}

	public TElCMSContent getContent()
	{
		return FContent;
	}

	public boolean getDetached()
	{
		return FDetached;
	}

	public void setDetached(boolean Value)
	{
		FDetached = Value;
	}

	public void setUseUndefSize(boolean Value)
	{
		FMessage.setUseUndefSize(Value);
	}
}
