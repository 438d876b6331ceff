/*
 * Exercises three source scanners on Java text written into a temporary tree. The modular DAP
 * scanner takes the group from the directory after module. The simple DAP scanner takes it from
 * group.name in dap.info. The Spring scanner joins class and method mappings. Results are compared
 * as sorted strings of path, method and an anonymous marker.
 */
package com.drarenor.service.permission.api.metadata.util;

import com.drarenor.service.permission.api.metadata.DWApiMetadata;
import com.drarenor.service.permission.api.metadata.TestFiles;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

class ScanUtilTest {

    @TempDir
    Path root;

    /**
     * A DAP service that covers each case: an anonymous getter, a plain post, a standard mapping
     * with two methods, an on-load method, and EAI ids taken from a local constant and from a
     * constant in another file.
     */
    static final String[] DAP_SERVICE = {
            "package shop.order;",
            "import shop.consts.ApiConstant;",
            "public interface IOrderService extends DWService {",
            "    String API_1 = \"demo.order.sync\";",
            "    @AllowAnonymous Object getOrder();",
            "    Object postItem();",
            "    @DWRequestMapping(path = \"orders\", method = {DWRequestMethod.GET, DWRequestMethod.PUT}) Object list();",
            "    @DWOnLoad Object init();",
            "    @EAIService(id = API_1) Object sync();",
            "    @EAICallback(id = ApiConstant.API_2) Object back();",
            "}"};

    /**
     * Lets the scanner resolve ApiConstant.API_2 through the import in DAP_SERVICE.
     */
    static final String[] API_CONSTANT = {
            "package shop.consts;",
            "public class ApiConstant {",
            "    public static final String API_2 = \"demo.order.back\";",
            "}"};

    /**
     * A controller with class-level /api/ and methods mapped with a value, without one, with a
     * value array and without a method, plus one unmapped helper.
     */
    static final String[] REST_CONTROLLER = {
            "package shop.web;",
            "@RestController",
            "@RequestMapping(\"/api/\")",
            "public class UserController {",
            "    @GetMapping(\"users\") Object users() { return null; }",
            "    @PostMapping Object create() { return null; }",
            "    @PatchMapping(\"c\") Object patch() { return null; }",
            "    @RequestMapping(value = {\"/a\", \"b\"}, method = RequestMethod.PUT) Object put() { return null; }",
            "    @RequestMapping(path = \"/any\") Object any() { return null; }",
            "    Object helper() { return null; }",
            "}"};

    private static Set<String> rows(Set<DWApiMetadata> set) {
        Set<String> rows = new TreeSet<>();
        for (DWApiMetadata api : set) {
            rows.add(api.getPath() + " " + api.getMethod() + (api.isAnonymous() ? " anonymous" : ""));
        }
        return rows;
    }

    private static Set<String> rows(String... rows) {
        return new TreeSet<>(Arrays.asList(rows));
    }

    /**
     * The service sits under module/order, so order becomes the group; ApiConstant is placed in
     * the same source root so it can be looked up.
     */
    private Set<DWApiMetadata> scanModular(boolean scanEai, boolean scanOnLoad) throws Exception {
        File file = TestFiles.write(root.resolve("module/order/src/main/java/shop/order/IOrderService.java"), DAP_SERVICE).toFile();
        TestFiles.write(root.resolve("module/order/src/main/java/shop/consts/ApiConstant.java"), API_CONSTANT);
        Set<DWApiMetadata> set = new HashSet<>();
        DWServiceScanUtil.scan(file, "demo", scanEai, scanOnLoad, set, root.toString());
        return set;
    }

