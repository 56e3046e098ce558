// Page side of the native bridge: a page calls native code by navigating to native-bridge://<JSON>,
// and native code answers through nativeBridge.executeCallback(data, callbackId).
var callbacks = {};
var nextId = 1;
window.nativeBridge = {
    call: function (method, params, callback) {
        params = params || {};
        if (callback) {
            params.callbackId = nextId;
            callbacks[nextId++] = callback;
        }
        location.href = 'native-bridge://' + encodeURIComponent(JSON.stringify({method: method, params: params}));
    },
    executeCallback: function (data, callbackId) {
        if (callbacks[callbackId]) {
            callbacks[callbackId](data);
            delete callbacks[callbackId];
        }
    }
};
window.eventFunc = {onPageFinished: function () {}};
function show(id, data) {
    document.getElementById(id).textContent = typeof data === 'string' ? data : JSON.stringify(data);
}
