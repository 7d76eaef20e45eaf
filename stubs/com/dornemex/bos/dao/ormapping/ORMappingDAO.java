package com.dornemex.bos.dao.ormapping;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's persistence: objects kept in memory by primary key. The host
 * saves them; here the example or a test does.
 */
public class ORMappingDAO {
	private static final Map<String, Object> VALUES = new ConcurrentHashMap<String, Object>();

	public static void save(ObjectUuidPK pk, Object value) {
		VALUES.put(pk.toString(), value);
	}

	public static Object getValue(ObjectUuidPK pk) {
		return VALUES.get(pk.toString());
	}
}
