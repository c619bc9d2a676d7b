/*
 * A FutureTask that carries a mutable int priority and orders itself by it, so a priority-ordered
 * executor queue can pick tasks by that value.
 */
package ru.fensazo.android.util;

import java.util.concurrent.FutureTask;

public class ComparableFutureTask<T> extends FutureTask<T> implements Comparable<ComparableFutureTask<T>>{
    /**
     * Volatile, so a priority set on one thread is visible to threads that later compare the task.
     */
    public volatile int priority = 0;

    public ComparableFutureTask(Runnable runnable, T result, int priority) {
        super(runnable, result);
        this.priority = priority;
    }

    public void setPriority(int priority){
        this.priority = priority;
    }

    public int getPriority(){
        return priority;
    }

    @Override
    public int compareTo(ComparableFutureTask<T> o) {
        // Ascending order: a task with priority 1 sorts before one with priority 5, so a
        // PriorityBlockingQueue hands out the lower number first.
        return Integer.valueOf(priority).compareTo(o.priority);
    }
}
