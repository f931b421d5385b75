/*
 * Holds in-memory registries: one template per type, plus a list of feature maps.
 */
package tallario.elements.core

class ApplicationService {
	Map prettyPrinters = [:]
	List features = []

	void registerPrettyPrinter(Class type, String template) { prettyPrinters[type] = template }

	void registerFeature(Map feature) { features << feature }
}
