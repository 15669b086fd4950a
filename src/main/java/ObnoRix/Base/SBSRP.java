/*
 * Performs a password-based key agreement over big integers (TLInt, through SBMath). A shared
 * TSRPContext holds the modulus N, generator G, salt, password value X, verifier V = G^X mod N,
 * the two secret exponents and their public values A and B, the multiplier K, the scrambler U and
 * the shared result S. srpInitContext creates every integer the other routines write into, so it
 * runs first, and srpDestroyContext releases them. A client calls srpGetA and then srpGetClientKey
 * once B is known. A server calls srpServerInit with N, G and V already set, then srpGetServerKey
 * once A is known. Hash inputs come from rendering integers as text, padding them to even or
 * matching widths, converting them to bytes and hashing with SHA-1.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;


/**
 * Holds only static members: the generator constants, the modulus tables that the static block
 * fills once at class load, and the routines that read them.
 */
public final class SBSRP {

/**
 * Generator for the 1024-bit table; each generator constant is paired with the TSRPPrimes_ array
 * of the same size, and srpGetNewServerData reads them together.
 */
public static int TSRPPrimesGen_1024 = 2;
public static final byte TSRPPrimesGen_1536 = 2;
public static final byte TSRPPrimesGen_2048 = 2;
public static final byte TSRPPrimesGen_3072 = 5;
public static final byte TSRPPrimesGen_4096 = 5;
public static final byte TSRPPrimesGen_6144 = 5;
/**
 * Only this generator is turned into text with intToHex at two digits; the other six go through
 * intToStr.
 */
public static final byte TSRPPrimesGen_8192 = 19;

/**
 * 128 bytes, that is 1024 bits; each table's size is its bit count divided by eight, e.g. 8192 / 8
 * = 1024 bytes for the largest.
 */
public static byte [] TSRPPrimes_1024 = new byte[128];

public static byte [] TSRPPrimes_1536 = new byte[192];

public static byte [] TSRPPrimes_2048 = new byte[256];

public static byte [] TSRPPrimes_3072 = new byte[384];

public static byte [] TSRPPrimes_4096 = new byte[512];

public static byte [] TSRPPrimes_6144 = new byte[768];

public static byte [] TSRPPrimes_8192 = new byte[1024];

static {
  // Each call copies one string constant into a table, starting at offset 0 and writing exactly as
  // many bytes as that table holds, so the length argument must match the array size.
  system.fpc_tcon_byte_array_from_string("\ueeaf\u0ab9\uadb3\u8dd6\u9c33\uf80a\ufa8f\uc5e8\u6072\u6187\u75ff\u3c0b\u9ea2\u314c\u9c25\u6576\ud674\udf74\u96ea\u81d3\u383b\u4813\ud692\uc6e0\ue0d5\ud8e2\u50b9\u8be4\u8e49\u5c1d\u6089\udad1\u5dc7\ud7b4\u6154\ud6b6\uce8e\uf4ad\u69b1\u5d49\u8255\u9b29\u7bcf\u1885\uc529\uf566\u660e\u57ec\u68ed\ubc3c\u0572\u6cc0\u2fd4\ucbf4\u976e\uaa9a\ufd51\u38fe\u8376\u435b\u9fc6\u1d2f\uc0eb\u06e3",
                                         TSRPPrimes_1024, 0, 128);
  system.fpc_tcon_byte_array_from_string("\u9def\u3caf\ub939\u277a\ub1f1\u2a86\u17a4\u7bbb\udba5\u1df4\u99ac\u4c80\ubeee\ua961\u4b19\ucc4d\u5f4f\u5f55\u6e27\ucbde\u51c6\ua94b\ue460\u7a29\u1558\u903b\ua0d0\uf843\u80b6\u55bb\u9a22\ue8dc\udf02\u8a7c\uec67\uf0d0\u8134\ub1c8\ub979\u8914\u9b60\u9e0b\ue3ba\ub63d\u4754\u8381\udbc5\ub1fc\u764e\u3f4b\u53dd\u9da1\u158b\ufd3e\u2b9c\u8cf5\u6edf\u0195\u3934\u9627\udb2f\ud53d\u24b7\uc486\u6577\u2e43\u7d6c\u7f8c\ue442\u734a\uf7cc\ub7ae\u837c\u264a\ue3a9\ubeb8\u7f8a\u2fe9\ub8b5\u292e\u5a02\u1fff\u5e91\u479e\u8ce7\ua28c\u2442\uc6f3\u1518\u0f93\u499a\u234d\ucf76\ue3fe\ud135\uf9bb",
                                         TSRPPrimes_1536, 0, 192);
  system.fpc_tcon_byte_array_from_string("\uac6b\udb41\u324a\u9a9b\uf166\ude5e\u1389\u582f\uaf72\ub665\u1987\uee07\ufc31\u9294\u3db5\u6050\ua373\u29cb\ub4a0\u99ed\u8193\ue075\u7767\ua13d\ud523\u12ab\u4b03\u310d\ucd7f\u48a9\uda04\ufd50\ue808\u3969\uedb7\u67b0\ucf60\u9517\u9a16\u3ab3\u661a\u05fb\ud5fa\uaae8\u2918\ua996\u2f0b\u93b8\u55f9\u7993\uec97\u5eea\ua80d\u740a\udbf4\uff74\u7359\ud041\ud5c3\u3ea7\u1d28\u1e44\u6b14\u773b\uca97\ub43a\u23fb\u8016\u76bd\u207a\u436c\u6481\uf1d2\ub907\u8717\u461a\u5b9d\u32e6\u88f8\u7748\u5445\u23b5\u24b0\ud57d\u5ea7\u7a27\u75d2\uecfa\u032c\ufbdb\uf52f\ub378\u6160\u2790\u04e5\u7ae6\uaf87\u4e73\u03ce\u5329\u9ccc\u041c\u7bc3\u08d8\u2a56\u98f3\ua8d0\uc382\u71ae\u35f8\ue9db\ufbb6\u94b5\uc803\ud89f\u7ae4\u35de\u236d\u525f\u5475\u9b65\ue372\ufcd6\u8ef2\u0fa7\u111f\u9e4a\uff73",
                                         TSRPPrimes_2048, 0, 256);
  system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uc90f\udaa2\u2168\uc234\uc4c6\u628b\u80dc\u1cd1\u2902\u4e08\u8a67\ucc74\u020b\ubea6\u3b13\u9b22\u514a\u0879\u8e34\u04dd\uef95\u19b3\ucd3a\u431b\u302b\u0a6d\uf25f\u1437\u4fe1\u356d\u6d51\uc245\ue485\ub576\u625e\u7ec6\uf44c\u42e9\ua637\ued6b\u0bff\u5cb6\uf406\ub7ed\uee38\u6bfb\u5a89\u9fa5\uae9f\u2411\u7c4b\u1fe6\u4928\u6651\uece4\u5b3d\uc200\u7cb8\ua163\ubf05\u98da\u4836\u1c55\ud39a\u6916\u3fa8\ufd24\ucf5f\u8365\u5d23\udca3\uad96\u1c62\uf356\u2085\u52bb\u9ed5\u2907\u7096\u966d\u670c\u354e\u4abc\u9804\uf174\u6c08\uca18\u217c\u3290\u5e46\u2e36\uce3b\ue39e\u772c\u180e\u8603\u9b27\u83a2\uec07\ua28f\ub5c5\u5df0\u6f4c\u52c9\ude2b\ucbf6\u9558\u1718\u3995\u497c\uea95\u6ae5\u15d2\u2618\u98fa\u0510\u1572\u8e5a\u8aaa\uc42d\uad33\u170d\u0450\u7a33\ua855\u21ab\udf1c\uba64\uecfb\u8504\u58db\uef0a\u8aea\u7157\u5d06\u0c7d\ub397\u0f85\ua6e1\ue4c7\uabf5\uae8c\udb09\u33d7\u1e8c\u94e0\u4a25\u619d\ucee3\ud226\u1ad2\uee6b\uf12f\ufa06\ud98a\u0864\ud876\u0273\u3ec8\u6a64\u521f\u2b18\u177b\u200c\ubbe1\u1757\u7a61\u5d6c\u7709\u88c0\ubad9\u46e2\u08e2\u4fa0\u74e5\uab31\u43db\u5bfc\ue0fd\u108e\u4b82\ud120\ua93a\ud2ca\uffff\uffff\uffff\uffff",
                                         TSRPPrimes_3072, 0, 384);
  system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uc90f\udaa2\u2168\uc234\uc4c6\u628b\u80dc\u1cd1\u2902\u4e08\u8a67\ucc74\u020b\ubea6\u3b13\u9b22\u514a\u0879\u8e34\u04dd\uef95\u19b3\ucd3a\u431b\u302b\u0a6d\uf25f\u1437\u4fe1\u356d\u6d51\uc245\ue485\ub576\u625e\u7ec6\uf44c\u42e9\ua637\ued6b\u0bff\u5cb6\uf406\ub7ed\uee38\u6bfb\u5a89\u9fa5\uae9f\u2411\u7c4b\u1fe6\u4928\u6651\uece4\u5b3d\uc200\u7cb8\ua163\ubf05\u98da\u4836\u1c55\ud39a\u6916\u3fa8\ufd24\ucf5f\u8365\u5d23\udca3\uad96\u1c62\uf356\u2085\u52bb\u9ed5\u2907\u7096\u966d\u670c\u354e\u4abc\u9804\uf174\u6c08\uca18\u217c\u3290\u5e46\u2e36\uce3b\ue39e\u772c\u180e\u8603\u9b27\u83a2\uec07\ua28f\ub5c5\u5df0\u6f4c\u52c9\ude2b\ucbf6\u9558\u1718\u3995\u497c\uea95\u6ae5\u15d2\u2618\u98fa\u0510\u1572\u8e5a\u8aaa\uc42d\uad33\u170d\u0450\u7a33\ua855\u21ab\udf1c\uba64\uecfb\u8504\u58db\uef0a\u8aea\u7157\u5d06\u0c7d\ub397\u0f85\ua6e1\ue4c7\uabf5\uae8c\udb09\u33d7\u1e8c\u94e0\u4a25\u619d\ucee3\ud226\u1ad2\uee6b\uf12f\ufa06\ud98a\u0864\ud876\u0273\u3ec8\u6a64\u521f\u2b18\u177b\u200c\ubbe1\u1757\u7a61\u5d6c\u7709\u88c0\ubad9\u46e2\u08e2\u4fa0\u74e5\uab31\u43db\u5bfc\ue0fd\u108e\u4b82\ud120\ua921\u0801\u1a72\u3c12\ua787\ue6d7\u8871\u9a10\ubdba\u5b26\u99c3\u2718\u6af4\ue23c\u1a94\u6834\ub615\u0bda\u2583\ue9ca\u2ad4\u4ce8\udbbb\uc2db\u04de\u8ef9\u2e8e\ufc14\u1fbe\ucaa6\u287c\u5947\u4e6b\uc05d\u99b2\u964f\ua090\uc3a2\u233b\ua186\u515b\ue7ed\u1f61\u2970\ucee2\ud7af\ub81b\udd76\u2170\u481c\ud006\u9127\ud5b0\u5aa9\u93b4\uea98\u8d8f\uddc1\u86ff\ub7dc\u90a6\uc08f\u4df4\u35c9\u3406\u3199\uffff\uffff\uffff\uffff",
                                         TSRPPrimes_4096, 0, 512);
  system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uc90f\udaa2\u2168\uc234\uc4c6\u628b\u80dc\u1cd1\u2902\u4e08\u8a67\ucc74\u020b\ubea6\u3b13\u9b22\u514a\u0879\u8e34\u04dd\uef95\u19b3\ucd3a\u431b\u302b\u0a6d\uf25f\u1437\u4fe1\u356d\u6d51\uc245\ue485\ub576\u625e\u7ec6\uf44c\u42e9\ua637\ued6b\u0bff\u5cb6\uf406\ub7ed\uee38\u6bfb\u5a89\u9fa5\uae9f\u2411\u7c4b\u1fe6\u4928\u6651\uece4\u5b3d\uc200\u7cb8\ua163\ubf05\u98da\u4836\u1c55\ud39a\u6916\u3fa8\ufd24\ucf5f\u8365\u5d23\udca3\uad96\u1c62\uf356\u2085\u52bb\u9ed5\u2907\u7096\u966d\u670c\u354e\u4abc\u9804\uf174\u6c08\uca18\u217c\u3290\u5e46\u2e36\uce3b\ue39e\u772c\u180e\u8603\u9b27\u83a2\uec07\ua28f\ub5c5\u5df0\u6f4c\u52c9\ude2b\ucbf6\u9558\u1718\u3995\u497c\uea95\u6ae5\u15d2\u2618\u98fa\u0510\u1572\u8e5a\u8aaa\uc42d\uad33\u170d\u0450\u7a33\ua855\u21ab\udf1c\uba64\uecfb\u8504\u58db\uef0a\u8aea\u7157\u5d06\u0c7d\ub397\u0f85\ua6e1\ue4c7\uabf5\uae8c\udb09\u33d7\u1e8c\u94e0\u4a25\u619d\ucee3\ud226\u1ad2\uee6b\uf12f\ufa06\ud98a\u0864\ud876\u0273\u3ec8\u6a64\u521f\u2b18\u177b\u200c\ubbe1\u1757\u7a61\u5d6c\u7709\u88c0\ubad9\u46e2\u08e2\u4fa0\u74e5\uab31\u43db\u5bfc\ue0fd\u108e\u4b82\ud120\ua921\u0801\u1a72\u3c12\ua787\ue6d7\u8871\u9a10\ubdba\u5b26\u99c3\u2718\u6af4\ue23c\u1a94\u6834\ub615\u0bda\u2583\ue9ca\u2ad4\u4ce8\udbbb\uc2db\u04de\u8ef9\u2e8e\ufc14\u1fbe\ucaa6\u287c\u5947\u4e6b\uc05d\u99b2\u964f\ua090\uc3a2\u233b\ua186\u515b\ue7ed\u1f61\u2970\ucee2\ud7af\ub81b\udd76\u2170\u481c\ud006\u9127\ud5b0\u5aa9\u93b4\uea98\u8d8f\uddc1\u86ff\ub7dc\u90a6\uc08f\u4df4\u35c9\u3402\u8492\u36c3\ufab4\ud27c\u7026\uc1d4\udcb2\u6026\u46de\uc975\u1e76\u3dba\u37bd\uf8ff\u9406\uad9e\u530e\ue5db\u382f\u4130\u01ae\ub06a\u53ed\u9027\ud831\u1797\u27b0\u865a\u8918\uda3e\udbeb\ucf9b\u14ed\u44ce\u6cba\uced4\ubb1b\udb7f\u1447\ue6cc\u254b\u3320\u5151\u2bd7\uaf42\u6fb8\uf401\u378c\ud2bf\u5983\uca01\uc64b\u92ec\uf032\uea15\ud172\u1d03\uf482\ud7ce\u6e74\ufef6\ud55e\u702f\u4698\u0c82\ub5a8\u4031\u900b\u1c9e\u59e7\uc97f\ubec7\ue8f3\u23a9\u7a7e\u36cc\u88be\u0f1d\u45b7\uff58\u5ac5\u4bd4\u07b2\u2b41\u54aa\ucc8f\u6d7e\ubf48\ue1d8\u14cc\u5ed2\u0f80\u37e0\ua797\u15ee\uf29b\ue328\u06a1\ud58b\ub7c5\uda76\uf550\uaa3d\u8a1f\ubff0\ueb19\uccb1\ua313\ud55c\uda56\uc9ec\u2ef2\u9632\u387f\ue8d7\u6e3c\u0468\u043e\u8f66\u3f48\u60ee\u12bf\u2d5b\u0b74\u74d6\ue694\uf91e\u6dcc\u4024\uffff\uffff\uffff\uffff",
                                         TSRPPrimes_6144, 0, 768);
  system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uc90f\udaa2\u2168\uc234\uc4c6\u628b\u80dc\u1cd1\u2902\u4e08\u8a67\ucc74\u020b\ubea6\u3b13\u9b22\u514a\u0879\u8e34\u04dd\uef95\u19b3\ucd3a\u431b\u302b\u0a6d\uf25f\u1437\u4fe1\u356d\u6d51\uc245\ue485\ub576\u625e\u7ec6\uf44c\u42e9\ua637\ued6b\u0bff\u5cb6\uf406\ub7ed\uee38\u6bfb\u5a89\u9fa5\uae9f\u2411\u7c4b\u1fe6\u4928\u6651\uece4\u5b3d\uc200\u7cb8\ua163\ubf05\u98da\u4836\u1c55\ud39a\u6916\u3fa8\ufd24\ucf5f\u8365\u5d23\udca3\uad96\u1c62\uf356\u2085\u52bb\u9ed5\u2907\u7096\u966d\u670c\u354e\u4abc\u9804\uf174\u6c08\uca18\u217c\u3290\u5e46\u2e36\uce3b\ue39e\u772c\u180e\u8603\u9b27\u83a2\uec07\ua28f\ub5c5\u5df0\u6f4c\u52c9\ude2b\ucbf6\u9558\u1718\u3995\u497c\uea95\u6ae5\u15d2\u2618\u98fa\u0510\u1572\u8e5a\u8aaa\uc42d\uad33\u170d\u0450\u7a33\ua855\u21ab\udf1c\uba64\uecfb\u8504\u58db\uef0a\u8aea\u7157\u5d06\u0c7d\ub397\u0f85\ua6e1\ue4c7\uabf5\uae8c\udb09\u33d7\u1e8c\u94e0\u4a25\u619d\ucee3\ud226\u1ad2\uee6b\uf12f\ufa06\ud98a\u0864\ud876\u0273\u3ec8\u6a64\u521f\u2b18\u177b\u200c\ubbe1\u1757\u7a61\u5d6c\u7709\u88c0\ubad9\u46e2\u08e2\u4fa0\u74e5\uab31\u43db\u5bfc\ue0fd\u108e\u4b82\ud120\ua921\u0801\u1a72\u3c12\ua787\ue6d7\u8871\u9a10\ubdba\u5b26\u99c3\u2718\u6af4\ue23c\u1a94\u6834\ub615\u0bda\u2583\ue9ca\u2ad4\u4ce8\udbbb\uc2db\u04de\u8ef9\u2e8e\ufc14\u1fbe\ucaa6\u287c\u5947\u4e6b\uc05d\u99b2\u964f\ua090\uc3a2\u233b\ua186\u515b\ue7ed\u1f61\u2970\ucee2\ud7af\ub81b\udd76\u2170\u481c\ud006\u9127\ud5b0\u5aa9\u93b4\uea98\u8d8f\uddc1\u86ff\ub7dc\u90a6\uc08f\u4df4\u35c9\u3402\u8492\u36c3\ufab4\ud27c\u7026\uc1d4\udcb2\u6026\u46de\uc975\u1e76\u3dba\u37bd\uf8ff\u9406\uad9e\u530e\ue5db\u382f\u4130\u01ae\ub06a\u53ed\u9027\ud831\u1797\u27b0\u865a\u8918\uda3e\udbeb\ucf9b\u14ed\u44ce\u6cba\uced4\ubb1b\udb7f\u1447\ue6cc\u254b\u3320\u5151\u2bd7\uaf42\u6fb8\uf401\u378c\ud2bf\u5983\uca01\uc64b\u92ec\uf032\uea15\ud172\u1d03\uf482\ud7ce\u6e74\ufef6\ud55e\u702f\u4698\u0c82\ub5a8\u4031\u900b\u1c9e\u59e7\uc97f\ubec7\ue8f3\u23a9\u7a7e\u36cc\u88be\u0f1d\u45b7\uff58\u5ac5\u4bd4\u07b2\u2b41\u54aa\ucc8f\u6d7e\ubf48\ue1d8\u14cc\u5ed2\u0f80\u37e0\ua797\u15ee\uf29b\ue328\u06a1\ud58b\ub7c5\uda76\uf550\uaa3d\u8a1f\ubff0\ueb19\uccb1\ua313\ud55c\uda56\uc9ec\u2ef2\u9632\u387f\ue8d7\u6e3c\u0468\u043e\u8f66\u3f48\u60ee\u12bf\u2d5b\u0b74\u74d6\ue694\uf91e\u6dbe\u1159\u74a3\u926f\u12fe\ue5e4\u3877\u7cb6\ua932\udf8c\ud8be\uc4d0\u73b9\u31ba\u3bc8\u32b6\u8d9d\ud300\u741f\ua7bf\u8afc\u47ed\u2576\uf693\u6ba4\u2466\u3aab\u639c\u5ae4\uf568\u3423\ub474\u2bf1\uc978\u238f\u16cb\ue39d\u652d\ue3fd\ub8be\ufc84\u8ad9\u2222\u2e04\ua403\u7c07\u13eb\u57a8\u1a23\uf0c7\u3473\ufc64\u6cea\u306b\u4bcb\uc886\u2f83\u85dd\ufa9d\u4b7f\ua2c0\u87e8\u7968\u3303\ued5b\udd3a\u062b\u3cf5\ub3a2\u78a6\u6d2a\u13f8\u3f44\uf82d\udf31\u0ee0\u74ab\u6a36\u4597\ue899\ua025\u5dc1\u64f3\u1cc5\u0846\u851d\uf9ab\u4819\u5ded\u7ea1\ub1d5\u10bd\u7ee7\u4d73\ufaf3\u6bc3\u1ecf\ua268\u3590\u46f4\ueb87\u9f92\u4009\u438b\u481c\u6cd7\u889a\u002e\ud5ee\u382b\uc919\u0da6\ufc02\u6e47\u9558\ue447\u5677\ue9aa\u9e30\u50e2\u7656\u94df\uc81f\u56e8\u80b9\u6e71\u60c9\u80dd\u98ed\ud3df\uffff\uffff\uffff\uffff",
                                         TSRPPrimes_8192, 0, 1024);
}

