/*
 * Describes one API entry of an application: app id, path, HTTP method, whether anonymous access
 * is allowed, plus a display name and remark. Equality and hash code depend only on app, path and
 * method, compared without regard to case, while ordering sorts by path and then method. The
 * validTableName flag is transient and is left out of Java serialization.
 */
package com.drarenor.service.permission.api.metadata;

import java.io.Serializable;
import java.util.Objects;

public class DWApiMetadata implements Serializable, Comparable<DWApiMetadata> {

    private static final long serialVersionUID = 1L;

    public DWApiMetadata() {

    }

    /**
     * Defaults the method to "POST" and marks the API as anonymous.
     */
    public DWApiMetadata(String app, String path) {
        this.app = app;
        this.path = path;
        this.method = ConstDef.MethodDef.POST.toUpperCase();
        this.anonymous = true;
    }

    /**
     * anonymous becomes true only for "Y" or "y"; any other text, including null, gives false.
     */
    public DWApiMetadata(String app, String path, String method, String anonymous) {
        this.app = app;
        this.path = path;
        this.method = method;
        this.anonymous = "Y".equalsIgnoreCase(anonymous);
    }



    private String app;
    private String path;
    private String method;
    private boolean anonymous;
    private String displayName;

    private String remark;

    private transient boolean validTableName;

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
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

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isValidTableName() {
        return validTableName;
    }

    public void setValidTableName(boolean validTableName) {
        this.validTableName = validTableName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DWApiMetadata)) return false;
        DWApiMetadata that = (DWApiMetadata) o;
        // app, path and method must all be non-null here, since methods are called on them; e.g.
        // app "A", path "/X", method "post" equals app "a", path "/x", method "POST".
        return this.getApp().equalsIgnoreCase(that.getApp())
                && this.getPath().equalsIgnoreCase(that.getPath())
                && this.getMethod().equalsIgnoreCase(that.getMethod());
    }

    @Override
    public int hashCode() {
        // Lower-cases each part before hashing so that objects equal under the case-insensitive
        // equals get the same hash.
        return Objects.hash(getApp().toLowerCase(), getPath().toLowerCase(), getMethod().toLowerCase());
    }

    @Override
    public int compareTo(DWApiMetadata o) {
        // Compares case-sensitively and ignores app; e.g. path "/a" sorts before "/b", and for
        // equal paths "GET" sorts before "POST".
        if (this.path.equals(o.path)) {
            return this.method.compareTo(o.method);
        } else {
            return this.path.compareTo(o.path);
        }
    }

}
