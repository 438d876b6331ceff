/*
 * Carries the application id, API path and HTTP method for one API subscription check; each field
 * starts null and is filled through its setter before the object goes to the verifier.
 */
package com.drarenor.service.permission.auth.param;

import java.io.Serializable;

/**
 * API订阅权限校验请求参数
 */
public class SubscriptionApiPermissionParam implements Serializable {

    /**
     * A fixed id keeps instances serialized earlier readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 应用ID
     */
    private String sysId;

    /**
     * API路径
     */
    private String path;

    /**
     * HTTP请求方法
     */
    private String method;

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String toString() {
        // Fields print in name order, each quoted, so a null shows as "null": method POST, path /x
        // and no sysId give SubscriptionApiPermissionParam : {method : "POST", path : "/x", sysId
        // : "null"}.
        StringBuilder sb = new StringBuilder("SubscriptionApiPermissionParam : {");
        sb.append("method : \"").append(method).append("\"");
        sb.append(", path : \"").append(path).append("\"");
        sb.append(", sysId : \"").append(sysId).append("\"");
        sb.append("}");
        return sb.toString();
    }

}
