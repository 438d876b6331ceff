/*
 * Provides file helpers for the metadata tool: collecting .java files recursively, reading a file
 * into one string, and writing the sorted metadata set as a pretty-printed JSON file.
 */
package com.drarenor.service.permission.api.metadata.util;

import com.drarenor.service.permission.api.metadata.DWApiMetadata;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DWFileUtil {

    DWFileUtil(){}

    static final Logger logger = LogManager.getLogger(DWFileUtil.class);

    /**
     * 遞歸讀取所有java程式檔
     * @param fileDir File Object
     * @param list List<File>
     */
    public static void readJavaFiles(File fileDir, List<File> list) throws Exception{
        // A missing root or a plain file only logs a warning and leaves the list unchanged.
        if (!(fileDir.exists() && fileDir.isDirectory())) {
            logger.warn("目標檔案不存在，沒有識別到java文件！");
            return;
        }

        File[] files = fileDir.listFiles();
        // listFiles returns null on an I/O error, which this turns into a NullPointerException.
        Objects.requireNonNull(files);
        for (File file : files) {
            if (file.isFile()) {
                String fileName = file.getName();
                if (fileName.endsWith(".java")) {
                    list.add(file);
                }
            } else {
                // Anything that is not a regular file is searched as a directory; results are
                // appended to the caller's list in listing order.
                readJavaFiles(file, list);
            }
        }
    }

    /**
     * 讀取文件內容
     * @param filePath 文件路徑
     * @return String
     * @throws IOException
     */
    public static String readFileContent(String filePath) throws IOException {
        StringBuilder content = new StringBuilder();
        // Files.newBufferedReader decodes as UTF-8; every line, the last included, ends with \n
        // whatever the original line endings were.
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(filePath))) {
            String line;
            while (null != (line = reader.readLine())) {
                content.append(line).append("\n");
            }
        }
        return content.toString();
    }

    /**
     * 生成API中繼資料檔
     * @param set Set<DWApiMetadata>
     * @param appId appId
     * @param version version
     * @throws Exception Exception
     */
    public static void createMetadataFile(Set<DWApiMetadata> set, String appId, String version) throws Exception {
        List<DWApiMetadata> data = new ArrayList<>(set);
        // Sorting by DWApiMetadata's natural order gives the same file order regardless of the
        // set's iteration order.
        Collections.sort(data);

        if (null == version || version.trim().length() <= 0) {
            // A null or blank version becomes a 14-digit timestamp of the current local time.
            version = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }

        // The file is written to the working directory, e.g. app1_api_metadata_1.0.json, replacing
        // any existing file of that name.
        String fileName = String.format("%s_api_metadata_%s.json",appId, version);
        String jsonData = new GsonBuilder().setPrettyPrinting().create().toJson(data);
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8)) {
            osw.write(jsonData);
            osw.flush();

            String result = "生成文件：" + fileName;
            logger.info(result);
            System.out.println(result);
        }catch (Exception e){
            String error = "写文件时出错：" + e.getMessage();
            logger.error(error, e);
            System.out.println(error + "請將日誌文件發給API平台相關同仁，感謝！");
        }
    }
}
