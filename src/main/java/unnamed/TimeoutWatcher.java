/*
 * Polls every 500 ms while the owner is busy. Once more than 60 s have passed since lastActivity,
 * it reports code 2 "连接超时" for the request's command and clears busy, which ends the loop.
 */
package unnamed;

final class TimeoutWatcher implements Runnable {

    long lastActivity;
    
    private long timeout;
    private PayClient owner;

    TimeoutWatcher(PayClient client) {
        owner = client;
        timeout = 60000L;
    }

    public final void run() {
        // 循环检测是否超时
        while (owner.busy) {
            if (System.currentTimeMillis() - lastActivity > timeout) {
                owner.request.client.onResult(owner.request.command, 2, "连接超时");
                owner.busy = false;
            }
            // 循环检测间隔
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
}
