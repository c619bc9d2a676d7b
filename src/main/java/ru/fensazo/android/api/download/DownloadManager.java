/*
 * Downloads magazine issues with their articles and images, and stores them per user in an SQLite
 * database (issue and article JSON) and a file cache (images and files). downloadIssueWithId
 * drives a full download: it loads the issue from the cache or the server, submits every image and
 * article download at once, then awaits the futures in order on one issue-executor thread while it
 * updates a progress notification and sends local broadcasts. Per-issue state is kept in shared
 * static maps and sets keyed by issue id (active, progress, task, cancelled), which the download
 * runnable, the two-hour check and resubmitTasks all read. loadFile keeps one pending future per
 * URL in pendingFutures, guarded by lock. The database handle belongs to one user and is reopened
 * when the profile id changes.
 */
package ru.fensazo.android.api.download;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.shockwave.pdfium.CryptLab;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import retrofit2.Response;

import ru.fensazo.android.BaseFensazoApp;
import ru.fensazo.android.R;
import ru.fensazo.android.api.FensazoApi;
import ru.fensazo.android.api.object.ArticleObject;
import ru.fensazo.android.api.object.ArticlesResponse;
import ru.fensazo.android.api.object.ImageObject;
import ru.fensazo.android.api.object.IssueResponseEx;
import ru.fensazo.android.api.object.FensazoProfileObject;
import ru.fensazo.android.api.object.FensazoTokenObject;
import ru.fensazo.android.db.persistence.FsCache;
import ru.fensazo.android.db.persistence.SQLiteDb;
import ru.fensazo.android.util.AndroidUtils;
import ru.fensazo.android.util.Connectivity;
import ru.fensazo.android.util.NotificationUtils;
import ru.fensazo.android.util.PriorityExecutorService;
import ru.fensazo.android.util.analytics.AnalyticsStrategy;

/**
 * All state and methods are static, so every caller shares the same executors, maps and database
 * handle.
 */
public class DownloadManager {
    /**
     * Three threads that run issue loads, whole-issue download runnables and the watcher tasks of
     * loadIssueInternal, plus article loads marked as current.
     */
    public static final ExecutorService issueExecutor = Executors.newFixedThreadPool(3);
    
    /**
     * Monitor for every read and write of pendingFutures inside loadFile.
     */
    public static final Object lock = new Object();
    /**
     * A single thread, so the tasks from cacheArticles run one article at a time in the order they
     * were submitted.
     */
    public static final ExecutorService singleThreadExecutor = Executors.newFixedThreadPool(1);
    /**
     * Runs the article loads that loadArticleFromServer does not mark as current, with their
     * watcher tasks.
     */
    public static final ExecutorService articleExecutor = Executors.newFixedThreadPool(3);
    /**
     * Runs the per-image and per-file downloads that submitImageDownloads and
     * submitArticleImageDownloads queue for an issue.
     */
    public static final ExecutorService imageExecutor = Executors.newFixedThreadPool(3);
    /**
     * Used by loadFile for current requests, which are submitted with priority 1.
     */
    public static final PriorityExecutorService highPriorityExecutor = PriorityExecutorService.create(3);
    /**
     * Used by loadFile for requests that are not current, which are submitted with priority 2.
     */
    public static final PriorityExecutorService lowPriorityExecutor = PriorityExecutorService.create(3);
    /**
     * An id is added when downloadIssueWithId starts and removed in the download runnable's
     * finally block. A second start for an active id goes ahead only if it carries a notification
     * id.
     */
    public static final Set<Integer> activeIssueIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    static {
        // Opens the current user's database when the class loads. If there is no profile yet,
        // database stays null until ensureDatabase or initDatabase finds one.
        initDatabase();
    }

    /**
     * A plain HashMap, so every access goes through synchronized (lock).
     */
    public static final Map<String, Future<File>> pendingFutures = new HashMap<>();

    /**
     * Matches src="http…" with optional whitespace around the equals sign. Group 1 is everything
     * up to the next double quote, so both http and https values are captured.
     */
    public static final Pattern imageSrcPattern = Pattern.compile("src[\\s]*=[\\s]*\"(http[^\"]+)\"");
    /**
     * Number of futures already awaited for each issue id. It is reset to 0 on a fresh start but
     * kept while a download waits for a network, so a resubmitted runnable skips the futures it
     * already finished.
     */
    public static Map<Integer, Integer> downloadProgress = new ConcurrentHashMap<Integer, Integer>();
    /**
     * The download runnable for each issue id. Its presence means the download is registered; the
     * two-hour check, resubmitTasks and the duplicate guard at the end of downloadIssueWithId all
     * rely on it.
     */
    public static Map<Integer, Runnable> downloadTasks = new ConcurrentHashMap<Integer, Runnable>();
    /**
     * downloadIssueWithId posts its two-hour connectivity check only for ids that have no entry
     * here.
     */
    public static Map<Integer, Integer> timeoutScheduled = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Filled by markCancelled and cleared for an id once a cancelled download has removed its
     * cache.
     */
    public static Set<Integer> cancelledIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    /**
     * Keeps ids in the order they were added; duplicates are allowed because addToQueue does not
     * check for them.
     */
    public static LinkedList<Integer> queuedIds = new LinkedList<>();
    /**
     * Handle for the user in currentUserId, replaced by initDatabase or ensureDatabase.
     */
    public static SQLiteDb database;
    /**
     * Profile id the current database was opened for; ensureDatabase compares the live profile id
     * with it.
     */
    public static long currentUserId;

    /**
     * Delegates to ensureDatabase so that a change of user is picked up here as well.
     */
    public static SQLiteDb getDatabase() {
    	return ensureDatabase();
    }
    
    /**
     * With skipAuth set, a fresh database for user 0 is opened on every call. Otherwise the handle
     * is reopened only when the profile id differs from the one it was opened for: a profile id of
     * 7 against currentUserId 3 calls initDatabase, which sets currentUserId to 7.
     */
    public static SQLiteDb ensureDatabase()
    {
    	if( FensazoProfileObject.skipAuth) {
    		database = new SQLite( BaseFensazoApp.getInstance(), 0).getSqliteDb();
    	} else {
    		if(currentUserId != FensazoProfileObject.getInstance().id){
    			initDatabase();
    		}
    	}
    	return database;
    }
    
    /**
     * The parameter is an Integer, so remove(Object) runs and takes out the first entry equal to
     * id, not the element at index id.
     */
    public static void removeFromQueue(Integer id)
    {
    	queuedIds.remove(id);
    }
    
