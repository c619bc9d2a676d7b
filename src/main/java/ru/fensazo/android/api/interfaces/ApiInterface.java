/*
 * Declares the Retrofit endpoints of the v2 server API. Each method maps to one relative path, and
 * its parameters become query string entries, except login, which sends form fields. The return
 * type tells the converter which response object to build. Nothing is sent until a caller executes
 * or enqueues the returned Call. Most calls pass the session token as a query parameter. Retrofit
 * leaves null boxed Integer or String values out of the URL, while primitive int and float
 * parameters are always sent.
 */
package ru.fensazo.android.api.interfaces;

import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.fensazo.android.api.object.ApiPromoResponse;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.api.object.ArticlesResponse;
import ru.fensazo.android.api.object.CategoriesResponse;
import ru.fensazo.android.api.object.CommentObject;
import ru.fensazo.android.api.object.CommentsResponse;
import ru.fensazo.android.api.object.EditorSelectionResponse;
import ru.fensazo.android.api.object.InterestingCategoriesResponse;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.api.object.IssueResponseEx;
import ru.fensazo.android.api.object.IssuesResponse;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoResponse;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.api.object.PushResponse;
import ru.fensazo.android.api.object.RateObject;
import ru.fensazo.android.api.object.SearchResponse;
import ru.fensazo.android.api.object.SendPasswordResponse;
import ru.fensazo.android.api.object.SharedObject;
import ru.fensazo.android.api.object.StatisticIssueOpenResponse;
import ru.fensazo.android.api.object.StatisticIssueResponse;
import ru.fensazo.android.api.object.SubscriptionInfoResponse;

public interface ApiInterface{

	/**
	 * Rates one post, identified by the type and post_id pair that getRate and listComments also
	 * use. Stars is a float, so fractional ratings go out as their decimal text.
	 */
	@GET("v2/rates.add")
    Call<RateObject> addRate(@Query("type")  int type,
                   @Query("post_id")  int postId,
                   @Query("stars")  float stars,
                   @Query("token") String token);

    /**
     * Pages through editor-picked issues by count and offset. Callers can pass null for the boxed
     * magazine_id, favorite, issue_id, type_id and filter_by_country to drop that filter; free,
     * extended, full and distinct are always sent.
     */
    @GET("v2/issue.editorselection")
    Call<EditorSelectionResponse> getEditorSelection(@Query("count") int count,
                                                     @Query("offset") int offset
            , @Query("magazine_id") Integer magazineId,
                                                     @Query("favorite") Integer favorite,
                                                     @Query("free") int free,
                                                     @Query("extended") int extended,
                                                     @Query("full") int full,
                                                     @Query("token") String token,
                                                     @Query("distinct") int distinct,
                                                     @Query("issue_id") Integer issueId,
                                                     @Query("type_id") Integer typeId,
                                                     @Query("filter_by_country") Integer country);

    /**
     * Lists comments for the post named by the same type and post_id pair that addRate and getRate
     * take.
     */
    @GET("v2/comments.list")
    Call<CommentsResponse> listComments(@Query("type") int type,
                                        @Query("post_id") int postId,
                                        @Query("token") String token);

    /**
     * Returns a paged article listing for one category. Sort and rev are plain strings passed
     * through as given, and a null for either is left out.
     */
    @GET("v2/article.list")
    Call<ArticlesResponse> listArticles(@Query("category_id") int categoryId,
                                        @Query("extended") int extended,
                                        @Query("token") String token,
                                        @Query("count") int count,
                                        @Query("offset") int offset,
                                        @Query("sort") String sort,
                                        @Query("rev") String rev);

    /**
     * Adds a comment through a GET request, so the comment text is URL-encoded into the query
     * string rather than sent in a body.
     */
    @GET("v2/comments.add")
    Call<CommentObject> addComment(@Query("type") int type,
                                   @Query("post_id") int postId,
                                   @Query("comment") String comment,
                                   @Query("token") String token);

