/*
 * Sets the top activity's status bar colour from a colour string and picks the text shade:
 * "light-content" gives light text, and any other type gives dark text.
 */
package com.landavio.demo.Utils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ColorUtils;

public class StatusBarUtil {

	public static void setStatusBarColor(String color,String type){
			if(type.equals("light-content")){//浅色文字
				BarUtils.setStatusBarColor(ActivityUtils.getTopActivity(), ColorUtils.string2Int(color),true);
				BarUtils.setStatusBarLightMode(ActivityUtils.getTopActivity(),false);
			}else{//深色文字
				BarUtils.setStatusBarColor(ActivityUtils.getTopActivity(), ColorUtils.string2Int(color),true);
				BarUtils.setStatusBarLightMode(ActivityUtils.getTopActivity(),true);
			}
	}
}
