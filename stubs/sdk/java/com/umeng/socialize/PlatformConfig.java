// Stand-in for the Umeng share SDK's PlatformConfig: the WeChat app id and secret go nowhere here.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String secret) {
    }
}
