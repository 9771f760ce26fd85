/*
 * Runs scheduled work on the calling thread instead of handing it to another thread. Direct
 * scheduling runs the task at once, or blocks the caller for the whole delay first. A worker
 * queues each task as a TimedTask, ordered by due time and then by sequence number, and the call
 * that finds no drain in progress empties the queue itself. Each task is wrapped in a
 * ScheduledRunnable, which sleeps until its due time and skips the work once the worker is
 * disposed. Calls made during a drain only enqueue and get a disposable that cancels their queued
 * task.
 */
package immediate.scheduler;

import io.reactivex.disposables.Disposable;
import disposables.RunnableDisposable;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.Objects;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.schedulers.SchedulerPlugins;

import io.reactivex.Scheduler;

public final class ImmediateScheduler extends Scheduler {
    /**
     * The scheduler itself holds no fields, so this one shared instance is enough.
     */
    public static final ImmediateScheduler instance = new ImmediateScheduler();

    @Override
    public Scheduler.Worker createWorker() {
        return new ImmediateWorker();
    }

    @Override
    public Disposable scheduleDirect(Runnable run) {
        run.run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        try {
            // Blocks the calling thread for the full delay; an interrupt skips the task, restores
            // the thread's interrupt flag and reports to the error handler.
            unit.sleep(delay);
            Objects.requireNonNull(run, "run is null").run();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            SchedulerPlugins.onError(ex);
        }
        // The task has already run or been dropped by now, so there is nothing left to cancel.
        return EmptyDisposable.INSTANCE;
    }

    public static final class ImmediateWorker extends Scheduler.Worker {
        /**
         * Pending tasks, taken earliest due time first according to the ordering in TimedTask.
         */
        public final PriorityBlockingQueue<TimedTask> queue;

        /**
         * Counts schedule calls that the current drain has not yet accounted for; nonzero means a
         * drain is running.
         */
        public final AtomicInteger wip;

        /**
         * Gives each task a number in scheduling order, so tasks with equal due times run first
         * come, first served.
         */
        public final AtomicInteger sequence;

        public volatile boolean disposed;

        public ImmediateWorker() {
            this.queue = new PriorityBlockingQueue<>();
            this.wip = new AtomicInteger();
            this.sequence = new AtomicInteger();
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            long timeNow = now(TimeUnit.MILLISECONDS);
            // Example: a 2 second delay at now = 1000 ms gives execTime 3000.
            long execTime = timeNow + unit.toMillis(delay);

            Runnable runnable = new ScheduledRunnable(run, this, execTime);
            // 初始化为空操作，表示未取消。
            Disposable result = EmptyDisposable.INSTANCE;
            if (!this.disposed) {
                TimedTask timedTask = new TimedTask(runnable, execTime, this.sequence.incrementAndGet());
                this.queue.add(timedTask);

                // Only the call that moves wip up from 0 drains the queue, so tasks run one at a
                // time and a task that schedules more work does not nest.
                if (this.wip.getAndIncrement() == 0) {
                    // 这是第一个工作任务
                    int missed = 1;

                    for (;;) {
                        if (this.disposed) {
                            this.queue.clear();
                            return result;
                        }

                        TimedTask polled = this.queue.poll();
                        if (polled == null) {
                            // Subtracts the calls seen so far. If two more arrived during the
                            // pass, missed 1 and wip 3 give 2, so polling continues.
                            missed = this.wip.addAndGet(-missed);
                            if (missed == 0) {
                                break;
                            }
                        } else if (!polled.disposed) {
                            polled.action.run();
                        }
                    }
                } else {
                    // This task is still queued behind the running drain, so the caller gets a
                    // handle that can cancel it before it runs.
                    result = new RunnableDisposable(new RemoveTask(timedTask));
                }
            }
            return result;
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public void dispose() {
            this.disposed = true;
        }

        public final class RemoveTask implements Runnable {
            public final TimedTask task;

            public RemoveTask(TimedTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // Setting the flag first means a drain that has already polled this task still
                // skips it.
                task.disposed = true;
                queue.remove(task);
            }
        }
    }

    public static final class TimedTask implements Comparable<TimedTask> {
        public final Runnable action;

        public final long execTime;

        public final int sequence;

        public volatile boolean disposed;

        public TimedTask(Runnable action, Long execTime, int sequence) {
            this.action = action;
            this.execTime = execTime;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(TimedTask o) {
            // Example: due times 2000 and 3000 order by time; two tasks both due at 3000 with
            // sequence 2 and 5 run 2 before 5.
            int result = Long.compare(this.execTime, o.execTime);
            if (result == 0) {
                return Integer.compare(this.sequence, o.sequence);
            }
            return result;
        }

    }

    public static final class ScheduledRunnable implements Runnable {
        public final Runnable action;

        public final ImmediateWorker worker;

        public final long execTime;

        public ScheduledRunnable(Runnable action, ImmediateWorker worker, long execTime) {
            this.action = action;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            if (!worker.disposed) {
                long timeNow = worker.now(TimeUnit.MILLISECONDS);
                // Sleeps only for the time that remains; a task already due runs at once, and an
                // interrupt drops it.
                if (execTime > timeNow) {
                    try {
                        Thread.sleep(execTime - timeNow);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        SchedulerPlugins.onError(ex);
                        return;
                    }
                }
                // The worker may be disposed during the sleep, so this is checked again before
                // running.
                if (!worker.disposed) {
                    action.run();
                }
            }
        }
    }
}
