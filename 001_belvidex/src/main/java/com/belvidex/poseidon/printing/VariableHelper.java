package com.belvidex.poseidon.printing;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the named values that the <code>PageManager</code> puts into its header and footer
 * templates, and replaces each <code>${NAME}</code> in a text by the value set for NAME.
 */
public class VariableHelper {

	private static VariableHelper _instance;

	private Map _properties = new HashMap();

	private VariableHelper() {
	}

	public static synchronized VariableHelper getInstance() {
		if (_instance == null) {
			_instance = new VariableHelper();
		}
		return _instance;
	}

	public void setProperty(String name, String value) {
		_properties.put(name, value);
	}

	/**
	 * A name without a value, or a "${" without its "}", stays in the text as it is.
	 */
	public String replaceProperties(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		int start = 0;
		int open = text.indexOf("${");
		while (open >= 0) {
			int close = text.indexOf('}', open + 2);
			if (close < 0) {
				break;
			}
			Object value = _properties.get(text.substring(open + 2, close));
			result.append(text.substring(start, open));
			result.append(value != null ? value : text.substring(open, close + 1));
			start = close + 1;
			open = text.indexOf("${", start);
		}
		result.append(text.substring(start));
		return result.toString();
	}
}
