/*
 * Writes a list of row maps to a stream as one XLSX sheet: the first map's keys form the header,
 * then one row per map.
 */
package tallario.commons.importexport

import org.apache.poi.xssf.usermodel.XSSFWorkbook

class ExportUtils {
	static void toExcel(OutputStream os, List<Map> rows) {
		def workbook = new XSSFWorkbook(), sheet = workbook.createSheet()
		(rows ? [rows[0].keySet()] + rows*.values() : []).eachWithIndex { values, i ->
			def row = sheet.createRow(i)
			// Numbers are stored as doubles, null becomes an empty string, and anything else
			// becomes its text.
			values.eachWithIndex { v, j -> row.createCell(j).cellValue = v instanceof Number ? v.doubleValue() : v?.toString() ?: '' }
		}
		workbook.write(os)
	}
}