    /**
     * Counterpart of favoriteIssue, and both take the same issue_id and token. The response body
     * is read as a bare Integer.
     */
    @GET("v2/issue.unfavorite")
    Call<Integer> unfavoriteIssue(@Query("issue_id") int issueId,
                                  @Query("token") String token);

    /**
     * Fetches a single article directly as an ArticleObject, not wrapped in a paged
     * ArticlesResponse.
     */
    @GET("v2/issue.download-article")
    Call<ArticleObject> downloadArticle(@Query("id")  int id,
                                        @Query("token") String token,
                                        @Query("extended") int extended);

    /**
     * Fetches one issue as an IssueObject, using the same extended and full int flags that the
     * listing calls take.
     */
    @GET("v2/issue.get")
    Call<IssueObject> getIssue(@Query("id") int id,
                               @Query("token") String token,
                               @Query("extended") int extended,
                               @Query("full") int full);


    /**
     * Page is a String here, while getBookmarkPages reports pages as Integer values. The body is
     * declared as Object, so no particular response shape is assumed.
     */
    @GET("v2/bookmark.add")
    Call<Object> addBookmark(@Query("id") int id,
                             @Query("page")  String page,
                             @Query("token") String token);

    /**
     * This is a POST, but every argument goes in the query string, so the request body is empty.
     * Package, version_name and version_code describe the app build that sends it.
     */
    @POST("v2/statistic.issue-open")
    Call<StatisticIssueOpenResponse> openIssueStatistic(@Query("id") int id,
                                                        @Query("token") String token,
                                                        @Query("sub") String sub,
                                                        @Query("package") String packageName,
                                                        @Query("version_name") String versionName,
                                                        @Query("version_code") int versionCode);

    /**
     * Reads the categories stored on the account; setInterestingCategory writes them with an id
     * passed as a String.
     */
    @GET("v2/user.get-interesting-category")
    Call<InterestingCategoriesResponse> getInterestingCategories(@Query("token") String token);

    /**
     * Paged issue listing. Category_id is passed as a String, and only type_id is boxed, so it
     * alone can be omitted; has_articles and the other flags are always sent.
     */
    @GET("v2/issue.list")
    Call<IssuesResponse> listIssues(@Query("category_id") String categoryId,
                                    @Query("offset") int offset,
                                    @Query("count") int count,
                                    @Query("extended") int extended,
                                    @Query("full") int full,
                                    @Query("has_articles") int hasArticles,
                                    @Query("token") String token,
                                    @Query("distinct") int distinct,
                                    @Query("type_id") Integer typeId);



    /**
     * The caller chooses the endpoint: articleMethod is substituted into the path after v2/, so
     * one signature serves any article listing that accepts these parameters.
     */
    @GET("v2/{articleMethod}")
    Call<ArticlesResponse> getArticlesByMethod(@Path("articleMethod") String articleMethod,
                                               @Query("count") int count,
                                               @Query("offset") int offset,
                                               @Query("free") int free,
                                               @Query("extended") int extended,
                                               @Query("token") String token,
                                               @Query("sort") String sort,
                                               @Query("rev") String rev);

    /**
     * Takes the same query parameters, in the same order, as getEditorSelection. Passing that
     * method's path name here therefore builds the same request, typed as IssuesResponse instead.
     */
    @GET("v2/{issuesMethod}")
    Call<IssuesResponse> getIssuesByMethod(@Path("issuesMethod") String issuesMethod,
                                           @Query("count") int count,
                                           @Query("offset") int offset
            , @Query("magazine_id") Integer magazineId,
                                           @Query("favorite") Integer favorite,
                                           @Query("free") int free, @Query("extended") int extended,
                                           @Query("full") int full,
                                           @Query("token") String token, @Query("distinct") int distinct,
                                           @Query("issue_id") Integer issueId, @Query("type_id") Integer typeId, @Query("filter_by_country") Integer country);

