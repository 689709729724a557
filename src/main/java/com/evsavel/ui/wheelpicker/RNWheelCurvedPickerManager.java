/*
 * Exposes Android's NumberPicker to React Native as "WheelCurvedPicker". The data prop stores the
 * whole item array on the view as its tag and shows each item's label, and selectedIndex sets the
 * position. A value-change listener reads the item at the new index back from the tag and sends
 * its value as a topChange event.
 */
package com.evsavel.ui.wheelpicker;

import android.widget.NumberPicker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * A wheel picker: data is an array of {label, value}; scrolling to another item sends its value
 * to JavaScript as a change event.
 */
public class RNWheelCurvedPickerManager extends SimpleViewManager<NumberPicker> {

    private static final String REACT_CLASS = "WheelCurvedPicker";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected NumberPicker createViewInstance(ThemedReactContext context) {
        NumberPicker picker = new NumberPicker(context);
        // Without wrapping, the wheel stops at the first and last item.
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, NumberPicker picker) {
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker view, int oldVal, int newVal) {
                // newVal works as the item's index because setData sets the range to 0 through
                // size - 1.
                ReadableMap item = ((ReadableArray) view.getTag()).getMap(newVal);
                WritableMap event = Arguments.createMap();
                // A numeric value is sent as a double and anything else as a string: value 3
                // arrives in JavaScript as data 3, and value "b" as "b".
                if (item.getType("value") == ReadableType.Number) {
                    event.putDouble("data", item.getDouble("value"));
                } else {
                    event.putString("data", item.getString("value"));
                }
                ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), "topChange", event);
            }
        });
    }

    @ReactProp(name = "data")
    public void setData(NumberPicker picker, ReadableArray data) {
        String[] labels = new String[data.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = data.getMap(i).getString("label");
        }
        picker.setTag(data);
        // Clearing the displayed values first keeps the old labels from being used with the new
        // range while min and max change. For three items the range becomes 0 to 2; an empty array
        // leaves 0 to 0 with no labels.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(labels.length - 1, 0));
        picker.setDisplayedValues(labels.length == 0 ? null : labels);
    }

    @ReactProp(name = "selectedIndex")
    public void setSelectedIndex(NumberPicker picker, int selectedIndex) {
        picker.setValue(selectedIndex);
    }
}
