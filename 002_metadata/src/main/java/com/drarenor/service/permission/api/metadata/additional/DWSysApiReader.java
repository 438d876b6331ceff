/*
 * Reads DWSys service API metadata from DWSys_api_metadata.json, resolved against the working
 * directory, and appends it to the set passed in. The file must hold a JSON array that Gson maps
 * to DWApiMetadata objects, and each object gets the supplied appId before insertion. If the file
 * is absent, a warning is logged and nothing is added. Parse errors and other failures are logged
 * and surface as a RuntimeException that carries only the message.
 */
package com.drarenor.service.permission.api.metadata.additional;

import com.drarenor.service.permission.api.metadata.DWApiMetadata;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 实现从 DWSys_api_metadata.json 读取服务组件api元数据 的功能
 */
public final class DWSysApiReader {

	/**
	 * 这是一个工具类
	 */
	DWSysApiReader() {}
	
	final static Logger logger = LogManager.getLogger(DWSysApiReader.class);
	final static String FILE_NAME = "DWSys_api_metadata.json";
	
	/**
	 * 接口元数据集，读取到的结果，会逐个添加到该集合当中
	 * 读取过程中可能会抛出异常，将会向外抛出
	 * 
	 * @param appId 服务编号，会设置到读取到的每个API元数据对象的app字段上
	 * @param set 接口元数据对象集，读取到的结果保存到该对象
	 * 
	 * @throws Exception 读取过程中可能抛出的异常
	 */ 
	public static void read(String appId, Set<DWApiMetadata> set) throws Exception {
		
		// 文件转成 JsonReader
		try (JsonReader reader = new JsonReader(new FileReader(FILE_NAME))) {
			
			// JsonReader 转成 DWApiMetadata 列表
			Type type = new TypeToken<List<DWApiMetadata>>(){}.getType();
			List<DWApiMetadata> list = new Gson().fromJson(reader, type);
			
			// 设置 appid 之后添加到 set 当中
			for (DWApiMetadata api : list) {
				api.setApp(appId);
				set.add(api);
			}
			
		} catch (FileNotFoundException e) {
			logger.warn(String.format("文件[%s]不存在，不讀取相應數據！", FILE_NAME));
		} catch (Exception e) {
			String errorMsg = "讀取DWSys_api_metadata.json出錯！";
			logger.error(errorMsg, e);
			// Entries added before a failure inside the loop remain in the set.
			throw new RuntimeException(errorMsg);
		}
	}
}
