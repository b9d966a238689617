/*
 * Holds app-wide constants: a preference key and file name, a version number and the server base
 * address.
 */
package com.elverix.qushan.view.photoview;

public final class Config {

	// 是否只在wifi的情况下访问网络
	public static final String ONLY_WIFI = "only_wifi";

	// 配置文件
	public static final String SETTING_FILE = "art_preference";

	// 这里面存放了，版本号等配置
	public static final double VERSION = 1.0;

	// 服务器端的地址
	public static final String IP = "http://203.0.113.7:10010/";

}
