/*
 * Keeps track of a user's asynchronous query exports, one row per export, in the
 * jbo.awe.AWE_QUERY_USER business object. initQueryResult adds a row with status "0", and the
 * changeStatus methods later set status "1". The lookups find rows by user and status, and the
 * user-only lookup leaves out rows already at "1". Update errors are logged and not passed on,
 * while lookup, insert and delete errors are thrown to the caller.
 */
package com.velvora.asquery.comp;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.asquery.engine.ExportEngine;
import com.velvora.awe.util.DateXHelp;

import java.util.List;

public class QueryResultComp {

	public static final String QUERYCLASS = "jbo.awe.AWE_QUERY_USER";

	public List<BizObject>  getAsyncQueryResult(String userID, String status) throws JBOException
	{
		// Returns the rows that match both the given status and the user, so a null status or user
		// finds no match.
		List<BizObject> result = JBOFactory.createBizObjectQuery(QUERYCLASS, "status=:status and userid=:userid")
				                            .setParameter("status", status)
				                            .setParameter("userid", userID)
				                            .getResultList(false);
		return result;
	}
	
	/**
	 * 异步查询结果
	 * @param userID
	 * @return
	 * @throws JBOException
	 */
	public static List<BizObject> getAsyncQueryResult(String userID) throws JBOException
	{
		// Rows marked "1" by any changeStatus method drop out of this list.
		String querySql = "select * from O where UserID=:UserID and status<>'1'";
		List<BizObject> list = JBOFactory.createBizObjectQuery(QUERYCLASS, querySql).setParameter("UserID", userID)
							.getResultList(false);

		return list;
	}
	
	/**
	 * 初始化异步查询结果表，并更改状态
	 * @param userID
	 * @param queryID
	 * @param remark
	 * @throws JBOException
	 */
	public static void initQueryResult(String userID,String queryID, String remark) throws JBOException
	{
		BizObjectManager bm = JBOFactory.getBizObjectManager(QUERYCLASS);
		
		BizObject bo = bm.newObject();
		
		// FILEPATH calls ExportEngine.getInstance(), which creates the engine on first use, and
		// FILENAME is built from the query ID, so query ID "Q1" gives "Q1.xls".
		bo.setAttributeValue("USERID", userID)
			.setAttributeValue("QUERYID", queryID)
			.setAttributeValue("STATUS", "0")
			.setAttributeValue("FILEPATH", ExportEngine.getInstance().getEnginePath())
			.setAttributeValue("FILENAME", queryID+".xls")
			.setAttributeValue("STARTTIME", DateXHelp.getDateTimeString())
			.setAttributeValue("REMARK", remark);
		
		bm.saveObject(bo);
	}

	public static void changeStatus(String userID, String queryID)
	{
		try {
			
			BizObjectManager bm = JBOFactory.getBizObjectManager(QUERYCLASS);
			
			// Tries three times and sleeps 500 ms after each miss, so the row may appear up to
			// about 1.5 seconds late; after three misses the method returns with nothing changed.
			for(int i = 0; i < 3;i ++)
			{
				BizObject bo = bm.createQuery("userid=:UserID and QUERYID=:QueryID")
									.setParameter("UserID", userID)
									.setParameter("QueryID", queryID)
									.getSingleResult(true);
				
				if(bo != null)
				{
					bo.setAttributeValue("status", "1");
					bm.saveObject(bo);
					return;
				}
				else
					Thread.sleep(500);
			}
		} 
		catch (JBOException e) 
		{
			// The error is only logged, so the caller can't tell that the status was not changed.
			ARE.getLog(QueryResultComp.class).error("changeStatus by userID and queryID error!", e);
		}
		catch (InterruptedException e) 
		{
			ARE.getLog(QueryResultComp.class).error("The thread is interrupted!", e);
		}
	}
	
	public static void changeStatus(String userID)
	{
		// Marks every row of this user that is not already "1", whatever its query ID.
		String updateSql = "update O set status='1' where userid=:UserID and status<>'1'";
		try 
		{
			JBOFactory.createBizObjectQuery(QUERYCLASS, updateSql).setParameter("UserID", userID)
					.executeUpdate();
		} 
		catch (JBOException e) 
		{
			ARE.getLog(QueryResultComp.class).error("changeStatus by userID error!", e);
		}
	}
	
	public static void changeStatusByQueryID(String queryID)
	{
		String updateSql = "update O set status='1' where QUERYID=:QueryID and status<>'1'";
		try 
		{
			JBOFactory.createBizObjectQuery(QUERYCLASS, updateSql).setParameter("QueryID", queryID)
					.executeUpdate();
		} 
		catch (JBOException e) 
		{
			ARE.getLog(QueryResultComp.class).error("changeStatus by QueryID error!", e);
		}
	}

    public void deleteQueryResult(String serialNo) throws JBOException 
    {
    	// When no row has this serialNo, nothing is deleted and no error is raised.
    	JBOFactory.createBizObjectQuery(QUERYCLASS, "delete from O where serialNo=:serialNo")
					.setParameter("serialNo", serialNo).executeUpdate();
    }
}
