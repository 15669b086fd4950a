// Starts the message bus and shows what it reports. The launch parameters (action, code, url,
// companyKey, sku, forcePin) arrive in the query string.
(function () {
    var params = {};
    location.search.substring(1).split('&').forEach(function (pair) {
        var eq = pair.indexOf('=');
        if (eq > 0) {
            params[decodeURIComponent(pair.substring(0, eq))] = decodeURIComponent(pair.substring(eq + 1).replace(/\+/g, ' '));
        }
    });

    function show(id, text) {
        document.getElementById(id).textContent = text;
    }

    function onEvent(message, extraState) {
        var line = document.createElement('div');
        line.textContent = message.ProcessType + ':' + message.MessageType + ' ' + JSON.stringify(message.Payloads || []);
        document.getElementById('log').appendChild(line);
        if (message.MessageType === 'DeviceStartup') {
            show('status', message.Payloads.length ? 'Device status ' + JSON.parse(message.Payloads[0].JsonPayload).DeviceStatus : 'Started');
        } else if (message.MessageType === 'MessageBusLocked') {
            show('status', 'Locked');
        }
    }

    document.addEventListener('deviceready', function () {
        show('status', params.action ? params.action + (params.code ? ' ' + params.code : '') : 'Starting');
        onescan.handleMessage({Version: '1', ProcessType: 'OnescanClient', MessageType: 'MessageBusStart', Payloads: []}, '', onEvent);
        document.getElementById('scan').addEventListener('click', function () { onescan.scanner({}); });
        document.addEventListener('touchstart', function () { onescan.keyPressed(); });
    });
})();
