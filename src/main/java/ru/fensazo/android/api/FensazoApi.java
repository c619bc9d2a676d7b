/*
 * Builds and holds the process-wide Retrofit ApiInterface, the OkHttpClient under it and the Gson
 * that parses its answers. getApiInterface first copies a stored app id and key from
 * SharedPreferencesAPI into ApiSettings. It then builds Retrofit on getOkHttpClient, whose client
 * caches to disk, signs each request through SignatureInterceptor and sets the User-Agent through
 * UserAgentInterceptor. reset clears both cached instances, puts back the ORIGINAL_ values and
 * deletes the cache directory, so the next getApiInterface call rebuilds everything with those
 * values. The Gson unwraps the server's response or error envelope for each type registered in
 * createGson.
 */
package ru.fensazo.android.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.api.interfaces.ApiInterface;
import ru.fensazo.android.api.object.ApiPromoObject;
import ru.fensazo.android.api.object.ApiPromoResponse;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.api.object.ArticlesResponse;
import ru.fensazo.android.api.object.BookmarkObject;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.CommentObject;
import ru.fensazo.android.api.object.CommentsResponse;
import ru.fensazo.android.api.object.EditorSelectionResponse;
import ru.fensazo.android.api.object.InterestingCategoriesResponse;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.IssueResponseEx;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.LocationObject;
import ru.fensazo.android.api.object.PassChangeResponse;
import ru.fensazo.android.api.object.PromocodeResponse;
import ru.fensazo.android.api.object.PushResponse;
import ru.fensazo.android.api.object.RateObject;
import ru.fensazo.android.api.object.RatesResponse;
import ru.fensazo.android.api.object.SearchResponse;
import ru.fensazo.android.api.object.SendPasswordResponse;
import ru.fensazo.android.api.object.SharedObject;
import ru.fensazo.android.api.object.StatisticIssueOpenResponse;
import ru.fensazo.android.api.object.StatisticIssueResponse;
import ru.fensazo.android.api.object.SubscriptionDetails;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.settings.ApiSettings;

public class FensazoApi {

    /**
     * Built lazily by getApiInterface and set back to null by reset; it stays null while building
     * throws.
     */
    public static ApiInterface apiInterface = null;
    /**
     * Created once at class load and handed to Retrofit's converter, so every ApiInterface answer
     * of a registered type passes through ResponseDeserializer.
     */
    public static Gson gson = createGson();
    /**
     * Built on first use by getOkHttpClient; reset sets it to null so the next client picks up the
     * current ApiSettings.
     */
    public static OkHttpClient okHttpClient = null;


    /**
     * The directory name is cachePath followed by File.pathSeparator, inside the app cache dir;
     * reset builds the same name for "OKApiCache", so the two must stay in step.
     */
    public static OkHttpClient createOkHttpClient(String cachePath, String appId, String signingKey, long responseTimeoutSec) {
        // create cache dir
        File cacheDirectory = new File(
                BaseFensazoApp.getAppContext().getCacheDir().getAbsolutePath(),
                cachePath + File.pathSeparator
        );
        // A failed mkdirs is only logged; the client is still built on that directory.
        if (!cacheDirectory.exists() || !cacheDirectory.isDirectory()) {
            try {
                if (!cacheDirectory.mkdirs()) {
                    throw new IOException("mkdirs returned false");
                }
            } catch (IOException e) {
                Log.e("API", "unable to create OkHttp cache dir " + cacheDirectory, e);
            }
        }

        // create interceptor and timeout
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .cache(new Cache(cacheDirectory, 10485760L))
                .addInterceptor(new SignatureInterceptor(appId, signingKey))
                .addInterceptor(new UserAgentInterceptor());

        // -1 keeps OkHttp's own default timeouts; any other value sets connect, read and write to
        // that many seconds, such as 60 from getOkHttpClient.
        if (responseTimeoutSec != -1) {
            okBuilder
                    .connectTimeout(responseTimeoutSec, TimeUnit.SECONDS)
                    .readTimeout(responseTimeoutSec, TimeUnit.SECONDS)
                    .writeTimeout(responseTimeoutSec, TimeUnit.SECONDS);
        }

        // OkHttp runs application interceptors in the order added, so the URL is signed before the
        // User-Agent header is set; the cache holds at most 10485760 bytes (10 MiB).
        return okBuilder.build();
    }

