// No Cordova JS plugins: the sign-in SDK's actions are called through onescan.js.
cordova.define('cordova/plugin_list', function (require, exports, module) {
    module.exports = [];
    module.exports.metadata = {};
});
