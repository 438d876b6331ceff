/*
 * Checks that AES text round trips under a given key and under the default key, that the key
 * system property replaces the default, and that the service name is read from EAI service info
 * JSON.
 */
package com.drarenor.service.permission.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UtilTest {

    @Test
    void aesRoundTripWithDefaultAndGivenKey() throws Exception {
        String text = "{\"name\":\"安全\"}";
        String key = "0123456789abcdef";
        String withKey = AESUtil.encrypt(text, key);
        assertEquals(text, AESUtil.decrypt(withKey, key));
        assertNotEquals(withKey, AESUtil.encrypt(text));
        assertEquals(text, AESUtil.decrypt(AESUtil.encrypt(text)));
        assertThrows(Exception.class, () -> AESUtil.decrypt(withKey, "fedcba9876543210"));

        // Equal output for the same text and key shows the encryption is deterministic; the
        // property is cleared in finally so other tests keep the default key.
        System.setProperty(AESUtil.SECRET_KEY_PROPERTY, key);
        try {
            assertEquals(withKey, AESUtil.encrypt(text));
            assertEquals(text, AESUtil.decrypt(withKey));
        } finally {
            System.clearProperty(AESUtil.SECRET_KEY_PROPERTY);
        }
    }

    @Test
    void eaiServiceName() {
        String info = "{\"id\":\"x\",\"name\":\"demo.order.get\"}";
        assertEquals("demo.order.get", EAIServiceInfoUtil.getServiceName(info));
        assertEquals("x", EAIServiceInfoUtil.get(info, "id"));
        // Null info yields null rather than an exception.
        assertNull(EAIServiceInfoUtil.getServiceName(null));
    }
}
