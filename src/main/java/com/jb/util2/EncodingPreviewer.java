/*
 * ArrayList subclass that makes removeRange public.
 */
package com.jb.util2;

import java.util.ArrayList;

/**
 * A list of previews (or history items) whose removeRange is public and stops at the list's end.
 */
public final class EncodingPreviewer extends ArrayList {

	public EncodingPreviewer(byte type) {
		super();
	}

	@Override
	public void removeRange(int from, int to) {
		// The end is clamped to the size, so on 5 items removeRange(3, 10) removes items 3 and 4.
		super.removeRange(from, Math.min(to, size()));
	}
}
