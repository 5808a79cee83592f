// Stand-in for the Munion ad SDK's service container (com.taobao.munion.base.ioc.x): the beans
// registered by name (d looks one up). No ad server is reached.
package com.taobao.munion.base.ioc;

import java.util.HashMap;
import java.util.Map;

public class x {

    private final Map<String, Object> beans = new HashMap<String, Object>();

    public synchronized void a(String name, Object bean) {
        beans.put(name, bean);
    }

    public synchronized Object d(String name) {
        return beans.get(name);
    }
}
