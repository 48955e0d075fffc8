/*
 * Holds a bitmask of allowed editions and accepts a module when its edition's bitmask shares at
 * least one bit with it; the nested factory rebuilds it from flags and a number.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.poseidon.util.Product;

public class TagModuleEdition extends LicenseTagNumber {

	public TagModuleEdition(long editions) {
		// Flags default to 0.
		this(0, editions);
	}
	
	public TagModuleEdition(long flags, long editions) {
		super(LicenseTagType.MODULE_EDITION, flags, editions);
	}

	public long getEditionsMask() {
		return getValue();
	}

	@Override
	public boolean isValidForModule(Product moduleDetails) {
		// The cast requires the edition to be a ProductEditionImpl; any other implementation
		// throws ClassCastException.
		final ProductEditionImpl edition = (ProductEditionImpl) moduleDetails.getEdition();
		final long editionMask = edition.getBitMask();
		// A tag mask of 6 (binary 110) passes an edition mask of 2, since 6 & 2 = 2, and fails an
		// edition mask of 1, since 6 & 1 = 0; a tag mask of 0 fails every edition.
		final boolean result = (getEditionsMask() & editionMask) != 0L;
		return result;
	}

	@Override
	public String toString() {
        return new StringBuilder()
                .append("Tag: ").append(getClass().getName()).append("\n")
                .append("Value: ").append(getValue())
        		.toString();
	}

	public static class Create extends LicenseTagNumber.Create {

		@Override
		protected LicenseTag create(long flags, long value) {
			// Factory hook that turns decoded flags and value into this tag.
			final LicenseTag tag = new TagModuleEdition(flags, value);
			return tag;
		}
	}

}
