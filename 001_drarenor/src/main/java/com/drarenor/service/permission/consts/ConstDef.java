/*
 * Holds the shared string keys of the permission service: HTTP header and token names at top
 * level, user, tenant and system profile field names in ProfileKeyDef, and the JSON field names of
 * the service-info text in EAIServiceInfoKeyDef, which EAIServiceInfoUtil reads.
 */
package com.drarenor.service.permission.consts;

/**
 * 常量定义
 */
public final class ConstDef {

    /**
     * User Token
     */
    public static final String KEY_USER_TOKEN = "token";

    /**
     * IAM User Token (digi-middleware-auth-user)
     */
    public static final String KEY_IAM_USER_TOKEN = "digi-middleware-auth-user";

    /**
     * App Token (digi-middleware-auth-app)
     */
    public static final String KEY_APP_TOKEN = "digi-middleware-auth-app";

    /**
     * Security Token
     */
    public static final String KEY_SECURITY_TOKEN = "security-token";

    /**
     * Request ORIGIN URL HTTP Header
     */
    public static final String KEY_ORIGIN_URL = "origin-url";

    /**
     * Request USER-AGENT HTTP Header
     */
    public static final String KEY_USER_AGENT = "user-agent";

    /**
     * Request HTTP EAI Header
     */
    public static final String KEY_DIGI_SERVICE = "digi-service";

    /**
     * 开发者ID Header
     */
    public static final String HTTP_HEADER_DEV_KEY = "digi-middleware-auth-isv-id";

    /**
     * 开发者签章引数 Header
     */
    public static final String HTTP_HEADER_DEV_SIGN_ARG_KEY = "digi-middleware-auth-isv-sign-arg";

    /**
     * 应用准入码 Header
     */
    public static final String HTTP_HEADER_DEV_AUTH_SECRET_KEY = "digi-middleware-auth-secret-key";

    /**
     * Package-private rather than private, so code in this package can still create instances,
     * though no member needs one since every field is a static constant.
     */
    ConstDef() {}

    /**
     * Non-static inner class, yet its fields are compile-time String constants, so they are read
     * as ConstDef.ProfileKeyDef.USER_ID without any enclosing instance.
     */
    public final class ProfileKeyDef {
        ProfileKeyDef() {}
        public static final String USER_ID = "userId";
        public static final String USER_NAME = "userName";
        public static final String USER_SID = "userSid";
        public static final String TENANT_ID = "tenantId";
        public static final String TENANT_NAME = "tenantName";
        public static final String TENANT_SID = "tenantSid";
        public static final String SYS_ID = "sysId";
        public static final String SYS_NAME = "sysName";
        public static final String SYS_SID = "sysSid";
    }

    public final class EAIServiceInfoKeyDef {
        EAIServiceInfoKeyDef() {}
        public static final String ID = "id";
        public static final String IP = "ip";
        public static final String UID = "uid";
        /**
         * Snake case here, unlike ProfileKeyDef.TENANT_ID's "tenantId", so the two key sets cannot
         * be swapped when reading profile versus service-info data.
         */
        public static final String TENANT_ID = "tenant_id";
        public static final String NAME = "name";
        public static final String PROD = "prod";
    }

}
