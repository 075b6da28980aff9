/*
 * Turns a JBO query written against a main JBO class into plain SQL. getSql parses the query with
 * the JBO Parser and walks the element sequence. Class elements become table names with aliases,
 * attributes become aliased columns, and pattern attributes expand to one column per matching
 * attribute. Keywords and expressions are copied, while the main manager's filter column is
 * inserted once as a WHERE condition. Alias "O" stands for the main class throughout.
 */
package com.velvora.asquery;

import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.impl.BizObjectTableMapper;
import com.velvora.are.jbo.ql.Element;
import com.velvora.are.jbo.ql.JBOAttribute;
import com.velvora.are.jbo.ql.JBOClass;
import com.velvora.are.jbo.ql.Parser;
import com.velvora.are.lang.DataElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class JBOSqlParser {
	
	private String mainJbo = "";
	
	private String jboSql = "";
	
	private BizObjectManager bom = null;
	
	public JBOSqlParser(String mainJbo,String jboSql) throws JBOException
	{
		this.mainJbo = mainJbo;
		this.jboSql = jboSql;
		
		// The manager is fixed here. setMainJbo later changes only the stored name, not the
		// manager or class that parsing uses.
		bom = JBOFactory.getBizObjectManager(mainJbo);
	}

	public String getSql() throws JBOException
	{
		Parser parser = Parser.createParser();
		parser.parse(getBizObjectClass(), jboSql);
		
		return createQuerySql(parser.getElementSequence());
	}
	
	private String createQuerySql(Element[] elements) throws JBOException
	{
		StringBuffer sb = new StringBuffer();
		// This is text such as O.COL='V', or null when the manager has no filter column. It is set
		// to null once used, so it is inserted at most once.
		String tableFilter = getTableFilter(true);
		for(int i=0;i<elements.length;i++)
		{
			int et = elements[i].getType();
			switch(et)
			{
				case 5: //属性
					JBOAttribute ja = (JBOAttribute)elements[i];
					if(!ja.isExpression())
					{
						//普通属性
						String col = getColumnOfAttribute(ja);
						// Attribute type 2 is written by its name alone, with no alias or column
						// mapping.
						if(ja.getAttributeType()==2) sb.append(ja.getName());
						else{
							// A column mapped as [text] is written without the brackets or the
							// class alias, so [A+B] gives A+B. Otherwise the output is
							// alias.column.
							if(col.startsWith("[") && col.endsWith("]")) sb.append(col.substring(1, col.length()-1));
							else sb.append(ja.getClassAlias()).append(".").append(col);
							
							// An AS alias is added only when usedIn is 0 and the column differs
							// from the name, ignoring case. Column CUST_NO for attribute
							// CustomerNo gives O.CUST_NO AS CustomerNo.
							if(ja.getUsedIn()==0 && !col.equalsIgnoreCase(ja.getName()))
							{
								sb.append(" AS ").append(ja.getName());
							}
						}
					}
					else
					{
						//带正则表达式的属性
						List<JBOAttribute> al = evalueAttributeExpression(ja);
						for(int j=0;j<al.size();j++)
						{
							// Expanded columns are joined by commas. An empty match list writes
							// nothing here.
							if(j>0) sb.append(",");
							
							JBOAttribute a = al.get(j);
							String col = getColumnOfAttribute(a);
							if(col.startsWith("[") && col.endsWith("]")) sb.append(col.substring(1, col.length()-1));
							else sb.append(a.getClassAlias()).append(".").append(col);
							
							if(a.getUsedIn()==0 && !col.equalsIgnoreCase(a.getName()))
							{
								sb.append(" AS ").append(a.getName());
							}
						}
					}
				break;
				case 4: //类
					JBOClass jc = (JBOClass)elements[i];
						sb.append(getTable(jc)).append(" ").append(jc.getAlias());
				break;
				case 0: //关键字
					if(sb.length()>0 && sb.charAt(sb.length()-1)!=' ')	sb.append(" ");
						String kw = elements[i].getOfficalExpression();
						if(tableFilter!=null)
						{
							// An existing WHERE gets the filter ANDed in front, which gives WHERE
							// (O.F='V') AND followed by the user's condition.
							if(kw.equals("WHERE")) //如果有WHERE子句，将表过虑条件拼入
							{
								sb.append(kw).append(" (").append(tableFilter).append(") AND ");
								tableFilter = null;
							}
							else if(kw.equals("GROUP")||kw.equals("ORDER"))
							{
								// When GROUP or ORDER comes before any WHERE, a WHERE holding only
								// the filter is inserted ahead of it.
								sb.append("WHERE ").append(tableFilter).append(" ").append(kw);
								tableFilter = null;
							}
							else
							{
								sb.append(kw).append(" ");
							}
						}
						else
							sb.append(kw).append(" ");
				break;
				case 6: //表达式
					sb.append(elements[i].getExpression());
				break;
				default:
					sb.append(elements[i].getOfficalExpression());
				break;
			}
		}
		
		// With no WHERE, GROUP or ORDER keyword, the filter is appended at the end.
		if(tableFilter!=null)
			sb.append(" WHERE ").append(tableFilter);
		
		return sb.toString();
	}
	
	private String getTableFilter(boolean prefixTable) throws JBOException
	{
		String f = null;
		try
		{
			// A failed cast means the main manager is not table-backed. This is reported as
			// JBOException 1331 with the manager ID.
			BizObjectTableMapper m = (BizObjectTableMapper)getBizObjectManager();
			String col = m.getFilterColumn();
			if(col!=null)
			{
				// With prefixTable the column gets the "O." prefix. The filter value is wrapped in
				// single quotes as it stands.
				f = (prefixTable?"O.":"")+m.getFilterColumn()+"='"+m.getFilterValue()+"'";
			}
		}
		catch (ClassCastException e)
		{
			throw new JBOException(1331,new Object[]{getBizObjectManager().getId()});
		}
		
		return f;
	}
	
	private String getTable(JBOClass clazz)throws JBOException
	{
		String table = null;
		
		BizObjectManager m = null;
		// Alias O resolves to the main manager. Any other alias is looked up in the factory by the
		// class expression, and a manager that is not a table mapper raises JBOException 1331.
		if(clazz.getAlias().equalsIgnoreCase("O"))
		{
			m = getBizObjectManager();
		}
		else
		{
			m = JBOFactory.getFactory().getManager(clazz.getOfficalExpression());
		}
		if(m instanceof BizObjectTableMapper)
			table = ((BizObjectTableMapper)m).getTable();
		else
		{
			throw new JBOException(1331,new Object[]{m.getId()});
		}
		
		return table;
	}
	
	private String getColumnOfAttribute(JBOAttribute attr)throws JBOException
	{
		String col = null;
		
		BizObjectManager m = null;
		
		if(attr.getAttributeType()==2)
			return attr.getName();
		
		if(attr.getClassAlias().equalsIgnoreCase("O"))
		{
			m = getBizObjectManager();
		}
		else
		{
			m = JBOFactory.getFactory().getManager(attr.getJboClass().getName());
		}
		// For a manager that is not a table mapper, the attribute name itself is used as the
		// column.
		if(m instanceof BizObjectTableMapper)
			col = ((BizObjectTableMapper)m).getColumnOfAttribute(attr.getName());
		else
			col = attr.getName();
		
		return col;
	}
	
	private List<JBOAttribute> evalueAttributeExpression(JBOAttribute ae) throws JBOException
	{
		ArrayList<JBOAttribute> el = new ArrayList<JBOAttribute>();

		String regx = ae.getName();
		//取属性所属类（主类或关联类）的属性
		DataElement[] atts = JBOFactory.getBizObjectClass(ae.getJboClass().getName()).getAttributes();
		
		// A name starting with * selects every attribute of the class. Otherwise the name is a
		// case-insensitive regex that must match a whole attribute name, so CUST.* matches CUSTNO
		// and CustName.
		if(regx.startsWith("*"))
		{
			for(int j=0;j<atts.length;j++)
			{
				JBOAttribute ja = Parser.createJBOAttribute(atts[j].getName());
				ja.setJboClass(ae.getJboClass());
				// Each generated attribute keeps the source class and usedIn, so createQuerySql
				// gives it the same alias and AS handling.
				ja.setUsedIn(ae.getUsedIn());
				el.add(ja);
			}
			return el;
		}
		
		Pattern pa = Pattern.compile(regx, Pattern.CASE_INSENSITIVE);
		
		for(int j=0;j<atts.length;j++)
		{
			if(pa.matcher(atts[j].getName()).matches())
			{
				JBOAttribute ja = Parser.createJBOAttribute(atts[j].getName());
				ja.setJboClass(ae.getJboClass());
				ja.setUsedIn(ae.getUsedIn());
				el.add(ja);
			}
		}

        return el;
	}

	public BizObjectManager getBizObjectManager() {
		return bom;
	}

	public BizObjectClass getBizObjectClass() {
		return bom.getManagedClass();
	}

	public String getMainJbo() {
		return mainJbo;
	}

	public void setMainJbo(String mainJbo) {
		this.mainJbo = mainJbo;
	}

	public String getJboSql() {
		return jboSql;
	}

	public void setJboSql(String jboSql) {
		this.jboSql = jboSql;
	}

}
