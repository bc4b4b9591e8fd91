package unnamed;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's ranking and payment server (/payServer.do). A desktop program (Java SE, JDK only), not part
 * of the phone game: java -cp target/classes unnamed.RankServer 8090 rank.txt
 * It reads the requests that ChallengeRank and PayClient build and answers them as PacketWriter reads: short code
 * (0 ok), UTF message. The data file holds one line per account: user TAB password TAB nickname TAB best score.
 */
public final class RankServer {
    private final File file;
    private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    static HttpServer start(int port, String dataFile) throws IOException {
        final RankServer rank = new RankServer(new File(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/payServer.do", exchange -> {
            byte[] reply = rank.answer(new DataInputStream(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    private RankServer(File file) throws IOException {
        this.file = file;
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] cells = line.split("\t");
                if (cells.length == 4) {
                    users.put(cells[0], new String[] {cells[1], cells[2], cells[3]});
                }
            }
        }
    }

    private synchronized byte[] answer(DataInputStream in) throws IOException {
        int code = 0;
        String message;
        short type = in.readShort();
        if (type == 8) {
            in.readUTF();
            in.readByte();
            message = board(in.readUTF(), in.readShort(), in.readShort());
        } else if (type == 13) {
            code = 4;
            message = "支付未完成";
        } else {
            if (type == 9) {
                in.readUTF();
            }
            String user = in.readUTF();
            String password = in.readUTF();
            String[] account = users.get(user);
            if (type == 4 && account != null) {
                code = 6;
                message = "该用户名已被注册";
            } else if (type == 4) {
                String nick = in.readUTF();
                users.put(user, account = new String[] {password, nick.isEmpty() ? "0" : nick, "0"});
                save();
                message = "nickname=" + account[1];
            } else if (account == null || !account[0].equals(password)) {
                code = 5;
                message = "用户名或密码错误";
            } else if (type == 3) {
                message = "nickname=" + account[1];
            } else if (type == 7) {
                in.readUTF();
                in.readByte();
                int score = in.readInt();
                if (score > Integer.parseInt(account[2])) {
                    account[2] = String.valueOf(score);
                    save();
                }
                message = "上传成功";
            } else if (type == 9 && account[2].equals("0")) {
                code = 3;
                message = "没有该积分记录";
            } else if (type == 9) {
                message = account[2];
            } else {
                code = 9;
                message = "未知请求";
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(code);
        out.writeUTF(message);
        return bytes.toByteArray();
    }

    // Rows "rank TAB account TAB nickname (0 = none) TAB score" from rank first, then the asker's rank (0 = none).
    private String board(String user, int first, int count) {
        List<String> ranked = new ArrayList<String>();
        for (Map.Entry<String, String[]> e : users.entrySet()) {
            if (!e.getValue()[2].equals("0")) {
                ranked.add(e.getKey());
            }
        }
        ranked.sort((a, b) -> Integer.compare(Integer.parseInt(users.get(b)[2]), Integer.parseInt(users.get(a)[2])));
        StringBuilder s = new StringBuilder("rank:\n");
        for (int i = first - 1; i < ranked.size() && i < first - 1 + count; i++) {
            String[] account = users.get(ranked.get(i));
            s.append(i + 1).append('\t').append(ranked.get(i)).append('\t').append(account[1]).append('\t')
                    .append(account[2]).append('\n');
        }
        s.append("rankEnd\n");
        if (users.containsKey(user)) {
            s.append("yourRank=").append(ranked.indexOf(user) + 1).append("\nyourScore=").append(users.get(user)[2])
                    .append('\n');
        }
        return s.toString();
    }

    private void save() throws IOException {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String[]> e : users.entrySet()) {
            s.append(e.getKey()).append('\t').append(String.join("\t", e.getValue())).append('\n');
        }
        Files.write(file.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
    }
}
