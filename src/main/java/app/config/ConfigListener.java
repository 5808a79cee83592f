/*
 * Forwards each configuration update callback to the handler with only its namespace, ignoring the
 * fromCache flag.
 */
package app.config;

import com.taobao.orange.OrangeConfigListenerV1;

class ConfigListener implements OrangeConfigListenerV1 {
    final ConfigUpdateHandler handler;

    ConfigListener(ConfigUpdateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void a(String namespace, boolean fromCache) {
        this.handler.onConfigUpdate(namespace);
    }
}
