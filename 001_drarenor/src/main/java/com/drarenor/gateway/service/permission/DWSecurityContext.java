/*
 * Keeps one security context per thread (app token, profile map, two verification flags and a
 * suspend flag) in a static ThreadLocal. getSecurityContext creates the context the first time a
 * thread asks for it, so callers change the shared instance it returns rather than building their
 * own. setSecurityContext swaps in another instance and remove empties the thread's slot, so the
 * next get starts from a blank context. deepClone gives an independent copy by round-tripping the
 * instance through Java serialization.
 */
package com.drarenor.gateway.service.permission;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class DWSecurityContext implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so code in other packages cannot call new and gets its context from
     * getSecurityContext instead.
     */
    DWSecurityContext() {
    }

    /**
     * Static, so it belongs to the class and not to any instance; Java serialization skips static
     * fields, and deepClone therefore copies only the instance fields below.
     */
    private static ThreadLocal<DWSecurityContext> currentSecurityContext = new ThreadLocal<>();
    private String appToken;
    private Map<String, Object> profile;
    private boolean tokenVerified;
    private boolean userVerified;

    /**
     * Two calls on the same thread return the same object, so any change made through one caller
     * is seen by the next until remove or setSecurityContext replaces it.
     */
    public static DWSecurityContext getSecurityContext() {
        DWSecurityContext securityContext = currentSecurityContext.get();
        if (Objects.isNull(securityContext)) {
            securityContext = new DWSecurityContext();
            //创建了新的上下文实体后，必须将当前上下文存储到currentSecurityContext
            currentSecurityContext.set(securityContext);
        }
        return securityContext;
    }

    /**
     * Clears the calling thread's slot whichever instance this is called on; the object itself is
     * left unchanged.
     */
    public void remove() {
        currentSecurityContext.remove();
    }

    /**
     * Storing null here has the same effect as remove: the next getSecurityContext on this thread
     * creates a fresh context.
     */
    public static void setSecurityContext(DWSecurityContext securityContext) {
        currentSecurityContext.set(securityContext);
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }

    public void setProfile(Map<String, Object> profile) {
        this.profile = profile;
    }

    public boolean isTokenVerified() {
        return tokenVerified;
    }

    /**
     * The no-argument form only ever sets the flag to true; clearing it needs
     * setTokenVerified(false).
     */
    public void setTokenVerified() {
        this.tokenVerified = true;
    }

    public void setTokenVerified(boolean tokenVerified) {
        this.tokenVerified = tokenVerified;
    }

    public boolean isUserVerified() {
        return userVerified;
    }

    public void setUserVerified() {
        this.userVerified = true;
    }

    public void setUserVerified(boolean userVerified) {
        this.userVerified = userVerified;
    }

    /**
     * Held on the instance and not in the ThreadLocal, so it is copied along with the context by
     * deepClone and by serialization.
     */
    private boolean suspend = false;

    public boolean isSuspend() {
        return suspend;
    }

    public void suspend() {//暂停对安全上下文校验（线程级别有效）
        this.suspend = true;
    }

    public void resume() {//恢复对安全上下文校验（线程级别有效）
        this.suspend = false;
    }

    /**
     * The profile map is serialized as well, so the copy gets its own map; a profile value that is
     * not Serializable makes writeObject throw. The copy is not stored in the ThreadLocal.
     */
    public DWSecurityContext deepClone() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ObjectOutputStream objOutput = new ObjectOutputStream(output);
        objOutput.writeObject(this);

        ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
        ObjectInputStream objInput = new ObjectInputStream(input);
        return (DWSecurityContext) objInput.readObject();
    }

    /**
     * Prints the app token and the full profile map as they are.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("appToken='").append(appToken).append('\'');
        sb.append(", profile=").append(profile);
        sb.append(", tokenVerified=").append(tokenVerified);
        sb.append(", userVerified=").append(userVerified);
        sb.append(", suspend=").append(suspend);
        sb.append('}');
        return sb.toString();
    }
}
