/*
 * Checked Onescan exception for a bad message; its ErrorCode is left at 0.
 */
package com.dalnotix.onescan.exceptions;

public class EBadMessageException extends EOnescanException {
    public EBadMessageException(String msg) {
        super(msg);
    }
}
