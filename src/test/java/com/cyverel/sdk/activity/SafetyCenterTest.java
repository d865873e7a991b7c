package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.model.Server;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.tsdk.R;

import standin.StandInServer;
import testsupport.JobTest;

/** The safety centre and binding an email from it. */
public class SafetyCenterTest extends JobTest {

	/**
	 * The account name that enterSafetyCentre registers and that every server lookup in these
	 * tests uses.
	 */
	private static final String NAME = "player01";

	/**
	 * The user centre opened by enterSafetyCentre; reenter and several tests tap its rows, so it
	 * stays null until enterSafetyCentre has run.
	 */
	private CyveRelUsercenterActivity centre;

	@Test
	public void accountProtectionEntersTheSafetyCentre() {
		CyveRelSafetyCenterActivity safety = enterSafetyCentre();
		// A freshly registered account has neither an email nor questions bound, so the level
		// shows the low text.
		assertEquals(safety.getString(R.string.cyverel_level_low), text(safety, R.id.safeLevelVaule));
	}

	@Test
	public void theLevelFollowsWhatIsBoundAndALostSessionIsReported() {
		enterSafetyCentre();
		StandInServer.Account account = server.account(NAME);
		account.email = "player01@mail.example";
		CyveRelSafetyCenterActivity safety = reenter();
		// With an email bound but no questions the level is mid, the address is shown, and the
		// email row offers modify instead of bind.
		assertEquals(safety.getString(R.string.cyverel_level_mid), text(safety, R.id.safeLevelVaule));
		assertEquals("player01@mail.example", text(safety, R.id.safeUnBindEmail));
		assertEquals(safety.getString(R.string.cyverel_modify), text(safety, R.id.safeYetBindEmail));

		account.question1 = StandInServer.QUESTIONS.get("English").get(0);
		account.question2 = StandInServer.QUESTIONS.get("English").get(1);
		safety = reenter();
		assertEquals(safety.getString(R.string.cyverel_level_high), text(safety, R.id.safeLevelVaule));
		assertEquals(safety.getString(R.string.cyverel_already_set), text(safety, R.id.safeUnSetValQuestion));

		// a session the server no longer knows is reported, the waiting ends and nothing opens
		account.session = null;
		// The account protection tap now finds no session on the server, and the wait below looks
		// for the session error among the alerts.
		centre.findViewById(R.id.userProtected).performClick();
		String lost = centre.getString(R.string.cyverel_session_key_error);
		waitFor(() -> {
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && lost.equals(shadowOf(alert).getMessage().toString());
		});
		// The failed request started no activity, and the shared waiting dialog is not left
		// showing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(MultiplexingComponent.getInstance().isWaitingDialogShowing());
	}

