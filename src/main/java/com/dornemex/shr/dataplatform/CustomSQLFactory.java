/*
 * Provides a lookup service over the platform's object store. Each method reads by key afresh on
 * every call, with nothing cached.
 */
package com.dornemex.shr.dataplatform;

import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ormapping.ORMappingDAO;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;

/**
 * 自定义SQL服务工厂，从平台持久层读取保存的自定义SQL
 */
public class CustomSQLFactory {

	public static ICustomSQL getLocalInstance(Context ctx) {
		return new ICustomSQL() {
			@Override
			public boolean exists(ObjectUuidPK pk) {
				// True only when the stored value is a CustomSQLInfo; an absent value or any other
				// type gives false.
				return ORMappingDAO.getValue(pk) instanceof CustomSQLInfo;
			}

			@Override
			public CustomSQLInfo getCustomSQLInfo(ObjectUuidPK pk) {
				return (CustomSQLInfo) ORMappingDAO.getValue(pk);
			}
		};
	}
}
