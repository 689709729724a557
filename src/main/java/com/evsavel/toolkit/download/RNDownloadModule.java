package com.evsavel.toolkit.download;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evsavel.toolkit.R;
import com.evsavel.toolkit.lib.update.Config;
import com.evsavel.toolkit.lib.update.FileDownloadService;

public class RNDownloadModule extends ReactContextBaseJavaModule {

    private static final String RCTName = "DownloadManager";

    private ReactApplicationContext mContext;

    public RNDownloadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void download(String appUrl) {
        try {
            Config config = new Config()
                    .smallIcon(R.mipmap.ic_launcher)
                    .startDownloadMsg(mContext.getString(R.string.hint_new_version_downloading))
                    .downloadingMsg(mContext.getString(R.string.hint_new_version_downloading));

            FileDownloadService.Config serviceConfig = new FileDownloadService.Config().smallIcon(config.getSmallIcon())
                    .downloadingMessage(config.getDownloadingMsg());
            FileDownloadService.start(mContext, serviceConfig, appUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return RCTName;
    }
}
