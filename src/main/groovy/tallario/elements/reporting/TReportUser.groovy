/*
 * Links one username to a report, and is deleted along with that report.
 */
package tallario.elements.reporting

import grails.gorm.annotation.Entity

@Entity
class TReportUser {
	String username

	static belongsTo = [report: TReport]
}
