/*
 * Fixed-size thread pool whose work queue is a PriorityBlockingQueue, so waiting tasks are ordered
 * by ComparableFutureTask's comparison. submitCallable wraps the callable's FutureTask in a
 * ComparableFutureTask; submitRunnable wraps the runnable. taskMap maps a returned Future to its
 * wrapper, which boostPriority uses to raise the priority.
 */
package ru.fensazo.android.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityExecutorService extends ThreadPoolExecutor {

    /**
     * Static, so every instance of the pool shares it; it is a plain HashMap.
     */
    public static Map<Future,ComparableFutureTask> taskMap = new HashMap<>();

    public PriorityExecutorService(int corePoolSize, int maximumPoolSize,
                                    long keepAliveTime, TimeUnit unit,
                                    BlockingQueue<Runnable> workQueue) {
        super(corePoolSize,maximumPoolSize,keepAliveTime,unit,workQueue);

    }

    public static PriorityExecutorService create(int aThreadsNumber){
        // Core and maximum sizes are both n and the queue is unbounded, so the pool runs at most n
        // threads and queues the rest. Queued tasks must be Comparable.
        return new PriorityExecutorService(aThreadsNumber,aThreadsNumber,0,
                TimeUnit.MILLISECONDS,new PriorityBlockingQueue<Runnable>());
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(Callable<T> callable)
    {
        return new FutureTask<T>(callable);
    }

    /**
     * Rules: no entry gives false; off the main thread the priority always rises by 2; on the main
     * thread priority 1 gives false, a priority under 20 rises by 2, and anything else gives
     * false. Example: 19 on the main thread becomes 21 and returns true.
     */
    public static boolean boostPriority(Future aTask, boolean isMainThread){
        try {
            ComparableFutureTask runnableFutureTask = taskMap.get(aTask);
            if (runnableFutureTask == null) {
                return false;
            } else if (!isMainThread) {
                runnableFutureTask.setPriority(runnableFutureTask.getPriority()+2);
                return true;
            } else {
                if (runnableFutureTask.getPriority() == 1) {
                    return false;
                } else if (runnableFutureTask.getPriority() < 20) {
                    runnableFutureTask.setPriority(runnableFutureTask.getPriority()+2);
                    return true;
                }
            }
        } catch (ClassCastException ignored){}
        return false;
    }

    @Override
    public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value)
    {
        // Returns the runnable itself, so submit hands back the ComparableFutureTask it was given;
        // a runnable that is not a RunnableFuture would throw ClassCastException.
        return (RunnableFuture<T>) runnable;
    }


    public <T> Future<T> submitCallable(Callable<T> aTask, int aPriority)
    {
        if (aTask == null) throw new NullPointerException();
        RunnableFuture<T> result = newTaskFor(aTask);
        ComparableFutureTask runnableFutureTask = new ComparableFutureTask(result, null, aPriority);
        // The entry exists only between this put and the remove after execute.
        taskMap.put(result,runnableFutureTask);
        super.execute(runnableFutureTask);
        taskMap.remove(result);
        return result;
    }

    public Future<?> submitRunnable(Runnable aTask, int aPriority)
    {
        return super.submit(new ComparableFutureTask(aTask, null, aPriority));
    }
}
