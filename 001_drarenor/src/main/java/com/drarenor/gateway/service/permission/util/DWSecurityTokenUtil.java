/*
 * Turns a security context into an encrypted token string and back again. Generation wraps the
 * context in a DWSecurityToken with an expiry of now plus a number of minutes, writes it as JSON
 * with Gson and encrypts it with AESUtil. Parsing decrypts, reads the JSON, rejects expired tokens
 * and turns the profile's userSid and tenantSid back into Long values. The two methods agree on
 * one convention: both sids travel as text inside the JSON.
 */
package com.drarenor.gateway.service.permission.util;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.gateway.service.permission.DWSecurityContext;
import com.drarenor.gateway.service.permission.DWSecurityToken;
import com.drarenor.service.permission.util.AESUtil;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;

public final class DWSecurityTokenUtil {
    /**
     * Package-private; the class has only static methods.
     */
    DWSecurityTokenUtil() {
    }

    /**
     * 1 × 60 × 1000 = 60,000 milliseconds.
     */
    final static long A_MINUTE = 1 * 60 * 1000;
    /**
     * Ten minutes, which is 600,000 ms once multiplied by A_MINUTE.
     */
    final static int DEFAULT_EFFECTIVE_MINUTES = 10;

    public static String generateSecurityToken(DWSecurityContext context) throws Exception {
        return generateSecurityToken(context, DEFAULT_EFFECTIVE_MINUTES);
    }

    public static String generateSecurityToken(DWSecurityContext context, int effectiveMinutes) throws Exception {
        DWSecurityToken securityToken = new DWSecurityToken();

        // This is the caller's own map and it is changed in place: each sid is replaced by its
        // string form before serializing, e.g. 123L becomes "123", so parseSecurityToken can read
        // it back exactly with Long.parseLong.
        Map<String, Object> profile = context.getProfile();
        Object userSid = null;
        Object tenantSid = null;
        if (Objects.nonNull(profile)) {
            if (Objects.nonNull(profile.get("userSid"))) {
                userSid = profile.get("userSid");
                profile.put("userSid", Objects.toString(userSid));
            }
            if (Objects.nonNull(profile.get("tenantSid"))) {
                tenantSid = profile.get("tenantSid");
                profile.put("tenantSid", Objects.toString(tenantSid));
            }
        }

        securityToken.setContext(context);
        // The int is multiplied by a long, so the product is a long; 10 minutes adds 600,000 ms.
        // With 0 the expiry is the current time, so parsing rejects the token, because the check
        // uses >=.
        securityToken.setExpirationTime(Instant.now().toEpochMilli() + effectiveMinutes * A_MINUTE);

        String result = AESUtil.encrypt(DWGsonProvider.getGson().toJson(securityToken));

        // Puts the original sid objects back, so after the call the caller's profile holds the
        // same types it had before.
        if (Objects.nonNull(profile)) {
            if (Objects.nonNull(userSid)) {
                profile.put("userSid", userSid);
            }
            if (Objects.nonNull(tenantSid)) {
                profile.put("tenantSid", tenantSid);
            }
        }
        return result;
    }

    /**
     * Every failure becomes the same RuntimeException: bad ciphertext, bad JSON, an expired token, a
     * null context or a non-numeric sid.
     */
    public static DWSecurityToken parseSecurityToken(String securityToken) throws Exception {
        try {
            String decryptToken = AESUtil.decrypt(securityToken);
            DWSecurityToken token = DWGsonProvider.getGson().fromJson(decryptToken, DWSecurityToken.class);
            // A token is rejected once its expiration time has passed.
            if (Instant.now().toEpochMilli() >= token.getExpirationTime()) {
                throw new RuntimeException("security-token expired");
            }
            // A token whose JSON has no context gives null here; the next line then throws, and
            // the catch below turns that into the generic error.
            DWSecurityContext context = token.getContext();
            Map<String, Object> profile = context.getProfile();
            if (Objects.nonNull(profile)) {
                if (Objects.nonNull(profile.get("userSid"))) {
                    // Reverses the text form used at generation: "123" becomes 123L. A non-numeric
                    // value throws NumberFormatException, which is reported as an invalid token.
                    profile.put("userSid", Long.parseLong(Objects.toString(profile.get("userSid"))));
                }
                if (Objects.nonNull(profile.get("tenantSid"))) {
                    profile.put("tenantSid", Long.parseLong(Objects.toString(profile.get("tenantSid"))));
                }
            }
            return token;
        } catch (Exception e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new RuntimeException("无效的security-token！");
        }
    }

}
