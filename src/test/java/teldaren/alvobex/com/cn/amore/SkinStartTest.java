/*
 * Covers the two start screens of the skin flow. Activity_Skin1 takes gender and birth year from a
 * logged-in member into AppStatus before opening Activity_Skin2. Activity_Skin2 opens the
 * front-camera capture screen only after all three requested permissions are granted.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.utils.AppStatus;

@RunWith(AppTestRunner.class)
public class SkinStartTest {

	@Test
	public void aMemberGivesGenderAndBirthdayFromTheHomeTab() throws Exception {
		Server.loggedInMember("pass1234");
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// ll_tp1 on the home tab opens Activity_Skin1.
		main.findViewById(R.id.ll_tp1).performClick();
		Activity_Skin1 skin1 = Robolectric.buildActivity(Activity_Skin1.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View next = skin1.findViewById(R.id.tv_up);
		skin1.findViewById(R.id.rb_wm).performClick();
		// With only gender chosen, the next button has no click listener yet; it gets one after
		// the birthday is saved.
		assertFalse(next.hasOnClickListeners());

		skin1.findViewById(R.id.tv_birthy).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(1996);
		picker.findViewById(R.id.tv_save).performClick();
		next.performClick();
		// The expected age is one more than the plain difference between the current year and the
		// chosen 1996.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1995, AppStatus.age);
		// Choosing rb_wm gives gender_num 1.
		assertEquals(1, AppStatus.gender_num);
		assertEquals(Activity_Skin2.class.getName(), shadowOf(skin1).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCameraOpensOnlyWithPermission() {
		Activity_Skin2 skin2 = Robolectric.buildActivity(Activity_Skin2.class).setup().get();
		skin2.findViewById(R.id.tv_up).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(skin2).getLastRequestedPermission();
		// Three permissions are answered, and in the first round all are refused.
		int[] refused = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED };
		skin2.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
		assertEquals("需要授权！", ShadowToast.getTextOfLatestToast());

		// the camera alone is not enough: the photo is kept on the storage
		refused[0] = PackageManager.PERMISSION_GRANTED;
		skin2.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
		// Granting only the first still shows a second toast and leaves the screen open.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(skin2.isFinishing());

		Arrays.fill(refused, PackageManager.PERMISSION_GRANTED);
		skin2.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
		Intent next = shadowOf(skin2).getNextStartedActivity();
		assertEquals(Activity_Skin_Capture.class.getName(), next.getComponent().getClassName());
		// The capture screen is told to use the front camera.
		assertTrue(next.getBooleanExtra("isFrontCam", false));
	}
}
