package com.dornemex.bos.dao.ormapping;

/**
 * Stand-in for the host platform's primary key of a persisted object, by its id.
 */
public class ObjectUuidPK {
	private final String id;

	public ObjectUuidPK(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
