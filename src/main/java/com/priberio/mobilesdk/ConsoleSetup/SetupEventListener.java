package com.priberio.mobilesdk.ConsoleSetup;

/**
 * Callbacks for each stage of console setup: ping, config and confirm. Each stage reports ok or
 * timeout. Config and confirm also report failure with the exception that caused it.
 */
public interface SetupEventListener {
    /**
     * The phone has sent a valid ping packet, and is waiting for a reply
     */
    void onPingOk();

    /**
     * The phone has given up waiting for a reply from a ping packet
     */
    void onPingTimeout();

    /**
     * The phone has sent a config settings proceeding to the target device
     */
    void onConfigOk();

    /**
     * The phone has sent a config blob, but failed to get an ok from the server
     */
    void onConfigFailed(Exception e);

    /**
     * The phone has sent a config blob, but the server did not respond in the timeout period
     */
    void onConfigTimeout();

    /**
     * The phone has received an acceptable response for a completed setup,
     * we have successfully sent all required information to the target device
     */
    void onConfirmOk();

    /**
     * The phone has received an incorrect or incomplete confirmation
     */
    void onConfirmFailed(Exception e);

    /**
     * The phone has received no confirmation in the required time
     */
    void onConfirmTimeout();

    /**
     * The device that will be setup has responded to a broadcast with it's ident (for the correct ssid)
     * @param host Ip Address of the device to setup
     */
    void onConfigBroadcast(String host);
}
