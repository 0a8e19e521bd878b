/*
 * Turns an HTTP response body into the type argument named by the concrete callback and hands it
 * to the one-argument onSuccess. parseNetworkResponse reads the body and asks getResultType which
 * type was declared. It then returns the raw text, a flat string map, or a Gson-built object; the
 * three-argument onSuccess forwards that value. onError only logs, so subclasses call super and
 * add their own handling.
 */
package com.mibetro.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okhttputils.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 把返回的 JSON 解析成子类声明的泛型类型 T：
 * T 为 String 时交出原始文本，T 为 Object 时交出 Map&lt;String, String&gt;，其余类型用 Gson 解析。
 */
public abstract class MyJsonCallBack<T> extends AbsCallback<T> {

    private static final String TAG = "MyJsonCallBack";
    private static final Gson GSON = new Gson();

    /** 在主线程收到解析结果 */
    public abstract void onSuccess(T t);

    @Override
    public void onSuccess(T t, Call call, Response response) {
        onSuccess(t);
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        Log.e(TAG, "request failed", e);
    }

    /** 上传进度 */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parseNetworkResponse(Response response) throws Exception {
        // The body can be read only once, so it is kept as a string for every branch.
        String body = response.body().string();
        Type type = getResultType();
        if (type == String.class) {
            return (T) body;
        }
        if (type == Object.class) {
            return (T) toStringMap(body);
        }
        // For example, MyJsonCallBack<JokeListBean> gets a JokeListBean that Gson builds from the
        // same text.
        return GSON.fromJson(body, type);
    }

    /** 取匿名子类在 MyJsonCallBack<...> 中写下的类型参数 */
    private Type getResultType() {
        Class<?> c = getClass();
        // Climbs from the runtime class to the class that directly extends MyJsonCallBack, because
        // only there is the type argument written down; longer subclass chains still resolve.
        while (c.getSuperclass() != MyJsonCallBack.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        // A subclass written without a type argument falls back to Object, which
        // parseNetworkResponse turns into a map.
        return Object.class;
    }

    /** JSON 对象转成 Map，数值和布尔值转成字符串；不是对象时返回 null */
    private static Map<String, String> toStringMap(String body) {
        JsonElement element;
        try {
            // Text that is not valid JSON gives null rather than an exception.
            element = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            return null;
        }
        if (!element.isJsonObject()) {
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        Map<String, String> map = new LinkedHashMap<>();
        // The LinkedHashMap keeps key order. For example, {"a":1,"b":true,"c":null,"d":[2]} gives
        // a="1", b="true", c=null and d="[2]".
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                map.put(entry.getKey(), null);
            } else if (value.isJsonPrimitive()) {
                map.put(entry.getKey(), value.getAsString());
            } else {
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }
}
