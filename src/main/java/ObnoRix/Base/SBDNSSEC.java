/*
 * Helper routines for DNSSEC validation: conversion between 16-bit verification codes and the
 * status values 1, 2, 4 and 8 of SBDNSSECTypes, combining two statuses, NSEC3 owner-name hashing
 * with SHA-1 and base32, and searches of a record set for NSEC3 records that match or cover a
 * hashed name. findClosestEncloser drives findCoveringNSEC3, which turns each record's next-owner
 * hash into a domain under the zone so it can be compared with owner names. Results come back as
 * return values or through one-element arrays.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBDNSSEC {
	static final String InAddrArpa = ".in-addr.arpa";

	/**
	 * Maps a verification code to a status: 0 gives 8, 42780 gives 1, 42781 gives 2 and 42782
	 * gives 4. The last three are SB_DNS_VERIFY_INSECURE, INDETERMINATE and BOGUS read as unsigned
	 * 16-bit values (-22756 + 65536 = 42780). Any other code, negatives included, reaches the
	 * throw.
	 */
	static final byte vCodeToStatus(int ACode) {
		try {
			short result = 0;
			do {
				if (ACode >= 0) {
					if (ACode == 0) {
						result = 8;
						break;
					}

					int offset = ACode - 42780;
					if (ACode == 42780) {
						result = 1;
						break;
					}

					if (offset == 1) {
						result = 2;
						break;
					}

					offset -= 1;
					if (offset == 1) {
						result = 4;
						break;
					}
				}

				throw (new EElDNSSECError(SBStrUtils
						.format("Invalid verification code: %d", new Object[] { Integer
								.valueOf(ACode) })));
			} while (false);

			return (byte) result;
		} catch (Throwable thrown) {
			// The EElDNSSECError built above goes through rethrowUnchecked, so it leaves the
			// method unchanged although no throws clause is declared.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Inverse of vCodeToStatus: statuses 1, 2, 4 and 8 give 42780, 42781, 42782 and 0, found by
	 * stepping offset down with & 255. Trace for 8: offset is 7, then 6 (not 2), then 4, so value
	 * is 0. A status of 0 or any other value leaves value null and throws.
	 */
	static final int statusToVCode(byte StatusByte)
			throws EElDNSSECError {
		short Status = (short) (StatusByte & 255 & 255);
		Integer value = null;
		if (Status >= 1) {
			int offset = Status - 1 & 255;
			if (Status == 1) {
				value = Integer.valueOf(42780);
			} else if (offset == 1) {
				value = Integer.valueOf(42781);
			} else {
				offset = offset - 1 & 255;
				if (offset == 2) {
					value = Integer.valueOf(42782);
				} else {
					offset = offset - 2 & 255;
					if (offset == 4) {
						value = Integer.valueOf(0);
					}
				}
			}
		}

		if (value == null) {
			throw (new EElDNSSECError(SBStrUtils.format(
					"Invalid security status: %s",
					new Object[] { Integer.valueOf(Status) })));
		} else {
			return value.intValue();
		}
	}

	/**
	 * Combines two statuses by priority: bogus (4) over insecure (1) over indeterminate (2). 8
	 * results only when neither input is 4, 1 or 2; for example 8 and 2 give 2, and 2 and 1 give
	 * 1.
	 */
	static final byte muxStatus(byte StatusByte1, byte StatusByte2) {
		short Status1 = (short) (StatusByte1 & 255 & 255);
		short Status2 = (short) (StatusByte2 & 255 & 255);
		return (byte) (Status1 != 4 && Status2 != 4 ? (Status1 != 1
				&& Status2 != 1 ? (Status1 != 2 && Status2 != 2 ? 8 : 2) : 1)
				: 4);
	}

	static final String nsec3HashToString(byte[] Value,
			boolean UseLowerCase) {
		String result = SBUtils.stringOfBytes(SBEncoding.base32EncodeBuffer(
				Value, true));
		if (UseLowerCase)
			result = SBStrUtils.lowerCase(result);

		return result;
	}

	static final String nsec3HashToDomainName(byte[] Value,
			String ZoneName,
			boolean UseLowerCase) {
		String result = nsec3HashToString(Value, UseLowerCase);
		// A null or empty zone returns the bare hash; otherwise a hash H under zone example.com
		// becomes H.example.com.
		if ((ZoneName == null ? 0 : ZoneName.length()) > 0) {
			String[] concatResult = new String[1];
			system.fpc_initialize_array_unicodestring(concatResult, 0);
			concatResult[0] = result;
			String[] parts = new String[3];
			system.fpc_initialize_array_unicodestring(parts, 0);
			parts[0] = result;
			parts[1] = ".";
			parts[2] = ZoneName;
			system.fpc_unicodestr_concat_multi(concatResult, parts);
			result = concatResult[0];
		}

		return result;
	}

	/**
	 * Computes an NSEC3 owner hash. The lowercased Name is written into a byte buffer by
	 * SBDNSSECUtils.writeDomainName, and SHA-1 runs over that buffer plus Salt. Each further round
	 * hashes the previous 20-byte digest plus Salt.
	 */
	static final byte[] hashNSEC3ToBuffer(String Name,
			byte[] Salt,
			int Iterations) {
		TSHA1Context Context = new TSHA1Context();
		TMessageDigest160 Digest = new TMessageDigest160();
		byte[] result = new byte[0];
		// The buffer gets length + 2 bytes for a non-empty name and 1 for an empty or null one. BL
		// is then reset to the offset writeDomainName reports, so only the written bytes are
		// hashed.
		int BL = (Name == null ? 0 : Name.length()) + 1;
		if (BL > 1)
			++BL;

		byte[][] lengthHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(lengthHolder, 0);
		lengthHolder[0] = result;
		SBUtils.setLength(lengthHolder, BL);
		result = lengthHolder[0];
		String lcName = SBStrUtils.lowerCase(Name);
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = result;
		int[] offsetHolder = new int[] { 0 };
		SBDNSSECUtils.writeDomainName(lcName, bufferHolder, offsetHolder);
		result = bufferHolder[0];
		int writtenOffset = offsetHolder[0];
		BL = writtenOffset;
		int saltLen = 0;
		if (Salt != null)
			saltLen = Salt.length;

		// one initial hash plus Iterations additional rounds
		int iteration = 0;
		// Iterations = 2 runs the loop with iteration 0, 1 and 2, three digests in all. A negative
		// Iterations skips the loop, and the name buffer itself is returned.
		if (Iterations >= iteration) {
			--iteration;

			do {
				++iteration;
				SBSHA.initializeSHA1(Context);
				if (BL > 0)
					SBSHA.hashSHA1(Context, result, 0, BL);

				if (saltLen > 0)
					SBSHA.hashSHA1(Context, Salt, 0, saltLen);

				SBSHA.finalizeSHA1(Context).
					fpcDeepCopy(Digest);
				result = SBUtils.digestToByteArray160(Digest);
				if (result != null) {
					BL = result.length;
				} else {
					BL = 0;
				}
			} while (Iterations > iteration);
		}

		return result;
	}

	static final String hashNSEC3ToString(String Name,
			byte[] Salt,
			int Iterations,
			boolean UseLowerCase) {
		return nsec3HashToString(
				hashNSEC3ToBuffer(Name, Salt, Iterations),
				UseLowerCase);
	}

	static final void getSystemNameServers(TElStringList Servers,
			boolean UseIPv6) {
	}

	/**
	 * Returns the index of the first algorithm-1 NSEC3 record whose owner sorts before Name's
	 * hashed domain and whose next owner sorts after it; the record that wraps the chain covers
	 * either side.
	 * Returns a negative index when no record does. Records of other algorithms are skipped.
	 */
	static final int findCoveringNSEC3(TElDNSResourceRecordSet RRset,
			TElNSEC3Hash Name,
			TElNSEC3Hash Zone) {
		String Next = "";
		int index = RRset.findAny(TSBDNSResourceType.dnsNextSecure3, 0);

		int result;
		while (true) {
			if (index >= 0) {
				TElDNSNextSecure3Record NSec = (TElDNSNextSecure3Record) RRset
						.getItem(index);
				if ((NSec.getAlgorithm() & 255) == 1) {
					Name.validate(NSec.getSalt(),
							(short) (NSec.getIterations() & '\uffff'));
					Next = nsec3HashToDomainName(NSec.getNextOwnerName(),
							Zone.getName(), true);
					// After holds when the record's owner sorts before the hashed name, and Before
					// when the name sorts before the next owner. Both comparisons are strict, so a
					// name equal to an owner is never covered.
					boolean After = SBDNSSECUtils.compareDomainNames(NSec.getName(),
							Name.getDomain()) < 0;
					boolean Before = SBDNSSECUtils.compareDomainNames(
							Name.getDomain(), Next) < 0;
					// The last record of the chain wraps: its next owner sorts first, so it
					// covers the names after its owner and those before its next owner.
					if (SBDNSSECUtils.compareDomainNames(Next, NSec.getName()) <= 0
							? (After || Before) : (After && Before)) {
						result = index;
						break;
					}
				}

				index = RRset.findAny(TSBDNSResourceType.dnsNextSecure3,
						index + 1);
				continue;
			}

			result = index;
			break;
		}

		String[] stringHolder = new String[1];
		system.fpc_initialize_array_unicodestring(stringHolder, 0);
		stringHolder[0] = Next;
		SBUtils.releaseString(stringHolder);
		Next = stringHolder[0];
		return result;
	}

	/**
	 * Hashes Name with the zone's name, salt and iteration count and searches with the overload
	 * above. The hash is released in finally, so it is freed even when the search throws.
	 */
	static final int findCoveringNSEC3(TElDNSResourceRecordSet RRset,
			String Name, TElNSEC3Hash Zone) {
		TElNSEC3Hash NameHash = new TElNSEC3Hash(Name,
				Zone.getName(), Zone.getSalt(), (short) (Zone
						.getIterations() & '\uffff'));

		int result;
		try {
			result = findCoveringNSEC3(RRset, NameHash, Zone);
		} finally {
			Object[] hashHolder = new Object[] { NameHash };
			SBUtils.freeAndNil(hashHolder);
			TElNSEC3Hash freedHash = (TElNSEC3Hash) hashHolder[0];
		}

		return result;
	}

	/**
	 * Walks from Name towards the zone one label at a time. Each step looks for an algorithm-1
	 * NSEC3 record owned by the hashed name and for one covering it. ClosestEncloser receives the
	 * name reached, ClosestEncloserIndex the matching record and NextCloserIndex the covering
	 * record.
	 */
	static final boolean findClosestEncloser(
			TElDNSResourceRecordSet RRset,
			TElNSEC3Hash Zone, String Name,
			String[] ClosestEncloser,
			int[] ClosestEncloserIndex,
			int[] NextCloserIndex) {
		ClosestEncloser[0] = null;
		ClosestEncloserIndex[0] = 0;
		NextCloserIndex[0] = 0;
		NextCloserIndex[0] = 0;
		int Labels = SBDNSSECUtils.labelCount(Name);
		boolean Flag = false;
		ClosestEncloser[0] = Name;
		TElNSEC3Hash Hash = new TElNSEC3Hash(Name, Zone.getName(),
				Zone.getSalt(), (short) (Zone.getIterations() & '\uffff'));

		try {
			while (true) {
				ClosestEncloserIndex[0] = RRset.find(Hash.getDomain(),
						TSBDNSResourceType.dnsNextSecure3, 0);

				while (ClosestEncloserIndex[0] >= 0
						&& (((TElDNSNextSecure3Record) RRset
								.getItem(ClosestEncloserIndex[0])).
								getAlgorithm() & 255) != 1) {
					ClosestEncloserIndex[0] = RRset.find(Hash.getDomain(),
							TSBDNSResourceType.dnsNextSecure3,
							ClosestEncloserIndex[0] + 1);
				}

				// Flag is cleared at each level without a matching record and set whenever a
				// covering record is found. At the first matching level it is therefore true only
				// if this level or the longer name checked just before had a covering record,
				// whose index NextCloserIndex then holds.
				if (ClosestEncloserIndex[0] < 0) {
					Flag = false;
				}

				int coveringIndex = findCoveringNSEC3(RRset, Hash, Zone);
				if (coveringIndex >= 0) {
					NextCloserIndex[0] = coveringIndex;
					Flag = true;
				}

				if (ClosestEncloserIndex[0] >= 0) {
					if (!Flag) {
						ClosestEncloserIndex[0] = -1;
						NextCloserIndex[0] = -1;
					}
					break;
				}

				// Reaching the zone name, compared case-insensitively, without a match stops the
				// walk with ClosestEncloserIndex negative, so the result is false.
				if (SBStrUtils.sameText(ClosestEncloser[0], Zone.getName()))
					break;

				// The name is cut to one label fewer with extractLabels, and the same Hash object
				// is renamed to it for the next round.
				--Labels;
				ClosestEncloser[0] = SBDNSSECUtils.extractLabels(
						ClosestEncloser[0], Labels);
				Hash.setName(ClosestEncloser[0]);
			}
		} finally {
			if (ClosestEncloserIndex[0] >= 0 && NextCloserIndex[0] >= 0) {
			}

			Object[] hashHolder = new Object[]{Hash};
			SBUtils.freeAndNil(hashHolder);
			TElNSEC3Hash freedHash = (TElNSEC3Hash) hashHolder[0];
		}

		return ClosestEncloserIndex[0] >= 0 && NextCloserIndex[0] >= 0;
	}

	/**
	 * Sorts List[L..R] in place through Comparer, which compares the items at two indexes. The
	 * pivot is tracked by index P rather than copied, so exchanges must keep P on the pivot item.
	 * The left part is sorted by recursion and the right part by the next pass of the outer loop.
	 */
	static final void quickSort(TElStringList List, int L,
			int R, TStringListComparer Comparer) {
		while (true) {
			int I = L;
			int J = R;
			// The unsigned shift keeps the midpoint correct even when L + R overflows int.
			int P = L + R >>> 1;

			do {
				while (Comparer.invoke(List, I, P) < 0) {
					++I;
				}

				while (Comparer.invoke(List, J, P) > 0) {
					--J;
				}

				if (J >= I) {
					if (J != I) {
						List.exchange(I, J);
					}

					// keep the pivot index pointing at the pivot item after the exchange
					if (I != P) {
						if (J == P) {
							P = I;
						}
					} else {
						P = J;
					}

					++I;
					--J;
				}
			} while (J >= I);

			if (J > L) {
				quickSort(List, L, J, Comparer);
			}

			L = I;
			if (R <= I) {
				return;
			}
		}
	}

	static final void sortStringListInD4(TElStringList List,
			TStringListComparer Comparer) {
		if (List.getCount() > 1) {
			quickSort(List, 0, List.getCount() - 1, Comparer);
		}
	}

	// lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