    /**
     * Returns the shared interface, creating it on the first call after start or reset; it returns
     * null if building Retrofit throws, and a later call tries again.
     */
    public static ApiInterface getApiInterface() {
        if (apiInterface==null) {
            try {
                // Replaces appId with a stored API_APP_ID, falling back to the current value; if
                // appId or the stored text is not a number, parseInt throws and appId stays as it
                // was.
                ApiSettings.appId = String.valueOf(SharedPreferencesAPI.getInt("API_APP_ID",Integer.parseInt(ApiSettings.appId)));
            } catch (Exception e) {
                Log.d("Error",e.getMessage()!=null?e.getMessage():"no message");
            }
            try {
                // A stored PUBLIC_KEY replaces apiSecret only when it is non-empty.
                if (SharedPreferencesAPI.getString("PUBLIC_KEY")!=null && !SharedPreferencesAPI.getString("PUBLIC_KEY").equals("")) {
                    ApiSettings.apiSecret = SharedPreferencesAPI.getString("PUBLIC_KEY");
                }
            } catch (Exception e) {
                Log.d("Error",e.getMessage()!=null?e.getMessage():"no message");
            }
            try {
                // getOkHttpClient is called here, so the id and key read above reach
                // SignatureInterceptor only if no client exists yet; after reset both are rebuilt.
                apiInterface = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .baseUrl(ApiSettings.apiUrl)
                        .client(getOkHttpClient())
                        // Answers reach the callbacks on the main thread, as on a device, also
                        // where Retrofit does not detect Android (Robolectric on a JVM).
                        .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                        .build().create(ApiInterface.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apiInterface;
    }

    /**
     * Builds the client once with the ApiSettings values of that moment; SignatureInterceptor
     * keeps its own copies, so later changes to appId or apiSecret take effect only after reset.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient==null) {
            okHttpClient = createOkHttpClient("OKApiCache", ApiSettings.appId, ApiSettings.apiSecret, 60L);
        }
        return okHttpClient;
    }

    /**
     * Nulls the cached instances first so the next getApiInterface call rebuilds both, then
     * restores the original id and key and wipes the HTTP cache.
     */
    public static void reset()
    {
        apiInterface = null;
        okHttpClient = null;
        try {
            Log.d("Original ID:",String.valueOf(SharedPreferencesAPI.getInt("ORIGINAL_API_APP_ID", Integer.parseInt(ApiSettings.appId))));
            // ORIGINAL_API_APP_ID falls back to the current appId; a non-numeric appId makes
            // parseInt throw, which skips the key restore below as well.
            ApiSettings.appId = String.valueOf(SharedPreferencesAPI.getInt("ORIGINAL_API_APP_ID", Integer.parseInt(ApiSettings.appId)));
            Log.d("Original PK:",SharedPreferencesAPI.getString("ORIGINAL_PUBLIC_KEY"));
            // An empty or missing ORIGINAL_PUBLIC_KEY leaves apiSecret unchanged.
            if (SharedPreferencesAPI.getString("ORIGINAL_PUBLIC_KEY")!=null && !SharedPreferencesAPI.getString("ORIGINAL_PUBLIC_KEY").equals("")) {
                ApiSettings.apiSecret = SharedPreferencesAPI.getString("ORIGINAL_PUBLIC_KEY");
            }
        } catch (Exception e) {
            Log.d("Error",e.getMessage()!=null?e.getMessage():"no message");
        }
        // Same name as the cache directory of the client from getOkHttpClient, so this deletes the
        // cache that client used.
        File cacheDirectory = new File(
                BaseFensazoApp.getAppContext().getCacheDir().getAbsolutePath(),
                "OKApiCache" + File.pathSeparator
        );
        if (cacheDirectory.exists()) {
            AndroidUtils.deleteRecursively(cacheDirectory);
        }
    }

    /**
     * A named TypeToken subclass that yields the generic Type of List<SubscriptionDetails>, so
     * createGson can register the deserializer for that list type.
     */
    static class SubscriptionDetailsListType extends TypeToken<List<SubscriptionDetails>> {
        public static final Type subscriptionDetailsType = new SubscriptionDetailsListType().getType();

        public SubscriptionDetailsListType() {}
    }

    /**
     * Unwraps the server envelope: the value under "response" or under "error" is parsed into the
     * requested type, and JSON with neither key is parsed whole. For example {"error":{"code":5}}
     * becomes the requested type filled from {"code":5}.
     */
    public static class ResponseDeserializer<T> implements JsonDeserializer<T> {
        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        {
            if (json.getAsJsonObject().has("response")) {
                JsonElement content = json.getAsJsonObject().get("response");
                // Integer, Boolean and Set<String> skip the object check below and are parsed
                // straight from the content; the Set check compares the Type's text form.
                if (typeOfT==Integer.class||typeOfT==Boolean.class||typeOfT.toString().equals("java.util.Set<java.lang.String>")) return new Gson().fromJson(content, typeOfT);
                // Reading the content as an object throws when it is not a JSON object, for
                // example an array, which leads to the catch below.
                try {
                    JsonElement user_id = content.getAsJsonObject().get("user_id");
                    if (user_id != null && user_id.getAsString().length()>7)
                        user_id.getAsString();
                    JsonElement id = content.getAsJsonObject().get("id");
                    if (id != null && id.getAsString().length()>7)
                        id.getAsString();
                } catch (Exception e) {
                    // For non-object content the whole envelope is parsed only if typeOfT matches
                    // the ResponseEx<IssuesResponse> type; otherwise the trace is printed and the
                    // content is parsed as usual below.
                    if (typeOfT==new TypeToken<ResponseEx<IssuesResponse>>(){}.getType()) {
                        return new Gson().fromJson(json, typeOfT);
                    }
                    e.printStackTrace();
                }
                // A fresh Gson without adapters is used, so this call cannot come back into this
                // deserializer and nested fields of registered types get Gson's default parsing.
                return new Gson().fromJson(content, typeOfT);
            } else if (json.getAsJsonObject().has("error")) {
                JsonElement content = json.getAsJsonObject().get("error");
                return new Gson().fromJson(content, typeOfT);
            } else {
                return new Gson().fromJson(json, typeOfT);
            }
        }
    }

    /**
     * One deserializer instance serves every registered type; a type not listed here is parsed by
     * Gson's defaults, with no envelope unwrapping.
     */
    public static Gson createGson() {
        JsonDeserializer deserializer = new ResponseDeserializer();
        return new GsonBuilder()
            .registerTypeAdapter(Integer.class, deserializer)
            .registerTypeAdapter(Boolean.class, deserializer)
            .registerTypeAdapter(PassChangeResponse.class, deserializer)
            .registerTypeAdapter(FensazoTokenObject.class, deserializer)
            .registerTypeAdapter(CategoriesResponse.class, deserializer)
            .registerTypeAdapter(InterestingCategoriesResponse.class, deserializer)
            .registerTypeAdapter(FensazoProfileObject.class, deserializer)
            .registerTypeAdapter(IssuesResponse.class, deserializer)
            .registerTypeAdapter(BookmarkObject.class, deserializer)
            .registerTypeAdapter(ArticlesResponse.class, deserializer)
            .registerTypeAdapter(LocationObject.class, deserializer)
            .registerTypeAdapter(IssueObject.class, deserializer)
            .registerTypeAdapter(SharedObject.class, deserializer)
            .registerTypeAdapter(IssueResponseEx.class, deserializer)
            .registerTypeAdapter(EditorSelectionResponse.class, deserializer)
            .registerTypeAdapter(ApiPromoObject.class, deserializer)
            .registerTypeAdapter(ApiPromoResponse.class, deserializer)
            .registerTypeAdapter(ArticleObject.class, deserializer)
            .registerTypeAdapter(Set.class, deserializer)
            .registerTypeAdapter(SearchResponse.class, deserializer)
            .registerTypeAdapter(SubscriptionInfoResponse.class, deserializer)
            .registerTypeAdapter(SubscriptionDetailsListType.subscriptionDetailsType, deserializer)
            .registerTypeAdapter(PushResponse.class, deserializer)
            .registerTypeAdapter(PromocodeResponse.class, deserializer)
            .registerTypeAdapter(StatisticIssueOpenResponse.class, deserializer)
            .registerTypeAdapter(StatisticIssueResponse.class, deserializer)
            .registerTypeAdapter(SendPasswordResponse.class, deserializer)
            .registerTypeAdapter(RateObject.class, deserializer)
            .registerTypeAdapter(RatesResponse.class, deserializer)
            .registerTypeAdapter(CommentObject.class, deserializer)
            .registerTypeAdapter(CommentsResponse.class, deserializer)
            .create();
    }
}
