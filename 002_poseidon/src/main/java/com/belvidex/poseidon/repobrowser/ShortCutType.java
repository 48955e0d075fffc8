/*
 * Three shortcut kinds, NONE, NORMAL and UP, as a closed set.
 */
package com.belvidex.poseidon.repobrowser;

public enum ShortCutType
{
  NONE, NORMAL, UP
}
