/*
 * Looks up saved custom SQL records by primary key, either to check that one exists or to fetch
 * it.
 */
package com.dornemex.shr.dataplatform;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.dao.ormapping.ObjectUuidPK;

/**
 * 自定义SQL
 */
public interface ICustomSQL {

	boolean exists(ObjectUuidPK pk) throws BOSException;

	CustomSQLInfo getCustomSQLInfo(ObjectUuidPK pk) throws BOSException;
}
