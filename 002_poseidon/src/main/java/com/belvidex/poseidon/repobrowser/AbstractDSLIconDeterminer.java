package com.belvidex.poseidon.repobrowser;

/**
 * Base of the icon determiners.
 */
public abstract class AbstractDSLIconDeterminer implements DSLIconDeterminer
{
}
