// Stand-in for outside code (com.TryRoom): a placeholder that the first commit calls where a call
// was left out; it does nothing.
package com;

public class TryRoom {
    public static void DianePie() {
    }
}
