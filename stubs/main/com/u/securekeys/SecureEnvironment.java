/*
 * Stand-in for the secure key store the app reads its hidden ffmpeg option names from. It holds
 * no values: every key gives "", so commands built from these keys are refused by ffmpeg.
 */
package com.u.securekeys;

public final class SecureEnvironment {
    public static String a(String key) {
        return "";
    }
}
