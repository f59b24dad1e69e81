package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.qualerel.huber360.db.DataBaseHelper;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.exercicelibre.ExercicesLibresFragment;
import com.qualerel.huber360.kine.KineFragment;
import com.qualerel.huber360.patient.ListPatientsFragment;
import com.qualerel.huber360.protocole.ProtocoleHommeFemmeFragment;
import com.qualerel.huber360.settings.SettingsFragment;
import com.qualerel.huber360.srv.LPGSoftMgrSrv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The app shell from the README's start: the drawer's entries, help, quit and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	private final AppHost host = new AppHost();
	private MainActivity activity;

	@Before
	public void setUp() {
		AppHost.freshInstall();
		activity = host.launch();
		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Taps a drawer entry and lets the drawer close before the screen changes. */
	static void drawer(AppHost host, int position) {
		host.activity.get().drawerList.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private Fragment screen() {
		return activity.getFragmentManager().findFragmentById(R.id.fragment);
	}

	@Test
	public void drawerOpensEachRootScreenWithAnEmptyBackStack() {
		drawer(host, 1);
		assertTrue(screen() instanceof ProtocoleHommeFemmeFragment);
		activity.findViewById(R.id.buttonHomme).performClick();
		host.idle();
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

		Class<?>[] roots = { ListPatientsFragment.class, ProtocoleHommeFemmeFragment.class, SettingsFragment.class, null,
				KineFragment.class, ExercicesLibresFragment.class };
		for (int position : new int[] { 0, 2, 4, 5, 1 }) {
			drawer(host, position);
			assertTrue(activity.layers[position], roots[position].isInstance(screen()));
			assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
		}

		View remote = activity.findViewById(R.id.texture_view);
		drawer(host, 3);
		assertEquals(View.INVISIBLE, remote.getVisibility());
		drawer(host, 3);
		assertEquals(View.VISIBLE, remote.getVisibility());
	}

	@Test
	public void helpOpensTheLocalePdfThroughAChooser() throws Exception {
		drawer(host, 6);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = new File(view.getData().getPath());
		assertEquals(FileDataBaseMgr.FILENAME_HELP_DEFAULT, pdf.getName());
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

		// no application can show a PDF
		shadowOf(activity.getApplication()).checkActivities(true);
		drawer(host, 6);
		assertEquals(activity.getString(R.string.help_lecteur_pdf), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitClosesTheDatabaseAndStopsTheService() {
		drawer(host, 7);
		Intent stopped = shadowOf(activity).getNextStoppedService();
		assertEquals(LPGSoftMgrSrv.class.getName(), stopped.getComponent().getClassName());
		assertFalse(DataBaseHelper.getInstance(activity).GetDatabase().isOpen());
	}

	@Test
	public void backOnARootScreenNeedsASecondPressWithinTwoSeconds() throws Exception {
		drawer(host, 2);
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.commun_press_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		Thread.sleep(2100);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
