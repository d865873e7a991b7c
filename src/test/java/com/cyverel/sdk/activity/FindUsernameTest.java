package com.cyverel.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.tsdk.R;

import testsupport.JobTest;

/** Finding the account name by email, from the login screen's "forgot" choice. */
public class FindUsernameTest extends JobTest {

	@Test
	public void forgotNameMailsTheNamesBoundToTheEmail() {
		account("player01", "secret01").email = "owner@mail.example";
		account("player02", "secret01").email = "owner@mail.example";
		CyveRelFindUsernameActivity find = findUsername();
		((EditText) find.findViewById(R.id.textBindEmail)).setText("owner@mail.example");
		find.findViewById(R.id.Button_OK).performClick();
		waitFor(find::isFinishing);
		assertEquals(find.getString(R.string.cyverel_dialog_emailValid), ShadowToast.getTextOfLatestToast());
		String mail = server.lastMailTo("owner@mail.example");
		// The mail text is the assertion message, so a failure shows what was sent.
		assertTrue(mail, mail.contains("player01") && mail.contains("player02"));
	}

	@Test
	public void findUsernameRefusesAnEmptyOrBadAddressAndReportsAnUnboundOne() {
		account("player01", "secret01").email = "owner@mail.example";
		CyveRelFindUsernameActivity find = findUsername();
		EditText email = (EditText) find.findViewById(R.id.textBindEmail);
		// The first tap comes while the field is still empty.
		find.findViewById(R.id.Button_OK).performClick();
		assertEquals(find.getString(R.string.cyverel_email_is_empty), ShadowToast.getTextOfLatestToast());
		// Unlike the unbound address below, this refusal is read straight after the tap, without
		// waiting.
		email.setText("owner@mail");
		find.findViewById(R.id.Button_OK).performClick();
		assertEquals(find.getString(R.string.cyverel_dialog_pleaseInputEmail), ShadowToast.getTextOfLatestToast());

		email.setText("stranger@mail.example");
		find.findViewById(R.id.Button_OK).performClick();
		waitFor(() -> find.getString(R.string.cyverel_dialog_emailInvalid).equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open after the refusal, so another address can be tried.
		assertTrue(server.mails.isEmpty() && !find.isFinishing());
	}

	private CyveRelFindUsernameActivity findUsername() {
		CyveRelSDK.getInstance().loginCyveRelUserCenter(initSdk());
		opened(CyveRelLoginActivity.class).findViewById(R.id.Btn_Forget).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return opened(CyveRelFindUsernameActivity.class);
	}

}
