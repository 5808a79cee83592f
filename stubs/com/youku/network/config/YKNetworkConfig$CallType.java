// Stand-in for the Youku network SDK's call type (com.youku.network.config.YKNetworkConfig.CallType):
// which HTTP stack a request goes through.
package com.youku.network.config;

public enum YKNetworkConfig$CallType {
    OKHTTP, NETWORKSDK
}
