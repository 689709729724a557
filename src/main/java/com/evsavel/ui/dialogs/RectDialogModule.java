/*
 * Exposes two kinds of full-screen dialog to JavaScript, each kept in a static field shared by all
 * module instances: one hosts a named React component and one shows a loading message.
 * showRnDialog first closes any dialog already hosted. It then builds the new one on the UI thread
 * and passes the payload to the component as initial properties. The loading dialog is created
 * lazily through getLoadingDialogInstance, which delegates construction to initDialog, and either
 * dismissLoadingDialog clears it.
 */
package com.evsavel.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.evsavel.ui.R;

import java.io.Serializable;
import java.util.Map;

public class RectDialogModule extends ReactContextBaseJavaModule {
    /**
     * This is also the name JavaScript uses to reach this module, through getName, and the log
     * tag.
     */
    public final static String TAG = "RectDialogModule";

    public RectDialogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The dialog currently hosting a React component, or null; being static, it outlives any one
     * module instance and the static dismissRnDialog can reach it.
     */
    private static Dialog sRnDialog;
    /**
     * The cached loading dialog, or null; while it is set, getLoadingDialogInstance hands it back
     * instead of building another.
     */
    private static Dialog sLoadingDialog;

    /**
     * The reference is also cleared when the dialog closes by a back press or an outside touch.
     */
    public static void dismissRnDialog(){
        // Only a showing dialog is dismissed and cleared; one that exists but is hidden keeps its
        // reference. Dismissing also fires the listener set in showRnDialog, which unmounts its
        // React root.
        if (sRnDialog != null && sRnDialog.isShowing()) {
            sRnDialog.dismiss();
            sRnDialog = null;
        }
    }

    @ReactMethod
    public void dismissRnDialog(Promise promise) {
       // This runs on the calling bridge thread without being posted to the UI thread, and the
       // promise resolves whether or not a dialog was open.
       dismissRnDialog();
       promise.resolve(null);
    }

