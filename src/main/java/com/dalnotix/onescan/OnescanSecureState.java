/*
 * Holds a small name-to-string map in memory only as encrypted JSON, under a random 32-byte key
 * made per instance. Each read decrypts the whole object. Each write decrypts, changes and
 * re-encrypts it. reset throws away both the data and the key, so nothing stored before it can be
 * recovered afterwards.
 */
package com.dalnotix.onescan;

import ObnoRix.Base.SBRandom;
import ObnoRix.Base.TElMemoryStream;

import com.dalnotix.onescan.pin.CryptUtils;
import com.dalnotix.onescan.utils.ConversionUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class OnescanSecureState
{
    static final int CONST_KEY_LENGTH_BYTES = 32;
    private TElMemoryStream secured = null;
    private byte[] randomKey;

    public OnescanSecureState()
    {
        reset();
    }


    /**
     * With nothing stored yet, this gives an empty object, so the first put starts from an empty
     * map.
     */
    private JSONObject getState() throws Exception
    {
        JSONObject object;
        if (secured != null)
        {
            secured.setPosition(0);
            TElMemoryStream jsonStream = CryptUtils.decryptStream(secured, randomKey);
            object = new JSONObject(new String(jsonStream.getBuffer()));
        }
        else
        {
            object = new JSONObject();
        }

        return object;
    }

    private void saveState(JSONObject jsonObject) throws Exception
    {
        TElMemoryStream jsonStream = new TElMemoryStream();
        byte[] jsonBytes = jsonObject.toString().getBytes("UTF-8");
        jsonStream.write(jsonBytes, 0, jsonBytes.length);
        jsonStream.setPosition(0);
        secured = CryptUtils.encryptStream(jsonStream, randomKey);
    }

    /**
     * A new key is drawn on every reset. Data encrypted under the old key is dropped together with
     * it.
     */
    public void reset()
    {
        secured = null;
        randomKey = new byte[CONST_KEY_LENGTH_BYTES];
        SBRandom.sbRndGenerate(randomKey, CONST_KEY_LENGTH_BYTES);
    }

    /**
     * Unrelated to the randomKey field. It returns 10 fresh random bytes as Base64, which is 16
     * characters including padding.
     */
    public String randomKey() throws UnsupportedEncodingException
    {

        byte[] rnd = new byte[10];
        SBRandom.sbRndGenerate(rnd, 10);
        return ConversionUtils.toBase64String(rnd);

    }

    public void setVaultKey(byte vaultKey[]) throws Exception
    {
        JSONObject state = getState();
        state.put("vk", ConversionUtils.toBase64String(vaultKey));
        saveState(state);
    }

    /**
     * Throws if no vault key has been set since the last reset.
     */
    public byte[] getVaultKey() throws Exception
    {
        JSONObject state = getState();
        return ConversionUtils.fromBase64String(state.getString("vk"));
    }

    public void putValue(String name, String value) throws Exception
    {
        JSONObject state = getState();
        state.put(name, value);
        saveState(state);
    }

    /**
     * Throws JSONException if the name is absent. Use optValue to get a fallback instead.
     */
    public String getValue(String name) throws Exception
    {
        JSONObject state = getState();
        return state.getString(name);
    }

    public String optValue(String name, String fallbackValue) throws Exception{
        JSONObject state = getState();
        return state.optString(name, fallbackValue);
    }
}
