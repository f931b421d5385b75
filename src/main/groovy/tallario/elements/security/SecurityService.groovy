/*
 * Answers role and user questions from Spring Security's thread-bound authentication, and stores
 * roles without duplicates.
 */
package tallario.elements.security

import static org.springframework.security.core.context.SecurityContextHolder.context

class SecurityService {
	void createAuthority(String authority) {
		// Looks the role up first, so repeated calls save it only once.
		TRole.findByAuthority(authority) ?: new TRole(authority: authority).save(failOnError: true)
	}

	Boolean isAnyGranted(String roles) {
		// Splits on commas and spaces, so 'A, B' gives ['A', 'B'].
		def wanted = roles.tokenize(', ')
		context.authentication?.authorities*.authority.any { it in wanted }
	}

	Map getCurrentUser() {
		[username: context.authentication?.name]
	}
}
