package com.dornemex.bos;

import java.util.HashMap;

/**
 * Stand-in for the host platform's caller context: a map of what the host puts in it,
 * such as "dbType", the platform database's type name (as DbType.getName spells it).
 */
public class Context extends HashMap<Object, Object> {
	private static final long serialVersionUID = 1L;
}