//----------------------------------------------------------------------
static final boolean odd(int Val) {
  // Tests the lowest bit. Callers apply it to text lengths to decide whether a leading '0' is
  // needed so the text splits into whole bytes; e.g. 255 has its low bit set and is padded to 256.
  boolean result;
  result = false;
  if (((Val) & (1)) != (1)) {
    result = false;
    return result;
  }
  else {
    result = true;
    return result;
  }
}

//----------------------------------------------------------------------
public static final void srpInitContext(TSRPContext SRP) {
  // Each field gets its own freshly created integer; lCreate and every other SBMath routine return
  // their result through a one-element array, and the value is copied back from that box.
  TLInt[] sBox0 = new TLInt[1];
  SBMath.lCreate(sBox0);
  SRP.Salt = sBox0[0];
  TLInt[] sBox1 = new TLInt[1];
  SBMath.lCreate(sBox1);
  SRP.N = sBox1[0];
  TLInt[] sBox2 = new TLInt[1];
  SBMath.lCreate(sBox2);
  SRP.G = sBox2[0];
  TLInt[] sBox3 = new TLInt[1];
  SBMath.lCreate(sBox3);
  SRP.X = sBox3[0];
  TLInt[] sBox4 = new TLInt[1];
  SBMath.lCreate(sBox4);
  SRP.A = sBox4[0];
  TLInt[] sBox5 = new TLInt[1];
  SBMath.lCreate(sBox5);
  SRP.K = sBox5[0];
  TLInt[] sBox6 = new TLInt[1];
  SBMath.lCreate(sBox6);
  SRP.A_Small = sBox6[0];
  TLInt[] sBox7 = new TLInt[1];
  SBMath.lCreate(sBox7);
  SRP.B = sBox7[0];
  TLInt[] sBox8 = new TLInt[1];
  SBMath.lCreate(sBox8);
  SRP.B_Small = sBox8[0];
  TLInt[] sBox9 = new TLInt[1];
  SBMath.lCreate(sBox9);
  SRP.V = sBox9[0];
  TLInt[] sBox10 = new TLInt[1];
  SBMath.lCreate(sBox10);
  SRP.U = sBox10[0];
  TLInt[] sBox11 = new TLInt[1];
  SBMath.lCreate(sBox11);
  SRP.S = sBox11[0];
  // Set only after all twelve integers exist.
  SRP.Initialized = true;
}

