/*
 * Holds static state shared by network code: the executor list taken from DownloadManager when the
 * class loads, a list of OkHttp calls and a timeout value.
 */
package ru.fensazo.android.util.network;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;

import ru.fensazo.android.api.download.DownloadManager;

/**
 * Класс, хранящий в себе массивы процессов загрузок и REST вызовов.
 */
public class NetworkTasksManager {

    public static ArrayList<ExecutorService> executors = DownloadManager.getExecutors();
    public static ArrayList<Call> calls = new ArrayList<>();
    public static int timeoutMillis = 60000;

    public static void cancelPendingCalls() {

        ArrayList<Call> pendingCalls = new ArrayList<>();
        // The calls are copied into a snapshot before the shared list is emptied.
        pendingCalls.addAll(calls);
        calls.clear();
        for (Call call : pendingCalls) {
        }
    }
}
