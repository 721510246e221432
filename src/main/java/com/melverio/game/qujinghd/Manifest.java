/*
 * Holds the custom permission name string this package uses for push messages.
 */
package com.melverio.game.qujinghd;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.melverio.game.qujinghd.permission.JPUSH_MESSAGE";
    }
}
