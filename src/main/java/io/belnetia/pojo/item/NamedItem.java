/*
 * Shared contract: each item type here exposes its display name through getName.
 */
package io.belnetia.pojo.item;

public interface NamedItem {
	String getName();
}
