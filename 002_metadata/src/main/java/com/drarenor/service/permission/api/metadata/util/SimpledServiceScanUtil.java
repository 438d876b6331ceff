/*
 * Parses one Java source file with JavaParser and adds the API entries it declares to the caller's
 * result set. Each class or interface type is first handed to scanController, which records Spring
 * controller endpoints through SpringServiceScanUtil.scanApi. Interfaces that extend a type named
 * DWService are then walked method by method, and each method is routed to DWServiceScanUtil as an
 * EAI, standard or default API. The standard and default routes need a group name, which
 * getGroupName reads from a dap.info file found from the source path. If that value is missing,
 * the scan stops with a RuntimeException.
 */
package com.drarenor.service.permission.api.metadata.util;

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
import java.util.Scanner;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 輕量級的服務統計類（滿足簡單的service需求）
 **/
final public class SimpledServiceScanUtil {

    /**
     * Package-private and empty; every member is static, so callers use the class without an
     * instance.
     */
    SimpledServiceScanUtil(){

    }

    final static Logger logger = LogManager.getLogger(SimpledServiceScanUtil.class);

    /**
     * 掃描程式
     *
     * @param javaFile      java文件對象
     * @param appId         應用id
     * @param scanEAI       是否掃描EAI服務
     * @param scanOnLoad    是否掃描OnLoad API
     * @param result        紀錄結果的容器
     * @param srcRootPath 源碼根目錄路徑
     */
    public static void scan(File javaFile, String appId, boolean scanEAI, boolean scanOnLoad, Set<DWApiMetadata> result, String srcRootPath) throws Exception {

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

            // Enums, records and annotation types are skipped here, before
            // asClassOrInterfaceDeclaration, which JavaParser only allows on class or interface
            // declarations.
            if (!type.isClassOrInterfaceDeclaration()) {
                continue;
            }

            // 查找標注 Controller 或 RestController 的類
            scanController(appId, type, result);

            // Controller scanning has already run above, so a class still contributes its Spring
            // endpoints even though only interfaces continue past the check below.
            ClassOrInterfaceDeclaration classOrInterfaceDeclaration = type.asClassOrInterfaceDeclaration();

            // 僅限接口
            if (!classOrInterfaceDeclaration.isInterface()) {
                continue;
            }

            // 查找繼承 DWService 的接口
            NodeList<ClassOrInterfaceType> extendedTypes = classOrInterfaceDeclaration.getExtendedTypes();
            // Matching uses the type's simple name, so both DWService and a qualified form ending
            // in DWService match. An interface that lists DWService twice is scanned twice.
            for (ClassOrInterfaceType extendedType : extendedTypes) {

                // 取得簡單名稱
                String simpleName = extendedType.getNameAsString();
                if ("DWService".equals(simpleName)) {

                    // 取得 group name
                    String groupName = getGroupName(filePath);
                    // Without a group name no standard or default entry can be built, so the whole
                    // file fails instead of producing entries with a null group.
                    if(null == groupName) {
                        throw new RuntimeException(String.format("根據%s拿相應groupName時出錯！", filePath));
                    }

                    // 獲取 interface name
                    String interfaceName = classOrInterfaceDeclaration.getNameAsString();

                    // 遍歷接口的方法
                    List<MethodDeclaration> methods = type.getMethods();
                    for (MethodDeclaration method : methods) {

                        String originMethodName = method.getNameAsString();

                        // Annotation names are collected as written in the source, so the checks
                        // below match unqualified names such as DWOnLoad.
                        List<String> annotationNameList = new ArrayList<>();
                        NodeList<AnnotationExpr> annotations = method.getAnnotations();
                        for (AnnotationExpr annotation : annotations) {
                            annotationNameList.add(annotation.getNameAsString());
                        }

                        // OnLoad methods are dropped before any other routing when the caller
                        // turned OnLoad scanning off. With it on, they fall through to the same
                        // EAI, standard or default handling as other methods.
                        if (annotationNameList.contains("DWOnLoad") && !scanOnLoad) {
                            continue;
                        }

                        // 標記 AllowAnonymous 的方法允許匿名存取
                        boolean anonymous = false;
                        if (annotationNameList.contains("AllowAnonymous")){
                            anonymous = true;
                        }

                        // The branches are exclusive and are checked in this order, so an EAI
                        // annotation wins over DWRequestMapping. A method with neither is
                        // registered as a default API from its interface and method name. With
                        // scanEAI false, an EAI method is skipped outright and does not fall back
                        // to the other branches.
                        if (annotationNameList.contains("EAIService") || annotationNameList.contains("EAICallback")) {
                            if (!scanEAI) {
                                continue;
                            }
                            // EAI entries take the declaring interface and the source root path
                            // instead of the group name.
                            DWServiceScanUtil.scanEAI(appId, anonymous, annotations, classOrInterfaceDeclaration, result,srcRootPath);
                        } else if (annotationNameList.contains("DWRequestMapping")) {
                            DWServiceScanUtil.scanStandardApi(appId, groupName, anonymous, annotations, result);
                        } else {
                            DWServiceScanUtil.scanDefaultApi(appId, groupName, interfaceName, originMethodName, anonymous, result);
                        }
                    }
                }
            }
        }
    }


    /**
     * 掃描@Controller或@RestController
     *
     * @param appId  應用id
     * @param type   type
     * @param result 結果
     */
    static void scanController(String appId, TypeDeclaration<?> type, Set<DWApiMetadata> result) throws Exception {

        // Either Controller or RestController sets this flag, and annotation order does not matter
        // because the flag is read only after the loop.
        boolean isRestController = false;

        // 獲取 TypeDeclaration 標記的 annotation
        NodeList<AnnotationExpr> annotations = type.getAnnotations();
        List<String> baseUrls = new ArrayList<>();

        // 遍歷 annotation
        for (AnnotationExpr annotation : annotations) {

            // 獲取 annotation 名稱
            String name = annotation.getNameAsString();

            if ("Controller".equals(name) || "RestController".equals(name)) {
                isRestController = true;
            }

            if ("RequestMapping".equals(name)) {
                // A class-level RequestMapping supplies the URL prefixes. If several are present,
                // the last one read wins; with none, the list stays empty and method paths are
                // used alone.
                baseUrls = AnnotationExprUtil.getSpringRequestMappingUrls(annotation);
            }
        }

        // 非api的直接略過
        if (!isRestController) {
            return;
        }

        // 查找標記 mapping 註解的方法
        List<MethodDeclaration> methods = type.getMethods();
        // Only methods that carry one of the six mapping annotations are passed on. scanApi then
        // reads the verbs and paths from those same annotations and prefixes the paths with
        // baseUrls.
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
            SpringServiceScanUtil.scanApi(appId, baseUrls, methodAnnotations, result);
        }
    }


    /**
     * 取得 group name
     *
     * @param filePath JAVA文件路徑
     * @return group name
     */
    static String getGroupName(String filePath) throws Exception {

        // On Windows the separator is an escaped backslash, so it can serve as a regular
        // expression in the split calls below; other systems use File.separator directly.
        String separator = "\\\\", osName = System.getProperty("os.name");
        if (!osName.startsWith("Windows")) {
            separator = File.separator;
        }

        // 建立path
        String dapInfoFilePath = separator + "resources" + separator + "META-INF" + separator + "dap.info";
        // Only a directory named exactly "module" selects this branch. For example,
        // /w/module/foo/src/main/java/a/B.java gives /w/module/foo/resources/META-INF/dap.info.
        if (filePath.contains(File.separator + "module" + File.separator)) {
            String[] paths = filePath.split(separator + "module" + separator);
            dapInfoFilePath = paths[0] + separator + "module" + separator + paths[1].split(separator)[0] + dapInfoFilePath;
        } else {
            // The split is at the last directory named exactly "java", so folders above the
            // project do not count: /w/java/p/src/main/java/a/B.java gives /w/java/p/src/main,
            // then /w/java/p/src/main//resources/META-INF/dap.info.
            String[] paths = filePath.split(separator + "java" + separator + "(?!.*" + separator + "java" + separator + ")");
            dapInfoFilePath = paths[0] + separator + dapInfoFilePath;
        }
        logger.debug("dap.info 文件路徑是 " + dapInfoFilePath);

        // 讀取檔案
        try (Scanner scanner = new Scanner(new File(dapInfoFilePath))) {
            while (scanner.hasNextLine()) {
                String content = scanner.nextLine();
                // The first line starting with group.name decides the result, and only the text
                // between the first and second equals sign is kept: group.name = demo gives demo,
                // and group.name=a=b gives a. A matching line with no equals sign raises an index
                // error, which the catch turns into null.
                if (content.startsWith("group.name")) {
                    return content.split("=")[1].trim();
                }
            }
        } catch (Exception exception) {
            logger.error("讀取group name出錯！");
        }

        return null;
    }
}
