/*
 * Carries a security context together with its absolute expiry time in epoch milliseconds; the
 * generator serializes it to JSON and encrypts it to form the token string.
 */
package com.drarenor.service.permission.pojo;

import java.io.Serializable;

/**
 * 放入security-token的对象。
 * 此对象将转为密文串存于security-token。
 */
public class DWSecurityToken implements Serializable {
	private static final long serialVersionUID = 1L;

	// 失效时间
	private long expirationTime;
	// 安全认证上下文
	private DWSecurityContext context;

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public DWSecurityContext getContext() {
		return context;
	}

	public void setContext(DWSecurityContext context) {
		this.context = context;
	}
}
