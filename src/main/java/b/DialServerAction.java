/*
 * Asks the application to dial a fixed number through its dial method.
 */
package b;

public final class DialServerAction implements Action {
	DialServerAction() {
	}

	public final void execute() {
		ViTalk.instance.dial("19000000");
	}
}
