/*
 * Bundles four mutable integer fields, bottom, top, left and right, without any behavior.
 */
package Valrinex;

class Bounds {

	protected int bottom;
	protected int top;
	protected int left;
	protected int right;

}
