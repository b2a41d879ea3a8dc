package com.pelmerio.sql.log;

import com.pelmerio.commons.Platform;
import com.pelmerio.commons.log.Logger;

/**
 * Holds the shared loggers of the SQL layer, each created once through the platform log manager.
 */
public class SQLLoggers {

    // ====================================================
    // Loggers
    // ====================================================
	
    /**
     * Logger for messages pertaining to the SQLBuilder
     */
    public static Logger SQLBUILDER = Platform.logManager("com.pelmerio.sql.sqlbuilder");
}
