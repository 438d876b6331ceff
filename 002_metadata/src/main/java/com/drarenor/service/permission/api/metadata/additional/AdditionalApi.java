/*
 * Binds one row of the extra-API workbook to three fields by column position, with the first row
 * taken as the header. The reader trims, splits and upper-cases the methods, drops rows with a
 * blank path, and accepts Y in either case.
 */
package com.drarenor.service.permission.api.metadata.additional;

import com.alibaba.excel.annotation.ExcelProperty;

/**
 * additional_apis.xlsx 的一行：path、method、anonymous 三列，首行为表头
 */
public class AdditionalApi {

	/** API路径 */
	@ExcelProperty(index = 0)
	private String path;
	/** 请求方法，多个以逗号分隔，空白表示GET和POST */
	@ExcelProperty(index = 1)
	private String method;
	/** 是否允许匿名访问，Y表示允许，空白视为Y */
	@ExcelProperty(index = 2)
	private String anonymous;
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getAnonymous() {
		return anonymous;
	}
	public void setAnonymous(String anonymous) {
		this.anonymous = anonymous;
	}
}
