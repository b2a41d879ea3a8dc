/*
 * Models column datatypes. Each MetaType carries one Datatype value from its constructor, and
 * subclasses add the parameters some kinds need, such as auto-increment start and step, decimal
 * digits or string sizes. Shared static instances cover the parameterless and common cases so they
 * can be reused. TypeDecimal, TypeText and sized TypeString have no shared instance and are built
 * where needed. getType gives the kind, and the subclass holds any extra values.
 */
package com.pelmerio.sql.ddl;

/**
 * Column datatyope abstraction.
 * 
 */
public abstract class MetaType {

	public enum Datatype {
		AUTOINC,
		AUTOINCREF,
		
		BOOLEAN,
		
		// Numbers
		SHORT,
		INTEGER,
		LONG,
		DOUBLE,
		CURRENCY,
		DECIMAL,
		
		// String/date
		STRING,
		DATE,
		TIME,
		TIMESTAMP,
		
		// Big types
		BLOB,
		CLOB,
		XML,
		JSON
	}
	
	//
	// Use static class for basic types
	//

	public static final MetaType AUTOINC0 = new MetaType.TypeAutoInc(0,1,true);
	/**
	 * The four auto-increment constants differ only in start value and the always flag. AUTOINC0
	 * and AUTOINC1 start at 0 and 1 and pass true; the _DEF variants pass false. All four step by
	 * 1.
	 */
	public static final MetaType AUTOINC0_DEF = new MetaType.TypeAutoInc(0,1,false);
	public static final MetaType AUTOINC1 = new MetaType.TypeAutoInc(1,1,true);
	public static final MetaType AUTOINC1_DEF = new MetaType.TypeAutoInc(1,1,false);
	public static final MetaType AUTOINCREF = new MetaType.TypeAutoIncRef();
	public static final MetaType BOOLEAN = new MetaType.TypeBoolean();
	public static final MetaType SHORT = new MetaType.TypeShort();
	public static final MetaType INTEGER = new MetaType.TypeInteger();
	public static final MetaType LONG = new MetaType.TypeLong();
	public static final MetaType DOUBLE = new MetaType.TypeDouble();
	public static final MetaType CURRENCY = new MetaType.TypeCurrency();
	public static final MetaType DATE = new MetaType.TypeDate();
	public static final MetaType TIME = new MetaType.TypeTime();
	public static final MetaType TIMESTAMP = new MetaType.TypeTimestamp();
	public static final MetaType STRING = new MetaType.TypeString();
	public static final MetaType BLOB = new MetaType.TypeBlob();
	public static final MetaType CLOB = new MetaType.TypeClob();
	public static final MetaType XML = new MetaType.TypeXml();
	public static final MetaType JSON = new MetaType.TypeJson();
	
	public static class TypeAutoInc extends MetaType {
		private int start; 
		private int inc;
		private boolean always;
		public TypeAutoInc(int start, int inc, boolean always) {
			super(Datatype.AUTOINC);
			this.start = start;
			this.inc = inc;
			this.always = always;
		}
		public int getStart() {
			return start;
		}
		public int getInc() {
			return inc;
		}
		public boolean isAlways() {
			return always;
		}
	}
	public static class TypeAutoIncRef extends MetaType {
		public TypeAutoIncRef() {
			super(Datatype.AUTOINCREF);
		}
	}

	public static class TypeBoolean extends MetaType {
		public TypeBoolean() {
			super(Datatype.BOOLEAN);
		}
	}

	//
	// NUMBER
	//

	public static class TypeShort extends MetaType {
		public TypeShort() {
			super(Datatype.SHORT);
		}
	}

	public static class TypeInteger extends MetaType {
		public TypeInteger() {
			super(Datatype.INTEGER);
		}
	}

	public static class TypeLong extends MetaType {
		public TypeLong() {
			super(Datatype.LONG);
		}
	}

	public static class TypeDouble extends MetaType {
		public TypeDouble() {
			super(Datatype.DOUBLE);
		}
	}

	/**
	 * Has no shared constant, since each instance carries its own decDigits and precRadix values.
	 */
	public static class TypeDecimal extends MetaType {
		private int decDigits; 
		private int precRadix;
		public TypeDecimal(int decDigits, int precRadix) {
			super(Datatype.DECIMAL);
			this.decDigits = decDigits;
			this.precRadix = precRadix;
		}
		public int getDecDigits() {
			return decDigits;
		}
		public int getPrecRadix() {
			return precRadix;
		}
	}
	
	public static class TypeCurrency extends MetaType {
		public TypeCurrency() {
			super(Datatype.CURRENCY);
		}
	}
	
	public static class TypeString extends MetaType {
		private int size;
		/**
		 * Holds alternating pairs of a database name (String) and a size (Integer), read by
		 * getSize(String). It stays null when the type is built without them.
		 */
		private Object[] sizes;
		public TypeString() {
			// The default size is -1.
			this(-1);
		}
		public TypeString(int size) {
			super(Datatype.STRING);
			this.size = size;
		}
		public TypeString(int defaultSize, Object... sizes) {
			super(Datatype.STRING);
			this.size = defaultSize;
			this.sizes = sizes;
		}
		public int getSize() {
			return size;
		}
		/**
		 * Walks the pairs two at a time and returns the size of the first entry whose name equals
		 * database exactly. With no match, or with no pairs at all, it returns 0, not the default
		 * size. Example: new TypeString(100, "a", 255) gives 255 for "a", 0 for "b", and 100 from
		 * getSize().
		 */
		public int getSize(String database) {
			if(sizes!=null) {
				for(int i=0; i<sizes.length; i+=2) {
					String db = (String)sizes[i];
					if(db.equals(database)) {
						return (Integer)sizes[i+1];
					}
				}
				return 0;
			}
			return 0;
		}
	}

	/**
	 * Reports Datatype.STRING just like TypeString, so getType alone cannot tell the two apart. A
	 * negative minSize, as set by the no-argument constructor, makes isDefaultSize true.
	 */
	public static class TypeText extends MetaType {
		private int minSize; 
		public TypeText() {
			super(Datatype.STRING);
			this.minSize = -1;
		}
		public TypeText(int minSize) {
			super(Datatype.STRING);
			this.minSize = minSize;
		}
		public boolean isDefaultSize() {
			return (minSize<0);
		}
		public int getSize() {
			return minSize;
		}
	}
	
	public static class TypeDate extends MetaType {
		public TypeDate() {
			super(Datatype.DATE);
		}
	}
	public static class TypeTime extends MetaType {
		public TypeTime() {
			super(Datatype.TIME);
		}
	}
	public static class TypeTimestamp extends MetaType {
		public TypeTimestamp() {
			super(Datatype.TIMESTAMP);
		}
	}
	
	public static class TypeBlob extends MetaType {
		public TypeBlob() {
			super(Datatype.BLOB);
		}
	}
	public static class TypeClob extends MetaType {
		public TypeClob() {
			super(Datatype.CLOB);
		}
	}
	
	public static class TypeXml extends MetaType {
		public TypeXml() {
			super(Datatype.XML);
		}
	}
	public static class TypeJson extends MetaType {
		public TypeJson() {
			super(Datatype.JSON);
		}
	}
	
	/**
	 * Set only by the constructor that every subclass calls. There is no setter, so a type never
	 * changes kind.
	 */
	private Datatype type;
	
	public MetaType(Datatype type) {
		this.type = type;
	}

	public Datatype getType() {
		return type;
	}

	
}
