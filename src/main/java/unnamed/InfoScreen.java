package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * InfoScreen (màn hình đen toàn màn hình hiển thị thông báo)
 * Ba chế độ:
 * 1. MODE_TEXT (chữ tĩnh, đóng bằng close())
 * 2. MODE_TIMER (chữ tự đóng sau một khoảng thời gian)
 * 3. MODE_IMAGE (ảnh kèm khung chữ, đóng khi nhấn phím sau khi chữ hiện hết)
 * Trong lúc hiển thị, trạng thái màn hình chính được đặt thành 2.
 */
public final class InfoScreen {

    private static final byte MODE_TEXT = 1;
    private static final byte MODE_TIMER = 2;
    private static final byte MODE_IMAGE = 3;

    // ==========================================
    // CÁC TRƯỜNG DỮ LIỆU (FIELDS)
    // ==========================================
    
    /** Chế độ hiển thị (MODE_TEXT, MODE_TIMER, MODE_IMAGE) */
    private byte mode;
    
    /** Trạng thái: 0: hiệu ứng mờ vào. 1: hiển thị. 2: hiệu ứng mờ ra */
    private byte state;
    
    /** Hiệu ứng chuyển mờ */
    private Fader fader;
    
    /** Trạng thái màn hình chính trước khi mở, được khôi phục khi đóng */
    private byte savedState;

    // Dữ liệu chế độ chữ / hẹn giờ
    private String[] lines;     // Các dòng chữ (chế độ Text/Timer)
    private long startTime;     // Thời điểm bắt đầu hiển thị (chế độ Timer)
    private int duration;       // Thời gian hiển thị tính bằng ms (chế độ Timer); <= 0 thì không tự đóng

    // Dữ liệu chế độ ảnh
    private Image image;        
    private TextPanel panel;    // Khung chữ bên dưới ảnh
    private byte imageY;        // Tọa độ y của ảnh

    // ==========================================
    // THỂ HIỆN ĐANG HIỂN THỊ (SINGLETON)
    // ==========================================
    private static InfoScreen current = null; // Màn hình đang hiển thị, null nếu không có

    private InfoScreen(byte mode, String imagePath, String text, int duration) {
        this.mode = mode;

        // Chuẩn bị nội dung theo chế độ
        if (mode == MODE_TEXT) {
            lines = ArrayUtil.wrapText(text, "|", GameCanvas.instance.width);
        } 
        else if (mode == MODE_TIMER) {
            lines = ArrayUtil.wrapText(text, "|", GameCanvas.instance.width);
            this.duration = duration;
        }
        else if (mode == MODE_IMAGE) {
            imageY = 35;
            image = ArrayUtil.loadImage(null, imagePath, -1, true);
            // Panel starts 10 px under the image, e.g. a 60 px image gives y = 35 + 60 + 10 = 105.
            int panelY = imageY + image.getHeight() + 10;
            // Khung chữ nằm ngay dưới ảnh
            panel = new TextPanel((GameCanvas.instance.width - image.getWidth()) / 2, panelY, image.getWidth(), GameCanvas.instance.height - panelY - ArrayUtil.lineHeight - 3, 0, (byte) 3);
            panel.clear();
            panel.setText(text, "|", 20, 13421772, 1251875);
        }
        
        fader = new Fader();                    // Tạo hiệu ứng chuyển mờ
        // A screen that replaces one still showing takes over the state that one saved, since the
        // main screen's state is 2 by then.
        savedState = current != null ? current.savedState : GameCanvas.instance.mainScreen.subState;  // Lưu trạng thái màn hình chính
        // Main screen stays in state 2 for the whole display; savedState is read first so paint()
        // can put it back once the fade-out finishes.
        GameCanvas.instance.mainScreen.subState = 2;
        fader.fadeIn();                              // Bắt đầu mờ vào
        state = 0;
    }

    // ==========================================
    // API TĨNH
    // ==========================================

    public static void showText(String text) {
        // Any screen still shown is replaced at once; the new one restores the state the replaced
        // one saved.
        current = new InfoScreen(MODE_TEXT, null, text, 0);
    }

    public static void showTimed(String text, int duration) {
        current = new InfoScreen(MODE_TIMER, null, text, duration);
    }

    public static void showImage(String imagePath, String text) {
        current = new InfoScreen(MODE_IMAGE, imagePath, text, 0);
    }