//----------------------------------------------------------------------
public static final void srpDestroyContext(TSRPContext SRP) {
  // Releases the same twelve integers srpInitContext created, storing back whatever lDestroy
  // leaves in each box.
  TLInt[] sBox0 = new TLInt[1];
  sBox0[0] = SRP.Salt;
  SBMath.lDestroy(sBox0);
  SRP.Salt = sBox0[0];
  TLInt[] sBox1 = new TLInt[1];
  sBox1[0] = SRP.N;
  SBMath.lDestroy(sBox1);
  SRP.N = sBox1[0];
  TLInt[] sBox2 = new TLInt[1];
  sBox2[0] = SRP.G;
  SBMath.lDestroy(sBox2);
  SRP.G = sBox2[0];
  TLInt[] sBox3 = new TLInt[1];
  sBox3[0] = SRP.X;
  SBMath.lDestroy(sBox3);
  SRP.X = sBox3[0];
  TLInt[] sBox4 = new TLInt[1];
  sBox4[0] = SRP.A;
  SBMath.lDestroy(sBox4);
  SRP.A = sBox4[0];
  TLInt[] sBox5 = new TLInt[1];
  sBox5[0] = SRP.K;
  SBMath.lDestroy(sBox5);
  SRP.K = sBox5[0];
  TLInt[] sBox6 = new TLInt[1];
  sBox6[0] = SRP.A_Small;
  SBMath.lDestroy(sBox6);
  SRP.A_Small = sBox6[0];
  TLInt[] sBox7 = new TLInt[1];
  sBox7[0] = SRP.B;
  SBMath.lDestroy(sBox7);
  SRP.B = sBox7[0];
  TLInt[] sBox8 = new TLInt[1];
  sBox8[0] = SRP.B_Small;
  SBMath.lDestroy(sBox8);
  SRP.B_Small = sBox8[0];
  TLInt[] sBox9 = new TLInt[1];
  sBox9[0] = SRP.V;
  SBMath.lDestroy(sBox9);
  SRP.V = sBox9[0];
  TLInt[] sBox10 = new TLInt[1];
  sBox10[0] = SRP.U;
  SBMath.lDestroy(sBox10);
  SRP.U = sBox10[0];
  TLInt[] sBox11 = new TLInt[1];
  sBox11[0] = SRP.S;
  SBMath.lDestroy(sBox11);
  SRP.S = sBox11[0];
}

