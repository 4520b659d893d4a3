/*
 * Feeds CalculateSkin twelve paired answers, a thirteenth answer and three picture grades, and
 * reads back six levels and a type. calculate blocks on a one-slot queue until the callback
 * delivers, so the analysis may finish on another thread. The engine is a singleton whose callback
 * is replaced on each call.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;

import com.alvobex.computeskintype.CalculateSkin;
import com.alvobex.computeskintype.ResultData;
import com.alvobex.computeskintype.SkinData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** CalculateSkin's rules: the six levels and the skin type, named by R.array.skin_type_title. */
@RunWith(AppTestRunner.class)
public class SkinResultRulesTest {

	/** Answers to questions 1-12 as six pairs (dryness, oil, sensitivity, wrinkles, spots, pores), then question 13. */
	private static ResultData calculate(int[] pairs, int q13, int melanin, int erythema, int pore) throws Exception {
		// Each pair value fills two consecutive answers, so { 5, 1, ... } gives 5, 5, 1, 1 and so
		// on.
		int[] answers = new int[13];
		for (int i = 0; i < 12; i++) {
			answers[i] = pairs[i / 2];
		}
		answers[12] = q13;
		BlockingQueue<ResultData> done = new ArrayBlockingQueue<ResultData>(1);
		// The callback is set before the analysis starts so a result delivered synchronously is
		// not missed; the code argument is ignored.
		CalculateSkin.getInstance().setCallback((code, data) -> done.add(data));
		CalculateSkin.getInstance().startSkinTypeAnalysis(new SkinData(answers, melanin, erythema, pore));
		// This waits at most 3 seconds and returns null if no result came.
		return done.poll(3, TimeUnit.SECONDS);
	}

	private static String levelsAndType(ResultData r) {
		// The leading "" makes the levels concatenate as digits instead of adding up as ints.
		return "" + r.getMoistureType() + r.getSerumType() + r.getSensitiveType() + r.getWrinkleType() + r.getToneType() + r.getPoreType()
				+ " " + RuntimeEnvironment.getApplication().getResources().getTextArray(R.array.skin_type_title)[r.getSkinType()];
	}

	@Test
	public void answersSetTheLevelsAndTheTypeInThatOrderOfPrecedence() throws Exception {
		// Read top-down, the cases show precedence. Dryness 5 gives the dry type; with oil 5 the
		// type follows question 13 (1 oily, 2 mixed). Question 13 at 3 gives oily even at oil 3,
		// and high sensitivity answers with grades of 1 give sensitive over mixed.
		assertEquals("000000 干性肌肤", levelsAndType(calculate(new int[] { 5, 1, 1, 1, 1, 1 }, 1, 100, 100, 100)));
		assertEquals("111111 中性肌肤", levelsAndType(calculate(new int[] { 3, 3, 3, 3, 3, 3 }, 1, 51, 51, 51)));
		assertEquals("120000 油性肌肤", levelsAndType(calculate(new int[] { 3, 5, 1, 1, 1, 1 }, 1, 100, 100, 100)));
		assertEquals("110000 油性肌肤", levelsAndType(calculate(new int[] { 3, 3, 1, 1, 1, 1 }, 3, 100, 100, 100)));
		assertEquals("120000 混合性肌肤", levelsAndType(calculate(new int[] { 3, 5, 1, 1, 1, 1 }, 2, 100, 100, 100)));
		assertEquals("222222 敏感性肌肤", levelsAndType(calculate(new int[] { 1, 5, 5, 5, 5, 5 }, 2, 1, 1, 1)));
	}

	@Test
	public void thePictureGradesMoveSensitivityToneAndPore() throws Exception {
		// The answers are the same in both, and only the three grades differ.
		ResultData clear = calculate(new int[] { 3, 3, 3, 3, 3, 3 }, 1, 100, 100, 100);
		ResultData marked = calculate(new int[] { 3, 3, 3, 3, 3, 3 }, 1, 1, 1, 1);
		assertEquals("110100 中性肌肤", levelsAndType(clear));
		// Grades of 1 raise sensitivity, tone and pore from 0 to 2, while moisture, serum and
		// wrinkle stay.
		assertEquals("112122 敏感性肌肤", levelsAndType(marked));
		// The sensitivity camera value is 100 minus the erythema grade, 100 - 1 = 99.
		assertEquals(99f, marked.getSensitiveCamData(), 0.01f);
	}
}
