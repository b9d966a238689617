/*
 * Full-screen check-in reward dialog. It fills the display with the inflated layout, applies three
 * bundled fonts to its text views, and fills in today's credit, the day count and tomorrow's
 * credit from a QiandaoInfo. The close icon only cancels. The button opens MyPointActivity with
 * the member's credit as the "point_value" extra when info is present, then cancels.
 */
package com.elverix.qushan.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.qushan.R;
import com.elverix.qushan.activity.MyPointActivity;
import com.elverix.qushan.info.mainGetMoney.QiandaoInfo;

public class MainQiandaoDialog extends AlertDialog implements View.OnClickListener {

    public static final int SURE_CODE = 101;
    private ImageView mCloseIv;
    private Context context;
    private ImageView mBackgroudIv;
    private Handler handler;
    private QiandaoInfo mQiandaoInfo;
    private Button look_my_luzhu;
    private TextView today_num;
    private TextView tomorrow_one;
    private TextView tomorrow_num_one;
    private TextView today_one;
    private TextView tomorrow_three;
    private TextView today_three;
    private TextView tomorrow_four;
    TextView tv_congratulations;
    private TextView tomorrow_num_two;
    private TextView tomorrow_six;
    Typeface weiruan_typeface;
    Typeface weiruan_typeface_bd;
    Typeface minghei_typeface;

    public MainQiandaoDialog(Context context, QiandaoInfo mQiandaoInfo, Handler handler) {
        super(context);
        this.context = context;
        this.mQiandaoInfo = mQiandaoInfo;
        this.handler = handler;
        // The three fonts are read from the app's assets in the constructor, before onCreate runs,
        // so they are ready when the views are styled. Each new dialog instance reads the font
        // files again.
        weiruan_typeface = Typeface.createFromAsset(context.getAssets(), "font/MSYH.TTC");
        weiruan_typeface_bd = Typeface.createFromAsset(context.getAssets(), "font/MSYHBD.TTC");
        minghei_typeface = Typeface.createFromAsset(context.getAssets(), "font/MingHei_R.ttf");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width and height come from the display metrics in pixels, so the content is sized to the
        // whole screen; for example, 1080 x 1920 on such a display.
        int screen_width = context.getResources().getDisplayMetrics().widthPixels;
        int screen_height = context.getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screen_width, screen_height);
        // Inflating with a null parent drops the layout root's own params, which is why explicit
        // full-screen params are passed to setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_qiandao, null);
        this.setContentView(view, params);


        mCloseIv = (ImageView) this.findViewById(R.id.close_iv);
        mBackgroudIv = (ImageView) this.findViewById(R.id.backgroud_iv);
        look_my_luzhu = (Button) this.findViewById(R.id.look_my_luzhu);
//        获取控件
        tv_congratulations = (TextView) this.findViewById(R.id.tv_congratulations);
        today_one = (TextView) this.findViewById(R.id.today_one);
        today_num = (TextView) this.findViewById(R.id.today_num);
        today_three = (TextView) this.findViewById(R.id.today_three);
        tomorrow_one = (TextView) this.findViewById(R.id.tomorrow_one);
        tomorrow_num_one = (TextView) this.findViewById(R.id.tomorrow_num_one);
        tomorrow_three = (TextView) this.findViewById(R.id.tomorrow_three);
        tomorrow_four = (TextView) this.findViewById(R.id.tomorrow_four);
        tomorrow_num_two = (TextView) this.findViewById(R.id.tomorrow_num_two);
        tomorrow_six = (TextView) this.findViewById(R.id.tomorrow_six);
//        设置字体

        tv_congratulations.setTypeface(weiruan_typeface_bd);
        // The bold face goes to the headline, the count and the button. The regular face goes to
        // today's labels, and MingHei to every line about tomorrow.
        today_num.setTypeface(weiruan_typeface_bd);
        look_my_luzhu.setTypeface(weiruan_typeface_bd);
        today_one.setTypeface(weiruan_typeface);
        today_three.setTypeface(weiruan_typeface);
        tomorrow_one.setTypeface(minghei_typeface);
        tomorrow_num_one.setTypeface(minghei_typeface);
        tomorrow_three.setTypeface(minghei_typeface);
        tomorrow_four.setTypeface(minghei_typeface);
        tomorrow_num_two.setTypeface(minghei_typeface);
        tomorrow_six.setTypeface(minghei_typeface);
//        设置文本
        if (mQiandaoInfo != null) {
            today_num.setText(String.valueOf(mQiandaoInfo.getToday_credit()));
            tomorrow_num_one.setText(String.valueOf(mQiandaoInfo.getDays()));
            tomorrow_num_two.setText(String.valueOf(mQiandaoInfo.getTomorrow_credit()));
        }
        mCloseIv.setOnClickListener(this);
        look_my_luzhu.setOnClickListener(this);
        // The window background is replaced with the bg_dialog color, so the full-screen area
        // around the content shows that color.
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.bg_dialog)));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.close_iv:
                cancel();
                break;
            case R.id.look_my_luzhu:
                // When info is null the button still closes the dialog but opens nothing.
                if (mQiandaoInfo != null){
                    Intent intent = new Intent(context, MyPointActivity.class);
                    // The extra is stored with whatever type getMember_credit returns, and
                    // MyPointActivity must read it back with the matching getter.
                    intent.putExtra("point_value",mQiandaoInfo.getMember_credit());
                    context.startActivity(intent);
                }
                cancel();
                break;
        }
    }
}