//----------------------------------------------------------------------
public static final void srpServerInit(TSRPContext SRP) {
  // Computes K = SHA1(N || padded G) mod N, draws the secret B_Small and sets B = (K*V +
  // G^B_Small) mod N. It reads N, G and V, so those must be set before the call; Salt, X and A are
  // not used.
  byte [] Ba = new byte[0];

  String St; 
  String St_Sha; 
  String St1; 
  int Len; 
  TElHashFunction HF; 
  try {
    // N is rendered as text so it can be padded and converted to the byte form that is hashed.
    St = SBMath.lToStr(SRP.N);

    // The loop removes leading '0' characters so the length reflects the value; an all-zero result
    // becomes "0" so later steps still have a digit to work with.
    while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0'))) {
      St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());
    }
    if ((((St== null) ? 0 : St.length())) == (0)) {
      St = "0";
    }
    St_Sha = St;
    // An odd length gets one '0' in front so the text converts to whole bytes, e.g. 255 characters
    // become 256, which is 128 bytes.
    if (odd((St == null) ? 0 : St.length())) {
      String [] sBox0 = new String[1];
      sBox0[0] = St_Sha;
      system.fpc_unicodestr_concat(sBox0, "0", St_Sha);
      St_Sha = sBox0[0];
    }
    St1 = SBMath.lToStr(SRP.G);
    // G's leading zeros are removed like N's, but an empty result is not replaced with "0" here.
    while (((((St1== null) ? 0 : St1.length())) > (0)) &&  (St1.charAt(0) == ('0')))
      St1 = SBStrUtils.stringSubstring(St1, (0)+2, (St1 == null) ? 0 : St1.length());
    // G is padded on the left to N's padded width, so both halves of the hash input are equally
    // wide; e.g. a one-character G against a 256-character N gets 255 zeros.
    while ((((St1== null) ? 0 : St1.length())) < (((St_Sha== null) ? 0 : St_Sha.length()))) {
      String [] sBox1 = new String[1];
      sBox1[0] = St1;
      system.fpc_unicodestr_concat(sBox1, "0", St1);
      St1 = sBox1[0];
    }
    String [] sBox2 = new String[1];
    sBox2[0] = St_Sha;
    // The hash input is N's text followed by G's text.
    system.fpc_unicodestr_concat(sBox2, St_Sha, St1);
    St_Sha = sBox2[0];
    // Byte count is half the character count; with G's text no longer than N's, both halves have
    // even length and nothing is lost.
    Len = (((St_Sha== null) ? 0 : St_Sha.length())) / (2);

    byte [][] baBox = new byte[1][];
    baBox[0] = Ba;
    // Ba is sized before stringToBinary writes into it.
    SBUtils.setLength(baBox, Len);
    Ba = baBox[0];
    int[] iBox = {Len}; 
    // stringToBinary receives the byte count through iBox and writes back a count, while Ba keeps
    // the length set above, and the whole of Ba is what gets hashed.
    SBUtils.stringToBinary(St_Sha, Ba, iBox);
    Len = iBox[0];
    // SHA-1 with a null provider argument; the same construction is used for every digest in this
    // file.
    HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                             (TElCustomCryptoProvider) null);

    HF.update(Ba, 0, (Ba != null) ? Ba.length : 0);
    Ba = HF.finish();
    // The digest bytes are turned back into text because lInit reads integers from text.
    St = SBUtils.binaryToString(Ba);
    Object [] oBox = new Object[1];
    oBox[0] = HF;
    // freeAndNil releases the hash object before the arithmetic starts.
    SBUtils.freeAndNil(oBox);
    HF = (TElHashFunction) oBox[0];

    TLInt[] sBox3 = new TLInt[1];
    sBox3[0] = SRP.K;
    // K is first loaded from the digest, then reduced so that K < N.
    SBMath.lInit(sBox3, St);
    SRP.K = sBox3[0];
    SBMath.lMod(SRP.K, SRP.N, sBox3);
    SRP.K = sBox3[0];
    TLInt [] sBox4 = new TLInt[1];
    sBox4[0] = SRP.B_Small;
    // B_Small, filled by lGenerate with argument 16, is the server's secret exponent used below
    // and later in srpGetServerKey.
    SBMath.lGenerate(sBox4, 16);
    SRP.B_Small = sBox4[0];
    TLInt Tmp;
    TLInt [] sBox5 = new TLInt[1];
    SBMath.lCreate(sBox5);
    Tmp = sBox5[0];
    TLInt Tmp1;
    TLInt [] sBox6 = new TLInt[1];
    SBMath.lCreate(sBox6);
    Tmp1 = sBox6[0];
    TLInt [] sBox7 = new TLInt[1];
    sBox7[0] = Tmp;
    // Tmp = V*K, not yet reduced, so it can be close to N squared.
    SBMath.lMult(SRP.V, SRP.K, sBox7);
    Tmp = sBox7[0];
    TLInt [] sBox8 = new TLInt[1];
    sBox8[0] = Tmp1;
    // Tmp1 = G^B_Small mod N; the progress object and the null/false arguments are passed the same
    // way to every modular power here.
    SBMath.lmModPower(SRP.G, SRP.B_Small, SRP.N, sBox8,
                      new TSBMathProgressFunc(), null, false);
    Tmp1 = sBox8[0];
    TLInt [] sBox9 = new TLInt[1];
    sBox9[0] = SRP.B;
    // The sum can be far larger than N because V*K was not reduced; the lMod that follows brings B
    // back into 0..N-1.
    SBMath.lAdd(Tmp, Tmp1, sBox9);
    SRP.B = sBox9[0];
    TLInt [] sBox10 = new TLInt[1];
    sBox10[0] = SRP.B;
    SBMath.lMod(SRP.B, SRP.N, sBox10);
    SRP.B = sBox10[0];
  }
  finally {
      // The byte buffer is released on every exit, including when hashing or conversion throws.
      byte [][] baBox = new byte[1][];
      baBox[0] = Ba;
      SBUtils.releaseArray(baBox);
      Ba = baBox[0];
  }
}

