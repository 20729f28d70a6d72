package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.LoginActivity;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.storage.notes.SyncState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import local.signin.SignInServer;
import host.TrustStore;

/**
 * Runs the sign-in and account-link dialogs against a local SignInServer. startServer starts the
 * server, trusts its certificate, points the first two host slots and the default host at it, and
 * re-initialises HttpClient. stopServer restores the saved hosts and forgets the certificate, so
 * the static settings are left as they were found. The test registers alice from LoginActivity's
 * dialog, then links the account through LinkAccountDialog, first with a wrong password and then
 * with the right one. Replies are awaited by polling, not by a single looper idle.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkAccountDialogTest {
	private SignInServer server;
	/**
	 * Cloned when the test object is built, before startServer writes the server's host into the
	 * same array, so stopServer can put the old values back.
	 */
	private final String[] hosts = AppSettings.hostNames.clone();
	private final String host = AppSettings.defaultHost;

	@Before
	public void startServer() throws Exception {
		server = new SignInServer(0);
		TrustStore.trust(server.certificate());
		AppSettings.hostNames[0] = AppSettings.hostNames[1] = AppSettings.defaultHost = server.host();
		// Called only after the hosts and the certificate are in place.
		HttpClient.init();
	}

	@After
	public void stopServer() {
		server.stop();
		AppSettings.hostNames = hosts;
		AppSettings.defaultHost = host;
		TrustStore.forget();
	}

	/** Registers from the sign-in screen, then links the account; a wrong password is refused. */
	@Test
	public void registerThenLinkAccount() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog link = latest();
		// The reg button of the first dialog leads to the registration dialog.
		link.findViewById(R.id.reg).performClick();

		AlertDialog reg = latest();
		assertEquals(activity.getString(R.string.mail), ((EditText) reg.findViewById(R.id.email)).getHint().toString());
		assertTrue(((EditText) reg.findViewById(R.id.password)).getTransformationMethod() instanceof PasswordTransformationMethod);
		// the fields stand in the padded box, the agreement last, below the server list
		assertEquals(R.id.reg_agree, ((android.view.ViewGroup) reg.findViewById(R.id.id8057)).getChildAt(4).getId());
		((EditText) reg.findViewById(R.id.username)).setText("alice");
		((EditText) reg.findViewById(R.id.email)).setText("alice@example.com");
		((EditText) reg.findViewById(R.id.password)).setText("secret1");
		reg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Registration counts as done once the sync token equals the username typed.
		await(() -> "alice".equals(SyncState.getInstance().token));

		LinkAccountDialog.show(activity, 1);
		AlertDialog login = latest();
		// the password field stands right under the account field, the sign-up link under it and "Forgot password" last
		assertEquals(login.findViewById(R.id.account).getBottom() + (int) (10 * AppSettings.density), login.findViewById(R.id.password).getTop());
		assertEquals(login.findViewById(R.id.password).getBottom() + (int) (5 * AppSettings.density), login.findViewById(R.id.reg).getTop());
		assertEquals(login.findViewById(R.id.reg).getBottom(), login.findViewById(R.id.forget).getTop());
		((EditText) login.findViewById(R.id.account)).setText("alice@example.com");
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wrong password is recognised by the invalid-password toast.
		await(() -> activity.getString(R.string.password_invalid).equals(ShadowToast.getTextOfLatestToast()));

		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The right password closes the dialog, and the token must still name alice.
		await(() -> !login.isShowing());
		assertEquals("alice", SyncState.getInstance().token);
	}

	/**
	 * Idles first so that a dialog posted by the previous click exists before it is fetched.
	 */
	private static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Polls up to 200 times, idling the looper and sleeping 25 ms each time, about 5 seconds in
	 * all, then asserts once more so a timeout fails. An interrupt ends the polling early but
	 * still asserts.
	 */
	private static void await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertTrue(done.getAsBoolean());
	}
}
