/*
 * Collects the nickname during registration. initData copies sex, userType, city and adCode from
 * the incoming intent. A text watcher enables the next button while the field holds text. On
 * click, after the nickname and network checks, it forwards all of these plus the nickname: to
 * RegSixthActivity when userType is "s", which skips the icon screen, and to RegFifthActivity
 * otherwise.
 */
package com.dalralia.company.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalralia.company.android.R;
import com.dalralia.company.android.tools.Tools;
import com.dalralia.company.android.widget.MyToast;

public class RegFourthActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Button btn_next;
    private EditText edit;
    private int sex;
    private String userType;
    private String city;
    private String adCode;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_reg_fouth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        btn_next = (Button) findViewById(R.id.btn_next);
        edit = (EditText) findViewById(R.id.edit);
    }

    private void setListeners() {
        btn_next.setOnClickListener(this);
        edit.addTextChangedListener(textWatcher);
    }

    /**
     * Both checks read the same field, so the button is enabled exactly when it holds at least one
     * character. A single space counts as text here.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String userName = ""+edit.getText();
            if ((charSequence.length() == 0)||(userName.length() == 0)) {
                btn_next.setEnabled(false);
            } else {
                btn_next.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void initData() {
        title.setText(R.string.reg_fourth_title);
        // Falls back to 1 when no "sex" extra was passed.
        sex = getIntent().getIntExtra("sex",1);
        userType = getIntent().getStringExtra("userType");
        city = getIntent().getStringExtra("city");
        adCode = getIntent().getStringExtra("adCode");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Prefixing "" turns the editor's text into a String, so the nickname is never null.
        String userName = ""+edit.getText();
        switch (v.getId()) {
            case R.id.btn_next:
                // Checked again at click time. On failure a toast is shown and no screen is
                // started.
                if(Tools.isEmpty(userName)){
                    MyToast.makeTextAnim(RegFourthActivity.this, R.string.nickname_error, Toast.LENGTH_SHORT,R.style.PopToast).show();
                    return;
                }

                if (!netWork.isNetworkConnected()) {
                    MyToast.makeTextAnim(RegFourthActivity.this, R.string.no_network, Toast.LENGTH_SHORT,R.style.PopToast).show();
                    return;
                }
                // Built for RegFifthActivity first, then replaced for type "s".
                intent = new Intent(RegFourthActivity.this, RegFifthActivity.class);
                // userType must be non-null here, since equals is called on it. On the "s" route
                // no iconID extra is sent, so RegSeventhActivity later falls back to 0.
                if(userType.equals("s")){
                    intent = new Intent(RegFourthActivity.this, RegSixthActivity.class);
                }
                intent.putExtra("sex",sex);
                intent.putExtra("userType",userType);
                intent.putExtra("userName",userName);
                intent.putExtra("city",city);
                intent.putExtra("adCode",adCode);
                startActivity(intent);
                break;

        }
    }
}
