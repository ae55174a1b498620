/*
 * Stand-in for the WeChat SDK (stubs/): a web page to share.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Unlike the SDK class, this implements no media-object interface.
 */
public class WXWebpageObject {

    public String webpageUrl;
}
