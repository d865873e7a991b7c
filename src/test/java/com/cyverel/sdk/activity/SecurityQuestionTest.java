package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.tsdk.R;

import standin.StandInServer;
import testsupport.JobTest;

/** Setting the two security questions and the identity check before a change. */
public class SecurityQuestionTest extends JobTest {

	private static final String NAME = "player01";
	private static final String EMAIL = "player01@mail.example";
	private static final List<String> QUESTIONS = StandInServer.QUESTIONS.get("English");

	@Test
	public void setQuestionsPicksTwoFromTheServersList() {
		CyveRelSetValQuestionActivity set = setQuestionsScreen();
		// Row 2 for question one and row 0 for question two, so the stored pair is
		// QUESTIONS.get(2) then QUESTIONS.get(0), in that order.
		pick(set.findViewById(R.id.rlValQuestionOne), 2);
		pick(set.findViewById(R.id.rlValQuestionTwo), 0);
		answers(set, "Paris", "Rex");
		set.findViewById(R.id.btnSet).performClick();
		opened(CyveRelUsercenterActivity.class);
		assertEquals(set.getString(R.string.cyverel_success_setquestion), ShadowToast.getTextOfLatestToast());
		StandInServer.Account account = server.account(NAME);
		assertEquals(QUESTIONS.get(2), account.question1);
		assertEquals(MD5Encrypt.MD5("Paris"), account.answer1);
		assertEquals(QUESTIONS.get(0), account.question2);
		assertEquals(MD5Encrypt.MD5("Rex"), account.answer2);
	}

	@Test
	public void setQuestionsRefusesAnEmptyFieldAndTheSameQuestionTwice() {
		CyveRelSetValQuestionActivity set = setQuestionsScreen();
		pick(set.findViewById(R.id.rlValQuestionOne), 1);
		// An empty second answer is refused with the unanswered-question toast.
		answers(set, "Paris", "");
		set.findViewById(R.id.btnSet).performClick();
		assertEquals(set.getString(R.string.cyverel_unanswer_question_toast), ShadowToast.getTextOfLatestToast());
		// Now both rows hold row 1, the same question, which is refused; nothing was stored, so
		// question1 stays null.
		pick(set.findViewById(R.id.rlValQuestionTwo), 1);
		answers(set, "Paris", "Rex");
		set.findViewById(R.id.btnSet).performClick();
		assertEquals(set.getString(R.string.cyverel_dialog_same_Q), ShadowToast.getTextOfLatestToast());
		assertNull(server.account(NAME).question1);
	}

	@Test
	public void identityCheckByTheTwoAnswersOpensBindEmail() {
		CyveRelSecurityValActivity check = identityCheck(R.id.safeYetBindEmail);
		// Switches the check to the question method; the first question shown is the one bound as
		// question1.
		check.findViewById(R.id.rbQuestionVal).performClick();
		assertEquals(QUESTIONS.get(0), ((TextView) check.findViewById(R.id.textQuestionOne)).getText().toString());
		// On this screen answers also taps verify; the right pair opens bind email.
		answers(check, "Paris", "Rex");
		CyveRelBindEmailActivity bind = opened(CyveRelBindEmailActivity.class);
		((EditText) bind.findViewById(R.id.textBindEmail)).setText("new01@mail.example");
		bind.findViewById(R.id.btnBindEmail).performClick();
		opened(CyveRelUsercenterActivity.class);
		assertEquals("new01@mail.example", server.account(NAME).email);
	}

	@Test
	public void identityCheckByACodeSentToTheBoundEmailOpensSetQuestions() {
		CyveRelSecurityValActivity check = identityCheck(R.id.safeSetValQuestion);
		code(check, mailedCode(check));
		opened(CyveRelSetValQuestionActivity.class);
		assertTrue(server.account(NAME).checked);
	}

	@Test
	public void identityCheckRefusesWrongAnswersAndAWrongCode() {
		CyveRelSecurityValActivity check = identityCheck(R.id.safeYetBindEmail);
		check.findViewById(R.id.rbQuestionVal).performClick();
		// Paris twice makes the second answer wrong; the failure toast arrives after a round trip,
		// so the test waits for it.
		answers(check, "Paris", "Paris");
		waitFor(() -> check.getString(R.string.cyverel_fail_validate_question).equals(ShadowToast.getTextOfLatestToast()));

		check.findViewById(R.id.rbEmailVal).performClick();
		// A real code is requested first so that one exists, then a different six-digit one is
		// sent.
		mailedCode(check);
		code(check, "000000");
		waitFor(() -> check.getString(R.string.cyverel_fail_code).equals(ShadowToast.getTextOfLatestToast()));
		// Both failures opened no screen and left the bound email as it was.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(EMAIL, server.account(NAME).email);
	}

