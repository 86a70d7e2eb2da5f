/*
 * Empty marker interface with no methods; HuaShiActivity implements it.
 */
package com.ralrelin.jroklibrary.event;

public interface IEventBus {
}
