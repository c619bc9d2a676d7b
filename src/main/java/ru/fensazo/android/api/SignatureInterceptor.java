/*
 * OkHttp interceptor that appends format=json and app to every request URL and, unless a sign
 * parameter is already there, adds sign as AndroidUtils.hmacSha1 of all query parameters under
 * signingKey. Method and body pass through unchanged.
 */
package ru.fensazo.android.api;

import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.fensazo.android.util.AndroidUtils;

/**
 *  Модификация параметров запроса, передача ключей (appId)
 */

public class SignatureInterceptor implements Interceptor {

    public String appId;
    public String signingKey;

    public SignatureInterceptor(String appId, String signingKey) {
        this.appId = appId;
        this.signingKey = signingKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // An already signed request still gets format and app appended, but no new sign.
        boolean signed = false;
        HttpUrl httpUrl = request.url();
        for (String parameter : httpUrl.queryParameterNames()) {
            if (parameter.equals("sign")) {
                signed = true;
                break;
            }
        }

        HttpUrl.Builder builderHttpUrl = httpUrl.newBuilder()
            .addQueryParameter("format", "json")
            .addQueryParameter("app", appId);

        if (!signed) {
            ArrayList<Pair<String,String>> parameters = new ArrayList<>();
            // Built after format and app are added, so both are part of the signed text.
            HttpUrl builtUrl = builderHttpUrl.build();
            for (String name : builtUrl.queryParameterNames()) {
                for (String value : builtUrl.queryParameterValues(name)) {
                    parameters.add(new Pair<>(name,value));
                }
            }

            // Sorted by name only, ignoring case; the sort is stable, so repeated names keep their
            // URL order.
            Collections.sort(parameters, (x,y) -> x.first.compareToIgnoreCase(y.first));

            // Pairs are joined with no separator: b=2, app=7 and format=json sort to app, b,
            // format and give "app=7b=2format=json".
            String value = "";
            for (Pair param : parameters) {
                value += param.first + "=" + param.second;
            }

            try {
                // If hashing throws, the request goes out without sign.
                builderHttpUrl.addQueryParameter("sign", AndroidUtils.hmacSha1(value, signingKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Request.Builder requestBuilder = request.newBuilder()
            .url(builderHttpUrl.build())
            .method(request.method(), request.body());

        request = requestBuilder.build();
        Log.d("URL",request.toString());
        return chain.proceed(request);
    }
}
