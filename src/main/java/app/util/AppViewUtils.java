/*
 * Static helpers shared across the app, grouped by concern: sizing views from the screen width,
 * resolving theme attributes and tinted resources, Material shape and circular-reveal effects,
 * flag bit tests, Gson element reading and writing, and package metadata lookups. Analytics
 * helpers turn numeric event codes into MobclickAgent event ids, optionally with key-value
 * parameters, and log each call first. Crash logging helpers are gated on flags in CrashState and
 * route to the native bridge or to android.util.Log. The methods keep no state of their own;
 * loadImage is the only one that creates a shared object, the ImageLoader singleton.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import b.d.a.image.BitmapMemoryCache;
import b.d.a.image.ImageCache;
import b.d.a.image.ImageLoader;
import app.helper.Md5Util;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import app.crash.CrashState;

import com.uc.crashsdk.JNIBridge;
import com.umeng.analytics.MobclickAgent;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import okhttp3.HttpUrl;

/**
 * Utility static methods.
 */
public final class AppViewUtils {
    public static boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Scales the foreground's own alpha by the given factor and then blends it over the
     * background. For example, an opaque foreground (alpha 255) with alpha 0.5 gets
     * Math.round(127.5) = 128 before compositing.
     */
    public static int compositeColor(int colorBackground, int colorForeground, float alpha) {
        int foreWithAlpha = ColorUtils.setAlphaComponent(colorForeground, Math.round(Color.alpha(colorForeground) * alpha));
        return ColorUtils.compositeColors(foreWithAlpha, colorBackground);
    }

