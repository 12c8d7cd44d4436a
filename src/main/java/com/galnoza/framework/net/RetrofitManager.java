package com.galnoza.framework.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 接口创建：每个请求带上给定的请求头，返回的外层结构在这里拆开
 */
public class RetrofitManager {

    private static final Gson gson = new Gson();

    private RetrofitManager() {
    }

    public static <T> T initClientApi(String baseUrl, Class<T> apiClass, final Map<String, String> headers) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new ResponseConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(apiClass);
    }

    /**
     * Response bodies only (request bodies go to the Gson factory after it). ApiResponse gets the
     * envelope whole; otherwise code 200 yields data (String as text), 401 fails with msg + "--login",
     * any other code fails with msg. A body without "code" is read as it is.
     */
    private static class ResponseConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    String text = value.string();
                    if (type == ApiResponse.class) {
                        return gson.fromJson(text, ApiResponse.class);
                    }
                    JsonElement json = gson.fromJson(text, JsonElement.class);
                    if (json != null && json.isJsonObject() && json.getAsJsonObject().has("code")) {
                        JsonObject envelope = json.getAsJsonObject();
                        int code = envelope.get("code").getAsInt();
                        JsonElement msg = envelope.get("msg");
                        String message = msg == null || msg.isJsonNull() ? "" : msg.getAsString();
                        if (code == 401) {
                            throw new IOException(message + "--login");
                        }
                        if (code != 200) {
                            throw new IOException(message);
                        }
                        json = envelope.get("data");
                    }
                    if (type == String.class) {
                        if (json == null || json.isJsonNull()) {
                            return "";
                        }
                        return json.isJsonPrimitive() ? json.getAsString() : json.toString();
                    }
                    return gson.fromJson(json, type);
                }
            };
        }
    }
}
