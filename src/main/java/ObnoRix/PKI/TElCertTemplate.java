/*
 * Holds the requested subject, validity, public key and extensions of a certificate template and
 * converts them to and from an ASN.1 SEQUENCE of context-tagged fields. saveToTag writes validity
 * as [4], subject as [5], public key as [6] and extensions as [9], and it skips validity and
 * subject when they are null. loadFromTag reads the same tags back in any order and ignores all
 * other tags. The public key and extensions objects exist from construction, while subject and
 * validity stay null until they are set or loaded; Destroy frees whichever of them are present.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCertificateExtensions;
import ObnoRix.Base.TElExtensionReader;
import ObnoRix.Base.TElExtensionWriter;
import ObnoRix.Base.TElRelativeDistinguishedName;

import org.freepascal.rtl.TObject;

public class TElCertTemplate extends TObject
{
	/**
	 * Null until setSubject or loadFromTag supplies one; whatever object is stored here is freed
	 * by Destroy.
	 */
	TElRelativeDistinguishedName FSubject = null;

	TElOptionalValidity FValidity = null;

	/**
	 * Created with the template and always written by saveToTag, even when nothing has been loaded
	 * into it.
	 */
	TElPublicKeyInfo FSubjectPublicKeyInfo = new TElPublicKeyInfo();

	TElCertificateExtensions FExtensions = new TElCertificateExtensions();

	public void Destroy() 
	{
		if (FSubject != null)
		{
			Object[] tempVar = new Object[] { FSubject };
			SBUtils.freeAndNil(tempVar);
			FSubject = (TElRelativeDistinguishedName)(tempVar[0]);
		}
		if (FValidity != null)
		{
			Object[] tempVar2 = new Object[] { FValidity };
			SBUtils.freeAndNil(tempVar2);
			FValidity = (TElOptionalValidity)(tempVar2[0]);
		}
		Object[] tempVar3 = new Object[] { FSubjectPublicKeyInfo };
		SBUtils.freeAndNil(tempVar3);
		FSubjectPublicKeyInfo = (TElPublicKeyInfo)(tempVar3[0]);
		Object[] tempVar4 = new Object[] { FExtensions };
		SBUtils.freeAndNil(tempVar4);
		FExtensions = (TElCertificateExtensions)(tempVar4[0]);
		super.Destroy();
	}

	public final TElRelativeDistinguishedName getSubject() 
	{
		return FSubject;
	}

	public final void setSubject(TElRelativeDistinguishedName Value) 
	{
		FSubject = Value;
	}

	public final TElOptionalValidity getValidity() 
	{
		return FValidity;
	}

	public final void setValidity(TElOptionalValidity Value) 
	{
		FValidity = Value;
	}

	public final TElPublicKeyInfo getSubjectPublicKeyInfo() 
	{
		return FSubjectPublicKeyInfo;
	}

	final TElCertificateExtensions getCertificateExtensions() 
	{
		return FExtensions;
	}

	public final void saveToTag(TElASN1ConstrainedTag Tag) 
	{
		Tag.setTagId((byte)0x30);
		TElASN1ConstrainedTag CTag;
		if (FValidity != null)
		{
			CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			FValidity.saveToTag(CTag);
			// The context tag is set after the child writes itself, so it replaces whatever tag id
			// the child's saveToTag assigned.
			CTag.setTagId((byte)0xa4);
		}
		if (FSubject != null)
		{
			CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			FSubject.saveToTag(CTag);
			CTag.setTagId((byte)0xa5);
		}
		CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
		FSubjectPublicKeyInfo.saveToTag(CTag);
		CTag.setTagId((byte)0xa6);
		TElExtensionWriter Writter;
		Writter = new TElExtensionWriter(FExtensions, false);
		try
		{
			TElASN1SimpleTag STag;
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			STag.setWriteHeader(false);
			byte[] Buf;
			Buf = Writter.writeExtensions();
			try
			{
				// writeExtensions returns a complete DER element. Overwriting its first byte turns
				// the outer tag into constructed context tag [9] and leaves the length bytes
				// intact; the element is then added as raw content without another header.
				Buf[0] = (byte)0xa9;
				STag.setContent(Buf);
			}
			finally
			{
				byte[][] tempVar = new byte[][] { Buf };
				SBUtils.releaseArray(tempVar);
				Buf = (byte[])(tempVar[0]);
			}
		}
		finally
		{
			Object[] tempVar2 = new Object[] { Writter };
			SBUtils.freeAndNil(tempVar2);
			Writter = (TElExtensionWriter)(tempVar2[0]);
		}
	}

	public final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCertificateError, EElCertificateRequestError 
	{
		try
		{
		// Rejects ten or more fields; because the comparison is unsigned, a count that is negative
		// as a signed int is also rejected.
		if (Integer.compareUnsigned(Tag.getCount(), 10) >= 0)
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		{
			int stop = Tag.getCount() - 1;
			int i = 0;
			if (i <= stop)
			{
				do
				{
					TElASN1CustomTag TTag;
					TTag = Tag.getField(i);
					// Fields are matched by tag byte, so their order does not matter. Unknown tags
					// are skipped, and a repeated [4] or [5] replaces the object read earlier.
					if ((TTag.getTagId() & 0xFF) == (int)0xa4)
					{
						FValidity = new TElOptionalValidity();
						FValidity.loadFromTag((TElASN1ConstrainedTag)TTag);
					}
					else
						if ((TTag.getTagId() & 0xFF) == (int)0xa5)
						{
							FSubject = new TElRelativeDistinguishedName();
							FSubject.loadFromTag((TElASN1ConstrainedTag)TTag, false);
						}
						else
							if ((TTag.getTagId() & 0xFF) == (int)0xa6)
								FSubjectPublicKeyInfo.loadFromTag((TElASN1ConstrainedTag)TTag);
							else

								if ((TTag.getTagId() & 0xFF) == (int)0xa9)
								{
									TElASN1ConstrainedTag ChTag = (TElASN1ConstrainedTag) null;
									TElASN1ConstrainedTag ExtTag = (TElASN1ConstrainedTag) null;
									TElASN1SimpleTag CChTag = (TElASN1SimpleTag) null;
									boolean Critical = false;
									byte[] OID = new byte[0];
									byte[] Value = new byte[0];
									ChTag = (TElASN1ConstrainedTag)TTag;
									// Existing extensions are cleared first, so the loaded set
									// replaces earlier content instead of merging with it.
									FExtensions.clearExtensions();
									TElExtensionReader Reader;
									Reader = new TElExtensionReader(FExtensions, false);
									try
									{
										{
											int stop2 = ChTag.getCount() - 1;
											int j = 0;
											if (j <= stop2)
											{
												do
												{
													// each extension should be a sequence with OID, optional boolean, octet string
													ExtTag = (TElASN1ConstrainedTag)ChTag.getField(j);
													if (!(ExtTag.checkType((byte)0x30, true)))
														throw new EElCertificateRequestError("Control attribute values is corrupted");
													// The critical BOOLEAN is optional and defaults to
													// false. Each extension holds OID, optional BOOLEAN and
													// OCTET STRING, in that order.
													CChTag = (TElASN1SimpleTag)ExtTag.getField(0);
													if (!(CChTag.checkType((byte)0x06, false)))
														throw new EElCertificateRequestError("Control attribute values is corrupted");
													try
													{
														OID = CChTag.getContent();
														CChTag = (TElASN1SimpleTag)ExtTag.getField(1);
														Critical = false;
														if (CChTag.checkType((byte)0x01, false))
														{
															Critical = SBASN1Tree.asn1ReadBoolean(CChTag);
															// When the BOOLEAN is present, the OCTET STRING is
															// read from field 2; otherwise field 1 must be the
															// OCTET STRING. So OID, BOOLEAN TRUE, OCTET STRING
															// gives Critical true, and OID, OCTET STRING gives
															// Critical false.
															CChTag = (TElASN1SimpleTag)ExtTag.getField(2);
														}
														if (!(CChTag.checkType((byte)0x04, false)))
															throw new EElCertificateRequestError("Control attribute values is corrupted");
														Value = CChTag.getContent();
														try
														{
															// The reader was bound to FExtensions when it was
															// created, so parsed extensions are handled against
															// the template's own collection.
															Reader.parseExtension(OID,
																Critical,
																Value
															)
															;
														}
														finally
														{
															byte[][] tempVar = new byte[][] { Value };
															SBUtils.releaseArray(tempVar);
															Value = (byte[])(tempVar[0]);
														}
													}
													finally
													{
														byte[][] tempVar2 = new byte[][] { OID };
														SBUtils.releaseArray(tempVar2);
														OID = (byte[])(tempVar2[0]);
													}
													j++;
												} while (!(j > stop2));
											}
										}
									}
									finally
									{
										Object[] tempVar3 = new Object[] { Reader };
										SBUtils.freeAndNil(tempVar3);
										Reader = (TElExtensionReader)(tempVar3[0]);
									}
								}
					i++;
				} while (!(i > stop));
			}
		}
		}
		catch (Throwable undeclared)
		{
			// Every throwable, including casting failures on malformed tags, is rethrown unchanged
			// through sneakyThrow instead of being wrapped.
			throw sneakyThrow(undeclared);
		}
	}

	public TElCertTemplate()
	{
		super();
	}

	
public static void fpc_init_typed_consts_helper()
{
}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Gives public access to the extensions collection the template owns; changes made to it
	 * appear in the next saveToTag.
	 */
	public final TElCertificateExtensions getExtensions()
	{
		return getCertificateExtensions();
	}

	// rethrows any exception, including checked ones not declared by the caller
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original exception is thrown as it is. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
