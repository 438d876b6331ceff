/*
 * Holds the outcome flags of token, user and app verification, an app token, a free-form profile
 * map and a suspend flag for one security context. The setters for the three verification flags
 * take no argument and only switch them on, while suspend() and resume() toggle the suspend flag.
 */
package com.drarenor.service.permission.pojo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * 记录安全认证的成功注记。
 */
public class DWSecurityContext implements Serializable {
	private static final long serialVersionUID = 1L;

	// 是否完成token验证
	private boolean tokenVerified;
	// 是否完成用户验证
	private boolean userVerified;
	// 是否完成应用验证
	private boolean appVerified;
	// 应用凭证
	private String appToken;
	// 用户资料
	private Map<String, Object> profile;

	public boolean isTokenVerified() {
		return tokenVerified;
	}

	public void setTokenVerified() {
		this.tokenVerified = true;
	}

	public boolean isUserVerified() {
		return userVerified;
	}

	public void setUserVerified() {
		this.userVerified = true;
	}

	public boolean isAppVerified() {
		return appVerified;
	}

	public void setAppVerified() {
		this.appVerified = true;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public Map<String, Object> getProfile() {
		return profile;
	}

	public void setProfile(Map<String, Object> profile) {
		this.profile = profile;
	}

	// 暂停标记
	private boolean suspend = false;

	public boolean isSuspend() {
		return this.suspend;
	}

	public void suspend() {
		this.suspend = true;
	}

	public void resume() {
		this.suspend = false;
	}

	/**
	 * Copies the whole object graph through Java serialization, so every value stored in the
	 * profile map must be Serializable or writeObject throws; the copy gets its own profile map,
	 * which can change without affecting this one.
	 */
	public DWSecurityContext deepClone() throws Exception {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		ObjectOutputStream objOutput = new ObjectOutputStream(output);
		objOutput.writeObject(this);
		ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
		ObjectInputStream objInput = new ObjectInputStream(input);
		return (DWSecurityContext) objInput.readObject();
	}
}
