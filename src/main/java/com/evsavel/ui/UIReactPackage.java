/*
 * Registers this package's native code with React Native: one dialog module and two view managers,
 * the image manager and RNWheelCurvedPickerManager. Each list is built fresh on every call for the
 * given context.
 */
package com.evsavel.ui;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.evsavel.ui.dialogs.RectDialogModule;
import com.evsavel.ui.image.ReactImageManager;
import com.evsavel.ui.wheelpicker.RNWheelCurvedPickerManager;

import java.util.ArrayList;
import java.util.List;

public class UIReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new RectDialogModule(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    List<ViewManager> list = new ArrayList<>();

    // The order does not matter to React Native, which looks each manager up by the name its
    // getName returns.
    list.add(new ReactImageManager());
    list.add(new RNWheelCurvedPickerManager());

    return list;
  }
}
