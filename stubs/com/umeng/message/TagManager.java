/* Stand-in for Umeng push's tag manager (the type PushAgent.getTagManager returns): keeps the device's push tags. */
package com.umeng.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
	private final Set<String> tags = new LinkedHashSet<String>();

	public synchronized void add(String... added) {
		tags.addAll(Arrays.asList(added));
	}

	public synchronized void delete(String... deleted) {
		tags.removeAll(Arrays.asList(deleted));
	}

	public synchronized List<String> list() {
		return new ArrayList<String>(tags);
	}
}
