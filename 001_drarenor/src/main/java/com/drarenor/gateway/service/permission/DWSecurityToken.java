/*
 * Serializable wrapper that pairs a security context with an expiration time in epoch
 * milliseconds. DWSecurityTokenUtil fills both fields, turns the object into JSON and encrypts it;
 * parsing reverses those steps and checks the time.
 */
package com.drarenor.gateway.service.permission;

import java.io.Serializable;

public class DWSecurityToken implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Filled at generation; parseSecurityToken rejects the token once this time has passed.
     */
    @Deprecated
    private long expirationTime;
    /**
     * The whole context goes into the token, profile and flags included.
     */
    private DWSecurityContext context;

    @Deprecated
    public long getExpirationTime() {
        return expirationTime;
    }

    @Deprecated
    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public DWSecurityContext getContext() {
        return context;
    }

    public void setContext(DWSecurityContext context) {
        this.context = context;
    }
}
