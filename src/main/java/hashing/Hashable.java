package hashing;

/**
 * Objects that produce their own hash code.
 */
public interface Hashable {
	/**
	 * @return the hash code of the object
	 */
	int hash();
}
