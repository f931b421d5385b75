/*
 * A Spock specification that drives ReportService through Example's helpers against one shared
 * in-memory datastore. It covers installation, manager CRUD and tenant isolation, sorting, paging
 * and searching, per-user links, and the XLSX download. Setup gives every feature a fresh tenant
 * id, so rows from earlier features stay invisible and counts start at zero. Each service call
 * runs in its own transaction through run.
 */
package tallario.elements.reporting

import org.apache.poi.xssf.usermodel.XSSFWorkbook
import spock.lang.*
import tallario.elements.exceptions.ArgsException
import tallario.elements.security.TRole

import static Example.*

class ReportServiceTest extends Specification {

	// @Shared starts the datastore once for the whole spec; tenant counts up with each feature.
	@Shared datastore = startDatastore(), tenant = 0

	def setup() {
		System.setProperty('gorm.tenantId', "t${++tenant}")
		signIn('boss', 'ROLE_REPORTING')
	}

	// The query returns the name in a column aliased c; H2 reports that label as C, which the
	// download test expects as its header.
	def add(name) { run { create(name: name, query: "SELECT '$name' c", connectionSourceName: 'db') } }

	def 'install once, afterInit'() {
		when: 2.times { run { install(); afterInit() } }
		then: run { TRole.count() } == 1 && service.applicationService.features.size() == 4
	}

	def 'manager create, get, update, count, delete; errors; other tenant'() {
		def r = add('a')
		when: run { update(id: r.id, name: 'b') }
		then: run { isReportManager() && get(r.id).name == 'b' && count() == 1 && create(name: 'a').hasErrors() }
		when: System.setProperty('gorm.tenantId', 'other')
		then: run { !get(r.id) && count() == 0 }
		when: System.setProperty('gorm.tenantId', "t$tenant"); run { delete(r.id) }
		then: run { count() } == 0
		when: run { update(name: 'a') }
		then: thrown(ArgsException)
	}

	def 'list sorts, pages, finds, filters by id'() {
		def ids = ['b', 'Ac', 'c'].collect { add(it).id }
		// Expects case-insensitive name order, so 'Ac' comes before 'b'.
		expect: run { list()*.name } == ['Ac', 'b', 'c']
		// With max 1 and offset 1, only the second name in that order is returned.
		run { list([:], [max: 1, offset: 1])*.name } == ['b']
		run { list(find: 'a*')*.name + list(id: ids[2])*.name } == ['Ac', 'c']
	}

	def 'a user reaches only linked reports'() {
		def a = add('a'), b = add('b')
		run { authorize(a.id, 'ann') }
		def links = run { getReportUsers(a.id) }
		// ann has no reporting role, so only the report linked to her stays visible.
		signIn('ann')
		expect: links*.username == ['ann'] && run { !get(b.id) && list()*.name == ['a'] && count() == 1 }
		when: run { deauthorize(links[0].id) }
		then: run { count() } == 0
	}

	def 'downloadXLS'() {
		addConnectionSource()
		def response = bindRequest()
		when: run { downloadXLS(add('a').id, response) }
		then: response.getHeader('Content-Disposition') ==~ /attachment; filename="ExcelExport_.+\.xlsx"/
		new XSSFWorkbook(new ByteArrayInputStream(response.contentAsByteArray)).getSheetAt(0)*.getCell(0)*.stringCellValue == ['C', 'a']
	}
}
