/*
 * Defines a serializable export job. The engine queues the job, runs export(), and saves its
 * status under its export ID.
 */
package com.velvora.asquery.engine;

import java.io.Serializable;
import java.util.Date;

/**
 * 导出接口
 * 
 */
public interface IExportRequest extends Serializable {
	/**
	 * 不存在
	 */
	public final static int STATUS_NOT_EXISTS = -1;
	/**
	 * 空任务
	 */
	public final static int STATUS_EMPTY = -2;
	/**
	 * 等待
	 */
	public final static int STATUS_WAIT = 0;
	/**
	 * 导出
	 */
	public final static int STATUS_EXPORTING = 2;
	/**
	 * 完成
	 */
	public final static int STATUS_FINSIH=8;

	public void setName(String name);

	public String getName();
	
	/**
	 * The engine sets 0 (wait), then 2 (exporting), then 8 (finished), and uses -2 to mark its
	 * stop job.
	 */
	public void setStatus(int status);

	public int getStatus();
	
	public String getExportID();//获取导出对象统计标志
	
	public String getExportFile();//获取导出文件
	
	public Date getBeginTime();//获取导出对象开始执行时间
	
	public void export();//执行导出接口
}
