/*
 * Loads the native library once, when the class initialises. If loading throws any Exception or
 * Error, libLoaded stays false and lookupHanyu returns -1 without calling native code.
 */
package com.soltavan.Util.Hanyu;

public class Tools {
    private static boolean libLoaded = false;

    static {
        try {
            System.loadLibrary("HanyuLib");
            libLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            libLoaded = false;
        } catch (Error err) {
            err.printStackTrace();
            libLoaded = false;
        }
    }

    public native int GetHanyul(int charCode);

    public final int lookupHanyu(int code) {
        return !libLoaded ? -1 : GetHanyul(code);
    }
}
