/*
 * Simplest NamedItem; it returns the name given to its constructor.
 */
package io.belnetia.pojo.item;

public class NameItem implements NamedItem {
	private String name;

	public NameItem(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
