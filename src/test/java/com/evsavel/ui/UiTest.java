/*
 * Tests the UI React modules and view managers against the Host's activity. It covers
 * RectDialogModule's loading and full-screen React dialogs, the ImageViewPlus and
 * WheelCurvedPicker view managers and ImageLoadHelper placeholders. Module methods run on a
 * separate thread, and the main looper is idled afterwards so any UI work they posted has run
 * before the assertions. Views are created through their ViewManager with props given as key and
 * value pairs, and events a view sends to JS are read from ReactHost.jsCalls.
 */
package com.evsavel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evsavel.Host;
import com.evsavel.host.ReactHost;
import com.evsavel.ui.dialogs.RectDialogModule;
import com.evsavel.ui.image.ImageLoadHelper;
import com.evsavel.ui.image.ReactImageManager;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UiTest {

    private final Host host = new Host();

    /** Calls the method as the bridge does, from the native modules thread, and awaits its promise. */
    private static void callFromJs(java.util.function.Consumer<Promise> method) throws InterruptedException {
        Host.Result result = new Host.Result();
        // Joining the thread first means the method has returned; idling the main looper then runs
        // whatever it posted to the UI thread.
        Thread nativeModules = new Thread(() -> method.accept(result.promise));
        nativeModules.start();
        nativeModules.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Every call made through this helper must resolve its promise, so a rejection fails the
        // test here.
        assertTrue(result.resolved);
    }

    @Test
    public void loadingDialogShowsItsTextUntilDismissed() throws Exception {
        RectDialogModule module = host.module("RectDialogModule");
        callFromJs(promise -> module.showLoadingDialog("正在支付", promise));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The TextView shows the text passed from JS.
        assertEquals("正在支付", ((TextView) dialog.findViewById(R.id.tv_loding)).getText().toString());
        callFromJs(module::dismissLoadingDialog);
        assertFalse(dialog.isShowing());

        // An empty text falls back to the evsavel_loading string resource.
        callFromJs(promise -> module.showLoadingDialog("", promise));
        Dialog plain = ShadowDialog.getLatestDialog();
        assertEquals(host.application.getString(R.string.evsavel_loading),
                ((TextView) plain.findViewById(R.id.tv_loding)).getText().toString());
        callFromJs(module::dismissLoadingDialog);
        assertFalse(plain.isShowing());
    }

    @Test
    public void rnDialogShowsFullScreenUntilDismissed() throws Exception {
        RectDialogModule module = host.module("RectDialogModule");
        callFromJs(promise -> module.showRnDialog("PopupScreen", JavaOnlyMap.of("id", 7), promise));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Full screen is checked as a window width equal to the display width.
        assertEquals(host.activity.getWindowManager().getDefaultDisplay().getWidth(), dialog.getWindow().getAttributes().width);
        callFromJs(module::dismissRnDialog);
        assertFalse(dialog.isShowing());

        // A back press closes it too, and nothing keeps the dialog and its activity.
        callFromJs(promise -> module.showRnDialog("PopupScreen", null, promise));
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getStaticField(RectDialogModule.class, "sRnDialog"));

        Host.Result noActivity = new Host.Result();
        // A context created with no activity has no current activity, so showRnDialog rejects the
        // promise instead of showing a dialog.
        new RectDialogModule(ReactHost.createContext(host.application, null)).showRnDialog("PopupScreen", null, noActivity.promise);
        assertNotNull(noActivity.error);
    }

    @SuppressWarnings("unchecked")
    private <T> T view(String name, Object... props) {
        ViewManager manager = host.module(name);
        T view = (T) manager.createView(new ThemedReactContext(host.context, host.activity), null);
        ((android.view.View) view).layout(0, 0, 120, 120);
        manager.updateProperties((android.view.View) view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
        return view;
    }

    @Test
    public void imageViewPlusLoadsItsSourceAndMapsResizeModes() throws Exception {
        ImageView image = view("ImageViewPlus", "source",
                JavaOnlyMap.of("uri", "android.resource://com.evsavel.toolkit/mipmap/ic_launcher"), "resizeMode", "contain");
        // Loading does not finish within the call, so the test waits for a drawable; contain maps
        // to FIT_CENTER.
        Host.await(() -> image.getDrawable() != null);
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());

        // Checked pair by pair: cover and a null mode both give CENTER_CROP, stretch gives FIT_XY
        // and center gives CENTER_INSIDE.
        String[] modes = {"cover", "stretch", "center", null};
        ImageView.ScaleType[] types = {ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.FIT_XY,
                ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP};
        for (int i = 0; i < modes.length; i++) {
            assertEquals(types[i], ReactImageManager.ImageResizeMode.parseResizeMode(modes[i]));
        }
        try {
            view("ImageViewPlus", "resizeMode", "zoom");
            fail("a bad resize mode is an error");
        } catch (JSApplicationIllegalArgumentException expected) {
            // The bad mode's error reaches the caller wrapped twice by the props update, so the
            // message is read from the cause's cause.
            assertTrue(expected.getCause().getCause().getMessage().contains("Invalid resize mode: 'zoom'"));
        }
    }

    @Test
    public void wheelPickerShowsItsDataAndSendsThePickedValue() {
        // Values may be numbers or strings; the third item's value gz is what the change event
        // must carry.
        NumberPicker picker = view("WheelCurvedPicker", "data", JavaOnlyArray.of(
                JavaOnlyMap.of("label", "北京", "value", 1), JavaOnlyMap.of("label", "上海", "value", 2),
                JavaOnlyMap.of("label", "广州", "value", "gz")), "selectedIndex", 1);
        assertEquals("[北京, 上海, 广州]", java.util.Arrays.toString(picker.getDisplayedValues()));
        // selectedIndex 1 selects the second label.
        assertEquals(1, picker.getValue());

        // What the picker does when a scroll settles on another item.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 2), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The first recorded JS call is taken as the change event.
        ReactHost.JsCall change = ReactHost.jsCalls.get(0);
        assertEquals("RCTEventEmitter.receiveEvent", change.module + "." + change.method);
        assertEquals(picker.getId(), change.args[0]);
        assertEquals("topChange", change.args[1]);
        // The payload's data is the picked item's value, not its label or index.
        assertEquals("gz", ((JavaOnlyMap) change.args[2]).getString("data"));
    }

    @Test
    public void imageLoadShowsThePlaceholderWhileLoading() {
        ImageView loading = new ImageView(host.activity);
        // The request for this URL is not expected to finish during the test, so the view still
        // shows the placeholder resource.
        ImageLoadHelper.loadImage(host.activity, "http://127.0.0.1:9/never.png", loading, R.mipmap.ic_launcher);
        assertNotNull(loading.getDrawable());
        assertEquals(R.mipmap.ic_launcher, shadowOf(loading.getDrawable()).getCreatedFromResId());

        ImageView empty = new ImageView(host.activity);
        // An empty URL also leaves the placeholder shown.
        ImageLoadHelper.loadResizedImage(host.activity, "", empty, R.mipmap.ic_launcher, 40, 40);
        assertEquals(R.mipmap.ic_launcher, shadowOf(empty.getDrawable()).getCreatedFromResId());
    }
}
