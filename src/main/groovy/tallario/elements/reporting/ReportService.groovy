/*
 * Manages stored SQL reports for the current tenant. It creates, updates, deletes and lists
 * TReport records, grants users access to them, and exports a report's query results as an Excel
 * download. Every lookup goes through buildQuery. Users without ROLE_REPORTING only reach reports
 * linked to their username, while holders of that role see all reports. install creates the role,
 * and afterInit registers the reporting menu features and how connection sources are shown.
 */
package tallario.elements.reporting

import tallario.commons.importexport.ExportUtils
import tallario.commons.utils.DateUtils
import tallario.commons.utils.SqlUtils
import tallario.elements.core.ApplicationService
import tallario.elements.core.ConnectionSourceService
import tallario.elements.core.PageService
import tallario.elements.core.TConnectionSource
import tallario.elements.exceptions.ArgsException
import tallario.elements.security.SecurityService

import grails.gorm.DetachedCriteria
import grails.gorm.multitenancy.CurrentTenant

import groovy.util.logging.Slf4j

import javax.servlet.http.HttpServletResponse

@CurrentTenant
@Slf4j
class ReportService {

	ApplicationService applicationService
	SecurityService securityService
	ConnectionSourceService connectionSourceService
	PageService pageService
	
	void install() {
		securityService.createAuthority('ROLE_REPORTING')
	}
	
	void afterInit() {
		// Connection sources are displayed by their name field.
		applicationService.registerPrettyPrinter(TConnectionSource, '${it.name}')
		applicationService.registerFeature(controller: 'reporting')
		applicationService.registerFeature(parent: 'reporting', controller: 'report', icon: 'fa-database')
	}
	
	Boolean isReportManager() {
		return securityService.isAnyGranted('ROLE_REPORTING')
	}
	
	/**
	 * Starts from all reports, and each where call narrows the chain, so an id filter combines
	 * with the per-user restriction.
	 */
	private DetachedCriteria<TReport> buildQuery(Map filters) {
		def query = TReport.where {}
		
		// Users without the reporting role only see the reports they are authorized for
		if (!isReportManager()) {
			String currentUsername = securityService.currentUser.username
			query = query.where { delegate.users { eq 'username', currentUsername } }
		}
		
		// Compared with null rather than by Groovy truth, so an id of 0 still filters.
		if (filters.id != null)				query = query.where { eq('id', filters.id) }
		if (filters.find)					query = query.where { ilike('name', filters.find.replaceAll(/\*/, '%')) }
		
		return query
	}
	
	TReport get(Serializable id) {
		// Returns null when nothing matches, which includes a report the current non-manager user
		// is not linked to.
		return buildQuery(id: id).get(fetch: [:])
	}
	
	List<TReportUser> getReportUsers(Serializable id) {
		TReport report = get(id)
		return TReportUser.findAllByReport(report)
	}
	
	List<TReport> list(Map filters=[:], Map params=[:]) {
		// Defaults the sort to name; this writes into the caller's params map.
		if (!params.sort) params.sort = 'name'
		
		params.fetch = [:]
		def query = buildQuery(filters)
		
		return query.list(params)
	}
	
	Integer count(Map filters=[:]) {
		def query = buildQuery(filters)
		return query.count()
	}

	TReport create(Map args=[:]) {
		// Defaults to false, so validation errors stay on the returned object instead of throwing.
		if (args.failOnError == null) args.failOnError = false
		
		TReport obj = new TReport(args)
		obj.save(flush: true, failOnError: args.failOnError)
		return obj
	}

	TReport update(Map args=[:]) {
		Serializable id = ArgsException.requireArgument(args, 'id')
		if (args.failOnError == null) args.failOnError = false
		
		TReport obj = get(id)
		obj.properties = args
		obj.save(flush: true, failOnError: args.failOnError)
		return obj
	}

	void delete(Serializable id) {
		TReport obj = get(id)
		obj.delete(flush: true, failOnError: true)
	}
	
	void authorize(Serializable id, String username) {
		TReport obj = get(id)
		// Links the username through the users association that buildQuery checks for
		// non-managers.
		obj.addToUsers([username: username])
		obj.save(flush: true, failOnError: true)
	}
	
	void deauthorize(Serializable id) {
		// Takes the id of the TReportUser link, not of the report.
		TReportUser obj = TReportUser.get(id)
		obj.delete(flush: true, failOnError: true)
	}
	
	void downloadXLS(Serializable id, HttpServletResponse response) {
		def obj = get(id)
		
		def dataSource = connectionSourceService.getDataSource(obj.connectionSourceName)
		// Runs the report's stored SQL, with no bound parameters, on the data source named by the
		// report.
		def rs = SqlUtils.select(dataSource, obj.query, [:])
		
		// The timestamp keeps successive exports from sharing a file name.
		String filename = 'ExcelExport_' + DateUtils.filenameTimestamp + '.xlsx'
		OutputStream os = pageService.getDownloadOutputStream(filename)
		log.info "DOWNLOADING FILE '$filename'..."
		// Writes the result set as a workbook into the download stream opened above.
		ExportUtils.toExcel(os, rs)
		log.info "...DONE.'"
	}
	
}
