/*
 * Runs the whole scanner once in modular DAP mode, with both extra metadata files and EAI scanning
 * switched on. It then checks the single timestamped JSON file the scanner writes. Every entry
 * takes the configured app id, the expected paths from each source are present, there are 11 in
 * all, and they are already in natural sort order.
 */
package com.drarenor.service.permission.api.metadata;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DWApiScannerApplicationTest {

    @TempDir
    Path src;

    @AfterEach
    void clean() throws Exception {
        TestFiles.clean();
    }

    @Test
    void modularRunWritesSortedMetadataFile() throws Exception {
        // Backslashes become slashes because a properties file treats backslash as an escape.
        TestFiles.write("config.properties", "app.id=demo", "src.root.path=" + src.toString().replace('\\', '/'),
                "dev.platform=0", "dap.dev.mode=0", "dap.append.dw-sys=true", "dap.append.service-commons=true",
                "dap.scan.eai=true");
        TestFiles.write("DWSys_api_metadata.json", "[{\"app\":\"sys\",\"path\":\"/api/dwsys/user\",\"method\":\"GET\"}]");
        TestFiles.write("DWCommons_api_metadata.json", "[{\"path\":\"/api/commons/file\",\"method\":\"POST\",\"anonymous\":true}]");
        TestFiles.write(src.resolve("module/order/IOrderService.java"),
                "package order;",
                "public interface IOrderService extends DWService {",
                "    String API_1 = \"demo.order.sync\";",
                "    @AllowAnonymous Object getOrder();",
                "    @EAIService(id = API_1) Object sync();",
                "}");

        InputStream in = System.in;
        try {
            // A newline is supplied on standard input for main to read, and the real stream is
            // restored in finally.
            System.setIn(new ByteArrayInputStream("\n".getBytes(StandardCharsets.UTF_8)));
            DWApiScannerApplication.main(new String[0]);
        } finally {
            System.setIn(in);
        }

        // The name must have fourteen digits after the app id; a single match relies on
        // TestFiles.clean removing output left by other tests.
        File[] out = new File(".").listFiles((dir, name) -> name.matches("demo_api_metadata_\\d{14}\\.json"));
        assertEquals(1, out.length);
        List<DWApiMetadata> apis = new Gson().fromJson(new String(Files.readAllBytes(out[0].toPath()), StandardCharsets.UTF_8),
                new TypeToken<List<DWApiMetadata>>() {}.getType());
        List<String> rows = new ArrayList<>();
        for (DWApiMetadata api : apis) {
            assertEquals("demo", api.getApp());
            rows.add(api.getPath() + " " + api.getMethod() + " " + api.isAnonymous());
        }
        // /api/app/initialize is in none of the inputs, so the scanner adds it itself; the DWSys
        // entry shows app sys replaced by demo and a missing anonymous read as false.
        assertTrue(rows.containsAll(Arrays.asList(
                "/api/app/initialize POST true",
                "/api/dwsys/user GET false",
                "/api/commons/file POST true",
                "/restful/service/order/IOrderService/getOrder POST true",
                "/restful/service/order/Order/Order GET true",
                "demo.order.sync POST false")), rows.toString());
        assertEquals(11, rows.size(), rows.toString());
        List<DWApiMetadata> sorted = new ArrayList<>(apis);
        // Sorting a copy and comparing it proves the file was written in DWApiMetadata's natural
        // order.
        Collections.sort(sorted);
        assertEquals(sorted, apis);
    }
}