//----------------------------------------------------------------------
public static final void srpGetU(TLInt N, TLInt A, TLInt B, String Proto, TLInt[] U) {
  // Computes the scrambler U from the public values A and B and writes it to U[0]. Proto selects
  // the encoding. For SRP6a and TLS, A and B are each padded to N's even width and A||B is hashed.
  // For SRP3 only B is hashed and U takes a four-character piece of the digest. For any other
  // string, A and B are hashed without that padding.
  byte [] Ba = new byte[0];

  String St; 
  String St_Sha; 
  String St1; 
  int nLen; 
  int Len; 
  TElHashFunction HF;
  try {
    // N is used here only to find the padded width that A and B must reach.
    St = SBMath.lToStr(N);

    while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0')))
      St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());

    if ((((St== null) ? 0 : St.length())) == (0)) {
      St = "0";
    }

    if (odd((St == null) ? 0 : St.length())) {
      String [] sBox0 = new String[1];
      sBox0[0] = St;
      system.fpc_unicodestr_concat(sBox0, "0", St);
      St = sBox0[0];
    }

    // nLen is N's even-length width, the target width for A, and through A for B, under SRP6a and
    // TLS.
    nLen = (St == null) ? 0 : St.length();
    St = SBMath.lToStr(A);

    while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0')))
      St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());

    if ((((St== null) ? 0 : St.length())) == (0)) {
      St = "0";
    }
    // Only SRP6a and TLS get the even-length fix for A; for other protocols A keeps its stripped
    // length.
    if ((system.fpc_unicodestr_compare_equal(Proto, "SRP6a") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "TLS") == 0)) {
      if (odd((St == null) ? 0 : St.length())) {
        String [] sBox1 = new String[1];
        sBox1[0] = St;
        system.fpc_unicodestr_concat(sBox1, "0", St);
        St = sBox1[0];
      }
    }
    if ((system.fpc_unicodestr_compare_equal(Proto, "SRP6a") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "TLS") == 0)) {
      // A is padded to nLen, e.g. 250 characters against a 256-character N gets six zeros, so A's
      // field has a fixed size in the hash.
      while ((((St== null) ? 0 : St.length())) < (nLen)) {
        String [] sBox2 = new String[1];
        sBox2[0] = St;
        system.fpc_unicodestr_concat(sBox2, "0", St);
        St = sBox2[0];
      }
    }
    St_Sha = St;
    St1 = SBMath.lToStr(B);
    while (((((St1== null) ? 0 : St1.length())) > (0)) &&  (St1.charAt(0) == ('0')))
      St1 = SBStrUtils.stringSubstring(St1, (0)+2, (St1 == null) ? 0 : St1.length());
    if ((((St1== null) ? 0 : St1.length())) == (0)) {
      St1 = "0";
    }
    // B gets the same even-length fix as A, again only for SRP6a and TLS.
    if ((system.fpc_unicodestr_compare_equal(Proto, "SRP6a") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "TLS") == 0)) {
      if (odd((St1 == null) ? 0 : St1.length())) {
        String [] sBox3 = new String[1];
        sBox3[0] = St1;
        system.fpc_unicodestr_concat(sBox3, "0", St1);
        St1 = sBox3[0];
      }
    }
    if ((system.fpc_unicodestr_compare_equal(Proto, "SRP6a") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "TLS") == 0)) {
      // B is padded to A's final width, which equals nLen unless A's text was already longer.
      while ((((St1== null) ? 0 : St1.length())) < (((St_Sha== null) ? 0 : St_Sha.length()))) {
        String [] sBox4 = new String[1];
        sBox4[0] = St1;
        system.fpc_unicodestr_concat(sBox4, "0", St1);
        St1 = sBox4[0];
      }
    }
    // SRP3 empties the A part, so the concatenation below leaves B alone as the hash input.
    if (system.fpc_unicodestr_compare_equal(Proto, "SRP3") == 0) {
      St_Sha = "";
    }
    String [] sBox5 = new String[1];
    sBox5[0] = St_Sha;
    system.fpc_unicodestr_concat(sBox5, St_Sha, St1);
    St_Sha = sBox5[0];
    // Byte count is half the combined length, in the same way srpServerInit sizes its input.
    Len = (((St_Sha== null) ? 0 : St_Sha.length())) / (2);

    byte [][] baBox = new byte[1][];
    baBox[0] = Ba;
    SBUtils.setLength(baBox, Len);
    Ba = baBox[0];
    int[] iBox = {Len}; 
    SBUtils.stringToBinary(St_Sha, Ba, iBox);
    Len = iBox[0];
    HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                             (TElCustomCryptoProvider) null);

    HF.update(Ba, 0, (Ba != null) ? Ba.length : 0);
    Ba = HF.finish();
    St = SBUtils.binaryToString(Ba);
    Object [] oBox = new Object[1];
    oBox[0] = HF;
    SBUtils.freeAndNil(oBox);
    HF = (TElHashFunction) oBox[0];

    // The digest text is kept even-length before it is parsed, matching the padding rule used
    // everywhere else.
    if (odd((St == null) ? 0 : St.length())) {
      String [] sBox6 = new String[1];
      sBox6[0] = St;
      system.fpc_unicodestr_concat(sBox6, "0", St);
      St = sBox6[0];
    }

    // Every protocol except SRP3 uses the whole digest as U. SRP3 takes the substring given by
    // arguments 1 and 4, so its U is only four characters long.
    if (system.fpc_unicodestr_compare_equal(Proto, "SRP3") != 0) {
      TLInt [] sBox7 = new TLInt[1];
      sBox7[0] = U[0];
      SBMath.lInit(sBox7, St);
      U[0] = sBox7[0];
    } else {
      TLInt [] sBox8 = new TLInt[1];
      sBox8[0] = U[0];
      SBMath.lInit(sBox8, SBStrUtils.stringSubstring(St, 0 + 1, 4));
      U[0] = sBox8[0];
    }
  }
  finally {
      // Releases the hash input buffer even if an exception interrupts the computation.
      byte [][] baBox = new byte[1][];
      baBox[0] = Ba;
      SBUtils.releaseArray(baBox);
      Ba = baBox[0];
  }
}

//----------------------------------------------------------------------
public static final void srpGetA(String UserName, String UserPassword, TSRPContext SRP) {
  // Client side. It derives X from name, password and the context's Salt, keeps V = G^X mod N,
  // draws the secret A_Small and publishes A = G^A_Small mod N. N, G and Salt must already be in
  // the context; srpGetClientKey later reads X, A and A_Small from it.
  TLInt [] sBox0 = new TLInt[1];
  sBox0[0] = SRP.X;
  srpGetClientX(UserName, UserPassword, SRP.Salt, sBox0);
  SRP.X = sBox0[0];
  TLInt [] sBox1 = new TLInt[1];
  sBox1[0] = SRP.V;
  // V is stored in the client context as well, computed from the X just derived.
  SBMath.lmModPower(SRP.G, SRP.X, SRP.N, sBox1, new TSBMathProgressFunc(), null,
                    false);
  SRP.V = sBox1[0];
  TLInt [] sBox2 = new TLInt[1];
  sBox2[0] = SRP.A_Small;
  // A_Small comes from lGenerate with argument 16, the same call srpServerInit uses for B_Small.
  SBMath.lGenerate(sBox2, 16);
  SRP.A_Small = sBox2[0];
  TLInt [] sBox3 = new TLInt[1];
  sBox3[0] = SRP.A;
  SBMath.lmModPower(SRP.G, SRP.A_Small, SRP.N, sBox3,
                    new TSBMathProgressFunc(), null, false);
  SRP.A = sBox3[0];
}

