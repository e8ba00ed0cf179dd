// Stand-in for the Facebook SDK 3 GraphUser: the user fields the app reads.
package com.facebook.model;

import org.json.JSONObject;

import java.util.Map;

public interface GraphUser {
    String getId();

    String getName();

    String getUsername();

    Map<String, Object> asMap();

    JSONObject getInnerJSONObject();
}
