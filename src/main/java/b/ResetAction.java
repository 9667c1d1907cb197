/*
 * Builds a message that carries the room id and then the player id, and sends it. It then moves
 * the room to stage 2 and refreshes its commands.
 */
package b;
public final class ResetAction implements Action {
    private RoomScreen owner;

    ResetAction(RoomScreen owner) {
        this.owner = owner;
    }

    public final void execute() {
        String roomId = owner.roomId;
        String playerId = AppConfig.playerId;
        String target = roomId;
        Message message = new Message(4203, 42);
        MessageWriter.writeString(target, message);
        MessageWriter.writeString(playerId, message);
        MessageSender.send(message);
        // The stage changes only after the send, and the commands are rebuilt afterward so they
        // match stage 2.
        owner.setStage(2);
        owner.updateCommands();
    }
}
