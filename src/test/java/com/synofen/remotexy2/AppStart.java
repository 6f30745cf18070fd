package com.synofen.remotexy2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * The app's start in its host, Robolectric: the host's part of Android and no more. It launches the
 * launcher activity of the manifest (or the activity -Dscreen=Name names, as an explicit intent does;
 * the application class is created first), starts each activity that the app starts and returns
 * results when one finishes, shows each screen's surfaces, allows the permissions the app asks for,
 * passes a user's taps (-Dclicks="Text;Text": a view
 * by its text; "tap@x,y" or "hold@x,y" at pixels; "type@Old text@New text" types into
 * the field that shows Old text; "back" presses Back), then prints the texts of the screen it reaches and saves it as a PNG
 * (-Dpng=..., default target/screen.png). Run: mvn -q test -Dtest=AppStart -Dclicks="..."
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h780dp-port-xhdpi")
public class AppStart
{
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Deque<Integer> requests = new ArrayDeque<>();
	private ShadowActivity.PermissionsRequest answered = null;

	@Test
	public void start() throws Exception
	{
		// As on a phone, Wi-Fi reports (empty) DHCP information
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(new android.net.DhcpInfo());
		// and it can host USB devices
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_USB_HOST, true);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		String named = System.getProperty("screen", "");
		launch.setClassName(info.activityInfo.packageName, named.isEmpty() ? info.activityInfo.name : getClass().getPackage().getName() + "." + named);
		open(launch, -1);
		settle();
		for (String click : System.getProperty("clicks", "").split(";"))
		{
			if (click.trim().isEmpty()) continue;
			Activity top = stack.peek().get();
			View screen = screen(top);
			String[] at = click.trim().split(click.startsWith("type@") ? "@" : "[@,]");
			if (click.trim().equals("back")) top.onBackPressed();
			else if (at[0].equals("type") && at.length == 3)
				((TextView) find(screen, at[1])).setText(at[2]);
			else if (at.length == 3 && (at[0].equals("tap") || at[0].equals("hold")))
				tap(screen, Float.parseFloat(at[1]), Float.parseFloat(at[2]), at[0].equals("hold") ? 1000 : 50);
			else
			{
				View v = find(screen, click.trim());
				if (v == null) throw new AssertionError("nothing to tap named \"" + click + "\" on " + top.getClass().getSimpleName());
				v.performClick();
			}
			settle();
		}
		Activity top = stack.peek().get();
		System.out.println("Screen: " + top.getClass().getName());
		if (screen(top) != top.getWindow().getDecorView()) System.out.println("Dialog:");
		printTexts(screen(top), "  ");
		Bitmap bitmap = render(top);
		String png = System.getProperty("png", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png);
	}

	private void open(Intent intent, int request)
	{
		if (!stack.isEmpty()) surfaces(stack.peek().pause().stop().get().getWindow().getDecorView(), false);
		Class<? extends Activity> cls;
		try
		{
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		requests.push(request);
		surfaces(stack.peek().get().getWindow().getDecorView(), true);
	}

	/** Creates or destroys the surfaces of a screen's SurfaceViews, as the display does when it shows or hides the screen. */
	private static void surfaces(View v, boolean created)
	{
		if (v instanceof SurfaceView)
		{
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
				if (created) callback.surfaceCreated(holder);
				else callback.surfaceDestroyed(holder);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				surfaces(((ViewGroup) v).getChildAt(i), created);
	}

	/** Runs the main looper a while, starting the activities the app starts and closing finished ones. */
	private void settle() throws InterruptedException
	{
		long end = System.currentTimeMillis() + Long.getLong("settle", 1500);
		while (System.currentTimeMillis() < end && !stack.isEmpty())
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			ShadowActivity top = shadowOf(stack.peek().get());
			ShadowActivity.PermissionsRequest asked = top.getLastRequestedPermission();
			if (asked != null && asked != answered)
			{
				// the user allows what the app asks for
				answered = asked;
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
				int[] granted = new int[asked.requestedPermissions.length];
				System.out.println("(allowed: " + String.join(", ", asked.requestedPermissions) + ")");
				stack.peek().get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
			}
			ShadowActivity.IntentForResult next = top.getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null)
				open(next.intent, next.requestCode);
			else if (next != null)
				System.out.println("(outside the app: " + next.intent + ")");
			else if (stack.peek().get().isFinishing())
				close();
		}
		if (stack.isEmpty()) throw new AssertionError("the app closed its last screen");
		render(stack.peek().get());
	}

	/** The window on top: a dialog that shows, else the activity's. */
	private static View screen(Activity top)
	{
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
	}

	/** Draws the screen, as the display does before a user can see and tap it. */
	private static Bitmap render(Activity top)
	{
		View root = screen(top);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void close()
	{
		ActivityController<? extends Activity> done = stack.pop();
		int request = requests.pop();
		ShadowActivity finished = shadowOf(done.get());
		done.pause().stop().destroy();
		if (stack.isEmpty()) return;
		Activity previous = stack.peek().get();
		if (request >= 0)
			shadowOf(previous).receiveResult(new Intent(done.get(), done.get().getClass()), finished.getResultCode(), finished.getResultIntent());
		stack.peek().restart().start().resume();
		surfaces(previous.getWindow().getDecorView(), true);
	}

	/** The view showing the text (or content description), or its nearest clickable ancestor. */
	private static View find(View v, String name)
	{
		if (v.getVisibility() != View.VISIBLE) return null;
		if (name.contentEquals(v instanceof TextView ? ((TextView) v).getText() : String.valueOf(v.getContentDescription())))
		{
			while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			return v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = find(((ViewGroup) v).getChildAt(i), name);
				if (found != null) return found;
			}
		return null;
	}

	/** A finger down and up at x,y (pixels) on the screen, for views that draw their own content. */
	private static void tap(View root, float x, float y, long holdMs)
	{
		long t = android.os.SystemClock.uptimeMillis();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + holdMs, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void printTexts(View v, String indent)
	{
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i), indent);
	}
}
