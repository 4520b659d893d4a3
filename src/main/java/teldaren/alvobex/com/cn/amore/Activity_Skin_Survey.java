/*
 * Runs a 13-question skin survey, then a photo analysis and a skin-type calculation. Taps on the
 * option layouts of questions 1 to 12 and on the radio group of question 13 fill answers. The
 * start button first checks every slot, then starts the QSCEngine analysis with the age and gender
 * from AppStatus. The engine reports on its own thread: a preprocessing or final error goes to
 * analysisFailed. On success the result images are saved, and a copy of answers with the melanin,
 * erythema and pore grades is passed to CalculateSkin. Its result opens Activity_Skin_TypeResult
 * on the UI thread. mProcessActive keeps a second start and a second result page from happening,
 * and the survey finishes once the result page returns.
 */
package teldaren.alvobex.com.cn.amore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvobex.computeskintype.CalculateSkin;
import com.alvobex.computeskintype.ResultData;
import com.alvobex.computeskintype.SkinData;
import com.alvobex.computeskintype.SkinResultListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.obrovio.skincondition.AnalysisStatusListener;
import com.obrovio.skincondition.QSCEngine;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dialog.Dialog_Tip2;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;

/**
 * 肤质问卷: 13个问题(前12题点选1~5, 第13题单选1~3). 全部回答后用调整好的照片做皮肤分析,
 * 再由问卷和分析得分计算肤质, 打开结果页.
 */
