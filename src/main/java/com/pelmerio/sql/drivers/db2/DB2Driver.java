/*
 * Describes the DB2 dialect: capability flags, MetaType to column type mapping, SQL for JSON
 * conversion and extraction, and the DB2 SQL builder and DDL generator. The constructor sets the
 * fullTextSearch, nativeJson and bson2JsonFix flags. nativeJson then steers supportsNativeJSON,
 * supportsNonJSONObjects, the two convert methods and the JSON column type. fullTextSearch drives
 * both full-text capability answers and, through them, whether DB2DDLGenerator emits index DDL.
 */
package com.pelmerio.sql.drivers.db2;

import com.pelmerio.commons.Platform;
import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.JsonJavaFactory;
import com.pelmerio.commons.json.jsonpath.JsonPath;
import com.pelmerio.commons.util.Format;
import com.pelmerio.commons.util.SQLExceptionEx;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.Version;
import com.pelmerio.sql.ddl.DDLGenerator;
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaType;
import com.pelmerio.sql.drivers.DBDriver;
import com.pelmerio.sql.sqlbuilder.SQLBuilder;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.TimeZone;

/**
 * DB2 driver.
 */
public class DB2Driver extends DBDriver {
    
    public static final String DB_DB2_UNIVERSAL_DRIVER = "com.ibm.db2.jcc.DB2Driver";
    /**
     * If the "class" property names this driver, isFreeDatabase returns false because it differs
     * from the universal driver.
     */
    public static final String DB_DB2_ISERIES_DRIVER = "com.ibm.as400.access.AS400JDBCDriver";
    
    public static Version CURRENT_VERSION = new Version(10,5);
    
    public static final boolean NATIVE_XML = true;
    public static final boolean NATIVE_JSON = true;
    
    private boolean fullTextSearch = true; 
    /**
     * This initial value is always replaced in the constructor by the version check.
     */
    private boolean nativeJson = NATIVE_JSON; 
    private boolean bson2JsonFix = false;
    
    public DB2Driver(Version version) {
    	this(version,null);
    }
    /**
     * The version check runs before the property overrides, so an explicit "nativeJson" property
     * wins. For example, version 9.7 gives false, but 9.7 with nativeJson=true gives true. The
     * driver class stays the universal driver unless a "class" property is present.
     */
    public DB2Driver(Version version, Map<String,Object> properties) {
    	super(DB_DB2_UNIVERSAL_DRIVER,version,properties);
        if(getVersion().isAtLeast(10,5)) {
        	nativeJson = true;
        } else {
        	nativeJson = false;
        }
        
        if(properties!=null) {
        	fullTextSearch = getBoolean(properties,"fullTextSearch",fullTextSearch);
        	nativeJson = getBoolean(properties,"nativeJson",nativeJson);
        	bson2JsonFix = getBoolean(properties,"bson2JsonFix",bson2JsonFix);
        }
    }
    
    @Override
    public boolean isFreeDatabase(Connection c) {
    	String driverClass = getDriverClass();
    	if(!StringUtil.equals(driverClass,DB_DB2_UNIVERSAL_DRIVER)) {
    		return false;
    	}
    	try {
    		DatabaseMetaData meta = c.getMetaData();
    		String p = meta.getDatabaseProductName();
    		Platform.log(p);
    		return true;
    	} catch(SQLException ex) {
    		Platform.log(ex);
    		return false;
    	}
    }
    
	@Override
	public DbType getDatabaseType() {
		return DbType.DB2;
	}
    
	@Override
	public SQLBuilder getSQLBuilder() {
		return new DB2SQLBuilder(this);
	}
	
	@Override
    public DDLGenerator getDDLGenerator(DDLOptions options) {
    	return new DB2DDLGenerator(this,options);
    }
	
    @Override
    public boolean supportsNativeXML() {
        return true;
    }
    
    @Override
    public boolean supportsFullTextSearch() {
        return fullTextSearch;
    }
    
    @Override
    public boolean supportsFullTextSearchRanking() {
        // Ranking is reported exactly when full-text search is enabled.
        return supportsFullTextSearch();
    }
    
    public boolean isFullTextSearch() {
        return fullTextSearch;
    }
    /**
     * Changing this after construction also changes both full-text capability answers and whether
     * full-text index DDL is generated.
     */
    public void setFullTextSearch(boolean fullTextSearch) {
        this.fullTextSearch = fullTextSearch;
    }
    
    @Override
    public SelectLimitSupport getSelectLimitSupport() {
        return SelectLimitSupport.LIMITONLY_STATIC;
    }
    
    @Override
    public boolean supportsRecursiveCTE() {
        return false;
    }
    
	@Override
	public boolean supportsHoldCursorsOverCommit() {
		return true;
	}

	@Override
	public boolean supportsNativeJSON() {
		return nativeJson;
	}
    /**
     * Set only through the "bson2JsonFix" property; the default is false.
     */
    public boolean isBSON2JSONFIX() {
    	return bson2JsonFix;
    }
	
