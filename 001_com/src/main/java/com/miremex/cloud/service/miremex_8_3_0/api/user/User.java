package com.miremex.cloud.service.miremex_8_3_0.api.user;

/**
 * The signed-in user as the cloud's current_user answer gives it.
 */
public class User {
	public String uuid;
	public String firstName;
	public String lastName;
}
