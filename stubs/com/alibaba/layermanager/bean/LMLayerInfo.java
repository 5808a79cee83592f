// Stand-in for the layer manager library's layer description (com.alibaba.layermanager.bean):
// id, view class, priority and params of one layer.
package com.alibaba.layermanager.bean;

import java.util.HashMap;

public class LMLayerInfo {

    private String pluginId;
    private String viewClass;
    private int priority;
    private HashMap<String, String> params;

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getViewClass() {
        return viewClass;
    }

    public void setViewClass(String viewClass) {
        this.viewClass = viewClass;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
