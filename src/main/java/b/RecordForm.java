package b;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The call tab with one buddy: its state (1 calling, 2 connected), the server's call info, the
 * media state, a countdown, and the call's text lines; audio the server relays is played. After
 * an end reason or a refusal the tab closes by itself (timeout, in milliseconds). Its right soft
 * key hangs up.
 */
public final class RecordForm extends Screen implements Action {
    public String peer;
    public String name;
    public int state;
    public boolean incoming;
    public int timeout;
    public String endReason;
    /** Countdown text, shown with the seconds left until deadline. */
    public String pendingText;
    public long deadline;
    private String[] info = new String[0];
    private String media = "";
    private ChatLog log;
    private boolean ended;
    private long closeAt;

    public RecordForm(String peer) {
        this.peer = peer;
        this.name = peer;
        this.title = Strings.callLabel() + " " + peer; // not the chat tab's title, which is the id
        this.log = new ChatLog();
        // Leaves room for the four lines paint draws: status, two info lines and the countdown.
        // With a 14-pixel font the log starts at 62.
        int top = TextUtil.fontHeight * 4 + 6;
        this.log.setBounds(0, top, Screen.contentWidth, Screen.contentHeight - Screen.softkeyHeight - top);
        addItem(this.log);
        // The right soft key runs this object's execute, which hangs up.
        this.rightCommand = new MenuCommand(Strings.close(), this);
    }

    public final void addText(String text) {
        this.log.addNotice(text, 1);
        // Scrolls so the newest line is visible.
        this.log.scrollToBottom();
    }

    public final void setInfo(String[] info) {
        // Only the first two lines are painted.
        this.info = info;
    }

    public final void setMedia(int audio, int video, int mode) {
        // Audio on, video off and mode 2 give "♪ 2". Shown only while state is 2.
        this.media = (audio != 0 ? "♪ " : "") + (video != 0 ? "▣ " : "") + mode;
    }

    /**
     * Plays a piece of the buddy's audio (WAV).
     */
    public final void addData(byte[] data) {
        // A piece that fails to load or start is dropped without notice.
        try {
            // Each piece gets its own Player and starts at once, without waiting for the one
            // before.
            Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.addPlayerListener(new PlayerListener() {
                public void playerUpdate(Player p, String event, Object eventData) {
                    // Closing on end or error frees the player. Nothing else holds it.
                    if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)) {
                        p.close();
                    }
                }
            });
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Runs every frame: ends the countdown at its deadline, shows the end reason once and closes
     * the tab when its timeout has passed (3 s after an end reason when none was set).
     */
    public final void update() {
        long now = System.currentTimeMillis();
        // Clearing the text is what stops paint from showing the countdown.
        if (this.pendingText != null && now >= this.deadline) {
            this.pendingText = null;
        }
        if (this.endReason != null && !this.ended) {
            // ended makes the reason show once, however many frames run.
            this.ended = true;
            addText(this.endReason);
            if (this.timeout <= 0) {
                this.timeout = 3000;
            }
        }
        // closeAt is fixed once, from the first timeout seen. Changing timeout later does not move
        // it. At now 10000 with 3000 it is 13000.
        if (this.timeout > 0 && this.closeAt == 0L) {
            this.closeAt = now + this.timeout;
        }
        if (this.closeAt != 0L && now >= this.closeAt) {
            // MAX_VALUE keeps closeAt non-zero and never reached, so removeScreen runs only once.
            this.closeAt = Long.MAX_VALUE;
            ScreenManager.getInstance().removeScreen(this);
        }
    }

    /**
     * Hangs up (1101 with the buddy [guess: call control level 1]) and closes the tab.
     */
    public final void execute() {
        // No hang-up is sent when the call already has an end reason. The tab closes either way.
        if (this.endReason == null) {
            MessageHelper.sendLevel(this.peer, 1);
        }
        ScreenManager.getInstance().removeScreen(this);
    }

    public final void paint(Graphics graphics) {
        int y = Screen.contentY + 2;
        graphics.setColor(Colors.header());
        TextUtil.drawString(graphics, this.peer + "  " + (this.state == 2 ? this.media : Strings.calling()), 4, y, 0);
        graphics.setColor(Colors.foreground());
        // At most two info lines are painted, whatever the array holds.
        for (int i = 0; i < this.info.length && i < 2; i++) {
            TextUtil.drawString(graphics, this.info[i], 4, y + (i + 1) * TextUtil.fontHeight, 0);
        }
        if (this.pendingText != null) {
            // Whole seconds, rounded down: 2999 ms left shows 2.
            long left = (this.deadline - System.currentTimeMillis()) / 1000L;
            TextUtil.drawString(graphics, this.pendingText + " " + left, 4, y + 3 * TextUtil.fontHeight, 0);
        }
        super.paint(graphics);
    }
}
