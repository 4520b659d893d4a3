/*
 * Completes a social-network sign-in by either registering a new member or binding the social
 * account to an existing one. It starts from the openId, name and type intent extras and walks the
 * user through three panels, ll_1, ll_2 and ll_3, with tv_l, tv_c and tv_r coloured to mark the
 * current step. The next button opens the second panel once all five service checkboxes are
 * ticked. register() checks the form and posts it to AppStatus.registerBySNS; when the server
 * reports a conflict, Dialog_Union1 and then Dialog_Union2 lead to bindSNSID(), which posts an
 * existing account and password instead. Both success paths store isUnion, type and openId in
 * MyShared, set AppStatus.isLogin and AppStatus.user, and switch to the third panel.
 */
package teldaren.alvobex.com.cn.amore;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.dialog.TimepickerDialog;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyShared;
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.utils.RequestDatas;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and focus listener, so every registered view goes through one
 * onClick and one onFocusChange, which branch on the view id.
 */
public class Activity_UnionLogin extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Holds this activity so the anonymous callbacks and the inner dialog constructors can pass it
     * as their Context.
     */
    private Activity_UnionLogin context;
    private TextView tv_goshop,tv_next,tv_name,tv_register,tv_birthy,tv_use,tv_privacy;
    private TextView tv_l,tv_c,tv_r,tv_name_line,tv_date_line,tv_mail_line,tv_phone_line,tv_psd_line,tv_psd2_line,tv_t;
    private ImageView iv_back;
    private LinearLayout ll_1,ll_2,ll_3;
    private CheckBox cb_1,cb_2,cb_3,cb_4,cb_5,cb_common;
    private TimepickerDialog timerpickDialog;
    private EditText et_name,et_phone,et_mail,et_psd,et_psd2;
    /**
     * openId and type identify the social account and are sent with both requests. name is the
     * social nickname, shown in tv_name and sent as cstmNickNm. The empty initializer applies only
     * to name, and onCreate overwrites it with the extra.
     */
    private String openId,type,name = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionlogin);
        context = this;
        openId = getIntent().getStringExtra("openId");
        name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        L.e("openId===" + openId);
        L.e("name===" + name);
        L.e("type===" + type);
        // finish() does not end onCreate early, so the else branch is what keeps initView from
        // running when a required extra is missing.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(type)) {
            finish();
        }else {
            initView();
        }
    }

    @Override
    protected void initView() {
        tv_goshop = findView(R.id.tv_goshop);
        tv_name = findView(R.id.tv_name);
        tv_next = findView(R.id.tv_next);
        tv_next.setOnClickListener(this);
        tv_goshop.setOnClickListener(this);
        tv_l = findView(R.id.tv_l);
        tv_c = findView(R.id.tv_c);
        tv_r = findView(R.id.tv_r);
        ll_1 = findView(R.id.ll_1);
        ll_2 = findView(R.id.ll_2);
        ll_3 = findView(R.id.ll_3);
        tv_t = findView(R.id.tv_t);
        cb_1 = findView(R.id.cb_1);
        cb_2 = findView(R.id.cb_2);
        cb_3 = findView(R.id.cb_3);
        cb_4 = findView(R.id.cb_4);
        cb_5 = findView(R.id.cb_5);
        cb_common = findView(R.id.cb_common);
        et_mail = findView(R.id.et_mail);
        et_phone = findView(R.id.et_phone);
        et_name = findView(R.id.et_name);
        tv_name.setText(name);
        tv_birthy = findView(R.id.tv_birthy);
        et_psd = findView(R.id.et_psd);
        et_psd2 = findView(R.id.et_psd2);
        tv_use = findView(R.id.tv_use);
        tv_privacy = findView(R.id.tv_privacy);
        tv_use.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        tv_birthy.setOnClickListener(this);
        et_mail.setOnFocusChangeListener(this);
        et_phone.setOnFocusChangeListener(this);
        et_name.setOnFocusChangeListener(this);
        et_psd.setOnFocusChangeListener(this);
        et_psd2.setOnFocusChangeListener(this);
        tv_mail_line = findView(R.id.tv_mail_line);
        tv_phone_line = findView(R.id.tv_phone_line);
        tv_name_line = findView(R.id.tv_name_line);
        tv_date_line = findView(R.id.tv_date_line);
        tv_psd_line = findView(R.id.tv_psd_line);
        tv_psd2_line = findView(R.id.tv_psd2_line);
        tv_register = findView(R.id.tv_register);
        iv_back = findView(R.id.iv_back);
        tv_register.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // Flips tv_t between INVISIBLE and VISIBLE on each tap. From any other state, such as
        // VISIBLE or GONE, the first tap makes it INVISIBLE. The checked state of cb_common is
        // what register() later requires.
        cb_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_t.setVisibility(tv_t.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case matches one view registered in initView. Any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_goshop:
                context.finish();
                break;
            case R.id.tv_next:
                // All five boxes must be ticked. If any one is missing, a toast is shown and the
                // first panel stays visible. On success the centre step label turns black and the
                // others grey, marking the second step.
                if (cb_1.isChecked() && cb_2.isChecked() && cb_3.isChecked() && cb_4.isChecked() && cb_5.isChecked()) {
                    ll_1.setVisibility(View.GONE);
                    ll_2.setVisibility(View.VISIBLE);
                    ll_3.setVisibility(View.GONE);
                    tv_l.setTextColor(ContextCompat.getColor(context,R.color.text_gray));
                    tv_c.setTextColor(ContextCompat.getColor(context,R.color.text_black));
                    tv_r.setTextColor(ContextCompat.getColor(context,R.color.text_gray));
                } else {
                    mToast("请选择会员专属服务");
                }
                break;
            case R.id.tv_register:
                register();
                break;
            case R.id.tv_birthy:
                selectBirthday();
                break;
            case R.id.tv_use:
                Intent intent1 = new Intent(context,MyWebViewUrl.class);
                // Both terms links open the same web page base and differ only in the webViewType
                // query value, 4 here and 5 below. getTitle is false, so the fixed title extra is
                // meant to be shown.
                intent1.putExtra("webview_url",AppStatus.getWebView + "?webViewType=4");
                intent1.putExtra("title","使用条款");
                intent1.putExtra("getTitle",false);
                context.startActivity(intent1);
                break;
            case R.id.tv_privacy:
                Intent intent2 = new Intent(context,MyWebViewUrl.class);
                intent2.putExtra("webview_url",AppStatus.getWebView + "?webViewType=5");
                intent2.putExtra("title","隐私条款");
                intent2.putExtra("getTitle",false);
                context.startActivity(intent2);
                break;
        }
    }

    /**
     * The checks run in order, and only the first failure is reported: it shows a toast and paints
     * that field's underline with login_line_er. For example, a valid email with a bad phone
     * number marks only the phone line. If every check passes but cb_common is unticked, nothing
     * is sent and no message appears.
     */
    private void register() {
        String mail = et_mail.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        // This local name shadows the nickname field, so the request below uses this.name for the
        // nickname.
        String name = et_name.getText().toString().trim();
        String birthy = tv_birthy.getText().toString().trim();
        // Both passwords are trimmed before they are compared, so surrounding spaces never cause a
        // mismatch and are never sent.
        String psd = et_psd.getText().toString().trim();
        String psd2 = et_psd2.getText().toString().trim();
        if (!MyUtils.checkEmail(mail)) {
            mToast("请输入正确的邮箱");
            tv_mail_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
        } else if (!MyUtils.isMobileNO(phone)) {
            mToast("请输入正确的手机号");
            tv_phone_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
        } else if (TextUtils.isEmpty(name)) {
            mToast("请输入姓名");
            tv_name_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
        } else if (TextUtils.isEmpty(birthy)) {
            mToast("请输入生日");
            tv_date_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
        } else if (TextUtils.isEmpty(psd)) {
            mToast("请输入密码");
            tv_psd_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
        } else if (TextUtils.isEmpty(psd2)) {
            mToast("请输入确认密码");
            tv_psd2_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
        } else if (!psd.equals(psd2)) {
            mToast("两次密码不一致");
            tv_psd2_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
        } else if (cb_common.isChecked()) {
            // cstmNm is the name typed into the form, while cstmNickNm is the social nickname from
            // the intent. chcd is always "A".
            Map<String, Object> mapUrlData = new HashMap<>();
            mapUrlData.put("email", mail);
            mapUrlData.put("mbl", phone);
            mapUrlData.put("snsType", type);
            mapUrlData.put("userId", openId);
            mapUrlData.put("cstmNm", name);
            mapUrlData.put("cstmNickNm", this.name);
            // The birthday is shown with slashes and sent without them, so 1990/05/12 becomes
            // 19900512.
            mapUrlData.put("brthdate", birthy.replaceAll("/", ""));
            mapUrlData.put("pwd", psd);
            mapUrlData.put("chcd", "A");
            RequestDatas requestData = new RequestDatas();
            requestData.inters(new MyRequestInter() {
                @Override
                public void Successful(String successful) {
                    dismissPD();
                    L.e("registerBySNS_suc\n" + successful);
                    try {
                        JSONObject jsonObject = new JSONObject(successful);
                        String resultType = jsonObject.getString("resultType");
                        JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
                        // The panel moves to the third step on any success result. The user data
                        // is stored only when testLoginBean is non-empty.
                        if (resultType.equals(AppStatus.resultSuc)) {
                            // getString throws when testLoginBean is absent, so a success response
                            // without that key skips the panel change through the catch.
                            if (!TextUtils.isEmpty(resultInfo.getString("testLoginBean"))) {
                                Type type = new TypeToken<Bean_User>() {
                                }.getType();
                                Gson gson = new Gson();
                                Bean_User user = gson.fromJson(resultInfo.getString("testLoginBean"), type);
                                Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                                MyShared mShared = new MyShared(context);
                                mShared.putBoolean("isUnion", true);
                                // The local Type variable named type shadows the field, so the
                                // qualified name is needed to store the social type and not the
                                // Gson type.
                                mShared.putString("type", Activity_UnionLogin.this.type);
                                mShared.putString("openId", openId);
                                AppStatus.isLogin = true;
                                AppStatus.user = user;
                                // The caller receives RESULT_OK, but this screen stays open on the
                                // third panel until the user closes it.
                                setResult(RESULT_OK);
                            }
                            ll_1.setVisibility(View.GONE);
                            ll_2.setVisibility(View.GONE);
                            ll_3.setVisibility(View.VISIBLE);
                            tv_l.setTextColor(ContextCompat.getColor(context,R.color.text_gray));
                            tv_c.setTextColor(ContextCompat.getColor(context,R.color.text_gray));
                            tv_r.setTextColor(ContextCompat.getColor(context,R.color.text_black));
                        } else if (resultType.equals(AppStatus.resultFai)) {
                            int checkCode = resultInfo.getInt("checkCode");
                            if (checkCode == 0) {
                                mToast(jsonObject.getString("resultMessage"));
                            } else if (checkCode == 1 || checkCode == 2 || checkCode == 3) {
                                // The dialogs carry the typed email, phone and password along so
                                // the later bind request can reuse them without reading the form
                                // again.
                                Dialog_Union1 mdialog =new Dialog_Union1(mail, phone, psd, checkCode);
                                mdialog.show();
                            }
                       }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Failure(String failure) {
                    dismissPD();
                    L.e("registerBySNS_err\n" + failure);
                    mToast("注册失败");
                }
            });
            // The request is issued before showPD(). Both callbacks call dismissPD() on
            // completion.
            requestData.getRqurPost(AppStatus.registerBySNS, mapUrlData, this);
            showPD();
        }
    }

    /**
     * Colours the underline of the focused field with login_line_on and resets it to
     * login_line_off when focus leaves, which also clears an error colour set by register().
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        switch (view.getId()) {
            case R.id.et_mail:
                if (hasFocus) {
                    tv_mail_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_on));
                } else {
                    tv_mail_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_off));
                    et_mail.setText(et_mail.getText().toString().trim().toLowerCase());
                }
                break;
            case R.id.et_name:
                if (hasFocus) {
                    tv_name_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_on));
                } else {
                    tv_name_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_off));
                }
                break;
            case R.id.et_phone:
                if (hasFocus) {
                    tv_phone_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_on));
                } else {
                    tv_phone_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_off));
                }
                break;
            case R.id.et_psd:
                if (hasFocus) {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_on));
                } else {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_off));
                }
                break;
            case R.id.et_psd2:
                if (hasFocus) {
                    tv_psd2_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_on));
                } else {
                    tv_psd2_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_off));
                }
                break;
            case R.id.tv_birthy:
                if (hasFocus) {
                    tv_date_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_on));
                } else {
                    tv_date_line.setBackgroundColor(ContextCompat.getColor(context,R.color.login_line_off));
                }
                break;
        }
    }

    /**
     * Shows the conflicting email and phone. checkCode 1 reveals the email error, 2 the phone
     * error, and 3 both. As an inner class it uses the outer context and opens Dialog_Union2.
     */
    class Dialog_Union1 extends Dialog {
        private String mail, phone, psd;
        private int checkCode;

        public Dialog_Union1(String mail, String phone, String psd, int checkCode) {
            super(context, R.style.MyDialog);
            this.mail = mail;
            this.phone = phone;
            this.psd = psd;
            this.checkCode = checkCode;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_union1);
            // Applied after setContentView so the dialog window fills the screen.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView tv_n = findViewById(R.id.tv_n);
            TextView tv_email = findViewById(R.id.tv_email);
            TextView tv_email_err = findViewById(R.id.tv_email_err);
            TextView tv_mbl = findViewById(R.id.tv_mbl);
            TextView tv_mbl_err = findViewById(R.id.tv_mbl_err);
            ImageView iv_close = findViewById(R.id.iv_close);
            LinearLayout ll_close = findViewById(R.id.ll_close);
            tv_email.setText(mail);
            tv_mbl.setText(phone);
            if (checkCode == 1) {
                tv_email_err.setVisibility(View.VISIBLE);
            } else if (checkCode == 2) {
                tv_mbl_err.setVisibility(View.VISIBLE);
            }else if (checkCode == 3) {
                tv_mbl_err.setVisibility(View.VISIBLE);
                tv_email_err.setVisibility(View.VISIBLE);
            }
            tv_n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Codes 1 and 3 bind by email and code 2 by phone number. In either case the
                    // value reaches bindSNSID as its first argument and is sent under the email
                    // key.
                    if (checkCode == 1 || checkCode == 3) {
                        Dialog_Union2 mdialog =new Dialog_Union2(mail, psd);
                        mdialog.show();
                    } else if (checkCode == 2) {
                        Dialog_Union2 mdialog =new Dialog_Union2(phone, psd);
                        mdialog.show();
                    }
                }
            });

            ll_close.setOnClickListener(dismissOnClick);
            iv_close.setOnClickListener(dismissOnClick);
        }
        /**
         * This field initializer runs during construction, before onCreate, so the listener
         * already exists when it is attached to the close views.
         */
        View.OnClickListener dismissOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    /**
     * Shows the account id and password that will be bound. Confirming closes the dialog and calls
     * bindSNSID with those values; either close view only dismisses it.
     */
    class Dialog_Union2 extends Dialog {
        private String id, psd;

        public Dialog_Union2(String id, String psd) {
            super(context, R.style.MyDialog);
            this.id = id;
            this.psd = psd;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_union2);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView tv_n = findViewById(R.id.tv_n);
            TextView tv_email = findViewById(R.id.tv_email);
            TextView tv_psd = findViewById(R.id.tv_psd);
            ImageView iv_close = findViewById(R.id.iv_close);
            LinearLayout ll_close = findViewById(R.id.ll_close);
            tv_email.setText(id);
            tv_psd.setText(psd);
            tv_n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                   // The dialog is dismissed first, so it is no longer shown while the bind
                   // request runs.
                   bindSNSID(id, psd);
                }
            });
            ll_close.setOnClickListener(dismissOnClick);
            iv_close.setOnClickListener(dismissOnClick);
        }
        View.OnClickListener dismissOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }


    /**
     * 生日选择，以当前已填写的日期作为初始值
     */
    public void selectBirthday() {
        // The picker's starting value comes from the current text with "/" turned into "-". Before
        // any date is chosen the text is empty, so an empty string is passed.
        String timeStr = tv_birthy.getText().toString().replaceAll("/", "-");
        DisplayMetrics metric = new DisplayMetrics();
        // The screen height is read here and handed to the picker's constructor.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // A new picker is built only when none exists or the previous one is hidden, so repeated
        // taps never stack two pickers.
        if (timerpickDialog == null || !timerpickDialog.isShowing()) {
            timerpickDialog = new TimepickerDialog(this, R.style.Dialog, metric.heightPixels, timeStr);
            timerpickDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = timerpickDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.mystyle1);
            timerpickDialog.setTimerCallback(new TimepickerDialog.TimerSelectInterface() {
                @Override
                public void selectedTimerx(String publishTime) {
                    // The picker returns dashes, which are shown as slashes; register() later
                    // strips the slashes before sending.
                    tv_birthy.setText(publishTime.replaceAll("-", "/"));
                }
            });
            timerpickDialog.show();
        }
    }

    /**
     * Sends the existing account's id, either an email or a phone number, together with the
     * password and the social type and openId. A success is handled exactly as in register().
     * Unlike register(), any non-success result type shows the server's resultMessage.
     */
    private void bindSNSID(String email, String psd) {
        Map<String, Object> mapUrlData = new HashMap<>();
        mapUrlData.put("email", email);
        mapUrlData.put("snsType", type);
        mapUrlData.put("userId", openId);
        mapUrlData.put("pwd", psd);
        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String successful) {
                dismissPD();
                L.e("bindSNSID_suc\n" + successful);
                try {
                    JSONObject jsonObject = new JSONObject(successful);
                    String resultType = jsonObject.getString("resultType");
                    JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
                    if (resultType.equals(AppStatus.resultSuc)) {
                        if (!TextUtils.isEmpty(resultInfo.getString("testLoginBean"))) {
                            // As in register(), the local type shadows the field, so the stored
                            // value must use the outer instance's field.
                            Type type = new TypeToken<Bean_User>() {
                            }.getType();
                            Gson gson = new Gson();
                            Bean_User user = gson.fromJson(resultInfo.getString("testLoginBean"), type);
                            Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                            MyShared mShared = new MyShared(context);
                            mShared.putBoolean("isUnion", true);
                            mShared.putString("type", Activity_UnionLogin.this.type);
                            mShared.putString("openId", openId);
                            AppStatus.isLogin = true;
                            AppStatus.user = user;
                            setResult(RESULT_OK);
                        }
                        ll_1.setVisibility(View.GONE);
                        ll_2.setVisibility(View.GONE);
                        ll_3.setVisibility(View.VISIBLE);
                        tv_l.setTextColor(ContextCompat.getColor(context,R.color.text_gray));
                        tv_c.setTextColor(ContextCompat.getColor(context,R.color.text_gray));
                        tv_r.setTextColor(ContextCompat.getColor(context,R.color.text_black));
                    } else {
                        // This branch covers every result type other than success, including ones
                        // register() would ignore.
                        mToast(jsonObject.getString("resultMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(String failure) {
                dismissPD();
                // A transport failure shows a generic message, as it does during registration.
                mToast("绑定失败");
                L.e("bindSNSID_err\n" + failure);
            }
        });
        // Posted to AppStatus.bindSNSID with the same call shape as the registration request, and
        // again shown before showPD().
        requestData.getRqurPost(AppStatus.bindSNSID, mapUrlData, this);
        showPD();
    }

}
