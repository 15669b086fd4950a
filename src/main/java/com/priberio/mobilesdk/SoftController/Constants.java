/*
 * Protocol level and frame idents used by the command connection.
 */
package com.priberio.mobilesdk.SoftController;

class Constants {

    static final byte PROTOCOL_LEVEL   = 3;

    static final int CLIENT_IDENT = 1347051331;
    static final int SERVER_IDENT = 1347051347;

}
