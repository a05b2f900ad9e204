/*
 * Builds one of two requests that edit a child profile, chosen by modifyType. The two full
 * constructors fix the type themselves and fill the matching fields. getReqParams and getReqUrl
 * both branch on the same type, so the parameters and the endpoint always correspond. Base edits
 * send only the fields that were given, while school edits send every school field.
 */
package com.fentelin.organ.server.bean.user;

import android.text.TextUtils;

import com.fentelin.base.util.JsonObjUtil;
import com.fentelin.organ.server.bean.school.IBaseReq;

/**
 * 请求宝宝接口
 */
public class ReqBabayData implements IBaseReq {
    private long baobaouid;

    /**
     * Values compared against modifyType in getReqParams and getReqUrl.
     */
    public static final int MODIFY_BASE_DATA = 1;   //修改基本信息
    public static final int MODIFY_SHCOOL_DATA = 2; //修改学校信息

    /**
     * Relative endpoint paths chosen in getReqUrl by modifyType.
     */
    private static String MODIFY_BASE_URL = "user.php?mod=modbaobao&cmdcode=126";
    private static String MODIFY_SCHOOL_URL = "user.php?mod=modbaobaoschool&cmdcode=127";

    private int modifyType;
    /**
     * Sets only the type; every other field keeps its default (0 or null) unless set elsewhere.
     */
    public ReqBabayData(int modifyType) {
        this.modifyType = modifyType;
    }

    /**
     * 修改宝宝基本资料
     * @param baobaouid 用户Id
     * @param name 宝宝名字
     * @param birthdate 宝宝生日
     * @param classname 班级名
     */
    public ReqBabayData(long baobaouid, String name, long birthdate, String classname) {
        // The type is fixed to the base-data branch, so the school fields stay unset.
        this.modifyType = MODIFY_BASE_DATA;
        this.baobaouid = baobaouid;
        this.name = name;
        this.birthdate = birthdate;
        this.classname = classname;
    }

    /**
     * 修改学校
     * @param baobaouid 用户Id
     * @param schoolid 宝宝学校
     * @param schoolname
     * @param resideprovince
     * @param residecity
     * @param residedist
     * @param message
     */
    public ReqBabayData(long baobaouid, long schoolid, String schoolname,
                        String resideprovince, String residecity, String residedist, String message) {
        // The type is fixed to the school branch, so name, birthdate and classname stay unset.
        this.modifyType = MODIFY_SHCOOL_DATA;
        this.baobaouid = baobaouid;
        this.schoolid = schoolid;
        this.schoolname = schoolname;
        this.resideprovince = resideprovince;
        this.residecity = residecity;
        this.residedist = residedist;
        this.message = message;
    }

    /** 学校Id*/
    private long schoolid;

    /** 学校名*/
    private String schoolname;

    /** 省份*/
    private String resideprovince;

    /** 城市*/
    private String residecity;

    /** 地区*/
    private String residedist;

    /** 留言*/
    private String message;

    /** 宝宝名字*/
    private String name;

    /**宝宝年龄时间戳*/
    private long birthdate;

    /** 班级名*/
    private String classname;

    @Override
    public String getReqParams() {
        JsonObjUtil reqParam = JsonObjUtil.getInstance();
        // baobaouid is sent for every modifyType.
        reqParam.addParam("baobaouid",baobaouid);
        if(modifyType == MODIFY_SHCOOL_DATA) {
            // All six school fields are added even when null or empty.
            reqParam.addParam("schoolid",schoolid)
                    .addParam("schoolname",schoolname)
                    .addParam("resideprovince",resideprovince)
                    .addParam("residecity",residecity)
                    .addParam("residedist",residedist)
                    .addParam("message",message);
        }else if(modifyType == MODIFY_BASE_DATA) {
            // Empty name, zero birthdate and empty classname are omitted. For example,
            // ReqBabayData(5, "", 0, "A") sends only baobaouid 5 and classname "A".
            if(!TextUtils.isEmpty(name)) {
                reqParam.addParam("name",name);
            }
            if(birthdate != 0) {
                reqParam.addParam("birthdate",birthdate);
            }
            if(!TextUtils.isEmpty(classname)) {
                reqParam.addParam("classname",classname);
            }

        }
        return reqParam.toJsonString();
    }

    @Override
    public String getReqUrl() {
        // Any modifyType other than the two constants gets an empty path back.
        if(modifyType == MODIFY_SHCOOL_DATA){
            return MODIFY_SCHOOL_URL;
        }else if(modifyType == MODIFY_BASE_DATA) {
            return MODIFY_BASE_URL;
        }
        return "";
    }
}
