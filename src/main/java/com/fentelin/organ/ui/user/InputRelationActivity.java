/*
 * Edits the relation name to the baby. The field is prefilled from the caller's "gxname" text, and
 * on confirm the trimmed text is returned to the caller and the screen closes.
 */
package com.fentelin.organ.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

/**
 * 自定义与宝宝的关系：附加参数 "gxname" 预填，确定后 RESULT_OK 带回 "relationName"。
 */
public class InputRelationActivity extends BaseCompatActivity implements View.OnClickListener {
    private EditText relationEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_relation);
        relationEdit = (EditText) findViewById(R.id.et_input_relation);
        // A missing extra gives null, which leaves the field empty.
        relationEdit.setText(getIntent().getStringExtra("gxname"));
        findViewById(R.id.btn_input_relation_ok).setOnClickListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.input_relation_title;
    }

    @Override
    public void onClick(View v) {
        // Only one button has this listener, so every click is treated as confirm. Input that is
        // blank after trimming shows a toast and keeps the screen open.
        String relation = relationEdit.getText().toString().trim();
        if (TextUtils.isEmpty(relation)) {
            showToast(getString(R.string.input_relation_error_empty));
            return;
        }
        hideSoftInput(relationEdit);
        setResult(RESULT_OK, new Intent().putExtra("relationName", relation));
        finish();
    }
}
