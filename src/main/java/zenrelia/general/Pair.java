/*
 * Mutable holder of two public values; the empty constructor leaves both null.
 */
package zenrelia.general;

public class Pair<A, B> {
	public A first;
	public B second;

	public Pair() {
	}

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
