/*
 * Stand-in for AgentWeb's WebChromeClient (com.just.agentweb), which no registry this build
 * reaches serves: chrome events go on to Android's WebChromeClient.
 */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
