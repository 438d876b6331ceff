/*
 * Holds the string constants shared by the API metadata scanner, grouped into nested static
 * classes. They cover flag words, file and folder names, annotation simple names with their
 * attribute names, HTTP method words and route prefixes. One list of default whitelisted API paths
 * is built once, in a static initializer that runs when the class is first loaded.
 */
package com.drarenor.service.permission.api.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量定义
 *
 */
public final class ConstDef {

    /**
     * Package-private no-argument constructor; every member is static and used through the class
     * name, so no instance is needed.
     */
    ConstDef() {

    }

    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /**
     * Includes the leading dot, so it can be tested directly against the end of a file name such
     * as Foo.java.
     */
    public static final String JAVA_FILE_SUFFIX = ".java";
    public static final String SRC_MODULE_FOLDER_NAME = "module";
    public static final String KEY_SERVICE = "Service";
    /**
     * DAP缺省的白名单API
     */
    public static final List<String> DAP_DEFAULT_WHITE_LIST;

    static {
        // Entries are added in this order and an ArrayList keeps that order; the list is published
        // to DAP_DEFAULT_WHITE_LIST only after all six paths are added.
        List<String> defaultWhiteList = new ArrayList<>();
        defaultWhiteList.add("/api/app/initialize");
        defaultWhiteList.add("/api/app/tenant/expired/notices");
        defaultWhiteList.add("/api/app/tenant/renew/notices");
        defaultWhiteList.add("/api/app/tenant/datasource/update");
        defaultWhiteList.add("/api/permission/data/schemas");
        defaultWhiteList.add("/api/permission/data/values");
        DAP_DEFAULT_WHITE_LIST = defaultWhiteList;
    }

    /**
     * API元數據文件名格式，依次填入应用ID和后缀
     */
    public static final String FILE_NAME = "%s_api_metadata_%s.json";

    /**
     * 简易模式相关定义
     */
    public static final class SimpledModeDef {

        SimpledModeDef() {

        }

        /**
         * Each value is a single folder name, file name or property key, with no path separator in
         * it.
         */
        public static final String DIR_JAVA = "java";
        public static final String DIR_RESOURCES = "resources";
        public static final String DIR_META_INF = "META-INF";
        public static final String FILE_DAP_INFO = "dap.info";
        public static final String KEY_GROUP_NAME = "group.name";
    }

    /**
     * DWService注解
     */
    public static final class DWAnnotationDef {

        DWAnnotationDef() {

        }

        public static final String DW_SERVICE = "DWService";
        public static final String DW_ALLOW_ANONYMOUS = "AllowAnonymous";
        public static final String DW_ON_LOAD = "DWOnLoad";
        //EAI API
        public static final String EAI_SERVICE = "EAIService";
        public static final String EAI_CALLBACK = "EAICallback";
        /**
         * Attribute name of the EAI annotations above, as distinct from the annotation names
         * themselves.
         */
        public static final String EAI_ID = "id";

        //请求映射注解
        public static final String DW_REQUEST_MAPPING = "DWRequestMapping";
        /**
         * Attribute names of DWRequestMapping holding the URL and the HTTP method.
         */
        public static final String DW_REQUEST_MAPPING_PATH = "path";
        public static final String DW_REQUEST_MAPPING_METHOD = "method";
    }

    /**
     * Spring注解
     */
    public static final class SpringAnnotationDef {

        SpringAnnotationDef() {

        }

        public static final String CONTROLLER = "Controller";
        public static final String REST_CONTROLLER = "RestController";
        //请求映射注解
        public static final String REQUEST_MAPPING = "RequestMapping";
        public static final String GET_MAPPING = "GetMapping";
        public static final String POST_MAPPING = "PostMapping";
        public static final String PUT_MAPPING = "PutMapping";
        public static final String DELETE_MAPPING = "DeleteMapping";

        /**
         * Spring's mapping annotations accept the URL under either value or path, so both
         * attribute names are kept.
         */
        public static final String REQUEST_MAPPING_VALUE = "value";
        public static final String REQUEST_MAPPING_PATH = "path";

        public static final String REQUEST_MAPPING_METHOD = "method";
    }

    /**
     * HTTP请求方法定义
     */
    public static final class MethodDef {

        MethodDef() {

        }

        /**
         * Lower-case words; DWApiMetadata upper-cases POST, giving "POST", when it sets its
         * default method.
         */
        public static final String GET = "get";
        public static final String POST = "post";
        public static final String PUT = "put";
        public static final String DELETE = "delete";
        public static final String PATCH = "patch";
        public static final String TRACE = "trace";
    }

    public static final class DWDapApiRouteTypeDef {

        DWDapApiRouteTypeDef() {

        }

        /**
         * Both prefixes start and end with a slash, so appending a name such as abc gives
         * /restful/standard/abc with no extra separator.
         */
        public static final String STANDARD = "/restful/standard/";
        public static final String SERVICE = "/restful/service/";
    }

}
