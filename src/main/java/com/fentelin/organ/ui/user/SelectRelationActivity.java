/*
 * Offers 25 preset relation options plus one custom option, and returns the chosen relation id and
 * name to the caller with RESULT_OK. On start, the "gxid" extra highlights the matching preset by
 * changing its background, and "gxname" is kept for the custom path. A preset click returns its id
 * and the option's displayed text at once. The custom option sets the id to 100, opens
 * InputRelationActivity for a result and relays the name typed there; selectedRelationId carries
 * that id from onClick to onActivityResult.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

/**
 * 选择关系
 */
public class SelectRelationActivity extends BaseCompatActivity implements View.OnClickListener {
    // relation option
    private TextView relationOption1;
    /**
     * Each option field N is bound to layout id relation_N, is highlighted when gxid equals N and
     * reports id N when clicked; options 1 through 25 all follow this pattern.
     */
    private TextView relationOption2;
    private TextView relationOption3;
    private TextView relationOption4;
    private TextView relationOption5;
    private TextView relationOption6;
    private TextView relationOption7;
    private TextView relationOption8;
    private TextView relationOption9;
    private TextView relationOption10;
    private TextView relationOption11;
    private TextView relationOption12;
    private TextView relationOption13;
    private TextView relationOption14;
    private TextView relationOption15;
    private TextView relationOption16;
    private TextView relationOption17;
    private TextView relationOption18;
    private TextView relationOption19;
    private TextView relationOption20;
    private TextView relationOption21;
    private TextView relationOption22;
    private TextView relationOption23;
    private TextView relationOption24;
    private TextView relationOption25;
    /**
     * Id of the earlier choice from the "gxid" extra, 0 when absent; 100 marks an earlier custom
     * name.
     */
    private int inputGxId;
    /**
     * Earlier name from "gxname"; null when the extra is missing, and forwarded to the input
     * screen only when inputGxId is 100.
     */
    private String inputGxName;
    //选中关系
    int selectedRelationId=0;
    /**
     * Request code for InputRelationActivity; onActivityResult ignores results with any other
     * code.
     */
    private static final int REQUEST_INPUT_RELATION = 301;

