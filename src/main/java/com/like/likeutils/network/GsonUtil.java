package com.like.likeutils.network;

import com.google.gson.Gson;

/**
 * The one Gson used to read replies and to write request bodies and stored JSON. Default naming:
 * field names are the JSON keys unless a field says otherwise.
 */
public class GsonUtil {

    public static Gson gson = new Gson();
}
