/*
 * Runs the account screen. It signs the user in with an email or phone number and a password, or
 * through Weibo, WeChat, Alipay or QQ. It also signs the user out and holds the remember-password
 * and push toggles. A successful sign-in writes AppStatus.isLogin and AppStatus.user and calls
 * setData, which switches between the logged-in panel and the login form. Third-party results
 * reach unionLogin through SDK callbacks, the two Handlers or the IUiListeners, and unionLogin
 * asks the server whether that external account is already linked. The isOcClick flag is shared by
 * the four third-party paths and blocks a second attempt until a callback clears it.
 */
package teldaren.alvobex.com.cn.amore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.mob.MobSDK;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.AppUtils;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyShared;
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.utils.pay.AuthResult;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the fixed buttons and as the ShareSDK
 * PlatformActionListener for the Weibo and WeChat authorisation started in authorize.
 */
public class Activity_Set extends BaseActivity implements View.OnClickListener, PlatformActionListener {
    /**
     * Holds this activity so that the anonymous listeners and inner classes can pass it wherever a
     * Context is needed.
     */
    private Activity_Set context;
    private ImageView iv_back;
    private TextView tv_id;
    private TextView tv_register; //注册
    private TextView tv_login; //登录
    private TextView tv_out; //注销
    private TextView tv_psdup; //修改密码
    private EditText et_psd;
    private EditText et_id;
    private TextView tv_pas_line;
    private TextView tv_back_psd;

    private ImageView iv_s1;
    private ImageView iv_s2;
    private ImageView iv_s3;
    private ImageView iv_s4;

    private TextView tv_versionname;
    /**
     * cb_common and cb_common1 both write the same "isSave" preference, and setData sets both from
     * it, so after each refresh they show the same state.
     */
    private CheckBox cb_common; //记住密码
    private CheckBox cb_common1; //password save
    private CheckBox cb_push; //push

    private ImageView iv_use; //use
    private ImageView iv_privacy; //privacy

    private LinearLayout ll_info;
    private LinearLayout ll_login;
    private MyShared mShared;

    /**
     * Set when a third-party login starts and cleared by the callbacks that receive its outcome,
     * so taps on the platform icons are ignored while a login is pending.
     */
    private boolean isOcClick = false; //是否点击过登录

