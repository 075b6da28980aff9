/*
 * Spring MVC endpoints for a query engine's filter conditions and saved query schemes, all
 * answered by POST and exchanging ServiceMessage objects. Each handler takes the JSON body through
 * messageBody, inherited from ControllerBase, and hands its fields to ASQuery, QueryHelper or
 * QuerySchemeComp. Any result is put into an OK message under a named body element. Success or
 * failure is told to the caller by an OK or failed message rather than by HTTP status. The class
 * keeps no fields, so requests share no state here, and handlers that need an ASQuery build a new
 * one per call.
 */
package com.velvora.asquery.web.controller;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.json.Json;
import com.velvora.asquery.ASQuery;
import com.velvora.asquery.QueryHelper;
import com.velvora.asquery.comp.QuerySchemeComp;
import com.velvora.awe.web.controller.ControllerBase;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every path below is relative to this prefix, so the first handler answers
 * /ASQuery/Condition/getdefault.serv.
 */
@Controller
@RequestMapping("/ASQuery")
public class ASQueryController extends ControllerBase {
	
	/**
	 * 获取查询引擎默认的过滤条件html
	 * @param request
	 * @param sm
	 * {"queryClass":"com.velvora.app.jbo.query.CustomerQueryT"}
	 * @return
	 */
	@RequestMapping(value="/Condition/getdefault.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> getDefaultCondition(HttpServletRequest request,@RequestBody ServiceMessage<?> sm){
		Json body = messageBody(sm);
		String queryClass = body.getString("queryClass");
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		// The related-class result for the query class is returned to the caller under the key
		// "DefaultCondition".
		smOut.getBody().putElement("DefaultCondition", QueryHelper.getDefaultRelatedClass(queryClass));
		return smOut;
	}
	
	/**
	 * 获取维度过滤条件html
	 * @param request
	 * @param sm
	 * {"queryClass":"com.velvora.app.jbo.query.CustomerQueryT","jboClass":"jbo.cm.CUSTOMER_INFO@JBO_CLASS.nouse=1","filterCols":"CustomerName;CustomerID;CustomerType;CustomerTypeListView;CUSTOMER_INFO1.OBJECTTYPE;CUSTOMER_INFO1.OBJECTNO;OrgName;ISStaff;CUSTOMER_INFO1.RESERVEDDATE1;CUSTOMER_INFO1.RESERVEDDOUBLE1;CUSTOMER_INFO1.APPROVEDATE"}
	 * @return
	 */
	@RequestMapping(value="/Condition/gethtml.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> getConditionHtml(HttpServletRequest request,@RequestBody ServiceMessage<?> sm){
		Json body = messageBody(sm);
		String queryClass = body.getString("queryClass");
		String jboClass = body.getString("jboClass");
		String filterCols = body.getString("filterCols");
		String style = body.getString("style");
		// Missing fields become empty strings so that neither the ASQuery constructor nor
		// getConditionHtml gets null; style does not appear in the sample request, so it is often
		// empty.
		if(queryClass == null) queryClass = "";
		if(jboClass == null) jboClass = "";
		if(filterCols == null) filterCols = "";
		if(style == null) style = "";
		ASQuery query = new ASQuery(queryClass);
		
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		// The HTML is built from the related JBO class, the semicolon-separated filter columns and
		// the style, and is returned under "ConditionHtml".
		smOut.getBody().putElement("ConditionHtml", query.getConditionHtml(jboClass, filterCols,style));
		return smOut;
	}
	
	/**
	 * 获取默认方案内容
	 * @param request
	 * @param sm
	 * {"queryClass":"com.velvora.app.jbo.query.CustomerQueryT"}
	 * @return
	 */
	@RequestMapping(value="/Scheme/getDefaultSelected.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> getDefaultSelected(HttpServletRequest request,@RequestBody ServiceMessage<?> sm){
		Json body = messageBody(sm);
		String queryClass = body.getString("queryClass");
		// Unlike getConditionHtml, nametype and queryClass get no empty-string default and are
		// passed on as read.
		String nametype = body.getString("nametype");
		ASQuery query = new ASQuery(queryClass);
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		smOut.getBody().putElement("DefaultSelected", QueryHelper.getDefaultSelected(query,queryClass, nametype));
		return smOut;
	}
	
