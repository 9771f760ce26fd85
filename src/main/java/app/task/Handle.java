package app.task;

/**
 * 任务的句柄 (the signature of the woven call)
 */
public interface Handle {
}
