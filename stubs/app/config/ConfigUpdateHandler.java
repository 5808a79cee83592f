// Stand-in for the network SDK's config update handler (app.config): told which namespace changed.
package app.config;

interface ConfigUpdateHandler {

    void onConfigUpdate(String namespace);
}
