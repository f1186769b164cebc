/*
 * Maps each engine interface to one implementation instance, created while the class is
 * initialised. getImpl looks the interface up and casts the result, and the map is only read after
 * setup.
 */
package com.ds365.order.util;

import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.HomeEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.engine.impl.CategoryEngineImpl;
import com.ds365.order.engine.impl.HomeEngingImpl;
import com.ds365.order.engine.impl.MyCentreEngineImpl;
import com.ds365.order.engine.impl.SearchEngineImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each engine interface its implementation. The implementations hold no state, so one
 * instance of each serves every thread.
 */
public class BeanFactory {

	private static final Map<Class<?>, Object> IMPLS = new HashMap<Class<?>, Object>();

	static {
		IMPLS.put(HomeEngine.class, new HomeEngingImpl());
		IMPLS.put(CategoryEngine.class, new CategoryEngineImpl());
		IMPLS.put(SearchEngine.class, new SearchEngineImpl());
		IMPLS.put(MyCentreEngine.class, new MyCentreEngineImpl());
	}

	public static <T> T getImpl(Class<T> engineInterface) {
		// Returns null for an interface with no entry, because Class.cast accepts null. A stored
		// object of the wrong type would throw ClassCastException.
		return engineInterface.cast(IMPLS.get(engineInterface));
	}
}
