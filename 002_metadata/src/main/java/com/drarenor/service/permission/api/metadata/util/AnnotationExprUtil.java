/*
 * Reads URL paths and named attribute values out of parsed annotations as plain source text.
 * getSpringRequestMappingUrls takes a single-member value, or else the value attribute and then
 * the path attribute through getAnnotationParameter, and turns that text into a list of paths by
 * stripping array braces and quotes.
 */
package com.drarenor.service.permission.api.metadata.util;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.expr.SingleMemberAnnotationExpr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AnnotationExprUtil {

    AnnotationExprUtil(){}

    static final Logger logger = LogManager.getLogger(AnnotationExprUtil.class);

    static final char ARRAY_BEGIN = '{';
    static final char ARRAY_END = '}';

    /**
     * Example: value={"/a", "/b"} gives the text {"/a", "/b"}, which loses its braces, then its
     * quotes, and splits into /a and /b; a marker annotation or one with neither attribute returns
     * an empty immutable list.
     */
    public static List<String> getSpringRequestMappingUrls(AnnotationExpr annotationExpr){
        String mappingUrls = null;

        // eg: @RequestMapping("/class/one")
        if (annotationExpr instanceof SingleMemberAnnotationExpr) {
            mappingUrls = annotationExpr.asSingleMemberAnnotationExpr().getMemberValue().toString();
        }
        // eg: @RequestMapping(value="/class/two",method = { RequestMethod.GET, RequestMethod.POST })
        else if (annotationExpr instanceof NormalAnnotationExpr) {
            mappingUrls = AnnotationExprUtil.getAnnotationParameter(annotationExpr, "value");
            if (null == mappingUrls) {
                mappingUrls = AnnotationExprUtil.getAnnotationParameter(annotationExpr, "path");
            }
        }

        if (null != mappingUrls){
            mappingUrls = mappingUrls.trim();
            mappingUrls = removeArrayLabels(mappingUrls);
            // Every double quote is removed, including any inside a path, and a constant reference
            // such as Paths.X passes through as its source text.
            mappingUrls = mappingUrls.replaceAll("\"", "");
            String[] urls = mappingUrls.split(",");
            List<String> list = new ArrayList<>();
            for (String url : urls) {
                list.add(url.trim());
            }
            return list;
        }else {
            return Collections.emptyList();
        }
    }

    /**
     * remove array labels '{' & '}'
     * @param urls url
     */
    static String removeArrayLabels(String urls){
        // Requires a non-empty string; braces are removed only when both ends are present, so a
        // lone {"/a" is returned unchanged.
        char firstChar = urls.charAt(0);
        char lastChar = urls.charAt(urls.length() - 1);
        if (ARRAY_BEGIN == firstChar && ARRAY_END == lastChar) {
            // 去掉字串第一個字元
            urls = urls.substring(1);
            // 去掉字串最後一個字元
            urls = urls.substring(0, urls.length() - 1);
        }
        return urls;
    }

    /**
     * Returns the first matching pair's value as source text with its quotes kept, or null for a
     * single-member or marker annotation or when no pair has that name.
     */
    public static String getAnnotationParameter(AnnotationExpr annotationExpr, String parameterName) {
        if (annotationExpr instanceof NormalAnnotationExpr) {
            NodeList<MemberValuePair> memberValuePairs = annotationExpr.asNormalAnnotationExpr().getPairs();
            for (MemberValuePair memberValuePair : memberValuePairs) {
                if (memberValuePair.getNameAsString().equals(parameterName))
                    return memberValuePair.getValue().toString();
            }
        }
        return null;
    }

}
