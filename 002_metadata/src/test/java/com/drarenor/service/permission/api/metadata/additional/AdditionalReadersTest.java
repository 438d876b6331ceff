/*
 * Checks the readers of the extra API sources. The workbook reader turns each row into one entry
 * per method. The DWSys and Commons JSON readers stamp the caller's app id on each entry, do
 * nothing when their file is absent, and raise a file-specific error on bad content.
 */
package com.drarenor.service.permission.api.metadata.additional;

import com.alibaba.excel.EasyExcel;
import com.drarenor.service.permission.api.metadata.DWApiMetadata;
import com.drarenor.service.permission.api.metadata.TestFiles;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

class AdditionalReadersTest {

    @AfterEach
    void clean() throws Exception {
        TestFiles.clean();
    }

    private static List<String> row(String path, String method, String anonymous) {
        return Arrays.asList(path, method, anonymous);
    }

    /**
     * A sorted set of plain strings makes the comparison independent of hash order and of
     * DWApiMetadata's equality.
     */
    private static Set<String> rows(Set<DWApiMetadata> set) {
        Set<String> rows = new TreeSet<>();
        for (DWApiMetadata api : set) {
            rows.add(api.getApp() + " " + api.getPath() + " " + api.getMethod() + " " + api.isAnonymous());
        }
        return rows;
    }

    @Test
    void additionalApisFromWorkbook() throws Exception {
        // With no workbook in the working directory the result is empty, not an error.
        assertTrue(AdditionalApiReader.read("demo").isEmpty());

        List<List<String>> data = new ArrayList<>();
        data.add(row("/a", null, null));
        data.add(row("/b", " get, post ", "N"));
        // Traced through the reader: /a with blanks gives GET and POST, anonymous; /b trims and
        // upper-cases get and post, and N turns anonymous off; the blank-path row is dropped; /c
        // gives DELETE, with lowercase y counting as yes.
        data.add(row(" ", "PUT", "Y"));
        data.add(row("/c", "delete", "y"));
        List<List<String>> head = Arrays.asList(Arrays.asList("path"), Arrays.asList("method"), Arrays.asList("anonymous"));
        // A header row is written because the reader skips the first row.
        EasyExcel.write("additional_apis.xlsx").head(head).sheet().doWrite(data);

        assertEquals(new TreeSet<>(Arrays.asList(
                "demo /a GET true", "demo /a POST true",
                "demo /b GET false", "demo /b POST false",
                "demo /c DELETE true")), rows(AdditionalApiReader.read("demo")));
    }

    @Test
    void dwSysAndCommonsFilesTakeTheAppId() throws Exception {
        Set<DWApiMetadata> set = new HashSet<>();
        DWSysApiReader.read("demo", set);
        DWCommonsApiReader.read("demo", set);
        // Missing files leave the set untouched.
        assertTrue(set.isEmpty());

        TestFiles.write("DWSys_api_metadata.json", "[{\"app\":\"other\",\"path\":\"/sys\",\"method\":\"GET\",\"anonymous\":true}]");
        TestFiles.write("DWCommons_api_metadata.json", "[{\"path\":\"/commons\",\"method\":\"POST\"}]");
        DWSysApiReader.read("demo", set);
        DWCommonsApiReader.read("demo", set);
        assertEquals(new TreeSet<>(Arrays.asList("demo /sys GET true", "demo /commons POST false")), rows(set));

        TestFiles.write("DWSys_api_metadata.json", "{not json");
        TestFiles.write("DWCommons_api_metadata.json", "[1]");
        // Malformed JSON and an array of numbers both raise a RuntimeException naming the file.
        assertEquals("讀取DWSys_api_metadata.json出錯！", assertThrows(RuntimeException.class, () -> DWSysApiReader.read("demo", set)).getMessage());
        assertEquals("讀取DWCommons_api_metadata.json出錯！", assertThrows(RuntimeException.class, () -> DWCommonsApiReader.read("demo", set)).getMessage());
    }
}
