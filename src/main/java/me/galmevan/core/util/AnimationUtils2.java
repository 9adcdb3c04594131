/*
 * Static helpers for view fades and screen-width sizing. The two fades share createAlphaAnimation.
 * A fade-out goes through animateVisibility, which returns an Observable that sets the target
 * visibility when the animation observable emits. A fade-in goes through showWithAnimation, which
 * makes the view visible first and returns nothing. The sizing helpers read the pixel width of the
 * display, so the layout params scale with the device.
 */
package me.galmevan.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import me.galmevan.core.util.events.Emission;
import me.galmevan.core.util.events.rx.AnimationObservable;

public class AnimationUtils2 {

  /**
   * Builds an alpha animation from fromAlpha to toAlpha, eased with FastOutSlowInInterpolator over
   * durationMillis.
   */
  private static Animation createAlphaAnimation(float fromAlpha, float toAlpha,
      int durationMillis) {

    Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
    animation.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
    animation.setDuration(durationMillis);

    return animation;
  }

  public static io.reactivex.Observable<Object> fadeOut(View view, int durationMillis) {
    // A fade-out ends with the view GONE, so it no longer takes up layout space.
    return fadeOutToVisibility(view, durationMillis, View.GONE);
  }

  public static io.reactivex.Observable<Object> fadeOutToVisibility(View view, int durationMillis,
      int targetVisibility) {

    Animation fadeOut = createAlphaAnimation(1f, 0f, durationMillis);
    return animateVisibility(view, fadeOut, targetVisibility);
  }

  public static void fadeIn(View view, int durationMillis) {
    Animation fadeIn = createAlphaAnimation(0f, 1f, durationMillis);
    showWithAnimation(view, fadeIn);
  }

  /**
   * When the view already has targetVisibility, nothing is animated and one MARBLE is emitted at
   * once. Otherwise the visibility change sits in doOnNext, so it takes effect on a subscribed
   * chain when the animation observable emits.
   */
  public static io.reactivex.Observable<Object> animateVisibility(final View view, Animation animation,
      final int targetVisibility) {

    final io.reactivex.Observable<Object> doNothing = io.reactivex.Observable.just(Emission.MARBLE);
    if (view.getVisibility() == targetVisibility) {
      return doNothing;
    }

    // Clearing any running animation and resetting this one lets a reused Animation object start
    // again from its first frame.
    view.clearAnimation();
    animation.reset();
    animation.setStartTime(0L); // TODO check if necessary

    AnimationObservable animationFinished = new AnimationObservable(animation);
    io.reactivex.Observable<Object> result = animationFinished.doOnNext(
        __ -> view.setVisibility(targetVisibility))
        .map(__ -> Emission.MARBLE);

    // The animation starts here, during this call, not when the Observable is subscribed.
    view.startAnimation(animation);

    return result;
  }

  /**
   * The view becomes VISIBLE before the animation starts, so a fade-in is seen from alpha 0. A
   * view that is already visible is left as it is.
   */
  public static void showWithAnimation(View view, Animation animation) {
    if (view.getVisibility() == View.VISIBLE) {
      return;
    }

    view.clearAnimation();
    view.setVisibility(View.VISIBLE);

    animation.reset();
    animation.setStartTime(0L); // TODO check if necessary

    view.startAnimation(animation);
  }

  public static int getTwoThirdsWidth(Context context) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int width = displayMetrics.widthPixels;
    // For example, a 1080-pixel-wide display gives 720.
    return (width * 2) / 3;
  }

  public static float getRatio(int width, int height) {
    // Float division, so a height of 0 yields infinity or NaN rather than an exception.
    return (float) width / (float) height;
  }

  /**
   * Walks down the chain of ContextWrapper base contexts until it reaches an Activity. It returns
   * null when the chain ends without one.
   */
  public static AppCompatActivity getAppCompatActivity(Context context) {
    if (context == null) return null;
    else if (context instanceof Activity) return (AppCompatActivity) context;
    else if (context instanceof ContextWrapper) return getAppCompatActivity(
        ((ContextWrapper) context).getBaseContext());
    return null;
  }

  public static LinearLayout.LayoutParams getTwoThirdsWidthParams(Context context) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    int width = displayMetrics.widthPixels;
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(2 * width / 3,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    return layoutParams;
  }

  public static RelativeLayout.LayoutParams createRelativeLayoutParams(Context context, int width) {
    // Here the width comes from the resources' display metrics, not from the window, and the
    // height is half of it. For example, 1080 gives a height of 540.
    float scale = context.getResources().getDisplayMetrics().widthPixels;
    float ratio = 1f/2f;
    return new RelativeLayout.LayoutParams(width, (int) (scale * ratio));
  }

  public static LinearLayout.LayoutParams createDialogLayoutParams(Context context) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int width = displayMetrics.widthPixels;
    // Two thirds by one third of the display width. For example, 1080 gives 720 by 360.
    return new LinearLayout.LayoutParams(2 * width / 3, width / 3);
  }

  public static LinearLayout.LayoutParams createLinearLayoutParams(Context context, int width) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    float scale = displayMetrics.widthPixels;
    float ratio = 1f/2f;
    // The same half-width height as createRelativeLayoutParams, but measured through the Activity
    // window.
    return new LinearLayout.LayoutParams(width, (int) (scale * ratio));
  }

  /**
   * getRatio under the name the sent image row uses: the width over the image's own width.
   */
  public static float calculateRatio(int width, int height) {
    return getRatio(width, height);
  }
}
