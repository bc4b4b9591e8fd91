/*
 * Talks to a score server for a challenge leaderboard and draws the result on screen. Each request
 * method writes its command code and fields with a DataOutputStream, hands the bytes to a
 * PacketWriter, and records the code in pendingRequest. clearPending resets that code for a
 * matching command, and while it is set drawWaiting shows an animated banner. saveAccount and
 * loadAccount keep the user name, password and nickname in a record store, and a non-empty user
 * name counts as logged in. loadRank turns a reply into rankRows plus a screen layout that
 * drawRank and handleKey use, and reset clears that board state so hasRank reports false again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ChallengeRank
{
    /**
     * Empty means no account. isLoggedIn and the upload and my-rank requests depend on it, and
     * requestRank writes it as it stands, even when empty.
     */
    private static String userName;
    private static String password;
    /**
     * The string "0" marks a missing nickname; drawRank then shows userName instead.
     */
    private static String nickName;
    /**
     * Command code of the request awaiting a reply, or 0 for none. Only the latest is held, so a
     * new request overwrites the code of an older one still in flight.
     */
    private static short pendingRequest;
    /**
     * Grows by one dot every third frame while a request is pending, and resets to empty after
     * reaching four dots.
     */
    private static StringBuffer waitingDots;
    /**
     * Written into the payloads of uploads and of both rank requests.
     */
    private static final String zoneCode = "057";
    /**
     * Null until loadRank runs. drawRank reads columns 0 to 3 of each row as rank, a fallback
     * name, a name that "0" marks as absent, and the score, so every row needs at least four
     * columns.
     */
    private static String[][] rankRows;
    /**
     * Index of the first visible row. handleKey keeps it between 0 and 10 - visibleRows.
     */
    private static byte scrollOffset;
    private static byte visibleRows;
    /**
     * Line height plus a 3-pixel gap between rows.
     */
    private static byte rowHeight;
    private static int marginX;
    private static int innerWidth;
    private static int listTop;
    private static int listHeight;
    /**
     * Y of the extra band that shows the player's own entry when that entry is not among the
     * listed rows.
     */
    private static int yourRowY;
    /**
     * Row backgrounds reach 10 pixels past marginX on each side, so rowWidth is innerWidth + 20.
     */
    private static int rowLeft;
    private static int rowWidth;
    /**
     * 0 means no score has been uploaded, as drawRank shows. loadRank sets it only when logged in.
     */
    private static int myRank;
    private static int myScore;
    private static final String archiveKey = "deadcrisis_net";
    
    static {
        ChallengeRank.userName = "";
        ChallengeRank.password = "";
        ChallengeRank.nickName = "0";
        ChallengeRank.waitingDots = new StringBuffer("");
    }
    
    /**
     * The payload is the short 3 followed by the two strings. An IOException is only printed, and
     * the payload then holds whatever was written before it failed.
     */
    public static void sendLogin(final PayClient client, final String username, final String password) {
        final PacketWriter packetWriter;
        (packetWriter = new PacketWriter(client)).client = client;
        packetWriter.command = 3;
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            // The command code goes out twice: once in packetWriter.command and again as the first
            // field of the payload.
            dataOutputStream.writeShort(packetWriter.command);
            dataOutputStream.writeUTF(username);
            dataOutputStream.writeUTF(password);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        packetWriter.payload = byteArrayOutputStream.toByteArray();
        // Recording the code keeps the waiting banner up until clearPending(3) runs.
        ChallengeRank.pendingRequest = 3;
        packetWriter.send();
    }
    
    /**
     * Same layout as sendLogin under command 4, with a nickname field added at the end.
     */
    public static void sendRegister(final PayClient client, final String userName, final String password, String nickName) {
        final PacketWriter packetWriter;
        (packetWriter = new PacketWriter(client)).client = client;
        packetWriter.command = 4;
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            dataOutputStream.writeShort(packetWriter.command);
            dataOutputStream.writeUTF(userName);
            dataOutputStream.writeUTF(password);
            // writeUTF throws on null, so a missing nickname goes out as an empty string and the
            // field count stays fixed.
            if (nickName == null) {
                nickName = "";
            }
            dataOutputStream.writeUTF(nickName);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        packetWriter.payload = byteArrayOutputStream.toByteArray();
        ChallengeRank.pendingRequest = 4;
        packetWriter.send();
        // Logs only the user name, never the password.
        System.out.println("注册信息 username : " + userName);
    }
    
    /**
     * bestScore is the previous best score and score is this run's score. Only a nonzero score
     * strictly above bestScore is uploaded; otherwise a question box explains why.
     */
    public static void uploadScore(final PayClient client, final int bestScore, final int score) {
        if (isLoggedIn()) {
            int canUpload = 1;
            final StringBuffer sb = new StringBuffer();
            // Worked case: with bestScore 120, a score of 95 fails the second check and opens the
            // question box, while 150 passes both checks and is sent.
            if (score == 0) {
                canUpload = 0;
                sb.append("\u672c\u6b21\u6311\u6218\u79ef\u5206\u4e3a0\uff0c\u65e0\u6cd5\u4e0a\u4f20");
            }
            else if (score <= bestScore) {
                canUpload = 0;
                sb.append("\u672c\u6b21\u6311\u6218\u79ef\u5206").append(score).append("\uff0c\u672a\u9ad8\u4e8e\u60a8\u4e4b\u524d\u7684\u6700\u9ad8\u79ef\u5206").append(bestScore).append("\uff0c\u65e0\u6cd5\u4e0a\u4f20");
            }
            // A refused upload opens a question box with tag 7 instead of sending anything.
            if (canUpload == 0) {
                sb.append("\uff0c\u662f\u5426\u7acb\u5373\u8fdb\u5165\u6311\u6218\u6392\u884c\uff1f");
                DialogBox.showQuestion(sb.toString(), (byte)7);
            }
            else {
                final PacketWriter packetWriter;
                (packetWriter = new PacketWriter(client)).client = client;
                packetWriter.command = 7;
                final ByteArrayOutputStream byteArrayOutputStream;
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
                try {
                    // Field order is command, user name, password, zoneCode, a constant byte 1,
                    // then the score as a 4-byte int.
                    dataOutputStream.writeShort(packetWriter.command);
                    dataOutputStream.writeUTF(ChallengeRank.userName);
                    dataOutputStream.writeUTF(ChallengeRank.password);
                    dataOutputStream.writeUTF(ChallengeRank.zoneCode);
                    dataOutputStream.writeByte(1);
                    dataOutputStream.writeInt(score);
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                packetWriter.payload = byteArrayOutputStream.toByteArray();
                ChallengeRank.pendingRequest = 7;
                packetWriter.send();
            }
        }
        else {
            // Question tag 9 is also what requestMyRank uses when the user is logged out.
            DialogBox.showQuestion("登录逍遥游后才可上传积分，您还未登录，是否马上登录？", (byte)9);
        }
    }
    
    /**
     * Sent without a login check. The two trailing shorts are fixed at 1 and 10, and handleKey and
     * drawScrollBar also assume a 10-row list.
     */
    public static void requestRank(final PayClient client) {
        final PacketWriter packetWriter;
        (packetWriter = new PacketWriter(client)).client = client;
        packetWriter.command = 8;
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            dataOutputStream.writeShort(packetWriter.command);
            dataOutputStream.writeUTF(ChallengeRank.zoneCode);
            dataOutputStream.writeByte(1);
            dataOutputStream.writeUTF(ChallengeRank.userName);
            dataOutputStream.writeShort(1);
            dataOutputStream.writeShort(10);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        packetWriter.payload = byteArrayOutputStream.toByteArray();
        ChallengeRank.pendingRequest = 8;
        packetWriter.send();
    }
    
    /**
     * The field order differs from uploadScore: zoneCode comes first, then the credentials, and
     * the byte 1 comes last.
     */
    public static void requestMyRank(final PayClient client) {
        if (isLoggedIn()) {
            final PacketWriter packetWriter;
            (packetWriter = new PacketWriter(client)).client = client;
            packetWriter.command = 9;
            final ByteArrayOutputStream byteArrayOutputStream;
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
            try {
                dataOutputStream.writeShort(packetWriter.command);
                dataOutputStream.writeUTF(ChallengeRank.zoneCode);
                dataOutputStream.writeUTF(ChallengeRank.userName);
                dataOutputStream.writeUTF(ChallengeRank.password);
                dataOutputStream.writeByte(1);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            packetWriter.payload = byteArrayOutputStream.toByteArray();
            ChallengeRank.pendingRequest = 9;
            packetWriter.send();
        }
        else {
            DialogBox.showQuestion("登录逍遥游后才可上传积分，您还未登录，是否马上登录？", (byte)9);
        }
    }
    
    /**
     * Clears only if command matches the request in flight, so a late reply to an older command
     * cannot cancel the banner of a newer one.
     */
    public static void clearPending(final int command) {
        if (ChallengeRank.pendingRequest == command) {
            ChallengeRank.pendingRequest = 0;
        }
    }
    
    public static boolean isPending() {
        return ChallengeRank.pendingRequest != 0;
    }
    
    /**
     * Draws nothing when no request is pending. The band sits two line heights above the bottom
     * edge. The text is drawn centred (anchor 17, HCENTER|TOP), and the dots are drawn
     * left-anchored (20, TOP|LEFT) just right of it, so the text stays still as the dots grow.
     */
    public static void drawWaiting(final Graphics graphics) {
        if (isPending()) {
            // For example, a height of 320 with lineHeight 16 puts y at 320 - 32 = 288.
            final short y = (short)(GameCanvas.instance.height - (ArrayUtil.lineHeight << 1));
            ArrayUtil.fillAlphaRect(graphics, 0, y, GameCanvas.instance.width, ArrayUtil.lineHeight, 16777215, 70);
            graphics.setColor(11206656);
            graphics.drawString("服务器交互中", GameCanvas.instance.width / 2, y, 17);
            graphics.drawString(ChallengeRank.waitingDots.toString(), GameCanvas.instance.width / 2 + ArrayUtil.font.stringWidth("服务器交互中") / 2, y, 20);
            // The dots advance only when frameCount is a multiple of 3, so the animation speed
            // follows the frame rate. Calling this more than once per frame repeats the same step.
            if (GameCanvas.instance.frameCount % 3 == 0) {
                if (ChallengeRank.waitingDots.length() < 4) {
                    ChallengeRank.waitingDots.append(".");
                }
                else {
                    ChallengeRank.waitingDots = new StringBuffer("");
                }
            }
        }
    }
    
    /**
     * A null reply leaves the stored account untouched. A missing, empty or literal "null"
     * nickname is stored as the "0" marker.
     */
    public static void saveAccount(final String userName, final String password, final String reply) {
        if (reply != null) {
            ChallengeRank.userName = userName;
            ChallengeRank.password = password;
            if ((ChallengeRank.nickName = ArrayUtil.getString(reply, "nickname")) == null || ChallengeRank.nickName.equals("") || ChallengeRank.nickName.equals("null")) {
                ChallengeRank.nickName = "0";
            }
            // Writes the three UTF fields into one record under archiveKey, in the order
            // loadAccount reads them back.
            try {
                final ByteArrayOutputStream byteArrayOutputStream;
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
                SaveManager.writeUtf(dataOutputStream, ChallengeRank.userName, "username");
                SaveManager.writeUtf(dataOutputStream, ChallengeRank.password, "password");
                SaveManager.writeUtf(dataOutputStream, ChallengeRank.nickName, "nickName");
                System.out.println("------Net 存档-------");
                final byte[] data;
                if ((data = byteArrayOutputStream.toByteArray()) != null) {
                    SaveManager.writeRecordStore(ChallengeRank.archiveKey, data);
                    System.out.println("------存档完成,数据长度 : " + data.length + "------");
                }
                else {
                    System.out.println("获取存储数据失败,数据为空！");
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            System.out.println("更新用户信息 username : " + ChallengeRank.userName + " nickName : " + ChallengeRank.nickName);
        }
    }
    
    private static boolean isLoggedIn() {
        return !ChallengeRank.userName.equals("");
    }
    
    /**
     * Rows come from the text between "rank:" and "rankEnd", split on tabs. The layout that
     * follows depends on the screen size and on whether a player band is needed.
     */
    public static void loadRank(final String reply) {
        ChallengeRank.rankRows = ArrayUtil.parseSection(reply, "rank:", "rankEnd", null, "\t");
        if (isLoggedIn()) {
            // Only read when logged in. A logged-out player keeps the previous myRank, which reset
            // sets back to 0.
            ChallengeRank.myRank = ArrayUtil.getIntValue(reply, "yourRank");
            ChallengeRank.myScore = ArrayUtil.getIntValue(reply, "yourScore");
        }
        ChallengeRank.rowHeight = (byte)(ArrayUtil.lineHeight + 3);
        // With height 320 and lineHeight 16, this gives 320 - 32 - 10 = 278.
        ChallengeRank.yourRowY = GameCanvas.instance.height - (ArrayUtil.lineHeight << 1) - 10;
        ChallengeRank.marginX = 15;
        ChallengeRank.innerWidth = GameCanvas.instance.width - (ChallengeRank.marginX << 1);
        ChallengeRank.listTop = 60;
        // A rank above 10 falls outside the listed rows, and rank 0 has no score uploaded, so the
        // list gives up room for the extra "your row" band drawn at yourRowY.
        if (isLoggedIn() && (ChallengeRank.myRank > 10 || ChallengeRank.myRank == 0)) {
            // This branch gives up room for the player band. With height 320 and lineHeight 16, it
            // gives 320 - 60 - 42 - 16 = 202, against 320 - 60 - 10 - 16 = 234 in the other
            // branch.
            ChallengeRank.listHeight = GameCanvas.instance.height - ChallengeRank.listTop - ((ArrayUtil.lineHeight << 1) + 10) - ArrayUtil.lineHeight;
        }
        else {
            ChallengeRank.listHeight = GameCanvas.instance.height - ChallengeRank.listTop - 10 - ArrayUtil.lineHeight;
        }
        // Trims the list so that listHeight + 3 is a whole number of rows, because the last row
        // needs no gap. With rowHeight 19: 202 becomes 202 - (205 % 19) = 187, so visibleRows is
        // 190 / 19 = 10; 234 becomes 225, so visibleRows is 12.
        ChallengeRank.listHeight -= (ChallengeRank.listHeight + 3) % ChallengeRank.rowHeight;
        ChallengeRank.rowLeft = ChallengeRank.marginX - 10;
        ChallengeRank.rowWidth = ChallengeRank.innerWidth + 20;
        ChallengeRank.visibleRows = (byte)((ChallengeRank.listHeight + 3) / ChallengeRank.rowHeight);
    }
    
    /**
     * Does nothing until loadRank has set rankRows. The rows are shifted up by the scroll offset
     * with translate, and each is drawn only if isRowVisible allows it. The scroll bar, the player
     * band and the labels are drawn after the shift is undone, so they stay fixed.
     */
    public static void drawRank(final Graphics graphics) {
        if (ChallengeRank.rankRows != null) {
            graphics.setColor(858407);
            graphics.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
            BaseScreen.drawTitle(graphics, "挑战排行");
            final short scrollY;
            graphics.translate(0, -(scrollY = BaseScreen.scrollOffset(ChallengeRank.scrollOffset, ChallengeRank.rowHeight)));
            for (byte row = 0; row < ChallengeRank.rankRows.length; ++row) {
                if (BaseScreen.isRowVisible(ChallengeRank.scrollOffset, ChallengeRank.visibleRows, row)) {
                    final short rowY = (short)(ChallengeRank.listTop + ChallengeRank.rowHeight * row);
                    final byte rankLevel;
                    // Ranks 1, 2 and 3 each get their own background colour, and all other ranks
                    // share one. The rank is parsed from the text in column 0.
                    if ((rankLevel = ArrayUtil.parseByte(ChallengeRank.rankRows[row][0])) == 1) {
                        graphics.setColor(6184542);
                    }
                    else if (rankLevel == 2) {
                        graphics.setColor(3947580);
                    }
                    else if (rankLevel == 3) {
                        graphics.setColor(2960685);
                    }
                    else {
                        graphics.setColor(1973790);
                    }
                    graphics.fillRect(ChallengeRank.rowLeft, rowY, ChallengeRank.rowWidth, ArrayUtil.lineHeight);
                    if (isLoggedIn()) {
                        // Highlights the row whose parsed rank equals myRank, which picks out the
                        // player's own entry.
                        if (rankLevel == ChallengeRank.myRank) {
                            graphics.setColor(12796225);
                        }
                        else {
                            graphics.setColor(16777215);
                        }
                    }
                    else {
                        graphics.setColor(16777215);
                    }
                    graphics.drawString(ChallengeRank.rankRows[row][0], ChallengeRank.marginX, rowY, 20);
                    // Column 2 is shown unless it is "0", in which case column 1 stands in, the
                    // same fallback rule used for nickName. The name starts after the width of
                    // "999 ", which leaves room for a three-digit rank. The score is
                    // right-anchored (24, TOP|RIGHT).
                    graphics.drawString((ChallengeRank.rankRows[row][2].equals("0") ? ChallengeRank.rankRows[row][1] : ChallengeRank.rankRows[row][2]), ChallengeRank.marginX + ArrayUtil.font.stringWidth("999 "), rowY, 20);
                    graphics.drawString(ChallengeRank.rankRows[row][3], GameCanvas.instance.width - ChallengeRank.marginX, rowY, 24);
                }
            }
            // Undoing the translation here keeps the scroll bar and the bottom band out of the
            // scrolled coordinates.
            graphics.translate(0, scrollY);
            BaseScreen.drawScrollBar(graphics, ChallengeRank.listTop, ChallengeRank.listHeight, ChallengeRank.scrollOffset, 10, ChallengeRank.visibleRows);
            // Uses the same condition loadRank used to shrink listHeight, so the band always has
            // room reserved for it.
            if (isLoggedIn() && (ChallengeRank.myRank > 10 || ChallengeRank.myRank == 0)) {
                graphics.setColor(1973790);
                graphics.fillRect(ChallengeRank.rowLeft, ChallengeRank.yourRowY, ChallengeRank.rowWidth, ArrayUtil.lineHeight);
                graphics.setColor(12796225);
                if (ChallengeRank.myRank == 0) {
                    graphics.drawString("你还未上传过积分", GameCanvas.instance.width / 2, ChallengeRank.yourRowY, 17);
                }
                else {
                    graphics.drawString(ChallengeRank.myRank + "", ChallengeRank.marginX, ChallengeRank.yourRowY, 20);
                    graphics.drawString(ChallengeRank.nickName.equals("0") ? ChallengeRank.userName : ChallengeRank.nickName, ChallengeRank.marginX + ArrayUtil.font.stringWidth("999 "), ChallengeRank.yourRowY, 20);
                    graphics.drawString(ChallengeRank.myScore + "", GameCanvas.instance.width - ChallengeRank.marginX, ChallengeRank.yourRowY, 24);
                }
            }
            if (isLoggedIn()) {
                BaseScreen.drawLabels(graphics, (byte)4, "更换账号", "返回");
            }
            else {
                BaseScreen.drawLabels(graphics, (byte)4, "登录", "返回");
            }
        }
    }
    
    /**
     * Scrolls a page at a time: UP and DOWN move by visibleRows, clamped to 0 and 10 -
     * visibleRows. For example, with visibleRows 6, DOWN goes from 0 to 4 (clamped from 6) and UP
     * goes back to 0. When 10 or more rows fit, no scrolling happens.
     */
    public static void handleKey(final int key) {
        if (ChallengeRank.rankRows != null) {
            // Leaves the board on the left soft key or on FIRE.
            if (key == KeyCode.leftSoftCode || key == Canvas.FIRE) {
                // Leaving here does not clear rankRows, so hasRank stays true until reset runs.
                GameCanvas.instance.setDisplay(new MenuScreen((byte)0));
            }
            else if (ChallengeRank.visibleRows < 10) {
                if (key == Canvas.UP) {
                    ChallengeRank.scrollOffset -= ChallengeRank.visibleRows;
                    if (ChallengeRank.scrollOffset < 0) {
                        ChallengeRank.scrollOffset = 0;
                    }
                }
                else if (key == Canvas.DOWN) {
                    ChallengeRank.scrollOffset += ChallengeRank.visibleRows;
                    if (ChallengeRank.scrollOffset > 10 - ChallengeRank.visibleRows) {
                        ChallengeRank.scrollOffset = (byte)(10 - ChallengeRank.visibleRows);
                    }
                }
            }
        }
    }
    
    public static boolean hasRank() {
        return ChallengeRank.rankRows != null;
    }
    
    /**
     * Clears only the board and its layout. The account fields and pendingRequest are kept.
     */
    public static void reset() {
        ChallengeRank.rankRows = null;
        ChallengeRank.scrollOffset = 0;
        ChallengeRank.visibleRows = 0;
        ChallengeRank.rowHeight = 0;
        ChallengeRank.marginX = 0;
        ChallengeRank.innerWidth = 0;
        ChallengeRank.listTop = 0;
        ChallengeRank.listHeight = 0;
        ChallengeRank.yourRowY = 0;
        ChallengeRank.rowLeft = 0;
        ChallengeRank.rowWidth = 0;
        ChallengeRank.myRank = 0;
        ChallengeRank.myScore = 0;
    }
    
    /**
     * Reads the three fields in the order saveAccount wrote them. With no stored record, the
     * current values stay. An IOException partway through leaves the fields read before it already
     * replaced.
     */
    public static void loadAccount() {
        try {
            System.out.println("------Net 取挡-------");
            final byte[] data;
            if ((data = SaveManager.readRecordStore(ChallengeRank.archiveKey)) != null) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
                ChallengeRank.userName = SaveManager.readUtf(dataInputStream, "username");
                ChallengeRank.password = SaveManager.readUtf(dataInputStream, "password");
                ChallengeRank.nickName = SaveManager.readUtf(dataInputStream, "nickName");
                System.out.println("------取挡完成,数据长度 : " + data.length + "------");
            }
            else {
                System.out.println("读取存档数据失败,数据为空！");
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
