/*
 * Background thread, started by its own constructor, that sleeps 30 ms at a time while the given
 * WorkQueue is empty and runs each task it takes from the queue, looping while running is true.
 */
package unnamed;

/**
 * GAME任务执行主体
 */
final class TaskWorker extends Thread {
	private boolean running;
	private final WorkQueue queue;

	/**
	 * @param queue 被执行的任务队列
	 */
	public TaskWorker(WorkQueue queue) {
		this.queue = queue;
		running = true;
		start();
	}

	/**
	 * 循环取出队列中的任务并执行
	 */
	public final void run() {
		while (running) {
			// 轮询等待任务队列,如果没有任务，持续睡眠
			while (WorkQueue.getQueue(queue).isEmpty()) {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 获取并执行任务
			Task task;
			if ((task = WorkQueue.pollTask(queue)) != null) {
				task.execute();
			}
		}
	}
}
