/*
 * Starts a ConversationTask for the stored chat and notify flag on its own thread, so execute
 * returns without waiting for the task to finish.
 */
package b;

public final class BackgroundRunAction implements Action {

    private Chat chat;
    private final boolean notify;


    BackgroundRunAction(Chat chat, boolean notify) {
        this.chat = chat;
        this.notify = notify;
    }


    public final void execute() {
        new Thread(new ConversationTask(this.chat, this.notify)).start();
    }
}
