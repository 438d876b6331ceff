/*
 * Resolves constant names used as API ids into their string values by reading field initializers
 * from parsed source. getApiNameFromConstDef reads the given type's own fields;
 * getApiNameFromOtherConstDef finds the import whose simple name matches the id's class part, then
 * locates that class by walking and parsing every Java file under the source root through
 * getTargetClassOrInterfaceDeclaration, and reads its fields.
 */
package com.drarenor.service.permission.api.metadata.util;

import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.Expression;
import com.github.javaparser.ast.expr.Name;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * 通過常量定義，來獲取接口名稱
 */
public final class ApiNameUtil {

    ApiNameUtil(){}



    /**
     * 從當前服務的常量中，獲取接口名稱；
     * @param declaration ClassOrInterfaceDeclaration
     * @return Map<String, String> / key:常量變量，value:接口名稱
     * @throws Exception
     */
    public static Map<String, String> getApiNameFromConstDef(ClassOrInterfaceDeclaration declaration) throws Exception {
        // Every field counts, not only static constants, and any variable without an initializer
        // is skipped.
        Map<String, String> result = new HashMap<>();

        for (BodyDeclaration<?> bodyDeclaration : declaration.getMembers()) {
            if (bodyDeclaration.isFieldDeclaration()) {
                FieldDeclaration field = (FieldDeclaration) bodyDeclaration;
                for (VariableDeclarator variableDeclarator : field.getVariables()) {
                    Optional<Expression> initializer = variableDeclarator.getInitializer();
                    if (initializer.isPresent()) {
                        Expression expression = initializer.get();
                        // The value is the initializer's source text with all double quotes
                        // removed, so "order.get" becomes order.get, while a concatenation stays
                        // as written with its operators.
                        result.put(variableDeclarator.getNameAsString(), expression.toString().replaceAll("\"", ""));
                    }
                }
            }
        }
        return result;
    }

    /**
     * 從import関聯的外部服務的常量定義中，獲取接口名稱；
     * @param id id
     * @param declaration ClassOrInterfaceDeclaration
     * @param srcDir String
     * @return Map<String, String> / key:常量變量，value:接口名稱
     * @throws Exception
     */
    public static Map<String, String> getApiNameFromOtherConstDef(String id, ClassOrInterfaceDeclaration declaration, String srcDir) throws Exception {
        Map<String, String> result = new HashMap<>();

        // 解析 ApiConstant.API_6326，分離掉變量名前面的常量類名和接口名稱
        String[] constDef = id.split("\\.");
        String constDefClazzName = constDef[0];

        // 獲取完整包路徑的類名
        String fullName = null;
        Optional<Node> parentNode = declaration.getParentNode();
        if (parentNode.isPresent()) {
            // The declaration must be a top-level type, whose parent node is the CompilationUnit
            // holding the imports.
            CompilationUnit compilationUnit = (CompilationUnit)parentNode.get();
            NodeList<ImportDeclaration> imports = compilationUnit.getImports();
            for (ImportDeclaration importDeclaration : imports) {
                Name name = importDeclaration.getName();
                String identifierName = name.getIdentifier();
                // Matches on the import's last identifier; if several imports match, the last one
                // wins, and a class reached without an import leaves fullName null and the result
                // empty.
                if (constDefClazzName.equals(identifierName)) {
                    fullName = importDeclaration.getNameAsString();
                }
            }
        }

        // 獲取外部引用服務的常量的值
        if (Objects.nonNull(fullName)) {
            ClassOrInterfaceDeclaration targetClassOrInterfaceDeclaration = getTargetClassOrInterfaceDeclaration(fullName, srcDir);
            if(Objects.nonNull(targetClassOrInterfaceDeclaration)) {
                for (BodyDeclaration<?> bodyDeclaration : targetClassOrInterfaceDeclaration.getMembers()) {
                    if (bodyDeclaration.isFieldDeclaration()) {
                        FieldDeclaration field = (FieldDeclaration) bodyDeclaration;
                        for (VariableDeclarator variableDeclarator : field.getVariables()) {
                            Optional<Expression> initializer = variableDeclarator.getInitializer();
                            if (initializer.isPresent()) {
                                Expression expression = initializer.get();
                                // Keys carry the class prefix, e.g. ApiConstant.API_6326, so they
                                // match the id exactly as written in the annotation.
                                result.put(constDefClazzName + "." + variableDeclarator.getNameAsString(), expression.toString().replaceAll("\"", ""));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each call lists and parses every Java file under the root again and returns the first
     * top-level type whose package plus name equals fullName, or null when none does or the root
     * is not a directory.
     */
    private static ClassOrInterfaceDeclaration getTargetClassOrInterfaceDeclaration(String fullName, String srcRootPath) throws Exception {
        File srcDir = new File(srcRootPath);
        List<File> files = new ArrayList<>();
        DWFileUtil.readJavaFiles(srcDir, files);

        for (File file : files) {
            String filePath = file.getAbsolutePath();
            String fileContent = DWFileUtil.readFileContent(filePath);

            // A file without a package yields a candidate like .Name, which no imported name can
            // equal.
            String packageName = "";
            CompilationUnit compilationUnit = StaticJavaParser.parse(fileContent);
            Optional<PackageDeclaration> optionalPackageDeclaration = compilationUnit.getPackageDeclaration();
            if (optionalPackageDeclaration.isPresent()) {
                PackageDeclaration packageDeclaration = optionalPackageDeclaration.get();
                packageName = packageDeclaration.getNameAsString();
            }

            NodeList<TypeDeclaration<?>> types = compilationUnit.getTypes();
            for (TypeDeclaration<?> type : types) {
                String clazzName = type.getNameAsString();
                if (fullName.equals(packageName + "." + clazzName)) {
                    return type.asClassOrInterfaceDeclaration();
                }
            }
        }
        return null;
    }
}
