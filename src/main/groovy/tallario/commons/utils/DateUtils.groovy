/*
 * Formats the current time as year-through-millisecond digits, for file names.
 */
package tallario.commons.utils

class DateUtils {
	static String getFilenameTimestamp() {
		new java.text.SimpleDateFormat('yyyyMMdd_HHmmssSSS').format(new Date())
	}
}