    /**
     * Checks the fast memory cache first, then ImageCache, and only then starts an asynchronous
     * load. A null or empty url returns at once and leaves the view's current image in place.
     */
    public static void loadImage(ImageView imageView, String url) {
        if (url == null || url.equals("")) return;

        Bitmap bmRef = BitmapMemoryCache.getInstance().get(url);
        if (bmRef != null) {
            imageView.setImageBitmap(bmRef);
        } else {
            Bitmap bitmap = ImageCache.getInstance().get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // A hit in ImageCache is copied into the memory cache, so the next call for the
                // same url returns at the first check.
                BitmapMemoryCache.getInstance().cache.put(url, bitmap);
            } else {
                // Creates the shared loader lazily, rechecking inside the class lock so two
                // threads racing here build only one instance.
                if (ImageLoader.instance == null) {
                    synchronized (ImageLoader.class) {
                        if (ImageLoader.instance == null) {
                            ImageLoader.instance = new ImageLoader();
                        }
                    }
                }
                ImageLoader loader = ImageLoader.instance;
                // LoadImageTask is an inner class of the loader, so it is created through the
                // loader instance and receives the view and url as task arguments.
                loader.new LoadImageTask().execute(imageView, url);
            }
        }
    }

    /**
     * Sets only the width. The requested width is widthPercent of the screen times ratio, capped
     * at the screen width minus reservePercent. For example, on a 1080 px screen with reserve 10,
     * widthPercent 50 and ratio 2, the cap is 972 and the request is 1080, so 972 is used. The
     * layout params must already exist.
     */
    public static void setWidthPercent(Activity activity, View view, int ratio, int widthPercent, int reservePercent) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int actualWidth = metrics.widthPixels;
        actualWidth = (int) (actualWidth - (double) reservePercent / 100 * actualWidth);

        int width = (int) ((double) widthPercent / 100 * metrics.widthPixels * ratio);

        lp.width = width > actualWidth ? actualWidth : width;

        view.setLayoutParams(lp);
    }

    /**
     * Does nothing unless the background is a MaterialShapeDrawable, so views with plain
     * backgrounds ignore the call.
     */
    public static void setElevation(View view, float elevation) {
        Drawable background = view.getBackground();
        if (background instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable rawDrawable = (MaterialShapeDrawable) background;
            rawDrawable.setElevation(elevation);
        }
    }

    /**
     * Adds up the elevation of every ancestor that is a View, stopping at the first parent that is
     * not a View, and hands the total to the drawable for its elevation overlay. Nothing is
     * computed when the overlay is disabled.
     */
    public static void updateShapeElevation(View view, MaterialShapeDrawable shapeDrawable) {
        if (shapeDrawable.isElevationOverlayEnabled()) {
            float z = 0.0f;
            ViewParent parent = view.getParent();
            while (parent instanceof View) {
                View parentView = (View) parent;
                z += parentView.getElevation();
                parent = parentView.getParent();
            }
            shapeDrawable.setParentAbsoluteElevation(z);
        }
    }

    /**
     * Makes the view square, with ratio equal slots across the screen width left after reserving
     * reserveRatio percent. For example, 1080 px with reserve 10 leaves 972, and ratio 3 gives 324
     * px per side. Integer division drops any remainder, and a ratio of zero throws
     * ArithmeticException.
     */
    public static void setSquareSizeWithRatio(Activity activity, View view, int ratio, int reserveRatio) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int actualWidth = metrics.widthPixels;
        actualWidth = (int) (actualWidth - (double) reserveRatio / 100 * actualWidth);

        int size = actualWidth / ratio;

        lp.width = size;
        lp.height = size;

        view.setLayoutParams(lp);
    }

    /**
     * Sets both sides to percent of the screen width; 30 on a 1080 px screen gives 324. Unlike the
     * other sizing helpers, it creates fresh layout params when the view has none.
     */
    public static void setSquareSizePercent(Activity activity, View view, int percent) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int actualWidth = metrics.widthPixels;
        actualWidth = (int) ((double) percent / 100 * actualWidth);

        if (lp == null) {
            lp = new ViewGroup.LayoutParams(actualWidth, actualWidth);
        } else {
            lp.width = actualWidth;
            lp.height = actualWidth;
        }

        view.setLayoutParams(lp);
    }

    /**
     * Type 1 selects cut corners; 0 and every other value fall through to rounded corners.
     */
    public static CornerTreatment createShapeStrategy(int type) {
        switch (type) {
            case 1:
                return new CutCornerTreatment();
            case 0:
            default:
                return new RoundedCornerTreatment();
        }
    }

    public static void applyWindowInsets(View view, ViewUtils.OnApplyWindowInsetsListener callback) {
        ViewUtils.doOnApplyWindowInsets(view, callback);
    }

    /**
     * Throws IllegalArgumentException if the attribute is missing from the view's theme, naming
     * the view's class in the message.
     */
    public static int getThemeColor(View view, int attr) {
        return getRequiredThemeAttr(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    /**
     * Resolves a referenced resource through AppCompatResources first. It falls back to the
     * array's own value when the attribute is absent, holds an inline color with no resource id,
     * or the lookup yields null; in those cases the result can be null.
     */
    public static ColorStateList getTintList(Context context, TintTypedArray array, int index) {
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return array.getColorStateList(index);
    }

    /**
     * Maps a primitive class to its boxed wrapper by primitive name, for example int to Integer
     * and void to Void; other classes are returned unchanged. The KClass must be a
     * ClassBasedDeclarationContainer, or the cast throws ClassCastException.
     */
    public static final <T> Class<T> toJavaObjectType(KClass<T> kclass) {
        if (kclass == null) {
            // Intrinsics throws a null-parameter exception here, so the following throw is never
            // reached.
            Intrinsics.checkParameterIsNotNull(kclass, "$this$javaObjectType");
            throw null;
        }
        Class<T> clazz = (Class<T>) ((ClassBasedDeclarationContainer) kclass).getJClass();
        if (!clazz.isPrimitive()) {
            return clazz;
        }
        String name = clazz.getName();
        switch (name) {
            case "int":
                clazz = (Class<T>) (Class) Integer.class;
                break;
            case "float":
                clazz = (Class<T>) (Class) Float.class;
                break;
            case "double":
                clazz = (Class<T>) (Class) Double.class;
                break;
            case "boolean":
                clazz = (Class<T>) (Class) Boolean.class;
                break;
            case "char":
                clazz = (Class<T>) (Class) Character.class;
                break;
            case "byte":
                clazz = (Class<T>) (Class) Byte.class;
                break;
            case "short":
                clazz = (Class<T>) (Class) Short.class;
                break;
            case "long":
                clazz = (Class<T>) (Class) Long.class;
                break;
            case "void":
                clazz = (Class<T>) (Class) Void.class;
                break;
        }
        return clazz;
    }

    public static boolean isBit0Set(int flags) {
        return (flags & 0x00000001) != 0;
    }

    /**
     * Only bits of mask that also appear in 0x100111 are cleared: bits 0, 4, 8 and 20, the same
     * bits that isBit0Set, isBit4Set, isBit8Set and isBit20Set test. For example,
     * clearFlags(0x111, 0x1001) masks to 0x1 and returns 0x110.
     */
    public static int clearFlags(int flags, int mask) {
        return flags & ~(mask & 0x100111);
    }

    /**
     * Linear blend where amount 0 gives min and 1 gives max; min 0, max 100 and amount 0.25 give
     * 25. Amounts outside 0 to 1 extrapolate rather than clamp.
     */
    public static float lerp(float min, float max, float amount) {
        return (amount * max) + ((1f - amount) * min);
    }

    /**
     * Tells an empty input apart from a truncated one by whether peek succeeded before the
     * EOFException.
     */
    public static JsonElement parseJsonElement(JsonReader reader) {
        boolean isEmpty = true;
        try {
            reader.peek();
            // Set only after peek returns, so an EOF from peek means no tokens at all.
            isEmpty = false;
            return TypeAdapters.JSON_ELEMENT.read(reader);
        } catch (EOFException e) {
            if (!isEmpty) {
                throw new JsonSyntaxException(e);
            }
            // An empty document reads as JsonNull rather than an error.
            return JsonNull.INSTANCE;
        } catch (MalformedJsonException malformedException) {
            // Each failure is rethrown as an unchecked Gson exception: malformed text and bad
            // numbers as syntax errors, other I/O as JsonIOException.
            throw new JsonSyntaxException(malformedException);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public static boolean isBit8Set(int flags) {
        return (flags & 0x00000100) != 0;
    }

    /**
     * Only the listed codes map to modes; any other code returns the caller's default unchanged.
     */
    public static PorterDuff.Mode toPorterDuffMode(int blendModeCode, PorterDuff.Mode defaultBlendMode) {
        switch (blendModeCode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultBlendMode; // If we don't support the blend mode, return the default.
        }
    }

    /**
     * Compares exact uppercase names, so "get" in lowercase counts as having a body. A null method
     * throws NullPointerException.
     */
    public static boolean hasRequestBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static boolean isBit20Set(int flags) {
        return (flags & 0x00100000) != 0;
    }

    public static boolean isBit4Set(int flags) {
        return (flags & 0x00000010) != 0;
    }

    /**
     * Adds a do-nothing animator lasting as long as the longest start delay plus duration in the
     * list, so the set runs for that full span. For example, entries of 100+300 and 0+350 give 400
     * ms. The list is changed in place at index 0, so it must be mutable.
     */
    public static void playAnimatorsTogether(AnimatorSet animatorSet, List<Animator> animatorList) {
        long duration = 0;
        int l = animatorList.size();
        for (int i = 0; i < l; i++) {
            Animator animator = animatorList.get(i);
            duration = Math.max(duration, animator.getStartDelay() + animator.getDuration());
        }
        Animator anim = ValueAnimator.ofInt(0, 0);
        anim.setDuration(duration);
        animatorList.add(0, anim);
        animatorSet.playTogether(animatorList);
    }

    /**
     * Returns null when the package lookup fails or the key is missing from the manifest metadata.
     */
    public static String getMetaDataString(Context context, String key) {
        String str = null;
        try {
            str = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Logs the event id locally, then reports it as a plain count event.
     */
    public static void logUmengEvent(Context context, String eventId) {
        Log.i("jwjp", "record umeng count event key=" + eventId);

        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Same as logUmengEvent but attaches a parameter map; param must be non-null because it is
     * printed in the log line.
     */
    public static void logUmengEventWithParams(Context context, String eventId, Map<String, String> param) {
        Log.i("jwjp", "record umeng k-v event key=" + eventId + " and map=" + param.toString());

        MobclickAgent.onEvent(context, eventId, param);
    }

    /**
     * Codes 101 to 103 map to login event ids; other codes are ignored silently. The other
     * log*Event methods follow the same pattern with their own code ranges.
     */
    public static void logLoginEvent(Context context, int event) {
        String umengId;
        switch (event) {
            case 101:
                umengId = "cevent_login_free_click";
                logUmengEvent(context, umengId);
                break;
            case 102:
                umengId = "cevent_login_wx_click";
                logUmengEvent(context, umengId);
                break;
            case 103:
                umengId = "cevent_login_status_inherit";
                logUmengEvent(context, umengId);
                break;
            default:
        }
    }

    public static void logAccountEvent(Context context, int event) {
        String umengId;
        switch (event) {
            case 201:
                umengId = "cevent_user_panel_click";
                logUmengEvent(context, umengId);
                break;
            case 202:
                umengId = "cevent_change_account_click";
                logUmengEvent(context, umengId);
                break;
            default:
        }
    }

    /**
     * Codes 402 to 405 read parameters from value, so value must hold at least one element (two
     * for 403), or the call throws ArrayIndexOutOfBoundsException. Code 401 ignores value.
     */
    public static void logExploreEvent(Context context, int event, String[] value) {
        String umengId;
        Map<String, String> param;
        switch (event) {
            case 401:
                umengId = "cevent_function_explore_click";
                logUmengEvent(context, umengId);
                break;
            case 402:
                umengId = "pevent_explore_set_change";
                param = new HashMap<>();
                param.put("set_id", value[0]);
                logUmengEventWithParams(context, umengId, param);
                break;
            case 403:
                umengId = "pevent_explore_exec_click";
                param = new HashMap<>();
                param.put("set_id", value[0]);
                param.put("exec_count", value[1]);
                logUmengEventWithParams(context, umengId, param);
                break;
            case 404:
                umengId = "pevent_explore_exchange_show";
                param = new HashMap<>();
                param.put("exchange_type", value[0]);
                logUmengEventWithParams(context, umengId, param);
                break;
            case 405:
                umengId = "pevent_explore_exchange_click";
                param = new HashMap<>();
                param.put("exchange_type", value[0]);
                logUmengEventWithParams(context, umengId, param);
                break;
            default:
        }
    }

    /**
     * Codes 502 and 503 send value[0] as the "cl" parameter; 501 needs no values.
     */
    public static void logExamEvent(Context context, int event, String[] value) {
        String umengId;
        Map<String, String> param;
        switch (event) {
            case 501:
                umengId = "cevent_function_exam_click";
                logUmengEvent(context, umengId);
                break;
            case 502:
                umengId = "pevent_exam_cl_click";
                param = new HashMap<>();
                param.put("cl", value[0]);
                logUmengEventWithParams(context, umengId, param);
                break;
            case 503:
                umengId = "pevent_exam_submit_click";
                param = new HashMap<>();
                param.put("cl", value[0]);
                logUmengEventWithParams(context, umengId, param);
                break;
            default:
        }
    }

    public static void logDispatchEvent(Context context, int event) {
        String umengId;
        switch (event) {
            case 601:
                umengId = "cevent_function_dispatch_click";
                logUmengEvent(context, umengId);
                break;
            case 602:
                umengId = "cevent_dispatch_select_show";
                logUmengEvent(context, umengId);
                break;
            case 603:
                umengId = "cevent_dispatch_submit_click";
                logUmengEvent(context, umengId);
                break;
            case 604:
                umengId = "cevent_dispatch_reward_click";
                logUmengEvent(context, umengId);
                break;
            case 605:
                umengId = "cevent_dispatch_goexec_click";
                logUmengEvent(context, umengId);
                break;
            default:
        }
    }

    /**
     * Only code 304 reads value[0], sent as "unlock_type"; the other codes send plain count
     * events.
     */
    public static void logCollectionEvent(Context context, int event, String[] value) {
        String umengId;
        Map<String, String> param;
        switch (event) {
            case 301:
                umengId = "cevent_collection_list_browse";
                logUmengEvent(context, umengId);
                break;
            case 302:
                umengId = "cevent_colection_detail_click";
                logUmengEvent(context, umengId);
                break;

            case 303:
                umengId = "cevent_card_list_browse";
                logUmengEvent(context, umengId);
                break;
            case 304:
                umengId = "pevent_card_detail_click";
                param = new HashMap<>();
                param.put("unlock_type", value[0]);
                logUmengEventWithParams(context, umengId, param);
                break;

            case 305:
                umengId = "cevent_collection_reward_click";
                logUmengEvent(context, umengId);
                break;
            default:
        }
    }

    /**
     * Keeps only the encoded path and query and drops the scheme, host and fragment, so a url with
     * path /a/b and query x=1 becomes "/a/b?x=1".
     */
    public static String buildUrl(HttpUrl url) {
        String newUrl = url.encodedPath();
        String query = url.encodedQuery();
        if (query != null) newUrl += "?" + query;
        return newUrl;
    }

    /**
     * Follows references to the final value, because resolveRefs is true; returns null when the
     * theme does not define the attribute.
     */
    public static TypedValue resolveThemeValue(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value;
        }
        return null;
    }

    /**
     * Falls back to the default when the attribute is missing or resolves to something other than
     * a boolean.
     */
    public static boolean getThemeBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = resolveThemeValue(context, attr);
        return value != null && value.type == TypedValue.TYPE_INT_BOOLEAN
                        ? value.data != 0
                        : defaultValue;
    }

    /**
     * Returns the raw data word without checking its type. The message uses the caller-supplied
     * name and the attribute's resource name.
     */
    public static int getRequiredThemeAttr(Context context, int attr, String name) {
        TypedValue value = resolveThemeValue(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                            name, context.getResources().getResourceName(attr)));
        }
        return value.data;
    }

    /**
     * The logCrash* helpers without "Native" in their name log nothing unless
     * CrashState.logEnabled is set.
     */
    public static void logCrashDebug(String msg) {
        if (CrashState.logEnabled) Log.d("crashsdk", msg);
    }

    public static void logCrashInfo(String tag, String msg) {
        if (CrashState.logEnabled) Log.i(tag, msg);
    }

    /**
     * Chooses the Log.e overload so that a null throwable is not passed on.
     */
    public static void logCrashError(String tag, String msg, Throwable throwable) {
        if (CrashState.logEnabled) {
            if (throwable == null) Log.e(tag, msg);
            else Log.e(tag, msg, throwable);
        }
    }

    public static void logCrashWarn(String msg) {
        if (CrashState.logEnabled) Log.w("crashsdk", msg);
    }

    /**
     * Always logs something: through JNIBridge when CrashState.nativeEnabled is set, otherwise
     * through Log at the matching level. Each native variant passes its own number, paired with
     * the Log level used on the fallback path.
     */
    public static void logCrashNativeInfo(String tag, String msg) {
        if (CrashState.nativeEnabled) JNIBridge.nativeLog(4, tag, msg);
        else Log.i(tag, msg);
    }

    /**
     * Serializes the element with Gson's built-in JsonElement adapter, the same adapter
     * parseJsonElement reads with.
     */
    public static void writeJsonElement(JsonElement element, JsonWriter writer) throws IOException {
        TypeAdapters.JSON_ELEMENT.write(writer, element);
    }

    public static void logCrashNativeWarn(String tag, String msg) {
        if (CrashState.nativeEnabled) JNIBridge.nativeLog(5, tag, msg);
        else Log.w(tag, msg);
    }

    /**
     * Throws an IllegalArgumentException with no message when the condition is false.
     */
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Combines a property animation of the widget's RevealInfo with the platform circular reveal,
     * so both grow to maxRadius together. The reveal starts from the widget's current radius, so
     * RevealInfo must already be set before calling.
     */
    public static Animator createRevealAnimator(CircularRevealWidget view, float centerX, float centerY, float maxRadius) {
        Animator revealAnimator = ObjectAnimator.ofObject(view,
                CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL, new CircularRevealWidget.RevealInfo(centerX, centerY, maxRadius));
        CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
        if (revealInfo == null)
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        float startRadius = revealInfo.radius;
        Animator circularReveal =
                ViewAnimationUtils.createCircularReveal(
                        (View) view, (int) centerX, (int) centerY, startRadius, maxRadius);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(revealAnimator, circularReveal);
        return set;
    }

    public static void logCrashNativeError(String tag, String msg) {
        if (CrashState.nativeEnabled) JNIBridge.nativeLog(6, tag, msg);
        else Log.e(tag, msg);
    }

    /**
     * Math.hypot avoids overflow in the intermediate squares; (0,0) to (3,4) gives 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Hashes the UTF-8 bytes and prints each byte as two lowercase hex digits, padding values
     * below 0x10 with a leading zero. For example, byte 5 becomes "05" and byte -1 becomes "ff",
     * so the result is always 32 characters.
     */
    public static String md5Hex(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest mdEnc = MessageDigest.getInstance("MD5");
        byte[] bytes = mdEnc.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            int i = b & 0xFF;
            if (i < 0x10) sb.append('0');
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Appends a fixed suffix to the input and returns the Md5Util.md5Hex of the result, or an
     * empty string when MD5 is unavailable.
     */
    public static String signWithKey(String st) {
        String result = "";
        try {
            result = Md5Util.md5Hex(st + "-SIGN_KEY_PLACEHOLDER");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * From API 28 (P) it reads the long version code; on older releases it reads the int field.
     * Returns 0 if the package cannot be found.
     */
    public static long getVersionCode(Context context) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e2) {
            Log.e("", e2.getMessage());
        }
        return versionCode;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * The data word is returned raw, so for a dimension attribute it is the packed complex value,
     * not pixels.
     */
    public static int getThemeDataOrDefault(Context context, int attr, int defaultValue) {
        // If the attribute isn't set, then return the default value.
        TypedValue typedValue = resolveThemeValue(context, attr);
        return typedValue != null ? typedValue.data : defaultValue;
    }

    /**
     * Same lookup order as getTintList, but for a plain TypedArray.
     */
    public static ColorStateList getColorStateListFromArray(Context context, TypedArray array, int index) {
        if (array.hasValue(index)) {
            final int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                final ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return array.getColorStateList(index);
    }

    /**
     * Prefers AppCompatResources for a referenced drawable, falling back to the array's own
     * drawable, which may be null.
     */
    public static Drawable getDrawableFromArray(Context context, TypedArray array, int index) {
        if (array.hasValue(index)) {
            final int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                final Drawable value = AppCompatResources.getDrawable(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return array.getDrawable(index);
    }

    /**
     * Multiplies before dividing and truncates; 33 percent of 1080 px is 356.4, which becomes 356.
     */
    public static int percentOfScreenWidth(Activity activity, int percent) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int actualWidth = metrics.widthPixels;
        actualWidth = (int) ((double) actualWidth * percent / 100);
        return actualWidth;
    }

    /**
     * Returns null when either the tint or the mode is missing. Otherwise it picks the tint color
     * for the drawable's current state, and transparent if no state matches.
     */
    public static PorterDuffColorFilter createTintFilter(
            Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        final int color = tint.getColorForState(drawable.getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }

}
