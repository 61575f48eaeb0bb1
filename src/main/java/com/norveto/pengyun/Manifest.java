/*
 * Holds the custom permission string declared for JPUSH_MESSAGE messages.
 */
package com.norveto.pengyun;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.norveto.pengyun.permission.JPUSH_MESSAGE";
    }
}
