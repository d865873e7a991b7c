/*
 * Walks the find-password flow screen by screen. way opens the login screen once per test, taps
 * Forget, picks the second item of the choice dialog and then the given way button. check types a
 * name on the account-check screen and returns the screen it leads to. From there the tests either
 * submit the bound email, or answer two questions set by questions and choose a new password;
 * backToTheWayScreen confirms that the flow ends by starting the way screen with
 * FLAG_ACTIVITY_CLEAR_TOP. Refusals are read from the latest toast, and the server state shows
 * that nothing changed.
 */
package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.tsdk.R;

import standin.StandInServer;
import testsupport.JobTest;

/** Finding the password: way, account check, then by email or by the two questions and a new password. */
public class FindPasswordTest extends JobTest {

	private static final List<String> QUESTIONS = StandInServer.QUESTIONS.get("English");

	/**
	 * Set on the first call to way and reused afterwards, so one test can pass through the flow
	 * several times and still log in on the same screen.
	 */
	private CyveRelLoginActivity login;

	@Test
	public void byEmailTheServerMailsAResetNote() {
		account("player01", "secret01").email = "owner@mail.example";
		CyveRelFindPasswordEmailActivity byEmail = check(R.id.Btn_Bind_Email, "player01", CyveRelFindPasswordEmailActivity.class);
		((EditText) byEmail.findViewById(R.id.textBindEmail)).setText("owner@mail.example");
		byEmail.findViewById(R.id.Button_OK).performClick();
		backToTheWayScreen();
		assertEquals(byEmail.getString(R.string.cyverel_dialog_emailValid), ShadowToast.getTextOfLatestToast());
		// The mail must name the account being reset.
		assertTrue(server.lastMailTo("owner@mail.example").contains("player01"));
	}

	@Test
	public void byTheTwoQuestionsANewPasswordIsSetThatLogsIn() {
		questions(account("player01", "secret01"));
		CyveRelFindPasswordQuestionActivity byQuestions = check(R.id.Btn_Set_Question, "player01",
				CyveRelFindPasswordQuestionActivity.class);
		// The question screen shows the account's first question as it is stored on the server.
		assertEquals(QUESTIONS.get(0), ((TextView) byQuestions.findViewById(R.id.textQuestionOne)).getText().toString());
		answer(byQuestions, "Paris", "Rex");
		CyveRelResetPasswordActivity reset = opened(CyveRelResetPasswordActivity.class);
		assertEquals("player01", ((TextView) reset.findViewById(R.id.textUsername)).getText().toString());
		type(reset.findViewById(R.id.rlResetPassword), R.id.textPassword, "newpass02");
		type(reset.findViewById(R.id.rlResetRePassword), R.id.textPassword, "newpass02");
		reset.findViewById(R.id.btnReset).performClick();
		backToTheWayScreen();
		assertEquals(reset.getString(R.string.cyverel_dialog_successResetPass), ShadowToast.getTextOfLatestToast());

		// The new password is checked by logging in with it on the login screen kept from way.
		type(login.findViewById(R.id.loginUserName), R.id.textUsername, "player01");
		type(login.findViewById(R.id.loginPassword), R.id.textPassword, "newpass02");
		login.findViewById(R.id.Btn_OK).performClick();
		waitFor(login::isFinishing);
		assertEquals(LoginStatus.Logined, AuthLogicController.getInstance().getLoginStatus());
	}

