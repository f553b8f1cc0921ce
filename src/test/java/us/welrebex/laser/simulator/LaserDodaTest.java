/*
 * Drives LaserDoda under Robolectric through its screens, ads, notices, beam controls, camera
 * callbacks and menu. JUnit makes a new instance for each test, so each test gets its own activity
 * built from the field initialisers. The helpers check that exactly one screen layout is visible,
 * build unattached tagged buttons to feed handlers unusual tags, and press alert dialog buttons.
 */
package us.welrebex.laser.simulator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaserDodaTest {
	/**
	 * Kept as a field so a test can drive pause, stop and destroy later.
	 */
	ActivityController<LaserDoda> controller = Robolectric.buildActivity(LaserDoda.class).setup();
	LaserDoda a = controller.get();

	private void assertShows(RelativeLayout shown){
		for(RelativeLayout rl : new RelativeLayout[]{a.layout_title, a.layout_instructions1, a.layout_instructions2, a.layout_instructions3, a.layout_app}){
			// The shown layout must be VISIBLE and each of the other four GONE, not INVISIBLE.
			assertEquals(rl == shown ? View.VISIBLE : View.GONE, rl.getVisibility());
		}
	}

	/**
	 * An unattached button whose tag handlers read, letting tests pass tags no real button
	 * carries, such as "4" or "white".
	 */
	private Button tagged(String tag){
		Button bt = new Button(a);
		bt.setTag(tag);
		return bt;
	}

	private void click(int button){
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Alert dialog button clicks are delivered through a queued message, so the looper must
		// run before the listener's effect can be checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void toApp(){
		a.bt_start.performClick();
		a.ins1_bt.performClick();
		a.ins2_bt.performClick();
		a.ins3_bt.performClick();
	}

	@Test
	public void launch_shows_title_banner_and_cookie_notice_once(){
		assertShows(a.layout_title);
		assertEquals(Typeface.createFromAsset(a.getAssets(), "app_font/prototype.ttf"), a.tv_title1.getTypeface());
		assertTrue(a.tv_title1.getPaint().getShader() instanceof LinearGradient);
		// Exactly one child means setup adds the banner once.
		assertEquals(1, ((ViewGroup)a.findViewById(R.id.banner_admob)).getChildCount());
		assertSame(a.findViewById(R.id.rl_root), a.doda.cookies.getParent());
		((ViewGroup)a.doda.cookies).getChildAt(1).performClick();
		assertNull(a.doda.cookies.getParent());
		// A second activity reads the saved accept flag, so it never builds a notice.
		assertNull(Robolectric.buildActivity(LaserDoda.class).setup().get().doda.cookies);
	}

	@Test
	public void start_shows_interstitial_then_instructions1(){
		a.bt_start.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertShows(a.layout_instructions1);
	}

	@Test
	public void instructions_walk_to_app_and_rate_request_comes_once(){
		a.bt_start.performClick();
		// An unknown page tag leaves the first instructions page showing.
		a.instructions_click(tagged("4"));
		assertShows(a.layout_instructions1);
		a.ins1_bt.performClick();
		assertShows(a.layout_instructions2);
		a.ins2_bt.performClick();
		assertShows(a.layout_instructions3);
		a.ins3_bt.performClick();
		assertShows(a.layout_app);
		// Reaching the app screen the first time brings the rate request.
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		click(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=us.welrebex.laser.simulator", store.getDataString());
		a.onBackPressed();
		a.ins3_bt.performClick();
		// Reaching the app screen again creates no new request, because the saved counter has
		// passed its target.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void back_walks_instructions_only_once_completed_and_exits_from_title(){
		a.bt_start.performClick();
		// Before the pages are completed, back does not leave the first page.
		a.onBackPressed();
		assertShows(a.layout_instructions1);
		toApp();
		a.onBackPressed();
		assertShows(a.layout_instructions3);
		a.onBackPressed();
		assertShows(a.layout_instructions2);
		a.onBackPressed();
		assertShows(a.layout_instructions1);
		a.onBackPressed();
		assertShows(a.layout_title);
		a.onBackPressed();
		// "No" only closes the exit dialog, so the activity keeps running.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// Back still opens a new exit dialog after finishing has begun.
		a.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		controller.pause().stop().destroy();
		// Destroying the activity must leave every dialog shown during the test closed, the
		// interstitial included.
		for(Dialog dialog : ShadowDialog.getShownDialogs()){
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void colour_buttons_change_the_beam_and_vibrate(){
		String[] colours = {"blue", "red", "yellow", "green", "pink"};
		// Index i of colours pairs with index i of beams.
		int[] beams = {R.drawable.beam_blue, R.drawable.beam_red, R.drawable.beam_yellow, R.drawable.beam_green, R.drawable.beam_pink};
		for(int i = 0; i < colours.length; i++){
			a.layout_app.findViewWithTag(colours[i]).performClick();
			assertEquals(beams[i], shadowOf(a.laser_iv.getDrawable()).getCreatedFromResId());
			// Each colour tap vibrates for 25 ms.
			assertEquals(25, shadowOf(a.vibrator).getMilliseconds());
		}
		Drawable beam = a.laser_iv.getDrawable();
		a.changeBeamColor_click(tagged("white"));
		// An unknown colour tag keeps the very same drawable object.
		assertSame(beam, a.laser_iv.getDrawable());
	}

	@Test
	public void pointer_fires_the_beam_while_pressed(){
		// Pressing shows the beam with a 70 ms alpha flicker repeated forever and a 40 ms
		// vibration; releasing hides it, clears the animation and vibrates for 10 ms.
		a.pointer_iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, a.laser_iv.getVisibility());
		AlphaAnimation flicker = (AlphaAnimation)a.laser_iv.getAnimation();
		assertEquals(70, flicker.getDuration());
		assertEquals(AlphaAnimation.INFINITE, flicker.getRepeatCount());
		assertEquals(40, shadowOf(a.vibrator).getMilliseconds());
		a.pointer_iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.INVISIBLE, a.laser_iv.getVisibility());
		assertNull(a.laser_iv.getAnimation());
		assertEquals(10, shadowOf(a.vibrator).getMilliseconds());
	}

	@Test
	public void surface_opens_and_releases_the_back_camera(){
		// No real surface is created, so the callbacks registered on the surface's holder are
		// called directly.
		for(SurfaceHolder.Callback callback : shadowOf(a.surface).getFakeSurfaceHolder().getCallbacks()){
			callback.surfaceCreated(a.holder);
		}
		ShadowCamera camera = shadowOf(a.camera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Camera 0 is opened and its preview turned 90 degrees.
		assertEquals(90, camera.getDisplayOrientation());
		assertTrue(camera.isPreviewing());
		assertSame(a.holder, camera.getPreviewDisplay());
		a.surfaceDestroyed(a.holder);
		assertFalse(camera.isPreviewing());
		assertTrue(camera.isReleased());
		a.surfaceCreated(a.holder);
		// A second creation opens a new camera object rather than reusing the released one.
		assertNotSame(camera, shadowOf(a.camera));
		assertTrue(shadowOf(a.camera).isPreviewing());
		a.surfaceDestroyed(a.holder);
		Camera opened = a.camera = Camera.open(0); // as setPreviewDisplay throwing leaves it: open, not previewing
		// Destroying the surface releases even a camera that was never previewing.
		a.surfaceDestroyed(a.holder);
		assertTrue(shadowOf(opened).isReleased());
	}

	@Test
	public void options_menu_inflates(){
		// A true result means the menu is inflated and shown without error.
		assertTrue(a.onCreateOptionsMenu(new RoboMenu(a)));
	}
}
