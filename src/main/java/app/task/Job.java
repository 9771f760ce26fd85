package app.task;

/**
 * 任务
 */
public interface Job {

    /**
     * 空出来的接口, 就像标记.
     */
    interface Marker {
    }

    /**
     * 获取任务的执行句柄
     *
     * @return 句柄
     */
    Handle getHandle();

    /**
     * 获取任务返回结果
     *
     * @return object
     */
    Object getResult();

    /**
     * 获取任务返回结果
     *
     * @return array
     */
    Object[] getResults();
}