	/** Opened for account protection, the centre logs in by itself, then shows the level and asks who it is. */
	@Test
	public void openedForAccountProtectionFollowsWhatIsBound() {
		enterSafetyCentre();
		server.account(NAME).email = "player01@mail.example";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CyveRelSafetyCenterActivity.class);
		CyveRelSafetyCenterActivity safety = Robolectric.buildActivity(CyveRelSafetyCenterActivity.class,
				intent.putExtra("model", "userProtected")).setup().get();
		// The level is checked through a wait and not read at once, because it appears only after
		// the screen has logged in.
		waitFor(() -> safety.getString(R.string.cyverel_level_mid).equals(text(safety, R.id.safeLevelVaule)));
		// With an email bound, changing it goes through the identity check screen first.
		safety.findViewById(R.id.safeYetBindEmail).performClick();
		opened(CyveRelSecurityValActivity.class);
	}

	/** With the first account server of the list down, a request goes on to the next one. */
	@Test
	public void aServerDownSendsTheRequestToTheNextOne() throws Exception {
		enterSafetyCentre();
		int down;
		// Port 0 makes the system pick a free loopback port; closing the socket at once leaves a
		// port that refuses connections.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			down = free.getLocalPort();
		}
		// The closed port heads the list for the re-entry request and again for the log-out tap
		// that follows.
		firstServer(down);
		reenter();
		firstServer(down);
		centre.findViewById(R.id.btnLoginOut).performClick();
		waitFor(centre::isFinishing);
	}

	/** An account server that takes the request and never answers: the wait ends with the time-out note. */
	@Test
	public void aSilentServerEndsTheWaitWithTheTimeoutNote() throws Exception {
		enterSafetyCentre();
		// The socket stays open with a backlog of 1, so the system accepts the connection but
		// nothing ever reads or answers it.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			firstServer(silent.getLocalPort());
			CyveRelStartServer.getInstance().getServers().remove(1);
			centre.findViewById(R.id.userProtected).performClick();
			String timeout = centre.getString(R.string.cyverel_dialog_connectTimeout);
			// Sleeps 14 seconds of real time so that the time-out can pass before the alert is
			// looked for.
			Thread.sleep(14000);
			waitFor(() -> {
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				return alert != null && timeout.equals(shadowOf(alert).getMessage().toString());
			});
			assertFalse(MultiplexingComponent.getInstance().isWaitingDialogShowing());
		}
	}

	/** The account servers: one on port, then the stand-in's. */
	private static void firstServer(int port) {
		// setServers gets a new ArrayList and not the fixed-size list from Arrays.asList, because
		// the silent-server test removes an entry; index 0 and the port make the first entry the
		// current one.
		CyveRelStartServer start = CyveRelStartServer.getInstance();
		start.setServers(new ArrayList<Server>(Arrays.asList(new Server(StandInServer.HOST, port),
				new Server(StandInServer.HOST, StandInServer.PORT))));
		start.setServersIndex(0);
		start.setPort(port);
	}

	@Test
	public void bindEmailBindsItAndOpensTheUserCentre() {
		// Nothing is bound yet, so the email row leads straight to bind email with no identity
		// check.
		CyveRelSafetyCenterActivity safety = enterSafetyCentre();
		safety.findViewById(R.id.safeYetBindEmail).performClick();
		CyveRelBindEmailActivity bind = opened(CyveRelBindEmailActivity.class);
		((EditText) bind.findViewById(R.id.textBindEmail)).setText("player01@mail.example");
		bind.findViewById(R.id.btnBindEmail).performClick();
		opened(CyveRelUsercenterActivity.class);
		assertEquals(bind.getString(R.string.cyverel_success_bindingemail), ShadowToast.getTextOfLatestToast());
		assertEquals("player01@mail.example", server.account(NAME).email);
		assertTrue(bind.isFinishing() && safety.isFinishing());
	}

	@Test
	public void bindEmailRefusesAnEmptyOrBadAddress() {
		// An empty field is refused before anything else; then an address with no dot after the @
		// is refused with a different toast.
		enterSafetyCentre().findViewById(R.id.safeYetBindEmail).performClick();
		CyveRelBindEmailActivity bind = opened(CyveRelBindEmailActivity.class);
		bind.findViewById(R.id.btnBindEmail).performClick();
		assertEquals(bind.getString(R.string.cyverel_email_is_empty), ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.textBindEmail)).setText("player01@mail");
		bind.findViewById(R.id.btnBindEmail).performClick();
		assertEquals(bind.getString(R.string.cyverel_dialog_pleaseInputEmail), ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
		assertNull(server.account(NAME).email);
	}

	/** Registers NAME on the login screen, as a player would, then account protection in the user centre. */
	private CyveRelSafetyCenterActivity enterSafetyCentre() {
		register(NAME, "secret01");
		CyveRelSDK.getInstance().openUserCenter(RuntimeEnvironment.getApplication());
		centre = opened(CyveRelUsercenterActivity.class);
		return reenter();
	}

	/**
	 * Each call opens a new safety centre from the stored user centre, which is how the tests see
	 * changes made on the server.
	 */
	private CyveRelSafetyCenterActivity reenter() {
		centre.findViewById(R.id.userProtected).performClick();
		return opened(CyveRelSafetyCenterActivity.class);
	}

	/**
	 * Reads the shown text of the TextView with this id on the given screen.
	 */
	private static String text(CyveRelBaseActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