    /**
     * Builds a new list on each call, holding only the image executor and the single-thread
     * executor.
     */
    public static ArrayList<ExecutorService> getExecutors()
    {
    	ArrayList<ExecutorService> executors = new ArrayList<ExecutorService>();
    	executors.add(imageExecutor);
    	executors.add(singleThreadExecutor);
    	return executors;
    }
    
    /**
     * Copies the keys, sorts them ascending and returns the smallest, or 0 when no task is
     * registered. Keys {12, 5, 9} give 5.
     */
    public static int getFirstTaskId()
    {
		ArrayList<Integer> list =  new ArrayList<Integer>();
		list.addAll(downloadTasks.keySet());
		Collections.sort(list);
    	return list.size() > 0 ? list.get(0) : 0;
    }
    
    public static boolean isQueueEmpty()
    {
    	return queuedIds.isEmpty();
    }
    
    /**
     * Submits every stored download runnable again. Progress is kept for waiting downloads, so
     * each rerun cancels the futures whose index is below the saved count and awaits only the
     * rest.
     */
    public static void resubmitTasks() {
    	for (Runnable task : downloadTasks.values()) {
    		issueExecutor.submit(task);
    	}
    }
    
    /**
     * Returns without changes when there is no profile, so database and currentUserId keep their
     * earlier values.
     */
    public static void initDatabase() {
        FensazoProfileObject profile = FensazoProfileObject.getInstance();
        if (profile == null) {
            return;
        }

        database = new SQLite(BaseFensazoApp.getInstance(), profile.id).getSqliteDb();
        currentUserId = profile.id;
    }

    /**
     * The running download checks this between futures, then cancels what remains and deletes the
     * issue's cache.
     */
    public static void markCancelled(int issueId)
    {
    	cancelledIds.add(issueId);
    }

    /**
     * Callers check hasIssueCache first, because reading getString from a cursor with no row
     * throws. Both JSON columns are parsed back into the same classes that saveIssue serialised.
     */
    public static FullIssue loadIssueFromCache(int issueId) {
        String prefUserId = FensazoTokenObject.getCurUserId();
        Cursor cursor = ensureDatabase().queryAll("issues", "extId = ? and user_id = ?", new String[]{Integer.toString(issueId), prefUserId});
        cursor.moveToFirst();
        int issueIndex = cursor.getColumnIndexOrThrow( "issue" );
        int tocIndex = cursor.getColumnIndexOrThrow( "toc" );
        String issueJson = cursor.getString( issueIndex );
        String tocJson = cursor.getString( tocIndex );

        IssueResponseEx issue = new Gson().fromJson(issueJson, IssueResponseEx.class);
        ArticlesResponse articles = new Gson().fromJson(tocJson, ArticlesResponse.class);

        Log.d("DownloadManager", "issue " + issueId + " from cache");

        return new FullIssue(issue, articles);
    }

    /**
     * The parameter is an Integer, so indexOf compares ids with equals.
     */
    public static boolean isQueued(Integer id)
    {
    	// indexOf returns 0 for the head of the queue and -1 for an id not queued.
    	return queuedIds.indexOf(id) >= 0;
    }
    
    /**
     * Both JSON columns are read before the row is deleted, because they are the only record of
     * which image files and article rows belong to the issue. A matching row must exist.
     */
    public static void deleteIssueCache(int issueId) {
        String prefUserId = FensazoTokenObject.getCurUserId();
        Cursor cursor = ensureDatabase().query( "issues", new String[]{ "issue", "toc" }, "extId = ? and user_id = ?", new String[]{ Integer.toString( issueId ), prefUserId } );
        cursor.moveToFirst();

        String issueJson = cursor.getString(0);
        deleteIssueImages(BaseFensazoApp.getInstance(), issueJson);

        String tocJson = cursor.getString(1);
        deleteArticleCache(tocJson);

        ensureDatabase()
            .delete("issues", "extId = ? and user_id = ?", new String[]{Integer.toString(issueId), prefUserId});
    }

    /**
     * True when at least one articles row matches the id and the current user; the row's content
     * is not read.
     */
    public static boolean isArticleCached(int articleId) {
        String curUserId = FensazoTokenObject.getCurUserId();
        Cursor cursor = ensureDatabase().queryIds("articles", "extId = ? and user_id = ?", new String[]{Integer.toString(articleId), curUserId});
        return cursor.moveToFirst();
    }

    /**
     * On a cache hit the callback runs at once on the calling thread. On a miss the server path
     * calls back only when the fragment has an activity, so a null fragment gets no callback from
     * the server.
     */
    public static void loadArticleForFragment(boolean isCurrent, int articleId, @Nullable Fragment fragment, @Nullable Callback<ArticleObject> callback) {
        loadArticleWithCache(isCurrent, articleId, fragment == null ? null : fragment.getActivity(), callback);
        Log.d("ApiRequest", "start " + (isCurrent ? "current" : "nb") + " openArticleById " + articleId);
    }


    /**
     * Reflects only downloads whose runnable has not yet reached its finally block.
     */
    public static boolean isIssueActive(int id) {
        return activeIssueIds.contains(id);
    }
    
    /**
     * Passes -1, so a new notification is created and a duplicate start of an active id is
     * ignored. paid lets the download continue over mobile data.
     */
    public static void downloadIssueWithFlag(int id, boolean paid, String name)
    {
        downloadIssueWithId(id, -1, paid, name);    	
    }
    
    /**
     * Appends without checking, so one id can be queued more than once.
     */
    public static void addToQueue(Integer id)
    {
    	queuedIds.add(id);
    }
    
    /**
     * Stores the whole article as JSON in a row with the article id and the current user id,
     * through insertOrReplace.
     */
    public static void cacheArticle(@NonNull ArticleObject article) {
        ContentValues cv = new ContentValues();
        String prefUserId = FensazoTokenObject.getCurUserId();
        cv.put("extId", article.id);
        cv.put("user_id", prefUserId);
        cv.put("article", new Gson().toJson(article));
        ensureDatabase().insertOrReplace("articles", cv);
    }

    /**
     * fromPaid is false, so the download pauses whenever only mobile data is available.
     */
    public static void downloadIssue(int id, String name)
    {
        downloadIssueWithId(id, -1, false, name);
    }

