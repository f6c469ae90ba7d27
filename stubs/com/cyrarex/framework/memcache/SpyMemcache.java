// Stand-in for the maker's framework com.cyrarex.framework, which can't be had: hands on to spymemcached,
// one client per name, its servers ("host:port host:port") read from the setting <name>.servers.
package com.cyrarex.framework.memcache;

import com.cyrarex.framework.common.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;

public class SpyMemcache {

    private static final Map<String, SpyMemcache> instances = new ConcurrentHashMap<String, SpyMemcache>();
    final MemcachedClient client;

    private SpyMemcache(String name) throws Exception {
        client = new MemcachedClient(new ConnectionFactoryBuilder().setDaemon(true).build(),
                AddrUtil.getAddresses(Config.getParam(name, "servers")));
    }

    public static synchronized SpyMemcache getInstance(String name) throws Exception {
        SpyMemcache instance = instances.get(name);
        if (instance == null) {
            instance = new SpyMemcache(name);
            instances.put(name, instance);
        }
        return instance;
    }

    public Object get(String key) {
        return client.get(key);
    }

    public Map<String, Object> getMulti(String[] keys) {
        return client.getBulk(keys);
    }

    public boolean set(String key, Object value) throws Exception {
        return set(key, value, 0);
    }

    public boolean set(String key, Object value, int expiry) throws Exception {
        return client.set(key, expiry, value).get();
    }
}
