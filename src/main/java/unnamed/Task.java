package unnamed;

/**
 * A unit of work run by a TaskWorker thread of the WorkQueue.
 */
public interface Task {
   /**
    * Runs on a TaskWorker thread, not on the thread that queued it.
    */
   void execute();
}
