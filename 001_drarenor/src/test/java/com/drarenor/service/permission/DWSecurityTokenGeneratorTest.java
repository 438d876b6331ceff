/*
 * Checks the token generator on a plain context. A token of validity 5 keeps the profile's Long
 * sids as Long and restores the app token and the two flags that were set, while leaving the app
 * flag false. Junk or expired tokens raise one fixed message.
 */
package com.drarenor.service.permission;

import com.drarenor.service.permission.pojo.DWSecurityContext;
import com.drarenor.service.permission.pojo.DWSecurityToken;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DWSecurityTokenGeneratorTest {

    @Test
    void tokenRoundTripRestoresLongSidsAndLeavesCallerProfile() throws Exception {
        // This value is above 2^53, where a double cannot hold every integer, so the assertions
        // below fail if the value passed through a double on the way.
        Long userSid = 9007199254740993L;
        Long tenantSid = 42L;
        Map<String, Object> profile = new HashMap<>();
        profile.put("userId", "u1");
        profile.put("userSid", userSid);
        profile.put("tenantSid", tenantSid);
        DWSecurityContext context = new DWSecurityContext();
        context.setProfile(profile);
        context.setAppToken("app-token");
        context.setTokenVerified();
        context.setUserVerified();

        String token = DWSecurityTokenGenerator.generateSecurityToken(context, 5);

        // Generation must not swap the caller's values for copies or converted numbers.
        assertSame(userSid, profile.get("userSid"));
        assertSame(tenantSid, profile.get("tenantSid"));
        DWSecurityToken parsed = DWSecurityTokenGenerator.parseSecurityToken(token);
        DWSecurityContext back = parsed.getContext();
        assertEquals("app-token", back.getAppToken());
        assertTrue(back.isTokenVerified());
        assertTrue(back.isUserVerified());
        assertFalse(back.isAppVerified());
        assertEquals("u1", back.getProfile().get("userId"));
        assertEquals(userSid, back.getProfile().get("userSid"));
        assertEquals(tenantSid, back.getProfile().get("tenantSid"));
        // The expiry is compared with the current clock, so a positive validity must put it after
        // now.
        assertTrue(parsed.getExpirationTime() > System.currentTimeMillis());
    }

    @Test
    void badTokenIsRejected() {
        Exception e = assertThrows(Exception.class, () -> DWSecurityTokenGenerator.parseSecurityToken("not-a-token"));
        assertEquals("无效的security-token！", e.getMessage());

        DWSecurityContext context = new DWSecurityContext();
        context.setProfile(new HashMap<>());
        Exception expired = assertThrows(Exception.class,
                () -> DWSecurityTokenGenerator.parseSecurityToken(DWSecurityTokenGenerator.generateSecurityToken(context, -1)));
        assertEquals("无效的security-token！", expired.getMessage());
    }
}