    /**
     * With paid set, only rows with offline = 1 count; a completed full download sets that flag.
     * Without it, any stored row for the id and the user counts.
     */
    public static boolean hasIssueCache(int id, boolean paid) {
        String prefUserId = FensazoTokenObject.getCurUserId();

        Cursor cursor;
        if (paid) {
            cursor = ensureDatabase().queryIds("issues", "extId = ? and offline = ? and user_id = ?", new String[]{Integer.toString(id), "1", prefUserId});
        } else {
            cursor = ensureDatabase().queryIds("issues", "extId = ? and user_id = ?", new String[]{Integer.toString(id), prefUserId});
        }
        
        return cursor.moveToFirst();
    }
    
    /**
     * Reuses notificationId, which lets a start for an already active id go ahead.
     */
    public static void downloadIssueNotify(int id, int notificationId, String name)
    {
        downloadIssueWithId(id, notificationId, false, name);    	
    }

     /**
      * Registers a notification, loads the issue asynchronously, then builds one runnable that
      * downloads everything and reports progress. Only one runnable per id is registered and
      * submitted.
      */
     public static void downloadIssueWithId(final int id, int notifyId, final boolean fromPaid, final String name) {

        // add returns false when the id is already active. Such a call goes on only if it came
        // with an explicit notification id.
        if (!activeIssueIds.add(id)) {
            if (notifyId == -1) {
                return;
            }
        }

        final NotificationUtils notificationUtils = NotificationUtils.getInstance();
        // Returns the id of the notification that all later progress and result updates replace.
        final int resolvedNotifyId = showDownloadStarted(notifyId, name, id);
        notificationUtils.registerNotification(resolvedNotifyId);

        Future<FullIssue> loadFuture;

        // A stored row is reused as it is. Only an issue with no row is fetched from the server,
        // which also inserts it.
        if (!hasIssueCache(id, false)) {
            loadFuture = issueExecutor.submit(() -> fetchIssueFromServer(id));
        } else {
            loadFuture = issueExecutor.submit(() -> loadIssueFromCache(id));
        }

        final Future<FullIssue> finalLoadFuture = loadFuture;
        getFirstTaskId();

        // A fresh call starts at zero, so the loops below skip no future. Runs started through
        // resubmitTasks bypass this line and keep the saved count.
        downloadProgress.put(id, 0);
        
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread.
        if( timeoutScheduled.get( id ) == null )
        {
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable()
	        {
				@Override
				public void run() {
					//check it is still active - queued for download
					if (downloadTasks.get(id) == null) return;
					
					// After two hours, a download that is still registered and finds only mobile
					// data without wifi, or no connection at all, loses its progress and task
					// entries and gets a failure notification. The running runnable itself is not
					// stopped here.
					if((!Connectivity.isWifiAvailable() && Connectivity.isConnectedMobile())
							|| (!Connectivity.isConnectedMobile() && !Connectivity.isNetworkAvailable())) {
						downloadProgress.remove(id);
						downloadTasks.remove(id);
						notificationUtils.cancelNotification(resolvedNotifyId);
						notificationUtils.showResourceDownloadNotification(R.string.download_rly_failed, resolvedNotifyId, name, id, true);
					}
				}
	        	
	        }, 7200000); // two hours
        }
        
