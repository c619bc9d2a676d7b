/*
 * OkHttp interceptor that sets the User-Agent header of every request to the device's default
 * WebView user agent, read once when the interceptor is created.
 */
package ru.fensazo.android.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.reflect.Constructor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.fensazo.android.BaseFensazoApp;

public class UserAgentInterceptor implements Interceptor {

    /**
     * Computed once per interceptor instance, during construction.
     */
    public final String userAgent = getUserAgent();

    @Override
    public Response intercept(final Chain chain) throws IOException {
        System.gc();
        Request request = chain.request();
        request = request
                .newBuilder()
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(request);
    }

    /**
     * API 17 and up use WebSettings.getDefaultUserAgent; older levels try WebSettings' hidden
     * constructor through reflection and, if that throws, create a real WebView to read the
     * string.
     */
    public static String getUserAgent() {
        Context context = BaseFensazoApp.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return DefaultUserAgentHelper.getDefaultUserAgent(context);
        }
        try {
            final Constructor constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                return ((WebSettings) constructor.newInstance(context, null)).getUserAgentString();
            } finally {
                // Resets the accessible flag whether or not construction succeeded.
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            // fall back to a real WebView
        }
        return new WebView(context).getSettings().getUserAgentString();
    }

    /**
     * Keeps the API 17 call in its own class, reached only behind the SDK check in getUserAgent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class DefaultUserAgentHelper {
        public static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }
}
