/*
 * Checks that config.properties is required, that app.id and src.root.path must be non-blank, that
 * the two mode codes accept only 0 or 1, and which defaults apply to unset keys.
 */
package com.drarenor.service.permission.api.metadata.config;

import com.drarenor.service.permission.api.metadata.TestFiles;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DWApiScannerConfigReaderTest {

    @AfterEach
    void clean() throws Exception {
        TestFiles.clean();
    }

    /**
     * Writes the given lines as config.properties and returns the message of the exception that
     * read throws.
     */
    private static String failure(String... lines) throws Exception {
        TestFiles.write("config.properties", lines);
        return assertThrows(Exception.class, DWApiScannerConfigReader::read).getMessage();
    }

    @Test
    void rejectsMissingFileBlankKeysAndBadCodes() throws Exception {
        assertEquals("配置文件[config.properties]不存在！", assertThrows(Exception.class, DWApiScannerConfigReader::read).getMessage());
        // A value of one space counts as unset, and app.id is checked before src.root.path.
        assertEquals("[config.properties]檔案內，參數[app.id]沒有設定！", failure("app.id= ", "src.root.path=src"));
        assertEquals("[config.properties]檔案內，參數[src.root.path]沒有設定！", failure("app.id=demo"));
        assertEquals("[config.properties]檔案內，參數[dev.platform]只能配置 0-DAP或1-Spring。",
                failure("app.id=demo", "src.root.path=src", "dev.platform=2"));
        assertEquals("[config.properties]檔案內，參數[dap.dev.mode]只能配置 0-模組式或1-簡易式。",
                failure("app.id=demo", "src.root.path=src", "dap.dev.mode=3"));
    }

    @Test
    void readsSettingsWithDefaults() throws Exception {
        // TRUE is accepted in upper case; unset dap.dev.mode defaults to 0 and the unset flags to
        // false.
        TestFiles.write("config.properties", "app.id=demo", "src.root.path=src", "dev.platform=1", "dap.scan.eai=TRUE");
        DWApiScannerConfig config = DWApiScannerConfigReader.read();
        assertEquals("demo", config.getAppId());
        assertEquals(1, config.getDevPlatform());
        assertEquals(0, config.getDapDevMode());
        assertTrue(config.isScanEai());
        assertFalse(config.isAppendDWSys());
        assertFalse(config.isScanOnLoad());
    }
}
