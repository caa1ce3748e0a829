package com.brilabex.aura.data;

/**
 * A change of the driving direction as passed to a connected head unit.
 */
public class DirectionStatus {
}
