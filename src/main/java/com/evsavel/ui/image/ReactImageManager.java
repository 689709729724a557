/*
 * Makes ImageViewPlus available to React Native under the name ImageViewPlus and creates one for
 * each mounted element. The source prop passes its uri string on to the view, and the nested
 * ImageResizeMode turns resizeMode into an ImageView.ScaleType.
 */
package com.evsavel.ui.image;

import android.widget.ImageView;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.evsavel.social.utils.ReadableMapUtils;

import javax.annotation.Nullable;

public class ReactImageManager extends SimpleViewManager<ImageViewPlus> {

    private static final String REACT_CLASS = "ImageViewPlus";

    //region lifecycle methods
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ImageViewPlus createViewInstance(ThemedReactContext context) {
        return new ImageViewPlus(context);
    }
    //endregion

    //region Props
    //region Generic Props.
    @ReactProp(name = "source")
    public void setSource(ImageViewPlus imageView, @Nullable ReadableMap source) {
        // Only the uri key is read; any other keys in the source map are ignored.
        String sourceUri = ReadableMapUtils.safeGetString(source, "uri");
        imageView.setSource(sourceUri);
    }

    @ReactProp(name = "resizeMode")
    public void setResizeMode(ImageViewPlus imageView, @Nullable String resizeMode) {
        // An unrecognised mode throws while the prop is applied rather than falling back to a
        // default.
        imageView.setScaleType(ImageResizeMode.parseResizeMode(resizeMode));
    }


    //endregion

//endregion

    public static class ImageResizeMode {

        public static ImageView.ScaleType defaultScaleType() {
            return ImageView.ScaleType.CENTER_CROP;
        }

        /**
         * Matching is exact and case-sensitive: contain maps to FIT_CENTER, cover and null to
         * CENTER_CROP, stretch to FIT_XY, and center to CENTER_INSIDE. Anything else, for example
         * "Cover" or "repeat", throws.
         */
        public static ImageView.ScaleType parseResizeMode(@Nullable String resizeMode) {
            if ("contain".equals(resizeMode)) {
                return ImageView.ScaleType.FIT_CENTER;
            } else if ("cover".equals(resizeMode)) {
                return ImageView.ScaleType.CENTER_CROP;
            } else if ("stretch".equals(resizeMode)) {
                return ImageView.ScaleType.FIT_XY;
            } else if ("center".equals(resizeMode)) {
                return ImageView.ScaleType.CENTER_INSIDE;
            } else if (resizeMode == null) {
                return defaultScaleType();
            } else {
                throw new JSApplicationIllegalArgumentException("Invalid resize mode: '" + resizeMode + "'");
            }
        }
    }

}