    /**
     * Binds the 25 preset views by id and highlights at most one of them from the incoming extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_relation);
        // 初始化关系选项
        relationOption1 = (TextView) findViewById(R.id.relation_1);
        relationOption2 = (TextView) findViewById(R.id.relation_2);
        relationOption3 = (TextView) findViewById(R.id.relation_3);
        relationOption4 = (TextView) findViewById(R.id.relation_4);
        relationOption5 = (TextView) findViewById(R.id.relation_5);
        relationOption6 = (TextView) findViewById(R.id.relation_6);
        relationOption7 = (TextView) findViewById(R.id.relation_7);
        relationOption8 = (TextView) findViewById(R.id.relation_8);
        relationOption9 = (TextView) findViewById(R.id.relation_9);
        relationOption10 = (TextView) findViewById(R.id.relation_10);
        relationOption11 = (TextView) findViewById(R.id.relation_11);
        relationOption12 = (TextView) findViewById(R.id.relation_12);
        relationOption13 = (TextView) findViewById(R.id.relation_13);
        relationOption14 = (TextView) findViewById(R.id.relation_14);
        relationOption15 = (TextView) findViewById(R.id.relation_15);
        relationOption16 = (TextView) findViewById(R.id.relation_16);
        relationOption17 = (TextView) findViewById(R.id.relation_17);
        relationOption18 = (TextView) findViewById(R.id.relation_18);
        relationOption19 = (TextView) findViewById(R.id.relation_19);
        relationOption20 = (TextView) findViewById(R.id.relation_20);
        relationOption21 = (TextView) findViewById(R.id.relation_21);
        relationOption22 = (TextView) findViewById(R.id.relation_22);
        relationOption23 = (TextView) findViewById(R.id.relation_23);
        relationOption24 = (TextView) findViewById(R.id.relation_24);
        relationOption25 = (TextView) findViewById(R.id.relation_25);

        //初始化选中
        Intent intent  = this.getIntent();
         // Missing extras give 0 for the id and null for the name.
         inputGxId = intent.getIntExtra("gxid", 0);
         inputGxName = intent.getStringExtra("gxname");
        // Only the background changes; the selection is not stored in selectedRelationId, which
        // stays 0 until a click.
        switch(inputGxId)
        {
            // For example, gxid 3 gives relationOption3 the selected background while the other
            // options keep theirs.
            case 1:
                relationOption1.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 2:
                relationOption2.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 3:
                relationOption3.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 4:
                relationOption4.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 5:
                relationOption5.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 6:
                relationOption6.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 7:
                relationOption7.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 8:
                relationOption8.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 9:
                relationOption9.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 10:
                relationOption10.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 11:
                relationOption11.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 12:
                relationOption12.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 13:
                relationOption13.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 14:
                relationOption14.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 15:
                relationOption15.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 16:
                relationOption16.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 17:
                relationOption17.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 18:
                relationOption18.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 19:
                relationOption19.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 20:
                relationOption20.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 21:
                relationOption21.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 22:
                relationOption22.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 23:
                relationOption23.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 24:
                relationOption24.setBackgroundResource(R.mipmap.family_relation_select);
                break;
            case 25:
                relationOption25.setBackgroundResource(R.mipmap.family_relation_select);
                break;

            // Covers 0 from a missing extra and 100 for a custom relation, which has no preset
            // view to highlight.
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Starts as an empty string; a click from a view matching no case keeps it empty and still
        // returns selectedRelationId as it stood.
        String relationName = "";
        Intent intent;
        switch (view.getId()) {
            // Each preset case records its number as the id and copies the option's current text,
            // so the returned name is whatever the layout displays; clicking relation_7 returns id
            // 7 and relationOption7's text.
            case R.id.relation_1:
                selectedRelationId = 1;
                relationName = relationOption1.getText().toString();
                break;
            case R.id.relation_2:
                selectedRelationId = 2;
                relationName = relationOption2.getText().toString();
                break;
            case R.id.relation_3:
                selectedRelationId = 3;
                relationName = relationOption3.getText().toString();
                break;
            case R.id.relation_4:
                selectedRelationId = 4;
                relationName = relationOption4.getText().toString();
                break;
            case R.id.relation_5:
                selectedRelationId = 5;
                relationName = relationOption5.getText().toString();
                break;
            case R.id.relation_6:
                selectedRelationId = 6;
                relationName = relationOption6.getText().toString();
                break;
            case R.id.relation_7:
                selectedRelationId = 7;
                relationName = relationOption7.getText().toString();
                break;
            case R.id.relation_8:
                selectedRelationId = 8;
                relationName = relationOption8.getText().toString();
                break;
            case R.id.relation_9:
                selectedRelationId = 9;
                relationName = relationOption9.getText().toString();
                break;
            case R.id.relation_10:
                selectedRelationId = 10;
                relationName = relationOption10.getText().toString();
                break;
            case R.id.relation_11:
                selectedRelationId = 11;
                relationName = relationOption11.getText().toString();
                break;
            case R.id.relation_12:
                selectedRelationId = 12;
                relationName = relationOption12.getText().toString();
                break;
            case R.id.relation_13:
                selectedRelationId = 13;
                relationName = relationOption13.getText().toString();
                break;
            case R.id.relation_14:
                selectedRelationId = 14;
                relationName = relationOption14.getText().toString();
                break;
            case R.id.relation_15:
                selectedRelationId = 15;
                relationName = relationOption15.getText().toString();
                break;
            case R.id.relation_16:
                selectedRelationId = 16;
                relationName = relationOption16.getText().toString();
                break;
            case R.id.relation_17:
                selectedRelationId = 17;
                relationName = relationOption17.getText().toString();
                break;
            case R.id.relation_18:
                selectedRelationId = 18;
                relationName = relationOption18.getText().toString();
                break;
            case R.id.relation_19:
                selectedRelationId = 19;
                relationName = relationOption19.getText().toString();
                break;
            case R.id.relation_20:
                selectedRelationId = 20;
                relationName = relationOption20.getText().toString();
                break;
            case R.id.relation_21:
                selectedRelationId = 21;
                relationName = relationOption21.getText().toString();
                break;
            case R.id.relation_22:
                selectedRelationId = 22;
                relationName = relationOption22.getText().toString();
                break;
            case R.id.relation_23:
                selectedRelationId = 23;
                relationName = relationOption23.getText().toString();
                break;
            case R.id.relation_24:
                selectedRelationId = 24;
                relationName = relationOption24.getText().toString();
                break;
            case R.id.relation_25:
                selectedRelationId = 25;
                relationName = relationOption25.getText().toString();
                break;
            // The custom option does not finish here: it sets the id to 100 first so
            // onActivityResult can return it, then waits for the typed name.
            case R.id.relation_26:
                selectedRelationId = 100;
                 intent = new Intent(this,InputRelationActivity.class);
                //输入关系名称
                if(inputGxId==100){
                    // The earlier custom name is prefilled only when the previous selection was
                    // also custom.
                    intent.putExtra("gxname",inputGxName);
                }
                startActivityForResult(intent, REQUEST_INPUT_RELATION);
                // Returning skips the result below, so this activity stays open while
                // InputRelationActivity runs.
                return;
        }
        // Reached after any preset case: sends the id and name back under "relationId" and
        // "relationName" and closes.
        intent = new Intent();
        intent.putExtra("relationId", selectedRelationId);
        intent.putExtra("relationName", relationName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_INPUT_RELATION://输入关系返回
                // Both a non-null data Intent and RESULT_OK are required; a cancel leaves this
                // screen open so another option can be picked.
                if(data != null && resultCode == RESULT_OK){
                    Intent intent = new Intent();
                    // selectedRelationId holds 100 here, set just before the custom screen was
                    // launched.
                    intent.putExtra("relationId", selectedRelationId);
                    // The name comes from the child's "relationName" extra and is null if the
                    // child did not set it.
                    intent.putExtra("relationName", data.getStringExtra("relationName"));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
    @Override
    protected int getTitleResId() {
        return R.string.family_with_baby_relation;
    }
}
