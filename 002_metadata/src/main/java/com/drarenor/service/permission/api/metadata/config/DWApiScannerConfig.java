/*
 * Holds the scanner's run settings as a plain serializable bean. DWApiScannerConfigReader fills
 * every field from config.properties, and callers read them through the getters.
 */
package com.drarenor.service.permission.api.metadata.config;

import java.io.Serializable;

/**
 * 运行配置类
 */
public class DWApiScannerConfig implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** 应用编号，必须配置 */
	private String appId;
	/** 源码根目录，必须配置 */
	private String srcRootPath;
	/** 开发平台类型，0 DAP框架，1 Spring框架，默认0*/
	private int devPlatform;
	/** 开发模式类型，0 模块式开发，1 简易式开发，默认0 */
	private int dapDevMode;
	/** 是否要追加DWSys服务接口数据 */
	private boolean appendDWSys = true;
	/** 是否要追加ServiceCommons服务接口数据 */
	private boolean appendCommons = false;
	/** 是否要扫描eai接口 */
	private boolean scanEai;
	/** 是否在服务启动时，扫描api元数据 */
	private boolean scanOnLoad;
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getSrcRootPath() {
		return srcRootPath;
	}
	public void setSrcRootPath(String srcRootPath) {
		this.srcRootPath = srcRootPath;
	}
	/**
	 * The value 0 means DAP and 1 means Spring, and the reader rejects codes that DevPlatformType
	 * does not recognise.
	 */
	public int getDevPlatform() {
		return devPlatform;
	}
	public void setDevPlatform(int devPlatform) {
		this.devPlatform = devPlatform;
	}
	/**
	 * The value 0 is modular and 1 is simple development mode, and the reader rejects codes that
	 * DapDevMode does not recognise.
	 */
	public int getDapDevMode() {
		return dapDevMode;
	}
	public void setDapDevMode(int dapDevMode) {
		this.dapDevMode = dapDevMode;
	}
	/**
	 * The field starts as true, but DWApiScannerConfigReader always sets it and defaults to false
	 * when the key is absent, so true only applies to configs built by hand.
	 */
	public boolean isAppendDWSys() {
		return appendDWSys;
	}
	public void setAppendDWSys(boolean appendDWSys) {
		this.appendDWSys = appendDWSys;
	}
	public boolean isAppendCommons() {
		return appendCommons;
	}
	public void setAppendCommons(boolean appendCommons) {
		this.appendCommons = appendCommons;
	}
	public boolean isScanEai() {
		return scanEai;
	}
	public void setScanEai(boolean scanEai) {
		this.scanEai = scanEai;
	}
	public boolean isScanOnLoad() {
		return scanOnLoad;
	}
	public void setScanOnLoad(boolean scanOnLoad) {
		this.scanOnLoad = scanOnLoad;
	}
}
