/*
 * Runs one request's worth of checks against the identity server whose URL is the first argument.
 * It verifies the user token to get a profile, puts that profile into a security context, and
 * turns the context into a security token and back. It then asks the server for user, tenant and
 * subscription permission on one service, and finally spends one paid call. Each later step reads
 * sysId, tenantId or userId from the profile, so the token check must come first; each result is
 * printed.
 */
package com.drarenor.service.permission.example;

import com.drarenor.service.permission.DWSecurityTokenGenerator;
import com.drarenor.service.permission.auth.DWAuthorizationVerifier;
import com.drarenor.service.permission.auth.DWIAMAuthorizationVerifier;
import com.drarenor.service.permission.auth.param.DeductAuthorizationCountParam;
import com.drarenor.service.permission.auth.param.SubscriptionApiPermissionParam;
import com.drarenor.service.permission.auth.param.TenantPermissionParam;
import com.drarenor.service.permission.auth.param.UserPermissionParam;
import com.drarenor.service.permission.consts.ConstDef;
import com.drarenor.service.permission.pojo.DWSecurityContext;
import com.drarenor.service.permission.util.EAIServiceInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the library's caller: a gateway that got a request with a user token, an app token and a
 * digi-service header. Argument: the identity/access/counting server's URL, e.g.
 * http://localhost:8090; the tokens are those of stubs/iam-stub.json.
 */
public final class PermissionExample {

    PermissionExample() {
    }

    public static void main(String[] args) throws Exception {
        // There is no length check, so running without an argument throws
        // ArrayIndexOutOfBoundsException.
        String hostUrl = args[0];
        String userToken = "user-token-alice";
        String appToken = "app-token-demo";
        // The service name is the name field of the JSON service info, here demo.order.get; the
        // same string feeds both permission checks.
        String serviceName = EAIServiceInfoUtil.getServiceName("{\"id\":\"1\",\"name\":\"demo.order.get\"}");
        DWAuthorizationVerifier verifier = new DWIAMAuthorizationVerifier();

        Map<String, Object> profile = verifier.verifyUserToken(hostUrl, userToken, appToken);
        System.out.println("profile: " + profile);

        DWSecurityContext context = new DWSecurityContext();
        context.setAppToken(appToken);
        context.setProfile(profile);
        // Both flags are set by hand because the token check above succeeded; they are carried
        // inside the generated security token.
        context.setTokenVerified();
        context.setUserVerified();
        String securityToken = DWSecurityTokenGenerator.generateSecurityToken(context);
        System.out.println("security-token: " + securityToken);
        // Parsing the token just generated shows that the profile survives the round trip.
        System.out.println("parsed profile: " + DWSecurityTokenGenerator.parseSecurityToken(securityToken).getContext().getProfile());

        // These casts throw ClassCastException if the server stored a non-String under these keys;
        // a missing key yields null, which is passed on unchanged.
        String sysId = (String) profile.get(ConstDef.ProfileKeyDef.SYS_ID);
        String tenantId = (String) profile.get(ConstDef.ProfileKeyDef.TENANT_ID);
        UserPermissionParam userParam = new UserPermissionParam();
        userParam.setSysId(sysId);
        userParam.setTenantId(tenantId);
        userParam.setUserId((String) profile.get(ConstDef.ProfileKeyDef.USER_ID));
        userParam.setServiceName(serviceName);
        System.out.println("user permission: " + verifier.verifyUserServicePermission(hostUrl, userParam));

        TenantPermissionParam tenantParam = new TenantPermissionParam();
        tenantParam.setSysId(sysId);
        tenantParam.setTenantId(tenantId);
        tenantParam.setServiceName(serviceName);
        System.out.println("tenant permission: " + verifier.verifyTenantServicePermission(hostUrl, tenantParam));

        SubscriptionApiPermissionParam apiParam = new SubscriptionApiPermissionParam();
        apiParam.setSysId(sysId);
        apiParam.setPath("/restful/service/demo/IOrderService/getOrder");
        apiParam.setMethod("POST");
        // The subscription call takes the original app and user tokens as headers, not values from
        // the profile.
        Map<String, String> headers = new HashMap<>();
        headers.put(ConstDef.KEY_APP_TOKEN, appToken);
        headers.put(ConstDef.KEY_IAM_USER_TOKEN, userToken);
        System.out.println("subscription: " + verifier.verifySubscriptionApiPermission(hostUrl, headers, apiParam));

        DeductAuthorizationCountParam deductParam = new DeductAuthorizationCountParam();
        deductParam.setIamUserToken(userToken);
        deductParam.setAuthSecretKey("demo-secret-key");
        // Asks the server to take one call off the count bought under this secret key.
        deductParam.setDecreaseCount(1);
        System.out.println("deduct: " + verifier.deductAuthorizationCount(hostUrl, appToken, deductParam));
    }
}