        // Runs on issueExecutor. Everything it needs comes from the captured id, name, flags and
        // load future, so resubmitTasks can run it again.
        final Runnable r = () -> {
            List<ExtendedFuture> imageDownloadFutures = new ArrayList<>();
            List<ExtendedFuture> articleDownloadFutures = new ArrayList<>();
            List<ExtendedFuture> articleImageDownloadFutures = new ArrayList<>();

            String displayName = null;

            // max starts at 1 so the percentages below never divide by zero. It keeps one extra
            // unit above the future count, which the preview download never adds to i. Example: 3
            // issue images, 4 articles and 2 article images give max 10, and the last progress
            // shown is 90.
            int max = 1;
            int i = 0;

            try {
                // Blocks until the load finishes; a failed load rethrows here and goes to the
                // catch block.
                FullIssue downloadedIssue = finalLoadFuture.get();
                displayName = name;
                if (displayName == null) {
                    displayName = downloadedIssue.issue.magazine.name + " " + downloadedIssue.issue.issue.getShortNumAndDate(downloadedIssue.issue.magazine);
                }

                // An issue cancelled before this point submits nothing, so all three lists stay
                // empty, max stays 1 and the cancelled branch below removes the cache.
                boolean cancelled = isCancelled(id);
                if (!cancelled) {
                    // All three groups are submitted at once and run in parallel on their own
                    // executors, while this thread awaits them in list order.
                    imageDownloadFutures = wrapFutures(submitImageDownloads(downloadedIssue.issue));
                    articleDownloadFutures = wrapFutures(cacheArticles(downloadedIssue.articles));
                    articleImageDownloadFutures = wrapFutures(submitArticleImageDownloads(downloadedIssue.articles));

                    max = 1 + imageDownloadFutures.size() + articleDownloadFutures.size() + articleImageDownloadFutures.size();

                    // large preview image
                    downloadImage(downloadedIssue.issue.issue.getLargeImageUrl());
                }
                // Shows the starting percentage: 0 on a fresh start, or the saved count over max
                // when resumed.
                showDownloadProgress(notificationUtils, id, resolvedNotifyId, displayName, (downloadProgress.get(id) * 100) / max);

                // i counts across all three lists. A saved count of 5 with 3 images cancels those
                // 3, then the articles at i = 3 and 4, and awaits from i = 5, since 5 > 5 is
                // false.
                for (ExtendedFuture imageDownloadFuture : imageDownloadFutures) {
                    cancelled = isCancelled(id);
                    if (cancelled || downloadProgress.get(id) > i) {
                        imageDownloadFuture.cancel(true);
                        i++;
                        continue;
                    }

                    showDownloadProgress(notificationUtils, id, resolvedNotifyId, displayName, (i * 100) / max);
                    if (!fromPaid)
                    {
                    	// Unless the issue was bought, mobile data without wifi stops the loop
                    	// through DownloadCancelledException. The catch keeps the task registered
                    	// and shows a waiting-for-wifi message.
                    	if( Connectivity.isConnectedMobile() && !Connectivity.isWifiAvailable())
                    		throw new DownloadCancelledException(); //throw error and notify about waiting wi-fi connection
                    }
                    // Rethrows the download's failure as an ExecutionException, which the catch
                    // block treats as a network wait or a hard failure.
                    imageDownloadFuture.await();
                    i++;
                    // Stored after each future so that a resumed run knows how far it got.
                    downloadProgress.put(id, i);
                }

                // Same skip, pause and count rules as the image loop, with i continuing from where
                // that loop stopped.
                for (ExtendedFuture articleDownloadFuture : articleDownloadFutures) {
                    cancelled = isCancelled(id);
                    if (cancelled || downloadProgress.get(id) > i) {
                        articleDownloadFuture.cancel(true);
                        i++;
                        continue;
                    }

                    showDownloadProgress(notificationUtils, id, resolvedNotifyId, displayName, (i * 100) / max);
                    if (!fromPaid)
                    	if( Connectivity.isConnectedMobile() && !Connectivity.isWifiAvailable())
                    		throw new DownloadCancelledException(); //throw error and notify about waiting wi-fi connection
                    articleDownloadFuture.await();
                    
                    i++;
                    downloadProgress.put(id, i);
                }

                // Same rules again for the article lead images, which are the last group.
                for (ExtendedFuture articleImageDownloadFuture : articleImageDownloadFutures) {
                    cancelled = isCancelled(id);
                    if (cancelled || downloadProgress.get(id) > i) {
                        articleImageDownloadFuture.cancel(true);
                        i++;
                        continue;
                    }

                    showDownloadProgress(notificationUtils, id, resolvedNotifyId, displayName, (i * 100) / max);
                    if (!fromPaid)
                    	if( Connectivity.isConnectedMobile() && !Connectivity.isWifiAvailable())
                    		throw new DownloadCancelledException(); //throw error and notify about waiting wi-fi connection
                    
                    articleImageDownloadFuture.await();
                    i++;
                    downloadProgress.put(id, i);
                }

                // cancelled holds the last check; with no futures it still holds the check made
                // before submission.
                if (!cancelled) {
                    // Setting offline = 1 is what makes hasIssueCache(id, true) and
                    // iterateCachedIssues(true) count the issue as fully downloaded.
                    ensureDatabase().execSql("UPDATE issues SET offline = 1 WHERE extId = " + id);
                    notificationUtils.cancelNotification(resolvedNotifyId);
                    notificationUtils.showNotification(String.format(Locale.getDefault(), BaseFensazoApp.getInstance().getString(R.string.download_finished), displayName));
                } else {
                    // Deletes the issue's files, article rows and issue row, then clears the
                    // cancel flag so that a later download of the same id is not cancelled at
                    // once.
                    deleteIssueCache(id);

                    cancelledIds.remove(id);

                    notificationUtils.cancelNotification(resolvedNotifyId);
                    if (displayName != null)
                    	notificationUtils.showDownloadNotification(String.format(Locale.getDefault(), BaseFensazoApp.getInstance().getString(R.string.download_cancel), displayName), resolvedNotifyId, displayName, id, false);
                    else
                    	notificationUtils.showResourceNotification(R.string.download_rly_cancel);
                }

                // Reached only on normal completion or cancellation; after this, resubmitTasks no
                // longer sees the download.
                downloadProgress.remove(id);
                downloadTasks.remove(id);
            } catch (Throwable exc) {
                exc.printStackTrace();

                if (!Connectivity.isNetworkAvailable() || (exc instanceof DownloadCancelledException)) {
                    // The wifi message is chosen only for unpaid downloads that are on mobile data
                    // without wifi; every other waiting case shows the internet message.
                    if (!fromPaid && Connectivity.isConnectedMobile() && !Connectivity.isWifiAvailable())
                    {
                    	notificationUtils.showNotificationWithProgress(BaseFensazoApp.getInstance().getString(R.string.download_waiting_wifi), resolvedNotifyId, (i * 100) / max, id);
                    } else {
                    	notificationUtils.showNotificationWithProgress(BaseFensazoApp.getInstance().getString(R.string.download_waiting_internet), resolvedNotifyId, (i * 100) / max, id);
                    }	
                	
                } else {
                	downloadProgress.remove(id);
                	downloadTasks.remove(id);
                    notificationUtils.cancelNotification(resolvedNotifyId);
                    
                    if (displayName == null)
                    	notificationUtils.showNotification(BaseFensazoApp.getInstance().getString(R.string.download_rly_failed));
                    else
                    	notificationUtils.showDownloadNotification(BaseFensazoApp.getInstance().getString(R.string.download_rly_failed), resolvedNotifyId, displayName, id, true);
                }

                Log.e("DownloadManager", "error while downloading issue", exc);
            } finally {
                // cancel(false) does not interrupt tasks that are running; futures already
                // finished ignore it.
                for (ExtendedFuture future : articleDownloadFutures) {
                    future.cancel(false);
                }

                for (ExtendedFuture future : imageDownloadFutures) {
                    future.cancel(false);
                }

                for (ExtendedFuture future : articleImageDownloadFutures) {
                    future.cancel(false);
                }

                articleDownloadFutures.clear();
                imageDownloadFutures.clear();
                articleImageDownloadFutures.clear();

                // Cleared even for a waiting download. A later call for the id shows a
                // notification and loads the issue, but submits nothing while the old runnable is
                // still in downloadTasks.
                activeIssueIds.remove(id);

                // Every outcome ends with a broadcast carrying finish = true for the id.
                Intent intent = new Intent("ru.fensazo.android.DownloadManager.ACTION_ISSUE_DOWNLOAD_STATUS");
                intent.putExtra("id", id);
                intent.putExtra("finish", true);
                LocalBroadcastManager.getInstance(BaseFensazoApp.getInstance()).sendBroadcast(intent);
            }
        };
                                   