@NBSInstrumented
public class Activity_Skin_Survey extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the result page; onActivityResult finishes the survey when it sees it.
	 */
	private static final int REQUEST_RESULT = 1;

	/** 第1~12题的5个选项 */
	private static final int[][] ANSWER_LAYOUTS = {
			{ R.id.answer1_layout_1, R.id.answer1_layout_2, R.id.answer1_layout_3, R.id.answer1_layout_4, R.id.answer1_layout_5 },
			{ R.id.answer2_layout_1, R.id.answer2_layout_2, R.id.answer2_layout_3, R.id.answer2_layout_4, R.id.answer2_layout_5 },
			{ R.id.answer3_layout_1, R.id.answer3_layout_2, R.id.answer3_layout_3, R.id.answer3_layout_4, R.id.answer3_layout_5 },
			{ R.id.answer4_layout_1, R.id.answer4_layout_2, R.id.answer4_layout_3, R.id.answer4_layout_4, R.id.answer4_layout_5 },
			{ R.id.answer5_layout_1, R.id.answer5_layout_2, R.id.answer5_layout_3, R.id.answer5_layout_4, R.id.answer5_layout_5 },
			{ R.id.answer6_layout_1, R.id.answer6_layout_2, R.id.answer6_layout_3, R.id.answer6_layout_4, R.id.answer6_layout_5 },
			{ R.id.answer7_layout_1, R.id.answer7_layout_2, R.id.answer7_layout_3, R.id.answer7_layout_4, R.id.answer7_layout_5 },
			{ R.id.answer8_layout_1, R.id.answer8_layout_2, R.id.answer8_layout_3, R.id.answer8_layout_4, R.id.answer8_layout_5 },
			{ R.id.answer9_layout_1, R.id.answer9_layout_2, R.id.answer9_layout_3, R.id.answer9_layout_4, R.id.answer9_layout_5 },
			{ R.id.answer10_layout_1, R.id.answer10_layout_2, R.id.answer10_layout_3, R.id.answer10_layout_4, R.id.answer10_layout_5 },
			{ R.id.answer11_layout_1, R.id.answer11_layout_2, R.id.answer11_layout_3, R.id.answer11_layout_4, R.id.answer11_layout_5 },
			{ R.id.answer12_layout_1, R.id.answer12_layout_2, R.id.answer12_layout_3, R.id.answer12_layout_4, R.id.answer12_layout_5 } };
	/**
	 * The order sets question 13's value: the first radio stores 1 and the third stores 3.
	 */
	private static final int[] RADIOS = { R.id.answer13_radio1, R.id.answer13_radio2, R.id.answer13_radio3 };

	/**
	 * The activity itself, used inside listeners, where this refers to the listener.
	 */
	private Activity_Skin_Survey context;
	private ImageView iv_back;
	private TextView tv_startask;
	private RadioGroup answer13_radio_group;
	/** 各题所选的选项(从1开始), 0为未回答 */
	private int[] answers = new int[ANSWER_LAYOUTS.length + 1];
	/**
	 * True from the start of an analysis until it fails or the result page opens; it is read and
	 * written only on the UI thread.
	 */
	private boolean mProcessActive;
	/**
	 * Kept so the finish callback can read the grades and the result page can get the output path.
	 */
	private QSCEngine mQSCEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_survey);
		context = this;
		initView();
	}

	@Override
	protected void initView() {
		iv_back = findView(R.id.iv_back);
		tv_startask = findView(R.id.tv_startask);
		answer13_radio_group = findView(R.id.answer13_radio_group);
		iv_back.setOnClickListener(this);
		tv_startask.setOnClickListener(this);
		for (int[] row : ANSWER_LAYOUTS) {
			for (int id : row) {
				findViewById(id).setOnClickListener(this);
			}
		}
		answer13_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < RADIOS.length; i++) {
					if (RADIOS[i] == checkedId) {
						// For example, checking the third radio stores 3 in answers[12], the slot
						// after the twelve layout questions.
						answers[ANSWER_LAYOUTS.length] = i + 1;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_startask:
				startAnalysis();
				break;
			default:
				// 点选的选项标为选中, 同题其他选项取消
				for (int q = 0; q < ANSWER_LAYOUTS.length; q++) {
					for (int a = 0; a < ANSWER_LAYOUTS[q].length; a++) {
						if (ANSWER_LAYOUTS[q][a] == v.getId()) {
							// For example, tapping answer3_layout_4 stores 4 in answers[2]; the
							// loop below then selects only that option of question 3.
							answers[q] = a + 1;
							for (int id : ANSWER_LAYOUTS[q]) {
								findViewById(id).setSelected(id == v.getId());
							}
						}
					}
				}
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/** 有未回答的题目时提示题号, 否则开始分析(只进行一次) */
	private void startAnalysis() {
		for (int q = 0; q < answers.length; q++) {
			if (answers[q] == 0) {
				// Names the first unanswered question; q + 1 turns index 0 into question 1.
				mToast(getString(R.string.skin_type_select, q + 1));
				return;
			}
		}
		// The check comes after validation, so a second tap while an analysis runs does nothing.
		if (mProcessActive) {
			return;
		}
		mProcessActive = true;
		showPD();
		mQSCEngine = QSCEngine.getInstance(context);
		// The listener is set before analysis starts, so no status callback is missed.
		mQSCEngine.setCallback_analysis(mAnalysisListener);
		mQSCEngine.analysis(AppStatus.age, AppStatus.gender_num);
	}

	/** 分析失败: 提示并允许重试 */
	private void analysisFailed(final int err) {
		L.e("skin analysis failed " + err);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissPD();
				// Cleared so that the start button can run the analysis again.
				mProcessActive = false;
				new Dialog_Tip2(context, getString(R.string.analysis_error), getString(R.string.analysis_error_text)).show();
			}
		});
	}

	/** 引擎的回调都在引擎的线程上 */
	private AnalysisStatusListener mAnalysisListener = new AnalysisStatusListener() {
		@Override
		public void onAnalysisStart() {
		}

		@Override
		public void onPreprocessingFinish(int err) {
			// 预处理失败时引擎不再回调onAnalysisFinish
			if (err != 0) {
				analysisFailed(err);
			}
		}

		@Override
		public void onMelaninFinish(int err) {
		}

		@Override
		public void onErythemaFinish(int err) {
		}

		@Override
		public void onPoreFinish(int err) {
		}

		@Override
		public void onWrinkleFinish(int err) {
		}

		@Override
		public void onAnalysisFinish(int err) {
			if (err != 0) {
				analysisFailed(err);
				return;
			}
			// 结果图保存到照片文件夹, 供结果页上传和详情页显示
			mQSCEngine.saveResultImage();
			CalculateSkin calculateSkin = CalculateSkin.getInstance();
			calculateSkin.setCallback(mSkinResultListener);
			// answers is cloned so that taps made during the calculation do not change the data it
			// works on.
			calculateSkin.startSkinTypeAnalysis(new SkinData(answers.clone(), mQSCEngine.getMelaninGrade(),
					mQSCEngine.getErythemaGrade(), mQSCEngine.getPoreGrade()));
		}
	};

	private SkinResultListener mSkinResultListener = new SkinResultListener() {
		@Override
		public void doneSkinTypeAnalysis(int resultCode, final ResultData resultData) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 只打开一次结果页
					if (!mProcessActive) {
						return;
					}
					dismissPD();
					// Cleared before the result page opens, so a repeated callback returns early.
					mProcessActive = false;
					StringBuilder question = new StringBuilder();
					// Joins the answers with commas and no trailing comma, for example
					// "3,1,5,…,2".
					for (int a : answers) {
						question.append(question.length() > 0 ? "," : "").append(a);
					}
					Intent intent = new Intent(context, Activity_Skin_TypeResult.class);
					intent.putExtra("skinData", resultData);
					intent.putExtra("pic_path", mQSCEngine.getOutputPath());
					intent.putExtra("question", question.toString());
					intent.putExtra("age", AppStatus.age);
					intent.putExtra("gender", AppStatus.gender_num);
					startActivityForResult(intent, REQUEST_RESULT);
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果页关闭后问卷也关闭: 完成、重新测试、返回(结果页会新开问卷)都不再回到这份问卷
		if (requestCode == REQUEST_RESULT) {
			finish();
		}
	}
}
