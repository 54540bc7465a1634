/*
 * Request verbs that HttpRequest.setMethod turns into "get" or, for anything else, "post".
 */
package com.welmerex.gaea.client.net.http;

public enum HttpMethod {
    POST,
    GET
}
