package b;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the chat server: one socket to the chosen address (the second address when
 * the first can't be reached). send queues a message, so messages sent while connecting go out
 * once the socket is open. Each connection has a writer thread and a reader thread; the reader
 * hands every message to the dispatcher registered for its kind, or to defaultHandler, on the
 * reader thread.
 * <p/>
 * Frame, both ways (big-endian, as java.io.Data streams write it):
 * int code | int kind | int length | length bytes of payload (fields as MessageWriter writes them).
 * <p/>
 * Code -2 of kind -1 (MessageHelper.sendCancel) is not sent: it drops the queue and connects to
 * the addresses last set, if any, when no connection is open or opening.
 */
public final class MessageSender implements Runnable {
    /**
     * Set only between a successful open and a detach or lost connection.
     */
    public static boolean connected;
    /**
     * True from open until the socket opens or fails, or until detach.
     */
    public static boolean connecting;
    /** Set when an open connection is lost without close or disconnect. */
    public static boolean disconnected;
    /**
     * Counts whole frames, including the 12-byte header.
     */
    public static int bytesSent;
    public static int bytesReceived;
    public static BaseDispatcher defaultHandler;

    private static Hashtable handlers = new Hashtable();
    private static Vector queue = new Vector();
    private static String host1;
    private static String host2;
    private static int port1;
    private static int port2;
    private static MessageSender current;

    /** For a reader: the connection it reads for. */
    private final MessageSender owner;
    private StreamConnection connection;
    private DataInputStream input;
    private DataOutputStream output;
    private boolean closing;
    private boolean ended;

    private MessageSender(MessageSender owner) {
        this.owner = owner;
    }

    public static void registerHandler(int kind, BaseDispatcher dispatcher) {
        handlers.put(new Integer(kind), dispatcher);
    }

    public static void setAddresses(String firstHost, String secondHost, int firstPort, int secondPort) {
        host1 = firstHost;
        host2 = secondHost;
        port1 = firstPort;
        port2 = secondPort;
    }

    public static void connect(String firstHost, String secondHost, int firstPort, int secondPort) {
        setAddresses(firstHost, secondHost, firstPort, secondPort);
        open();
    }

    /**
     * While a connection is open or opening, or before any address is set, this does nothing, so
     * only one connection thread is started at a time.
     */
    private static synchronized void open() {
        if (connecting || connected || host1 == null) {
            return;
        }
        connecting = true;
        // Cleared so a new attempt no longer reports the earlier loss.
        disconnected = false;
        current = new MessageSender(null);
        new Thread(current).start();
    }

    public static void send(Message message) {
        if (message.code() == -2 && message.kind() == -1) {
            flush();
            open();
            return;
        }
        // Code 0 with kind 0 is dropped rather than queued.
        if (message.code() == 0 && message.kind() == 0) {
            return;
        }
        synchronized (queue) {
            queue.addElement(message);
            queue.notifyAll();
        }
    }

    /** Drops the messages not sent yet. */
    public static void flush() {
        synchronized (queue) {
            queue.removeAllElements();
        }
    }

    /** Ends the connection once the queued messages are written (dropped if there is none). */
    public static void close() {
        // Detached first, so connected and connecting are false as soon as close returns.
        MessageSender connection = detach();
        synchronized (queue) {
            // No writer exists to drain the queue, so it is cleared instead.
            if (connection == null) {
                queue.removeAllElements();
            } else {
                // Wakes the writer. It keeps sending until the queue is empty, then leaves its
                // loop.
                connection.closing = true;
                queue.notifyAll();
            }
        }
    }

    /** Ends the connection at once, dropping what is not sent yet. */
    public static void disconnect() {
        flush();
        MessageSender connection = detach();
        if (connection != null) {
            connection.end();
        }
    }

    /**
     * Shares the class lock with open and with the current checks in run and lost, so a connection
     * cannot report after it has been detached.
     */
    private static synchronized MessageSender detach() {
        MessageSender connection = current;
        current = null;
        connected = false;
        connecting = false;
        return connection;
    }

    public final void run() {
        if (this.owner != null) {
            this.owner.read();
            return;
        }
        DataOutputStream output;
        try {
            try {
                this.connection = (StreamConnection) Connector.open("socket://" + host1 + ":" + port1);
            } catch (IOException e) {
                this.connection = (StreamConnection) Connector.open("socket://" + host2 + ":" + port2);
            }
            this.input = this.connection.openDataInputStream();
            output = this.connection.openDataOutputStream();
            this.output = output;
        } catch (Exception e) {
            // The failure is reported only if this attempt is still current; after close or
            // disconnect it ends silently.
            boolean reported;
            synchronized (MessageSender.class) {
                reported = current == this;
                if (reported) {
                    current = null;
                    connecting = false;
                }
            }
            this.end();
            if (reported) {
                flush();
                if (defaultHandler != null) {
                    defaultHandler.commit();
                }
            }
            return;
        }
        // A close or disconnect during the open leaves current pointing elsewhere, so this socket
        // is shut without calling begin.
        synchronized (MessageSender.class) {
            if (current != this) {
                this.end();
                return;
            }
            connecting = false;
            connected = true;
        }
        if (defaultHandler != null) {
            defaultHandler.begin();
        }
        // The reader shares this connection's streams and its ended flag through owner.
        new Thread(new MessageSender(this)).start();
        this.write(output);
    }

    private void write(DataOutputStream output) {
        try {
            while (true) {
                Message message;
                synchronized (queue) {
                    while (queue.isEmpty() && !this.closing && !this.ended) {
                        queue.wait();
                    }
                    // When closing, an empty queue also ends the writer; a message queued after
                    // that is not sent by this connection.
                    if (this.ended || queue.isEmpty()) {
                        break;
                    }
                    message = (Message) queue.elementAt(0);
                    queue.removeElementAt(0);
                }
                byte[] payload = message.getData().toByteArray();
                output.writeInt(message.code());
                output.writeInt(message.kind());
                output.writeInt(payload.length);
                output.write(payload);
                output.flush();
                // 12 is the three 4-byte header ints.
                bytesSent += 12 + payload.length;
            }
        } catch (Exception e) {
            this.lost();
        }
        this.end();
    }

    private void read() {
        try {
            while (!this.ended) {
                int code = this.input.readInt();
                int kind = this.input.readInt();
                // The length comes from the peer. A negative value throws, and the connection is
                // treated as lost.
                byte[] payload = new byte[this.input.readInt()];
                this.input.readFully(payload);
                bytesReceived += 12 + payload.length;
                BaseDispatcher dispatcher = (BaseDispatcher) handlers.get(new Integer(kind));
                if (dispatcher == null) {
                    dispatcher = defaultHandler;
                }
                // Once ended, a frame already read is not dispatched.
                if (dispatcher != null && !this.ended) {
                    try {
                        // A dispatcher's exception is swallowed, so reading goes on with the next
                        // frame.
                        dispatcher.dispatch(new Message(code, kind, payload), code);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            this.lost();
        }
    }

    /** The connection broke: reported once, unless the client ended it. */
    private void lost() {
        synchronized (MessageSender.class) {
            // Skips reports for connections the client ended or replaced, including the read
            // failure caused by end closing the streams.
            if (this.ended || current != this) {
                return;
            }
            current = null;
            connected = false;
            disconnected = true;
        }
        this.end();
        if (defaultHandler != null) {
            defaultHandler.dispose();
        }
    }

    private void end() {
        synchronized (queue) {
            // Set under the queue lock, so a waiting writer wakes and sees it.
            this.ended = true;
            queue.notifyAll();
        }
        // Each close has its own try, so one failure does not leave the rest open.
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (IOException e) {
        }
        try {
            if (this.output != null) {
                this.output.close();
            }
        } catch (IOException e) {
        }
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (IOException e) {
        }
    }
}