    @Test
    void dapModularService() throws Exception {
        // Traced for getOrder in IOrderService: the POST path keeps the class and method names,
        // and a second GET path uses Order from the class and Order from the method after its get.
        // postItem gives Item by POST the same way. list appears only under /restful/standard with
        // its two methods, init is left out without on-load scanning, and sync and back appear
        // only as their EAI ids.
        assertEquals(rows(
                "/restful/service/order/IOrderService/getOrder POST anonymous",
                "/restful/service/order/Order/Order GET anonymous",
                "/restful/service/order/IOrderService/postItem POST",
                "/restful/service/order/Order/Item POST",
                "/restful/standard/order/orders GET",
                "/restful/standard/order/orders PUT",
                "demo.order.sync POST",
                "demo.order.back POST"), rows(scanModular(true, false)));

        // With EAI off and on-load on, init appears as a plain POST path, while EAI methods
        // disappear entirely rather than falling back to service paths.
        Set<String> noEai = rows(scanModular(false, true));
        assertTrue(noEai.contains("/restful/service/order/IOrderService/init POST"), noEai.toString());
        assertFalse(noEai.contains("demo.order.sync POST"));
        assertFalse(noEai.contains("demo.order.back POST"));
        assertFalse(noEai.contains("/restful/service/order/IOrderService/sync POST"));

        // Only a directory named exactly module counts, and only a leading verb is cut.
        File budget = TestFiles.write(root.resolve("shop-module/module/base/IBudgetService.java"),
                "public interface IBudgetService extends DWService { Object getBudget(); }").toFile();
        Set<DWApiMetadata> set = new HashSet<>();
        DWServiceScanUtil.scan(budget, "demo", false, false, set, root.toString());
        // The group is base, from the directory after module, not from shop-module.
        assertEquals(rows("/restful/service/base/Budget/Budget GET", "/restful/service/base/IBudgetService/getBudget POST"), rows(set));
    }

    @Test
    void dapSimpleServiceTakesGroupNameFromDapInfo() throws Exception {
        Path java = root.resolve("src/main/java");
        File service = TestFiles.write(java.resolve("shop/order/IOrderService.java"), DAP_SERVICE).toFile();
        File controller = TestFiles.write(java.resolve("shop/web/UserController.java"), REST_CONTROLLER).toFile();
        Set<DWApiMetadata> set = new HashSet<>();

        // Without dap.info the simple scanner fails instead of choosing a group.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> SimpledServiceScanUtil.scan(service, "demo", false, false, set, java.toString()));
        assertTrue(e.getMessage().endsWith("拿相應groupName時出錯！"), e.getMessage());

        // Spaces around = are tolerated and other keys are ignored; dap.info sits under
        // src/main/resources beside the source root's src/main/java.
        TestFiles.write(root.resolve("src/main/resources/META-INF/dap.info"), "group.version=1", "group.name = shop");
        SimpledServiceScanUtil.scan(service, "demo", false, false, set, java.toString());
        // The simple scanner also accepts Spring controllers.
        SimpledServiceScanUtil.scan(controller, "demo", false, false, set, java.toString());
        Set<String> rows = rows(set);
        assertTrue(rows.containsAll(rows(
                "/restful/service/shop/IOrderService/getOrder POST anonymous",
                "/restful/standard/shop/orders PUT",
                "/api/users GET",
                "/api/c PATCH")), rows.toString());
        // 13 is the 6 service rows, two each for getOrder, postItem and list, plus the
        // controller's 7.
        assertEquals(13, rows.size(), rows.toString());

        // Folders above the project named like modules or java do not move dap.info.
        for (String project : new String[]{"modules/p", "java/p"}) {
            Path projectJava = root.resolve(project + "/src/main/java");
            File other = TestFiles.write(projectJava.resolve("shop/order/IOrderService.java"), DAP_SERVICE).toFile();
            // The group is the project name's first letter, m or j, so the expected path proves
            // which dap.info was read.
            TestFiles.write(root.resolve(project + "/src/main/resources/META-INF/dap.info"), "group.name=" + project.charAt(0));
            Set<DWApiMetadata> found = new HashSet<>();
            SimpledServiceScanUtil.scan(other, "demo", false, false, found, projectJava.toString());
            assertTrue(rows(found).contains("/restful/service/" + project.charAt(0) + "/Order/Item POST"), rows(found).toString());
        }
    }

    @Test
    void springControllers() throws Exception {
        Set<DWApiMetadata> set = new HashSet<>();
        File controller = TestFiles.write(root.resolve("UserController.java"), REST_CONTROLLER).toFile();
        SpringServiceScanUtil.scan(controller, "demo", set);
        // Class /api/ plus users gives /api/users; a bare @PostMapping gives /api; a value array
        // yields one path each; a @RequestMapping without method gives GET and POST; helper gives
        // nothing, and no row is anonymous.
        assertEquals(rows("/api/users GET", "/api POST", "/api/a PUT", "/api/b PUT", "/api/any GET", "/api/any POST", "/api/c PATCH"), rows(set));

        File plain = TestFiles.write(root.resolve("Plain.java"),
                "@RequestMapping(\"/plain\") public class Plain { @GetMapping(\"x\") Object x() { return null; } }").toFile();
        Set<DWApiMetadata> none = new HashSet<>();
        // Plain has mappings but no @RestController, and it yields no rows.
        SpringServiceScanUtil.scan(plain, "demo", none);
        assertTrue(none.isEmpty());
    }
}
