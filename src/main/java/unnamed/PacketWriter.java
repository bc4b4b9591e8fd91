package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts one request's payload to the pay server on its own thread. The reply is a short code (0 ok) and a UTF
 * message; code 1 means the request failed on this side. The client always gets its result.
 */
final class PacketWriter implements Runnable {
    PayClient client;
    short command;
    byte[] payload;

    PacketWriter(PayClient client) {
        this.client = client;
    }

    final void send() {
        new Thread(this).start();
    }

    public final void run() {
        int code;
        String message;
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(PayClient.getPayUrl());
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream out = connection.openOutputStream();
            out.write(payload);
            out.close();
            DataInputStream in = connection.openDataInputStream();
            code = in.readShort();
            message = in.readUTF();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            code = 1;
            message = "网络连接失败";
        }
        // Closing is kept apart so a failing close cannot replace the result already read.
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        // This runs on the worker thread, and busy is cleared only after onResult returns.
        client.onResult(command, code, message);
        client.busy = false;
    }
}
