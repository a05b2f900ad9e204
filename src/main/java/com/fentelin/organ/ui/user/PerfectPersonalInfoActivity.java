/*
 * Collects the user's real name, the baby's name and optional birthday, a home region and a
 * school, then sends them with OrganApi.modifyBabyInfo. The region pickers form a cascade: a new
 * province reloads cities, a new city reloads districts, and a district reloads schools, and each
 * step clears everything below it. cityParentId, districtParentId and schoolKey record what was
 * last requested. A repeated selection of the same item therefore sends nothing, and a reply that
 * arrives after the user has moved on is dropped. On success, the saved baby data and the name are
 * written back into the stored login.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.BabyData;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.server.bean.SchoolData;
import com.fentelin.base.server.bean.UserInfo;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.RegionData;
import com.fentelin.organ.server.bean.user.ReqSchoolData;
import com.fentelin.organ.server.bean.user.RspObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 完善资料：本人姓名、宝宝姓名和生日、省市区及学校。提交成功后写回登录信息，RESULT_OK 并关闭。
 * 省市区逐级由 listDistricts 加载（省份的父 id 为 0），学校按所选省市区名称由 listSchools 加载。
 */
public class PerfectPersonalInfoActivity extends BaseCompatActivity implements View.OnClickListener {

    private EditText realnameEdit;
    private EditText babyNameEdit;
    private EditText birthdayEdit;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner districtSpinner;
    private Spinner schoolSpinner;

    /**
     * Each list mirrors its spinner's adapter item for item, so selected can use a spinner
     * position to index the matching list.
     */
    private final List<RegionData> provinces = new ArrayList<RegionData>();
    private final List<RegionData> cities = new ArrayList<RegionData>();
    private final List<RegionData> districts = new ArrayList<RegionData>();
    private final List<SchoolData> schools = new ArrayList<SchoolData>();

