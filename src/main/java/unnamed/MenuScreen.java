/*
 * Online account form: it shows user, password and nickname fields with login, register and back
 * commands. commandAction sends a login or register request with a callback and puts the game
 * canvas back at once, without waiting for the reply. The callback stores the account on success
 * and, when the form was opened in mode 1, asks for the player's own rank next; on failure it
 * shows the server message.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The online account form: log in or register, then back to the game. Mode 0 comes from the board; mode 1 from the
 * upload prompt, so a successful login goes on with the upload.
 */
public final class MenuScreen extends Form implements CommandListener {
    /**
     * Read by the callback when the reply arrives, which decides whether the rank request follows
     * a login.
     */
    private byte mode;
    TextField user;
    TextField password;
    /**
     * Sent only with a register request; login ignores it.
     */
    TextField nickname;
    Command login;
    Command register;
    Command back;

    public MenuScreen(byte mode) {
        super("登录逍遥游");
        this.mode = mode;
        user = new TextField("用户名", "", 20, TextField.ANY);
        password = new TextField("密码", "", 20, TextField.ANY | TextField.PASSWORD);
        nickname = new TextField("昵称（注册用）", "", 20, TextField.ANY);
        login = new Command("登录", Command.OK, 1);
        register = new Command("注册", Command.SCREEN, 2);
        back = new Command("返回", Command.BACK, 1);
        append(user);
        append(password);
        append(nickname);
        addCommand(login);
        addCommand(register);
        addCommand(back);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Read when the command is chosen; later edits to the fields do not change what the
        // callback saves.
        final String name = user.getString();
        final String pass = password.getString();
        // A new client is made for each command, so each request gets its own callback.
        PayClient client = new PayClient() {
            public final void onResult(int type, int code, String message) {
                if (code == 0) {
                    // The server's message is stored with the account on success.
                    ChallengeRank.saveAccount(name, pass, message);
                    if (mode == 1) {
                        ChallengeRank.requestMyRank(new ServerResultHandler());
                    }
                } else {
                    DialogBox.showProgress(message);
                }
                // Runs after both success and failure, so the pending request of this type is
                // always cleared.
                ChallengeRank.clearPending(type);
            }
        };
        if (command == login) {
            ChallengeRank.sendLogin(client, name, pass);
        } else if (command == register) {
            ChallengeRank.sendRegister(client, name, pass, nickname.getString());
        }
        // Reached for every command, back included, so the canvas returns before any server reply.
        Main.disp.setCurrent(GameCanvas.instance);
    }
}
