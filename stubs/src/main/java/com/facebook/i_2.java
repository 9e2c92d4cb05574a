/*
 * Stand-in for com.facebook.i_2, the Facebook SDK's callback manager under its shrunk name: it
 * takes the activity results that the app hands it and passes each to the handler registered for
 * its request code. a_2 is its factory (a()) and the manager itself.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface i_2 {
    /** True when a handler took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class a_2 implements i_2 {
        private final Map<Integer, i_2> handlers = new HashMap<>();

        public static i_2 a() {
            return new a_2();
        }

        public void register(int requestCode, i_2 handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            i_2 handler = handlers.get(requestCode);
            return handler != null && handler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