    /**
     * Favorites variant of getArticlesByMethod. It drops free and adds the boxed favorite, which
     * null omits, and order.
     */
    @GET("v2/{articleMethod}")
    Call<ArticlesResponse> getArticlesByMethodFavorite(@Path("articleMethod") String articleMethod,
                                                       @Query("count") int count,
                                                       @Query("offset") int offset,
                                                       @Query("favorite") Integer favorite,
                                                       @Query("order") String order,
                                                       @Query("extended") int extended,
                                                       @Query("token") String token,
                                                       @Query("sort") String sort,
                                                       @Query("rev") String rev);

    /**
     * The flag is named disable, so callers pass the inverse of "enabled": a non-zero value asks
     * the server to turn pushes off for that device.
     */
    @GET("v2/push.set")
    Call<Integer> setPushEnabled(@Query("device_id") String deviceId,
                                 @Query("disable") int disable,
                                 @Query("token") String token);


    /**
     * Id is sent as a String, so callers format it themselves; the result is a plain
     * FensazoResponse.
     */
    @GET("v2/user.set-interesting-category")
    Call<FensazoResponse> setInterestingCategory(@Query("id") String id,
                                          @Query("token") String token);

    /**
     * One of the few calls that carries no token. Full is a String, and pre_tag and post_tag are
     * passed through unchanged, each dropped when null.
     */
    @GET("v2/search")
    Call<SearchResponse> search(@Query(value = "q") String query, @Query("full") String fullPrice,
                              @Query("offset") int offset, @Query("count") int count,
                              @Query("pre_tag") String preTag, @Query("post_tag") String postTag);

    /**
     * Sends a Google Play receipt together with the subscription id. It returns the same
     * FensazoTokenObject type as login, the bind calls and unsubscribeBySource.
     */
    @GET("v2/mdg/user.subscribe-by-google-play")
    Call<FensazoTokenObject> subscribeByGooglePlay(@Query("token") String token,
                                                 @Query("subscription_id") String subscriptionId,
                                                 @Query("receipt_data") String receiptData);


    /**
     * Source picks which subscription origin the server reports on; checkSubscription and
     * unsubscribeBySource share this parameter.
     */
    @GET("v2/mdg/user.subscription-info")
    Call<SubscriptionInfoResponse> checkSubscription(@Query("token") String token,
                                                     @Query("source") String source);

    /**
     * Promo_place and promo_places are separate parameters, and either can be null to leave it
     * out. getPromosForPlace later filters the result by tag.
     */
    @GET("v2/promo.list")
    Call<ApiPromoResponse> getPromos(@Query("lang") String lang, @Query("promo_place") String promoPlace,
                                     @Query("promo_places") String promoPlaces, @Query("token") String token);

    /**
     * Each element of events becomes its own d[] query entry, so an empty list sends no d[] at all
     * and a long list lengthens the URL.
     */
    @POST("v2/statistic.issue-close")
    Call<StatisticIssueResponse> closeIssueStatistic(@Query("session") String session,
                                                     @Query("d[]") List<String> events,
                                                     @Query("token") String token);

    /**
     * Marked deprecated, so each call site gets a compiler warning. It returns IssueResponseEx
     * rather than IssueObject.
     */
    @Deprecated
    @GET("v2/issue.download")
    Call<IssueResponseEx> downloadIssue(@Query("id") int id, @Query("extended") int extended, @Query("token") String token);

    @GET("v2/article.unfavorite")
    Call<Integer> unfavoriteArticle(@Query("article_id") int articleId,
                                    @Query("token") String token);

    /**
     * Also deprecated. The includeFree argument is sent under the query name all.
     */
    @Deprecated
    @GET("v2/issue.articles")
    Call<ArticlesResponse> getIssueArticles(@Query("id") int id,
                                            @Query("token") String token,
                                            @Query("all") int includeFree);



    @GET("v2/bookmark.remove")
    Call<Object> removeBookmark(@Query("id") int id,
                                @Query("page") String page,
                                @Query("token") String token);

    /**
     * Takes only a username, with no token, so it works before any login.
     */
    @GET("v2/mdg/user.send-password")
    Call<SendPasswordResponse> sendPassword(@Query("username") String login);