	@Override
	public boolean supportsNonJSONObjects() {
		if(nativeJson) {
			// no support for '{}' which is a native bson value
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public boolean supportsNativeJSONQuery() {
		return nativeJson;
	}

	@Override
	public String convertJsonToText(String value) {
		if(nativeJson) {
			return new StringBuilder("SYSTOOLS.BSON2JSON(").append(value).append(")").toString();
		} else {
			return value;
		}
	}
	
	@Override
	public String convertTextToJson(String value) {
		if(nativeJson) {
			return new StringBuilder("SYSTOOLS.JSON2BSON(").append(value).append(")").toString();
		} else {
			return value;
		}
	}
	
	@Override
	public String extractJsonValue(String field, JsonPath jsonPath, int type) throws JsonException {
		Object[] parts = jsonPath.getSimpleParts();
		
		StringBuilder b = new StringBuilder();
		for(int i=0;i<parts.length;i++) {
			Object p = parts[i]; 
			if(i>0) {
				b.append('.');
			}
			b.append(p.toString());
		}
		String jsonPathStr = b.toString();

		// JSON_VAL result type code
		String resType;
		// Types 0 to 3 each pick a code; any other type falls back to the same string code as type
		// 0.
		switch(type) {
		case 0:
			resType = "s:32672";
			break;
		case 1:
			resType = "f";
			break;
		case 2:
			resType = "i";
			break;
		case 3:
			resType = "ts";
			break;
		default:
			resType = "s:32672";
		}
		
		return StringUtil.format("JSON_VAL({0},'{1}','{2}')", field,jsonPathStr,resType);
	}
	
	@Override
    public Object readAsJsonPrimitive(Object value, TimeZone timeZone) throws JsonException {
		return JsonJavaFactory.instance.javaToJsonPrimitive(value, timeZone);
	}

    @Override
    public String getType(MetaType metaType) throws SQLException {
        switch(metaType.getType()) {
        case AUTOINC:
            {
            	MetaType.TypeAutoInc t = (MetaType.TypeAutoInc)metaType;
            	// For start 1 and increment 1, the ALWAYS form gives "INTEGER NOT NULL GENERATED
            	// ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)". Otherwise it gives the BY
            	// DEFAULT form.
            	if(t.isAlways()) {
                    return new StringBuilder("INTEGER NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH ").append(t.getStart()).append(", INCREMENT BY ").append(t.getInc()).append(")").toString(); 
            	} else {
                    return new StringBuilder("INTEGER NOT NULL GENERATED BY DEFAULT AS IDENTITY (START WITH ").append(t.getStart()).append(", INCREMENT BY ").append(t.getInc()).append(")").toString(); 
            	}
            }
        case AUTOINCREF:
            // Columns referencing an identity column get plain INTEGER, without the identity
            // clause.
            return "INTEGER";
        case BOOLEAN:
            // Booleans are stored as SMALLINT because this driver keeps the base
            // supportsNativeBoolean answer of false.
            return "SMALLINT";
        case SHORT:
            return "SMALLINT";
        case INTEGER:
            return "INTEGER";
        case LONG:
            return "BIGINT";
        case DOUBLE:
            return "DOUBLE";
        case CURRENCY:    
            return "DECIMAL(19,6)";
        case DECIMAL:
        	{
        		MetaType.TypeDecimal t = (MetaType.TypeDecimal)metaType;
        		return new StringBuilder("DECIMAL(").append(t.getPrecRadix()).append(",").append(t.getDecDigits()).append(")").toString();
        	}
        case STRING:
            {
                MetaType.TypeString t = (MetaType.TypeString)metaType;
                // A positive DB2-specific size wins. Otherwise, generic sizes 0 to 4000 give
                // VARCHAR(size), 4001 to 32000 give LONG VARCHAR, and larger or negative sizes
                // give the CLOB form.
                int db2Size = t.getSize(DbType.DB2.toString());
                if(db2Size>0) {
                	return Format.format("VARCHAR({0})", db2Size);
                }
                int size = t.getSize();
                if(size>=0 && size<=4000) {
                    return Format.format("VARCHAR({0})", size);
                }
                if(size>=0 && size<=32000) {
                    return "LONG VARCHAR";
                }
                return "CLOB(1G) INLINE LENGTH 10000";
            }
        case DATE:
            return "DATE";
        case TIME:
            return "TIME";
        case TIMESTAMP:
            return "TIMESTAMP";
        case BLOB:
            return "BLOB(1G)";
        case CLOB:
            return "CLOB(1G)";
        case XML:
            // supportsNativeXML returns true in this class, so the BLOB branch is reached only if
            // a subclass overrides it.
            if(supportsNativeXML()) {
                return "XML";
            } else {
                return "BLOB(1G) INLINE LENGTH 25000";
            }
        case JSON:
            // With native JSON, the column is a BLOB that holds the value produced by
            // convertTextToJson; otherwise JSON is kept as CLOB text.
            if(supportsNativeJSON()) {
                return "BLOB(1G) INLINE LENGTH 25000";
            } else {
                return "CLOB(1G) INLINE LENGTH 25000";
            }
        }
        
        throw new SQLExceptionEx(null,"Invalid SQL datatype");
    }
}
