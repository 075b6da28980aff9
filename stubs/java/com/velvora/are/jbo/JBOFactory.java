/*
 * Stand-in for the platform (ARE): the registry of classes, read from definition files. The
 * setting JBOClassFiles names the module's files, JBOExtraClassFiles those that a deployment adds
 * (comma separated; "classpath:" or a file path). A file holds
 * <jbo><class name="jbo.x.Y" label="" table="" key="" brief="A,B" [filterColumn="" filterValue=""]>
 *   <property name="relatedClasses">[...]</property>
 *   <attribute name="" label="" type="STRING|INT|LONG|DOUBLE|BOOLEAN|DATE" [scale=""] [column=""]
 *     [filter="true"] [required="true"] [valueCharacter="1"] [codeTable=""] [any free hint="value"]/>
 * </class></jbo>
 */
package com.velvora.are.jbo;

import com.velvora.are.jbo.impl.BizObjectTableMapper;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.Element;
import com.velvora.are.util.ElementList;
import com.velvora.awe.Configure;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class JBOFactory {
	private static final List<String> KNOWN = Arrays.asList("name", "label", "type", "scale", "column", "filter", "required", "valueCharacter", "codeTable");
	private static final Map<String, Byte> TYPES = Map.of("STRING", DataElement.STRING, "INT", DataElement.INT, "LONG", DataElement.LONG,
			"DOUBLE", DataElement.DOUBLE, "BOOLEAN", DataElement.BOOLEAN, "DATE", DataElement.DATE);
	private static JBOFactory factory;

	private final Map<String, BizObjectManager> managers = new LinkedHashMap<String, BizObjectManager>();

	public static synchronized JBOFactory getFactory() throws JBOException {
		if (factory == null) {
			JBOFactory f = new JBOFactory();
			String files = Configure.getInstance().getConfigure("JBOClassFiles", "") + ","
					+ Configure.getInstance().getConfigure("JBOExtraClassFiles", "");
			for (String file : files.split(",")) {
				if (!file.trim().isEmpty()) f.load(file.trim());
			}
			factory = f;
		}
		return factory;
	}

	public static BizObjectClass getBizObjectClass(String name) throws JBOException {
		return getFactory().getClass(name);
	}

	public static BizObjectManager getBizObjectManager(String name) throws JBOException {
		return getFactory().getManager(name);
	}

	public static BizObjectQuery createBizObjectQuery(String name, String ql) throws JBOException {
		return getFactory().getManager(name).createQuery(ql);
	}

	/** The absolute names of the classes of a package, in the order of their definition. */
	public String[] getClasses(String packageName) {
		List<String> names = new ArrayList<String>();
		for (String name : managers.keySet()) {
			if (name.startsWith(packageName + ".") && name.indexOf('.', packageName.length() + 1) < 0) names.add(name);
		}
		return names.toArray(new String[0]);
	}

	public BizObjectClass getClass(String name) throws JBOException {
		return getManager(name).getManagedClass();
	}

	public BizObjectManager getManager(String name) throws JBOException {
		BizObjectManager m = managers.get(name);
		if (m == null) throw new JBOException("unknown class: " + name);
		return m;
	}

	private void load(String location) throws JBOException {
		try (InputStream in = location.startsWith("classpath:")
				? JBOFactory.class.getClassLoader().getResourceAsStream(location.substring(10))
				: new FileInputStream(location)) {
			if (in == null) throw new JBOException("no class definitions at " + location);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList classes = doc.getElementsByTagName("class");
			for (int i = 0; i < classes.getLength(); i++) {
				org.w3c.dom.Element c = (org.w3c.dom.Element) classes.item(i);
				ElementList<Element> properties = new ElementList<Element>();
				NodeList props = c.getElementsByTagName("property");
				for (int j = 0; j < props.getLength(); j++) {
					org.w3c.dom.Element p = (org.w3c.dom.Element) props.item(j);
					properties.add(new Element(p.getAttribute("name"), p.getTextContent()));
				}
				NodeList attrs = c.getElementsByTagName("attribute");
				DataElement[] attributes = new DataElement[attrs.getLength()];
				Map<String, AttributeUIHints> hints = new HashMap<String, AttributeUIHints>();
				Map<String, String> columns = new HashMap<String, String>();
				for (int j = 0; j < attrs.getLength(); j++) {
					org.w3c.dom.Element a = (org.w3c.dom.Element) attrs.item(j);
					String name = a.getAttribute("name");
					attributes[j] = new DataElement(name, a.getAttribute("label"), TYPES.getOrDefault(a.getAttribute("type").toUpperCase(), DataElement.STRING),
							a.getAttribute("scale").isEmpty() ? 0 : Integer.parseInt(a.getAttribute("scale")));
					columns.put(name, a.getAttribute("column").isEmpty() ? name : a.getAttribute("column"));
					Map<String, String> free = new HashMap<String, String>();
					NamedNodeMap all = a.getAttributes();
					for (int k = 0; k < all.getLength(); k++) {
						if (!KNOWN.contains(all.item(k).getNodeName())) free.put(all.item(k).getNodeName(), all.item(k).getNodeValue());
					}
					hints.put(name, new AttributeUIHints("true".equals(a.getAttribute("filter")), "true".equals(a.getAttribute("required")),
							a.getAttribute("valueCharacter").isEmpty() ? 0 : Integer.parseInt(a.getAttribute("valueCharacter")),
							a.getAttribute("codeTable"), free));
				}
				String name = c.getAttribute("name");
				String brief = c.getAttribute("brief");
				BizObjectClass clazz = new BizObjectClass(name, c.getAttribute("label"), attributes,
						brief.isEmpty() ? new String[0] : brief.split(","), properties, hints);
				managers.put(name, new BizObjectTableMapper(clazz, c.getAttribute("table"), c.getAttribute("key"), columns,
						c.hasAttribute("filterColumn") ? c.getAttribute("filterColumn") : null,
						c.hasAttribute("filterValue") ? c.getAttribute("filterValue") : null));
			}
		} catch (JBOException e) {
			throw e;
		} catch (Exception e) {
			throw new JBOException("cannot read class definitions at " + location + ": " + e, e);
		}
	}
}
