// Stand-in for the maker's framework com.cyrarex.framework, which can't be had: each write is applied at once,
// as nothing in the code commits a transaction.
package com.cyrarex.framework.memcache;

public class SpyMemcachedTransaction {

    private final SpyMemcache memcache;

    public SpyMemcachedTransaction(SpyMemcache memcache) {
        this.memcache = memcache;
    }

    public boolean add(String key, Object value, int expiry) throws Exception {
        return memcache.client.add(key, expiry, value).get();
    }

    public boolean set(String key, Object value) throws Exception {
        return memcache.set(key, value);
    }
}
