package com.garrora.daily.main.entry.home;

/**
 * 首页日期的相关信息
 */
public class HomeDateItem extends HomeItem {

}
