/*
 * Empty package-private class with no members or behaviour.
 */
package com.belvidex.poseidon.repobrowser.viewer.table;

class ElementTable$1 {
}
