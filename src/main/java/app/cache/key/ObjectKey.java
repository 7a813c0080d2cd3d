/*
 * Key whose identity is the wrapped object: equals and hashCode go to that object, and
 * a(MessageDigest) writes the bytes of its toString(), encoded with b_2.a, into the digest.
 */
package app.cache.key;

import androidx.annotation.NonNull;

import d0.k_2;

import i.b_2;

import java.security.MessageDigest;

/** A key that delegates equality and hash code generation to the provided object. */
public final class ObjectKey implements b_2 {

  private final Object b;

  public ObjectKey(@NonNull Object object) {
    this.b = k_2.d(object);
  }

  @Override
  public void a(@NonNull MessageDigest messageDigest) {
    // Equal objects must render the same toString(); otherwise equal keys add different bytes to a
    // digest.
    messageDigest.update(b.toString().getBytes(b_2.a));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return b.equals(other.b);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return b.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{"
        + "object=" + b
        + '}';
  }
}
