/*
 * Fills the inherited referencesViewers map, linking each of fourteen reference feature names to
 * the table reference viewer class used to show it. The values are classes, not instances, so a
 * new viewer can be made for each feature.
 */
package com.belvidex.poseidon.repobrowser.viewer.table;

import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.ClassifierTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.ConnectorTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.EventTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.GuardTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.LowerValueTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.NamespaceTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.OwnedParameterTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.ReceiveEventTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.RefersToTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.RepresentsTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.SendEventTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.TypeTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.UpperValueTableReferenceViewer;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.WeightTableReferenceViewer;

/**
 * Adds no fields or state of its own; it only supplies the map entries.
 */
public class DslGenTableViewerFactoryImpl extends TableViewerFactory
{
		
	/**
	 * Keys must match EReference names exactly, such as ownedParameter or refersTo; putting the
	 * same key twice would keep only the last class.
	 */
	protected void initReferencesViewers()
	{
		referencesViewers.put("classifier", ClassifierTableReferenceViewer.class);		
		referencesViewers.put("upperValue", UpperValueTableReferenceViewer.class);		
		referencesViewers.put("lowerValue", LowerValueTableReferenceViewer.class);		
		referencesViewers.put("type", TypeTableReferenceViewer.class);		
		referencesViewers.put("event", EventTableReferenceViewer.class);		
		referencesViewers.put("ownedParameter", OwnedParameterTableReferenceViewer.class);		
		referencesViewers.put("represents", RepresentsTableReferenceViewer.class);		
		referencesViewers.put("connector", ConnectorTableReferenceViewer.class);		
		referencesViewers.put("receiveEvent", ReceiveEventTableReferenceViewer.class);		
		referencesViewers.put("sendEvent", SendEventTableReferenceViewer.class);		
		referencesViewers.put("guard", GuardTableReferenceViewer.class);		
		referencesViewers.put("refersTo", RefersToTableReferenceViewer.class);		
		referencesViewers.put("namespace", NamespaceTableReferenceViewer.class);		
		referencesViewers.put("weight", WeightTableReferenceViewer.class);		
	}		

}
