package app.task;

/**
 * 可以获得调用返回后 callback 的类型
 */
public interface CallbackJob extends Job {
    /**
     * 设置 callback
     *
     * @param callback 回调
     */
    void setCallback(task.Task callback);

    /**
     * 执行一个任务, 并且返回执行结果
     *
     * @return 执行结果
     */
    Object call() throws Throwable;
}
