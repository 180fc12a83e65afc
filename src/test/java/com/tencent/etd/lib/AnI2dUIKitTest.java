/*
 * Drives the singleton AnI2dUIKit through the methods the engine calls and checks the views,
 * intents, toasts and dialogs that result. Changes made by the kit are checked only after idle()
 * has run the work queued on the main looper. Editor focus, Done and download events pass through
 * the task thread instead, so those tests poll rather than idle: awaitCalls reads the native calls
 * ShadowAnI2dActivity records, and the download test reads the activities that were started.
 * Editor tests open an editor through open() and then inspect the EditText the kit keeps at that
 * id.
 */
package com.tencent.etd.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The engine's calls into AnI2dUIKit on a 1280x720 display of density 2 (mScale 1.12725, 100
 * pixels offset on x), Robolectric's shadows playing the device's web view, browser, gallery,
 * camera and Wi-Fi. Each editor test uses its own editor, so that a focus loss queued by an
 * earlier test is never taken for its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AnI2dUIKitTest
{
	private AnI2dActivity m_Activity;
	/**
	 * A process-wide singleton, so editor text, focus and m_curEditText carry over from one test
	 * to the next.
	 */
	private AnI2dUIKit m_Kit;

	/**
	 * setup() takes a new activity through create, start and resume, so init has run again before
	 * each test.
	 */
	@Before
	public void start()
	{
		m_Activity = Robolectric.buildActivity(AnI2dActivity.class).setup().get();
		m_Kit = AnI2dUIKit.getInstance();
	}

	/**
	 * Runs every task queued on the main looper; without this, view changes the kit has posted are
	 * not yet visible.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditText open(int id, int type, int textview, int max, int anchor, String text)
	{
		// Places the editor at 100,50 with size 200x40 and font size 20, in design units, which
		// the kit scales to the screen.
		m_Kit.openEdittext(text, id, type, 100, 50, 200, 40, 1, textview, max, Color.RED, anchor, 20);
		idle();
		return m_Kit.m_EditText[id];
	}

	/** Waits until these are the last calls the engine got from the task thread. */
	private static void awaitCalls(String... calls) throws InterruptedException
	{
		// Waits for the tail of the call log to equal the whole of calls, in order, which checks
		// order as well as presence.
		List<String> want = Arrays.asList(calls);
		List<String> got = null;
		// Tries at most 250 times, 20 ms apart, about five seconds in all; got starts as null, so
		// at least one read always happens.
		for (int i=0; i<250 && !want.equals(got); i++)
		{
			Thread.sleep(20);
			// The task thread appends to the list while this runs, and a synchronized list still
			// needs its lock held while a sub-list is copied.
			synchronized (ShadowAnI2dActivity.m_Calls)
			{
				int n = ShadowAnI2dActivity.m_Calls.size();
				// Math.max covers a log shorter than want; the shorter copy never equals want, so
				// the wait goes on.
				got = new ArrayList<String>(ShadowAnI2dActivity.m_Calls.subList(Math.max(0, n - want.size()), n));
			}
		}
		// On timeout this fails and shows the last tail that was read.
		assertEquals(want, got);
	}

	@Test
	public void openEdittextPlacesAndSetsUpEditor()
	{
		EditText editor = open(2, AnI2dUIKit.EDITOR_TYPE_NORMAL, 0, 10, 0, "hi");
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)editor.getLayoutParams();
		// Each design value is scaled and cut to a whole number: 100 gives 112, 50 gives 56, 200
		// gives 225 and 40 gives 45; the x value also gets the 100-pixel offset.
		assertEquals(100 + 112, param.leftMargin);
		assertEquals(56, param.topMargin);
		assertEquals(225, param.width);
		assertEquals(45, param.height);
		assertEquals("hi", editor.getText().toString());
		assertEquals(View.VISIBLE, editor.getVisibility());
		// The font size 20 is scaled the same way, to 22.
		assertEquals(22f, editor.getTextSize(), 0.01f);
		assertEquals(Color.RED, editor.getCurrentTextColor());
	}

	@Test
	public void limitIsAppliedAndRecordedAsGiven()
	{
		// A limit of 3 cuts "abcdef" to "abc".
		EditText editor = open(2, AnI2dUIKit.EDITOR_TYPE_NORMAL, 0, 3, 0, "abcdef");
		assertEquals("abc", editor.getText().toString());
		assertEquals(3, m_Kit.m_EditTextMaxCharNum[2]);
		// A limit of -1 is applied as a length filter of 200, but -1 stays in
		// m_EditTextMaxCharNum.
		editor = open(2, AnI2dUIKit.EDITOR_TYPE_NORMAL, 0, -1, 0, "abc");
		assertEquals(200, ((InputFilter.LengthFilter)editor.getFilters()[0]).getMax());
		assertEquals(-1, m_Kit.m_EditTextMaxCharNum[2]);
	}

	@Test
	public void inputTypeFollowsEditorTypeAndTextView()
	{
		int text = InputType.TYPE_CLASS_TEXT;
		// Each editor type maps to its input type; password adds the password variation to plain
		// text.
		assertEquals(InputType.TYPE_CLASS_NUMBER, open(2, AnI2dUIKit.EDITOR_TYPE_NUMBER, 0, 9, 0, "").getInputType());
		assertEquals(text | InputType.TYPE_TEXT_VARIATION_PASSWORD, open(2, AnI2dUIKit.EDITOR_TYPE_PASSWORD, 0, 9, 0, "").getInputType());
		assertEquals(text, open(2, AnI2dUIKit.EDITOR_TYPE_ASCII, 0, 9, 0, "").getInputType());
		assertEquals(text, open(2, AnI2dUIKit.EDITOR_TYPE_NORMAL, 0, 9, 0, "").getInputType());
		// With the text-view flag set, the result is multi-line text even though NUMBER was asked
		// for.
		assertEquals(text | InputType.TYPE_TEXT_FLAG_MULTI_LINE, open(2, AnI2dUIKit.EDITOR_TYPE_NUMBER, 1, 9, 0, "").getInputType());
	}

	@Test
	public void gravityFromAnchorBits()
	{
		// Expected gravity for each anchor value: 0x3F gives left-top, 0x3C right-bottom and 0x30
		// center.
		assertEquals(Gravity.LEFT | Gravity.TOP, open(2, AnI2dUIKit.EDITOR_TYPE_NUMBER, 0, 9, 0x3F, "").getGravity());
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, open(2, AnI2dUIKit.EDITOR_TYPE_NUMBER, 0, 9, 0x3C, "").getGravity());
		assertEquals(Gravity.CENTER, open(2, AnI2dUIKit.EDITOR_TYPE_NUMBER, 0, 9, 0x30, "").getGravity());
		// A multi-line editor with anchor 0x0C gets START|TOP.
		assertEquals(Gravity.START | Gravity.TOP, open(2, AnI2dUIKit.EDITOR_TYPE_NUMBER, 1, 9, 0x0C, "").getGravity());
	}

	@Test
	public void idsOutsideTheEditorsAreDropped()
	{
		// Ids 15 and -1 lie outside the editor array, so each call must do nothing and each read
		// must return null.
		m_Kit.openEdittext("x", 15, AnI2dUIKit.EDITOR_TYPE_NUMBER, 0, 0, 10, 10, 1, 0, 9, 0, 0, 10);
		m_Kit.showEdittext(-1);
		m_Kit.setEdittextValue(15, "x");
		m_Kit.showKeyboard(15);
		idle();
		for (EditText editor : m_Kit.m_EditText)
		{
			assertEquals(View.INVISIBLE, editor.getVisibility());
		}
		assertNull(m_Kit.getEdittextValue(-1));
		assertNull(m_Kit.getEdittextValue(15));
	}

	@Test
	public void showAndHideEditor()
	{
		EditText editor = m_Kit.m_EditText[3];
		m_Kit.showEdittext(3);
		idle();
		assertEquals(View.VISIBLE, editor.getVisibility());
		InputMethodManager im = (InputMethodManager)m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the soft keyboard first, so the last assert proves that hideEdittext closes it.
		im.showSoftInput(editor, 0);
		m_Kit.hideEdittext(3);
		idle();
		assertEquals(View.INVISIBLE, editor.getVisibility());
		assertFalse(shadowOf(im).isSoftInputVisible());
	}

	@Test
	public void readAndSetEditorText()
	{
		// Setting a value works on an editor that was never opened.
		m_Kit.setEdittextValue(4, "hello");
		idle();
		assertEquals("hello", m_Kit.getEdittextValue(4));
		// A plain value leaves m_MD5pwd false.
		assertFalse(m_Kit.m_MD5pwd);
		open(4, AnI2dUIKit.EDITOR_TYPE_PASSWORD, 0, 50, 0, "");
		// This exact value, set on a password editor, turns m_MD5pwd on.
		m_Kit.setEdittextValue(4, "**mD5**kEy**");
		idle();
		assertTrue(m_Kit.m_MD5pwd);
	}

	@Test
	public void colourCodeIsCutFromFocusedEditorOnly() throws InterruptedException
	{
		EditText editor = open(5, AnI2dUIKit.EDITOR_TYPE_NORMAL, 0, 50, 0, "");
		// The editor does not have focus yet, so the text is kept whole.
		editor.setText("ab#12FF00cd");
		assertEquals("ab#12FF00cd", editor.getText().toString());
		m_Kit.showKeyboard(5);
		idle();
		// Waits until the task thread has reported the focus, because text is cut only in the
		// focused editor.
		awaitCalls("FocusEditor 5 true");
		editor.setText("ab#12FF00cd");
		// From '#' onward the text is cut when six characters follow it, hex or not; "ab#12F" has
		// only three after '#' and stays whole.
		assertEquals("ab", editor.getText().toString());
		editor.setText("ab#xxxxxxcd");
		assertEquals("ab", editor.getText().toString());
		editor.setText("ab#12F");
		assertEquals("ab#12F", editor.getText().toString());
	}

	@Test
	public void showKeyboardFocusesAndResignHandsFocusToSurface()
	{
		EditText editor = open(6, AnI2dUIKit.EDITOR_TYPE_NORMAL, 0, 50, 0, "");
		m_Kit.showKeyboard(6);
		idle();
		assertTrue(editor.hasFocus());
		m_Kit.resignKeyboard();
		idle();
		assertFalse(editor.hasFocus());
		// Focus moves to the engine surface, which can take focus in touch mode.
		assertTrue(m_Kit.m_Surface.hasFocus());
	}

	@Test
	public void editorEventsReachTheEngine() throws InterruptedException
	{
		// Clears the log, so the next assert sees only calls made in this test.
		ShadowAnI2dActivity.m_Calls.clear();
		m_Kit.OnKeyboardPressed();
		// With no editor focused, a key press sends nothing to the engine.
		assertFalse(ShadowAnI2dActivity.m_Calls.toString().contains("KeyPressed"));
		EditText editor = open(7, AnI2dUIKit.EDITOR_TYPE_NORMAL, 0, 50, 0, "");
		// Taking focus queues task 6, which reports FocusEditor and makes 7 the current editor.
		editor.requestFocus();
		awaitCalls("FocusEditor 7 true");
		assertEquals(7, m_Kit.m_curEditText);
		// Done from the keyboard queues task 5, which reports KeyboardDone for this editor.
		editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
		awaitCalls("FocusEditor 7 true", "KeyboardDone 7");
		// A key press now reports for the current editor, 7.
		m_Kit.OnKeyboardPressed();
		awaitCalls("KeyboardDone 7", "KeyPressed 7");
		// Losing focus queues task 7, which reports false and sets the current editor back to -1.
		editor.clearFocus();
		awaitCalls("KeyPressed 7", "FocusEditor 7 false");
		assertEquals(-1, m_Kit.m_curEditText);
	}

	@Test
	public void inGamePageShowsLoadsLinksToastsErrorsAndCloses()
	{
		// true opens the page inside the game, over the surface.
		m_Kit.openURL("News", "http://localhost/news", true);
		idle();
		assertEquals(View.VISIBLE, m_Kit.m_WebView.getVisibility());
		assertEquals(View.VISIBLE, m_Kit.m_WebButton.getVisibility());
		assertEquals("News", m_Kit.m_WebTitle.getText().toString());
		assertEquals("http://localhost/news", shadowOf(m_Kit.m_WebView).getLastLoadedUrl());
		WebViewClient client = shadowOf(m_Kit.m_WebView).getWebViewClient();
		// Returning true keeps the link inside the same web view, which loads it.
		assertTrue(client.shouldOverrideUrlLoading(m_Kit.m_WebView, "http://localhost/more"));
		assertEquals("http://localhost/more", shadowOf(m_Kit.m_WebView).getLastLoadedUrl());
		// A load error shows a toast made of "Sorry! " and the error's description.
		client.onReceivedError(m_Kit.m_WebView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://localhost/more");
		assertEquals("Sorry! no host", ShadowToast.getTextOfLatestToast());
		// The back button hides the web view, its title and the button itself.
		m_Kit.m_WebButton.performClick();
		assertEquals(View.INVISIBLE, m_Kit.m_WebView.getVisibility());
		assertEquals(View.INVISIBLE, m_Kit.m_WebTitle.getVisibility());
		assertEquals(View.INVISIBLE, m_Kit.m_WebButton.getVisibility());
	}

	@Test
	public void outsidePageGoesToTheSystem()
	{
		// false hands the URL to the system as an ACTION_VIEW intent.
		m_Kit.openURL("News", "http://localhost/news", false);
		idle();
		Intent intent = shadowOf(m_Activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/news", intent.getDataString());
	}

	@Test
	public void downloadReachesTheSystem() throws InterruptedException
	{
		// The download listener queues task 10, and the task thread starts the intent, so this
		// polls for up to about five seconds instead of calling idle().
		shadowOf(m_Kit.m_WebView).getDownloadListener().onDownloadStart("http://localhost/game.apk", "agent", "", "application/octet-stream", 10);
		Intent intent = null;
		for (int i=0; i<250 && intent==null; i++)
		{
			Thread.sleep(20);
			intent = shadowOf(m_Activity).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/game.apk", intent.getDataString());
	}

	@Test
	public void galleryAndCameraReturnThePicture()
	{
		String[] actions = { Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE };
		Class<?>[] pickers = { AnI2dGalleryActivity.class, AnI2dCameraActivity.class };
		for (int i=0; i<2; i++)
		{
			if (i==0)
				m_Kit.openGallery();
			else
				m_Kit.openCamera();
			// Both pickers are started for result with request code 1.
			ShadowActivity.IntentForResult started = shadowOf(m_Activity).getNextStartedActivityForResult();
			assertEquals(1, started.requestCode);
			assertEquals(pickers[i].getName(), started.intent.getComponent().getClassName());
			// Building the picker runs its onCreate, which starts the system's gallery or camera.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(pickers[i].asSubclass(Activity.class), started.intent).setup();
			ShadowActivity.IntentForResult system = shadowOf(controller.get()).getNextStartedActivityForResult();
			assertEquals(actions[i], system.intent.getAction());
			// recreated with the system's picker open: no second picker
			Activity picker = controller.recreate().get();
			assertNull(shadowOf(picker).getNextStartedActivityForResult());
			Intent picture = new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picker passes the system's result on unchanged, the same code and the same
			// Intent object, and then finishes.
			shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, picture);
			assertTrue(picker.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
			assertSame(picture, shadowOf(picker).getResultIntent());
		}
	}

	@Test
	public void mapWithoutGoogleMapsToasts()
	{
		// The test device has no app that can show the map, so the kit shows this toast.
		m_Kit.openMap(22.5, 114.0, "Shenzhen");
		idle();
		assertEquals("Google地图不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void macAddressFromWifi()
	{
		WifiManager wifi = (WifiManager)m_Activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(wifi).setConnectionInfo(info);
		// The address is read from the Wi-Fi manager's connection info.
		assertEquals("0a:1b:2c:3d:4e:5f", m_Kit.getMacAddress());
		// Robolectric always has connection info: without the Wi-Fi service there is none
		((ShadowContextImpl)Shadow.extract(m_Activity.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
		assertNull(m_Kit.getMacAddress());
	}

	@Test
	public void overLimitDialogClosesOnItsButton()
	{
		// checkSetCharNum accepts null and returns true.
		assertTrue(m_Kit.checkSetCharNum(null));
		// Static, so it needs no kit instance; it shows an alert with a fixed message.
		AnI2dUIKit.dialogOverFlow();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("字数超过上限", shadowOf(dialog).getMessage().toString());
		// The positive button closes the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}
}
