/*
 * Data holder for a baby at the same school, with public fields plus getters for the nested school
 * and circle data, either of which may be null.
 */
package com.fentelin.organ.server.bean.user;

import com.fentelin.base.server.bean.SchoolData;
import com.fentelin.organ.server.bean.feed.CircleListData;

/**
 * 同校的宝宝
 */
public class SchoolBabyData {
    public long baobaouid;
    public String name;
    public String realname;
    /**
     * Field name kept exactly as spelled, since it has to match the incoming data key.
     */
    public String avartar;
    public int isattention;
    public SchoolData schooldata;
    public CircleListData circledata;

    public SchoolData getSchooldata() {
        return schooldata;
    }

    public CircleListData getCircledata() {
        return circledata;
    }
}
