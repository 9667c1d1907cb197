package b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One message of the chat protocol: a type code, the kind (the service it belongs to) and a
 * payload. An outgoing message collects its fields in getData through MessageWriter; a received
 * one is read field by field, in the order they were written, from its own bytes.
 */
public final class Message {
    /**
     * code and kind are fixed at construction and never change.
     */
    private final int code;
    private final int kind;
    private ByteArrayOutputStream data;
    DataOutputStream output;
    DataInputStream input;

    /** An empty message with code 0 and kind 0; MessageSender never sends it. */
    public Message() {
        this(0, 0);
    }

    /**
     * Outgoing message: data and output are set, and input stays null.
     */
    public Message(int code, int kind) {
        this.code = code;
        this.kind = kind;
        this.data = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.data);
    }

    /** A received message; its fields are read from payload. */
    Message(int code, int kind, byte[] payload) {
        this.code = code;
        this.kind = kind;
        // Incoming message: data and output stay null, so getData returns null for it.
        this.input = new DataInputStream(new ByteArrayInputStream(payload));
    }

    public final int code() {
        return this.code;
    }

    public final int kind() {
        return this.kind;
    }

    /** The payload written so far, without code, kind or length. */
    public final ByteArrayOutputStream getData() {
        return this.data;
    }
}
