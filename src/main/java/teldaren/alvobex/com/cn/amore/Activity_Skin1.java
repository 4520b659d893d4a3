/*
 * First step of the skin check: the user picks a birthday and a gender, and tv_up only becomes
 * active once both are set. Tapping it turns the birth year into an age, stores age and gender in
 * static AppStatus fields for the next screen, then opens Activity_Skin2 and finishes this one.
 */
package teldaren.alvobex.com.cn.amore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovio.skincondition.QSCParams;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dialog.TimepickerDialog;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.view.MyRadioButton;

import java.util.Calendar;

public class Activity_Skin1 extends BaseActivity implements OnClickListener {

    private Activity_Skin1 context;
    private TextView tv_birthy;
    private ImageView iv_back;
    private TextView tv_up;
    private MyRadioButton rb_wm, rb_man;
    private TimepickerDialog timerpickDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin1);
        context = this;
        initView();
    }

    @Override
    protected void initView() {
        rb_wm = findView(R.id.rb_wm);
        rb_man = findView(R.id.rb_man);
        iv_back = findView(R.id.iv_back);
        tv_up = findView(R.id.tv_up);
        tv_birthy = findView(R.id.tv_birthy);

        tv_birthy.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rb_wm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClickable();
            }
        });
        rb_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClickable();
            }
        });

    }

    /**
     * Called after each gender tap and after a date is picked; it only ever enables tv_up and
     * never disables it, and tv_up gets its click listener only here, so taps on it before both
     * inputs are set do nothing.
     */
    private void setClickable() {
        String timeStr = tv_birthy.getText().toString().trim();
        if (!TextUtils.isEmpty(timeStr) && (rb_wm.isChecked() || rb_man.isChecked())) {
            tv_up.setBackgroundResource(R.drawable.log_btn_on);
            tv_up.setClickable(true);
            tv_up.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_birthy:
                selectBirthday();
                break;
            case R.id.tv_up:
                // The birth year is read from the first four characters, so the picker's text must
                // begin with a four-digit year.
                String timeStr = tv_birthy.getText().toString().replaceAll("/","-");
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // 当前年
                String year = timeStr.substring(0,4); // 生日年
                // The current calendar year counts as one year of age regardless of month and day:
                // a birth year 30 years before the current year gives an age of 31.
                int age = mYear - Integer.parseInt(year) +1 ; // 转虚岁 即为实际上说的年龄
                // 把年龄、性别传入内存，传到下一个activity
                Intent intent = new Intent(context, Activity_Skin2.class);
                AppStatus.age = age;
                // Female when rb_wm is checked, otherwise male; reaching here means one of the two
                // was checked.
                AppStatus.gender_num = (rb_wm.isChecked() ? QSCParams.QSCPARAM_GENDER_FEMALE : QSCParams.QSCPARAM_GENDER_MALE);
                startActivity(intent);
                // Finishing removes this screen from the back stack, which is why Activity_Skin2
                // starts it again on back.
                context.finish();
                break;
        }
    }

    public void selectBirthday() {
        String timeStr = tv_birthy.getText().toString().replaceAll("/","-");
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        if (timerpickDialog == null || !timerpickDialog.isShowing()) {
            timerpickDialog = new TimepickerDialog(this, R.style.Dialog, metric.heightPixels,timeStr);
            timerpickDialog.setCanceledOnTouchOutside(true);
            Window window = timerpickDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mystyle1);
            timerpickDialog
                    .setTimerCallback(new TimepickerDialog.TimerSelectInterface() {

                        @Override
                        public void selectedTimerx(String timer) {
                            tv_birthy.setText(timer.replaceAll("-","/"));
                            // Choosing a date re-runs the check so that tv_up activates if a
                            // gender was picked first.
                            setClickable();
                        }
                    });
            timerpickDialog.show();
        }
    }

}
