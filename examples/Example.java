/*
 * Builds an in-memory model of a CUSTOMER table and an ORDERS table that refers to it, with keys,
 * an index and one data row. The driver found by name turns the model into DDL, and each non-blank
 * statement is printed with a trailing semicolon. The same driver's SQL builder then writes a
 * SELECT joining the two tables, ordered by total, which is printed last. Both the generator and
 * the builder come from the driver, so the lookup has to succeed first.
 */
import com.pelmerio.sql.ddl.DDLOptions;
import com.pelmerio.sql.ddl.MetaColumn;
import com.pelmerio.sql.ddl.MetaDatabase;
import com.pelmerio.sql.ddl.MetaForeignKey;
import com.pelmerio.sql.ddl.MetaIndex;
import com.pelmerio.sql.ddl.MetaPrimaryKey;
import com.pelmerio.sql.ddl.MetaTable;
import com.pelmerio.sql.ddl.MetaTableData;
import com.pelmerio.sql.ddl.MetaTableDataRow;
import com.pelmerio.sql.ddl.MetaType;
import com.pelmerio.sql.drivers.DBDriver;
import com.pelmerio.sql.drivers.DBDriverFactory;
import com.pelmerio.sql.sqlbuilder.AbstractQuery;
import com.pelmerio.sql.sqlbuilder.QBCond;
import com.pelmerio.sql.sqlbuilder.QBJoin;
import com.pelmerio.sql.sqlbuilder.QBOrder;
import com.pelmerio.sql.sqlbuilder.QBTable;
import com.pelmerio.sql.sqlbuilder.SQLSelect;

/**
 * Prints the DDL of a two-table model and a SELECT for the database named by the first argument
 * (postgresql when none).
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String name = (args.length>0) ? args[0] : "postgresql";
		// Names match only in lower case: an unknown or differently cased name throws
		// SQLException, and the null version picks the dialect's default.
		DBDriver driver = DBDriverFactory.get().find(name, null);

		MetaDatabase db = new MetaDatabase();
		MetaTable customer = new MetaTable(null, "CUSTOMER");
		customer.addColumn(new MetaColumn("ID", MetaType.AUTOINC1, MetaColumn.columnNoNulls, null));
		customer.addColumn(new MetaColumn("NAME", new MetaType.TypeString(100), MetaColumn.columnNoNulls, null));
		customer.addColumn(new MetaColumn("SINCE", MetaType.DATE, MetaColumn.columnNullable, null));
		customer.setPrimaryKey(new MetaPrimaryKey("ID"));
		db.addTable(customer);

		MetaTable orders = new MetaTable(null, "ORDERS");
		orders.addColumn(new MetaColumn("ID", MetaType.INTEGER, MetaColumn.columnNoNulls, null));
		orders.addColumn(new MetaColumn("CUSTOMER_ID", MetaType.AUTOINCREF, MetaColumn.columnNullable, null));
		// The decimal digits come first, so TypeDecimal(2, 10) is written DECIMAL(10,2).
		orders.addColumn(new MetaColumn("TOTAL", new MetaType.TypeDecimal(2, 10), MetaColumn.columnNullable, null));
		orders.setPrimaryKey(new MetaPrimaryKey("ID"));
		orders.addForeignKey(new MetaForeignKey("CUSTOMER", true, false, "CUSTOMER_ID"));
		// The leading $ is replaced by the table name, giving ORDERS_CUSTOMER.
		orders.addIndex(new MetaIndex("$CUSTOMER", false, "CUSTOMER_ID"));
		db.addTable(orders);
		MetaTableData data = new MetaTableData("ORDERS", "ID", "CUSTOMER_ID", "TOTAL");
		data.addRow(new MetaTableDataRow(1, null, 9.5));
		db.addData(data);

		DDLOptions options = new DDLOptions();
		// Without this, a fresh DDLOptions leaves every {ddl...} macro placeholder literally in
		// the output text.
		options.setDisableMacros(false);
		for(String statement : driver.getDDLGenerator(options).generateDDL(db)) {
			// The generated list can hold empty strings, and inserts end with a line break, hence
			// the blank check and the strip.
			if(!statement.isBlank()) {
				System.out.println(statement.strip() + ";");
			}
		}

		SQLSelect select = new SQLSelect();
		QBTable o = select.addTable("ORDERS", "o");
		QBTable c = select.createTable("CUSTOMER", "c");
		o.addJoin(c, QBJoin.Type.INNER, o.getField("CUSTOMER_ID"), c.getField("ID"));
		select.addField(o.getField("ID"));
		select.addField(c.getField("NAME"), "CUSTOMER");
		select.addCond(new QBCond.Eq(c.getField("NAME"), AbstractQuery.PARAM));
		select.addOrderBy(o.getField("TOTAL"), QBOrder.Direction.DESCENDING);
		System.out.println(driver.getSQLBuilder().generateSelect(select) + ";");
	}
}