	/** With nothing bound, the safety centre opens the set-questions screen straight away. */
	private CyveRelSetValQuestionActivity setQuestionsScreen() {
		register(NAME, "secret01");
		// Called straight after register, with nothing bound, so the questions row opens
		// set-questions directly.
		enterSafetyCentre().findViewById(R.id.safeSetValQuestion).performClick();
		CyveRelSetValQuestionActivity set = opened(CyveRelSetValQuestionActivity.class);
		// the window gains focus, as Android tells a shown screen; the drop-downs are built then
		set.onWindowFocusChanged(true);
		return set;
	}

	/** With an email and the questions bound, the given change in the safety centre opens the identity check. */
	private CyveRelSecurityValActivity identityCheck(int change) {
		// The record is written before the centre opens, so the centre opens with both the email
		// and the questions bound.
		register(NAME, "secret01");
		StandInServer.Account account = server.account(NAME);
		account.email = EMAIL;
		account.question1 = QUESTIONS.get(0);
		account.answer1 = MD5Encrypt.MD5("Paris");
		account.question2 = QUESTIONS.get(1);
		account.answer2 = MD5Encrypt.MD5("Rex");
		enterSafetyCentre().findViewById(change).performClick();
		return opened(CyveRelSecurityValActivity.class);
	}

	/** Asks for a code and reads it from the mail that the bound email gets. */
	private String mailedCode(CyveRelSecurityValActivity check) {
		// Send code starts the mail to the bound address.
		check.findViewById(R.id.btnSendVcode).performClick();
		// the mail goes out before the reply that hands the client its new session key
		waitFor(() -> check.getString(R.string.cyverel_send_code_already).equals(ShadowToast.getTextOfLatestToast()));
		// Searches the mail for "is " followed by digits, and group 1 is the code: a mail ending
		// "is 482910" gives 482910.
		Matcher code = Pattern.compile("is (\\d+)").matcher(server.lastMailTo(EMAIL));
		assertTrue(code.find());
		return code.group(1);
	}

	private static void code(CyveRelSecurityValActivity check, String code) {
		((EditText) check.findViewById(R.id.rlInputVcode).findViewById(R.id.textVcode)).setText(code);
		check.findViewById(R.id.btnVerify).performClick();
	}

	/** Types the two answers and confirms. */
	private static void answers(CyveRelBaseActivity screen, String answer1, String answer2) {
		// The two screens name their answer rows differently; only the identity check is confirmed
		// here, while set-questions waits for btnSet in its tests.
		boolean set = screen instanceof CyveRelSetValQuestionActivity;
		type(screen.findViewById(set ? R.id.rlValAnswerOne : R.id.rlAnswerOne), R.id.textAnswer, answer1);
		type(screen.findViewById(set ? R.id.rlValAnswerTwo : R.id.rlAnswerTwo), R.id.textAnswer, answer2);
		if (!set) {
			screen.findViewById(R.id.btnVerify).performClick();
		}
	}

	/** Opens the question row's drop-down and taps its row. */
	private static void pick(View questionRow, int row) {
		// Tapping the row's arrow opens a popup whose ListView lists the questions; getView builds
		// the view for that row, and its click picks it.
		questionRow.findViewById(R.id.cyverel_image_popup).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.cyverel_listview_username);
		list.getAdapter().getView(row, null, list).performClick();
		// Runs pending main-thread work so that the field holds the pick before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(QUESTIONS.get(row), ((EditText) questionRow.findViewById(R.id.textQuestion)).getText().toString());
	}

	/** Account protection in the user centre. */
	private static CyveRelSafetyCenterActivity enterSafetyCentre() {
		// Does not register or bind anything; callers do that first.
		CyveRelSDK.getInstance().openUserCenter(RuntimeEnvironment.getApplication());
		opened(CyveRelUsercenterActivity.class).findViewById(R.id.userProtected).performClick();
		return opened(CyveRelSafetyCenterActivity.class);
	}
}
