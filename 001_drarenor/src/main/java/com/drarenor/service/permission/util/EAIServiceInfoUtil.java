/*
 * Reads single string fields out of a JSON service-info text, with getServiceName fixed to the
 * EAIServiceInfoKeyDef.NAME key.
 */
package com.drarenor.service.permission.util;

import java.util.Objects;

import org.json.JSONObject;

import com.drarenor.service.permission.consts.ConstDef;

public final class EAIServiceInfoUtil {

  EAIServiceInfoUtil() {
  }

  public static String get(String serviceInfo, String key) {
    if (Objects.isNull(serviceInfo) || Objects.isNull(key)) {
      return null;
    }
    // Parses the text anew on every call; getString throws JSONException when the key is absent.
    JSONObject obj = new JSONObject(serviceInfo);
    return obj.getString(key);
  }

  public static String getServiceName(String serviceInfo) {
    return get(serviceInfo, ConstDef.EAIServiceInfoKeyDef.NAME);
  }

}
