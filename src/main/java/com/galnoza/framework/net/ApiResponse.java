package com.galnoza.framework.net;

import com.google.gson.JsonElement;

/**
 * 接口返回的外层结构 {"code":200,"msg":"...","data":...}
 */
public class ApiResponse {

    private int code;
    private String msg;
    private JsonElement data;
}
