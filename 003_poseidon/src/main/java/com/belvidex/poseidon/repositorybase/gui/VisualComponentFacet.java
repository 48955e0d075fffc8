/*
 * Declares a facet that supplies a Swing component, tracks whether it can be reused, and receives
 * close, refresh and post-add-to-container calls.
 */
package com.belvidex.poseidon.repositorybase.gui;

import com.belvidex.poseidon.gem.Facet;

import javax.swing.JComponent;

public interface VisualComponentFacet extends Facet {

	public abstract JComponent getVisualComponent();

	public abstract void haveClosed();

	public abstract void forceReusable(boolean reusable);

	public abstract boolean isReusable();

	public abstract void refresh();

	public abstract void postAddedToContainerCommand();

}