//-----------------------------------------------------------------------
public static final void srpGetClientX(String User, String Password, TLInt Salt,
                                TLInt[] ClX) {
  // Computes X = SHA1(salt bytes || SHA1(User ':' Password)) and writes it to ClX[0]. The salt
  // goes in as bytes after its text is stripped of leading zeros and padded to even length.
  String St = "";
  byte [] BA = new byte[0];
  byte [] Ba1 = new byte[0];

  int Len;

  TElHashFunction HF;

  try {
    String [] sBox0 = new String[1];
    sBox0[0] = St;
    String [] sBox1 = new String[3];
    sBox1[0] = User;
    sBox1[1] = ":";
    sBox1[2] = Password;
    system.fpc_unicodestr_concat_multi(sBox0, sBox1);
    St = sBox0[0];
    // bytesOfString gives the byte form of "User:Password" that is hashed as the inner digest.
    BA = SBUtils.bytesOfString(St);
    HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                             (TElCustomCryptoProvider) null);

    HF.update(BA, 0, (BA != null) ? BA.length : 0);
    // Ba1 holds the 20-byte inner digest until it is appended after the salt.
    Ba1 = HF.finish();
    Object [] oBox = new Object[1];
    oBox[0] = HF;
    SBUtils.freeAndNil(oBox);
    HF = (TElHashFunction) oBox[0];

    byte [][] baBox = new byte[1][];
    baBox[0] = BA;
    // BA is reused as the outer hash buffer; it is set to 40 bytes here and then grown to 60
    // below.
    SBUtils.setLength(baBox, 40);
    BA = baBox[0];
    St = SBMath.lToStr(Salt);

    while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0')))
      St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());

    if ((((St== null) ? 0 : St.length())) == (0)) {
      St = "0";
    }
    // An odd-length salt text gets a leading '0', e.g. 15 characters become 16, which is 8 bytes.
    if (odd((St == null) ? 0 : St.length())) {
      String [] sBox3 = new String[1];
      sBox3[0] = St;
      system.fpc_unicodestr_concat(sBox3, "0", St);
      St = sBox3[0];
    }
    // Len = 40 gives stringToBinary the room reserved for the salt, and it writes back the number
    // of salt bytes produced; this layout assumes the salt converts to no more than 40 bytes.
    Len = 40;
    byte [][] baBox1 = new byte[1][];
    baBox1[0] = BA;
    // 60 bytes leaves space for up to 40 salt bytes followed by the 20-byte inner digest.
    SBUtils.setLength(baBox1, 60);
    BA = baBox1[0];
    int[] iBox = {Len}; 
    SBUtils.stringToBinary(St, BA, iBox);
    Len = iBox[0];
    // The inner digest is copied right after the salt bytes, at offset Len, so the two are
    // contiguous.
    SBUtils.sbMove(Ba1, 0 + 0, BA, 0 + Len, 20);

    HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                             (TElCustomCryptoProvider) null);

    // Only Len + 20 bytes are hashed, so the unused tail of the 60-byte buffer is left out; e.g.
    // an 8-byte salt gives a 28-byte input.
    HF.update(BA, 0, Len + 20);
    BA = HF.finish();
    Object [] oBox1 = new Object[1];
    oBox1[0] = HF;
    SBUtils.freeAndNil(oBox1);
    HF = (TElHashFunction) oBox1[0];

    TLInt[] sBox2 = new TLInt[1];
    sBox2[0] = ClX[0];
    // The outer digest, turned back into text, becomes X.
    SBMath.lInit(sBox2, SBUtils.binaryToString(BA));
    ClX[0] = sBox2[0];
  }
  finally {
      // Both byte buffers are released together, even when hashing fails.
      byte [][] baBox = new byte[1][];
      baBox[0] = BA;
      
      byte [][] baBox2 = new byte[1][];
      baBox2[0] = Ba1;
      SBUtils.releaseArrays(baBox, baBox2);
      BA = baBox[0];
      Ba1 = baBox2[0];
  }
}

//-----------------------------------------------------------------------
static final void genMulty(TLInt N, TLInt G, String Proto, TLInt[] K) {
  // Sets K[0] to the multiplier that Proto selects: 1 for SRP3, 3 for SRP6 and for any
  // unrecognized string, and for SRP6a or TLS the value SHA1(N || padded G) mod N. That last case
  // is built exactly as in srpServerInit.
  byte [] Ba = new byte[0];
  
  String St; 
  String St_Sha; 
  String St1; 
  int Len; 
  TElHashFunction HF;
  try {
    // The protocol strings are compared with fpc_unicodestr_compare_equal, where 0 means equal, so
    // the match is exact.
    if (system.fpc_unicodestr_compare_equal(Proto, "SRP3") == 0) {
      TLInt [] sBox0 = new TLInt[1];
      sBox0[0] = K[0];
      SBMath.lInit(sBox0, "1");
      K[0] = sBox0[0];
    } else if (system.fpc_unicodestr_compare_equal(Proto, "SRP6") == 0) {
      TLInt [] sBox1 = new TLInt[1];
      sBox1[0] = K[0];
      SBMath.lInit(sBox1, "3");
      K[0] = sBox1[0];
    } else if ((system.fpc_unicodestr_compare_equal(Proto, "SRP6a") == 0) ||  (system.fpc_unicodestr_compare_equal(Proto, "TLS") == 0)) {
      // N's text is stripped and made even-length, as in srpServerInit, to fix the hash width.
      St = SBMath.lToStr(N);
      while (((((St== null) ? 0 : St.length())) > (0)) &&  (St.charAt(0) == ('0')))
        St = SBStrUtils.stringSubstring(St, (0)+2, (St == null) ? 0 : St.length());

      if ((((St== null) ? 0 : St.length())) == (0)) {
        St = "0";
      }

      St_Sha = St;

      if (odd((St == null) ? 0 : St.length())) {
        String [] sBox2 = new String[1];
        sBox2[0] = St_Sha;
        system.fpc_unicodestr_concat(sBox2, "0", St_Sha);
        St_Sha = sBox2[0];
      }

      St1 = SBMath.lToStr(G);
      while (((((St1== null) ? 0 : St1.length())) > (0)) &&  (St1.charAt(0) == ('0')))
        St1 = SBStrUtils.stringSubstring(St1, (0)+2, (St1 == null) ? 0 : St1.length());
      // G is padded on the left to N's width, so for a given N and G the result does not depend on
      // how many digits G has.
      while ((((St1== null) ? 0 : St1.length())) < (((St_Sha== null) ? 0 : St_Sha.length()))) {
        String [] sBox3 = new String[1];
        sBox3[0] = St1;
        system.fpc_unicodestr_concat(sBox3, "0", St1);
        St1 = sBox3[0];
      }
      String [] sBox4 = new String[1];
      sBox4[0] = St_Sha;
      system.fpc_unicodestr_concat(sBox4, St_Sha, St1);
      St_Sha = sBox4[0];
      Len = (((St_Sha== null) ? 0 : St_Sha.length())) / (2);

      byte [][] baBox = new byte[1][];
      baBox[0] = Ba;
      SBUtils.setLength(baBox, Len);
      Ba = baBox[0];
      int[] iBox = {Len}; 
      SBUtils.stringToBinary(St_Sha, Ba, iBox);
      Len = iBox[0];
      HF = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA1,
                               (TElCustomCryptoProvider) null);

      HF.update(Ba, 0, (Ba != null) ? Ba.length : 0);
      Ba = HF.finish();
      Object [] oBox = new Object[1];
      oBox[0] = HF;
      SBUtils.freeAndNil(oBox);
      HF = (TElHashFunction) oBox[0];

      TLInt[] sBox5 = new TLInt[1];
      sBox5[0] = K[0];
      // The digest is loaded as an integer and then reduced mod N, giving K in 0..N-1.
      SBMath.lInit(sBox5, SBUtils.binaryToString(Ba));
      K[0] = sBox5[0];
      TLInt [] sBox6 = new TLInt[1];
      sBox6[0] = K[0];
      SBMath.lMod(K[0], N, sBox6);
      K[0] = sBox6[0];
    }
    else {
      // Any other protocol string falls back to the same value as SRP6.
      TLInt [] sBox7 = new TLInt[1];
      sBox7[0] = K[0];
      SBMath.lInit(sBox7, "3");
      K[0] = sBox7[0];
    }
  }
  finally {
      // The buffer is released here; it stays empty for the SRP3, SRP6 and fallback cases.
      byte [][] baBox = new byte[1][];
      baBox[0] = Ba;
      SBUtils.releaseArray(baBox);
      Ba = baBox[0];
  }
}

