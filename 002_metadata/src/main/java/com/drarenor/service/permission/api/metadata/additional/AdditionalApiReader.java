/*
 * Reads extra API entries from additional_apis.xlsx in the working directory and turns each row
 * into one DWApiMetadata per HTTP method, all tagged with the given appId. EasyExcel parses the
 * first sheet into AdditionalApi rows and passes them to the listener in batches. The listener
 * fills one set, which is returned at the end. If the file is missing, an empty set is returned
 * instead of an error.
 */
package com.drarenor.service.permission.api.metadata.additional;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.read.listener.PageReadListener;
import com.drarenor.service.permission.api.metadata.DWApiMetadata;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 实现从 additional_apis.xlsx 读取额外API列表的功能
 */
public final class AdditionalApiReader {
	
	AdditionalApiReader() {}
	
	final static Logger logger = LogManager.getLogger(AdditionalApiReader.class);
	final static String ADDITIONAL_API_FILE_PATH = "additional_apis.xlsx";
	
	/**
	 * 读取额外API列表
	 */
	public static Set<DWApiMetadata> read(String appId) throws Exception {
		
		Set<DWApiMetadata> set = new HashSet<DWApiMetadata>();
		
		// 判断文件是否存在
		File file = new File(ADDITIONAL_API_FILE_PATH);
		if (!file.exists()) {
			logger.warn("文件{}不存在，不讀取相應數據！", ADDITIONAL_API_FILE_PATH);
			return set;
		}
		
		// 读取文件，获取额外API列表
		InputStream inputStream = new BufferedInputStream(new FileInputStream(ADDITIONAL_API_FILE_PATH));
		EasyExcel.read(inputStream, AdditionalApi.class, new PageReadListener<AdditionalApi>(dataList -> {
			for (AdditionalApi api : dataList) {
				
				String path = api.getPath();
				// Rows without a non-blank path are dropped, and a kept path is stored untrimmed.
				if (null == path || path.trim().isEmpty()) {
					continue;
				}
				
				String method = api.getMethod();
				String authorize = api.getAnonymous();
				
				// A blank anonymous column defaults to "Y".
				if (null == authorize || authorize.trim().isEmpty()) {
					authorize = "Y";
				}
				
				List<String> methodList = new ArrayList<String>();
				// With no method given, the API is registered for both GET and POST.
				if (null == method || method.trim().isEmpty()) {
					methodList.add("get".toUpperCase());
					methodList.add("post".toUpperCase());
				} else {
					// Methods are split on commas, then trimmed and upper-cased, so "get, put"
					// yields GET and PUT entries.
					String[] methodArr = method.trim().split(",");
					for (String m: methodArr) {
						methodList.add(m.trim().toUpperCase());
					}
				}
				
				for (String m : methodList) {
					DWApiMetadata meta = new DWApiMetadata(appId, path, m, authorize);
					set.add(meta);
				}
			}
		})).sheet().doRead();
		
		return set;
	}
}
