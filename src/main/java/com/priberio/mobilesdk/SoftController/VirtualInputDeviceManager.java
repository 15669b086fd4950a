/*
 * Callbacks that check pairing keys, pair new controllers, and create and drop one device per
 * connection.
 */
package com.priberio.mobilesdk.SoftController;

/**
 * The console's registry of paired controllers, keyed by the hex pairing key. The Server asks it
 * whether a key is known and has it create a VirtualInputDevice for each greeted connection.
 */
public interface VirtualInputDeviceManager {
    boolean isDeviceKnown(String keyHex);

    /**
     * Pairs a new controller; called once when a hello carries the one-time connection key.
     */
    void addKnownDevice(String keyHex, String deviceName);

    /**
     * Takes the name first and the key second, the reverse of addKnownDevice.
     */
    VirtualInputDevice addDevice(String deviceName, String keyHex);

    void removeDevice(VirtualInputDevice device);
}
