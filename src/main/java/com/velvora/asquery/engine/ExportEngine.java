package com.velvora.asquery.engine;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.asquery.QueryHelper;
import com.velvora.asquery.engine.impl.ControlObject;
import com.velvora.asquery.engine.impl.EmptyExport;
import com.velvora.awe.util.ObjectConverts;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/*****************************************************************************
 * 异步查询导出引擎
 ****************************************************************************/
public class ExportEngine implements Runnable {
	/** 线程数量 默认3* */
	private int ThreadCount = 3;
	/** 运行日志显示时间间隔 默认1分钟 **/
	private int TimeShow = 60 * 1000;
	/** 对状态的公告 和 控制 **/
	// 当前导出数量
	private int totalCount = 0;
	// 公告的个数
	private int showCount = 0;

	/** 临时文件路径 */

	private String enginePath = "/tmp/DownLoad";

	/** 任务队列 **/
	private BlockingQueue<IExportRequest> queue = null;

	/** 导出对象 **/
	private static ExportEngine instance = null;

	/** 线程启动停止标记 **/
	private static volatile boolean isStart = false;

	/**
	 * Written only when a worker thread ends.
	 */
	private static boolean isForceStop = false;

	/** 运行日志显示记录 **/
	private static Date dShowTime = new Date();

	private Log log=ARE.getLog(ExportEngine.class);  

	private ExportEngine() {
		// The path from QueryHelper replaces the "/tmp/DownLoad" default at construction.
		this.enginePath = QueryHelper.getQueryFilePath();
	}

	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public synchronized static ExportEngine getInstance() {
		if (instance == null) {
			instance = new ExportEngine();
		}
		return instance;
	}

	/**
	 * 获取工作空间位置
	 * 
	 * @return
	 */
	public String getEnginePath() {
		return this.enginePath;
	}

	/**
	 * 设置工作空间位置
	 * 
	 * @param sEnginePath
	 */
	public void setEnginePath(String sEnginePath) {
		this.enginePath = sEnginePath;
	}

	/**
	 * 设置线程数量
	 * 
	 * @param ThreadCount
	 */
	public ExportEngine setThreadCount(int ThreadCount) {
		// Takes effect only before the first export, since start sizes the queue and pool from it.
		this.ThreadCount = ThreadCount;
		return this;
	}

	/**
	 * 异步导出接口
	 * 
	 * @param er
	 */
	public synchronized IExportRequest export(IExportRequest er) {

		// The engine is started lazily on the first request.
		if (!isStart) {
			this.start();
		}
		try {

			// Marked waiting and written to disk before it is offered, so a worker that takes it
			// at once can't have its later status overwritten by this one. The status file
			// "<exportID>.obj" is what queryStatus reads back, so its name must match there.
			er.setStatus(IExportRequest.STATUS_WAIT);
			ObjectConverts.saveObject(new File(this.enginePath + "/"
					+ er.getExportID()+".obj"), new ControlObject(er));
			// Waits up to 10 seconds for queue space.
			this.queue.offer(er, 10, TimeUnit.SECONDS);
		}
		catch (ClassNotFoundException | InterruptedException | IOException e) {
			log.error("异步导出文件错误！",e);
		}
		return er;
	}

	/**
	 * 查询任务状态
	 * 
	 * @param sExportID
	 * @return
	 */
	public synchronized int queryStatus(String sExportID) {
		IExportRequest er=null;
		try {
		
			er = (IExportRequest) ObjectConverts.getObject(new File(
					this.enginePath + "/" + sExportID+".obj"));
			
	
		} catch (ClassNotFoundException e) {
			// A missing or unreadable status file is reported as STATUS_NOT_EXISTS.
			return IExportRequest.STATUS_NOT_EXISTS;
		} catch (IOException e) {
			return IExportRequest.STATUS_NOT_EXISTS;
		}
		return er.getStatus();
	}

	/**
	 * 查询任务状态
	 * 
	 * @param er
	 * @return
	 */
	public synchronized int queryStatus(IExportRequest er) {
		return er.getStatus();
	}

	
	/**
	 * 启动线程
	 */
	private synchronized void start() {
		// The queue holds ThreadCount * 5 + 50 requests, 65 with the default 3 threads.
		this.queue = new ArrayBlockingQueue<IExportRequest>(
				this.ThreadCount * 5 + 50);
		// Set before the engine thread starts, so the next export call finds the engine started.
		isStart = true;
		/**除主线程外的，单独新建一个线程执行*/
		new Thread(this).start();
		
	}

	/**
	 * 强制停止
	 */
	public synchronized void forceStop() {
		if (isStart) {
			/** 停止任务线程提交 **/
			this.queue.clear();
		}
	}

