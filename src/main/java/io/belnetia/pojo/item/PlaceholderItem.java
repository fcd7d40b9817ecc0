/*
 * NamedItem with no fields; its name is computed again through XorDecoder on every call.
 */
package io.belnetia.pojo.item;

import app.crypto.XorDecoder;

public class PlaceholderItem implements NamedItem {

	@Override
	public String getName() {
		return XorDecoder.decode(new byte[]{}, "");
	}
}
