/*
 * Holds the revocation data of a CMS attribute (lists of CRL and OCSP response objects plus an
 * optional other-type OID and value) and converts it to and from an ASN.1 SEQUENCE. Every mutator
 * sets FRecalculateValue, so the next getValue rebuilds the encoding and stores it in FValue;
 * while the flag is false, getValue returns a clone of FValue instead. setValue empties
 * everything, parses the given bytes into the lists and fields, and clears the flag only when the
 * outer structure parsed. Each item is kept as its own complete encoding and written out with
 * header output turned off.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElOCSPResponse;

public class TElCMSRevocationValues extends TElCMSProperty
{
	/**
	 * Owns its TElCertificateRevocationList items: removeCRL, clearCRLs and Destroy call Free on
	 * them before dropping them.
	 */
	protected ArrayList FCRLs = new ArrayList();
	/**
	 * Holds TElOCSPResponse items, encoded through saveBasic and read back with load.
	 */
	protected ArrayList FOCSPResponses = new ArrayList();
	/**
	 * OID content bytes, without tag and length; a non-empty value is what makes getValue emit the
	 * [2] element.
	 */
	protected byte[] FOtherRevType;
	/**
	 * Complete encoding, header included, of the value paired with FOtherRevType; getValue writes
	 * it verbatim.
	 */
	protected byte[] FOtherRevValues;

	/**
	 * Calls the empty helper once at class load.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Clears both lists first so each CRL is freed, then frees the list objects and releases the
	 * byte arrays before base teardown. The one-element arrays let freeAndNil and releaseArrays
	 * hand back the updated reference, which is written back to the field.
	 */
	@Override
	public void Destroy()
	{
		clearCRLs();
		clearOCSPResponses();
		Object[] tempObjects = new Object[]{FCRLs};
		SBUtils.freeAndNil(tempObjects);
		FCRLs = (ArrayList) tempObjects[0];
		Object[] tempObjects2 = new Object[]{FOCSPResponses};
		SBUtils.freeAndNil(tempObjects2);
		FOCSPResponses = (ArrayList) tempObjects2[0];
		byte[][] tempArray38 = new byte[][]{FOtherRevType};
		byte[][] tempArray39 = new byte[][]{FOtherRevValues};
		SBUtils.releaseArrays(tempArray38,tempArray39);FOtherRevType = tempArray38[0];;FOtherRevValues = tempArray39[0];;
		super.Destroy();
	}

	/**
	 * Resets to the empty state; with both lists and FOtherRevType empty, getValue encodes just an
	 * empty SEQUENCE (30 00).
	 */
	public final void clear()
	{
		clearCRLs();
		clearOCSPResponses();
		FOtherRevType = SBUtils.emptyArray();
		FOtherRevValues = SBUtils.emptyArray();
		FRecalculateValue = true;
	}

	/**
	 * Appends a blank CRL and returns its list index, which the caller passes to getCRL to fill
	 * it; setValue uses this to load each parsed CRL.
	 */
	public final int addCRL()
	{
		int result = 0;
		result = FCRLs.add_2(new TElCertificateRevocationList(null));
		FRecalculateValue = true;
		return result;
	}

	public final int addOCSPResponse()
	{
		int result = 0;
		result = FOCSPResponses.add_2(new TElOCSPResponse());
		FRecalculateValue = true;
		return result;
	}

	/**
	 * Index must be valid for FCRLs; the CRL is freed before its slot is removed, and later
	 * indexes shift down by one.
	 */
	public final void removeCRL(int Index)
	{
		((TElCertificateRevocationList) FCRLs.getItem(Index)).Free();
		FCRLs.removeAt(Index);
		FRecalculateValue = true;
	}

	public final void removeOCSPResponse(int Index)
	{
		FOCSPResponses.removeAt(Index);
		FRecalculateValue = true;
	}

	public final void clearCRLs()
	{
		int I = 0;
		// Frees each CRL before the list is emptied.
		for(int stop_1 = FCRLs.getCount() - 1, I_2 = 0; I_2 <= stop_1; I_2++)
		{
			I = I_2;
			((TElCertificateRevocationList) FCRLs.getItem(I)).Free();
		}
		FCRLs.clear();
		FRecalculateValue = true;
	}

	public final void clearOCSPResponses()
	{
		FOCSPResponses.clear();
		FRecalculateValue = true;
	}

	public final TElCertificateRevocationList getCRL(int Index)
	{
		TElCertificateRevocationList result = null;
		result = (TElCertificateRevocationList) FCRLs.getItem(Index);
		return result;
	}

	public final int getCRLCount()
	{
		int result = 0;
		result = FCRLs.getCount();
		return result;
	}

	public final TElOCSPResponse getOCSPResponse(int Index)
	{
		TElOCSPResponse result = null;
		result = (TElOCSPResponse) FOCSPResponses.getItem(Index);
		return result;
	}

	public final int getOCSPResponseCount()
	{
		int result = 0;
		result = FOCSPResponses.getCount();
		return result;
	}

	/**
	 * Returns the attribute type OID taken from SB_OID_REVOCATION_VALUES on each call.
	 */
	@Override
	protected byte[] getObjectID()
	{
		byte[] result = new byte[0];
		result = TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_VALUES);
		return result;
	}

	/**
	 * Returns the stored array itself; the setters pass their input through SBUtils.cloneArray
	 * before storing it.
	 */
	public byte[] getOtherRevType()
	{
		return FOtherRevType;
	}

	public final void setOtherRevType(byte[] Value)
	{
		FOtherRevType = (byte[]) SBUtils.cloneArray(Value);
		FRecalculateValue = true;
	}

	public byte[] getOtherRevValues()
	{
		return FOtherRevValues;
	}

	public final void setOtherRevValues(byte[] Value)
	{
		FOtherRevValues = (byte[]) SBUtils.cloneArray(Value);
		FRecalculateValue = true;
	}

	@Override
	protected byte[] getValue()
	{
		byte[] result = new byte[0];
		byte[] buf = SBUtils.emptyArray();
		try
		{
			// When nothing has changed since the last build or a complete setValue, FValue is
			// cloned and returned without re-encoding.
			if (!FRecalculateValue)
			{
				result = (byte[]) SBUtils.cloneArray(FValue);
				return result;
			}
			TElASN1ConstrainedTag revTag = TElASN1ConstrainedTag.createInstance();
			try
			{
				// 48 is the universal SEQUENCE tag; the optional children use context tags
				// [0]=160, [1]=161 and [2]=162, each wrapping an inner SEQUENCE, and are added
				// only when they have content, in that order.
				revTag.setTagId((byte) 48);
				if (getCRLCount() > 0)
				{
					TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag) revTag.getField(revTag.addField(true));
					tag1.setTagId((byte) 160);
					TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag) tag1.getField(tag1.addField(true));
					tag2.setTagId((byte) 48);
					int I = 0;
					for(int stop_1 = getCRLCount() - 1, I_2 = 0; I_2 <= stop_1; I_2++)
					{
						I = I_2;
						TElASN1SimpleTag crlContents = (TElASN1SimpleTag) tag2.getField(tag2.addField(false));
						// The CRL's own encoding already carries its tag and length, so this node
						// writes only its content.
						crlContents.setWriteHeader(false);
						int size = 0;
						int[] tempRef_size = new int[]{size};
						// saveToBuffer is called twice: the first call reports a size, buf is
						// resized to it, then the second call writes and buf is trimmed to the
						// size it reports.
						getCRL(I).saveToBuffer(buf, tempRef_size);
						size = tempRef_size[0];
						byte[][] tempArray2 = new byte[][]{buf};
						SBUtils.setLength(tempArray2, size);
						buf = tempArray2[0];;
						int [] tempRef_size_2 = new int[]{size};
						getCRL(I).saveToBuffer(buf, tempRef_size_2);
						size = tempRef_size_2[0];
						byte[][] tempArray3 = new byte[][]{buf};
						SBUtils.setLength(tempArray3, size);
						buf = tempArray3[0];;
						crlContents.setContent(buf);
					}
				}
				if (getOCSPResponseCount() > 0)
				{
					TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag) revTag.getField(revTag.addField(true));
					tag1.setTagId((byte) 161);
					TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag) tag1.getField(tag1.addField(true));
					tag2.setTagId((byte) 48);
					int I = 0;
					for(int stop_3 = getOCSPResponseCount() - 1, I_4 = 0; I_4 <= stop_3; I_4++)
					{
						I = I_4;
						TElASN1SimpleTag ocspContents = (TElASN1SimpleTag) tag2.getField(tag2.addField(false));
						ocspContents.setWriteHeader(false);
						int size = 0;
						int [] tempRef_size = new int[]{size};
						// saveBasic writes the basic OCSP response form at offset 0, with the same
						// size-then-write pattern as the CRL loop.
						getOCSPResponse(I).saveBasic(buf, 0, tempRef_size);
						size = tempRef_size[0];
						byte[][] tempArray4 = new byte[][]{buf};
						SBUtils.setLength(tempArray4, size);
						buf = tempArray4[0];;
						int [] tempRef_size_3 = new int[]{size};
						getOCSPResponse(I).saveBasic(buf, 0, tempRef_size_3);
						size = tempRef_size_3[0];
						byte[][] tempArray5 = new byte[][]{buf};
						SBUtils.setLength(tempArray5, size);
						buf = tempArray5[0];;
						ocspContents.setContent(buf);
					}
				}
				// Null and empty both skip [2], so FOtherRevValues is not written whenever
				// FOtherRevType is unset.
				if ((FOtherRevType != null? FOtherRevType.length : 0) > 0)
				{
					TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag) revTag.getField(revTag.addField(true));
					tag1.setTagId((byte) 162);
					TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag) tag1.getField(tag1.addField(true));
					tag2.setTagId((byte) 48);
					TElASN1SimpleTag tag3 = (TElASN1SimpleTag) tag2.getField(tag2.addField(false));
					// 6 is the OBJECT IDENTIFIER tag; FOtherRevType supplies only its content
					// bytes.
					tag3.setTagId((byte) 6);
					tag3.setContent(FOtherRevType);
					tag3 = (TElASN1SimpleTag) tag2.getField(tag2.addField(false));
					// Emitted verbatim, so FOtherRevValues must hold a full encoding with its own
					// header.
					tag3.setWriteHeader(false);
					tag3.setContent(FOtherRevValues);
				}
				int size = 0;
				int[] tempRef_size = new int[]{size};
				byte[][] tempArray6 = new byte[][]{result};
				// The whole tree is serialized with the same two-pass sizing used for the items.
				revTag.saveToBuffer(tempArray6,tempRef_size);
				size = tempRef_size[0];
				result = tempArray6[0];;
				byte[][] tempArray7 = new byte[][]{result};
				SBUtils.setLength(tempArray7, size);
				result = tempArray7[0];;
				int [] tempRef_size_4 = new int[]{size};
				byte[][] tempArray00 = new byte[][]{result};
				revTag.saveToBuffer(tempArray00,tempRef_size_4);
				size = tempRef_size_4[0];
				result = tempArray00[0];;
				byte[][] tempArray01 = new byte[][]{result};
				SBUtils.setLength(tempArray01, size);
				result = tempArray01[0];;
			}

			finally
			{
				// revTag is freed whether encoding succeeds or throws.
				Object[] tempObjects = new Object[]{revTag};
				SBUtils.freeAndNil(tempObjects);
				revTag = (TElASN1ConstrainedTag) tempObjects[0];
			}
			// The fresh encoding replaces the stored FValue, and result is returned to the caller.
			byte[][] tempArray10 = new byte[][]{FValue};
			SBUtils.releaseArray(tempArray10);
			FValue = tempArray10[0];;
			FValue = (byte[]) SBUtils.cloneArray(result);
		}

		finally
		{
			// buf is released on every exit, including the early cached return.
			byte[][] tempArray12 = new byte[][]{buf};
			SBUtils.releaseArray(tempArray12);
			buf = tempArray12[0];;
		}
		return result;
	}

	@Override
	protected void setValue(byte[] Value) throws EElUnicodeError, EElCMSError
	{
		// clear() runs first and sets FRecalculateValue, so if parsing throws, the object is left
		// empty or partly loaded and the next getValue re-encodes it.
		clear();
		super.setValue(Value);
		byte[] buf = SBUtils.emptyArray();
		TElASN1ConstrainedTag revTag = TElASN1ConstrainedTag.createInstance();
		int status = 2;
		try
		{
			if (!revTag.loadFromBuffer(Value))
			{
				throw new EElCMSError("Invalid revocation values");
			}
			// The input must be exactly one universal SEQUENCE, otherwise EElCMSError is thrown.
			// Inside it, [0], [1] and [2] are each optional but recognised only in that order:
			// curTag moves past an element only when its tag matched.
			if ((revTag.getCount() == 1) && revTag.getField(0).checkType((byte) 48, true))
			{
				TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag) revTag.getField(0);
				int curTag = 0;
				// true while the CRL just added has to be removed again
				boolean loadSuccess = false;
				if (tag1.getCount() > curTag)
				{
					if (tag1.getField(curTag).checkType((byte) 160, true))
					{
						TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag) tag1.getField(curTag);
						// A [0] whose body is not a single SEQUENCE is skipped, but curTag still
						// advances.
						if ((tag2.getCount() == 1) && tag2.getField(0).checkType((byte) 48, true))
						{
							TElASN1ConstrainedTag tag3 = (TElASN1ConstrainedTag) tag2.getField(0);
							int I = 0;
							for(int stop_5 = tag3.getCount() - 1, I_6 = 0; I_6 <= stop_5; I_6++)
							{
								I = I_6;
								int size = 0;
								int [] tempRef_size = new int[]{size};
								byte[][] tempArray = new byte[][]{buf}; 
								// Each child's full encoding, header included, is copied into buf
								// with the size-then-write pattern and handed to the new CRL.
								tag3.getField(I).saveToBuffer(tempArray, tempRef_size);
								buf = tempArray[0];;
								size = tempRef_size[0];
								byte[][] tempArray8 = new byte[][]{buf};
								SBUtils.setLength(tempArray8,size);
								buf = tempArray8[0];;
								int [] tempRef_size_7 = new int[]{size};
								byte[][] tempArray9 = new byte[][]{buf};
								tag3.getField(I).saveToBuffer(tempArray9,tempRef_size_7);
								size = tempRef_size_7[0];
								buf = tempArray9[0];;
								byte[][] tempArray32 = new byte[][]{buf};
								SBUtils.setLength(tempArray32, size);
								buf = tempArray32[0];;
								int crlIndex = addCRL();
								loadSuccess = true;
								try
								{
									// A zero return keeps the CRL; any other return or an
									// exception leaves loadSuccess true and the finally block
									// removes it, so a bad CRL is dropped without stopping the
									// loop. Example: three children where the second returns
									// nonzero leave getCRLCount() at 2.
									if(getCRL(crlIndex).loadFromBuffer(buf) == 0)
										loadSuccess = false;
								}
								catch(Throwable e)
								{
									loadSuccess = true;
								}
								finally
								{
									if (loadSuccess)
									{
										removeCRL(crlIndex);
									}
								}
							}
						}
						curTag++;
					}
					if (tag1.getCount() > curTag)
					{
						if (tag1.getField(curTag).checkType((byte) 161, true))
						{
							TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag) tag1.getField(curTag);
							if ((tag2.getCount() == 1) && tag2.getField(0).checkType((byte) 48, true))
							{
								TElASN1ConstrainedTag tag3 = (TElASN1ConstrainedTag) tag2.getField(0);
								int I = 0;
								for(int stop_8 = tag3.getCount() - 1, I_9 = 0; I_9 <= stop_8; I_9++)
								{
									I = I_9;
									int size = 0;
									int [] tempRef_size = new int[]{size};
									byte[][] tempArray = new byte[][]{buf}; 
									tag3.getField(I).saveToBuffer(tempArray, tempRef_size);
									buf = tempArray[0];;
									size = tempRef_size[0];
									byte[][] tempArray8 = new byte[][]{buf};
									SBUtils.setLength(tempArray8,size);
									buf = tempArray8[0];;
									int [] tempRef_size_10 = new int[]{size};
									byte[][] tempArray9 = new byte[][]{buf};
									tag3.getField(I).saveToBuffer(tempArray9,tempRef_size_10);
									size = tempRef_size_10[0];
									buf = tempArray9[0];;
									byte[][] tempArray32 = new byte[][]{buf};
									SBUtils.setLength(tempArray32, size);
									buf = tempArray32[0];;
									// A response whose load throws is removed again; the others
									// stay, in input order.
									int ocspIndex = addOCSPResponse();
									try
									{
										TElOCSPResponse ocspTemp = getOCSPResponse(ocspIndex);
										ocspTemp.load(buf, 0, size); 
									}
									catch (Throwable __ex)
									{
										removeOCSPResponse(ocspIndex);
									}
								}
							}
							curTag++;
						}
						if (tag1.getCount() > curTag)
						{
							if (tag1.getField(curTag).checkType((byte) 162, true))
							{
								TElASN1ConstrainedTag tag2 = (TElASN1ConstrainedTag) tag1.getField(curTag);
								if ((tag2.getCount() == 1) && tag2.getField(0).checkType((byte) 48, true))
								{
									TElASN1ConstrainedTag tag3 = (TElASN1ConstrainedTag) tag2.getField(0);
									// Only a body of exactly two elements whose first is a
									// primitive OID is taken; any other [2] content is ignored
									// without error.
									if ((tag3.getCount() == 2) && tag3.getField(0).checkType((byte) 6, false))
									{
										// Stores the OID content bytes, matching what getValue
										// writes back under tag 6.
										FOtherRevType = ((TElASN1SimpleTag) tag3.getField(0)).getContent();
										int size = 0;
										int[] tempRef_size = new int[] {size};
										byte[][] tempArray = new byte[][]{buf};
										tag3.getField(1).saveToBuffer(tempArray, tempRef_size);
										buf = tempArray[0];
										size = tempRef_size[0];

										byte[][] tempArray8 = new byte[][]{buf};
										SBUtils.setLength(tempArray8,size);
										buf = tempArray8[0];;
										int [] tempRef_size_11 = new int[]{size};
										byte[][] tempArray9 = new byte[][]{buf};
										tag3.getField(1).saveToBuffer(tempArray9,tempRef_size_11);
										size = tempRef_size_11[0];
										buf = tempArray9[0];;
										byte[][] tempArray32 = new byte[][]{buf};
										SBUtils.setLength(tempArray32, size);
										buf = tempArray32[0];;
										// The second element is kept with its header, the form
										// getValue emits with header output off.
										FOtherRevValues = (byte[]) SBUtils.cloneArray(buf);
									}
								}
							}
						}
					}
				}
				// Reached once the outer structure parsed; unmatched or failed inner items do not
				// prevent it.
				status = 0;

			}
			else
			{
				throw new EElCMSError("Invalid revocation values");
			}

		}

		finally
		{
			// revTag and buf are released whether parsing completed or threw.
			Object[] tempObjects = new Object[]{revTag};
			SBUtils.freeAndNil(tempObjects);
			revTag = (TElASN1ConstrainedTag) tempObjects[0];
			byte[][] tempArray30 = new byte[][]{buf};
			SBUtils.releaseArray(tempArray30);
			buf = tempArray30[0];;
		}
		// Only a complete parse clears the flag, letting getValue return FValue instead of
		// rebuilding.
		if (status == 0)
		{
			FRecalculateValue = false;
		}
	}

	/**
	 * Empty hook called from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
