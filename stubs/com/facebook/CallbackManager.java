// Stand-in for the Facebook SDK: the token that ShareDialog.registerCallback takes.
package com.facebook;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
