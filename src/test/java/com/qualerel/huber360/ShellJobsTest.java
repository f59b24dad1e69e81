/*
 * Drives the main activity's navigation drawer by position and checks what each entry leaves
 * behind. Root screens must open with an empty back stack, and one entry toggles the remote
 * texture view. Help sends a PDF through a chooser, quit closes the database and stops the
 * service, and back on a root screen needs a double press to exit. Each test gets an
 * accepted-disclaimer activity in setUp, and the host is stopped in tearDown, so tests share no
 * running activity.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/**
 * The app shell from the README's start: the drawer's entries, help, quit and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	/**
	 * JUnit builds a new instance for each test method, so each test has its own host and launch.
	 */
	private final AppHost host = new AppHost();
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = host.startAccepted();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void drawerOpensEachRootScreenWithAnEmptyBackStack() {
		host.drawer(1);
		assertTrue(host.current() instanceof ProtocoleHommeFemmeFragment);
		// Opening the man screen pushes one back-stack entry first, so the loop below proves that
		// drawer navigation clears it.
		activity.findViewById(R.id.buttonHomme).performClick();
		host.idle();
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

		// Indexed by drawer position. Position 3 has no root fragment because it toggles the
		// remote view instead, which is why the loop never visits it.
		Class<?>[] roots = { ListPatientsFragment.class, ProtocoleHommeFemmeFragment.class, SettingsFragment.class, null,
				KineFragment.class, ExercicesLibresFragment.class };
		// Ending on position 1 again shows that returning to a root already visited still leaves
		// the back stack empty.
		for (int position : new int[] { 0, 2, 4, 5, 1 }) {
			host.drawer(position);
			// The failure message is the activity's layer name for that drawer position.
			assertTrue(activity.layers[position], roots[position].isInstance(host.current()));
			assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
		}

		View remote = activity.findViewById(R.id.texture_view);
		// Two presses of the same entry: the first hides the view, the second shows it again.
		host.drawer(3);
		assertEquals(View.INVISIBLE, remote.getVisibility());
		host.drawer(3);
		assertEquals(View.VISIBLE, remote.getVisibility());
	}

	@Test
	public void helpOpensTheLocalePdfThroughAChooser() throws Exception {
		host.drawer(6);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File pdf = new File(view.getData().getPath());
		assertEquals(FileDataBaseMgr.FILENAME_HELP_DEFAULT, pdf.getName());
		// ISO-8859-1 maps every byte to one char, so the "%PDF" signature check works on binary
		// content.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

		// no application can show a PDF
		shadowOf(activity.getApplication()).checkActivities(true);
		// With activity checking on, the chooser intent resolves to nothing, and the app must
		// answer with the PDF-reader toast instead.
		host.drawer(6);
		assertEquals(activity.getString(R.string.help_lecteur_pdf), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitClosesTheDatabaseAndStopsTheService() {
		host.drawer(7);
		Intent stopped = shadowOf(activity).getNextStoppedService();
		// Matched by component class name, so the stop only has to target the service component.
		assertEquals(LPGSoftMgrSrv.class.getName(), stopped.getComponent().getClassName());
		assertFalse(DataBaseHelper.getInstance(activity).GetDatabase().isOpen());
	}

	@Test
	public void backOnARootScreenNeedsASecondPressWithinTwoSeconds() throws Exception {
		host.drawer(2);
		activity.onBackPressed();
		// The first back on a root screen only shows the hint toast; the activity keeps running.
		assertEquals(activity.getString(R.string.commun_press_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Waiting past the two-second window expires the first press. The next press counts as a
		// new first press and does not finish; only the press right after it does.
		Thread.sleep(2100);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
