// Stand-in for the Orange remote config SDK's listener (com.taobao.orange.OrangeConfigListenerV1):
// called with a namespace when its config is updated.
package com.taobao.orange;

public interface OrangeConfigListenerV1 {

    void a(String namespace, boolean fromCache);
}
