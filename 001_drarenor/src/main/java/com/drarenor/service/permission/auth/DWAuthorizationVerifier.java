/*
 * Contract for remote authorization checks: token analysis, user, tenant and subscription API
 * permission checks, and usage-count deduction. Each method takes a base host URL and returns the
 * service response as a map.
 */
package com.drarenor.service.permission.auth;

import com.drarenor.service.permission.auth.param.DeductAuthorizationCountParam;
import com.drarenor.service.permission.auth.param.SubscriptionApiPermissionParam;
import com.drarenor.service.permission.auth.param.TenantPermissionParam;
import com.drarenor.service.permission.auth.param.UserPermissionParam;

import java.util.Map;

public interface DWAuthorizationVerifier {

    Map<String, Object> verifyUserToken(String hostUrl, String userToken, String appToken) throws Exception;

    Map<String, Object> verifyUserServicePermission(String hostUrl, UserPermissionParam param) throws Exception;

    Map<String, Object> verifyTenantServicePermission(String hostUrl, TenantPermissionParam param) throws Exception;

    Map<String, Object> verifySubscriptionApiPermission(String hostUrl, Map<String, String> requestHeaders, SubscriptionApiPermissionParam param) throws Exception;

    /**
     * Takes its own host argument, separate from the host used by the other checks.
     */
    Map<String, Object> deductAuthorizationCount(String cacHostUrl, String appToken, DeductAuthorizationCountParam param) throws Exception;
}
