/*
 * Registration end screen: clears the title and fills its one text view with a colored HTML
 * message built from fixed strings, the nickname part in a separate color.
 */
package com.dalralia.company.android.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dalralia.company.android.R;

public class RegOverActivity extends BaseAppCompatActivity {
    private TextView content;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_reg_over;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {

        content = (TextView) findViewById(R.id.content);
    }

    private void setListeners() {
    }

    private void initData() {
        title.setText("");
        String nickname = "\u0275\ufffd\ufffd";
        // Both strings are joined and parsed by Html.fromHtml in one pass, so each font tag's
        // color applies only to its own run.
        String str = "<font color=#ffffff>\ufffd\ufffd\u04ed  </font><font color=#ff238c>"+nickname+"</font>";
        String str2 = "<font color=#ffffff>  \ufffd\ufffd\ufffd\ufffdBBER</font>";
        content.setText(Html.fromHtml(str + str2));
    }


}
