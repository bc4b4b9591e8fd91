/*
 * Three screen callbacks: start, draw onto a Graphics, and stop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    void onStart();
    void draw(Graphics g);
    void onStop();
}
