/*
 * Checks how Decoder.processQrData sorts scanned text, changing protocol, mode or SSID one at a
 * time on otherwise valid codes. code() lays out a byte array the way the console writes it. It
 * appends the array's URL-safe Base64 form to URL as the d parameter.
 */
package com.priberio.mobilesdk.Qr;

import static org.junit.Assert.assertEquals;

import com.priberio.mobilesdk.Qr.Decoder.QR_RESULT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

    private static final String URL = "http://games.network/controller";

    /** A code with the given protocol, mode and SSID, the rest as a console at 10.0.0.7:8080 writes it. */
    private static String code(int protocol, int mode, String ssid) {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[19 + s.length];
        data[0] = (byte) protocol;
        data[1] = (byte) mode;
        data[2] = 10;
        data[5] = 7;
        data[6] = (byte) 0x90;
        data[7] = 0x1F;
        System.arraycopy(s, 0, data, 19, s.length);
        return URL + "?d=" + Base64.getUrlEncoder().encodeToString(data);
    }

    @Test
    public void rejectsOtherCodes() {
        assertEquals(QR_RESULT.FAILED_NOT_PJ_QRCODE, Decoder.processQrData("http://example.com/").mode);
        // The bare URL without a d parameter is taken as a store link, not as a failure.
        assertEquals(QR_RESULT.OK_MARKET_LINK, Decoder.processQrData(URL).mode);
        assertEquals(QR_RESULT.FAILED_EMPTY_MESSAGE, Decoder.processQrData(URL + "?d=").mode);
        assertEquals(QR_RESULT.FAILED_NOT_PJ_QRCODE, Decoder.processQrData(URL + "?d=A").mode);
        // Protocol 3 is refused while 1 and 2 pass; below, mode 2 is refused while 0 and 1 pass.
        assertEquals(QR_RESULT.FAILED_BAD_PROTOCOL_LEVEL, Decoder.processQrData(code(3, 1, "Home1234")).mode);
        assertEquals(QR_RESULT.FAILED_MESSAGE_TOO_SHORT, Decoder.processQrData(URL + "?d=AgE").mode);
        assertEquals(QR_RESULT.FAILED_UNKNOWN_MODE, Decoder.processQrData(code(2, 2, "Home1234")).mode);
        // the console id is the SSID's last 4 characters
        assertEquals(QR_RESULT.FAILED_MESSAGE_TOO_SHORT, Decoder.processQrData(code(2, 1, "ab")).mode);
    }

    @Test
    public void protocolOneCarriesTheIdAfterAColon() {
        // Under protocol 1 the id is what follows the colon in the SSID, AB12 here.
        Decoder.QrData data = Decoder.processQrData(code(1, 0, "MediaBox:AB12"));
        assertEquals("AB12", data.id);
        assertEquals("10.0.0.7", data.host);
        assertEquals(8080, data.port);
    }
}
