/*
 * Adapts PinClient to an injected transport: every request buffer is handed to the callback
 * together with whatever newPublicKey holds at that moment.
 */
package com.dalnotix.onescan.pin;

public class OnescanPINClient extends PinClient {
    //this is only needed for Onescan's new PIN functionality
    public byte[] newPublicKey = null;

    private IPINClientPerformRequest requestPerformer;

    public interface IPINClientPerformRequest {
        byte[] performOneScanPINClientRequest(byte[] request, byte[] publicKey) throws Exception;
    }

    public OnescanPINClient(IPINClientPerformRequest performRequest) {
        requestPerformer = performRequest;
    }

    @Override
    public byte[] performRequest(byte[] buf) throws Exception
    {
        return requestPerformer.performOneScanPINClientRequest(buf, newPublicKey);
    }
}
