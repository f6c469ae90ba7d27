/*
 * Writes, reads and deletes one JSON value through a TokenRD transaction on Redis. The key is
 * random so that runs do not collide.
 */
package com.cyrarex.api.tokenv1.model;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrarex.framework.util.JSONUtil;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class TokenRDTest {

    @Test
    void setGetAndDeleteOnRedis() throws Exception {
        String key = "tokenrd:" + UUID.randomUUID();
        TokenResult value = TokenResult.returnInvalidToken();
        value.accessToken = "abc";
        TokenRD tx = TokenRD.beginTransaction();
        assertTrue(tx.set(key, JSONUtil.Serialize(value), 60));
        assertEquals(JSONUtil.Serialize(value), TokenRD.get(key));
        assertEquals("abc", TokenRD.getR(key).accessToken);

        // no expiry given: the key keeps its remaining lifetime
        assertTrue(tx.set(key, "{}", 0));
        // Checks the TTL on the redis_refesh_token client. A positive value means the key still
        // has an expiry after the write with 0.
        assertTrue(RedisClient.getInstance("redis_refesh_token").ttl(key) > 0);

        assertTrue(tx.delete(key));
        assertNull(TokenRD.get(key));
        // Deleting a key that is already gone gives false.
        assertFalse(tx.delete(key));
    }
}
