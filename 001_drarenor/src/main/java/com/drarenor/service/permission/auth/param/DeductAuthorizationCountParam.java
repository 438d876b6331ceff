package com.drarenor.service.permission.auth.param;

import java.io.Serializable;

/**
 * 扣减增值服务调用次数请求参数
 */
public class DeductAuthorizationCountParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * iam user token
     */
    private String iamUserToken;

    /**
     * 准入码
     */
    private String authSecretKey;

    /**
     * 扣减数量
     */
    private int decreaseCount;

    /**
     * @return the iamUserToken
     */
    public String getIamUserToken() {
        return iamUserToken;
    }

    /**
     * @param iamUserToken the iamUserToken to set
     */
    public void setIamUserToken(String iamUserToken) {
        this.iamUserToken = iamUserToken;
    }

    /**
     * @return the authSecretKey
     */
    public String getAuthSecretKey() {
        return authSecretKey;
    }

    /**
     * @param authSecretKey the authSecretKey to set
     */
    public void setAuthSecretKey(String authSecretKey) {
        this.authSecretKey = authSecretKey;
    }

    /**
     * @param decreaseCount the decreaseCount to set
     */
    public void setDecreaseCount(int decreaseCount) {
        this.decreaseCount = decreaseCount;
    }

    /**
     * @return the decreaseCount
     */
    public int getDecreaseCount() {
        return decreaseCount;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DeductAuthorizationCountParam : {");
        sb.append("authSecretKey : \"").append(authSecretKey).append("\"");
        sb.append(", decreaseCount : \"").append(decreaseCount).append("\"");
        sb.append(", iamUserToken : \"").append(iamUserToken).append("\"");
        sb.append("}");
        return sb.toString();
    }

}
