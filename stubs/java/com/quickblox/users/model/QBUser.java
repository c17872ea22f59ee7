// Stand-in for the chat service SDK, not rebuilt: a plain in-memory version for this app.
package com.quickblox.users.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat service account as the app sees it. Serializable, as it travels in a Bundle.
 */
public class QBUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String login;
	private String password;
	private String email;
	private String fullName;
	private Date createdAt;

	public QBUser() {
	}

	public QBUser(String login, String password, String email) {
		this.login = login;
		this.password = password;
		this.email = email;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/** The account's creation time; null until the service has given it. */
	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
}
