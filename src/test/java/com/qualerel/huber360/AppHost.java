package com.qualerel.huber360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.remote.MachineStateFragment;
import com.qualerel.huber360.srv.LPGSoftMgrSrv;
import com.qualerel.huber360.srv.MachineStdState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric as Android would after a fresh install: the app's data directory
 * made empty, MainActivity launched, the service it starts created, the main looper run.
 */
public class AppHost {
	public static final File APP_DIR = new File("/data/data/com.qualerel.huber360");

	public ActivityController<MainActivity> activity;
	public ServiceController<LPGSoftMgrSrv> service;

	/** A fresh install: the app's singletons forgotten and its data directory empty. */
	public static void freshInstall() {
		resetSingletons();
		delete(APP_DIR);
		new File(APP_DIR, "databases").mkdirs();
	}

	/** Launches MainActivity and builds the service that it starts, as Android would. */
	public MainActivity launch() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		activity = Robolectric.buildActivity(MainActivity.class).setup();
		startService();
		idle();
		return activity.get();
	}

	/** The start past the disclaimer: a fresh install, launched, the disclaimer accepted. */
	public MainActivity startAccepted() {
		freshInstall();
		launch();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		return activity.get();
	}

	private void startService() {
		Intent started = shadowOf(activity.get()).getNextStartedService();
		if (started != null && service == null) {
			service = Robolectric.buildService(LPGSoftMgrSrv.class, started).create().startCommand(0, 1);
		}
	}

	/** Clicks a button of the dialog on top. */
	public void clickDialogButton(int which) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) dlg).getButton(which).performClick();
		idle();
		startService();
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a drawer entry and lets the drawer close before the screen changes. */
	public void drawer(int position) {
		activity.get().drawerList.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		idle();
	}

	/** The screen in MainActivity's fragment container. */
	public Fragment current() {
		return activity.get().getFragmentManager().findFragmentById(R.id.fragment);
	}

	/** The platform's media scanner, which a camera request asks for its file's uri: here the file's own. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Stops the activity and the service, closing the server socket. */
	public void stop() {
		if (activity != null) {
			activity.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		idle();
	}

	/** The machine state whose panel the remote view shows, or null. */
	public MachineStdState panel() {
		MachineStateFragment f = (MachineStateFragment) activity.get().getFragmentManager().findFragmentById(R.id.fragment_panelRemote);
		return f == null ? null : f.mMachineState;
	}

	public View panelView(int id) {
		Fragment f = activity.get().getFragmentManager().findFragmentById(R.id.fragment_panelRemote);
		return f == null || f.getView() == null ? null : f.getView().findViewById(id);
	}

	/** One row of a query on the app's database, its columns joined by commas, or null. */
	public String row(String sql, Object... args) {
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = String.valueOf(args[i]);
		}
		try (Cursor c = DataBaseHelper.getInstance(activity.get()).GetDatabase().rawQuery(sql, params)) {
			if (!c.moveToFirst()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(i > 0 ? "," : "").append(c.getString(i));
			}
			return sb.toString();
		}
	}

	public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		waitFor(5000, what, condition);
	}

	/** Runs the main looper until the condition holds: the machine's frames come on other threads. */
	public void waitFor(long timeoutMs, String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			Thread.sleep(20);
		}
	}

	/** What the screen shows: the activity's visible texts, then those of the dialog on top. */
	public String screenText() {
		StringBuilder sb = new StringBuilder();
		collect(activity.get().getWindow().getDecorView(), sb);
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing()) {
			sb.append("[dialog]\n");
			collect(dlg.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Writes a PNG of the activity's window, with the dialog on top drawn over it. */
	public void screenshot(File file) throws Exception {
		View decor = activity.get().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (dlg != null && dlg.isShowing()) {
			View d = dlg.getWindow().getDecorView();
			canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Forgets the static instances that an earlier run in this JVM left, as a new process would. */
	private static void resetSingletons() {
		String[] names = { "de.greenrobot.event.EventBus", "com.qualerel.huber360.db.DataBaseHelper",
				"com.qualerel.huber360.db.FileDataBaseMgr", "com.qualerel.huber360.util.LogFileMgr",
				"com.qualerel.huber360.hotspot.HotspotMgr", "com.qualerel.huber360.patient.SeanceClipboard",
				"com.qualerel.huber360.patient.RapportPanier", "com.qualerel.huber360.protocole.PositionMgr",
				"com.qualerel.huber360.protocole.ProtocoleTypeSelMgr" };
		try {
			for (String name : names) {
				Class<?> c = Class.forName(name);
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
