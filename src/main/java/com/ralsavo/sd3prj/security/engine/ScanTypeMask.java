package com.ralsavo.sd3prj.security.engine;

import com.ralsavo.sd3prj.security.item.ItemScanType;

/**
 * Bit set built by OR-ing every scan type id; hasType is true while any bit of that id remains
 * set.
 */
public class ScanTypeMask {
	private int mask = 0;

	ScanTypeMask() {
		for (ItemScanType type : ItemScanType.values()) {
			mask |= type.getId();
		}
	}

	boolean hasType(ItemScanType type) {
		return (mask & type.getId()) > 0;
	}

	void clearType(ItemScanType type) {
		mask &= (~type.getId());
	}
}
