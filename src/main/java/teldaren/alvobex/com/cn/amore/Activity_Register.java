/*
 * Collects registration fields, checks them locally in a fixed order, posts them to the register
 * endpoint and, on a success result, logs in with the entered phone and password before opening
 * the success screen. initView wires each input's focus listener to switch its matching underline
 * view between the on and off colours, and register paints the first failing field's underline
 * with the error colour. The birthday is chosen through TimepickerDialog and shown in tv_birthy
 * with slashes; the slashes become dashes when it is handed back to the picker and are removed
 * when it is sent. A successful login writes to MyShared and to static AppStatus fields that other
 * screens read.
 */
package teldaren.alvobex.com.cn.amore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class Activity_Register extends BaseActivity implements OnClickListener, OnFocusChangeListener {
    /**
     * Holds this activity so the anonymous listeners and request callbacks can reach it as a
     * Context.
     */
    private Activity_Register context;
    private TextView tv_t;
    private CheckBox cb_common;
    private EditText et_mail, et_phone, et_name, et_psd, et_psd2;
    /**
     * Each tv_*_line view is the underline under one input; only its background colour changes,
     * acting as the field's focus and error indicator.
     */
    private TextView tv_birthy, tv_mail_line, tv_phone_line, tv_name_line, tv_date_line, tv_psd_line, tv_psd2_line, tv_use, tv_privacy;
    private TextView tv_register;
    private ImageView iv_back;
    /**
     * Kept so that selectBirthday can tell whether a picker is already on screen.
     */
    private TimepickerDialog timerpickDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        initView();
    }

    @Override
    protected void initView() {
        tv_t = findView(R.id.tv_t);
        cb_common = findView(R.id.cb_common);
        et_mail = findView(R.id.et_mail);
        et_phone = findView(R.id.et_phone);
        et_name = findView(R.id.et_name);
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

        cb_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips tv_t between visible and invisible; the new state comes from
                // tv_t's current visibility, not from the checkbox's checked state.
                tv_t.setVisibility(tv_t.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_register:
                register();
                break;
            case R.id.tv_birthy:
                selectBirthday();
                break;
            case R.id.tv_use:
                Intent intent1 = new Intent(context, MyWebViewUrl.class);
                // Both terms links open the same web page base with a different webViewType query
                // value, 4 for the terms of use and 5 for the privacy terms.
                intent1.putExtra("webview_url", AppStatus.getWebView + "?webViewType=4");
                intent1.putExtra("title", "使用条款");
                intent1.putExtra("getTitle", false);
                context.startActivity(intent1);
                break;
            case R.id.tv_privacy:
                Intent intent2 = new Intent(context, MyWebViewUrl.class);
                intent2.putExtra("webview_url", AppStatus.getWebView + "?webViewType=5");
                intent2.putExtra("title", "隐私条款");
                intent2.putExtra("getTitle", false);
                context.startActivity(intent2);
                break;
        }
    }

    // 注册
    private void register() {
        // Every value is trimmed first, so a field holding only spaces counts as empty and
        // passwords are compared without surrounding spaces.
        String mail, phone, name, birthy, psd, psd2;
        mail = et_mail.getText().toString().trim();
        phone = et_phone.getText().toString().trim();
        name = et_name.getText().toString().trim();
        birthy = tv_birthy.getText().toString().trim();
        psd = et_psd.getText().toString().trim();
        psd2 = et_psd2.getText().toString().trim();

        // The chain stops at the first failing check, so one tap shows one toast and one red
        // underline, with earlier fields checked first; the red stays until that field gains or
        // loses focus and onFocusChange repaints it.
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
        } else {// 都合格
            // When the box is unchecked all checks have passed, yet no request is sent and no
            // message is shown.
            if (cb_common.isChecked()) {
                // 触发注册事件
                Map<String, Object> mapUrlData = new HashMap<>();
                mapUrlData.put("email", mail);
                mapUrlData.put("mbl", phone);
                mapUrlData.put("cstmNm", name);
                // The displayed birthday uses slashes, so removing them sends the date as an
                // unbroken run of digits.
                mapUrlData.put("brthdate", birthy.replaceAll("/", ""));
                mapUrlData.put("pwd", psd);
                mapUrlData.put("chcd", "A");
                RequestDatas requestData = new RequestDatas();
                requestData.inters(new MyRequestInter() {
                    @Override
                    public void Successful(String string) {
                        // Both callbacks hide the progress dialog before doing anything else, so
                        // it is dismissed whatever the outcome.
                        dismissPD();
                        L.e("register_suc\n" + string);
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            // A missing resultType or resultMessage throws JSONException, which is
                            // only printed, so the user sees no message in that case.
                            String resultType = jsonObject.getString("resultType");
                            if (resultType.equals(AppStatus.resultSuc)) {
                                // login sends its own request without waiting; this screen opens
                                // the success screen and finishes at once, and the login callback
                                // later fills AppStatus and MyShared.
                                login(phone, psd);
                                Intent intent = new Intent(context, Activity_Succ.class);
                                startActivity(intent);
                                context.finish();
                            } else {
                                mToast(jsonObject.getString("resultMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void Failure(String err) {
                        dismissPD();
                        L.e("register_err\n" + err);
                        mToast("注册失败");
                    }
                });
                // The request goes out before showPD is called; the callbacks dismiss the dialog
                // through dismissPD.
                requestData.getRqurPost(AppStatus.register, mapUrlData, context);
                showPD();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_mail:
                if (hasFocus) {
                    tv_mail_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_mail_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                    // Losing focus also trims and lowercases the address, so the later check and
                    // the request both use the lowercase form.
                    et_mail.setText(et_mail.getText().toString().trim().toLowerCase());
                }
                break;
            case R.id.et_phone:
                if (hasFocus) {
                    tv_phone_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_phone_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.et_name:
                if (hasFocus) {
                    tv_name_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_name_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.tv_birthy:
                if (hasFocus) {
                    tv_date_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_date_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.et_psd:
                if (hasFocus) {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_psd_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
            case R.id.et_psd2:
                if (hasFocus) {
                    tv_psd2_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_on));
                } else {
                    tv_psd2_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_off));
                }
                break;
        }
    }

    // 登陆
    private void login(final String id, final String pwd) {
        // Sends the given id under the email key together with the password; a failure is only
        // logged, with no toast.
        Map<String, Object> mapUrlData = new HashMap<>();
        mapUrlData.put("email", id);
        mapUrlData.put("pwd", pwd);
        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String string) {
                L.e("login_suc\n" + string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String resultType = jsonObject.getString("resultType");
                    if (resultType.equals(AppStatus.resultSuc)) {
                        JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
                        // getString throws if testLoginBean is absent, which ends in the catch
                        // below; an empty value skips the login state update.
                        if (!TextUtils.isEmpty(resultInfo.getString("testLoginBean"))) {
                            Type type = new TypeToken<Bean_User>() {
                            }.getType();
                            Gson gson = new Gson();
                            // Gson maps the testLoginBean JSON string onto Bean_User through the
                            // TypeToken type.
                            Bean_User user = gson.fromJson(resultInfo.getString("testLoginBean"), type);
                            mToast("自动登录成功");
                            MyShared mShared = new MyShared(context);
                            // 将登录状态记忆到本地，下次自动登录
                            mShared.putBoolean("isUnion", false);
                            // 自动登录
                            mShared.putString("id", id);
                            // The id is always stored, but the password is stored only when isSave
                            // is already true; otherwise an empty string replaces any earlier
                            // saved password.
                            mShared.putString("pwd", mShared.getBoolean("isSave", false) ? pwd : "");
                            // These static fields hold the login state in memory whatever isSave
                            // is.
                            AppStatus.pwd = pwd;
                            AppStatus.isLogin = true;
                            AppStatus.user = user;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(String err) {
                L.e("login_err\n" + err);
            }
        });
        requestData.getRqurPost(AppStatus.login, mapUrlData, context);
    }

    public void selectBirthday() {
        // The picker receives the current text with dashes; before any choice the text is empty
        // and that empty string is passed.
        String timeStr = tv_birthy.getText().toString().replaceAll("/", "-");
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated taps cannot stack pickers.
        if (timerpickDialog == null || !timerpickDialog.isShowing()) {
            timerpickDialog = new TimepickerDialog(this, R.style.Dialog, metric.heightPixels, timeStr);
            timerpickDialog.setCanceledOnTouchOutside(true);
            Window window = timerpickDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mystyle1);
            timerpickDialog
                    .setTimerCallback(new TimepickerDialog.TimerSelectInterface() {

                        @Override
                        public void selectedTimerx(String timer) {
                            // The picker returns a dash-separated value, which is shown with
                            // slashes.
                            tv_birthy.setText(timer.replaceAll("-",
                                    "/"));
                        }

                    });
            timerpickDialog.show();
        }
    }

}
