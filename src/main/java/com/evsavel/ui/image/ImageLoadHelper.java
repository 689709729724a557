/*
 * Static entry points that load images into an ImageView with Glide. The simpler helpers fill an
 * ImageRequestOptions and pass it to loadWithOptions, which turns it into Glide RequestOptions.
 * loadResourceImage builds its Glide options directly from a resource id. Exceptions thrown during
 * these calls are printed and swallowed, so callers get no failure signal.
 */
package com.evsavel.ui.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evsavel.ui.utils.DensityUtils;

public class ImageLoadHelper {

   public static void loadImage(Context context, String url, ImageView imageView, int placeHolder) {
      ImageRequestOptions requestOptions = new ImageRequestOptions();
      // No size override or transform is applied; only the URL and placeholder go through.
      requestOptions.setUrl(url).setPlaceholder(placeHolder);
      loadWithOptions(context, imageView, requestOptions);
   }

   /**
    * @param context     context
    * @param url         url
    * @param imageView   ImageView
    * @param placeHolder 占位图
    * @param widthDp     宽度 dp
    * @param heightDp    高度 dp
    */
   public static void loadResizedImage(Context context, String url, ImageView imageView, int placeHolder, int widthDp, int heightDp) {
      // Both dimensions go through DensityUtils.dp2px, and if either result is 0, loadWithOptions
      // skips the size override entirely.
      int width = DensityUtils.dp2px(context, widthDp);
      int height = DensityUtils.dp2px(context, heightDp);
      ImageRequestOptions requestOptions = new ImageRequestOptions();
      requestOptions.setUrl(url).setPlaceholder(placeHolder).setWidth(width).setHeight(height);
      loadWithOptions(context, imageView, requestOptions);
   }


   public static void loadCircleImage(Context context, String url, ImageView imageView) {
      ImageRequestOptions imageRequestOptions = new ImageRequestOptions();
      // Only the URL and skipMemoryCache are set. circleCrop stays false, so loadWithOptions
      // applies no CircleCrop here, and with no placeholder an empty URL just clears the view.
      imageRequestOptions.setSkipMemoryCache(true).setUrl(url);
      loadWithOptions(context, imageView, imageRequestOptions);
   }

   public static void loadResourceImage(Context context, int resourceId, ImageView imageView, boolean isCircleCrop, int cornerRadiusPx) {
      RequestOptions requestOptions = new RequestOptions();
      try {
         if (isCircleCrop) {
            requestOptions.transform(new CircleCrop());
         } else if (cornerRadiusPx > 0) {
            requestOptions.transform(new RoundedCorners(cornerRadiusPx));
         }
         // Boxing to Integer makes Glide treat the model as a resource id. isCircleCrop wins over
         // cornerRadiusPx, and a radius of 0 or less means no rounding.
         Glide.with(context).load(Integer.valueOf(resourceId)).apply(requestOptions).into(imageView);
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   public static void loadWithOptions(Context context, ImageView imageView, ImageRequestOptions options) {
      // Null options or an empty URL clear the current image and fall back to the placeholder when
      // it is neither 0 nor -1, and no Glide request is made.
      if (options == null || TextUtils.isEmpty(options.getUrl())) {
         imageView.setImageBitmap(null);
         if (options != null && ImageRequestOptions.isValidResource(options.getPlaceholder())) {
            imageView.setImageResource(options.getPlaceholder());
         }
         return;
      }

      RequestOptions requestOptions = new RequestOptions();
      try {
         if (ImageRequestOptions.isValidResource(options.getPlaceholder()))
            requestOptions.placeholder(options.getPlaceholder());

         // Resizing needs both sides; for example, width 200 with height 0 leaves the size unset.
         if (options.getWidth() != 0 && options.getHeight() != 0)
            requestOptions.override(options.getWidth(), options.getHeight());

         if (options.isSkipMemoryCache())
            requestOptions.skipMemoryCache(true);

         if (options.isNoDiskCache())
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);

         // A circle crop takes precedence, so cornerRadius only counts when circleCrop is false
         // and the radius is above 0.
         if (options.isCircleCrop())
            requestOptions.transform(new CircleCrop());
         else if (options.getCornerRadius() > 0) {
            requestOptions.transform(new RoundedCorners(options.getCornerRadius()));
         }

         // The listener comes straight from the options and is null when none was set.
         Glide.with(context).load(options.getUrl())
                 .apply(requestOptions)
                 .transition(DrawableTransitionOptions.withCrossFade())
                 .listener(options.getListener())
                 .into(imageView);
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

}
