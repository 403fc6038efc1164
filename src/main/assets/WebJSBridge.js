// The page's half of the JS bridge. The page calls a native handler by name:
//   WebJSBridge.callHandler("getDeviceInfo", '{"param":"channel"}', function (answer) { ... });
// Calls made in one turn are sent together: a hidden frame navigates to
// jsbridge://message/<URL-encoded JSON array of {handlerName, data, callbackId}>, which the native
// BridgeWebViewClient catches. Native answers through WebJSBridge._handleMessageFromNative with
// {responseId, responseData, finished}; a callback stays registered until an answer is finished.
(function () {
    if (window.WebJSBridge) {
        return;
    }
    var queue = [];
    var callbacks = {};
    var uniqueId = 1;
    var frame = null;
    var flushing = false;

    function flush() {
        flushing = false;
        if (!queue.length) {
            return;
        }
        var messages = JSON.stringify(queue);
        queue = [];
        if (!frame) {
            frame = document.createElement("iframe");
            frame.style.display = "none";
            document.documentElement.appendChild(frame);
        }
        frame.src = "jsbridge://message/" + encodeURIComponent(messages);
    }

    function callHandler(handlerName, data, callback) {
        var message = {handlerName: handlerName, data: data === undefined || data === null ? "" : typeof data === "string" ? data : JSON.stringify(data)};
        if (callback) {
            var callbackId = "cb_" + (uniqueId++) + "_" + new Date().getTime();
            callbacks[callbackId] = callback;
            message.callbackId = callbackId;
        }
        queue.push(message);
        if (!flushing) {
            flushing = true;
            setTimeout(flush, 0);
        }
    }

    function _handleMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        var callback = callbacks[message.responseId];
        if (!callback) {
            return;
        }
        if (message.finished) {
            delete callbacks[message.responseId];
        }
        var answer = message.responseData;
        try {
            answer = JSON.parse(answer);
        } catch (e) {
        }
        callback(answer);
    }

    window.WebJSBridge = {
        callHandler: callHandler,
        _handleMessageFromNative: _handleMessageFromNative
    };
    var ready = document.createEvent("Events");
    ready.initEvent("WebJSBridgeReady");
    document.dispatchEvent(ready);
})();
