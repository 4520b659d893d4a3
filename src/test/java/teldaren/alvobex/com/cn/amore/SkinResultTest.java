/*
 * Covers the path from survey to result screens. The survey checks its answers, runs the engine on
 * a prepared picture folder and opens TypeResult with answers, age and gender. TypeResult shows
 * the type and one mark per level, keeps them per member in Shared_Skin, and uploads them with the
 * four pictures when on Wi-Fi. The detail and home-tab screens read back the same folder. pictures
 * writes images of widths 60 to 63, so a loaded image can be identified by its width.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;
import backend.Skins;

import com.alvobex.computeskintype.ResultData;
import com.obrovio.skincondition.PrepareStatusListener;
import com.obrovio.skincondition.QSCEngine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.Shared_Skin;

@RunWith(AppTestRunner.class)
public class SkinResultTest {
	/**
	 * These are the file names and, by position, the upload keys picture0 to picture3.
	 */
	private static final String[] PICTURES = { "src", "melanin_overlay", "erythema_overlay", "pore_overlay" };

	/** A picture folder as the engine leaves it: the photo and its three overlays. */
	private static File pictures() throws Exception {
		// System.nanoTime gives each call its own folder, so tests do not read each other's
		// pictures.
		File dir = new File(Environment.getExternalStorageDirectory(), "amore/test/" + System.nanoTime());
		dir.mkdirs();
		for (int i = 0; i < PICTURES.length; i++) {
			// Image i is 60 + i pixels wide: src 60, melanin 61, erythema 62, pore 63.
			ImageIO.write(new BufferedImage(60 + i, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, PICTURES[i] + ".jpg"));
		}
		return dir;
	}

	/** TypeResult as the survey opens it: a mixed-type result with levels 0,2,1,0,2,1, on Wi-Fi or not. */
	private static Activity_Skin_TypeResult typeResult(File dir, boolean wifi) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Moisture and wrinkle keep their defaults, which read back as 0, giving levels
		// 0,2,1,0,2,1; skin type 3 is shown as the mixed type.
		ResultData data = new ResultData();
		data.setSkinType(3);
		data.setSerumType(2);
		data.setSensitiveType(1);
		data.setToneType(2);
		data.setPoreType(1);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Activity_Skin_TypeResult.class).putExtra("skinData", data)
				.putExtra("pic_path", dir.getPath()).putExtra("question", "1,2,3,4,5,1,2,3,4,5,1,2,2").putExtra("age", 28).putExtra("gender", 1);
		return Robolectric.buildActivity(Activity_Skin_TypeResult.class, in).setup().get();
	}

	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	/** The six indicator rows' three marks each, x where shown. */
	private static String shownLevels(android.app.Activity a) {
		String shown = "";
		// Mark n belongs to row n/3+1 and column n%3+1, so the ids run iv_11 to iv_63. Each row
		// shows one mark, at column level+1, which gives x-- for level 0 and --x for level 2.
		for (int mark = 0; mark < 18; mark++) {
			int id = a.getResources().getIdentifier("iv_" + (mark / 3 + 1) + (mark % 3 + 1), "id", a.getPackageName());
			shown += a.findViewById(id).getVisibility() == View.VISIBLE ? "x" : "-";
		}
		return shown;
	}

	@Test
	public void anUnansweredQuestionStopsTheSurvey() {
		// Only four questions are answered, so question 5 is the first one missing.
		Activity_Skin_Survey survey = answered(2, 2, 2, 2);
		survey.findViewById(R.id.tv_startask).performClick();
		assertEquals("请回答第5题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(survey).getNextStartedActivity());
	}

	/** Questions 1-12 answered with these options (1-5) and question 13 with its second. */
	private static Activity_Skin_Survey answered(int... options) {
		Activity_Skin_Survey survey = Robolectric.buildActivity(Activity_Skin_Survey.class).setup().get();
		for (int q = 1; q <= options.length; q++) {
			// Options are found by the id name answer<q>_layout_<option>.
			survey.findViewById(survey.getResources().getIdentifier("answer" + q + "_layout_" + options[q - 1], "id", survey.getPackageName())).performClick();
		}
		((RadioButton) survey.findViewById(R.id.answer13_radio2)).setChecked(true);
		return survey;
	}

	@Test
	public void theAnsweredSurveyAnalysesTheAdjustedPictureAndOpensTheResult() throws Exception {
		// The static age and gender are set as the start screens leave them; they come back in the
		// result intent as 30 and 1.
		AppStatus.age = 30;
		AppStatus.gender_num = 1;
		Activity_Skin_Survey survey = answered(1, 1, 3, 5, 1, 1, 2, 2, 1, 1, 1, 1);
		// the picture as capture and adjustment leave it in the engine: a face-like oval, its src.jpg written
		BufferedImage face = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = face.createGraphics();
		g.setColor(new Color(60, 90, 140));
		g.fillRect(0, 0, 480, 640);
		g.setColor(new Color(224, 172, 140));
		g.fillOval(90, 120, 300, 390);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(face, "jpg", jpeg);
		File dir = new File(Environment.getExternalStorageDirectory(), "amore/test/" + System.nanoTime());
		// found starts at 1, so the wait passes only once onPrepareFinish reports 0.
		int[] found = { 1 };
		QSCEngine engine = QSCEngine.getInstance(survey);
		engine.setCallback_prepare(new PrepareStatusListener() {
			public void onPrepareStart() {
			}

			public void onPrepareFinish(int err) {
				found[0] = err;
			}
		});
		// The engine gets the JPEG and the folder it writes into, and writeOriginalImage then
		// writes src.jpg there.
		engine.prepare(dir.getPath(), jpeg.toByteArray(), jpeg.size(), 1, null);
		Server.waitFor(() -> found[0] == 0);
		engine.writeOriginalImage();

		survey.findViewById(R.id.tv_startask).performClick();
		Server.waitFor(() -> shadowOf(survey).peekNextStartedActivity() != null);
		Intent result = shadowOf(survey).getNextStartedActivity();
		assertEquals(Activity_Skin_TypeResult.class.getName(), result.getComponent().getClassName());
		// Question 13, answered with its second option, appears as 2 at the end of the answer
		// list.
		assertEquals(dir.getPath() + " 1,1,3,5,1,1,2,2,1,1,1,1,2 30 1", result.getStringExtra("pic_path") + " " + result.getStringExtra("question") + " "
				+ result.getIntExtra("age", 0) + " " + result.getIntExtra("gender", 0));
		ResultData data = (ResultData) result.getSerializableExtra("skinData");
		assertEquals(3, data.getSkinType());
		assertEquals(100 - engine.getErythemaGrade(), data.getSensitiveCamData(), 0.01f);
		// The analysis must also have written the three overlays next to src.
		for (String name : PICTURES) {
			assertTrue(name, new File(dir, name + ".jpg").exists());
		}
	}

	@Test
	public void aPictureFolderWithoutItsFaceRectGivesNoCroppedPicture() throws Exception {
		QSCEngine engine = QSCEngine.getInstance(RuntimeEnvironment.getApplication());
		String dir = pictures().getPath();
		// A folder with pictures but no face rectangle gives null for both cropped lookups.
		assertNull(engine.getCroppedOriginalImagePathWithWrite(dir));
		assertNull(engine.getCroppedPoreOverlayImageStream(dir));
	}

	@Test
	public void theResultIsShownKeptForTheMemberAndUploadedOnWifi() throws Exception {
		// Stored preferences and uploads are both keyed by the member number.
		String cstmNo = Server.loggedInMember("pass1234").getCstmNo();
		File dir = pictures();
		Activity_Skin_TypeResult result = typeResult(dir, true);
		// The title ends with a tab and the type name.
		assertTrue(title(result).endsWith("\t混合性肌肤"));
		assertEquals("x----x-x-x----x-x-", shownLevels(result));
		Shared_Skin kept = new Shared_Skin(result, cstmNo);
		// Shared_Skin, opened for this member, holds type 3, the six levels and the folder path as
		// strings.
		assertEquals("3 0 2 1 0 2 1 " + dir.getPath(), kept.getString("relative_skin_result", "") + " " + kept.getString("moisture_type", "") + " "
				+ kept.getString("serum_type", "") + " " + kept.getString("sensitive_type", "") + " " + kept.getString("wrinkle_type", "") + " "
				+ kept.getString("tone_type", "") + " " + kept.getString("pore_type", "") + " " + kept.getString("pic_path", ""));

		Backend server = Backend.shared();
		// The upload arrives asynchronously and only because typeResult was given Wi-Fi.
		Server.waitFor(() -> Skins.results(server, cstmNo).size() > 0);
		JSONObject up = new JSONObject(Skins.results(server, cstmNo).get(0));
		// serum carries level 2, and analysisDate equals the date_mtime that was kept.
		assertEquals("混合性肌肤 2 0 " + kept.getString("date_mtime", ""), up.getString("skinName") + " " + up.getInt("serum") + " "
				+ up.getInt("gender") + " " + up.getString("analysisDate"));
		for (int i = 0; i < PICTURES.length; i++) {
			// Each picture is uploaded as the Base64 of the file's bytes, byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(dir, PICTURES[i] + ".jpg").toPath()),
					Base64.getDecoder().decode(up.getJSONObject("pictures").getString("picture" + i)));
		}
	}

	@Test
	public void theDetailsShowTheOverlaysAndTheOriginalInPlace() throws Exception {
		Server.loggedInMember("pass1234");
		// The mobile network means nothing is uploaded, as the home-tab test also checks.
		Activity_Skin_TypeResult result = typeResult(pictures(), false);
		result.findViewById(R.id.tv_lookup).performClick();
		Activity_SkinDetailResult detail = Robolectric.buildActivity(Activity_SkinDetailResult.class, shadowOf(result).getNextStartedActivity()).setup().get();
		Server.waitFor(() -> detail.mImgs[0] != null);
		// mImgs[0] is 61 wide, the melanin overlay, so the array starts with the overlays and not
		// with src.
		assertEquals(61, detail.mImgs[0].getWidth());
		// Choosing tab 2 loads that page's image on demand.
		detail.findViewById(R.id.tv_2).performClick();
		Server.waitFor(() -> detail.mImgs[2] != null);
		assertTrue(detail.findViewById(R.id.tv_2).isSelected());
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>.
		Activity_SkinDetailResult.DetailResultFragment page = (Activity_SkinDetailResult.DetailResultFragment) detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.ViewPager + ":2");
		assertSame(detail.mImgs[2], ((BitmapDrawable) page.fResultImageView.getDrawable()).getBitmap());

		// The check shows the original, the 60-wide src at mImgs[3], in place on the same page and
		// disables paging.
		detail.findViewById(R.id.detail_check).performClick();
		Server.waitFor(() -> ((BitmapDrawable) page.fResultImageView.getDrawable()).getBitmap() == detail.mImgs[3]);
		assertEquals(60, detail.mImgs[3].getWidth());
		assertFalse(detail.mViewPager.getEnabled());
	}

	@Test
	public void theHomeTabsResultPageShowsTheLastResultAndItsPictures() throws Exception {
		String cstmNo = Server.loggedInMember("pass1234").getCstmNo();
		File dir = pictures();
		// Opening TypeResult keeps the result; the home tab's page should rebuild the same title
		// and marks from it.
		String shown = title(typeResult(dir, false));
		Activity_Skin_MainTypeResult main = Robolectric.buildActivity(Activity_Skin_MainTypeResult.class).setup().get();
		assertEquals(shown, title(main));
		assertEquals("x----x-x-x----x-x-", shownLevels(main));
		main.findViewById(R.id.tv_lookup).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(dir.getPath(), details.getStringExtra("pic_path"));
		// On mobile data nothing reached the server for this member.
		assertEquals(0, Skins.results(Backend.shared(), cstmNo).size());
	}
}
