/*
 * Decides whether two relative distinguished names match, in four variants: strict or
 * template-style, and by raw encoded values or by decoded strings. The strict variants first
 * require equal attribute counts and then check containment both ways. The non-strict variants
 * only check that every attribute of the first name occurs in the second. The string variants
 * share containsAsStrings, which decodes each value through getRDNStringValue. A separate helper
 * escapes text for a distinguished name string.
 */
package ObnoRix.Base;

/**
 * Comparison and string helpers for relative distinguished names (issuer/subject matching in
 * chains, storages, CRLs and lookups).
 */
public final class SBRDN {

	/**
	 * Strict comparison: both names hold the same number of attributes and every attribute of
	 * each one (OID and value bytes; string tags are ignored) is found in the other.
	 */
	public static final boolean compareRDN(TElRelativeDistinguishedName Name1, TElRelativeDistinguishedName Name2) {
		// Two nulls match; a single null never matches.
		if (Name1 == null || Name2 == null)
			return Name1 == Name2;
		// Counts are checked first because containment alone would let a larger name contain a
		// smaller one.
		if (Name1.getCount() != Name2.getCount())
			return false;
		return Name1.contains(Name2, true) && Name2.contains(Name1, true);
	}

	/**
	 * Non-strict comparison: every attribute of the template Name1 is present in Name2; Name2 may
	 * hold more attributes.
	 */
	public static final boolean nonstrictCompareRDN(TElRelativeDistinguishedName Name1, TElRelativeDistinguishedName Name2) {
		if (Name1 == null || Name2 == null)
			return Name1 == Name2;
		return Name2.contains(Name1, true);
	}

	/**
	 * Like compareRDN, but the values are compared as decoded strings (trimmed, case-insensitive),
	 * so that e.g. a PrintableString and a UTF8String of the same text match.
	 */
	public static final boolean compareRDNAsStrings(TElRelativeDistinguishedName Name1, TElRelativeDistinguishedName Name2) {
		if (Name1 == null || Name2 == null)
			return Name1 == Name2;
		if (Name1.getCount() != Name2.getCount())
			return false;
		return containsAsStrings(Name2, Name1) && containsAsStrings(Name1, Name2);
	}

	/**
	 * Template match on decoded strings: each attribute of Name1 must occur in Name2 with the same
	 * OID and trimmed, case-insensitive text, and Name2 may hold more attributes.
	 */
	public static final boolean nonstrictCompareRDNAsStrings(TElRelativeDistinguishedName Name1, TElRelativeDistinguishedName Name2) {
		if (Name1 == null || Name2 == null)
			return Name1 == Name2;
		return containsAsStrings(Name2, Name1);
	}

	static boolean containsAsStrings(TElRelativeDistinguishedName Container, TElRelativeDistinguishedName Part) {
		// Every attribute of Part needs some attribute of Container with the same OID bytes and
		// equal trimmed text, ignoring case. An empty Part is always contained.
		for (int I = 0; I <= Part.getCount() - 1; I++) {
			String Val = SBStrUtils.stringTrim(getRDNStringValue(Part, I));
			boolean Found = false;
			for (int J = 0; J <= Container.getCount() - 1; J++) {
				if (SBUtils.compareContent(Container.getOID(J), Part.getOID(I))
						&& SBStrUtils.stringEquals(SBStrUtils.stringTrim(getRDNStringValue(Container, J)), Val, true)) {
					Found = true;
					break;
				}
			}
			if (!Found)
				return false;
		}
		return true;
	}

	/** The value at Index decoded according to its ASN.1 string tag. */
	public static final String getRDNStringValue(TElRelativeDistinguishedName RDN, int Index) {
		// Only the low 8 bits of the tag select the decoding.
		return SBASN1Tree.asn1ReadString(RDN.getValue(Index), RDN.getTag(Index) & 0xff);
	}

	/**
	 * Escapes the characters that are special in a distinguished name string (RFC 4514): , + " \ <
	 * > ; anywhere, '#' or a space at the start and a space at the end.
	 */
	public static final String rdnEncodeSpecialCharacters(String S) {
		// A null string yields an empty string rather than an error.
		if (S == null)
			return "";
		StringBuilder sb = new StringBuilder(S.length() + 8);
		for (int I = 0; I < S.length(); I++) {
			char C = S.charAt(I);
			// For example, " a,b " becomes "\ a\,b\ ". The one-character string " " gets a single
			// backslash, because both position checks lead to the same single append.
			if ((",+\"\\<>;".indexOf(C) >= 0) || ((I == 0) && (C == '#' || C == ' ')) || ((I == S.length() - 1) && (C == ' ')))
				sb.append('\\');
			sb.append(C);
		}
		return sb.toString();
	}
}
