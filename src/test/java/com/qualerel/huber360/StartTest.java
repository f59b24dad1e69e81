/*
 * Launches the app from a fresh install and checks the disclaimer gate. Accepting it shows the
 * patient list, stores 1 under "Disclaimer" and leaves the service accepting socket connections.
 * Back keeps the dialog up and writes nothing. Declining finishes the activity with no service,
 * stores 0, and leaves the port closed. The screens are printed, and screenshots are written under
 * target/.
 */
package com.qualerel.huber360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import com.qualerel.huber360.patient.ListPatientsFragment;
import com.qualerel.huber360.srv.LPGSoftMgrSrv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;

/**
 * The README's start: a fresh install shows the disclaimer; accepted, the patient list, with the
 * service listening for machines. Prints the screens and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void freshInstallShowsDisclaimerThenPatientList() throws Exception {
		AppHost.freshInstall();
		MainActivity activity = host.launch();

		assertNotNull(activity.getFragmentManager().findFragmentByTag("disclaimer"));
		// Until the disclaimer is answered, no fragment occupies the main container.
		assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment));
		System.out.println("== screen at start\n" + host.screenText());
		host.screenshot(new File("target/disclaimer.png"));

		host.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment) instanceof ListPatientsFragment);
		System.out.println("== screen after the disclaimer is accepted\n" + host.screenText());
		host.screenshot(new File("target/start.png"));

		// Gives the service a moment to start listening before the connect attempt, which could
		// otherwise be refused.
		Thread.sleep(300);
		try (Socket machine = new Socket("127.0.0.1", LPGSoftMgrSrv.SERVERPORT)) {
			assertTrue(machine.isConnected());
		}
		// The default of 0 makes this check fail if the flag was never written.
		assertEquals(1, activity.getSharedPreferences("AppPreferences", 0).getInt("Disclaimer", 0));
	}

	@Test
	public void backKeepsDisclaimerAndDeclineEndsApp() throws Exception {
		AppHost.freshInstall();
		MainActivity activity = host.launch();
		Dialog disclaimer = ShadowDialog.getLatestDialog();

		disclaimer.onBackPressed();
		host.idle();
		assertTrue(disclaimer.isShowing());
		// Checked with contains rather than getInt, so back must leave no value at all.
		assertFalse(activity.getSharedPreferences("AppPreferences", 0).contains("Disclaimer"));

		host.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

		assertTrue(activity.isFinishing());
		assertNull(host.service);
		// The default here is 1, so only an explicitly stored 0 passes.
		assertEquals(0, activity.getSharedPreferences("AppPreferences", 0).getInt("Disclaimer", 1));
		// A refused connection is the expected outcome; a successful connect fails the test inside
		// the try.
		try (Socket machine = new Socket("127.0.0.1", LPGSoftMgrSrv.SERVERPORT)) {
			throw new AssertionError("port 52000 is open");
		} catch (ConnectException expected) {
		}
	}
}
