package com.priberio.mobilesdk.Qr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.priberio.Loopback;
import com.priberio.console.ConsoleStandIn;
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
    public void readsTheConsolesCodes() throws Exception {
        ConsoleStandIn console = Loopback.console();

        Decoder.QrData setup = Decoder.processQrData(console.setupQrCode());
        assertEquals(QR_RESULT.OK_SETUP_CONSOLE, setup.mode);
        assertEquals("MediaBox:CAL1", setup.ssid);
        assertEquals(console.setupPort, setup.port);

        Decoder.QrData connect = Decoder.processQrData(console.connectQrCode("HomeWiFi"));
        assertEquals(QR_RESULT.OK_CONNECT_CONTROLLER, connect.mode);
        assertEquals("CAL1", connect.id);
        assertEquals("HomeWiFi", connect.ssid);
        assertEquals("127.0.0.1", connect.host);
        assertEquals(console.setupPort + 1, connect.port);
        assertArrayEquals(console.pairingKey, connect.entropy);
        assertEquals(0x00897B, connect.color);
    }

    @Test
    public void rejectsOtherCodes() {
        assertEquals(QR_RESULT.FAILED_NOT_PJ_QRCODE, Decoder.processQrData("http://example.com/").mode);
        assertEquals(QR_RESULT.OK_MARKET_LINK, Decoder.processQrData(URL).mode);
        assertEquals(QR_RESULT.FAILED_EMPTY_MESSAGE, Decoder.processQrData(URL + "?d=").mode);
        assertEquals(QR_RESULT.FAILED_BAD_PROTOCOL_LEVEL, Decoder.processQrData(code(3, 1, "Home1234")).mode);
        assertEquals(QR_RESULT.FAILED_MESSAGE_TOO_SHORT, Decoder.processQrData(URL + "?d=AgE").mode);
        assertEquals(QR_RESULT.FAILED_UNKNOWN_MODE, Decoder.processQrData(code(2, 2, "Home1234")).mode);
    }

    @Test
    public void rejectsAnSsidTooShortForTheId() {
        assertEquals(QR_RESULT.FAILED_MESSAGE_TOO_SHORT, Decoder.processQrData(code(2, 1, "ab")).mode);
    }

    @Test
    public void protocolOneCarriesTheIdAfterAColon() {
        Decoder.QrData data = Decoder.processQrData(code(1, 0, "MediaBox:AB12"));
        assertEquals("AB12", data.id);
        assertEquals("10.0.0.7", data.host);
        assertEquals(8080, data.port);
    }
}
