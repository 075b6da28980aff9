package com.velvora.asquery.engine;

/**
 * 静态常量
 */
public class EngineConstants {
	//导出全部数据的限制
	public final static int EXPORT_MAX_NUM = 10000;
	
	
}
