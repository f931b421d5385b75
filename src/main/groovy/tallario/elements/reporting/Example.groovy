// Example start doing the Grails host's part
package tallario.elements.reporting

import org.grails.datastore.mapping.multitenancy.resolvers.SystemPropertyTenantResolver
import org.grails.orm.hibernate.HibernateDatastore
import org.springframework.mock.web.*
import org.springframework.security.authentication.TestingAuthenticationToken
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.web.context.request.*
import tallario.elements.core.*
import tallario.elements.security.*

class Example {
	// A named in-memory H2 database. DB_CLOSE_DELAY=-1 keeps it alive while the JVM runs, so later
	// connections see the same tables.
	static URL = 'jdbc:h2:mem:reporting;DB_CLOSE_DELAY=-1'

	static startDatastore() {
		// Creates the schema and uses discriminator multi-tenancy, reading the tenant id from the
		// gorm.tenantId system property.
		new HibernateDatastore(['dataSource.url': URL, 'dataSource.dbCreate': 'create',
			'grails.gorm.multiTenancy.mode': 'DISCRIMINATOR', 'grails.gorm.multiTenancy.tenantResolverClass': SystemPropertyTenantResolver],
			TReport, TReportUser, TConnectionSource, TRole)
	}

	static service = new ReportService(applicationService: new ApplicationService(), securityService: new SecurityService(),
			connectionSourceService: new ConnectionSourceService(), pageService: new PageService())

	static void signIn(String username, String... roles) {
		// The roles become the token's authorities, which SecurityService.isAnyGranted checks.
		SecurityContextHolder.context.authentication = new TestingAuthenticationToken(username, null, roles)
	}

	// Binds a mock request and this response to the thread so PageService can reach the response;
	// the response is returned so its bytes can be read later.
	static bindRequest(response = new MockHttpServletResponse()) {
		RequestContextHolder.requestAttributes = new ServletRequestAttributes(new MockHttpServletRequest(), response)
		response
	}

	// A transaction per call, as per request
	static run(Closure job) {
		// Each closure runs with the service as its delegate, so bare calls such as create() go to
		// ReportService; the closure's result is returned.
		TReport.withTransaction { service.with(job) }
	}

	static addConnectionSource() {
		// Points connection source 'db' at the same H2 database, so report queries see its tables.
		run { new TConnectionSource(name: 'db', url: URL, username: '', password: '').save() }
	}

	static void main(String[] args) {
		System.setProperty('gorm.tenantId', 'example')
		startDatastore()
		def response = bindRequest()
		signIn('admin', 'ROLE_REPORTING')
		run { install(); afterInit() }
		addConnectionSource()
		// args[0] names the report and args[1] is its SQL.
		def report = run { create(name: args[0], query: args[1], connectionSourceName: 'db') }
		println "Reports: ${run { list()*.name }}"
		run { downloadXLS(report.id, response) }
		// The mock response keeps the written body in memory.
		new File('report.xlsx').bytes = response.contentAsByteArray
		println "Wrote report.xlsx"
	}
}
