/*
 * STAND-IN, part of the stand-in server (ChatServer), not a real messenger gateway: answers the chat
 * client's Yahoo pane (requests of kind 20, answers of kind 2 as YahooDispatcher reads them).
 * Gateway login 61/20 [id, password, mode, "", -1]: password 123456 -> -5 (logged in) and the
 * buddy list 6 [1 group "Friends" holding the bot "echo", online]; any other password -> 34 [-2]
 * (login failed). A message 3/20 [to, from, text] to echo comes back as 3 [echo, to, text];
 * everything else (status 8/20, authorisation answers 78/20) is read and ignored.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

public final class YahooGateway implements ChatServer.Service {

    public static void register(ChatServer server) {
        server.services.put(20, new YahooGateway());
    }

    public void handle(ChatServer.Client client, int code, DataInputStream in) throws IOException {
        if (client.userId() == null) {
            return;
        }
        if (code == 61) {
            in.readUTF();
            if (!in.readUTF().equals("123456")) {
                client.send(34, 2, new ChatServer.Frame().i(-2));
                return;
            }
            client.send(-5, 2, null);
            client.send(6, 2, new ChatServer.Frame().i(1).s("Friends").i(1)
                    .s(ChatServer.ECHO).i(1).s("").s("").s("Echo").s(""));
        } else if (code == 3) {
            String to = in.readUTF();
            String from = in.readUTF();
            String text = in.readUTF();
            if (ChatServer.ECHO.equals(to)) {
                client.send(3, 2, new ChatServer.Frame().s(ChatServer.ECHO).s(from).s(text));
            }
        }
    }
}
