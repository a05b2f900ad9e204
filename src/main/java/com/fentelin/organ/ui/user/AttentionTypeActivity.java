package com.fentelin.organ.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

/**
 * 选亲属的身份：普通成员 0 或管理员 1，RESULT_OK 带回 "attentionType" 和 "authorityName"。
 */
public class AttentionTypeActivity extends BaseCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_type);
        RadioButton memberRadio = (RadioButton) findViewById(R.id.rb_attention_type_member);
        RadioButton managerRadio = (RadioButton) findViewById(R.id.rb_attention_type_manager);
        // A missing extra defaults to 0, and every value except 1 is treated as a plain member.
        int attentionType = getIntent().getIntExtra("attentionType", 0);
        memberRadio.setChecked(attentionType != 1);
        managerRadio.setChecked(attentionType == 1);
        memberRadio.setOnClickListener(this);
        managerRadio.setOnClickListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.attention_type_title;
    }

    @Override
    public void onClick(View v) {
        // Result follows whichever radio was tapped, e.g. tapping member on a screen opened with 1
        // returns 0 and the member label, and the screen closes at once.
        boolean manager = v.getId() == R.id.rb_attention_type_manager;
        Intent data = new Intent();
        data.putExtra("attentionType", manager ? 1 : 0);
        data.putExtra("authorityName", getString(manager ? R.string.attention_type_manager
                : R.string.attention_type_member));
        setResult(RESULT_OK, data);
        finish();
    }
}
