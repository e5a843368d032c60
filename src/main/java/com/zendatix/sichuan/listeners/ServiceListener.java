/*
 * An empty interface for service listeners; it declares no methods.
 */
package com.zendatix.sichuan.listeners;

public interface ServiceListener {}
