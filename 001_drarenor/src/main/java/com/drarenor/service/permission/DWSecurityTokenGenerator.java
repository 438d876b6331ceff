/*
 * Turns a security context into an encrypted, time-limited token string and back. Generation wraps
 * the context with an absolute expiry in epoch milliseconds, serializes it to JSON with Gson and
 * encrypts it with AESUtil. Parsing decrypts, deserializes, rejects expired tokens and turns the
 * profile sids back into Long values.
 */
package com.drarenor.service.permission;

import com.drarenor.service.permission.pojo.DWSecurityContext;
import com.drarenor.service.permission.pojo.DWSecurityToken;
import com.drarenor.service.permission.util.AESUtil;
import com.google.gson.Gson;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;

/**
 * 产生与解析security-token。
 */
public final class DWSecurityTokenGenerator {
	// 一分钟的毫秒数
	static final long A_MINUTE = 60000L;
	// security-token的默认有效时间：10分钟
	static final int DEFAULT_EFFECTIVE_MINUTES = 10;

	DWSecurityTokenGenerator() {
		// 避免此类被外部实例化
	}

	/**
	 * 生成默认有效期的security-token。
	 * @param context 安全上下文
	 * @return security-token
	 * @throws Exception 生成失败
	 */
	public static String generateSecurityToken(DWSecurityContext context) throws Exception {
		return generateSecurityToken(context, DEFAULT_EFFECTIVE_MINUTES);
	}

	/**
	 * 生成有效期为入参的security-token。
	 * @param context 安全上下文
	 * @param effectiveMinutes token的有效时间
	 * @return security-token
	 * @throws Exception 生成失败
	 */
	public static String generateSecurityToken(DWSecurityContext context, int effectiveMinutes) throws Exception {
		DWSecurityToken securityToken = new DWSecurityToken();
		// 为了解决json数值序列化、反序列化之后变成double的问题，将此属性由Long类型变为String类型
		Map<String, Object> profile = context.getProfile();
		// These keep the original sid objects so they can be put back after encryption; null means
		// the key was absent or null, and that key is left as it was.
		Object userSid = null;
		Object tenantSid = null;
		if (Objects.nonNull(profile)) {
			if (null != profile.get("userSid")) {
				userSid = profile.get("userSid");
				profile.put("userSid", Objects.toString(userSid));
			}
			if (null != profile.get("tenantSid")) {
				tenantSid = profile.get("tenantSid");
				profile.put("tenantSid", Objects.toString(tenantSid));
			}
		}
		securityToken.setContext(context);
		// A_MINUTE is a long, so the product is computed in long: 10 minutes gives 10 * 60000 =
		// 600000 ms past now.
		securityToken.setExpirationTime(Instant.now().toEpochMilli() + effectiveMinutes * A_MINUTE);
		String result = AESUtil.encrypt(new Gson().toJson(securityToken));
		// 加密之后将profile属性重置回原来的值
		if (Objects.nonNull(profile)) {
			if (Objects.nonNull(userSid))
				profile.put("userSid", userSid);
			if (Objects.nonNull(tenantSid))
				profile.put("tenantSid", tenantSid);
		}
		return result;
	}

	/**
	 * 解析security-token获得DWSecurityToken对象，进而获得内部的安全上下文对象。
	 * @param securityToken 密文串
	 * @return DWSecurityToken
	 * @throws Exception 解析失败
	 */
	public static DWSecurityToken parseSecurityToken(String securityToken) throws Exception {
		try {
			String decryptToken = AESUtil.decrypt(securityToken);
			DWSecurityToken token = new Gson().fromJson(decryptToken, DWSecurityToken.class);
			// 已过失效时间的token无效
			if (Instant.now().toEpochMilli() >= token.getExpirationTime()) {
				throw new Exception("security-token expired");
			}
			// A token without a context fails on the next line and ends in the catch as well.
			DWSecurityContext context = token.getContext();
			Map<String, Object> profile = context.getProfile();
			// 将字符串形式的sid还原为Long类型
			if (Objects.nonNull(profile)) {
				if (null != profile.get("userSid")) {
					// Gson reads untyped map numbers as Double, but these sids were written as
					// strings, so "42" parses back to 42L; a sid that is not a number throws and
					// reaches the catch below.
					profile.put("userSid", Long.parseLong(Objects.toString(profile.get("userSid"))));
				}
				if (null != profile.get("tenantSid")) {
					profile.put("tenantSid", Long.parseLong(Objects.toString(profile.get("tenantSid"))));
				}
			}
			return token;
		} catch (Exception e) {
			// Decryption, JSON, expiry and sid errors all end here with the same message; the
			// original cause is dropped.
			throw new Exception("无效的security-token！");
		}
	}

}
