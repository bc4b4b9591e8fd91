/*
 * Runs ChallengeRank's account and ranking requests against a RankServer on a local port inside a
 * MicroEmulator without a window. Setup builds the emulator only when none runs yet, sets Main and
 * a GameCanvas by hand since no MIDlet is launched, and starts the server on a temporary path;
 * before each test payHost is pointed back at it. Requests complete on their own, so every test
 * waits in await until ChallengeRank no longer reports one pending.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class OnlineTest {
    private static HttpServer server;

    /** Records the reply, then hands it to the game's own handler. */
    private static final class Reply extends PayClient {
        /**
         * Stays -1 until a reply comes; the tests expect 0 from a served request and 1 when no
         * server answers.
         */
        int code = -1;
        String message;

        public void onResult(int type, int code, String message) {
            this.code = code;
            this.message = message;
            // Handing the reply on lets the game react to it as it would in play.
            new ServerResultHandler().onResult(type, code, message);
        }
    }

    @BeforeClass
    public static void startEmulatorAndServer() throws Exception {
        // Another test class may already have started an emulator in this JVM.
        if (MIDletBridge.getMicroEmulator() == null) {
            EmulatorContext context = new EmulatorContext() {
                DisplayComponent component = new NoUiDisplayComponent();
                InputMethod input = new J2SEInputMethod();
                DeviceDisplay display = new J2SEDeviceDisplay(this);
                FontManager fonts = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return component; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return OnlineTest.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            new Common(context).initParams(new ArrayList<String>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
        Main.self = new Main();
        Main.disp = Display.getDisplay(Main.self);
        new GameCanvas();
        // The temporary file is deleted at once, so the server gets a fresh path with nothing
        // stored; port 0 takes any free port, which is read back before each test.
        File data = File.createTempFile("rank", ".txt");
        data.delete();
        data.deleteOnExit();
        server = RankServer.start(0, data.getPath());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        Main.self = null; // Main.startApp runs only while self is null
    }

    @Before
    public void pointAtServer() {
        // Set again for every test because the unreachable-server test points it at a closed port.
        GameConfig.payHost = "127.0.0.1:" + server.getAddress().getPort();
    }

    private static void await() throws InterruptedException {
        while (ChallengeRank.isPending()) {
            Thread.sleep(10);
        }
    }

    /**
     * commandAction stands in for the user choosing register or login on the filled form.
     */
    private static void account(byte mode, String user, String nick, boolean register) throws Exception {
        MenuScreen form = new MenuScreen(mode);
        form.user.setString(user);
        form.password.setString("pw");
        form.nickname.setString(nick);
        form.commandAction(register ? form.register : form.login, form);
        await();
    }

    @Test(timeout = 20000)
    public void loginFromTheUploadPromptUploadsPastAMissingRecordAndTheBoardRanksIt() throws Exception {
        account((byte) 0, "bob", "Bob", true);
        account((byte) 0, "ann", "", true);
        // A CheckData whose challengeScore is 500 supplies the run score that the login below
        // uploads.
        ArrayUtil.loadCommon();
        GameCanvas.instance.mainScreen = new CheckData();
        GameCanvas.instance.mainScreen.challengeScore = 500;
        // Logging in from the upload prompt asks for the best score (none yet), then uploads this run's 500.
        account((byte) 1, "bob", "", false);
        Reply board = new Reply();
        ChallengeRank.requestRank(board);
        await();
        // Board rows are tab-separated rank, user, nickname and score, followed by a yourRank
        // line.
        assertEquals(0, board.code);
        assertTrue(board.message, board.message.indexOf("1\tbob\tBob\t500\n") >= 0);
        assertTrue(board.message, board.message.indexOf("yourRank=1\n") >= 0);
        assertTrue(ChallengeRank.hasRank());
    }

    @Test(timeout = 20000)
    public void aPlayerRankedPast127SeesTheirOwnRowUnderTheBoard() throws Exception {
        // Stores a logged-in account locally, as a login reply would, without contacting the
        // server.
        ChallengeRank.saveAccount("cy", "pw", "nickname=Cy"); // a login's reply
        // The text lists only bob while giving the player rank 200 and score 10.
        ChallengeRank.loadRank("rank:\n1\tbob\tBob\t500\nrankEnd\nyourRank=200\nyourScore=10\n");
        Image screen = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height);
        ChallengeRank.drawRank(screen.getGraphics());
        int[] pixel = new int[1];
        // Samples one pixel 6 across and one below yourRowY, the row position drawRank left in
        // ChallengeRank.
        screen.getRGB(pixel, 0, 1, 6, ((Integer) Headless.get(ChallengeRank.class, "yourRowY")).intValue() + 1, 1, 1);
        assertEquals(1973790, pixel[0] & 0xFFFFFF); // the band of the player's own row
    }

    @Test(timeout = 20000)
    public void anUnreachableServerGivesTheErrorAndUnblocksTheKeys() throws Exception {
        // Binding and then closing a socket yields a local port where nothing listens, so the
        // connection fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        GameConfig.payHost = "127.0.0.1:" + closed.getLocalPort();
        closed.close();
        Reply reply = new Reply();
        ChallengeRank.requestRank(reply);
        await();
        // await returning shows the pending flag was cleared after the failure.
        assertEquals(1, reply.code);
    }
}
