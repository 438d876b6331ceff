/*
 * Carries the application, tenant and service name for a tenant-level service permission check;
 * each field starts null and is set one by one before the object is handed to the verifier.
 */
package com.drarenor.service.permission.auth.param;

import java.io.Serializable;

/**
 * 租户服务权限校验请求参数
 */
public class TenantPermissionParam implements Serializable {

    /**
     * A fixed id keeps instances serialized earlier readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 应用ID
     */
    private String sysId;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 服务名称
     */
    private String serviceName;

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public String toString() {
        // Fields print in name order, not declaration order: serviceName demo.order.get, tenantId
        // t1 and no sysId give TenantPermissionParam : {serviceName : "demo.order.get", sysId :
        // "null", tenantId : "t1"}.
        StringBuilder sb = new StringBuilder("TenantPermissionParam : {");
        sb.append("serviceName : \"").append(serviceName).append("\"");
        sb.append(", sysId : \"").append(sysId).append("\"");
        sb.append(", tenantId : \"").append(tenantId).append("\"");
        sb.append("}");
        return sb.toString();
    }

}