    private final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    /**
     * The what value for the Alipay result posted to mHandler. It shares the value 2 with
     * MSG_AUTH_CANCEL without conflict because each value is read by a different Handler.
     */
    private final int SDK_AUTH_FLAG = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set);

        // Must be assigned before initView, which uses context to build MyShared and to read the
        // version name.
        context = this;

        initView();

        // Runs before the user can tap a platform icon, whose click handler calls
        // ShareSDK.getPlatform.
        MobSDK.init(context);
        // Created here on the main thread, so the implicit Handler() constructor binds it to the
        // main looper and messages from the ShareSDK callbacks are handled on the UI thread.
        handler = new InsideHandler(this);
    }

    @Override
    protected void initView() {

        // Created first because the push checkbox below reads its starting state from it.
        mShared = new MyShared(context);
        et_psd = findView(R.id.et_psd);
        et_id = findView(R.id.et_id);
        iv_back = findView(R.id.iv_back);
        iv_use = findView(R.id.iv_use);
        iv_privacy=findView(R.id.iv_privacy);

        ll_info = findView(R.id.ll_info);
        ll_login = findView(R.id.ll_login);
        tv_id = findView(R.id.tv_id);
        tv_register = findView(R.id.tv_register);
        tv_login = findView(R.id.tv_login);
        tv_out = findView(R.id.tv_out);
        tv_psdup = findView(R.id.tv_psdup);
        tv_back_psd = findView(R.id.tv_back_psd);
        tv_pas_line=findView(R.id.tv_pas_line);
        iv_use.setOnClickListener(this);
        iv_privacy.setOnClickListener(this);

        iv_back.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_out.setOnClickListener(this);
        tv_psdup.setOnClickListener(this);
        tv_back_psd.setOnClickListener(this);

        tv_versionname = findView(R.id.tv_versionname);
        tv_versionname.setText("APP\tversion\t"+AppUtils.getVersionName(context));

        cb_common1 = findView(R.id.cb_common1);
        cb_common = findView(R.id.cb_common);

        cb_push = findView(R.id.cb_push);
        // Push shows as off when the "isPush" preference has never been written.
        cb_push.setChecked(mShared.getBoolean("isPush",false));
        cb_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox toggles itself before calling this listener, so isChecked() already
                // holds the new state. That state is saved, the push service is stopped or turned
                // on to match, and MyUtils.pushAgreement gets the same value.
                boolean isPush=cb_push.isChecked();
                mShared.putBoolean("isPush",isPush);
                if(isPush==false){
                    PushManager.getInstance().stopService(context);
                }else{
                    PushManager.getInstance().turnOnPush(context);
                }
                MyUtils.pushAgreement(context,isPush);

            }
        });



        cb_common1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning this box on stores the password that the current session kept in
                // AppStatus.pwd. Turning it off blanks the stored "pwd".
                mShared.putBoolean("isSave",cb_common1.isChecked());
                mShared.putString("pwd", cb_common1.isChecked() ? AppStatus.pwd : "");
            }
        });
        cb_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cb_common1, this box only flips the flag. The stored password changes at
                // the next successful login, which saves pwd only when "isSave" is true.
                mShared.putBoolean("isSave",cb_common.isChecked());
            }
        });

        iv_s1 = findView(R.id.iv_s1);
        iv_s2 = findView(R.id.iv_s2);
        iv_s3 = findView(R.id.iv_s3);
        iv_s4 = findView(R.id.iv_s4);

        // All four platform icons share loginOnClick, which tells them apart by view id.
        iv_s1.setOnClickListener(loginOnClick);
        iv_s2.setOnClickListener(loginOnClick);
        iv_s3.setOnClickListener(loginOnClick);
        iv_s4.setOnClickListener(loginOnClick);

    }


    /**
     * Rebuilds the screen from AppStatus. When logged in it shows ll_info with the user's email
     * and hides the login form; otherwise it does the reverse and blanks the id label. Both
     * remember-password boxes are then synced to "isSave", since either one may have changed it.
     */
    private void setData() {

        if (AppStatus.isLogin) {
            ll_info.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);

            tv_id.setText(AppStatus.user.getEmail());
        } else {
            ll_info.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);

            tv_id.setText("");
        }
        cb_common1.setChecked(mShared.getBoolean("isSave", false));
        cb_common.setChecked(mShared.getBoolean("isSave", false));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made to AppStatus by another screen,
        // such as Activity_UnionLogin, show up here.
        setData();
    }

    /**
     * 登录
     */
    private void login() {

        final String id = et_id.getText().toString().trim();
        final String pwd = et_psd.getText().toString().trim();

        // The id must pass either the phone check or the email check. For example, "abc" fails
        // both and only the first toast shows, while a valid id with a blank password gets the
        // second. Both values are trimmed, so a password made only of spaces counts as empty.
        if (!MyUtils.isMobileNO(id) && !MyUtils.checkEmail(id)) {
            Toast.makeText(context, "请输入正确的手机号或邮箱", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> mapUrlData = new HashMap<>();
            // The id is sent under the "email" key whether it is an email address or a phone
            // number.
            mapUrlData.put("email", id);
            mapUrlData.put("pwd", pwd);

            RequestDatas requestData = new RequestDatas();
            requestData.inters(new MyRequestInter() {
                @Override
                public void Successful(String response) {
                    L.e("login_suc\n" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultType = jsonObject.getString("resultType");
                        // On success the user record arrives as a JSON string in
                        // resultInfo.testLoginBean and Gson parses it into Bean_User. If that
                        // string is empty, nothing visible happens.
                        if (resultType.equals(AppStatus.resultSuc)) {
                            JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
                            if (!TextUtils.isEmpty(resultInfo.getString("testLoginBean"))) {
                                Type type = new TypeToken<Bean_User>() {
                                }.getType();
                                Gson gson = new Gson();
                                Bean_User user = gson.fromJson(resultInfo.getString("testLoginBean"), type);

                                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

                                MyShared mShared = new MyShared(context);
                                // isUnion false records that this session came from the password
                                // path; unionLogin writes true instead, together with type and
                                // openId.
                                mShared.putBoolean("isUnion", false);
                                mShared.putString("id", id);
                                // The password is stored only when "isSave" is set, and "pwd" is
                                // blanked otherwise. AppStatus.pwd keeps it for the session either
                                // way, so ticking cb_common1 later can still save it.
                                mShared.putString("pwd", mShared.getBoolean("isSave", false) ? pwd : "");
                                AppStatus.pwd = pwd;


                                AppStatus.isLogin = true;
                                AppStatus.user = user;
                                setData();
                            }
                        } else if (jsonObject.getString("resultMessage").contains("30分钟")) {
                            // The dialog's buttons decide whether the user goes on to password
                            // recovery or leaves this screen.
                            Dialog_Tip4 dialog = new Dialog_Tip4(context, "账户已锁定", jsonObject.getString("resultMessage"));
                            dialog.show();

                        } else {
                            tv_pas_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                            mToast(jsonObject.getString("resultMessage"));
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and the screen stays as it was.
                        e.printStackTrace();
                    }
                }

                @Override
                public void Failure(String message) {
                    // A request failure is only logged; the user sees no toast.
                    L.e("login_err\n" + message);
                }
            });
            requestData.getRqurPost(AppStatus.login, mapUrlData, this);

        }
    }


    /**
     * Full-screen dialog that shows a title and a message, used here for the locked-account case.
     * tv_n opens Activity_Psd and closes the settings screen, tv_e only closes the settings
     * screen, and the close icon and ll_close only dismiss the dialog. As an inner class it can
     * reach tv_pas_line and finish() of the enclosing activity.
     */
    class Dialog_Tip4 extends Dialog {
        /**
         * Shadows the activity's context field. The listeners below use this one for the color
         * lookup and the Intent.
         */
        private Context context;
        private String title;
        private String content;

        public Dialog_Tip4(Context context, String title, String content) {
            super(context, R.style.MyDialog);
            this.context = context;
            this.title = title;
            this.content = content;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_type3);
            // Makes the window fill the screen instead of taking the default dialog size.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView tv_content = findViewById(R.id.tv_content);
            TextView tv_title = findViewById(R.id.tv_title);
            TextView tv_n = findViewById(R.id.tv_n);
            TextView tv_e = findViewById(R.id.tv_e);
            ImageView iv_close = findViewById(R.id.iv_close);
            LinearLayout ll_close = findViewById(R.id.ll_close);

            tv_n.setText("找回密码");
            tv_e.setText("OK");
            tv_title.setText(title);
            tv_content.setText(content);

            ll_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog_Tip4.this.dismiss();
                }
            });
            iv_close.setOnClickListener(cOnClick);
            tv_n.setOnClickListener(nOnClick);
            tv_e.setOnClickListener(eOnClick);

        }

        View.OnClickListener eOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_Tip4.this.dismiss();
                // The underline is set to the error color before the activity finishes.
                tv_pas_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                Activity_Set.this.finish();
            }
        };

        View.OnClickListener nOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_Tip4.this.dismiss();
                tv_pas_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));

                // Opens the password screen and finishes this one, so going back from Activity_Psd
                // skips the settings screen.
                Intent intent = new Intent(context, Activity_Psd.class);
                startActivity(intent);
                Activity_Set.this.finish();
            }
        };

        View.OnClickListener cOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Tip4.this.dismiss();
            }
        };
    }

    /**
     * 注销
     */
    private void outApp() {

        // Logs out locally only: preferences are cleared and AppStatus is reset, with no request
        // to the server. "isFirst" is written after ClearConfig so that its false value remains
        // whatever the clear removes. setData then shows the login form.
        mShared.ClearConfig();
        mShared.putBoolean("isFirst", false);
        AppStatus.isLogin = false;
        AppStatus.user = null;
        AppStatus.pwd = null;
        setData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_back_psd:
                // The same password screen is reachable from the lock dialog's tv_n, which also
                // finishes this activity.
                Intent intentp = new Intent(context, Activity_Psd.class);
                startActivity(intentp);
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_register:
                Intent intent = new Intent(context, Activity_Register.class);
                startActivity(intent);
                break;
            case R.id.tv_out:
                outApp();
                break;
            case R.id.tv_psdup:
                Intent intentpu = new Intent(context, Activity_PsdUp.class);
                startActivity(intentpu);
                break;
            // Both terms icons load the AppStatus.getWebView page. They differ only in the
            // webViewType query value (4 here, 5 for privacy) and in the fixed title, and both
            // pass getTitle as false.
            case R.id.iv_use:
                Intent intent1 = new Intent(context, MyWebViewUrl.class);
                intent1.putExtra("webview_url", AppStatus.getWebView + "?webViewType=4");
                intent1.putExtra("title", "使用条款");
                intent1.putExtra("getTitle", false);
                context.startActivity(intent1);
                break;
            case R.id.iv_privacy:
                Intent intent2 = new Intent(context, MyWebViewUrl.class);
                intent2.putExtra("webview_url", AppStatus.getWebView + "?webViewType=5");
                intent2.putExtra("title", "隐私条款");
                intent2.putExtra("getTitle", false);
                context.startActivity(intent2);
                break;
            default:
                break;
        }
    }







    ///////////////////////////////////qq login//////////////////////////////////////////////////////////////////

    private View.OnClickListener loginOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while another third-party login is pending. Each branch sets the
            // flag after starting its platform call.
            if (isOcClick == false) {
                switch (v.getId()) {
                    case R.id.iv_s1:
                        // third_type picks the error toast in InsideHandler. Only Weibo (1) and
                        // WeChat (2) set it, and nothing here resets it, so a later error toast
                        // reflects whichever of these two was tried last.
                        third_type = 1;
                        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                        authorize(sina);
                        isOcClick = true;

                        break;
                    case R.id.iv_s2:
                        third_type = 2;
                        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                        authorize(wechat);
                        isOcClick = true;
                        break;
                    case R.id.iv_s3:

                        // For Alipay the flag is set before the sign request, and getAlipaySign
                        // clears it again if the server refuses or the request fails.
                        isOcClick = true;
                        getAlipaySign();
                        break;
                    case R.id.iv_s4:
                        // Without the QQ client, only a toast appears and isOcClick stays false,
                        // so the user can try again.
                        if(MyUtils.isQQClientAvailable(context)){
                            // The Tencent instance is created on first use and reused by later
                            // logins and by updateUserInfo.
                            if (mTencent == null) {
                                mTencent = Tencent.createInstance(TENCENT_APP_ID, context.getApplicationContext());
                            }

                            mTencent.login(context, "all", loginListener);
                            isOcClick = true;
                        }else{
                            mToast("需要安装QQ才能使用");
                        }
                        break;
                }
            }
        }
    };


    private UserInfo mInfo;
    private Tencent mTencent;
    /**
     * On QQ success, the token and openid are stored first and the profile is fetched after that.
     * updateUserInfo depends on the session that initOpenidAndToken sets on mTencent.
     */
    private IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            isOcClick = false;
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    /**
     * Filled in by the QQ callbacks. unionLogin for QQ starts only once both fields hold text, and
     * unionLogin clears them again.
     */
    private String thirdNickname;
    private String thirdOpenid;

    /**
     * Does nothing unless the Tencent session is valid. Otherwise it starts two requests. The
     * getUserInfo callback reads "nickname" and calls unionLogin with code "Q" if thirdOpenid is
     * known. The getOpenId callback only updates thirdOpenid. When initOpenidAndToken found all
     * three values, thirdOpenid is already set, so the nickname reply is what starts the server
     * check.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(final Object response) {
                    // Errors and cancellation of this request are silent. A reply without
                    // "nickname" throws, and the exception is only logged.
                    JSONObject json = (JSONObject) response;
                    try {
                        thirdNickname = json.getString("nickname");
                        if (!TextUtils.isEmpty(thirdOpenid) && !TextUtils.isEmpty(thirdNickname)) {
                            unionLogin(thirdOpenid, thirdNickname, "Q");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onCancel() {
                }
            };
            // Built from the QQ token that initOpenidAndToken stored in mTencent.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

            mInfo.getOpenId(new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(Object response) {
                    JSONObject json = (JSONObject) response;
                    try {
                        thirdOpenid = json.getString("openid");
                        if (!TextUtils.isEmpty(thirdOpenid) && !TextUtils.isEmpty(thirdNickname)) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });

        }
    }

    /**
     * 自定义监听器实现IUiListener接口后，需要实现的3个方法
     * onComplete完成 onError错误 onCancel取消
     */
    private class BaseUiListener implements IUiListener {

        /**
         * Hook for subclasses; the base class ignores a completed result.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onComplete(Object response) {
            // Casts the SDK's response to JSONObject before handing it to doComplete.
            doComplete((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {
            // An error clears the pending flag without telling the user, while onCancel below also
            // shows a toast.
            isOcClick = false;
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "用户取消授权", Toast.LENGTH_SHORT).show();
            isOcClick = false;
        }

    }

    /**
     * 初始化
     *
     * @param jsonObject
     */
    public void initOpenidAndToken(JSONObject jsonObject) {

        // Reads access_token, expires_in and openid from the QQ login result and stores them on
        // mTencent only if all three are non-empty. A missing key throws, and the exception is
        // swallowed, so mTencent and thirdOpenid stay as they were. getString also returns a
        // numeric expires_in as text.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                thirdOpenid = openId;
            }
        } catch (Exception e) {
        }
    }


    /**
     * 第一次授权操作
     *
     * @param plat
     */
    private void authorize(Platform plat) {

        // Results come back through the onComplete, onError and onCancel methods of this activity
        // below.
        plat.setPlatformActionListener(this);

        // showUser(null) asks for the authorised user's profile, which is why the callbacks below
        // act only on Platform.ACTION_USER_INFOR.
        plat.SSOSetting(false);
        //获取用户资料
        plat.showUser(null);
    }

    /**
     * what values for InsideHandler; they only need to differ from one another.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    private Handler handler;

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Packs the platform name and the profile map into a two-element array so that
        // InsideHandler can tell Weibo from WeChat and do its toast and request work on the main
        // looper.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), res};

            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The stack trace is printed for every action, but only a user-info failure is passed on
        // to the handler.
        throwable.printStackTrace();
    }
    private int third_type = 0;

    public class InsideHandler extends Handler {
        public InsideHandler(Activity_Set mActivity) {
        }

        @Override
        public void handleMessage(Message msg) {
            // Every outcome ends the pending login, so the flag is cleared before branching.
            isOcClick = false;
            switch (msg.what) {

                case MSG_AUTH_CANCEL: {
                    Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_AUTH_ERROR: {
                    // The toast text depends on which ShareSDK platform was tried last; while
                    // third_type is still 0, the generic auth_error text is used.
                    if (third_type == 0) {
                        Toast.makeText(context, R.string.auth_error, Toast.LENGTH_SHORT).show();
                    } else if (third_type == 1) {
                        Toast.makeText(context, R.string.auth_errors, Toast.LENGTH_SHORT).show();
                    } else if (third_type == 2) {
                        Toast.makeText(context, R.string.wechat_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case MSG_AUTH_COMPLETE: {
                    // msg.obj is the array built in onComplete: index 0 holds the platform name
                    // and index 1 holds the profile map.
                    Object[] objs = (Object[]) msg.obj;
                    String platform = (String) objs[0];
                    HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                    if (SinaWeibo.NAME.equals(platform)) {
                        // Weibo's "id" is turned into text by string concatenation, so a missing
                        // id becomes "null". Weibo sends code "W" with "name", and WeChat sends
                        // code "X" with "openid" and "nickname".
                        unionLogin(res.get("id") + "", (String) res.get("name"), "W");
                    } else if (Wechat.NAME.equals(platform)) {
                        unionLogin((String) res.get("openid"), (String) res.get("nickname"), "X");
                    }
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * 第三方登录
     *
     * @param openId
     * @param type
     */
    private void unionLogin(final String openId, final String name, final String type) {

        // Clears the QQ fields so that the next QQ login waits for fresh values; this call already
        // has what it needs in its parameters. It then posts snsType (the callers here pass "W",
        // "X", "Q" or "A") and userId to checkSNSID.
        thirdNickname = null;
        thirdOpenid = null;

        Map<String, Object> mapUrlData = new HashMap<>();
        mapUrlData.put("snsType", type);
        mapUrlData.put("userId", openId);

        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String response) {
                L.e("checkSNSID_suc\n" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultType = jsonObject.getString("resultType");
                    if (resultType.equals(AppStatus.resultSuc)) {
                        JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
                        // When mergeFl is "Y", the response carries a user record and the account
                        // signs in at once, saving isUnion, type and openId. Any other value opens
                        // Activity_UnionLogin with the id, name and code, and onResume refreshes
                        // this screen when that activity returns.
                        if (resultInfo.getString("mergeFl").equals("Y")) {
                            if (!TextUtils.isEmpty(resultInfo.getString("testLoginBean"))) {
                                Type gtype = new TypeToken<Bean_User>() {
                                }.getType();
                                Gson gson = new Gson();
                                Bean_User user = gson.fromJson(resultInfo.getString("testLoginBean"), gtype);

                                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                                mShared.putBoolean("isUnion", true);
                                mShared.putString("type", type);
                                mShared.putString("openId", openId);

                                AppStatus.isLogin = true;
                                AppStatus.user = user;

                                setData();
                            }
                        } else {
                            Intent intent = new Intent(context, Activity_UnionLogin.class);
                            intent.putExtra("openId", openId);
                            intent.putExtra("name", name);
                            intent.putExtra("type", type);
                            startActivityForResult(intent, AppStatus.GO_UNIONLOGIN);
                        }
                    } else {
                        // A non-success result only toasts the server's message.
                        mToast(jsonObject.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(String message) {
                L.e("checkSNSID_err\n" + message);
            }
        });
        requestData.getRqurPost(AppStatus.checkSNSID, mapUrlData, this);
    }

    /*********************ali pay*****************/

    /**
     * 获取支付宝登录的sign
     */
    private void getAlipaySign() {

        // Requests the signed auth string with no parameters. On success it goes to alipayLog;
        // otherwise isOcClick is cleared and the server's message is toasted.
        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String response) {
                L.e("getAlipaySign_suc\n" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultType = jsonObject.getString("resultType");
                    if (resultType.equals(AppStatus.resultSuc)) {
                        JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
                        alipayLog(resultInfo.getString("infoStr"));
                    } else {
                        isOcClick = false;
                        mToast(jsonObject.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(String message) {
                L.e("login_err\n" + message);
                isOcClick = false;
            }
        });
        requestData.getRqurPost(AppStatus.getAlipaySign, null, this);
    }

    private void alipayLog(final String info) {
        // AuthTask.authV2 blocks until the Alipay flow returns, so it runs on a new thread and
        // posts the result map to mHandler, which reads it on the main thread.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(context);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(info, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * The field initialiser runs while the activity is built on the main thread, so this Handler
     * is bound to the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.e(msg.toString());
            isOcClick = false;
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {

                        // On success, the Alipay user_id becomes the external id with code "A" and
                        // an empty name, so Activity_UnionLogin gets "" as the name if the account
                        // is not yet linked.
                        unionLogin(authResult.getUser_id(), "", "A");
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

}
