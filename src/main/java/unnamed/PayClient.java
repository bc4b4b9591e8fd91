/*
 * Base class for payment requests. pay serializes a command-13 packet holding the user, the
 * product and the amount, sends it, and starts a TimeoutWatcher thread with busy set to true.
 * Subclasses receive the outcome through onResult.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PayClient {
    private static String host;
    private static String testUrl;
    private static String payUrl;
    PacketWriter request;
    boolean busy;

    public PayClient() {
    	// The host and both URLs are static and shared by all instances, and each construction
    	// rebuilds them from GameConfig.payHost, so GameConfig.load must have run first.
    	this.host = GameConfig.payHost;  
    	this.testUrl = "http://" + host + "/" + "payServer.do";        
    	this.payUrl = "http://" + host + "/" + "payServer.do"; 
    }

    public abstract void onResult(int type, int code, String message);

    public final void pay(String userId, String productCode, int amount) {
        this.request = new PacketWriter(this);
        this.request.client = this;
        this.request.command = 13;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);

        try {
            out.writeShort(this.request.command);
            out.writeUTF(userId);
            out.writeUTF(productCode);
            // writeShort keeps only the low 16 bits, so larger amounts wrap; for example, 70000 is
            // sent as 4464.
            out.writeShort(amount);
        } catch (IOException e) {
            IOException error = e;
            e.printStackTrace();
        }

        this.request.payload = stream.toByteArray();
        this.request.send();
        TimeoutWatcher watcher;
        (watcher = new TimeoutWatcher(this)).lastActivity = System.currentTimeMillis();
        this.busy = true;
        new Thread(watcher).start();
    }

    static String getPayUrl() {
        return payUrl;
    }

    static String getTestUrl() {
        return testUrl;
    }

    static String getHost() {
        return host;
    }
}
