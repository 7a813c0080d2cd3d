/*
 * Content-free key kept as one shared instance: c() returns it and a(MessageDigest) writes
 * nothing, so it leaves any digest it joins unchanged.
 */
package app.cache.key;

import androidx.annotation.NonNull;

import i.b_2;

import java.security.MessageDigest;

public final class EmptySignature implements b_2 {
  private static final EmptySignature b = new EmptySignature();

  @NonNull
  public static EmptySignature c() {
    return b;
  }

  private EmptySignature() { }

  @Override
  public void a(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
