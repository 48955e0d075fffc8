package com.belvidex.poseidon.repositorybase.search;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.custom.repositorybase.CustomCommonRepositoryFunctions;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Namespace;
import com.belvidex.poseidon.repositorybase.CommonRepositoryFunctions;

public abstract class SearchHelper {

	protected CommonRepositoryFunctions common = null;

	public SearchHelper() {
		common = new CustomCommonRepositoryFunctions();
	}
	
    /**
     * Turns a user-entered search string into a lower-case regular expression pattern.
     *
     * @param userDefinedPattern the search string, where '*' acts as a wildcard; the result is appended with .*
     * @return the pattern, or null if the search string is null or empty
     */
	public String makeSearchPattern(String userDefinedPattern) {
		
		String result = null;        
        
		// Escaping runs before '*' is replaced, otherwise the dots it inserts would be escaped
		// too. Example: "a.B*" becomes "a\.b.*.*". Text matched against the result must also be
		// lower-cased.
		if (null != userDefinedPattern && userDefinedPattern.length() > 0) {
            // Escape regular expression metacharacters other than the '*' wildcard
            result = userDefinedPattern.replaceAll("([\\[|\\\\|\\^|\\$|\\.|\\||\\?|\\+|\\(|\\)|\\{|\\}])", "\\\\$1");            
            // Replace the '*' wildcard with "any characters"
            result = result.replace("*", ".*");
            // Match anything following the pattern
            result += ".*";
            // Lower-case the pattern
            result = result.toLowerCase();
        }

        return result;
	}
	
	/**
	 * Returns null when the element has no uuid, and the element itself must not be null. Only
	 * named elements get a name and owner, and the diagram proxy is left unset.
	 */
	public DiagramElementProxy createSearchProxy(Element element) {
		
		DiagramElementProxy searchProxy = null;
		
		String uuid = CoreElementHelper.getUuid(element);
		if (null != uuid && uuid.length() > 0) {
		
			searchProxy = new DiagramElementProxy(uuid, element.getClass().getCanonicalName());
			
			if (element instanceof NamedElement) {
				
				NamedElement namedElement = (NamedElement)element;
				
				searchProxy.setName(namedElement.getName());
				
				NamedElement owner = (NamedElement)common.findOwningElement(namedElement, Namespace.class);
				if (null != owner) {
					searchProxy.setOwnerUuid(CoreElementHelper.getUuid(owner));
					searchProxy.setOwnerName(owner.getName());
				}
			}
		}
		return searchProxy;
	}
}
