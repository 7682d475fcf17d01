/*
 * Empty common base type shared by all event classes.
 */
package com.po.bdb.events;

public abstract class GameEvent {
}
