package com.evsavel.toolkit.lib.encrypt;

import android.content.Context;
import android.text.TextUtils;

/**
 * 加密配置
 */
public class EncryptConfig {

    /**
     * 公寓包名
     */
    public static final String APARTMENT_PACKAGE = "com.apartment.android.app";

    public static final String AGENT_PACKAGE = "com.android.chunmian.agent";

    private static final String LFQ_PACKAGE = "com.laifenqi.android.app";
    private static final String DBC_PACKAGE = "com.qudian.android.dabaicar";
    private static final String QD_PACKAGE = "com.qufenqi.android.app";
    private static final String XT_PACKAGE = "com.xiangtong";
    private static String currentPackage = LFQ_PACKAGE;

    private static boolean debugMode = false;

    public static void init(Context context, boolean debugMode) {
        configure(context, context.getPackageName(), debugMode);
    }

    public static void configure(Context context, String pkgName, boolean debugMode) {
        currentPackage = pkgName;
        EncryptConfig.debugMode = debugMode;
    }

    /**
     * 判断当前包名是否为 QD 应用
     */
    public static boolean isQdApp() {
        return TextUtils.equals(currentPackage, QD_PACKAGE);
    }

    /**
     * 判断当前包名是否为 LFQ 应用
     */
    public static boolean isLfqApp() {
        return TextUtils.equals(currentPackage, LFQ_PACKAGE);
    }

    /**
     * 判断当前包名是否为公寓应用
     */
    private static boolean isApartment() {
        return TextUtils.equals(currentPackage, APARTMENT_PACKAGE);
    }

    /**
     * 判断当前包名是否为代理人应用
     */
    private static boolean isAgentApp() {
        return TextUtils.equals(currentPackage, AGENT_PACKAGE);
    }

    private static boolean isXtApp() {
        return TextUtils.equals(currentPackage, XT_PACKAGE);
    }

    private static boolean isDbcApp() {
        return TextUtils.equals(currentPackage, DBC_PACKAGE);
    }

    public static String getSeed() {
        if (isQdApp()) {
            return debugMode ? SeedFactory.getPk() : SeedFactory.getPk2();
        } else if (isLfqApp()) {
            return debugMode ? SeedFactory.getLfqPk() : SeedFactory.getLfqPk2();
        } else if (isDbcApp()) {
            return debugMode ? SeedFactory.getPk() : SeedFactory.getDbPk2();
        } else if (isApartment()) {
            return debugMode ? SeedFactory.getGyPk() : SeedFactory.getGyPk2();
        } else if (isAgentApp()) {
            return debugMode ? SeedFactory.getGyAgentPk() : SeedFactory.getGyAgentPk2();
        } else if ("com.qudian.android.dabaiuser".equals(currentPackage)) {
            return debugMode ? SeedFactory.getPk() : SeedFactory.getDefaultKey();
        } else if (isXtApp()) {
            return debugMode ? SeedFactory.getXTPk() : SeedFactory.getXTPk2();
        } else {
            return debugMode ? SeedFactory.getLfqPk() : SeedFactory.getLfqPk2();
        }
    }

    public static String getIv() {
        if (isQdApp()) {
            return debugMode ? "iv4qdaesa" : "iv4qdaesb";
        } else if (isLfqApp()) {
            return debugMode ? "iv4lfqaesa" : "iv4lfqaesb";
        } else if (isApartment()) {
            return debugMode ? "iv4gyaesa" : "iv4gyaesb";
        } else if (isAgentApp()) {
            return debugMode ? "iv4gyaaesa" : "iv4gyaaesb";
        } else if (isDbcApp()) {
            return debugMode ? "iv4qdaesa" : "iv4dbcaesb";
        } else if ("com.qudian.android.dabaiuser".equals(currentPackage)) {
            return debugMode ? "iv4qdaesa" : "iv4dbuseraesb";
        } else if (isXtApp()) {
            return debugMode ? "iv4xtaesa" : "iv4xtaesb";
        } else {
            return debugMode ? "iv4lfqaesa" : "iv4lfqaesb";
        }
    }

    public static String getPackageName() {
        return currentPackage;
    }
}
