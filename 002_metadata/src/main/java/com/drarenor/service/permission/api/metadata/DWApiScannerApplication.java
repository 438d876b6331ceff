/*
 * Runs the API metadata scan as a console program. main reads the scanner configuration and logs
 * it. It then fills one set of DWApiMetadata with the additional entries, the DAP defaults and the
 * optional DWSys and service-commons entries, and finally with entries found by scanning every
 * Java file under the source root. The scanner used for each file depends on the platform type
 * and, for DAP, on the dev mode. The filled set is written out through
 * DWFileUtil.createMetadataFile, and the program waits for Enter before exiting, after both
 * success and error.
 */
package com.drarenor.service.permission.api.metadata;

import com.drarenor.service.permission.api.metadata.additional.AdditionalApiReader;
import com.drarenor.service.permission.api.metadata.additional.DWCommonsApiReader;
import com.drarenor.service.permission.api.metadata.additional.DWSysApiReader;
import com.drarenor.service.permission.api.metadata.config.DWApiScannerConfig;
import com.drarenor.service.permission.api.metadata.config.DWApiScannerConfigReader;
import com.drarenor.service.permission.api.metadata.enums.DapDevMode;
import com.drarenor.service.permission.api.metadata.enums.DevPlatformType;
import com.drarenor.service.permission.api.metadata.util.DWFileUtil;
import com.drarenor.service.permission.api.metadata.util.DWServiceScanUtil;
import com.drarenor.service.permission.api.metadata.util.SimpledServiceScanUtil;
import com.drarenor.service.permission.api.metadata.util.SpringServiceScanUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * API元数据扫描应用程序
 *
 */
public final class DWApiScannerApplication {


    DWApiScannerApplication() {

    }

    static final Logger logger = LogManager.getLogger(DWApiScannerApplication.class);

    public static void main(String[] args) throws Exception {

        // Opened before the try so the final nextLine can pause the console whether the scan
        // succeeded or an exception was caught.
        Scanner scanner = new Scanner(System.in);
        try {

            System.out.println("歡迎使用API元數據掃描工具");
            System.out.println();

            System.out.println("#### 開始掃描API元數據 ####");
            DWApiScannerConfig config = DWApiScannerConfigReader.read();
            String appId = config.getAppId();
            String srcRootPath = config.getSrcRootPath();
            int devPlatform = config.getDevPlatform();
            int dapDevMode = config.getDapDevMode();
            boolean appendDWSys = config.isAppendDWSys();
            boolean appendCommons = config.isAppendCommons();
            boolean scanOnLoad = config.isScanOnLoad();
            boolean scanEai = config.isScanEai();

            StringBuilder logInfo = new StringBuilder("[STEP-0].讀取配置信息如下：\n");
            logInfo.append("\t 應用ID：").append(appId).append("\n");
            logInfo.append("\t 後端源代碼根目錄：").append(srcRootPath).append("\n");
            logInfo.append("\t 開發平台類型：").append(DevPlatformType.get(devPlatform).getName()).append("\n");
            // Dev mode and the DWSys, commons, EAI and OnLoad flags are reported only for DAP,
            // since only the DAP branches below use them.
            if (DevPlatformType.DAP.getValue() == devPlatform) {
                logInfo.append("\t 開發模式：").append(DapDevMode.get(dapDevMode).getName()).append("\n");
                logInfo.append("\t 是否追加DWSys模組的元數據：").append(appendDWSys).append("\n");
                logInfo.append("\t 是否追加service-commons模組的元數據：").append(appendCommons).append("\n");
                logInfo.append("\t 是否掃描 @EAIService 和 @EAICallback：").append(scanEai).append("\n");
                logInfo.append("\t 是否掃描 @DWOnLoad：").append(scanOnLoad).append("\n");
            }

            logger.info(logInfo);
            System.out.print(logInfo);

            logInfo = new StringBuilder("[STEP-1].讀取additional定義的API信息：\n");
            // This set is the single accumulator: every later step adds into it, so the count
            // printed after STEP-2 covers all sources, not just the scanned files.
            Set<DWApiMetadata> set = AdditionalApiReader.read(appId);

            logInfo.append(String.format("\t 讀取additionalAPI元數據 [%s] 筆。\n", set.size()));
            // Spring and other platforms get no default or DWSys/commons entries, only the
            // additional ones and whatever scanning finds.
            if (DevPlatformType.DAP.getValue() == devPlatform) {
                logInfo.append("\t 基於DAP開發，生成默認的初始化及租戶到期通知等3筆API信息。\n");
                DWServiceScanUtil.defaultWhiteList(appId, set);

                if (appendDWSys)
                    DWSysApiReader.read(appId, set);

                if (appendCommons)
                    DWCommonsApiReader.read(appId, set);
            }

            logger.info(logInfo);
            System.out.print(logInfo);

            logInfo = new StringBuilder("[STEP-2].掃描後端源代碼。\n");

            File srcDir = new File(srcRootPath);
            List<File> files = new ArrayList<>();
            // files is filled in place by readJavaFiles; the loop below sees only what that call
            // adds.
            DWFileUtil.readJavaFiles(srcDir, files);
            for (File file : files) {

                if (DevPlatformType.DAP.getValue() == devPlatform) {
                    // Any dapDevMode other than MODULAR falls through to the simpled-mode scanner.
                    if (DapDevMode.MODULAR.getValue() == dapDevMode)
                        DWServiceScanUtil.scan(file, appId, scanEai, scanOnLoad, set, srcRootPath);
                    else
                        SimpledServiceScanUtil.scan(file, appId, scanEai, scanOnLoad, set, srcRootPath);
                } else if (DevPlatformType.SPRING.getValue() == devPlatform) {
                    // Spring scanning takes no EAI or OnLoad flags; a platform value that is
                    // neither DAP nor SPRING scans nothing, leaving only the additional entries.
                    SpringServiceScanUtil.scan(file, appId, set);
                }
            }

            logInfo.append(String.format("**** 共掃描到API元數據 [%s] 筆 ****\n", set.size()));

            logger.info(logInfo);
            System.out.print(logInfo);

            DWFileUtil.createMetadataFile(set, appId, null);

            System.out.println("#### 掃描API元數據結束 ####");
            System.out.println();
            System.out.print("掃描完成!請按下Enter鍵結束...");

        } catch (Exception e) {
            // Any exception from configuration, reading, scanning or writing ends the run here,
            // and the steps after the failing one are skipped; the error is logged with its stack
            // trace and also shown on the console.
            logger.error(e.getMessage(), e);
            System.out.println();
            System.out.println("!!!運行時出錯：" + e.getMessage());
            System.out.println("請按下Enter鍵結束...");
        }

        // Blocks until Enter so a console window opened just for this tool stays visible; closing
        // the Scanner then also closes System.in.
        scanner.nextLine();
        scanner.close();
    }
}
