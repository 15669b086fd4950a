/*
 * Controller modes, each with a one-byte code from toByte, where QR falls to the default 0x00.
 */
package com.priberio.mobilesdk.SoftController;

public enum Mode
{
    QR,
    SLAB,
    CLASSIC,
    ADVANCED;

    public byte toByte() {
        switch (this) {
            case SLAB:
                return 0x01;
            case CLASSIC:
                return 0x02;
            case ADVANCED:
                return 0x03;
            default:
                return 0x00;
        }
    }


}
