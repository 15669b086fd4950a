/*
 * Picks the server endpoint for an outgoing message and, as a side effect, the signing authority
 * the message must use. "DeviceAuthority" messages get the embedded authority and a route made of
 * the device authority endpoint followed by the message type. Every other process type goes to the
 * device gateway endpoint as it is, signed by the device. The process type must be non-null, or
 * the equals call throws.
 */
package com.dalnotix.onescan;

import org.json.JSONException;

public class OnescanRequestRouter
{
    public static String buildRequestRoute(OnescanMessageBus messageBus, OnescanMessage onescanMessage) throws JSONException
    {
        String route;
        StringBuilder sb = new StringBuilder();
        OnescanConfiguration config = messageBus.getConfiguration();

        if (onescanMessage.getProcessType().equals("DeviceAuthority"))
        {
            onescanMessage.setSigningAuthority(OnescanCertificateManager.SigningAuthority.SAEmbedded);
            sb.append(config.getDeviceAuthorityEndpoint());
            sb.append(onescanMessage.getMessageType());
            route = sb.toString();
        }
        else
        {
            onescanMessage.setSigningAuthority(OnescanCertificateManager.SigningAuthority.SADevice);
            sb.append(config.getDeviceGatewayEndpoint());

            route = sb.toString();
        }

        return route;
    }
}
