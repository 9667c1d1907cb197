/*
 * Stand-in: the base class that the program managing the MIDlets' static state gives b.Static.
 * It only keeps the live vector of registered class indexes handed to it.
 */
package lib;

import java.util.Vector;

public class Stack {

	protected Vector vector;

	public Stack(Vector vector) {
		this.vector = vector;
	}
}