    // 已为哪个父 id / 哪组省市区发出请求，用来去重并丢弃过时的应答
    private int cityParentId = -1;
    /**
     * A value of -1 means no request is pending or loaded for that level. Region ids from the
     * server are compared against it.
     */
    private int districtParentId = -1;
    /**
     * Null means no school request is current. Otherwise it holds the province|city|district key
     * of the latest request.
     */
    private String schoolKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_personal_info);
        realnameEdit = (EditText) findViewById(R.id.et_perfect_info_realname);
        babyNameEdit = (EditText) findViewById(R.id.et_perfect_info_baby_name);
        birthdayEdit = (EditText) findViewById(R.id.et_perfect_info_birthday);
        provinceSpinner = (Spinner) findViewById(R.id.sp_perfect_info_province);
        citySpinner = (Spinner) findViewById(R.id.sp_perfect_info_city);
        districtSpinner = (Spinner) findViewById(R.id.sp_perfect_info_district);
        schoolSpinner = (Spinner) findViewById(R.id.sp_perfect_info_school);
        findViewById(R.id.btn_perfect_info_submit).setOnClickListener(this);

        // Prefills the form from the stored user info, so a second visit starts from the saved
        // values. Fields that are empty there are left untouched.
        UserInfo userInfo = AccountManager.getUserInfo2();
        if (!TextUtils.isEmpty(userInfo.realname)) {
            realnameEdit.setText(userInfo.realname);
        }
        if (userInfo.baobaodata != null) {
            if (!TextUtils.isEmpty(userInfo.baobaodata.name)) {
                babyNameEdit.setText(userInfo.baobaodata.name);
            }
            if (!TextUtils.isEmpty(userInfo.baobaodata.birthday)) {
                birthdayEdit.setText(userInfo.baobaodata.birthday);
            }
        }

        // All three listeners lead into the change handlers. Those handlers ignore a selection
        // equal to the one already requested, so repeated callbacks for an unchanged selection
        // start no new request.
        provinceSpinner.setOnItemSelectedListener(new SimpleItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onProvinceChanged();
            }
        });
        citySpinner.setOnItemSelectedListener(new SimpleItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onCityChanged();
            }
        });
        districtSpinner.setOnItemSelectedListener(new SimpleItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onDistrictChanged();
            }
        });

        // Provinces load first, and every lower level is then driven from their response.
        loadProvinces();
    }

    // region 省市区与学校

    private void loadProvinces() {
        OrganApi.listDistricts(0, new ResponseCallback<RspObject>() {
            @Override
            public void onResponse(RspObject response, ServerError error) {
                // A reply that arrives while the activity is finishing is ignored, so no spinner
                // of a closing screen is touched.
                if (isFinishing()) {
                    return;
                }
                if (error != null) {
                    showError(error);
                    return;
                }
                setRegions(provinceSpinner, provinces, response);
                // Called directly so cities start loading for whichever province is selected once
                // the adapter is set. If the spinner listener also fires, the cityParentId check
                // turns the second call into a no-op.
                onProvinceChanged();
            }
        });
    }

    private void onProvinceChanged() {
        final RegionData province = selected(provinceSpinner, provinces);
        if (province == null) {
            return;
        }
        // Same province as last requested, for example a repeated selection event: nothing below
        // is reset and no request is sent.
        if (province.id == cityParentId) {
            return;
        }
        // The new parent is recorded before the request so the reply can be checked against it.
        // The lower levels and their markers are reset so nothing from the old province survives.
        cityParentId = province.id;
        districtParentId = -1;
        schoolKey = null;
        setRegions(citySpinner, cities, null);
        setRegions(districtSpinner, districts, null);
        setSchools(null);
        OrganApi.listDistricts(province.id, new ResponseCallback<RspObject>() {
            @Override
            public void onResponse(RspObject response, ServerError error) {
                // Drops the reply if another province was chosen in the meantime. Picking province
                // 11 and then 12 leaves cityParentId at 12, so the reply for 11 is discarded.
                if (isFinishing() || cityParentId != province.id) {
                    return;
                }
                if (error != null) {
                    // 允许重新选择同一省份时再次加载
                    cityParentId = -1;
                    showError(error);
                    return;
                }
                setRegions(citySpinner, cities, response);
                // Continues the cascade into the first listed city without waiting for a selection
                // event.
                onCityChanged();
            }
        });
    }

    private void onCityChanged() {
        final RegionData city = selected(citySpinner, cities);
        if (city == null) {
            // 该省份下没有城市时直接按省份找学校
            loadSchools();
            return;
        }
        // A repeated selection of the city already requested leaves the districts and schools as
        // they are.
        if (city.id == districtParentId) {
            return;
        }
        districtParentId = city.id;
        schoolKey = null;
        setRegions(districtSpinner, districts, null);
        setSchools(null);
        OrganApi.listDistricts(city.id, new ResponseCallback<RspObject>() {
            @Override
            public void onResponse(RspObject response, ServerError error) {
                // Applies the same staleness rule as for cities, this time keyed by
                // districtParentId.
                if (isFinishing() || districtParentId != city.id) {
                    return;
                }
                if (error != null) {
                    // Reset so that selecting the same city again retries the load.
                    districtParentId = -1;
                    showError(error);
                    return;
                }
                setRegions(districtSpinner, districts, response);
                onDistrictChanged();
            }
        });
    }

    private void onDistrictChanged() {
        loadSchools();
    }

    /**
     * Works from whatever the three spinners show right now. A missing city or district is sent as
     * null, so a search by province only, or by province and city only, is possible.
     */
    private void loadSchools() {
        RegionData province = selected(provinceSpinner, provinces);
        RegionData city = selected(citySpinner, cities);
        RegionData district = selected(districtSpinner, districts);
        if (province == null) {
            return;
        }
        final String provinceName = province.name;
        final String cityName = city != null ? city.name : null;
        final String districtName = district != null ? district.name : null;
        // String concatenation turns a null name into the text null. Province A with no city
        // therefore gives the key A|null|null, which differs from any key that has a real city.
        final String key = provinceName + "|" + cityName + "|" + districtName;
        // An identical key means this combination was already requested or loaded, so the school
        // list is kept as it is.
        if (key.equals(schoolKey)) {
            return;
        }
        schoolKey = key;
        setSchools(null);
        OrganApi.listSchools(provinceName, cityName, districtName, new ResponseCallback<ReqSchoolData>() {
            @Override
            public void onResponse(ReqSchoolData response, ServerError error) {
                // Only the reply for the latest key is applied; a reply for an older key is
                // discarded.
                if (isFinishing() || !key.equals(schoolKey)) {
                    return;
                }
                if (error != null) {
                    // Clearing the key lets the same combination be requested again later.
                    schoolKey = null;
                    showError(error);
                    return;
                }
                setSchools(response != null ? response.list : null);
            }
        });
    }

    /**
     * Replaces the backing list and the adapter together so positions stay aligned. Null entries
     * are skipped in both, and a null response simply empties the spinner.
     */
    private void setRegions(Spinner spinner, List<RegionData> target, RspObject response) {
        target.clear();
        if (response != null && response.list != null) {
            for (RegionData region : response.list) {
                if (region != null) {
                    target.add(region);
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (RegionData region : target) {
            names.add(region.name);
        }
        spinner.setAdapter(createAdapter(names));
    }

    /**
     * Works like setRegions but for the school spinner. Passing null clears it, which is how each
     * change at an upper level hides schools that no longer match.
     */
    private void setSchools(List<SchoolData> list) {
        schools.clear();
        if (list != null) {
            for (SchoolData school : list) {
                if (school != null) {
                    schools.add(school);
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (SchoolData school : schools) {
            names.add(school.name);
        }
        schoolSpinner.setAdapter(createAdapter(names));
    }

    private ArrayAdapter<String> createAdapter(List<String> names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Returns null when nothing is selected, where AdapterView reports INVALID_POSITION (-1), or
     * when the position falls outside the backing list.
     */
    private static <T> T selected(Spinner spinner, List<T> items) {
        int position = spinner.getSelectedItemPosition();
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    // endregion

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_perfect_info_submit) {
            submit(v);
        }
    }

    /**
     * Checks run in this order: name, baby name, birthday, school. They stop at the first failure
     * and move focus to the failing field when there is one.
     */
    private void submit(View v) {
        final String realname = realnameEdit.getText().toString().trim();
        String babyName = babyNameEdit.getText().toString().trim();
        String birthday = birthdayEdit.getText().toString().trim();
        SchoolData school = selected(schoolSpinner, schools);
        if (TextUtils.isEmpty(realname)) {
            XLTToast.makeText(this, R.string.perfect_personal_info_error_realname).show();
            realnameEdit.requestFocus();
            return;
        } else if (TextUtils.isEmpty(babyName)) {
            XLTToast.makeText(this, R.string.perfect_personal_info_error_baby_name).show();
            babyNameEdit.requestFocus();
            return;
        } else if (!TextUtils.isEmpty(birthday) && !isValidDate(birthday)) {
            XLTToast.makeText(this, R.string.perfect_personal_info_error_birthday).show();
            birthdayEdit.requestFocus();
            return;
        } else if (school == null) {
            XLTToast.makeText(this, R.string.perfect_personal_info_error_school).show();
            return;
        }
        // Any region level may be missing, and a missing level is then sent as an empty string.
        RegionData province = selected(provinceSpinner, provinces);
        RegionData city = selected(citySpinner, cities);
        RegionData district = selected(districtSpinner, districts);

        final BabyData babyData = new BabyData();
        // The existing baobaouid is copied when stored baby data exists; otherwise it keeps the
        // BabyData default.
        BabyData old = AccountManager.getUserInfo2().baobaodata;
        if (old != null) {
            babyData.baobaouid = old.baobaouid;
        }
        babyData.name = babyName;
        babyData.birthday = birthday;
        babyData.schoolid = school.schoolid;
        babyData.classname = school.name;
        babyData.resideprovince = province != null ? province.name : "";
        babyData.residecity = city != null ? city.name : "";
        babyData.residedist = district != null ? district.name : "";

        hideSoftInput(v);
        showProgress(R.string.perfect_personal_info_processing);
        OrganApi.modifyBabyInfo(realname, babyData, new ResponseCallback<RspObject>() {
            @Override
            public void onResponse(RspObject response, ServerError error) {
                hideProgress();
                if (error == null) {
                    // Prefers the first baby record from the response and falls back to the data
                    // that was sent, so the stored login holds the server's values whenever there
                    // are any.
                    BabyData saved = babyData;
                    if (response != null && response.baobaodata != null
                            && !response.baobaodata.isEmpty() && response.baobaodata.getFirst() != null) {
                        saved = response.baobaodata.getFirst();
                    }
                    RspLogin login = AccountManager.getLoginResponse();
                    if (login != null) {
                        // A login without member info gets a fresh UserInfo, so the name and baby
                        // data can still be stored.
                        if (login.member == null) {
                            login.member = new UserInfo();
                        }
                        login.member.realname = realname;
                        login.member.baobaodata = saved;
                        AccountManager.saveLoginResponse(login);
                    }
                    // RESULT_OK with an empty intent is the only signal the caller receives. On
                    // failure the screen stays open and shows the error.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else {
                    showError(error);
                }
            }
        });
    }

    private static boolean isValidDate(String text) {
        // The pattern rejects forms such as a one-digit month before any parsing happens.
        if (!text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Non-lenient parsing rejects values that fit the pattern but are not real dates, such as
        // month 13, instead of rolling them over into the next year.
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private void showError(ServerError error) {
        // An error without a message produces no toast.
        if (!TextUtils.isEmpty(error.getMessage())) {
            XLTToast.makeText(this, error.getMessage()).show();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.perfect_personal_info_title;
    }

    /**
     * Lets each listener implement only onItemSelected. A cleared selection does nothing.
     */
    private abstract static class SimpleItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