	@Test
	public void accountCheckRefusesAnAccountWithoutTheWay() {
		questions(account("player01", "secret01"));
		CyveRelFindPasswordPreActivity pre = way(R.id.Btn_Bind_Email);
		// Four refusals in turn: an empty name, a name that is too short, an account with
		// questions but no email, and a name the server does not have.
		refused(pre, "", R.string.cyverel_dialog_pleaseInputName);
		refused(pre, "no", R.string.cyverel_username_illegal);
		refused(pre, "player01", R.string.cyverel_dialog_noBindingEmail);
		refused(pre, "nobody01", R.string.cyverel_dialog_noExistUser);

		account("player02", "secret01").email = "owner@mail.example";
		pre = way(R.id.Btn_Set_Question);
		// player02 has an email but no questions, so the question way refuses it.
		refused(pre, "player02", R.string.cyverel_dialog_noSetQuestion);
		// None of the refused checks started a next screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void wrongAnswersAndABadNewPasswordAreRefused() {
		questions(account("player01", "secret01"));
		CyveRelFindPasswordQuestionActivity byQuestions = check(R.id.Btn_Set_Question, "player01",
				CyveRelFindPasswordQuestionActivity.class);
		// the answers are checked one after the other: a wrong one is reported whichever it is
		for (String[] answers : new String[][] { { "Rome", "Rex" }, { "Paris", "Max" } }) {
			// Reset each round so the wait cannot pass on the identical toast left by the round
			// before.
			ShadowToast.reset();
			answer(byQuestions, answers[0], answers[1]);
			waitFor(() -> byQuestions.getString(R.string.cyverel_dialog_answerError).equals(ShadowToast.getTextOfLatestToast()));
			// The commit button is usable again after a wrong answer, so another try is possible.
			assertTrue(byQuestions.findViewById(R.id.btnCommit).isEnabled());
		}
		answer(byQuestions, "Paris", "Rex");
		CyveRelResetPasswordActivity reset = opened(CyveRelResetPasswordActivity.class);
		// Each row pairs with the message at the same index: both fields empty, the repeat empty,
		// two different passwords, and matching passwords that are too short.
		String[][] refusals = { { "", "" }, { "newpass02", "" }, { "newpass02", "newpass03" }, { "new02", "new02" } };
		int[] messages = { R.string.cyverel_dialog_pleaseInputNewPwd, R.string.cyverel_dialog_pleaseInputCheckPwd,
				R.string.cyverel_different_password, R.string.cyverel_password_illegal_length };
		for (int i = 0; i < messages.length; i++) {
			type(reset.findViewById(R.id.rlResetPassword), R.id.textPassword, refusals[i][0]);
			type(reset.findViewById(R.id.rlResetRePassword), R.id.textPassword, refusals[i][1]);
			reset.findViewById(R.id.btnReset).performClick();
			assertEquals(reset.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// The stored password is still the hash of the old one, so no refused attempt changed it
		// on the server.
		assertEquals(MD5Encrypt.MD5("secret01"), server.account("player01").password);
	}

	@Test
	public void resetNoteRefusesAnEmailThatIsNotTheAccounts() {
		account("player01", "secret01").email = "owner@mail.example";
		account("player02", "secret01").email = "other@mail.example";
		CyveRelFindPasswordEmailActivity byEmail = check(R.id.Btn_Bind_Email, "player01", CyveRelFindPasswordEmailActivity.class);
		EditText email = (EditText) byEmail.findViewById(R.id.textBindEmail);
		email.setText("other@mail.example");
		byEmail.findViewById(R.id.Button_OK).performClick();
		waitFor(() -> byEmail.getString(R.string.cyverel_dialog_emailAccountBindError).equals(ShadowToast.getTextOfLatestToast()));
		email.setText("stranger@mail.example");
		byEmail.findViewById(R.id.Button_OK).performClick();
		waitFor(() -> byEmail.getString(R.string.cyverel_dialog_emailInvalid).equals(ShadowToast.getTextOfLatestToast()));
		// Neither wrong address caused a mail.
		assertTrue(server.mails.isEmpty());
	}

	/** The login screen's "forgot" choice, then the given way. */
	private CyveRelFindPasswordPreActivity way(int button) {
		// Only the first call opens the login screen; later calls start from the one already open.
		if (login == null) {
			CyveRelSDK.getInstance().loginCyveRelUserCenter(initSdk());
			login = opened(CyveRelLoginActivity.class);
		}
		login.findViewById(R.id.Btn_Forget).performClick();
		// Item 1 is the password choice; FindUsernameTest picks item 0 for the name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		opened(CyveRelFindPasswordWayActivity.class).findViewById(button).performClick();
		return opened(CyveRelFindPasswordPreActivity.class);
	}

	/**
	 * Runs the way first, then the account check on the name; the screen of type next must be the
	 * one that opens.
	 */
	private <T extends CyveRelBaseActivity> T check(int button, String name, Class<T> next) {
		CyveRelFindPasswordPreActivity pre = way(button);
		type(pre.findViewById(R.id.getUsername), R.id.textUsername, name);
		pre.findViewById(R.id.Button_OK).performClick();
		return opened(next);
	}

	private static void refused(CyveRelFindPasswordPreActivity pre, String name, int message) {
		type(pre.findViewById(R.id.getUsername), R.id.textUsername, name);
		pre.findViewById(R.id.Button_OK).performClick();
		waitFor(() -> pre.getString(message).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void answer(CyveRelFindPasswordQuestionActivity screen, String answer1, String answer2) {
		type(screen.findViewById(R.id.rlAnswerOne), R.id.textAnswer, answer1);
		type(screen.findViewById(R.id.rlAnswerTwo), R.id.textAnswer, answer2);
		screen.findViewById(R.id.btnCommit).performClick();
	}

	/** A finished way returns to the way screen, which clears what lies above it. */
	private static void backToTheWayScreen() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, because a lambda cannot
		// assign a local variable.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(CyveRelFindPasswordWayActivity.class.getName(), next[0].getComponent().getClassName());
		// The mask checks that the clear-top bit is set, whatever other flags the intent carries.
		assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	private static void questions(StandInServer.Account account) {
		account.question1 = QUESTIONS.get(0);
		// The answers are stored as MD5 hashes, while answer() types the plain words Paris and
		// Rex.
		account.answer1 = MD5Encrypt.MD5("Paris");
		account.question2 = QUESTIONS.get(1);
		account.answer2 = MD5Encrypt.MD5("Rex");
	}
}