	/**
	 * 软件停止
	 */
	public synchronized void stop() {
		log.info("ExportEngine Stoping ...");
		if (isStart) {
			// A single EmptyExport is enough: each worker that takes it puts a new one back before
			// leaving, so it passes from thread to thread until all have stopped.
			this.queue.add(new EmptyExport());
		}
	}
	
	
	/**
	 * 删除临时路径中超过一天的导出文件
	 */
	public void clearTmpPath(){
		new Thread(new Runnable() {
			public void run() {
				File clearFiles[]=new File(enginePath).listFiles(new FileFilter() {
					Long cDate=new Date().getTime();
					
					// One day in milliseconds: files last changed more than 24 hours ago are
					// deleted.
					Long L_TIME_CHECK=Long.valueOf(86400000);
					public boolean accept(File file) {
						if(cDate-file.lastModified()>L_TIME_CHECK){
							return true;
						}else{
							return false;
						}
					}
				});
				// listFiles returns null when the path does not exist or cannot be read.
				if(clearFiles==null){
					return;
				}
				for(int i=0;i<clearFiles.length;i++){
					if(!clearFiles[i].delete()){
						log.warn("delete file [" + clearFiles[i].getAbsolutePath() + "] failed");
					}
				}
			}
		}).start();
	}


	public void run() {
		log.info("ExportEngine Starting ...");
		ExecutorService exec = Executors.newFixedThreadPool(ThreadCount);
		for (int index = 0; index < ThreadCount; index++) {
			Runnable hThread = new Runnable() {
				public void showInfo(IExportRequest er){
					// The workers share the counters and the show time, so they change under one lock.
					synchronized (ExportEngine.this) {
						ExportEngine.this.totalCount++;
					
						// At most once per TimeShow interval, one minute by default, a status line is
						// logged and old temporary files are cleared.
						if (new Date().getTime() - dShowTime.getTime() > TimeShow) {
							ExportEngine.this.showCount++;
							dShowTime = new Date();
							StringBuffer sbf = new StringBuffer("ExportEngine ShowInfo[");
							sbf.append(ExportEngine.this.showCount);
							sbf.append("]");
							sbf.append(" 队列长度[");
							sbf.append(ExportEngine.this.ThreadCount * 5 + 50);
							sbf.append("]");
							sbf.append(" 处理线程数量[");
							sbf.append(ThreadCount);
							sbf.append("]");
							sbf.append(" 总导出数量[");
							sbf.append(ExportEngine.this.totalCount);
							sbf.append("]");
							sbf.append("[");
							sbf.append(er.getExportID());
							sbf.append("]");
							sbf.append("[");
							sbf.append(er.getExportFile());
							sbf.append("]");
							log.info(sbf);
							clearTmpPath();
						}
					}
				}
				
				public void run() {
					IExportRequest er = null;
					log.info("ExportEngine Thread["
							+ Thread.currentThread().getName() + "] Started");
					while (isStart) { // 判断线程是否为停止状态!!!
						try {
							er = ExportEngine.this.queue.take();
							// 判断是否是关闭线程对象
							if (er.getStatus() == IExportRequest.STATUS_EMPTY) {
								ExportEngine.this.queue.add(new EmptyExport());
								break;
							} 

							er.setStatus(IExportRequest.STATUS_EXPORTING);
							// The status file is rewritten before and after export so queryStatus
							// sees "exporting" and then "finished".
							ObjectConverts.saveObject(new File(enginePath
									+ "/" + er.getExportID()+".obj"),
									new ControlObject(er));
							er.export();
							er.setStatus(IExportRequest.STATUS_FINSIH);
							ObjectConverts.saveObject(new File(enginePath
									+ "/" + er.getExportID()+".obj"),
									new ControlObject(er));
							
							this.showInfo(er);
							er=null;
						} 
						catch (ClassNotFoundException | IOException e) {
							
							log.error("ExportEngine Thread["
									+ Thread.currentThread().getName()
									+ "] export error！",e);

							// An IO error gives up the current request only; the thread goes on
							// with the next one.
						} 
						catch (InterruptedException e) {
							log.error("ExportEngine Thread["
									+ Thread.currentThread().getName()
									+ "] interrupted！",e);
							// An interrupt ends this worker thread.
							break;
						} 

					}// while end
					log.info("ExportEngine Thread["
							+ Thread.currentThread().getName() + "] Stoped");
					// The first worker to stop clears isStart for all, so the others leave their
					// loop after their current take.
					isStart = false;
					isForceStop = false;
				}// start run end

			}; // start hThread end
			exec.execute(hThread);// 启动线程
		}
		// shutdown only stops new tasks; the workers already submitted keep running until they
		// leave their loop.
		exec.shutdown();
		log.info("ExportEngine Started");
	}

}
