package app.runtime;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.errors.ErrorReporter;
import io.flutter.embedding.engine.renderer.RenderSurface;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Phone actions: capturing the window, opening installed apps and web links, listing launchable apps and
 * sampling colors from a captured bitmap.
 */
public abstract class PhoneActions {
	// Background thread that receives PixelCopy results.
	public static final Lazy captureThread$delegate = LazyKt.lazy(() -> { HandlerThread thread = new HandlerThread("sprite-capture"); thread.start(); return thread; });

	/** Copies the activity's window into a bitmap of [view]'s size; the result or error goes to [callback]. */
	public static void captureWindow(Activity activity, View view, ResultPoster callback) {
		// createBitmap throws for a zero width or height, and it sits outside the try, so an
		// unlaid-out view throws to the caller instead of reaching callback.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		try {
			PixelCopy.request(activity.getWindow(), bitmap, new PixelCopyListener(bitmap, callback),
					new Handler(((HandlerThread) captureThread$delegate.getValue()).getLooper()));
		} catch (Exception e) {
			// The listener never receives the bitmap when the request fails, so it is recycled
			// here and callback gets a null bitmap.
			bitmap.recycle();
			callback.deliver(null, new CatalogException("start_failed", "PixelCopy failed: " + e.getMessage(), null));
		}
	}

	/** Depth-first search for the first visible RenderSurface in [view]'s hierarchy. */
	public static SurfaceView findSurfaceView(View view) {
		// Invisible or gone markers are skipped and the search moves on to later siblings.
		if (view instanceof RenderSurface && view.getVisibility() == View.VISIBLE) {
			// Every RenderSurface found must be a SurfaceView, or this cast throws
			// ClassCastException.
			return (SurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				SurfaceView found = findSurfaceView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Launcher apps other than this one, deduped by package, as {package, label} maps. */
	public static List listLaunchableApps(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		Intent launcher = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
		java.util.HashSet seen = new java.util.HashSet();
		ArrayList out = new ArrayList();
		for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
			android.content.pm.ActivityInfo ai = ri.activityInfo;
			if (ai == null) continue;
			String pkg = ai.packageName;
			// Excluding this app's own package also means openApp can never launch it.
			if (pkg == null || Intrinsics.areEqual(pkg, ctx.getPackageName())) continue;
			// The first launcher activity of a package wins; later ones from the same package are
			// dropped.
			if (!seen.add(pkg)) continue;
			String label = StringsKt.trim((CharSequence) ri.loadLabel(pm).toString()).toString();
			// A blank label falls back to the package name.
			if (label.length() == 0) label = pkg;
			out.add(MapsKt.mapOf(new Pair("package", pkg), new Pair("label", label)));
		}
		return CollectionsKt.sortedWith(out, java.util.Comparator.comparing(app -> ((String) ((Map) app).get("label")).toLowerCase(Locale.ROOT)));
	}

	/**
	 * Launch the installed app [pkg] if it is listed as launchable; returns false when it is not opened, and
	 * throws CatalogException("start_failed") when starting it fails.
	 */
	public static boolean openApp(Context ctx, Activity act, String pkg) {
		// Needs at least two dot-separated segments with a letter first, so "a.b" passes and "app"
		// or "1a.b" do not.
		Pattern validPkg = Pattern.compile("^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+$");
		if (!validPkg.matcher(pkg).matches()) { ErrorReporter.report("bad_args", "not a package name", null); return false; }
		java.util.List discoverable = listLaunchableApps(ctx);
		boolean ok = false;
		// Only packages returned by listLaunchableApps may be opened; an empty list rejects
		// everything.
		if (!discoverable.isEmpty()) {
			for (Object o : discoverable) { if (Intrinsics.areEqual(((Map)o).get("package"), pkg)) { ok = true; break; } }
		}
		if (!ok) { ErrorReporter.report("bad_args", pkg + " is not an app that can be opened on this phone", null); return false; }
		Intent li = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
		// No launch intent returns false without a report.
		if (li == null) return false;
		// Start only while the sprite is on screen.
		if (MainBridge.isWithinGrace()) {
			li.addFlags(270532608); // NEW_TASK | RESET_TASK_IF_NEEDED
			// An Activity is preferred when given; the NEW_TASK flag lets the context fall back to
			// ctx.
			Context target = act != null ? act : ctx;
			try {
				target.startActivity(li);
			} catch (Exception e) {
				// Start failures throw, unlike the rejections above, which report and return
				// false.
				throw new CatalogException("start_failed", "could not open " + pkg + ": " + e.getMessage(), null);
			}
			return true;
		}
		ErrorReporter.report("background_blocked", "Sprite must be on screen to open apps; nothing was opened", null);
		return false;
	}

	/** Open an http(s) link with a host while the sprite is on screen; returns whether an app took it. */
	public static boolean openLink(Context ctx, Activity activity, String url) {
		Uri uri;
		// An unparsable URL is handled as not allowed.
		try { uri = Uri.parse(url); } catch (Exception e) { uri = null; }
		// Lowercased with Locale.ROOT so "HTTPS" passes and the device locale cannot change the
		// letters.
		String scheme = uri == null || uri.getScheme() == null ? null : uri.getScheme().toLowerCase(Locale.ROOT);
		boolean isWeb = uri != null && (Intrinsics.areEqual(scheme, "http") || Intrinsics.areEqual(scheme, "https"));
		boolean hasHost = uri != null && uri.getHost() != null && !StringsKt.isBlank(uri.getHost());
		if (!isWeb || !hasHost) {
			ErrorReporter.report("url_not_allowed", "only http and https links can be opened", null);
			return false;
		}
		if (MainBridge.isWithinGrace()) {
			// ACTION_VIEW + BROWSABLE in a new task.
			Intent vi = new Intent("android.intent.action.VIEW", uri).addCategory("android.intent.category.BROWSABLE").addFlags(268435456);
			Context target = activity != null ? activity : ctx;
			boolean opened = false;
			try {
				target.startActivity(vi);
				opened = true;
			} catch (ActivityNotFoundException e) {
			}
			return opened;
		}
		ErrorReporter.report("background_blocked", "Sprite must be on screen to open links; nothing was opened", null);
		return false;
	}

	/** Sample a grid of up to 24 x 48 pixel colors, row by row from the cell centers. */
	public static int[] sampleColors(Bitmap bmp) {
		ArrayList out = new ArrayList(1152);
		// Example: 1080 x 2400 gives steps 45 and 50, starting at 22 and 25, for 24 x 48 = 1152
		// samples. Widths under 48 give step 1, so every column is sampled.
		int stepX = Math.max(1, bmp.getWidth() / 24), stepY = Math.max(1, bmp.getHeight() / 48);
		// Colors are ARGB ints in row-major order.
		for (int y = stepY / 2; y < bmp.getHeight(); y += stepY) for (int x = stepX / 2; x < bmp.getWidth(); x += stepX) out.add(Integer.valueOf(bmp.getPixel(x, y)));
		return CollectionsKt.toIntArray(out);
	}
}
