/*
 * Builds a new JDBC data source from the stored connection source record with that name.
 */
package tallario.elements.core

import org.springframework.jdbc.datasource.DriverManagerDataSource

class ConnectionSourceService {
	def getDataSource(String name) {
		def cs = TConnectionSource.findByName(name)
		new DriverManagerDataSource(cs.url, cs.username, cs.password)
	}
}
