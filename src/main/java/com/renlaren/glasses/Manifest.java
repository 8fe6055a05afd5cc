/*
 * Exposes one custom permission string, JPUSH_MESSAGE, inside a nested permission class.
 */
package com.renlaren.glasses;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.renlaren.glasses.permission.JPUSH_MESSAGE";
    }
}
