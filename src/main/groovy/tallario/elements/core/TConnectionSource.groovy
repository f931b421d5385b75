/*
 * A stored record holding a named JDBC URL and its login credentials.
 */
package tallario.elements.core

import grails.gorm.annotation.Entity

@Entity
class TConnectionSource {
	String name
	String url
	String username
	String password
}