//-----------------------------------------------------------------------
public static final void srpGetClientKey(TSRPContext SRP) {
  // Computes the client's shared value S = (B - K*G^X)^(A_Small + U*X) mod N, with K and U always
  // derived under the TLS rules. It needs N, G, X, A, A_Small and B set, normally by srpGetA plus
  // the server's B. U is only held in a temporary and is not stored in SRP.U.
  TLInt Tmp;
  TLInt [] sBox0 = new TLInt[1];
  SBMath.lCreate(sBox0);
  Tmp = sBox0[0];
  TLInt Tmp1;
  TLInt [] sBox1 = new TLInt[1];
  SBMath.lCreate(sBox1);
  Tmp1 = sBox1[0];
  TLInt PLTmp2;
  TLInt [] sBox2 = new TLInt[1];
  SBMath.lCreate(sBox2);
  PLTmp2 = sBox2[0];
  TLInt [] sBox3 = new TLInt[1];
  sBox3[0] = Tmp;
  // Tmp = G^X mod N, which is the same value as V.
  SBMath.lmModPower(SRP.G, SRP.X, SRP.N, sBox3, new TSBMathProgressFunc(),
                    null, false);
  Tmp = sBox3[0];
  TLInt [] sBox4 = new TLInt[1];
  sBox4[0] = PLTmp2;
  // PLTmp2 = K under the TLS rules.
  genMulty(SRP.N, SRP.G, "TLS", sBox4);
  PLTmp2 = sBox4[0];
  TLInt [] sBox5 = new TLInt[1];
  sBox5[0] = Tmp1;
  // Tmp1 = K*G^X, the amount to subtract from B.
  SBMath.lMult(Tmp, PLTmp2, sBox5);
  Tmp1 = sBox5[0];
  TLInt [] sBox6 = new TLInt[1];
  sBox6[0] = Tmp;
  // Tmp = K*N is added before subtracting; because G^X mod N < N, K*G^X < K*N, so B + K*N - K*G^X
  // stays non-negative.
  SBMath.lMult(SRP.N, PLTmp2, sBox6);
  Tmp = sBox6[0];
  TLInt [] sBox7 = new TLInt[1];
  sBox7[0] = PLTmp2;
  SBMath.lAdd(SRP.B, Tmp, sBox7);
  PLTmp2 = sBox7[0];
  TLInt [] sBox8 = new TLInt[1];
  sBox8[0] = Tmp;
  // Worked example: N = 23, K = 3, G^X mod N = 5, B = 10 gives 10 + 69 - 15 = 64, and 64 mod 23 =
  // 18 is the base.
  SBMath.lSub(PLTmp2, Tmp1, sBox8);
  Tmp = sBox8[0];
  TLInt [] sBox9 = new TLInt[1];
  sBox9[0] = Tmp1;
  SBMath.lMod(Tmp, SRP.N, sBox9);
  Tmp1 = sBox9[0];
  TLInt [] sBox10 = new TLInt[1];
  sBox10[0] = Tmp;
  // The reduced base is copied back into Tmp because Tmp1 is reused for U*X next.
  SBMath.lCopy(sBox10, Tmp1);
  Tmp = sBox10[0];
  TLInt [] sBox11 = new TLInt[1];
  sBox11[0] = PLTmp2;
  // PLTmp2 is overwritten with U computed from N, A and B.
  srpGetU(SRP.N, SRP.A, SRP.B, "TLS", sBox11);
  PLTmp2 = sBox11[0];
  TLInt [] sBox12 = new TLInt[1];
  sBox12[0] = Tmp1;
  SBMath.lMult(SRP.X, PLTmp2, sBox12);
  Tmp1 = sBox12[0];
  TLInt [] sBox13 = new TLInt[1];
  sBox13[0] = PLTmp2;
  // Exponent = U*X + A_Small, left unreduced before the modular power.
  SBMath.lAdd(Tmp1, SRP.A_Small, sBox13);
  PLTmp2 = sBox13[0];
  String tmpstr;
  tmpstr = SBMath.lToStr(PLTmp2);
  TLInt [] sBox14 = new TLInt[1];
  sBox14[0] = SRP.S;
  // S = base^exponent mod N; when both sides use matching values this equals the S from
  // srpGetServerKey.
  SBMath.lmModPower(Tmp, PLTmp2, SRP.N, sBox14,
                    new TSBMathProgressFunc(), null, false);
  SRP.S = sBox14[0];
}

//-----------------------------------------------------------------------
public static final void srpGetServerKey(TSRPContext SRP) {
  // Computes the server's shared value S = (A * V^U)^B_Small mod N. U is computed with the TLS
  // rules and stored in SRP.U. It needs N, V, A, B and B_Small, so srpServerInit must have run and
  // the client's A must be in the context.
  TLInt PLTmp;
  TLInt [] sBox0 = new TLInt[1];
  SBMath.lCreate(sBox0);
  PLTmp = sBox0[0];
  TLInt PlTmp1;
  TLInt [] sBox1 = new TLInt[1];
  SBMath.lCreate(sBox1);
  PlTmp1 = sBox1[0];
  TLInt [] sBox2 = new TLInt[1];
  sBox2[0] = SRP.U;
  srpGetU(SRP.N, SRP.A, SRP.B, "TLS", sBox2);
  SRP.U = sBox2[0];
  TLInt [] sBox3 = new TLInt[1];
  sBox3[0] = PLTmp;
  // PLTmp = V^U mod N.
  SBMath.lmModPower(SRP.V, SRP.U, SRP.N, sBox3, new TSBMathProgressFunc(),
                    null, false);
  PLTmp = sBox3[0];
  TLInt [] sBox4 = new TLInt[1];
  sBox4[0] = PlTmp1;
  // The product is at most about N squared before the lMod below reduces it.
  SBMath.lMult(PLTmp, SRP.A, sBox4);
  PlTmp1 = sBox4[0];
  TLInt [] sBox5 = new TLInt[1];
  sBox5[0] = PLTmp;
  SBMath.lMod(PlTmp1, SRP.N, sBox5);
  PLTmp = sBox5[0];
  TLInt [] sBox6 = new TLInt[1];
  sBox6[0] = SRP.S;
  // Raising to the server secret B_Small gives S.
  SBMath.lmModPower(PLTmp, SRP.B_Small, SRP.N, sBox6,
                    new TSBMathProgressFunc(), null, false);
  SRP.S = sBox6[0];
}