        // A runnable already registered for the id, running or waiting for a network, keeps its
        // place, and the new r is dropped.
        if (downloadTasks.get(id) == null) {
        	downloadTasks.put(id, r);
        	issueExecutor.submit(r);
        }
    }

    /**
     * Thrown only by the download loops to pause an unpaid download until wifi is available.
     */
    static class DownloadCancelledException extends Exception {
        public DownloadCancelledException() {}
    }

    /**
     * Compares each stored id with the unboxed id, which gives the same answer as a contains call.
     */
    public static boolean isCancelled(int id) {
        for (Integer i : cancelledIds) {
            if (id == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pairs a future with its position in the list that wrapFutures received.
     */
    public static class ExtendedFuture
    {
    	public int index;
        public Future future;

        public ExtendedFuture(Future future, int index) {
            this.future = future;
            this.index = index;
        }

        /**
         * Blocks until the future is done; its result is discarded and a failure comes back as
         * ExecutionException.
         */
        public void await() throws InterruptedException, ExecutionException {
            future.get();
        }

        public void cancel(boolean mayInterrupt) {
            future.cancel(mayInterrupt);
        }
    }

    /**
     * Both methods are called on the UI thread through runOnUiThread by the async loaders; a cache
     * hit calls onSuccess on the caller's thread.
     */
    public interface Callback<T> {
        void onSuccess(T result);
        
        void onError(Throwable cause);
    }

    /**
     * Runs the query in its constructor and keeps hasMore true while the cursor sits on a row.
     * next reads the current row, then advances, so callers must check hasNext before each next.
     */
    private static class IssueCursorIterator implements Iterator<IssueResponseEx> {
        public final Cursor cursor;

        public boolean hasMore;

        public IssueCursorIterator(boolean paid) {
            String prefUserId = FensazoTokenObject.getCurUserId();

            if (paid) {
                cursor = getDatabase().query("issues", new String[]{"issue"}, "offline = ? and user_id = ?", new String[]{"1", prefUserId});
            } else {
                cursor = getDatabase().query("issues", new String[]{"issue"}, "user_id = ?", new String[]{prefUserId});
            }

            hasMore = cursor.moveToFirst();
        }

        @Override
        public boolean hasNext() {
            return hasMore;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }

        @Override
        public IssueResponseEx next() {
            String issueJson = cursor.getString(0);
            IssueResponseEx issue = new Gson().fromJson(issueJson, IssueResponseEx.class);

            hasMore = cursor.moveToNext();
            return issue;
        }
    }

    /**
     * Each call to iterator() runs a new query, so the returned Iterable can be looped more than
     * once and reflects the rows present at that moment.
     */
    public static Iterable<IssueResponseEx> iterateCachedIssues(boolean paid) {
        return () -> new IssueCursorIterator(paid);
    }

    public static List<String> extractImageUrls(String content) {
        List<String> result = new ArrayList<>();

        Matcher matcher = imageSrcPattern.matcher(content);
        while (matcher.find()) {
            // The pattern has exactly one group, so this check is always true. The HTML entity
            // decoding turns "&amp;" in a src value into "&".
            if (matcher.groupCount() == 1) {
                result.add(Html.fromHtml(matcher.group(1)).toString());
            }
        }

        return result;
    }

    /**
     * A cache hit calls back synchronously on the calling thread; a miss loads asynchronously.
     * With a null callback a cache hit does nothing.
     */
    public static void loadArticleWithCache(boolean isCurrent, final int articleId, @Nullable Activity activity, @Nullable Callback<ArticleObject> callback) {
        ArticleObject cached = loadArticleFromCache(articleId);
        if (cached == null) {
            loadArticleFromServer(isCurrent, articleId, activity, callback);
        } else if (callback != null) {
            callback.onSuccess(cached);

            Log.d("DownloadManager", "article " + articleId + " from cache");
        }
    }

    /**
     * Returns null when no row matches for the current user, which loadArticleWithCache uses to
     * decide whether to go to the server.
     */
    public static ArticleObject loadArticleFromCache(int articleId) {
        String prefUserId = FensazoTokenObject.getCurUserId();
        Cursor cursor = ensureDatabase().queryAll("articles", "extId = ? and user_id = ?", new String[]{Integer.toString(articleId), prefUserId});

        if (!cursor.moveToFirst()) {
            return null;
        }
        
        int articleIndex = cursor.getColumnIndexOrThrow( "article" );
        String articleJson = cursor.getString( articleIndex );
        return new Gson().fromJson(articleJson, ArticleObject.class);
    }

    public static AnalyticsStrategy getAnalytics() {
        return BaseFensazoApp.getAnalyticsStrategy();
    }

    /**
     * The body of a successful answer; an error status throws, so it is never taken for the file.
     */
    private static byte[] fetchBytes(String url) throws IOException {
        okhttp3.Response response = FensazoApi.getOkHttpClient().newCall(
                new Request.Builder().url(url).build()
        ).execute();
        if (!response.isSuccessful()) {
            // Closing before the throw releases the connection; the status code stays readable on
            // the closed response.
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        // bytes() reads the whole body into memory.
        return response.body().bytes();
    }

    /**
     * Unlike downloadImage, this stores the bytes as received, with no bitmap re-encoding. Any
     * exception or error status on the first attempt is followed by one retry after five seconds,
     * and a failure of the retry is thrown to the caller.
     */
    public static File downloadFile(@NonNull String url) throws IOException {
        Context context = BaseFensazoApp.getInstance();
        File file = FsCache.INSTANCE.getFile(context, url);
        
        // An existing cached file is returned without any network call or analytics event.
        if (FsCache.INSTANCE.exists(context, url)) {
            return file;
        }
        // The timing covers both attempts and the five-second pause, and it is reported through
        // trackLongEvent keyed by the URL.
        long t = SystemClock.uptimeMillis();

        byte[] result;
        try {
            result = fetchBytes(url);
        } catch (Exception exc) {
            // повторная попытка после паузы
            try {
                TimeUnit.SECONDS.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            result = fetchBytes(url);
        }

        getAnalytics().trackLongEvent(url, SystemClock.uptimeMillis() - t);

        // URLs ending in .pdf have their bytes passed through CryptLab.b before writing. If it
        // throws, the bytes as received are written.
        if (url.endsWith(".pdf")) {
            try {
                result = CryptLab.b(result, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The bytes are written in one call, replacing any earlier content of the cache file.
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(result);
            stream.close();
        } finally {
            try {
                stream.close();
            } catch (Exception exc) {}
        }
        return file;
    }

    /**
     * The token is read once on the calling thread and shared by every task. Each task reuses a
     * cached article or downloads and stores it, then fetches its inline images on the same single
     * thread. Futures are returned in the order of articles.items.
     */
    public static List<Future> cacheArticles(final ArticlesResponse articles) {
        final String userToken = FensazoTokenObject.getCurToken();

        List<Future> futures = new ArrayList<>();
        for (final ArticleObject articleItem : articles.items) {
            Future future = singleThreadExecutor.submit(() -> {
                ArticleObject article;

                if (isArticleCached(articleItem.id)) {
                    article = loadArticleFromCache(articleItem.id);
                } else {
                    article = FensazoApi.getApiInterface().downloadArticle(articleItem.id, userToken, 0).execute().body();
                    cacheArticle(article);
                }

                cacheArticleImages(article);
                return null;
            });
            
            futures.add(future);
        }

        return futures;
    }

    @NonNull
    @WorkerThread
    public static File downloadImage(@NonNull String url) throws IOException {
        Context context = BaseFensazoApp.getInstance();
        File file = FsCache.INSTANCE.getFile(context, url);
        if (FsCache.INSTANCE.exists(context, url)) {
            return file;
        }
        byte[] result;
        try {
            result = fetchBytes(url);
        } catch (Exception exc) {
            // повторная попытка после паузы
            try {
                TimeUnit.SECONDS.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            result = fetchBytes(url);
        }
        
        return saveImageToFile(result, url, file);
    }

    @WorkerThread
    public static void cacheArticleImages(ArticleObject article) throws IOException {
        for (String url : extractImageUrls(article.content)) {
            DownloadManager.downloadImage(url);
        }
    }

    /**
     * A null fragment passes a null activity, so no callback is made.
     */
    public static void loadIssueForFragment(int id, @Nullable Fragment fragment, @Nullable Callback<FullIssue> callback) {
        loadIssueForActivity(id, fragment == null ? null : fragment.getActivity(), callback);
    }

    public static void loadIssueForActivity(final int id, @Nullable Activity activity, @Nullable Callback<FullIssue> callback) {
        // The update flag is true when a row already exists, so a server fetch updates that row
        // instead of inserting a second one.
        loadIssueInternal(id, activity, callback, hasIssueCache(id, false));
    }

    /**
     * Rewrites only the issue and toc columns for the current user; the offline flag keeps its
     * value.
     */
    public static void updateIssueCache( @NonNull IssueResponseEx issue, @NonNull ArticlesResponse articles ) {
        ContentValues cv = new ContentValues();
        String prefUserId = FensazoTokenObject.getCurUserId();
        cv.put( "issue", new Gson().toJson(issue) );
        cv.put( "toc", new Gson().toJson(articles ) );
        ensureDatabase().update( "issues", cv, "extId = ? and user_id = ?", new String[]{ Integer.toString( issue.issue.id ), prefUserId } );
    }

    /**
     * progress is a percentage from 0 to 100. The same value goes to the notification and to a
     * local broadcast with the id and a "progress" extra.
     */
    public static void showDownloadProgress(NotificationUtils notificationUtils, int id, int notificationId, String name, int progress) {
        final BaseFensazoApp app = BaseFensazoApp.getInstance();

        notificationUtils.showNotificationWithProgress(String.format(Locale.getDefault(), app.getString(R.string.downloading), name), notificationId, progress, id);
        notificationUtils.registerNotification(notificationId);

        Intent i = new Intent("ru.fensazo.android.DownloadManager.ACTION_ISSUE_DOWNLOAD_STATUS");
        i.putExtra("id", id);
        i.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(app).sendBroadcast(i);
    }

    /**
     * The message gets ": name" appended, or a period when name is null. With -1 a new
     * notification is shown and its returned id is used; otherwise the given id is updated with
     * progress -1.
     */
    public static int showDownloadStarted(int notifyId, String name, int id) {
    	String message = BaseFensazoApp.getInstance().getString(R.string.download_started);
    	if (name == null)
    		message += ".";
    	else message += ": " + name;
    	
    	int ret = 0; 
    	if (notifyId  == -1) {
    		ret = NotificationUtils.getInstance().showNotificationWithId(message, id);
    	} else {
    		NotificationUtils.getInstance().showNotificationWithProgress(message, notifyId, -1, id);
    		ret = notifyId;
    	}
    	return ret;
    }

    /**
     * With expired false, only rows with offline = 0 (issues not fully downloaded) are cleared;
     * with true, every row of the current user is. Files and article rows go first, because they
     * are found through each row's JSON.
     */
    public static void clearIssueCache(boolean expired) {
        String curUserId = FensazoTokenObject.getCurUserId();
        Cursor cursor;

        if (!expired) {
            cursor = ensureDatabase().query("issues", new String[]{"issue", "toc"}, "offline = ? and user_id = ?", new String[]{"0", curUserId});
        } else {
            cursor = ensureDatabase().query("issues", new String[]{"issue", "toc"}, "user_id = ?", new String[]{curUserId});
        }

        if (cursor.moveToFirst()) {
            Context context = BaseFensazoApp.getInstance();

            do {
                deleteIssueImages(context, cursor.getString(0));
                deleteArticleCache(cursor.getString(1));
            } while (cursor.moveToNext());
        }

        if (!expired) {
            ensureDatabase().delete("issues", "offline = ? and user_id = ?", new String[]{"0", curUserId});
        } else {
            ensureDatabase().delete("issues", "user_id = ?", new String[]{curUserId});
        }
    }

    /**
     * A cached file is reported at once on the calling thread. Otherwise any older future for the
     * URL is cancelled without interrupt, the new download is recorded in pendingFutures, and a
     * watcher task on the same executor reports the result on the fragment's UI thread.
     */
    public static void loadFile(final boolean isCurrent, @NonNull final String url, @Nullable final Fragment fragment, @Nullable final Callback<File> callback) {
        final PriorityExecutorService executor = isCurrent ? highPriorityExecutor : lowPriorityExecutor;
        Context context = BaseFensazoApp.getInstance();
        if (FsCache.INSTANCE.exists(context, url)) {
            if (callback != null) {
                callback.onSuccess(FsCache.INSTANCE.getFile(context, url));
            }
            return;
        }

        Future<File> future;
        synchronized (lock) {
            Future<File> outdated = pendingFutures.get(url);
            if (outdated != null) {
                outdated.cancel(false);
            }

            try {
                for (Future<File> f : pendingFutures.values()) {
                    // Calls boostPriority with !isCurrent for every pending future, not only for
                    // this URL's; its exceptions are logged and do not stop the load.
                    PriorityExecutorService.boostPriority(f, !isCurrent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error", e.getMessage() == null ? "no message" : e.getMessage());
            }
        }
        // Submitted outside the lock and recorded under it afterwards; downloadFile returns at
        // once if another task has already stored the file.
        future = executor.submitCallable(() -> downloadFile(url), isCurrent ? 1 : 2);
        synchronized (lock) {
            pendingFutures.put(url, future);
        }

        // The watcher blocks on future.get. A future cancelled by a newer request for the same URL
        // throws CancellationException here, which goes to onError.
        executor.submitRunnable(() -> {
            try {
                File file = future.get();

                // With no fragment or no callback the result is dropped, but the finally block
                // still clears the map entry.
                if (fragment == null || callback == null) {
                    return;
                }

                fragment.getActivity().runOnUiThread(() -> callback.onSuccess(file));
            } catch (Throwable exc) {
                if (fragment == null || callback == null) {
                    return;
                }
                fragment.getActivity().runOnUiThread(() -> callback.onError(exc));
            } finally {
                // The URL is removed only while this future is still the one in the map, so a
                // newer future for the same URL stays.
                synchronized (lock) {
                    if (pendingFutures.get(url) == future) {
                        pendingFutures.remove(url);
                    }
                }
            }
        }, !isCurrent ? 2 : 1);
    }

    /**
     * Goes to the server whenever a network is available or no fully downloaded copy exists, and
     * falls back to the stored row only offline. A second task on the same executor waits for the
     * result and calls back on the activity's UI thread.
     */
    public static void loadIssueInternal(final int id, @Nullable Activity activity, @Nullable Callback<FullIssue> callback, final boolean update) {
        Future<FullIssue> loadFuture;

        if (Connectivity.isNetworkAvailable() || !hasIssueCache(id, true)) {
        	loadFuture = issueExecutor.submit(() -> {
                return fetchAndStoreIssue(id, update);
            });
        } else {
            loadFuture = issueExecutor.submit(() -> loadIssueFromCache(id));
        }

        final Future<FullIssue> finalLoadFuture = loadFuture;
        issueExecutor.submit(() -> {
            try {
                FullIssue result = finalLoadFuture.get();

                Log.d("DownloadManager", "issue " + id + " from API");

                // With a null callback or activity the result is dropped after loading; the server
                // path has already stored it.
                if (callback == null || activity == null) {
                    return;
                }

                activity.runOnUiThread(() -> callback.onSuccess(result));
            } catch (Throwable exc) {
                if (callback == null || activity == null) {
                    return;
                }

                activity.runOnUiThread(() -> callback.onError(exc));
            }
        });
    }

    @WorkerThread
    public static FullIssue fetchIssueFromServer(int id) throws IOException {
        return fetchAndStoreIssue(id, false);
    }

    @WorkerThread
    public static FullIssue fetchAndStoreIssue(int id, boolean update) throws IOException {
        Response<ArticlesResponse> articlesResponse = FensazoApi.getApiInterface().getIssueArticles(id, FensazoTokenObject.getCurToken(), 1).execute();
        Response<IssueResponseEx> issueResponse = FensazoApi.getApiInterface().downloadIssue(id, 1, FensazoTokenObject.getCurToken()).execute();

        if (issueResponse.code() == 403 || articlesResponse.code() == 403) {
            throw new IOException("403");
        }

        ArticlesResponse articles = articlesResponse.body();
        IssueResponseEx issue = issueResponse.body();

        if (articles == null) {
            Log.d("DownloadManager", "code: " + articlesResponse.code());
            throw new NullPointerException("TOC for issue " + id + " is null");
        }

        if (issue == null) {
            Log.d("DownloadManager", "code: " + issueResponse.code());
            throw new NullPointerException("Issue " + id + " is null");
        }

        if (update) {
            String curUserId = FensazoTokenObject.getCurUserId();
            // With update set a stored row must exist; its JSON provides the images already cached
            // on disk.
            Cursor cursor = ensureDatabase().queryAll("issues", "extId = ? and user_id = ?", new String[]{Integer.toString(id), curUserId} );
            cursor.moveToFirst();
            int issueIndex = cursor.getColumnIndexOrThrow( "issue" );
            String issueJson = cursor.getString( issueIndex );
            IssueResponseEx cachedIssue = new Gson().fromJson(issueJson, IssueResponseEx.class);
            List<ImageObject> images = cachedIssue.getImages(true);

            FsCache cache = FsCache.INSTANCE;
            Context ctx = BaseFensazoApp.getInstance();
            // Each cached image whose file exists replaces the new issue's pdf entry at the same
            // index. With cached [a, b, c] and files only for a and c, pdf[0] becomes a and pdf[2]
            // becomes c, and b's slot keeps the server value. set needs the new list to be at
            // least as long.
            for (int imgIndex = 0; imgIndex < images.size(); imgIndex++)
            {
                ImageObject img = images.get(imgIndex);
                if (cache.exists(ctx, img.url) && issue.content.pdf != null)
                    issue.content.pdf.set(imgIndex, img);

            }
            updateIssueCache(issue, articles);
        } else {
            saveIssue(issue, articles);
        }

        return new FullIssue(issue, articles);
    }

    /**
     * Each index is the future's position in the input list: the first gets 0, the next 1, and so
     * on.
     */
    public static List<ExtendedFuture> wrapFutures(List<Future> futures) {
        List<ExtendedFuture> result = new ArrayList<>();

        int i = 0;
        for (Future future : futures) {
            result.add(new ExtendedFuture(future, i));
            i++;
        }

        return result;
    }

    /**
     * When there are at least as many large images as pdf images, only the large images (raw) and
     * the thumbnails (re-encoded) are queued. Otherwise the pdf images are queued as well.
     * Example: 20 pdf and 20 large give 20 + thumbs futures; 20 pdf and 0 large give thumbs + 20.
     */
    public static List<Future> submitImageDownloads(IssueResponseEx issue) {
        List<ImageObject> pdf = issue.getImages(false);
        List<ImageObject> largeImages = issue.getImages(true);
        List<ImageObject> thumbs = issue.getThumbs();

        if (largeImages.size() >= pdf.size()) {
            List<Future> futures = new ArrayList<>(pdf.size());

            for (ImageObject largeImage : largeImages) {
                futures.add(imageExecutor.submit(() -> DownloadManager.downloadFile(largeImage.url)));
            }

            for (ImageObject thumb : thumbs) {
                futures.add(imageExecutor.submit(() -> DownloadManager.downloadImage(thumb.url)));
            }

            return futures;
        }

        List<Future> futures = new ArrayList<>(largeImages.size() + pdf.size() + thumbs.size());
        for (ImageObject img : largeImages) {
            futures.add(imageExecutor.submit(() -> DownloadManager.downloadFile(img.url)));
        }
        
        for (ImageObject thumb : thumbs) {
        	futures.add(imageExecutor.submit(() -> DownloadManager.downloadImage(thumb.url)));
        }

        for (ImageObject img : pdf) {
            futures.add(imageExecutor.submit(() -> DownloadManager.downloadImage(img.url)));
        }

        return futures;
    }

    /**
     * Articles with an empty lead image URL are skipped, so the result can be shorter than the
     * article list. Lead images are stored raw through downloadFile.
     */
    public static List<Future> submitArticleImageDownloads(ArticlesResponse articles) {
        final List<Future> result = new ArrayList<>();

        for (ArticleObject el : articles.items) {
            final String imgUrl = el.getImageUrl();
            if (imgUrl.isEmpty()) {
                continue;
            }

            result.add(imageExecutor.submit(() -> downloadFile(imgUrl)));
        }

        return result;
    }

    /**
     * Current requests share issueExecutor, and others use articleExecutor. The fetch and its
     * watcher run on the same executor. A null body becomes an error; on success the inline images
     * are fetched on a new thread, and the row is stored before the callback.
     */
    public static void loadArticleFromServer(boolean current, final int articleId, @Nullable final Activity activity, @Nullable Callback<ArticleObject> callback) {
        final String userToken = FensazoTokenObject.getCurToken();

        final ExecutorService executor = current ? issueExecutor : articleExecutor;
        final Future<ArticleObject> articleFuture = executor.submit(() -> {
            return FensazoApi.getApiInterface().downloadArticle(articleId, userToken, 0).execute().body();
        });

        executor.submit(() -> {
            try {
                final ArticleObject article = articleFuture.get();
                if (article == null) {
                    throw new NullPointerException("article from server is null");
                }

                Runnable run = () -> {
                    try {
                        // Failures here are only printed, so the article is still cached and
                        // delivered even without its images.
                        cacheArticleImages(article);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                };
                Thread thread = new Thread(run);
                thread.start();

                cacheArticle(article);

                Log.d("DownloadManager", "article " + articleId + " from API");

                if (callback == null) {
                    return;
                }

                if (activity != null) {
                    activity.runOnUiThread(() -> callback.onSuccess(article));
                }
            } catch (Throwable exc) {
                if (callback == null) {
                    return;
                }
                
                if (activity != null) {
                	activity.runOnUiThread(() -> callback.onError(exc));
                }
            }
        });
    }

    /**
     * imageData.length / 500000 is integer division, so 4,000,000 bytes give 8 and a divisor of
     * about 2.83. A 3000 × 2000 image then targets 1060 × 707, and calculateInSampleSize returns
     * 2. saveImageToFile calls this only above 500,000 bytes, so the quotient is at least 1.
     */
    public static Bitmap decodeScaledBitmap(byte[] imageData) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        double inSampleSize = Math.sqrt(imageData.length / 500000);
        double widthD = ((double) options.outWidth) / inSampleSize;
        double heightD = ((double) options.outHeight) / inSampleSize;
        options.inSampleSize = calculateInSampleSize(options, (int) widthD, (int) heightD);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    }

    /**
     * With 3000 × 2000 and a request of 1060 × 707, the halves are 1500 × 1000. 1500 ≥ 1060 and
     * 1000 ≥ 707 give 2, then 750 < 1060 stops the loop, so the result is 2. An image no larger
     * than the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * A null array returns null before the file is opened. Arrays over 500,000 bytes are
     * downsampled while decoding, and the result is written as JPEG at quality 90 whatever the
     * source format.
     */
    public static File saveImageToFile(byte[] imageArray, String url, File file) throws FileNotFoundException {
        final Point displaySize = AndroidUtils.getDisplaySize();
        if (imageArray == null) {
            return null;
        }
        final FileOutputStream fileOutput = new FileOutputStream(file);

        final Bitmap bitmap;

        if (imageArray.length > 500000) {
            bitmap = decodeScaledBitmap(imageArray);
        } else {
            bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
        }

        // A byte array that BitmapFactory cannot decode is only logged, and nothing is compressed
        // into the file.
        if (bitmap == null) {
            Log.d("DEBUG", "Temporal URL is Broken: " + url);
        } else if (bitmap.getWidth() > displaySize.x || bitmap.getHeight() > displaySize.y) {
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, displaySize.x,
                    bitmap.getHeight() * displaySize.x / bitmap.getWidth(), true);
            bitmap.recycle();
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, new BufferedOutputStream(fileOutput, 1024));
            newBitmap.recycle();
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, new BufferedOutputStream(fileOutput, 1024));
            bitmap.recycle();
        }

        try {
            fileOutput.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Uses a plain insert and does not set offline; the flag becomes 1 only after a full download
     * finishes.
     */
    public static void saveIssue( @NonNull IssueResponseEx issue, @NonNull ArticlesResponse articles ) {
        ContentValues cv = new ContentValues();
        String prefUserId = FensazoTokenObject.getCurUserId();
        cv.put( "extId", issue.issue.id );
        cv.put( "user_id", prefUserId );
        cv.put("issue", new Gson().toJson(issue));
        cv.put("toc", new Gson().toJson(articles));
        ensureDatabase().insert( "issues", cv );
    }

    /**
     * Deletes the cached files for both image lists. delete returns false for a file that is
     * missing, and that result is ignored.
     */
    public static void deleteIssueImages(Context context, String issueJson) {
        IssueResponseEx issue = new Gson().fromJson(issueJson, IssueResponseEx.class);
        for (ImageObject pdfImg : issue.getImages(true)) {
            FsCache.INSTANCE.getFile(context, pdfImg.url)
                .delete();
        }

        for (ImageObject img : issue.getImages(false)) {
            FsCache.INSTANCE.getFile(context, img.url)
                .delete();
        }
    }

    /**
     * For each table-of-contents entry the stored article is read first, so its inline images can
     * be found before its row is deleted. The lead image file is removed as well.
     */
    public static void deleteArticleCache(String tocJson) {
        ArticlesResponse toc = new Gson().fromJson(tocJson, ArticlesResponse.class);

        String prefUserId = FensazoTokenObject.getCurUserId();
        Context context = BaseFensazoApp.getInstance();
        for (ArticleObject article : toc.items) {
            deleteArticleImages(loadArticleFromCache(article.id));
            FsCache.INSTANCE.getFile(context, article.getImageUrl()).delete();
            ensureDatabase().delete("articles", "extId = ? and user_id = ?", new String[]{Integer.toString(article.id), prefUserId});
        }
    }

    public static void deleteArticleImages(ArticleObject article) {
        // An article with no stored row arrives as null and has no inline images to delete.
        if (article == null) {
            return;
        }

        Context context = BaseFensazoApp.getInstance();
        for (String url : extractImageUrls(article.content)) {
            FsCache.INSTANCE.getFile(context, url)
                .delete();
        }
    }
}
