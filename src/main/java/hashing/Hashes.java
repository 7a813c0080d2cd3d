package hashing;

public final class Hashes {

	/**
	 * Returns the hash code the object produces for itself.
	 *
	 * @param hashable the object to have a hash code generated for
	 * @return the hash code of the object
	 */
	public static int hashOf(Hashable hashable) {
		// A null argument throws NullPointerException.
		return hashable.hash();
	}
}
