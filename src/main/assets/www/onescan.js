// The OnescanPlugin actions (com.dalnotix.cordovaonescan.OnescanPlugin) for the web app.
var onescan = (function () {
    function exec(action, args, success, failure) {
        cordova.exec(success || function () {}, failure || function () {}, 'OnescanPlugin', action, args || []);
    }
    return {
        // Sends a message to the bus; every later bus event arrives at the newest onEvent.
        handleMessage: function (message, extraState, onEvent) {
            exec('handleMessage', [JSON.stringify(message), extraState || ''], function (result) {
                onEvent(JSON.parse(result[0]), result[1]);
            });
        },
        requestNetworkStatus: function () { exec('requestNetworkStatus'); },
        deviceInfo: function (onInfo) { exec('deviceInfo', [], onInfo); },
        getAnalyticsData: function (onData) { exec('getAnalyticsData', [], onData); },
        scanner: function (params) { exec('scanner', [JSON.stringify(params || {})]); },
        openBrowser: function (url, options, onEvent) { exec('openbrowser', [url, JSON.stringify(options || {})], onEvent); },
        closeBrowser: function () { exec('closebrowser'); },
        fireSDKEvent: function (event, onResult) { exec('fireSDKEvent', [JSON.stringify(event)], onResult); },
        killNativeActivities: function () { exec('killNativeActivities'); },
        keyPressed: function () { exec('keyPressed'); },
        bleep: function () { exec('bleep'); },
        fireNativeWireTap: function (data) { exec('fireNativeWireTap', [data]); }
    };
})();
