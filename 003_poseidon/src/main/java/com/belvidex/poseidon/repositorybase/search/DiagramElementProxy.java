/*
 * Search result proxy for a diagram element: it adds the proxy of the containing diagram to the
 * semantic proxy data and shows that diagram's name in its text.
 */
package com.belvidex.poseidon.repositorybase.search;

public class DiagramElementProxy extends SemanticElementProxy {

	private SemanticElementProxy diagramProxy;
	
	public DiagramElementProxy(String uuid, String className) {
		super(uuid, className);
	}

	public SemanticElementProxy getDiagramProxy() {
		return diagramProxy;
	}

	public void setDiagramProxy(SemanticElementProxy diagramProxy) {
		this.diagramProxy = diagramProxy;
	}
	
	/**
	 * Builds the text from whichever parts are present; for example, name Order, owner Shop and
	 * diagram Main give "Order (from Shop) [in Main]".
	 */
	public String toString() {
		
		StringBuffer result = new StringBuffer();
		
		if (name != null && name.length() > 0) {
			result.append(name);
		}
		
		if (ownerUuid != null && ownerUuid.length() > 0) {
			String ownerNameString = (ownerName == null) ? "anonymous" : ownerName;
			result.append(" (from " + ownerNameString + ")");
		}
		
		// Add diagram info
		if (null != diagramProxy) {
			result.append(" [in " + diagramProxy.getName() + "]");
		}
		
		return result.toString();
	}
}
