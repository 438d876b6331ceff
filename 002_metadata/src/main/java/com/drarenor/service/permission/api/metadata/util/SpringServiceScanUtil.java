/*
 * Finds Spring controller endpoints in one Java source file and records each path and HTTP verb
 * pair, with the app id, in the caller's result set. scan parses the file with JavaParser and
 * keeps types annotated Controller or RestController. It takes their class-level RequestMapping
 * paths as prefixes and passes each mapped method's annotations to scanApi. scanApi builds URLs
 * through processMappingUrls and takes verbs either from the annotation name or from
 * getReqMethodNames. SimpledServiceScanUtil also calls scanApi directly.
 */
package com.drarenor.service.permission.api.metadata.util;

import com.drarenor.service.permission.api.metadata.DWApiMetadata;
import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * spring 服務
 **/
final public class SpringServiceScanUtil {

    /**
     * Package-private and empty; the class is used only through its static methods.
     */
    SpringServiceScanUtil(){

    }

    final static Logger logger = LogManager.getLogger(SpringServiceScanUtil.class);

    /**
     * 掃描程式
     *
     * @param javaFile java文件對象
     * @param appId    應用id
     * @param result   紀錄結果的容器
     */
    public static void scan(File javaFile, String appId, Set<DWApiMetadata> result) throws Exception {

        // 獲取文件路徑
        String filePath = javaFile.getAbsolutePath();

        // 獲取文件內容
        String fileContent = DWFileUtil.readFileContent(filePath);

        // 解析java文本
        CompilationUnit compilationUnit = StaticJavaParser.parse(fileContent);

        // 獲取所有type
        NodeList<TypeDeclaration<?>> types = compilationUnit.getTypes();

        // 遍歷類型
        for (TypeDeclaration<?> type : types) {

            // 獲取 TypeDeclaration 標記的 annotation
            NodeList<AnnotationExpr> annotations = type.getAnnotations();
            // The flag and the prefixes are reset for each type, so one controller's
            // RequestMapping never carries over to the next type in the same file.
            boolean isRestController = false;
            List<String> baseUrls = new ArrayList<>();

            // 遍歷 annotation
            for (AnnotationExpr annotation : annotations) {

                // 獲取 annotation 名稱
                String name = annotation.getNameAsString();

                if ("Controller".equals(name) || "RestController".equals(name)) {
                    isRestController = true;
                }

                if ("RequestMapping".equals(name)) {
                    baseUrls = AnnotationExprUtil.getSpringRequestMappingUrls(annotation);
                }
            }

            // 非api的直接略過
            if (!isRestController) {
                // Types without a controller annotation contribute nothing, even if their methods
                // carry mapping annotations.
                continue;
            }

            // 查找標記 mapping 註解的方法
            List<MethodDeclaration> methods = type.getMethods();
            for (MethodDeclaration method : methods) {

                // 獲取 method 的 annotation name
                List<String> annotationNameList = new ArrayList<>();

                // 獲取 method 的 annotation
                NodeList<AnnotationExpr> methodAnnotations = method.getAnnotations();
                // 遍歷 method 的 annotation
                for (AnnotationExpr methodAnnotation : methodAnnotations) {
                    annotationNameList.add(methodAnnotation.getNameAsString());

                }

                // 非api的直接略過
                if (!annotationNameList.contains("RequestMapping") &&
                        !annotationNameList.contains("GetMapping") &&
                        !annotationNameList.contains("PostMapping") &&
                        !annotationNameList.contains("PutMapping") &&
                        !annotationNameList.contains("DeleteMapping") &&
                        !annotationNameList.contains("PatchMapping")) {
                    continue;
                }

                // 解析 Spring API
                scanApi(appId, baseUrls, methodAnnotations, result);
            }
        }
    }