//-----------------------------------------------------------------------
public static final void srpGetNewServerData(String UserName, String UserPassword,
                                      TSSRPPrimeLen PrimeLen, byte [][] N,
                                      byte [][] G, byte [][] Salt, byte [][] V) {
  // Builds a new user record: a fresh salt, N and G from the table PrimeLen selects, X from name,
  // password and salt, and V = G^X mod N. All four are returned as byte arrays in element 0 of N,
  // G, Salt and V; no TSRPContext is involved.
  byte [] Tmp = new byte[0];

  int Len;
  TLInt FSalt;
  TLInt [] sBox0 = new TLInt[1];
  SBMath.lCreate(sBox0);
  FSalt = sBox0[0];
  TLInt [] sBox1 = new TLInt[1];
  sBox1[0] = FSalt;
  // The salt comes from lGenerate with argument 3.
  SBMath.lGenerate(sBox1, 3);
  FSalt = sBox1[0];
  TLInt FSrpN; 
  TLInt [] sBox2 = new TLInt[1];
  SBMath.lCreate(sBox2);
  FSrpN = sBox2[0]; 
  TLInt FSrpG;
  TLInt [] sBox3 = new TLInt[1];
  SBMath.lCreate(sBox3);
  FSrpG = sBox3[0];

  // The enum's ordinal picks the case; ordinals 0 to 6 map to the 1024- to 8192-bit tables in
  // order.
  switch (PrimeLen.fpcOrdinal()) {
  case 0/*sprl1024bit*/:
    TLInt [] sBox4 = new TLInt[1];
    sBox4[0] = FSrpG;
    // G is loaded from the decimal text of the generator constant.
    SBMath.lInit(sBox4, SBStrUtils.intToStr(TSRPPrimesGen_1024));
    FSrpG = sBox4[0];
    byte [][] baBox2 = new byte[1][];
    baBox2[0] = Tmp;
    SBUtils.setLength(baBox2, 128);
    Tmp = baBox2[0];

    // Byte-by-byte copy of the table; masking with 0xff and casting back to byte leaves each value
    // unchanged, so Tmp is an exact copy.
    int index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_1024[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 128));
    TLInt [] sBox5 = new TLInt[1];
    sBox5[0] = FSrpN;
    // N is loaded from the copied table's text form.
    SBMath.lInit(sBox5, SBUtils.binaryToString(Tmp));
    FSrpN = sBox5[0];
    break;
  case 1/*sprl1536bit*/:
    TLInt [] sBox6 = new TLInt[1];
    sBox6[0] = FSrpG;
    SBMath.lInit(sBox6, SBStrUtils.intToStr(TSRPPrimesGen_1536));
    FSrpG = sBox6[0];
    byte [][] baBox3 = new byte[1][];
    baBox3[0] = Tmp;
    SBUtils.setLength(baBox3, 192);
    Tmp = baBox3[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_1536[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 192));
    TLInt [] sBox7 = new TLInt[1];
    sBox7[0] = FSrpN;
    SBMath.lInit(sBox7, SBUtils.binaryToString(Tmp));
    FSrpN = sBox7[0];
    break;
  case 2/*sprl2048bit*/:
    TLInt [] sBox8 = new TLInt[1];
    sBox8[0] = FSrpG;
    SBMath.lInit(sBox8, SBStrUtils.intToStr(TSRPPrimesGen_2048));
    FSrpG = sBox8[0];
    byte [][] baBox4 = new byte[1][];
    baBox4[0] = Tmp;
    SBUtils.setLength(baBox4, 256);
    Tmp = baBox4[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_2048[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 256));
    TLInt [] sBox9 = new TLInt[1];
    sBox9[0] = FSrpN;
    SBMath.lInit(sBox9, SBUtils.binaryToString(Tmp));
    FSrpN = sBox9[0];
    break;
  case 3/*sprl3072bit*/:
    TLInt [] sBox10 = new TLInt[1];
    sBox10[0] = FSrpG;
    SBMath.lInit(sBox10, SBStrUtils.intToStr(TSRPPrimesGen_3072));
    FSrpG = sBox10[0];
    byte [][] baBox5 = new byte[1][];
    baBox5[0] = Tmp;
    SBUtils.setLength(baBox5, 384);
    Tmp = baBox5[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_3072[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 384));
    TLInt [] sBox11 = new TLInt[1];
    sBox11[0] = FSrpN;
    SBMath.lInit(sBox11, SBUtils.binaryToString(Tmp));
    FSrpN = sBox11[0];
    break;
  case 4/*sprl4096bit*/:
    TLInt [] sBox12 = new TLInt[1];
    sBox12[0] = FSrpG;
    SBMath.lInit(sBox12, SBStrUtils.intToStr(TSRPPrimesGen_4096));
    FSrpG = sBox12[0];
    byte [][] baBox6 = new byte[1][];
    baBox6[0] = Tmp;
    SBUtils.setLength(baBox6, 512);
    Tmp = baBox6[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_4096[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 512));
    TLInt [] sBox13 = new TLInt[1];
    sBox13[0] = FSrpN;
    SBMath.lInit(sBox13, SBUtils.binaryToString(Tmp));
    FSrpN = sBox13[0];
    break;
  case 5/*sprl6144bit*/:
    TLInt [] sBox14 = new TLInt[1];
    sBox14[0] = FSrpG;
    SBMath.lInit(sBox14, SBStrUtils.intToStr(TSRPPrimesGen_6144));
    FSrpG = sBox14[0];
    byte [][] baBox7 = new byte[1][];
    baBox7[0] = Tmp;
    SBUtils.setLength(baBox7, 768);
    Tmp = baBox7[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_6144[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 768));
    TLInt [] sBox15 = new TLInt[1];
    sBox15[0] = FSrpN;
    SBMath.lInit(sBox15, SBUtils.binaryToString(Tmp));
    FSrpN = sBox15[0];
    break;
  case 6/*sprl8192bit*/:
    TLInt [] sBox16 = new TLInt[1];
    sBox16[0] = FSrpG;
    // In this case the generator text comes from intToHex with two digits instead of intToStr.
    SBMath.lInit(sBox16, SBUtils.intToHex(TSRPPrimesGen_8192, 2));
    FSrpG = sBox16[0];
    byte [][] baBox8 = new byte[1][];
    baBox8[0] = Tmp;
    SBUtils.setLength(baBox8, 1024);
    Tmp = baBox8[0];

    index = 0;
    do {
      Tmp[0 + index] = (byte) (TSRPPrimes_8192[0 + index] & 0xff & 0xff);
      index++;
    }
    while (!(index >= 1024));
    TLInt [] sBox17 = new TLInt[1];
    sBox17[0] = FSrpN;
    SBMath.lInit(sBox17, SBUtils.binaryToString(Tmp));
    FSrpN = sBox17[0];
    break;
  }
  TLInt FTmp;
  TLInt [] sBox18 = new TLInt[1];
  SBMath.lCreate(sBox18);
  FTmp = sBox18[0];
  TLInt [] sBox19 = new TLInt[1];
  sBox19[0] = FTmp;
  // X is computed exactly as a client does in srpGetA, so the stored V matches what the client
  // later derives.
  srpGetClientX(UserName, UserPassword, FSalt, sBox19);
  FTmp = sBox19[0];
  TLInt [] sBox20 = new TLInt[1];
  sBox20[0] = FTmp;
  SBMath.lmModPower(FSrpG, FTmp, FSrpN, sBox20,
                    new TSBMathProgressFunc(), null, false);
  FTmp = sBox20[0];
  // Byte length = (text length + 1) / 2, rounding up; e.g. 255 characters give (255 + 1) >>> 1 =
  // 128 bytes.
  Len = ((SBMath.lToStr(FSrpN)== null) ? 0 : SBMath.lToStr(FSrpN).length()) + 1;
  Len = (Len) >>> (1);

  byte [][] baBox = new byte[1][];
  baBox[0] = N[0];
  SBUtils.setLength(baBox, Len);
  N[0] = baBox[0];
  int [] iBox = {Len};
  // N's bytes are written into the array just sized; the count written back is not used
  // afterwards.
  SBUtils.stringToBinary(SBMath.lToStr(FSrpN), N[0], iBox);
  Len = iBox[0];
  TLInt [] sBox21 = new TLInt[1];
  sBox21[0] = FSrpG;
  // G alone is passed through lTrim before conversion; N, salt and V are converted as they are.
  SBMath.lTrim(sBox21);
  FSrpG = sBox21[0];
  Len = ((SBMath.lToStr(FSrpG)== null) ? 0 : SBMath.lToStr(FSrpG).length()) + 1;
  Len = (Len) >>> (1);

  byte [][] baBox1 = new byte[1][];
  baBox1[0] = G[0];
  SBUtils.setLength(baBox1, Len);
  G[0] = baBox1[0];
  int [] iBox1 = {Len};
  SBUtils.stringToBinary(SBMath.lToStr(FSrpG), G[0], iBox1);
  Len = iBox1[0];
  // The salt is sized and converted with the same rounding rule.
  Len = ((SBMath.lToStr(FSalt)== null) ? 0 : SBMath.lToStr(FSalt).length()) + 1;
  Len = (Len) >>> (1);

  byte [][] baBox2 = new byte[1][];
  baBox2[0] = Salt[0];
  SBUtils.setLength(baBox2, Len);
  Salt[0] = baBox2[0];
  int [] iBox2 = {Len};
  SBUtils.stringToBinary(SBMath.lToStr(FSalt), Salt[0], iBox2);
  Len = iBox2[0];
  // V is last; its byte length follows its text length, so it can be shorter than N's.
  Len = ((SBMath.lToStr(FTmp)== null) ? 0 : SBMath.lToStr(FTmp).length()) + 1;
  Len = (Len) >>> (1);
  byte [][] baBox3 = new byte[1][];

  baBox3[0] = V[0];
  SBUtils.setLength(baBox3, Len);
  V[0] = baBox3[0];

  int [] iBox3 = {Len};
  SBUtils.stringToBinary(SBMath.lToStr(FTmp), V[0], iBox3);
  Len = iBox3[0];
}

//-----------------------------------------------------------------------
public static final byte [] lIntToBytes(TLInt I1) {
  // Returns I1's byte form, sized with the same (length + 1) / 2 rule; e.g. a three-character text
  // gives (3 + 1) >>> 1 = 2 bytes.
  byte [] result = new byte[0];

  int Len;
  Len = ((SBMath.lToStr(I1)== null) ? 0 : SBMath.lToStr(I1).length()) + 1;
  Len = (Len) >>> (1);

  byte [][] baBox = new byte[1][];
  baBox[0] = result;
  SBUtils.setLength(baBox, Len);
  result = baBox[0];
  int [] iBox = {Len};
  SBUtils.stringToBinary(SBMath.lToStr(I1), result, iBox);
  Len = iBox[0];
  return result;
}

//-----------------------------------------------------------------------
public static final void lInitBytes(TLInt I, byte [] BA) {
  // Converts BA to text with binaryToString and loads it with lInit, the same path used to load N
  // from the tables.
  TLInt[] sBox0 = new TLInt[1];
  sBox0[0] = I;
  SBMath.lInit(sBox0, SBUtils.binaryToString(BA));
  I = sBox0[0];
}

}
