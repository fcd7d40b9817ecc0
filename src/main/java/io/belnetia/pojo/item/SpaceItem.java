/*
 * NamedItem whose name is a fixed decoded string and whose int value is read-only.
 */
package io.belnetia.pojo.item;

import app.crypto.XorDecoder;

public class SpaceItem implements NamedItem {

	private int value;

	public int getValue() {
		return value;
	}

	@Override
	public String getName() {
		return XorDecoder.decode(new byte[]{}, "");
	}
}