    /**
     * 解析 Spring 的 api
     *
     * @param appId       應用id
     * @param baseUrls    baseUrl
     * @param annotations 註解
     * @param result      記錄結果的容器
     */
    static void scanApi(String appId, List<String> baseUrls, NodeList<AnnotationExpr> annotations, Set<DWApiMetadata> result) {

        // 遍歷
        for (AnnotationExpr annotation : annotations) {
            String annotationName = annotation.getNameAsString();

            // Anything other than the five verb shortcuts is either a plain RequestMapping,
            // expanded below, or an unrelated annotation; both end at the continue.
            if (!"GetMapping".equals(annotationName) &&
                    !"PostMapping".equals(annotationName) &&
                    !"PutMapping".equals(annotationName) &&
                    !"DeleteMapping".equals(annotationName) &&
                    !"PatchMapping".equals(annotationName)
            ) {
                if ("RequestMapping".equals(annotationName)) {
                    List<String> mappingUrls = AnnotationExprUtil.getSpringRequestMappingUrls(annotation);
                    List<String> urls = processMappingUrls(baseUrls, mappingUrls);

                    String reqMethod = AnnotationExprUtil.getAnnotationParameter(annotation, "method");
                    // The verbs come from the annotation's method attribute. Each verb is paired
                    // with each URL, so two verbs and three paths produce six entries.
                    List<String> reqMethodNames = getReqMethodNames(reqMethod);

                    for (String method : reqMethodNames) {
                        for (String url : urls) {
                            DWApiMetadata api = new DWApiMetadata();
                            api.setApp(appId);
                            api.setPath(url);
                            api.setMethod(method);
                            result.add(api);
                        }
                    }
                }
                continue;
            }

            // The verb comes from the annotation name itself: PatchMapping loses Mapping to give
            // Patch, then PATCH.
            String method = annotationName.replace("Mapping", "").toUpperCase();
            List<String> mappingUrls = AnnotationExprUtil.getSpringRequestMappingUrls(annotation);
            List<String> urls = processMappingUrls(baseUrls, mappingUrls);
            for (String url : urls) {
                DWApiMetadata api = new DWApiMetadata();
                api.setApp(appId);
                api.setPath(url);
                api.setMethod(method);
                result.add(api);
            }
        }
    }


    /**
     * 組合 controller 及 method 的URL
     *
     * @param baseUrls    baseUrl
     * @param mappingUrls mappingUrl
     * @return 組合後的URL
     */
    static List<String> processMappingUrls(List<String> baseUrls, List<String> mappingUrls) {

        List<String> list = new ArrayList<>();

        // 無baseUrl的情況（以mappingUrl為主）
        if (baseUrls.isEmpty()) {
            for (String url : mappingUrls) {
                if (!url.startsWith("/") && !url.isEmpty()) {
                    url = "/" + url;
                }
                list.add(url);
            }
        }

        // 無mapping的情況（以baseURL為主）
        else if (mappingUrls.isEmpty()) {
            for (String baseUrl : baseUrls) {
                if (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                }
                list.add(baseUrl);
            }
        }

        // 都有的情況
        else {
            // Otherwise every prefix is joined to every path: the prefix loses a trailing slash
            // and the path gains a leading slash. Prefixes /api/ and /v2 with path users give
            // /api/users and /v2/users.
            for (String baseUrl : baseUrls) {
                if (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                }
                for (String url : mappingUrls) {
                    if (!url.startsWith("/") && !url.isEmpty()) {
                        url = "/" + url;
                    }
                    list.add(baseUrl + url);
                }
            }
        }

        return list;
    }

    /**
     * 解析 request 的 method name
     *
     * @param reqMethod method
     * @return method 名稱
     */
    static List<String> getReqMethodNames(String reqMethod) {
        List<String> methods = new ArrayList<>();

        // A missing or blank method attribute is taken to mean both GET and POST.
        if (null == reqMethod || reqMethod.trim().isEmpty()) {
            methods.add("get".toUpperCase());
            methods.add("post".toUpperCase());
            return methods;
        }

        // Lower-casing lets the substring checks below match text such as RequestMethod.PUT. Verbs
        // come out in the fixed order GET, POST, PUT, DELETE, PATCH, TRACE, whatever the input
        // order. Text that names none of them, such as only HEAD, yields an empty list, so scanApi
        // records nothing for that annotation.
        reqMethod = reqMethod.toLowerCase();

        if (reqMethod.contains("get")) {
            methods.add("get".toUpperCase());
        }

        if (reqMethod.contains("post")) {
            methods.add("post".toUpperCase());
        }

        if (reqMethod.contains("put")) {
            methods.add("put".toUpperCase());
        }

        if (reqMethod.contains("delete")) {
            methods.add("delete".toUpperCase());
        }

        if (reqMethod.contains("patch")) {
            methods.add("patch".toUpperCase());
        }

        if (reqMethod.contains("trace")) {
            methods.add("trace".toUpperCase());
        }

        return methods;
    }
}
