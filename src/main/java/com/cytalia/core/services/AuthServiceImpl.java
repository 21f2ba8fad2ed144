/*
 * Logs a user in by passing the login and password to the configured AuthenticationManager. An
 * authenticated result is stored in the Spring Security context, and the User is read back through
 * the inherited getUser; logout clears that context. The manager must be set before authenticate
 * is called.
 */
package com.cytalia.core.services;

import com.cytalia.core.domain.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class AuthServiceImpl extends AbstractService implements IAuthService {
	private static Logger logger = LoggerFactory
			.getLogger(AuthServiceImpl.class);
		
	AuthenticationManager authenticationManager;

	public AuthenticationManager getAuthenticationManager() {
		return authenticationManager;
	}

	public void setAuthenticationManager(
			AuthenticationManager authenticationManager) {
		this.authenticationManager = authenticationManager;
	}

	public User authenticate(String login, String password) {
		// A blank or whitespace-only login or password is rejected before the manager is asked.
		if (login == null || login.trim().length() == 0 || password == null	|| password.trim().length() == 0) {
			throw new IllegalArgumentException("INVALID_LOGIN_ARGUMENTS");
		}
		try {
			Authentication authentication = getAuthenticationManager()
					.authenticate(new UsernamePasswordAuthenticationToken(login, password));
			// Only an authenticated result is kept; otherwise the context is cleared, so getUser
			// below sees no authentication.
			SecurityContextHolder.getContext().setAuthentication(authentication.isAuthenticated() ? authentication : null);
			if (authentication.isAuthenticated()) {
				logger.info("User is autenticated.");
			} else {
				logger.info("Principal: " + authentication.getPrincipal().getClass().getName());
			}
			User user = getUser();
			logger.info("User logged: {}", user.getLogin());
			return user;
		} catch (BadCredentialsException e) {
			User user = new User();
			user.setLogin(login);
			user.setAuthenticated(false);
			return user;
		} catch (Exception e) {
			// Any other failure, including one raised by the manager, is wrapped in a
			// RuntimeException.
			throw new RuntimeException("Cannot authenticate", e);
		}
	}

	public void logout() {
		SecurityContextHolder.getContext().setAuthentication(null);
	}

	public User getUser() {
		return super.getUser();
	}

}
