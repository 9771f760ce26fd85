/*
 * Tests that ImmediateScheduler's worker runs a task at once and queues tasks scheduled from
 * inside it until that task returns. Queued tasks run in delay order, a disposed task is dropped,
 * and work scheduled after the worker is disposed is ignored.
 */
package immediate.scheduler;

import static org.junit.Assert.*;

import io.reactivex.Scheduler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ImmediateSchedulerTest {
    @Test
    public void workerRunsNestedTasksAfterTheCurrentOneInTimeOrder() {
        List<String> order = new ArrayList<>();
        Scheduler.Worker worker = ImmediateScheduler.instance.createWorker();
        worker.schedule(() -> {
            worker.schedule(() -> order.add("late"), 20, TimeUnit.MILLISECONDS);
            worker.schedule(() -> order.add("next"));
            worker.schedule(() -> order.add("cancelled")).dispose();
            order.add("first");
        });
        // "late" is already in the list when "direct" is added, so the outer schedule call
        // returned only after its queue, delayed task included, had run.
        ImmediateScheduler.instance.scheduleDirect(() -> order.add("direct"));
        assertEquals(Arrays.asList("first", "next", "late", "direct"), order);

        worker.dispose();
        worker.schedule(() -> order.add("disposed"));
        assertEquals(4, order.size());
    }
}
