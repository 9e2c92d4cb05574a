/*
 * Stand-in for androidx.core.content.a_2, the context-compat helper under its shrunk name.
 * compat.ReceiverCompat extends it and calls none of its members.
 */
package androidx.core.content;

public class a_2 {
}
