package com.priberen.xintoumama.bean;

/**
 * 检查升级
 */
public class VersionDetails extends ResultBean {
	public String Version;// 版本号
	public String upgrade;// 升级类型
	public boolean IsStop; // 是否停用
	public String DownLoadUrl; // 下载路径
	public String nowTime; // 当前时间
	public String Description; // 说明
	public String apkSize; // apk的大小
	public String apkName; // apk的名字
	/**
	 * isForceUpdate is its own flag; nothing here derives it from upgrade or IsStop.
	 */
	public boolean isForceUpdate;
}
