package com.jb.book.parse.collect;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class MultiValueMap implements Serializable {
	private Map groups = new HashMap();

	public final void clear() {
		groups.clear();
	}

	/**
	 * Appends the value to the key's list and creates that list on first use, so duplicate values
	 * stay in insertion order.
	 */
	public final void addValue(Object object, Object object2) {
		List list = (List) groups.get(object);
		if (list != null)
			list.add(object2);
		else {
			list = new LinkedList();
			list.add(object2);
			groups.put(object, list);
		}
	}
}
