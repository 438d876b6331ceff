/*
 * Builds a DWApiScannerConfig from config.properties in the working directory and throws an
 * Exception describing the problem when the file or a required or valid setting is missing. The
 * file is loaded into Properties, and optional keys get defaults. Then app.id and src.root.path
 * are checked as required, and the two numeric codes are validated against their enums. No setter
 * runs until every check has passed.
 */
package com.drarenor.service.permission.api.metadata.config;

import com.drarenor.service.permission.api.metadata.enums.DapDevMode;
import com.drarenor.service.permission.api.metadata.enums.DevPlatformType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件 config.properties
 */
public final class DWApiScannerConfigReader {

	/**
	 * 这是一个工具类
	 */
	DWApiScannerConfigReader() {}
	
	static final String CONFIG_FILE_NAME = "config.properties";
	static final String KEY_APP_ID = "app.id";
	static final String KEY_SRC_ROOT_PATH = "src.root.path";
	static final String KEY_DEV_PLATFORM = "dev.platform";
	static final String KEY_DAP_DEV_MODE = "dap.dev.mode";
	static final String KEY_APPEND_DW_SYS = "dap.append.dw-sys";
	static final String KEY_APPEND_COMMONS = "dap.append.service-commons";
	static final String KEY_SCAN_EAI = "dap.scan.eai";
	static final String KEY_SCAN_ON_LOAD = "dap.scan.on-load";
	static final String ERROR_NO_SET = "[%s]檔案內，參數[%s]沒有設定！";
	
	/**
	 * 读取配置文件
	 */
	public static DWApiScannerConfig read() throws Exception {
		
		// 判断是否存在
		File file = new File(CONFIG_FILE_NAME);
		// A missing file is an error here, whereas the metadata readers treat their missing files
		// as optional.
		if (!file.exists()) {
			throw new Exception(String.format("配置文件[%s]不存在！", CONFIG_FILE_NAME));
		}
		
		DWApiScannerConfig config = new DWApiScannerConfig();
		
		Properties props = new Properties();
		
		try (InputStream in = new BufferedInputStream(new FileInputStream(CONFIG_FILE_NAME))) {
			props.load(in);
		}
		
		// 以下数据必须填写
		String appId = props.getProperty(KEY_APP_ID);
		String srcRootPath = props.getProperty(KEY_SRC_ROOT_PATH);
		
		// Numeric keys default to 0. A non-numeric value throws NumberFormatException before the
		// required-key checks run, so dev.platform=x fails even when app.id is also missing.
		int devPlatform = Integer.parseInt(props.getProperty(KEY_DEV_PLATFORM, "0"));
		int dapDevMode = Integer.parseInt(props.getProperty(KEY_DAP_DEV_MODE, "0"));
		// Booleans default to false. Any value other than true in any letter case, such as yes or
		// 1, also reads as false.
		boolean appendDWSys = Boolean.parseBoolean(props.getProperty(KEY_APPEND_DW_SYS, "false"));
		boolean appendCommons = Boolean.parseBoolean(props.getProperty(KEY_APPEND_COMMONS, "false"));
		boolean scanEai = Boolean.parseBoolean(props.getProperty(KEY_SCAN_EAI, "false"));
		boolean scanOnLoad = Boolean.parseBoolean(props.getProperty(KEY_SCAN_ON_LOAD, "false"));
		
		// Blank values count as unset, but a valid value is stored untrimmed.
		if (null == appId || appId.trim().length() <= 0) {
			throw new Exception(String.format(ERROR_NO_SET, CONFIG_FILE_NAME, KEY_APP_ID));
		}
		
		if (null == srcRootPath || srcRootPath.trim().length() <= 0) {
			throw new Exception(String.format(ERROR_NO_SET, CONFIG_FILE_NAME, KEY_SRC_ROOT_PATH));
		}
		
		// A null from the lookup marks an unsupported code.
		if (null == DevPlatformType.get(devPlatform)) {
			throw new Exception(String.format("[%s]檔案內，參數[%s]只能配置 0-DAP或1-Spring。", CONFIG_FILE_NAME, KEY_DEV_PLATFORM));
		}
		
		if (null == DapDevMode.get(dapDevMode)) {
			throw new Exception(String.format("[%s]檔案內，參數[%s]只能配置 0-模組式或1-簡易式。", CONFIG_FILE_NAME, KEY_DAP_DEV_MODE));
		}
		
		config.setAppId(appId);
		config.setSrcRootPath(srcRootPath);
		config.setDevPlatform(devPlatform);
		config.setDapDevMode(dapDevMode);
		config.setAppendDWSys(appendDWSys);
		config.setAppendCommons(appendCommons);
		config.setScanEai(scanEai);
		config.setScanOnLoad(scanOnLoad);

		return config;
	}
}
