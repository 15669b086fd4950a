/*
 * Holds a name in one of several forms (mail name, DNS name, directory name, EDI party, URI, IP
 * address, registered ID, other name, permanent identifier) and converts it to and from ASN.1
 * tags. loadFromTag picks the form from the incoming tag id and fills the matching field, while
 * saveToTag writes the field chosen by the current name type. A permanent identifier travels as an
 * other name: loading re-detects it through tryKnownOtherNames and parsePermanentIdentifier, and
 * saving re-encodes it first through saveKnownOtherNames and savePermanentIdentifier. Four
 * component objects are created in the constructor, handed out live by the getters and freed in
 * Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Only the field picked by FNameType is read by saveToTag, but fields of other forms keep any
 * earlier values, so getIsEmpty and assign still see them.
 */
public class TElGeneralName extends TObject {



	protected String FDNSName;

	/**
	 * Owned component, like FEdiPartyName, FOtherName and FPermanentIdentifier: created in the
	 * constructor, freed in Destroy, and returned as this same object by its getter, so callers
	 * edit it in place.
	 */
	protected TElRelativeDistinguishedName FDirectoryName;

	protected TElEDIPartyName FEdiPartyName;

	/**
	 * Text form of the IP address; loadFromTag derives it from the raw octets, and saveToTag uses
	 * it only when FIpAddressBytes is empty.
	 */
	protected String FIpAddress;

	/**
	 * Raw IP octets; when non-empty they are written in preference to FIpAddress, so changing only
	 * the string after a load does not change the saved output.
	 */
	protected byte[] FIpAddressBytes;

	/**
	 * Selects which form equals compares and saveToTag writes; loadFromTag resets it to gnUnknown
	 * before parsing, so a rejected tag leaves it at gnUnknown.
	 */
	protected TSBGeneralName FNameType;

	/**
	 * Stores the OID and the value, where the value is the body of the wrapping tag with id 160,
	 * kept without that tag's header.
	 */
	protected TElOtherName FOtherName;

	protected TElPermanentIdentifier FPermanentIdentifier;

	protected String FRFC822Name;

	protected byte[] FRegisteredID;

	protected String FUniformResourceIdentifier;

