/*
 * Handles saved query schemes in jbo.awe.AWE_QUERY_INFO. It checks whether a scheme name is
 * already used by the current user, and it deletes or renames a scheme by its scheme number. It
 * also lists the schemes a user can see, which are the user's own plus any with IsPrivate '2'.
 * Delete and rename return "succeed" when at least one row changes, and "failed" otherwise.
 */
package com.velvora.asquery.comp;

import com.velvora.are.AREException;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.OperationContext;

import java.util.List;

public class QuerySchemeComp {

	public static final String SCHEMECLASS = "jbo.awe.AWE_QUERY_INFO";

	public static boolean isExist(String schemeName) 
	{
		try 
		{
			// The user comes from the current OperationContext, so this needs a context on the
			// calling thread.
			String userID = OperationContext.currentContext().getUserId();

			// Counts only this user's schemes with this name, so the same name saved by another
			// user doesn't count as taken.
			int iCount = JBOFactory.createBizObjectQuery(SCHEMECLASS,
					"QuerySchemeName=:QuerySchemeName and UserID=:UserID")
					.setParameter("UserID", userID).setParameter("QuerySchemeName", schemeName).getTotalCount();

			if (iCount > 0)
				return true;
			else
				return false;
		} 
		catch (AREException e) 
		{
			// On a lookup error the name is reported as taken, so no duplicate can be made.
			e.printStackTrace();
		}

		return true;
	}

	public static String deleteScheme(String schemeNo) throws JBOException 
	{
		String ql = "delete from O where QuerySchemeNo=:QuerySchemeNo";

		BizObjectQuery bq = JBOFactory.createBizObjectQuery(SCHEMECLASS, ql).setParameter("QuerySchemeNo", schemeNo);

		// With an unknown scheme number no row is deleted, and the result is "failed".
		return (bq.executeUpdate() > 0) ? "succeed" : "failed";
	}

	public static String renameScheme(String schemeNo, String newSchemeName) throws JBOException 
	{
		String ql = "update O set QuerySchemeName=:QuerySchemeName where QuerySchemeNo=:QuerySchemeNo";

		BizObjectQuery bq = JBOFactory.createBizObjectQuery(SCHEMECLASS, ql)
						.setParameter("QuerySchemeName", newSchemeName).setParameter("QuerySchemeNo", schemeNo);

		return (bq.executeUpdate() > 0) ? "succeed" : "failed";
	}

	public static BizObject getQueryScheme(String querySchemeNo) throws JBOException 
	{
		BizObject bo = JBOFactory.createBizObjectQuery(SCHEMECLASS, "QuerySchemeNo=:SchemeNo")
									.setParameter("SchemeNo", querySchemeNo).getSingleResult(false);

		return bo;
	}

	public static List<BizObject> getQuerySchemes(String queryClass, String userID, int iMaxSize) throws JBOException 
	{
		String ql = "SELECT QuerySchemeNo,QuerySchemeName FROM O"
						+ " where BizObjClass=:BizObjClass and (UserID=:UserID or IsPrivate='2') ORDER BY Frequency desc";

		BizObjectQuery bq = JBOFactory.createBizObjectQuery(SCHEMECLASS, ql)
									.setParameter("BizObjClass", queryClass)
									.setParameter("UserID", userID);

		// Rows come in descending Frequency order, and the result limit cuts the list at iMaxSize.
		List<BizObject> l = bq.setResultLimit(new QueryResult.Limit(2, 0, iMaxSize))
				.getResultList(false);

		return l;
	}

	public static List<BizObject> getQuerySchemes(String userID) throws JBOException {
		// Unlike the other overload, this one has no class filter and no size cap, and sorts by
		// scheme number.
		String ql = "SELECT QuerySchemeNo,QuerySchemeName,BizobjClass FROM O where (UserID=:UserID or IsPrivate='2') ORDER BY QuerySchemeNo ";
		
		List<BizObject> l = JBOFactory.createBizObjectQuery(SCHEMECLASS, ql)
                .setParameter("UserID", userID).getResultList(false);

		return l;
	}
}
