/*
 * Builds the home screen. It binds a large set of views, sends several independent POST requests
 * through RequestDatas, and fills the carousels, video tiles, new-item images and weather panel
 * from the JSON replies. Every reply is read the same way: org.json unwraps a
 * resultType/resultInfo envelope, Gson maps the inner string to beans, and the pager either gets a
 * new adapter on the first reply or has fresh data pushed into the existing one. The skin-result
 * block and the two personal product carousels are rebuilt on every resume from the values
 * Shared_Skin stores for the logged-in customer. Tiles that need loaded data stay unclickable
 * until their reply arrives, and the four carousel adapters pause and resume with the fragment's
 * hidden state.
 */
package teldaren.alvobex.com.cn.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import teldaren.alvobex.com.cn.adapter.Adapter_Activity;
import teldaren.alvobex.com.cn.adapter.Adapter_Like;
import teldaren.alvobex.com.cn.adapter.Adapter_Recommend;
import teldaren.alvobex.com.cn.amore.Activity_Login;
import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.Activity_New;
import teldaren.alvobex.com.cn.amore.Activity_Skin1;
import teldaren.alvobex.com.cn.amore.Activity_Skin_MainTypeResult;
import teldaren.alvobex.com.cn.amore.MyWebViewUrl;
import teldaren.alvobex.com.cn.amore.MyWebViewVideo;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_Banner;
import teldaren.alvobex.com.cn.bean.Bean_CTRG;
import teldaren.alvobex.com.cn.bean.Bean_NewImg;
import teldaren.alvobex.com.cn.bean.Bean_Weather;
import teldaren.alvobex.com.cn.bean.Bean_mVideo;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.dao.ImageLoaderListener;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.utils.Shared_Skin;
import teldaren.alvobex.com.cn.view.MyViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class Frag_Main1 extends BaseFragment implements View.OnClickListener {

	private LinearLayout ll_new;
	/**
	 * Pagers for the four carousels. Each gets its adapter only inside the matching request
	 * callback, so it has no adapter until the first successful reply.
	 */
	private MyViewPager vp_recommend, vp_like, vp_selling, vp_activity;
	/**
	 * The ll_check* containers are handed to the carousel adapters together with their pagers. The
	 * ll_tp* and ll_bt* tiles are navigation entries handled by the click listeners below.
	 */
	private LinearLayout ll_weathera, ll_recommend, ll_like, ll_selling,
			ll_checka, ll_checkl, ll_checkr, ll_checks, ll_video, ll_tp1,
			ll_tp2, ll_tp3, ll_tp4, ll_tp5,
			ll_contribution, ll_titlebar_default, ll_titlebar_null,
			ll_bt1, ll_bt2, ll_bt3, ll_bt4;

	/**
	 * iv_w11 to iv_w44 form a four-by-four marker grid for the weather panel: the first digit is
	 * the row (UV, dryness, air quality, oily) and the second is the index from 1 to 4. iv_11 to
	 * iv_63 are six rows of three level markers driven by setData.
	 */
	private ImageView iv_11, iv_12, iv_13, iv_21, iv_22, iv_23, iv_31, iv_32,
			iv_33, iv_41, iv_42, iv_43, iv_51, iv_52, iv_53, iv_61, iv_62,
			iv_63, iv_play1, iv_play2, iv_play3, iv_weathera_show,
			iv_weathera_close, iv_tp1, iv_tp2, iv_tp3, iv_tp4, iv_tp5,
			iv_weather, iv_w11, iv_w12, iv_w13, iv_w14, iv_w21, iv_w22,
			iv_w23, iv_w24, iv_w31, iv_w32, iv_w33, iv_w34, iv_w41, iv_w42,
			iv_w43, iv_w44, iv_videoimg1, iv_videoimg2, iv_videoimg3, iv_new1,
			iv_new2, iv_new3, iv_new4;
	private TextView tv_text1, tv_text2, tv_text3, tv_states, tv_see,
			tv_receive, tv_pm, tv_rh, tv_ad, tv_title1, tv_title2, tv_title3;

	/**
	 * sAdapter and lAdapter share a class. They differ in their pager and in the final boolean
	 * passed to the constructor: true for this one, false for the liked list.
	 */
	private Adapter_Like sAdapter;// 热销商品
	private Adapter_Recommend rAdapter;// 推荐商品
	private Adapter_Like lAdapter;// 喜欢商品
	private Adapter_Activity aAdapter;// 活动轮播

	/**
	 * Assigned at the end of initView and read by every image load in the request callbacks.
	 */
	private DisplayImageOptions options;// 设置图片属性

	/**
	 * Starts as an empty list rather than null, and each successful video reply replaces the whole
	 * list.
	 */
	private List<Bean_mVideo> videoList = new ArrayList<Bean_mVideo>();

	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_main1;
	}

	/**
	 * Binds views and wires listeners. setData, which runs on every resume, reads tv_receive,
	 * tv_states, ll_recommend, ll_like and the level markers, so this method must have run before
	 * the first onResume.
	 */
	@Override
	protected void initView() {
		initVP();
		initIv();
		iv_tp1 = findView(R.id.iv_tp1);
		iv_tp2 = findView(R.id.iv_tp2);
		iv_tp3 = findView(R.id.iv_tp3);
		iv_tp4 = findView(R.id.iv_tp4);
		iv_tp5 = findView(R.id.iv_tp5);
		iv_weathera_show = findView(R.id.iv_weathera_show);
		iv_weathera_close = findView(R.id.iv_weathera_close);
		ll_weathera = findView(R.id.ll_weathera);

		ll_selling = findView(R.id.ll_selling);
		ll_selling.setOnClickListener(this);

		tv_text1 = findView(R.id.tv_text1);
		tv_text2 = findView(R.id.tv_text2);
		tv_text3 = findView(R.id.tv_text3);
		tv_title1 = findView(R.id.tv_title1);
		tv_title2 = findView(R.id.tv_title2);
		tv_title3 = findView(R.id.tv_title3);

		iv_play1 = findView(R.id.iv_play1);
		iv_play2 = findView(R.id.iv_play2);
		iv_play3 = findView(R.id.iv_play3);
		iv_play1.setOnClickListener(videoOnClick);
		iv_play2.setOnClickListener(videoOnClick);
		iv_play3.setOnClickListener(videoOnClick);
		// setOnClickListener makes a view clickable again, so disabling has to come after it.
		// Without this order, a tap before the video reply would index into the still-empty
		// videoList.
		iv_play1.setClickable(false);
		iv_play2.setClickable(false);
		iv_play3.setClickable(false);

		iv_videoimg1 = findView(R.id.iv_videoimg1);
		iv_videoimg2 = findView(R.id.iv_videoimg2);
		iv_videoimg3 = findView(R.id.iv_videoimg3);

		ll_new = findView(R.id.ll_new);
		ll_new.setOnClickListener(this);
		ll_video = findView(R.id.ll_video);
		ll_contribution = findView(R.id.ll_contribution);
		ll_video.setOnClickListener(this);
		// The contribution tile and the four ll_bt buttons share one listener that opens the story
		// screen at a chosen page. The other tiles go through this fragment's own onClick.
		ll_contribution.setOnClickListener(contributionOnClick);

		ll_bt1 = findView(R.id.ll_bt1);
		ll_bt2 = findView(R.id.ll_bt2);
		ll_bt3 = findView(R.id.ll_bt3);
		ll_bt4 = findView(R.id.ll_bt4);
		ll_bt1.setOnClickListener(contributionOnClick);
		ll_bt2.setOnClickListener(contributionOnClick);
		ll_bt3.setOnClickListener(contributionOnClick);
		ll_bt4.setOnClickListener(contributionOnClick);

		ll_tp1 = findView(R.id.ll_tp1);
		ll_tp2 = findView(R.id.ll_tp2);
		ll_tp3 = findView(R.id.ll_tp3);
		ll_tp4 = findView(R.id.ll_tp4);
		ll_tp5 = findView(R.id.ll_tp5);
		ll_tp1.setOnClickListener(this);
		ll_tp2.setOnClickListener(this);
		ll_tp3.setOnClickListener(this);
		ll_tp4.setOnClickListener(this);
		ll_tp5.setOnClickListener(this);

		iv_new1 = findView(R.id.iv_new1);
		iv_new2 = findView(R.id.iv_new2);
		iv_new3 = findView(R.id.iv_new3);
		iv_new4 = findView(R.id.iv_new4);
		iv_new1.setOnClickListener(newOnClick);
		iv_new2.setOnClickListener(newOnClick);
		iv_new3.setOnClickListener(newOnClick);
		iv_new4.setOnClickListener(newOnClick);
		// Same ordering as the play buttons: until getNewImg succeeds, newImg is null and
		// newOnClick would dereference it.
		iv_new1.setClickable(false);
		iv_new2.setClickable(false);
		iv_new3.setClickable(false);
		iv_new4.setClickable(false);

		tv_receive = findView(R.id.tv_receive);
		tv_receive.setOnClickListener(this);
		tv_states = findView(R.id.tv_states);
		tv_see = findView(R.id.tv_see);
		tv_see.setOnClickListener(this);

		ll_recommend = findView(R.id.ll_recommend);
		ll_like = findView(R.id.ll_like);
		ll_titlebar_default = findView(R.id.ll_titlebar_default);
		ll_titlebar_null = findView(R.id.ll_titlebar_null);
		// Tapping the default title bar toggles the weather panel.
		ll_titlebar_default.setOnClickListener(this);

		// 设置图片属性
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.build();
	}

	/**
	 * Three entries require a login: ll_tp1, ll_tp2 and tv_see. When AppStatus.isLogin is false
	 * they open Activity_Login and return without reaching their target, and ll_tp1 and tv_see
	 * lead to the same skin screen once logged in. The fragment-switching cases cast getActivity()
	 * to Activity_Main, so this fragment must be hosted by that activity or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_receive:
			intent = new Intent(context, Activity_Skin_MainTypeResult.class);
			startActivity(intent);
			break;
		case R.id.ll_tp1:
			if (!AppStatus.isLogin) {
				intent = new Intent(context, Activity_Login.class);
				startActivity(intent);
				return;
			}
			intent = new Intent(context, Activity_Skin1.class);
			startActivity(intent);
			break;
		case R.id.ll_tp2:
			if (!AppStatus.isLogin) {
				intent = new Intent(context, Activity_Login.class);
				startActivity(intent);
				return;
			}
			Fragment signFragment = new Frag_Sign();
			((Activity_Main) getActivity()).addFragment(signFragment,
					"Frag_Sign");
			break;
		case R.id.ll_tp3:
		case R.id.ll_new:
			intent = new Intent(context, Activity_New.class);
			// newImg is still null if the new-items reply has not arrived or failed. In that case
			// Activity_New starts without a webview_url extra.
			if (newImg != null) {
				intent.putExtra("webview_url", newImg.getCover_link());
			}
			startActivity(intent);
			break;
		case R.id.ll_tp4:
		case R.id.ll_video:
			Fragment videoFragment = new Frag_mVideo();
			((Activity_Main) getActivity()).addFragment(videoFragment,
					"Frag_mVideo");
			break;
		case R.id.ll_tp5:
			Bundle storyArgs = new Bundle();
			// "check" is 0 here, while the contribution listener opens the same fragment with
			// "check" 3 plus a page index.
			storyArgs.putInt("check", 0);
			Fragment storyFragment = new Frag_Story();
			storyFragment.setArguments(storyArgs);
			((Activity_Main) getActivity()).addFragment(storyFragment,
					"Frag_Story");
			break;
		case R.id.ll_titlebar_default:
			// Only the opening branch asks the host activity for weather; closing just hides the
			// panel and swaps the show and close icons back.
			if (ll_weathera.getVisibility() == View.GONE) {
				ll_weathera.setVisibility(View.VISIBLE);
				iv_weathera_show.setVisibility(View.GONE);
				iv_weathera_close.setVisibility(View.VISIBLE);
				((Activity_Main) getActivity()).getWeather();
			} else {
				ll_weathera.setVisibility(View.GONE);
				iv_weathera_close.setVisibility(View.GONE);
				iv_weathera_show.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_see:
			if (!AppStatus.isLogin) {
				Intent not_intent = new Intent(context, Activity_Login.class);
				startActivity(not_intent);
				return;
			}
			Intent intent_tv_see = new Intent(context, Activity_Skin1.class);
			startActivity(intent_tv_see);
			break;
		case R.id.ll_selling:
			Fragment bestListFragment = new Frag_BestList();
			((Activity_Main) getActivity()).addFragment(bestListFragment,
					"Frag_BestList");
			break;

		default:
			break;
		}
	}

	/**
	 * Binds the four pagers and the containers that travel with them into the adapter
	 * constructors.
	 */
	protected void initVP() {
		ll_checkr = findView(R.id.ll_checkr);
		vp_recommend = findView(R.id.vp_recommend);
		ll_checkl = findView(R.id.ll_checkl);
		vp_like = findView(R.id.vp_like);
		ll_checks = findView(R.id.ll_checks);
		vp_selling = findView(R.id.vp_selling);
		ll_checka = findView(R.id.ll_checka);
		vp_activity = findView(R.id.vp_activity);
	}

	/**
	 * Pauses every carousel adapter when the fragment is hidden and restarts them when it is shown
	 * again. Each adapter exists only after its own reply has arrived, so each call is guarded
	 * against null independently.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (sAdapter != null) {
				sAdapter.stopPlay();
			}
			if (aAdapter != null) {
				aAdapter.stopPlay();
			}
			if (rAdapter != null) {
				rAdapter.stopPlay();
			}
			if (lAdapter != null) {
				lAdapter.stopPlay();
			}
		} else {
			if (sAdapter != null) {
				sAdapter.startPlay();
			}
			if (aAdapter != null) {
				aAdapter.startPlay();
			}
			if (rAdapter != null) {
				rAdapter.startPlay();
			}
			if (lAdapter != null) {
				lAdapter.startPlay();
			}
		}
	}

	private void initAnimation() {
		// Shrinks the width of the five tile icons from full to zero about their centre over 500
		// ms, keeping the height. The listener then starts a second animation that grows them back
		// from zero width, starting 100 ms later, giving a flip-like effect. Both phases use one
		// Animation instance shared by all five views.
		ScaleAnimation sato0 = new ScaleAnimation(1, 0, 1, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sato0.setDuration(500);
		sato0.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ScaleAnimation sato1 = new ScaleAnimation(0, 1, 1, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				sato1.setDuration(500);
				sato1.setStartOffset(100);
				iv_tp1.startAnimation(sato1);
				iv_tp2.startAnimation(sato1);
				iv_tp3.startAnimation(sato1);
				iv_tp4.startAnimation(sato1);
				iv_tp5.startAnimation(sato1);
			}
		});
		iv_tp1.startAnimation(sato0);
		iv_tp2.startAnimation(sato0);
		iv_tp3.startAnimation(sato0);
		iv_tp4.startAnimation(sato0);
		iv_tp5.startAnimation(sato0);
	}

	/**
	 * Fires four requests back to back. Their replies may arrive in any order, and each callback
	 * touches only its own views and adapter. The skin-dependent product lists are not requested
	 * here but from setData, because they depend on the login state at resume time.
	 */
	@Override
	protected void initData() {
		mbestSeller();
		getNewImg();
		getVideoList();
		mainBannerList();
	}

	/**
	 * 获取天气信息
	 */
	public void weatherInfo(String longitude, String latitude) {
		// Sends the coordinates as the two strings received and, on success, hands the decoded
		// Bean_Weather to setWeather, which updates the title bar and the panel grid.
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("longitude", longitude);
		mapUrlData.put("latitude", latitude);

		// 发送请求
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("weatherInfo_suc\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					// A resultType other than AppStatus.resultSuc is ignored without any UI
					// change. A malformed body or a missing key throws JSONException, which is
					// caught and only printed, so the weather panel keeps its previous contents.
					if (resultType.equals(AppStatus.resultSuc)) {
						String st = jsonObject.getString("resultInfo");
						if (!TextUtils.isEmpty(st)) {
							// The TypeToken here wraps a single class, not a list, because
							// resultInfo holds one weather object.
							Type listType = new TypeToken<Bean_Weather>() {
							}.getType();
							Gson gson = new Gson();
							Bean_Weather bw = gson.fromJson(st, listType);
							setWeather(bw);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.i("weatherInfo_err\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.weatherInfo, mapUrlData, context);
	}

	/**
	 * 获取美妆视频列表
	 */
	private void getVideoList() {
		// Requests fixed paging values and fills the three video tiles from the first three
		// entries of the reply.
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("pageNo", "1");
		mapUrlData.put("listScale", "3");
		mapUrlData.put("home_flag", "1");
		// 发送请求
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("getVideoList_suc\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						String st = jsonObject.getJSONObject("resultInfo")
								.getString("VideoList");
						if (!TextUtils.isEmpty(st)) {
							Type listType = new TypeToken<List<Bean_mVideo>>() {
							}.getType();
							Gson gson = new Gson();
							// The field is replaced even when the reply has fewer than three
							// entries. For example, a two-item list fails the size check, so the
							// tiles keep their layout defaults and the play buttons stay
							// unclickable.
							videoList = gson.fromJson(st, listType);
							if (videoList.size() > 2) {
								ImageLoader.getInstance().displayImage(
										videoList.get(0).getVideo_img(),
										iv_videoimg1, options,
										new ImageLoaderListener());
								ImageLoader.getInstance().displayImage(
										videoList.get(1).getVideo_img(),
										iv_videoimg2, options,
										new ImageLoaderListener());
								ImageLoader.getInstance().displayImage(
										videoList.get(2).getVideo_img(),
										iv_videoimg3, options,
										new ImageLoaderListener());
								// Play buttons are enabled only inside the size check, which is
								// what lets videoOnClick read indices 0 to 2 without a bounds
								// check.
								iv_play1.setClickable(true);
								iv_play2.setClickable(true);
								iv_play3.setClickable(true);
								tv_text1.setText(videoList.get(0).getVideo_cont());
								tv_text2.setText(videoList.get(1).getVideo_cont());
								tv_text3.setText(videoList.get(2).getVideo_cont());
								tv_title1.setText(videoList.get(0).getVideo_titl());
								tv_title2.setText(videoList.get(1).getVideo_titl());
								tv_title3.setText(videoList.get(2).getVideo_titl());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.i("getVideoList_err\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.getVideoList, mapUrlData, context);
	}

	/**
	 * 主页 活动 轮播
	 */
	private void mainBannerList() {
		// Sends an empty parameter map and feeds the activity carousel from the "approlling" list.
		Map<String, Object> mapUrlData = new HashMap<String, Object>();

		// 发送请求
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("mainBannerList_suc\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						String st = jsonObject.getJSONObject("resultInfo").getString("approlling");
						if (!TextUtils.isEmpty(st)) {
							Type listType = new TypeToken<List<Bean_Banner>>() {
							}.getType();
							Gson gson = new Gson();
							List<Bean_Banner> dataa = gson.fromJson(st, listType);
							// The first reply creates the adapter and attaches it to the pager.
							// Later replies only call setData, so each pager keeps one adapter and
							// onHiddenChanged always controls the one in use.
							if (aAdapter == null) {
								aAdapter = new Adapter_Activity(dataa, context,
										ll_checka, vp_activity);
								vp_activity.setAdapter(aAdapter);
							} else {
								aAdapter.setData(dataa);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.i("mainBannerList_err\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.mainBannerList, mapUrlData, context);
	}

	/**
	 * 获取推荐产品
	 * 
	 * @param mShared
	 */
	private void mainRecommendList(Shared_Skin mShared) {
		// skinId is the stored skin result. analysisDate falls back to the current time in
		// milliseconds when no test time is stored. The customer number comes from AppStatus.user,
		// so this is only called from setData's logged-in branch.
		String skinId = mShared.getString("relative_skin_result", "");
		String analysisDate = mShared.getString("date_mtime", String.valueOf(System.currentTimeMillis()));
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("skinId", skinId);// 肌肤id
		mapUrlData.put("analysisDate", analysisDate);// 测试时间
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());// 会员编码
		// 发送请求
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("mainRecommendList_suc\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						// The raw-text check skips parsing when the reply does not mention
						// productList at all, instead of letting getJSONObject or getString throw.
						// In that case the section stays hidden as setData left it.
						if (str.indexOf("productList") != -1) {
							String st = jsonObject.getJSONObject("resultInfo").getString("productList");
							if (!TextUtils.isEmpty(st)) {
								Type listType = new TypeToken<List<Bean_CTRG>>() {
								}.getType();
								Gson gson = new Gson();
								List<Bean_CTRG> dataa = gson.fromJson(st, listType);
								// The recommendation section is shown only for a non-null,
								// non-empty list. An empty reply leaves it hidden.
								if (dataa != null&& dataa.size() > 0) {
									ll_recommend.setVisibility(View.VISIBLE);
									if (rAdapter == null) {
										rAdapter = new Adapter_Recommend(dataa, context,ll_checkr, vp_recommend);
										vp_recommend.setAdapter(rAdapter);
									} else {
										rAdapter.setData(dataa);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.e("mainRecommendList_err\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.getSkinProductRecom, mapUrlData, context);
	}

	/**
	 * 我喜欢
	 * 
	 * @param mShared
	 */
	private void getSkinProductGuess(Shared_Skin mShared) {
		// Uses the same stored skin id and test time as mainRecommendList but sends no customer
		// number.
		String skinId = mShared.getString("relative_skin_result", "");
		String analysisDate = mShared.getString("date_mtime", String.valueOf(System.currentTimeMillis()));
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("skinId", skinId);
		mapUrlData.put("analysisDate", analysisDate);// 测试时间

		// 发送请求
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("getSkinProductGuessAndroid_suc\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						if (str.indexOf("productList") != -1) {
							String st = jsonObject.getJSONObject("resultInfo").getString("productList");
							if (!TextUtils.isEmpty(st)) {
								// Parsed as a list of arrays, the same shape the best-seller
								// carousel uses, because both are displayed through Adapter_Like.
								Type listType = new TypeToken<List<Bean_CTRG[]>>() {
								}.getType();
								Gson gson = new Gson();
								List<Bean_CTRG[]> dataa = gson.fromJson(st, listType);
								if (dataa != null && dataa.size() > 0) {
									ll_like.setVisibility(View.VISIBLE);
									if (lAdapter == null) {
										// false as the last argument marks this instance apart
										// from the best-seller one, which passes true.
										lAdapter = new Adapter_Like(dataa,context, ll_checkl, vp_like, false);
										vp_like.setAdapter(lAdapter);
									} else {
										lAdapter.setData(dataa);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.e("getSkinProductGuessAndroid_err\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.getSkinProductGuessAndroid, mapUrlData, context);
	}

	/**
	 * 主页 热销 轮播
	 */
	private void mbestSeller() {
		// Sends two fixed category codes and fills the best-seller carousel from "clist". Unlike
		// the personal lists, it does no size check, so an empty list still reaches the adapter.
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("CatCd01", "UZ");
		mapUrlData.put("ClCd", "LT01");

		// 发送请求
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("mbestSeller_suc\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						String st = jsonObject.getJSONObject("resultInfo").getString("clist");
						if (!TextUtils.isEmpty(st)) {
							Type listType = new TypeToken<List<Bean_CTRG[]>>() {
							}.getType();
							Gson gson = new Gson();
							List<Bean_CTRG[]> bList = gson.fromJson(st,listType);
							if (sAdapter == null) {
								sAdapter = new Adapter_Like(bList, context,ll_checks, vp_selling, true);
								vp_selling.setAdapter(sAdapter);
							} else {
								sAdapter.setData(bList);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.i("mbestSeller_err\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.mbestSeller, mapUrlData, context);
	}

	// 投稿点击监听
	private View.OnClickListener contributionOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps the tapped view to a page index: ll_contribution and ll_bt1 give 0, and ll_bt2
			// to ll_bt4 give 1 to 3. Any other id keeps the initial 0.
			int page = 0;
			switch (v.getId()) {
			case R.id.ll_contribution:
				page = 0;
				break;
			case R.id.ll_bt1:
				page = 0;
				break;
			case R.id.ll_bt2:
				page = 1;
				break;
			case R.id.ll_bt3:
				page = 2;
				break;
			case R.id.ll_bt4:
				page = 3;
				break;
			}
			Fragment fragment = new Frag_Story();
			Bundle bundle = new Bundle();
			bundle.putInt("check", 3);
			bundle.putInt("page", page);
			fragment.setArguments(bundle);
			((Activity_Main) getActivity()).addFragment(fragment,
					"Frag_Story");
		}
	};

	// 美妆视频点击监听
	private View.OnClickListener videoOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// iv_play1 to iv_play3 map to entries 0 to 2. These clicks only happen after
			// getVideoList has enabled the buttons, which it does only when the list holds at
			// least three entries.
			String url = "";
			switch (v.getId()) {
			case R.id.iv_play1:
				url = videoList.get(0).getVideo_link();
				break;
			case R.id.iv_play2:
				url = videoList.get(1).getVideo_link();
				break;
			case R.id.iv_play3:
				url = videoList.get(2).getVideo_link();
				break;
			}
			Intent intent = new Intent(context, MyWebViewVideo.class);
			intent.putExtra("webview_url", url);
			intent.putExtra("title", "美妆视频");
			startActivity(intent);
		}
	};

	// 新品点击监听
	private View.OnClickListener newOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each of the four new-item images opens its own link in the web view. The listener is
			// reachable only after getNewImg has set newImg and enabled the images.
			String url = "";
			switch (v.getId()) {
			case R.id.iv_new1:
				url = newImg.getImg_1_link();
				break;
			case R.id.iv_new2:
				url = newImg.getImg_2_link();
				break;
			case R.id.iv_new3:
				url = newImg.getImg_3_link();
				break;
			case R.id.iv_new4:
				url = newImg.getImg_4_link();
				break;
			}
			Intent intent = new Intent(context, MyWebViewUrl.class);
			intent.putExtra("webview_url", url);
			intent.putExtra("title", "本月新品");
			intent.putExtra("getTitle", true);
			startActivity(intent);
		}
	};

	/**
	 * Null until the first successful getNewImg reply. It is shared by onClick, for the cover
	 * link, and newOnClick, for the four image links.
	 */
	private Bean_NewImg newImg = null;

	/**
	 * 获取本月新品图片
	 */
	private void getNewImg() {
		// 发送请求
		RequestDatas requestData = new RequestDatas();
		// This request sends null instead of a parameter map.
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("getNewImg_suc\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						String st = jsonObject.getJSONObject("resultInfo").getString("newImg");
						if (!TextUtils.isEmpty(st)) {
							Type listType = new TypeToken<Bean_NewImg>() {
							}.getType();
							Gson gson = new Gson();
							// Stored in the field before the images load, so the ll_new and ll_tp3
							// tiles can use the cover link as soon as the reply is parsed.
							newImg = gson.fromJson(st, listType);
							ImageLoader.getInstance().displayImage(newImg.getImg_1_path(),iv_new1, options,new ImageLoaderListener());
							ImageLoader.getInstance().displayImage(newImg.getImg_2_path(),iv_new2, options, new ImageLoaderListener());
							ImageLoader.getInstance().displayImage(newImg.getImg_3_path(),iv_new3, options, new ImageLoaderListener());
							ImageLoader.getInstance().displayImage(newImg.getImg_4_path(),iv_new4, options, new ImageLoaderListener());
							iv_new1.setClickable(true);
							iv_new2.setClickable(true);
							iv_new3.setClickable(true);
							iv_new4.setClickable(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.i("getNewImg_err\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.getNewImg, null, context);
	}

	/**
	 * 更新天气数据
	 */
	protected void setWeather(Bean_Weather bw) {
		// Swaps the placeholder title bar for the default one, which then carries the PM2.5,
		// humidity and place texts. These views are bound in initIv, so initView must have run
		// before any weather reply arrives.
		ll_titlebar_null.setVisibility(View.GONE);
		ll_titlebar_default.setVisibility(View.VISIBLE);
		tv_pm.setText("PM2.5:" + bw.getPM2_5());
		tv_rh.setText("湿度 " + bw.getRelativeHumidity());
		tv_ad.setText(bw.getLocalizedName());
		// Code 0 hides the icon and codes 1 to 4 pick a drawable and show it. Any other code
		// leaves the icon as it was.
		switch (bw.getWeatherCode()) {
		case 0:
			iv_weather.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_weather.setImageResource(R.drawable.home_weather1);
			iv_weather.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_weather.setImageResource(R.drawable.home_weather2);
			iv_weather.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_weather.setImageResource(R.drawable.home_weather3);
			iv_weather.setVisibility(View.VISIBLE);
			break;
		case 4:
			iv_weather.setImageResource(R.drawable.home_weather4);
			iv_weather.setVisibility(View.VISIBLE);
			break;
		}
		// Each index from 1 to 4 shows its own marker in its row; an earlier reading's markers are
		// hidden first.
		for (ImageView marker : new ImageView[] { iv_w11, iv_w12, iv_w13, iv_w14, iv_w21, iv_w22, iv_w23, iv_w24,
				iv_w31, iv_w32, iv_w33, iv_w34, iv_w41, iv_w42, iv_w43, iv_w44 }) {
			marker.setVisibility(View.INVISIBLE);
		}
		// One marker row per reading, checked in turn: UV, dryness, air quality and oily. A value
		// outside 1 to 4 leaves every marker in that row hidden by the reset loop above.
		switch (bw.getResultUVIndex()) {// UV 辐射指数
		case 1:
			iv_w11.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_w12.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_w13.setVisibility(View.VISIBLE);
			break;
		case 4:
			iv_w14.setVisibility(View.VISIBLE);
			break;
		}
		switch (bw.getResultDrySkin()) {// 肌肤外部干燥指数
		case 1:
			iv_w21.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_w22.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_w23.setVisibility(View.VISIBLE);
			break;
		case 4:
			iv_w24.setVisibility(View.VISIBLE);
			break;
		}
		switch (bw.getResultAirQuality()) {// 空气污染指数
		case 1:
			iv_w31.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_w32.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_w33.setVisibility(View.VISIBLE);
			break;
		case 4:
			iv_w34.setVisibility(View.VISIBLE);
			break;
		}
		switch (bw.getResultOily()) {
		case 1:
			iv_w41.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_w42.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_w43.setVisibility(View.VISIBLE);
			break;
		case 4:
			iv_w44.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Binds the weather-panel texts, the weather icon, the four-by-four marker grid and the six
	 * rows of three skin level markers.
	 */
	protected void initIv() {
		tv_pm = findView(R.id.tv_pm);
		tv_rh = findView(R.id.tv_rh);
		tv_ad = findView(R.id.tv_ad);
		iv_weather = findView(R.id.iv_weather);
		iv_w11 = findView(R.id.iv_w11);
		iv_w12 = findView(R.id.iv_w12);
		iv_w13 = findView(R.id.iv_w13);
		iv_w14 = findView(R.id.iv_w14);
		iv_w21 = findView(R.id.iv_w21);
		iv_w22 = findView(R.id.iv_w22);
		iv_w23 = findView(R.id.iv_w23);
		iv_w24 = findView(R.id.iv_w24);
		iv_w31 = findView(R.id.iv_w31);
		iv_w32 = findView(R.id.iv_w32);
		iv_w33 = findView(R.id.iv_w33);
		iv_w34 = findView(R.id.iv_w34);
		iv_w41 = findView(R.id.iv_w41);
		iv_w42 = findView(R.id.iv_w42);
		iv_w43 = findView(R.id.iv_w43);
		iv_w44 = findView(R.id.iv_w44);
		iv_11 = findView(R.id.iv_11);
		iv_12 = findView(R.id.iv_12);
		iv_13 = findView(R.id.iv_13);
		iv_21 = findView(R.id.iv_21);
		iv_22 = findView(R.id.iv_22);
		iv_23 = findView(R.id.iv_23);
		iv_31 = findView(R.id.iv_31);
		iv_32 = findView(R.id.iv_32);
		iv_33 = findView(R.id.iv_33);
		iv_41 = findView(R.id.iv_41);
		iv_42 = findView(R.id.iv_42);
		iv_43 = findView(R.id.iv_43);
		iv_51 = findView(R.id.iv_51);
		iv_52 = findView(R.id.iv_52);
		iv_53 = findView(R.id.iv_53);
		iv_61 = findView(R.id.iv_61);
		iv_62 = findView(R.id.iv_62);
		iv_63 = findView(R.id.iv_63);
	}

	/**
	 * Each level starts at a built-in default and is replaced from Shared_Skin only for a
	 * logged-in user. For example, a logged-out user gets relative_skin_result 2 and
	 * sensitive_type 1, so the title at index 2 is shown and iv_32 is the visible sensitivity
	 * marker.
	 */
	private void setData() {
		String date = "";
		int relative_skin_result = 2;
		int moisture_type = 0;
		int serum_type = 2;
		int sensitive_type = 1;
		int wrinkle_type = 0;
		int tone_type = 2;
		int pore_type = 0;
		if (AppStatus.isLogin) {
			Shared_Skin mShared = new Shared_Skin(context, AppStatus.user.getCstmNo());
			String relative_skin_result_str = mShared.getString("relative_skin_result", "");
			// The receive link is shown only when a skin result is stored. An empty stored value
			// and a missing key both hide it.
			if ("".equals(relative_skin_result_str)) {
				tv_receive.setVisibility(View.GONE);
			} else {
				tv_receive.setVisibility(View.VISIBLE);
			}
			// Each stored value must be a numeric string. relative_skin_result must also be a
			// valid index into the skin_type_title array read below.
			relative_skin_result = Integer.parseInt(mShared.getString("relative_skin_result", "2"));
			moisture_type = Integer.parseInt(mShared.getString("moisture_type", "0"));
			serum_type = Integer.parseInt(mShared.getString("serum_type", "2"));
			sensitive_type = Integer.parseInt(mShared.getString("sensitive_type", "1"));
			wrinkle_type = Integer.parseInt(mShared.getString("wrinkle_type", "0"));
			tone_type = Integer.parseInt(mShared.getString("tone_type", "2"));
			pore_type = Integer.parseInt(mShared.getString("pore_type", "0"));
			date = mShared.getString("date_time", "");
			// A stored test time is followed by a tab. For a stored time D the status reads D, a
			// tab, then the quoted title; with no stored time, only the quoted title appears.
			if (date.length() > 0) {
				date += "\t";
			}
		} else {
			tv_receive.setVisibility(View.GONE);
		}
		String skinResultStr = getResources().getTextArray(R.array.skin_type_title)[relative_skin_result].toString();
		tv_states.setText(date + "“" + skinResultStr + "”");
		// Both personal sections are hidden before their requests go out, so stale products from
		// an earlier result or user vanish. A section reappears only when its reply carries a
		// non-empty list.
		ll_recommend.setVisibility(View.GONE);
		ll_like.setVisibility(View.GONE);
		if (AppStatus.isLogin) {
			Shared_Skin mShared = new Shared_Skin(context, AppStatus.user.getCstmNo());
			// The personal requests go out only when a skin result is stored, because both send it
			// as skinId.
			if (!"".equals(mShared.getString("relative_skin_result", ""))) {
				mainRecommendList(mShared);
				getSkinProductGuess(mShared);
			}
		}
		// Levels 0, 1 and 2 show exactly one of the three markers in their row. Any other value
		// leaves the row as it was.
		switch (moisture_type) {
		case 0:
			iv_11.setVisibility(View.VISIBLE);
			iv_12.setVisibility(View.INVISIBLE);
			iv_13.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_11.setVisibility(View.INVISIBLE);
			iv_12.setVisibility(View.VISIBLE);
			iv_13.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_11.setVisibility(View.INVISIBLE);
			iv_12.setVisibility(View.INVISIBLE);
			iv_13.setVisibility(View.VISIBLE);
			break;
		}
		switch (serum_type) {
		case 0:
			iv_21.setVisibility(View.VISIBLE);
			iv_22.setVisibility(View.INVISIBLE);
			iv_23.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_21.setVisibility(View.INVISIBLE);
			iv_22.setVisibility(View.VISIBLE);
			iv_23.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_21.setVisibility(View.INVISIBLE);
			iv_22.setVisibility(View.INVISIBLE);
			iv_23.setVisibility(View.VISIBLE);
			break;
		}
		switch (sensitive_type) {
		case 0:
			iv_31.setVisibility(View.VISIBLE);
			iv_32.setVisibility(View.INVISIBLE);
			iv_33.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_31.setVisibility(View.INVISIBLE);
			iv_32.setVisibility(View.VISIBLE);
			iv_33.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_31.setVisibility(View.INVISIBLE);
			iv_32.setVisibility(View.INVISIBLE);
			iv_33.setVisibility(View.VISIBLE);
			break;
		}
		switch (wrinkle_type) {
		case 0:
			iv_41.setVisibility(View.VISIBLE);
			iv_42.setVisibility(View.INVISIBLE);
			iv_43.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_41.setVisibility(View.INVISIBLE);
			iv_42.setVisibility(View.VISIBLE);
			iv_43.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_41.setVisibility(View.INVISIBLE);
			iv_42.setVisibility(View.INVISIBLE);
			iv_43.setVisibility(View.VISIBLE);
			break;
		}
		switch (tone_type) {
		case 0:
			iv_51.setVisibility(View.VISIBLE);
			iv_52.setVisibility(View.INVISIBLE);
			iv_53.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_51.setVisibility(View.INVISIBLE);
			iv_52.setVisibility(View.VISIBLE);
			iv_53.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_51.setVisibility(View.INVISIBLE);
			iv_52.setVisibility(View.INVISIBLE);
			iv_53.setVisibility(View.VISIBLE);
			break;
		}
		switch (pore_type) {
		case 0:
			iv_61.setVisibility(View.VISIBLE);
			iv_62.setVisibility(View.INVISIBLE);
			iv_63.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_61.setVisibility(View.INVISIBLE);
			iv_62.setVisibility(View.VISIBLE);
			iv_63.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_61.setVisibility(View.INVISIBLE);
			iv_62.setVisibility(View.INVISIBLE);
			iv_63.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onResume() {
		// setData runs on every resume, not only the first, so returning from the login or
		// skin-test screens refreshes the status text, the markers and the personal carousels.
		setData();
		super.onResume();
	}
}