	/**
	 * Starts with a zero-length IP byte array rather than null and allocates the four component
	 * objects that Destroy later frees.
	 */
	public TElGeneralName() {
		// The one-slot outer array stands in for a by-reference parameter: the callee may replace
		// the inner array, so the result is copied back from slot 0 afterwards; the same pattern
		// recurs throughout the class.
		byte ipBytesRef[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(ipBytesRef, 0);
		ipBytesRef[0] = FIpAddressBytes;
		SBUtils.setLength(ipBytesRef, 0);
		FIpAddressBytes = ipBytesRef[0];
		FDirectoryName = new TElRelativeDistinguishedName();
		FEdiPartyName = new TElEDIPartyName();
		FOtherName = new TElOtherName();
		FPermanentIdentifier = new TElPermanentIdentifier();
	}

	/**
	 * Frees the four owned components through the same one-slot wrapper, writing back whatever
	 * freeAndNil leaves in the slot, before the inherited destructor runs.
	 */
	public void Destroy() {
		{
			Object objRef[] = {FDirectoryName};
			SBUtils.freeAndNil(objRef);
			FDirectoryName = (TElRelativeDistinguishedName)objRef[0];
		}
		{
			Object objRef[] = {FEdiPartyName};
			SBUtils.freeAndNil(objRef);
			FEdiPartyName = (TElEDIPartyName)objRef[0];
		}
		{
			Object objRef[] = {FOtherName};
			SBUtils.freeAndNil(objRef);
			FOtherName = (TElOtherName)objRef[0];
		}
		{
			Object objRef[] = {FPermanentIdentifier};
			SBUtils.freeAndNil(objRef);
			FPermanentIdentifier = (TElPermanentIdentifier)objRef[0];
		}
		super.Destroy();
	}

	/**
	 * The parameter type is TElGeneralName, so this overloads rather than overrides Object.equals
	 * and hash-based collections do not use it. Two names match only when emptiness and name type
	 * agree and the fields of that type match; for example, two DNS names with equal DNS strings
	 * are equal even if their mail names differ.
	 */
	protected final boolean equals(TElGeneralName Other) {
		boolean result = false;
		result = false;
		// Other must not be null, since getIsEmpty is called on it directly.
		if (Other.getIsEmpty() != getIsEmpty())
		return result;

		if (Other.getNameType().fpcOrdinal() != getNameType().fpcOrdinal())
		return result;

		// Ordinals follow the getters each case reads: 0 mail, 1 DNS, 2 directory, 3 EDI, 4 URI, 5
		// IP string, 6 registered ID, 7 other name, 9 permanent identifier; an ordinal with no
		// case leaves result false.
		switch (getNameType().fpcOrdinal())
		{
			case 0 :
				{
					if (system.fpc_unicodestr_compare_equal(getRFC822Name(), Other.getRFC822Name()) != 0)
					{
						return result;
					
					}result = true;

					break;
				
				}
			case 1 :
				{
					if (system.fpc_unicodestr_compare_equal(getDNSName(), Other.getDNSName()) != 0)
					{
						return result;
					
					}result = true;

					break;
				
				}
			case 2 :
				{
					{
						// Directory names defer entirely to compareRDN for the matching rule.
						result = SBRDN.compareRDN(getDirectoryName(), Other.getDirectoryName());

						break;
					
					}
				}
			case 3 :
				{
					// Both the assigner and the party name must match, so an EDI name with an
					// empty assigner only matches another whose assigner is also empty.
					if ((system.fpc_unicodestr_compare_equal(getEdiPartyName().getNameAssigner(), Other.getEdiPartyName().getNameAssigner()) != 0) || (system.fpc_unicodestr_compare_equal(getEdiPartyName().getPartyName(), Other.getEdiPartyName().getPartyName()) != 0))
					{
						return result;
					
					}result = true;

					break;
				
				}
			case 4 :
				{
					if (system.fpc_unicodestr_compare_equal(getUniformResourceIdentifier(), Other.getUniformResourceIdentifier()) != 0)
					{
						return result;
					
					}result = true;

					break;
				
				}
			case 5 :
				{
					// Only the IP strings are compared, not FIpAddressBytes.
					if (system.fpc_unicodestr_compare_equal(getIpAddress(), Other.getIpAddress()) != 0)
					{
						return result;
					
					}result = true;

					break;
				
				}
			case 6 :
				{
					result = SBUtils.compareContent(getRegisteredID(), Other.getRegisteredID());

					break;
				
				}
			case 7 :
				{
					if (!SBUtils.compareContent(getOtherName().getOID(), Other.getOtherName().getOID()) || !SBUtils.compareContent(getOtherName().getValue(), Other.getOtherName().getValue()))
					{
						return result;
					
					}result = true;

					break;
				
				}
			case 9 :
				{
					if (!SBUtils.compareContent(Other.getPermanentIdentifier().getAssigner(), getPermanentIdentifier().getAssigner()) || !SBUtils.compareContent(Other.getPermanentIdentifier().getPermanentIdentifier(), getPermanentIdentifier().getPermanentIdentifier()))
					{
						return result;
					
					}result = true;

					break;
				
				}
		}
		return result;
	}

	/**
	 * Returns true when the tag id maps to a known form; false means no form matched or an
	 * other-name tag had the wrong shape. Only the chosen form's field is overwritten.
	 */
	public final boolean loadFromTag(TElASN1CustomTag Tag) {
		byte Val[] = new byte[0];
		boolean result = false;
		int Size = 0;
		int CurrIndex = 0;
		boolean B1 = false;
		result = true;
		FNameType = TSBGeneralName.gnUnknown;
		// An other name must hold exactly two fields: a simple field with id 6, kept as the OID,
		// and a constructed field with id 160, whose encoded body becomes the value.
		if (Tag.checkType((byte )160, true))
			if (((TElASN1ConstrainedTag)Tag).getCount() == 2 && ((TElASN1ConstrainedTag)Tag).getField(0).checkType((byte )6, false) && ((TElASN1ConstrainedTag)Tag).getField(1).checkType((byte )160, true))
			{
				FOtherName.setOID(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(0)).getContent());
				// Saves the inner tag's header flag so the body can be encoded without its header
				// and the flag then restored, leaving the caller's tag tree as it came in.
				B1 = ((TElASN1ConstrainedTag)Tag).getField(1).getWriteHeader();
				((TElASN1ConstrainedTag)Tag).getField(1).setWriteHeader(false);
				// the first pass yields the encoded size, the second fills the sized buffer
				{
					byte bufRef[][] = new byte[1][];
					system.fpc_initialize_array_dynarr(bufRef, 0);
					bufRef[0] = Val;
					int sizeRef[] = {Size};
					((TElASN1ConstrainedTag)Tag).getField(1).saveToBuffer(bufRef, sizeRef);
					Val = bufRef[0];
					Size = sizeRef[0];
				}
				{
					byte bufRef[][] = new byte[1][];
					system.fpc_initialize_array_dynarr(bufRef, 0);
					bufRef[0] = Val;
					SBUtils.setLength(bufRef, Size);
					Val = bufRef[0];
				}
				{
					byte bufRef[][] = new byte[1][];
					system.fpc_initialize_array_dynarr(bufRef, 0);
					bufRef[0] = Val;
					int sizeRef[] = {Size};
					((TElASN1ConstrainedTag)Tag).getField(1).saveToBuffer(bufRef, sizeRef);
					Val = bufRef[0];
					Size = sizeRef[0];
				}
				{
					byte bufRef[][] = new byte[1][];
					system.fpc_initialize_array_dynarr(bufRef, 0);
					bufRef[0] = Val;
					// Trims the buffer to the size reported by the second pass, in case that size
					// is below the allocation.
					SBUtils.setLength(bufRef, Size);
					Val = bufRef[0];
				}
				((TElASN1ConstrainedTag)Tag).getField(1).setWriteHeader(B1);
				FOtherName.setValue(Val);
				FNameType = TSBGeneralName.gnOtherName;
				{
					byte bufRef[][] = new byte[1][];
					system.fpc_initialize_array_dynarr(bufRef, 0);
					bufRef[0] = Val;
					SBUtils.releaseArray(bufRef);
				}
				// Runs after the type is set to gnOtherName so that a recognised OID can replace
				// it with a more specific type.
				tryKnownOtherNames();
			}
			else
				{
					result = false;
				
				}
		else
			if (Tag.checkType((byte )129, false))
			{
				// Decoded here with stringOfBytes, while saveToTag encodes the string with
				// strToUTF8.
				FRFC822Name = SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag).getContent());
				FNameType = TSBGeneralName.gnRFC822Name;
			}
			else
				if (Tag.checkType((byte )130, false))
				{
					FDNSName = SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag).getContent());
					FNameType = TSBGeneralName.gnDNSName;
				}
				else
					if (Tag.checkType((byte )164, true))
					{
						// A directory tag without exactly one field with id 48 still returns true
						// and sets the type, but FDirectoryName is not loaded and keeps its
						// earlier contents.
						if (((TElASN1ConstrainedTag)Tag).getCount() == 1 && ((TElASN1ConstrainedTag)Tag).getField(0).checkType((byte )48, true))
							FDirectoryName.loadFromTag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag).getField(0), true);

						FNameType = TSBGeneralName.gnDirectoryName;
					}
					else
						if (Tag.checkType((byte )165, true))
						{
							// The assigner (id 128) is optional and comes first; CurrIndex moves
							// past it only when it is present, so the party name (id 129) is
							// looked for at index 0 or 1.
							CurrIndex = 0;
							if (((TElASN1ConstrainedTag)Tag).getCount() > CurrIndex && ((TElASN1ConstrainedTag)Tag).getField(CurrIndex).checkType((byte )128, false))
							{
								FEdiPartyName.setNameAssigner(SBUtils.stringOfBytes(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(CurrIndex)).getContent()));
								CurrIndex++;
							}
							else
								FEdiPartyName.setNameAssigner("");

							// A missing assigner is stored as empty, while a missing party name
							// leaves the previous party name in place.
							if (((TElASN1ConstrainedTag)Tag).getCount() > CurrIndex && ((TElASN1ConstrainedTag)Tag).getField(CurrIndex).checkType((byte )129, false))
								FEdiPartyName.setPartyName(SBUtils.stringOfBytes(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag).getField(CurrIndex)).getContent()));

							FNameType = TSBGeneralName.gnEdiPartyName;
						}
						else
							if (Tag.checkType((byte )134, false))
							{
								FUniformResourceIdentifier = SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag).getContent());
								FNameType = TSBGeneralName.gnUniformResourceIdentifier;
							}
							else
								if (Tag.checkType((byte )135, false))
								{
									// Both forms are stored, and saveToTag later writes the octets
									// back in preference to the string.
									FIpAddress = SBX509Ext.octetsToIPAddress(((TElASN1SimpleTag)Tag).getContent());
									FIpAddressBytes = SBUtils.cloneArray(((TElASN1SimpleTag)Tag).getContent());
									FNameType = TSBGeneralName.gnIPAddress;
								}
								else
									if (Tag.checkType((byte )136, false))
									{
										FRegisteredID = ((TElASN1SimpleTag)Tag).getContent();
										FNameType = TSBGeneralName.gnRegisteredID;
									}
									else
										result = false;

		return result;
	}

	/**
	 * Sets Tag's id and content from the current form and returns false for a type with no case.
	 * Because saveKnownOtherNames runs first, a permanent identifier is turned into an other name,
	 * and FNameType stays gnOtherName after the call.
	 */
	public final boolean saveToTag(TElASN1SimpleTag Tag) {
		int Size = 0;
		TElASN1ConstrainedTag CTag = null;
		TElASN1SimpleTag STag = null;
		boolean result = false;
		byte Buf[] = new byte[0];
		result = true;
		saveKnownOtherNames();
		switch (FNameType.fpcOrdinal())
		{
			case 0 :
				{
					Tag.setContent(SBStrUtils.strToUTF8(FRFC822Name));
					Tag.setTagId((byte )129);

					break;
				
				}
			case 1 :
				{
					Tag.setContent(SBStrUtils.strToUTF8(FDNSName));
					Tag.setTagId((byte )130);

					break;
				
				}
			case 2 :
				{
					CTag = TElASN1ConstrainedTag.createInstance();
					try
					{
						FDirectoryName.saveToTag(CTag);
						Size = 0;
						// Unlike the EDI and other-name cases, the directory encoding keeps its
						// own header, so the content of tag 164 is one complete element.
						CTag.setWriteHeader(true);
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							int sizeRef[] = {Size};
							CTag.saveToBuffer(bufRef, sizeRef);
							Buf = bufRef[0];
							Size = sizeRef[0];
						}
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							SBUtils.setLength(bufRef, Size);
							Buf = bufRef[0];
						}
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							int sizeRef[] = {Size};
							CTag.saveToBuffer(bufRef, sizeRef);
							Buf = bufRef[0];
							Size = sizeRef[0];
						}
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							SBUtils.setLength(bufRef, Size);
							Buf = bufRef[0];
						}
						Tag.setTagId((byte )164);
						Tag.setContent(SBUtils.cloneArray(Buf));
					}
					finally
					{
						Object objRef[] = {CTag};
						SBUtils.freeAndNil(objRef);
						CTag = (TElASN1ConstrainedTag)objRef[0];
					}

					break;
				
				}
			case 3 :
				{
					CTag = TElASN1ConstrainedTag.createInstance();
					try
					{
						String nameAssigner = FEdiPartyName.getNameAssigner();
						// The assigner field is written only when non-empty, matching loadFromTag,
						// which treats it as optional; the party name is always written, even when
						// empty.
						if ((nameAssigner == null ? 0 : nameAssigner.length()) > 0)
						{
							STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
							STag.setTagId((byte )128);
							STag.setContent(SBStrUtils.strToUTF8(FEdiPartyName.getNameAssigner()));
						}
						STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
						STag.setTagId((byte )129);
						STag.setContent(SBStrUtils.strToUTF8(FEdiPartyName.getPartyName()));
						// Without the header, only the child fields are concatenated, and they
						// become the direct content of tag 165.
						CTag.setWriteHeader(false);
						Size = 0;
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							int sizeRef[] = {Size};
							CTag.saveToBuffer(bufRef, sizeRef);
							Buf = bufRef[0];
							Size = sizeRef[0];
						}
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							SBUtils.setLength(bufRef, Size);
							Buf = bufRef[0];
						}
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							int sizeRef[] = {Size};
							CTag.saveToBuffer(bufRef, sizeRef);
							Buf = bufRef[0];
							Size = sizeRef[0];
						}
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							SBUtils.setLength(bufRef, Size);
							Buf = bufRef[0];
						}
						Tag.setTagId((byte )165);
						Tag.setContent(SBUtils.cloneArray(Buf));
					}
					finally
					{
						Object objRef[] = {CTag};
						SBUtils.freeAndNil(objRef);
						CTag = (TElASN1ConstrainedTag)objRef[0];
					}

					break;
				
				}
			case 4 :
				{
					Tag.setContent(SBStrUtils.strToUTF8(FUniformResourceIdentifier));
					Tag.setTagId((byte )134);

					break;
				
				}
			case 5 :
				{
					// Raw octets take priority; only an empty or null array falls back to
					// converting the string form.
					if ((FIpAddressBytes != null ? FIpAddressBytes.length : 0) <= 0)
						Tag.setContent(SBX509Ext.ipAddressToOctets(FIpAddress));
					else
						Tag.setContent(SBUtils.cloneArray(FIpAddressBytes));

					Tag.setTagId((byte )135);

					break;
				
				}
			case 6 :
				{
					Tag.setContent(FRegisteredID);
					Tag.setTagId((byte )136);

					break;
				
				}
			case 7 :
				{
					CTag = TElASN1ConstrainedTag.createInstance();
					try
					{
						STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
						STag.setTagId((byte )6);
						// FValue is the header-less body kept by loadFromTag; placing it in a
						// simple field with id 160 restores that wrapper.
						STag.setContent(FOtherName.FOID);
						STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
						STag.setTagId((byte )160);
						STag.setContent(FOtherName.FValue);
						CTag.setWriteHeader(false);
						Size = 0;
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							int sizeRef[] = {Size};
							CTag.saveToBuffer(bufRef, sizeRef);
							Buf = bufRef[0];
							Size = sizeRef[0];
						}
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							SBUtils.setLength(bufRef, Size);
							Buf = bufRef[0];
						}
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							int sizeRef[] = {Size};
							CTag.saveToBuffer(bufRef, sizeRef);
							Buf = bufRef[0];
							Size = sizeRef[0];
						}
						{
							byte bufRef[][] = new byte[1][];
							system.fpc_initialize_array_dynarr(bufRef, 0);
							bufRef[0] = Buf;
							SBUtils.setLength(bufRef, Size);
							Buf = bufRef[0];
						}
						Tag.setTagId((byte )160);
						Tag.setContent(SBUtils.cloneArray(Buf));
					}
					finally
					{
						Object objRef[] = {CTag};
						SBUtils.freeAndNil(objRef);
						CTag = (TElASN1ConstrainedTag)objRef[0];
					}

					break;
				
				}
			default :
				result = false;
		}
		{
			byte bufRef[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			bufRef[0] = Buf;
			SBUtils.releaseArray(bufRef);
		}
		return result;
	}

	/**
	 * Returns true only when every string and byte field and the directory name are empty, with a
	 * null string counting as empty. Other-name and permanent-identifier data are not checked, and
	 * FNameType plays no part.
	 */
	public final boolean getIsEmpty() {
		boolean result = false;
		result = false;
		if ((FRFC822Name == null ? 0 : FRFC822Name.length()) > 0)
			return result;

		if ((FDNSName == null ? 0 : FDNSName.length()) > 0)
			return result;

		if (FDirectoryName .getCount() > 0)
			return result;

		if ((FEdiPartyName.FNameAssigner == null ? 0 : FEdiPartyName.FNameAssigner.length()) > 0)
			return result;

		if ((FEdiPartyName.FPartyName == null ? 0 : FEdiPartyName.FPartyName.length()) > 0)
			return result;

		if ((FUniformResourceIdentifier == null ? 0 : FUniformResourceIdentifier.length()) > 0)
			return result;

		if ((FIpAddress == null ? 0 : FIpAddress.length()) > 0)
			return result;

		if ((FIpAddressBytes != null ? FIpAddressBytes.length : 0) > 0)
			return result;

		if ((FRegisteredID != null ? FRegisteredID.length : 0) > 0)
			return result;

		result = true;
		return result;
	}

	public final void setRegisteredID(byte[] V) {
		FRegisteredID = SBUtils.cloneArray(V);
	}

	/**
	 * Source is statically a TElGeneralName, so the instanceof test fails only for null, which
	 * raises EElCertificateError. The fields of every form are copied, not only the current one:
	 * strings are shared, byte arrays go through cloneArray, and the directory name goes through
	 * its own assign, so this instance keeps its component objects and refills them.
	 */
	public final void assign(TElGeneralName Source) throws EElCertificateError{
		if (!(Source instanceof TElGeneralName))
			throw new EElCertificateError("Invalid type cast");

		FRFC822Name = Source.FRFC822Name;
		FDNSName = Source.FDNSName;
		FDirectoryName .assign(Source.FDirectoryName );
		FEdiPartyName.FNameAssigner = Source.FEdiPartyName.FNameAssigner;
		FEdiPartyName.FPartyName = Source.FEdiPartyName.FPartyName;
		FUniformResourceIdentifier = Source.FUniformResourceIdentifier;
		FIpAddress = Source.FIpAddress;
		FIpAddressBytes = SBUtils.cloneArray(Source.FIpAddressBytes);
		FRegisteredID = SBUtils.cloneArray(Source.FRegisteredID);
		FOtherName.FOID = SBUtils.cloneArray(Source.FOtherName.FOID);
		FOtherName.FValue = SBUtils.cloneArray(Source.FOtherName.FValue);
		FPermanentIdentifier.FPermanentIdentifier = SBUtils.cloneArray(Source.FPermanentIdentifier.FPermanentIdentifier);
		FPermanentIdentifier.FAssigner = SBUtils.cloneArray(Source.FPermanentIdentifier.FAssigner);
		FNameType = Source.FNameType;
	}

	/**
	 * A null Dest raises the same error; otherwise the copy runs from Dest's side.
	 */
	public final void assignTo(TElGeneralName Dest) throws EElCertificateError{
		if (!(Dest instanceof TElGeneralName))
			throw new EElCertificateError("Invalid type cast");

		Dest.assign(this);
	}

	/**
	 * Switches the type to gnPermanentIdentifier whenever the OID matches, even if parsing finds
	 * nothing usable; FOtherName keeps its OID and value, so both views stay available.
	 */
	protected final void tryKnownOtherNames() {
		if (SBUtils.compareContent(FOtherName.FOID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_PERMANENT_IDENTIFIER)))
		{
			parsePermanentIdentifier(FOtherName.FValue, 0, FOtherName.FValue != null ? FOtherName.FValue.length : 0);
			FNameType = TSBGeneralName.gnPermanentIdentifier;
		}
	}

	/**
	 * Ordinal 9 is the type set by tryKnownOtherNames; its data is re-encoded into FOtherName so
	 * that saveToTag can write it through its other-name case.
	 */
	protected final void saveKnownOtherNames() {
		byte ONOID[] = new byte[0];
		byte ONContent[] = new byte[0];
		if (getNameType().fpcOrdinal() == 9)
		{
			{
				byte oidRef[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(oidRef, 0);
				oidRef[0] = ONOID;
				byte contentRef[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(contentRef, 0);
				contentRef[0] = ONContent;
				savePermanentIdentifier(oidRef, contentRef);
				ONOID = oidRef[0];
				ONContent = contentRef[0];
			}
			// Overwrites any earlier other-name OID and value, so edits made through getOtherName
			// while the type is the permanent identifier are replaced on save.
			FOtherName.setOID(ONOID);
			FOtherName.setValue(ONContent);
			setNameType(TSBGeneralName.gnOtherName);
		}
	}

	/**
	 * Loads the bytes into a container tag and accepts only a single field with id 48. A failed
	 * load or any other shape returns early and leaves both permanent-identifier fields unchanged;
	 * the temporary tag is freed in every case through finally.
	 */
	protected final void parsePermanentIdentifier(byte[] Buffer, int StartIndex, int Count) {
		int CurrIndex = 0;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			TElASN1ConstrainedTag Root = null;
			if (Tag.loadFromBuffer(Buffer, StartIndex, Count))
			{
				if (Tag.getCount() != 1 || !Tag.getField(0).checkType((byte )48, true))
					return;

				Root = (TElASN1ConstrainedTag)Tag.getField(0);
				CurrIndex = 0;
				if (Root.getCount() <= CurrIndex)
					return;

				// An id-12 field fills FPermanentIdentifier, so the id-6 assigner is looked for at
				// index 1 when the identifier is present and at index 0 otherwise.
				if (Root.getField(CurrIndex).checkType((byte )12, false))
				{
					FPermanentIdentifier.FPermanentIdentifier = ((TElASN1SimpleTag)Root.getField(CurrIndex)).getContent();
					CurrIndex++;
				}
				if (Root.getCount() > CurrIndex && Root.getField(CurrIndex).checkType((byte )6, false))
					FPermanentIdentifier.FAssigner = ((TElASN1SimpleTag)Root.getField(CurrIndex)).getContent();

			}
		}
		finally
		{
			{
				Object objRef[] = {Tag};
				SBUtils.freeAndNil(objRef);
				Tag = (TElASN1ConstrainedTag)objRef[0];
			}
		}
	}

	/**
	 * Builds a tag with id 48 holding only the non-empty parts, so an identifier with neither part
	 * encodes with no fields; the OID output is always the permanent identifier constant.
	 */
	protected final void savePermanentIdentifier(byte OID[][], byte Content[][]) {
		int Size = 0;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			TElASN1SimpleTag STag = null;
			Tag.setTagId((byte )48);
			if ((FPermanentIdentifier.FPermanentIdentifier != null ? FPermanentIdentifier.FPermanentIdentifier.length : 0) > 0)
			{
				STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				STag.setTagId((byte )12);
				STag.setContent(FPermanentIdentifier.FPermanentIdentifier);
			}
			if ((FPermanentIdentifier.FAssigner != null ? FPermanentIdentifier.FAssigner.length : 0) > 0)
			{
				STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				STag.setTagId((byte )6);
				STag.setContent(FPermanentIdentifier.FAssigner);
			}
			OID[0] = TByteArrayConst.assign(SBConstants.SB_CERT_OID_PERMANENT_IDENTIFIER);
			{
				// Size starts at 0 and Content[0] holds the caller's empty array, so the first
				// pass measures the encoding and the second fills the resized buffer.
				byte bufRef[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(bufRef, 0);
				bufRef[0] = Content[0];
				int sizeRef[] = {Size};
				Tag.saveToBuffer(bufRef, sizeRef);
				Content[0] = bufRef[0];
				Size = sizeRef[0];
			}
			{
				byte bufRef[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(bufRef, 0);
				bufRef[0] = Content[0];
				SBUtils.setLength(bufRef, Size);
				Content[0] = bufRef[0];
			}
			{
				byte bufRef[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(bufRef, 0);
				bufRef[0] = Content[0];
				int sizeRef[] = {Size};
				Tag.saveToBuffer(bufRef, sizeRef);
				Content[0] = bufRef[0];
				Size = sizeRef[0];
			}
			{
				byte bufRef[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(bufRef, 0);
				bufRef[0] = Content[0];
				SBUtils.setLength(bufRef, Size);
				Content[0] = bufRef[0];
			}
		}
		finally
		{
			{
				Object objRef[] = {Tag};
				SBUtils.freeAndNil(objRef);
				Tag = (TElASN1ConstrainedTag)objRef[0];
			}
		}
	}

	public static void fpc_init_typed_consts_helper() {}

	public String getDNSName() {
		return FDNSName;
	}

	public TElRelativeDistinguishedName getDirectoryName() {
		return FDirectoryName;
	}

	public TElEDIPartyName getEdiPartyName() {
		return FEdiPartyName;
	}

	public String getIpAddress() {
		return FIpAddress;
	}

	public byte[] getIpAddressBytes() {
		return FIpAddressBytes;
	}

	public TSBGeneralName getNameType() {
		TSBGeneralName gnRFC822Name = TSBGeneralName.gnRFC822Name;
		return FNameType;
	}

	public TElOtherName getOtherName() {
		return FOtherName;
	}

	public TElPermanentIdentifier getPermanentIdentifier() {
		return FPermanentIdentifier;
	}

	public String getRFC822Name() {
		return FRFC822Name;
	}

	public byte[] getRegisteredID() {
		return FRegisteredID;
	}

	public String getUniformResourceIdentifier() {
		return FUniformResourceIdentifier;
	}

	public void setDNSName(String value) {
		FDNSName = value;
	}

	public void setIpAddress(String value) {
		FIpAddress = value;
	}

	public void setIpAddressBytes(byte[] value) {
		FIpAddressBytes = value;
	}

	/**
	 * Changes only the selector; the field for the new form must be filled separately, or
	 * saveToTag writes whatever that field already holds.
	 */
	public void setNameType(TSBGeneralName value) {
		FNameType = value;
	}

	public void setRFC822Name(String value) {
		FRFC822Name = value;
	}

	public void setUniformResourceIdentifier(String value) {
		FUniformResourceIdentifier = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
