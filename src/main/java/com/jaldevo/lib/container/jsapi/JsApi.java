package com.jaldevo.lib.container.jsapi;

/**
 * The non-Dist namespaces' base under the name they use: the container's reply builders, x5jsapi.JsApi.
 */
public class JsApi extends com.jaldevo.lib.container.x5jsapi.JsApi {
}
