/*
 * Implements the verifier by sending one HTTP POST per call to a fixed path joined onto the given
 * host, with a new Apache HttpClient that is closed after each call. The token check sends the
 * user and app tokens as headers and reduces the reply to a profile map. The user, tenant and
 * subscription checks post their parameter object as JSON and return the whole reply as a map; on
 * any status other than 200 these four methods throw a RuntimeException whose message is the
 * response body. deductAuthorizationCount works differently: it does not throw on a bad status or
 * an unreadable body, but logs the problem and returns a map that describes it.
 */
package com.drarenor.service.permission.auth;

import com.drarenor.service.permission.auth.param.DeductAuthorizationCountParam;
import com.drarenor.service.permission.auth.param.SubscriptionApiPermissionParam;
import com.drarenor.service.permission.auth.param.TenantPermissionParam;
import com.drarenor.service.permission.auth.param.UserPermissionParam;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DWIAMAuthorizationVerifier implements DWAuthorizationVerifier {
    private static Log log = LogFactory.getLog(DWIAMAuthorizationVerifier.class);

    /**
     * Joined onto the host after processHostUrl has removed one trailing slash.
     */
    final static String API_TOKEN_ANALYZE = "/api/iam/v2/identity/token/analyze";
    final static String USER_ACCESS_ANALYZE = "/api/ram/v2/access/srv/user/analyze";
    final static String TENANT_ACCESS_ANALYZE = "/api/ram/v2/access/srv/tenant/analyze";
    final static String SUBSCRIPTION_ACCESS_ANALYZE = "/api/ram/v2/access/api/analyze";
    final static String DEDUCT_AUTHORIZATION_COUNT = "/api/cac/v3/counting/decrease";

    /**
     * Used only as fallbacks when the reply lacks userId, userName or userSid.
     */
    final static String KEY_IAM_USER_ID = "id";
    final static String KEY_IAM_USER_NAME = "name";
    final static String KEY_IAM_USER_SID = "sid";

    @Override
    public Map<String, Object> verifyUserToken(String hostUrl, String userToken, String appToken) throws Exception {
        String url = processHostUrl(hostUrl) + API_TOKEN_ANALYZE;
        HttpPost post = new HttpPost(url);

        // Both tokens go only in headers; this request has no body.
        post.addHeader("digi-middleware-auth-user", userToken);
        post.addHeader("digi-middleware-auth-app", appToken);

        // The response is read inside the block, before try-with-resources closes the client.
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpResponse response = httpClient.execute(post);
            return parseResponse(response);
        }
    }

    @Override
    public Map<String, Object> verifyUserServicePermission(String hostUrl, UserPermissionParam param) throws Exception {
        String url = processHostUrl(hostUrl) + USER_ACCESS_ANALYZE;
        HttpPost post = buildPost(url, null, param);

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpResponse response = httpClient.execute(post);
            return parseAccessResponse(response);
        }
    }

    @Override
    public Map<String, Object> verifyTenantServicePermission(String hostUrl, TenantPermissionParam param) throws Exception {
        String url = processHostUrl(hostUrl) + TENANT_ACCESS_ANALYZE;
        HttpPost post = buildPost(url, null, param);

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpResponse response = httpClient.execute(post);
            return parseAccessResponse(response);
        }
    }

    @Override
    public Map<String, Object> verifySubscriptionApiPermission(String hostUrl, Map<String, String> requestHeaders, SubscriptionApiPermissionParam param) throws Exception {
        String url = processHostUrl(hostUrl) + SUBSCRIPTION_ACCESS_ANALYZE;
        // Caller headers are added after Content-type and Accept; addHeader appends rather than
        // replaces, so a header with the same name is sent alongside the default one.
        HttpPost post = buildPost(url, requestHeaders, param);

        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            HttpResponse response = httpClient.execute(post);

            return parseAccessResponse(response);
        }
    }

    @Override
    public Map<String, Object> deductAuthorizationCount(String cacHostUrl, String appToken, DeductAuthorizationCountParam param) throws Exception {
        String url = processHostUrl(cacHostUrl) + DEDUCT_AUTHORIZATION_COUNT;

        // The three auth headers go through the same buildPost path as caller-supplied headers.
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("digi-middleware-auth-app", appToken);
        requestHeaders.put("digi-middleware-auth-secret-key", param.getAuthSecretKey());
        requestHeaders.put("digi-middleware-auth-user", param.getIamUserToken());

        HttpPost post = buildPost(url, requestHeaders, param);

        // Status and body are copied out inside the block so they can still be used after the
        // client is closed.
        int status;
        String body;
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            log.info("Call CAC deduct API: " + param);
            HttpResponse response = httpClient.execute(post);
            status = response.getStatusLine().getStatusCode();
            body = EntityUtils.toString(response.getEntity());
        }

        Map<String, Object> result;
        // For example a 500 reply gives {success=false, return-status=500, failed-result=<body>}.
        if (status != HttpStatus.SC_OK) {
            log.error(String.format("CAC deduct API response failed! status: %s, response body: %s", status, body));
            result = new HashMap<>();
            result.put("success", false);
            result.put("return-status", status);
            result.put("failed-result", body);
        } else {
            // On a 200 reply the service's own keys are returned as they came. A success value
            // that is not true is only logged and the map is still returned.
            try {
                JSONObject jsonObject = new JSONObject(body);
                result = jsonObject.toMap();

                if (result.containsKey("success") && !Boolean.TRUE.equals(result.get("success"))) {
                    log.error(String.format("CAC deduct API result failed! return body: %s", body));
                }
            } catch (Exception e) {    //不能反序列化为Map
                log.error("CAC deduct API result deserialization exception!", e);
                result = new HashMap<>();
                result.put("success", "unknown");
                result.put("return-status", status);
                result.put("result", "can't deserialize to map");
                result.put("original-result", body);
            }
        }
        return result;
    }

    private String processHostUrl(String hostUrl) {
        if (hostUrl.endsWith("/")) {
            hostUrl = hostUrl.substring(0, hostUrl.length() - 1);
        }
        return hostUrl;
    }

    /**
     * Every request built here is UTF-8 JSON.
     */
    private HttpPost buildPost(String url, Map<String, String> requestHeaders, Object param) throws Exception {
        HttpPost post = new HttpPost(url);

        post.addHeader("Content-type", "application/json; charset=utf-8");
        post.addHeader("Accept", "application/json");

        if (Objects.nonNull(requestHeaders)) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                post.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // The JSONObject bean constructor builds the body from the param's public getters.
        String reqData = new JSONObject(param).toString();
        post.setEntity(new StringEntity(reqData, "utf-8"));

        return post;
    }

    /**
     * Builds the profile from the token-analysis reply, keeping at most eight fields and leaving
     * out any key the reply lacks. A key that is present but cannot be read as the expected string
     * or long type makes getString or getLong throw.
     */
    private Map<String, Object> parseResponse(HttpResponse response) throws Exception {
        int status = response.getStatusLine().getStatusCode();
        String body = EntityUtils.toString(response.getEntity());

        if (HttpStatus.SC_OK != status) {
            throw new RuntimeException(body);
        }

        JSONObject obj = new JSONObject(body);

        String sysId = null;
        if (obj.has("sysId")) {
            sysId = obj.getString("sysId");
        }

        Long sysSid = null;
        if (obj.has("sysSid")) {
            sysSid = obj.getLong("sysSid");
        }

        String tenantId = null;
        if (obj.has("tenantId")) {
            tenantId = obj.getString("tenantId");
        }

        String tenantName = null;
        if (obj.has("tenantName")) {
            tenantName = obj.getString("tenantName");
        }

        Long tenantSid = null;
        if (obj.has("tenantSid")) {
            tenantSid = obj.getLong("tenantSid");
        }

        // The camel-case key wins when both are present; a reply such as
        // {"id":"u1","name":"n","sid":5} gives userId u1, userName n and userSid 5.
        String userId = null;
        if (obj.has("userId")) {
            userId = obj.getString("userId");
        } else if (obj.has(KEY_IAM_USER_ID)) {
            userId = obj.getString(KEY_IAM_USER_ID);
        }

        String userName = null;
        if (obj.has("userName")) {
            userName = obj.getString("userName");
        } else if (obj.has(KEY_IAM_USER_NAME)) {
            userName = obj.getString(KEY_IAM_USER_NAME);
        }

        Long userSid = null;
        if (obj.has("userSid")) {
            userSid = obj.getLong("userSid");
        } else if (obj.has(KEY_IAM_USER_SID)) {
            userSid = obj.getLong(KEY_IAM_USER_SID);
        }

        // Only non-null values are stored, so a missing field is absent from the map rather than
        // mapped to null.
        Map<String, Object> profile = new HashMap<>();
        if (Objects.nonNull(sysId)) {
            profile.put("sysId", sysId);
        }
        if (Objects.nonNull(sysSid)) {
            profile.put("sysSid", sysSid);
        }
        if (Objects.nonNull(tenantId)) {
            profile.put("tenantId", tenantId);
        }
        if (Objects.nonNull(tenantName)) {
            profile.put("tenantName", tenantName);
        }
        if (Objects.nonNull(tenantSid)) {
            profile.put("tenantSid", tenantSid);
        }
        if (Objects.nonNull(userId)) {
            profile.put("userId", userId);
        }
        if (Objects.nonNull(userName)) {
            profile.put("userName", userName);
        }
        if (Objects.nonNull(userSid)) {
            profile.put("userSid", userSid);
        }
        return profile;
    }

    /**
     * Unlike parseResponse, this returns the entire body, with nested objects and arrays turned
     * into maps and lists by toMap.
     */
    private Map<String, Object> parseAccessResponse(HttpResponse response) throws Exception {
        int status = response.getStatusLine().getStatusCode();
        String body = EntityUtils.toString(response.getEntity());

        if (HttpStatus.SC_OK != status) {
            throw new RuntimeException(body);
        }

        JSONObject obj = new JSONObject(body);

        return obj.toMap();
    }

}
