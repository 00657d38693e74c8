/*
 * Each method reads the user record stored as JSON under "userbean" in SPUtil and parses it into a
 * UserBean with GsonUtils on every call. Missing or unparsable data is swallowed, so the methods
 * return their fallback values instead of throwing.
 */
package com.lorvetro.module.weatherutil;

import com.lorvetro.module.bean.UserBean;
import com.lorvetro.module.util.GsonUtils;
import com.lorvetro.module.util.SPUtil;

public class GetDataUtils {
    public static boolean isVip(){
        boolean flag = false;
        int vip = 0;
        try{
            UserBean userBean = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean",""),UserBean.class);
            vip = userBean.getData().getVip();
        }catch (Exception e){
        }
        // Any nonzero vip value counts as VIP, and the result is saved under "isvip" on every
        // call.
        if(vip!=0){
            flag = true;
        }
        SPUtil.getInstance().putBoolean("isvip",flag);
        return flag;
    }

    public static String vipExpireTime(){
        String timecode = "";
        try{
            UserBean userBean = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean",""),UserBean.class);
            timecode = userBean.getData().getVipexpiretime();
        }catch (Exception e){
        }
        return timecode;
    }

    public static UserBean userData(){
        UserBean userBean = null;
        try{
            userBean = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean",""),UserBean.class);
        }catch (Exception e){
        }
        // Null when the stored JSON is missing or cannot be parsed.
        return userBean;
    }
}
