/*
 * Turns one parsed Java source file into API metadata entries added to a caller-owned set. scan
 * keeps top-level interfaces that extend a type named DWService and routes each of their methods
 * by annotation: EAI methods to scanEAI, DWRequestMapping methods to scanStandardApi, and all
 * others to scanDefaultApi. Module names come from the file path through getModuleName, and HTTP
 * verbs come from an annotation's method attribute via getReqMethodNames or from the method name's
 * prefix via getMethodName. The scanEAI and scanOnLoad flags let callers skip those methods, and
 * defaultWhiteList adds fixed paths without reading source.
 */
package com.drarenor.service.permission.api.metadata.util;

import com.drarenor.service.permission.api.metadata.ConstDef;
import com.drarenor.service.permission.api.metadata.DWApiMetadata;
import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.type.ClassOrInterfaceType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DWServiceScanUtil {

    DWServiceScanUtil() {
    }

    static final Logger logger = LogManager.getLogger(DWServiceScanUtil.class);

    /**
     * 加入預設白名單中的鼎捷接口
     *
     * @param appId   應用名稱
     * @param set Set<DWApiMetadataObject>
     */
    public static void defaultWhiteList(String appId, Set<DWApiMetadata> set) {
        // Adds one entry per default white-list path using the two-argument constructor, without
        // reading any source.
        for (String path : ConstDef.DAP_DEFAULT_WHITE_LIST) {
            set.add(new DWApiMetadata(appId, path));
        }
    }

    /**
     * Only top-level types are examined, and only interfaces whose extends list names DWService by
     * simple name; classes, enums and other interfaces add nothing. srcRootPath is only used to
     * resolve imported constants for EAI ids.
     */
    public static void scan(File javaFile, String appId, boolean scanEAI, boolean scanOnLoad, Set<DWApiMetadata> result, String srcRootPath) throws Exception {
        String filePath = javaFile.getAbsolutePath();
        String fileContent = DWFileUtil.readFileContent(filePath);

        CompilationUnit compilationUnit = StaticJavaParser.parse(fileContent);
        NodeList<TypeDeclaration<?>> types = compilationUnit.getTypes();
        for (TypeDeclaration<?> type : types) {
            if (type.isClassOrInterfaceDeclaration()) {
                ClassOrInterfaceDeclaration classOrInterfaceDeclaration = type.asClassOrInterfaceDeclaration();
                if (classOrInterfaceDeclaration.isInterface()) {
                    // 接口
                    NodeList<ClassOrInterfaceType> extendedTypes = classOrInterfaceDeclaration.getExtendedTypes();
                    for (ClassOrInterfaceType extendedType : extendedTypes) {
                        String simpleName = extendedType.getNameAsString();
                        // Once the DWService parent is found, getModuleName runs before any method
                        // is examined, so a path without a module directory throws for this
                        // interface even if every method would be skipped.
                        if ("DWService".equals(simpleName)) {
                            // 是 鼎捷 服務；來自獨立層
                            String moduleName = getModuleName(filePath);
                            // 接口中的方法
                            String interfaceName = classOrInterfaceDeclaration.getNameAsString();
                            // getMethods returns only the methods declared in this interface;
                            // methods inherited from DWService or other parents are not listed.
                            List<MethodDeclaration> methods = type.getMethods();
                            for (MethodDeclaration method : methods) {
                                // 方法名稱
                                String originMethodName = method.getNameAsString();

                                // 方法的注解列表
                                List<String> annotationNameList = new ArrayList<>();
                                NodeList<AnnotationExpr> annotations = method.getAnnotations();
                                for (AnnotationExpr annotation : annotations) {
                                    // Annotations are compared by their name as written in the
                                    // source, so detection depends on the exact spelling used.
                                    annotationNameList.add(annotation.getNameAsString());
                                }

                                // The OnLoad check comes first, so when scanOnLoad is false such a
                                // method is skipped even if it also carries EAI or
                                // DWRequestMapping annotations.
                                if (annotationNameList.contains("DWOnLoad") && !scanOnLoad) {
                                    // 先不處理OnLoad服務
                                    System.out.println("先不处理OnLoad服务");
                                    continue;
                                }

                                // 是否允許匿名訪問
                                boolean anonymous = false;
                                if (annotationNameList.contains("AllowAnonymous")) {
                                    // 允許匿名訪問
                                    anonymous = true;
                                }

                                // EAI takes precedence: a method with both an EAI annotation and
                                // DWRequestMapping yields only EAI entries, and with scanEAI false
                                // it yields nothing at all, not even default entries.
                                if (annotationNameList.contains("EAIService") || annotationNameList.contains("EAICallback")) {
                                    // EAI 接口
                                    if (!scanEAI) {
                                        continue;
                                    }
                                    // The whole annotation list is passed, so a method carrying
                                    // both EAIService and EAICallback adds one entry for each.
                                    scanEAI(appId, anonymous, annotations, classOrInterfaceDeclaration, result, srcRootPath);
                                } else if (annotationNameList.contains("DWRequestMapping")) {
                                    // 由DWRequestMapping接口動態創建的標準接口
                                    scanStandardApi(appId, moduleName, anonymous, annotations, result);
                                } else {
                                    // DWService接口預設發佈的接口
                                    scanDefaultApi(appId, moduleName, interfaceName, originMethodName, anonymous, result);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * EAI接口
     *
     * @param appId                         應用名稱
     * @param anonymous                     是否允許匿名訪問
     * @param annotations                   注解列表
     * @param classOrInterfaceDeclaration   resource.jpl中的接口
     * @param result                        Set<DWApiMetadataObject>
     * @throws Exception                    exception
     */
    static void scanEAI(String appId, boolean anonymous, NodeList<AnnotationExpr> annotations, ClassOrInterfaceDeclaration classOrInterfaceDeclaration, Set<DWApiMetadata> result, String srcRootPath) throws Exception {
        // 常量定義中的接口名稱，如：API_111
        Map<String, String> apiIdMap = ApiNameUtil.getApiNameFromConstDef(classOrInterfaceDeclaration);

        // The interface's own constants are read once up front; each EAIService or EAICallback
        // annotation then adds one POST entry whose path is its id, resolved through that map when
        // the id names a constant.
        for (AnnotationExpr annotation : annotations) {
            String annotationName = annotation.getNameAsString();
            if ("EAIService".equals(annotationName) || "EAICallback".equals(annotationName)) {
                // id 接口
                String id = AnnotationExprUtil.getAnnotationParameter(annotation, "id");
                if (null != id){
                    // 是外部服務時，id=ApiConstant.API_6326
                    if (id.contains(".") && !id.contains("\"")) {
                        // 獲取接口名
                        apiIdMap = ApiNameUtil.getApiNameFromOtherConstDef(id, classOrInterfaceDeclaration, srcRootPath);
                    }
                    // A literal id like "order.get" loses its quotes here and, matching no key, is
                    // used as the path directly.
                    id = id.replaceAll("\"", "");
                }

                // Example: id API_111 with field API_111 = "order.get" in the interface becomes
                // path order.get; an id matching no key is kept as written.
                String apiId = apiIdMap.get(id);
                if (Objects.nonNull(apiId)) {
                    id = apiId;
                }

                DWApiMetadata api = new DWApiMetadata();
                api.setApp(appId);
                api.setPath(id);
                api.setMethod("post".toUpperCase());
                api.setAnonymous(anonymous);
                result.add(api);
            }
        }
    }

    /**
     * 由DWRequestMapping接口動態創建的標準接口
     *
     * @param appId        應用名稱
     * @param moduleName   模組名
     * @param anonymous    是否允許匿名訪問
     * @param annotations  注解列表
     * @param result       Set<DWApiMetadataObject>
     */
    static void scanStandardApi(String appId, String moduleName, boolean anonymous, NodeList<AnnotationExpr> annotations, Set<DWApiMetadata> result){
        for (AnnotationExpr annotation : annotations) {
            if ("DWRequestMapping".equals(annotation.getNameAsString())) {
                // Example: module base with path="items" or path="/items" both give
                // /restful/standard/base/items; without a path attribute the URL stays
                // /restful/standard/base.
                String url = "/restful/standard/" + moduleName;
                String reqPath = AnnotationExprUtil.getAnnotationParameter(annotation, "path");
                if (null != reqPath) {
                    reqPath = reqPath.replaceAll("\"", "");
                    if (reqPath.startsWith("/")) {
                        url += reqPath;
                    } else {
                        url += "/" + reqPath;
                    }
                }
                // The method attribute's raw source text, e.g. {RequestMethod.GET,
                // RequestMethod.POST}, is matched by substring, and one entry with the same URL is
                // added per verb found.
                String reqMethod = AnnotationExprUtil.getAnnotationParameter(annotation, "method");
                List<String> reqMethodNames = getReqMethodNames(reqMethod);
                for (String method : reqMethodNames) {
                    DWApiMetadata api = new DWApiMetadata();
                    api.setApp(appId);
                    api.setPath(url);
                    api.setMethod(method);
                    api.setAnonymous(anonymous);
                    result.add(api);
                }
            }
        }
    }

    /**
     * DWService接口預設發佈的接口
     *
     * @param appId          應用名稱
     * @param moduleName     模組名
     * @param interfaceName  接口
     * @param originMethodName 接口方法名稱
     * @param anonymous      是否允許匿名訪問
     * @param result         Set<DWApiMetadataObject>
     */
    static void scanDefaultApi(String appId, String moduleName, String interfaceName, String originMethodName, boolean anonymous, Set<DWApiMetadata> result) {
        // 摘要：以resource接口發佈；url地址：{moduleName}/{service名稱}/{接口方法名稱}
        if (interfaceName.endsWith(ConstDef.KEY_SERVICE)) {
            // The first character and the "Service" suffix are cut off: IOrderService gives
            // OrderService, then Order.
            String serviceName = interfaceName.substring(1);
            serviceName = serviceName.substring(0, serviceName.length() - ConstDef.KEY_SERVICE.length());
            StringBuilder urlResource = new StringBuilder("/restful/service/").append(moduleName).append("/").append(serviceName);
            // Only the leading verb is removed, so getBudget gives Budget; a method named exactly
            // get leaves an empty name, so no segment is appended.
            String simpleMethodName = originMethodName.replaceFirst("^(get|post|put|delete)", "");
            if (!simpleMethodName.isEmpty()) {
                // 資源名稱之後呼叫的方法名稱
                urlResource.append("/").append(simpleMethodName);
            }

            DWApiMetadata apiByResources = new DWApiMetadata();
            apiByResources.setApp(appId);
            apiByResources.setPath(urlResource.toString());
            // The verb comes from the original prefix: getBudget gives GET and postOrder gives
            // POST, while patchItem keeps patchItem in the path (only get, post, put and delete
            // are stripped) yet is sent as PATCH.
            apiByResources.setMethod(getMethodName(originMethodName));
            apiByResources.setAnonymous(anonymous);
            result.add(apiByResources);
        }

        // 摘要：以service接口發佈；url地址：{moduleName}/{service接口名稱}/{接口方法名稱}
        String urlService = new StringBuilder("/restful/service/").append(moduleName).append("/").append(interfaceName).append("/").append(originMethodName).toString();
        DWApiMetadata apiByService = new DWApiMetadata();
        apiByService.setApp(appId);
        apiByService.setPath(urlService);
        apiByService.setMethod("post".toUpperCase());
        apiByService.setAnonymous(anonymous);
        result.add(apiByService);
    }

    /**
     * 獲取resource.jpl接口的模組名稱
     *
     * @param filePath  文件路徑
     * @return moduleName 模組名稱
     * @throws Exception  exception
     */
    static String getModuleName(String filePath) throws Exception {
        // ＃模組式 src/main/java/module/base/resource
        // ＃簡單式 src/main/java/resource
        String separator = "\\\\";
        // On Windows the separator is a regex for one backslash, because split takes a regular
        // expression; elsewhere File.separator is a slash, which needs no escaping.
        String osName = System.getProperty("os.name");
        if (!osName.startsWith("Windows")) {
            separator = File.separator;
        }
        try {
            // E.g. src/main/java/module/base/resource/X.java gives base; only a directory named
            // exactly module counts, and a path without one fails at paths[1].
            String[] paths = filePath.split(separator + "module" + separator);
            return paths[1].split(separator)[0];
        } catch (Exception e) {
            String errMsg = String.format("%s中不包含關鍵字[%s]，取模組名稱失敗!", filePath, "module");
            logger.error(errMsg, e);
            throw new RuntimeException(errMsg);
        }
    }

    /**
     * 根據接口聲明裡的請求方式來收集接口的方法名
     *
     * @param reqMethod  請求方式字串
     * @return List<String>
     */
    static List<String> getReqMethodNames(String reqMethod) {
        List<String> methods = new ArrayList<>();

        // A missing or blank method attribute defaults to a single GET.
        if (null == reqMethod || reqMethod.trim().isEmpty()) {
            methods.add("get".toUpperCase());
        } else {
            // Matching is a case-insensitive substring test, so the output order is always GET,
            // POST, PUT, DELETE, PATCH, TRACE whatever the declared order; e.g. {POST, GET} gives
            // [GET, POST], and text matching none gives an empty list, which adds no entries.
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
        }
        return methods;
    }

    /**
     * 根據方法名稱前綴識別接口方法的調用方式
     *
     * @param originMethodName 接口方法名稱
     */
    static String getMethodName(String originMethodName) {
        // Prefix checks are case-sensitive: postOrder gives POST, deleteItem gives DELETE, and
        // names like getBudget, list or Post fall through to GET.
        if (originMethodName.startsWith("post")) {
            return "post".toUpperCase();
        }
        if (originMethodName.startsWith("put")) {
            return "put".toUpperCase();
        }
        if (originMethodName.startsWith("delete")) {
            return "delete".toUpperCase();
        }

        if (originMethodName.startsWith("patch")) {
            return "patch".toUpperCase();
        }
        if (originMethodName.startsWith("trace")) {
            return "trace".toUpperCase();
        }
        // 預設使用get
        return "get".toUpperCase();
    }
}
