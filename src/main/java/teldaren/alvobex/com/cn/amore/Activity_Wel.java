/*
 * Shows a splash screen with a progress dialog and, after 3.5 seconds in the foreground, opens
 * Activity_Main and closes itself. onResume starts a one-shot Timer and onPause cancels it, so the
 * countdown starts over each time the screen returns. The timer thread only posts a Message; the
 * Handler dismisses the dialog and navigates on the thread that created it.
 */
package teldaren.alvobex.com.cn.amore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.view.MyProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_Wel extends BaseActivity {
    private Activity_Wel context;
    private MyProgressDialog progressDialog;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        context = this;
        initView();
    }

    @Override
    protected void initView() {
        progressDialog = MyProgressDialog.createDialog(context);
    }

    @Override
    protected void onResume() {

        super.onResume();
        progressDialog.show();
        MyTimerTask task = new MyTimerTask();
        // A cancelled Timer cannot schedule again, so each resume creates a fresh one.
        timer = new Timer();
        long delay = 3500;
        timer.schedule(task, delay);
    }

    // 离开页面时停止计时，回到页面时 onResume 重新计时
    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
    }

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Message mes = Message.obtain();
            hander.sendMessage(mes);
        }
    }

    Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            Intent intent = new Intent(context, Activity_Main.class);
            startActivity(intent);
            context.finish();
        }
    };
}
