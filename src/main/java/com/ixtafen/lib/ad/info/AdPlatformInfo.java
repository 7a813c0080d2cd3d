/*
 * Describes one ad platform and the ad units set up for it. A static factory such as toMax or
 * toHuawei creates an instance with its platform string set. addAdUnit calls then append units of
 * a given type, optionally with a code, and allUnit hands the collected list to the code that
 * reads the configuration.
 */
package com.ixtafen.lib.ad.info;

import androidx.annotation.NonNull;

import com.ixtafen.lib.ad.anno.AdType;

import java.util.ArrayList;
import java.util.List;

public class AdPlatformInfo {
  /**
   * Stays "empty" when the public constructor is used instead of one of the factories.
   */
  public String platform = "empty";
  private final List<AdUnit> unitList = new ArrayList<>();

  public AdPlatformInfo(){}

  public static AdPlatformInfo toTopOn(){
    AdPlatformInfo adOtherPlatformInfo = new AdPlatformInfo();
    adOtherPlatformInfo.platform = "topOn";
    return adOtherPlatformInfo;
  }

  public static AdPlatformInfo toMax(){
    AdPlatformInfo adOtherPlatformInfo = new AdPlatformInfo();
    adOtherPlatformInfo.platform = "max";
    return adOtherPlatformInfo;
  }

  public static AdPlatformInfo toQixun(){
    AdPlatformInfo adOtherPlatformInfo = new AdPlatformInfo();
    adOtherPlatformInfo.platform = "qixun";
    return adOtherPlatformInfo;
  }

  /**
   * Each call appends a new unit, so adding the same type twice gives two entries; the unit is
   * returned so the caller can set further fields on it.
   */
  public AdUnit addAdUnit(@AdType String type){
    AdUnit adUnit = new AdUnit();
    adUnit.type = type;
    unitList.add(adUnit);
    return adUnit;
  }

  public AdUnit addAdUnit(@AdType String type, @NonNull String code){
    AdUnit adUnit = new AdUnit();
    adUnit.type = type;
    adUnit.code = code;
    unitList.add(adUnit);
    return adUnit;
  }

  /**
   * Returns the backing list itself, so changes the caller makes to it show up in this object.
   */
  public List<AdUnit> allUnit() {
    return unitList;
  }

  public static AdPlatformInfo toOppo() {
    AdPlatformInfo adOtherPlatformInfo = new AdPlatformInfo();
    adOtherPlatformInfo.platform = "oppo";
    return adOtherPlatformInfo;
  }

  public static AdPlatformInfo toVivo() {
    AdPlatformInfo adOtherPlatformInfo = new AdPlatformInfo();
    adOtherPlatformInfo.platform = "vivo";
    return adOtherPlatformInfo;
  }

  public static AdPlatformInfo toHuawei() {
    AdPlatformInfo adOtherPlatformInfo = new AdPlatformInfo();
    adOtherPlatformInfo.platform = "huawei";
    return adOtherPlatformInfo;
  }

  public static AdPlatformInfo toMi() {
    AdPlatformInfo adOtherPlatformInfo = new AdPlatformInfo();
    adOtherPlatformInfo.platform = "mi";
    return adOtherPlatformInfo;
  }
}