	/**
	 * 查询方案
	 * @param request
	 * @param sm
	 * {"queryClass":"com.velvora.app.jbo.query.PROJECT_APPLY_QUERY_T","maxResults":0}
	 * @return
	 * @throws JBOException
	 */
	@RequestMapping(value="/Scheme/findSchemes.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> findSchemes(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws JBOException{
		Json body = messageBody(sm);
		String queryClass = body.getString("queryClass");
		int schemeSize = body.getInt("maxResults");
		// A maxResults of 0, as in the sample request, turns into 8, and that number is passed to
		// getQuerySchemes as the scheme count.
		if(schemeSize == 0) schemeSize = 8;
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		// The user ID starts empty so the scheme lookup still runs with an empty user if the
		// current OperationContext cannot be read; in that case only a warning is logged.
		String userID="";
		try {
			userID = OperationContext.currentContext().getUserId();
		} catch (AREException e) {
			ARE.getLog().warn("get current OperationContext error!");		
		}
		// A JBOException from this lookup is not caught here and leaves the method through its
		// throws clause.
		smOut.getBody().putElement("SchemeList", QuerySchemeComp.getQuerySchemes(queryClass,userID,schemeSize));
		return smOut;
	}
	
	
	/**
	 * 获取不同方案html内容
	 * @param request
	 * @param sm
	 * 
	 * @return
	 */
	@RequestMapping(value="/Scheme/getScheme.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> getSchemeHtml(HttpServletRequest request,@RequestBody ServiceMessage<?> sm){
		Json body = messageBody(sm);
		String queryClass = body.getString("queryClass");
		String querySchemeNo = body.getString("querySchemeNo");
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		
		//设置最新的查询方案
		smOut.getBody().putElement("Scheme", QueryHelper.getSchemeHtml(queryClass, querySchemeNo));
		
		
		return smOut;
	}
	
	/**
	 * 清除所选类中的查询字段
	 * @param request
	 * @param sm
	 * {"queryClass":"com.velvora.app.jbo.query.ProjectApplyQueryT","relatedClasses":"jbo.prj.PROJECT_INFO@JBO_CLASS.nouse=1;jbo.prj.PROJECT_RELATIVE@JBO_CLASS.nouse=1;jbo.prj.APPLY_RELATIVE@JBO_CLASS.nouse=1;jbo.prj.PROJECT_MANAGER_INFO@JBO_CLASS.nouse=1;jbo.prj.PROJECT_OTHER_INFO@JBO_CLASS.nouse=1"}
	 * @return
	 */
	@RequestMapping(value="/RelativeObject/ClearColumn.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> clearRelativeObjectColumn(HttpServletRequest request,@RequestBody ServiceMessage<?> sm){
		Json body = messageBody(sm);
		String queryClass = body.getString("queryClass");
		String relatedClasses = body.getString("relatedClasses");
		if(relatedClasses == null) relatedClasses = "";
		ASQuery query = new ASQuery(queryClass);
		String[] classes = relatedClasses.split(";");
		for(String jboClazz:classes) 
			query.removeColumnList(jboClazz.split("@")[0]);
		// OK is returned whatever removeColumnList did, so nothing about the removal reaches the
		// caller.
		return ServiceMessage.getOKMessage();
	}

	/**
	 * 判断方案是否存在 
	 * @param request
	 * @param sm
	 * {"schemeName":"a"}
	 * @return
	 */
	@RequestMapping(value="/queryscheme/isexists.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> isExists(HttpServletRequest request,@RequestBody ServiceMessage<?> sm){
		Json body = messageBody(sm);
		String schemeName = body.getString("schemeName");
		// The sense is inverted: an existing name returns a failed message and a free name returns
		// OK, so callers read OK as "name is available".
		if(QuerySchemeComp.isExist(schemeName)){
			return ServiceMessage.getFailedMessage();
		}else{
			return ServiceMessage.getOKMessage();
		}
	}
	
	/**
	 * 删除方案
	 * @param request
	 * @param sm
	 * {"schemeNo":"d581e586-0f1c-42e9-8af0-af7d7c00a8b9"}
	 * @return
	 */
	@RequestMapping(value="/queryscheme/delete.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> deleteScheme(HttpServletRequest request,@RequestBody ServiceMessage<?> sm){
		Json body = messageBody(sm);
		String schemeNo = body.getString("schemeNo");
		try {
			QuerySchemeComp.deleteScheme(schemeNo);
			return ServiceMessage.getOKMessage();
		} catch (JBOException e) {
			// A JBOException from the deletion turns into a failed message with no detail text.
			return ServiceMessage.getFailedMessage();
		}
	}
	
	/**
	 * 重命名方案
	 * @param request
	 * @param sm
	 * {"schemeNo":"d581e586-0f1c-42e9-8af0-af7d7c00a8b9","newSchemeName":"a"}
	 * @return
	 */
	@RequestMapping(value="/queryscheme/rename.serv",method=RequestMethod.POST)
	public @ResponseBody ServiceMessage<?> renameScheme(HttpServletRequest request,@RequestBody ServiceMessage<?> sm){
		Json body = messageBody(sm);
		String schemeNo = body.getString("schemeNo");
		String newSchemeName = body.getString("newSchemeName");
		try {
			// The new name is checked first so that a taken name is rejected with an explanatory
			// message before renameScheme is called. A JBOException from either call ends in a
			// failed message with no detail text.
			if(QuerySchemeComp.isExist(newSchemeName)){
				return ServiceMessage.getFailedMessage("方案名已存在！");
			} else {
				QuerySchemeComp.renameScheme(schemeNo, newSchemeName);
				return ServiceMessage.getOKMessage();
			}
		} catch (JBOException e) {
			return ServiceMessage.getFailedMessage();
		}
	}
}
