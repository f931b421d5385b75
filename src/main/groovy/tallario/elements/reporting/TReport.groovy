/*
 * A tenant-scoped report record holding a name, a query, the connection source to run it on, and
 * its linked users.
 */
package tallario.elements.reporting

import grails.gorm.MultiTenant
import grails.gorm.annotation.Entity

@Entity
class TReport implements MultiTenant<TReport> {
	String tenantId
	String name
	String query
	String connectionSourceName

	static hasMany = [users: TReportUser]

	TReport(Map args = [:]) { properties = args }

	// As the host's data binding
	void setProperties(Map args) {
		// Skips id and unknown keys.
		args.each { k, v -> if (k != 'id' && this.hasProperty(k)) this[k] = v }
	}
}
