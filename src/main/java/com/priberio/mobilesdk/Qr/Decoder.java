/*
 * Parses companion-app QR strings into a QrData result. The text after "?d=" is URL-safe Base64
 * decoded and read as a fixed 19-byte binary header followed by an SSID string. processQrData
 * checks the prefix, payload, protocol level and length before the mode. It returns a QrData whose
 * mode names either the success kind or the first failing check, and only the two connection
 * successes fill the other fields. ipFromBytes turns four header bytes into a dotted IPv4 string.
 */
package com.priberio.mobilesdk.Qr;

import android.util.Base64;

/**
 * Parses QR codes of the form PRIBERIO_COMPANION_APP_URL + "?d=" + URL-safe Base64 payload.
 */
public class Decoder {

    private static final String PRIBERIO_COMPANION_APP_URL = "http://games.network/controller";

    private static final int PROTOCOL = 2;
    private static final int AP_MODE_SETUP = 0;
    private static final int AP_MODE_NORMAL = 1;


    public static class QrData {
        /**
         * For failures and OK_MARKET_LINK, all other fields stay null or zero.
         */
        public QR_RESULT mode;

        public String id;
        public String host;
        public int port;
        public String ssid;
        public byte[] entropy;
        public int color;

        private QrData(QR_RESULT result) {
            mode = result;
        }
    }

    public enum QR_RESULT {
        OK_SETUP_CONSOLE,
        OK_CONNECT_CONTROLLER,
        OK_MARKET_LINK,
        FAILED_NOT_PJ_QRCODE,
        FAILED_EMPTY_MESSAGE,
        FAILED_BAD_PROTOCOL_LEVEL,
        FAILED_MESSAGE_TOO_SHORT,
        FAILED_UNKNOWN_MODE
    }


    /**
     * code must be non-null, since startsWith is called on it directly.
     */
    public static QrData processQrData(String code) {

        // Decode the contents of the QR code
        if (!code.startsWith(PRIBERIO_COMPANION_APP_URL)) {
            return new QrData(QR_RESULT.FAILED_NOT_PJ_QRCODE);

        } else {

            // Limit 2 keeps any later "?d=" inside the payload; a URL with the prefix but no "?d="
            // yields one piece and is treated as a plain link.
            String[] splits = code.split("\\?d=", 2);
            if (splits.length != 2)
            {
                return new QrData(QR_RESULT.OK_MARKET_LINK);
            } else {
                byte[] data;
                try {
                    data = Base64.decode(splits[1], Base64.URL_SAFE | Base64.NO_WRAP);
                } catch (IllegalArgumentException e) {
                    return new QrData(QR_RESULT.FAILED_NOT_PJ_QRCODE);
                }

                if (data.length < 1) {
                    return new QrData(QR_RESULT.FAILED_EMPTY_MESSAGE);
                }

                // Levels above PROTOCOL are rejected; lower levels are decoded, and level 1 gets
                // its own id handling below.
                int protocol = data[0];
                if (protocol > PROTOCOL) {
                    return new QrData(QR_RESULT.FAILED_BAD_PROTOCOL_LEVEL);
                }

                // 19 bytes are protocol, mode, four IP bytes, two port bytes, eight entropy bytes
                // and three colour bytes; the SSID follows.
                if (data.length < 19) {
                    return new QrData(QR_RESULT.FAILED_MESSAGE_TOO_SHORT);
                }

                int mode = data[1];

                String host = ipFromBytes(data, 2);

                // Little-endian: bytes 0x90 then 0x1F give 0x90 + (0x1F << 8) = 144 + 7936 = 8080.
                int port = (data[6] & 0xff) + ((data[7] & 0xff) << 8);
                byte[] entropy = new byte[8];
                System.arraycopy(data, 8, entropy, 0, 8);
                // Also little-endian: bytes 0x33, 0x22, 0x11 give 0x112233.
                int color = (data[16] & 0xff) + ((data[17] & 0xff) << 8) + ((data[18] & 0xff) << 16);

                String ssid = "";
                if (data.length > 19) {
                    ssid = new String(data, 19, data.length - 19);
                }

                // At protocol level 1, the ssid contained the full ident, so reconstruct that
                String id;
                // At level 1, the SSID "abc:XYZ1" splits to ["abc","XYZ1"], so id becomes "XYZ1";
                // an SSID without a colon is used whole.
                if (protocol == 1) {
                    String[] split = ssid.split(":");

                    if (split.length > 1) {
                        id = split[1];
                    } else {
                        id = ssid;
                    }
                } else {
                    // At any other level the last four characters are the id, and in normal mode
                    // they are also cut from the SSID. So "HomeNetAB12" gives id "AB12" and SSID
                    // "HomeNet", while setup mode keeps the full SSID.
                    if (ssid.length() < 4) {
                        return new QrData(QR_RESULT.FAILED_MESSAGE_TOO_SHORT);
                    }
                    id = ssid.substring(ssid.length() - 4);

                    if (mode == AP_MODE_NORMAL) {
                        ssid = ssid.substring(0, ssid.length() - 4);
                    }
                }

                QrData qrdata;
                // The mode is only checked after the SSID step, so an unknown mode with a short
                // SSID at level 2 reports FAILED_MESSAGE_TOO_SHORT instead.
                switch (mode) {
                    case AP_MODE_SETUP:
                        qrdata = new QrData(QR_RESULT.OK_SETUP_CONSOLE);
                        qrdata.id = id;
                        qrdata.ssid = ssid;
                        qrdata.host = host;
                        qrdata.port = port;
                        qrdata.entropy = entropy;
                        qrdata.color = color;
                        break;
                    case AP_MODE_NORMAL:
                        qrdata = new QrData(QR_RESULT.OK_CONNECT_CONTROLLER);
                        qrdata.id = id;
                        qrdata.ssid = ssid;
                        qrdata.host = host;
                        qrdata.port = port;
                        qrdata.entropy = entropy;
                        qrdata.color = color;
                        break;
                    default:
                        qrdata = new QrData(QR_RESULT.FAILED_UNKNOWN_MODE);
                }
                return qrdata;

            }

        }
    }

    /**
     * Each byte is masked to unsigned, so 0xC0 becomes 192 rather than -64.
     */
    private static String ipFromBytes(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) + "." + (bytes[offset + 1] & 0xff) + "." + (bytes[offset + 2] & 0xff) + "." + (bytes[offset + 3] & 0xff);
    }

}
