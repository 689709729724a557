package com.evsavel.toolkit.lib.encrypt;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.InputStream;

public class SeedAssetsReader {

    public static String cachedSeed;

    private static void readAsset(Context context, String seedName) {
        try {

            AssetManager am = context.getResources().getAssets(); //获得该应用的AssetManager

            String[] name = am.list("");

            if (null != name) {
                InputStream is = am.open(seedName);

                int length = is.available();
                byte[] buffer = new byte[length];
                is.read(buffer);
                is.close();

                cachedSeed = "" + new String(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachedSeed = null;
        }
    }

    public static String getSeed(Context context) {
        if (TextUtils.isEmpty(cachedSeed)) {
            String seedName = EncryptConfig.getIv();
            readAsset(context, seedName);
        }
        return cachedSeed;
    }
}
