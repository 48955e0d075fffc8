package com.belvidex.poseidon.easydock;

/**
 * The docking desktop that holds the program's views.
 */
public interface EasyDock
{
}
