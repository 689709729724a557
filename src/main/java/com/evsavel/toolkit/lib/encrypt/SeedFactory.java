package com.evsavel.toolkit.lib.encrypt;

public class SeedFactory {
    private static final String TAG = "SeedFactory";

    static {
        System.loadLibrary("peppasenc");
    }

    public static String getPk() {
        return nativeGetPk();
    }

    public static String getPk2() {
        return nativeGetPk2();
    }

    public static String getLfqPk() {
        return nativeGetLfqPk();
    }

    public static String getLfqPk2() {
        return nativeGetLfqPk2();
    }

    public static String getDbPk2() {
        return nativeGetDbPk2();
    }

    public static String getGyPk() {
        return nativeGetGyPk();
    }

    public static String getGyPk2() {
        return nativeGetGyPk2();
    }

    public static String getGyAgentPk() {
        return nativeGetGyAgentPk();
    }


    public static String getGyAgentPk2() {
        return nativeGetGyAgentPk2();
    }

    public static String getXTPk2() {
        return nativeGetXTPk2();
    }

    public static String getXTPk() {
        return nativeGetXTPk();
    }


    private native static String nativeGetPk();

    private native static String nativeGetPk2();

    private native static String nativeGetLfqPk();

    private native static String nativeGetLfqPk2();

    private native static String nativeGetDbPk2();

    private native static String nativeGetGyPk();

    private native static String nativeGetGyPk2();

    private native static String nativeGetGyAgentPk();

    private native static String nativeGetGyAgentPk2();

    private native static String nativeGetXTPk2();

    private native static String nativeGetXTPk();

    public static String getDefaultKey(){
        return "YOUR_DEFAULT_KEY";
    }
}
