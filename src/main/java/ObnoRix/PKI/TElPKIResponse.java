/*
 * Holds a PKI response as three lists (control attributes, tagged content infos and other
 * messages) and converts it to and from ASN.1 form. saveToBuffer writes an outer SEQUENCE with one
 * inner SEQUENCE per list, in control, content, other order, and each item writes itself into a
 * new child tag. loadFromBuffer accepts only that three-SEQUENCE shape and rebuilds items from
 * each child by its position. The getters share the lists with callers, and Destroy frees every
 * item and every list.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;

import org.freepascal.rtl.TObject;

public class TElPKIResponse extends TObject
{

	/**
	 * The lists own their items. The getters hand out these same lists, and Destroy, save and load
	 * cast elements to TElTaggedAttribute, TElTaggedContentInfo and TElOtherMsg respectively, so
	 * an element of another type breaks those casts.
	 */
	ArrayList FControlSequence = new ArrayList();
	ArrayList FCMSSequence = new ArrayList();
	ArrayList FOtherMsgSequence = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees every item before the lists that hold them, because items can only be reached through
	 * the lists. Each one-element array lets freeAndNil replace the reference, which is then read
	 * back into the variable.
	 */
	public void Destroy()
	{
		Object[] tempObject;
		int i = 0;
		int stop;
		for (i = 0, stop = FControlSequence.getCount() - 1; i <= stop; i++)
		{
			TElTaggedAttribute tempTaggedAttribute;
			tempTaggedAttribute = (TElTaggedAttribute) FControlSequence.getItem(i);

	        tempObject = new Object[] {tempTaggedAttribute};
	        SBUtils.freeAndNil(tempObject);
	        tempTaggedAttribute = (TElTaggedAttribute) tempObject[0];
		}
		for (i = 0, stop = FCMSSequence.getCount() - 1; i <= stop; i++)
		{
			TElTaggedContentInfo tempTaggedContentInfo;
			tempTaggedContentInfo = (TElTaggedContentInfo) FCMSSequence.getItem(i);

	        tempObject = new Object[] {tempTaggedContentInfo};
	        SBUtils.freeAndNil(tempObject);
	        tempTaggedContentInfo = (TElTaggedContentInfo) tempObject[0];
		}
		for (i = 0, stop = FOtherMsgSequence.getCount() - 1; i <= stop; i++)
		{
			TElOtherMsg tempObject2;
			tempObject2 = (TElOtherMsg) FOtherMsgSequence.getItem(i);

	        tempObject = new Object[] {tempObject2};
	        SBUtils.freeAndNil(tempObject);
	        tempObject2 = (TElOtherMsg) tempObject[0];
		}

        tempObject = new Object[] {FControlSequence};
        SBUtils.freeAndNil(tempObject);
        FControlSequence = (ArrayList) tempObject[0];
        tempObject = new Object[] {FCMSSequence};
        SBUtils.freeAndNil(tempObject);
        FCMSSequence = (ArrayList) tempObject[0];
        tempObject = new Object[] {FOtherMsgSequence};
        SBUtils.freeAndNil(tempObject);
        FOtherMsgSequence = (ArrayList) tempObject[0];
		super.Destroy();
	}

	public final boolean saveToBuffer(byte[][] Buffer, int StartIndex, int[] Size) throws EElCertificateRequestError
	{
		boolean result;

		result = false;

		Object[] tempObject;

		// Ct is released in the finally block whether or not encoding succeeds.
		TElASN1ConstrainedTag Ct = TElASN1ConstrainedTag.createInstance ();
		try
		{
			// 48 is the ASN.1 SEQUENCE tag
			Ct.setTagId((byte)(48));
			int i, stop;
			TElASN1ConstrainedTag El, Sub;
			// addField(true) returns the new child's index, and getField turns that index into the
			// child tag. An empty list still yields an empty inner SEQUENCE, so the outer SEQUENCE
			// always gets three children.
			Sub = (TElASN1ConstrainedTag)Ct.getField(Ct.addField(true));
			Sub.setTagId((byte)(48));
			for (i = 0, stop = FControlSequence.getCount() - 1; i <= stop; i++)
			{
				El = (TElASN1ConstrainedTag)Sub.getField(Sub.addField(true));
				TElTaggedAttribute CS;
				CS = (TElTaggedAttribute) FControlSequence.getItem(i);
				CS.saveToTag(El);
			}
			// The position matters: loadFromBuffer reads child 1 as the content-info list and
			// child 2 as the other-message list.
			Sub = (TElASN1ConstrainedTag)Ct.getField(Ct.addField(true));
			Sub.setTagId((byte)(48));
			for (i = 0, stop = FCMSSequence.getCount() - 1; i <= stop; i++)
			{
				El = (TElASN1ConstrainedTag)Sub.getField(Sub.addField(true));
				TElTaggedContentInfo MS;
				MS = (TElTaggedContentInfo) FCMSSequence.getItem(i);
				MS.saveToTag(El);
			}

			Sub = (TElASN1ConstrainedTag)Ct.getField(Ct.addField(true));
			Sub.setTagId((byte)(48));
			for (i = 0, stop = FOtherMsgSequence.getCount() - 1; i <= stop; i++)
			{
				El = (TElASN1ConstrainedTag)Sub.getField(Sub.addField(true));
				TElOtherMsg OS;
				OS = (TElOtherMsg) FOtherMsgSequence.getItem(i);
				OS.saveToTag(El);
			}
			// Buffer and Size pass through unchanged, so the result and any size reporting come
			// from the tag's own saveToBuffer.
			result = Ct.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
	        tempObject = new Object[] {Ct};
	        SBUtils.freeAndNil(tempObject);
	        Ct = (TElASN1ConstrainedTag) tempObject[0];
		}

		return result;
	}

	/**
	 * Decoded items are appended after whatever the lists already hold, so call this on an empty
	 * response to get only the buffer's content.
	 */
	public final void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError{
		try {

			TElASN1ConstrainedTag Ct = TElASN1ConstrainedTag.createInstance ();
			try
			{
				int i, stop;
				TElASN1ConstrainedTag Sub;
				if (!Ct.loadFromBuffer (Buffer, StartIndex, Size))
				{
					throw(new EElCertificateRequestError ("Invalid full PKI request data"));
				}

				if (Ct.getCount() == 0)
				{
					throw(new EElCertificateRequestError ("Invalid full PKI request data"));
				}

				// Ct moves to the first parsed element, which must be a SEQUENCE of exactly three
				// SEQUENCEs. A SEQUENCE with 2 or 4 children, or with any child that is not a
				// SEQUENCE, is rejected before any item is added.
				Ct = (TElASN1ConstrainedTag)Ct.getField(0);
				if (!Ct.checkType((byte)(48), true) || (Ct.getCount() != 3) || 
					!Ct.getField(0).checkType((byte)(48), true) ||
					!Ct.getField(1).checkType((byte)(48), true) ||
					!Ct.getField(2).checkType((byte)(48), true))
				{
					throw(new EElCertificateRequestError ("Invalid full PKI request data"));
				}

				Sub = (TElASN1ConstrainedTag)Ct.getField(0);
				// A zero-count inner SEQUENCE adds nothing. When an item fails to load, only that
				// item is freed and the error is rethrown, so items already appended stay in the
				// lists.
				for (i = 0, stop = Sub.getCount() - 1; i <= stop; i++)
				{
					TElTaggedAttribute CS;
					CS = new TElTaggedAttribute();
					try
					{
						CS.loadFromTag((TElASN1ConstrainedTag)Sub.getField(i));
						FControlSequence.add_2(CS);
					}
					catch(Throwable E)
					{
						Object[] TempObject3;
	            		TempObject3 = new Object[] {(TElTaggedAttribute)(CS)};
	            		SBUtils.freeAndNil(TempObject3);
	            		CS = (TElTaggedAttribute)(TempObject3[0]);

						throw(E);
					}
				}

				Sub = (TElASN1ConstrainedTag)Ct.getField(1);
				for (i = 0, stop = Sub.getCount() - 1; i <= stop; i++)
				{
					TElTaggedContentInfo MS;
					MS = new TElTaggedContentInfo();
					try
					{
						MS.loadFromTag((TElASN1ConstrainedTag)Sub.getField(i));
						FCMSSequence.add_2(MS);
					}
					catch(Throwable E)
					{
						Object[] TempObject3;
	            		TempObject3 = new Object[] {(TElTaggedContentInfo)(MS)};
	            		SBUtils.freeAndNil(TempObject3);
	            		MS = (TElTaggedContentInfo)(TempObject3[0]);

						throw(E);
					}
				}

				Sub = (TElASN1ConstrainedTag)Ct.getField(2);
				for (i = 0, stop = Sub.getCount() - 1; i <= stop; i++)
				{
	    			TElOtherMsg OS;
	    			OS = new TElOtherMsg();
	    			try
	    			{
	    				OS.loadFromTag((TElASN1ConstrainedTag)Sub.getField(i));
	    				FOtherMsgSequence.add_2(OS);
	    			}
	    			catch(Throwable E)
	    			{
	    				Object[] TempObject3;
	            		TempObject3 = new Object[] {(TElOtherMsg)(OS)};
	            		SBUtils.freeAndNil(TempObject3);
	            		OS = (TElOtherMsg)(TempObject3[0]);

	    				throw(E);
	    			}
				}
			}
			finally
			{
	            Object[] TempObject3;
	            TempObject3 = new Object[] {(TElASN1ConstrainedTag)(Ct)};
	            SBUtils.freeAndNil(TempObject3);
	            Ct = (TElASN1ConstrainedTag)(TempObject3[0]);
			}

		}
		catch (Throwable E) {
			// Any Throwable, checked or not, leaves unchanged through rethrowUnchecked instead of
			// being wrapped.
			throw rethrowUnchecked(E);
		}

	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the live list, not a copy. Items added here are written by saveToBuffer and freed by
	 * Destroy.
	 */
	public ArrayList getCMSSequence()
	{
		return FCMSSequence;
	}

	public ArrayList getControlSequence()
	{
		return FControlSequence;
	}

	public ArrayList getOtherMsgSequence()
	{
		return FOtherMsgSequence;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
