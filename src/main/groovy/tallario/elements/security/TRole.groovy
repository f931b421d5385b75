/*
 * A stored role holding one authority name.
 */
package tallario.elements.security

import grails.gorm.annotation.Entity

@Entity
class TRole {
	String authority
}
