/*
 * Callbacks a SoftController client delivers to the app as server broadcasts arrive: name and
 * colour, mode, skin and its download state, menu, account, adverts, media, display URL, input
 * readiness, performance and disconnects.
 */
package com.priberio.mobilesdk.SoftController;

import java.io.File;
import java.util.List;

/**
 * Event interface for the SoftController client
 */
public interface SoftControllerEventListener {
    public void onNameAndColor(String controllerName, int controllerColor);
    public void onModeChange(byte mode, boolean keyboardShown, int keyboardMode, String typed);
    public void onSkinChange(String fullFileName, File cachedFile);
    public void onSkinChangeFailed(String fullFileName);
    public void onMenuItems(List<String> menuList);
    public void onAccountIdReceived(String id, String server);
    public void onAdverts(String id, CompanionAdvert.CompanionRequired required, List<CompanionAdvert> list);
    public void onDismissAdverts();
    public void onMediaEvent(String mediaId, String command);
    public void onSkinDownloading(String skinName);
    public void onDisplayUrl(String url);
    public void onInputReady();
    /**
     * Arguments are in the same order as the fields of the server's keepalive reply: frame drops,
     * lost frames, mean and worst frame interval in milliseconds.
     */
    public void onConnectionPerformance(int frameDrop, int frameLost, int interframeMean, int worstInterframeMs);
    public void onDisconnect(int reason);
    public void onInputDisconnected();
}
