// Stand-in for the outside database library's job processor: runs queued jobs on one background thread.
package jetbrains.exodus.core.execution;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobProcessor {
  private static final Log log = LogFactory.getLog(JobProcessor.class);

  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r, "JobProcessor");
      thread.setDaemon(true);
      return thread;
    }
  });

  /**
   * Runs the job once, after the delay, on the processor's thread. A failure is logged; the job
   * may queue itself again.
   */
  public void queueIn(final Job job, long millis) {
    executor.schedule(new Runnable() {
      public void run() {
        try {
          job.execute();
        } catch (Throwable t) {
          log.error("Job failed: " + job.getName(), t);
        }
      }
    }, Math.max(millis, 0L), TimeUnit.MILLISECONDS);
  }
}
