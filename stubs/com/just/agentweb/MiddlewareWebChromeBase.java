/*
 * Stand-in for AgentWeb's MiddlewareWebChromeBase (com.just.agentweb), which no registry this
 * build reaches serves: a link of the chrome-client chain whose events go on to Android's
 * WebChromeClient.
 */
package com.just.agentweb;

public class MiddlewareWebChromeBase extends WebChromeClient {
}
