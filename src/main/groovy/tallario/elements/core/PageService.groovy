/*
 * Sets up the current web response as an XLSX file download with the given name, and returns the
 * stream to write the body to.
 */
package tallario.elements.core

import org.springframework.web.context.request.RequestContextHolder

class PageService {
	OutputStream getDownloadOutputStream(String filename) {
		// This needs request attributes bound to this thread; without them the call throws.
		def response = RequestContextHolder.currentRequestAttributes().response
		response.contentType = 'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet'
		response.setHeader('Content-Disposition', "attachment; filename=\"$filename\"")
		response.outputStream
	}
}
