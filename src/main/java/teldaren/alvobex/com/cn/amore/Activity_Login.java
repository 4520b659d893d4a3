/*
 * Runs the login screen. It checks a phone number or email and a password, posts them to the login
 * endpoint, and on success stores the parsed user in AppStatus and in MyShared before finishing.
 * It also offers four third-party logins. Weibo and WeChat go through ShareSDK's showUser. Alipay
 * first fetches a signed string from the server, then runs AuthTask on a worker thread. QQ uses
 * Tencent login followed by a user-info query. Every third-party path ends in unionLogin, which
 * either logs in directly or hands off to Activity_UnionLogin for a result. The isOcClick flag
 * blocks further social-icon clicks until one of these paths reports back.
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
import com.mob.MobSDK;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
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
 * Activity that serves as its own click listener, focus listener and ShareSDK
 * PlatformActionListener, so the platform callbacks below land on this instance.
 */
@NBSInstrumented
public class Activity_Login extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,PlatformActionListener{

    /**
     * Message codes read only by InsideHandler. MSG_AUTH_CANCEL has the same value as
     * SDK_AUTH_FLAG, but the two go to different Handler instances, so they never meet in one
     * switch.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    private ImageView iv_back;
    private ImageView iv_s1;
    private ImageView iv_s2;
    private ImageView iv_s3;
    private ImageView iv_s4;
    private EditText et_id;
    private EditText et_psd;
    private CheckBox cb_common;
    private TextView tv_login;
    private TextView tv_back_psd;
    private TextView tv_register;
    private TextView tv_psd_line;
    private TextView tv_id_line;
    /**
     * Preferences wrapper for the keys isSave, id, pwd, isUnion, type and openId, which are
     * written by the checkbox, login and unionLogin.
     */
    private MyShared mShared;
    /**
     * Self reference so anonymous listeners and inner classes can pass the activity as a Context
     * without writing Activity_Login.this.
     */
    private Activity_Login context;
    /**
     * Built in onCreate on the main thread, so ShareSDK results posted to it are handled on the UI
     * thread, where toasts and network calls start.
     */
    private Handler handler;
    /**
     * True while a third-party login is in flight. loginOnClick ignores every social icon until a
     * handler, a QQ listener callback or a getAlipaySign failure sets it back to false.
     */
    private boolean isOcClick=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context=this;
        initView();
        // MobSDK is initialised before any ShareSDK.getPlatform call, which can only happen after
        // a user click on a social icon.
        MobSDK.init(context);
        handler= new InsideHandler(this);
    }

    @Override
    protected void initView() {
        mShared=new MyShared(context);
        cb_common=findView(R.id.cb_common);
        et_id=findView(R.id.et_id);
        et_psd=findView(R.id.et_psd);
        et_id.setOnFocusChangeListener(this);
        et_psd.setOnFocusChangeListener(this);
        tv_psd_line=findView(R.id.tv_psd_line);
        tv_id_line=findView(R.id.tv_id_line);
        tv_login=findView(R.id.tv_login);
        tv_register=findView(R.id.tv_register);
        tv_back_psd=findView(R.id.tv_back_psd);
        iv_s1=findView(R.id.iv_s1);
        iv_s2=findView(R.id.iv_s2);
        iv_s3=findView(R.id.iv_s3);
        iv_s4=findView(R.id.iv_s4);
        iv_back=findView(R.id.iv_back);
        tv_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_back_psd.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_s1.setOnClickListener(loginOnClick);
        iv_s2.setOnClickListener(loginOnClick);
        iv_s3.setOnClickListener(loginOnClick);
        iv_s4.setOnClickListener(loginOnClick);
        // Restores the saved state of the remember-password box. Its value decides whether login()
        // stores the password.
        cb_common.setChecked(mShared.getBoolean("isSave",false));
        cb_common.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Saves the checkbox state on every toggle, not only when a login succeeds.
                mShared.putBoolean("isSave",cb_common.isChecked());
            }
        });
    }

    /**
     * Handles the four social icons. Once one attempt has set isOcClick, repeated taps do nothing
     * until a result arrives.
     */
    private View.OnClickListener loginOnClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isOcClick) {
                switch (v.getId()) {
                    case R.id.iv_s1: {
                        // third_type picks which error toast InsideHandler shows. It is left as is
                        // by the Alipay and QQ branches.
                        third_type=1;
                        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                        authorize(sina);
                        // The flag is set after authorize returns, because the result only arrives
                        // later through the PlatformActionListener callbacks.
                        isOcClick = true;
                        break;
                    }
                    case R.id.iv_s2: {
                        third_type=2;
                        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                        authorize(wechat);
                        isOcClick = true;
                        break;
                    }
                    case R.id.iv_s3: {
                        // The flag is set before the sign request, so a second tap cannot start a
                        // parallel Alipay flow.
                        isOcClick = true;
                        getAlipaySign();
                        break;
                    }
                    case R.id.iv_s4: {
                        if (MyUtils.isQQClientAvailable(context)) {
                            // The Tencent instance is created on the first QQ tap and reused for
                            // later taps and for updateUserInfo.
                            if (null == mTencent)
                                mTencent = Tencent.createInstance(TENCENT_APP_ID, context.getApplicationContext());
                            mTencent.login(context, "all", loginListener);
                            // The flag is set only when the QQ client is present, so a missing
                            // client leaves the icons usable.
                            isOcClick = true;
                        }else{
                            mToast("需要安装QQ才能使用");
                        }
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Register and forgot-password both finish this activity after starting the next one, so
        // Back does not return to the login screen.
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_register:{
                Intent intent=new Intent(context,Activity_Register.class);
                startActivity(intent);
                context.finish();
                break;
            }
            case R.id.tv_back_psd:{
                Intent intentp=new Intent(context,Activity_Psd.class);
                startActivity(intentp);
                context.finish();
                break;
            }
        }

    }

    /**
     * Moves ShareSDK outcomes to the UI thread. The constructor argument is not stored; the
     * handler reads the outer activity's fields directly.
     */
    public class InsideHandler extends android.os.Handler {
        public InsideHandler(Activity_Login mActivity) {
        }

        @Override
        public void handleMessage(Message msg) {
            L.e(msg.toString());
            // Any message ends the in-flight attempt, whether it is a cancel, an error or a
            // completion.
            isOcClick=false;
            switch (msg.what) {
                case MSG_AUTH_CANCEL:
                    Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_AUTH_ERROR:
                    // third_type 0 means neither Weibo nor WeChat set it, which gives the generic
                    // error text.
                    if(third_type==0){
                        Toast.makeText(context, R.string.auth_error, Toast.LENGTH_SHORT).show();
                    }else if(third_type==1){
                        Toast.makeText(context, R.string.auth_errors, Toast.LENGTH_SHORT).show();
                    }else if(third_type==2){
                        Toast.makeText(context, R.string.wechat_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_AUTH_COMPLETE:
                    // objs is built in onComplete as [platform name, user-info map].
                    Object[] objs = (Object[]) msg.obj;
                    String platform = (String) objs[0];
                    HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                    if (SinaWeibo.NAME.equals(platform)) {
                        // The Weibo id is turned into a String by concatenation, since the map may
                        // hold it as a number. "W" is the snsType sent for Weibo.
                        unionLogin(res.get("id") + "", (String) res.get("name"),"W");
                    }else if (Wechat.NAME.equals(platform)) {
                        // WeChat supplies openid and nickname instead of id and name, and is sent
                        // with snsType "X".
                        unionLogin((String) res.get("openid"), (String) res.get("nickname"),"X");
                    }
                    break;
            }
        }
    }

    /**
     * authV2 blocks, so it runs on a fresh thread. Its result map is posted to mHandler, which
     * handles it on the UI thread.
     */
    private void alipayLog(final String st) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(context);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(st, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    private final int SDK_AUTH_FLAG = 2;

    /**
     * Created during field initialisation on the main thread, so it handles Alipay results on the
     * UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            L.e(msg.toString());
            // Clears the in-flight flag whatever the Alipay outcome.
            isOcClick=false;
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")){
                        // Alipay returns only a user id, so the display name is sent as empty with
                        // snsType "A".
                        unionLogin(authResult.getUser_id(),"","A");
                    } else {
                        Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     * QQ login listener. It saves the token and openid first, then asks for the nickname;
     * updateUserInfo needs both values before it calls unionLogin.
     */
    private IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            L.e("QQ");
            isOcClick=false;
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    /**
     * Casts each completed QQ response to JSONObject and passes it to doComplete, which does
     * nothing unless overridden. Cancel and error both release the in-flight flag.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(context, "用户取消授权", Toast.LENGTH_SHORT).show();
            isOcClick=false;
        }

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            isOcClick=false;
        }

    }

    /**
     * Registers this activity for callbacks, then requests the current user's profile. The outcome
     * comes back as ACTION_USER_INFOR through onComplete, onError or onCancel.
     */
    private void authorize(Platform plat) {
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        // 获取用户资料
        plat.showUser(null);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Only the user-info action is forwarded. Cancels for other actions are dropped.
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }

    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            // The platform name goes along with the map so InsideHandler can tell Weibo from
            // WeChat.
            msg.obj = new Object[] { platform.getName(), res };
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The stack trace is printed for every failed action, not only user-info requests.
        t.printStackTrace();
    }

    // 第三方登陆
    private final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    private UserInfo mInfo;
    /**
     * Holds the QQ nickname between the user-info reply and unionLogin. unionLogin clears it.
     */
    private String thirdNickname;
    /**
     * Set by initOpenidAndToken. updateUserInfo checks it before logging in.
     */
    private String thirdOpenid;
    private Tencent mTencent;
    /**
     * 0 until a Weibo (1) or WeChat (2) tap. Only InsideHandler reads it.
     */
    private int third_type=0;

    /**
     * Runs only when the Tencent session holds a valid token. The nickname callback calls
     * unionLogin when both openid and nickname are non-empty, so a failed token parse leaves
     * thirdOpenid null and stops the flow there.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    JSONObject json = (JSONObject) response;
                    try {
                        thirdNickname = json.getString("nickname");
                        L.e("QQ thirdNickname", thirdNickname);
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
            // UserInfo is built from the token set in initOpenidAndToken, so this call must come
            // after that method.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    /**
     * A missing key throws JSONException and the catch swallows it. The token, expiry and openid
     * are then left unset, so updateUserInfo either skips its request or does not log in.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                thirdOpenid=openId;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks the account first, then the password, and highlights the underline of the first
     * invalid field. The identifier is sent under "email" whether it is a phone number or an email
     * address.
     */
    public void login() {
        final String id=et_id.getText().toString().trim();
        final String pwd=et_psd.getText().toString().trim();
        if(!MyUtils.isMobileNO(id)&&!MyUtils.checkEmail(id)){
            Toast.makeText(context,"请输入正确的手机号或邮箱",Toast.LENGTH_SHORT).show();
            tv_id_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
        }else if(TextUtils.isEmpty(pwd)){
            Toast.makeText(context,"请输入密码",Toast.LENGTH_SHORT).show();
            tv_psd_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
        }else{
            Map<String, Object> mapUrlData=new HashMap<>();
            mapUrlData.put("email",id);
            mapUrlData.put("pwd",pwd);
            RequestDatas requestData = new RequestDatas();
            requestData.inters(new MyRequestInter() {
                @Override
                public void Successful(String str) {
                    dismissPD();
                    L.e("login_suc\n"+str);
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        String resultType = jsonObject.getString("resultType");
                        if(resultType.equals(AppStatus.resultSuc)){
                            JSONObject resultInfo=jsonObject.getJSONObject("resultInfo");
                            // Without a non-empty testLoginBean nothing else happens: the progress
                            // dialog is dismissed and the screen stays open.
                            if(!TextUtils.isEmpty(resultInfo.getString("testLoginBean"))){
                                Type type = new TypeToken<Bean_User>() {}.getType();
                                Gson gson=new Gson();
                                Bean_User user=gson.fromJson(resultInfo.getString("testLoginBean"),type);
                                Toast.makeText(context,"登录成功",Toast.LENGTH_SHORT).show();
                                mShared.putBoolean("isUnion",false);
                                mShared.putString("id",id);
                                // The password is stored only when remember-password is checked.
                                // Otherwise an empty string replaces any earlier saved value.
                                mShared.putString("pwd",cb_common.isChecked()?pwd:"");
                                AppStatus.pwd=pwd;
                                AppStatus.isLogin=true;
                                AppStatus.user=user;
                                context.finish();
                            }
                        }else {
                            // A server message containing the lockout marker opens the lockout
                            // dialog. Any other failure colours the password line and shows the
                            // message as a toast.
                            if(jsonObject.getString("resultMessage").contains("30分钟")){
                                Dialog_Tip4 dialog = new Dialog_Tip4(context, "账户已锁定", jsonObject.getString("resultMessage"));
                                dialog.show();
                            }else{
                                tv_psd_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                                mToast(jsonObject.getString("resultMessage"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Failure(String sts) {
                    dismissPD();
                    L.e("login_err\n"+sts);
                }
            });
            // The progress dialog is shown after the request starts. Both the success and failure
            // callbacks dismiss it.
            requestData.getRqurPost(AppStatus.login, mapUrlData, this);
            showPD();
        }
    }

    /**
     * Full-screen lockout dialog with a close icon, a close area, a forgot-password button and an
     * OK button.
     */
    class Dialog_Tip4 extends Dialog {
        private String title;
        private String content;
        private Context context;

        public Dialog_Tip4(Context context, String title, String content) {
            super(context, R.style.MyDialog);
            this.context = context;
            this.title = title;
            this.content = content;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_type3);
            // The window size is set after setContentView so the dialog fills the screen, not the
            // default dialog size.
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
                public void onClick(View view) {
                    dismiss();
                }
            });
            iv_close.setOnClickListener(cOnClick);
            tv_n.setOnClickListener(nOnClick);
            tv_e.setOnClickListener(eOnClick);
        }

        View.OnClickListener cOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        };

        /**
         * Dialog has no startActivity or finish, so these calls resolve to the enclosing activity.
         * It opens Activity_Psd and then closes the login screen.
         */
        View.OnClickListener nOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                tv_psd_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                Intent intent = new Intent(context, Activity_Psd.class);
                startActivity(intent);
                finish();
            }
        };

        /**
         * OK also closes the whole login activity, not just the dialog.
         */
        View.OnClickListener eOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                tv_psd_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_er));
                finish();
            }
        };
    }

    /**
     * The QQ values are cleared at the start so a later QQ reply cannot reuse a stale openid or
     * nickname. The server is asked whether this snsType and userId pair is already linked to an
     * account.
     */
    private void unionLogin(final String openId, final String name, final String type){
        thirdNickname=null;
        thirdOpenid=null;
        Map<String, Object> mapUrlData=new HashMap<>();
        mapUrlData.put("snsType",type);
        mapUrlData.put("userId",openId);
        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String str) {
                L.e("checkSNSID_suc\n"+str);
                try {
                    JSONObject jsonObject=new JSONObject(str);
                    String resultType = jsonObject.getString("resultType");
                    if(resultType.equals(AppStatus.resultSuc)){
                        JSONObject resultInfo=jsonObject.getJSONObject("resultInfo");
                        // mergeFl "Y" means a linked account. It is logged in here and the
                        // third-party identity is saved instead of a password.
                        if(resultInfo.getString("mergeFl").equals("Y")){
                            if(!TextUtils.isEmpty(resultInfo.getString("testLoginBean"))){
                                Type gtype = new TypeToken<Bean_User>() {}.getType();
                                Gson gson=new Gson();
                                Bean_User user=gson.fromJson(resultInfo.getString("testLoginBean"),gtype);
                                Toast.makeText(context,"登录成功",Toast.LENGTH_SHORT).show();
                                mShared.putBoolean("isUnion",true);
                                mShared.putString("type",type);
                                mShared.putString("openId",openId);
                                AppStatus.isLogin=true;
                                AppStatus.user=user;
                                context.finish();
                            }
                        }else {
                            // An unlinked identity goes to Activity_UnionLogin with its openId,
                            // name and type. onActivityResult closes this screen if that activity
                            // returns RESULT_OK.
                            Intent intent=new Intent(context, Activity_UnionLogin.class);
                            intent.putExtra("openId",openId);
                            intent.putExtra("name",name);
                            intent.putExtra("type",type);
                            startActivityForResult(intent,AppStatus.GO_UNIONLOGIN);
                        }
                    }else {
                        mToast(jsonObject.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(String sts) {
                L.e("checkSNSID_err\n"+sts);
            }
        });
        requestData.getRqurPost(AppStatus.checkSNSID, mapUrlData, this);
    }

    /**
     * Posts with no parameters. On success the returned infoStr is handed straight to alipayLog as
     * the auth string. The failure paths clear isOcClick so the icons work again.
     */
    private void getAlipaySign() {
        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String str) {
                L.e("getAlipaySign_suc\n"+str);
                try {
                    JSONObject jsonObject=new JSONObject(str);
                    String resultType = jsonObject.getString("resultType");
                    if(resultType.equals(AppStatus.resultSuc)){
                        JSONObject resultInfo=jsonObject.getJSONObject("resultInfo");
                        alipayLog(resultInfo.getString("infoStr"));
                    }else {
                        isOcClick=false;
                        mToast(jsonObject.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(String sts) {
                L.e("login_err\n"+sts);
                isOcClick=false;
            }
        });
        requestData.getRqurPost(AppStatus.getAlipaySign, null, this);
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AppStatus.GO_UNIONLOGIN:
                // Any other result code keeps the login screen open so the user can try again.
                if(resultCode== RESULT_OK){
                    finish();
                }
                break;
        }
    }

    /**
     * Colours the underline of the focused field as active and the other as inactive. This also
     * resets any error colour set by login().
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_id: {
                if (hasFocus) {
                    tv_id_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_id_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            }
            case R.id.et_psd: {
                if (hasFocus) {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            }
        }
    }
}
