/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.belvidex.swingx;

class UnicodeProperties$1 {
}
