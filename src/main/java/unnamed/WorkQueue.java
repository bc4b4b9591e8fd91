/*
 * Holds one shared first-in first-out queue of tasks, together with five TaskWorker objects
 * created alongside it. enqueue and dequeue both synchronize on a single static lock. init must be
 * called before getInstance returns a queue.
 */
package unnamed;

import java.util.Vector;

public final class WorkQueue {

    /**
     * Zero-length array used only as the monitor for queue access.
     */
    private static byte[] lock = new byte[0];
    private static WorkQueue instance;
    private Vector queue;
    private TaskWorker[] workers;

    private WorkQueue() {
        this.queue = new Vector();
        
        this.workers = new TaskWorker[5];

        for(byte i = 0; i < 5; ++i) {
            this.workers[i] = new TaskWorker(this);
        }

    }

    public final void enqueue(Task task) {
        synchronized(lock) {
            this.queue.addElement(task);
        }
    }

    private Task dequeue() {
        synchronized(lock) {
            if (this.queue.isEmpty()) {
                return null;
            }
            Task task = (Task)this.queue.elementAt(0);
            // removeElement drops the first equal element, which is the one at index 0, so tasks
            // leave in arrival order.
            this.queue.removeElement(task);
            return task;
        }
    }

    public static void init() {
        if (instance == null) {
            instance = new WorkQueue();
        }

    }

    public static WorkQueue getInstance() {
        return instance;
    }

    /**
     * These static helpers return the live Vector, or the next task (null when the queue is
     * empty), for callers that pass the queue explicitly.
     */
    static Vector getQueue(WorkQueue workQueue) {
        return workQueue.queue;
    }

    static Task pollTask(WorkQueue workQueue) {
        return workQueue.dequeue();
    }
}
