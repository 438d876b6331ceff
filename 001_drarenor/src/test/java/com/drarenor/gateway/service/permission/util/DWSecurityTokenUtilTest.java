/*
 * Checks the gateway's thread-bound security context. A token built from it parses back into a
 * separate context with the same app token, flags and typed profile values, while bad or expired
 * tokens fail with one message. The context object stays with its thread until removed. Because
 * getSecurityContext hands out the thread's shared instance, each test removes it afterwards so
 * the next test starts from a fresh one.
 */
package com.drarenor.gateway.service.permission.util;

import com.drarenor.gateway.service.permission.DWSecurityContext;
import com.drarenor.gateway.service.permission.DWSecurityToken;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DWSecurityTokenUtilTest {

    @AfterEach
    void clear() {
        DWSecurityContext.getSecurityContext().remove();
    }

    @Test
    void threadContextTokenRoundTrip() throws Exception {
        // A Long value checks that parsing restores a Long rather than some other number type.
        Long userSid = 1234567890123L;
        Map<String, Object> profile = new HashMap<>();
        profile.put("userId", "u1");
        profile.put("userSid", userSid);
        profile.put("tenantSid", 7L);
        DWSecurityContext context = DWSecurityContext.getSecurityContext();
        context.setProfile(profile);
        context.setAppToken("app-token");
        context.setTokenVerified();

        String token = DWSecurityTokenUtil.generateSecurityToken(context);

        // Generating the token must leave the caller's map holding the very same Long object.
        assertSame(userSid, profile.get("userSid"));
        DWSecurityContext back = DWSecurityTokenUtil.parseSecurityToken(token).getContext();
        assertNotSame(context, back);
        assertEquals("app-token", back.getAppToken());
        assertTrue(back.isTokenVerified());
        assertFalse(back.isUserVerified());
        assertEquals(userSid, back.getProfile().get("userSid"));
        assertEquals(7L, back.getProfile().get("tenantSid"));
        assertEquals("u1", back.getProfile().get("userId"));

        // A malformed string and an expired token both fail with the same message, so callers
        // cannot tell them apart by text.
        RuntimeException e = assertThrows(RuntimeException.class, () -> DWSecurityTokenUtil.parseSecurityToken("x"));
        assertEquals("无效的security-token！", e.getMessage());

        // A validity of -1 produces a token that is already past its expiry.
        String expired = DWSecurityTokenUtil.generateSecurityToken(context, -1);
        e = assertThrows(RuntimeException.class, () -> DWSecurityTokenUtil.parseSecurityToken(expired));
        assertEquals("无效的security-token！", e.getMessage());
    }

    @Test
    void contextIsPerThreadUntilRemoved() throws Exception {
        DWSecurityContext context = DWSecurityContext.getSecurityContext();
        context.setAppToken("a");
        context.setProfile(new HashMap<>());
        context.suspend();
        assertSame(context, DWSecurityContext.getSecurityContext());

        // The result goes in a one-element array because the lambda can only capture effectively
        // final locals; join makes the other thread's write visible here.
        DWSecurityContext[] other = new DWSecurityContext[1];
        Thread thread = new Thread(() -> other[0] = DWSecurityContext.getSecurityContext());
        thread.start();
        thread.join();
        assertNotSame(context, other[0]);

        // deepClone must neither replace the thread's context nor differ in printed state.
        DWSecurityContext copy = context.deepClone();
        assertNotSame(context, copy);
        assertEquals(context.toString(), copy.toString());
        assertSame(context, DWSecurityContext.getSecurityContext());

        context.remove();
        DWSecurityContext fresh = DWSecurityContext.getSecurityContext();
        assertNotSame(context, fresh);
        assertNull(fresh.getAppToken());
        assertFalse(fresh.isSuspend());

        // setSecurityContext installs the given object as the thread's context.
        DWSecurityContext.setSecurityContext(copy);
        assertSame(copy, DWSecurityContext.getSecurityContext());
        copy.resume();
        assertFalse(copy.isSuspend());
    }
}
