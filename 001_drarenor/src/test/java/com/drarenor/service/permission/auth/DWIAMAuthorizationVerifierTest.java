/*
 * Runs the verifier against a local stub server built from the shared stub data, with two test
 * purchases added by overriding the stub's lookup methods. One server serves the whole class, so
 * any state it keeps, such as calls left under a key, carries over between tests; only the deduct
 * test uses paid-key. The tests cover profile keys, allow and deny answers, counting down paid
 * calls, an HTTP error returned as a failed answer, and file descriptors after many calls.
 */
package com.drarenor.service.permission.auth;

import com.drarenor.service.permission.auth.param.DeductAuthorizationCountParam;
import com.drarenor.service.permission.auth.param.SubscriptionApiPermissionParam;
import com.drarenor.service.permission.auth.param.TenantPermissionParam;
import com.drarenor.service.permission.auth.param.UserPermissionParam;
import com.drarenor.stubs.iam.IAMStubServer;
import com.sun.management.UnixOperatingSystemMXBean;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.management.ManagementFactory;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DWIAMAuthorizationVerifierTest {

    static final String APP = "app-token-demo";
    static final String ALICE = "user-token-alice";
    static IAMStubServer server;
    static String host;
    final DWIAMAuthorizationVerifier verifier = new DWIAMAuthorizationVerifier();

    @BeforeAll
    static void start() throws Exception {
        // Test-only purchases: one subscribed API and two paid calls under one key.
        server = new IAMStubServer(Paths.get("../stubs/iam-stub.json")) {
            @Override
            protected boolean subscribed(String sysId, String path, String method) {
                // Answers yes for /bought and otherwise defers to the stub data, so the real order
                // path below stays unsubscribed.
                return "/bought".equals(path) || super.subscribed(sysId, path, method);
            }

            @Override
            protected int purchasedCalls(String authSecretKey) {
                // Grants two calls under paid-key; any other key gets what the stub data gives,
                // and the unpaid-key case expects that to be too few for one call.
                return "paid-key".equals(authSecretKey) ? 2 : super.purchasedCalls(authSecretKey);
            }
        };
        // Port 0 lets the system pick a free port, which start returns; the trailing slash lets
        // tests append a path such as elsewhere.
        host = "http://localhost:" + server.start(0) + "/";
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void userTokenGivesProfileThroughIamKeys() throws Exception {
        Map<String, Object> profile = verifier.verifyUserToken(host, ALICE, APP);
        assertEquals("alice", profile.get("userId"));
        assertEquals("Alice", profile.get("userName"));
        // The expected values are Long, so the profile must carry Long numbers, not Integer or
        // Double.
        assertEquals(9007199254740993L, profile.get("userSid"));
        assertEquals("tenant-east", profile.get("tenantId"));
        assertEquals("East Trading", profile.get("tenantName"));
        assertEquals(300001L, profile.get("tenantSid"));
        assertEquals("demo-app", profile.get("sysId"));
        assertEquals(100001L, profile.get("sysSid"));

        // An unknown token raises an exception whose message carries the server's reason.
        RuntimeException e = assertThrows(RuntimeException.class, () -> verifier.verifyUserToken(host, "nobody", APP));
        assertTrue(e.getMessage().contains("unknown user token: nobody"), e.getMessage());
    }

    @Test
    void userAndTenantServicePermission() throws Exception {
        UserPermissionParam user = new UserPermissionParam();
        user.setSysId("demo-app");
        user.setTenantId("tenant-east");
        user.setUserId("alice");
        user.setServiceName("demo.order.get");
        assertEquals(true, verifier.verifyUserServicePermission(host, user).get("allowed"));
        user.setServiceName("demo.report.get");
        Map<String, Object> denied = verifier.verifyUserServicePermission(host, user);
        assertEquals(false, denied.get("allowed"));
        // A denied answer still echoes the user id.
        assertEquals("alice", denied.get("userId"));

        TenantPermissionParam tenant = new TenantPermissionParam();
        tenant.setTenantId("tenant-east");
        tenant.setServiceName("demo.report.get");
        // The tenant may use demo.report.get although alice may not, so the two checks answer
        // independently; sysId is left null here.
        assertEquals(true, verifier.verifyTenantServicePermission(host, tenant).get("allowed"));
        tenant.setServiceName("shop.cart.get");
        assertEquals(false, verifier.verifyTenantServicePermission(host, tenant).get("allowed"));
    }

    @Test
    void subscriptionOnlyWhereBought() throws Exception {
        SubscriptionApiPermissionParam api = new SubscriptionApiPermissionParam();
        api.setSysId("demo-app");
        api.setPath("/restful/service/demo/IOrderService/getOrder");
        api.setMethod("POST");
        // Only the app token header is sent, and the answer echoes the method back.
        Map<String, String> headers = Collections.singletonMap("digi-middleware-auth-app", APP);
        Map<String, Object> answer = verifier.verifySubscriptionApiPermission(host, headers, api);
        assertEquals(false, answer.get("allowed"));
        assertEquals("POST", answer.get("method"));
        api.setPath("/bought");
        assertEquals(true, verifier.verifySubscriptionApiPermission(host, headers, api).get("allowed"));
    }

    @Test
    void deductCountsDownPaidCallsOnly() throws Exception {
        DeductAuthorizationCountParam param = new DeductAuthorizationCountParam();
        param.setIamUserToken(ALICE);
        param.setAuthSecretKey("unpaid-key");
        param.setDecreaseCount(1);
        assertEquals(false, verifier.deductAuthorizationCount(host, APP, param).get("success"));

        param.setAuthSecretKey("paid-key");
        Map<String, Object> first = verifier.deductAuthorizationCount(host, APP, param);
        assertEquals(true, first.get("success"));
        // Two bought calls minus one leaves 1, returned as an Integer; asking for 2 more then
        // fails because only 1 remains.
        assertEquals(1, first.get("remainingCount"));
        param.setDecreaseCount(2);
        assertEquals(false, verifier.deductAuthorizationCount(host, APP, param).get("success"));

        // A path the stub does not serve gives 404, which comes back as a failed answer carrying
        // the status and body rather than as an exception.
        Map<String, Object> failed = verifier.deductAuthorizationCount(host + "elsewhere", APP, param);
        assertEquals(false, failed.get("success"));
        assertEquals(404, failed.get("return-status"));
        assertNotNull(failed.get("failed-result"));
    }

    @Test
    void callsCloseTheirConnections() throws Exception {
        // This cast works only on JVMs whose platform bean implements the Unix interface.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        DeductAuthorizationCountParam deduct = new DeductAuthorizationCountParam();
        deduct.setIamUserToken(ALICE);
        deduct.setDecreaseCount(1);
        long before = os.getOpenFileDescriptorCount();
        // Makes fifty calls with empty params or null headers, and each must return rather than
        // throw; keeping one descriptor per call would push the count near 50, far over the slack
        // of 10.
        for (int i = 0; i < 10; i++) {
            verifier.verifyUserToken(host, ALICE, APP);
            verifier.verifyUserServicePermission(host, new UserPermissionParam());
            verifier.verifyTenantServicePermission(host, new TenantPermissionParam());
            verifier.verifySubscriptionApiPermission(host, null, new SubscriptionApiPermissionParam());
            verifier.deductAuthorizationCount(host, APP, deduct);
        }
        long opened = os.getOpenFileDescriptorCount() - before;
        assertTrue(opened < 10, opened + " descriptors left open");
    }
}
