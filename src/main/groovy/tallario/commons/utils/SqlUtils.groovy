/*
 * Runs a query with named parameters on a data source and returns all rows.
 */
package tallario.commons.utils

import groovy.sql.Sql

class SqlUtils {
	static List select(dataSource, String sql, Map params) {
		new Sql(dataSource).rows(params, sql)
	}
}
