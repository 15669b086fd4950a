/*
 * Holds the random seed and two prime factors as Base64 strings, parses them from JSON and writes
 * them back, with byte-array accessors converting through ConversionUtils. Parsing accepts either
 * the long key names or the short keys a, b and c. AsJSON always writes the long names, so a
 * short-key document comes back out with long keys.
 */
package com.dalnotix.onescan.pin;

import com.dalnotix.onescan.utils.ConversionUtils;

import org.json.JSONException;
import org.json.JSONObject;

//This class wraps the Seed, PrimeFactorP, PrimeFactorQ values that the PIN client exposes
public class OnescanPINClientState {
    static final String CONST_RANDOM_SEED = "RandomSeed";
    static final String CONST_PRIME_FACTOR_P = "PrimeFactorP";
    static final String CONST_PRIME_FACTOR_Q = "PrimeFactorQ";

    public String RandomSeed;
    public String PrimeFactorP;
    public String PrimeFactorQ;

    public OnescanPINClientState() {

    }

    public OnescanPINClientState(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // A null default makes a missing key or a JSON null yield null, which is what triggers the
        // short-key fallbacks below.
        RandomSeed = jsonObject.optString(CONST_RANDOM_SEED, null);
        PrimeFactorP = jsonObject.optString(CONST_PRIME_FACTOR_P, null);
        PrimeFactorQ = jsonObject.optString(CONST_PRIME_FACTOR_Q, null);

        //accept either the named keys or keys mapped to a, b, c
        if (RandomSeed == null){
            // Without a default optString returns an empty string, so a field present under
            // neither key ends up empty rather than null.
            RandomSeed = jsonObject.optString("a");
        }

        if (PrimeFactorP == null) {
            PrimeFactorP = jsonObject.optString("b");
        }

        if (PrimeFactorQ == null) {
            PrimeFactorQ = jsonObject.optString("c");
        }
    }

    public String AsJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // org.json drops a key whose value is null, so unset fields are omitted from the output
        // rather than written as null.
        jsonObject.put(CONST_RANDOM_SEED, RandomSeed);
        jsonObject.put(CONST_PRIME_FACTOR_P, PrimeFactorP);
        jsonObject.put(CONST_PRIME_FACTOR_Q, PrimeFactorQ);

        return jsonObject.toString();
    }

    public byte[] getRandomSeedBytes() { return ConversionUtils.fromBase64String(RandomSeed); }
    public byte[] getPrimeFactorPBytes() { return ConversionUtils.fromBase64String(PrimeFactorP); }
    public byte[] getPrimeFactorQBytes() { return ConversionUtils.fromBase64String(PrimeFactorQ); }

    public void setRandomSeedBytes(byte[] randomSeedBytes)   { RandomSeed   = ConversionUtils.toBase64String(randomSeedBytes); }
    public void setPrimeFactorPBytes(byte[] primeFactorPBytes) { PrimeFactorP = ConversionUtils.toBase64String(primeFactorPBytes); }
    public void setPrimeFactorQBytes(byte[] primeFactorQBytes) { PrimeFactorQ = ConversionUtils.toBase64String(primeFactorQBytes); }
}
