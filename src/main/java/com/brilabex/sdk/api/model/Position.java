package com.brilabex.sdk.api.model;

/**
 * Position class represents Position structure.
 * It's container for Point of interest position.
 *
 */
public class Position {
	
	/**
	 * PoiPosition X coordinate.
	 */
	private int lX;
	/**
	 * PoiPosition Y coordinate.
	 */
	private int lY;
	
	/**
	 * PoiPosition default constructor.
	 * Represents PoiPosition structure with initialized values to 0. 
	 */
	public Position() {
		// A new Position starts at (0, 0), which is the location a default PoiOnRoute writes to a
		// bundle.
		lX = lY = 0;
	}
	
	/**
	 * Full constructor - create new Position instance and set X and Y values.
	 * @param lX PoiPosition X coordinate.
	 * @param lY PoiPosition Y coordinate.
	 */
	public Position(final int lX, final int lY) {
		this.lX = lX;
		this.lY = lY;
	}
	
	/**
	 * Convert to array of Integers.
	 * @return Array of Integers.
	 */
	public int[] toArray() {
		// Each call returns a fresh two-element array in X, Y order. PoiOnRoute.readBundle depends
		// on this order.
		return new int[] { lX, lY };
	}
	
	/**
	 * Set X and Y coordinates of PoiPosition.
	 * @param lX PoiPosition X value.
	 * @param lY PoiPosition Y value.
	 */
	public void setPosition(int lX, final int lY) {
		// This mutates in place, so every holder of this instance sees the change.
		this.lX = lX;
		this.lY = lY;
	}
	
	public int getX() {
		return this.lX;
	}
	
	public int getY() {
		return this.lY;
	}
	
	/*
	 * Overridden methods
	 */
	
	@Override
	public String toString() {
		return "Position [X=" + this.lX + ", Y=" + this.lY + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
