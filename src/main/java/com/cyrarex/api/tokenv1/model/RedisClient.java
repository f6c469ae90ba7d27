/*
 * Keeps one Jedis connection pool per settings name and runs single Redis commands on it.
 * getInstance builds the client for a name on first use and returns that same client afterwards,
 * so every caller using the name shares one pool. Each command method borrows a connection, runs
 * one command and returns the connection when its try block closes, even if the command throws.
 */
package com.cyrarex.api.tokenv1.model;

import com.cyrarex.framework.common.Config;
import com.cyrarex.framework.util.ConvertUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

// Redis client of one server, its host and port read from the settings <name>.host and <name>.port.
public class RedisClient {

    /**
     * Keyed by settings name. computeIfAbsent on this concurrent map builds at most one client per
     * name, even when threads race for it.
     */
    private static final Map<String, RedisClient> instances = new ConcurrentHashMap<String, RedisClient>();
    private final JedisPool pool;

    private RedisClient(String name) {
        // 6379 is the default passed to toInt for the port setting; the host setting is passed on
        // as read.
        pool = new JedisPool(Config.getParam(name, "host"),
                ConvertUtils.toInt(Config.getParam(name, "port"), 6379));
    }

    public static RedisClient getInstance(String name) {
        return instances.computeIfAbsent(name, RedisClient::new);
    }

    public String get(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.get(key);
        }
    }

    public boolean set(String key, String value) {
        try (Jedis jedis = pool.getResource()) {
            // Redis replies OK to a successful SET, so any other reply gives false.
            return "OK".equals(jedis.set(key, value));
        }
    }

    public long expire(String key, int seconds) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.expire(key, seconds);
        }
    }

    public long ttl(String key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.ttl(key);
        }
    }

    /**
     * Unlike the other methods, this one takes the key as bytes. It returns the count of keys
     * removed, which is 0 when the key did not exist.
     */
    public long delete(byte[] key) {
        try (Jedis jedis = pool.getResource()) {
            return jedis.del(key);
        }
    }
}
