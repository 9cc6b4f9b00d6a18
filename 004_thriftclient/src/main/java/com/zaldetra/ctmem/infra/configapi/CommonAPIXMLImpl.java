package com.zaldetra.ctmem.infra.configapi;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A configuration file dir/name.xml: each child element of the root is a scope, each of its
 * attributes a variable of that scope. The file is read when the object is built; setVar changes
 * the copy in memory and save writes it.
 */
public class CommonAPIXMLImpl {
	private static final Logger _logger = Logger.getLogger(CommonAPIXMLImpl.class.getName());

	private final String _dir;
	private Document _document = null;
	private boolean _read = false;

	public CommonAPIXMLImpl(String dir, String name) {
		_dir = (dir == null) ? "." : dir;
		File file = file(name);
		if (file.isFile()) {
			try {
				_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
				_read = true;
			} catch (Exception e) {
				_logger.log(Level.WARNING, "cannot read " + file, e);
			}
		}
	}

	private File file(String name) {
		return new File(_dir, name + ".xml");
	}

	/**
	 * @return the scope names, or null when the file is missing or unreadable
	 */
	public Set<String> getScopes() {
		if (!_read)
			return null;
		Set<String> scopes = new LinkedHashSet<String>();
		for (Node n = _document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				scopes.add(n.getNodeName());
		}
		return scopes;
	}

	/**
	 * @return the variables of the scope, empty when there is no such scope
	 */
	public Map<String, String> getScopeVars(String scope) {
		Map<String, String> vars = new LinkedHashMap<String, String>();
		Element element = scope(scope, false);
		if (element != null) {
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attr = (Attr) attributes.item(i);
				vars.put(attr.getName(), attr.getValue());
			}
		}
		return vars;
	}

	/**
	 * Sets the variable, creating the scope when it is missing.
	 * @return true when the variable was set
	 */
	public boolean setVar(String scope, String name, String value) {
		try {
			scope(scope, true).setAttribute(name, value);
			return true;
		} catch (Exception e) {
			_logger.log(Level.WARNING, "cannot set " + scope + "." + name, e);
			return false;
		}
	}

	/**
	 * Writes the configuration to dir/name.xml.
	 * @return true on success
	 */
	public boolean save(String name) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			if (!_read)
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document()), new StreamResult(file(name)));
			return true;
		} catch (Exception e) {
			_logger.log(Level.WARNING, "cannot save " + file(name), e);
			return false;
		}
	}

	private Document document() throws Exception {
		if (_document == null) {
			_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			_document.appendChild(_document.createElement("Configuration"));
		}
		return _document;
	}

	private Element scope(String scope, boolean create) {
		if (_document != null) {
			for (Node n = _document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals(scope))
					return (Element) n;
			}
		}
		if (!create)
			return null;
		try {
			Element element = document().createElement(scope);
			_document.getDocumentElement().appendChild(element);
			return element;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
