/*
 * Tests the shopping side of Activity_Main: the side menu Activity_Shopping, the product list
 * fragment Frag_SearchResult and the barcode scanner Activity_Capture. Activity_Main starts each
 * screen for a result. started builds that screen from the recorded request, and returnResult
 * hands its result back. That is how chosen categories, searches and scans reach the product list.
 * List counts add a base for header and footer rows, and late answers are controlled by idling the
 * main looper directly.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.MyShared;

@RunWith(AppTestRunner.class)
public class ShopTest {
	private Activity_Main main;

	@Before
	public void open() {
		AppStatus.isLogin = false;
		// With no login, the side menu starts on its login form.
		AppStatus.user = null;
		main = Robolectric.buildActivity(Activity_Main.class).setup().get();
	}

	/** Opens the activity Activity_Main started for a result and returns it with that request. */
	private <T extends Activity> T started(Class<T> cls) {
		// peek leaves the request queued for returnResult, so started must run before returnResult
		// for each screen.
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands an activity's result back to Activity_Main, as Android does when it finishes. */
	private void returnResult(Activity from) {
		// Takes the queued request off, so each call needs a matching earlier start. The child's
		// result intent may be null.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The view of a list position; lists count their header (and the side menu's own) first. */
	private static View row(ListView list, int position) {
		// Builds a fresh row through the adapter, so it reflects the adapter's current data rather
		// than what is laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private View productList() throws Exception {
		// The fragment exists only after a result reaches Activity_Main, so it is awaited.
		Server.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Frag_SearchResult") != null);
		return main.getSupportFragmentManager().findFragmentByTag("Frag_SearchResult").getView();
	}

	@Test
	public void theSideMenuLogsInAndShowsTheMemberAndItsMessages() throws Exception {
		// Two saved messages joined by the "&;%" separator, which the menu is expected to count as
		// 2 on tv_msg.
		new MyShared(RuntimeEnvironment.getApplication()).putString("payload", "{\"title\":\"a\"}&;%{\"title\":\"b\"}");
		String phone = Server.newMember("pass1234");
		main.findViewById(R.id.ll_tb2).performClick();
		Activity_Shopping menu = started(Activity_Shopping.class);
		((EditText) menu.findViewById(R.id.et_id)).setText(phone);
		((EditText) menu.findViewById(R.id.et_psd)).setText("pass1234");
		menu.findViewById(R.id.tv_login).performClick();
		Server.waitFor(() -> menu.findViewById(R.id.ll_info).getVisibility() == View.VISIBLE);
		assertEquals("测试", ((TextView) menu.findViewById(R.id.tv_name)).getText().toString());
		// Logging in from the menu stores no password.
		assertEquals("", new MyShared(menu).getString("pwd", ""));
		assertEquals("2", ((TextView) menu.findViewById(R.id.tv_msg)).getText().toString());
		menu.findViewById(R.id.ll_msg).performClick();
		// ll_msg sets the menu's result, and Activity_Main answers by starting the message list.
		returnResult(menu);
		assertEquals(Activity_PushMesList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void subCategoriesAreFetchedOnceAndAChosenOneListsItsProducts() throws Exception {
		main.findViewById(R.id.ll_tb2).performClick();
		Activity_Shopping menu = started(Activity_Shopping.class);
		ListView list = (ListView) menu.findViewById(R.id.lv_new);
		// 2 header rows, 2 categories and 1 footer make 5, so index 2 is the first category.
		Server.waitFor(() -> list.getAdapter().getCount() == 2 + 2 + 1);
		View kinds = row(list, 2);
		assertEquals("护肤", ((TextView) kinds.findViewById(R.id.tv_name)).getText().toString());
		kinds.findViewById(R.id.tv_name).performClick();
		// The tap fetches this category's subcategories into the nested lv_er list; 3 are
		// expected.
		ListView subs = (ListView) kinds.findViewById(R.id.lv_er);
		Server.waitFor(() -> subs.getAdapter() != null);
		assertEquals(3, subs.getAdapter().getCount());

		kinds.findViewById(R.id.tv_name).performClick();
		View again = row(list, 2);
		again.findViewById(R.id.tv_name).performClick();
		ListAdapter cached = ((ListView) again.findViewById(R.id.lv_er)).getAdapter();
		// The row is collapsed, redrawn and opened again. Its adapter must then be set without any
		// wait, which shows the first answer was kept and not fetched again.
		assertNotNull("shown at once from the kept list", cached);

		cached.getView(0, null, subs).findViewById(R.id.tv_name1).performClick();
		// Picking the first subcategory puts its name into the menu's result as catNm.
		assertEquals("精华", shadowOf(menu).getResultIntent().getStringExtra("catNm"));
		returnResult(menu);
		ListView products = (ListView) productList().findViewById(R.id.lv_new);
		// One product plus the header and footer rows, so the product sits at index 1.
		Server.waitFor(() -> products.getAdapter().getCount() == 1 + 2);
		assertEquals("精华", ((TextView) productList().findViewById(R.id.tv_title)).getText().toString());
		assertEquals("焕亮精华液", ((TextView) row(products, 1).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void aLineOfProductsPagesByFourUntilItsEnd() throws Exception {
		main.findViewById(R.id.ll_tb2).performClick();
		Activity_Shopping menu = started(Activity_Shopping.class);
		menu.findViewById(R.id.tv_r).performClick();
		ListView list = (ListView) menu.findViewById(R.id.lv_new);
		// tv_r switches the menu to product lines, and the wait holds until the line list has
		// replaced the categories.
		Server.waitFor(() -> list.getAdapter().getCount() == 2 + 2 + 1 && "润泽系列".equals(((TextView) row(list, 2).findViewById(R.id.tv_name)).getText().toString()));
		row(list, 2).findViewById(R.id.tv_name1).performClick();
		returnResult(menu);
		ListView products = (ListView) productList().findViewById(R.id.lv_new);
		// The first page gives 2 rows plus header and footer.
		Server.waitFor(() -> products.getAdapter().getCount() == 2 + 2);
		View footer = products.getAdapter().getView(products.getAdapter().getCount() - 1, null, products);
		assertTrue(footer.isClickable());
		footer.performClick();
		Server.waitFor(() -> products.getAdapter().getCount() == 3 + 2);
		// One tap on the clickable footer adds 1 row. Then the footer is no longer clickable,
		// which marks the end of the line.
		assertFalse(products.getAdapter().getView(products.getAdapter().getCount() - 1, null, products).isClickable());
	}

	/** Shows the camera a frame with this code as a Code 128 barcode. */
	private static void showCode(Activity_Capture capture, String code) throws Exception {
		// Reads the activity's private camera field by reflection, so it depends on that field's
		// name.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The barcode is drawn three quarters of the preview width wide and a third of its height
		// tall.
		BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.width * 3 / 4, size.height / 3);
		// The frame is the size of an NV21 preview frame, the camera's default format. Its first
		// width*height bytes are the luminance plane that the loop writes into.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A light background (0xF0) lets the dark bars (0x10) stand out.
		java.util.Arrays.fill(frame, (byte) 0xF0);
		for (int y = 0; y < bars.getHeight(); y++) {
			for (int x = 0; x < bars.getWidth(); x++) {
				if (bars.get(x, y)) {
					// Bars sit a third of the height down and an eighth of the width across. For a
					// 640x480 preview that is x 80 to 560 and y 160 to 320, centred across.
					frame[(y + size.height / 3) * size.width + x + size.width / 8] = 0x10;
				}
			}
		}
		// Hands the frame to the preview callback the activity registered, as a camera would.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void aScannedBarcodeOpensItsProductAndAnUnknownOneShowsTheMessage() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.findViewById(R.id.iv_barcode).performClick();
		Activity_Capture capture = started(Activity_Capture.class);
		showCode(capture, "1234567890");
		Server.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// An unknown code leaves the scanner open and shows the not-found toast.
		assertEquals("未找到该商品", ShadowToast.getTextOfLatestToast());
		showCode(capture, "6900008801007");
		Server.waitFor(() -> capture.isFinishing());
		// A known code finishes the scanner and opens a URI ending in product/P1002.
		assertTrue(shadowOf(capture).getNextStartedActivity().getDataString().endsWith("product/P1002"));
	}

	@Test
	public void theScannersSearchButtonOpensTheKeywordSearch() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.findViewById(R.id.iv_barcode).performClick();
		Activity_Capture capture = started(Activity_Capture.class);
		capture.findViewById(R.id.ll_search).performClick();
		// The scanner's search button returns to Activity_Main, which then shows the product list
		// for a keyword search.
		returnResult(capture);
		View search = productList();
		((EditText) search.findViewById(R.id.et_search)).setText("乳");
		search.findViewById(R.id.iv_search).performClick();
		ListView products = (ListView) search.findViewById(R.id.lv_new);
		// 2 matches plus the header and footer rows.
		Server.waitFor(() -> products.getAdapter().getCount() == 2 + 2);
		assertEquals("清透防晒乳", ((TextView) row(products, 1).findViewById(R.id.tv_name)).getText().toString());
	}

	/** The first subcategory listed under a category row. */
	private static String firstSub(View row) {
		ListView subs = (ListView) row.findViewById(R.id.lv_er);
		// Reads row 0 of the nested list through its adapter, so the adapter must already be set.
		return ((TextView) subs.getAdapter().getView(0, null, subs).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void anOpenCategoryListsItsOwnSubCategoriesWhenDrawnAgainOrAfterAnotherRowsLateAnswer() throws Exception {
		main.findViewById(R.id.ll_tb2).performClick();
		ListView list = (ListView) started(Activity_Shopping.class).findViewById(R.id.lv_new);
		Server.waitFor(() -> list.getAdapter().getCount() == 2 + 2 + 1);
		// Index 3 is the second category.
		View sun = row(list, 3);
		sun.findViewById(R.id.tv_name).performClick();
		Server.waitFor(() -> ((ListView) sun.findViewById(R.id.lv_er)).getAdapter() != null);
		// Redrawing the row through the adapter must still show this category's own first
		// subcategory.
		assertEquals("防晒乳", firstSub(row(list, 3)));

		row(list, 2).findViewById(R.id.tv_name).performClick();
		// The sleep lets row 2's answer arrive and wait, unhandled, on the main looper.
		Thread.sleep(1000); // its answer waits in the queue while the user opens the other row
		sun.findViewById(R.id.tv_name).performClick();
		// Row 3 is reopened before idling, so row 2's late answer runs only now; row 3 must still
		// list its own subcategories.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("防晒乳", firstSub(sun));
	}
}