    /**
     * The body is read as a Set, so duplicate suggestions collapse into one entry.
     */
    @GET("v2/search.autocomplete")
    Call<Set<String>> autocompleteSearch(@Query("q") String query,
                                         @Query("count") int count,
                                         @Query("token") String token);

    @FormUrlEncoded
    @POST("v2/mdg/user.login")
    Call<FensazoTokenObject> login(@Field("username") String login,
                                 @Field("password") String password);

    /**
     * Device_token and device_id are separate values; unregisterPushDevice and push.set identify
     * the device by device_id alone.
     */
    @GET("v2/push.register-device")
    Call<Integer> registerPushDevice(@Query("device_token") String deviceToken,
                                     @Query("device_id") String deviceId,
                                     @Query("token") String token);

    /**
     * Same request shape as closeIssueStatistic, with one d[] entry per event.
     */
    @POST("v2/statistic.issue-update")
    Call<StatisticIssueResponse> updateIssueStatistic(@Query("session") String session,
                                                      @Query("d[]") List<String> events,
                                                      @Query("token") String token);

    @GET("v2/rates.get")
    Call<RateObject> getRate(@Query("type")  int type,
                   @Query("post_id")  int postId,
                   @Query("token") String token);

    /**
     * Returns the bookmarked page numbers for the item id as a Set, so each page appears once.
     */
    @GET("v2/bookmark.pages")
    Call<Set<Integer>> getBookmarkPages(@Query("id") int id,
                                        @Query("token") String token);

    @GET("v2/mdg/user.info")
    Call<FensazoProfileObject> getUserInfo(@Query("token") String token);



    /**
     * Source names the subscription origin to cancel, matching the source parameter of
     * checkSubscription.
     */
    @GET("v2/mdg/user.unsubscribe-by-source")
    Call<FensazoTokenObject> unsubscribeBySource(@Query("token") String token,
                                               @Query("source") String source);

    @GET("v2/article.favorite")
    Call<Integer> favoriteArticle(@Query("article_id") int articleId,
                                  @Query("token") String token);

    /**
     * Takes only a language code and no token. CategoryObject.refreshAll calls it and stores the
     * result.
     */
    @GET("v2/category.list")
    Call<CategoriesResponse> listCategories(@Query("lang") String lang);


    @GET("v2/push.unregister-device")
    Call<Integer> unregisterPushDevice(@Query("device_id") String deviceId,
                                       @Query("token") String token);

    /**
     * The result is a plain FensazoResponse, not an updated issue.
     */
    @GET("v2/issue.buy")
    Call<FensazoResponse> buyIssue(@Query("id") int id,
                                       @Query("token") String token);

    /**
     * Sends an external access token with no session token and returns a FensazoTokenObject, like
     * bindAccountKit.
     */
    @POST("v2/mdg/user.bind-facebook")
    Call<FensazoTokenObject> bindFacebook(@Query("access_token") String accessToken);



    @GET("v2/push.get")
    Call<PushResponse> getPushSettings(@Query("device_id") String deviceId,
                                       @Query("token") String token);

    @GET("v2/share.issue")
    Call<SharedObject> shareIssue(@Query("id") int id, @Query("token") String token);


    @POST("v2/mdg/user.bind-account-kit")
    Call<FensazoTokenObject> bindAccountKit(@Query("access_token") String accessToken);

    @GET("v2/issue.favorite")
    Call<Integer> favoriteIssue(@Query("issue_id") int issueId,
                                @Query("token") String token);

    /**
     * Debug is an int flag sent on every call. The topics come back as a Set, so duplicates
     * collapse.
     */
    @GET("v2/push.topics")
    Call<Set<String>> getPushTopics(@Query("debug") int debug,
                                     @Query("token") String token);

    /**
     * Reports that an article was read. Unlike the statistic calls, it is a GET with only the
     * article id and token.
     */
    @GET("v2/event.article-readed")
    Call<FensazoResponse> markArticleRead(@Query("id") int id, @Query("token") String token);
}
