package browser.platform;

import files.application.app.DelayedTask;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A Canvas that paints through a GraphicsContext and takes its keys through handleKey.
 * requestRepaint hands the repaint to a timer thread (DelayedTask 2), so the caller does not
 * wait for the paint.
 */
public abstract class PlatformCanvas extends Canvas {

    private GraphicsContext context;
    private Timer timer;

    public PlatformCanvas() {
    }

    protected final void paint(Graphics g) {
        // One context is reused and rebound to each paint's Graphics, which is valid only during
        // that paint call.
        if (this.context == null) {
            this.context = new GraphicsContext(g);
        } else {
            this.context.setGraphics(g);
        }
        paintScreen(this.context);
    }

    public abstract void paintScreen(GraphicsContext g);

    public abstract void handleKey(int keyCode);

    protected void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    public void requestRepaint() {
        // The timer thread is made on first use. Each request schedules an immediate task on it,
        // so repaint requests run in the order they were made.
        if (this.timer == null) {
            this.timer = new Timer();
        }
        this.timer.schedule(new DelayedTask(2, this), 0L);
    }

    public void repaintCanvas() {
        repaint();
        // Blocks until the pending paint has run.
        serviceRepaints();
    }

    /**
     * True for the keys '0'..'9', '*' and '#'.
     */
    public static boolean isNumericKey(int keyCode) {
        return (keyCode >= '0' && keyCode <= '9') || keyCode == '*' || keyCode == '#';
    }
}
