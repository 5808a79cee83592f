/*
 * Fetches the remote configuration by trying the three default server hosts in order. The first
 * JSON reply that AppConfig.applyCachedJson accepts is cached under "DUO_CONFIG_JSON" and ends the
 * loop; if no host's reply is accepted, nothing is saved.
 */
package com.melnodex.child.story.config;

import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.base.network.NetworkConfig;

final class ConfigFetchTask implements Runnable {
    final boolean useSp;

    ConfigFetchTask(boolean useSp) {
        this.useSp = useSp;
    }

    @Override
    public void run() {
        String[] hosts = new String[]{ServerConfig.DEF_IP_1, ServerConfig.DEF_IP_2, ServerConfig.DEF_IP_3};
        for (int i = 0; i < hosts.length; i++) {
            String json = HttpSession.getString(NetworkConfig.forHost(hosts[i]).getUrl());
            // A host whose reply is rejected is skipped, and the next one is tried.
            if (AppConfig.applyCachedJson(json, false)) {
                AppConfig.saveCache("DUO_CONFIG_JSON", json, this.useSp);
                return;
            }
        }
    }
}
