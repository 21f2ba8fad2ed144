/*
 * Holds the user and administrator role strings placed in role lists.
 */
package com.cytalia.core.domain;

import java.io.Serializable;

public interface Role extends Serializable {
	final String USER = "ROLE_USER";
	final String ADMIN = "ROLE_ADMIN";
}
