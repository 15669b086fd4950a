/*
 * Protocol level constant shared within the console setup package.
 */
package com.priberio.mobilesdk.ConsoleSetup;

class Constants {

    static final byte PROTOCOL_LEVEL   = 2;

}