    @ReactMethod
    public void showRnDialog(final String componentName, final ReadableMap payload, final Promise promise) {
        // Any earlier hosted dialog is closed first, so a new call replaces the previous dialog
        // rather than stacking on it.
        dismissRnDialog();

        final Activity activity = getCurrentActivity();
        // Without an activity there is no window to attach the dialog to, so the promise is
        // rejected and nothing is built.
        if (activity == null) {
            promise.reject("Error", "No current activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The LinearLayout fills the dialog and centres the wrap-content React root inside
                // it, so the component keeps its own measured size.
                final LinearLayout layout = new LinearLayout(getReactApplicationContext());
                final ReactRootView reactRootView = new ReactRootView(getReactApplicationContext());
                try{
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    reactRootView.setLayoutParams(lp);
                    layout.addView(reactRootView);

                    // Any exception in this block, such as a failed cast to ReactApplication or
                    // ReadableNativeMap, is printed and swallowed; the dialog below is still
                    // built, shown and resolved.
                    ReactNativeHost reactNativeHost = ((ReactApplication) getCurrentActivity().getApplication()).getReactNativeHost();
                    Bundle initialProperties = new Bundle();
                    if (payload != null) {
                        // Each payload value is copied into the Bundle by type: Serializable ones
                        // such as String, Double and Boolean go through putSerializable, and
                        // Parcelable ones through putParcelable. A null value matches neither
                        // instanceof test, so its key is logged and left out.
                        Map<String, Object> pMap = ((ReadableNativeMap) payload).toHashMap();
                        for (Map.Entry<String,Object> entry :  pMap.entrySet()){
                            if (entry.getValue() instanceof Serializable) {
                                initialProperties.putSerializable(entry.getKey(), (Serializable) entry.getValue());
                            } else if (entry.getValue() instanceof Parcelable) {
                                initialProperties.putParcelable(entry.getKey(), (Parcelable) entry.getValue());
                            }else {
                                Log.e(TAG,"Can not resolve with: " + entry.getKey() + " ," +
                                        "witch can not be serializable and abandon it.");
                            }
                        }
                    }
                    // The component named by componentName is started with these initial
                    // properties, so it has to be registered under that name on the JavaScript
                    // side.
                    reactRootView.startReactApplication(reactNativeHost.getReactInstanceManager(), componentName, initialProperties);
                }catch (Exception e){
                    e.printStackTrace();
                }

                sRnDialog = new Dialog(activity, R.style.dialog);
                // Back press and outside touch both close the dialog, and both end in the dismiss
                // listener below.
                sRnDialog.setCancelable(true);
                sRnDialog.setCanceledOnTouchOutside(true);
                // However it closes, the React root is unmounted and the dialog let go.
                sRnDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        reactRootView.unmountReactApplication();
                        // The identity check stops a late dismiss of an older dialog from clearing
                        // the field after a newer showRnDialog has already stored its own dialog.
                        if (sRnDialog == dialog) {
                            sRnDialog = null;
                        }
                    }
                });
                sRnDialog.setContentView(layout,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                WindowManager.LayoutParams attributes = sRnDialog.getWindow().getAttributes();
                // The window is sized to the whole default display, so the centred layout covers
                // the screen.
                attributes.width = display.getWidth();
                attributes.height = display.getHeight();
                sRnDialog.getWindow().setAttributes(attributes);

                Window window = sRnDialog.getWindow();
                window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
                window.setWindowAnimations(0); //设置窗口弹出动画
                sRnDialog.show();
                // Resolution waits until show has been called, so JavaScript awaiting this call
                // knows the dialog was put up.
                promise.resolve(null);
            }
        });
    }


    /**
     * <b>方法概述: </b> 取得进度框
     *
     * @param content  提示内容
     */
    public static Dialog getLoadingDialogInstance(final Activity activity,
                                                  final String content, boolean canCancel, Promise promise) {
        // A dialog is built only when nothing is cached; an existing one is returned as is, so a
        // later call's content and canCancel are ignored until it is dismissed. If initDialog
        // fails it returns null, the field stays null, and the promise has already been rejected.
        synchronized (DialogFragment.class) {
            if (sLoadingDialog == null) {
                sLoadingDialog = initDialog(activity, content, canCancel, promise);
            }
        }
        return sLoadingDialog;
    }

    /**
     * Builds a new loading dialog without storing it and leaves caching to the caller. It rejects
     * the promise and returns null when there is no WindowManager or when anything throws, for
     * example a null activity reaching LayoutInflater.from.
     */
    public static Dialog initDialog(Activity activity, String content, boolean canCancel, Promise promise) {
        try {
            // Clears any cached loading dialog first; when reached from getLoadingDialogInstance
            // the cache is already null, so this does nothing there.
            dismissLoadingDialog();
            View v = LayoutInflater.from(activity).inflate(R.layout.evsavel_common_loading_dialog, null);
            // 创建Dialog并设置样式主题
            Dialog loadingDialog = new Dialog(activity, R.style.dialog);
            loadingDialog.setCancelable(canCancel);
            // 设置布局
            loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            WindowManager wm = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                promise.reject("Error");
                return null;
            }

            // 进度提示
            TextView loading = (TextView) v.findViewById(R.id.tv_loding);
            // 判断是否有提示内容
            if (!TextUtils.isEmpty(content)) {
                // A null or empty content leaves whatever text the layout defines.
                loading.setText(content);
            }
            // 获取屏幕大小
            Display display = wm.getDefaultDisplay();
            // 设置弹出框大小
            WindowManager.LayoutParams attributes = loadingDialog.getWindow().getAttributes();
            attributes.width = display.getWidth();
            attributes.height = display.getHeight();
            loadingDialog.getWindow().setAttributes(attributes);

            Window window = loadingDialog.getWindow();
            window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
            window.setWindowAnimations(0); //设置窗口弹出动画
            // The dialog is returned without being shown; showLoadingDialog calls show.
            return loadingDialog;
        }catch (Exception e){
            promise.reject("Error");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the static dismissRnDialog, this clears the reference even when the dialog is not
     * showing, so the next getLoadingDialogInstance builds a new one.
     */
    public static void dismissLoadingDialog() {
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            sLoadingDialog.dismiss();
        }
        sLoadingDialog = null;
    }

    @ReactMethod
    public void showLoadingDialog(final String content, final Promise promise) {
        // The dialog is built and shown on the main thread, after any earlier show or dismiss.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // canCancel is false, so neither back press nor an outside touch closes the
                    // loading dialog. Storing the result here repeats what
                    // getLoadingDialogInstance already cached.
                    sLoadingDialog = RectDialogModule.getLoadingDialogInstance(getCurrentActivity(), content,  false, promise);
                    // A null result means initDialog has already rejected the promise, so nothing
                    // more happens. A cached dialog that is already showing is shown again and the
                    // promise resolves.
                    if (sLoadingDialog != null){
                        sLoadingDialog.show();
                        promise.resolve(null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        });
    }

    @ReactMethod
    public void dismissLoadingDialog(final Promise promise) {
        // On the main thread too, so that it follows a show that is still on its way.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (Dialog.class){
                        // The promise resolves whether or not a loading dialog existed, so a
                        // second dismiss still resolves.
                        if (sLoadingDialog != null) {
                            sLoadingDialog.dismiss();
                            sLoadingDialog = null;
                        }
                    }
                    promise.resolve(null);
                }catch (Exception e){
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        });
    }

    @Override
    public String getName() {
        return TAG;
    }

}