    /** Bắt đầu mờ ra để đóng màn hình */
    public static void close() {
        // current must be non-null here; there is no check as there is in setText.
        current.fader.fadeOut();
        current.state = 2;
    }

    /** Đổi nội dung chữ (chỉ ở chế độ Text) */
    public static void setText(String text) {
        if (current != null && current.mode == MODE_TEXT) {
            current.lines = ArrayUtil.wrapText(text, "|", GameCanvas.instance.width);
        } else {
            System.out.println("非法操作，不在黑屏状态下的信息更改！");
        }
    }

    /** Vẽ các dòng chữ căn giữa màn hình */
    private void drawLines(Graphics g) {
        g.setColor(0xFFFFFF);
        for (int i = 0; lines != null && i < lines.length; i++) {
            // First line's bottom sits half the block above center, e.g. 4 lines of 16 px on a 320
            // px screen give 128, 144, 160, 176.
            g.drawString(lines[i], GameCanvas.instance.width / 2, GameCanvas.instance.height / 2 - lines.length * ArrayUtil.lineHeight / 2 + ArrayUtil.lineHeight * i, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    // ==========================================
    // VẼ VÀ XỬ LÝ PHÍM
    // ==========================================

    public static void paint(Graphics g) {
        if (current != null) {
            if (current.state == 0) { // Mờ vào
                current.fader.paint(g);
                if (current.fader.isDone()) {
                    if (current.mode == MODE_TEXT) {
                        // When MODE_TEXT becomes visible the waiting script step resumes, so the script
                        // goes on while the text stays up.
                        GameCanvas.instance.mainScreen.events.start(0);
                    } else if (current.mode == MODE_TIMER) {
                        // Timer counts from the end of the fade-in, not from construction, so the
                        // fade time never eats into duration.
                        current.startTime = System.currentTimeMillis();
                    }
                    current.state = 1;
                }
            } else if (current.state == 1) { // Hiển thị
                // Nền đen
                g.setColor(0x000000);
                g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);

                if (current.mode == MODE_TEXT) {
                    current.drawLines(g);
                    // Text mode has no timer or panel, so it stops after drawing.
                    return;
                }
                if (current.mode == MODE_TIMER) {
                    current.drawLines(g);
                    // Hết thời gian thì tự đóng
                    if (current.duration > 0 && System.currentTimeMillis() - current.startTime >= current.duration) {
                        current.fader.fadeOut();
                        current.state = 2;
                    }
                } else if (current.mode == MODE_IMAGE) {
                    g.drawImage(current.image, GameCanvas.instance.width / 2, current.imageY, Graphics.HCENTER | Graphics.TOP);
                    current.panel.paint(g);
                    if (current.panel.isFinished()) { // Chữ đã hiện hết: nhắc người chơi nhấn phím
                        g.setColor(0x2E84F7);
                        g.drawString("按任意键继续...", GameCanvas.instance.width / 2, GameCanvas.instance.height - 2, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }

            } else if (current.state == 2) { // Mờ ra
                current.fader.paint(g);
                if (current.fader.isDone()) {
                    // Restore and script resume happen only after the fade-out is done, so no input
                    // reaches the main screen while it is still fading.
                    GameCanvas.instance.mainScreen.subState = current.savedState; // Khôi phục trạng thái màn hình chính
                    GameCanvas.instance.mainScreen.events.start(0);
                    // Clearing current ends the display; isShowing() turns false and later key or
                    // tap calls do nothing.
                    current = null;
                }
            }
        }
    }

    /** Xử lý nhấn phím */
    public static void onKeyPressed(int keyCode) {
        if (current != null) current.advance();
    }

    /** Xử lý thao tác chạm */
    public static void onTap() {
        // A tap acts the same as a key press.
        if (current != null) current.advance();
    }

    /** Ở chế độ ảnh, khi chữ đã hiện hết thì bắt đầu mờ ra để đóng */
    private void advance() {
        if (mode == MODE_IMAGE) {
            // The state != 2 check keeps repeated presses during the fade-out from restarting it.
            if (panel.isFinished() && state != 2) {
                fader.fadeOut();
                state = 2;
            }
        }
    }

    public static boolean isShowing() { return current != null; }
    /**
     * Throws when nothing is showing; callers check isShowing() first.
     */
    public static boolean isDisplaying() { return current.state == 1; }
}
